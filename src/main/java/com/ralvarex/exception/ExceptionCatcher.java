package com.ralvarex.exception;

import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches the exceptions that no thread handles: writes each one, with the time and the device,
 * to a new file in the crash folder and hands that file (or, when it cannot be written, the text)
 * to the listener.
 */
public class ExceptionCatcher implements Thread.UncaughtExceptionHandler {

    /** Told about each crash once its log is written. */
    public interface OnCrashListener {
        void onCrashLogSaved(File crashFile);

        void onCrashMessage(String message);
    }

    private File crashDir;
    private OnCrashListener listener;

    /** Becomes the handler of uncaught exceptions; logs go to crashDir. */
    public void init(File crashDir, OnCrashListener listener) {
        this.crashDir = crashDir;
        this.listener = listener;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String message = describe(thread, throwable);
        try {
            crashDir.mkdirs();
            File file = new File(crashDir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()) + ".log");
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(message);
            }
            listener.onCrashLogSaved(file);
        } catch (IOException e) {
            listener.onCrashMessage(message);
        }
    }

    private static String describe(Thread thread, Throwable throwable) {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.println("time: " + new Date());
        out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        out.println("thread: " + thread.getName());
        throwable.printStackTrace(out);
        out.flush();
        return text.toString();
    }
}
