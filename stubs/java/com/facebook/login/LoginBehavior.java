// Stand-in for the Facebook SDK (a plain stand-in, see GUIDE.md): how the login is shown.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
