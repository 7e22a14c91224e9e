package com.zenvavex.base.mvp.contract;

import com.zenvavex.base.bean.OrderDetail;
import com.zenvavex.base.mvp.MvpView;

/**
 * An order detail screen, for the order getOrderId(): the locally stored detail when it attaches
 * (null when none), then each detail that OrderListPresenter.fetchOrderDetail fetches.
 */
public interface OrderDetailView extends MvpView<Object> {

    long getOrderId();

    void onLocalOrderDetailLoaded(OrderDetail detail);

    void onOrderDetailLoaded(OrderDetail orderDetail);

    void showError(String error);
}
