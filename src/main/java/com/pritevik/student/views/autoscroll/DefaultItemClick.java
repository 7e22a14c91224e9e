/*
 * A shared click handler that does nothing: invoke unboxes the position and passes both arguments
 * to onItemClick, which only rejects a null view.
 */
package com.pritevik.student.views.autoscroll;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DefaultItemClick extends Lambda implements Function2 {
	public static final DefaultItemClick INSTANCE = new DefaultItemClick();

	public final void onItemClick(View view, int i) {
		Intrinsics.checkParameterIsNotNull(view, "view");
	}

	@Override
	public Object invoke(Object view, Object position) {
		this.onItemClick((View) view, ((Number) position).intValue());
		return Unit.INSTANCE;
	}

	DefaultItemClick() {
		// The arity of 2 passed to Lambda matches the two arguments taken by invoke.
		super(2);
	}
}
