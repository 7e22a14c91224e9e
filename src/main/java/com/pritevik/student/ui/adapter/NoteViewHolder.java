/*
 * A plain holder for every note row layout; NoteAdapter does the binding.
 */
package com.pritevik.student.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 笔记列表的ViewHolder
 */
public final class NoteViewHolder extends RecyclerView.ViewHolder {
    NoteViewHolder(View itemView) {
        super(itemView);
    }
}
