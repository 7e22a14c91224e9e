/*
 * Shows each reservation in a shared RowHolder row and passes row taps to the listener with the
 * row's current adapter position. The adapter keeps the caller's list object, not a copy. The
 * caller changes that list and must then notify the adapter. The paging cursor is stored as a
 * string that is never null.
 */
package com.pritevik.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pritevik.student.online.R;
import com.zenvavex.base.adapter.OnRecyclerItemClickListener;
import com.zenvavex.base.adapter.RowHolder;
import com.zenvavex.base.bean.ReservationService;

import java.util.List;

/**
 * The student's reservations: the service, the notes, when it was sent and how many consultants
 * quoted. getLast/setLast keep the server's cursor for the next page.
 */
public class ServiceListAdapter extends RecyclerView.Adapter<RowHolder> {

    private final Context context;
    private final List<ReservationService> reservations;
    private OnRecyclerItemClickListener listener;
    /**
     * Starts empty, and setLast turns null into empty, so getLast never returns null and callers
     * can pass it on without a check.
     */
    private String last = "";

    public ServiceListAdapter(Context context, List<ReservationService> reservations) {
        this.context = context;
        this.reservations = reservations;
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last == null ? "" : last;
    }

    @Override
    public int getItemCount() {
        return reservations.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        ReservationService reservation = reservations.get(position);
        // The title falls back to typename when the reservation has no service object. The fourth
        // text comes from the quotation_count_label resource, formatted with co_count.
        holder.bind(reservation.service == null ? reservation.typename : reservation.service.name, reservation.notes,
                reservation.ptime_str, context.getString(R.string.quotation_count_label, reservation.co_count));
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not taken from bind, because rows can
            // move after binding. NO_POSITION, a row being removed or not yet laid out, is
            // dropped.
            int at = holder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) listener.onItemClick(v, at);
        });
    }
}
