/*
 * Exception built from a failed Retrofit response, keeping its status code, status text and the
 * response itself.
 */
package com.pritevik.amigodata.util.net;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;

public final class HttpException extends Exception {

    private final int code;

    private final String message;

    /**
     * transient leaves the response out when the exception is serialized.
     */
    private final transient Response<?> response;

    @Override
    public String getMessage() {
        return this.message;
    }


    public HttpException(Response<?> response) {
        // The superclass gets text like "HTTP 404 Not Found", but the getMessage override returns
        // only the response's own message, e.g. "Not Found".
        super("HTTP " + response.code() + ' ' + response.message());
        Intrinsics.checkParameterIsNotNull(response, "response");
        this.response = response;
        this.code = this.response.code();
        String responseMessage = this.response.message();
        Intrinsics.checkExpressionValueIsNotNull(responseMessage, "response.message()");
        this.message = responseMessage;
    }
}
