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

// Property delegate backed by a boolean in the app's shared preferences
public final class BooleanPreference implements d_2 {

    private final b_2<SharedPreferences> prefs$delegate;

    @Override
    public void a(Object thisRef, m property, Object value) {
        // Unboxing cast: a null or non-Boolean value throws here.
        writeValue(thisRef, property, ((Boolean) value).booleanValue());
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public Object b(Object thisRef, m property) {
        return readValue(thisRef, property);
    }

    public Boolean readValue(Object thisRef, m<?> property) {
        k.b(property, "property");
        // Gives defaultValue when the key is absent; a non-boolean stored under the key throws
        // ClassCastException.
        return this.getPrefs().getBoolean(key, defaultValue);
    }

    public void writeValue(Object thisRef, m<?> property, boolean value) {
        k.b(property, "property");
        // apply updates memory at once and writes to disk in the background, so later reads see
        // the value, but no success result comes back.
        this.getPrefs().edit().putBoolean(key, value).apply();
    }

    public final SharedPreferences getPrefs() {
        b_2<SharedPreferences> lazyPrefs = this.prefs$delegate;
        m property = $$delegatedProperties[0];
        return lazyPrefs.a();
    }

    private final Context context;
    private final String key;
    private final boolean defaultValue;

    public BooleanPreference(Context context, String key, boolean defaultValue) {
        k.b(context, "context");
        k.b(key, "key");
        this.context = context;
        this.key = key;
        this.defaultValue = defaultValue;
        this.prefs$delegate = c_2.a((a_2) (new BooleanPreference.PrefsProvider()));
    }

    private static final m[] $$delegatedProperties = new m[]{(m) t.a(new r(t.b(BooleanPreference.class), "prefs", "getPrefs()Landroid/content/SharedPreferences;"))};


    final class PrefsProvider extends l implements a_2 {
        public SharedPreferences loadPrefs() {
            // All preference delegates use this one private file, so a key must not be reused with
            // a different value type.
            return BooleanPreference.this.getContext().getSharedPreferences(Constants.PrefKeys.prefName, 0);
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
