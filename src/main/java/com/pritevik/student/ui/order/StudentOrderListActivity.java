/*
 * Shows the student's orders as swipeable pages, one for each title in R.array.order_list_tab.
 * Each page is an inflated StudentOrderListContainer. Its order status comes from
 * UserSession.getOrderStatus, which is given that tab's title. Tapping an order opens
 * StudentServiceOrderDetailActivity with the order's id. tabLayout and viewPager are inherited
 * fields that this class assigns.
 */
package com.pritevik.student.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.student.online.R;
import com.pritevik.student.ui.view.StudentOrderListContainer;
import com.pritevik.student.account.UserSession;
import com.zenvavex.base.activity.order.OrderListActivity;
import com.zenvavex.base.bean.Order;

public class StudentOrderListActivity extends OrderListActivity {

    private StudentOrderListContainer listContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        getSupportActionBar().setTitle(R.string.order_list_label);
        // tabLayout must be assigned before setupPager, which links it to the pager.
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        setupPager();
    }

    @Override
    public String getToken() {
        // The token supplied to the superclass comes from the stored user session.
        return UserSession.getToken(this);
    }

    @Override
    public void onItemAction(View view, Order order, int position) {
        Intent intent = new Intent(this, StudentServiceOrderDetailActivity.class);
        // The key and the long type must match what StudentServiceOrderDetailActivity reads with
        // getLongExtra("order_bean"). Only this id is sent, so that screen's resId stays 0.
        intent.putExtra("order_bean", order.id);
        startActivity(intent);
    }

    private void setupPager() {
        final SectionsPagerAdapter adapter = new SectionsPagerAdapter();
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates the tab labels from getPageTitle, one for each page that
        // getCount reports.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }




    public class SectionsPagerAdapter extends PagerAdapter {
        /**
         * Filled once in the constructor; its length fixes the page count, and its entries choose
         * each page's status.
         */
        private String[] tabTitles = null;

        public SectionsPagerAdapter() {
            tabTitles = getResources().getStringArray(R.array.order_list_tab);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated with no parent and then added to the container by hand, and the
            // same view is returned as the page key.
            final StudentOrderListContainer view = (StudentOrderListContainer) LayoutInflater.from(StudentOrderListActivity.this).inflate(R.layout.fragment_order_list, null);
            // The tab's title text is the lookup key for the status, so page 0 uses the status
            // mapped from the first title.
            view.setOrderStatus(UserSession.getOrderStatus(StudentOrderListActivity.this, tabTitles[position]));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(object instanceof View) {
                // Only views are removed; any other object is ignored.
                container.removeView((View)object);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The array is read from resources on every call instead of using tabTitles, with the
            // same indices.
            return getResources().getStringArray(R.array.order_list_tab)[position];
        }

    }
}
