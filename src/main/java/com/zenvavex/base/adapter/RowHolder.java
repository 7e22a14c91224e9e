package com.zenvavex.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritevik.student.online.R;

/**
 * One row of the old lists (layout adapter_old_row): a title, a description, a time and a status;
 * an empty text hides its view. Used by the list adapters as a RecyclerView holder and, through
 * of(), as a ListView row.
 */
public class RowHolder extends RecyclerView.ViewHolder {

    public final TextView title;
    public final TextView desc;
    public final TextView time;
    public final TextView status;

    public RowHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.textview_row_title);
        desc = (TextView) itemView.findViewById(R.id.textview_row_desc);
        time = (TextView) itemView.findViewById(R.id.textview_row_time);
        status = (TextView) itemView.findViewById(R.id.textview_row_status);
    }

    public static RowHolder create(ViewGroup parent) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_old_row, parent, false));
    }

    /** The holder of a ListView row: convertView's, or a new row's. */
    public static RowHolder of(View convertView, ViewGroup parent) {
        if (convertView != null && convertView.getTag() instanceof RowHolder) return (RowHolder) convertView.getTag();
        RowHolder holder = create(parent);
        holder.itemView.setTag(holder);
        return holder;
    }

    public RowHolder bind(CharSequence title, CharSequence desc, CharSequence time, CharSequence status) {
        set(this.title, title);
        set(this.desc, desc);
        set(this.time, time);
        set(this.status, status);
        return this;
    }

    private static void set(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
