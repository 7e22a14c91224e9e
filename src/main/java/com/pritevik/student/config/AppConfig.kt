package com.pritevik.student.config

/** The app's registration with Sina Weibo, used to sign in with Weibo. */
class AppConfig private constructor() {
    // A placeholder like the app ids of the other services: no Weibo registration is shipped
    val appId = "YOUR_WEIBO_APP_KEY"
    // The redirect page registered with the app
    val baseUrl = "https://api.weibo.com/oauth2/default.html"
    val scopes = "all"

    companion object {
        // The stype that login/sh_login receives for a Weibo sign-in
        const val platform = "weibo"
        val instance = AppConfig()
    }
}
