/*
 * Gives the collected-consultants page its RecyclerView: the constructor searches the inflated
 * root once by id, and the view stays in a final field for the binding's life.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritevik.student.online.R;

/** Binding of fragment_collect_consultant_list (root: CollectConsultantViewContainer). */
public class CollectConsultantBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;

    public CollectConsultantBinding(View root) {
        super(root);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
    }
}
