/*
 * Finds the consultant list and its swipe-refresh layout once in the inflated root. The list is
 * cast to LoadMoreRecyclerView, so the layout must declare recycler_view as that class or the
 * constructor throws ClassCastException.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.pritevik.student.online.R;
import com.zenvavex.base.view.AppSwipeRefreshLayout;
import com.zenvavex.base.view.LoadMoreRecyclerView;

/** Binding of fragment_consultant_list (root: ConsultantListViewContainer). */
public class ViewConsultantListBinding extends ViewDataBinding {
    public final LoadMoreRecyclerView recyclerView;
    public final AppSwipeRefreshLayout swipeRefreshLayout;

    public ViewConsultantListBinding(View root) {
        super(root);
        recyclerView = (LoadMoreRecyclerView) root.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (AppSwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
    }
}
