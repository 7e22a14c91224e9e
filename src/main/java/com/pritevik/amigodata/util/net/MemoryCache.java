/*
 * Keeps arbitrary objects in memory under string keys, each paired with an absolute expiry time,
 * in an LRU cache of at most 50 entries. put turns a lifetime in seconds into that time with
 * Calendar, get hands back the raw Entry without checking expiry, and clear empties everything.
 * The factory builds a new, separate cache on every call, so callers share data only if they share
 * the instance.
 */
package com.pritevik.amigodata.util.net;

import android.content.Context;
import android.util.LruCache;

import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;

public final class MemoryCache {

    // Cache keys; the ones containing %s are formatted with an argument by the caller
    public static final String keyTopicListType = "com.pritevik.cache_key_topic_list_type_%s";
    public static final String keyDynamicListType = "com.pritevik.cache_key_dynamic_list_type";
    public static final String keyMyDynamicListType = "com.pritevik.cache_key_my_dynamic_list_type";
    public static final String keySearchFriendListType = "com.pritevik.cache_key_search_friend_list_type";
    public static final String keyJoinUserListType = "com.pritevik.cache_key_join_user_list_type_%s";
    public static final String keyAlbum = "com.pritevik.cache_key_alumb_%s";
    public static final String keyFollowerList = "com.pritevik.cache_key_follower_list_%s";
    public static final String keyFollowList = "com.pritevik.cache_key_follow_list_%s";
    public static final String keyUserPosts = "com.pritevik.cache_key_user_posts_uid_%s";
    public static final String keyMainData = "com.pritevik.cache_key_main_data";
    public static final String keyTopicInfo = "com.pritevik.cache_key_topic_infor_%s";
    public static final String keyTopicPostList = "com.pritevik.cache_key_topic_post_list_%s";
    public static final String keyPostCommentList = "com.pritevik.cache_key_post_comment_list_%s";
    public static final String keyPostInfo = "com.pritevik.cache_key_post_infor_%s";
    public static final String keyUserInfo = "com.pritevik.cache_key_user_infor_%s";

    /**
     * Value plus expiry time; equality and hashing cover both fields, so two entries with the same
     * object but different expiry times are unequal.
     */
    public final static class Entry {

        private Object obj;
        // Absolute expiry time in milliseconds
        private long ttl;

        public Entry(Object obj, long ttlMilis)
        {
            this.obj = obj;
            this.ttl = ttlMilis;
        }

        public Object getValue()
        {
            return obj;
        }

        /**
         * Uses >=, so an entry is already expired at its exact expiry instant; unlike Record, an
         * expiry of 0 here means expired, not never.
         */
        public boolean isExpired()
        {
            Calendar nowCal = Calendar.getInstance();
            return nowCal.getTimeInMillis() >= ttl;
        }

        @Override
        public boolean equals(Object o)
        {
            if(this == o) return true;
            if(!(o instanceof Entry)) return false;
            Entry entry = (Entry) o;
            return Intrinsics.areEqual(obj, entry.obj) && (ttl == entry.ttl);
        }

        @Override
        public int hashCode()
        {
            int result = obj != null?obj.hashCode() : 0;
            // Folds the 64-bit ttl into an int by XOR of its upper and lower halves, the usual
            // Long hash.
            result = 31 * result + (int) (ttl ^(ttl >>> 32));
            return result;
        }

        @Override
        public String toString()
        {
            return "Entry(" +
                    "obj=" + obj +
                    ", ttl=" + ttl +
                    ')';
        }
    }

    /**
     * LruCache counts each entry as size 1 unless sizeOf is overridden, so the 50 is an entry
     * count; adding a 51st evicts the least recently used.
     */
    private final LruCache<String, Entry> cache = new LruCache<String, Entry>(50);

    public final static class CacheFactory
    {
        private CacheFactory(){}

        /**
         * The context is ignored; each call returns a fresh, empty cache.
         */
        public MemoryCache create(Context context)
        {
            return new MemoryCache();
        }
    }

    public static final CacheFactory factory = new CacheFactory();

    // Stores obj until ttlSecond seconds from now
    public void put(String key, Object obj, int ttlSecond)
    {
        Calendar expireCal = Calendar.getInstance();
        expireCal.add(Calendar.SECOND, ttlSecond);

        Entry e = new Entry(obj, expireCal.getTimeInMillis());
        cache.put(key, e);
    }

    /**
     * Returns null when the key was never stored or was evicted; an expired entry is still
     * returned, so callers must test isExpired themselves.
     */
    public Entry get(String key)
    {
        return cache.get(key);
    }

    public void clear()
    {
        cache.evictAll();
    }
}
