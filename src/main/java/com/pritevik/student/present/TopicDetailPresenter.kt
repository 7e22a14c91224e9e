package com.pritevik.student.present

import com.pritevik.amigodata.actions.TopicsServices
import com.pritevik.amigodata.provider.AmigoDataProvider
import com.pritevik.student.dialogs.AccountHelper
import com.trello.rxlifecycle.ActivityEvent
import rx.Observable

class TopicDetailPresenter(val topicPreseneter : TopicPresenter, val postPresenter : PostPresenter) : BasePresenter() {
	private val topicServices : TopicsServices by lazy {
		AmigoDataProvider.factory.getProvider(activity!!).getAction(AmigoDataProvider.factory.topicServicesKey) as TopicsServices
	}

	override fun onAttached() {}

	/**
	 * Does nothing unless attached. ctime goes only to the posts request.
	 */
	fun loadTopicAndPosts(topicId: String, ctime : String, simple: Boolean) = runIfAttached {
		val getTopic = topicServices.getTopic(AccountHelper.CurrentUser.sessionKey(activity!!), topicId, simple)
		val getPosts = topicServices.getPosts(AccountHelper.CurrentUser.sessionKey(activity!!), topicId, ctime, simple)
		// zip waits for both the topic and the posts, and fails as a whole if either request
		// fails.
		Observable.zip(getTopic, getPosts, { topic, posts -> Pair(topic, posts) })
				.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe({
			// A null post list is skipped, but the topic is still forwarded.
			if (it.second != null) {
				postPresenter.onPostListReceived(it.second)
			}
			topicPreseneter.onTopicClick(it.first)
		}, { showError(it) })
	}
}
