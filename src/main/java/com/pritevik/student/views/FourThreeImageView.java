/*
 * An image view whose height is always set to exactly three fifths of the width the parent offers;
 * e.g. a 500 px width gives a 300 px height.
 */
package com.pritevik.student.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FourThreeImageView extends ForegroundImageView {

    public FourThreeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec) * 3 / 5, View.MeasureSpec.EXACTLY));
    }
}
