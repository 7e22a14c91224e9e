/*
 * Shows a paged banner of Shop items. Each page is an ImageView that Glide fills from that shop's
 * banner URL, cropped to fill and faded in. Tapping a page calls the replaceable itemClick
 * callback with that image view and the page position. Until a caller sets a handler, both
 * constructors install DefaultItemClick, which does nothing with the click.
 */
package com.pritevik.student.views.autoscroll;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.pritevik.amigodata.bean.Shop;
import com.bumptech.glide.Glide;

import org.jetbrains.anko.Sdk23ListenersKt;

public final class AutoScrollBanner extends AutoScrollableView<Shop> {
	private Function2<? super View, ? super Integer, Unit> itemClick;

	public AutoScrollBanner(Context context) {
		super(context);
		this.itemClick = (Function2) DefaultItemClick.INSTANCE;
	}

	public final Function2<View, Integer, Unit> getItemClick() {
		return (Function2<View, Integer, Unit>) this.itemClick;
	}

	public final void setItemClick(Function2<? super View, ? super Integer, Unit> itemClick) {
		// A null handler is rejected here, so itemClick is never null and the click listener can
		// call it without a check.
		Intrinsics.checkParameterIsNotNull(itemClick, "<set-?>");
		this.itemClick = itemClick;
	}

	@Override
	public Parcelable saveState() {
		return (Parcelable) (new Shop());
	}

	@Override
	public Object instantiateItem(final ViewGroup view, final int position) {
		Intrinsics.checkParameterIsNotNull(view, "view");
		final ImageView imageView = new ImageView(view.getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String url = this.getItem(position).getBanner();

		Glide.with(view.getContext())
				.load(url)
				.crossFade()
				.centerCrop()
				.into(imageView);
		// The listener captures this page's image view and position. It reads getItemClick only
		// when the tap happens, so a handler set after the page was built still receives the
		// click.
		Sdk23ListenersKt.onClick((View) imageView, (Function1) (new Function1() {
			@Override
			public Object invoke(Object clicked) {
				this.onClick((View) clicked);
				return Unit.INSTANCE;
			}

			public final void onClick(View it) {
				AutoScrollBanner.this.getItemClick().invoke(imageView, position);
			}
		}));
		// The page is added to the container before it is returned, because a PagerAdapter must
		// attach its own page views.
		view.addView((View) imageView);
		return imageView;
	}

	public AutoScrollBanner(Context context,
	                        AttributeSet attrs) {
		super(context, attrs);
		this.itemClick = (Function2) DefaultItemClick.INSTANCE;
	}
}
