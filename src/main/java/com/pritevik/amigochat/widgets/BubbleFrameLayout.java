/*
 * Paints a solid-colour speech bubble as the background of a LinearLayout. The shape and colour
 * attributes are read once, in the only constructor. Each size change builds a BubbleDrawable over
 * the padded rectangle and installs it as the background. Layout passes also rebuild the bubble
 * field but do not reinstall it.
 */
package com.pritevik.amigochat.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.library.bubbleview.BubbleDrawable;
import com.pritevik.amigochat.R;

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
   * This is the only constructor and it takes an AttributeSet, so the layout is built by XML
   * inflation.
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
      this.cornerRadius = localTypedArray.getDimension(R.styleable.BubbleView_angle, BubbleDrawable.Builder.DEFAULT_ANGLE);
      this.arrowHeight = localTypedArray.getDimension(R.styleable.BubbleView_arrowHeight, BubbleDrawable.Builder.DEFAULT_ARROW_HEIGHT);
      this.arrowWidth = localTypedArray.getDimension(R.styleable.BubbleView_arrowWidth, BubbleDrawable.Builder.DEFAULT_ARROW_WITH);
      this.arrowPosition = localTypedArray.getDimension(R.styleable.BubbleView_arrowPosition, BubbleDrawable.Builder.DEFAULT_ARROW_POSITION);
      // The image view does not read the colour.
      this.bubbleColor = localTypedArray.getColor(R.styleable.BubbleView_bubbleColor, BubbleDrawable.Builder.DEFAULT_BUBBLE_COLOR);
      this.arrowDirection = BubbleDrawable.ArrowLocation.mapIntToValue(localTypedArray.getInt(R.styleable.BubbleView_arrowLocation, 0));
      localTypedArray.recycle();
    }
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    setUp(w, h);
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // The edges are computed in local coordinates. For example, left 10 and right 210 with padding
    // 8 on both sides gives a bubble from 8 to 192.
    setUp(getPaddingLeft(), right - left - getPaddingRight(), getPaddingTop(), bottom - top - getPaddingBottom());
  }
  
  private void setUp(int left, int right, int top, int bottom)
  {
    // Unlike the image view, equal edges pass this check, so a zero-area rectangle still replaces
    // the bubble.
    if ((right >= left) && (bottom >= top))
    {
      RectF localRectF = new RectF(left, top, right, bottom);
      this.bubble = new BubbleDrawable.Builder().rect(localRectF).arrowLocation(this.arrowDirection).bubbleType(BubbleDrawable.BubbleType.COLOR).arrowWidth(this.arrowWidth).arrowHeight(this.arrowHeight).angle(this.cornerRadius).arrowPosition(this.arrowPosition).bubbleColor(this.bubbleColor).build();
    }
  }
  
  private void setUp(int width, int height)
  {
    setUp(getPaddingLeft(), width - getPaddingRight(), getPaddingTop(), height - getPaddingBottom());
    // The background is set even when setUp built nothing new, in which case the previous bubble,
    // or null, is installed.
    setBackgroundDrawable(this.bubble);
  }
}
