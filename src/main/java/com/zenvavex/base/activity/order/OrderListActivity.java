/*
 * Base for tabbed order-list screens: subclasses fill the tab and pager fields, handle row actions
 * in onItemAction and supply the token.
 */
package com.zenvavex.base.activity.order;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.Order;

public abstract class OrderListActivity extends BaseActvity {

  protected TabLayout tabLayout;

  protected ViewPager viewPager;

  @Override public boolean onOptionsItemSelected(
      MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        // Up acts as Back, and returning true keeps the item from reaching the superclass.
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public abstract void onItemAction(View view, Order order, int position);

  public abstract String getToken();
}
