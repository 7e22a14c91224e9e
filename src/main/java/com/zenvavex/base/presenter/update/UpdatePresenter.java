package com.zenvavex.base.presenter.update;

import android.content.Context;
import android.util.Log;

import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.HomeApi;
import com.zenvavex.base.mvp.BasePresenter;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Asks the server for the newest app version (site/getver) and hands the response to the
 * attached update views, which compare it with their own. A failed check offers nothing.
 */
public class UpdatePresenter extends BasePresenter implements UpdateCallbacks {

    public UpdatePresenter(Context context) {
        super(UpdateView.class);
    }

    @Override
    public void checkUpdate(String platform) {
        ApiClient.getRestAdapter().create(HomeApi.class)
                .getVersion(platform)
                .flatMap(ApiClient.parseResponse())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    for (UpdateView view : views(UpdateView.class)) view.onUpdateInfoLoaded(json);
                }, e -> Log.w("UpdatePresenter", "version check failed", e));
    }
}
