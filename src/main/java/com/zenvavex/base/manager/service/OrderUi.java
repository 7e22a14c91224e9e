package com.zenvavex.base.manager.service;

import com.zenvavex.base.bean.OrderDetail;
import com.zenvavex.base.mvp.MvpView;

/** A chat about the order getOrderId(): told the order's detail (its status decides the input). */
public interface OrderUi extends MvpView<Object> {

    long getOrderId();

    void onOrderDetailLoaded(OrderDetail orderDetail);

    void showOrderDetail(OrderDetail orderDetail);

    void showError(String error);
}
