package com.pritevik.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;
import com.pritevik.student.online.R;
import com.zenvavex.base.bean.University;

import java.util.List;

/**
 * The sticky headers of the school list: the first letter of each school's pinyin (else of its
 * English name), one header for each run of schools with the same letter.
 */
public class UniversityHeaderAdapter implements StickyHeadersAdapter<RecyclerView.ViewHolder> {
    private final List<University> universities;

    public UniversityHeaderAdapter(List<University> universities) {
        this.universities = universities;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_condition_header, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(String.valueOf((char) getHeaderId(position)));
    }

    @Override
    public long getHeaderId(int position) {
        University university = universities.get(position);
        String name = TextUtils.isEmpty(university.pinyin) ? university.ename : university.pinyin;
        return TextUtils.isEmpty(name) ? '#' : Character.toUpperCase(name.charAt(0));
    }
}
