package com.zenvavex.base.api;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;

import java.io.IOException;

import retrofit.client.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** How the old presenters send a Retrofit 1 call of ApiClient and hand on its answer. */
public final class ApiCalls {
    private static final ObjectMapper mapper = new ObjectMapper();

    private ApiCalls() {
    }

    /**
     * Sends the call on an io thread; its checked answer (the whole text) goes to done on the main
     * thread, the message of a refusal or a failure (see failure) to failed.
     */
    public static void send(Observable<Response> request, Action1<String> done, Action1<String> failed) {
        request.flatMap(ApiClient.parseResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done, e -> failed.call(failure(e)));
    }

    /** The message of a refusal or a failure; the network alert when it has none. */
    public static String failure(Throwable e) {
        return TextUtils.isEmpty(e.getMessage()) ? AmigoApplication.Companion.getInstance().getString(R.string.network_error_alert) : e.getMessage();
    }

    /** The msg of an answer. */
    public static String message(String json) {
        try {
            return mapper.readTree(json).path("msg").asText("");
        } catch (IOException e) {
            return "";
        }
    }
}
