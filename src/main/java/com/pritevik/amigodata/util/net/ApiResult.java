package com.pritevik.amigodata.util.net;

/**
 * Both fields are set once; nothing checks that success and data agree.
 */
public final class ApiResult<T> {

    private boolean success;

    private T data;
    public final boolean isSuccess() {
        return this.success;
    }

    public final T getData() {
        return this.data;
    }

    public ApiResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }
}
