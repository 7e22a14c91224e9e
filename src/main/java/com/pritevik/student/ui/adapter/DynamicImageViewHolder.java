package com.pritevik.student.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Created for TYPE_POST; only holds the view, the binder fills it.
 */
public final class DynamicImageViewHolder extends RecyclerView.ViewHolder {

    DynamicImageViewHolder(View itemView) {
        super(itemView);
    }

}
