package com.zenvavex.base.api;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import retrofit.client.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** How area B's presenters send a Retrofit 1 call of ApiClient and hand on its answer. */
public final class ApiCalls {
    private static final ObjectMapper mapper = new ObjectMapper();

    private ApiCalls() {
    }

    /**
     * Sends the call on an io thread; its checked answer (the whole text) goes to done on the main
     * thread, the message of a refusal or a failure to failed.
     */
    public static void send(Observable<Response> request, Action1<String> done, Action1<String> failed) {
        request.flatMap(ApiClient.parseResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done, e -> failed.call(e.getMessage()));
    }

    /** The msg of an answer. */
    public static String message(String json) {
        try {
            return mapper.readTree(json).path("msg").asText();
        } catch (IOException e) {
            return "";
        }
    }
}
