/*
 * createBackground draws the parent into a small bitmap, which FIT_XY stretches back over the
 * parent, and then darkens it. The returned view is clickable, so taps stop at it.
 */
package com.zenvavex.base.sweetsheet.sweetpick;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The sheet's background: a blurred, dimmed picture of what the parent shows (drawn at a
 * radius-times smaller size and stretched back).
 */
public class BlurEffect {

    private final float radius;

    public BlurEffect(float radius) {
        this.radius = radius;
    }

    View createBackground(ViewGroup parent) {
        ImageView background = new ImageView(parent.getContext());
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        // The shrink factor is the rounded radius, at least 2: a radius of 8 on a 1080-wide parent
        // gives a 135-wide bitmap.
        int scale = Math.max(2, Math.round(radius));
        int width = parent.getWidth() / scale;
        int height = parent.getHeight() / scale;
        // A parent not yet laid out has zero size, and then only the dim filter is shown.
        if (width > 0 && height > 0) {
            Bitmap small = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(small);
            canvas.scale(1f / scale, 1f / scale);
            parent.draw(canvas);
            background.setImageBitmap(small);
        }
        background.setColorFilter(Color.argb(96, 0, 0, 0));
        background.setClickable(true);
        return background;
    }
}
