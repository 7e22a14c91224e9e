package com.zenvavex.base.http;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The old settings' calls (Retrofit 2, ApiClient.getRetrofit()); the body text is checked with
 * ApiClient.parseResponse.
 */
public interface ApiService {

    /** Keeps the user's feedback with the app and device it came from: {"msg"}. */
    @FormUrlEncoded
    @POST("site/feedback")
    Observable<String> sendFeedback(@Field("token") String token, @Field("version") String version,
                                    @Field("content") String content, @Field("platform") String platform,
                                    @Field("os") String os, @Field("model") String model,
                                    @Field("deviceid") String deviceId);
}
