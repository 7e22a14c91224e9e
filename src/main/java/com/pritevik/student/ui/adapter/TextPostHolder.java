/*
 * Bare holder wrapping the item view PostAdapter inflates for posts without images.
 */
package com.pritevik.student.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class TextPostHolder extends RecyclerView.ViewHolder {
    TextPostHolder(View itemView) {
        super(itemView);
    }
}
