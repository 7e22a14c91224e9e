/*
 * Turns the result of the authorization started by WeiboLogin.login into the two callbacks passed
 * there. On success it clears and syncs the cookies again, then parses the bundle into an
 * Oauth2AccessToken for complete. Errors are logged through the WeiboLogin's logger and, like a
 * user cancel, end in cancel.
 */
package com.pritevik.student.config

import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.pritevik.student.ui.BaseActivity
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WeiboAuthListener
import com.sina.weibo.sdk.exception.WeiboException

import org.jetbrains.anko.error

class WeiboLoginListener(private val weiboLogin: WeiboLogin, private val activity: BaseActivity?, private val manager: CookieManager, private val complete: (Oauth2AccessToken) -> Unit, private val cancel: () -> Unit) : WeiboAuthListener {
    /**
     * An exception is logged and then reported through cancel.
     */
    override fun onWeiboException(e: WeiboException?) {
        // log the exception message
        weiboLogin.error(e?.message)
        cancel.invoke()
    }

    override fun onComplete(bundle: Bundle?) {
        // Cookies are cleared and synced here as they were before authorizing, before the token is
        // handed on.
        CookieSyncManager.createInstance(activity);
        //移除应用内所有cookie
        manager.removeAllCookie();
        //移除cookie后要Sync一下
        CookieSyncManager.getInstance().sync();
        // The parsed token goes to complete without any check of its validity.
        var accessToken = Oauth2AccessToken.parseAccessToken(bundle);
        complete.invoke(accessToken);
    }

    override fun onCancel() {
        cancel.invoke()
    }
}
