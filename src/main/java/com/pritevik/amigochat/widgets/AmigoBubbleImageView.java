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

/**
 * ImageView that paints its image inside a bubble shape. The set* methods pass the built bubble to
 * ImageView instead of the raw image, and onDraw paints only that bubble.
 */
public final class AmigoBubbleImageView
  extends ImageView
{
  private BubbleDrawable bubble;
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
    // With no attributes, radius and arrow sizes stay 0 and arrowDirection stays null.
    readAttributes((AttributeSet)null);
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
  
  private final void readAttributes(AttributeSet paramAttributeSet)
  {
    if (paramAttributeSet != null)
    {
      // Indices are positions in the BubbleView styleable and must follow its declared order.
      // Width is index 1 and height is index 2, not read in that order.
      TypedArray localTypedArray = getContext().obtainStyledAttributes(paramAttributeSet, R.styleable.BubbleView);
      this.cornerRadius = localTypedArray.getDimension(0, BubbleDrawable.Builder.DEFAULT_ANGLE);
      this.arrowHeight = localTypedArray.getDimension(2, BubbleDrawable.Builder.DEFAULT_ARROW_HEIGHT);
      this.arrowWidth = localTypedArray.getDimension(1, BubbleDrawable.Builder.DEFAULT_ARROW_WITH);
      this.arrowPosition = localTypedArray.getDimension(3, BubbleDrawable.Builder.DEFAULT_ARROW_POSITION);
      this.arrowDirection = BubbleDrawable.ArrowLocation.mapIntToValue(localTypedArray.getInt(5, 0));
      // Recycle only after every value is read; the TypedArray must not be touched afterwards.
      localTypedArray.recycle();
    }
  }
  
  @Override
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    super.onMeasure(paramInt1, paramInt2);
    paramInt1 = getMeasuredWidth();
    paramInt2 = getMeasuredHeight();
    // fall back to a square when one dimension is unmeasured
    if ((paramInt1 <= 0) && (paramInt2 > 0)) {
      setMeasuredDimension(paramInt2, paramInt2);
    }
    if ((paramInt2 <= 0) && (paramInt1 > 0)) {
      setMeasuredDimension(paramInt1, paramInt1);
    }
  }
  
  @Override
  protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    // Size changes to zero, as before the first layout, keep the previous bubble.
    if ((paramInt1 > 0) && (paramInt2 > 0)) {
      setUp(paramInt1, paramInt2);
    }
  }
  
  @Override
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    // Rebuilds the bubble from the view size on every layout pass, as onSizeChanged does.
    setUp(getWidth(), getHeight());
  }
  
  @Override
  protected void onDraw(Canvas paramCanvas)
  {
    // super.onDraw is not called, so only the bubble is painted. Restoring the saved count undoes
    // the padding translate for later drawing.
    int i = paramCanvas.save();
    paramCanvas.translate(getPaddingLeft(), getPaddingTop());
    if (this.bubble != null)
    {
      BubbleDrawable localBubble = this.bubble;
      localBubble.draw(paramCanvas);
    }
    paramCanvas.restoreToCount(i);
  }
  
  private final void setUp(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Arguments are left, right, top, bottom. An empty or inverted rectangle keeps the old bubble.
    if ((paramInt2 > paramInt1) && (paramInt4 > paramInt3))
    {
      RectF localRectF = new RectF(paramInt1, paramInt3, paramInt2, paramInt4);
      if (this.drawable != null)
      {
        Drawable localDrawable = this.drawable;
        // Re-rasterizes the drawable on each rebuild. drawableToBitmap throws instead of returning
        // null.
        this.bitmap = drawableToBitmap(localDrawable);
      }
      this.bubble = new BubbleDrawable.Builder().rect(localRectF).arrowLocation(this.arrowDirection).arrowWidth(this.arrowWidth).arrowHeight(this.arrowHeight).angle(this.cornerRadius).bubbleType(BubbleDrawable.BubbleType.BITMAP).arrowPosition(this.arrowPosition).bubbleBitmap(this.bitmap).build();
    }
  }
  
  private final void setUp(int paramInt1, int paramInt2)
  {
    // Insets by padding. A width of 200 with 10 padding on each side gives left 10 and right 190.
    setUp(getPaddingLeft(), paramInt1 - getPaddingRight(), getPaddingTop(), paramInt2 - getPaddingBottom());
  }
  
  private final void refreshBubble()
  {
    if (this.drawable != null)
    {
      Drawable localDrawable = this.drawable;
      // A drawable without an intrinsic size reports -1, so setUp gets an inverted rectangle and
      // builds nothing.
      int i = localDrawable.getIntrinsicWidth();
      localDrawable = this.drawable;
      setUp(i, localDrawable.getIntrinsicHeight());
    }
  }
  
  @Override
  public void setImageBitmap(Bitmap paramBitmap)
  {
    if (paramBitmap != null)
    {
      this.bitmap = paramBitmap;
      // A null bitmap is ignored and the current image stays.
      this.drawable = new BitmapDrawable(getResources(), paramBitmap);
      refreshBubble();
      // This may pass null if no bubble could be built yet.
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
    setImageDrawable(loadDrawable(paramInt));
  }
  
  private final Drawable loadDrawable(int paramInt)
  {
    // Resource id 0 is rejected up front.
    if (paramInt == 0) {
      throw new IllegalArgumentException("getDrawable res can not be zero");
    }
    return getContext().getResources().getDrawable(paramInt);
  }
  
  private final Bitmap drawableToBitmap(Drawable paramDrawable)
  {
    Context localContext1 = getContext();
    // Before layout getWidth() is 0, so toBitmap falls back to a 25 dp square.
    Bitmap localBitmap = toBitmap(localContext1, paramDrawable, getWidth(), getHeight(), 25);
    if (localBitmap == null) {
      throw new NullPointerException();
    }
    return localBitmap;
  }
  
  /**
   * A BitmapDrawable's own bitmap is returned at its native size, ignoring the requested size.
   * Returns null for a null drawable or on OutOfMemoryError.
   */
  public final Bitmap toBitmap(Context paramContext, Drawable paramDrawable, int paramInt1, int paramInt2, int paramInt3)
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
        // without a usable size, fall back to a square of paramInt3 dp
        if ((paramInt1 > 0) && (paramInt2 > 0))
        {
          localBitmap = Bitmap.createBitmap(paramInt1, paramInt2, Bitmap.Config.ARGB_8888);
        }
        else
        {
          localBitmap = Bitmap.createBitmap(dpToPx(paramContext, paramInt3), dpToPx(paramContext, paramInt3), Bitmap.Config.ARGB_8888);
        }
        Canvas localCanvas = new Canvas(localBitmap);
        paramDrawable.setBounds(0, 0, localCanvas.getWidth(), localCanvas.getHeight());
        paramDrawable.draw(localCanvas);
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        localBitmap = null;
      }
    }
    return localBitmap;
  }
  
  public final int dpToPx(Context paramContext, int paramInt)
  {
    // Unit 1 is dip. The cast truncates, so 25 dp at density 1.5 is 37.5, which becomes 37 px.
    return (int)TypedValue.applyDimension(1, paramInt, paramContext.getResources().getDisplayMetrics());
  }
}
