/*
 * Shows a user's followers in a cached, refreshable list and opens a profile when a row is tapped.
 * onCreate reads the uid, attaches the presenter, wires its callbacks and then loads from the
 * cache. A refresh calls presenter.loadFollowers. Results come back through onFriendsLoaded into
 * onDataLoaded, which feeds the adapter and resets the refresh and load-more indicators. The
 * presenter is attached in onCreate and detached in onDestroy. Every list access goes through
 * followerAdapter, so a subclass can swap the adapter.
 */
package com.pritevik.student.ui.user

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritevik.amigodata.bean.Friend
import com.pritevik.amigodata.util.net.MemoryCache
import com.pritevik.student.online.R
import com.pritevik.student.present.FollowPresenter2
import com.pritevik.student.ui.BaseCacheListAtivity
import com.pritevik.student.ui.adapter.FriendAdapter
import com.pritevik.student.views.LoadMoreRecyclerview
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.toast
import rx.Observable

open class FollowerListActivity : BaseCacheListAtivity<ArrayList<Friend>>() {

    /**
     * The delegate is lazy, so the intent is read on first access after the activity is created,
     * not at construction.
     */
    val adapterDelegate: FriendAdapter by lazy { FriendAdapter(intent.getBooleanExtra(ARG_FROM_CIRCLE_VIEW, false), { view, position -> onItemClick(view, position) }) }
    val presenter: FollowPresenter2 = FollowPresenter2()
    /**
     * Stays empty until onCreate reads the extra, and getCacheKey formats the key with it.
     */
    var uid: String = ""
        private set

    /**
     * Open so that a subclass can redirect createAdapter, the presenter callbacks and onItemClick
     * to a different FriendAdapter.
     */
    open val followerAdapter: FriendAdapter
        get() = adapterDelegate

    /**
     * Gives each uid its own cache entry by filling the MemoryCache.keyFollowerList template with
     * the uid.
     */
    override fun getCacheKey(): String = String.format(MemoryCache.keyFollowerList, uid)

    override fun createAdapter(): RecyclerView.Adapter<*> = followerAdapter

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        uid = intent?.getStringExtra(ARG_UID) ?: ""

        findViewById<TextView>(R.id.toolbarTitleView)?.textResource = R.string.c0
        findViewById<LoadMoreRecyclerview>(R.id.recyclerView)?.addItemDecoration(ItemSpacingDecoration())

        presenter.attach(this)
        presenter.onResult = { resultCode, msg -> toast(msg) }
        // Toggles the collect flag of every item whose id matches: "0" becomes "1" and any other
        // value becomes "0". It notifies the adapter once per match.
        presenter.onUid = { id ->
            followerAdapter.items.forEach {
                if (it.id == id) {
                    it.collect = if (it.collect == "0") "1" else "0"
                    followerAdapter.notifyDataSetChanged()
                }
            }
        }
        presenter.onFriendsLoaded = { onDataLoaded(it) }

        // Runs after uid and the presenter callbacks are set, because the cache key depends on
        // uid.
        loadFromCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    override fun onDataLoaded(data: ArrayList<Friend>) {
        // The adapter is the subscriber here and receives the whole list as a single emission.
        Observable.just(data).subscribe(followerAdapter)

        // Load-more stays enabled only while the adapter reports a full page, so a short page
        // stops paging.
        findViewById<LoadMoreRecyclerview>(R.id.recyclerView).setLoadingMoreEnabled(followerAdapter.isFullPage())
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        findViewById<LoadMoreRecyclerview>(R.id.recyclerView).loadMoreComplete()
    }

    override fun onRefreshRequested(isShowProgress: Boolean) {
        presenter.loadFollowers(uid, isShowProgress)
    }

    protected fun onItemClick(view: View?, position: Int) {
        val friend = followerAdapter.getFriendAt(position)

        var sharedView = view?.find<ImageView>(R.id.g0)
        // View.transitionName exists only from API 21. The name set here matches the one paired
        // below, so the shared-element transition can match the views.
        if (Build.VERSION.SDK_INT >= 21 && sharedView != null) {
            val transitionName = view?.context?.getString(R.string.fk)
            sharedView.transitionName = transitionName
        }

        val optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                Pair<View, String>(sharedView, getString(R.string.fk)))

        // Only the friend's id is passed, under UserInforActivity.argUserId.
        startActivity(intentFor<UserInforActivity>(UserInforActivity.argUserId to friend?.id!!),
                optionsCompat.toBundle())
    }

    companion object {
        @JvmField val ARG_UID = "arg_uid"
        @JvmField val ARG_FROM_CIRCLE_VIEW = "arg_from_circle_view"
    }

    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            // Adds 1 pixel below each row, which leaves a thin gap between items.
            outRect?.bottom = outRect?.bottom!! + 1
        }
    }
}
