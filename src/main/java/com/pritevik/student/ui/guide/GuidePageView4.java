/*
 * Runs the fourth guide page's entrance animation: a text image slides in, trees and grass grow up
 * from the ground, two circles appear one after the other, a phone moves and grows into place, and
 * finally a text image bounces in. startAnimation clears any pending reset, sets pivots from the
 * measured sizes, builds a new animator set and starts it. stopAnimation cancels that set and
 * posts a ResetPageView4Task that restores the start state through reset one second later. The
 * views are found in onAttachedToWindow, and stopAnimation expects at least one earlier
 * startAnimation, because animatorSet is only assigned in createAnimation.
 */
package com.pritevik.student.ui.guide;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.view.ViewPropertyAnimatorCompatSet;
import android.util.AttributeSet;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.pritevik.student.online.R;
import com.nineoldandroids.view.ViewHelper;

public class GuidePageView4 extends BaseGuideView {

    public GuidePageView4(Context context) {
        super(context);
    }

    public GuidePageView4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuidePageView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GuidePageView4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private ImageView  textImage;
    private ImageView tree1;
    private ImageView tree2;
    private ImageView tree3;
    /**
     * The grass scales like the trees but without the bounce interpolator.
     */
    private ImageView grass2;
    private ImageView grass1;
    private ImageView circle1;
    private ImageView circle2;
    /**
     * Starts shrunk to scale 0 and offset by two dimension resources, then is animated to full
     * size at its laid-out position.
     */
    private ImageView phone;
    private ImageView textView;

    @Override
    public void startAnimation() {
        // resetHandler carries only reset tasks. Clearing it stops a recent stopAnimation from
        // zeroing the views during this run.
        resetHandler.removeCallbacksAndMessages(null);
        setPivots();
        createAnimation();
        // createAnimation has just assigned animatorSet, so it is not null here.
        animatorSet.start();
    }

    @Override
    public  void createAnimation() {
        animatorSet = new ViewPropertyAnimatorCompatSet();
        animatorSet.setListener(this);
        // Timeline: text 0 to 800 ms; trees and grass 800 to 1600 ms; circle1 800 to 1200 ms;
        // circle2 1400 to 1800 ms; phone 2400 to 2700 ms; textView 3000 to 3800 ms.
        animatorSet.play(ViewCompat.animate(textImage).translationX(0).setDuration(800));
        animatorSet.play(ViewCompat.animate(tree1).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator( new BounceInterpolator()).setDuration(800))
                .play(ViewCompat.animate(tree2).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator( new BounceInterpolator()).setDuration(800))
                .play(ViewCompat.animate(tree3).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator( new BounceInterpolator()).setDuration(800))
                .play(ViewCompat.animate(grass1).setStartDelay(800).scaleX(1).scaleY(1).setDuration(800))
                .play(ViewCompat.animate(grass2).setStartDelay(800).scaleX(1).scaleY(1).setDuration(800))
                .play(ViewCompat.animate(circle1).setStartDelay(800).scaleX(1).scaleY(1).setDuration(400))
                .play(ViewCompat.animate(circle2).setStartDelay(1400).scaleX(1).scaleY(1).setDuration(400))
                .play(ViewCompat.animate(textView).setStartDelay(3000).scaleX(1).scaleY(1).setInterpolator( new BounceInterpolator()).setDuration(800))
                .play(ViewCompat.animate(phone).setStartDelay(2400).translationY(0).translationX(0).scaleX(1.0f).scaleY(1.0f).setDuration(300));
    }

    /**
     * Restores the state createAnimation animates from: scale 0 for every growing view, and the
     * resource offsets for the phone and the text. It is run by ResetPageView4Task.
     */
    public void reset() {
        ViewCompat.setScaleX(tree1, 0);
        ViewCompat.setScaleY(tree1, 0);
        ViewCompat.setScaleX(tree2, 0);
        ViewCompat.setScaleY(tree2, 0);
        ViewCompat.setScaleX(tree3, 0);
        ViewCompat.setScaleY(tree3, 0);
        ViewCompat.setScaleX(grass1, 0);
        ViewCompat.setScaleY(grass1, 0);
        ViewCompat.setScaleX(grass2, 0);
        ViewCompat.setScaleY(grass2, 0);
        ViewCompat.setScaleX(circle1, 0);
        ViewCompat.setScaleY(circle1, 0);
        ViewCompat.setScaleX(circle2, 0);
        ViewCompat.setScaleY(circle2, 0);
        ViewCompat.setScaleX(textView, 0);
        ViewCompat.setScaleY(textView, 0);
        ViewCompat.setScaleX(phone, 0);
        ViewCompat.setScaleY(phone, 0);
        ViewCompat.setTranslationY(phone, getResources().getDimension(R.dimen.guide_4_person_tranlistion_y));
        ViewCompat.setTranslationX(phone, getResources().getDimension(R.dimen.guide_4_person_tranlistion_x));
        ViewCompat.setTranslationX(textImage, getResources().getDimension(R.dimen.guide_bottom_text_tranlistion_x));
    }





    // Pivot at the bottom centre so the views grow up from the ground
    @Override
    protected void setPivots() {
        // Sizes read before measuring are 0, which would put every pivot at the top-left corner.
        ViewHelper.setPivotY(tree1, tree1.getMeasuredHeight());
        ViewHelper.setPivotX(tree1, tree1.getMeasuredWidth() / 2);
        ViewHelper.setPivotY(tree2, tree2.getMeasuredHeight());
        ViewHelper.setPivotX(tree2, tree2.getMeasuredWidth() / 2);
        ViewHelper.setPivotY(tree3, tree3.getMeasuredHeight());
        ViewHelper.setPivotX(tree3, tree3.getMeasuredWidth() / 2);
        ViewHelper.setPivotY(grass1, grass1.getMeasuredHeight());
        ViewHelper.setPivotX(grass1, grass1.getMeasuredWidth() / 2);
        ViewHelper.setPivotY(grass2, grass2.getMeasuredHeight());
        ViewHelper.setPivotX(grass2, grass2.getMeasuredWidth() / 2);
        // The phone pivots near its left edge: a width of 120 gives 20.
        ViewHelper.setPivotX(phone, phone.getMeasuredWidth() / 6);
        // Dividing by 8 happens first in integer math. A height of 160 gives 20 × 7 = 140, and a
        // height of 100 gives 12 × 7 = 84, not 87.5.
        ViewHelper.setPivotY(phone, phone.getMeasuredHeight() / 8 * 7);
        // The last text image also grows up from its bottom centre.
        ViewHelper.setPivotY(textView, textView.getMeasuredHeight());
        ViewHelper.setPivotX(textView, textView.getMeasuredWidth() / 2);
    }

    @Override
    public void stopAnimation() {
        // The views stay where the cancelled set left them until the delayed reset runs. A
        // startAnimation within that second removes the reset.
        animatorSet.cancel();
        resetHandler.postDelayed(new ResetPageView4Task(this), 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The fields stay null until the page is attached. Every animation method dereferences
        // them.
        textImage = (ImageView) findViewById(R.id.imageiview_text);
        tree1 = (ImageView) findViewById(R.id.imageview_tree_1);
        tree2 = (ImageView) findViewById(R.id.imageview_tree_2);
        tree3 = (ImageView) findViewById(R.id.imageview_tree_3);
        grass2 = (ImageView) findViewById(R.id.imageview_grass_2);
        grass1 = (ImageView) findViewById(R.id.imageview_grass_1);
        circle1 = (ImageView) findViewById(R.id.imageview_circle_1);
        circle2 = (ImageView) findViewById(R.id.imageview_circle_2);
        phone = (ImageView) findViewById(R.id.imageview_phone);
        textView = (ImageView) findViewById(R.id.textview_tlak);
    }

    private ViewPropertyAnimatorCompatSet animatorSet;

    /**
     * Its no-argument constructor uses the creating thread's Looper, so reset runs on that thread.
     */
    private final Handler resetHandler = new Handler();

    /** Puts the page back to its start state after it was left. */
    static final class ResetPageView4Task implements Runnable {
        /**
         * The page is held strongly until the task runs or startAnimation removes it.
         */
        private final GuidePageView4 page;

        ResetPageView4Task(GuidePageView4 page) {
            this.page = page;
        }

        @Override
        public void run() {
            page.reset();
        }
    }
}
