/*
 * Abstract base for the guide's animated pages: a RelativeLayout that also listens to its own
 * animations. Subclasses build, run and cancel their animation through startAnimation,
 * createAnimation, setPivots and stopAnimation. While an animation runs, the shared pager's lock
 * is set, and an end or a cancel clears it.
 */
package com.pritevik.student.ui.guide;

import android.content.Context;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritevik.student.ui.view.GuideViewPager;

public abstract class BaseGuideView extends RelativeLayout implements ViewPropertyAnimatorListener {

	/**
	 * Set by the activity's adapter right after inflation; while it is null, each listener
	 * callback below does nothing.
	 */
	protected GuideViewPager viewPager;
	
	public BaseGuideView(Context context) {
		super(context);
	}

	public BaseGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseGuideView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setViewPager(GuideViewPager viewPager) {
		this.viewPager = viewPager;
	}

	/**
	 * 开始动画
	 */
	public abstract void startAnimation();
	
	public abstract void createAnimation();
	
	protected abstract void setPivots();
	
	/**
	 * 结束动画
	 */
	public abstract void stopAnimation();

	@Override
	public void onAnimationStart(View view) {
		if(viewPager!=null)
		viewPager.setLock(true);
	}

	@Override
	public void onAnimationEnd(View view) {
		if(viewPager!=null){
		viewPager.setLock(false);
		}
	}

	@Override
	public void onAnimationCancel(View view) {
		if(viewPager!=null)
		viewPager.setLock(false);
	}
	
}
