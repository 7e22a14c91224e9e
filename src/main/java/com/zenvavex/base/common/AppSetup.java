package com.zenvavex.base.common;

import android.content.Context;

/**
 * What the old screens need before the first one opens: the response cache's folder and the
 * tracking of the top activity.
 */
public final class AppSetup {

    private AppSetup() {
    }

    public static void init(Context context) {
        CacheManager.getInstance().init(context);
        AppLifecycle.getInstance(context);
    }
}
