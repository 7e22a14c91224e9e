package com.zenvavex.base.mvp.account;

import com.zenvavex.base.mvp.MvpView;

/** A screen that asks for a verification code by SMS. */
public interface SmsCodeView extends MvpView<Object> {

    void onSmsCodeSent();

    void onFailure(String error);
}
