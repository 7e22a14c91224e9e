/*
 * The PagerAdapter operations that LoopPagerAdapter forwards, letting a view supply its pages
 * while the adapter keeps the looping position math.
 */
package com.pritevik.student.views.autoscroll;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public interface PagerCallbacks {
	Parcelable saveState();

	void restoreState(Parcelable state, ClassLoader loader);

	Object instantiateItem(ViewGroup container, int position);

	void destroyItem(ViewGroup container, int position, Object object);

	boolean isViewFromObject(View view, Object object);
}
