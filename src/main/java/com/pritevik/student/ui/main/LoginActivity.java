/*
 * Hosts the login flow in one layout with four view stubs: login, register, forgotten password and
 * password reset. The login part is inflated in onCreate. The others are inflated the first time
 * they are shown and only made visible after that. Each show method hides the part the user came
 * from. The AccountPresenter is attached in onCreate and detached in onDestroy. onActivityResult
 * passes every result to the LinkedIn session manager. When the login part is a
 * LoginViewContainer, it also passes the result to that container's Facebook callback manager and
 * Weibo SSO handler.
 */
package com.pritevik.student.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.pritevik.student.linkedin.LinkedInSessionManager;
import com.pritevik.student.online.R;
import com.pritevik.student.present.AccountPresenter;
import com.pritevik.student.ui.BaseActivity;
import com.pritevik.student.ui.login.LoginViewContainer;
import com.facebook.CallbackManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.HashMap;

public final class LoginActivity extends BaseActivity {

    private final AccountPresenter presenter = new AccountPresenter();

    public final AccountPresenter getPresenter() {
        return this.presenter;
    }

    /**
     * Starts as an empty string. The setter's Kotlin check throws on null, so the value is never
     * null.
     */
    private String pendingValue = "";

    public final String getPendingValue() {
        return this.pendingValue;
    }

    public final void setPendingValue(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.pendingValue = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aa);
        presenter.attach(this);
        // inflate swaps the stub for its layout and returns the new view. A stub cannot be
        // inflated twice, so later code works through this stored reference.
        loginPart = (View) (((ViewStubCompat) findCachedViewById(R.id.loginPart)).inflate());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.presenter.detach();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LinkedInSessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);

        View view;
        // Both branches forward only when loginPart is a LoginViewContainer, and they skip a null
        // callback manager or SSO handler.
        if ((view = loginPart) instanceof LoginViewContainer) {
            CallbackManager callbackManager = ((LoginViewContainer) view).getCallbackManager();
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }

        if ((view = this.loginPart) instanceof LoginViewContainer) {
            SsoHandler ssoHandler = ((LoginViewContainer) view).getSsoHanler();
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }


    /**
     * The first call inflates the register stub, which makes it visible. Later calls just unhide
     * it. The login part is hidden either way.
     */
    public final void showRegister() {
        if (registerPart == null) {
            registerPart = (View) (((ViewStubCompat) findCachedViewById(R.id.registerPart)).inflate());
        } else {
            if (registerPart != null) {
                registerPart.setVisibility(View.VISIBLE);
            }
        }

        if (loginPart != null) {
            loginPart.setVisibility(View.GONE);
        }
    }

    public final void showForgetPassword() {
        if (this.forgetPwdPart == null) {
            this.forgetPwdPart = (View) (((ViewStubCompat) this.findCachedViewById(R.id.forgetPwdPart)).inflate());
        } else {
            View part = this.forgetPwdPart;
            if (part != null) {
                part.setVisibility(View.VISIBLE);
            }
        }

        if (this.loginPart != null) {
            this.loginPart.setVisibility(View.GONE);
        }
    }

    /**
     * Reached from the forgotten-password part, so that part is hidden rather than the login part.
     */
    public final void showResetPassword() {
        if (resetPwdPart == null) {
            resetPwdPart = (View) (((ViewStubCompat) findCachedViewById(R.id.resetPwdPart)).inflate());
        } else {
            if (resetPwdPart != null) {
                resetPwdPart.setVisibility(View.VISIBLE);
            }
        }

        if (this.forgetPwdPart != null) {
            this.forgetPwdPart.setVisibility(View.GONE);
        }
    }

    /**
     * Unhides login and hides only the forgotten-password part. The register part is not hidden
     * here.
     */
    public final void showLogin() {
        if (this.loginPart != null) {
            this.loginPart.setVisibility(View.VISIBLE);
        }

        if (forgetPwdPart != null) {
            forgetPwdPart.setVisibility(View.GONE);
        }
    }

    /**
     * Reverse of showResetPassword: unhides login and hides the reset part.
     */
    public final void showLoginFromReset() {
        if (this.loginPart != null) {
            this.loginPart.setVisibility(View.VISIBLE);
        }

        if (resetPwdPart != null) {
            resetPwdPart.setVisibility(View.GONE);
        }
    }

    /**
     * Each part is null until its stub is inflated. The show methods use null to mean "not
     * inflated yet".
     */
    private View loginPart;

    private View registerPart;

    private View forgetPwdPart;

    private View resetPwdPart;

    private HashMap _$_findViewCache;

    @Override
    public View findCachedViewById(int id) {
        // The map is created on first use, and each looked-up view is stored by id. A null result
        // reads as a miss and is looked up again next time.
        if (this._$_findViewCache == null) _$_findViewCache = new HashMap();
        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }
}
