/*
 * First guide page: the text slides in, then three trees and eight balloons grow from zero scale
 * with a bounce, staggered in time. Each start drops any pending reset, sets pivots from measured
 * sizes, builds a new animator set and runs it. Stopping cancels the set and posts one shared task
 * that calls resetViews a second later. That puts every view back at its start value, so the next
 * start plays the whole sequence again.
 */
package com.pritevik.student.ui.guide;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.view.ViewPropertyAnimatorCompatSet;
import android.util.AttributeSet;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.pritevik.student.online.R;
import com.nineoldandroids.view.ViewHelper;

public class GuidePageView1 extends BaseGuideView {

	private ImageView balloon1,balloon2,balloon3,balloon4,balloon5,balloon6,balloon7,balloon8;
	private ImageView school,tree2,tree1,tree3;
	private ImageView text;
	
	/**
	 * Created by createAnimation; stopAnimation uses it directly, so a stop has to follow at least
	 * one start.
	 */
	private ViewPropertyAnimatorCompatSet animatorSet;
	
	/**
	 * Made on the first stop, on the thread that calls stopAnimation.
	 */
	private Handler resetHandler;
	/**
	 * A single task instance, so removeCallbacks can find and drop a reset that is still pending.
	 */
	private final ResetPageView1Task resetTask = new ResetPageView1Task(this);
	
	public GuidePageView1(Context context) {
		super(context);
		
	}

	public GuidePageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuidePageView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public GuidePageView1(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		balloon1 = (ImageView) findViewById(R.id.imageview_balloon_1);
		balloon2 = (ImageView) findViewById(R.id.imageview_balloon_2);
		balloon3 = (ImageView) findViewById(R.id.imageview_balloon_3);
		balloon4 = (ImageView) findViewById(R.id.imageview_balloon_4);
		balloon5 = (ImageView) findViewById(R.id.imageview_balloon_5);
		balloon6 = (ImageView) findViewById(R.id.imageview_balloon_6);
		balloon7 = (ImageView) findViewById(R.id.imageview_balloon_7);
		balloon8 = (ImageView) findViewById(R.id.imageview_balloon_8);
		
		school = (ImageView) findViewById(R.id.imageview_school);
		tree2 = (ImageView) findViewById(R.id.imageview_tree_2);
		tree1 = (ImageView) findViewById(R.id.imageview_tree_1);
		tree3 = (ImageView) findViewById(R.id.imageview_tree_3);
		text = (ImageView) findViewById(R.id.imageview_text);
	}
	
	
	@Override
	public void startAnimation() {
		// A reset still pending from a recent stop is dropped, so it cannot zero the views while
		// this run plays.
		if (resetHandler != null) {
			resetHandler.removeCallbacks(resetTask);
		}
		// Pivots depend on measured sizes and must be in place before the animators start.
		setPivots();
		createAnimation();
		animatorSet.start();
	}
	
	@Override
	public void createAnimation() {
		animatorSet =  new ViewPropertyAnimatorCompatSet();
		animatorSet.setListener(this);
		// The set's duration gives every animator 800 ms. With the delays, the text runs from 0 to
		// 800 ms and the trees from 800 to 1600. The balloons start in groups between 1300 and
		// 1800, and the last ones finish at 2600. Each animation heads for scale 1 or translation
		// 0, the values resetViews moves away from.
		animatorSet.setDuration(800)
		.play(ViewCompat.animate(text).translationX(0))
		.play(ViewCompat.animate(tree1).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()))
		.play(ViewCompat.animate(tree2).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()))
		.play(ViewCompat.animate(tree3).setStartDelay(800).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()))
		.play(ViewCompat.animate(balloon1).setStartDelay(1300).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()))
		.play(ViewCompat.animate(balloon2).setStartDelay(1500).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()))
		.play(ViewCompat.animate(balloon3).setStartDelay(1500).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()))
		.play(ViewCompat.animate(balloon4).setStartDelay(1700).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()))
		.play(ViewCompat.animate(balloon5).setStartDelay(1700).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()))
		.play(ViewCompat.animate(balloon6).setStartDelay(1800).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()))
		.play(ViewCompat.animate(balloon7).setStartDelay(1800).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()))
		.play(ViewCompat.animate(balloon8).setStartDelay(1800).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()))
		;
	}
	
	
	@Override
	public void stopAnimation() {
		animatorSet.cancel();
		//做当前页面自定义空间复位延迟
		if (resetHandler == null) {
			resetHandler = new Handler();
		}
		// Any earlier pending reset is removed first, so at most one is queued. It runs after 1000
		// ms unless startAnimation removes it.
		resetHandler.removeCallbacks(resetTask);
		resetHandler.postDelayed(resetTask, 1000);
	}
	
	public void resetViews(){
		// These are the sequence's start values: scale 0 for trees and balloons, and the text
		// moved sideways by a dimension resource. createAnimation brings them back to scale 1 and
		// translation 0.
		ViewCompat.setScaleX(tree1, 0f);
		ViewCompat.setScaleY(tree1, 0f);
		ViewCompat.setScaleX(tree2, 0f);
		ViewCompat.setScaleY(tree2, 0f);
		ViewCompat.setScaleX(tree3, 0f);
		ViewCompat.setScaleY(tree3, 0f);
		ViewCompat.setScaleX(balloon1, 0f);
		ViewCompat.setScaleY(balloon1, 0f);
		
		ViewCompat.setScaleX(balloon2, 0f);
		ViewCompat.setScaleY(balloon2, 0f);
		ViewCompat.setScaleX(balloon3, 0f);
		ViewCompat.setScaleY(balloon3, 0f);
		ViewCompat.setScaleX(balloon4, 0f);
		ViewCompat.setScaleY(balloon4, 0f);
		ViewCompat.setScaleX(balloon5, 0f);
		ViewCompat.setScaleY(balloon5, 0f);
		ViewHelper.setScaleX(balloon6, 0f);
		ViewCompat.setScaleY(balloon6, 0f);
		ViewCompat.setScaleX(balloon7, 0f);
		ViewCompat.setScaleY(balloon7, 0f);
		ViewCompat.setScaleX(balloon8, 0f);
		ViewCompat.setScaleY(balloon8, 0f);
		ViewCompat.setTranslationX(text, getResources().getDimension(R.dimen.guide_bottom_text_tranlistion_x));
		
	}
	
	@Override
	protected void setPivots() {
		// Trees and balloons grow from their bottom edge. Pivot X varies per view: the left edge,
		// a quarter, the middle or the right edge. Widths are divided as ints before the cast, so
		// a width of 81 gives 40. A view that has not been measured gets pivots of 0.
		ViewHelper.setPivotY(tree1, tree1.getMeasuredHeight());
		ViewHelper.setPivotX(tree1, (float) (tree1.getMeasuredWidth()/2));
		
		ViewHelper.setPivotX(tree2, (float) (tree2.getMeasuredWidth()/2));
		ViewHelper.setPivotY(tree2, tree2.getMeasuredHeight());
		
		ViewHelper.setPivotY(tree3, tree3.getMeasuredHeight());
		ViewHelper.setPivotX(tree3, (float) (tree3.getMeasuredWidth()/2));
		
		ViewHelper.setPivotY(balloon1, balloon1.getMeasuredHeight());
		ViewHelper.setPivotX(balloon1, (float) (balloon1.getMeasuredWidth()/4));
		
		ViewHelper.setPivotY(balloon2, balloon2.getMeasuredHeight());
		ViewHelper.setPivotX(balloon2, (float) balloon2.getMeasuredWidth());
		
		ViewHelper.setPivotY(balloon3, balloon3.getMeasuredHeight());
		ViewHelper.setPivotX(balloon3, 0f);
		
		ViewHelper.setPivotY(balloon4, balloon4.getMeasuredHeight());
		ViewHelper.setPivotX(balloon4, (float) (balloon4.getMeasuredWidth()/2));
		
		ViewHelper.setPivotY(balloon5, balloon5.getMeasuredHeight());
		ViewHelper.setPivotX(balloon5, (float) balloon5.getMeasuredWidth());
		
		ViewHelper.setPivotY(balloon6, balloon6.getMeasuredHeight());
		ViewHelper.setPivotX(balloon6, (float) (balloon6.getMeasuredWidth()/4));
		
		ViewHelper.setPivotY(balloon7, balloon7.getMeasuredHeight());
		ViewHelper.setPivotX(balloon7, (float) (balloon7.getMeasuredWidth()/2));
		
		ViewHelper.setPivotY(balloon8, balloon8.getMeasuredHeight());
		ViewHelper.setPivotX(balloon8, 0f);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

    /** Puts the page back to its start state after it was left. */
    static final class ResetPageView1Task implements Runnable {
        /**
         * The page to reset; the page keeps one instance of this task as a field.
         */
        private final GuidePageView1 page;

        ResetPageView1Task(GuidePageView1 page) {
            this.page = page;
        }

        @Override
        public void run() {
            page.resetViews();
        }
    }
}
