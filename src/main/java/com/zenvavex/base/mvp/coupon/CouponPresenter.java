/*
 * Fetches the student's coupons and exchanges codes through CouponApi, handing each answer to
 * every attached CouponView. Each request goes through call, which runs it on the IO scheduler,
 * unwraps it with ApiClient.parseResponse and switches back to the main thread, so the view
 * callbacks run there. Attaching a view starts a load from that view's own cursor, and a failure
 * of either request reaches all views through onRequestFailed.
 */
package com.zenvavex.base.mvp.coupon;

import android.content.Context;
import android.util.Pair;

import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.CouponApi;
import com.zenvavex.base.bean.Coupon;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.mvp.BasePresenter;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

import retrofit.client.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static com.zenvavex.base.api.ApiCalls.failure;
import static com.zenvavex.base.api.ApiCalls.message;

/**
 * The student's coupons (CouponApi): the list, page by page (the first when a CouponView
 * attaches), and exchanging a code for a coupon.
 */
public class CouponPresenter extends BasePresenter {

    public CouponPresenter(Context context) {
        super(CouponView.class);
    }

    @Override
    protected void onViewAttached(MvpView<?> view) {
        // The constructor names CouponView as the only view type, and this cast relies on that.
        CouponView coupons = (CouponView) view;
        loadCoupons(coupons.getUserToken(), coupons.getLastCouponId());
    }

    /** The page after the coupon lastId ("" for the first page). */
    public void loadCoupons(String token, String lastId) {
        call(api().getCoupons(token, lastId)).subscribe(json -> {
            List<Coupon> coupons = ResponseParser.toList(ResponseParser.data(json), Coupon.class);
            // Every attached CouponView gets this page, not only the one whose cursor was sent.
            for (CouponView view : views(CouponView.class)) view.showCoupons(coupons);
        }, this::showError);
    }

    public void exchangeCoupon(String token, String code) {
        call(api().exchange(token, code)).subscribe(json -> {
            Coupon coupon = ResponseParser.toBean(ResponseParser.data(json), Coupon.class);
            for (CouponView view : views(CouponView.class)) view.onCouponExchanged(new Pair<>(coupon, message(json)));
        }, this::showError);
    }

    private static CouponApi api() {
        return ApiClient.getRestAdapter().create(CouponApi.class);
    }

    private static Observable<String> call(Observable<Response> request) {
        // Parsing in flatMap still runs on the IO thread, and observeOn after it hands only the
        // parsed JSON to the main thread.
        return request.subscribeOn(Schedulers.io()).flatMap(ApiClient.parseResponse()).observeOn(AndroidSchedulers.mainThread());
    }

    private void showError(Throwable throwable) {
        for (CouponView view : views(CouponView.class)) view.onRequestFailed(failure(throwable));
    }
}
