package com.zenvavex.base.mvp.contract;

import com.zenvavex.base.mvp.MvpView;

/** Told when a reservation was cancelled (the server's message) or could not be. */
public interface ServiceCancelView extends MvpView<Object> {

    void onCancelSuccess(String response);

    void showError(String errorMsg);
}
