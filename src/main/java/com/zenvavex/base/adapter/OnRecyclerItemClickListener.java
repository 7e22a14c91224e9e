package com.zenvavex.base.adapter;

import android.view.View;

/** Told which row of a RecyclerView was tapped (its adapter position). */
public interface OnRecyclerItemClickListener {
    void onItemClick(View view, int position);
}
