package com.zenvavex.base.mvp.order;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.online.R;
import com.ralvarex.db.DbUtils;
import com.ralvarex.exception.DbException;
import com.ralvarex.db.sqlite.Selector;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.OrderApi;
import com.zenvavex.base.api.RemindApi;
import com.zenvavex.base.bean.Order;
import com.zenvavex.base.bean.OrderDetail;
import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.bean.WeixinPayInfor;
import com.zenvavex.base.common.CacheManager;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.db.AmigoMediaDbConfig;
import com.zenvavex.base.event.order.OrderStateListener;
import com.zenvavex.base.manager.service.OrderUi;
import com.zenvavex.base.mvp.BasePresenter;
import com.zenvavex.base.mvp.MvpView;
import com.zenvavex.base.mvp.contract.MsgView;
import com.zenvavex.base.mvp.contract.OrderDetailView;
import com.zenvavex.base.mvp.presenter.RemindListView;
import com.zenvavex.base.presenter.order.RemindListUi;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import static com.zenvavex.base.api.ApiCalls.failure;
import static com.zenvavex.base.api.ApiCalls.message;
import static com.zenvavex.base.api.ApiCalls.send;

/**
 * The student's orders and reminds: the order lists, an order's detail, complaints, comments,
 * payment (Alipay, WeChat Pay) and the reminds, fetched from the server (OrderApi, RemindApi) and
 * kept on the device (the first page of each order list and each order's detail in CacheManager,
 * the reminds in the DbUtils store). Each result goes to the attached views of the type that asks
 * for it; every error to their showError.
 */
public class OrderListPresenter extends BasePresenter {

    private final Context context;

    public OrderListPresenter(Context context) {
        super(OrderListView.class, OrderDetailView.class, ComplaintView.class, Callback.class, PaymentView.class,
                PayResultView.class, OrderUi.class, RemindListUi.class, RemindListView.class, MsgView.class);
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onViewAttached(MvpView<?> view) {
        if (view instanceof OrderListView) {
            OrderListView list = (OrderListView) view;
            String json = CacheManager.getInstance().get(ordersKey(list.getTabStatus()));
            list.onOrdersCache(json == null ? null : ResponseParser.toList(ResponseParser.data(json), Order.class));
        }
        if (view instanceof OrderDetailView) {
            OrderDetailView detail = (OrderDetailView) view;
            detail.onLocalOrderDetailLoaded(storedDetail(detail.getOrderId()));
        }
    }

    // ---- order lists and details ----

    /** A page of the orders of a status; page "" is the first, which is also stored for the next start. */
    public void loadOrders(final String token, final String status, final String page) {
        send(api().getOrders(token, status, page), json -> {
            if (TextUtils.isEmpty(page)) CacheManager.getInstance().put(ordersKey(status), json);
            List<Order> orders = ResponseParser.toList(ResponseParser.data(json), Order.class);
            for (OrderListView view : views(OrderListView.class)) {
                if (status.equals(view.getTabStatus())) view.onOrderListResoponse(orders);
            }
        }, showError(OrderListView.class, OrderListView::showError));
    }

    /** The detail of order id (resId: the response it came from, 0 when unknown). */
    public void fetchOrderDetail(String token, final long id, long resId) {
        send(api().getOrderDetail(token, id, resId), json -> {
            OrderDetail detail = storeDetail(json);
            for (OrderDetailView view : views(OrderDetailView.class)) {
                if (view.getOrderId() == detail.id) view.onOrderDetailLoaded(detail);
            }
        }, showError(OrderDetailView.class, OrderDetailView::showError));
    }

    /** The order of a chat: the chat is told its detail (its status says whether one may still write). */
    public void loadChatOrderDetail(String token, final long orderId, long resId) {
        send(api().getOrderDetail(token, orderId, resId), json -> {
            OrderDetail detail = storeDetail(json);
            for (OrderUi view : views(OrderUi.class)) {
                if (view.getOrderId() == orderId) {
                    view.onOrderDetailLoaded(detail);
                    view.showOrderDetail(detail);
                }
            }
        }, showError(OrderUi.class, OrderUi::showError));
    }

    /** The student says the service took place; the detail screen then loads the order again. */
    public void confirmOrder(String token, long orderId) {
        send(api().confirm(token, orderId), json -> {
            for (OrderDetailCallback view : views(OrderDetailCallback.class)) view.onOrderConfirmed();
        }, showError(OrderDetailView.class, OrderDetailView::showError));
    }

    public void complain(String token, long orderId, String mobile, String email, String reason) {
        send(api().complain(token, orderId, mobile, email, reason), json -> {
            for (ComplaintView view : views(ComplaintView.class)) view.showSuccess(message(json));
        }, showError(ComplaintView.class, ComplaintView::showError));
    }

    public void commentOrder(String token, long orderId, float grade, float attitude, float speed, String note) {
        send(api().comment(token, orderId, grade, attitude, speed, note), json -> {
            for (Callback view : views(Callback.class)) view.onSubmitSuccess(message(json));
        }, showError(Callback.class, Callback::showError));
    }

    // ---- payment ----

    /** Before paying: the order's default coupon (its "voucher"), null when it has none. */
    public void prepareOrder(String token, String orderId) {
        send(api().getOrderDetail(token, Long.parseLong(orderId), 0), json -> {
            OrderDetail detail = ResponseParser.toBean(ResponseParser.data(json), OrderDetail.class);
            for (PaymentView view : views(PaymentView.class)) view.onCouponLoaded(new Pair<>(detail.defaultCoupon, message(json)));
        }, showError(PaymentView.class, PaymentView::showError));
    }

    public void payByAlipay(String token, String orderId, String vno) {
        send(api().payByAlipay(token, orderId, vno), json -> {
            JsonNode data = ResponseParser.data(json);
            if (data.path("paid").asBoolean()) {
                paid(json);
            } else {
                for (PaymentView view : views(PaymentView.class)) view.onAlipayOrderReady(data.path("order_info").asText(""));
            }
        }, showError(PaymentView.class, PaymentView::showError));
    }

    public void payByWeixin(String token, String orderId, String vno) {
        send(api().payByWeixin(token, orderId, vno), json -> {
            JsonNode data = ResponseParser.data(json);
            if (data.path("paid").asBoolean()) {
                paid(json);
            } else {
                WeixinPayInfor info = ResponseParser.toBean(data, WeixinPayInfor.class);
                for (PaymentView view : views(PaymentView.class)) view.onWeixinPayInfoReady(info);
            }
        }, showError(PaymentView.class, PaymentView::showError));
    }

    /** After a payment app answered: the order is paid when the server no longer waits for its payment. */
    public void refreshOrderDetail(String token, long orderId) {
        send(api().getOrderDetail(token, orderId, 0), json -> {
            OrderDetail detail = storeDetail(json);
            if (detail.status != Order.WAIT_FOR_PAYMENT) {
                paid(json);
            } else {
                for (PayResultView view : views(PayResultView.class)) view.showError(context.getString(R.string.order_unpaid_alert));
            }
        }, showError(PayResultView.class, PayResultView::showError));
    }

    private void paid(String json) {
        for (PayResultView view : views(PayResultView.class)) view.onPayFinished(message(json));
    }

    // ---- reminds ----

    /** The user's stored reminds, newest first (RemindListView.onRemindsLoaded, MsgView.showRecent). */
    public void loadCachedReminds(Context context, String uid) {
        background(() -> stored(context, uid), reminds -> {
            for (RemindListView view : views(RemindListView.class)) view.onRemindsLoaded(reminds);
            for (MsgView view : views(MsgView.class)) view.showRecent(reminds);
        }, remindsError());
    }

    /** The reminds of one kind (op_type) that the user has, newest first; they count as read from now on. */
    public void loadReminds(Context context, String uid, int type) {
        final Selector selector = Selector.from(Remind.class).where("uid", "=", uid).and("op_type", "=", type).orderBy("ctime", true);
        background(() -> {
            List<Remind> reminds = reminds(context).findAll(selector);
            for (Remind remind : reminds) remind.isnew = false;
            reminds(context).saveAll(reminds);
            return reminds;
        }, reminds -> {
            for (RemindListUi view : views(RemindListUi.class)) view.showReminds(reminds);
        }, showError(RemindListUi.class, RemindListUi::showError));
    }

    /**
     * The reminds that the server hands over (each once) are stored beside those that a push
     * stored; then all that the user has go to RemindListView.onRemindsResponse and MsgView.showList.
     */
    public void loadReminds(String token) {
        send(ApiClient.getRestAdapter().create(RemindApi.class).getReminds(token), json -> background(() -> {
            reminds(context).saveAll(ResponseParser.parseReminds(json));
            return stored(context, UserSession.getUserId(context));
        }, reminds -> {
            for (RemindListView view : views(RemindListView.class)) view.onRemindsResponse(reminds);
            for (MsgView view : views(MsgView.class)) view.showList(reminds);
        }, remindsError()), remindsError());
    }

    // ---- helpers ----

    private static OrderApi api() {
        return ApiClient.getRestAdapter().create(OrderApi.class);
    }

    private String ordersKey(String status) {
        return "orders_" + UserSession.getUserId(context) + "_" + status;
    }

    private static String detailKey(long id) {
        return "order_detail_" + id;
    }

    private static OrderDetail storedDetail(long id) {
        String json = CacheManager.getInstance().get(detailKey(id));
        return json == null ? null : ResponseParser.toBean(ResponseParser.data(json), OrderDetail.class);
    }

    /**
     * Reads a fetched detail and stores it; when a stored one had another status, the order's
     * state changed and the attached OrderStateListeners are told.
     */
    private OrderDetail storeDetail(String json) {
        OrderDetail detail = ResponseParser.toBean(ResponseParser.data(json), OrderDetail.class);
        OrderDetail stored = storedDetail(detail.id);
        CacheManager.getInstance().put(detailKey(detail.id), json);
        if (stored != null && stored.status != detail.status) {
            for (OrderStateListener listener : views(OrderStateListener.class)) listener.onOrderStateChanged();
        }
        return detail;
    }

    private static DbUtils reminds(Context context) {
        return DbUtils.create(new AmigoMediaDbConfig(context.getApplicationContext()));
    }

    /** The user's stored reminds, newest first. */
    private static List<Remind> stored(Context context, String uid) throws DbException {
        return reminds(context).findAll(Selector.from(Remind.class).where("uid", "=", uid).orderBy("ctime", true));
    }

    private Action1<String> remindsError() {
        Action1<String> list = showError(RemindListView.class, RemindListView::showError);
        Action1<String> msg = showError(MsgView.class, MsgView::showError);
        return message -> {
            list.call(message);
            msg.call(message);
        };
    }




    private <T> void background(Callable<T> work, Action1<T> onResult, Action1<String> onError) {
        Observable.fromCallable(work).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult, error(onError));
    }

    private static Action1<Throwable> error(final Action1<String> onError) {
        return throwable -> onError.call(failure(throwable));
    }

}
