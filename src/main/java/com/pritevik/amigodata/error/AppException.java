/*
 * Runtime exception that carries a server error code next to its message. The field starts as the
 * success code from Constants.ApiUrls, but the constructor replaces it with the code it is given.
 */
package com.pritevik.amigodata.error;

import com.pritevik.amigodata.config.Constants;

public final class AppException extends RuntimeException {

    private String errorCode = Constants.ApiUrls.instance.getSuccessCode();

    public AppException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;

    }
 }
