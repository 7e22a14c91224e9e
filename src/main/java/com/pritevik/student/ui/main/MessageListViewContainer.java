/*
 * Shows the student's message list: one RecyclerView that mixes stored reminders with the newest
 * message of each one-to-one chat, inside a state view that switches between content, empty and a
 * sign-in error. Attaching registers for chat SDK messages, login and logout bus events and a
 * new-message broadcast, and detaching reverses each of these. Every load or delete first passes
 * refreshSubscription, which fires only while a user is stored. A load asks the presenter for
 * cached reminders, then fetches reminders from the network. That reply is saved to the database
 * and followed by a scan of chat conversations, which adds a session row for each conversation's
 * newest message.
 */
package com.pritevik.student.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.adapter.MessageListAdapter;
import com.pritevik.student.databinding.MessageListBinding;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.StudentChatActivity;
import com.pritevik.student.ui.StudentRemindDetailListActivity;
import com.pritevik.student.ui.login.LoginActivity;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMValueCallBack;
import com.ralvarex.db.DbUtils;
import com.ralvarex.exception.DbException;
import com.ralvarex.util.json.JsonParser;
import com.zenvavex.base.adapter.OnItemLongClickListener;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.bean.ChatBean;
import com.zenvavex.base.bean.ChatFriendInfor;
import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.bean.SessionEntity;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.SessionList;
import com.zenvavex.base.db.AmigoMediaDbConfig;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.mvp.order.OrderListPresenter;
import com.zenvavex.base.mvp.presenter.RemindListView;
import com.zenvavex.base.view.BaseViewContainer;
import com.zenvavex.base.view.MultiStateView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.android.content.ContentObservable;

public class MessageListViewContainer extends BaseViewContainer
        implements SwipeRefreshLayout.OnRefreshListener,TIMMessageListener, OrderItemClickListener, OnItemLongClickListener, RemindListView {

    private MessageListBinding binding;
    /**
     * Supplied by setCallbacks. It must be set before a signed-in attach or a login event, because
     * setupList immediately asks it for cached reminds.
     */
    OrderListPresenter presenter;
    private MessageListAdapter adapter;
    private Subscription newMessageSubscription;
    // Bound to the hosting activity; each subscription runs its action on emission
    private Observable<Boolean> refreshSubscription;
    private Observable<User> loginSubscription;
    private Observable<String> logoutSubscription;
    /**
     * Holds both Remind and SessionEntity rows. The adapter is given this item list, so click and
     * delete positions index straight into getItems().
     */
    private SessionList sessionList = new SessionList();
    /**
     * Created in setupList, so it is null until a signed-in attach or a login. onRemindsResponse
     * and deleteItem depend on it.
     */
    private DbUtils database;
    /**
     * Kept so that setupList can remove the previous divider before adding a new one; otherwise
     * each login would stack another divider.
     */
    private MessageItemDecoration itemDecoration;

    public MessageListViewContainer(Context context) {
        super(context);
        // The cast requires an Activity context. Observable.defer builds a new
        // MessageListOnSubscribe for every subscribe, so the signed-in check runs on each call
        // rather than once here.
        refreshSubscription = AppObservable.bindActivity((Activity) getContext(), Observable.defer(this::createLoadObservable));
    }

    public MessageListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshSubscription = AppObservable.bindActivity((Activity) getContext(), Observable.defer(this::createLoadObservable));
    }

    public MessageListViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshSubscription = AppObservable.bindActivity((Activity) getContext(), Observable.defer(this::createLoadObservable));
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AmigoApplication.get(getContext()).getViewRegistry().register(this);
        TIMManager.getInstance().addMessageListener(this);
        binding = (MessageListBinding) android.databinding.DataBindingUtil.bind(this);
        // These bus keys must match the keys passed to unregister in onDetachedFromWindow.
        loginSubscription = EventBus.getInstance().register("com.example.base.login_action", User.class);
        loginSubscription.subscribe(this::onUserLogin, Throwable::printStackTrace);
        logoutSubscription = EventBus.getInstance().register("com.example.base.logout_action", String.class);
        logoutSubscription.subscribe(this::showLoginError, Throwable::printStackTrace);
        // A broadcast whose action is the package name plus ".NEWMSG" (for example "a.b.NEWMSG"
        // for package "a.b") starts a full refresh through onRefresh.
        newMessageSubscription = ContentObservable.fromBroadcast(getContext(), new IntentFilter(getContext().getPackageName() + ".NEWMSG")).subscribe(this::onNewMessageIntent, Throwable::printStackTrace);
        // With no stored user, the error view becomes a sign-in button. Otherwise the list is
        // built and the first load starts.
        if(UserSession.getUser(getContext()) == null) {
            binding.stateView.setViewState(MultiStateView.ViewState.ERROR);
            binding.stateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(this::openLoginFromRetry);
        }else {
            binding.stateView.setViewState(MultiStateView.ViewState.CONTENT);
            setupList();
        }
    }

    /**
     * A login event rebuilds everything, because setupList replaces the adapter, the divider and
     * the database handle.
     */
    private void onUserLogin(User ignoredEvent) {
        binding.stateView.setViewState(MultiStateView.ViewState.CONTENT);
        setupList();
    }

    private void showLoginError(String ignoreError) {
        // Clearing the shared list empties what the adapter shows. The adapter is null when no
        // list was built during this attach, hence the check.
        sessionList.getItems().clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        binding.stateView.setViewState(MultiStateView.ViewState.ERROR);
        binding.stateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(this::openLoginFromButton);
    }

    private void openLoginFromButton(View event) {
        ActivityCompat.startActivity((Activity)getContext(), new Intent(getContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), null);
    }

    private void onNewMessageIntent(Intent ignored) {
        onRefresh();
    }

    private void openLoginFromRetry(View retryView) {
        ActivityCompat.startActivity((Activity)getContext(), new Intent(getContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each step reverses a registration made in onAttachedToWindow, so a detached view stops
        // receiving messages and bus events.
        TIMManager.getInstance().removeMessageListener(this);
        AmigoApplication.get(getContext()).getViewRegistry().unregister(this);
        EventBus.getInstance().unregister("com.example.base.login_action", loginSubscription);
        EventBus.getInstance().unregister("com.example.base.logout_action", logoutSubscription);
        if(newMessageSubscription != null) {
            newMessageSubscription.unsubscribe();
        }
    }

    private void setupList() {
        // Each call creates a new database handle and a new adapter over sessionList's items.
        // Later changes to sessionList are followed only by notifyDataSetChanged.
        database = DbUtils.create(new AmigoMediaDbConfig(getContext()));
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        if (itemDecoration != null) {
            binding.recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new MessageItemDecoration(this);
        binding.recyclerView.addItemDecoration(itemDecoration);
        binding.refreshLayout.setOnRefreshListener(this);
        adapter = new MessageListAdapter(sessionList.getItems());
        adapter.setOnItemClickListener((OrderItemClickListener) this);
        adapter.setOnItemLongClickListener((OnItemLongClickListener) this);
        binding.recyclerView.setAdapter(adapter);
        // Starts the load chain: the signed-in gate, then cached reminds from the presenter. The
        // gate ensures refreshRemind finds a stored user when it reads the uid.
        refreshSubscription.subscribe(this::refreshRemind, Throwable::printStackTrace);
    }

    private void refreshRemind(Boolean ignoredEvent) {
        presenter.loadCachedReminds(getContext(), UserSession.getUser(getContext()).uid);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        com.orhanobut.logger.Logger.t(MessageListViewContainer.class.getSimpleName()).d("MessageListViewContainer onNewMessages", new Object[0]);
        // Any new message triggers a rescan of every conversation; the list passed in is not used.
        loadRecentConversations();
        return false;
    }


    private void loadRecentConversations() {
        long totalConversationCount = TIMManager.getInstance().getConversationCount();
        com.orhanobut.logger.Logger.t(MessageListViewContainer.class.getSimpleName()).d("loadRecentContent begin:"+totalConversationCount, new Object[0]);
        // Walks indices 0 to count-1. With a count of 0, nothing is fetched and only the spinner
        // is stopped.
        if(totalConversationCount != 0) {
            for(long i = 0;i<totalConversationCount;i++){
                final TIMConversation item = TIMManager.getInstance().getConversationByIndex(i);
                // Only one-to-one chats are listed. For each one, the SDK is asked for a single
                // message with a null anchor, and the result arrives asynchronously in onSuccess.
                if (item.getType() == TIMConversationType.C2C){
                    item.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                        @Override
                        public void onError(int code, String desc) {

                        }

                        @Override
                        public void onSuccess(List<TIMMessage> messages) {
                            if(!messages.isEmpty()){
                                handleNewMessage(messages.get(0));
                            }
                        }
                    });
                }
            }
        }
        // This runs right after the requests are issued, so the spinner stops before any callback
        // has added a row.
        binding.refreshLayout.setRefreshing(false);
    }

    private void handleNewMessage(TIMMessage message) {
        TIMConversation conversation = message.getConversation();

        final String senderId = conversation.getPeer();
        // One entity per conversation: the peer id as its name, the message time, and the
        // conversation's unread count.
        SessionEntity entity = new SessionEntity();
        entity.message = message;
        entity.name = senderId;
        entity.time = message.timestamp();
        entity.count = conversation.getUnreadMessageNum();
        com.orhanobut.logger.Logger.t(MessageListViewContainer.class.getSimpleName()).d("msg elem count "+message.getElementCount(), new Object[0]);
        if (message.getElementCount() > 0) {
            // Custom elements go to customElem and all other elements go to elem. If there are
            // several of one kind, the last one wins: [Text, Custom] gives elem=Text and
            // customElem=Custom. onItemClick later reads customElem to open the chat.
            for (int index = 0; index < message.getElementCount(); ++index) {
                TIMElem elem = message.getElement(index);
                if(elem != null) {
                    if (elem.getType() == TIMElemType.Custom) {
                        entity.customElem = elem;
                    } else {
                        entity.elem = elem;
                    }
                }
            }
            // Only messages with at least one element become rows. The state view follows the
            // adapter's count after the add.
            sessionList.addSession(entity);
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() == 0) {
                binding.stateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                binding.stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }
        }
    }

    @Override
    public void onRemindsLoaded(List<Remind> reminds) {
        // Cached reminds are merged only when present. onRefresh follows in every case, so a
        // cached load always leads to a network load while a user is signed in.
        if(reminds != null && !reminds.isEmpty()) {
            sessionList.addReminds(reminds);
            adapter.notifyDataSetChanged();
        }
        if(adapter.getItemCount() == 0) {
            binding.stateView.setViewState(MultiStateView.ViewState.EMPTY);
        }
        onRefresh();
    }

    @Override
    public void onRemindsResponse(List<Remind> reminds) {
        binding.refreshLayout.setRefreshing(false);
        // CONTENT is set first and then replaced by EMPTY if nothing is listed, for example when
        // reminds is null and the list is empty.
        binding.stateView.setViewState(MultiStateView.ViewState.CONTENT);
        if(reminds != null) {
            sessionList.addReminds(reminds);
            adapter.notifyDataSetChanged();
            try {
                // The merged reminds are saved so that the next cached load can show them. A save
                // failure is only printed, and the rows stay on screen.
                database.saveAll(reminds);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if(adapter.getItemCount() == 0) {
            binding.stateView.setViewState(MultiStateView.ViewState.EMPTY);
        }
        com.orhanobut.logger.Logger.t(MessageListViewContainer.class.getSimpleName()).d("MessageListViewContainer onRmeindResponse", new Object[0]);
        // Chat sessions are scanned only after reminds, so reminds join the list first on each
        // refresh.
        loadRecentConversations();
    }

    @Override
    public void showError(String message) {
        binding.refreshLayout.setRefreshing(false);
        // An error stops the spinner and shows the message as a short toast; the list is left
        // unchanged.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setCallbacks(OrderListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onRefresh() {
        // Goes through the signed-in gate. When no user is stored, nothing loads and the spinner
        // never starts.
        refreshSubscription.subscribe(this::loadRemindsForUser, Throwable::printStackTrace);
    }

    final Observable<Boolean> createLoadObservable() {
        return Observable.create(new MessageListOnSubscribe(this));
    }

    private void loadRemindsForUser(Boolean ignoredEvent) {
        binding.refreshLayout.setRefreshing(true);
        // Reminds are requested with the session token, not the uid used for the cached load.
        presenter.loadReminds(UserSession.getToken(getContext()));
    }

    @Override
    public void onItemClick(View view, int position) {
        Object obj = sessionList.getItems().get(position);
        if(obj instanceof Remind) {
            Remind item = (Remind) obj;
            // Opening a remind clears its new flag and passes the user id and the remind's op_type
            // to the detail screen.
            item.isnew = false;
            adapter.notifyDataSetChanged();
            Intent intent = new Intent(getContext(), StudentRemindDetailListActivity.class);
            intent.putExtra("arg_uid", UserSession.getUser(getContext()).uid);
            intent.putExtra("arg_type", item.op_type);
            getContext().startActivity(intent);
        }else if(obj instanceof SessionEntity) {
            SessionEntity item = (SessionEntity) obj;
            // The row's unread count is set to 0 on this entity only.
            item.count = 0;
            adapter.notifyDataSetChanged();
            try {
                // The custom element's description is parsed from JSON into a ChatBean. Any
                // failure, such as a missing custom element or unparsable text, is caught and
                // printed, and no chat opens.
                JsonParser gson = new JsonParser<>(((TIMCustomElem) item.customElem).getDesc());
                ChatBean bean = (ChatBean) gson.parse("" , ChatBean.class);
                ChatFriendInfor infor = new ChatFriendInfor();
                User self = UserSession.getUser(getContext());
                infor.uid = item.name;
                // If the message was addressed to the signed-in user, the peer is its sender, so
                // the from* avatar and name are used; otherwise the to* fields are. The peer id
                // always comes from the entity's name.
                if(bean.toUid.equals(self.uid)) {
                    infor.headimg = bean.fromHeadimg;
                    infor.uname = bean.fromUname;
                }else {
                    infor.headimg = bean.toHeadimg;
                    infor.uname = bean.toUname;
                }
                ActivityCompat.startActivity((Activity)getContext(),
                        new Intent(getContext(), StudentChatActivity.class).putExtra("to_user", infor), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void showDeleteSnackbar(View view, int position) {
        // The snackbar stays up for 10000 ms. Only tapping its action deletes the row.
        Snackbar.make(binding.recyclerView, getContext().getString(R.string.delete_msg_alert), 10000)
                .setAction(R.string.delete_label, v -> deleteItemAsync(position, v))
                .show();
    }

    private void deleteItemAsync(int position, View delete) {
        // Deletion also goes through the signed-in gate, so the action does nothing once no user
        // is stored.
        refreshSubscription.subscribe(aBoolean -> deleteItem(position, aBoolean), Throwable::printStackTrace);
    }
    private void deleteItem(int position, Boolean aBoolean) {
        // The position captured when the snackbar was shown is read only when the action runs. A
        // session deletes its SDK conversation, a remind deletes its database row, and in both
        // cases the object is then removed from the list.
        Object obj = sessionList.getItems().get(position);
        if(obj instanceof SessionEntity) {
            SessionEntity sessionEntity = (SessionEntity)obj;
            TIMManager.getInstance().deleteConversation(sessionEntity.message.getConversation().getType(),
                    sessionEntity.message.getConversation().getPeer());
        }else if(obj instanceof Remind) {
            Remind remind = (Remind)obj;
            try {
                database.delete(remind);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        sessionList.getItems().remove(obj);
        adapter.notifyDataSetChanged();
    }

    /** A thin line under each row but the last. */
    static final class MessageItemDecoration extends RecyclerView.ItemDecoration {
        private final Paint paint = new Paint();
        private final int height;

        MessageItemDecoration(MessageListViewContainer container) {
            paint.setColor(Color.LTGRAY);
            // One density pixel, rounded, with a minimum of 1: density 2.75 gives 3 px, and 0.4
            // rounds to 0, which is raised to 1.
            height = Math.max(1, Math.round(container.getResources().getDisplayMetrics().density));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Space is reserved under every row, including the last, even though no line is drawn
            // there.
            outRect.set(0, 0, 0, height);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // The loop stops before the last attached child, so with 0 or 1 children nothing is
            // drawn. Each line starts at the child's bottom and spans the width inside the
            // horizontal padding.
            for (int i = 0; i < parent.getChildCount() - 1; i++) {
                View child = parent.getChildAt(i);
                canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                        child.getBottom() + height, paint);
            }
        }
    }

    /** Lets a load or a delete go ahead while a user is signed in (one true, then done). */
    static final class MessageListOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final MessageListViewContainer container;

        MessageListOnSubscribe(MessageListViewContainer container) {
            this.container = container;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // If the subscriber has unsubscribed or no user is stored, no item is emitted and the
            // subscribed action never runs. onCompleted is sent in every case.
            if (!subscriber.isUnsubscribed() && UserSession.getUser(container.getContext()) != null) {
                subscriber.onNext(true);
            }
            subscriber.onCompleted();
        }
    }
}
