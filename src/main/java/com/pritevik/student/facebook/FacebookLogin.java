/*
 * Declares a login capability that keeps a Facebook callback manager, plus static helpers that
 * wire Facebook SDK login to success and failure functions. logIn initializes the SDK, gives the
 * implementer a fresh callback manager and registers a FacebookLoginCallback with the shared
 * LoginManager. logInWithFriends then starts a login whose outcome goes to the callback that logIn
 * last registered.
 */
package com.pritevik.student.facebook;

import android.app.Activity;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.FacebookSdk;

import java.util.Collection;

import org.jetbrains.anko.AnkoLogger;

public interface FacebookLogin extends AnkoLogger {

    CallbackManager getCallbackManager();

    void setCallbackManager(CallbackManager callbackManager);


    final class FacebookLoginActions {


        /**
         * act both receives the new callback manager and becomes the logging source of the
         * callback built below.
         */
        public static void logIn(FacebookLogin facebookLogin, FacebookLogin act, Context mContext, Function0<Unit> onFailed, Function1<? super LoginResult, Unit> onSuccess) {
            FacebookSdk.sdkInitialize(mContext.getApplicationContext());
            act.setCallbackManager(CallbackManager.Factory.create());

            // Reads the manager back from act, so it must come after the setter above.
            LoginManager.getInstance().registerCallback(act.getCallbackManager(), (FacebookCallback<LoginResult>) new FacebookLoginCallback(act, onSuccess, onFailed));
        }


        public static void logInWithFriends(FacebookLogin facebookLogin, FacebookLogin act, Activity activity) {
            LoginManager mgr = LoginManager.getInstance();
            mgr.setDefaultAudience(com.facebook.login.DefaultAudience.FRIENDS);
            mgr.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            // Requests only the user_friends read permission, trying the native app first and
            // falling back to the web dialog.
            mgr.logInWithReadPermissions(activity, (Collection) kotlin.collections.CollectionsKt.listOf(new String[]{"user_friends"}));
        }

    }

}
