/*
 * Shows a merged list of stored reminders and one-to-one chat sessions, and lets the user delete
 * entries with a long press. onCreate wires the views and starts loadData through onRefresh. The
 * subclass's loader answers through showList or showRecent, and each adds reminders to
 * messageStore and then calls loadRecentContent. That method asks the messaging SDK for the newest
 * message of every C2C conversation and passes each reply to addMessage, which wraps it in a
 * SessionEntity. New incoming messages rerun the same scan, and a delete passes through the
 * lifecycle-bound observable before removeItem updates the SDK, the database and the list.
 */
package com.zenvavex.base.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.ralvarex.db.DbUtils;
import com.ralvarex.db.sqlite.WhereBuilder;
import com.ralvarex.exception.DbException;
import com.zenvavex.base.AppResourceIds;
import com.zenvavex.base.bean.ChatFriendInfor;
import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.bean.SessionEntity;
import com.zenvavex.base.db.AmigoMediaDbConfig;
import com.zenvavex.base.mvp.contract.MsgView;
import com.zenvavex.base.mvp.order.OrderListPresenter;
import com.zenvavex.base.view.AppSwipeRefreshLayout;
import com.zenvavex.base.view.MultiStateView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;

public abstract class MsgActivity extends BaseActvity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener
        , AdapterView.OnItemLongClickListener, MsgView{
    protected ListView listView;
    protected AppSwipeRefreshLayout refreshLayout;
    protected com.zenvavex.base.adapter.MsgListAdapter adapter;
    protected DbUtils dbUtils;
    protected OrderListPresenter callbacks;
    /**
     * Holds both Remind and SessionEntity rows, and removeItem looks rows up by list position in
     * getItems().
     */
    protected com.zenvavex.base.common.SessionList messageStore = new com.zenvavex.base.common.SessionList();

    private MultiStateView stateView;

    @Override
    public void setCallbacks(Object callbacks) {
        setPresenter((OrderListPresenter)callbacks);
    }

    /**
     * defer builds a fresh MsgDeleteOnSubscribe on each subscribe, so isFinishing is checked when
     * the delete action is tapped, not when the field is set, and bindActivity ties delivery to
     * this activity.
     */
    protected Observable<Boolean> observable = AppObservable.bindActivity(this, Observable.defer(() -> createDeleteObservable()));

    final Observable createDeleteObservable(){
        return Observable.create(new MsgDeleteOnSubscribe(this));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.Layouts.msg_list);
        setSupportActionBar((Toolbar) findViewById(AppResourceIds.Ids.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        dbUtils = DbUtils.create(new AmigoMediaDbConfig(getApplicationContext()));
        stateView = (MultiStateView)findViewById(AppResourceIds.Ids.multi_state_view);
        refreshLayout = (AppSwipeRefreshLayout) findViewById(AppResourceIds.Ids.frame_refresh);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(AppResourceIds.Ids.msgListView);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Registers this screen for incoming SDK messages, which arrive in onNewMessages and start
        // a new scan of recent conversations.
        TIMManager.getInstance().addMessageListener(this);

        // Shows the spinner before the first load; showList or showError turns it off later.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // snackbar stays for ten seconds
        Snackbar.make(listView, getString(AppResourceIds.Strings.delete_msg_alert),
                10000).setAction(AppResourceIds.Strings.delete_label, v -> onDeleteClicked(position, v)).show();
        return true;
    }

    private void onDeleteClicked(int position, View v) {
        // Each subscribe runs the deferred check again; removeItem runs only when it emits true,
        // and errors are only printed.
        observable.subscribe(result -> removeItem(position, result), Throwable::printStackTrace);
    }

    private void removeItem(int position, Boolean result) {
        // The row is read at the position kept from the long press. A SessionEntity removes its
        // SDK conversation and its ChatFriendInfor rows, a Remind removes its own row, and any
        // other type is only dropped from the list.
        Object obj = messageStore.getItems().get(position);
        if(obj instanceof SessionEntity){
            SessionEntity entity = (SessionEntity) obj;
            TIMManager.getInstance().deleteConversation(entity.message.getConversation().getType(), entity.message.getConversation().getPeer());
            try {
                // Friend info rows are matched by uid against entity.name, which addMessage sets
                // to the conversation peer.
                dbUtils.delete(ChatFriendInfor.class, WhereBuilder.b("uid", "=", entity.name));
            } catch (DbException e) {
                // A database failure is printed and does not stop the row from leaving the list
                // below.
                e.printStackTrace();
            }
        }else if(obj instanceof Remind){
            Remind remind = (Remind) obj;
            try {
                dbUtils.delete(remind);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        messageStore.getItems().remove(obj);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isModal() {
        return false;
    }

    public void setPresenter(OrderListPresenter presenter) {
        this.callbacks = presenter;
    }

    @Override
    public void showError(String error) {
        refreshLayout.setRefreshing(false);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showList(List<Remind> list) {
        // CONTENT is set first and replaced by EMPTY below when the adapter is empty. A null list
        // skips both the add and the save.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        refreshLayout.setRefreshing(false);
        if(list != null) {
            messageStore.addReminds(list);
            adapter.notifyDataSetChanged();
            try {
                // Reminds from this path are also saved locally, while showRecent adds its list
                // without saving it.
                dbUtils.saveAll(list);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        if(adapter.getCount() == 0){
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
        }
        loadRecentContent();
    }

    @Override
    public void showRecent(List<Remind> list) {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        if(list != null && !list.isEmpty()){
            messageStore.addReminds(list);
            adapter.notifyDataSetChanged();
        }
        if(adapter.getCount() == 0){
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
        }
        loadRecentContent();
    }

    public void loadRecentContent() {
        final long conversationCount = TIMManager.getInstance().getConversationCount();
        com.orhanobut.logger.Logger.t(MsgActivity.class.getSimpleName()).d("loadRecentContent begin:"+conversationCount);
        for (long i = 0; i < conversationCount; i++) {
            TIMConversation item = TIMManager.getInstance().getConversationByIndex(i);
            // Only one-to-one conversations are listed, and every other type is skipped.
            if (item.getType() == TIMConversationType.C2C) {
                // Asks for a count of 1 with a null second argument. The reply comes back through
                // the callback, so sessions are added in whatever order the callbacks run.
                item.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                            @Override
                            public void onError(int code, String desc) {
                                //错误码code和错误描述desc，可用于定位请求失败原因
                                //错误码code列表请参见错误码表
                                com.orhanobut.logger.Logger.t(MsgActivity.class.getSimpleName()).d("error:"+code);
                            }

                            @Override
                            public void onSuccess(List<TIMMessage> msgs) {
                                if (msgs.isEmpty()) {
                                    return;
                                }
                                // The reply to a count-1 request is read at index 0 as the newest
                                // message.
                                TIMMessage last = msgs.get(0);
                                addMessage(last);
                            }
                        }
                );
            }
        }
    }

    private void addMessage(TIMMessage last) {
        TIMConversation conversation = last.getConversation();
        String peer = conversation.getPeer();
        SessionEntity entity = new SessionEntity();
        entity.message = last;
        entity.name = peer;
        entity.time = last.timestamp();
        entity.count = conversation.getUnreadMessageNum();
        long elementCount = last.getElementCount();
        if (elementCount > 0) {
            // When a message has several elements, later ones overwrite earlier ones: the last
            // Custom element goes into customElem and the last of any other type into elem. For
            // example, elements [Text, Custom, Image] leave elem as the Image element and
            // customElem as the Custom one.
            for (int i = 0; i < elementCount; ++i) {
                TIMElem elem = last.getElement(i);
                if (null != elem) {
                    if (elem.getType() == TIMElemType.Custom) {
                        entity.customElem = elem;
                    } else {
                        entity.elem = elem;
                    }
                }
            }
            // A session is listed only when its message has at least one element, so zero-element
            // messages are dropped.
            messageStore.addSession(entity);
            adapter.notifyDataSetChanged();
            if(adapter.getCount() == 0){
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }else{
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }
        }
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        // Every incoming batch rescans all C2C conversations rather than only those in msgs.
        loadRecentContent();
        return false;
    }

    @Override
    public void onRefresh() {
        loadData();
    }
    protected abstract void loadData();
    protected abstract void refreshView();
    protected abstract com.zenvavex.base.adapter.MsgListAdapter createAdapter();

    /** Lets a delete go ahead while the screen is there (one true, then done). */
    static final class MsgDeleteOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final MsgActivity activity;

        MsgDeleteOnSubscribe(MsgActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // When the subscriber has unsubscribed or the activity is finishing, no value is sent.
            // onCompleted follows either way, so each subscription ends after this single check.
            if (!subscriber.isUnsubscribed() && !activity.isFinishing()) {
                subscriber.onNext(true);
            }
            subscriber.onCompleted();
        }
    }
}
