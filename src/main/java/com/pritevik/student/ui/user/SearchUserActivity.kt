/*
 * A user search screen built around a search field, a history list of past keywords and a flow of
 * hot keyword tags shown above that list. Submitting a non-blank query puts it at the front of the
 * history and writes the history back to SearchPresenter as a comma-joined string. It then asks
 * the presenter for page "1" of matching friends. The presenter's callbacks refresh the history
 * views or push results into a one-page pager whose container reuses currentQuery for reloads and
 * paging. Presenters are attached in onCreate and detached in onDestroy.
 */
package com.pritevik.student.ui.user

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pritevik.amigochat.emoji.ChatUiUtils
import com.pritevik.amigodata.bean.Friend
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.pritevik.student.present.FollowPresenter2
import com.pritevik.student.present.SearchPresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.adapter.EditableListAdapter
import com.pritevik.student.ui.adapter.FriendListAdapter
import com.pritevik.student.ui.main.ListViewContainer
import com.pritevik.student.views.FlowLayout
import com.pritevik.student.views.LoadMoreRecyclerview
import com.pritevik.student.views.xrecyclerview.XRecyclerView

import kotlinx.android.synthetic.main.bx.*

import org.jetbrains.anko.appcompat.v7.onClose
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.onClick
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor

import rx.Observable

import java.util.concurrent.TimeUnit

class SearchUserActivity : BaseActivity() {

    /**
     * Shared by the result adapter and by the onUid callback that flips a friend's follow flag.
     */
    val followPresenter = FollowPresenter2()

    /**
     * Inflated without a parent and added as the history list's header; it hosts flowLayout.
     */
    val headerView by lazy { LayoutInflater.from(this).inflate(R.layout.az, null) }

    /**
     * Acts as a "clear history" row; it gets explicit RecyclerView layout params below because it
     * is inflated with no parent.
     */
    val footerView by lazy { LayoutInflater.from(this).inflate(R.layout.aw, null) }

    val flowLayout by lazy { headerView.findViewById(R.id.gi) as FlowLayout }

    val searchPresenter by lazy { SearchPresenter() }

    val searchResultPagerAdapter = SearchUserPagerAdapter()

    /**
     * Holds the last non-blank submitted query, so reloads and load-more pages in the result
     * container stay on that keyword.
     */
    var currentQuery = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bx)
        // Presenter callbacks are installed before the search views exist, so no submit can reach
        // a presenter without handlers.
        setupPresenters()
        setupSearchViews()
    }

    private fun setupPresenters() {
        searchPresenter.attach(this)
        followPresenter.attach(this)

        searchPresenter.onComplete = {
            keysList.adapter.notifyDataSetChanged()
            updateFooterVisibility()
            renderHistoryTags()
        }
        // The result is a pair of total count and friend list; focus and keyboard are dropped so
        // the results are visible.
        searchPresenter.onFriendsResult = { res ->
            searchResultPagerAdapter.userResultView.showSearchResult(res.first, res.second)
            searchView.clearFocus()
            ChatUiUtils.hideKeyboard(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        searchPresenter.detach()
        followPresenter.detach()
    }

    private fun setupSearchViews() {

        // Expanded from the start, and closing the field ends the screen, with true marking the
        // close as handled.
        searchView.setIconified(false)
        searchView.onClose {
            finish()
            true
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Each submit builds its own one-item stream, so the throttle acts only on that
                // single value.
                Observable.just(query)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .subscribe {
                            // Only the trimmed copy is checked for blankness; the untrimmed text
                            // is what gets stored and searched, e.g. " bob " is searched as " bob
                            // ".
                            val value = it?.trim()?.toString()
                            if (!TextUtils.isEmpty(value)) {
                                val query = it!!
                                // Duplicates are matched by exact string and keep their old
                                // position, e.g. history [a, b] stays [a, b] after submitting b.
                                if (!searchPresenter.userHistorySearchKeyList.contains(query)) {
                                    searchPresenter.userHistorySearchKeyList.add(0, query)
                                    keysList.adapter.notifyDataSetChanged()
                                    searchPresenter.userSearchHistory = TextUtils.join(",", searchPresenter.userHistorySearchKeyList)
                                }
                                updateFooterVisibility()
                                // a new keyword replaces the people found for the last one
                                searchResultPagerAdapter.userResultView.adapter.setAppend(false)
                                // The page is sent as a string and always starts at "1" for a new
                                // keyword.
                                searchPresenter.searchFriends(AccountHelper.getUserToken(this@SearchUserActivity),
                                        query, "1")
                                currentQuery = query
                                searchResultLayout.visibility = View.VISIBLE
                            } else {
                                searchResultLayout.visibility = View.GONE
                            }
                        }

                return true
            }

            // Emptying the field hides the results, and returning false leaves the default
            // SearchView handling in place.
            override fun onQueryTextChange(newText: String?): Boolean {
                if(TextUtils.isEmpty(newText)){
                    searchResultLayout.visibility = View.GONE
                }
                return false
            }
        })

        keysList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        keysList.setPullRefreshEnabled(false)
        keysList.setLoadingMoreEnabled(false)
        keysList.addItemDecoration(SearchUserItemDecoration())
        // The adapter is given the presenter's own list, so edits to userHistorySearchKeyList show
        // up after notifyDataSetChanged.
        keysList.adapter = EditableListAdapter(searchPresenter.userHistorySearchKeyList, object : EditableListAdapter.OnItemActionListener {

            override fun onItemClick(position: Int) {
                val data = searchPresenter.userHistorySearchKeyList[position]
                // Passing true resubmits the keyword through onQueryTextSubmit, like a manual
                // search.
                searchView.setQuery(data, true)
            }

            // Deleting a keyword removes it, saves the joined string again and hides the footer
            // once the list is empty.
            override fun onDelete(position: Int) {
                searchPresenter.userHistorySearchKeyList.removeAt(position)
                keysList.adapter.notifyDataSetChanged()
                searchPresenter.userSearchHistory = TextUtils.join(",", searchPresenter.userHistorySearchKeyList)
                updateFooterVisibility()
            }
        });

        (keysList as XRecyclerView).addHeaderView(headerView)

        footerView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT)
        // Clears all history at once and stores an empty string in place of the joined list.
        footerView.onClick {
            searchPresenter.userHistorySearchKeyList.clear()
            keysList.adapter.notifyDataSetChanged()
            searchPresenter.userSearchHistory = ""
            updateFooterVisibility()
        }
        (keysList as XRecyclerView).addFootView(footerView)
        updateFooterVisibility()
        renderHistoryTags()

        searchResultViewPager.adapter = searchResultPagerAdapter
        // The tab strip is hidden because the pager holds only one page.
        searchTabLayout.visibility = View.GONE
    }

    /**
     * Rebuilds the tag flow from userHotKeywords on each call, so repeated calls do not stack
     * tags; an empty list leaves the flow empty. Tapping a tag submits its text as a query.
     */
    private fun renderHistoryTags() {
        val data = searchPresenter.userHotKeywords
        flowLayout.removeAllViews()
        if (data.isNotEmpty()) {
            data.forEach {
                val view = TextView(this)
                view.text = it
                view.textColor = ContextCompat.getColor(this, R.color.y)
                view.textSize = 14f
                view.layoutParams = FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                view.bottomPadding = dip(8)
                view.rightPadding = dip(16)
                view.onClick {
                    searchView.setQuery((it as TextView).text, true)
                }
                flowLayout.addView(view)
            }

        }

    }

    private fun updateFooterVisibility() {
        footerView.setVisibility(if (searchPresenter.userHistorySearchKeyList.isEmpty()) View.GONE else View.VISIBLE)
    }

    /**
     * Serves one page, the lazily built result container.
     */
    inner class SearchUserPagerAdapter : PagerAdapter() {

        val userResultView by lazy { SearchUserResultViewContainer(this@SearchUserActivity) }

        override fun isViewFromObject(view: View?, obj: Any?): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return 1
        }

        /**
         * Position 0 always returns the same container instance, and any other position adds and
         * returns null.
         */
        override fun instantiateItem(container: ViewGroup?, position: Int): View? {
            val view = when (position) {
                0 -> userResultView
                else -> null
            }
            container?.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
            container?.removeView(`object` as View)
        }
    }

    /**
     * Shows found users under a title row with the total, and handles reload and paging for
     * currentQuery.
     */
    inner class SearchUserResultViewContainer(context: Context?) : ListViewContainer(context!!) {

        val titleView = TextView(this@SearchUserActivity).apply {
            textSize = 14f
            textColor = Color.BLACK
            leftPadding = this@SearchUserActivity.dip(16)
        }

        val adapter = FriendListAdapter(followPresenter, { view, position ->

            openUserProfile(position)
        })

        private fun openUserProfile(position: Int) {
            val friend = adapter.getFriend(position)
            context.startActivity(context.intentFor<UserInforActivity>(
                    UserInforActivity.argUserId to (friend?.id)!!
            ))
        }


        /**
         * The page number last requested; reset by loadData and raised by onLoadMore.
         */
        var page = 1

        /**
         * Each attach reinstalls the follow callback and adds titleView as a list header. The
         * callback toggles collect for every friend with the given uid, e.g. "0" becomes "1", and
         * any other value becomes "0".
         */
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            followPresenter.onUid = { uid ->
                for (friend in adapter.items) {
                    if (friend.uid == uid) {
                        friend.collect = if (friend.collect == "0") "1" else "0"
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            (findViewById(com.pritevik.student.R.id.recyclerView) as LoadMoreRecyclerview).addHeaderView(titleView)
        }

        /**
         * A reload goes back to page 1 in replace mode.
         */
        override fun loadData(init: Boolean) {
            page = 1
            adapter.setAppend(false)
            searchPresenter.searchFriends(AccountHelper.getUserToken(context),
                    currentQuery, page.toString())
        }

        /**
         * Asks for the next page in append mode, so results add to the rows already shown.
         */
        override fun onLoadMore() {
            page++
            adapter.setAppend(true)
            searchPresenter.searchFriends(AccountHelper.getUserToken(context),
                    currentQuery, page.toString())
        }

        override fun getRecyclerViewAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
            return adapter
        }

        /**
         * The adapter is subscribed as the observer of the list. The title is hidden when total is
         * 0, and load-more stays enabled only while the adapter reports a full page.
         */
        fun showSearchResult(total: Int, data: ArrayList<Friend>) {
            Observable.just(data)
                    .subscribe(adapter)

            titleView.text = Html.fromHtml(getString(R.string.er, total))
            titleView.visibility = if (total == 0) View.GONE else View.VISIBLE
            (findViewById(com.pritevik.student.R.id.recyclerView) as LoadMoreRecyclerview).setLoadingMoreEnabled(adapter.isFullPage())

        }

    }
}
