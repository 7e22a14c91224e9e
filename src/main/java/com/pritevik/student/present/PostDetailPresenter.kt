/*
 * Loads one post with a page of its comments and splits the result between two other presenters.
 * Both requests run together and are paired by zip, so nothing is delivered until both have
 * answered. The post goes to postPresenter and the comments pair to commentsPresenter. The stream
 * is bound to the activity's DESTROY event, and any failure of either request goes to showError.
 */
package com.pritevik.student.present

import com.pritevik.amigodata.bean.Comment
import com.pritevik.amigodata.bean.Post
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.TopicsService
import com.pritevik.student.dialogs.AccountHelper
import com.trello.rxlifecycle.ActivityEvent
import rx.Observable
import rx.functions.Func2

class PostDetailPresenter(val postPresenter: PostPresenter, val commentsPresenter: CommentPresenter) : BasePresenter() {
    override fun onAttached() {}
    /**
     * Looked up lazily on first use, which needs an attached activity or the !! throws.
     */
    private val topicServices by lazy { Dispatcher.getInstance(activity!!).getService(Dispatcher.getTopicsActionServiceName()) as TopicsService }

    fun loadComments(postId: String, ctime: String, refresh: Boolean) = runIfAttached {
        // Both requests carry the same user token read from the activity, and an error in either
        // ends the zipped stream at the error handler.
        Observable.zip(topicServices.getPost(AccountHelper.getUserToken(activity!!), postId),
                topicServices.getComments(AccountHelper.getUserToken(activity!!), postId, ctime, refresh),
                Func2 { post: Post, comments: Pair<ArrayList<Comment>, String> -> Pair(post, comments) })
                .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({ result ->
                    // update postList post
                    postPresenter.onPostLoaded(result.first)

                    // display comments list
                    commentsPresenter.resultCallback(result.second)
                }, { e -> showError(e) })
    }
}
