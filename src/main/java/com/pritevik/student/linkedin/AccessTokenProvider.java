/*
 * Implementations supply an AccessToken2 on request.
 */
package com.pritevik.student.linkedin;

public interface AccessTokenProvider {
    AccessToken2 getAccessToken();
}
