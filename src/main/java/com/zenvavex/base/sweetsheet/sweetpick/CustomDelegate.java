package com.zenvavex.base.sweetsheet.sweetpick;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

/**
 * The sheet's content: a view of the app's own, with the layout params it takes in the sheet's
 * parent; DuangAnimation slides it in from its side with a small overshoot.
 */
public class CustomDelegate {

    public enum AnimationType {
        DuangAnimation
    }

    private final AnimationType animationType;
    private View customView;
    private ViewGroup.LayoutParams layoutParams;

    public CustomDelegate(boolean dragEnabled, AnimationType animationType) {
        this.animationType = animationType;
    }

    public void setCustomView(View view, ViewGroup.LayoutParams params) {
        this.customView = view;
        this.layoutParams = params;
    }

    void show(ViewGroup parent) {
        if (customView == null) return;
        parent.addView(customView, layoutParams);
        if (animationType == AnimationType.DuangAnimation) {
            customView.setTranslationX(layoutParams.width > 0 ? layoutParams.width : parent.getWidth());
            customView.animate().translationX(0).setInterpolator(new OvershootInterpolator()).setDuration(400).start();
        }
    }

    void dismiss(ViewGroup parent) {
        if (customView != null) parent.removeView(customView);
    }
}
