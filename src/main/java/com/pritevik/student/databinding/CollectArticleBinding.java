/*
 * Wraps an already inflated root and finds its one RecyclerView by id once, in the constructor, so
 * the collected-articles page reaches the list as a final field.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritevik.student.online.R;

/** Binding of fragment_collect_article_list (root: CollectArticleViewContainer). */
public class CollectArticleBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;

    public CollectArticleBinding(View root) {
        super(root);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
    }
}
