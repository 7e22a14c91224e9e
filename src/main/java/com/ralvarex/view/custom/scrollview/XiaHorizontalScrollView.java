/*
 * Gives a horizontal scroll view an elastic edge: while the scroll view sits at either end, drags
 * shift its child's own content by a fraction of the finger motion. On release, a handler eases
 * that shift back to zero. The shift lives in the child's scrollX, apart from the scroll view's
 * own scroll. needsReset is shared by the touch code and the handler to start and stop the easing.
 */
package com.ralvarex.view.custom.scrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class XiaHorizontalScrollView extends HorizontalScrollView {
	private static final String TAG = XiaHorizontalScrollView.class.getName();
	private static final int SCROLL_LIMIT = 280;
	private static final float SCROLL_RATIO = 0.4f;

	Context context;
	Handler handler;

	View contentView;
	boolean needsReset = false;
	float scaleFactor = 0.9f;
	float offset = 0.0f;
	private float lastX = 0;

	public XiaHorizontalScrollView(Context context) {
		super(context);
		handler = new HorizontalScrollHandler(this);
	}

	public XiaHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		handler = new HorizontalScrollHandler(this);
	}

	public XiaHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new HorizontalScrollHandler(this);
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	/**
	 * Records the press point as the baseline for the first move's delta.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (contentView != null) {
			handleTouch(ev);
		}
		return super.onTouchEvent(ev);
	}

	private void handleTouch(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float currX = ev.getX();
			// The delta is taken from the previous move: a finger moving 10 px left gives dx 10
			// and, at SCROLL_RATIO, shifts the content 4 px.
			int dx = (int) (lastX - currX);
			lastX = currX;

			if (isAtEdge()) {
				int offset = contentView.getScrollX();
				// The shift stops once the offset reaches ±SCROLL_LIMIT; the check runs before
				// each step, so the last step can pass it slightly. Clearing needsReset halts any
				// easing still running.
				if (offset < SCROLL_LIMIT && offset > -SCROLL_LIMIT) {
					int nowX = (int) (SCROLL_RATIO * dx);
					contentView.scrollBy(nowX, 0);
					needsReset = false;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (contentView.getScrollX() == 0)
				break;
			needsReset = true;
			requestReset();
			break;

		}
	}

	private boolean isAtEdge() {
		int maxScrollX = contentView.getMeasuredWidth() - getWidth();
		int scrollX = getScrollX();
		return scrollX == 0 || scrollX == maxScrollX;
	}

	private void requestReset() {
		handler.sendEmptyMessage(0);
	}

	/**
	 * Eases the shifted child back to rest: each step keeps scaleFactor of its offset, until it is
	 * back at 0 or a new drag stops the reset.
	 */
	static class HorizontalScrollHandler extends Handler {
		private final XiaHorizontalScrollView view;

		HorizontalScrollHandler(XiaHorizontalScrollView view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			if (!view.needsReset) {
				return;
			}
			// Example: an offset of 100 becomes 90, then 81, then 72, one step every 16 ms; int
			// truncation brings small offsets to 0, which ends the loop.
			int next = (int) (view.contentView.getScrollX() * view.scaleFactor);
			view.contentView.scrollTo(next, 0);
			if (next == 0) {
				view.needsReset = false;
			} else {
				sendEmptyMessageDelayed(0, 16);
			}
		}
	}
}
