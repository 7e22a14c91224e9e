// Stand-in for the Facebook SDK (a plain stand-in, see GUIDE.md): who sees what the app posts.
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS
}
