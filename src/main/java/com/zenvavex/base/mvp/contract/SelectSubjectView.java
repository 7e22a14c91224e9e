package com.zenvavex.base.mvp.contract;

import com.zenvavex.base.bean.ServiceBean;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

/**
 * The subjects of the type getArgType(), in groups: the stored ones when it attaches (null when
 * none) or a first fetch (onSubjectsLoaded), then fresh ones (onSubjectsUpdated).
 */
public interface SelectSubjectView extends MvpView<Object> {

    int getArgType();

    void onSubjectsLoaded(List<ServiceBean> topics);

    void onSubjectsUpdated(List<ServiceBean> topics);

    void showError(String errorMsg);
}
