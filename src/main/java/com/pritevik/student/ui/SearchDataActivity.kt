/*
 * Runs a search screen where a submitted keyword is added to a history list kept in
 * SearchPresenter, saved as one comma-joined string, and then sent to searchAll. The presenter's
 * callbacks copy result counts into a two-page ViewPager of topic and post results and hand each
 * page its data. Each result page is a ListViewContainer that searches by the shared
 * searchKeyword, restarting at page 1 or appending the next page. The history list has a header of
 * keyword tags from hotKeywords and a clear-all footer. The three presenters are attached in
 * onCreate and detached in onDestroy.
 */
package com.pritevik.student.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pritevik.amigochat.emoji.ChatUiUtils
import com.pritevik.amigodata.bean.Post
import com.pritevik.amigodata.bean.Topic
import com.pritevik.student.online.R
import com.pritevik.student.present.CommentPresenter
import com.pritevik.student.present.PostPresenter
import com.pritevik.student.present.SearchPresenter
import com.pritevik.student.ui.adapter.EditableListAdapter
import com.pritevik.student.ui.adapter.PostAdapter
import com.pritevik.student.ui.adapter.TopicAdapter
import com.pritevik.student.ui.found.TopicCommentListActivity
import com.pritevik.student.ui.found.TopicDetailActivity
import com.pritevik.student.ui.main.ListViewContainer
import com.pritevik.student.views.DividerDecoration
import com.pritevik.student.views.FlowLayout
import com.pritevik.student.views.LoadMoreRecyclerview
import com.pritevik.student.views.xrecyclerview.XRecyclerView
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.appcompat.v7.onClose
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.onClick
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import rx.Observable

class SearchDataActivity : BaseActivity() {

    /**
     * Inflated with a null parent, so it has no layout params of its own; the footer below gets
     * its params set by hand for that reason.
     */
    val headerView: View by lazy { LayoutInflater.from(this).inflate(R.layout.search_history_header, null) }

    val footerView: View by lazy { LayoutInflater.from(this).inflate(R.layout.search_history_footer, null) }

    /**
     * Holds the tag TextViews, which refreshHistoryTags removes and rebuilds on each call.
     */
    val flowLayout: FlowLayout by lazy { headerView.findViewById(R.id.flow_layout) as FlowLayout }

    val searchPresenter by lazy { SearchPresenter() }

    /**
     * Created eagerly so the result callbacks can reach it, while its two page views are built
     * lazily on first access.
     */
    val searchResultAdapter = SearchResultPagerAdapter()
    /**
     * Shared with each PostAdapter created by the post results page, so it is attached and
     * detached along with this activity.
     */
    val postPresenter: PostPresenter = PostPresenter()
    val commentPresenter: CommentPresenter = CommentPresenter()

    /**
     * Holds the query exactly as submitted, untrimmed, and stays "" until the first non-blank
     * submit; both result pages search with it when they reload or load more.
     */
    var searchKeyword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_data)

        // Callbacks are set and presenters attached before initViews, so they are in place before
        // any query can be submitted.
        bindPresenterCallbacks()
        initViews()
    }

    private fun bindPresenterCallbacks() {
        searchPresenter.attach(this)

        postPresenter.attach(this)
        commentPresenter.attach(this)

        // Runs the refreshes that depend on the presenter's lists: the history rows, the footer
        // and the keyword tags.
        searchPresenter.onComplete = {
            findViewById<XRecyclerView>(R.id.keysList).adapter.notifyDataSetChanged()
            updateFooterVisibility()
            refreshHistoryTags()
        }

        // The topic and post callbacks each copy all three counts. Because getItemPosition returns
        // POSITION_NONE, notifying the pager rebuilds its pages and re-reads getPageTitle, so the
        // tab labels show the new counts.
        searchPresenter.onTopicsResult = { res ->
            searchResultAdapter.apply {
                noteCount = res.note_count
                postCount = res.post_count
                userCount = res.user_count
            }

            findViewById<ViewPager>(R.id.searchResultViewPager).adapter.notifyDataSetChanged()
            searchResultAdapter.topicResultView.setTopics(res.datas)
            findViewById<SearchView>(R.id.searchView).clearFocus()

            ChatUiUtils.hideKeyboard(this@SearchDataActivity)
        }

        searchPresenter.onPostsResult = { res ->
            searchResultAdapter.apply {
                noteCount = res.note_count
                postCount = res.post_count
                userCount = res.user_count
            }

            findViewById<ViewPager>(R.id.searchResultViewPager).adapter.notifyDataSetChanged()
            searchResultAdapter.postResultView.setPosts(res.datas)
            findViewById<SearchView>(R.id.searchView).clearFocus()

            ChatUiUtils.hideKeyboard(this@SearchDataActivity)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        searchPresenter.detach()
        postPresenter.detach()
        commentPresenter.detach()
    }

    private fun initViews() {
        // Starts the search field expanded; closing it ends the screen, and returning true marks
        // the close as handled.
        findViewById<SearchView>(R.id.searchView).isIconified = false
        findViewById<SearchView>(R.id.searchView).onClose {
            finish()
            true
        }
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Each submit builds its own single-item stream, and the work is done inside its
                // subscribe block.
                Observable.just(query)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .subscribe({
                            var temp = it?.trim()
                            // The trim decides only emptiness, so a query of spaces hides the
                            // results and stops here. Any other query goes on with its original,
                            // untrimmed text.
                            if (TextUtils.isEmpty(temp)) {
                                findViewById<LinearLayout>(R.id.searchResultLayout).visibility = View.GONE
                                return@subscribe
                            }
                            // A new keyword goes to the front of the history and the whole list is
                            // rewritten as one string. For example, ["b","a"] plus "c" gives
                            // "c,b,a". A keyword already in the list keeps its place.
                            if (!searchPresenter.historySearchKeyList.contains(it!!)) {
                                searchPresenter.historySearchKeyList.add(0, it)
                                findViewById<XRecyclerView>(R.id.keysList).adapter.notifyDataSetChanged()
                                searchPresenter.searchHistory = TextUtils.join(",", searchPresenter.historySearchKeyList)
                            }
                            updateFooterVisibility()
                            // a new keyword replaces the results of the last one, however many pages were loaded
                            searchResultAdapter.topicResultView.adapter.setAppend(false)
                            searchResultAdapter.postResultView.adapter.setAppend(false)
                            searchPresenter.searchAll(it)
                            searchKeyword = it
                            findViewById<LinearLayout>(R.id.searchResultLayout).visibility = View.VISIBLE
                        })
                return true
            }

            // Clearing the text hides the results at once. Returning false leaves the SearchView's
            // default handling in place.
            override fun onQueryTextChange(newText: String?): Boolean {
                if (TextUtils.isEmpty(newText))
                    findViewById<LinearLayout>(R.id.searchResultLayout).visibility = View.GONE
                return false
            }
        })
        findViewById<XRecyclerView>(R.id.keysList).apply {
            layoutManager = LinearLayoutManager(this@SearchDataActivity, LinearLayout.VERTICAL, false)
            setPullRefreshEnabled(false)
            setLoadingMoreEnabled(false)
            // one pixel gap below every history entry
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
                    if (outRect != null) outRect.bottom += 1
                }
            })
            // The adapter gets the presenter's own list, so changes made to historySearchKeyList
            // show up once the adapter is notified.
            adapter = EditableListAdapter(searchPresenter.historySearchKeyList, object : EditableListAdapter.OnItemActionListener {
                // Removes the entry and rewrites the saved history string from the remaining
                // entries.
                override fun onDelete(position: Int) {
                    searchPresenter.historySearchKeyList.removeAt(position)
                    searchPresenter.searchHistory = TextUtils.join(",", searchPresenter.historySearchKeyList)
                    updateFooterVisibility()
                }

                // Passing true to setQuery submits the query, so tapping a history row runs the
                // same path as onQueryTextSubmit.
                override fun onItemClick(position: Int) {
                    val keyword = searchPresenter.historySearchKeyList[position]
                    this@SearchDataActivity.findViewById<SearchView>(R.id.searchView).setQuery(keyword, true)
                }
            })
        }
        findViewById<XRecyclerView>(R.id.keysList).apply {
            addHeaderView(headerView)

            footerView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            // Clearing empties both the in-memory list and the saved string, then hides the footer
            // because no history is left.
            footerView.onClick {
                searchPresenter.historySearchKeyList.clear()
                this@SearchDataActivity.findViewById<XRecyclerView>(R.id.keysList).adapter.notifyDataSetChanged()
                searchPresenter.searchHistory = ""
                updateFooterVisibility()
            }
            addFootView(footerView)
        }

        // Sets up the first view of the history list before any search has run.
        updateFooterVisibility()
        refreshHistoryTags()

        findViewById<ViewPager>(R.id.searchResultViewPager).apply {
            // The adapter has two pages, so a limit of 3 keeps both result pages alive.
            offscreenPageLimit = 3
            adapter = searchResultAdapter
        }
        // Tab labels come from getPageTitle, so they change each time the pager adapter is
        // notified.
        findViewById<TabLayout>(R.id.searchTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.searchResultViewPager))
    }

    /**
     * Builds one tappable tag for each entry in hotKeywords; an empty list leaves the layout
     * empty. Tapping a tag submits its text as a search.
     */
    private fun refreshHistoryTags() {
        val keywords = searchPresenter.hotKeywords
        flowLayout.removeAllViews()
        if (!keywords.isEmpty()) {
            keywords.forEach {
                val t = TextView(this)
                t.text = it
                t.textColor = ContextCompat.getColor(this@SearchDataActivity, R.color.search_tag_text)
                t.textSize = 14f
                t.layoutParams = FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                t.leftPadding = dip(8)
                t.rightPadding = dip(16)
                t.onClick { v: View? -> findViewById<SearchView>(R.id.searchView).setQuery((v as TextView).text, true) }
                flowLayout.addView(t)
            }
        }
    }

    /**
     * The clear-all footer shows only while the history holds at least one keyword.
     */
    private fun updateFooterVisibility() {
        footerView.visibility = if (searchPresenter.historySearchKeyList.isEmpty()) View.GONE else View.VISIBLE
    }


    /**
     * Serves two fixed pages, the topic view at 0 and the post view at 1, reusing the same two
     * view instances each time. Because every page reports POSITION_NONE, each notify removes and
     * re-adds those same views.
     */
    inner class SearchResultPagerAdapter : PagerAdapter() {

        val topicResultView: SearchTopicResultViewContainer by lazy { SearchTopicResultViewContainer(this@SearchDataActivity) }
        val postResultView: SearchPostResultViewContainer by lazy { SearchPostResultViewContainer(this@SearchDataActivity) }

        var noteCount: String = ""
        var postCount: String = ""
        var userCount: String = ""

        override fun instantiateItem(container: ViewGroup?, position: Int): Any? {
            return createPage(container, position)
        }

        override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return 2
        }

        /**
         * Positions other than 0 and 1 give null, but getCount limits the pager to those two.
         */
        fun createPage(container: ViewGroup?, position: Int): View? {
            var result: View? = null
            when (position) {
                0 -> {
                    result = topicResultView
                }
                1 -> {
                    result = postResultView
                }
            }

            container?.addView(result)

            return result
        }

        override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
            container?.removeView(`object` as View)
        }

        /**
         * Position 0 shows the topic label with noteCount, for example noteCount "12" gives the
         * label followed by " 12". Every other position shows the post label with postCount.
         */
        override fun getPageTitle(position: Int): CharSequence {
            if (position == 0) {
                return "话题 $noteCount"
            } else {
                return "帖子 $postCount"
            }
        }

        override fun getItemPosition(`object`: Any?): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * The page number is sent to the presenter as a string. For example, a reload followed by two
     * load-mores requests pages "1", "2" and then "3".
     */
    inner class SearchTopicResultViewContainer(context: Context?) : ListViewContainer(context) {

        var page = 1
        val adapter = TopicAdapter { _, position -> openTopicDetail(position) }

        override fun loadData(isInitialLoad: Boolean) {
            // A reload always restarts at page 1 and replaces the list rather than adding to it.
            page = 1
            adapter.setAppend(false)
            searchPresenter.searchTopics(searchKeyword, page.toString())
        }

        override fun onLoadMore() {
            page++
            // later pages are added after the topics shown, as in the post results
            adapter.setAppend(true)
            searchPresenter.searchTopics(searchKeyword, page.toString())
        }

        override fun getRecyclerViewAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
            return adapter
        }

        /**
         * The adapter takes the data as the Observer of this stream. Load-more stays on only while
         * the adapter reports a full page, so a short page ends paging.
         */
        fun setTopics(datas: ArrayList<Topic>?) {
            Observable.just(datas).subscribe(adapter)
            findViewById<LoadMoreRecyclerview>(R.id.recyclerView).setLoadingMoreEnabled(adapter.isFullPage)
        }

        private fun openTopicDetail(position: Int) {
            // Opens the detail screen with the id of the topic at the clicked position.
            context.startActivity(context.intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to adapter.getTopic(position).id))
        }
    }

    inner class SearchPostResultViewContainer(context: Context?) : ListViewContainer(context) {

        var page = 1
        /**
         * context!! throws if the container is built without a context. Clicks open the comment
         * list of the tapped post.
         */
        val adapter = PostAdapter(context!!, postPresenter, commentPresenter, { _, position -> openCommentList(position) })

        /**
         * onAttachedToWindow runs again each time the pager re-adds this view. This flag keeps the
         * divider from being added more than once.
         */
        private var dividerAdded = false

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            if (dividerAdded) return
            dividerAdded = true
            findViewById<LoadMoreRecyclerview>(R.id.recyclerView).addItemDecoration(DividerDecoration(context, getContext().resources.getDrawable(R.drawable.post_list_divider)))
        }

        override fun loadData(isInitialLoad: Boolean) {
            // A reload restarts at page 1 and replaces the shown posts, like the topic page.
            page = 1
            adapter.setAppend(false)
            searchPresenter.searchPosts(searchKeyword, page.toString())
        }

        override fun onLoadMore() {
            page++
            adapter.setAppend(true)
            searchPresenter.searchPosts(searchKeyword, page.toString())
        }

        override fun getRecyclerViewAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
            return adapter
        }

        private fun openCommentList(position: Int) {
            // Both !! checks throw if the adapter has no post at that position or the post has no
            // id.
            context.startActivity(context.intentFor<TopicCommentListActivity>(TopicCommentListActivity.ARG_POST_ID to adapter.getPost(position)?.id!!))
        }

        /**
         * As with topics, load-more is on only after a full page of posts.
         */
        fun setPosts(datas: ArrayList<Post>?) {
            Observable.just(datas).subscribe(adapter)
            findViewById<LoadMoreRecyclerview>(R.id.recyclerView).setLoadingMoreEnabled(adapter.isFullPage)
        }
    }

}
