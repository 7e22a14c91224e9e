package com.zenvavex.base.api;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import rx.Observable;

/**
 * The consultants' calls of the old screens (Retrofit 1, ApiClient.getRestAdapter()). Each answer
 * is the usual envelope; "data" holds what each call says.
 */
public interface ConsultantApi {

    /** The filter conditions: data {"schools": [University], "majors": [Professional]}. */
    @GET("/school/smslist")
    Observable<Response> getConditions();

    /** A page (20 a page, from 1) of consultants of the schools or majors (ids joined with ","; none: all): data [User]. */
    @GET("/consultant/list")
    Observable<Response> getConsultants(@Query("page") int page, @Query("school_ids") String schoolIds, @Query("major_ids") String majorIds);

    /** One consultant's profile as the signed-in user sees it (collect, collect_count): data User. */
    @GET("/consultant/info")
    Observable<Response> getConsultant(@Query("token") String token, @Query("uid") String uid);

    /** Follows (collects) a consultant; msg says so. */
    @FormUrlEncoded
    @POST("/consultant/collect")
    Observable<Response> collect(@Field("token") String token, @Field("uid") String uid);

    /** Stops following a consultant; msg says so. */
    @FormUrlEncoded
    @POST("/consultant/uncollect")
    Observable<Response> uncollect(@Field("token") String token, @Field("uid") String uid);

    /** The consultants the signed-in user follows: data [User]. */
    @GET("/consultant/collected")
    Observable<Response> getCollected(@Query("token") String token);

    /**
     * 20 comments on a consultant after cursor (a comment id; 0: the newest), newest first:
     * data {"score1", "score2", "score3" (the mean scores), "comments": [Comment]}.
     */
    @GET("/consultant/comments")
    Observable<Response> getComments(@Query("uid") String uid, @Query("token") String token, @Query("cursor") long cursor);

    /** A user's photos, newest first: data [Photo]. */
    @GET("/consultant/photos")
    Observable<Response> getPhotos(@Query("token") String token, @Query("uid") String uid);
}
