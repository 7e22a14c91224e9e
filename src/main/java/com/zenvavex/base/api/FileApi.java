package com.zenvavex.base.api;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Streaming;

/**
 * Downloads a file that the server keeps (Retrofit 1, ApiClient.getRestAdapter()); the path is
 * the file's address on the server, below the API's endpoint.
 */
public interface FileApi {

    @Streaming
    @GET("/{path}")
    void download(@Path(value = "path", encode = false) String path, Callback<Response> callback);
}
