/*
 * Draws a horizontal divider below each attached child of a RecyclerView, from the list's left
 * padding to the list width minus that child's right padding. getItemOffsets reserves 2 extra
 * pixels under every item. onDraw paints the divider starting at the child's bottom edge plus its
 * bottom margin, and its height is the drawable's intrinsic height.
 */
package com.zenvavex.base.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvavex.base.AppResourceIds;

public class PaddingStartItemDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Loaded once in the constructor and shared by every row, since setBounds is called again
     * before each draw.
     */
    private Drawable divider;

    public PaddingStartItemDividerItemDecoration(Context context) {
        divider = context.getResources().getDrawable(AppResourceIds.BackgroundDrawables.infor_middle_divider_background);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, including the last, gets 2 extra pixels below it.
        outRect.bottom += 2;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount ; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child whose bottom is 120 with a 4 px bottom margin gets a divider that
            // starts at y=124.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right - child.getPaddingRight(), bottom);
            divider.draw(c);
        }
    }
}
