/*
 * Draws one dot per page of a ViewPager and selects the dot of the current page. A page-change
 * listener keeps the selection in step as the user swipes.
 */
package com.pritevik.amigochat.widgets

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.pritevik.amigochat.R

/**
 * One dot per page of a ViewPager; the current page's dot is the selected one.
 */
class CircleIndicator(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    fun setViewPager(pager: ViewPager) {
        removeAllViews()
        // Converts 8dp to pixels: at density 2 the dots are 16px wide with 8px margins on each
        // side.
        val size = (8 * resources.displayMetrics.density).toInt()
        // A pager without an adapter gets no dots.
        for (i in 0 until (pager.adapter?.count ?: 0)) {
            addView(View(context).apply { setBackgroundResource(R.drawable.indicator_dot_chat) },
                    LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        select(pager.currentItem)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
    }

    private fun select(position: Int) {
        // Clears every other dot, so only one stays selected; a position outside 0 until
        // childCount selects none.
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
    }
}
