/*
 * Serves as a Kotlin property delegate that reads and writes one boolean under a fixed key in the
 * private preferences file named by Constants.PrefKeys.prefName. getValue and setValue forward to
 * readValue and writeValue, which reach the SharedPreferences through a lazy value filled by
 * PrefsProvider on first use, so construction never touches storage.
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

// Property delegate backed by a boolean in the app's shared preferences
public final class BooleanPreference implements ReadWriteProperty<Object, Boolean> {

    /**
     * Filled once, on the first getPrefs call; Kotlin's default lazy is synchronized, so
     * concurrent first reads load only one instance.
     */
    private final Lazy<SharedPreferences> prefs;

    @Override
    public void setValue(Object thisRef, KProperty<?> property, Boolean value) {
        // Unboxing a null Boolean here would throw NullPointerException.
        writeValue(thisRef, property, ((Boolean) value).booleanValue());
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public Boolean getValue(Object thisRef, KProperty<?> property) {
        return readValue(thisRef, property);
    }

    public Boolean readValue(Object thisRef, KProperty<?> property) {
        Intrinsics.checkParameterIsNotNull(property, "property");
        // Yields defaultValue when the key is absent; the property argument only passes the null
        // check, so the key given at construction alone decides what is read.
        return this.getPrefs().getBoolean(key, defaultValue);
    }

    public void writeValue(Object thisRef, KProperty<?> property, boolean value) {
        Intrinsics.checkParameterIsNotNull(property, "property");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read sees the new value but a failed disk write is not reported.
        this.getPrefs().edit().putBoolean(key, value).apply();
    }

    public final SharedPreferences getPrefs() {
        return this.prefs.getValue();
    }

    private final Context context;
    private final String key;
    private final boolean defaultValue;

    public BooleanPreference(Context context, String key, boolean defaultValue) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.context = context;
        this.key = key;
        this.defaultValue = defaultValue;
        // Wrapping the load in a provider defers getSharedPreferences until the first read or
        // write.
        this.prefs = LazyKt.lazy((Function0) (new BooleanPreference.PrefsProvider()));
    }


    /**
     * Inner class so it can reach the outer context; super(0) gives the Kotlin Lambda an arity of
     * zero, matching Function0.
     */
    final class PrefsProvider extends Lambda implements Function0 {
        public SharedPreferences loadPrefs() {
            return BooleanPreference.this.getContext().getSharedPreferences(Constants.PrefKeys.prefName, Context.MODE_PRIVATE);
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
