/*
 * Checkout screen for one order: it shows the price, applies a chosen coupon, picks a pay channel
 * and hands payment to Alipay or WeChat Pay. The OrderDetail comes from the launching intent, and
 * the activity attaches to the application's order presenter group. Once both order and presenter
 * exist, onPostCreate asks the presenter to prepare the order. Two event-bus subscriptions link it
 * to other screens: a coupon picked in CuoponListActivity reaches applyCoupon, and a WeChat pay
 * post triggers an order refresh. Both are unregistered in onDestroy, and a successful payment
 * finishes the screen after 500 ms.
 */
package com.pritevik.student.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.order.PayResultHandler;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.Coupon;
import com.zenvavex.base.bean.OrderDetail;
import com.zenvavex.base.bean.WeixinPayInfor;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.mvp.order.OrderListPresenter;
import com.zenvavex.base.mvp.order.PayResultView;
import com.zenvavex.base.mvp.order.PaymentView;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.android.view.OnCheckedChangeEvent;
import rx.android.widget.WidgetObservable;

public class PamyentActivity extends BaseActvity implements View.OnClickListener, PaymentView, PayResultView {

    /**
     * setupPriceViews reads orderDetail.price without a null check, so this extra must be present.
     */
    public static final String ORDER_DETAIL_KEY = "arg_order_detail";
    private TextView totalPriceView;
    private TextView subPriceView;
    private TextView couponPriceView;
    private OrderDetail orderDetail;
    /**
     * Receives the Alipay result message posted from the worker thread in launchAlipay.
     */
    private PayResultHandler handler;
    /**
     * Null means no coupon, and payments then send "" as the coupon number.
     */
    private Coupon selectedCoupon;
    OrderListPresenter presenter;
    private CheckBox alipayCheckBox;
    CheckBox weixinCheckBox;
    private IWXAPI wxApi;
    private Observable<String> wxPaySubject;
    /**
     * False while a coupon covers the full price, so updatePaymentChecks does not re-check a box
     * that updatePriceWithCoupon has just unchecked.
     */
    private boolean canSelectPay = true;
    private Observable<Coupon> couponSubject;
    /**
     * Deferred so each subscription checks orderDetail and presenter at that moment; bound to this
     * activity's lifecycle.
     */
    private Observable<Boolean> payTrigger = AppObservable.bindActivity(this,
            Observable.defer(() -> createPayObservable()));

    @Override
    public void setCallbacks(Object callbacks) {
        setPresenter((OrderListPresenter) callbacks);
    }

    final Observable createPayObservable() {
        return Observable.create(new PayTriggerSource(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pamyent);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        orderDetail = getIntent().getParcelableExtra(ORDER_DETAIL_KEY);
        AmigoApplication.from(this).orderPresenters().attach(this);
        // Built after the attach call and handed the presenter field as it stands then.
        handler = new PayResultHandler(this, orderDetail, presenter);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        // wxApi must exist before bindViews, which queries it, and bindViews must run before
        // setupPriceViews, which uses the check boxes.
        bindViews();
        setupPriceViews();
        // The posted string is ignored; any post only triggers a refresh of this screen's order.
        wxPaySubject = EventBus.getInstance()
                .register("com.sampledev.base.wx_pay_action", String.class);
        wxPaySubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onOrderRefreshed);
        couponSubject = EventBus.getInstance()
                .register("com.sampledev.base.select_coupon_action", Coupon.class);
        couponSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyCoupon);
    }

    final void onOrderRefreshed(String orderId){
        // orderId is unused; fetchOrderDetail refreshes by this screen's own order id, and only if
        // the trigger emits.
        payTrigger.subscribe(this::fetchOrderDetail);
    }

    private void fetchOrderDetail(Boolean bool){
        presenter.refreshOrderDetail(UserSession.getToken(this), orderDetail.id);
    }

    private void applyCoupon(Coupon coupon){
        // A coupon posted by CuoponListActivity; an empty Coupon, meaning no coupon, goes through
        // the same price update.
        selectedCoupon = coupon;
        updatePriceWithCoupon(selectedCoupon);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Waits until onCreate has attached the presenter and bound the views; the trigger skips
        // preparation when order or presenter is missing.
        super.onPostCreate(savedInstanceState);
        payTrigger.subscribe(this::prepareOrder);
    }

    private void prepareOrder(Boolean needRefreshOrder){
        showWaitDialog();
        presenter.prepareOrder(UserSession.getToken(getApplicationContext()), String.valueOf(orderDetail.id));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the same key and subject used to register, so the bus stops delivering
        // to this finished screen.
        EventBus.getInstance().unregister("com.sampledev.base.wx_pay_action", wxPaySubject);
        EventBus.getInstance().unregister("com.sampledev.base.select_coupon_action", couponSubject);
        AmigoApplication.from(this).orderPresenters().detach(this);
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
    public void onClick(View v) {
        // Opens the coupon list in selection mode: a nonzero order price makes rows selectable,
        // and exchange is hidden. The choice returns through the coupon bus subscription.
        if (v.getId() == R.id.frame_coupon) {
            Intent intent = new Intent(this, CuoponListActivity.class);
            intent.putExtra(CuoponListActivity.ORDER_PRICE_KEY, orderDetail.price);
            intent.putExtra(CuoponListActivity.CAN_EXCHANGE_KEY, false);
            startActivity(intent);
        } else if (v.getId() == R.id.button_pay) {
            startPayment();
        }
    }

    private void bindViews() {
        totalPriceView = (TextView) findViewById(R.id.textview_total_price);
        subPriceView = (TextView) findViewById(R.id.textview_sub_price);
        couponPriceView = (TextView) findViewById(R.id.textview_coupon_price);
        alipayCheckBox = (CheckBox) findViewById(R.id.radio_alipay);
        weixinCheckBox = (CheckBox) findViewById(R.id.radio_weixin);

        findViewById(R.id.frame_coupon).setOnClickListener(this);
        findViewById(R.id.button_pay).setOnClickListener(this);
        // Hides the WeChat option when the app is missing or lacks API support, leaving Alipay
        // only.
        if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
            findViewById(R.id.frame_weixin).setVisibility(View.GONE);
        }
    }

    private void setupPriceViews() {
        totalPriceView.setText("￥" + orderDetail.price);
        // The false argument skips the current checked state, so only user or code changes reach
        // updatePaymentChecks.
        Observable.merge(WidgetObservable.input(alipayCheckBox, false),
                    WidgetObservable.input(weixinCheckBox, false))
                .subscribe(this::updatePaymentChecks);
    }

    private void updatePaymentChecks(OnCheckedChangeEvent checkEvent){
        // Keeps the two boxes exclusive. Checking Alipay unchecks WeChat, and that event sets
        // Alipay to true, which it already is, so the chain stops after one bounce.
        if (canSelectPay) {
            if (checkEvent.view().getId() == R.id.radio_alipay) {
                weixinCheckBox.setChecked(checkEvent.value() ? false : true);
            } else if (checkEvent.view().getId() == R.id.radio_weixin) {
                alipayCheckBox.setChecked(checkEvent.value() ? false : true);
            }
        }
    }

    private void updatePriceWithCoupon(Coupon coupon){
        // Example: price 50 with coupon 20 gives n = 30; the boxes are enabled and Alipay checked,
        // and ￥30 is shown. With coupon 60, n = -10; both boxes are disabled and unchecked, and ￥0
        // is shown.
        couponPriceView.setText("￥" + coupon.money);
        int n = orderDetail.price - coupon.money;
        if (n <= 0) {
            // Set before the setChecked(false) calls so updatePaymentChecks ignores their events
            // and does not re-check the other box.
            canSelectPay = false;
            alipayCheckBox.setEnabled(false);
            weixinCheckBox.setEnabled(false);
            alipayCheckBox.setChecked(false);
            weixinCheckBox.setChecked(false);
        } else {
            canSelectPay = true;
            alipayCheckBox.setEnabled(true);
            weixinCheckBox.setEnabled(true);
            alipayCheckBox.setChecked(true);
        }
        subPriceView.setText("￥" + (n >= 0 ? n : 0));
    }

    private void startPayment() {
        Observable<Boolean> trigger = payTrigger;
        // PayChannelSource picks the channel; submitPayment gets it, and any error is shown as a
        // toast.
        Observable.create(new PayChannelSource(this)).subscribe(this::submitPayment, this::showPayChannelError);
    }

    private void submitPayment(Boolean chooseAliPay){
        // true sends the order through Alipay and false through WeChat, each with the selected
        // coupon's vno or "".
        showWaitDialog();
        if (chooseAliPay) {
            presenter.payByAlipay(UserSession.getToken(this), String.valueOf(orderDetail.id),
                    selectedCoupon == null ? "" : selectedCoupon.vno);
        } else {
            presenter.payByWeixin(UserSession.getToken(this), String.valueOf(orderDetail.id),
                    selectedCoupon == null ? "" : selectedCoupon.vno);
        }
    }

    @Override
    public void onAlipayOrderReady(final String alipay) {
        hideWaitDialog();
        if (!TextUtils.isEmpty(alipay)) {
            Runnable payRunnable = () -> launchAlipay(alipay);
            new Thread(payRunnable).start();
        }
    }

    private void launchAlipay(String alipay){
        // Runs on the worker thread; the result string goes back through the handler built in
        // onCreate.
        PayTask payTask = new PayTask(this);
        // 调用支付接口
        String result = payTask.pay(alipay);

        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    public void onPayFinished(String success) {
        hideWaitDialog();
        EventBus.getInstance().post("com.zenvavex.base.refresh_order_detail_action", "");
        new Handler().postDelayed(this::finishAfterRefresh, 500);
    }

    final void finishAfterRefresh(){
        finish();
    }

    @Override
    public void onCouponLoaded(Pair<Coupon, String> couponPair) {
        hideWaitDialog();
        selectedCoupon = couponPair.first;
        if (selectedCoupon == null) {
            couponPriceView.setText("￥0");
            subPriceView.setText("￥" + orderDetail.price);
        } else {
            updatePriceWithCoupon(selectedCoupon);
        }
    }

    @Override
    public void onWeixinPayInfoReady(WeixinPayInfor weixinPayInfor) {
        hideWaitDialog();
        if (weixinPayInfor != null) {
            PayReq payReq = new PayReq();
            payReq.appId = weixinPayInfor.appid;
            payReq.partnerId = weixinPayInfor.partnerid;
            payReq.prepayId = weixinPayInfor.prepayid;
            payReq.packageValue = weixinPayInfor.packageName;
            payReq.nonceStr = weixinPayInfor.noncestr;
            payReq.sign = weixinPayInfor.sign;
            payReq.timeStamp = weixinPayInfor.timestamp;
            wxApi.registerApp("YOUR_WEIXIN_APP_ID");
            wxApi.sendReq(payReq);
        }
    }

    @Override
    public void showError(String message) {
        hideWaitDialog();
        if (message.equals("9000")) {
            Toast.makeText(this, R.string.pay_success, Toast.LENGTH_SHORT).show();
            EventBus.getInstance().post("com.zenvavex.base.refresh_order_detail_action", "");
            new Handler().postDelayed(this::finishAfterPaySuccess, 500);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    final void finishAfterPaySuccess(){
        finish();
    }

    public void setPresenter(OrderListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    private void showPayChannelError(Throwable throwable) {
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /** Emits true once: the screen's order is there to be prepared or refreshed. */
    static final class PayTriggerSource implements Observable.OnSubscribe<Boolean> {
        private final PamyentActivity activity;

        PayTriggerSource(PamyentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Both must be present; otherwise it completes empty and prepareOrder or
            // fetchOrderDetail is skipped.
            if (activity.orderDetail != null && activity.presenter != null) {
                subscriber.onNext(true);
            }
            subscriber.onCompleted();
        }
    }

    /**
     * The channel chosen: true for Alipay, false for WeChat Pay. With neither box checked (a coupon
     * covers the whole price) the order is still sent through Alipay, which the server then marks
     * as paid.
     */
    static final class PayChannelSource implements Observable.OnSubscribe<Boolean> {
        private final PamyentActivity activity;

        PayChannelSource(PamyentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Emits the negation of the WeChat box, so with both boxes unchecked it emits true.
            subscriber.onNext(!activity.weixinCheckBox.isChecked());
            subscriber.onCompleted();
        }
    }
}
