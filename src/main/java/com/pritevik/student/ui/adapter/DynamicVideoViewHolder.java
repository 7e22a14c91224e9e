package com.pritevik.student.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Created for TYPE_ALBUM; only holds the view, the binder fills it.
 */
public final class DynamicVideoViewHolder extends RecyclerView.ViewHolder {

    DynamicVideoViewHolder(View itemView) {
        super(itemView);
    }

}
