/*
 * Base for order-detail screens that show a cached detail first and then refresh it. A local copy
 * arrives through onLocalOrderDetailLoaded; when one exists it is shown at once and a fresh load
 * starts. Fresh results arrive in onOrderDetailLoaded, which keeps the latest detail in
 * orderDetail. onResume and incoming chat messages redraw from that field, and a status change
 * between loads is posted on the EventBus.
 */
package com.zenvavex.base.activity.order;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.Toast;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.ralvarex.view.custom.scrollview.NotScrollListView;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.OrderDetail;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.mvp.contract.OrderDetailView;
import com.zenvavex.base.mvp.order.OrderListPresenter;
import com.zenvavex.base.view.AppSwipeRefreshLayout;
import com.zenvavex.base.view.MultiStateView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;

public abstract class ServiceOrderDetailActivity extends BaseActvity
        implements SwipeRefreshLayout.OnRefreshListener, TIMMessageListener, OrderDetailView{
    public static final String ORDER_BEAN_EXTRA = "order_bean";
    public static final String RES_ID_EXTRA = "res_id";
    protected long orderId;
    protected long resId;
    public OrderDetail orderDetail;
    public OrderListPresenter presenter;
    protected ScrollView scrollView;
    protected AppSwipeRefreshLayout refreshLayout;
    protected NotScrollListView listView;
    protected MultiStateView stateView;
    /**
     * defer makes the presenter check run at each subscribe rather than when the field is set, and
     * bindActivity ties delivery to this activity.
     */
    public Observable<Boolean> observable = AppObservable.bindActivity(this, Observable.defer(() -> createDetailObservable()));

    @Override
    public void setCallbacks(Object callbacks) {
        // Any callbacks object that is not an OrderListPresenter throws ClassCastException.
        setPresenter((OrderListPresenter)callbacks);
    }

    private Observable createDetailObservable() {
        return Observable.create(new OrderDetailOnSubscribe(this));
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is redrawn until a detail has been loaded at least once.
        if(orderDetail != null) {
            showOrderDetail(orderDetail);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(orderDetail != null
         && orderDetail.status != 1 ) {
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public long getOrderId() {
        return orderId;
    }

    public void setPresenter(OrderListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        // Incoming messages only redraw the cached detail and fetch nothing; the listener returns
        // true.
        if(orderDetail != null) {
            showOrderDetail(orderDetail);
        }
        return true;
    }

    @Override
    public void onOrderDetailLoaded(OrderDetail orderDetail) {
        refreshLayout.setRefreshing(false);
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        scrollView.smoothScrollTo(0, 0);
        // The refresh event is posted only when an earlier detail exists and its status differs.
        // For example, a status of 1 followed by 2 posts the event, while a first load or an
        // unchanged status does not.
        if(this.orderDetail != null && this.orderDetail.status != orderDetail.status) {
            EventBus.getInstance().post("com.zenvavex.base.refresh_order_list_action", "");
        }
        this.orderDetail = orderDetail;
        showOrderDetail(orderDetail);
        // Rebuilds the options menu so onCreateOptionsMenu sees the new detail.
        invalidateOptionsMenu();
    }

    @Override
    public void onLocalOrderDetailLoaded(OrderDetail detail) {
        if(detail == null){
            // No local copy means a full load starts at once, and the spinner and state view are
            // left as they are.
            loadOrderDetail();
        }else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
            scrollView.smoothScrollTo(0, 0);
            this.orderDetail = detail;
            showOrderDetail(detail);
            invalidateOptionsMenu();

            // The cached copy stays visible while the refresh runs, and onOrderDetailLoaded or
            // showError stops the spinner.
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }


    @Override
    public void showError(String error) {
        hideWaitDialog();
        refreshLayout.setRefreshing(false);
        // The state view goes back to CONTENT even on failure, so any detail already shown stays
        // visible behind the toast.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefresh() {
        loadOrderDetail();
    }

    protected abstract void loadOrderDetail();
    public abstract void showOrderDetail(OrderDetail orderDetail);
    protected abstract String getToken();

    /** Emits true once the screen has its presenter to load the detail through. */
    static final class OrderDetailOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final ServiceOrderDetailActivity activity;

        OrderDetailOnSubscribe(ServiceOrderDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Without a presenter, the subscriber only gets onCompleted.
            if (activity.presenter != null) subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }
}
