package com.pritevik.amigodata.util.net;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * What AuthAdapterFactory needs: the errCode with which the server refuses a missing or expired
 * token, and the store of responses that requests sent with the useCache header may be answered
 * from. One instance serves the process; records live in memory.
 */
public final class AuthConfig implements CacheStore {

    public static final String reloginCode = "401";

    // How long a stored response may answer a useCache request
    public static final int cacheSeconds = 300;

    private static AuthConfig instance;

    private final Map<String, CacheModels.Record> records = new HashMap<>();

    private AuthConfig() {
    }

    public static synchronized AuthConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AuthConfig();
        }
        return instance;
    }

    @Override
    public synchronized CacheModels.Record getRecord(Request key) {
        return records.get(key.url().toString());
    }

    @Override
    public synchronized void putData(Request key, byte[] data) {
        long now = System.currentTimeMillis();
        CacheModels.Record record = new CacheModels.Record();
        record.setData(data);
        record.setTimestamp(now);
        record.setUpdatedAt(now);
        record.setExpiresAt(now + cacheSeconds * 1000L);
        records.put(key.url().toString(), record);
    }
}
