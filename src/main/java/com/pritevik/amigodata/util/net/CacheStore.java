package com.pritevik.amigodata.util.net;

import c.z;

public interface CacheStore {
    CacheModels.Record getRecord(z key);

    /**
     * Takes only the bytes, so content type, headers and times are not supplied by the caller.
     */
    void putData(z key, byte[] data);
}
