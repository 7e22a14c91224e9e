package com.pritevik.student.ui.found;

import android.view.MotionEvent;
import android.view.View;

// Keeps the touched view's third ancestor from intercepting the touch events.
final class DisallowInterceptListener implements View.OnTouchListener {
    public static final DisallowInterceptListener INSTANCE = new DisallowInterceptListener();

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Assumes at least three ancestors exist. Returning false still lets the touched view
        // handle the event.
        v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
