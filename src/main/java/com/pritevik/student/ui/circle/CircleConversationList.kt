/*
 * Shows the user's chat conversations in a list whose header holds two navigation buttons and an
 * alert badge. Attaching wires the presenter callbacks, registers for incoming chat messages, adds
 * the header once, binds the header clicks and schedules a refresh. Detaching undoes the message
 * registration and the presenter attachment. Each refresh waits two seconds, shows the spinner,
 * then reloads through loadData. Incoming non-empty message batches trigger another refresh plus a
 * notification.
 */
package com.pritevik.student.ui.circle

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.pritevik.amigochat.im.ConversationListener
import com.pritevik.amigochat.im.MessageItem
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.online.R
import com.pritevik.student.present.AccountPresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.adapter.ConversationAdapter
import com.pritevik.student.ui.main.ListViewContainer
import com.pritevik.student.ui.main.LoginActivity
import com.pritevik.student.ui.main.MainActivity
import com.pritevik.student.views.LoadMoreRecyclerview
import com.tencent.TIMManager
import com.tencent.TIMMessage
import com.tendcloud.tenddata.TCAgent
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick

/**
 * A container that displays a list of conversations.
 */
class CircleConversationList protected constructor() : ListViewContainer(
        null), ConversationListener {

    // The count is forwarded to the main activity; the stored value itself is not updated.
    override var unReadCount: Long = 0
        set(count) {
            // The count only reaches the UI when the host is MainActivity; other hosts drop it.
            if (context is MainActivity) {
                (context as MainActivity).setUnReadIMMsg(count)
            }
        }
    override var conversations: List<MessageItem> = emptyList()
    private val adapter = ConversationAdapter()
    private val presenter = AccountPresenter()
    /**
     * Attach can run more than once for the same view, so this keeps the header from being added
     * on every reattach.
     */
    private var headerAdded = false

    /**
     * Lazy inflation creates the header once, so reattaching reuses the same view and its child
     * lookups.
     */
    private val headerView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.conversation_container_header, null)
    }
    /**
     * The lookups here are nullable, so the safe calls in bindClickListeners skip any button
     * absent from the layout.
     */
    private val dynamicBtn: TextView? by lazy {
        headerView.findViewById(com.pritevik.student.R.id.cycleBtn) as TextView?
    }
    private val searchFriendBtn: TextView? by lazy {
        headerView.findViewById(com.pritevik.student.R.id.searchFriendBtn) as TextView?
    }
    private val redAlertView: TextView by lazy {
        headerView.findViewById(com.pritevik.student.R.id.redAlertView) as TextView
    }

    /**
     * Asks for confirmation, then deletes the conversation at [position].
     */
    private class DeleteConversationDialog(private val circle: CircleConversationList, private val position: Int) : (MaterialDialog.Builder) -> Unit {

        /**
         * Lets an instance be passed anywhere a builder-configuring lambda is expected.
         */
        override fun invoke(builder: MaterialDialog.Builder) {
            buildDialog(builder)
        }

        private fun buildDialog(builder: MaterialDialog.Builder) {
            builder.e(R.string.b3)
            builder.a { _, _ ->
                circle.openConversation(circle.adapter.getItem(position).peerId)
                // Uses the index captured when the dialog was created, not one looked up again at
                // click time.
                circle.adapter.items.removeAt(position)
                circle.adapter.notifyDataSetChanged()
            }
            builder.f(R.string.au)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The host context must be a BaseActivity, or this cast throws.
        presenter.attach(context as BaseActivity)
        presenter.setUserCallback { startRefresh() }
        // When the presenter reports through its string callback, the list is emptied instead of
        // reloaded.
        presenter.setStringCallback {
            adapter.items.clear()
            adapter.notifyDataSetChanged()
        }
        // Paired with the removal in onDetachedFromWindow so the listener is held only while
        // attached.
        TIMManager.getInstance().addMessageListener(this)

        if (!headerAdded) {
            // The header was inflated without a parent, so it has no layout params until these are
            // set: full width, content height.
            headerView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT)
            val recyclerview = findViewById(com.pritevik.student.R.id.recyclerView) as LoadMoreRecyclerview
            recyclerview.addHeaderView(headerView)
            headerAdded = true
        }
        // Runs on every attach; onClick replaces any listener set before.
        bindClickListeners()

        startRefresh()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        TIMManager.getInstance().removeMessageListener(this)
        presenter.detach()
    }

    /**
     * Each call posts its own delayed task, so two calls within two seconds run loadData twice.
     */
    override fun startRefresh() {
        (findViewById(com.pritevik.student.R.id.refreshLayout) as SwipeRefreshLayout).postDelayed({
            (findViewById(com.pritevik.student.R.id.refreshLayout) as SwipeRefreshLayout).isRefreshing = true
            loadData(true)
        }, 2000)
    }

    override fun onNewMessages(list: MutableList<TIMMessage>?): Boolean {
        // An empty batch neither refreshes nor notifies, but true is still returned.
        if (!list!!.isEmpty()) {
            startRefresh()
            AccountHelper.notifyNewMessages(context)
        }
        return true
    }

    fun setDynamicAlertViewVisiable(visiable: Boolean) {
        redAlertView.visibility = if (visiable) View.VISIBLE else View.GONE
    }

    /**
     * The refresh flag is not used, and the spinner is cleared as soon as getConversationsList
     * returns.
     */
    override fun loadData(refresh: Boolean) {
        getConversationsList()
        (findViewById(com.pritevik.student.R.id.refreshLayout) as SwipeRefreshLayout).isRefreshing = false
    }

    override fun getRecyclerViewAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return adapter
    }

    /**
     * Only redraws; conversation data must already be in the adapter.
     */
    override fun refreshConversations() {
        adapter.notifyDataSetChanged()
    }

    private fun bindClickListeners() {
        dynamicBtn?.onClick {
            TCAgent.onEvent(context, AnalyticsEvents.CIRCLE_DYNAMIC)
            // Login is checked at click time, so a signed-out user is sent to LoginActivity, and
            // the analytics event is logged in either case.
            if (AccountHelper.isLoggedIn(context!!)) {
                context?.startActivity(context?.intentFor<DynamicListActivity>())
            } else {
                context?.startActivity(context?.intentFor<LoginActivity>())
            }
        }
        searchFriendBtn?.onClick {
            TCAgent.onEvent(context, AnalyticsEvents.CIRCLE_SEARCH_FRIEND)
            if (AccountHelper.isLoggedIn(context!!)) {
                context?.startActivity(context?.intentFor<SeachFriendListActivity>())
            } else {
                context?.startActivity(context?.intentFor<LoginActivity>())
            }
        }
    }
}
