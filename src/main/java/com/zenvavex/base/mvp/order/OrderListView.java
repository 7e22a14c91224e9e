package com.zenvavex.base.mvp.order;

import com.zenvavex.base.bean.Order;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

/**
 * One tab of the order list (the orders of one status, getTabStatus()): the stored first page when
 * it attaches, then each page that OrderListPresenter.loadOrders fetches for that status.
 */
public interface OrderListView extends MvpView<OrderListPresenter> {

    String getTabStatus();

    /** The first page as last fetched, or null when none was stored. */
    void onOrdersCache(List<Order> orders);

    void onOrderListResoponse(List<Order> orders);

    void showError(String errMsg);
}
