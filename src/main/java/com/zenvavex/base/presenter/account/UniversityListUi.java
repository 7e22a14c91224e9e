package com.zenvavex.base.presenter.account;

import com.zenvavex.base.bean.University;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

/**
 * The university picker. On attach it gets the universities loaded before (null: none yet, so it
 * asks for them); a load gives onUniversitiesLoaded, or onError.
 */
public interface UniversityListUi extends MvpView<Object> {

    void showUniversities(List<University> universities);

    void onUniversitiesLoaded(List<University> universities);

    void onError(String error);
}
