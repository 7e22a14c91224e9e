package com.zenvavex.base.adapter;

import android.view.View;

/** Told which row of a list was long-pressed: it offers to delete the row. */
public interface OnItemLongClickListener {
    void showDeleteSnackbar(View itemView, int position);
}
