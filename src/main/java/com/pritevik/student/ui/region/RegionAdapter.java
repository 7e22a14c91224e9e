/*
 * Shows a list of "key|name" strings as rows: binding splits each entry, tags the row with the
 * key, shows the name and marks the entry equal to the selected one. A tap reports the row's
 * current adapter position to the listener.
 */
package com.pritevik.student.ui.region;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritevik.student.online.R;
import com.zenvavex.base.adapter.OrderItemClickListener;

import java.util.List;

/**
 * One level of the old region picker: each entry is "key|name"; a row shows the name, carries the
 * key as its tag and is marked when it is the selected entry. A tap goes to the listener.
 */
class RegionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> regions;
    /**
     * This is compared with whole entries, key and name included, so a selection must be passed in
     * the same "key|name" form.
     */
    private String selectedRegion = "";
    private OrderItemClickListener listener;

    RegionAdapter(List<String> regions) {
        this.regions = regions;
    }

    void setSelectedRegion(String selectedRegion, boolean refresh) {
        this.selectedRegion = selectedRegion;
        // With refresh false, only rows bound later show the new mark.
        if (refresh) notifyDataSetChanged();
    }

    void setOnItemClickListener(OrderItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_region_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String region = regions.get(position);
        // lastIndexOf lets the key itself hold '|': "a|b|Name" gives tag "a|b" and name "Name". An
        // entry with no '|' makes substring(0, -1) throw.
        int separator = region.lastIndexOf('|');
        View view = holder.itemView;
        view.setTag(region.substring(0, separator).trim());
        ((TextView) view.findViewById(R.id.textview_name)).setText(region.substring(separator + 1).trim());
        view.findViewById(R.id.textview_selected).setVisibility(region.equals(selectedRegion) ? View.VISIBLE : View.INVISIBLE);
        view.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after binding still gets taps.
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }
}
