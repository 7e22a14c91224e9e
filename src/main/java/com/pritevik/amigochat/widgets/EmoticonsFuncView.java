/*
 * A ViewPager subclass that adds nothing except the constructor used for XML inflation.
 */
package com.pritevik.amigochat.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public final class EmoticonsFuncView
  extends ViewPager
{
  public EmoticonsFuncView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
}
