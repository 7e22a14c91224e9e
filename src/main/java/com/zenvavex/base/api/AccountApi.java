package com.zenvavex.base.api;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import rx.Observable;

/**
 * The old screens' account calls (Retrofit 1, ApiClient.getRestAdapter()): the same sign-in,
 * sign-up and password endpoints as the current app's, and the universities to choose from.
 */
public interface AccountApi {

    /** {"token", "tx_token", "user": {...}, "msg"} */
    @FormUrlEncoded
    @POST("/login/login")
    Observable<Response> login(@Field("login") String login, @Field("password") String password,
                               @Field("platform") String platform, @Field("deviceid") String deviceId,
                               @Field("cid") String registrationId);

    /** ac 1: for signing up, 2: for a new password; {"msg"} */
    @FormUrlEncoded
    @POST("/login/sendvno")
    Observable<Response> sendSmsCode(@Field("login") String login, @Field("ac") int type);

    /** {"token", "tx_token", "user": {...}, "msg"} */
    @FormUrlEncoded
    @POST("/login/regi")
    Observable<Response> register(@Field("login") String login, @Field("password") String password,
                                  @Field("vno") String smsCode, @Field("platform") String platform,
                                  @Field("deviceid") String deviceId, @Field("cid") String registrationId);

    /** {"msg"} */
    @FormUrlEncoded
    @POST("/login/resetpwd")
    Observable<Response> resetPassword(@Field("login") String login, @Field("vno") String smsCode,
                                       @Field("password") String password);

    /** data: [University] */
    @GET("/site/universities")
    Observable<Response> getUniversities();
}
