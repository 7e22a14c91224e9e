package com.pritevik.student.ui.user

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SearchUserItemDecoration : RecyclerView.ItemDecoration() {
    // One extra pixel below each item acts as a divider
    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        // Adds to the existing bottom offset rather than replacing it. A null rect throws.
        outRect?.bottom = outRect?.bottom!! + 1
    }
}
