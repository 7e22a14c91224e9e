package com.pritevik.student.linkedin.scope;

import android.text.TextUtils;

/** The permissions that a LinkedIn sign-in asks for. */
public final class LinkedInScope {
    /** The member's name, photo and headline. */
    public static final String basicPermission = "r_basicprofile";
    /** The member's email address. */
    public static final String extraPermission = "r_emailaddress";

    private final String[] permissions;

    private LinkedInScope(String[] permissions) {
        this.permissions = permissions;
    }

    public static LinkedInScope build(String... permissions) {
        return new LinkedInScope(permissions);
    }

    /** The permissions as LinkedIn takes them, separated by spaces. */
    public String createScope() {
        return TextUtils.join(" ", permissions);
    }
}
