package com.zenvavex.base.mvp.order;

import android.util.Pair;

import com.zenvavex.base.bean.Coupon;
import com.zenvavex.base.bean.WeixinPayInfor;
import com.zenvavex.base.mvp.MvpView;

/** The payment screen: the order's default coupon and the payment requests to hand to Alipay or WeChat. */
public interface PaymentView extends MvpView<Object> {

    /** The order's default coupon (first, null when none) and the server's message (second). */
    void onCouponLoaded(Pair<Coupon, String> couponPair);

    /** The signed order string for Alipay's PayTask. */
    void onAlipayOrderReady(String alipay);

    /** The request parameters for WeChat Pay. */
    void onWeixinPayInfoReady(WeixinPayInfor weixinPayInfor);

    void showError(String message);
}
