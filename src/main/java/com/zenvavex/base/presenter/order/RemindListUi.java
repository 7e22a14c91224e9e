package com.zenvavex.base.presenter.order;

import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

/** The reminds of one kind (op_type): showReminds gets the stored ones, newest first. */
public interface RemindListUi extends MvpView<Object> {

    void onRemindsLoaded(List<Remind> reminds);

    void showReminds(List<Remind> reminds);

    void showError(String error);
}
