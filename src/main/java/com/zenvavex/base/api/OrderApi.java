package com.zenvavex.base.api;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import rx.Observable;

/**
 * The signed-in student's orders (Retrofit 1, ApiClient.getRestAdapter()). Every call names the
 * student by token; the answers are the usual envelope, read with ResponseParser.
 */
public interface OrderApi {

    /** One page (20, newest first) of the orders of a status ("" or "0": all): data [Order]. page "" is the first. */
    @GET("/order/list")
    Observable<Response> getOrders(@Query("token") String token, @Query("status") String status, @Query("page") String page);

    /** data: the OrderDetail of the order id (with topics, logs, comm, school and voucher); res_id when known. */
    @GET("/order/detail")
    Observable<Response> getOrderDetail(@Query("token") String token, @Query("id") long id, @Query("res_id") long resId);

    @FormUrlEncoded
    @POST("/order/complain")
    Observable<Response> complain(@Field("token") String token, @Field("order_id") long orderId, @Field("mobile") String mobile,
                                  @Field("email") String email, @Field("content") String content);

    /** Scores 1-5 (halves allowed) of service, attitude and speed, and the note; msg is shown. */
    @FormUrlEncoded
    @POST("/order/comment")
    Observable<Response> comment(@Field("token") String token, @Field("order_id") long orderId, @Field("score_1") float grade,
                                 @Field("score_2") float attitude, @Field("score_3") float speed, @Field("content") String content);

    /** The student says the service took place (status 3 to 4). */
    @FormUrlEncoded
    @POST("/order/confirm")
    Observable<Response> confirm(@Field("token") String token, @Field("order_id") long orderId);

    /**
     * Pays with Alipay, less the coupon vno ("" for none): data {"paid": true when the coupon
     * covered it all, "order_info": the signed order string for PayTask}.
     */
    @FormUrlEncoded
    @POST("/order/alipay")
    Observable<Response> payByAlipay(@Field("token") String token, @Field("order_id") String orderId, @Field("vno") String vno);

    /** Pays with WeChat: data {"paid", and WeChat's appid, partnerid, prepayid, package, noncestr, timestamp, sign}. */
    @FormUrlEncoded
    @POST("/order/wxpay")
    Observable<Response> payByWeixin(@Field("token") String token, @Field("order_id") String orderId, @Field("vno") String vno);
}
