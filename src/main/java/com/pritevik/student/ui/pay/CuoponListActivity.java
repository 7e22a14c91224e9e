/*
 * Shows the user's coupons in a list that refreshes on a swipe and loads more pages at the end,
 * and lets the user redeem an exchange code. When opened with a nonzero order price, it also lets
 * the user pick a usable coupon for that order. The activity attaches itself to the application's
 * coupon presenter group in onCreate and detaches in onDestroy. The presenter reaches it through
 * setCallbacks and answers through showCoupons, onCouponExchanged and onRequestFailed. A chosen
 * coupon leaves the screen as an event-bus post rather than an activity result.
 */
package com.pritevik.student.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.adapter.CouponListAdapter;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.CoupExplainActivity;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.bean.Coupon;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.mvp.coupon.CouponPresenter;
import com.zenvavex.base.mvp.coupon.CouponView;
import com.zenvavex.base.view.AppSwipeRefreshLayout;
import com.zenvavex.base.view.LoadMoreRecyclerView;
import com.zenvavex.base.view.MultiStateView;
import com.zenvavex.base.view.OnMoreListener;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.android.view.OnClickEvent;
import rx.android.view.ViewObservable;

public class CuoponListActivity extends BaseActvity
        implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, OrderItemClickListener, CouponView, OnMoreListener {

    /**
     * Read with getIntExtra; 0, the default when absent, turns off coupon selection, so taps on
     * real coupons do nothing.
     */
    public static final String ORDER_PRICE_KEY = "order_price";
    /**
     * Defaults to true; false hides the whole exchange-code row.
     */
    public static final String CAN_EXCHANGE_KEY = "can_exchange_arg";
    private LoadMoreRecyclerView couponList;
    private CouponListAdapter adapter;
    private AppSwipeRefreshLayout refreshLayout;
    private double orderPrice;
    private EditText exchangeCodeInput;
    private MultiStateView stateView;
    CouponPresenter presenter;
    /**
     * Shared by reference with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private List<Coupon> coupons = new ArrayList<>();
    /**
     * Deferred so each subscription builds a fresh RefreshTriggerSource that checks the presenter
     * at that moment, bound to this activity through AppObservable.bindActivity.
     */
    protected Observable<Boolean> refreshTrigger = AppObservable.bindActivity(this,
            Observable.defer(() -> createRefreshObservable()));

    @Override
    public void setCallbacks(Object callbacks) {
        // Throws ClassCastException for anything but a CouponPresenter.
        setPresenter((CouponPresenter) callbacks);
    }

    final Observable createRefreshObservable() {
        return Observable.create(new RefreshTriggerSource(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cuopon_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        // The int extra is widened to double; PamyentActivity passes its order price here, and
        // other callers leave it at 0.
        orderPrice = getIntent().getIntExtra(ORDER_PRICE_KEY, 0);
        // Must be paired with the detach in onDestroy.
        AmigoApplication.from(this).couponPresenters().attach(this);
        stateView = (MultiStateView) findViewById(R.id.multi_state_view);
        refreshLayout = (AppSwipeRefreshLayout) findViewById(R.id.frame_refresh);
        refreshLayout.setOnRefreshListener(this);

        couponList = (LoadMoreRecyclerView) findViewById(R.id.recyclerview_coupons);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        couponList.setLayoutManager(linearLayoutManager);
        adapter = new CouponListAdapter(this, coupons);
        // Example: opened from checkout with price 50, rows are selectable; opened with no extra,
        // price 0, they are not.
        adapter.setSelectable(orderPrice != 0);
        adapter.setOnItemClickListener(this);
        couponList.setAdapter(adapter);
        exchangeCodeInput = (EditText) findViewById(R.id.edit_exchange_num);
        // The exchange button is wired only when the exchange extra is true or absent.
        if (getIntent().getBooleanExtra(CAN_EXCHANGE_KEY, true)) {
            // the code is read when the button is clicked, not when the screen is created
            ViewObservable.clicks(findViewById(R.id.button_exchange))
                    .subscribe(clickEvent -> exchangeCoupon(exchangeCodeInput.getText().toString(), clickEvent));
        } else {
            ((View) exchangeCodeInput.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * ExchangeCodeSource rejects a blank or whitespace-only code, sending its error to
     * showErrorToast; any other code reaches onExchangeSuccess. The untrimmed text is what gets
     * sent.
     */
    final void exchangeCoupon(String keyword, OnClickEvent eventOnClick){
        Observable<Boolean> observable = refreshTrigger;
        Observable.create(new ExchangeCodeSource(this, keyword))
                .subscribe(result -> onExchangeSuccess(eventOnClick, keyword, result),
                        this::showErrorToast);
    }

    /**
     * Logs the exchange to TCAgent and shows the wait dialog, which onCouponExchanged or
     * onRequestFailed later hides. It then asks the presenter to redeem the code with the session
     * token.
     */
    final void onExchangeSuccess(OnClickEvent eventOnClick, String keyword, Boolean b){
        TCAgent.onEvent(eventOnClick.view().getContext(), "ExchangeCodeCount");
        showWaitDialog();
        presenter.exchangeCoupon(UserSession.getToken(getApplicationContext()), keyword);
    }

    /**
     * For ExchangeCodeSource the message is the coupon_num_error string.
     */
    private void showErrorToast(Throwable e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AmigoApplication.from(this).couponPresenters().detach(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showCoupons(List<Coupon> listData) {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        refreshLayout.setRefreshing(false);
        if (listData != null) {
            if (couponList.isLoadingMore()) {
                couponList.stopLoadMore();
            } else {
                coupons.clear();
            }
            coupons.addAll(listData);
            adapter.notifyDataSetChanged();
            if (coupons.size() == 0) {
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
        }
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        presenter.loadCoupons(UserSession.getToken(getApplicationContext()),
                String.valueOf(adapter.getLastCouponId()));
    }

    @Override
    public void onItemClick(View v, int position) {
        if (position == -1) {
            EventBus.getInstance().post("com.sampledev.base.select_coupon_action", new Coupon());
            onBackPressed();
        } else if (position == -2) {
            startActivity(new Intent(this, CoupExplainActivity.class));
        } else {
            if (orderPrice != 0) {
                Coupon coupon = coupons.get(position);
                if (coupon.status == 1) {
                    EventBus.getInstance().post("com.sampledev.base.select_coupon_action", coupon);
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_recrive) {
            String keyword = exchangeCodeInput.getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                showWaitDialog();
                presenter.exchangeCoupon(UserSession.getToken(getApplicationContext()), keyword);
            } else {
                Toast.makeText(this, R.string.coupon_num_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCouponExchanged(Pair<Coupon, String> couponPair) {
        hideWaitDialog();
        exchangeCodeInput.setText("");
        if (couponPair.first != null) {
            coupons.add(0, couponPair.first);
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() != 0) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }
            Toast.makeText(this, couponPair.second, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public String getUserToken() {
        return UserSession.getToken(getApplicationContext());
    }

    @Override
    public String getLastCouponId() {
        return adapter == null || adapter.getItemCount() == 0 ? "" : String.valueOf(adapter.getLastCouponId());
    }

    @Override
    public void onRequestFailed(String message) {
        refreshLayout.setRefreshing(false);
        if (couponList.isLoadingMore()) {
            couponList.stopLoadMore();
        }
        hideWaitDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(CouponPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onRefresh() {
        refreshTrigger.subscribe(this::loadCoupons);
    }

    private void loadCoupons(Boolean b){
        // Asks for the first page with an empty last-coupon id; with no load-more active,
        // showCoupons replaces the list.
        presenter.loadCoupons(UserSession.getToken(this), "");
    }

    /** Emits true once the screen has its presenter to load through. */
    static final class RefreshTriggerSource implements Observable.OnSubscribe<Boolean> {
        private final CuoponListActivity activity;

        RefreshTriggerSource(CuoponListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Without a presenter it completes with no item, so loadCoupons is never called.
            if (activity.presenter != null) subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }

    /** An exchange code must be typed in; else the error says so. */
    static final class ExchangeCodeSource implements Observable.OnSubscribe<Boolean> {
        private final CuoponListActivity activity;
        private final String keyword;

        ExchangeCodeSource(CuoponListActivity activity, String keyword) {
            this.activity = activity;
            this.keyword = keyword;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Example: "  " trims to empty and fails with coupon_num_error, while " x1 " passes
            // and is sent untrimmed.
            if (TextUtils.isEmpty(keyword.trim())) {
                subscriber.onError(new IllegalArgumentException(activity.getString(R.string.coupon_num_error)));
            } else {
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }
    }
}
