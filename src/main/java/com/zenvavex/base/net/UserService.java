package com.zenvavex.base.net;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/** Users (Retrofit 2, ApiClient.getRetrofit()); answers are the usual envelope. */
public interface UserService {

    /** data: the User uid (uname, headimg {original, thumb}, ...), as the signed-in user (token) may see it. */
    @GET("user/info")
    Observable<ResponseBody> getUserInfo(@Query("uid") String uid, @Query("token") String token);
}
