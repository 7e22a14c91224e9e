/*
 * A ViewPager whose touch dispatch swallows IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown by the base class, reporting such events as not handled.
 */
package com.pritevik.galleryamigo.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import kotlin.jvm.internal.Intrinsics;

public final class GFViewPager extends ViewPager {
  public GFViewPager(Context context) {
    super(context);
    Intrinsics.checkParameterIsNotNull(context, "context");
  }
  /**
   * Both the context and the attributes must be non-null here, and the Kotlin runtime check throws
   * otherwise.
   */
  public GFViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(attrs, "attrs");
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    Intrinsics.checkParameterIsNotNull(ev, "ev");
    boolean result = false;
    try {
      result = super.dispatchTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      // Returning false tells the caller the event was not consumed, instead of letting the
      // exception escape.
      result = false;
    } catch (ArrayIndexOutOfBoundsException e) {
      result = false;
    }
    return result;
  }
}
