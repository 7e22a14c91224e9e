package com.zenvavex.base.api;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;
import rx.Observable;

/** The signed-in user's reminds (Retrofit 1): data [Remind], newest first (ResponseParser.parseReminds). */
public interface RemindApi {

    @GET("/remind/list")
    Observable<Response> getReminds(@Query("token") String token);
}
