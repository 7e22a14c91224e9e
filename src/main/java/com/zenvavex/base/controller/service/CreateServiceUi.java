package com.zenvavex.base.controller.service;

import android.util.Pair;

import com.zenvavex.base.bean.ServiceBean;
import com.zenvavex.base.mvp.MvpView;

/** The reservation form (study services): told the service sent (and the server's message), or why not. */
public interface CreateServiceUi extends MvpView<Object> {

    void onServiceCreated(Pair<ServiceBean, String> serviceBeanStringPair);

    void onRequestError(String msg);
}
