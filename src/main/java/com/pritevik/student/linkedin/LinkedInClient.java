/*
 * Fetches the user's id, connection count and picture URL from the LinkedIn v1 people endpoint.
 * fetchUserInfo builds a Retrofit service on each call and sends the token as a Bearer
 * Authorization header. It fills the other headers from defaults in LinkedInServiceDefaults and
 * enqueues the call, so the callback receives the raw response body asynchronously.
 */
package com.pritevik.student.linkedin;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Header;

public final class LinkedInClient {
    public static final LinkedInClient INSTANCE;
    private static final String BASE_URL = "https://api.linkedin.com";

    public final void fetchUserInfo(AccessToken2 accessToken, Callback<ResponseBody> callBack) {
        Intrinsics.checkParameterIsNotNull(accessToken, "accessToken");
        Intrinsics.checkParameterIsNotNull(callBack, "callBack");
        // No converter factory is added, so the service returns ResponseBody, which Retrofit
        // converts by default.
        LinkedInService apiService = (LinkedInService) (new Retrofit.Builder()).baseUrl(BASE_URL).build().create(LinkedInService.class);
        String authValue = "Bearer " + accessToken.getToken();
        // Mask 62 is binary 111110, so bits 2 through 32 are set and every header after
        // Authorization takes its default, replacing the nulls passed here. Bit 1 is clear, so
        // authValue is kept as given.
        Call call = LinkedInService.LinkedInServiceDefaults.getUserInfoWithDefaults(apiService, authValue, (String) null, (String) null, (String) null, (String) null, (String) null, 62, (Object) null);
        call.enqueue(callBack);
    }


    public interface LinkedInService {
        @GET("/v1/people/~:(id,num-connections,picture-url)?format=json")
        Call<ResponseBody> getUserInfo(@Header("Authorization") String authorization, @Header("Content-Type") String contentType, @Header("x-li-src") String source, @Header("x-li-format") String format, @Header("x-li-msdk-ver") String sdkVersion, @Header("x-li-plfm") String platform);


        final class LinkedInServiceDefaults {
            @GET("/v1/people/~:(id,num-connections,picture-url)?format=json")
            public static Call getUserInfoWithDefaults(LinkedInService service, String authentication, String contentType, String source, String format, String sdkVersion, String platform, int mask, Object marker) {
                Call call;
                // Callers must pass a null marker; anything else is rejected.
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getUserInfor");
                } else {
                    // Each mask bit selects one default: 2 content type, 4 source, 8 format, 16
                    // SDK version, 32 platform.
                    if ((mask & 2) != 0) {
                        contentType = "application/json";
                    }

                    if ((mask & 4) != 0) {
                        source = "msdk";
                    }

                    if ((mask & 8) != 0) {
                        format = "json";
                    }

                    if ((mask & 16) != 0) {
                        sdkVersion = "1.1.4";
                    }

                    if ((mask & 32) != 0) {
                        platform = "ANDROID_SDK";
                    }

                    call = service.getUserInfo(authentication, contentType, source, format, sdkVersion, platform);
                    return call;
                }
            }
        }
    }

    private LinkedInClient() {
    }

    static {
        LinkedInClient client = new LinkedInClient();
        INSTANCE = client;
    }
}
