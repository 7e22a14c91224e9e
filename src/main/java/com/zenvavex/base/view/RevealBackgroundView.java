package com.zenvavex.base.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * A background that grows as a circle from a point until it fills the view (a screen's opening
 * reveal), or shrinks back to the point (its closing). The listener hears each state: 1 while the
 * circle grows or shrinks, 2 once filled, 3 once closed.
 */
public class RevealBackgroundView extends View {
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_CLOSED = 3;
    private static final int FILL_TIME = 400;

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_NOT_STARTED;
    private int currentRadius;
    private int startX;
    private int startY;
    private OnStateChangeListener onStateChangeListener;

    public RevealBackgroundView(Context context) {
        this(context, null);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /** Grows the circle from the point (x, y) until it fills the view. */
    public void startFromLocation(int[] location) {
        moveTo(location);
        animateRadius(0, getWidth() + getHeight(), STATE_FINISHED);
    }

    /** Shrinks the filled view to the point (the view's centre without one). */
    public void closeFromLocation(int[] location) {
        moveTo(location);
        animateRadius(getWidth() + getHeight(), 0, STATE_CLOSED);
    }

    /** Shows the view filled at once. */
    public void setToFinishedFrame() {
        changeState(STATE_FINISHED);
        invalidate();
    }

    /** The circle's radius (the animator's property). */
    public void setCurrentRadius(int radius) {
        currentRadius = radius;
        invalidate();
    }

    private void moveTo(int[] location) {
        if (location != null && location.length >= 2) {
            startX = location[0];
            startY = location[1];
        } else {
            startX = getWidth() / 2;
            startY = getHeight() / 2;
        }
    }

    private void animateRadius(int from, int to, int endState) {
        changeState(STATE_FILL_STARTED);
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "currentRadius", from, to).setDuration(FILL_TIME);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(endState);
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else if (state == STATE_FILL_STARTED) {
            canvas.drawCircle(startX, startY, currentRadius, fillPaint);
        }
    }

    private void changeState(int state) {
        if (this.state == state) return;
        this.state = state;
        if (onStateChangeListener != null) onStateChangeListener.onStateChange(state);
    }
}
