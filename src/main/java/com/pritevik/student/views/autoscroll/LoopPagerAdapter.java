/*
 * Wraps a list in a PagerAdapter that appears endless. It reports Integer.MAX_VALUE pages and maps
 * each requested position back onto the list by modulo before handing page creation to a
 * PagerCallbacks. Every other adapter duty is forwarded to that callback when one is set. Without
 * a callback, creating a page throws, no view matches an object, destroy and restore do nothing,
 * and saveState falls back to the base adapter.
 */
package com.pritevik.student.views.autoscroll;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class LoopPagerAdapter<T> extends PagerAdapter {
	private final PagerCallbacks callback;
	private List<T> items;

	/**
	 * The number of actual items, used as the divisor that folds the huge virtual position range
	 * onto the list.
	 */
	public final int getRealCount() {
		return this.items.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Intrinsics.checkParameterIsNotNull(container, "container");
		Intrinsics.checkParameterIsNotNull(object, "object");
		PagerCallbacks callback = this.callback;
		if (callback != null) {
			callback.destroyItem(container, position, object);
			Unit unit = Unit.INSTANCE;
		}
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		Intrinsics.checkParameterIsNotNull(view, "view");
		if (this.callback == null) {
			throw new NullPointerException("Returns a <NULL> representing the new page.");
		} else {
			// With 3 items, position 7 becomes 7 % 3 = 1. The list must not be empty, because a
			// real count of 0 makes this modulo throw ArithmeticException.
			return this.callback.instantiateItem(view, position % this.getRealCount());
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		Intrinsics.checkParameterIsNotNull(view, "view");
		Intrinsics.checkParameterIsNotNull(object, "object");
		return this.callback != null ? this.callback.isViewFromObject(view, object) : false;
	}

	@Override
	public void restoreState(Parcelable parcelable, ClassLoader loader) {
		PagerCallbacks callback = this.callback;
		if (callback != null) {
			callback.restoreState(parcelable, loader);
			Unit unit = Unit.INSTANCE;
		}

	}

	@Override
	public Parcelable saveState() {
		Parcelable state;
		if (this.callback != null) {
			state = this.callback.saveState();
		} else {
			state = super.saveState();
			Intrinsics.checkExpressionValueIsNotNull(state, "super.saveState()");
		}

		return state;
	}

	@SuppressWarnings("unchecked")

	public LoopPagerAdapter(List<T> items,
	                        PagerCallbacks callback) {
		this.callback = callback;
		// A null list leaves this empty list in place. Otherwise the caller's own list is kept, so
		// later changes to it change the real count.
		this.items = (List) (new ArrayList());
		if (items != null) {
			this.items = items;
		}

	}
}
