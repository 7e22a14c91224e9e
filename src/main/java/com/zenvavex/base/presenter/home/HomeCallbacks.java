package com.zenvavex.base.presenter.home;

/** What the home list asks of its presenter. */
public interface HomeCallbacks {

    void loadHomeData();
}
