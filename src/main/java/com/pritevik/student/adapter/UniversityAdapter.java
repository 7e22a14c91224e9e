/*
 * A RecyclerView adapter over schools with stable ids taken from each University's id. The
 * selection is not owned here: setSelectedIds stores the caller's list, so changes made there show
 * on the next bind. Row views are looked up on every bind, and taps are passed on as adapter
 * positions.
 */
package com.pritevik.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritevik.student.account.UserSession;
import com.pritevik.student.online.R;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.bean.University;

import java.util.ArrayList;
import java.util.List;

/**
 * The schools of the consultant filter: each row is checked when its id is among the selected
 * ids (the list the filter panel keeps and changes). A tap goes to the listener.
 */
public class UniversityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<University> universities;
    /**
     * Starts as an empty list, so binding before setSelectedIds shows every row unchecked instead
     * of failing.
     */
    private List<Long> selectedIds = new ArrayList<>();
    private OrderItemClickListener listener;

    public UniversityAdapter(List<University> universities) {
        this.universities = universities;
        // the school list's sticky headers need stable ids
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, these ids should be unique in the list, since RecyclerView tracks
        // rows by them.
        return universities.get(position).id;
    }

    public void setSelectedIds(List<Long> selectedIds) {
        // Keeps the caller's list object rather than a copy. Changes to it appear once the adapter
        // rebinds. The list must not be null, because onBindViewHolder calls contains on it.
        this.selectedIds = selectedIds;
    }

    public void setOnItemClickListener(OrderItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous subclass because RecyclerView.ViewHolder is abstract. Nothing is cached in
        // the holder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_condition_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        University university = universities.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.textview_name)).setText(UserSession.getUniversityName(view.getContext(), university));
        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(selectedIds.contains(university.id));
        view.setOnClickListener(v -> {
            // The position is read at tap time, so it matches the row's current place after
            // inserts or moves.
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return universities.size();
    }
}
