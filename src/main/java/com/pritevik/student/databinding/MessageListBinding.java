/*
 * Finds the message tab's state view, refresh layout and list once, by id, in the inflated root
 * and exposes them as final fields; no variables are bound here, so every change to their content
 * happens outside this binding.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritevik.student.online.R;
import com.zenvavex.base.view.AppSwipeRefreshLayout;
import com.zenvavex.base.view.MultiStateView;

/** The views of fragment_message_list (the message tab, MessageListViewContainer). */
public class MessageListBinding extends ViewDataBinding {

    public final MultiStateView stateView;
    public final AppSwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;

    public MessageListBinding(View root) {
        super(root);
        stateView = (MultiStateView) root.findViewById(R.id.state_view);
        refreshLayout = (AppSwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
    }
}
