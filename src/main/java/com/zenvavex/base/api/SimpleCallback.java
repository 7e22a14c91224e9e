package com.zenvavex.base.api;

import android.util.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The callback of a call whose answer nobody waits for: a failure is only logged. */
public class SimpleCallback<T> implements Callback<T> {

    @Override
    public void success(T result, Response response) {
    }

    @Override
    public void failure(RetrofitError error) {
        Log.w("SimpleCallback", "call failed: " + error.getMessage());
    }
}
