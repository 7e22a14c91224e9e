/*
 * Declares login, registration, password and profile endpoints as Retrofit methods that return
 * RxJava Observables, with every value sent as a query parameter. The login/sendvno path serves
 * both the sign-up SMS code and the forgotten-password code; only the ac value differs.
 * DefaultArgs fills in that value when a flags mask marks it as omitted. setInfo accepts an
 * open-ended map of profile fields.
 */
package com.pritevik.amigodata.api;

import com.pritevik.amigodata.util.net.ApiResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface UserApi {

    @POST("login/sendvno")
    Observable<JsonNode> sendSmsVerifyCode(@Query("login") String mobile, @Query("ac") String ac);

    /**
     * In these helpers bit 2 marks the second argument, ac, as omitted. The first argument has no
     * default and must always be supplied.
     */
    final class DefaultArgs {

        @POST("login/sendvno")
        public static Observable sendSmsVerifyCode(UserApi self, String mobile, String ac, int flags, Object unused) {
            if (unused != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendSmsVerifyCode");
            }
            return self.sendSmsVerifyCode(mobile, ((flags & 2) != 0) ? "1" : ac);
        }

        @POST("login/sendvno")
        public static Observable forgotPassword(UserApi self, String login, String ac, int flags, Object unused) {
            if (unused != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: forgotPassword");
            }
            return self.sendForgotPasswordCode(login, ((flags & 2) != 0) ? "2" : ac);
        }
    }

    @POST("login/sendvno")
    Observable<JsonNode> sendForgotPasswordCode(@Query("login") String login, @Query("ac") String ac);

    @POST("login/regi")
    Observable<JsonNode> register(@Query("login") String login, @Query("password") String password, @Query("vno") String vno, @Query("platform") String platform, @Query("deviceid") String deviceid, @Query("uname") String uname, @Query("cid") String cid, @Query("lng") String lng, @Query("lat") String lat);

    @POST("login/resetpwd")
    Observable<JsonNode> resetPassword(@Query("vno") String vno, @Query("password") String password, @Query("login") String mobile);

    @POST("login/login")
    Observable<JsonNode> login(@Query("login") String login, @Query("password") String password, @Query("platform") String platform, @Query("deviceid") String deviceid, @Query("cid") String cid, @Query("lng") String lng, @Query("lat") String lat);

    @POST("login/sh_login")
    Observable<JsonNode> shLogin(@Query("stoken") String token, @Query("stype") String type, @Query("openid") String openid);

    /**
     * Each map entry becomes its own query parameter next to token, so callers can send any subset
     * of profile fields.
     */
    @POST("users/setinfo")
    Observable<JsonNode> setInfo(@Query("token") String token, @QueryMap Map<String, String> params);

    @POST("users/uploadhead2")
    Observable<JsonNode> uploadHead(@Query("token") String token, @Query("headimg") String headimg);

    @POST("users/upbkimg2")
    Observable<JsonNode> uploadBackground(@Query("token") String token, @Query("bkimg") String bkimg);

    @POST("users/upload_photos")
    Observable<JsonNode> uploadPhotos(@Query("token") String token, @Query("photos") String photos);

    @POST("users/photos")
    Observable<JsonNode> getPhotos(@Query("token") String token, @Query("uid") String uid);

    @POST("users/delphoto")
    Observable<JsonNode> deletePhoto(@Query("token") String token, @Query("pid") String pid);

    /**
     * The leading slash makes this path resolve against the host root rather than the base URL's
     * path.
     */
    @POST("/index.php/api/users/info")
    Observable<ApiResult<JsonNode>> getUserInfo(@Query("uid") String uid, @Query("token") String token, @Header("useCache") boolean useCache);

    @POST("friendship/setremark")
    Observable<JsonNode> setRemark(@Query("token") String token, @Query("uid") String uid, @Query("remark") String remark);
}
