// Stand-in for the Facebook SDK (a plain stand-in, see GUIDE.md). There is no Facebook app or login
// page on this machine: a login is cancelled, unless a test has set the token that Facebook gives.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    /** The token of the next login; set by tests only. */
    public static AccessToken testToken;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        return this;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback == null) return;
        if (testToken != null) {
            callback.onSuccess(new LoginResult(testToken));
        } else {
            callback.onCancel();
        }
    }
}
