package com.zenvavex.base.api;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import rx.Observable;

/**
 * The app-wide calls of the old screens (Retrofit 1, ApiClient.getRestAdapter()).
 */
public interface AppApi {

    /** The start pictures' version for the platform: data {"show_num", "version", "url"}. */
    @GET("/site/homepics")
    Observable<Response> getHomePics(@Query("platform") String platform);

    /** Counts a share that the signed-in user made. */
    @FormUrlEncoded
    @POST("/site/share")
    Observable<Response> reportShare(@Field("token") String token);
}
