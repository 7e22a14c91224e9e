package com.zenvavex.base.api;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import rx.Observable;

/**
 * The articles' calls of the old screens (Retrofit 1, ApiClient.getRestAdapter()). Each answer
 * is the usual envelope; "data" holds what each call says, msg the text shown.
 */
public interface ArticleApi {

    /** A page (20 a page, from 1) of articles, newest first; praise/collect as the signed-in user (token may be ""): data [Article]. */
    @GET("/article/list")
    Observable<Response> getArticles(@Query("page") int page, @Query("token") String token);

    /** One article with its content, authors and consultants (c_users): data ArticleDetail. */
    @GET("/article/detail")
    Observable<Response> getArticle(@Query("id") String id, @Query("token") String token);

    /** Praises an article once (praise_count goes up). */
    @FormUrlEncoded
    @POST("/article/praise")
    Observable<Response> praise(@Field("token") String token, @Field("id") String id);

    @FormUrlEncoded
    @POST("/article/collect")
    Observable<Response> collect(@Field("token") String token, @Field("id") String id);

    @FormUrlEncoded
    @POST("/article/uncollect")
    Observable<Response> uncollect(@Field("token") String token, @Field("id") String id);

    /** The articles the signed-in user collected: data [Article]. */
    @GET("/article/collected")
    Observable<Response> getCollected(@Query("token") String token);
}
