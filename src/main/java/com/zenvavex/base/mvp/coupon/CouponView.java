package com.zenvavex.base.mvp.coupon;

import android.util.Pair;

import com.zenvavex.base.bean.Coupon;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

/** The coupon list: a page of coupons, a coupon got for an exchange code (with the server's message). */
public interface CouponView extends MvpView<Object> {

    String getUserToken();

    /** The id of the last coupon shown, "" when none: the cursor of the next page. */
    String getLastCouponId();

    void showCoupons(List<Coupon> coupons);

    void onCouponExchanged(Pair<Coupon, String> couponPair);

    void onRequestFailed(String message);
}
