/*
 * Shows one tab of a paged order list, filtered by the status held in orderStatus, and hands all
 * loading to an OrderListPresenter set through setCallbacks. Subclasses build the views and start
 * data loading once the container is attached to a window. Both pull-to-refresh and load-more end
 * in the presenter's loadOrders call. The presenter answers through onOrdersCache,
 * onOrderListResoponse or showError, which update the shared orders list, the adapter and the
 * refresh and load-more indicators. The hosting Context must be an OrderListActivity.
 */
package com.zenvavex.base.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.zenvavex.base.activity.order.OrderListActivity;
import com.zenvavex.base.adapter.OrderAdapter;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.bean.Order;
import com.zenvavex.base.mvp.order.OrderListPresenter;
import com.zenvavex.base.mvp.order.OrderListView;

import java.util.ArrayList;
import java.util.List;

public abstract class OrderListContainer extends BaseViewContainer implements SwipeRefreshLayout.OnRefreshListener,
        OrderItemClickListener, OrderListView, OnMoreListener {
    protected MultiStateView multiStateView;
    protected AppSwipeRefreshLayout frameRefresh;
    protected LoadMoreRecyclerView recyclerviewOrderList;
    protected OrderAdapter orderAdapter;
    protected OrderListPresenter mCallbacks;
    protected int orderStatus;
    /**
     * Orders behind the list; item clicks index into it by adapter position.
     */
    protected List<Order> orders = new ArrayList<>();
    protected Order selectOrder;

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public OrderListContainer(Context context) {
        super(context);
    }

    public OrderListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderListContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initViews runs first so the view fields are set before initDatas, and before any
        // presenter callback uses them.
        initViews();
        initDatas();
    }

    protected void sendRequest() {
        // The cast throws ClassCastException unless the container sits in an OrderListActivity.
        OrderListActivity activity = ((OrderListActivity)getContext());
        if (mCallbacks != null) {
            // An empty string goes where onMoreAsked passes the adapter's page number; with no
            // presenter set, nothing is requested.
            mCallbacks.loadOrders(activity.getToken(), getTabStatus(), "");
        }
    }

    protected abstract void initViews();
    protected abstract void initDatas();

    @Override
    public void onItemClick(View itemView, int position) {
        OrderListActivity activity = ((OrderListActivity)getContext());
        activity.onItemAction(itemView, orders.get(position), position);
    }

    @Override
    public void onRefresh() {
        sendRequest();
    }

    @Override
    public void showError(String errMsg) {
        frameRefresh.setRefreshing(false);
        // Also stops the load-more footer, so a failed page request does not leave it spinning.
        if (recyclerviewOrderList.isLoadingMore()) {
            recyclerviewOrderList.stopLoadMore();
        }
        dimissDialog();
        Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onOrdersCache(List<Order> page) {
        // A cached page is shown at once with the refresh spinner on, and a network request
        // follows to replace it; with no cache, the request goes out without the spinner.
        if(page != null && !page.isEmpty()) {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            orders.clear();
            orders.addAll(page);
            orderAdapter.notifyDataSetChanged();
            // a full page of 20 means more orders may follow
            recyclerviewOrderList.setLoadMoreEnable(page.size() == OrderAdapter.PAGE_SIZE);
            frameRefresh.setRefreshing(true);
            sendRequest();
        } else {
            sendRequest();
        }
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        OrderListActivity activity = ((OrderListActivity)getContext());
        if (mCallbacks != null) {
            // The three scroll arguments are ignored; the page to fetch comes only from the
            // adapter.
            mCallbacks.loadOrders(activity.getToken(), getTabStatus(), String.valueOf(orderAdapter.getPageNum()));
        }
    }

    @Override
    public void setCallbacks(OrderListPresenter callbacks) {
        this.mCallbacks = callbacks;
    }

    @Override
    public void onOrderListResoponse(List<Order> page) {
        frameRefresh.setRefreshing(false);
        // A null page leaves the current list untouched and only stops the refresh spinner.
        if(page != null){
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            // A load-more response is appended to the shown orders; any other response replaces
            // them, e.g. a refresh returning 5 orders after 40 were shown leaves 5.
            if (recyclerviewOrderList.isLoadingMore()) {
                recyclerviewOrderList.stopLoadMore();
            } else {
                orders.clear();
            }
            orders.addAll(page);
            recyclerviewOrderList.setLoadMoreEnable(page.size() == OrderAdapter.PAGE_SIZE);
            orderAdapter.notifyDataSetChanged();
        }
        // This runs even when the page is null, so a failed first load with nothing shown ends in
        // the empty state.
        if(orderAdapter.getItemCount() == 0){
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        }
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public String getTabStatus() {
        // The numeric status reaches the presenter in string form, e.g. 3 becomes "3".
        return String.valueOf(orderStatus);
    }

    public OrderListPresenter getCallbacks() {
        return mCallbacks;
    }

    public void setSelectOrder(Order selectOrder) {
        this.selectOrder = selectOrder;
    }
}
