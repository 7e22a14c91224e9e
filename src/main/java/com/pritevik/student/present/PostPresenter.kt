/*
 * Connects post screens to a TopicsService taken lazily from the Dispatcher and hands results to
 * view-supplied callback properties. onAttached subscribes to the delete, update and add post
 * actions on the EventBus. Changes made by togglePraise, deletePost and publishPost are posted on
 * those actions, so they come back through onPostDeleted, onPostUpdated and onPostAdded. detach
 * releases the three registrations. Each request runs only while attached, is kept in
 * subscriptions, and is bound to the activity's DESTROY event.
 */
package com.pritevik.student.present

import com.afollestad.materialdialogs.MaterialDialog
import com.pritevik.amigodata.bean.Post
import com.pritevik.amigodata.bean.PostList
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.TopicsService
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.MaterialDialogsKt
import com.pritevik.student.online.R
import com.pritevik.student.ui.main.LoginActivity
import com.fasterxml.jackson.databind.JsonNode
import com.trello.rxlifecycle.ActivityEvent
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import rx.Observable

class PostPresenter : BasePresenter() {

    /**
     * The first access needs a non-null activity, or the !! throws. After that the service is
     * cached for the life of the presenter, even if it is attached to another activity later.
     */
    val topicServices: TopicsService by lazy {
        Dispatcher.getInstance(activity!!).getService(Dispatcher.getTopicsActionServiceName()) as TopicsService
    }

    /**
     * The three observables are kept so that detach can hand the same instances back to unregister
     * under the action keys they were registered with.
     */
    private var postIdObservable: Observable<String>? = null
    private var updatedPostObservable: Observable<Post>?  = null
    private var newPostObservable: Observable<Post>? = null

    /**
     * Each callback defaults to a no-op, so a view that sets none of them silently drops that
     * result.
     */
    var onPostAdded: (Post) -> (Unit) = {}

    var onPostDeleted: (String) -> (Unit) = {}

    var onPostLoaded: (Post) -> (Unit) = {}

    var onPostUpdated: (Post) -> (Unit) = {}

    var onPostListReceived: (PostList) -> (Unit) = {}

    override fun onAttached() {
        postIdObservable = EventBus.getInstance().register(TopicsService.deletePostAction, String::class.java)
        postIdObservable?.compose<String>((activity!!).bindUntilEvent(ActivityEvent.DESTROY))?.
                subscribe { onPostDeleted(it) }
        updatedPostObservable = EventBus.getInstance().register(TopicsService.updatePostAction,
                Post::class.java)
        updatedPostObservable?.compose<Post>(activity!!.bindUntilEvent(ActivityEvent.DESTROY))?.
                subscribe { onPostUpdated(it) }
        newPostObservable = EventBus.getInstance().register(TopicsService.addPostAction,
                Post::class.java)
        // Unlike the two subscriptions above, this one is not composed with bindUntilEvent.
        newPostObservable?.subscribe { onPostAdded(it) }
    }

    /**
     * super.detach runs first. Then the three registrations made in onAttached are released with
     * the same action keys.
     */
    override fun detach() {
        super.detach()
        EventBus.getInstance().unregister(TopicsService.deletePostAction,
                postIdObservable)
        EventBus.getInstance().unregister(TopicsService.updatePostAction,
                updatedPostObservable)
        EventBus.getInstance().unregister(TopicsService.addPostAction,
                newPostObservable)
    }

    /**
     * ctime and position are passed through unchanged to getPosts. The list goes to
     * onPostListReceived, and failures go to showError.
     */
    fun loadPosts(topicId: String, ctime: String, position: Boolean) {
        runIfAttached {
            subscriptions.add(topicServices.getPosts(AccountHelper.getUserToken(activity!!), topicId, ctime, position).
                    compose<PostList>(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        onPostListReceived(it)
                    }) {
                        showError(it)
                    })
        }
    }

    fun togglePraise(post: Post) {
        runIfAttached {
            // A logged-out user is sent to LoginActivity and no request is made.
            if (AccountHelper.isLogin(activity!!)) {
                activity!!. showLoading()
                subscriptions.add(topicServices.togglePraisePost(AccountHelper.getUserToken(activity!!), post.id).
                        compose<JsonNode>(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe({
                            activity!!.hideLoading()
                            // The praise flag toggles between "1" and "0". Any value other than
                            // "1" becomes "1".
                            post.parised = if (post.parised == "1") "0" else "1"
                            // The count follows the new flag. For example, flag "0" with count "5"
                            // becomes flag "1" with count "6", and flag "1" with count "6" becomes
                            // flag "0" with count "5".
                            post.parisecount = if (post.parised == "1") (Integer.parseInt(post.parisecount) + 1).toString() else (Integer.parseInt(post.parisecount) -1).toString()
                            // This presenter also observes updatePostAction, so the changed post
                            // comes back through onPostUpdated.
                            EventBus.getInstance().post(TopicsService.updatePostAction, post)
                        }) {
                            showError(it)
                        })
            } else {
                activity!!. startActivity<LoginActivity>()
            }

        }
    }
    fun deletePost(id: String) {
        runIfAttached {
            // A confirmation alert is shown first. Dismissing it with the negative button sends
            // nothing.
            MaterialDialogsKt.materialAlert(activity!!, R.string.bj, null) {
                it.positiveText(R.string.b6)
                // The delete request is sent only from the positive button's callback.
                it.onPositive(MaterialDialog.SingleButtonCallback { materialDialog, dialogAction ->
                    activity!!. showLoading()
                    // The token is read through the dialog's context rather than the activity.
                    subscriptions.add(topicServices.deletePost(AccountHelper.getUserToken(materialDialog.context), id).
                            compose<JsonNode>(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe({ success ->
                                activity!!.hideLoading()
                                // The toast shows the "msg" text field of the JSON response.
                                activity!!.toast(success.get("msg").asText())
                                // The deleted id is sent on deletePostAction, which onAttached routes to
                                // onPostDeleted.
                                EventBus.getInstance().post(TopicsService.deletePostAction, id)
                            }) {
                                showError(it)
                            })
                })
                it.negativeText(R.string.ax)
            }.show()
        }
    }
    /**
     * The service emits a pair of the created post and a message text. title may be null.
     */
    fun publishPost(title: String?, content: String, photos: List<String>) {
        runIfAttached {
            subscriptions.add(topicServices.addPost(AccountHelper.getUserToken(activity!!),
                    title, content, photos).
                    compose<Pair<Post, String>>(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        activity!!. hideLoading()
                        activity!!.toast(it.second)
                        // The new post is posted before finish so that observers of addPostAction
                        // receive it.
                        EventBus.getInstance().post(TopicsService.addPostAction, it.first)
                        // The activity closes only after a successful publish. On failure it stays
                        // open with the error shown.
                        activity!!.finish()
                    }) {
                        showError(it)
                    })
        }
    }
    /**
     * Works like loadPosts but calls getUserPosts with sign in place of ctime. It delivers to the
     * same onPostListReceived, so the view cannot tell which request a list came from.
     */
    fun refreshPosts(topicId: String?, sign: String?, position: Boolean) {
        runIfAttached {
            subscriptions.add(topicServices.getUserPosts(AccountHelper.getUserToken(activity!!), topicId, sign, position).
                    compose<PostList>(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        onPostListReceived(it)
                    }, {
                        // errors are ignored here
                    }))
        }
    }
}
