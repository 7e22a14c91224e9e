package com.zenvavex.base.presenter.update;

import com.zenvavex.base.mvp.MvpView;

/** A screen that offers an update: gets the version response, {"android": {ver, url, isForced, desc}}. */
public interface UpdateView extends MvpView<Object> {

    void onUpdateInfoLoaded(String response);
}
