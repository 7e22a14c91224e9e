package com.zenvavex.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenvavex.base.bean.Order;

import java.util.List;

/**
 * The rows of an order list, over the list the container holds (pages of PAGE_SIZE); a tap goes
 * to the listener with the row's position in that list.
 */
public abstract class OrderAdapter extends RecyclerView.Adapter<RowHolder> {

    public static final int PAGE_SIZE = 20;
    protected final List<Order> orders;
    protected OrderItemClickListener listener;

    protected OrderAdapter(List<Order> orders) {
        this.orders = orders;
    }

    public void setListener(OrderItemClickListener listener) {
        this.listener = listener;
    }

    /** The page to ask for next (1 is the first): one past the full pages shown. */
    public int getPageNum() {
        return orders.size() / PAGE_SIZE + 1;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        bind(holder, orders.get(position));
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) listener.onItemClick(v, at);
        });
    }

    protected abstract void bind(RowHolder holder, Order order);
}
