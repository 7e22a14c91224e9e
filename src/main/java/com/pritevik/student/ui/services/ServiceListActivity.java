/*
 * Shows a paged list of reservations and opens ServiceDetailActivity for a tapped one. Every list
 * request goes to the presenter's loadServices. The third argument is an empty string for a fresh
 * load from pull-to-refresh or the delete-service event, or the adapter's last value when the list
 * asks for more. Answers come through onServicesLoaded, which replaces the list and then refreshes
 * it, and onMoreServicesLoaded, which appends while loading more and replaces otherwise. Fresh
 * loads wait on the ready observable, so they run only once a presenter is set.
 */
package com.pritevik.student.ui.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.adapter.ServiceListAdapter;
import com.pritevik.student.online.R;
import com.ralvarex.util.DisplayUtils;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.adapter.OnRecyclerItemClickListener;
import com.zenvavex.base.adapter.PaddingItemDecoration;
import com.zenvavex.base.bean.ReservationService;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.mvp.contract.ServiceListView;
import com.zenvavex.base.mvp.contract.ServicePresenter;
import com.zenvavex.base.view.AppSwipeRefreshLayout;
import com.zenvavex.base.view.LoadMoreRecyclerView;
import com.zenvavex.base.view.MultiStateView;
import com.zenvavex.base.view.OnMoreListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;

public class ServiceListActivity extends BaseActvity implements SwipeRefreshLayout.OnRefreshListener,
        OnRecyclerItemClickListener,  ServiceListView, OnMoreListener {

    private LoadMoreRecyclerView recyclerView;
    private AppSwipeRefreshLayout refreshLayout;

    private ServiceListAdapter adapter;
    private MultiStateView stateView;

    /**
     * Stream of delete-service events, posted by ServiceDetailActivity after a cancel; kept so
     * onDestroy can unregister it.
     */
    private Observable<String> deleteSubscription;

    @Override
    public void setCallbacks(Object listener) {
        setPresenter((ServicePresenter) listener);
    }

    ServicePresenter presenter;


    /**
     * Shared with the adapter from initViews; every load clears or appends to this same list
     * object rather than replacing it.
     */
    private List<ReservationService> reservations = new ArrayList<ReservationService>();

    final Observable createObservable() {
        return Observable.create(new ServiceListOnSubscribe(this));
    }

    // Emits once the activity is ready; bound to the activity lifecycle.
    private Observable<Boolean> lifecycleObservable = AppObservable.bindActivity(this, Observable.defer(() -> createObservable()));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_service_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        initViews();
        AmigoApplication.get(this).getViewRegistry().register(this);
        deleteSubscription = EventBus.getInstance().register("com.zenvavex.base.delete_service_action", String.class);
        // Events are handled on the main thread; each one triggers a fresh load once a presenter
        // is set.
        deleteSubscription.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onServiceDeleted);
    }

    private void onServiceDeleted(String s) {
        lifecycleObservable.subscribe(this::refreshServices);
    }

    private void refreshServices(Boolean o) {

        // Same request as a pull-to-refresh: an empty third argument, so the answer replaces the
        // list instead of extending it.
        presenter.loadServices(UserSession.getToken(getApplicationContext()), "s", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister("com.zenvavex.base.delete_service_action", deleteSubscription);
        AmigoApplication.get(this).getViewRegistry().unregister(this);
    }

    private void initViews() {
        stateView = (MultiStateView) findViewById(R.id.multi_state_view);
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerview_services);
        recyclerView.setOnMoreListener(this);
        refreshLayout = (AppSwipeRefreshLayout) findViewById(R.id.frame_refresh);
        refreshLayout.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration( new PaddingItemDecoration(DisplayUtils.dp2px(getApplicationContext(),16.0F)));
        // The adapter is built once, before any data, around the shared reservations list.
        adapter = new ServiceListAdapter(ServiceListActivity.this, reservations);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnFlag=false ;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            returnFlag=true;
        }

        if(!returnFlag){
            returnFlag = super.onOptionsItemSelected(item);
        }
        return returnFlag;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions map straight onto reservations, with no header row.
        ReservationService studentReservationBean = reservations.get(position);
        Intent intent = new Intent(ServiceListActivity.this, ServiceDetailActivity.class);
        intent.putExtra(ServiceDetailActivity.RECEIVE_BEAN_EXTRA, studentReservationBean.id);
        startActivity(intent);
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The adapter's last value, stored by onMoreServicesLoaded, continues the list after the
        // previous page; this call does not wait for the ready observable.
        presenter.loadServices(UserSession.getToken(getApplicationContext()), "s", adapter.getLast());

    }
    @Override
    public void showError(String errorMsg) {
        refreshLayout.setRefreshing(false);
        // A failed page also ends the load-more state started by onMoreAsked.
        if (recyclerView.isLoadingMore()) {
            recyclerView.stopLoadMore();
        }
        Toast.makeText(ServiceListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMoreServicesLoaded(List<ReservationService> services, String last) {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        refreshLayout.setRefreshing(false);
        if(services !=null) {

            // While loading more, the page is appended; otherwise it is a fresh load and replaces
            // the list.
            if (recyclerView.isLoadingMore()) {
                recyclerView.stopLoadMore();
            } else {

                reservations.clear();

            }

            // Example: a fresh page of 20 leaves 20 rows, and a later page of 7 appended while
            // loading more makes 27 rows and turns loading more off.
            reservations.addAll(services);
            adapter.notifyDataSetChanged();
        } else if (recyclerView.isLoadingMore()) {
            recyclerView.stopLoadMore();
        }
        // Stored even when services is null, so the next onMoreAsked uses the value from this
        // response.
        adapter.setLast(last);
        // A full page of 20 items means more may follow
        recyclerView.setLoadMoreEnable(services != null && services.size() == 20);
        // The empty state shows when no rows remain, for example when a fresh load returns an
        // empty list.
        if(adapter.getItemCount() == 0){
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
        }
    }

    @Override
    public void onServicesLoaded(List<ReservationService> services) {
        if(services != null) {
            // A non-null list is shown at once; then the spinner is switched on and a fresh
            // request is sent through onRefresh.
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
            reservations.clear();
            reservations.addAll(services);
            adapter.notifyDataSetChanged();
            recyclerView.setLoadMoreEnable(services.size() == 20);
            refreshLayout.setRefreshing(true);
            onRefresh();
        }else{
            // A null answer sends a fresh request straight away.
            onRefresh();
        }
    }

    public void setPresenter(ServicePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onRefresh() {
        // Does nothing until a presenter is set, since the ready observable emits only then.
        lifecycleObservable.subscribe(this::loadServices);
    }

    private void loadServices(Boolean o) {
        presenter.loadServices(UserSession.getToken(getApplicationContext()), "s", "");
    }

    /** Emits true once the screen has its presenter. */
    static final class ServiceListOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final ServiceListActivity activity;

        ServiceListOnSubscribe(ServiceListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Completes without emitting while there is no presenter, so the waiting load is
            // skipped.
            if (activity.presenter != null) subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }
}
