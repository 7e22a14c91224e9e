/*
 * Loads, adds and deletes comments on a post through TopicsService, and hands results to callbacks
 * the view assigns. Adding or deleting a comment succeeds first, then the comment or the (post id,
 * comment id) pair is posted to EventBus. onAttached subscribes to those same two actions, so
 * commentCallback and actionCallback fire for this presenter's own changes and for changes posted
 * anywhere else. Set post before deleting, and detach unregisters both streams after the base
 * detach.
 */
package com.pritevik.student.present

import com.afollestad.materialdialogs.MaterialDialog
import com.pritevik.amigodata.bean.Comment
import com.pritevik.amigodata.bean.Post
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.TopicsService
import com.pritevik.student.AmigoApplication
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.MaterialDialogsKt
import com.pritevik.student.online.R
import com.trello.rxlifecycle.ActivityEvent
import org.jetbrains.anko.toast
import rx.Observable
import rx.functions.Action1

/**
 * 评论列表获取
 */

class CommentPresenter : BasePresenter() {
    /**
     * Error handler for comment loading: a failed load is swallowed, so resultCallback is simply
     * not called.
     */
    private object IgnoreErrors : Action1<Throwable> {
        override fun call(e: Throwable?) {
        }

    }

    /**
     * Default callbacks do nothing, so results and events that arrive before the view assigns its
     * own are dropped instead of crashing.
     */
    private object NoopResultCallback : (Pair<ArrayList<Comment>, String>) -> Unit {
        override fun invoke(p1: Pair<ArrayList<Comment>, String>) {
        }
    }

    private object NoopCommentCallback : (Comment) -> Unit {
        override fun invoke(p1: Comment) {
        }
    }

    private object NoopActionCallback : (String, String) -> Unit {
        override fun invoke(p1: String, p2: String) {
        }

    }

    /**
     * Resolved on first use of topicServices, so activity must be non-null at that moment or the
     * !! throws.
     */
    private val topicServicesLazy: Lazy<TopicsService> = lazy {
        Dispatcher.getInstance(activity!!).getService(Dispatcher.getTopicsActionServiceName()) as TopicsService
    }
    private val topicServices: TopicsService by topicServicesLazy
    var resultCallback: (Pair<ArrayList<Comment>, String>) -> Unit = NoopResultCallback
    var commentCallback: (Comment) -> Unit = NoopCommentCallback
    var actionCallback: (String, String) -> Unit = NoopActionCallback

    //当前评论所属的动态
    var post: Post? = null
    /**
     * Kept so that detach can pass the same observables back to EventBus.unregister.
     */
    private var eventStream: Observable<Pair<*, *>>? = null
    private var commentStream: Observable<Comment>? = null

    override fun onAttached() {
        commentStream = EventBus.getInstance().register(TopicsService.addCommentAction, Comment::class.java)
        commentStream?.subscribe {
            commentCallback.invoke(it)
        }
        eventStream = EventBus.getInstance().register(TopicsService.deleteCommentAction, Pair::class.java)
        eventStream?.subscribe {
            // deleteComment posts the pair as (post id, comment id), so both casts to String hold
            // for events from it.
            actionCallback.invoke(it.first as String, it.second as String)
        }
    }

    override fun detach() {
        super.detach()
        EventBus.getInstance().unregister(TopicsService.addCommentAction, commentStream)
        EventBus.getInstance().unregister(TopicsService.deleteCommentAction, eventStream)
    }

    fun loadComments(postId: String, ctime: String, refresh: Boolean) {
        runIfAttached {
            // ctime and refresh are passed straight to the service for paging, and the result pair
            // goes to resultCallback unchanged; the stream ends when the activity reaches DESTROY.
            subscriptions.add(topicServices
                    .getComments(AccountHelper.getUserToken(activity!!), postId, ctime, refresh)
                    .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        resultCallback.invoke(it)
                    }, IgnoreErrors))
        }
    }

    fun addComment(postId: String?, atUid: String, content: String) {
        runIfAttached {
            activity!!.showLoading()
            subscriptions.add(topicServices.addComment(AccountHelper.getUserToken(activity!!), postId, atUid, content)
                    .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        activity!!.hideLoading()
                        // The second value of the result is the message text shown to the user.
                        activity!!.toast(it.second)
                        // The current user is attached to the returned comment before it is
                        // broadcast, so listeners, including this presenter's commentCallback, can
                        // show its author.
                        it.first.user = AmigoApplication.instance.currentUser
                        //数据变更，通知其他地方更新
                        EventBus.getInstance().post(TopicsService.addCommentAction, it.first)
                    }, {
                        showError(it)
                    }))

        }
    }

    fun deleteComment(commentId: String) {
        runIfAttached {
            // Deletion starts only after the user confirms in the alert, and the negative button
            // does nothing.
            MaterialDialogsKt.materialAlert(activity!!, R.string.b5, null) {
                // 对话框内容、确认回调与取消按钮
                it.positiveText(R.string.b6)
                it.onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                    activity!!.showLoading()
                    subscriptions.add(topicServices.deleteComment(AccountHelper.getUserToken(activity!!), commentId)
                            .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe({
                                activity!!.hideLoading()
                                activity!!.toast(it.get("msg").asText())
                                // Listeners receive (post id, comment id), so set post first so
                                // that the first value identifies the owning post.
                                EventBus.getInstance().post(TopicsService.deleteCommentAction, Pair(post?.id ?: "", commentId))
                            }, {
                                showError(it)
                            }))
                })
                it.negativeText(R.string.ax)
            }.show()
        }
    }


}
