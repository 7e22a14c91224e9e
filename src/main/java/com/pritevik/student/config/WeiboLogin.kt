/*
 * Starts Weibo OAuth sign-in for any implementer that can hold an SsoHandler. login clears the
 * app's web cookies, builds AuthInfo from AppConfig and stores a new handler in ssoHanler. It then
 * authorizes through a WeiboLoginListener, which delivers either the token to complete or a
 * failure to cancel.
 */
package com.pritevik.student.config

import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.pritevik.student.ui.BaseActivity
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.sso.SsoHandler

import org.jetbrains.anko.AnkoLogger

interface WeiboLogin : AnkoLogger {
    var ssoHanler: SsoHandler?;

    fun WeiboLogin.login(activity: BaseActivity?, complete : (Oauth2AccessToken) -> Unit, cancel : () -> Unit) {
        CookieSyncManager.createInstance(activity);
        var cookieManager = CookieManager.getInstance();
        //移除应用内所有cookie
        cookieManager.removeAllCookie();
        //移除cookie后要Sync一下
        CookieSyncManager.getInstance().sync();
        var config = AuthInfo(activity, AppConfig.instance.appId, AppConfig.instance.baseUrl, AppConfig.instance.scopes);
        // The handler is stored before authorize runs, so the field holds the handler that is in
        // use.
        this.ssoHanler = SsoHandler(activity, config);
        (this.ssoHanler as SsoHandler).authorize(WeiboLoginListener(this, activity, cookieManager, complete, cancel));
    }
}
