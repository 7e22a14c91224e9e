package com.zenvavex.base.controller.service;

import com.zenvavex.base.bean.Order;
import com.zenvavex.base.mvp.MvpView;

/** A consultant's quotation: told the order made from it, or why not. */
public interface QuotationUi extends MvpView<Object> {

    void onOrderCreated(Order orderBean);

    void onRequestError(String msg);
}
