/*
 * Lays out coupon rows through RowHolder, with an optional leading "no coupon" row and a trailing
 * explanation row, and maps adapter positions to coupon indexes by offset(). Each bind decides
 * which of the three kinds the position is and fixes the value its tap reports: -1, -2 or the
 * coupon's index. setSelectable switches the leading row and redraws every row so the positions
 * stay consistent.
 */
package com.pritevik.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pritevik.student.online.R;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.adapter.RowHolder;
import com.zenvavex.base.bean.Coupon;

import java.util.List;

/**
 * The coupons, then a row that explains coupons (tap: position -2). When coupons can be chosen
 * (for an order), a first row "use no coupon" (tap: -1) comes before them. A coupon's tap gives
 * its index in the list of coupons.
 */
public class CouponListAdapter extends RecyclerView.Adapter<RowHolder> {

    private final Context context;
    private final List<Coupon> coupons;
    /**
     * When true, the leading row is shown and every coupon moves down one position.
     */
    private boolean selectable;
    private OrderItemClickListener listener;

    public CouponListAdapter(Context context, List<Coupon> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OrderItemClickListener listener) {
        this.listener = listener;
    }

    /** The id of the last coupon, 0 when there is none. */
    public long getLastCouponId() {
        return coupons.isEmpty() ? 0 : coupons.get(coupons.size() - 1).id;
    }

    private int offset() {
        return selectable ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Coupons, plus the optional leading row, plus the explanation row; e.g. 3 coupons while
        // selectable give 5 rows, so the list always has at least one row.
        return coupons.size() + offset() + 1;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // With selectable on and 3 coupons, position 1 gives coupon 0 and position 4 gives index
        // 3, which equals size and so is the explanation row.
        final int index = position - offset();
        final int reported;
        // Must be tested first: position 0 while selectable gives index -1, which would otherwise
        // reach coupons.get.
        if (selectable && position == 0) {
            holder.bind(context.getString(R.string.no_coupon_label), null, null, null);
            reported = -1;
        } else if (index == coupons.size()) {
            holder.bind(context.getString(R.string.coupon_explain_label), null, null, null);
            reported = -2;
        } else {
            Coupon coupon = coupons.get(index);
            String[] states = context.getResources().getStringArray(R.array.coupon_status);
            // A status outside coupon_status's indexes shows an empty state instead of throwing.
            String state = coupon.status >= 0 && coupon.status < states.length ? states[coupon.status] : "";
            holder.bind(context.getString(R.string.coupon_money_label, coupon.money, coupon.serviceName == null ? "" : coupon.serviceName),
                    coupon.desc, context.getString(R.string.coupon_time_label, coupon.stime_str, coupon.etime_str), state);
            reported = index;
        }
        // Unlike the position-reading adapters, this reports the value fixed at bind time,
        // captured in the final reported.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, reported);
        });
    }
}
