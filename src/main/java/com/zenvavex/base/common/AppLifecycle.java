/*
 * Registers with the Application as one shared activity lifecycle listener. It keeps the class
 * name of the most recently resumed activity and clears it when that activity pauses.
 */
package com.zenvavex.base.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Follows the app's activities and knows which one is on top (resumed).
 */
public final class AppLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Only one instance lives at a time; getInstance creates it and replaces it when the
     * application changes.
     */
    private static AppLifecycle instance;

    private final Application application;
    private String topActivity;

    private AppLifecycle(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public static synchronized AppLifecycle getInstance(Context context) {
        Application app = (Application) context.getApplicationContext();
        // A different Application replaces the instance, and the old one is unregistered first so
        // its callbacks stop.
        if (instance == null || instance.application != app) {
            if (instance != null) instance.release();
            instance = new AppLifecycle(app);
        }
        return instance;
    }

    /** The class name of the resumed activity, or null while none is. */
    public String getTopActivity() {
        return topActivity;
    }

    public void release() {
        application.unregisterActivityLifecycleCallbacks(this);
        topActivity = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears the name only when the pausing activity's class is the recorded one, so a pause
        // from any other class leaves the current name in place.
        if (activity.getClass().getName().equals(topActivity)) topActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
