/*
 * Measures the list with an AT_MOST height cap, so it grows to the height of all its items and
 * never scrolls itself.
 */
package com.ralvarex.view.custom.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不能滚动的ListView
 **/
public class NotScrollListView extends ListView {

	public NotScrollListView(Context context) {
		super(context);
	}

	public NotScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置不滚动
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside a MeasureSpec's two mode
		// bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
