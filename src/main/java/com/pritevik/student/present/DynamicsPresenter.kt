/*
 * Loads pages of dynamics from the FriendRepository service, either the general feed or one
 * user's, and hands each page to resultCallback. Both loaders run inside runIfAttached, pass the
 * user token, end when the activity reaches DESTROY and drop errors without notice. Nothing is set
 * up on attach, so resultCallback must be assigned before loading.
 */
package com.pritevik.student.present

import com.pritevik.amigodata.bean.Dynamic
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.FriendRepository
import com.pritevik.student.dialogs.AccountHelper
import com.trello.rxlifecycle.ActivityEvent
import rx.functions.Action1

/**
 * 获取动态列表
 */


class DynamicsPresenter : BasePresenter() {
    private object IgnoreDynamicsErrors : Action1<Throwable> {
        override fun call(e: Throwable?) {
        }

    }

    private object IgnoreUserDynamicsErrors : Action1<Throwable> {
        override fun call(e: Throwable?) {
        }

    }

    /**
     * Default result handler that ignores pages until the view supplies its own.
     */
    private object NoopDynamicsCallback : (Pair<ArrayList<Dynamic>, String>) -> Unit {
        override fun invoke(p1: Pair<ArrayList<Dynamic>, String>) {
        }

    }

    /**
     * Looked up on first use, so activity must be non-null at that moment.
     */
    private val circleServicesLazy: Lazy<FriendRepository> = lazy {
        Dispatcher.getInstance(activity!!).getService(Dispatcher.getCircleActionServiceName()) as FriendRepository
    }
    private val circleServices: FriendRepository by circleServicesLazy
    var resultCallback: (Pair<ArrayList<Dynamic>, String>) -> Unit = NoopDynamicsCallback

    /**
     * Nothing is subscribed here, and loading starts only through the two explicit loaders.
     */
    override fun onAttached() {

    }

    fun loadDynamicsBefore(ctime: String, refresh: Boolean) {
        runIfAttached {
            subscriptions.add(circleServices
                    .loadDynamics(AccountHelper.getUserToken(activity!!), ctime, refresh)
                    .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        resultCallback.invoke(it)
                    }, IgnoreDynamicsErrors))
        }
    }

    fun loadUserDynamics(uid: String, ctime: String, refresh: Boolean) {
        runIfAttached {
            // Pages the same way as loadDynamicsBefore, but only for uid. Both loaders share
            // resultCallback, so the view cannot tell which loader produced a page.
            subscriptions.add(circleServices
                    .loadUserDynamics(AccountHelper.getUserToken(activity!!), uid, ctime, refresh)
                    .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        resultCallback.invoke(it)
                    }, IgnoreUserDynamicsErrors))
        }
    }
}
