package com.zenvavex.base.api;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The chat of an order (Retrofit 1, ApiClient.getRestAdapter()). */
public interface ChatService {

    /** Keeps a message that the signed-in user (token) wrote in the chat of order_id; type 1 = text. */
    @FormUrlEncoded
    @POST("/order/chat")
    void sendMessage(@Field("token") String token, @Field("order_id") long orderId, @Field("type") int type,
                     @Field("content") String content, Callback<Response> callback);
}
