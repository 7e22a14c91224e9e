package com.zenvavex.base.mvp.contract;

import com.zenvavex.base.mvp.MvpView;

/** Told when a subject the user added was deleted (the server's message) or could not be. */
public interface SubjectDeleteView extends MvpView<Object> {

    void onDeleteSuccess(String message);

    void showError(String errorMsg);
}
