// Stand-in for the XRecyclerView library (not served by any registry): the pull-to-refresh header.
// Every list of the app turns pulling off, so the header only tells its state.
package com.pritevik.student.views.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ArrowRefreshHeader extends LinearLayout {

    private final TextView label;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        label = new TextView(context);
        addView(label);
        refreshComplete();
    }

    public void setRefreshing() {
        label.setText("…");
        setVisibility(VISIBLE);
    }

    public void refreshComplete() {
        setVisibility(GONE);
    }
}
