package com.zenvavex.base.api;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import rx.Observable;

/**
 * The student's reservations (services asked of consultants), their subjects and quotations, and
 * the order made from a quotation (Retrofit 1, ApiClient.getRestAdapter()).
 */
public interface ServiceApi {

    /** One page (20) of the reservations of the role ("s": the student's own) after the cursor last ("" first): data {"list": [ReservationService], "last"}. */
    @GET("/service/list")
    Observable<Response> getServices(@Query("token") String token, @Query("role") String role, @Query("last") String last);

    /** data: the ReservationService id. */
    @GET("/service/detail")
    Observable<Response> getService(@Query("token") String token, @Query("id") String id);

    /** data: [ServiceQuotation] of the reservation id. */
    @GET("/service/quotations")
    Observable<Response> getQuotations(@Query("token") String token, @Query("id") long id);

    @FormUrlEncoded
    @POST("/service/cancel")
    Observable<Response> cancel(@Field("token") String token, @Field("id") String id);

    /** data: [ServiceBean] of the type, their topics the subjects; the user's own group has desc "user". */
    @GET("/service/subjects")
    Observable<Response> getSubjects(@Query("token") String token, @Query("type") int type);

    /** data: the ServiceSubject added (desc "user"). */
    @FormUrlEncoded
    @POST("/service/addsubject")
    Observable<Response> addSubject(@Field("token") String token, @Field("type") int type, @Field("name") String name);

    @FormUrlEncoded
    @POST("/service/deletesubject")
    Observable<Response> deleteSubject(@Field("token") String token, @Field("id") long id);

    /** data: the ServiceBean asked for. */
    @FormUrlEncoded
    @POST("/service/create")
    Observable<Response> create(@Field("token") String token, @Field("topics") String subjectIds, @Field("type") int type,
                                @Field("date_begin") String startDate, @Field("date_end") String endDate,
                                @Field("time_begin") String startTime, @Field("time_end") String endTime,
                                @Field("school_id") long schoolId, @Field("notes") String notes, @Field("name") String name,
                                @Field("sex") int sex, @Field("city") String city, @Field("age") int age,
                                @Field("periods") String periods, @Field("c_uid") String consultantUid);

    /** Takes a quotation: data the Order made (waiting for payment). */
    @FormUrlEncoded
    @POST("/order/create")
    Observable<Response> createOrder(@Field("token") String token, @Field("quotation_id") String quotationId);
}
