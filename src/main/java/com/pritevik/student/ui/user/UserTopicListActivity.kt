/*
 * Shows a user's topics as pages in a ViewPager. The activity reads the user id and sex from its
 * intent, fills the toolbar title, and gives the pager two pages when the user is the signed-in
 * account or one page otherwise. Each page is a ListViewContainer that, once attached to the
 * window, attaches its own TopicPresenter, registers a callback that feeds loaded topics into its
 * TopicAdapter, and starts a refresh; detaching it detaches the presenter. Page 0 pages through
 * the user's topics by uid, page 1 through collected topics, and tapping a row opens
 * TopicDetailActivity with a shared-element transition.
 */
package com.pritevik.student.ui.user

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.pritevik.student.present.TopicPresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.adapter.TopicAdapter
import com.pritevik.student.ui.found.TopicDetailActivity
import com.pritevik.student.ui.main.ListViewContainer
import com.pritevik.student.views.LoadMoreRecyclerview
import org.jetbrains.anko.intentFor
import rx.Observable

class UserTopicListActivity : BaseActivity() {

    /**
     * Set in onCreate from the intent and read by the published page on every load; the private
     * setter keeps other classes from changing it.
     */
    var uid: String = ""
        private set

    companion object {
        const val ARG_UID = "arg_uid"
        const val ARG_SEX = "arg_sex"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e4)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.title = ""

        // The intent must carry ARG_UID, because a null from getStringExtra cannot be stored in
        // this non-null property.
        uid = intent.getStringExtra(ARG_UID)
        val sex = intent.getStringExtra(ARG_SEX)

        findViewById<TextView>(R.id.toolbarTitleView)?.let {
            // Ownership is whether uid equals the signed-in id; it and the sex extra go to
            // AccountHelper to build the text for the title format.
            val isOwner = uid == AccountHelper.getUserId(this)
            it.text = getString(R.string.fx, AccountHelper.getSexString(this, isOwner, sex))
        }

        // Only the owner of the list gets the second page and the tabs
        if (uid == AccountHelper.getUserId(this)) {
            // A count of 2 builds positions 0 and 1, the published and liked pages, so the tabs
            // are shown.
            findViewById<ViewPager>(R.id.viewPager).adapter = TopicPagerAdapter(2)
            findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
        } else {
            // A count of 1 builds only position 0, the published page, so the single tab is
            // hidden.
            findViewById<ViewPager>(R.id.viewPager).adapter = TopicPagerAdapter(1)
            findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
        }

        // Runs after the adapter is set, so the tabs are created from getPageTitle for each page.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Count is nullable but getCount unwraps it with !!, so a null count throws when the pager
     * asks for it.
     */
    inner class TopicPagerAdapter(private val count: Int?) : PagerAdapter() {

        override fun isViewFromObject(view: View?, o: Any?): Boolean {
            return view == o
        }

        override fun getCount(): Int {
            return count!!
        }

        /**
         * Returns the page view itself as the key object, which isViewFromObject compares by
         * equality; positions other than 0 and 1 add and return null.
         */
        override fun instantiateItem(group: ViewGroup?, position: Int): Any? {
            var view: View? = null
            when (position) {
                0 -> {
                    view = PublishedTopicView(group?.context)
                }
                1 -> {
                    view = LikedTopicView(group?.context)
                }
            }

            group?.addView(view)
            return view
        }

        /**
         * Removing the view triggers its onDetachedFromWindow, which detaches that page's
         * presenter.
         */
        override fun destroyItem(group: ViewGroup?, position: Int, o: Any?) {
            group?.removeView(o as View?)
        }

        override fun getPageTitle(position: Int): CharSequence {
            // The string array must have at least count entries, or this index throws.
            return resources.getStringArray(R.array.d)[position]
        }

        override fun getItemPosition(o: Any?): Int {
            // POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
            // called.
            return PagerAdapter.POSITION_NONE
        }
    }

    inner class PublishedTopicView(context: Context?) : ListViewContainer(context) {
        private val presenter = TopicPresenter()

        /**
         * Lazy, so the adapter and its click handler are created on first use by
         * getRecyclerViewAdapter or the load callback.
         */
        val adapter: TopicAdapter by lazy {
            TopicAdapter { view, position ->
                openTopicDetail(view, position)
            }
        }

        fun getTopicPresenter() = presenter

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            presenter.attach(this@UserTopicListActivity)
            // Replaced on each attach; it stops the spinner, pushes the topics into the adapter
            // acting as subscriber, allows load-more only while the adapter reports a full page,
            // and clears the load-more state.
            presenter.onTopicListLoaded = { res ->
                // The refresh and list views are looked up on the activity
                this@UserTopicListActivity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                Observable.just(res.topics).subscribe(adapter)
                this@UserTopicListActivity.findViewById<LoadMoreRecyclerview>(R.id.recyclerView).setLoadingMoreEnabled(adapter.isFullPage())
                this@UserTopicListActivity.findViewById<LoadMoreRecyclerview>(R.id.recyclerView).loadMoreComplete()
            }
            // Called only after the callback is set, so a result from the refresh has a handler.
            startRefresh()
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            presenter.detach()
        }

        override fun loadData(refresh: Boolean) {
            // The refresh flag is ignored; every refresh asks for the first page of uid's topics
            // with no cursor.
            presenter.getUserTopics(uid)
        }

        override fun onLoadMore() {
            // Uses the last shown topic's mtime as the cursor, so the next request continues after
            // it.
            presenter.getUserTopics(uid, adapter.getLastMtime())
        }

        override fun getRecyclerViewAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
            return adapter
        }

        /**
         * Does nothing unless the context is an Activity; it then shares the row's R.id.dw view
         * under the R.string.fi transition name and passes the topic id at that position.
         */
        private fun openTopicDetail(view: View?, position: Int) {
            if (context is Activity) {
                val activity = context as BaseActivity
                val options = ActivityOptions.makeSceneTransitionAnimation(activity,
                        Pair.create(view?.let { it.findViewById(R.id.dw) as View }, context.getString(R.string.fi)))
                context.startActivity(context.intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to adapter.getTopic(position).id),
                        options.toBundle())
            }
        }
    }

    inner class LikedTopicView(context: Context?) : ListViewContainer(context) {
        private val presenter = TopicPresenter()

        val adapter: TopicAdapter by lazy {
            TopicAdapter { view, position ->
                openTopicDetail(view, position)
            }
        }

        fun getTopicPresenter() = presenter

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            presenter.attach(this@UserTopicListActivity)
            // Adds or removes the topic when its collected state changes, keeping the list current
            // without a reload.
            presenter.onCollectChanged = { topic, isCollected ->
                if (isCollected) adapter.addTopic(topic)
                else adapter.removeTopic(topic)
            }
            // Same steps as the published page's callback.
            presenter.onTopicListLoaded = { res ->
                // The refresh and list views are looked up on this page
                this@LikedTopicView.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                Observable.just(res.topics).subscribe(adapter)
                this@LikedTopicView.findViewById<LoadMoreRecyclerview>(R.id.recyclerView).setLoadingMoreEnabled(adapter.isFullPage())
                this@LikedTopicView.findViewById<LoadMoreRecyclerview>(R.id.recyclerView).loadMoreComplete()
            }
            startRefresh()
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            presenter.detach()
        }

        override fun loadData(refresh: Boolean) {
            // An empty cursor asks for the first page of collected topics.
            presenter.loadCollectedTopics("")
        }

        override fun onLoadMore() {
            // Continues after the last shown topic's mtime, as on the published page.
            presenter.loadCollectedTopics(adapter.getLastMtime())
        }

        override fun getRecyclerViewAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
            return adapter
        }

        /**
         * Same transition and topic-id intent as the published page.
         */
        private fun openTopicDetail(view: View?, position: Int) {
            if (context is Activity) {
                val activity = context as BaseActivity
                val options = ActivityOptions.makeSceneTransitionAnimation(activity,
                        Pair.create(view?.let { it.findViewById(R.id.dw) as View }, context.getString(R.string.fi)))
                context.startActivity(context.intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to adapter.getTopic(position).id),
                        options.toBundle())
            }
        }
    }
}
