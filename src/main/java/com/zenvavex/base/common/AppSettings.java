package com.zenvavex.base.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The old screens' per-user switches (AmigoApplication.getSettings()): flag n of a user, kept in
 * the "user_settings" preferences under "uid_n".
 */
public final class AppSettings {

    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    public void setFlag(String userId, int flag, boolean value) {
        preferences.edit().putBoolean(userId + "_" + flag, value).apply();
    }
}
