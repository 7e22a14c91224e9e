/*
 * Shows one reservation, loaded by the id in its intent, followed by the quotations made for it,
 * and lets the user cancel it or open a quotation. The presenter answers through
 * onReservationLoaded and onReservationRefreshed. Both rebuild or notify the adapter, and
 * onReservationLoaded then asks for quotations. onQuotationsLoaded refills the shared quotations
 * list in place. Pull-to-refresh asks again for the reservation through the ready observable, so
 * it runs only once a presenter is set. A successful cancel posts the delete-service event that
 * ServiceListActivity listens for, then leaves the screen.
 */
package com.pritevik.student.ui.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.adapter.QuotationListAdapter;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.HomeActivity;
import com.pritevik.student.ui.dialog.DialogHelper;
import com.pritevik.student.ui.order.StudentServiceOrderDetailActivity;
import com.ralvarex.util.DisplayUtils;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.adapter.OnRecyclerItemClickListener;
import com.zenvavex.base.adapter.SpaceItemDecoration;
import com.zenvavex.base.bean.Order;
import com.zenvavex.base.bean.ReservationService;
import com.zenvavex.base.bean.ServiceQuotation;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.mvp.contract.ServiceCancelView;
import com.zenvavex.base.mvp.contract.ServiceDetailView;
import com.zenvavex.base.mvp.contract.ServicePresenter;
import com.zenvavex.base.view.AppSwipeRefreshLayout;
import com.zenvavex.base.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.functions.Action1;

public class ServiceDetailActivity extends BaseActvity implements SwipeRefreshLayout.OnRefreshListener,
        OnRecyclerItemClickListener, ServiceDetailView, ServiceCancelView {
    /**
     * Intent key holding the reservation id as a long; a missing extra yields 0.
     */
    public static final  String RECEIVE_BEAN_EXTRA = "receive_bean";

    private RecyclerView servicesRecyclerView;
    private AppSwipeRefreshLayout refreshLayout;
    /**
     * Read once in onCreate and sent as a string with every reservation, quotation and cancel
     * request.
     */
    long  serviceId;
    private QuotationListAdapter adapter;
    private MaterialDialog cancelDialog;
    /**
     * Latest reservation from the presenter; null until the first load, which keeps the cancel
     * menu hidden.
     */
    private ReservationService reservation;
    private MultiStateView stateView;
    /**
     * Reservation the current adapter was built for; refreshAdapter compares it by reference to
     * decide between rebuilding and notifying.
     */
    private ReservationService adapterReservation;

    @Override
    public void setCallbacks(Object listener) {
        setPresenter((ServicePresenter) listener);
    }

    ServicePresenter presenter;

    /**
     * One list object for the screen's life: the adapter holds it and onQuotationsLoaded refills
     * it in place rather than replacing it.
     */
    private List<ServiceQuotation> quotations = new ArrayList<ServiceQuotation>();

    /**
     * Called through defer on each subscription, so each one checks for the presenter anew.
     */
    final Observable createObservable() {
        return Observable.create(new ServiceDetailOnSubscribe(this));
    }
    // Emits once the activity is ready; bound to the activity lifecycle.
    Observable<Boolean> lifecycleObservable = AppObservable.bindActivity(this, Observable.defer(() -> createObservable()));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_service_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        serviceId = getIntent().getLongExtra(RECEIVE_BEAN_EXTRA, 0);
        initViews();
        // The cancel dialog is built once here and only shown later from the menu.
        initCancelDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, unlike the other two screens, which stay registered from
        // onCreate to onDestroy.
        AmigoApplication.get(this).getViewRegistry().register(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        AmigoApplication.get(this).getViewRegistry().unregister(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter exists only after the first reservation arrives, so it may still be null
        // here.
        if(adapter != null) {
            adapter.release();
        }
    }

    private void initViews() {
        stateView = (MultiStateView) findViewById(R.id.multi_state_view);
        refreshLayout = (AppSwipeRefreshLayout) findViewById(R.id.frame_refresh);
        refreshLayout.setOnRefreshListener(this);
        servicesRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_services_detail);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        servicesRecyclerView.setLayoutManager(layoutManager);
        servicesRecyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(getApplicationContext(),16.0F)));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cancelling is offered only while no quotation has arrived
        if(reservation != null && reservation.status == 2 && quotations.isEmpty()){
            // The check runs again each time invalidateOptionsMenu is called from refreshAdapter
            // or onQuotationsLoaded.
            getMenuInflater().inflate(R.menu.menu_service_detail, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnFlag=false ;

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            returnFlag=true;
        }else if(itemId == R.id.menu_cancel){
            // Showing the dialog leaves the flag false, so this item also falls through to the
            // superclass.
            cancelDialog.show();
        }
        if(!returnFlag){
            returnFlag = super.onOptionsItemSelected(item);
        }
        return returnFlag;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The first row is the service header, quotations follow
        ServiceQuotation quotation = quotations.get(position-1);
        // Example: position 1 gives quotations.get(0); the service type and name sent along come
        // from the loaded reservation.
        Intent intent = new Intent(ServiceDetailActivity.this, ReviewServicePlanActivity.class);
        intent.putExtra("selected_quotation", quotation);
        intent.putExtra("arg_service_type", reservation.serv_id);
        intent.putExtra("selected_service_name", reservation.service.name);
        startActivity(intent);
    }


    private void initCancelDialog() {
        cancelDialog = DialogHelper.createCancelDialog(this, new CancelServiceCallback(this));

    }

    /**
     * The menu is invalidated first because the reservation's status decides whether cancel is
     * shown. The adapter is made around the shared quotations list and made again when a new
     * reservation object arrives. Otherwise calls only notify it, since that list object is
     * refilled in place.
     */
    private void refreshAdapter() {
        this.invalidateOptionsMenu();
        if (adapter == null || adapterReservation != reservation) {
            // The old adapter is kept aside and released only after the new one is attached and
            // given the click listener.
            QuotationListAdapter previous = adapter;
            adapter = new QuotationListAdapter(ServiceDetailActivity.this, quotations, reservation);
            adapterReservation = reservation;
            servicesRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(ServiceDetailActivity.this);
            if (previous != null) {
                previous.release();
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReservationLoaded(ReservationService reservation) {
        // The content state is shown even when the reservation is null.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        if(reservation!= null){
            this.reservation = reservation;
            refreshAdapter();
            // Quotations are asked for only after refreshAdapter has built the adapter, because
            // onQuotationsLoaded notifies it directly.
            lifecycleObservable.subscribe(this::fetchQuotations);
        }
    }

    private void fetchQuotations(Boolean o) {
        presenter.loadQuotations(UserSession.getToken(getApplicationContext()), serviceId);
    }

    @Override
    public void onReservationRefreshed(ReservationService reservationBean) {
        if(reservationBean != null) {
            this.reservation = reservationBean;
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
            refreshAdapter();
            // The spinner is switched on in code so a refresh shows as running, and onRefresh then
            // asks for the reservation again.
            refreshLayout.setRefreshing(true);
            this.onRefresh();
        }else{
            // With no reservation, a fresh request goes out straight away.
            this.onRefresh();
        }
    }

    @Override
    public void onQuotationsLoaded(List<ServiceQuotation> quotationList) {
        // The spinner stops even when the list is null, in which case the previous quotations
        // stay.
        refreshLayout.setRefreshing(false);
        if(quotationList != null) {
            quotations.clear();
            quotations.addAll(quotationList);
            adapter.notifyDataSetChanged();
            // Rebuilt because the quotation count decides whether cancel is offered.
            ServiceDetailActivity.this.invalidateOptionsMenu();
        }
    }

    @Override
    public void onCancelSuccess(String response) {
        hideWaitDialog();
        Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
        // ServiceListActivity ignores the empty payload and reloads its list on this action.
        EventBus.getInstance().post("com.zenvavex.base.delete_service_action", "");
        ServiceDetailActivity.this.onBackPressed();
    }

    @Override
    public void onOrderCreated(Order orderBean) {
        hideWaitDialog();
        // A null order only hides the wait dialog and keeps this screen open.
        if(orderBean != null) {
            Intent intent = new Intent(ServiceDetailActivity.this, HomeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing HomeActivity in the
            // task, this one included; the order detail is then started on top of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            Intent orderIntent = new Intent(ServiceDetailActivity.this, StudentServiceOrderDetailActivity.class);
            orderIntent.putExtra("order_bean", orderBean.id);
            startActivity(orderIntent);
        }
    }

    @Override
    public void showError(String errorMsg) {
        // Both progress signs are cleared, since a failure can end a cancel, a refresh or a load.
        hideWaitDialog();

        refreshLayout.setRefreshing(false);
        Toast.makeText(ServiceDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(ServicePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public String getServiceId() {
        // Converts the long id, so 0 from a missing extra becomes "0".
        return String.valueOf(serviceId);
    }

    @Override
    public void onRefresh() {
        // Does nothing until a presenter is set, because the ready observable emits only then.
        lifecycleObservable.subscribe(refreshAction);
    }

    /**
     * Created at construction with this activity, so every refresh reuses the same action.
     */
    private Action1<Boolean> refreshAction = new ServiceDetailRefreshAction(this);



    /** Emits true once the screen has its presenter. */
    static final class ServiceDetailOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final ServiceDetailActivity activity;

        ServiceDetailOnSubscribe(ServiceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Completes without emitting while there is no presenter, so the waiting action is
            // skipped.
            if (activity.presenter != null) subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }

    /** The cancel dialog's positive button: the reservation is cancelled. */
    static final class CancelServiceCallback implements MaterialDialog.SingleButtonCallback {
        private final ServiceDetailActivity activity;

        CancelServiceCallback(ServiceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // The confirm dialog closes before the wait dialog appears; onCancelSuccess or
            // showError hides the wait dialog.
            dialog.dismiss();
            activity.showWaitDialog();
            activity.presenter.cancelService(UserSession.getToken(activity.getApplicationContext()), activity.getServiceId());
        }
    }

    /** A refresh: the reservation is fetched again (its quotations follow once it arrives). */
    static final class ServiceDetailRefreshAction implements Action1<Boolean> {
        private final ServiceDetailActivity activity;

        ServiceDetailRefreshAction(ServiceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Boolean ready) {
            activity.presenter.loadReservation(UserSession.getToken(activity.getApplicationContext()), activity.getServiceId());
        }
    }
}
