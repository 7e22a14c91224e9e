package com.pritevik.student.viewmodel;

import android.content.Intent;
import android.view.View;

import com.pritevik.student.account.UserSession;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.order.CommentOrderActivity;
import com.pritevik.student.ui.order.OrderStateLogsActivity;
import com.pritevik.student.ui.pay.PamyentActivity;
import com.zenvavex.base.activity.order.ServiceOrderDetailActivity;
import com.zenvavex.base.bean.Order;
import com.zenvavex.base.bean.OrderDetail;

/**
 * What the order detail screen shows of an order (null before one has loaded: all empty) and the
 * action its state allows: pay (waiting for payment), confirm that the service took place
 * (waiting for confirmation) or comment (waiting for a comment); and its state logs.
 */
public class OrderDetailViewModel {

    private final ServiceOrderDetailActivity activity;
    private final OrderDetail detail;

    public OrderDetailViewModel(ServiceOrderDetailActivity activity, OrderDetail detail) {
        this.activity = activity;
        this.detail = detail;
    }

    public String getConsultantName() {
        return detail == null || detail.c_user == null ? "" : detail.c_user.uname;
    }

    public String getServiceName() {
        return detail == null || detail.service == null ? "" : detail.service.name;
    }

    public String getNumber() {
        return detail == null ? "" : activity.getString(R.string.order_number_label, detail.number);
    }

    public String getPrice() {
        return detail == null ? "" : "￥" + detail.price;
    }

    public String getServiceTime() {
        return detail == null || detail.stime == null ? "" : activity.getString(R.string.service_time_label, detail.stime);
    }

    /** The state's name as the server gives it in the last log, else as the app names it. */
    public String getStatus() {
        if (detail == null) return "";
        if (detail.logs != null && !detail.logs.isEmpty() && detail.logs.get(detail.logs.size() - 1).statname != null) {
            return detail.logs.get(detail.logs.size() - 1).statname;
        }
        String[] names = activity.getResources().getStringArray(R.array.order_status_names);
        return detail.status >= 0 && detail.status < names.length ? names[detail.status] : "";
    }

    public boolean hasLogs() {
        return detail != null && detail.logs != null && !detail.logs.isEmpty();
    }

    /** The action button's text, 0 when the state allows none. */
    public int getActionText() {
        if (detail == null) return 0;
        switch (detail.status) {
            case Order.WAIT_FOR_PAYMENT:
                return R.string.pay_order_label;
            case Order.WAIT_FOR_CONFRIM:
                return R.string.confirm_order_label;
            case Order.WAIT_FOR_COMMENT:
                return R.string.comment_order_label;
            default:
                return 0;
        }
    }

    public void onActionClick(View view) {
        if (detail == null) return;
        if (detail.status == Order.WAIT_FOR_PAYMENT) {
            activity.startActivity(new Intent(activity, PamyentActivity.class).putExtra(PamyentActivity.ORDER_DETAIL_KEY, detail));
        } else if (detail.status == Order.WAIT_FOR_CONFRIM && activity.presenter != null) {
            activity.showWaitDialog();
            activity.presenter.confirmOrder(UserSession.getToken(activity), detail.id);
        } else if (detail.status == Order.WAIT_FOR_COMMENT) {
            activity.startActivity(new Intent(activity, CommentOrderActivity.class)
                    .putExtra(CommentOrderActivity.ARG_ORDER_BEAN, detail.createOrder()));
        }
    }

    public void onLogsClick(View view) {
        if (hasLogs()) {
            activity.startActivity(new Intent(activity, OrderStateLogsActivity.class).putExtra(OrderStateLogsActivity.ARG_ORDER_DETAIL, detail));
        }
    }
}
