/*
 * Serves as a Kotlin property delegate storing one int under a fixed key in the private
 * preferences file named by Constants.PrefKeys.prefName. getValue and setValue route to readValue
 * and writeValue, and these obtain the SharedPreferences from a lazy value that PrefsProvider
 * fills on first access, so nothing is loaded at construction.
 */
package com.pritevik.amigodata.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import com.pritevik.amigodata.config.Constants;

// Property delegate backed by an int in the app's shared preferences
public final class IntPreference implements ReadWriteProperty<Object, Integer> {

    /**
     * Resolved once, on the first getPrefs call, and reused afterwards.
     */
    private final Lazy<SharedPreferences> prefs;

    @Override
    public void setValue(Object thisRef, KProperty<?> property, Integer value) {
        // Unboxing through Number throws NullPointerException if the value is null.
        writeValue(thisRef, property, ((Number) value).intValue());
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public Integer getValue(Object thisRef, KProperty<?> property) {
        return readValue(thisRef, property);
    }

    public Integer readValue(Object thisRef, KProperty<?> property) {
        Intrinsics.checkParameterIsNotNull(property, "property");
        // Returns defaultValue when the key has never been written; the property's name plays no
        // part in the key.
        return this.getPrefs().getInt(key, defaultValue);
    }

    public void writeValue(Object thisRef, KProperty<?> property, int value) {
        Intrinsics.checkParameterIsNotNull(property, "property");
        // apply changes memory at once and persists asynchronously, so a disk error is not
        // reported to the caller.
        this.getPrefs().edit().putInt(key, value).apply();
    }

    public final SharedPreferences getPrefs() {
        return this.prefs.getValue();
    }

    private final Context context;
    private final String key;
    private final int defaultValue;

    public IntPreference(Context context, String key, int defaultValue) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.context = context;
        this.key = key;
        this.defaultValue = defaultValue;
        // Only the provider is created here; getSharedPreferences runs on first getPrefs call.
        this.prefs = LazyKt.lazy((Function0) (new PrefsProvider()));
    }


    /**
     * Inner class reaching the outer context; super(0) marks a zero-argument Kotlin Lambda so it
     * can back the lazy value.
     */
    final class PrefsProvider extends Lambda implements Function0 {

        public SharedPreferences loadPrefs() {
            return IntPreference.this.getContext().getSharedPreferences(Constants.PrefKeys.prefName, Context.MODE_PRIVATE);
        }

        @Override
        public Object invoke() {
            return this.loadPrefs();
        }

        PrefsProvider() {
            super(0);
        }
    }
}
