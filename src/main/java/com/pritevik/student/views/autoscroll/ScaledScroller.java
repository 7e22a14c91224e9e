/*
 * A Scroller whose startScroll calls always use its own duration and ignore any duration passed
 * in. setDurationScale sets that duration to 250 ms times the scale.
 */
package com.pritevik.student.views.autoscroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {
    private int duration = 250;
    private double durationScale = 1.0;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
        // A scale of 2.0 gives 500 ms and 0.5 gives 125 ms. The int cast drops any fraction.
        this.duration =(int) (250 * scale);
    }
}
