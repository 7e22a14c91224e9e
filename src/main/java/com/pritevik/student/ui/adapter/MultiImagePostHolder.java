/*
 * Bare holder wrapping the item view PostAdapter inflates for posts with two or more images.
 */
package com.pritevik.student.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class MultiImagePostHolder extends RecyclerView.ViewHolder {

    MultiImagePostHolder(View itemView){
        super(itemView);
    }
}
