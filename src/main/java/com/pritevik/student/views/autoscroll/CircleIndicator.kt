/*
 * Row of dots showing which real item of a looping pager is current. Construction reads the styled
 * attributes first and then fills defaults, so unset sizes and resources fall back to built-in
 * values. setViewPager needs an adapter that is already a LoopPagerAdapter. It builds one dot per
 * real item, listens for page changes to move the highlight, and observes the adapter to rebuild
 * the dots when the real count changes. Four animators are kept, so the entering dot, the leaving
 * dot and freshly built dots can each have their own target.
 */
package com.pritevik.student.views.autoscroll

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.database.DataSetObserver
import android.support.annotation.DrawableRes
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Interpolator
import android.widget.LinearLayout
import com.pritevik.student.online.R

class CircleIndicator : LinearLayout {

    private var viewPager: ViewPagerCompat? = null

    /**
     * The three size fields use -1 to mean unset, and initDefaults replaces it with
     * DEFAULT_SIZE_DP.
     */
    private var dotMargin = -1

    private var dotWidth = -1

    private var dotHeight = -1

    private var animatorResId = R.animator.g

    private var animatorReverseResId = 0

    private var selectedDrawableResId = R.drawable.ex

    private var unselectedDrawableResId = R.drawable.ex

    private var animatorIn: Animator? = null

    private var animatorReverse: Animator? = null

    private var animatorSelected: Animator? = null

    private var animatorUnselected: Animator? = null

    /**
     * Index of the highlighted dot, or -1 when no dot is highlighted; onPageSelected skips
     * deselecting when it is out of range.
     */
    private var currentPosition = -1

    private val pageListener = PageChangeListener()

    private val dataObserver = AdapterObserver()

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        readAttributes(context, attrs)
        initDefaults(context)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator)
            dotWidth = typedArray.getDimensionPixelSize(0, -1)
            dotHeight = typedArray.getDimensionPixelSize(1, -1)
            dotMargin = typedArray.getDimensionPixelSize(2, -1)
            animatorResId = typedArray.getResourceId(3, R.animator.g)
            animatorReverseResId = typedArray.getResourceId(4, 0)
            selectedDrawableResId = typedArray.getResourceId(5, R.drawable.ex)
            // The unselected drawable falls back to the selected one, so both dot states look
            // alike unless attribute 6 is given.
            unselectedDrawableResId = typedArray.getResourceId(6, selectedDrawableResId)
            typedArray.recycle()
        }
    }

    private fun initDefaults(context: Context) {
        dotWidth = if (dotWidth < 0) dpToPx(DEFAULT_SIZE_DP.toFloat()) else dotWidth
        dotHeight = if (dotHeight < 0) dpToPx(DEFAULT_SIZE_DP.toFloat()) else dotHeight
        dotMargin = if (dotMargin < 0) dpToPx(DEFAULT_SIZE_DP.toFloat()) else dotMargin

        animatorResId = if (animatorResId == 0) R.animator.g else animatorResId

        animatorIn = loadAnimator(context)
        animatorSelected = loadAnimator(context)
        // Zero duration makes a newly built dot jump straight to its final animated state.
        animatorSelected!!.duration = 0

        animatorReverse = loadReverseAnimator(context)
        animatorUnselected = loadReverseAnimator(context)
        animatorUnselected!!.duration = 0

        selectedDrawableResId = if (selectedDrawableResId == 0) R.drawable.ex else selectedDrawableResId
        unselectedDrawableResId = if (unselectedDrawableResId == 0) selectedDrawableResId else unselectedDrawableResId
    }

    private fun loadAnimator(context: Context): Animator {
        return AnimatorInflater.loadAnimator(context, animatorResId)
    }

    /**
     * Without a reverse resource, the forward animator is reused with ReverseInterpolator, so it
     * plays backward.
     */
    private fun loadReverseAnimator(context: Context): Animator {
        return if (animatorReverseResId == 0) {
            AnimatorInflater.loadAnimator(context, animatorResId).apply {
                interpolator = ReverseInterpolator()
            }
        } else {
            AnimatorInflater.loadAnimator(context, animatorReverseResId)
        }
    }

    fun setViewPager(viewPager: ViewPagerCompat?) {
        this.viewPager = viewPager
        if (this.viewPager != null && this.viewPager!!.adapter != null) {
            createDots()
            // Unregistering first keeps repeated calls from registering the observer twice; the
            // exception covers an observer that was never registered.
            try {
                this.viewPager!!.adapter!!.unregisterDataSetObserver(dataObserver)
            } catch (e: IllegalStateException) {
                // The observer was not registered with this adapter yet.
            }
            this.viewPager!!.adapter!!.registerDataSetObserver(dataObserver)
            this.viewPager!!.setOnPageChangeListener(pageListener)
            // Highlights the starting dot by modulo, because createDots only selects a dot whose
            // index equals the raw current item.
            pageListener.onPageSelected(this.viewPager!!.currentItem)
        }
    }

    private fun createDots() {
        removeAllViews()
        // One dot per real item, not per virtual page. The adapter must be an
        // LoopPagerAdapter.
        val count = (viewPager!!.adapter as LoopPagerAdapter<Any>).getRealCount()
        if (count <= 0) {
            return
        }

        val currentItem = viewPager!!.currentItem

        for (i in 0 until count) {
            if (currentItem == i) {
                addDot(selectedDrawableResId, animatorSelected)
            } else {
                addDot(unselectedDrawableResId, animatorUnselected)
            }
        }
    }

    private fun addDot(@DrawableRes backgroundDrawableResId: Int, animator: Animator?) {
        // Ends a running animator before it is given a new target; the animator passed in must be
        // non-null.
        if (animator?.isRunning!!) {
            animator?.end()
            animator?.cancel()
        }

        val dot = View(context)
        dot.setBackgroundResource(backgroundDrawableResId)
        addView(dot, dotWidth, dotHeight)

        val params = dot.layoutParams as LinearLayout.LayoutParams
        // Margins on both sides put 2 * dotMargin between neighbouring dots.
        params.leftMargin = dotMargin
        params.rightMargin = dotMargin
        dot.layoutParams = params

        animator?.setTarget(dot)
        animator?.start()
    }

    /**
     * Rounds half up: at density 1.5, 5dp gives 7.5 + 0.5 = 8 px.
     */
    fun dpToPx(dp: Float): Int {
        return ((resources.displayMetrics.density * dp) + .5f).toInt()
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            val adapter = viewPager?.adapter as LoopPagerAdapter<Any>
            if (adapter.getRealCount() <= 0) return

            // Reduces the virtual page to a dot index; with 3 real items, page 30004 selects dot
            // 1.
            val position_temp = position % adapter.getRealCount()

            // Running animators are stopped before being given new targets, so a fast page change
            // does not leave two dots animating from one animator.
            if (animatorReverse?.isRunning!!) {
                animatorReverse?.end()
                animatorReverse?.cancel()
            }
            if (animatorIn?.isRunning!!) {
                animatorIn?.end()
                animatorIn?.cancel()
            }

            // Clears the old highlight only when the index still names an existing child.
            if (currentPosition >= 0 && currentPosition < childCount) {
                val currentView = getChildAt(currentPosition)
                currentView.setBackgroundResource(unselectedDrawableResId)
                if (animatorReverse != null) {
                    animatorReverse!!.setTarget(currentView)
                    animatorReverse!!.start()
                }
            }

            val selectedView = getChildAt(position_temp)
            selectedView.setBackgroundResource(selectedDrawableResId)
            if (animatorIn != null) {
                animatorIn!!.setTarget(selectedView)
                animatorIn!!.start()
            }

            // Stored so the next selection knows which dot to clear.
            currentPosition = position_temp
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    private inner class AdapterObserver : DataSetObserver() {
        override fun onChanged() {
            super.onChanged()

            val newCount = (viewPager!!.adapter as LoopPagerAdapter<Any>).getRealCount()
            val currentCount = childCount

            // Rebuilds only when the real count differs from the number of dots. The index is
            // recomputed as the current item modulo the new count, or set to -1 when the list is
            // empty or the old index no longer fits.
            if (newCount != currentCount) {
                if (currentPosition < newCount && newCount > 0) {
                    currentPosition = viewPager!!.currentItem % newCount
                } else {
                    currentPosition = -1
                }

                createDots()
            }
        }
    }

    private class ReverseInterpolator : Interpolator {

        override fun getInterpolation(input: Float): Float {
            // Maps progress t to |1 - t|, so input 0.25 gives 0.75 and an animation runs from its
            // end to its start.
            return Math.abs(1.0f - input)
        }
    }

    companion object {

        /**
         * Default in dp for the dot width, the dot height and the margin alike.
         */
        private val DEFAULT_SIZE_DP = 5

    }
}
