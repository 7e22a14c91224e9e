package com.zenvavex.base.presenter.user;

import com.zenvavex.base.mvp.MvpView;

/** The profile editor's saving of its fields. */
public interface UpdateInfoView extends MvpView<Object> {

    void onRequestStart();

    void onRequestSuccess(String message);

    void onRequestFailed(String message);
}
