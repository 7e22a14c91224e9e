/*
 * Shows the user's reminders in a refreshable list, highlighting unread ones. Tapping a reminder
 * marks it read and opens the screen it points to. The presenter is attached in onCreate with the
 * user token, and its onReminds callback stops the refresh spinner and replaces the contents of
 * the shared reminds list, which the adapter reads directly. onRefreshRequested asks the presenter
 * to fetch again, onDestroy detaches it, and the base list activity gets the adapter from
 * createAdapter.
 */
package com.pritevik.student.ui

import android.content.ContentValues
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pritevik.amigodata.bean.Remind
import com.pritevik.amigodata.database.RemindDatabase
import com.pritevik.amigodata.database.RemindDatabaseKt
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.pritevik.student.present.UserProfilePresenter
import com.pritevik.student.ui.found.TopicCommentListActivity
import com.pritevik.student.ui.found.TopicDetailActivity
import com.pritevik.student.ui.user.UserInforActivity
import com.pritevik.student.views.LoadMoreRecyclerview
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource

class RemindListActivity : BaseListAtivity() {

    private val presenter = UserProfilePresenter()
    /**
     * The adapter holds this same list object, so clearing and refilling it is enough for
     * notifyDataSetChanged to show new data.
     */
    private val reminds = mutableListOf<Remind>()
    private var adapter = RemindAdapter(reminds)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setTitle("");

        findViewById<TextView>(R.id.toolbarTitleView)?.textResource = R.string.el
        // The onReminds callback is installed here, before startRefresh below, so the result of
        // that first refresh has a handler.
        loadReminds()

        findViewById<LoadMoreRecyclerview>(R.id.recyclerView).backgroundColor = ContextCompat.getColor(this, R.color.bt)
        findViewById<LoadMoreRecyclerview>(R.id.recyclerView).setLoadingMoreEnabled(false)
        findViewById<LoadMoreRecyclerview>(R.id.recyclerView).addItemDecoration(BottomSpaceDecoration())
        startRefresh()

    }

    private fun loadReminds() {
        // A missing token is passed as an empty string.
        presenter.attachWithUid(this, AccountHelper.getUserToken(this) ?: "")
        presenter.onReminds = {
            findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setRefreshing(false)
            reminds.clear()
            reminds.addAll(it)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    /**
     * Home goes back, and the item is still passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRefreshRequested(isInitial: Boolean) {
        presenter.fetchReminds()
    }

    override fun createAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return adapter
    }

    /**
     * Inner, so the click handler can call the activity's startActivity.
     */
    inner class RemindAdapter(private val reminds: List<Remind>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val contentView = holder?.itemView?.find<TextView>(R.id.e8)
            val timeView = holder?.itemView?.find<TextView>(R.id.dx)
            val remind = reminds[position]
           // Only read == 0 counts as unread, and any other value gets the plain white style.
           if (remind.read == 0) {
               contentView?.text = buildHighlightedDesc(remind)
                holder?.itemView?.backgroundColor = ContextCompat.getColor(holder?.itemView?.context, R.color.ai)
                contentView?.textColor = ContextCompat.getColor(holder?.itemView?.context, R.color.bh)
            } else {
                holder?.itemView?.backgroundColor = Color.WHITE
                contentView?.textColor = ContextCompat.getColor(holder?.itemView?.context, R.color.a_)
               contentView?.text = remind.desc
            }

            // ctime is in seconds and is scaled to milliseconds, for example 1500 becomes
            // 1,500,000.
            timeView?.text = AccountHelper.formatTimeAgo(System.currentTimeMillis(), remind.ctime.toLong() * 1000)

            // A click first marks the remind read in the database and in memory, then redraws,
            // then navigates.
            holder?.itemView?.onClick {
                // The click does nothing if the row has no context.
                val context = holder.itemView?.context ?: return@onClick
                // The block runs with the database as receiver, so update here is the database's
                // own update call.
                RemindDatabaseKt.getRemindDatabase(context).use {
                    val values = ContentValues()
                    values.put("read", 1)
                    // Sets read to 1 on the row whose id column matches this reminder's id, which
                    // is passed as a string argument.
                    update(RemindDatabase.tableName, values, "id = ?", arrayOf(remind.id.toString()))
                    // The in-memory copy is changed as well, so the redraw shows the read style
                    // without fetching again.
                    remind.read = 1
                    notifyDataSetChanged()
                    // op_type "101" opens the topic, "102" opens the post's comment list and "103"
                    // opens the user's profile, each with cid as the argument. Any other type is
                    // only marked read.
                    when (remind.op_type) {
                        "101" -> {
                            startActivity<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to remind.cid)
                        }
                        "102" -> {
                            startActivity<TopicCommentListActivity>(TopicCommentListActivity.ARG_POST_ID to remind.cid)
                        }
                        "103" -> {
                            startActivity<UserInforActivity>(UserInforActivity.argUserId to remind.cid)
                        }
                    }
                }
            }

        }

        /**
         * Each uparam entry colours the first place its value appears in desc, using "#" plus its
         * color. For example, desc "Ann liked your post" with value "Ann" and color "FF0000"
         * colours characters 0 to 3 red.
         */
        private fun buildHighlightedDesc(remind: Remind): SpannableString {
            val spanString = SpannableString(remind.desc)
            remind.uparam?.forEach {
                val startIndex = remind.desc.indexOf(it.value)
                val endIndex = startIndex + it.value.length
                spanString.setSpan(ForegroundColorSpan(Color.parseColor("#${it.color}")), startIndex, endIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            return spanString
        }

        override fun getItemCount(): Int = reminds.size

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return RemindViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.df, parent, false))
        }

    }

    class RemindViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class BottomSpaceDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            // Adds one pixel under every item, so the list's background colour shows as a thin
            // divider between rows.
            outRect?.bottom = outRect?.bottom!! +1
        }
    }

}
