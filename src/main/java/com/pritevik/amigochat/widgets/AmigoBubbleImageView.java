/*
 * Shows an image cut into a speech-bubble shape with an arrow. The arrow and corner sizes come
 * from the BubbleView XML attributes. Each setUp call turns the current drawable into a bitmap and
 * builds a bitmap-type BubbleDrawable over the padded view rectangle. That bubble is rebuilt on
 * size changes, on layout passes and whenever a new image is set, and onDraw paints only the
 * bubble. The image setters store the source first, then rebuild, then hand the bubble to
 * ImageView.
 */
package com.pritevik.amigochat.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.github.library.bubbleview.BubbleDrawable;
import com.pritevik.amigochat.R;

public final class AmigoBubbleImageView
  extends ImageView
{
  /**
   * Built by the four-argument setUp and painted by onDraw; it stays null until a rectangle with
   * positive area has been seen.
   */
  private BubbleDrawable bubble;
  /**
   * Last image source set on the view; every setUp converts it to a bitmap again at the current
   * view size.
   */
  private Drawable drawable;
  private float cornerRadius;
  private float arrowWidth;
  private float arrowHeight;
  private float arrowPosition;
  private Bitmap bitmap;
  private BubbleDrawable.ArrowLocation arrowDirection;
  
  public AmigoBubbleImageView(Context paramContext)
  {
    super(paramContext);
    readAttributes(null);
  }
  
  public AmigoBubbleImageView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    readAttributes(paramAttributeSet);
  }
  
  public AmigoBubbleImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    readAttributes(paramAttributeSet);
  }
  
  /**
   * With a null set (the code-only constructor), the sizes stay at 0 and arrowDirection stays null
   * rather than taking the library defaults. A missing arrowLocation attribute is read as 0 before
   * mapping.
   */
  private final void readAttributes(AttributeSet paramAttributeSet)
  {
    if (paramAttributeSet != null)
    {
      TypedArray localTypedArray = getContext().obtainStyledAttributes(paramAttributeSet, R.styleable.BubbleView);
      this.cornerRadius = localTypedArray.getDimension(R.styleable.BubbleView_angle, BubbleDrawable.Builder.DEFAULT_ANGLE);
      this.arrowHeight = localTypedArray.getDimension(R.styleable.BubbleView_arrowHeight, BubbleDrawable.Builder.DEFAULT_ARROW_HEIGHT);
      this.arrowWidth = localTypedArray.getDimension(R.styleable.BubbleView_arrowWidth, BubbleDrawable.Builder.DEFAULT_ARROW_WITH);
      this.arrowPosition = localTypedArray.getDimension(R.styleable.BubbleView_arrowPosition, BubbleDrawable.Builder.DEFAULT_ARROW_POSITION);
      this.arrowDirection = BubbleDrawable.ArrowLocation.mapIntToValue(localTypedArray.getInt(R.styleable.BubbleView_arrowLocation, 0));
      localTypedArray.recycle();
    }
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    // fall back to a square when one dimension is unmeasured
    if ((width <= 0) && (height > 0)) {
      setMeasuredDimension(height, height);
    }
    if ((height <= 0) && (width > 0)) {
      setMeasuredDimension(width, width);
    }
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    // A zero-sized pass is skipped, so the bubble from the last real size survives.
    if ((w > 0) && (h > 0)) {
      setUp(w, h);
    }
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // Rebuilds the bubble from the view size on every layout pass, as onSizeChanged does.
    setUp(getWidth(), getHeight());
  }
  
  @Override
  protected void onDraw(Canvas paramCanvas)
  {
    // Only the bubble is painted and super.onDraw is not called, so the image appears only through
    // the bubble's bitmap.
    int i = paramCanvas.save();
    paramCanvas.translate(getPaddingLeft(), getPaddingTop());
    if (this.bubble != null)
    {
      this.bubble.draw(paramCanvas);
    }
    paramCanvas.restoreToCount(i);
  }
  
  private final void setUp(int left, int right, int top, int bottom)
  {
    // An empty or inverted rectangle keeps the old bubble.
    if ((right > left) && (bottom > top))
    {
      RectF localRectF = new RectF(left, top, right, bottom);
      if (this.drawable != null)
      {
        // A BitmapDrawable gives back its own bitmap; any other drawable is painted into a new
        // bitmap sized to the whole view.
        this.bitmap = drawableToBitmap(this.drawable);
      }
      this.bubble = new BubbleDrawable.Builder().rect(localRectF).arrowLocation(this.arrowDirection).arrowWidth(this.arrowWidth).arrowHeight(this.arrowHeight).angle(this.cornerRadius).bubbleType(BubbleDrawable.BubbleType.BITMAP).arrowPosition(this.arrowPosition).bubbleBitmap(this.bitmap).build();
    }
  }
  
  /**
   * Turns a width and height into the inner rectangle. For example, 200 by 100 with padding 8 on
   * every side gives left 8, right 192, top 8, bottom 92.
   */
  private final void setUp(int width, int height)
  {
    setUp(getPaddingLeft(), width - getPaddingRight(), getPaddingTop(), height - getPaddingBottom());
  }
  
  /**
   * Sizes the bubble from the drawable's intrinsic size, not the view's. A drawable reporting -1
   * for its size with zero padding gives a right edge of -1, which is not above left 0, so the old
   * bubble is kept.
   */
  private final void refreshBubble()
  {
    if (this.drawable != null)
    {
      setUp(this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
    }
  }
  
  @Override
  public void setImageBitmap(Bitmap paramBitmap)
  {
    // A null bitmap is ignored. Wrapping the bitmap in a BitmapDrawable lets setUp's conversion
    // return this same bitmap.
    if (paramBitmap != null)
    {
      this.bitmap = paramBitmap;
      this.drawable = new BitmapDrawable(getResources(), paramBitmap);
      refreshBubble();
      super.setImageDrawable(this.bubble);
    }
  }
  
  @Override
  public void setImageDrawable(Drawable paramDrawable)
  {
    if (paramDrawable != null)
    {
      this.drawable = paramDrawable;
      refreshBubble();
      super.setImageDrawable(this.bubble);
    }
  }
  
  @Override
  public void setImageResource(int paramInt)
  {
    // A resource ID of 0 makes loadDrawable throw before anything is stored.
    setImageDrawable(loadDrawable(paramInt));
  }
  
  private final Drawable loadDrawable(int paramInt)
  {
    if (paramInt == 0) {
      throw new IllegalArgumentException("getDrawable res can not be zero");
    }
    return getContext().getResources().getDrawable(paramInt);
  }
  
  private final Bitmap drawableToBitmap(Drawable paramDrawable)
  {
    // When toBitmap returns null, for instance after running out of memory, the failure surfaces
    // here as a NullPointerException.
    Bitmap localBitmap = toBitmap(getContext(), paramDrawable, getWidth(), getHeight(), 25);
    if (localBitmap == null) {
      throw new NullPointerException();
    }
    return localBitmap;
  }
  
  /**
   * Returns null for a null drawable. Returns a BitmapDrawable's own bitmap without drawing. Any
   * other drawable is drawn into a new ARGB_8888 bitmap. For example, with width 0 and fallbackDp
   * 25 at density 2, that bitmap is a 50 by 50 px square.
   */
  public final Bitmap toBitmap(Context paramContext, Drawable paramDrawable, int width, int height, int fallbackDp)
  {
    Bitmap localBitmap;
    if (paramDrawable == null)
    {
      localBitmap = null;
    }
    else if ((paramDrawable instanceof BitmapDrawable))
    {
      localBitmap = ((BitmapDrawable)paramDrawable).getBitmap();
    }
    else
    {
      try
      {
        // without a usable size, fall back to a square of fallbackDp dp
        if ((width > 0) && (height > 0))
        {
          localBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        else
        {
          localBitmap = Bitmap.createBitmap(dpToPx(paramContext, fallbackDp), dpToPx(paramContext, fallbackDp), Bitmap.Config.ARGB_8888);
        }
        Canvas localCanvas = new Canvas(localBitmap);
        // Setting the bounds to the canvas size stretches the drawable to fill the whole bitmap.
        paramDrawable.setBounds(0, 0, localCanvas.getWidth(), localCanvas.getHeight());
        paramDrawable.draw(localCanvas);
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        // An out-of-memory error during allocation becomes a null result instead of propagating.
        localBitmap = null;
      }
    }
    return localBitmap;
  }
  
  public final int dpToPx(Context context, int dp)
  {
    // The cast truncates, so 25 dp at density 1.5 is 37.5, which becomes 37 px.
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }
}
