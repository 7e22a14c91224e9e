package com.zenvavex.base.mvp.order;

import com.zenvavex.base.mvp.MvpView;

/** The order comment form: told when OrderListPresenter.commentOrder is taken or refused. */
public interface Callback extends MvpView<Object> {

    void onSubmitSuccess(String message);

    void showError(String message);
}
