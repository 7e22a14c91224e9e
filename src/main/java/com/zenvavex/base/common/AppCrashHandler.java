package com.zenvavex.base.common;

import android.content.Context;

import com.ralvarex.exception.ExceptionCatcher;

import java.io.File;

/**
 * The app's crash handler: a crash is written to a log file in the app's "crash" folder and the
 * application (the OnCrashListener) is told, which uploads it.
 */
public class AppCrashHandler extends ExceptionCatcher {

    /** context: the application, which listens for the saved logs. */
    public void init(Context context) {
        init(new File(context.getFilesDir(), "crash"), (OnCrashListener) context);
    }
}
