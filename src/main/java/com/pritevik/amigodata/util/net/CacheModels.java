/*
 * Defines the cached-response model, a mutable Record holding a response body, its content type,
 * three millisecond times and the response headers, plus a check of whether it has expired. The
 * interface has no methods of its own; it only groups the nested class.
 */
package com.pritevik.amigodata.util.net;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public interface CacheModels {

    final class Record {

        /**
         * Has no null check and is null until setData is called.
         */
        private byte[] data;
        /**
         * contentType and headers start non-null and their setters throw on null, so their getters
         * never return null.
         */
        private String contentType = "";
        private long timestamp;
        /**
         * Compared with System.currentTimeMillis in isExpired, so it holds an absolute epoch time
         * in milliseconds.
         */
        private long expiresAt;
        private long updatedAt;
        private Map<String, String> headers = MapsKt.emptyMap();

        public final void setData(byte[] data) {
            this.data = data;
        }

        public final byte[] getData() {
            return this.data;
        }

        public final void setContentType(String contentType) {
            Intrinsics.checkParameterIsNotNull(contentType, "<set-?>");
            this.contentType = contentType;
        }

        public final String getContentType() {
            return this.contentType;
        }

        public final void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public final long getTimestamp() {
            return this.timestamp;
        }

        public final void setExpiresAt(long expiresAt) {
            this.expiresAt = expiresAt;
        }

        public final long getExpiresAt() {
            return this.expiresAt;
        }

        public final void setUpdatedAt(long updatedAt) {
            this.updatedAt = updatedAt;
        }

        public final long getUpdatedAt() {
            return this.updatedAt;
        }

        public final void setHeaders(Map<String, String> headers) {
            Intrinsics.checkParameterIsNotNull(headers, "<set-?>");
            this.headers = headers;
        }

        public final Map<String, String> getHeaders() {
            return this.headers;
        }


        /**
         * The comparison is strict: with expiresAt = 1000, a clock at 1500 gives expired, a clock
         * at exactly 1000 does not.
         */
        public final boolean isExpired() {
            // An expiry time of 0 means the record never expires
            return this.expiresAt != 0L && this.expiresAt < System.currentTimeMillis();
        }
    }
}
