/*
 * A plain holder for the single topic row; TopicAdapter binds it.
 */
package com.pritevik.student.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class TopicViewHolder extends RecyclerView.ViewHolder {
    TopicViewHolder(View itemView) {
        super(itemView);
    }
}
