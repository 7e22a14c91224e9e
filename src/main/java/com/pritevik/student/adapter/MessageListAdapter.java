/*
 * Adapts a list of session items for a RecyclerView and leaves all row drawing to
 * MsgListAdapter.bind. Click and long-press handlers are attached once, when a holder is created,
 * not on every bind. At the moment of the gesture they read the holder's adapter position and the
 * current listeners.
 */
package com.pritevik.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.student.online.R;
import com.zenvavex.base.adapter.MsgListAdapter;
import com.zenvavex.base.adapter.OnItemLongClickListener;
import com.zenvavex.base.adapter.OrderItemClickListener;

import java.util.List;

/**
 * The message tab's list (RecyclerView) over SessionList's rows, shown as MsgListAdapter shows
 * them; a tap and a long press are handed to the listeners with the row's position.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.RowHolder> {

    /**
     * Plain Objects; each must be something MsgListAdapter.bind can draw.
     */
    private final List<Object> items;
    private OrderItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public MessageListAdapter(List<Object> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OrderItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        MsgListAdapter.bind(holder.itemView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, so its handlers can reach the adapter's listener fields.
     */
    class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                // NO_POSITION means the row is being removed or not yet laid out; such taps are
                // dropped.
                if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(v -> {
                // Returning false leaves the long press unhandled when there is no listener or no
                // position; true consumes it once showDeleteSnackbar has been called.
                if (onItemLongClickListener == null || getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return false;
                }
                onItemLongClickListener.showDeleteSnackbar(v, getAdapterPosition());
                return true;
            });
        }
    }
}
