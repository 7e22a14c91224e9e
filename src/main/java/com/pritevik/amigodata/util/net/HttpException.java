package com.pritevik.amigodata.util.net;

import b.d.b.k;

import retrofit2.Response;

public final class HttpException extends Exception {

    private final int code;

    private final String message;

    private final transient Response<?> response;

    /**
     * Returns only the status text, for example "Not Found", while the superclass holds "HTTP 404
     * Not Found".
     */
    @Override
    public String getMessage() {
        return this.message;
    }


    public HttpException(Response<?> response) {
        super("HTTP " + response.code() + ' ' + response.message());
        k.b(response, "response");
        this.response = response;
        this.code = this.response.code();
        String responseMessage = this.response.message();
        k.a(responseMessage, "response.message()");
        this.message = responseMessage;
    }
}
