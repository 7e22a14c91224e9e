/*
 * Holds the provider name "facebook" and one instance, created at class load; the private
 * constructor stores itself into instance.
 */
package com.pritevik.student.facebook;

public final class FacebookHolder {
    public static final String provider;
    public static FacebookHolder instance;

    private FacebookHolder() {
        instance = this;
    }

    static {
        provider = "facebook";
        instance = null;
        new FacebookHolder();
    }
}
