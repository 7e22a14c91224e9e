package com.zenvavex.base.mvp.contract;

import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

/** A list of reminds and chats: the stored reminds after a fetch (showList) and before it (showRecent). */
public interface MsgView extends MvpView<Object> {

    void showList(List<Remind> list);

    void showRecent(List<Remind> list);

    void showError(String error);
}
