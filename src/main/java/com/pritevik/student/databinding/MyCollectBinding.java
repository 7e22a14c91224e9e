/*
 * Finds the toolbar, tab strip and pager of the my-collections screen once, by id, in the inflated
 * root. The tabs and the pager are kept as separate fields; this binding does not connect them.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pritevik.student.online.R;

/** Binding of activity_my_collect. */
public class MyCollectBinding extends ViewDataBinding {
    public final TabLayout tabLayout;
    public final Toolbar toolbar;
    public final ViewPager viewPager;

    public MyCollectBinding(View root) {
        super(root);
        tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
    }
}
