/*
 * Represents an access token string with a long expiry value, convertible to and from JSON.
 * toString writes an object with the keys accessTokenValue and expiresOn, and Companion.fromJson
 * reads the same keys back, so the two form a round trip. The key names live in static fields set
 * by the static initializer and are read through the companion.
 */
package com.pritevik.student.linkedin;

import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessToken2 implements Serializable {

    public static final AccessTokenCompanion Companion = new AccessTokenCompanion(null);

    private final String token;

    private static String accessTokenValueKey;

    private static String expiresOnKey;

    private final long expiresOn;
    private static final String TAG;
    public final String getToken() {
        return this.token;
    }




    /**
     * Both keys are required: getString and getLong throw JSONException when a key is missing or
     * its value cannot be converted, and fromJson catches that.
     */
    private AccessToken2(JSONObject accessTokenJson) throws JSONException {
        String value = accessTokenJson.getString(Companion.getAccessTokenValueKey());
        Intrinsics.checkExpressionValueIsNotNull((Object)value, "accessTokenJson.getString(ACCESS_TOKEN_VALUE)");
        this.token = value;
        this.expiresOn = accessTokenJson.getLong(Companion.getExpiresOnKey());
    }

    public AccessToken2(String accessTokenValue, long expiresOn) {
        super();
        Intrinsics.checkParameterIsNotNull(accessTokenValue, "accessTokenValue");
        this.token = accessTokenValue;
        this.expiresOn = expiresOn;
    }

    /**
     * Example: token "abc" with expiresOn 100 gives an object such as
     * {"accessTokenValue":"abc","expiresOn":100}.
     */
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put(Companion.getAccessTokenValueKey(), this.token);
            json.put(Companion.getExpiresOnKey(), this.expiresOn);
            String result = json.toString();
            Intrinsics.checkExpressionValueIsNotNull((Object)result, "json.toString()");
            return result;
        } catch (JSONException e) {
            // JSONException is checked and toString cannot declare it, so sneakyThrow rethrows it
            // unchanged.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Public route to the private JSON constructor, used by fromJson; the marker is not read.
     */
    public AccessToken2(JSONObject accessTokenJson, DefaultConstructorMarker marker) throws JSONException {
        this(accessTokenJson);
    }

    static {
        accessTokenValueKey = "accessTokenValue";
        expiresOnKey = "expiresOn";
        TAG = AccessToken2.class.getSimpleName();
    }


    public static final class AccessTokenCompanion {
        private final String getAccessTokenValueKey() {
            return AccessToken2.accessTokenValueKey;
        }

        private final String getExpiresOnKey() {
            return AccessToken2.expiresOnKey;
        }

        private final String getTag() {
            return AccessToken2.TAG;
        }

        /**
         * Returns null for a null string, an empty string, malformed JSON or missing keys, logging
         * the parse failure at debug level. Synchronized on the companion instance.
         */
        public final synchronized AccessToken2 fromJson(String json) {
            AccessToken2 result = null;
            if (json != null) {
                if (!Intrinsics.areEqual((Object) "", (Object)json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        AccessToken2 token = new AccessToken2(jsonObject, null);
                        result = token;
                    } catch (JSONException e) {
                        Log.d(this.getTag(), e.getMessage());
                        result = (AccessToken2)null;
                    }
                }
            }

            return result;
        }

        private AccessTokenCompanion() {
        }

        public AccessTokenCompanion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
