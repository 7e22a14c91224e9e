/*
 * A CoordinatorLayout behavior for a floating action button that slides the button out on downward
 * nested scrolls and back in on upward ones. The two overrides only forward to public methods:
 * shouldStartNestedScroll accepts vertical scrolls, and handleNestedScroll picks hide or show from
 * the consumed vertical distance. hide animates the button down by its height plus its bottom
 * margin and marks it GONE at the end, with isAnimating blocking a repeat hide in the meantime.
 * show makes it visible and animates it back to its resting place, and both use the one
 * interpolator reached through Companion.
 */
package com.pritevik.student.views;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Modified {@link FloatingActionButton.Behavior} that hides the FAB while scrolling down
 * and shows it again while scrolling up.
 */
public final class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    /**
     * The single holder instance, which is passed back into getInterpolator.
     */
    public static final Companion Companion = new Companion();
    private static final FastOutSlowInInterpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * True between the hide animation's start and its end or cancel; the show animation has no
     * listener and never changes it.
     */
    private boolean isAnimating;

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        return shouldStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }


    public static final class Companion {
        private Companion() {
        }

        public static final FastOutSlowInInterpolator getInterpolator(Companion companion) {
            return companion.provideInterpolator();
        }

        private FastOutSlowInInterpolator provideInterpolator() {
            return ScrollAwareFABBehavior.INTERPOLATOR;
        }
    }


    /**
     * CoordinatorLayout needs this (Context, AttributeSet) constructor to create a behavior named
     * in a layout's layout_behavior attribute; the arguments are not used.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    /**
     * Always reacts to vertical nested scrolls.
     */
    public boolean shouldStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View directTargetChild, View target, int nestedScrollAxes) {
        // Any other axis value, including vertical combined with horizontal, is left to the
        // superclass.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL?true:super.onStartNestedScroll(coordinatorLayout, fab, directTargetChild, target, nestedScrollAxes);
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, fab, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Positive consumed dy (scrolling down) hides and negative shows; zero does nothing.
        if(dyConsumed > 0 && !this.isAnimating && fab.getVisibility() == View.VISIBLE) {
            hide(fab);
        } else if(dyConsumed < 0 && fab.getVisibility() != View.VISIBLE) {
            show(fab);
        }
    }

    private final void hide(FloatingActionButton fab) {
        // Below API 14 the button is neither animated nor hidden.
        if(Build.VERSION.SDK_INT >= 14) {

            // Moves the button down by its height plus its bottom margin, e.g. 56 + 16 = 72 px,
            // drawing the move on a hardware layer.
            ViewCompat.animate((View) fab).translationY((float)(fab.getHeight() + this.getBottomMargin((View) fab))).setInterpolator((Interpolator) Companion.getInterpolator(Companion)).withLayer().setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    ScrollAwareFABBehavior.this.isAnimating = true;
                }

                @Override
                public void onAnimationCancel(View view) {
                    ScrollAwareFABBehavior.this.isAnimating = false;
                }

                @Override
                public void onAnimationEnd(View view) {
                    ScrollAwareFABBehavior.this.isAnimating = false;
                    // GONE is the state that handleNestedScroll checks before allowing show.
                    view.setVisibility(View.GONE);
                }
            }).start();
        }

    }

    private final void show(FloatingActionButton fab) {
        // The button becomes visible before the animation so the slide back to translation 0 can
        // be seen. setListener(null) replaces the hide listener, so the end of this animation does
        // not set it GONE.
        fab.setVisibility(View.VISIBLE);
        if(Build.VERSION.SDK_INT >= 14) {
            ViewCompat.animate((View) fab).translationY(0.0F).setInterpolator((Interpolator) Companion.getInterpolator(Companion)).withLayer().setListener((ViewPropertyAnimatorListener) null).start();
        }
    }

    /**
     * Returns the bottom margin when the layout params carry margins, otherwise 0.
     */
    private final int getBottomMargin(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        return layoutParams instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin : 0;
    }
}
