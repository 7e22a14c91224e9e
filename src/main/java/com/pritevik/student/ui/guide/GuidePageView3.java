/*
 * Runs the third guide page's entrance animation: a text image slides in, seven trees and a circle
 * grow from nothing, then a person grows, and once the whole set has ended an "ok" mark is drawn
 * in over about a second. startAnimation cancels any pending reset, sets pivots from the measured
 * view sizes, builds a fresh animator set and starts it. When the set reports its end,
 * onAnimationEnd sends a message to Page3Handler, which raises a clip level in ten timed steps.
 * stopAnimation cancels the set and posts a ResetPageView3Task that calls reset a second later.
 * The views are looked up in onAttachedToWindow, so the animation methods need the page to be
 * attached first.
 */
package com.pritevik.student.ui.guide;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.view.ViewPropertyAnimatorCompatSet;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.pritevik.student.online.R;
import com.nineoldandroids.view.ViewHelper;

public class GuidePageView3 extends BaseGuideView {

    public GuidePageView3(Context context) {
        super(context);
    }

    public GuidePageView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuidePageView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GuidePageView3(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Starts shifted sideways by reset and is animated back to translation 0.
     */
    private ImageView  textImage;
    private ImageView tree1;
    private ImageView tree2;
    private ImageView tree3;
    private ImageView tree4;
    private ImageView tree5;
    private ImageView tree6;
    private ImageView tree7;
    /**
     * Unlike the trees and the person, it gets no pivot in setPivots, so it scales about the
     * view's default pivot.
     */
    private ImageView circle;
    private ImageView person;

    @Override
    public void startAnimation() {
        // Only reset tasks are posted on resetHandler, so this clears just those. Without it, a
        // reset from a recent stopAnimation could land mid-animation and snap the views back to
        // scale 0.
        resetHandler.removeCallbacksAndMessages(null);
        // Pivots come from measured sizes, so they are set on every start to follow the current
        // layout.
        setPivots();
        createAnimation();
        if(animatorSet != null) {
            animatorSet.start();
        }
    }

    @Override
    public  void createAnimation() {
        // A new set is built on every start, and the listener is this view, so onAnimationEnd
        // below is called for it.
        animatorSet = new ViewPropertyAnimatorCompatSet();
        animatorSet.setListener(this);
        // No duration is set here, so the slide uses the animator's default length.
        animatorSet.play(ViewCompat.animate(textImage).translationX(0));
        // Timeline from start: the trees bounce in from 800 to 1600 ms, the circle grows from 800
        // to 1200 ms, and the person grows from 1600 to 2000 ms. play returns the set, which is
        // what allows the chain.
        animatorSet.play(ViewCompat.animate(tree1).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator( new BounceInterpolator()).setDuration(800))
                .play(ViewCompat.animate(tree1).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator( new BounceInterpolator()).setDuration(800))
                .play(ViewCompat.animate(tree2).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator( new BounceInterpolator()).setDuration(800))
                .play(ViewCompat.animate(tree3).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator( new BounceInterpolator()).setDuration(800))
                .play(ViewCompat.animate(tree4).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator( new BounceInterpolator()).setDuration(800))
                .play(ViewCompat.animate(tree5).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator( new BounceInterpolator()).setDuration(800))
                .play(ViewCompat.animate(tree6).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator( new BounceInterpolator()).setDuration(800))
                .play(ViewCompat.animate(tree7).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator( new BounceInterpolator()).setDuration(800))
                .play(ViewCompat.animate(circle).setStartDelay(800).scaleX(1).scaleY(1).setDuration(400))
                .play(ViewCompat.animate(person).setStartDelay(1600).scaleX(1).scaleY(1).setDuration(400));
    }

    /**
     * Puts every animated view back at its start state so the next startAnimation has something to
     * animate. It is run by ResetPageView3Task.
     */
    public void reset() {
        ViewCompat.setScaleX(tree1, 0);
        ViewCompat.setScaleY(tree1, 0);
        ViewCompat.setScaleX(tree2, 0);
        ViewCompat.setScaleY(tree2, 0);
        ViewCompat.setScaleX(tree3, 0);
        ViewCompat.setScaleY(tree3, 0);
        ViewCompat.setScaleX(tree4, 0);
        ViewCompat.setScaleY(tree4, 0);
        ViewCompat.setScaleX(tree5, 0);
        ViewCompat.setScaleY(tree5, 0);
        ViewCompat.setScaleX(tree6, 0);
        ViewCompat.setScaleY(tree6, 0);
        ViewCompat.setScaleX(tree7, 0);
        ViewCompat.setScaleY(tree7, 0);
        ViewCompat.setScaleX(circle, 0);
        ViewCompat.setScaleY(circle, 0);
        ViewCompat.setScaleX(person, 0);
        ViewCompat.setScaleY(person, 0);
        // This offset comes from a dimension resource, and createAnimation moves the text back to
        // 0.
        ViewCompat.setTranslationX(textImage, getResources().getDimension(R.dimen.guide_bottom_text_tranlistion_x));
        // Expects the ok image's drawable to be a LayerDrawable whose layer 1 is a ClipDrawable,
        // or the casts throw. Level 0 clips the layer away completely, and Page3Handler grows it
        // from there.
        ClipDrawable okDrawable = (ClipDrawable) ((LayerDrawable)okImage.getDrawable()).getDrawable(1);
        okDrawable.setLevel(0);
    }





    // Pivot at the bottom centre so the views grow up from the ground
    @Override
    protected void setPivots() {
        // Scaling from the bottom centre needs measured sizes. Before measuring, both are 0, which
        // puts the pivot on the top-left corner.
        ViewHelper.setPivotY(tree1, tree1.getMeasuredHeight());
        // Integer division is used here, so a width of 75 gives a pivot of 37.
        ViewHelper.setPivotX(tree1, tree1.getMeasuredWidth() / 2);
        ViewHelper.setPivotY(tree2, tree2.getMeasuredHeight());
        ViewHelper.setPivotX(tree2, tree2.getMeasuredWidth() / 2);
        ViewHelper.setPivotY(tree3, tree3.getMeasuredHeight());
        ViewHelper.setPivotX(tree3, tree3.getMeasuredWidth() / 2);
        ViewHelper.setPivotY(tree4, tree4.getMeasuredHeight());
        ViewHelper.setPivotX(tree4, tree4.getMeasuredWidth() / 2);
        ViewHelper.setPivotY(tree5, tree5.getMeasuredHeight());
        ViewHelper.setPivotX(tree5, tree5.getMeasuredWidth() / 2);
        ViewHelper.setPivotY(tree6, tree6.getMeasuredHeight());
        ViewHelper.setPivotX(tree6, tree6.getMeasuredWidth() / 2);
        ViewHelper.setPivotY(tree7, tree7.getMeasuredHeight());
        ViewHelper.setPivotX(tree7, tree7.getMeasuredWidth() / 2);
        ViewHelper.setPivotY(person, person.getMeasuredHeight());
        ViewHelper.setPivotX(person, person.getMeasuredWidth() / 2);
    }

    @Override
    public void stopAnimation() {
        // The null check allows stop to be called before the first start.
        if(animatorSet != null) {
            animatorSet.cancel();
        }
        // The reset runs 1000 ms later, unless startAnimation runs first and removes it.
        resetHandler.postDelayed(new ResetPageView3Task(this), 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The fields are null until the page is attached, so calling start, stop or reset before
        // that throws.
        textImage = (ImageView) findViewById(R.id.imageiview_text);
        tree1 = (ImageView) findViewById(R.id.imageview_tree_1);
        tree2 = (ImageView) findViewById(R.id.imageview_tree_2);
        tree3 = (ImageView) findViewById(R.id.imageview_tree_3);
        tree4 = (ImageView) findViewById(R.id.imageview_tree_4);
        tree5 = (ImageView) findViewById(R.id.imageview_tree_5);
        tree6 = (ImageView) findViewById(R.id.imageview_tree_6);
        tree7 = (ImageView) findViewById(R.id.imageview_tree_7);
        circle = (ImageView) findViewById(R.id.imageview_circle);
        person = (ImageView) findViewById(R.id.imageview_person);
        okImage = (ImageView) findViewById(R.id.imageview_ok);
    }

    /**
     * Package-private so the static Page3Handler can reach the image through its page reference.
     */
    ImageView okImage;

    private ViewPropertyAnimatorCompatSet animatorSet;

    /**
     * Total time in milliseconds over which the ok mark is revealed. Page3Handler waits delay /
     * STEPS between steps, which here is 100 ms.
     */
    int delay = 1000;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the view.
     */
    Handler handler = new Page3Handler(this);
    private final Handler resetHandler = new Handler();

    @Override
    public void onAnimationEnd(View view) {
        // The reveal starts only after the animator set ends. The first step runs straight away
        // and the rest follow on timers.
        handler.sendEmptyMessage(0);
        super.onAnimationEnd(view);
    }

    /** Puts the page back to its start state after it was left. */
    static final class ResetPageView3Task implements Runnable {
        /**
         * Holds the page strongly until the posted task runs or is removed.
         */
        private final GuidePageView3 page;

        ResetPageView3Task(GuidePageView3 page) {
            this.page = page;
        }

        @Override
        public void run() {
            page.reset();
        }
    }

    /** Draws the "ok" mark in, one step per message, over the page's delay. */
    static final class Page3Handler extends Handler {
        private static final int STEPS = 10;
        private final GuidePageView3 page;

        Page3Handler(GuidePageView3 page) {
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg) {
            // Reads the same layer that reset clears to level 0.
            ClipDrawable ok = (ClipDrawable) ((LayerDrawable) page.okImage.getDrawable()).getDrawable(1);
            // Each step adds 10000 / 10 = 1000. Starting from 0, the levels go 1000, 2000 and so
            // on up to 10000. A start of 9500 is capped at 10000 by min.
            int level = Math.min(10000, ok.getLevel() + 10000 / STEPS);
            ok.setLevel(level);
            // Waits 1000 / 10 = 100 ms before the next step. It stops once the level reaches
            // 10000, so a reveal from 0 takes ten messages, about 900 ms after the first.
            if (level < 10000) sendEmptyMessageDelayed(0, page.delay / STEPS);
        }
    }
}
