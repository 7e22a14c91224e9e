/*
 * Pager that advances one page per interval by posting a self-repeating task on a Handler.
 * startAutoScroll must run first: it sets isStarted, jumps to a large virtual position and posts
 * the task, while stopAutoScroll and resumeAutoScroll remove and repost it. A touch-down pauses a
 * running scroll and its touch-up resumes it; isPausedByTouch keeps a scroll stopped by the app
 * from being resumed by a touch. Each step swaps a ScaledScroller into the pager through
 * reflection so the page change animates slowly.
 */
package com.pritevik.student.views.autoscroll

import android.content.Context
import android.os.Handler
import android.support.v4.view.MotionEventCompat
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.animation.AccelerateInterpolator

open class AutoScrollViewPager : ViewPagerCompat {

    /**
     * Set by startAutoScroll and never cleared, so resumeAutoScroll still works after any number
     * of stops.
     */
    private var isStarted: Boolean = false

    /**
     * Set by stopAutoScroll; resumeAutoScroll reposts the task only while this is true.
     */
    private var isPaused: Boolean = false

    private var isPausedByTouch: Boolean = false

    /**
     * Created on the first page step and reused afterward.
     */
    private var scroller: ScaledScroller? = null

    private var virtualPosition: Int = 0

    /**
     * Interval in milliseconds between successive autoScroll.
     */
    private var interval = DEFAULT_INTERVAL.toLong()

    private val handler = Handler()

    private val scrollTask = ScrollTask()

    /**
     * Reposts itself after each step, so pages keep advancing every interval until the callback is
     * removed.
     */
    internal inner class ScrollTask : Runnable {

        override fun run() {
            scrollToNextPage()
            handler.postDelayed(this, interval)
        }
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }


    private fun init() {
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A touch-down halts a running auto-scroll so it cannot move the page under the user's
        // finger; its touch-up resumes it. A scroll not started, or stopped by the app, stays so.
        if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN) {
            if (isStarted && !isPaused) {
                stopAutoScroll()
                isPausedByTouch = true
            }
        } else if (ev.action == MotionEvent.ACTION_UP && isPausedByTouch) {
            isPausedByTouch = false
            resumeAutoScroll()
        }

        // Stops ancestors from intercepting a gesture that reaches the pager, so a scrolling
        // parent cannot take its swipes.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * A base-class IllegalArgumentException is printed and reported as no interception, so the
     * event continues to the children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * regardless of whether the autoScroll had started, starts a new autoScroll Task.
     */
    fun startAutoScroll(dur: Int, delayTime: Int = 0) {
        // The start page is realCount * 10000 + delayTime, far from index 0; with 3 real items and
        // delayTime 1 that gives 30001. delayTime only shifts the start page and adds no wait.
        interval = dur.toLong()
        if (adapter is LoopPagerAdapter<*>) {
            virtualPosition = (adapter as LoopPagerAdapter<*>).getRealCount() * 10000 + delayTime
        } else {
            virtualPosition = adapter.count * 10000 + delayTime
        }
        isStarted = true
        isPaused = false
        setCurrentItem(virtualPosition)
        //取消上次的滑动任务
        handler.removeCallbacks(scrollTask)
        handler.postDelayed(scrollTask, interval)
    }

    fun resumeAutoScroll() {
        // Reposts the task only when auto-scroll was started and is currently paused.
        if (isStarted && isPaused) {
            isPaused = false
            handler.removeCallbacks(scrollTask)
            handler.postDelayed(scrollTask, interval)
        }
    }

    /**
     * Leaves isStarted set, so resumeAutoScroll can undo this.
     */
    fun stopAutoScroll() {
        handler.removeCallbacks(scrollTask)
        isPaused = true
    }


    /**
     * The animated step runs with duration scale 6.0, and 2.0 is set afterward for later page
     * changes. Reflection failures are only logged, and the page still advances.
     */
    protected fun scrollToNextPage() {
        if (scroller == null) {
            scroller = ScaledScroller(context, AccelerateInterpolator())
        }
        try {
            val mScroller = ViewPagerCompat::class.java.getDeclaredField("m")
            mScroller.isAccessible = true
            mScroller.set(this, scroller)
            scroller!!.setDurationScale(6.0)
        } catch (e: Exception) {
            Log.e(TAG, "", e)
        }

        setCurrentItem(getCurrentItem() + 1, true)
        try {
            val mScroller = ViewPagerCompat::class.java.getDeclaredField("m")
            mScroller.isAccessible = true
            mScroller.set(this, scroller)
            scroller!!.setDurationScale(2.0)
        } catch (e: Exception) {
            Log.e(TAG, "", e)
        }

    }

    companion object {

        private val TAG = "AutoScrollViewPager"

        private val DEFAULT_INTERVAL = 3000

    }
}
