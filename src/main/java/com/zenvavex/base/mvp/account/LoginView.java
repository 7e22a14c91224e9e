package com.zenvavex.base.mvp.account;

import android.util.Pair;

import com.zenvavex.base.bean.User;
import com.zenvavex.base.mvp.MvpView;

/** A screen that signs in: gets the signed-in user and the server's message, or the error. */
public interface LoginView extends MvpView<Object> {

    void onLoginResult(Pair<User, String> result);

    void onFailure(String error);
}
