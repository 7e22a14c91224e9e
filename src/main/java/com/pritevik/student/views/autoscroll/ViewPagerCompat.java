package com.pritevik.student.views.autoscroll;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page scroller can be replaced: subclasses set the field m (by reflection), and
 * the pager scrolls with it from the next page change on.
 */
public class ViewPagerCompat extends ViewPager {
    private Scroller m;

    public ViewPagerCompat(Context context) {
        super(context);
    }

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (m != null) {
            try {
                Field scroller = ViewPager.class.getDeclaredField("mScroller");
                scroller.setAccessible(true);
                scroller.set(this, m);
            } catch (ReflectiveOperationException e) {
                Log.e("ViewPagerCompat", "", e);
            }
        }
        super.setCurrentItem(item, smoothScroll);
    }
}
