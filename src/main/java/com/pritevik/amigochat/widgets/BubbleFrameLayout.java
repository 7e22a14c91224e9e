package com.pritevik.amigochat.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.library.bubbleview.a_2;

/**
 * LinearLayout whose bubble is filled with bubbleColor instead of a bitmap.
 */
public class BubbleFrameLayout extends LinearLayout
{
  private float cornerRadius;
  private float arrowWidth;
  private float arrowHeight;
  private float arrowPosition;
  private int bubbleColor;
  private a_2.a_3 arrowDirection;
  private a_2 bubble;
  
  /**
   * Only the XML constructor exists, so this view cannot be created in code.
   */
  public BubbleFrameLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    readAttributes(paramAttributeSet);
  }
  
  private void readAttributes(AttributeSet paramAttributeSet)
  {
    if (paramAttributeSet != null)
    {
      TypedArray localTypedArray = getContext().obtainStyledAttributes(paramAttributeSet, com.github.a.a_2.a_3.BubbleView);
      this.cornerRadius = localTypedArray.getDimension(0, a_2.c_2.a);
      this.arrowHeight = localTypedArray.getDimension(2, a_2.c_2.b);
      this.arrowWidth = localTypedArray.getDimension(1, a_2.c_2.c);
      this.arrowPosition = localTypedArray.getDimension(3, a_2.c_2.d);
      // Colour is index 4. The image view does not read it.
      this.bubbleColor = localTypedArray.getColor(4, a_2.c_2.e);
      this.arrowDirection = a_2.a_3.a(localTypedArray.getInt(5, 0));
      localTypedArray.recycle();
    }
  }
  
  @Override
  protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
  }
  
  @Override
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    // Rebuilds the bubble on every layout pass, even when bounds are unchanged.
    setUp(paramInt1, paramInt2, paramInt3, paramInt4);
  }
  
  private void setUp(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Unlike the image view, a zero-width or zero-height rectangle is accepted. Only an inverted
    // one keeps the old bubble.
    if ((paramInt2 >= paramInt1) && (paramInt4 >= paramInt3))
    {
      RectF localRectF = new RectF(paramInt1, paramInt3, paramInt2, paramInt4);
      this.bubble = new a_2.c_2().a(localRectF).a(this.arrowDirection).a(a_2.b_2.COLOR).b(this.arrowWidth).c(this.arrowHeight).a(this.cornerRadius).d(this.arrowPosition).a(this.bubbleColor).a();
    }
  }
  
  private void setUp(int paramInt1, int paramInt2)
  {
    setUp(getPaddingLeft(), paramInt1 - getPaddingRight(), getPaddingTop(), paramInt2 - getPaddingBottom());
    // Applies the rebuilt bubble as the background.
    setBackgroundDrawable(this.bubble);
  }
}
