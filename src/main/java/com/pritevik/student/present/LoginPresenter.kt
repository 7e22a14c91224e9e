/*
 * Drives password recovery: one request sends a reset code for a login, a second submits that code
 * with a new password and login. Each request is wrapped in runIfAttached, shows the loading
 * indicator, and on success hides it, toasts the response's "msg" field and fires a caller-set
 * callback. Errors go to showError, and every subscription joins the shared subscriptions set.
 */
package com.pritevik.student.present

import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.UserService
import org.jetbrains.anko.toast

class LoginPresenter : BasePresenter() {
    override fun onAttached() {}
    /**
     * Resolved on first use, so activity must already be non-null then or the !! throws.
     */
    val userServices by lazy { Dispatcher.getInstance(activity!!).getService(Dispatcher.getUserActionServiceName()) as UserService }

    /**
     * Both callbacks default to no-ops, so a caller that sets neither still gets the toast.
     */
    var onCodeSent: () -> Unit = {}
    var onPasswordReset: () -> Unit = {}

    fun sendResetCode(login: String) = runIfAttached {
        activity!!.showLoading()
        subscriptions.add(
                userServices.sendForgotPasswordCode(login)
                        .subscribe({
                            activity!!.hideLoading()
                            activity!!.toast(it["msg"].asText())
                            onCodeSent()
                        }, { showError(it) }))
    }

    fun resetPassword(code: String?, password: String?, login: String?) = runIfAttached {
        activity!!.showLoading()
        subscriptions.add(userServices.resetPassword(code, password, login)
                .subscribe({
                    activity!!.hideLoading()
                    activity!!.toast(it["msg"].asText())
                    onPasswordReset()
                }, { showError(it) }))
    }
}
