package com.pritevik.amigochat.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.library.bubbleview.BubbleDrawable;
import com.pritevik.amigochat.R;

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
  private BubbleDrawable.ArrowLocation arrowDirection;
  private BubbleDrawable bubble;
  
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
      TypedArray localTypedArray = getContext().obtainStyledAttributes(paramAttributeSet, R.styleable.BubbleView);
      this.cornerRadius = localTypedArray.getDimension(0, BubbleDrawable.Builder.DEFAULT_ANGLE);
      this.arrowHeight = localTypedArray.getDimension(2, BubbleDrawable.Builder.DEFAULT_ARROW_HEIGHT);
      this.arrowWidth = localTypedArray.getDimension(1, BubbleDrawable.Builder.DEFAULT_ARROW_WITH);
      this.arrowPosition = localTypedArray.getDimension(3, BubbleDrawable.Builder.DEFAULT_ARROW_POSITION);
      // Colour is index 4. The image view does not read it.
      this.bubbleColor = localTypedArray.getColor(4, BubbleDrawable.Builder.DEFAULT_BUBBLE_COLOR);
      this.arrowDirection = BubbleDrawable.ArrowLocation.mapIntToValue(localTypedArray.getInt(5, 0));
      localTypedArray.recycle();
    }
  }
  
  @Override
  protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    setUp(paramInt1, paramInt2);
  }
  
  @Override
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    // Rebuilds the bubble on every layout pass, even when bounds are unchanged.
    setUp(getPaddingLeft(), paramInt3 - paramInt1 - getPaddingRight(), getPaddingTop(), paramInt4 - paramInt2 - getPaddingBottom());
  }
  
  private void setUp(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Unlike the image view, a zero-width or zero-height rectangle is accepted. Only an inverted
    // one keeps the old bubble.
    if ((paramInt2 >= paramInt1) && (paramInt4 >= paramInt3))
    {
      RectF localRectF = new RectF(paramInt1, paramInt3, paramInt2, paramInt4);
      this.bubble = new BubbleDrawable.Builder().rect(localRectF).arrowLocation(this.arrowDirection).bubbleType(BubbleDrawable.BubbleType.COLOR).arrowWidth(this.arrowWidth).arrowHeight(this.arrowHeight).angle(this.cornerRadius).arrowPosition(this.arrowPosition).bubbleColor(this.bubbleColor).build();
    }
  }
  
  private void setUp(int paramInt1, int paramInt2)
  {
    setUp(getPaddingLeft(), paramInt1 - getPaddingRight(), getPaddingTop(), paramInt2 - getPaddingBottom());
    // Applies the rebuilt bubble as the background.
    setBackgroundDrawable(this.bubble);
  }
}
