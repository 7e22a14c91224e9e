/*
 * Declares the friendship endpoints as Retrofit service methods that each return an RxJava
 * Observable and send every argument as a query parameter of a POST request. Calls that change
 * state, such as follow, unfollow, pullblack and unblack, and the feed count return the raw
 * Jackson JsonNode body. List reads are wrapped in ApiResult and also send a useCache request
 * header, which the client's HTTP layer is left to read.
 */
package com.pritevik.amigodata.api;

import com.pritevik.amigodata.util.net.ApiResult;
import com.fasterxml.jackson.databind.JsonNode;

import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface FriendshipApi {

    @POST("friendship/feedcount")
    Observable<JsonNode> getFeedCount(@Query("token") String token, @Query("redtime") String redtime);

    @POST("friendship/follow")
    Observable<JsonNode> follow(@Query("token") String token, @Query("uid") String uid);

    /**
     * getFeedsByUid and getFeeds post to the same friendship/feeds path and differ only in whether
     * a uid query parameter is present.
     */
    @POST("friendship/feeds")
    Observable<ApiResult<JsonNode>> getFeedsByUid(@Query("token") String token, @Query("uid") String uid, @Query("ctime") String ctime, @Header("useCache") boolean useCache);

    @POST("friendship/feeds")
    Observable<ApiResult<JsonNode>> getFeeds(@Query("token") String token, @Query("ctime") String ctime, @Header("useCache") boolean useCache);

    @POST("friendship/unfollow")
    Observable<JsonNode> unfollow(@Query("token") String token, @Query("uid") String uid);

    @POST("friendship/followers")
    Observable<ApiResult<JsonNode>> getFollowers(@Query("token") String token, @Query("uid") String uid, @Header("useCache") boolean useCache);

    @POST("friendship/pullblack")
    Observable<JsonNode> pullBlack(@Query("token") String token, @Query("uid") String uid);

    @POST("friendship/follows")
    Observable<ApiResult<JsonNode>> getFollows(@Query("token") String token, @Query("uid") String uid, @Header("useCache") boolean useCache);

    @POST("friendship/unblack")
    Observable<JsonNode> unblack(@Query("token") String token, @Query("uid") String uid);

    /**
     * page is sent as a string query parameter, so callers must format the page number themselves.
     */
    @POST("friendship/findusers")
    Observable<ApiResult<JsonNode>> findUsers(@Query("token") String token, @Query("page") String page, @Header("useCache") boolean useCache);
}
