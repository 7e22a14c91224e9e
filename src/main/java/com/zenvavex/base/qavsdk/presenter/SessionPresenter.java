package com.zenvavex.base.qavsdk.presenter;

import android.content.Context;

/**
 * The application's audio/video call session. init() gives it the application, on which the
 * calls run.
 */
public class SessionPresenter {

    private static final SessionPresenter instance = new SessionPresenter();

    protected Context context;

    protected SessionPresenter() {
    }

    public static SessionPresenter getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
