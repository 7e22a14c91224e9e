/*
 * Stand-in for the BubbleView library's BubbleLinearLayout (com.github.library.bubbleview, served by
 * no registry): a LinearLayout drawn as a coloured bubble with its arrow on the left.
 */
package com.github.library.bubbleview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BubbleLinearLayout extends LinearLayout {
    private static final int BUBBLE_COLOR = 0xFFE0E0E0;

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            setBackground(new BubbleDrawable.Builder().rect(new RectF(0, 0, w, h))
                    .bubbleType(BubbleDrawable.BubbleType.COLOR).bubbleColor(BUBBLE_COLOR).build());
        }
    }
}
