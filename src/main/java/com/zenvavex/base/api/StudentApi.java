package com.zenvavex.base.api;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;
import rx.Observable;

/**
 * The student's own profile calls of the old screens (Retrofit 1, ApiClient.getRestAdapter()).
 * Each answer is the usual envelope; "data" holds what each call says, msg the text shown.
 */
public interface StudentApi {

    /** Saves the profile's fields: data User (the saved profile). */
    @FormUrlEncoded
    @POST("/student/setinfo")
    Observable<Response> setInfo(@Field("token") String token, @Field("uname") String uname, @Field("age") int age,
                                 @Field("sex") int sex, @Field("city") String city, @Field("stage") String stage,
                                 @Field("intro") String intro, @Field("school") String school);

    /** Replaces the head picture with the file (JPEG): data {"original", "thumb"}. */
    @Multipart
    @POST("/student/uploadhead")
    Observable<Response> uploadHead(@Part("token") TypedString token, @Part("file") TypedFile file);

    /** Changes the password when oldpwd is the current one. */
    @FormUrlEncoded
    @POST("/student/modifypwd")
    Observable<Response> modifyPassword(@Field("token") String token, @Field("oldpwd") String oldPassword, @Field("newpwd") String newPassword);

    /** The study steps (stages) a student can be at: data [StudyStep]. */
    @GET("/student/studysteps")
    Observable<Response> getStudySteps(@Query("token") String token);
}
