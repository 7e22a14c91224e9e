/*
 * A ViewGroup that shows one swappable child stretched over its whole area. setView removes the
 * child at index 0 before inserting the new view there, so repeated calls keep a single child.
 * Measuring takes the size of the last child, and layout stretches every child that is not GONE
 * over the full bounds.
 */
package com.pritevik.student.views.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SimpleViewSwithcer extends ViewGroup {
	// The measured size is taken from the last child.
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		int maxHeight = 0;
		int index = 0;

		// Each child is measured with the parent's own specs. With children measuring 40x40 and
		// then 20x30, the result is 20x30. With no children the size is 0x0.
		for (int lastIndex = this.getChildCount() - 1; index <= lastIndex; ++index) {
			View view = this.getChildAt(index);
			this.measureChild(view, widthMeasureSpec, heightMeasureSpec);
			int width = view.getMeasuredWidth();
			maxWidth = view.getMeasuredWidth();

			maxHeight = view.getMeasuredHeight();
		}

		this.setMeasuredDimension(maxWidth, maxHeight);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int lastIndex = this.getChildCount() - 1;
		for (int index = 0; index <= lastIndex; ++index) {
			View child = this.getChildAt(index);
			if (child.getVisibility() != View.GONE) {
				// Each child is placed at the origin and given the parent's full size. For
				// example, bounds from 10 to 50 give a child width of 40.
				child.layout(0, 0, r - l, b - t);
			}
		}

	}

	public final void setView(View view) {
		Intrinsics.checkParameterIsNotNull(view, "view");
		// The check lets the first setView call, when there is no child yet, simply add its view.
		if (this.getChildCount() != 0) {
			this.removeViewAt(0);
		}

		this.addView(view, 0);
	}

	public SimpleViewSwithcer(Context context) {
		super(context);
		Intrinsics.checkParameterIsNotNull(context, "context");
	}

	public SimpleViewSwithcer(Context context,
	                          AttributeSet attrs) {
		super(context, attrs);
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(attrs, "attrs");
	}

	public SimpleViewSwithcer(Context context,
	                          AttributeSet attrs,
	                          int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(attrs, "attrs");
	}

	public SimpleViewSwithcer(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
		// When bit 4 of the mask is set, defStyleAttr was omitted by the caller, so 0 is used in
		// its place.
		this(context, attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
	}
}
