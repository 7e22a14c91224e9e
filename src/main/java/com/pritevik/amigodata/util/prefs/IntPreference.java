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

// Property delegate backed by an int in the app's shared preferences
public final class IntPreference implements d_2 {

    private final b_2<SharedPreferences> prefs$delegate;

    @Override
    public void a(Object thisRef, m property, Object value) {
        // Accepts any Number and truncates it, so 3.9 is stored as 3; null throws.
        writeValue(thisRef, property, ((Number) value).intValue());
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public Object b(Object thisRef, m property) {
        return readValue(thisRef, property);
    }

    public Integer readValue(Object thisRef, m<?> property) {
        k.b(property, "property");
        // Gives defaultValue when the key is absent; a non-int stored under the key throws
        // ClassCastException.
        return this.getPrefs().getInt(key, defaultValue);
    }

    public void writeValue(Object thisRef, m<?> property, int value) {
        k.b(property, "property");
        // apply writes to disk in the background and reports no failure, though later reads see
        // the new value at once.
        this.getPrefs().edit().putInt(key, value).apply();
    }

    public final SharedPreferences getPrefs() {
        b_2<SharedPreferences> lazyPrefs = this.prefs$delegate;
        m property = $$delegatedProperties[0];
        return lazyPrefs.a();
    }

    private final Context context;
    private final String key;
    private final int defaultValue;

    public IntPreference(Context context, String key, int defaultValue) {
        k.b(context, "context");
        k.b(key, "key");
        this.context = context;
        this.key = key;
        this.defaultValue = defaultValue;
        this.prefs$delegate = c_2.a((a_2) (new PrefsProvider()));
    }

    private static final m[] $$delegatedProperties = new m[]{(m) t.a(new r(t.b(IntPreference.class), "prefs", "getPrefs()Landroid/content/SharedPreferences;"))};


    final class PrefsProvider extends l implements a_2 {

        public SharedPreferences loadPrefs() {
            // Shares the file with the other delegates, so a key must keep a single value type
            // across them.
            return IntPreference.this.getContext().getSharedPreferences(Constants.PrefKeys.prefName, 0);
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
