package com.pritevik.student.ui.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pritevik.student.account.UserSession;
import com.zenvavex.base.bean.OrderDetail;
import com.zenvavex.base.mvp.order.OrderListPresenter;
import com.zenvavex.base.mvp.order.PayResultView;

import java.lang.ref.WeakReference;

/**
 * Takes Alipay's answer (what 1, obj the result string "resultStatus={..};memo={..};result={..}")
 * back to the payment screen on the main thread: its showError gets the status ("9000" is paid);
 * "8000" (still being processed) asks the server whether the order is paid.
 */
public class PayResultHandler extends Handler {

    private final WeakReference<PayResultView> view;
    private final OrderDetail orderDetail;
    private final OrderListPresenter presenter;

    public PayResultHandler(PayResultView view, OrderDetail orderDetail, OrderListPresenter presenter) {
        super(Looper.getMainLooper());
        this.view = new WeakReference<>(view);
        this.orderDetail = orderDetail;
        this.presenter = presenter;
    }

    @Override
    public void handleMessage(Message msg) {
        PayResultView target = view.get();
        if (msg.what != 1 || target == null) return;
        String result = (String) msg.obj;
        String status = field(result, "resultStatus");
        if (status.equals("8000") && presenter != null && target instanceof Context) {
            presenter.refreshOrderDetail(UserSession.getToken((Context) target), orderDetail.id);
        } else {
            String memo = field(result, "memo");
            target.showError(status.equals("9000") || TextUtils.isEmpty(memo) ? status : memo);
        }
    }

    /** The value in {} after key= in the result string, or "". */
    private static String field(String result, String key) {
        if (result == null) return "";
        int start = result.indexOf(key + "={");
        if (start < 0) return "";
        start += key.length() + 2;
        int end = result.indexOf('}', start);
        return end < 0 ? "" : result.substring(start, end);
    }
}
