/*
 * Stand-in for the BubbleView library's BubbleDrawable (com.github.library.bubbleview, served by no
 * registry): a rounded rectangle with an arrow on one side, filled with a colour or a bitmap.
 */
package com.github.library.bubbleview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class BubbleDrawable extends Drawable {

    public enum ArrowLocation {
        LEFT, RIGHT, TOP, BOTTOM;

        public static ArrowLocation mapIntToValue(int value) {
            return value >= 0 && value < values().length ? values()[value] : LEFT;
        }
    }

    public enum BubbleType {
        COLOR, BITMAP
    }

    private final Builder b;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private BubbleDrawable(Builder b) {
        this.b = b;
        if (b.type == BubbleType.BITMAP && b.bitmap != null) {
            BitmapShader shader = new BitmapShader(b.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = new Matrix();
            m.setRectToRect(new RectF(0, 0, b.bitmap.getWidth(), b.bitmap.getHeight()), b.rect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(m);
            paint.setShader(shader);
        } else {
            paint.setColor(b.color);
        }
        RectF r = new RectF(b.rect);
        switch (b.location) {
            case LEFT: r.left += b.arrowWidth; break;
            case RIGHT: r.right -= b.arrowWidth; break;
            case TOP: r.top += b.arrowHeight; break;
            default: r.bottom -= b.arrowHeight; break;
        }
        path.addRoundRect(r, b.angle, b.angle, Path.Direction.CW);
        float p = b.arrowPosition;
        switch (b.location) {
            case LEFT:
                path.moveTo(r.left, r.top + p);
                path.lineTo(b.rect.left, r.top + p + b.arrowHeight / 2);
                path.lineTo(r.left, r.top + p + b.arrowHeight);
                break;
            case RIGHT:
                path.moveTo(r.right, r.top + p);
                path.lineTo(b.rect.right, r.top + p + b.arrowHeight / 2);
                path.lineTo(r.right, r.top + p + b.arrowHeight);
                break;
            case TOP:
                path.moveTo(r.left + p, r.top);
                path.lineTo(r.left + p + b.arrowWidth / 2, b.rect.top);
                path.lineTo(r.left + p + b.arrowWidth, r.top);
                break;
            default:
                path.moveTo(r.left + p, r.bottom);
                path.lineTo(r.left + p + b.arrowWidth / 2, b.rect.bottom);
                path.lineTo(r.left + p + b.arrowWidth, r.bottom);
                break;
        }
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) b.rect.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) b.rect.height();
    }

    public static class Builder {
        public static float DEFAULT_ARROW_WITH = 25;
        public static float DEFAULT_ARROW_HEIGHT = 25;
        public static float DEFAULT_ANGLE = 20;
        public static float DEFAULT_ARROW_POSITION = 50;
        public static int DEFAULT_BUBBLE_COLOR = 0xFFFF0000;

        private RectF rect = new RectF();
        private float arrowWidth = DEFAULT_ARROW_WITH;
        private float arrowHeight = DEFAULT_ARROW_HEIGHT;
        private float angle = DEFAULT_ANGLE;
        private float arrowPosition = DEFAULT_ARROW_POSITION;
        private int color = DEFAULT_BUBBLE_COLOR;
        private Bitmap bitmap;
        private BubbleType type = BubbleType.COLOR;
        private ArrowLocation location = ArrowLocation.LEFT;

        public Builder rect(RectF rect) { this.rect = rect; return this; }

        public Builder arrowWidth(float v) { arrowWidth = v; return this; }

        public Builder arrowHeight(float v) { arrowHeight = v; return this; }

        public Builder angle(float v) { angle = v; return this; }

        public Builder arrowPosition(float v) { arrowPosition = v; return this; }

        public Builder bubbleColor(int v) { color = v; return this; }

        public Builder bubbleBitmap(Bitmap v) { bitmap = v; return this; }

        public Builder bubbleType(BubbleType v) { type = v; return this; }

        public Builder arrowLocation(ArrowLocation v) { location = v; return this; }

        public BubbleDrawable build() { return new BubbleDrawable(this); }
    }
}
