/*
 * An image button that keeps a checked flag and publishes it as the state_checked drawable state,
 * so a state-list drawable can change its look. It also shifts itself vertically through
 * setOffset, never below the floor set with setMinOffset.
 */
package com.pritevik.student.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * Custom {@link android.widget.ImageButton} that is {@link android.widget.Checkable} like a
 * {@link android.widget.CompoundButton}.
 */
public class FABToggle extends ImageButton implements Checkable {
    private boolean checked = false;
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    private int minOffset;

    public FABToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffset(int offset) {
        // Clamps to minOffset, which is 0 until setMinOffset is called; e.g. a floor of 0 turns
        // -30 into 0. If the translation already matches, nothing is redrawn.
        offset = Math.max(minOffset, offset);
        if (getTranslationY() != offset) {
            setTranslationY(offset);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean b) {
        if (checked != b) {
            checked = b;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The one extra slot leaves room for state_checked; refreshDrawableState in setChecked is
        // what brings the call here.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
