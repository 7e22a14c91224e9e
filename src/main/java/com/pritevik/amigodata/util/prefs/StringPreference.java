/*
 * Serves as a Kotlin property delegate keeping one non-null string under a fixed key in the
 * private preferences file named by Constants.PrefKeys.prefName. getValue and setValue go through
 * readValue and writeValue, which obtain the SharedPreferences lazily through PrefsProvider on
 * first access, so construction does not load storage. Null is rejected on write and checked on
 * read, so the property is non-null on both sides.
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

// Property delegate backed by a string in the app's shared preferences
public final class StringPreference implements ReadWriteProperty<Object, String> {

    /**
     * Loaded once on the first getPrefs call; Kotlin's default lazy is synchronized.
     */
    private final Lazy<SharedPreferences> prefs;

    @Override
    public void setValue(Object thisRef, KProperty<?> property, String value) {
        writeValue(thisRef, property, (String) value);
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public String getValue(Object thisRef, KProperty<?> property) {
        return readValue(thisRef, property);
    }

    public String readValue(Object thisRef, KProperty<?> property) {
        Intrinsics.checkParameterIsNotNull(property, "property");
        // Falls back to defaultValue, checked non-null in the constructor, when the key is absent.
        String value = this.getPrefs().getString(key, defaultValue);
        // Throws if getString yields null, keeping the non-null return type honest.
        Intrinsics.checkExpressionValueIsNotNull(value, "prefs.getString(key, defValue)");
        return value;
    }

    public void writeValue(Object thisRef, KProperty<?> property, String value) {
        Intrinsics.checkParameterIsNotNull(property, "property");
        // Rejecting null means this class never stores a null string under the key.
        Intrinsics.checkParameterIsNotNull(value, "value");
        // apply updates memory immediately and writes to disk in the background; failures are not
        // reported.
        this.getPrefs().edit().putString(key, value).apply();
    }

    public final SharedPreferences getPrefs() {
        return this.prefs.getValue();
    }

    private final Context context;
    private final String key;
    private final String defaultValue;

    public StringPreference(Context context, String key, String defValue) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(defValue, "defValue");
        this.context = context;
        this.key = key;
        this.defaultValue = defValue;
        // The provider defers loading the preferences file until the first read or write.
        this.prefs = LazyKt.lazy((Function0) (new PrefsProvider()));
    }


    /**
     * Inner class so it can reach the outer context; super(0) makes it a zero-argument Kotlin
     * Lambda for the lazy value.
     */
    final class PrefsProvider extends Lambda implements Function0 {

        public SharedPreferences loadPrefs() {
            return StringPreference.this.getContext().getSharedPreferences(Constants.PrefKeys.prefName, Context.MODE_PRIVATE);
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
