package com.zenvavex.base.mvp.presenter;

import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.mvp.MvpView;
import com.zenvavex.base.mvp.order.OrderListPresenter;

import java.util.List;

/** The message list: the stored reminds (onRemindsLoaded), then again once a fetch stored the new ones (onRemindsResponse). */
public interface RemindListView extends MvpView<OrderListPresenter> {

    void onRemindsLoaded(List<Remind> reminds);

    void onRemindsResponse(List<Remind> reminds);

    void showError(String message);
}
