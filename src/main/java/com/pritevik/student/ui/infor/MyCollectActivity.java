/*
 * Shows the user's collections on a screen with a toolbar and tabs. The toolbar gets a title and
 * an up button with its own back icon, and the pager's tab titles come from the collect_tabs
 * array. Pages are plain inflated views: the first is a consultant list and every other one an
 * article list.
 */
package com.pritevik.student.ui.infor;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.student.databinding.MyCollectBinding;
import com.pritevik.student.online.R;
import com.zenvavex.base.activity.BaseActvity;

/**
 * 我的收藏详情
 */
public class MyCollectActivity extends BaseActvity {
    private MyCollectBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_collect);

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(R.string.owner_collect_label);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);

        binding.viewPager.setAdapter(new TabAdapter(this));
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private static class TabAdapter extends PagerAdapter {

        private String[] tabTitles = null;

        public TabAdapter(Context context){
            tabTitles = context.getResources().getStringArray(R.array.collect_tabs);
        }

        @Override
        public int getCount() {
            // One page per title in collect_tabs.
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        public View createPage(ViewGroup parent, int position) {
            View tabView = null;
            // Position 0 gets the consultant list; any other position gets the article list
            // layout.
            if(position == 0) {
                tabView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_collect_consultant_list, parent, false);
            }else {
                tabView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_collect_article_list, parent, false);
            }
            // The adapter adds the page to the container itself, and destroyItem removes it again.
            parent.addView(tabView);
            return tabView;
        }
    }
}
