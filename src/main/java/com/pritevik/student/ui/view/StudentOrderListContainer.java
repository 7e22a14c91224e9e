/*
 * Order list for the student app built on OrderListContainer. initViews binds the inherited views
 * and sets this container as the refresh and load-more listener. initDatas attaches a
 * StudentOrderAdapter over the inherited orders list. Attaching to the window registers with the
 * application's order state manager and subscribes to two EventBus actions, and detaching removes
 * all three, so these sources trigger sendRequest only while the view is attached.
 */
package com.pritevik.student.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.adapter.StudentOrderAdapter;
import com.pritevik.student.online.R;
import com.ralvarex.util.DisplayUtils;
import com.zenvavex.base.adapter.SpaceItemDecoration;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.event.order.OrderStateListener;
import com.zenvavex.base.view.AppSwipeRefreshLayout;
import com.zenvavex.base.view.LoadMoreRecyclerView;
import com.zenvavex.base.view.MultiStateView;
import com.zenvavex.base.view.OrderListContainer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Student order list. While attached, it reloads when order state changes or when either refresh
 * action is posted on EventBus.
 */
public class StudentOrderListContainer extends OrderListContainer  implements OrderStateListener {

    public StudentOrderListContainer(Context context) {
        super(context);
    }

    public StudentOrderListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudentOrderListContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        multiStateView =(MultiStateView) findViewById(R.id.multi_state_view);
        frameRefresh = (AppSwipeRefreshLayout) findViewById(R.id.frame_refresh);
        frameRefresh.setOnRefreshListener(this);
        recyclerviewOrderList = (LoadMoreRecyclerView) findViewById(R.id.recyclerview_order_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerviewOrderList.setLayoutManager(layoutManager);
        recyclerviewOrderList.setOnMoreListener(this);
        recyclerviewOrderList.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(getContext().getApplicationContext(), 16.0F)));
    }

    /**
     * Kept as fields because unregister needs the same Observable instances that register
     * returned.
     */
    private Observable<String> refreshOrderListSubscription;
    private Observable<String> refreshOrderDetailSubscription;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AmigoApplication.from(getContext())
                .getOrderStateManager().register(this);
        refreshOrderListSubscription = EventBus.getInstance().
                register("com.zenvavex.base.refresh_order_list_action", String.class);
        // observeOn moves delivery to the main thread, so the handlers, which call sendRequest,
        // never run on the posting thread.
        refreshOrderListSubscription.observeOn(AndroidSchedulers.mainThread()).subscribe(this::onRefreshOrderList);
        refreshOrderDetailSubscription = EventBus.getInstance()
                .register("com.zenvavex.base.refresh_order_detail_action", String.class);
        refreshOrderDetailSubscription.observeOn(AndroidSchedulers.mainThread()).subscribe(this::onRefreshOrderDetail);

    }

    final void onRefreshOrderDetail(String action){
        // Both actions lead to the same full reload, and the payload string is ignored.
        sendRequest();
    }

    final void onRefreshOrderList(String action){
        sendRequest();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each unregister uses the same action string as its register call. A different string
        // would leave the subscription live after detach.
        EventBus.getInstance().unregister("com.zenvavex.base.refresh_order_list_action", refreshOrderListSubscription);
        EventBus.getInstance().unregister("com.zenvavex.base.refresh_order_detail_action", refreshOrderDetailSubscription);
        AmigoApplication.from(getContext()).getOrderStateManager().unregister(this);
    }

    @Override
    protected void initDatas(){
        // The adapter is given the inherited orders list, and this container as its listener.
        orderAdapter = new StudentOrderAdapter(this, orders);
        orderAdapter.setListener(this);
        recyclerviewOrderList.setAdapter(orderAdapter);
    }

    @Override
    public void onOrderStateChanged() {
        // Any open dialog is dismissed before the reload starts.
        dimissDialog();
        sendRequest();
    }
}
