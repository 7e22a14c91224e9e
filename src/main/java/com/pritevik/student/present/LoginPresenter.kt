package com.pritevik.student.present

import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.UserService
import org.jetbrains.anko.toast

class LoginPresenter : BasePresenter() {
    override fun onAttached() {}
    /**
     * Resolved lazily on first use, so an activity must be attached by then; the same service is
     * then kept for the presenter's lifetime.
     */
    val userServices by lazy { Dispatcher.getInstance(activity!!).getService(Dispatcher.getUserActionServiceName()) as UserService }

    var onLoginSuccess: () -> Unit = {}
    var onRegisterSuccess: () -> Unit = {}

    fun login(login: String) = runIfAttached {
        activity!!.showLoading()
        // Held in subscriptions rather than bound to activity destruction, unlike the post detail
        // load.
        subscriptions.add(
                userServices.sendForgotPasswordCode(login)
                        .subscribe({
                            activity!!.hideLoading()
                            activity!!.toast(it["msg"].asText())
                            onLoginSuccess()
                        }, { showError(it) }))
    }

    fun register(account: String?, password: String?, code: String?) = runIfAttached {
        activity!!.showLoading()
        subscriptions.add(userServices.resetPassword(account, password, code)
                .subscribe({
                    activity!!.hideLoading()
                    activity!!.toast(it["msg"].asText())
                    onRegisterSuccess()
                }, { showError(it) }))
    }
}
