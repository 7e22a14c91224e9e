package com.zenvavex.base.adapter;

import android.view.View;

/**
 * Told which row of a list was tapped.
 */
public interface OrderItemClickListener {
    void onItemClick(View itemView, int position);
}
