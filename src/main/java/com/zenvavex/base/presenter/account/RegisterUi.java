package com.zenvavex.base.presenter.account;

import android.util.Pair;

import com.zenvavex.base.bean.User;
import com.zenvavex.base.mvp.MvpView;

/** The sign-up screen: the code was sent, the new user and the server's message, or the error. */
public interface RegisterUi extends MvpView<Object> {

    void onSmsCodeSent();

    void onRegisterResult(Pair<User, String> result);

    void onError(String error);
}
