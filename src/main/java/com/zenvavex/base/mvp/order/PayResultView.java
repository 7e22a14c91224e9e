package com.zenvavex.base.mvp.order;

import com.zenvavex.base.mvp.MvpView;

/** Told when an order is paid, or with what a payment answered ("9000" is Alipay's success). */
public interface PayResultView extends MvpView<Object> {

    void onPayFinished(String success);

    void showError(String message);
}
