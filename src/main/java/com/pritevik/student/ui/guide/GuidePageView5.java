/*
 * Runs the fifth guide page's animation and the button that ends the guide. onAttachedToWindow
 * finds a logo and seventeen person images and puts them into one ordered list. createAnimation
 * grows the logo at once and staggers each person by 30 ms per position in that list.
 * stopAnimation cancels the set and posts a task that sets every listed image back to scale 0
 * after a second, unless startAnimation runs first and removes it. Tapping the finish button
 * clears the first-run preference, opens HomeActivity with a fade and finishes the hosting
 * activity.
 */
package com.pritevik.student.ui.guide;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.view.ViewPropertyAnimatorCompatSet;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.pritevik.student.online.R;
import com.pritevik.student.ui.HomeActivity;
import com.ralvarex.preference.SharedPreferenceHelper;
import com.zenvavex.base.common.PerefenceKey;

import java.util.ArrayList;

public class GuidePageView5 extends BaseGuideView implements View.OnClickListener {

    public GuidePageView5(Context context) {
        super(context);
    }

    public GuidePageView5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuidePageView5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GuidePageView5(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void startAnimation() {
        // resetHandler holds only reset tasks, so this cancels just a reset posted by a recent
        // stopAnimation.
        resetHandler.removeCallbacksAndMessages(null);
        setPivots();
        createAnimation();
        animatorSet.start();
    }

    /**
     * This list fixes the animation order: the logo at index 0, then person1 to person17 at
     * indices 1 to 17. createAnimation and resetScales both read it.
     */
    private ArrayList<ImageView> images = new ArrayList<ImageView>();

    private ImageView logo;
    private ImageView person10;
    private ImageView person13;
    private ImageView person15;
    private ImageView person14;
    private ImageView person9;
    private ImageView person4;
    private ImageView person11;
    private ImageView person16;
    private ImageView person7;
    private ImageView person17;
    private ImageView person1;
    private ImageView person5;
    private ImageView person8;
    private ImageView person2;
    private ImageView person3;
    private ImageView person12;
    private ImageView person6;



    private ViewPropertyAnimatorCompatSet animatorSet;

    private final Handler resetHandler = new Handler();

    @Override
    public  void createAnimation() {
        // Built fresh on every start. With this view as the listener, the base class's callbacks
        // get the set's events.
        animatorSet = new ViewPropertyAnimatorCompatSet();
        animatorSet.setListener(this);
        for(int i = 0; i < images.size(); i++) {
            ImageView image = images.get(i);
            // The logo is matched by reference. It grows for 400 ms with no delay and no
            // interpolator, and skips the stagger.
            if(logo == image) {
                animatorSet.play(ViewCompat.animate(image).scaleX(1).scaleY(1).setDuration(400));
                continue;
            }
            // The delay is 30 ms per index: person1 starts at 30 ms and person17 at 510 ms. Each
            // grows for 300 ms, so the last one finishes at 810 ms.
            animatorSet.play(ViewCompat.animate(image).setStartDelay(i * 30).scaleX(1).scaleY(1).setInterpolator(new AccelerateInterpolator()).setDuration(300));
        }
    }

    /**
     * Sets scale 0 on every listed image so the next start grows them again. It is an empty loop
     * if the page was never attached.
     */
    public void resetScales() {
        for (ImageView image : images) {
            ViewCompat.setScaleX(image, 0);
            ViewCompat.setScaleY(image, 0);
        }
    }

    /**
     * Left empty, so each image scales about its default pivot rather than a set point.
     */
    @Override
    protected void setPivots() {
    }

    @Override
    public void stopAnimation() {
        // animatorSet is only assigned in createAnimation, so this expects startAnimation to have
        // run first.
        animatorSet.cancel();
        resetHandler.postDelayed(new ResetPageView5Task(this), 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_finish:
                // Writes false under the first_run key in the preference file named
                // "app_system_preference".
                SharedPreferenceHelper.getInstance(getContext().getApplicationContext(), "app_system_preference")
                                             .put(PerefenceKey.first_run.name(), false);
                // getContext() is cast to Activity, so this view must sit in an Activity's
                // context. The start uses the fade-in and fade-out animations passed here.
                ActivityCompat.startActivity((Activity) getContext(), new Intent(getContext(), HomeActivity.class)
                        , ActivityOptionsCompat.makeCustomAnimation(getContext(), android.support.design.R.anim.abc_fade_in, android.support.design.R.anim.abc_fade_out).toBundle());
                // Ends the hosting activity after the transition, so returning from HomeActivity
                // does not come back to the guide.
                ActivityCompat.finishAfterTransition((Activity)getContext());
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logo = (ImageView) findViewById(R.id.imageview_logo);
        person10 = (ImageView) findViewById(R.id.imageview_person_10);
        person13 = (ImageView) findViewById(R.id.imageview_person_13);
        person15 = (ImageView) findViewById(R.id.imageview_person_15);
        person14 = (ImageView) findViewById(R.id.imageview_person_14);
        person9 = (ImageView) findViewById(R.id.imageview_person_9);
        person4 = (ImageView) findViewById(R.id.imageview_person_4);
        person11 = (ImageView) findViewById(R.id.imageview_person_11);
        person16 = (ImageView) findViewById(R.id.imageview_person_16);
        person7 = (ImageView) findViewById(R.id.imageview_person_7);
        person17 = (ImageView) findViewById(R.id.imageview_person_17);
        person1 = (ImageView) findViewById(R.id.imageview_person_1);
        person5 = (ImageView) findViewById(R.id.imageview_person_5);
        person8 = (ImageView) findViewById(R.id.imageview_person_8);
        person2 = (ImageView) findViewById(R.id.imageview_person_2);
        person3 = (ImageView) findViewById(R.id.imageview_person_3);
        person12 = (ImageView) findViewById(R.id.imageview_person_12);
        person6 = (ImageView) findViewById(R.id.imageview_person_6);
        // The finish button is found here and wired to onClick. Its id is the only one onClick
        // handles.
        findViewById(R.id.button_finish).setOnClickListener(this);
        // Clearing first keeps a second attach from adding the images twice, which would animate
        // them twice with longer delays.
        images.clear();
        images.add(logo);
        images.add(person1);
        images.add(person2);
        images.add(person3);
        images.add(person4);
        images.add(person5);
        images.add(person6);
        images.add(person7);
        images.add(person8);
        images.add(person9);
        images.add(person10);
        images.add(person11);
        images.add(person12);
        images.add(person13);
        images.add(person14);
        images.add(person15);
        images.add(person16);
        images.add(person17);
    }

    /** Puts the page back to its start state after it was left. */
    static final class ResetPageView5Task implements Runnable {
        /**
         * The page is held strongly until the task runs or startAnimation removes it.
         */
        private final GuidePageView5 page;

        ResetPageView5Task(GuidePageView5 page) {
            this.page = page;
        }

        @Override
        public void run() {
            // Only scales are reset, since this page animates nothing else.
            page.resetScales();
        }
    }
}
