/*
 * Presenter for account screens that sends login, registration, open-id login, version, banner and
 * email-code requests through a UserService and hands the results back through replaceable
 * callbacks. Each request subscribes to a service observable, binds it to the activity's DESTROY
 * event and stores the subscription in subscriptions. Logins and registrations do not return the
 * user to the caller; they post it on the user info event, which the subscription made in
 * onAttached forwards to userCallback. detach unregisters both event observables.
 */
package com.pritevik.student.present

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.pritevik.amigodata.bean.User
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.UserService
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.bumptech.glide.Glide
import com.trello.rxlifecycle.ActivityEvent
import org.jetbrains.anko.toast
import rx.Observable

class AccountPresenter : BasePresenter() {
    // shared preferences of the app
    private val prefsLazy: Lazy<SharedPreferences?> = lazy { activity?.getSharedPreferences(Constants.PrefKeys.prefName, Context.MODE_PRIVATE) }
    /**
     * Resolved from the current activity on first read; if activity is null at that moment, null
     * is cached for the presenter's lifetime and the later preference writes are skipped.
     */
    private val prefs by prefsLazy

    // user application services
    private val userServicesLazy = lazy { Dispatcher.AmigoDataProviderFactory.let { factory -> factory.getInstance(activity!!).getService(factory.getUserActionServiceName()) as UserService } }
    /**
     * Looked up once through the provider factory on first use; activity!! throws if no activity
     * is set at that point.
     */
    private val userServices: UserService by userServicesLazy

    /**
     * Kept so that detach can unregister the same observable instances that onAttached registered.
     */
    private var userObservable: Observable<User>? = null
    private var stringObservable: Observable<String>? = null
    /**
     * Callbacks start as no-op objects, so delivery works before a view assigns real handlers;
     * each one is read when its event arrives, so reassigning it takes effect at once.
     */
    var userCallback: (User) -> Unit = UserIgnoreAction
    var stringCallback: (String) -> Unit = StringIgnoreAction
    var updateCallback: (String, Int, String, String) -> Unit = UpdateIgnoreAction
    var messageCallback: (String) -> Unit = MessageIgnoreAction

    override fun onAttached() {
        // observe user info events
        userObservable = EventBus.getInstance().register(UserService.userInfoEvent(), User::class.java)
        // The lambda reads userCallback on each event, so a handler assigned after attach still
        // receives later users.
        userObservable?.subscribe({
            userCallback.invoke(it)
        })


        // observe string events
        stringObservable = EventBus.getInstance().register(UserService.stringEvent(), String::class.java)
        stringObservable?.subscribe({
            stringCallback.invoke(it)
        })
    }

    override fun detach() {
        super.detach()
        // Passes the exact observables stored in onAttached.
        EventBus.getInstance().unregister(UserService.userInfoEvent(), userObservable)
        EventBus.getInstance().unregister(UserService.stringEvent(), stringObservable)
    }


    /**
     * Login by user account
     */
    fun login(username: String, password: String, cid: String, deviceid: String) {
        runIfAttached {

            activity!!.showMessage(activity!!.getString(R.string.request_userinfor_doing))

            val observable = userServices.login(username, password, cid, deviceid)
            // bindUntilEvent(DESTROY) stops delivery when the activity reaches DESTROY.
            subscriptions.add(observable
                .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe( { result ->
                activity!!.hideLoading()
                // result is a pair: second holds the server message shown as a toast, and first
                // holds the User.
                activity!!.toast(result.second)
                // Posting on the user info event sends the user through onAttached's subscription
                // to userCallback rather than returning it here.
                EventBus.getInstance().post(UserService.userInfoEvent(), result.first)
            }, {
                    showError(it)
                }))
        }
    }



    /**
     * register by user account and password
     */
    fun register(username: String, password: String, vno: String, cid: String, deviceid: String, uname: String) {
        runIfAttached {
            activity!!.showLoading()
            val observable = userServices.register(username, password, vno, cid, deviceid, uname)
            subscriptions.add(observable
                .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe( { result ->
                    activity!!.hideLoading()

                    activity!!.toast(result.second)

                    // set the current user
                    EventBus.getInstance().post(UserService.userInfoEvent(), result.first)
                }, {
                    showError(it)
                }))
        }
    }

    /**
     * login by openid
     */
    fun loginWithOpenId(token: String?, platform: String?, openId: String) {
        runIfAttached {
            activity!!.showLoading()
            // Arguments reach the service in the order platform, token, openId, which differs from
            // this method's parameter order.
            val observable = userServices.loginByOpenId(platform, token, openId)
            subscriptions.add(observable.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe( {result ->
                    activity!!.hideLoading()
                    activity!!.toast(result.second)
                    // set the current user
                    EventBus.getInstance().post(UserService.userInfoEvent(), result.first)
                }, {
                    showError(it)
                }))
        }
    }

    /**
     * method to check application version
     */
    fun checkVersion() {
        runIfAttached {
            val observable = userServices.getVersion()
            // Failures go to ErrorIgnoreAction, so a failed check shows nothing.
            subscriptions.add(observable.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe( {
                    // check if the app version has updated
                    val currentVersion = AccountHelper.getVersionName(activity!!)
                    // When ver falls back to currentVersion, the strings match and no update is
                    // offered. Any other difference, newer or older, triggers the callback; for
                    // example, current 1.2 and server 1.3 gives updateCallback(url, isForced,
                    // desc, 1.3).
                    val newVersion = it.get("android").get("ver").asText(currentVersion)
                    if (newVersion != currentVersion) {
                        val url = it.get("android").get("url").asText()
                        // isForced falls back to 1 when the value cannot be read as an integer.
                        val isForced = it.get("android").get("isForced").asInt(1)
                        val desc = it.get("android").get("desc").asText()
                        updateCallback.invoke(url, isForced, desc, newVersion)
                    }
                }, ErrorIgnoreAction))
        }
    }





    /**
     * method to load the main banner
     */
    fun loadBanner() {
        runIfAttached {
            val observable = userServices.getSplashAd()
            subscriptions.add(observable.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    // save ad data to local
                    prefs?.edit()?.putString(Constants.PrefKeys.advertJsonKey, it.toString())?.apply()
                    // The raw ad JSON is saved under advertJsonKey before this line; the banner
                    // image is preloaded through Glide only when its URL is non-empty.
                    val bannerUrl = it.get("ad").get("banner").asText()
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        Glide.with(activity!!).load(bannerUrl).preload()
                    }
                }, BannerErrorIgnoreAction))
        }
    }

    /**
     * method to send email to service
     */
    fun sendEmail(email: String) {
        runIfAttached {
            // The response's msg field goes to messageCallback, and errors go to showError.
            val observable = userServices.sendRegisterCode(email)
            subscriptions.add(observable
                .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({messageNode ->
                    // set latest message
                    messageCallback.invoke(messageNode.get("msg").asText())
                }, {
                    showError(it)
                }))
        }
    }

}
