/*
 * Student-side order detail screen built on ServiceOrderDetailActivity. onCreate binds the layout,
 * reads orderId and resId from the intent, and registers with the service subscription and with
 * the EventBus refresh action. It also builds the share dialog and the help link. loadOrderDetail
 * subscribes to the inherited observable, and each value it emits asks the presenter to fetch the
 * detail. The result comes back through showOrderDetail, which binds a new view model, loads the
 * avatar and fills the subject list. onDestroy undoes both registrations.
 */
package com.pritevik.student.ui.order;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.databinding.ActivityStudentServcieOrderDetailBinding;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.ComplaintActivity;
import com.pritevik.student.ui.dialog.DialogHelper;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.viewmodel.OrderDetailViewModel;
import com.bumptech.glide.Glide;
import com.tendcloud.tenddata.TCAgent;
import com.ralvarex.view.custom.scrollview.NotScrollListView;
import com.zenvavex.base.activity.order.ServiceOrderDetailActivity;
import com.zenvavex.base.adapter.ServiceSubjectAdapter;
import com.zenvavex.base.bean.OrderDetail;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.mvp.order.OrderDetailCallback;
import com.zenvavex.base.view.AppSwipeRefreshLayout;
import com.zenvavex.base.view.MultiStateView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.android.view.OnClickEvent;
import rx.android.view.ViewObservable;

public class StudentServiceOrderDetailActivity extends ServiceOrderDetailActivity implements OrderDetailCallback {
    public Bitmap avatar;
    private MaterialDialog shareDialog;
    private Observable<String> refreshSubscription;
    private TextView helpText;
    private ActivityStudentServcieOrderDetailBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_student_servcie_order_detail);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.order_detail_label);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        refreshLayout = (AppSwipeRefreshLayout) findViewById(R.id.frame_refresh);
        refreshLayout.setOnRefreshListener(this);
        stateView = (MultiStateView) findViewById(R.id.multi_state_view);
        listView = (NotScrollListView) findViewById(R.id.listview_services_subjects);
        scrollView.smoothScrollTo(0, 0);
        // A missing extra defaults to 0 for both ids.
        orderId = getIntent().getLongExtra(ORDER_BEAN_EXTRA, 0);
        resId = getIntent().getLongExtra(RES_ID_EXTRA, 0);
        // A first view model is bound from the inherited orderDetail before any fetch, and
        // showOrderDetail replaces it.
        OrderDetailViewModel viewModel = new OrderDetailViewModel(this, orderDetail);
        binding.setViewModel(viewModel);
        AmigoApplication.get(this).getServiceSubscription().register(this);
        // Any post of this action triggers a reload, for example the post CommentOrderActivity
        // makes after a comment is sent. observeOn delivers the reload on the main thread.
        refreshSubscription = EventBus.getInstance().register("com.zenvavex.base.refresh_order_detail_action", String.class);
        refreshSubscription.observeOn(AndroidSchedulers.mainThread()).subscribe(this::onRefreshSignal);
        // The callback keeps this activity and reads orderDetail and avatar only when an item is
        // picked.
        shareDialog = DialogHelper.createDialog(this, new DetailDialogCallback(this));
        helpText = (TextView) findViewById(R.id.textview_help);
        // openComplaint does nothing until orderDetail is loaded.
        ViewObservable.clicks(helpText).subscribe(this::openComplaint);
    }

    private void onRefreshSignal(String it) {
        loadOrderDetail();
    }

    private void openComplaint(OnClickEvent event) {
        if (orderDetail == null) return;
        ActivityCompat.startActivity(this, new Intent(this, ComplaintActivity.class).putExtra("arg_order_id", orderDetail.id), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregister matches the registration in onCreate, so refresh signals stop reaching
        // this screen once it is destroyed.
        EventBus.getInstance().unregister("com.zenvavex.base.refresh_order_detail_action", refreshSubscription);
        AmigoApplication.get(this).getServiceSubscription().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_student_order_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.share_menu) {
            if(orderDetail != null) {
                // Sharing needs a loaded orderDetail; sex 1 picks the boy title, and any other
                // value picks the girl title.
                String title = orderDetail.c_user.sex == 1 ? getString(R.string.order_share_boy_title) : getString(R.string.order_share_gril_title);
                DialogHelper.createShareDialog(this, avatar, title, getString(R.string.share_content)).show();
                TCAgent.onEvent(this, "DetailsShareCount");
            }
        }
        // This runs after sharing too, so the superclass handles every item, including the home
        // button.
        return super.onOptionsItemSelected(item);
    }

    public MaterialDialog getShareDialog() {
        return shareDialog;
    }

    @Override
    public void showOrderDetail(OrderDetail orderDetail) {
        OrderDetailViewModel orderDetailModel = new OrderDetailViewModel(this, orderDetail);
        binding.setViewModel(orderDetailModel);
        // When headimg is missing, an empty string is loaded instead of dereferencing null.
        Glide.with(this).load(orderDetail.c_user.headimg == null ? "" : orderDetail.c_user.headimg.thumb)
                .placeholder(R.mipmap.default_user_head_pic).into(binding.userHeadImage);
        // The adapter is replaced only when there are topics; with none, the previous adapter
        // stays in place.
        if(orderDetail.topics != null && !orderDetail.topics.isEmpty()) {
            listView.setAdapter(new ServiceSubjectAdapter(orderDetail.topics, this));
        }
    }

    @Override
    protected void loadOrderDetail() {
        observable.subscribe(this::onRefreshSuccess);
    }

    private void onRefreshSuccess(Boolean it) {
        // The emitted Boolean is not read; each emission starts a new fetch with the current
        // token, orderId and resId.
        presenter.fetchOrderDetail(getToken(), orderId, resId);
    }

    @Override
    protected String getToken() {
        return UserSession.getToken(this);
    }

    @Override
    public void onOrderConfirmed() {
        // After a confirmation, the wait dialog is closed and the detail is reloaded so it shows
        // the new state.
        hideWaitDialog();
        loadOrderDetail();
    }

    /** The share list: 0 shares the order to a WeChat friend, 1 to the moments. */
    static final class DetailDialogCallback implements MaterialDialog.ListCallback {
        private final StudentServiceOrderDetailActivity activity;

        DetailDialogCallback(StudentServiceOrderDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
            OrderDetail detail = activity.orderDetail;
            // The dialog stays open without sharing until the order's user is loaded.
            if (detail == null || detail.c_user == null) return;
            String title = activity.getString(detail.c_user.sex == 1 ? R.string.order_share_boy_title : R.string.order_share_gril_title);
            // The final flag is true only for position 1; every other position passes false.
            UserSession.shareWebPage(activity, activity.avatar, title, activity.getString(R.string.share_content),
                    activity.getString(R.string.share_url), position == 1);
            dialog.dismiss();
        }
    }
}
