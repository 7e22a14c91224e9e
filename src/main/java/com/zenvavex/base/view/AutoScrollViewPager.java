/*
 * startAutoScroll posts a runnable that turns the page and posts itself again every 4000 ms.
 * Touches cancel it and post it again when the finger lifts, and detaching from the window drops
 * it.
 */
package com.zenvavex.base.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The home header's pager: once started it turns to the next page every few seconds, after the
 * last page back to the first, and waits while a finger is on it.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long INTERVAL = 4000;
    private final Handler handler = new Handler();
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            // With 3 pages, page 2 wraps to 0; with fewer than 2 pages it only reschedules.
            if (count > 1) setCurrentItem((getCurrentItem() + 1) % count, true);
            handler.postDelayed(this, INTERVAL);
        }
    };
    private boolean started;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        started = true;
        // Removing first keeps repeated starts from queuing two runnables, which would turn the
        // pages twice as often.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before startAutoScroll, touches change nothing. After it, each touch delays the next
        // turn to a full interval after the finger lifts or the gesture is cancelled.
        if (started) {
            handler.removeCallbacks(nextPage);
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(nextPage, INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // started stays true, so a touch after reattaching starts the cycle again.
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
