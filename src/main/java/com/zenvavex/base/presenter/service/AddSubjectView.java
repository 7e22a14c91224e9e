package com.zenvavex.base.presenter.service;

import android.util.Pair;

import com.zenvavex.base.bean.ServiceSubject;
import com.zenvavex.base.mvp.MvpView;

/** Told the subject the user added (and the server's message), or why not. */
public interface AddSubjectView extends MvpView<Object> {

    void onSubjectSaved(Pair<ServiceSubject, String> subject);

    void showMessage(String message);
}
