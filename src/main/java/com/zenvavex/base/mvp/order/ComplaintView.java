package com.zenvavex.base.mvp.order;

import com.zenvavex.base.mvp.MvpView;

/** The complaint form: told when OrderListPresenter.complain is taken or refused. */
public interface ComplaintView extends MvpView<Object> {

    void showSuccess(String successMsg);

    void showError(String errorMsg);
}
