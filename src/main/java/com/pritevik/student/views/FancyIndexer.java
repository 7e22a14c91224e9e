/*
 * A vertical letter index drawn down the right edge. Touching it bends nearby letters to the left
 * along a precomputed curve, enlarges them by how far they moved, and reports letter changes to a
 * listener. dispatchTouchEvent records the touch point and selection. onDraw asks
 * computeLetterOffset, and through it curveXAt, for each letter's shift, and curveXAt interpolates
 * between Bezier samples built once by initCurves. After release a Scroller drives flingOffset so
 * the letters slide back; message 1 then starts a second scroll that fades the bar through alpha,
 * and computeScroll clears the selection at the end.
 */
package com.pritevik.student.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.pritevik.student.online.R;

public class FancyIndexer extends View {
    public FancyIndexer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public FancyIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FancyIndexer(Context context) {
        super(context);
        // With no attributes every setting keeps its field default, but the scroller and curves
        // are still built.
        readAttributes(null, null);
    }

    /**
     * Defaults that readAttributes may overwrite; sideMargin is both the distance of the letter
     * column's centre from the right edge and the width of the strip that accepts touches.
     */
    float sideMargin = 40;
    int minTextSize = 24;
    int maxTextSize = 48;
    int selectedTextSize = 52;
    float selectedOffset = 20;
    float scrollDistance = 150;
    /**
     * curveRange is the half-height of the bulge around the touch y, and curvePointCount is the
     * number of samples stored per Bezier segment.
     */
    float curveRange = 240;
    int curvePointCount = 32;
    int textColor = 0xFFFFFFFF;
    int selectedColor = 0xFFD33E48;

    private void readAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            // Values are read by position 0 to 9, so these indexes must follow the attribute order
            // of the FancyIndexer styleable.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FancyIndexer, 0, 0);
            sideMargin = typedArray.getDimension(0, sideMargin);
            minTextSize = typedArray.getInteger(1, minTextSize);
            maxTextSize = typedArray.getInteger(2, maxTextSize);
            selectedTextSize = typedArray.getInteger(3, selectedTextSize);
            scrollDistance = typedArray.getDimension(4, scrollDistance);
            curveRange = typedArray.getDimension(5, curveRange);
            curvePointCount = typedArray.getInteger(6, curvePointCount);
            selectedOffset = typedArray.getDimension(7, selectedOffset);
            textColor = typedArray.getColor(8, textColor);
            selectedColor = typedArray.getColor(9, selectedColor);
            typedArray.recycle();
        }
        // This must come after the attributes, because the curve arrays are sized by
        // curvePointCount and initCurves uses curveRange and scrollDistance. Field initializers
        // have already run by now, so touchPoint exists.
        scroller = new Scroller(getContext());
        touchPoint.x = 0;
        // Parks the touch ten curve ranges above the view, so curveXAt returns 0 for every letter
        // and the bar starts flat.
        touchPoint.y = -10 * curveRange;
        curvePointsStart = new PointF[curvePointCount];
        curvePointsEnd = new PointF[curvePointCount];
        initCurves();
    }

    private final String[] letters = new String[]{"热", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * -1 means no letter is highlighted.
     */
    int selectedIndex = -1;
    Paint paint = new Paint();
    PointF touchPoint = new PointF();
    /**
     * Offsets from the last touch frame, kept so the release animation can relax each letter from
     * where it was.
     */
    float[] letterOffsets = new float[letters.length];
    /**
     * Where the highlighted letter was last drawn during the touch; it stays there while the bar
     * relaxes and fades.
     */
    PointF selectedPoint = new PointF();
    boolean released = false;
    boolean fadingOut = false;
    int alpha = 255;
    private OnTouchLetterChangedListener listener;

    /**
     * computeScroll sends message 1 when the release scroll ends; the handler switches to the fade
     * phase and scrolls from 0 to 255 with the Scroller's default duration, which computeScroll
     * turns into alpha.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                FancyIndexer.this.fadingOut = true;
                FancyIndexer.this.released = false;
                scroller.startScroll(0, 0, 255, 0);
                invalidate();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {

        int h = getHeight();
        int width = getWidth();
        // Each letter gets an equal band; e.g. a height of 540 and 27 entries give 20 px, so
        // letter i is centred at 20 * i + 10.
        float step = (float) h / letters.length;
        // Once fully faded, nothing is drawn until the next touch resets alpha.
        if (alpha == 0) {
            return;
        }

        paint.reset();
        int count = 0;
        if (fadingOut) {
            // During the fade every letter is drawn into one offscreen layer, so a single alpha
            // applies to the whole bar.
            count = canvas.save();
            canvas.saveLayerAlpha(0, 0, width, h, alpha, Canvas.ALL_SAVE_FLAG);
        }


        int y = 0;
        for (int i = 0; i < letters.length; i++) {

            paint.setColor(textColor);
            paint.setAntiAlias(true);
            float cx = width - sideMargin;
            float cy = (float) (y + step / 2);

            // The size is set before drawLetter, which reads its font metrics from the paint.
            int textSize = computeTextSize(i, cy);
            paint.setTextSize(textSize);
            y += step;

            float letterOffset = computeLetterOffset(i, cy);
            drawLetter(canvas, letters[i], cx + letterOffset, cy);

            if (i == selectedIndex) {
                paint.setColor(selectedColor);
                paint.setFakeBoldText(true);
                paint.setTextSize(selectedTextSize);

                // the selected letter follows the touch position
                cy = touchPoint.y;
                // After release the letter is frozen at selectedPoint. During the touch it sits at
                // the curve offset for the touch y, pushed further left by selectedOffset, and
                // that spot is saved for later.
                if (released || fadingOut) {
                    cx = selectedPoint.x;
                    cy = selectedPoint.y;
                } else {
                    cx = cx + computeLetterOffset(i, cy) - selectedOffset;
                    selectedPoint.x = cx;
                    selectedPoint.y = cy;
                }

                drawLetter(canvas, letters[i], cx, cy);
            }
            // The reset clears the selected colour and fake bold, so the next letter starts plain.
            paint.reset();
        }

        if (fadingOut) {
            canvas.restoreToCount(count);
        }
    }

    /**
     * The baseline is cy plus half the font spacing minus the descent, which roughly centres the
     * glyph on cy. It is then clamped so the top of the text stays inside the view (ascent is
     * negative) and the baseline does not pass the bottom.
     */
    private void drawLetter(Canvas canvas, String letter, float cx, float cy) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textY = cy + paint.getFontSpacing() / 2 - fontMetrics.descent;
        if (textY < -fontMetrics.ascent - fontMetrics.descent)
            textY = -fontMetrics.ascent - fontMetrics.descent;

        if (textY > getHeight())
            textY = getHeight();

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(letter, cx, textY, paint);
    }

    /**
     * Size grows linearly with the letter's shift; with the defaults (24 to 48 over 150 px), a
     * shift of -75 gives 75 * 24 / 150 = 12, so size 36.
     */
    private int computeTextSize(int i, float cy) {
        float f = (float) (Math.abs(computeLetterOffset(i, cy)) * (maxTextSize - minTextSize) / scrollDistance);
        return (int) f + minTextSize;
    }

    /**
     * Position of the release scroll, from 0 to scrollDistance.
     */
    float flingOffset;
    PointF[] curvePointsStart;
    PointF[] curvePointsEnd;
    Scroller scroller;


    private float computeLetterOffset(int i, float cy) {
        // After release, each letter's last touch offset is added to flingOffset and capped at 0.
        // A letter at -112.5 reaches the column once flingOffset hits 112.5, and letters that were
        // flat stay flat.
        if (released || fadingOut) {
            float flingOffset = letterOffsets[i];
            if (flingOffset == 0) return 0;
            flingOffset += this.flingOffset;
            if (flingOffset > 0) flingOffset = 0;
            return flingOffset;
        } else {
            float letterOffset = curveXAt(cy);
            float touchX = touchPoint.x;
            // Near the right edge the bulge shrinks by how far the finger has passed this
            // threshold; e.g. width 400 and margin 40 give 300, so a touch at x 330 lifts an
            // offset of -80 to -50.
            float offThreshold = getWidth() - sideMargin - 60;
            if (letterOffset != 0 && touchX > offThreshold) {
                letterOffset += touchX - offThreshold;
            }

            // Offsets never point right of the column; the value is stored for the release phase.
            if (letterOffset > 0) letterOffset = 0;
            letterOffsets[i] = letterOffset;
            return letterOffset;
        }
    }

    /**
     * y is measured from the touch, and outside ±curveRange the shift is 0. The outer quarter
     * bands use the start curve, which spans -curveRange to -curveRange/4: above the touch it is
     * read directly, and below it it is mirrored in y. The middle band uses the end curve, and
     * each lookup interpolates linearly between neighbouring samples.
     */
    private float curveXAt(float cy) {
        float y = cy - touchPoint.y; // normalize
        if (y <= -curveRange || y >= curveRange) {
            return 0;
        }

        if (y > curveRange / 4) {
            // Below the touch the sample y values are negated, so walking from the last index down
            // moves from the inner end of the mirrored curve outwards.
            for (int i = curvePointCount - 1; i > 0; i--) {
                if (y == -curvePointsStart[i].y)
                    return curvePointsStart[i].x;

                if (y > -curvePointsStart[i].y && y < -curvePointsStart[i - 1].y)
                    return (y + curvePointsStart[i].y) * (curvePointsStart[i - 1].x - curvePointsStart[i].x) / (-curvePointsStart[i - 1].y + curvePointsStart[i].y) + curvePointsStart[i].x;
            }
            // If no interval matched, the outermost sample is used; its x is 0.
            return curvePointsStart[0].x;
        } else {
            if (y < -curveRange / 4) {
                for (int i = 0; i < curvePointCount - 1; i++) {
                    if (y == curvePointsStart[i].y)
                        return curvePointsStart[i].x;

                    if (y > curvePointsStart[i].y && y < curvePointsStart[i + 1].y)
                        return curvePointsStart[i].x + (y - curvePointsStart[i].y) * (curvePointsStart[i + 1].x - curvePointsStart[i].x) / (curvePointsStart[i + 1].y - curvePointsStart[i].y);
                }
                return curvePointsStart[curvePointCount - 1].x;
            } else {
                // With the defaults, a letter level with the touch (y = 0) matches the middle
                // sample of the end curve exactly and gets -112.5.
                for (int i = 0; i < curvePointCount - 1; i++) {
                    if (y == curvePointsEnd[i].y)
                        return curvePointsEnd[i].x;

                    if (y > curvePointsEnd[i].y && y < curvePointsEnd[i + 1].y)
                        return curvePointsEnd[i].x + (y - curvePointsEnd[i].y) * (curvePointsEnd[i + 1].x - curvePointsEnd[i].x) / (curvePointsEnd[i + 1].y - curvePointsEnd[i].y);
                }
                return curvePointsEnd[curvePointCount - 1].x;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float cy = event.getY();
        int oldSelect = selectedIndex;
        OnTouchLetterChangedListener listener = this.listener;
        // This is the letter under the finger; e.g. y 100 on a 540 px view gives (int)(100 / 540 *
        // 27) = 5, the sixth entry. Indexes outside 0..26 appear when the finger leaves the view
        // and are ignored below.
        final int c = (int) (cy / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch-down inside the right strip of width sideMargin starts a gesture,
                // and returning false lets touches further left go elsewhere. When the view is no
                // wider than sideMargin, any x is accepted.
                if (getWidth() > sideMargin && event.getX() < getWidth() - sideMargin) {
                    return false;
                }

                // Cancels a pending fade and any running release or fade scroll, and restores full
                // opacity.
                handler.removeMessages(1);
                scroller.abortAnimation();
                released = false;
                fadingOut = false;
                alpha = 255;

                touchPoint.x = event.getX();
                touchPoint.y = event.getY();

                // The selection changes only while a listener is set, and only for a valid index.
                if (oldSelect != c && listener != null) {
                    if (c >= 0 && c < letters.length) {
                        listener.onLetterChanged(letters[c]);
                        selectedIndex = c;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                invalidate();
                if (oldSelect != c
                        && listener != null
                        && c >= 0 && c < letters.length) {
                    listener.onLetterChanged(letters[c]);
                    selectedIndex = c;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                // The letters relax over 2000 ms as flingOffset goes from 0 to scrollDistance.
                scroller.startScroll(0, 0, (int) scrollDistance, 0, 2000);
                released = true;
                postInvalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the scroll runs, released drives flingOffset and fadingOut drives alpha. When it
        // finishes, released posts message 1, and fadingOut clears the selection and shows the
        // bar again.
        if (scroller.computeScrollOffset()) {
            if (released) flingOffset = scroller.getCurrX();
            else if (fadingOut) alpha = 255 - scroller.getCurrX();
            invalidate();
        } else if (scroller.isFinished()) {
            if (released) handler.sendEmptyMessage(1);
            else if (fadingOut) {
                fadingOut = false;
                selectedIndex = -1;
                alpha = 255;
                // This is far outside curveRange, so the next frame draws the bar flat.
                touchPoint.x = -10000;
                touchPoint.y = -10000;
            }
        }
    }

    public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Samples two quadratic Beziers. The start curve runs from (0, -curveRange), with control (0,
     * -curveRange/2), to (-scrollDistance/2, -curveRange/4). The end curve runs from that point,
     * with control (-scrollDistance, 0), to (-scrollDistance/2, curveRange/4). The two curves meet
     * at the quarter bands where curveXAt switches between them.
     */
    private void initCurves() {
        PointF p1 = new PointF();
        PointF p3 = new PointF();
        PointF anchor1 = new PointF();

        p1.x = 0;
        p1.y = -curveRange;

        anchor1.x = 0;
        anchor1.y = -curveRange / 2;

        p3.x = -scrollDistance / 2;
        p3.y = -curveRange / 4;

        curvePointsStart[0] = new PointF();
        curvePointsStart[curvePointCount - 1] = new PointF();

        curvePointsStart[0].set(p1);
        curvePointsStart[curvePointCount - 1].set(p3);

        for (int i = 1; i < curvePointCount - 1; i++) {
            curvePointsStart[i] = new PointF();
            // Interior points use t = i / curvePointCount, and t = 1 comes from the preset last
            // slot; e.g. i = 16 of 32 gives t = 0.5, so x = -18.75 and y = -135 with the defaults.
            curvePointsStart[i].x = quadraticBezier(p1.x, p3.x, anchor1.x, (float) i / curvePointCount);
            curvePointsStart[i].y = quadraticBezier(p1.y, p3.y, anchor1.y, (float) i / curvePointCount);
        }

        p1.y = -curveRange / 4;
        p1.x = -scrollDistance / 2;

        anchor1.y = 0;
        anchor1.x = -scrollDistance;

        p3.y = curveRange / 4;
        p3.x = -scrollDistance / 2;

        curvePointsEnd[0] = new PointF();
        curvePointsEnd[curvePointCount - 1] = new PointF();

        curvePointsEnd[0].set(p1);
        curvePointsEnd[curvePointCount - 1].set(p3);

        // With the defaults, the middle sample (t = 0.5) lies at (-112.5, 0), the deepest point of
        // the bulge, right at the touch height.
        for (int i = 1; i < curvePointCount - 1; i++) {
            curvePointsEnd[i] = new PointF();
            curvePointsEnd[i].x = quadraticBezier(p1.x, p3.x, anchor1.x, (float) i / curvePointCount);
            curvePointsEnd[i].y = quadraticBezier(p1.y, p3.y, anchor1.y, (float) i / curvePointCount);
        }
    }

    /**
     * Computes (1-t)²·start + 2(1-t)t·control + t²·end, with p3 as the end point and anchor1 as
     * the control point.
     */
    private float quadraticBezier(float p1, float p3, float anchor1, float offset) {
        return (1 - offset) * (1 - offset) * p1 + 2 * (anchor1) * (1 - offset) * offset + p3 * offset * offset;
    }

    public interface OnTouchLetterChangedListener {

        /**
         * Receives the letter text, not its index.
         */
        public void onLetterChanged(String index);
    }

}
