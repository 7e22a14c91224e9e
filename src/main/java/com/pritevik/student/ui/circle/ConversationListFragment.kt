package com.pritevik.student.ui.circle

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.pritevik.amigochat.im.ConversationListener
import com.pritevik.amigochat.im.MessageItem
import com.pritevik.student.AmigoApplication
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.dialogs.MaterialDialogsKt
import com.pritevik.student.online.R
import com.pritevik.student.present.AccountPresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.adapter.ConversationAdapter
import com.pritevik.student.ui.chat.NewChatActivity
import com.pritevik.student.ui.fragment.BaseListFragment
import com.pritevik.student.ui.main.LoginActivity
import com.pritevik.student.ui.main.MainActivity
import com.pritevik.student.ui.user.FollowListActivity
import com.pritevik.student.ui.user.FollowerListActivity
import com.pritevik.student.views.LoadMoreRecyclerview
import com.tencent.TIMManager
import com.tencent.TIMMessage
import com.tendcloud.tenddata.TCAgent
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.topPadding

/**
 * Conversation list screen: `conversations` is the list backing `adapter`, and this fragment
 * listens for incoming messages while its view exists.
 */
class ConversationListFragment : BaseListFragment(), ConversationListener {

    override fun startRefreshing() {
        // Waits 2000 ms before showing the spinner and reloading, so the reload runs on the main
        // thread after the delay.
        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).postDelayed({
            val currentView = view ?: return@postDelayed
            currentView.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
            loadData(true)
        }, 2000)
    }

    override var unReadCount: Long = 0
        set(value) {
            // The unread total is only pushed to the badge when the host is MainActivity; other
            // hosts just keep the value.
            field = value
            if (context is MainActivity) {
                (context as MainActivity).setUnReadIMMsg(value)
            }
        }

    override val conversations: MutableList<MessageItem> = mutableListOf()

    /**
     * The adapter is built over the same `conversations` instance that the conversation listener
     * exposes.
     */
    private val adapter = ConversationAdapter(conversations, { v, p ->
        onItemClick(v, p)
    }, { v, p ->
        onItemLongClick(v, p)
    })

    private fun onItemLongClick(v: View, p: Int): Boolean {
        MaterialDialogsKt.materialAlert(context, R.string.bg, null) { it.apply {
            positiveText(R.string.b6)
            onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                onPeerChanged(adapter.getItem(p).peerId)
                conversations.removeAt(p)
                adapter.notifyDataSetChanged()
            })
            negativeText(R.string.ax)
        } }.show()
        // Returning true consumes the long press, so no click follows it.
        return true
    }

    private fun onItemClick(v: View, i: Int) {
        TCAgent.onEvent(context, AnalyticsEvents.CONVERSATION_CLICK)
        val peer = adapter.getItem(i)
        // Subtract before zeroing, or the total would drop by 0. Example: total 5 and this item 3
        // gives 2.
        unReadCount -= peer.unreadCount
        peer.unreadCount = 0
        adapter.notifyDataSetChanged()

        // If the current user is the recipient, the chat shows the sender's name and image;
        // otherwise it shows the recipient's.
        if (AmigoApplication.instance.currentUser?.id.equals(peer.conversation?.toUid)) {
            context.startActivity(context.intentFor<NewChatActivity>(NewChatActivity.ARG_UID to peer.peerId,
                    NewChatActivity.ARG_UNAME to peer.conversation?.fromUname!!,
                    NewChatActivity.ARG_HEADIMG to peer.conversation?.fromHeadImg!!))
        } else {
            context.startActivity(context.intentFor<NewChatActivity>(NewChatActivity.ARG_UID to peer.peerId,
                    NewChatActivity.ARG_UNAME to peer.conversation?.toUname!!,
                    NewChatActivity.ARG_HEADIMG to peer.conversation?.toHeadImg!!))
        }
    }
    private val presenter = AccountPresenter()

    override fun refreshConversations() {
        adapter.notifyDataSetChanged()
    }

    private fun setupHeaderClicks() {
        dynamicBtn?.onClick {
            TCAgent.onEvent(context, AnalyticsEvents.DYNAMIC_CLICK)
            if (AccountHelper.isLogin(context!!)) {
                context?.startActivity(context?.intentFor<DynamicListActivity>())
            } else {
                context?.startActivity(context?.intentFor<LoginActivity>())
            }
        }
        searchFriendBtn?.onClick {
            TCAgent.onEvent(context, AnalyticsEvents.SEARCH_FRIEND_CLICK)
            if (AccountHelper.isLogin(context!!)) {
                context?.startActivity(context?.intentFor<SeachFriendListActivity>())
            } else {
                context?.startActivity(context?.intentFor<LoginActivity>())
            }
        }
    }

    override fun createAdapter() = adapter

    /**
     * Inflated once on first access; the button and alert lookups below all read from this same
     * view.
     */
    private val headerView: View by lazy { LayoutInflater.from(context).inflate(R.layout.al, null, false) }
    private val dynamicBtn: TextView? by lazy { headerView.findViewById(R.id.fy) as TextView }
    private val searchFriendBtn: TextView? by lazy { headerView.findViewById(R.id.fx) as TextView }
    private val redAlertView by lazy { headerView.findViewById(R.id.fz) as TextView }

    fun setRedAlertVisible(visible: Boolean) {
        redAlertView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Second header row with a title on the left and an arrow on the right. The arrow opens the
     * user's own follow list, or login if signed out.
     */
    private fun createHeaderView(): View {
        val layout = RelativeLayout(context)
        layout.backgroundColor = -1
        layout.topPadding = activity.dip(8)
        val titleView = TextView(context)
        titleView.textSize = 16f
        titleView.textColor = ContextCompat.getColor(context, R.color.bh)
        titleView.textResource = R.string.fc
        val titleLp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        titleLp.addRule(RelativeLayout.CENTER_VERTICAL)
        titleView.layoutParams = titleLp

        val arrowView = ImageView(context)
        arrowView.imageResource = R.drawable.a
        val arrowLp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        arrowLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        arrowView.layoutParams = arrowLp

        layout.addView(titleView)
        layout.addView(arrowView)

        arrowView.onClick {
            if (AccountHelper.isLogin(context)) {
                context?.startActivity(context?.intentFor<FollowListActivity>(FollowerListActivity.ARG_FROM_CIRCLE_VIEW to true,
                        FollowerListActivity.ARG_UID to AccountHelper.getUserId(context)!!))
            } else {
                context?.startActivity(context?.intentFor<LoginActivity>())
            }
        }
        return layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host must be a BaseActivity, or this cast throws.
        presenter.attach(context as BaseActivity)
        presenter.userCallback = {
            startRefreshing()
        }
        presenter.stringCallback = {
            // The string callback empties the list and redraws it.
            conversations.clear()
            adapter.notifyDataSetChanged()
        }
        // Paired with removeMessageListener in onDestroyView.
        TIMManager.getInstance().addMessageListener(this)
        // The header was inflated without a parent, so it needs RecyclerView params to fill the
        // width.
        headerView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        (headerView.parent as? ViewGroup)?.removeView(headerView)
        // Headers appear in the order they are added: inflated header first, then the follow row.
        view!!.findViewById<LoadMoreRecyclerview>(R.id.recyclerView).addHeaderView(headerView)
        view!!.findViewById<LoadMoreRecyclerview>(R.id.recyclerView).addHeaderView(createHeaderView())
        view!!.findViewById<LoadMoreRecyclerview>(R.id.recyclerView).addItemDecoration(ConversationSpacingDecoration())
        setupHeaderClicks()
        startRefreshing()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        TIMManager.getInstance().removeMessageListener(this)
        presenter.detach()
    }

    override fun onResume() {
        super.onResume()
        // Skips reloading until onActivityCreated has finished setup.
        if (isActivityCreated) {
            loadData(true)
        }
    }

    override fun onNewMessages(msgs: MutableList<TIMMessage>?): Boolean {
        // A null list throws here; an empty one triggers nothing.
        if (!msgs!!.isEmpty()) {
            startRefreshing()
            AccountHelper.playAlert(context)
        }
        return true
    }

    override fun loadData(refresh: Boolean) {
        // `refresh` is ignored; every call rebuilds from onConversationsChanged and then stops the
        // spinner.
        onConversationsChanged()
        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
    }

    class ConversationSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?,
                                    state: RecyclerView.State?) {
            // Adds a 1px gap below every row except position 0.
            val position = (parent?.layoutManager as LinearLayoutManager).getPosition(view)
            if (position != 0) {
                outRect?.bottom = outRect?.bottom?.plus(1) as Int
            }
        }
    }
}
