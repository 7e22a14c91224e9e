package com.zenvavex.base.presenter.view;

import android.util.Pair;

import com.zenvavex.base.bean.Professional;
import com.zenvavex.base.bean.University;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

/** The consultant filter panel: the schools and majors to choose from. */
public interface ConditionView extends MvpView<UiCallbacks> {

    void showConditions(Pair<List<University>, List<Professional>> data);

    void showError(String message);
}
