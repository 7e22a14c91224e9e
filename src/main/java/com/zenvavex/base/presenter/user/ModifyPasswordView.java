/*
 * Hears the outcome of UserPresenter.modifyPassword: the server's message or the failure's.
 */
package com.zenvavex.base.presenter.user;

import com.zenvavex.base.mvp.MvpView;

/** The password change. */
public interface ModifyPasswordView extends MvpView<Object> {

    void onRequestSuccess(String message);

    void onRequestFailed(String message);
}
