/*
 * A ViewPager whose swipe paging is switched off until setPagingEnabled(true) is called; while
 * off, both touch hooks return false, so the pager neither intercepts nor consumes touches.
 */
package com.ralvarex.view.sample;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *  禁止滑动
 */
public class AbUnSlideViewPager extends ViewPager {

    /**
     * Starts false, so a new pager ignores swipes until enabled.
     */
    private boolean pagingEnabled = false;

    public AbUnSlideViewPager(Context context) {
        super(context);
    }

    public AbUnSlideViewPager(Context context, AttributeSet attrs){
    super(context, attrs);
}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }


}
