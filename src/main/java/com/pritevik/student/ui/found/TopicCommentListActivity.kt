/*
 * Shows one post with its comment list, a comment input bar and share and report actions. onCreate
 * reads the post id, wires presenter callbacks, builds the views, then loads from the memory cache
 * or the network. Every result comes back through those callbacks: a loaded post goes to bindPost,
 * and each comment page is handed to the adapter. Both lastCommentId (the paging cursor) and
 * replyToUserId are shared state, set by the callbacks and click handlers and read when loading
 * more or sending. An unsent comment is saved as a draft, keyed by post id, when the user leaves
 * the screen.
 */
package com.pritevik.student.ui.found

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.sdk.android.oss.OSS
import com.pritevik.amigodata.bean.Comment
import com.pritevik.amigodata.bean.Post
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.config2.DataKeys
import com.pritevik.amigodata.net.AmigoRestApi
import com.pritevik.amigodata.util.net.MemoryCache
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.dialogs.MaterialDialogsKt
import com.pritevik.student.online.R
import com.pritevik.student.present.CommentPresenter
import com.pritevik.student.present.PostDetailPresenter
import com.pritevik.student.present.PostPresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.ReportActivity
import com.pritevik.student.ui.adapter.CommentAdapter
import com.pritevik.student.ui.adapter.PostAdapter
import com.pritevik.student.ui.layout.comment.PostViewHelper
import com.pritevik.student.ui.main.LoginActivity
import com.pritevik.student.views.DividerDecoration
import com.pritevik.student.views.xrecyclerview.XRecyclerView
import com.tendcloud.tenddata.TCAgent

import kotlinx.android.synthetic.main.af.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.support.v4.onRefresh

import rx.Observable
import rx.schedulers.Schedulers

class TopicCommentListActivity : BaseActivity(), DataKeys {

    companion object {
        /**
         * Required: onCreate assigns this extra to a non-null String, so starting the screen
         * without it throws.
         */
        const val ARG_POST_ID = "arg_post_id"
        // Set by the start screen when a post is opened from a link
        const val ARG_FROM_LINK = "arg_from_link"
        /**
         * When true, the topic title header is added and clicks on it open the topic; the options
         * menu is inflated either way.
         */
        const val ARG_SHOW_MENU = "arg_show_menu"
    }

    override var ossClient: OSS? = null
    private val prefs: SharedPreferences by lazy { getSharedPreferences(Constants.PrefKeys.draftPrefName, Context.MODE_PRIVATE) }
    private var postId: String = ""
    private var showMenu = false
    private var commentAdapter: CommentAdapter? = null
    /**
     * Cursor for the next comment page, taken from each result. An empty value means start from
     * the first page.
     */
    private var lastCommentId: String = ""
    /**
     * Set when a comment by another user is tapped, and empty until then. It stays set for later
     * sends until another comment is tapped.
     */
    private var replyToUserId: String = ""
    /**
     * bindPost can run twice, once for the cached post and once for the network result. This flag
     * keeps the header from being added twice.
     */
    private var headerAdded = false
    private val topicTitleView: View by lazy { LayoutInflater.from(this).inflate(R.layout.am, null, false) }
    private val postPresenter = PostPresenter()
    private val commentPresenter = CommentPresenter()
    private val combinedPresenter = PostDetailPresenter(postPresenter, commentPresenter)

    private var post: Post? = null
        set(value) {
            field = value
            // Keeps the comment presenter's copy in step, so comment actions see the current post.
            commentPresenter.post = value
        }

    /**
     * Built on first access, which happens in bindPost after post is set, so its layout is fixed
     * then. No images or a null list gives the text layout, exactly one image gives the
     * single-image layout, and two or more give the multi-image layout.
     */
    private val postHeaderView: View by lazy {
        val post = post
        val imageUrls = post?.content?.image
        val view: View
        if (imageUrls?.isNotEmpty() == true) {
            if (imageUrls.size == 1) {
                view = LayoutInflater.from(this).inflate(R.layout.dx, null, false)
                PostViewHelper.bind(post, postPresenter, view, PostAdapter.VIEW_TYPE_SINGLE_IMAGE)
            } else {
                view = LayoutInflater.from(this).inflate(R.layout.dw, null, false)
                PostViewHelper.bind(post, postPresenter, view, PostAdapter.VIEW_TYPE_MULTI_IMAGE)
            }
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.dy, null, false)
            PostViewHelper.bind(post, postPresenter, view, PostAdapter.VIEW_TYPE_TEXT)
        }
        return@lazy view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.af)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.title = ""
        toolbarTitleView.text = ""
        postId = intent.getStringExtra(ARG_POST_ID)
        showMenu = intent.getBooleanExtra(ARG_SHOW_MENU, false)
        // Callbacks are wired and the adapter is created before loadPostData, because cached data
        // is delivered through those callbacks and the comment callback feeds the adapter.
        setupCallbacks()
        setupViews()
        loadPostData()
    }

    /**
     * Reloads post and comments unless both are cached and fresh, then shows whatever is cached.
     */
    private fun loadPostData() {
        val cache = AmigoRestApi.mMemoryCache
        val keyPostInfo = String.format(MemoryCache.keyPostInfo, postId)
        val postCache = cache.get(keyPostInfo)
        val keyPostCommentList = String.format(MemoryCache.keyPostCommentList, postId)
        val commentCache = cache.get(keyPostCommentList)
        // If either entry is missing or expired, post and comments are reloaded together with the
        // cursor reset.
        if (postCache == null || postCache.isExpired() || commentCache == null || commentCache.isExpired()) {
            lastCommentId = ""
            combinedPresenter.loadComments(postId, lastCommentId, true)
        }
        // The cached post goes through onPostLoaded, which setupCallbacks wires to bindPost.
        postCache?.value?.let { postPresenter.onPostLoaded(it as Post) }
        // The cached pair holds a comment page and the cursor for the next page.
        commentCache?.value?.let { commentPresenter.resultCallback(it as Pair<ArrayList<Comment>, String>) }
    }

    private fun setupCallbacks() {
        postPresenter.attach(this)
        commentPresenter.attach(this)
        combinedPresenter.attach(this)
        postPresenter.onPostDeleted = {
            finish()
        }
        postPresenter.onPostLoaded = {
            bindPost(it)
        }
        commentPresenter.resultCallback = {
            refreshLayout?.isRefreshing = false
            Observable.just(it.first)
                    .subscribe(commentAdapter)
            lastCommentId = it.second
            recyclerView.setLoadingMoreEnabled(commentAdapter?.isFullPage()!!)
        }
        commentPresenter.commentCallback = {
            commentAdapter?.addComment(it)
            recyclerView.scrollToPosition(commentAdapter?.itemCount!!)
            emojiBar.chatEdit.setText("")
            post?.commentcount = post?.commentcount?.toInt()?.plus(1).toString()
            bindHeader()
        }
        commentPresenter.actionCallback = { postId, commentId ->
            commentAdapter?.removeComment(commentId)
            post?.commentcount = (post?.commentcount?.toInt()!! - 1).toString()
            bindHeader()
        }
        postPresenter.onPostUpdated = {
            post?.parisecount = it.parisecount
            post?.parised = it.parised
            bindHeader()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.d, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
            // The report needs only the post id, which the intent gives before the post loads.
            R.id.ml -> startActivity(intentFor<ReportActivity>(ReportActivity.EXTRA_UID to postId, ReportActivity.EXTRA_TYPE to "2"))
            R.id.mm -> {
                // The list index picks the target. Index 0 shares to friends; index 1 passes true
                // for moments. The same index picks the analytics event.
                MaterialDialogsKt.materialListAlert(this, getString(R.string.f2), R.array.i, MaterialDialog.ListCallback { dialog, view, i, text ->
                    var imageUrl = ""
                    if (post?.content?.image?.isNotEmpty() == true) {
                        // Only the first image is used as the share picture. A post with no images
                        // shares an empty image URL.
                        imageUrl = resolveUrl(post?.content?.image?.get(0)!!, false)
                    }
                    AccountHelper.shareImageToWeChat(dialog.context,
                            imageUrl,
                            getString(R.string.f3), post?.content?.text ?: "",
                            String.format(Constants.ApiUrls.postUrlTemplate, postId), i == 1)
                    TCAgent.onEvent(this@TopicCommentListActivity, if (i == 0) AnalyticsEvents.SHARE_POST_FRIENDS else AnalyticsEvents.SHARE_POST_MOMENTS)
                }, null).show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The draft is written on the IO scheduler, keyed by post id. Empty text, as left by a sent
     * comment, removes the stored draft.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // The source emits nothing; subscribing only runs the block on an IO thread.
        Observable.create<Any> { _ ->
            //save edit text
            val edittext = emojiBar.chatEdit.text.toString()
            if (!TextUtils.isEmpty(edittext)) {
                prefs.edit().putString(String.format(Constants.PrefKeys.draftKeyFormat, postId), edittext).apply()
            } else {
                prefs.edit().remove(String.format(Constants.PrefKeys.draftKeyFormat, postId)).apply()
            }
        }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    private fun setupViews(){
        // Restores any draft saved for this post, with an empty input as the default.
        emojiBar.chatEdit.setText(prefs.getString(String.format(Constants.PrefKeys.draftKeyFormat, postId), ""))
        emojiBar.sendBtn.onClick {
            // post the comment
            if (AccountHelper.isLogin(this@TopicCommentListActivity)) {
                // The post id is empty if no post has loaded yet. The reply target is empty unless
                // a comment was tapped.
                commentPresenter.addComment(post?.id ?: "", replyToUserId, emojiBar.chatEdit.text.toString())
            } else {
                startActivity(intentFor<LoginActivity>())
            }
            // The keyboard is hidden whether the comment was sent or the login screen was opened.
            AccountHelper.hideKeyboard(this@TopicCommentListActivity)
        }

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.setLoadingListener(object :XRecyclerView.LoadingListener {
            // Left empty: pull-to-refresh is handled by refreshLayout below.
            override fun onRefresh() {
            }

            override fun onLoadMore() {
                // Paging goes through the comment presenter alone, continuing from the cursor of
                // the last page.
                commentPresenter.loadComments(postId, lastCommentId, false)
            }
        })

        // The topic title header is added here, before the post header from bindPost. Its own click
        // listener opens the topic; onClickItem gets only comment rows.
        if (showMenu) {
            recyclerView.addHeaderView(topicTitleView)
            topicTitleView.onClick {
                startActivity(intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to post?.note_id!!))
            }

        }
        commentAdapter = CommentAdapter { view, pos ->
            onClickItem(view, pos)
        }

        recyclerView.addItemDecoration(DividerDecoration(this, resources.getDrawable(R.drawable.dx)))
        recyclerView.adapter = commentAdapter
        // A pull reloads both post and comments from the first page, with the cursor reset to
        // empty.
        refreshLayout.onRefresh {
            lastCommentId = ""
            combinedPresenter.loadComments(postId, lastCommentId, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenters are detached here so their callbacks stop reaching this screen after it is
        // destroyed.
        postPresenter.detach()
        commentPresenter.detach()
        combinedPresenter.detach()
    }

    private fun onClickItem(view: View?, pos: Int) {
        if (showMenu && view == topicTitleView) {
            if (!TextUtils.isEmpty(post?.note?.id)) {
                startActivity(intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to post?.note?.id!!))
            }

        } else {
            // on item click
            val comment: Comment? = commentAdapter?.getCommentAt(pos)
            // Tapping your own comment deletes it right away. Tapping anyone else's comment starts
            // a reply to that user.
            if (comment?.user?.id == AccountHelper.getUserId(this)) {
                // delete the comment
                commentPresenter.deleteComment(comment?.id!!)
            } else {
                // reply to somebody on the comment
                emojiBar.chatEdit.setHint("回复" + comment?.user?.uname + "：")
                emojiBar.chatEdit.requestFocus()
                replyToUserId = comment?.user?.id ?: ""
            }
        }
    }

    private fun bindPost(post: Post?) {
        this.post = post
        if (!headerAdded) {
            // The header was inflated without a parent, so it is given full-width, wrap-height
            // list params before it is added.
            postHeaderView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            recyclerView.addHeaderView(postHeaderView)
            headerAdded = true
        }
        bindHeader()
        bindTitle()
        // Rebuilds the options menu now that the post is present.
        invalidateOptionsMenu()
        loadingBar1.visibility = View.GONE
        contentView.visibility = View.VISIBLE
    }

    /**
     * The layout choice is repeated here because PostViewHelper needs the same view type that was
     * used to build postHeaderView.
     */
    private fun bindHeader() {
        val imageUrls = post?.content?.image
        if (imageUrls?.isNotEmpty() == true) {
            if (imageUrls.size == 1) {
                PostViewHelper.bind(post, postPresenter, postHeaderView, PostAdapter.VIEW_TYPE_SINGLE_IMAGE)
            } else {
                PostViewHelper.bind(post, postPresenter, postHeaderView, PostAdapter.VIEW_TYPE_MULTI_IMAGE)
            }
        } else {
            PostViewHelper.bind(post, postPresenter, postHeaderView, PostAdapter.VIEW_TYPE_TEXT)
        }
    }

    private fun bindTitle() {
        // The topic title is wrapped in hash marks, so a title Cats gives #Cats#.
        val title = "#" + post?.note?.title + "#"
        val spanString = SpannableString(getString(R.string.c2, title))
        // Characters from index 5 to the end get the color; the text before index 5 keeps the
        // default color.
        spanString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.x)), 5, spanString.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        (topicTitleView as? TextView)?.text = spanString
    }
}
