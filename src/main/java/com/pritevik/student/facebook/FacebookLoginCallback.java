package com.pritevik.student.facebook;

import b.d.a.a_2;
import b.d.a.b_2;

import com.facebook.h;
import com.facebook.j;
import com.facebook.login.f;

import org.jetbrains.anko.LoggingKt;

public final class FacebookLoginCallback implements h<f> {


    final FacebookLogin facebookLogin;

    final b_2 success;

    final a_2 fail;

    FacebookLoginCallback(FacebookLogin facebookLogin, b_2 success, a_2 fail) {
        this.facebookLogin = facebookLogin;
        this.success = success;
        this.fail = fail;
    }




    @Override
    public void a(f loginResult) {
        this.success.invoke(loginResult);
    }

    /**
     * A cancel is logged and reported through the same fail callback as an error.
     */
    @Override
    public void a() {
        LoggingKt.info(facebookLogin, "facebook login cancel", null);
        fail.invoke();
    }

    /**
     * Errors also end in fail; the message only goes to the log.
     */
    @Override
    public void a(j error) {
        b.d.b.k.b(error, "error");
        LoggingKt.info(facebookLogin, "facebook login fail msg " + error.getMessage(), null);
        fail.invoke();
    }
}
