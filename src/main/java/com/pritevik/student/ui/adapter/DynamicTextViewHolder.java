package com.pritevik.student.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Created for TYPE_TOPIC; only holds the view, the binder fills it.
 */
public final class DynamicTextViewHolder extends RecyclerView.ViewHolder {
    DynamicTextViewHolder(View itemView) {
        super(itemView);
    }
}
