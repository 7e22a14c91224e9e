package com.pritevik.student.facebook;

import android.app.Activity;
import android.content.Context;

import b.o;
import b.d.a.a_2;
import b.d.a.b_2;

import com.facebook.e;
import com.facebook.h;
import com.facebook.login.LoginManager;
import com.facebook.login.c_2;
import com.facebook.login.f;
import com.facebook.n;

import java.util.Collection;

import org.jetbrains.anko.AnkoLogger;

public interface FacebookLogin extends AnkoLogger {

    e getCallbackManager();

    void setCallbackManager(e callbackManager);


    final class FacebookLoginActions {


        /**
         * Initializes the SDK, then replaces the callback manager, which must happen before
         * registering the callback on it.
         */
        public static void logIn(FacebookLogin facebookLogin, FacebookLogin act, Context mContext, a_2<o> onFailed, b_2<? super f, o> onSuccess) {
            n.a(mContext.getApplicationContext());
            act.setCallbackManager(e.a_2.a());

            // The callback is registered on the manager just stored, so setCallbackManager and
            // getCallbackManager must refer to the same field.
            LoginManager.a().registerCallback(act.getCallbackManager(), (h<f>) new FacebookLoginCallback(act, onSuccess, onFailed));
        }


        /**
         * Requests only the user_friends permission, with friends as the audience and native login
         * with fallback.
         */
        public static void logInWithFriends(FacebookLogin facebookLogin, FacebookLogin act, Activity activity) {
            LoginManager mgr = LoginManager.a();
            mgr.a(com.facebook.login.a_2.FRIENDS);
            mgr.a(c_2.NATIVE_WITH_FALLBACK);
            mgr.a(activity, (Collection) b.a.f.a(new String[]{"user_friends"}));
        }

    }

}
