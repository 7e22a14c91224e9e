/*
 * Shows one category's topics in a recycler view, building on the cache-backed list base class for
 * refresh, paging and a cached first display. On attach it wires a TopicPresenter whose callbacks
 * put loaded pages into the adapter and insert newly created topics of the same category. It also
 * listens for avatar-refresh bus events to redraw rows, adds item spacing, and hides the add-topic
 * button while scrolling down, then loads from cache. loadData replaces the list and onLoadMore
 * appends after the adapter's last mtime; both need a non-null typeId. On detach the bus
 * subscription and the presenter are released.
 */
package com.pritevik.student.ui.found

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.pritevik.amigodata.bean.TopicList
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.util.net.MemoryCache
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.config2.DataKeys
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.online.R
import com.pritevik.student.present.TopicPresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.adapter.TopicAdapter
import com.pritevik.student.ui.main.CacheListViewContainer
import com.pritevik.student.views.LoadMoreRecyclerview
import com.tendcloud.tenddata.TCAgent
import com.trello.rxlifecycle.ActivityEvent
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import rx.Observable
import rx.functions.Action1

open class FoundChildListViewContainer(context: Context, val typeId: String?) : CacheListViewContainer<TopicList>(context) {


    /**
     * Row clicks reach onTopicClick with the clicked row view and its adapter position.
     */
    protected val adapter = TopicAdapter { view: View?, position: Int ->
        onTopicClick(view, position)
    }

    protected val topicPresenter = TopicPresenter()
    /**
     * Kept so onDetachedFromWindow can unregister the same observable that bindPresenter
     * registered.
     */
    protected var refreshPhotoOb: Observable<String?>? = null
    /**
     * Assigned from outside; while it is null, scrolling changes no button.
     */
    var addTopicButton: FloatingActionButton? = null
    /**
     * Each added ItemDecoration adds its own offsets, so adding one on every re-attach would keep
     * widening the gaps; this flag limits it to the first attach.
     */
    private var decorationAdded = false


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (Constants.DefaultValues.debugEnabled) {
            Log.d("FoundChildListViewContainer", "onAttachedToWindow $typeId  in time " + System.currentTimeMillis())
        }



        // Presenter callbacks are set before any loading starts, so results have somewhere to go.
        bindPresenter()

        if (!decorationAdded) (findViewById(R.id.recyclerView) as LoadMoreRecyclerview).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(rect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
                if (rect != null) {
                    // Each item gets 6dp above and below, so two neighbouring items end up 12dp
                    // apart, with 12dp on either side.
                    rect.bottom += context.dip(6)
                    rect.top += context.dip(6)
                    rect.left += context.dip(12)
                    rect.right += context.dip(12)
                }
            }
        })
        decorationAdded = true


        (findViewById(R.id.recyclerView) as LoadMoreRecyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // A positive dy means the list is scrolling toward later items; zero or negative
                // dy shows the button again.
                if (dy > 0) {
                    addTopicButton?.hide()
                } else {
                    addTopicButton?.show()
                }
            }

        })

        loadFromCache()
    }

    private fun bindPresenter() {
        refreshPhotoOb = EventBus.getInstance().register(DataKeys.REFRESH_AVATAR, String::class.java)
        // Ends at the hosting activity's DESTROY event as well as on detach; the payload is
        // ignored and every row is redrawn.
        refreshPhotoOb?.compose((context as BaseActivity).bindUntilEvent(ActivityEvent.DESTROY))?.subscribe(Action1 {
            adapter.notifyDataSetChanged()
        })



        // The context is cast to BaseActivity, so this container only works inside one.
        topicPresenter.attach(context as BaseActivity)
        topicPresenter.onTopicListLoaded = { topicList: TopicList ->
            onDataLoaded(topicList)
        }

        // A newly created topic is added only to the container whose typeId matches its
        // category.
        topicPresenter.onTopicAdded = { topic, cateId ->
            if (cateId == typeId) {
                adapter.addTopic(topic)
            }

        }
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (Constants.DefaultValues.debugEnabled) {
            Log.d("FoundChildListViewContainer", "onDetachedFromWindow $typeId " + " in time " + System.currentTimeMillis())
        }

        // Pairs with the registration in bindPresenter, which runs again on the next attach.
        EventBus.getInstance().unregister(DataKeys.REFRESH_AVATAR, refreshPhotoOb)
        topicPresenter.detach()
    }


    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> = adapter


    override fun loadData(refresh: Boolean) {
        // Non-append mode, so the next result replaces the list instead of extending it.
        adapter.setAppend(false)
        // typeId!! throws if the container was built with a null typeId.
        topicPresenter.loadTopics(typeId!!, "", refresh)
    }


    override fun onDataLoaded(list: TopicList?) {
        (findViewById(R.id.refreshLayout) as SwipeRefreshLayout).isRefreshing = false

        // Emits the topics once into the adapter as subscriber; paging is enabled afterwards only
        // when the adapter reports a full page.
        Observable.just(list?.topics).subscribe(adapter)
        (findViewById(R.id.recyclerView) as LoadMoreRecyclerview).setLoadingMoreEnabled(adapter.isFullPage())
    }


    override fun onLoadMore() {
        adapter.setAppend(true)
        // Append mode with the adapter's last mtime as the cursor, so the next page continues
        // after the last shown topic.
        topicPresenter.loadTopics(typeId!!, adapter.lastMtime, false)
    }


    private fun onTopicClick(v: View?, position: Int) {
        TCAgent.onEvent(v?.context, AnalyticsEvents.CLICK_TO_TOPIC)

        val ctx = context
        if (ctx is Activity) {
            val topic = adapter.getTopic(position)
            // The !! throws if the click supplied no view.
            val coverImage = v?.let { it.findViewById(R.id.dw) as ImageView }!!
            if (coverImage.visibility == View.VISIBLE) {
                // The shared-element transition runs only when the cover is visible; its name is a
                // string resource formatted with the topic id.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(ctx, coverImage, ctx.getString(R.string.fi, topic.id))
                ctx.startActivity(ctx.intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to adapter.getTopic(position).id), options.toBundle())
            } else {
                ctx.startActivity(ctx.intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to adapter.getTopic(position).id))
            }
        }
    }


    override fun getRequestCacheTag(): String {
        // Formats typeId into the key pattern so each category caches separately; a null typeId is
        // formatted as "null".
        return String.format(MemoryCache.keyTopicListType, typeId)
    }


}
