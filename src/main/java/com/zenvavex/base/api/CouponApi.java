package com.zenvavex.base.api;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import rx.Observable;

/** The signed-in student's coupons (Retrofit 1, ApiClient.getRestAdapter()). */
public interface CouponApi {

    /** One page (20, newest first) of the coupons older than last_id ("" for the first page): data [Coupon]. */
    @GET("/coupon/list")
    Observable<Response> getCoupons(@Query("token") String token, @Query("last_id") String lastId);

    /** Exchanges a code for the coupon it stands for: data Coupon, msg is shown. */
    @FormUrlEncoded
    @POST("/coupon/exchange")
    Observable<Response> exchange(@Field("token") String token, @Field("vno") String code);
}
