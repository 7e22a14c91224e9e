/*
 * Builds typed preference wrappers for a context, a key name and a default value, and is reached
 * through the static instance set during class loading. Each method first runs Kotlin's Intrinsics
 * null checks, which throw on a null argument. Nothing is cached, so every call returns a new
 * wrapper.
 */
package com.pritevik.amigodata.config;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.pritevik.amigodata.util.prefs.BooleanPreference;
import com.pritevik.amigodata.util.prefs.IntPreference;
import com.pritevik.amigodata.util.prefs.StringPreference;

public final class PreferenceFactory {

    private PreferenceFactory() {
        instance = this;
    }

    public static PreferenceFactory instance = null;

    static {
        new PreferenceFactory();
    }

    public final StringPreference getStringPreference(Context context, String name, String defaultValue) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(name, "name");
        // The string default is checked as well, so a null default throws here. The boolean and
        // int variants take primitives and need no such check.
        Intrinsics.checkParameterIsNotNull(defaultValue, "default");
        return new StringPreference(context, name, defaultValue);
    }

    public final BooleanPreference getBooleanPreference(Context context, String name, boolean defaultValue) {
        Intrinsics.checkParameterIsNotNull(context,"context");
        Intrinsics.checkParameterIsNotNull(name, "name");
        return new BooleanPreference(context, name, defaultValue);
    }

    public final IntPreference getIntPreference(Context context, String name, int defaultValue) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(name, "name");
        return new IntPreference(context, name, defaultValue);
    }



}
