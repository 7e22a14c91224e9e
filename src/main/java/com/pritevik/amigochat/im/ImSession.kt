/*
 * Logs a user into the IM service through TIMManager, using the account type and app id from
 * ImConfig. It does this through default methods that any implementing class inherits, and both
 * login2 and loginQuietly end in loginIm.
 */
package com.pritevik.amigochat.im

import android.util.Log
import com.tencent.TIMCallBack
import com.tencent.TIMManager
import com.tencent.TIMUser

interface ImSession {

    fun login2(identifier: String, sig: String) {
        loginIm(identifier, sig)
    }

    fun loginQuietly(identifier: String, userSig: String) {
        // Only exceptions thrown while the login request is being started are swallowed here. A
        // login that fails later is reported through onError, which only logs it.
        try {
            login2(identifier, userSig)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loginIm(identifier: String, userSig: String) {
        val user = TIMUser()
        user.accountType = ImConfig.accountType
        user.appIdAt3rd = ImConfig.appId
        user.identifier = identifier
        // appId is parsed with toInt, so a non-numeric value throws NumberFormatException before
        // the request is sent.
        TIMManager.getInstance()
                .login(ImConfig.appId.toInt(),
                        user,
                        userSig,
                        object : TIMCallBack {//回调接口
                            override fun onSuccess() {
                                Log.d("IMLoginFuns", "im login success")
                            }

                            override fun onError(code: Int, desc: String?) {//错误码code和错误描述desc，可用于定位请求失败原因
                                Log.d("IMLoginFuns", "im fail code : $code, msg : $desc")
                            }
                        })
    }
}
