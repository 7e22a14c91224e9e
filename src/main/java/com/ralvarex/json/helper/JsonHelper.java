package com.ralvarex.json.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values of a JSON object (given as text or as a JSONObject) with defaults: a missing or
 * unreadable value gives the default. A null or unreadable source reads as an empty object.
 */
public class JsonHelper<T> {

    private final JSONObject json;

    public JsonHelper(T source) {
        JSONObject object;
        if (source instanceof JSONObject) {
            object = (JSONObject) source;
        } else {
            try {
                object = new JSONObject(String.valueOf(source));
            } catch (JSONException e) {
                object = new JSONObject();
            }
        }
        json = object;
    }

    /** The object under key, or null. */
    public JSONObject getJSONObject(String key) {
        return json.optJSONObject(key);
    }

    public String getString(String key, String defaultValue) {
        return json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }
}
