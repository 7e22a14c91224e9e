/*
 * Uses the same divider drawing as the sibling decoration, but its loop skips index 0, so the
 * first attached view gets no divider. getItemOffsets still reserves 2 pixels below every item.
 * Index 0 is whichever view is attached first, which after scrolling is not necessarily adapter
 * position 0.
 */
package com.zenvavex.base.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvavex.base.AppResourceIds;

public class PaddingStartItemEliminFirstDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public PaddingStartItemEliminFirstDividerItemDecoration(Context context) {
        divider = context.getResources().getDrawable(AppResourceIds.BackgroundDrawables.infor_middle_divider_background);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This applies to the first row too, so that row keeps its 2-pixel gap even though nothing
        // is painted there.
        outRect.bottom += 2;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth();

        final int childCount = parent.getChildCount();
        // the first child gets no divider
        for (int i = 1; i < childCount ; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child bottom of 200 with bottomMargin 0 gives top 200, and bottom is 200
            // plus the drawable's intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right - child.getPaddingRight(), bottom);
            divider.draw(c);
        }
    }
}
