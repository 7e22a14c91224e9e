/*
 * Builds a footer row for loading more list entries: a SimpleViewSwithcer holding a progress
 * indicator, followed by a text label, both centered in a full-width row. Both constructors run
 * init, which creates these children. init must complete before setProgressStyle or setState,
 * because both read the switcher and label and throw on null otherwise. setProgressStyle swaps the
 * indicator inside the switcher. setState chooses among the loading, hidden and no-more-data
 * states, which set the footer's visibility, the indicator's visibility and the label text.
 */
package com.pritevik.student.views.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.pritevik.student.online.R;
import com.pritevik.student.views.xrecyclerview.progressindicator.AVLoadingIndicatorView;

public final class LoadingMoreFooter extends LinearLayout {
	public final void init(Context context) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		// Kept in a field because setProgressStyle builds a ProgressBar from it and setState looks
		// up its label strings through it.
		this.context = context;
		this.setGravity(Gravity.CENTER);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.switcher = new SimpleViewSwithcer(context);
		SimpleViewSwithcer switcher = this.switcher;
		if (switcher == null) {
			Intrinsics.throwNpe();
		}

		switcher.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Context ownContext = this.getContext();
		Intrinsics.checkExpressionValueIsNotNull(ownContext, "this.context");
		AVLoadingIndicatorView view = new AVLoadingIndicatorView(ownContext);

		view.setIndicatorColor((int) 4290098613L);
		// A new footer starts with the default indicator from ProgressStyle until setProgressStyle
		// replaces it.
		view.setIndicatorId(ProgressStyle.Companion.getDefaultIndicator());
		switcher = this.switcher;
		if (switcher == null) {
			Intrinsics.throwNpe();
		}

		switcher.setView((View) view);
		// The switcher is added before the label, so in this horizontal LinearLayout the indicator
		// sits to the left of the text.
		this.addView((View) this.switcher);
		this.loadingText = new TextView(context);
		TextView text = this.loadingText;
		if (text == null) {
			Intrinsics.throwNpe();
		}

		// This fixed starting text stays only until the first setState call, which replaces it
		// with a string resource.
		text.setText((CharSequence) "正在加载...");
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The left margin, read from a dimension resource, spaces the label away from the
		// indicator.
		params.setMargins((int) this.getResources().getDimension(R.dimen.ef), 0, 0, 0);
		text = this.loadingText;
		if (text == null) {
			Intrinsics.throwNpe();
		}

		text.setLayoutParams((ViewGroup.LayoutParams) params);
		this.addView((View) this.loadingText);
	}

	public final void setProgressStyle(int style) {
		// The system style uses a platform ProgressBar with the default progressBarStyle. Any
		// other value is passed on as an indicator id.
		if (style == ProgressStyle.Companion.getSystemProgress()) {
			SimpleViewSwithcer switcher = this.switcher;
			if (switcher == null) {
				Intrinsics.throwNpe();
			}

			Context context = this.context;
			int styleAttr = android.R.attr.progressBarStyle;
			AttributeSet attrs = (AttributeSet) null;
			// setView replaces the switcher's previous child, so only one indicator is held at a
			// time.
			switcher.setView((View) (new ProgressBar(context, attrs, styleAttr)));
		} else {
			Context context = this.getContext();
			Intrinsics.checkExpressionValueIsNotNull(context, "this.context");
			AVLoadingIndicatorView view = new AVLoadingIndicatorView(context);

			view.setIndicatorColor((int) 4290098613L);
			view.setIndicatorId(style);
			SimpleViewSwithcer sv = this.switcher;
			if (sv == null) {
				Intrinsics.throwNpe();
			}

			sv.setView((View) view);
		}

	}

	public final void setState(int state) {
		TextView text;
		Context context;
		// A value that matches none of the three states leaves the footer unchanged.
		if (state == LoadingMoreFooter.companion.getLoadingState()) {
			SimpleViewSwithcer switcher = this.switcher;
			if (switcher == null) {
				Intrinsics.throwNpe();
			}

			// This is the only branch that shows the indicator again after the
			// no-more-data state hid it.
			switcher.setVisibility(View.VISIBLE);
			text = this.loadingText;
			if (text == null) {
				Intrinsics.throwNpe();
			}

			context = this.context;
			if (context == null) {
				Intrinsics.throwNpe();
			}

			CharSequence loadingLabel = context.getText(R.string.cw);
			text.setText(loadingLabel);
			this.setVisibility(View.VISIBLE);
		} else if (state == LoadingMoreFooter.companion.getHiddenState()) {
			text = this.loadingText;
			if (text == null) {
				Intrinsics.throwNpe();
			}

			context = this.context;
			if (context == null) {
				Intrinsics.throwNpe();
			}

			CharSequence loadingLabel = context.getText(R.string.cw);
			text.setText(loadingLabel);
			// The label is reset so the next time the footer shows, it reads as
			// loading.
			this.setVisibility(View.GONE);
		} else if (state == LoadingMoreFooter.companion.getNoMoreDataState()) {
			text = this.loadingText;
			if (text == null) {
				Intrinsics.throwNpe();
			}

			context = this.context;
			if (context == null) {
				Intrinsics.throwNpe();
			}

			CharSequence noMoreLabel = context.getText(R.string.dh);
			text.setText(noMoreLabel);
			// The indicator is hidden so that only the no-more-data text shows in a visible
			// footer.
			SimpleViewSwithcer switcher = this.switcher;
			if (switcher == null) {
				Intrinsics.throwNpe();
			}

			switcher.setVisibility(View.GONE);
			this.setVisibility(View.VISIBLE);
		}

	}

	public LoadingMoreFooter(Context context) {

		super(context);
		Intrinsics.checkParameterIsNotNull(context, "context");
		this.init(context);
	}

	public LoadingMoreFooter(Context context,
	                         AttributeSet attrs) {

		super(context, attrs);
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(attrs, "attrs");
		this.init(context);
	}

	static {
		// The states are loading 0, hidden 1 and no more data 2. The companion reads them back
		// through the static getters below.
		STATE_LOADING = 0;
		STATE_HIDDEN = 1;
		STATE_NO_MORE_DATA = 2;
		companion = new Companion((DefaultConstructorMarker) null);
		STATE_HIDDEN = 1;
		STATE_NO_MORE_DATA = 2;
	}

	public static final int getStateLoading() {
		return STATE_LOADING;
	}

	public static final int getStateHidden() {
		return STATE_HIDDEN;
	}

	public static final int getStateNoMoreData() {
		return STATE_NO_MORE_DATA;
	}

	/**
	 * Both views are null until init runs. Each access checks for null and throws.
	 */
	private SimpleViewSwithcer switcher;

	private TextView loadingText;

	private Context context;

	private static final int STATE_LOADING;

	private static int STATE_HIDDEN;

	private static int STATE_NO_MORE_DATA;
	public static final LoadingMoreFooter.Companion companion;

	/**
	 * Exposes the three state values for callers. The constructor that takes a marker just
	 * forwards to the private one.
	 */
	public static final class Companion {

		public final int getLoadingState() {
			return LoadingMoreFooter.getStateLoading();
		}

		public final int getHiddenState() {
			return LoadingMoreFooter.getStateHidden();
		}

		public final int getNoMoreDataState() {
			return LoadingMoreFooter.getStateNoMoreData();
		}

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
