package com.zenvavex.base.mvp.account;

/** A screen that sets a new password with a verification code; gets the server's message. */
public interface ResetPasswordView extends LoginView {

    void onPasswordReset(String message);
}
