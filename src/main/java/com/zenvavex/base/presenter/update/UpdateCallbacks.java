package com.zenvavex.base.presenter.update;

/** What a screen asks of the update presenter. */
public interface UpdateCallbacks {

    void checkUpdate(String platform);
}
