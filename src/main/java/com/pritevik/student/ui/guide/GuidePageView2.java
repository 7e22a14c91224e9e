/*
 * Second guide page: the text slides in, grass and trees grow, a circle appears, and then a phone
 * and three people move and grow into place. Views are looked up on attach. startAnimation drops
 * pending resets, sets pivots from measured sizes, builds a fresh animator set and runs it.
 * stopAnimation cancels an existing set and posts a task that calls resetViews one second later,
 * restoring the start values the next run animates from.
 */
package com.pritevik.student.ui.guide;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.view.ViewPropertyAnimatorCompatSet;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.pritevik.student.online.R;
import com.nineoldandroids.view.ViewHelper;

public class GuidePageView2 extends BaseGuideView {

	
	private ImageView text;
	private ImageView tree1;
	private ImageView tree2;
	private ImageView tree3;
	private ImageView grass2;
	private ImageView grass1;
	
	private ImageView circle;
	private ImageView phone;
	private ImageView person1,person2,person3;
	
	private ViewPropertyAnimatorCompatSet animatorSet;
	
	/**
	 * Created with the view, on the constructing thread; it is used only to queue and clear reset
	 * tasks.
	 */
	private final Handler resetHandler = new Handler();
	
	public GuidePageView2(Context context) {
		super(context);
	}

	public GuidePageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuidePageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public GuidePageView2(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void startAnimation() {
		// This clears every pending reset, including several queued by repeated stops, so none of
		// them zeroes the views during this run.
		resetHandler.removeCallbacksAndMessages(null);
		setPivots();
		createAnimation();
		if(animatorSet!=null)
		animatorSet.start();
	}

	@Override
	public void createAnimation() {
		animatorSet = new ViewPropertyAnimatorCompatSet();
		animatorSet.setListener(this);
		// Each animator sets its own duration: the text runs from 0 to 800 ms, grass and trees
		// from 800 to 1600, the circle from 1000 to 1800 and the phone from 1800 to 2100. The
		// people then enter in reverse order: person3 at 2600, person2 at 2800 and person1 at
		// 3100, each for 300 ms. The run ends at 3400.
		animatorSet.play(ViewCompat.animate(text).translationX(0).setDuration(800))
		.play(ViewCompat.animate(grass1).setStartDelay(800).scaleX(1).scaleY(1).setDuration(800))
		.play(ViewCompat.animate(grass2).setStartDelay(800).scaleX(1).scaleY(1).setDuration(800))
		.play(ViewCompat.animate(tree1).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).setDuration(800))
		.play(ViewCompat.animate(tree2).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).setDuration(800))
		.play(ViewCompat.animate(tree3).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).setDuration(800))
		.play(ViewCompat.animate(circle).setStartDelay(1000).scaleX(1).scaleY(1).setDuration(800))
		.play(ViewCompat.animate(phone).setStartDelay(1800).translationY(0).translationX(0).scaleX(1).scaleY(1).setInterpolator(new AccelerateInterpolator()).setDuration(300))
		.play(ViewCompat.animate(person1).setStartDelay(3000+100).translationY(0).scaleX(1).scaleY(1).setInterpolator(new AccelerateInterpolator()).setDuration(300))
		.play(ViewCompat.animate(person2).setStartDelay(2800).translationY(0).scaleX(1).scaleY(1).setInterpolator(new AccelerateInterpolator()).setDuration(300))
		.play(ViewCompat.animate(person3).setStartDelay(2600).translationY(0).scaleX(1).scaleY(1).setInterpolator(new AccelerateInterpolator()).setDuration(300));
	}
	
	public void resetViews(){
		// This is the start state. Every view except the text is scaled to 0. The phone is offset
		// on both axes, the people vertically and the text sideways, all by dimension resources.
		// The animations return each view to scale 1 and translation 0.
		ViewCompat.setScaleX(tree1, 0f);
		ViewCompat.setScaleY(tree1, 0f);
		ViewCompat.setScaleX(tree2, 0f);
		ViewCompat.setScaleY(tree2, 0f);
		ViewCompat.setScaleX(tree3, 0f);
		ViewCompat.setScaleY(tree3, 0f);
		ViewCompat.setScaleX(grass1, 0f);
		ViewCompat.setScaleY(grass1, 0f);
		ViewCompat.setScaleX(grass2, 0f);
		ViewCompat.setScaleY(grass2, 0f);
		ViewCompat.setScaleX(circle, 0f);
		ViewCompat.setScaleY(circle, 0f);
		
		ViewCompat.setScaleX(phone, 0f);
		ViewCompat.setScaleY(phone, 0f);
		ViewCompat.setTranslationX(phone, getResources().getDimension(R.dimen.guide_2_phone_tranlistion_x));
		ViewCompat.setTranslationY(phone, getResources().getDimension(R.dimen.guide_2_phone_tranlistion_y));
		
		ViewCompat.setScaleX(person1, 0f);
		ViewCompat.setScaleY(person1, 0f);
		ViewCompat.setTranslationY(person1, getResources().getDimension(R.dimen.guide_2_person1_tranlistion_y));
		ViewCompat.setScaleX(person2, 0f);
		ViewCompat.setScaleY(person2, 0f);
		ViewCompat.setTranslationY(person2, getResources().getDimension(R.dimen.guide_2_person2_tranlistion_y));
		ViewCompat.setScaleX(person3, 0f);
		ViewCompat.setScaleY(person3, 0f);
		ViewCompat.setTranslationY(person3, getResources().getDimension(R.dimen.guide_2_person3_tranlistion_y));
		
		ViewCompat.setTranslationX(text, getResources().getDimension(R.dimen.guide_bottom_text_tranlistion_x));
		
	}

	@Override
	protected void setPivots() {
		// Trees and grass grow from the middle of their bottom edge; circle and phone get no pivot
		// here. person1 pivots 40 pixels above its bottom. person3 pivots at two thirds of its
		// width and three quarters of its height, using int division: a width of 100 gives 33 * 2
		// = 66, and a height of 100 gives 25 * 3 = 75.
		ViewHelper.setPivotY(tree1, tree1.getMeasuredHeight());
		ViewHelper.setPivotX(tree1, (float) (tree1.getMeasuredWidth()/2));
		
		ViewHelper.setPivotY(tree2, tree2.getMeasuredHeight());
		ViewHelper.setPivotX(tree2, (float) (tree2.getMeasuredWidth()/2));
		
		ViewHelper.setPivotY(tree3, tree3.getMeasuredHeight());
		ViewHelper.setPivotX(tree3, (float) (tree3.getMeasuredWidth()/2));
		
		ViewHelper.setPivotY(grass1, grass1.getMeasuredHeight());
		ViewHelper.setPivotX(grass1, (float) (grass1.getMeasuredWidth()/2));
		
		ViewHelper.setPivotY(grass2, grass2.getMeasuredHeight());
		ViewHelper.setPivotX(grass2, (float) (grass2.getMeasuredWidth()/2));
		
		ViewHelper.setPivotX(person1, (float) (person1.getMeasuredWidth()/2));
		ViewHelper.setPivotY(person1, person1.getMeasuredHeight()-40);
		ViewHelper.setPivotX(person2, (float) (person2.getMeasuredWidth()/2));
		ViewHelper.setPivotY(person2, person2.getMeasuredHeight());
		ViewHelper.setPivotX(person3, (float) (person3.getMeasuredWidth()/3*2));
		ViewHelper.setPivotY(person3, person3.getMeasuredHeight()/4*3);
	}
	
	@Override
	public void stopAnimation() {
		// Skipped when the page was never started. Each call posts a new task, so repeated stops
		// can queue several resets.
		if(animatorSet!=null){
		animatorSet.cancel();
		//做当前页面自定义空间复位延迟
		resetHandler.postDelayed(new ResetPageView2Task(this), 1000);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Children are looked up on every attach, so the fields stay null until the page is first
		// attached, and setPivots and resetViews need that to have happened.
		super.onAttachedToWindow();
		text = (ImageView) findViewById(R.id.imageview_text);
		tree1 = (ImageView) findViewById(R.id.imageview_tree_1);
		tree2 = (ImageView) findViewById(R.id.imageview_tree_2);
		tree3 = (ImageView) findViewById(R.id.imageview_tree_3);
		grass2 = (ImageView) findViewById(R.id.imageview_grass_2);
		grass1 = (ImageView) findViewById(R.id.imageview_grass_1);
		circle = (ImageView) findViewById(R.id.imageview_circle);
		
		phone = (ImageView) findViewById(R.id.imageview_phone);
		person1 = (ImageView) findViewById(R.id.imageview_person_1);
		person2 = (ImageView) findViewById(R.id.imageview_person_2);
		person3 = (ImageView) findViewById(R.id.imageview_person_3);
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

    /** Puts the page back to its start state after it was left. */
    static final class ResetPageView2Task implements Runnable {
        /**
         * The page to reset; a new task is created for each stop.
         */
        private final GuidePageView2 page;

        ResetPageView2Task(GuidePageView2 page) {
            this.page = page;
        }

        @Override
        public void run() {
            page.resetViews();
        }
    }
}
