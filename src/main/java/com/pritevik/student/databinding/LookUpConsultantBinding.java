/*
 * Binds the consultant profile screen: the constructor finds the app bar, tabs, pager and profile
 * views once, and setPresenter links binding and presenter both ways. A later setConsultant on the
 * presenter and a tap on the follow icon both go through the presenter, and each rebind reads the
 * presenter's current consultant into the name, introduction, follower text and follow icon.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pritevik.student.online.R;
import com.pritevik.student.presenter.ConsultantPresenter;
import com.zenvavex.base.bean.User;

/**
 * Binding of activity_look_up_consultant. The presenter variable fills the name, introduction,
 * follower count and follow icon from its consultant; a tap on the icon toggles following.
 */
public class LookUpConsultantBinding extends ViewDataBinding {
    public final AppBarLayout appBarLayout;
    public final TextView attentionCountSwitcher;
    public final ImageView attentionIcon;
    public final CollapsingToolbarLayout collapsingToolbar;
    public final View contentLayout;
    public final View createServiceButton;
    public final ImageView headImage;
    public final RatingBar ratingBar;
    public final TabLayout tabLayout;
    public final LinearLayout targetContainer;
    public final Toolbar toolbar;
    public final ViewPager viewPager;
    private ConsultantPresenter presenter;

    public LookUpConsultantBinding(View root) {
        super(root);
        appBarLayout = (AppBarLayout) root.findViewById(R.id.app_bar_layout);
        attentionCountSwitcher = (TextView) root.findViewById(R.id.attention_count_switcher);
        attentionIcon = (ImageView) root.findViewById(R.id.attention_icon);
        collapsingToolbar = (CollapsingToolbarLayout) root.findViewById(R.id.collapsing_toolbar);
        contentLayout = root.findViewById(R.id.content_layout);
        createServiceButton = root.findViewById(R.id.create_service_button);
        headImage = (ImageView) root.findViewById(R.id.head_image);
        ratingBar = (RatingBar) root.findViewById(R.id.rating_bar);
        tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
        targetContainer = (LinearLayout) root.findViewById(R.id.target_container);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
    }

    public void setPresenter(ConsultantPresenter presenter) {
        this.presenter = presenter;
        // Expects a non-null presenter. Registering requestRebind means each later setConsultant
        // call refreshes this screen; the presenter keeps only one listener, so a second binding
        // given the same presenter takes it over.
        presenter.setOnChangeListener(this::requestRebind);
        // The consultant is read when the icon is tapped, not now, so a tap acts on whatever the
        // presenter holds at that moment, including one set after this call.
        attentionIcon.setOnClickListener(v -> presenter.toggleAttention(presenter.getConsultant()));
        // Requests a first bind for a consultant the presenter may already hold.
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        User consultant = presenter == null ? null : presenter.getConsultant();
        // With no presenter or no consultant yet, nothing is written and the views keep what they
        // showed before.
        if (consultant == null) return;
        View root = getRoot();
        ((TextView) root.findViewById(R.id.textview_name)).setText(consultant.uname);
        ((TextView) root.findViewById(R.id.textview_intro)).setText(consultant.intro);
        // The follower count is turned into a string and passed to the attention_content format,
        // so a count of 12 appears as "12" inside that text.
        attentionCountSwitcher.setText(root.getContext().getString(R.string.attention_content, String.valueOf(consultant.collect_count)));
        // collect equal to 1 picks the selected icon, the same test toggleAttention uses to choose
        // unfollowing; any other value shows the normal icon.
        attentionIcon.setImageResource(consultant.collect == 1 ? R.mipmap.article_detail_attention_selected : R.mipmap.article_detail_attention_normal);
    }
}
