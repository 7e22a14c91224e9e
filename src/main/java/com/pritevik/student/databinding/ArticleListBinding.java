/*
 * Holds the article list's load-more list and swipe-refresh layout, each found once by id at
 * construction. It binds no data, so the adapter and refresh handling are set by the code that
 * uses it.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.pritevik.student.online.R;
import com.zenvavex.base.view.AppSwipeRefreshLayout;
import com.zenvavex.base.view.LoadMoreRecyclerView;

/** Binding of fragment_article_list (root: ArticleListViewContainer). */
public class ArticleListBinding extends ViewDataBinding {
    public final LoadMoreRecyclerView recyclerView;
    public final AppSwipeRefreshLayout refreshLayout;

    public ArticleListBinding(View root) {
        super(root);
        recyclerView = (LoadMoreRecyclerView) root.findViewById(R.id.recycler_view);
        // A missing id leaves the field null, and a view of another type fails the cast here.
        refreshLayout = (AppSwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
    }
}
