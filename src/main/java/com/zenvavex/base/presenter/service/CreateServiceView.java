package com.zenvavex.base.presenter.service;

import android.util.Pair;

import com.zenvavex.base.bean.ServiceBean;
import com.zenvavex.base.mvp.MvpView;

/** The reservation form (school services): told the service sent (and the server's message), or why not. */
public interface CreateServiceView extends MvpView<Object> {

    void onSubmitSuccess(Pair<ServiceBean, String> messagePair);

    void showMessage(String message);
}
