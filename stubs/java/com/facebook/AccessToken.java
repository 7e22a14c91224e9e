// Stand-in for the Facebook SDK (a plain stand-in, see GUIDE.md): the token that a login yields.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
