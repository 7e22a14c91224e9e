/*
 * Contract for a response cache keyed by an OkHttp Request: look up a stored Record, or store raw
 * bytes.
 */
package com.pritevik.amigodata.util.net;

import okhttp3.Request;

public interface CacheStore {
    CacheModels.Record getRecord(Request key);

    void putData(Request key, byte[] data);
}
