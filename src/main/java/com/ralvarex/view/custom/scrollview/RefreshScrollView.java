/*
 * Lets the first child be dragged past the top or bottom edge at half the finger's speed. On
 * release it returns to rest, or, when a head view is set, it is parked over the head view and the
 * refresh listener is called. dispatchTouchEvent drives the gesture, and onLayout records the rest
 * bounds that each stretch is measured from. The atTop, atBottom and pulled flags carry state
 * between events, and animateBack clears all three.
 */
package com.ralvarex.view.custom.scrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class RefreshScrollView extends ScrollView {
	
	private View contentView;
	private View headView;
	/**
	 * Rest position of the child, refreshed on every layout; stretches are offsets from it.
	 */
	private Rect originalBounds = new Rect();
	private float touchStartY;
	private boolean atTop = false;
	private boolean atBottom = false;
	private boolean pulled = false;
	private OnRefreshListener refreshListener;
	private static final float DRAG_FACTOR = 0.5f;
	private static final int ANIMATION_DURATION = 300;

	public RefreshScrollView(Context context) {
		super(context);
	}

	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * Caches the first child as the stretched content; the addView overrides call it again so
	 * children added in code are picked up too.
	 */
	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0)
			contentView = getChildAt(0);
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		onFinishInflate();
	}

	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
		onFinishInflate();
	}

	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
		onFinishInflate();
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (contentView != null) {
			originalBounds.set(contentView.getLeft(), contentView.getTop(),
					contentView.getRight(), contentView.getBottom());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.dispatchTouchEvent(ev);
		} else if (ev.getY() >= getHeight() || ev.getY() <= 0) {
			if (pulled)
				animateBack();
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press returns content parked by an earlier release, so only a new pull refreshes.
				// Edge state is sampled on press, so a stretch only starts from an edge the drag
				// began at.
				animateBack();
				atTop = isAtTop();
				atBottom = isAtBottom();
				touchStartY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (atTop || atBottom) {
					// The stretch is measured from the press point and scaled by DRAG_FACTOR: a
					// 100 px pull down from the top moves the content down 50 px.
					int dy = (int) (ev.getY() - touchStartY);
					// When both flags are set, the content fits inside the view, so a drag either
					// way stretches it.
					if ((atTop && dy > 0) || (atBottom && dy < 0) || atBottom
							&& atTop) {
						int top = (int) (dy * DRAG_FACTOR);
						contentView.layout(originalBounds.left, originalBounds.top+top,
								originalBounds.right, originalBounds.bottom+top);
						pulled = true;
						showHeadView();
					}
				} else {
					// Not at an edge yet, so the start point and flags keep being reset and a
					// stretch counts only from where scrolling reaches an edge.
					touchStartY = ev.getY();
					atTop = isAtTop();
					atBottom = isAtBottom();
				}
				break;
			case MotionEvent.ACTION_UP:
				onRelease();
				break;
			case MotionEvent.ACTION_CANCEL:
				animateBack();
				break;
			}
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}

	/**
	 * Slides the content back and lays it at its rest bounds at once; does nothing unless a pull
	 * is in effect.
	 */
	private void animateBack() {
		if (pulled) {
			TranslateAnimation ta = new TranslateAnimation(0, 0,
					contentView.getTop(), originalBounds.top);
			ta.setDuration(ANIMATION_DURATION);
			contentView.startAnimation(ta);
			contentView.layout(originalBounds.left, originalBounds.top,
					originalBounds.right, originalBounds.bottom);
			atTop = false;
			atBottom = false;
			pulled = false;
			hideHeadView();
		}
	}

	private void onRelease() {
		if (pulled) {
			if (headView == null) {
				animateBack();
			} else {
				TranslateAnimation ta = new TranslateAnimation(0, 0,
						contentView.getTop(), originalBounds.top);
				ta.setDuration(ANIMATION_DURATION);
				contentView.startAnimation(ta);
				// With a head view, the content is parked over the head view's span and pulled
				// stays true, so it returns on the next press, an out-of-bounds touch or a cancelled gesture.
				contentView.layout(originalBounds.left, headView.getTop(),
						originalBounds.right, headView.getBottom());
				if (refreshListener != null)
					refreshListener.onRefresh();
			}
		}
	}

	/**
	 * True at scroll 0, or when the content's bottom sits above the viewport's bottom, as with
	 * content shorter than the view.
	 */
	private boolean isAtTop() {
		return getScrollY() == 0
				|| contentView.getHeight() < getHeight() + getScrollY();
	}

	/**
	 * Example: content 500 px tall, view 800, scrollY 0 gives 500 <= 800, so short content counts
	 * as being at both edges.
	 */
	private boolean isAtBottom() {
		return contentView.getHeight() <= getHeight() + getScrollY();
	}
	
	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener  = listener;
	}
	
	public void setHeadView(View headView) {
		this.headView = headView;
	}
	
	private void showHeadView() {
		if (headView != null && (headView.getVisibility() == View.INVISIBLE || headView.getVisibility() == View.GONE)) {
			headView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideHeadView() {
		if (headView != null && headView.getVisibility() == View.VISIBLE) {
			headView.setVisibility(View.INVISIBLE);
		}
	}

	/** Told when the content is released after a pull, with a head view set. */
	public interface OnRefreshListener {
		void onRefresh();
	}
}
