// Stand-in for the Facebook SDK (a plain stand-in, see GUIDE.md): a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
