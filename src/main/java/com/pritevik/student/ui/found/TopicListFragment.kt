/*
 * Shows one category's topics in a paged list and opens a detail screen when a topic is tapped.
 * The presenter loads pages and hands them to onDataLoaded, which fills the adapter and decides
 * whether more pages may be requested. loadData turns append mode off so a load replaces the list,
 * while onLoadMore turns it on and pages from the adapter's last mtime. A topic-changed bus
 * subscription redraws the list, and both it and the presenter are released in onDestroyView.
 */
package com.pritevik.student.ui.found

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.pritevik.amigodata.bean.TopicList
import com.pritevik.amigodata.util.net.MemoryCache
import com.pritevik.amigodata.config2.DataKeys
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.student.R.id.recyclerView
import com.pritevik.student.R.id.refreshLayout
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.online.R
import com.pritevik.student.present.TopicPresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.adapter.TopicAdapter
import com.pritevik.student.ui.fragment.DataFragment
import com.pritevik.student.views.LoadMoreRecyclerview
import com.tendcloud.tenddata.TCAgent
import com.trello.rxlifecycle.ActivityEvent
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import rx.Observable

class TopicListFragment : DataFragment<TopicList>() {

    /**
     * Kept so that onDestroyView can unregister the same observable it registered.
     */
    private var topicObservable: Observable<String>? = null

    /**
     * Nothing here assigns it, and every call on it is null-safe, so scrolling does nothing while
     * it is null.
     */
    var floatingButton: FloatingActionButton? = null
        private set

    protected val adapter = TopicAdapter(this::onTopicClick)

    private val presenter = TopicPresenter()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing argument leaves typeId empty, and that empty value then goes into the cache
        // key and presenter requests.
        typeId = arguments?.getString(ARG_TYPE_ID) ?: ""

        subscribeToData()

        // Every item gets 6dp added above and below and 12dp added on each side, so two
        // neighbouring items end up 12dp apart vertically.
        view.find<LoadMoreRecyclerview>(recyclerView)
                .addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect?, view: View?,
                                                parent: RecyclerView?, state: RecyclerView.State?) {
                        if (outRect == null) return
                        outRect.bottom += activity.dip(6)
                        outRect.top += activity.dip(6)
                        outRect.left += activity.dip(12)
                        outRect.right += activity.dip(12)
                    }
                })

        view.find<LoadMoreRecyclerview>(recyclerView)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // A positive dy means the content scrolled up, so the button hides; a dy
                        // of 0 or less shows it again.
                        if (dy > 0) {
                            floatingButton?.hide()
                        } else {
                            floatingButton?.show()
                        }
                    }
                })

        restoreFromCache()
    }

    override fun createAdapter(): RecyclerView.Adapter<*> = adapter

    override fun loadData(refresh: Boolean) {
        // With append off, the next onDataLoaded result replaces the adapter's contents instead of
        // extending them.
        adapter.setAppend(false)
        presenter.loadTopics(typeId, "", refresh)
    }

    /**
     * typeId is formatted into the shared template, so each category has its own cache entry.
     */
    override fun getCacheKey(): String = String.format(MemoryCache.keyTopicListType, typeId)

    override fun onDataLoaded(items: TopicList?) {
        view.find<SwipeRefreshLayout>(refreshLayout).isRefreshing = false
        // The adapter is the subscriber and receives the topics list, or null when items is null.
        Observable.just(items?.topics).subscribe(adapter)
        // Loading more is allowed only while the adapter reports a full page, so a short page ends
        // paging.
        if (adapter.isFullPage()) {
            view.find<LoadMoreRecyclerview>(recyclerView).setLoadingMoreEnabled(true)
        } else {
            view.find<LoadMoreRecyclerview>(recyclerView).setLoadingMoreEnabled(false)
        }
    }

    override fun onLoadMore() {
        adapter.setAppend(true)
        // The last loaded mtime is the paging cursor, and refresh stays false for follow-up pages.
        presenter.loadTopics(typeId, adapter.getLastMtime(), false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getInstance().unregister(DataKeys.Event.TOPIC_CHANGED, topicObservable)
        presenter.detach()
    }

    private fun subscribeToData() {
        topicObservable = EventBus.getInstance().register(DataKeys.Event.TOPIC_CHANGED, String::class.java)
        // The subscription ends at the activity's DESTROY event, and the cast requires the host to
        // be a BaseActivity.
        topicObservable?.compose<Any>((context as BaseActivity).bindUntilEvent(ActivityEvent.DESTROY))
                ?.subscribe {
                    adapter.notifyDataSetChanged()
                }

        presenter.attach(context as BaseActivity)
        presenter.onTopicListLoaded = {
            onDataLoaded(it)
        }

        // Topics added under any other category id are ignored.
        presenter.onTopicAdded = { topic, cateId ->
            if (cateId == typeId) {
                adapter.addTopic(topic)
            }
        }
    }


    private fun onTopicClick(view: View?, position: Int) {
        TCAgent.onEvent(view?.context, AnalyticsEvents.TOPIC_CLICK)
        if (context is Activity) {
            val topic = adapter.getTopic(position)
            val iv = view?.find<ImageView>(R.id.dw)
            // The !! throws if the tapped view is null or has no such image.
            if (iv!!.visibility == View.VISIBLE) {
                // The shared-element name is a string resource formatted with the topic id.
                val p = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, iv, context.getString(R.string.fi, topic.id))
                context.startActivity(context.intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to adapter.getTopic(position).id), p.toBundle())
            } else {
                context.startActivity(context.intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to adapter.getTopic(position).id))
            }
        }
    }

    companion object {
        const val ARG_TYPE_ID = "arg_typeid"
    }

    /**
     * Set only in onActivityCreated, from the fragment arguments.
     */
    protected var typeId = ""
        private set
}
