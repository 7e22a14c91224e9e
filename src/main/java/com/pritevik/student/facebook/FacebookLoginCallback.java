/*
 * Adapts Facebook SDK login outcomes to two functions. A successful LoginResult is handed to the
 * success function. Cancel and error are each logged through the FacebookLogin as an AnkoLogger,
 * and both end in the same no-argument fail function.
 */
package com.pritevik.student.facebook;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.jetbrains.anko.LoggingKt;

public final class FacebookLoginCallback implements FacebookCallback<LoginResult> {


    final FacebookLogin facebookLogin;

    final Function1 success;

    final Function0 fail;

    FacebookLoginCallback(FacebookLogin facebookLogin, Function1 success, Function0 fail) {
        this.facebookLogin = facebookLogin;
        this.success = success;
        this.fail = fail;
    }




    @Override
    public void onSuccess(LoginResult loginResult) {
        this.success.invoke(loginResult);
    }

    @Override
    public void onCancel() {
        LoggingKt.info(facebookLogin, "facebook login cancel", null);
        fail.invoke();
    }

    @Override
    public void onError(FacebookException error) {
        // A null error throws here, before the log line or fail run.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(error, "error");
        LoggingKt.info(facebookLogin, "facebook login fail msg " + error.getMessage(), null);
        fail.invoke();
    }
}
