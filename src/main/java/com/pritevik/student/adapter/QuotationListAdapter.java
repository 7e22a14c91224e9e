/*
 * Lays out one header row for the reservation, then one row per quotation, all through RowHolder,
 * so adapter position p > 0 shows quotations[p - 1]. The header has no tap handler. A quotation's
 * tap reports its adapter position, so the quotation is at that position minus one. After release,
 * taps report nothing.
 */
package com.pritevik.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pritevik.student.online.R;
import com.zenvavex.base.adapter.OnRecyclerItemClickListener;
import com.zenvavex.base.adapter.RowHolder;
import com.zenvavex.base.bean.ReservationService;
import com.zenvavex.base.bean.ServiceQuotation;

import java.util.List;

/**
 * A reservation (row 0: the service, the notes, the time asked for) and the consultants'
 * quotations for it (rows 1..: who, the price, the time offered). A quotation's tap gives its
 * adapter position.
 */
public class QuotationListAdapter extends RecyclerView.Adapter<RowHolder> {

    private final List<ServiceQuotation> quotations;
    private final ReservationService reservation;
    private OnRecyclerItemClickListener listener;

    public QuotationListAdapter(Context context, List<ServiceQuotation> quotations, ReservationService reservation) {
        this.quotations = quotations;
        this.reservation = reservation;
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    /** Lets go of the screen's click listener when the screen is destroyed. */
    public void release() {
        listener = null;
    }

    @Override
    public int getItemCount() {
        // Always at least one row: with no quotations only the header shows; 2 quotations give 3
        // rows.
        return quotations.size() + 1;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Context ctx = holder.itemView.getContext();
        if (position == 0) {
            // A null service falls back to typename; the third text reads like "D1 - D2  T1 - T2"
            // from the date and time ranges, and the fourth shows the number of quotations.
            holder.bind(reservation.service == null ? reservation.typename : reservation.service.name, reservation.notes,
                    reservation.date_begin + " - " + reservation.date_end + "  " + reservation.time_begin + " - " + reservation.time_end,
                    ctx.getString(R.string.quotation_count_label, quotations.size()));
            // Clears any handler left from a quotation row when a holder is recycled into the
            // header.
            holder.itemView.setOnClickListener(null);
            return;
        }
        ServiceQuotation quotation = quotations.get(position - 1);
        // A missing c_user shows an empty name, and the price gets a ￥ in front.
        holder.bind(quotation.c_user == null ? "" : quotation.c_user.uname, quotation.plans, quotation.stime, "￥" + quotation.price);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time; the header's 0 and NO_POSITION's -1 both fail the > 0 test and are
            // not reported.
            int at = holder.getAdapterPosition();
            if (listener != null && at > 0) listener.onItemClick(v, at);
        });
    }
}
