/*
 * Binds majors to rows from adapter_condition_item, each showing cname and a checkbox. The
 * checkbox is checked when selectedIds contains the major's id. The selection list is kept by
 * reference from setSelectedIds, so changes made to it by its owner show on the next bind; the
 * adapter itself never changes it.
 */
package com.pritevik.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritevik.student.online.R;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.bean.Professional;

import java.util.ArrayList;
import java.util.List;

/**
 * The majors of the consultant filter: each row is checked when its id is among the selected ids
 * (the list the filter panel keeps and changes). A tap goes to the listener.
 */
public class ProfessionalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Professional> majors;
    /**
     * Starts empty, so rows bound before setSelectedIds is called all show unchecked.
     */
    private List<Long> selectedIds = new ArrayList<>();
    private OrderItemClickListener listener;

    public ProfessionalAdapter(List<Professional> majors) {
        this.majors = majors;
    }

    public void setSelectedIds(List<Long> selectedIds) {
        // Does not notify; rows show the new selection only once they are bound again.
        this.selectedIds = selectedIds;
    }

    public void setOnItemClickListener(OrderItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_condition_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Professional major = majors.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.textview_name)).setText(major.cname);
        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(selectedIds.contains(major.id));
        // A tap neither toggles the checkbox nor changes selectedIds here; it only reports the
        // adapter position.
        view.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return majors.size();
    }
}
