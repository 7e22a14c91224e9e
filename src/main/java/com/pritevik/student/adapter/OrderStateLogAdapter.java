/*
 * Shows OrderLog entries in a ListView. Each row comes from RowHolder.of, which is handed the
 * recycled view, and shows statname as its first text and ctime_str as its third.
 */
package com.pritevik.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvavex.base.adapter.RowHolder;
import com.zenvavex.base.bean.OrderLog;

import java.util.List;

/** An order's state changes, as the server lists them: the state and when it was reached. */
public class OrderStateLogAdapter extends BaseAdapter {

    private final List<OrderLog> logs;

    public OrderStateLogAdapter(List<OrderLog> logs, Context context) {
        this.logs = logs;
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public OrderLog getItem(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the logs' own ids rather than positions.
        return logs.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderLog log = logs.get(position);
        return RowHolder.of(convertView, parent).bind(log.statname, null, log.ctime_str, null).itemView;
    }
}
