// Stand-in for the Facebook SDK (a plain stand-in, see GUIDE.md): receives the outcome of a login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
