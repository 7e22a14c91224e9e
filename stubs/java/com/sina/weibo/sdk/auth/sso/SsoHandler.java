// Stand-in for the Sina Weibo SDK, which no registry serves. There is no Weibo app or sign-in page
// on this machine: a sign-in is cancelled, unless a test has set the answer that Weibo gives.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    /** The answer of the next sign-in ("access_token", "uid"); set by tests only. */
    public static Bundle testAnswer;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        if (testAnswer != null) {
            listener.onComplete(testAnswer);
        } else {
            listener.onCancel();
        }
    }

    /** The answer comes at once from authorize, so no activity result is waited for. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
