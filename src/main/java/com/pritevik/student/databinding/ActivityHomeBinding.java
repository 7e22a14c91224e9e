/*
 * Holds the content view, tab layout and view pager of activity_home, each found once by id when
 * the binding is built. It binds no data, so everything shown in them is set by the code using the
 * binding.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pritevik.student.online.R;

/** activity_home: the old home screen's pages and tabs. */
public class ActivityHomeBinding extends ViewDataBinding {

    public final View contentView;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;

    public ActivityHomeBinding(View root) {
        super(root);
        contentView = root.findViewById(R.id.content_view);
        // A missing id leaves the field null, and a view of another type fails the cast here, at
        // construction.
        tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
    }
}
