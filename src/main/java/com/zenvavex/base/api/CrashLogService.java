/*
 * Sends a crash log file as the multipart part "file" to /site/crashlog and gives the answer as a
 * String.
 */
package com.zenvavex.base.api;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import rx.Observable;

/**
 * Uploads a crash log file.
 */
public interface CrashLogService {

    @Multipart
    @POST("/site/crashlog")
    Observable<String> upload(@Part("file") TypedFile file);
}
