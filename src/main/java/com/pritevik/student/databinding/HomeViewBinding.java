/*
 * Finds the home list and its swipe-refresh layout once, by id, in the inflated root and exposes
 * them as final fields; the binding holds no variables, so it never writes data into either view.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritevik.student.online.R;
import com.zenvavex.base.view.AppSwipeRefreshLayout;

/** fragment_home (bound by HomeViewContainer, its root): the home list. */
public class HomeViewBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;
    public final AppSwipeRefreshLayout swipeRefreshLayout;

    public HomeViewBinding(View root) {
        super(root);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (AppSwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
    }
}
