/*
 * Blocks or unblocks a user through the FriendRepository service looked up from Dispatcher. The
 * activity shows its loading state while a request runs. Each call does nothing unless the
 * presenter is attached, and adds its subscription to the shared subscriptions. On success it
 * hides loading, toasts the response's "msg" text and reports through resultCallback; failures go
 * to showError.
 */
package com.pritevik.student.present

import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.FriendRepository
import com.pritevik.student.dialogs.AccountHelper

import org.jetbrains.anko.toast
import rx.functions.Action1

class FollowPresenter : BasePresenter() {
    /**
     * Receives true after a successful block and false after a successful unblock; it does
     * nothing until it is replaced.
     */
    var resultCallback: (Boolean) -> (Unit) = { };

    /** Ends the loading state when a request fails, before showError tells why. */
    private val errorAction = Action1<Throwable> { activity?.hideLoading() }

    override fun onAttached() {

    }

    /**
     * The first access needs an attached activity, because activity!! throws on null; the service
     * is then cached for the presenter's lifetime.
     */
    val circleServices: FriendRepository by lazy({
        val factory = Dispatcher
        var provider = factory.getInstance(activity!!);
        provider.getService(factory.getCircleActionServiceName()) as FriendRepository
    })

    fun block(uid: String) {
        runIfAttached {
            activity!!.showLoading()
            // The subscription is kept in subscriptions alongside the presenter's other requests.
            subscriptions.add(
                    circleServices.block(AccountHelper.getUserToken(activity!!), uid)
                            .subscribe({ res ->
                                activity!!.hideLoading()
                                // The response must contain a "msg" entry, since its text is shown
                                // directly.
                                activity!!.toast(res.get("msg").asText())
                                resultCallback.invoke(true)
                            }, { fail ->
                        showError(fail)
                    })
            )
        }
    }

    fun unblock(uid: String) {
        runIfAttached {
            activity!!.showLoading()
            subscriptions.add(
                    circleServices.unblock(AccountHelper.getUserToken(activity!!), uid)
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
