package com.pritevik.student.online.wxapi

import android.content.Context
import com.pritevik.amigodata.net.AmigoRestApi
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.tencent.mm.sdk.openapi.WXAPIFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** Signing in with WeChat, for the login screen. */
interface WxLogin {

    /** Asks WeChat to sign the user in; WeChat answers through WXEntryActivity. */
    fun startWechatLogin(context: Context) {
        val api = WXAPIFactory.createWXAPI(context, WxConstants.appId)
        api.registerApp(WxConstants.appId)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "amigo_login"
        api.sendReq(req)
    }

    /**
     * Exchanges the code of a granted sign-in for an access token and the user's openid at
     * WeChat. The result, or the failure, arrives on the main thread.
     */
    fun fetchAccessToken(code: String, failed: () -> Unit, success: (String, String?) -> Unit) {
        val url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=${WxConstants.appId}" +
                "&secret=$appSecret&code=$code&grant_type=authorization_code"
        Observable.fromCallable { OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.string() }
                .map { AmigoRestApi.createObjectMapper().readTree(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ node ->
                    val accessToken = node.get("access_token")?.asText()
                    if (accessToken == null) failed() else success(accessToken, node.get("openid")?.asText())
                }, { failed() })
    }

    companion object {
        // A placeholder like WxConstants.appId: no WeChat registration is shipped
        const val appSecret = "YOUR_WECHAT_APP_SECRET"
    }
}
