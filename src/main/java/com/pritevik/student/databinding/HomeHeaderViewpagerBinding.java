/*
 * Finds the home header's auto-scrolling pager and its circle indicator once, by id, in the
 * inflated root and keeps both as final fields; nothing in this binding links the indicator to the
 * pager.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.pritevik.student.online.R;
import com.zenvavex.base.indicator.viewpager.CirclePageIndicator;
import com.zenvavex.base.view.AutoScrollViewPager;

/** home_header_viewpager: the home list's header, a pager over the articles. */
public class HomeHeaderViewpagerBinding extends ViewDataBinding {

    public final AutoScrollViewPager viewPager;
    public final CirclePageIndicator indicator;

    public HomeHeaderViewpagerBinding(View root) {
        super(root);
        viewPager = (AutoScrollViewPager) root.findViewById(R.id.view_pager);
        indicator = (CirclePageIndicator) root.findViewById(R.id.indicator);
    }
}
