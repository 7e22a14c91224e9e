/*
 * A login screen view that connects email or phone password login and LinkedIn, Sina Weibo, WeChat
 * and Facebook sign-in to the hosting LoginActivity's AccountPresenter. When it is attached to a
 * window, it installs the button handlers, sets the presenter's user callback and subscribes to
 * WeChat auth codes from the EventBus. Detaching unregisters that subscription. Each third-party
 * path ends in loginWithOpenId on the presenter, and the user callback stores the user, logs into
 * IM, starts AmigoService and finishes the activity. Many handlers cast the context to
 * LoginActivity or BaseActivity, so the view fails when hosted elsewhere.
 */
package com.pritevik.student.ui.login

import android.content.Context
import android.provider.Settings
import android.text.InputFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.pritevik.amigochat.im.ImSession
import com.pritevik.amigodata.net.AmigoRestApi
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.student.AmigoApplication
import com.pritevik.student.config.AppConfig
import com.pritevik.student.config.WeiboLogin
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.facebook.FacebookHolder
import com.pritevik.student.facebook.FacebookLogin
import com.pritevik.student.linkedin.LinkedInClient
import com.pritevik.student.linkedin.LinkedInSessionManager
import com.pritevik.student.linkedin.error.LinkedInError
import com.pritevik.student.callback.ResultListener
import com.pritevik.student.linkedin.scope.LinkedInScope
import com.pritevik.student.online.R
import com.pritevik.student.online.wxapi.WXEntryActivity
import com.pritevik.student.online.wxapi.WxConstants
import com.pritevik.student.online.wxapi.WxLogin
import com.pritevik.student.present.AccountPresenter
import com.pritevik.student.service.AmigoService
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.main.LoginActivity
import com.pritevik.student.views.EmailAutoCompleteEditText
import com.facebook.CallbackManager
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.tendcloud.tenddata.TCAgent
import okhttp3.ResponseBody
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.debug
import org.jetbrains.anko.info
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startService
import org.jetbrains.anko.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import rx.Observable

/**
 * Implements the social-login interfaces so their helpers can keep a Facebook CallbackManager and
 * a Weibo SsoHandler on this view.
 */
class LoginViewContainer(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs),ImSession,
        FacebookLogin, WeiboLogin, WxLogin, AnkoLogger {


    /**
     * Lazy, so the cast to LoginActivity happens on first use in setupLoginObservers, after
     * attach, rather than during inflation.
     */
    private val loginPresenter: AccountPresenter by lazy {
        (context as LoginActivity).presenter
    }

    /**
     * Exposed through the FacebookLogin getter and setter pair below; it stays null until
     * something calls the setter.
     */
    private var callbackManager: CallbackManager? = null

    override fun getCallbackManager() = callbackManager

    override fun setCallbackManager(callbackManager: CallbackManager?) {
        this.callbackManager = callbackManager
    }

    override var ssoHanler: SsoHandler? = null


    /**
     * Kept so onDetachedFromWindow can unregister the same observable that setupLoginObservers
     * registered; it is null until the first attach.
     */
    private var wxCodeObservable : Observable<String>? = null

    /**
     * Setup runs on every attach, so a re-attach registers a fresh WeChat observable and replaces
     * the presenter's userCallback.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        setupThirdPartyButtons()
        setupLoginObservers()
        setupClickListeners()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops WeChat codes from reaching this view and its activity after the view leaves the
        // window.
        EventBus.getInstance().unregister(WXEntryActivity.resultAction,wxCodeObservable)
    }

    private fun setupClickListeners() {
        findViewById<ImageButton>(com.pritevik.student.R.id.closeBtn).onClick {
            if(context is BaseActivity) {
                (context as BaseActivity).finish()
            }
        }
        // Caps password input at 16 characters; the login handler below reads this same field.
        findViewById<EditText>(com.pritevik.student.R.id.passwordEdit).filters = arrayOf(InputFilter.LengthFilter(16))

        // Checks run in order: empty username, empty password, then email or phone format. Each
        // failure shows a toast and returns before the presenter is called.
        findViewById<Button>(com.pritevik.student.R.id.loginBtn).onClick {
            TCAgent.onEvent(context, AnalyticsEvents.LOGIN_CLICK)
            val userName = findViewById<EmailAutoCompleteEditText>(com.pritevik.student.R.id.emailPhomeEdit).text.toString()
            val password = findViewById<EditText>(com.pritevik.student.R.id.passwordEdit).text.toString()
            if (TextUtils.isEmpty(userName)) {
                context.toast(R.string.du)
                return@onClick
            }
            if (TextUtils.isEmpty(password)) {
                context.toast(R.string.dy)
                return@onClick
            }
            if (!AccountHelper.isEmail(userName) && !AccountHelper.isPhoneNumber(userName)) {
                context.toast(R.string.e1)
                return@onClick
            }
            val presenter = (context as LoginActivity).presenter
            // The push registration ID and the device's ANDROID_ID are sent along with the
            // credentials, with ANDROID_ID passed as advertisingId.
            val pushToken = JPushInterface.getRegistrationID(context)
            val advertisingId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            presenter.login(userName, password, pushToken, advertisingId)
        }
        findViewById<TextView>(com.pritevik.student.R.id.registerLabel).onClick {
            if(context is LoginActivity) {
                (context as LoginActivity).showRegister()
            }
        }
        findViewById<TextView>(com.pritevik.student.R.id.forgetLabel).onClick {
            TCAgent.onEvent(context, AnalyticsEvents.FORGET_PASSWORD_CLICK)
            if(context is LoginActivity) {
                (context as LoginActivity).showForgetPassword()
            }
        }
    }

    private fun setupLoginObservers() {
        // Stores the user on the application, logs into IM with the application's stored token and
        // starts AmigoService. It then finishes the activity last, so the earlier steps still run
        // against a live context.
        loginPresenter.userCallback = { user ->
            val app = AmigoApplication.instance
            app.currentUser = user
            loginIm(user.id, AmigoApplication.instance.txUserToken)
            context.startService<AmigoService>()
            (context as BaseActivity).finish()
        }

        // WeChat auth codes posted by WXEntryActivity
        wxCodeObservable = EventBus.getInstance().register(WXEntryActivity.resultAction,String::class.java)

        // Each code shows the loading indicator. The first lambda passed to fetchAccessToken hides
        // it, and the second receives the token and open id, with a null openId sent as an empty
        // string.
        wxCodeObservable?.subscribe { code ->
            (context as BaseActivity).showLoading()
            fetchAccessToken(code,{ (context as BaseActivity).hideLoading() }, { accessToken, openId ->
                info("weixin accessToekn received     openId=>$openId")
                loginPresenter.loginWithOpenId(accessToken,WxConstants.platform, openId?: "")
            })
        }
    }

    private fun setupThirdPartyButtons() {
        findViewById<ImageButton>(com.pritevik.student.R.id.linkintBtn).onClick {
            TCAgent.onEvent(context,AnalyticsEvents.LINKEDIN_LOGIN_CLICK)
            // Requests LinkedIn authorization with the basic and extra permission scopes combined.
            LinkedInSessionManager.getInstance(context).authorize(context as LoginActivity, LinkedInScope.build(
                    LinkedInScope.basicPermission,
                    LinkedInScope.extraPermission
            ), object : ResultListener {
                // The profile fetch and login run from onCancel, using the session's access token;
                // the !! throws if the session holds no token.
                override fun onCancel() {
                    this@LoginViewContainer.info("linkedin get token : ${LinkedInSessionManager.getInstance(context).session.accessToken}")
                    LinkedInClient.INSTANCE.fetchUserInfo(LinkedInSessionManager.getInstance(context).session.accessToken!!,object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                            // Parses the body as JSON and takes its "id" field as the open id. A
                            // missing body or id makes the method return without calling the
                            // presenter.
                            val stoken = response?.body()?.string()?.let { AmigoRestApi.createObjectMapper().readTree(it)?.get("id")?.asText() } ?: return
                            this@LoginViewContainer.debug("linkedin get token : $stoken")
                            loginPresenter
                                    .loginWithOpenId(LinkedInSessionManager.getInstance(context).session.accessToken?.token,"linkedin", stoken)
                        }

                        override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                            throw UnsupportedOperationException()
                        }
                    })
                }

                override fun onResult(error: LinkedInError) {
                    context.toast(error.errorMessage!!)
                }
            }, true)
        }

        findViewById<ImageButton>(com.pritevik.student.R.id.sinaBtn).onClick {
            TCAgent.onEvent(context,AnalyticsEvents.WEIBO_LOGIN_CLICK)
            (context as BaseActivity).showLoading()
            // Loading is shown before the Weibo flow starts. The token's token and uid become the
            // access token and open id, and the second lambda hides loading.
            login(context as LoginActivity, { token ->
                info("sina weibo accessToken received")
                loginPresenter.loginWithOpenId(token.token, AppConfig.platform, token.uid)
            },{(context as BaseActivity).hideLoading()})
        }

        findViewById<ImageButton>(com.pritevik.student.R.id.wechatBtn).onClick {
            TCAgent.onEvent(context, AnalyticsEvents.WECHAT_LOGIN_CLICK)
            (context as BaseActivity).showLoading()
            // Loading stays visible until the hide lambda in the WeChat subscription set up in
            // setupLoginObservers runs.
            startWechatLogin(context)
        }

        // Registers the Facebook result handlers at attach time, before any button click. The
        // second lambda shows loading and logs in with the Facebook access token and an empty open
        // id, while the first lambda hides loading.
        FacebookLogin.FacebookLoginActions.logIn(this, this, context.applicationContext,
                { (context as BaseActivity).hideLoading() },
        {
            (context as BaseActivity).showLoading()
            loginPresenter.loginWithOpenId(it?.accessToken?.token,FacebookHolder.provider, "")
        })

        findViewById<ImageButton>(com.pritevik.student.R.id.facebookBtn).onClick {
            TCAgent.onEvent(context, AnalyticsEvents.FACEBOOK_LOGIN_CLICK)
            // The click only starts the Facebook flow; its results reach the handlers registered
            // above.
            FacebookLogin.FacebookLoginActions.logInWithFriends(this, this, context as LoginActivity)
        }
    }
}
