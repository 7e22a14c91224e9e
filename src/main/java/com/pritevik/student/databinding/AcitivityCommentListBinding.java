/*
 * Looks up the comment list screen's toolbar and load-more list once, when the binding is built.
 * It declares no variables, so nothing here is rebound.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pritevik.student.online.R;
import com.zenvavex.base.view.LoadMoreRecyclerView;

/** Binding of acitivity_comment_list. */
public class AcitivityCommentListBinding extends ViewDataBinding {
    public final LoadMoreRecyclerView recyclerView;
    public final Toolbar toolbar;

    public AcitivityCommentListBinding(View root) {
        super(root);
        // A view missing from the layout leaves its field null, and a view of another type fails
        // these casts at construction.
        recyclerView = (LoadMoreRecyclerView) root.findViewById(R.id.recycler_view);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
    }
}
