/*
 * Draws the framing overlay for the clip screen. A translucent dark band surrounds a centred
 * square whose side is the width less MARGIN on each side, and a thin white line outlines the
 * square's edges.
 */
package com.zenvavex.base.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {

    public static final int MARGIN = 50;
    private Paint paint = new Paint();

    public ClipView(Context context) {
        this(context, null, 0);
    }

    public ClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // For a 1080x1500 view the side is 980, so the top band ends at y 260 and the bottom band
        // starts at 1240. The side strips are 50 wide, at x 0 and x 1030.
        int clipWidth = width-MARGIN*2;
        // Alpha 0xAA dims the picture beneath while leaving it visible.
        paint.setColor(0xAA000000);
        canvas.drawRect(0,0,width,(height-clipWidth)/2,paint);//上
        canvas.drawRect(0,(height+clipWidth)/2,width,height,paint);//下
        canvas.drawRect(0,(height-clipWidth)/2, MARGIN,(height+clipWidth)/2,paint);//左
        canvas.drawRect(clipWidth + MARGIN,(height-clipWidth)/2, width,(height+clipWidth)/2,paint);//右
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2);
        canvas.drawLine(MARGIN,(height-clipWidth)/2, width - MARGIN,(height-clipWidth)/2,paint);//上
        canvas.drawLine(MARGIN,(height+clipWidth)/2, width - MARGIN,(height+clipWidth)/2,paint);//下
        canvas.drawLine(MARGIN,(height-clipWidth)/2, MARGIN,(height+clipWidth)/2,paint);//左
        canvas.drawLine(width-MARGIN,(height-clipWidth)/2, width-MARGIN,(height+clipWidth)/2,paint);//右
    }
}
