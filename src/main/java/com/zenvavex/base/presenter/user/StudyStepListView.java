package com.zenvavex.base.presenter.user;

import com.zenvavex.base.bean.StudyStep;
import com.zenvavex.base.mvp.MvpView;
import java.util.List;

/** The study steps to choose from; they load when the view attaches. */
public interface StudyStepListView extends MvpView<Object> {

    void showStepList(List<StudyStep> studyStepList);

    void onError(String message);
}
