package com.pritevik.student.online.wxapi

/** The app's registration with WeChat, used for sign-in and sharing. */
object WxConstants {
    // A placeholder like the other WeChat app ids of the tree: no WeChat registration is shipped
    const val appId = "YOUR_WECHAT_APP_ID"
    // The stype that login/sh_login receives for a WeChat sign-in
    const val platform = "wechat"
}
