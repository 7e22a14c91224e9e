/*
 * Gives a vertical scroll view an elastic edge: while the scroll view sits at the top or bottom,
 * drags shift its child's own content by a fraction of the finger motion. On release, a handler
 * eases that shift back to zero. The shift lives in the child's scrollY, apart from the scroll
 * view's own scroll. needsReset is shared by the touch code and the handler to start and stop the
 * easing.
 */
package com.ralvarex.view.custom.scrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class XiaVerticalScrollView extends ScrollView {
	private static final String TAG = XiaVerticalScrollView.class.getName();
	private static final int SCROLL_LIMIT = 280;
	private static final float SCROLL_RATIO = 0.4f;

	Context context;
	Handler handler;

	View contentView;
	boolean needsReset = false;
	float scaleFactor = 0.9f;
	float offset = 0.0f;
	private float lastY = 0;

	public XiaVerticalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		handler = new VerticalScrollHandler(this);
	}

	public XiaVerticalScrollView(Context context) {
		super(context);
		handler = new VerticalScrollHandler(this);
	}

	public XiaVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new VerticalScrollHandler(this);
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
			lastY = ev.getY();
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
			float currY = ev.getY();
			// The delta is taken from the previous move: a finger moving 10 px up gives dy 10 and,
			// at SCROLL_RATIO, shifts the content 4 px.
			int dy = (int) (lastY - currY);
			lastY = currY;

			if (isAtEdge()) {
				int offset = contentView.getScrollY();
				// The shift stops once the offset reaches ±SCROLL_LIMIT; the check runs before
				// each step, so the last step can pass it slightly. Clearing needsReset halts any
				// easing still running.
				if (offset < SCROLL_LIMIT && offset > -SCROLL_LIMIT) {
					int nowY = (int) (SCROLL_RATIO * dy);
					contentView.scrollBy(0, nowY);
					needsReset = false;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (contentView.getScrollY() == 0)
				break;
			needsReset = true;
			requestReset();
			break;

		}
	}

	private boolean isAtEdge() {
		int maxScrollY = contentView.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		return scrollY == 0 || scrollY == maxScrollY;
	}

	private void requestReset() {
		handler.sendEmptyMessage(0);
	}

	/**
	 * Eases the shifted child back to rest: each step keeps scaleFactor of its offset, until it is
	 * back at 0 or a new drag stops the reset.
	 */
	static class VerticalScrollHandler extends Handler {
		private final XiaVerticalScrollView view;

		VerticalScrollHandler(XiaVerticalScrollView view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			if (!view.needsReset) {
				return;
			}
			// Example: an offset of -100 becomes -90, then -81, one step every 16 ms; truncation
			// toward zero brings small offsets to 0, which ends the loop.
			int next = (int) (view.contentView.getScrollY() * view.scaleFactor);
			view.contentView.scrollTo(0, next);
			if (next == 0) {
				view.needsReset = false;
			} else {
				sendEmptyMessageDelayed(0, 16);
			}
		}
	}
}
