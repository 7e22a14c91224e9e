/*
 * Wraps one preferences file, opened in private mode by getInstance, with typed reads that return
 * the caller's default (or "" for strings) and writes that each open an editor and apply it. No
 * wrapper is cached: each getInstance call builds a new one, and two made with the same name see
 * the same stored values.
 */
package com.ralvarex.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one named SharedPreferences file. Absent strings read as "".
 */
public final class SharedPreferenceHelper {

    private final SharedPreferences preferences;

    private SharedPreferenceHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPreferenceHelper getInstance(Context context, String name) {
        return new SharedPreferenceHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void put(String key, boolean value) {
        // apply() saves in the background and reports no failure; a read right after it already
        // sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // An absent key gives "", so callers cannot tell an empty stored string from no value at
        // all.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Stores under the constant's name, where getString(key.name()) reads it. */
    public void putString(Enum<?> key, String value) {
        // The key is the constant's name: a constant TOKEN stores under "TOKEN", so renaming the
        // constant loses the value stored under the old name.
        putString(key.name(), value);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
