/*
 * Shows a list of Remind objects in a RecyclerView, with each row bound into a RowHolder that
 * leaves the status hidden. A tap is passed to an optional OrderItemClickListener, which can be
 * set at any time because it is read only when the tap happens.
 */
package com.zenvavex.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenvavex.base.bean.Remind;

import java.util.List;

/** The reminds of one kind: name, text and time; a tap goes to the listener with its position. */
public class RemindAdapter extends RecyclerView.Adapter<RowHolder> {

    /**
     * This is the list the caller passed, not a copy, so the caller's later changes to it show up
     * in the rows.
     */
    private final List<Remind> reminds;
    private OrderItemClickListener listener;

    public RemindAdapter(List<Remind> reminds) {
        this.reminds = reminds;
    }

    public void setOnItemClickListener(OrderItemClickListener listener) {
        this.listener = listener;
    }

    public Remind getItem(int position) {
        return reminds.get(position);
    }

    @Override
    public int getItemCount() {
        return reminds.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Remind remind = reminds.get(position);
        holder.bind(remind.name, remind.desc, remind.ctime_str, null);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens rather than taken from onBindViewHolder,
            // so a row that moved since binding reports where it is now; NO_POSITION, such as a
            // row being removed, is dropped.
            int at = holder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) listener.onItemClick(v, at);
        });
    }
}
