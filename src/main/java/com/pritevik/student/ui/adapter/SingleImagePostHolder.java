/*
 * Bare holder wrapping the item view PostAdapter inflates for posts with exactly one image.
 */
package com.pritevik.student.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SingleImagePostHolder extends RecyclerView.ViewHolder {

    SingleImagePostHolder(View itemView){
        super(itemView);
    }
}
