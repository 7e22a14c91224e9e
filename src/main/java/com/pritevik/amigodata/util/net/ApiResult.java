/*
 * Carries the outcome of one call: a success flag, a payload of type T, and whether that payload
 * came from the cache.
 */
package com.pritevik.amigodata.util.net;

public final class ApiResult<T> {

    private boolean success;

    private T data;

    // True when data was answered from the cache instead of the network
    private boolean fromCache;

    public final boolean isSuccess() {
        return this.success;
    }

    public final T getData() {
        return this.data;
    }

    public final boolean getFromCache() {
        return this.fromCache;
    }

    public ApiResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    /**
     * Delegates to the two-argument constructor, so fromCache stays false unless this overload is
     * used.
     */
    public ApiResult(boolean success, T data, boolean fromCache) {
        this(success, data);
        this.fromCache = fromCache;
    }
}
