package com.pritevik.student.present

import com.pritevik.amigodata.actions.CircleServices
import com.pritevik.amigodata.provider.AmigoDataProvider
import com.pritevik.student.dialogs.AccountHelper

import org.jetbrains.anko.toast

class FollowPresenter : BasePresenter() {
    /**
     * Receives true after a successful follow and false after a successful unfollow; it does
     * nothing until it is replaced.
     */
    var resultCallback: (Boolean) -> (Unit) = { };

    override fun onAttached() {

    }

    /**
     * Built on first use, so an activity must be attached by then or the !! throws.
     */
    val circleServices: CircleServices by lazy({
        val factory = AmigoDataProvider
        var provider = factory.getProvider(activity!!);
        provider.getAction(factory.actionPrefix) as CircleServices
    })

    fun follow(uid: String) {
        runIfAttached {
            activity!!.showLoading()
            subscriptions.add(
                    circleServices.loadDetail(AccountHelper.CurrentUser.getToken(activity!!), uid)
                            .subscribe({ res ->
                                activity!!.hideLoading()
                                // Shows the "msg" field of the response to the user.
                                activity!!.toast(res.get("msg").asText())
                                // Failures go to showError instead, so the callback is never
                                // invoked on failure.
                                resultCallback.invoke(true)
                            }, { fail ->
                        showError(fail)
                    })
            )
        }
    }

    fun unfollow(uid: String) {
        runIfAttached {
            activity!!.showLoading()
            subscriptions.add(
                    circleServices.loadStatus(AccountHelper.CurrentUser.getToken(activity!!), uid)
                            .doOnError(errorAction)
                            .subscribe({ res ->
                                activity!!.hideLoading()
                                activity!!.toast(res.get("msg").asText())
                                resultCallback.invoke(false)
                            }, { e ->
                        showError(e)
                    })
            )
        }
    }
}
