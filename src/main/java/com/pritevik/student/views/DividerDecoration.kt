/*
 * Draws a horizontal divider drawable beneath list rows in a RecyclerView and leaves out refresh
 * header and load-more footer views. getItemOffsets reserves a gap under each row as tall as the
 * drawable, and onDraw paints the divider into that gap for every attached child.
 */
package com.pritevik.student.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.pritevik.student.views.xrecyclerview.ArrowRefreshHeader
import com.pritevik.student.views.xrecyclerview.LoadingMoreFooter

class DividerDecoration(private val context: Context, private val divider: Drawable?) : RecyclerView.ItemDecoration() {

    override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
        drawDividers(c!!, parent!!)
    }

    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        // The position is null if either parent or its layoutManager is null, and null is not 0,
        // so such a view still gets the bottom gap.
        val position = parent?.layoutManager?.getPosition(view)
        if (position == 0 || view is ArrowRefreshHeader || view is LoadingMoreFooter) {
            outRect?.set(0, 0, 0, 0)
        } else {
            // The gap equals the drawable's intrinsic height; for example, a 2px drawable adds 2px
            // below the row for drawDividers to fill.
            outRect?.set(0, 0, 0, divider!!.intrinsicHeight)
        }
    }

    private fun drawDividers(c: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft
        // Dividers span the width inside horizontal padding; for example, width 1080 with 16px
        // padding on each side runs from 16 to 1064.
        val right = parent.width - parent.paddingRight
        val childCount = (parent as ViewGroup).childCount
        for (i in 0..childCount - 1) {
            val child = parent.getChildAt(i)
            if (child is ArrowRefreshHeader || child is LoadingMoreFooter) {
                // refresh header and load-more footer get no divider
            } else {
                val params = child.layoutParams as RecyclerView.LayoutParams
                // Starting below the bottom margin puts the divider inside the gap that
                // getItemOffsets reserved.
                val top: Int = child.bottom + params.bottomMargin
                val bottom: Int = top + divider!!.intrinsicHeight
                divider.setBounds(left, top, right, bottom)
                divider.draw(c)
            }
        }
    }
}
