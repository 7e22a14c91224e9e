package com.zenvavex.base.presenter.view;

import android.util.Pair;

import com.zenvavex.base.bean.User;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

/** The consultant list: a page (its number, its consultants) or the reason none came. */
public interface ConsultantListView extends MvpView<UiCallbacks> {

    void showConsultants(Pair<Integer, List<User>> data);

    void showError(String message);
}
