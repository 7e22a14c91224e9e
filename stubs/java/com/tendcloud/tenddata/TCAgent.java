package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TalkingData analytics SDK's TCAgent (not served by any registry): events and
 * page views are kept in memory, and logged while LOG_ON is set; nothing is sent.
 */
public final class TCAgent {
    public static boolean LOG_ON = false;

    private static boolean initialized;
    private static final List<String> records = new ArrayList<>();

    private TCAgent() {
    }

    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static synchronized boolean getSDKInitialized() {
        return initialized;
    }

    /** Crash reports are never sent, so the setting has no effect. */
    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onPageStart(Context context, String pageName) {
        record("page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        record("page end " + pageName);
    }

    private static synchronized void record(String entry) {
        records.add(entry);
        if (LOG_ON) {
            Log.d("TCAgent", entry);
        }
    }
}
