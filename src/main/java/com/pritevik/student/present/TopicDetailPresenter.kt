/*
 * Loads a topic and its posts in one combined request and hands each part to the matching
 * sub-presenter given at construction. zip pairs the topic with its post list, the pipeline ends
 * at the activity's DESTROY event, and an error from either request goes to showError.
 */
package com.pritevik.student.present

import com.pritevik.amigodata.bean.PostList
import com.pritevik.amigodata.bean.Topic
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.TopicsService
import com.pritevik.student.dialogs.AccountHelper
import com.trello.rxlifecycle.ActivityEvent
import rx.Observable
import rx.functions.Func2

class TopicDetailPresenter(val topicPresenter : TopicPresenter, val postPresenter : PostPresenter) : BasePresenter() {
	private val topicServices : TopicsService by lazy {
		Dispatcher.getInstance(activity!!).getService(Dispatcher.getTopicsActionServiceName()) as TopicsService
	}

	override fun onAttached() {}

	fun loadTopicAndPosts(topicId: String, ctime : String, simple: Boolean) = runIfAttached {
		val getTopic = topicServices.getTopic(AccountHelper.getUserToken(activity!!), topicId, simple)
		val getPosts = topicServices.getPosts(AccountHelper.getUserToken(activity!!), topicId, ctime, simple)
		Observable.zip(getTopic, getPosts, Func2 { topic: Topic, posts: PostList -> Pair(topic, posts) })
				.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe({
			// Posts are forwarded only when non-null, and before the topic, so postPresenter has
			// its list before topicPresenter is notified.
			if (it.second != null) {
				postPresenter.onPostListReceived(it.second)
			}
			topicPresenter.onTopicLoaded(it.first)
		}, { showError(it) })
	}
}
