package com.pritevik.amigodata.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import b.b_2;
import b.c_2;
import b.d.a.a_2;
import b.d.b.k;
import b.d.b.l;
import b.d.b.r;
import b.d.b.t;
import b.e.d_2;
import b.g.m;

import com.pritevik.amigodata.config.Constants;

// Property delegate backed by a string in the app's shared preferences
public final class StringPreference implements d_2 {

    private final b_2<SharedPreferences> prefs$delegate;

    @Override
    public void a(Object thisRef, m property, Object value) {
        // A non-String value throws ClassCastException here, while null passes this cast.
        writeValue(thisRef, property, (String) value);
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public Object b(Object thisRef, m property) {
        return readValue(thisRef, property);
    }

    public String readValue(Object thisRef, m<?> property) {
        k.b(property, "property");
        // Gives defaultValue when the key is absent; a non-string stored under the key throws
        // ClassCastException.
        String value = this.getPrefs().getString(key, defaultValue);
        k.a(value, "prefs.getString(key, defValue)");
        return value;
    }

    public void writeValue(Object thisRef, m<?> property, String value) {
        k.b(property, "property");
        k.b(value, "value");
        // apply writes asynchronously and returns no result, while reads in the same process see
        // the value immediately.
        this.getPrefs().edit().putString(key, value).apply();
    }

    public final SharedPreferences getPrefs() {
        b_2<SharedPreferences> lazyPrefs = this.prefs$delegate;
        m property = $$delegatedProperties[0];
        return lazyPrefs.a();
    }

    private final Context context;
    private final String key;
    private final String defaultValue;

    public StringPreference(Context context, String key, String defValue) {
        k.b(context, "context");
        k.b(key, "key");
        k.b(defValue, "defValue");
        this.context = context;
        this.key = key;
        this.defaultValue = defValue;
        this.prefs$delegate = c_2.a((a_2) (new PrefsProvider()));
    }

    private static final m[] $$delegatedProperties = new m[]{(m) t.a(new r(t.b(StringPreference.class), "prefs", "getPrefs()Landroid/content/SharedPreferences;"))};


    final class PrefsProvider extends l implements a_2 {

        public SharedPreferences loadPrefs() {
            // Uses the same private file as the other delegates, so keys must be unique across
            // value types.
            return StringPreference.this.getContext().getSharedPreferences(Constants.PrefKeys.prefName, 0);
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
