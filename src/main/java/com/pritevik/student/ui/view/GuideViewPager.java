/*
 * ViewPager whose swiping can be switched off with setLock. While locked it neither intercepts nor
 * handles touches, and while unlocked it behaves as a plain ViewPager.
 */
package com.pritevik.student.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GuideViewPager extends ViewPager {
    private boolean locked = false;
    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if( locked ){
            // Also asks parents not to intercept, so the gesture stays with the children instead
            // of being taken by an outer scroller.
            requestDisallowInterceptTouchEvent(true);
            result = false;
        }else{
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    public void setLock(boolean locked){
        this.locked = locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while locked consumes the event without paging.
        return locked ? true : super.onTouchEvent(event);
    }
}
