/*
 * Connects a screen to the topics service. Each load or action method calls the service with the
 * current user's token and ties the stream to the activity's destroy event. It stores the
 * subscription and hands the result to one of the callback properties, which the screen replaces.
 * Collect and create results are also posted on the event bus. onAttached listens on those same
 * keys, so this presenter hears them through onCollectChanged and onTopicAdded. detach unregisters
 * both streams and clears the subscriptions, so it must follow onAttached.
 */
package com.pritevik.student.present

import com.pritevik.amigodata.bean.Topic
import com.pritevik.amigodata.bean.TopicList
import com.pritevik.amigodata.bean.TopicType
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.TopicsService
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.ui.found.TopicDetailActivity
import com.trello.rxlifecycle.ActivityEvent
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast
import rx.Observable

class TopicPresenter : BasePresenter(){
    /**
     * Kept so detach can unregister the same observable that onAttached obtained.
     */
    private var subscribeCollectEvent: Observable<Pair<*, *>>? = null
    private var subscribeAddTopicEvent: Observable<Pair<*, *>>? = null

    /**
     * Resolved on first use, so activity must already be set by then; the looked-up service is
     * cast to TopicsService.
     */
    val topicServices: TopicsService by lazy {
        Dispatcher.getInstance(activity!!).getService(Dispatcher.getTopicsActionServiceName()) as TopicsService
    }
    /**
     * Default handlers do nothing, so results are dropped until the screen assigns its own.
     */
    var onTopicLoaded: (Topic) -> Unit = {}
    var onTopicListLoaded: (TopicList) -> Unit = {}
    var onCollectChanged: (Topic, Boolean) -> Unit = { t: Topic, b: Boolean ->  }
    var onTopicAdded: (Topic, String) -> Unit = { t: Topic, b: String ->  }
    var onTypeList: (List<TopicType>) -> Unit = { }
    /**
     * Sent as the second value of the first addTopicAction post; it stays empty unless the screen
     * assigns it.
     */
    var cateId : String = ""

    override fun onAttached() {
        // The casts below expect the (Topic, Boolean) pair that setCollected posts on this key.
        subscribeCollectEvent = EventBus.getInstance().register(TopicsService.collectTopicAction, Pair::class.java)
        subscribeCollectEvent?.subscribe {
            run {
                val topic = it.first as Topic
                val collect = it.second as Boolean
                onCollectChanged.invoke(topic, collect);
            }
        }

        // The casts below expect the (Topic, String) pairs that createTopic posts on this key.
        subscribeAddTopicEvent = EventBus.getInstance().register(TopicsService.addTopicAction, Pair::class.java)
        subscribeAddTopicEvent?.subscribe {
            run {
                val topic =it.first as Topic
                val cateId = it.second as String
                onTopicAdded.invoke(topic, cateId);
            }
        }
    }

    override fun detach() {
        super.detach()
        EventBus.getInstance().unregister(TopicsService.collectTopicAction, subscribeCollectEvent)
        EventBus.getInstance().unregister(TopicsService.addTopicAction, subscribeAddTopicEvent)
        // Cleared after both bus streams are unregistered, so no pending request can still deliver
        // to the callbacks.
        subscriptions.clear();
    }

    fun loadTopics(typeId: String, ctime: String, refresh: Boolean) {
        runIfAttached {
            // The token is read at call time, so a login change applies to the next request.
            subscriptions.add(topicServices.getTopicList(AccountHelper.getUserToken(activity!!), typeId, ctime, refresh)
                    .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({ onTopicListLoaded.invoke(it) },{ showError(it) }))
        }
    }

    /**
     * Results go to the same onTopicListLoaded callback as loadTopics, so the screen cannot tell
     * which call produced a list.
     */
    fun loadTopicsById(topicId: String) {
        runIfAttached {
            subscriptions.add(topicServices.getTopicListBySubject(AccountHelper.getUserToken(activity!!), topicId)
                    .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({ onTopicListLoaded.invoke(it) },{ showError(it) }))
        }
    }

    /**
     * collect is a string flag: "1" is posted as true and any other value as false.
     */
    fun setCollected(topic: Topic, collect: String) {
        runIfAttached {
            subscriptions.add(topicServices.collectTopic(AccountHelper.getUserToken(activity!!), topic.id, collect)
                    .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        activity!!.hideLoading();
                        // The success message is read as text from the response's msg field.
                        activity!!.toast(it.get("msg").asText())
                        // Listeners on collectTopicAction cast the second value to Boolean, so the
                        // "1" string flag is turned into one here.
                        EventBus.getInstance().post(TopicsService.collectTopicAction, Pair(topic, collect == "1"))
                    }, { showError(it) }));
        }
    }

    /**
     * The service result is a pair: the created Topic first and the message to show second.
     */
    fun createTopic(title: String?, typeId: String?, desc: String?, cover: String?) {
        runIfAttached {
            subscriptions.add(topicServices.addTopic(AccountHelper.getUserToken(activity!!), title, typeId, desc, cover)
                    .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        activity!!.hideLoading();
                        activity!!.toast(it.second)
                        // The new topic is posted twice on the text key, first paired with cateId,
                        // then with an empty string. Every onTopicAdded listener receives both,
                        // and while cateId is still empty the two pairs are identical.
                        EventBus.getInstance().post(TopicsService.addTopicAction, Pair(it.first, cateId))
                        EventBus.getInstance().post(TopicsService.addTopicAction, Pair(it.first, ""))
                        // Opens the detail screen for the new topic's id, then finishes the
                        // current activity.
                        activity!!.startActivity((activity!!.intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to it.first.id)))
                        activity!!.finish()
                    }, { showError(it) }));
        }
    }

    /**
     * force is passed straight to the service; results reach onTypeList.
     */
    fun loadTopicTypes(force : Boolean) {
        runIfAttached {
            subscriptions.add(topicServices.getTopicTypes(AccountHelper.getUserToken(activity!!), force)
                    .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({ onTypeList.invoke(it) },{ showError(it) }))
        }
    }

    /**
     * ctime may be null and is passed on unchanged.
     */
    fun loadCollectedTopics(ctime: String?) {
        runIfAttached {
            subscriptions.add(topicServices.getCollectTopicList(AccountHelper.getUserToken(activity!!), ctime)
                    .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({ onTopicListLoaded.invoke(it) },{ showError(it) }))
        }
    }

    /**
     * ctime defaults to an empty string when the caller omits it.
     */
    fun getUserTopics(userId: String?, ctime : String ="") {
        runIfAttached {
            subscriptions.add(topicServices.getUserTopicList(AccountHelper.getUserToken(activity!!), userId, ctime)
                    .compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({ onTopicListLoaded.invoke(it) },{ showError(it) }))
        }
    }
}
