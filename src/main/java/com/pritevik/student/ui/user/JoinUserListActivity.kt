/*
 * Reuses the follower screen to show the users who joined a topic, with paging. It overrides
 * followerAdapter with JoinUserAdapter, so the base class's adapter creation, onDataLoaded and
 * onUid toggling all act on this adapter. A refresh and onLoadMore both call
 * presenter.loadNoteFriends with the user token, the topic id and the page as a string. The
 * results arrive through the base class's onFriendsLoaded. The cache key is built from the topic
 * id, not the uid.
 */
package com.pritevik.student.ui.user

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.pritevik.amigodata.util.net.MemoryCache
import com.pritevik.student.online.R
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.ui.adapter.FriendAdapter
import org.jetbrains.anko.find
import org.jetbrains.anko.textResource

class JoinUserListActivity : FollowerListActivity() {

    /**
     * Lazy because the click lambda calls the enclosing activity's onItemClick.
     */
    private val joinUserAdapter: JoinUserAdapter by lazy { JoinUserAdapter { view, position -> onItemClick(view, position) } }
    private var topicId: String = ""
    private var page: Int = 1

    override val followerAdapter: FriendAdapter
        get() = joinUserAdapter

    override fun createAdapter(): RecyclerView.Adapter<*> = followerAdapter

    override fun getCacheKey(): String = String.format(MemoryCache.keyJoinUserListType, topicId)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Replaces the title that the base class's onCreate has already set.
        findViewById<TextView>(R.id.toolbarTitleView)?.textResource = R.string.cp
        topicId = intent.getStringExtra(ARG_TOPIC_ID)
    }

    override fun onRefreshRequested(isShowProgress: Boolean) {
        // A refresh restarts at page 1. onLoadMore increments first, so the first extra request
        // asks for page 2.
        page = 1
        // Replace mode makes the first page overwrite the old rows rather than being added after
        // them.
        joinUserAdapter.setAppend(false)
        val token = AccountHelper.getUserToken(this)!!
        presenter.loadNoteFriends(token, topicId, page.toString())
    }

    override fun onLoadMore() {
        page++
        joinUserAdapter.setAppend(true)
        val token = AccountHelper.getUserToken(this)!!
        presenter.loadNoteFriends(token, topicId, page.toString())
    }

    /**
     * An inner class so that it can be built with the activity's click handler. It hides the
     * R.id.fv button in every row after the base class has bound it.
     */
    inner class JoinUserAdapter(itemClick: (View, Int) -> Unit)
        : FriendAdapter(false, itemClick) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            super.onBindViewHolder(holder, position)

            holder?.itemView?.find<Button>(R.id.fv)?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Exposes the private extra key, so callers can put the topic id into the intent.
         */
        fun getTopicIdKey(): String = ARG_TOPIC_ID

        private val ARG_TOPIC_ID = "arg_topic_id"
    }
}
