/*
 * Lists University objects in a ListView using the platform's single-choice row layout, so the
 * ListView's choice mode can show which row is checked. Each row's text comes from
 * UserSession.getUniversityName for the held context.
 */
package com.zenvavex.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.pritevik.student.account.UserSession;
import com.zenvavex.base.bean.University;

import java.util.List;

/**
 * The universities to pick one from, each by its name in the device's language.
 */
public class UniversityAdapter extends BaseAdapter {

    private final List<University> universities;
    private final Context context;

    public UniversityAdapter(List<University> universities, Context context) {
        this.universities = universities;
        this.context = context;
    }

    @Override
    public int getCount() {
        return universities.size();
    }

    @Override
    public University getItem(int position) {
        return universities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are university ids, so a picked row's id is the chosen university's id.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is; the cast holds because this adapter inflates
        // only this one layout and declares no other view types.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(UserSession.getUniversityName(context, getItem(position)));
        return row;
    }
}
