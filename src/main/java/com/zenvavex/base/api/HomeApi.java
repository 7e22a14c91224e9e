package com.zenvavex.base.api;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;
import rx.Observable;

/**
 * The old home screen's calls (Retrofit 1, ApiClient.getRestAdapter()).
 */
public interface HomeApi {

    /** data: {"users": [HomeUser], "articles": [HomeArticle]} */
    @GET("/site/homedata")
    Observable<Response> getHomeData(@Query("token") String token);

    /** The newest app version: {"android": {"ver", "url", "isForced", "desc"}} */
    @GET("/site/getver")
    Observable<Response> getVersion(@Query("ac") String platform);
}
