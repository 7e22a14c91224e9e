/*
 * Runs a student's chat for one order on top of ChatActivity. While alive it is registered in the
 * application's view registry, and it restyles the send button. It loads the order's chat details
 * each time chatReadyObservable emits. Typed text is sent to ChatService over REST, while a local
 * ChatBean built from the session user and friendInfo represents the outgoing message. The input
 * field stays visible only while the order is neither finished nor waiting for payment.
 */
package com.pritevik.student.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.online.R;
import com.zenvavex.base.activity.ChatActivity;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.ChatService;
import com.zenvavex.base.api.SimpleCallback;
import com.zenvavex.base.bean.ChatBean;
import com.zenvavex.base.bean.Order;
import com.zenvavex.base.bean.OrderDetail;

public class StudentChatActivity extends ChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the registry holds this activity only between
        // create and destroy.
        AmigoApplication.get(this).getViewRegistry().register(this);
        sendButton.setBackgroundResource(R.drawable.register_button_selector);
        sendButton.setTextColor(Color.WHITE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AmigoApplication.get(this).getViewRegistry().unregister(this);
    }

    @Override
    protected void loadData() {
        // Every emission triggers a full reload; the emitted boolean is ignored by loadHistory.
        chatReadyObservable.subscribe(this::loadHistory, Throwable::printStackTrace);
    }

    private void loadHistory(Boolean reLoad) {
        presenterCallbacks.loadChatOrderDetail(UserSession.getToken(getApplicationContext()), orderId, 0L);
    }

    @Override
    protected void onTextSent(final String text) {
        // Uses the session token and the current orderId; the constants 1 and a fresh
        // SimpleCallback are passed as given.
        ApiClient.getRestAdapter().create(ChatService.class).sendMessage(UserSession.getToken(getApplicationContext()), orderId, 1, text, new SimpleCallback<>());
    }

    @Override
    protected ChatBean buildChatBean(final String text) {
        ChatBean chatBean = new ChatBean();
        chatBean.content = text;
        // A missing head image falls back to an empty thumbnail string, not null.
        chatBean.fromHeadimg = UserSession.getUser(this).headimg == null ? "" : UserSession.getUser(this).headimg.thumb;
        chatBean.fromUname = UserSession.getUser(this).uname;
        chatBean.toHeadimg = friendInfo.headimg;
        chatBean.toUname = friendInfo.uname;
        chatBean.toUid = friendInfo.uid;
        return chatBean;
    }

    @Override
    public void onOrderDetailLoaded(OrderDetail orderDetail) {

    }

    @Override
    public void showOrderDetail(OrderDetail orderDetail) {
        // A null detail also hides the input.
        if(orderDetail != null && orderDetail.status != Order.FINISHED && orderDetail.status != Order.WAIT_FOR_PAYMENT) {
            inputEditText.setVisibility(View.VISIBLE);
        } else {
            inputEditText.setVisibility(View.GONE);
        }
    }
}
