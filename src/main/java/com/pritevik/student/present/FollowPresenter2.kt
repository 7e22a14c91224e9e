/*
 * Presenter that runs follow and unfollow actions and loads friend lists through a
 * FriendRepository taken from the Dispatcher, and reports results through callback properties the
 * screen assigns. After each successful follow change it posts the user id on an EventBus channel,
 * and onAttached subscribes to that same channel, forwarding each posted id to onUid. Every
 * request is added to subscriptions and bound to the activity's DESTROY event, and failures go to
 * showError. Each call uses activity!!, so it needs an attached activity.
 */
package com.pritevik.student.present

import com.afollestad.materialdialogs.MaterialDialog
import com.pritevik.amigodata.repository.ActionBase
import com.pritevik.amigodata.bean.Friend
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.FriendRepository
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.MaterialDialogsKt
import com.pritevik.student.online.R
import com.trello.rxlifecycle.ActivityEvent
import rx.Observable

class FollowPresenter2 : BasePresenter() {
    /**
     * Lazy, so the Dispatcher is looked up on first use; touching this before an activity is set
     * throws on activity!!.
     */
    val circleServices by lazy {
        val pro = Dispatcher
        pro.getInstance(activity!!).getService(pro.getCircleActionServiceName()) as FriendRepository
    }

    companion object {
        /**
         * The event name joins the shared action prefix with a fixed suffix, and the private
         * setter lets only this class change it.
         */
        var notifyEventName = ActionBase.getActionPrefix() + "follow_user_notify"
            private set
    }

    /**
     * The default callbacks do nothing. The Boolean is the new follow state, false after unfollow
     * and true after follow, and the String is the response's msg text.
     */
    var onResult: (Boolean, String) -> Unit = { following, msg -> }

    var onUid: (String) -> Unit = { uid -> }

    var onFriendsLoaded: (ArrayList<Friend>) -> Unit = {}

    private var notifyObservable: Observable<String>? = null

    override fun onAttached() {
        //监听关注变化
        notifyObservable = EventBus.getInstance().register(notifyEventName, String::class.java)
        // The subscription ends when the activity is destroyed, so onUid is not called after that.
        notifyObservable?.let {
            it.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))?.subscribe { uid -> onUid(uid) }
        }
    }

    override fun detach() {
        super.detach()
        // Passes the observable stored in onAttached; if onAttached never ran this is null.
        EventBus.getInstance().unregister(notifyEventName, notifyObservable)
    }

    fun follow(userId: String, isFollow: Boolean) = runIfAttached {
        // isFollow means the user is already followed, so true takes the unfollow path, which asks
        // for confirmation first.
        if (isFollow) {
            // Ask for confirmation before unfollowing
            MaterialDialogsKt.materialAlert(activity!!, R.string.b7, null) {
                it.positiveText(R.string.b6)
                it.onPositive(MaterialDialog.SingleButtonCallback { dialog, action ->
                    activity!!.showLoading()
                    subscriptions.add(circleServices.unfollow(AccountHelper.getUserToken(activity!!), userId).compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY)).subscribe({ success ->
                        activity!!.hideLoading()
                        onResult(false, success.get("msg").asText())
                        // Posted only on success, which sends this presenter's own onUid the same
                        // id.
                        EventBus.getInstance().post(notifyEventName, userId)
                    }) { e ->
                        showError(e)
                    })
                })
                it.negativeText(R.string.ax)
            }.show()
        }
        else {
            // The loading indicator is hidden only in the success branch shown here.
            activity!!.showLoading()
            subscriptions.add(
                    circleServices.follow(AccountHelper.getUserToken(activity!!), userId).compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY)).subscribe({ success ->
                        activity!!.hideLoading()
                        onResult(true, success.get("msg").asText())
                        EventBus.getInstance().post(notifyEventName, userId)
                    }) { e ->
                        showError(e)
                    })
        }
    }

    fun loadFollowers(uid: String, isMine: Boolean) = runIfAttached {
        val token = AccountHelper.getUserToken(activity!!)
        subscriptions.add(
                circleServices.loadFollowers(token, uid, isMine).compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY)).subscribe({ list ->
                    onFriendsLoaded(list)
                }, { e -> showError(e) }))
    }

    fun loadFollowing(uid: String, isMine: Boolean) = runIfAttached {
        subscriptions.add(
                circleServices.loadFollowing(AccountHelper.getUserToken(activity!!), uid, isMine).compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY)).subscribe({ list ->
                    onFriendsLoaded(list)
                }, { e -> showError(e) }))
    }

    fun loadPagedFriends(page: String, isMine: Boolean) = runIfAttached {
        subscriptions.add(circleServices.findUsers(AccountHelper.getUserToken(activity!!), page, isMine).compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY)).subscribe({ list ->
            onFriendsLoaded(list)
        }, { e -> showError(e) }))
    }

    /**
     * Uses the caller's token rather than the one from AccountHelper.
     */
    fun loadNoteFriends(token: String, noteId: String, page: String) = runIfAttached {
        subscriptions.add(circleServices.loadJoinedUsers(token, noteId, page).compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY)).subscribe({ list ->
            onFriendsLoaded(list)
        }, { e -> showError(e) }))
    }
}
