package com.pritevik.student.ui.main;

import android.content.Context;
import android.util.AttributeSet;

import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.amigodata.util.net.MemoryCache;

/**
 * A list that first shows whatever the shared memory cache holds under getRequestCacheTag.
 */
public abstract class CacheListViewContainer<T> extends ListViewContainer {
    public CacheListViewContainer(Context context) {
        super(context);
    }

    public abstract String getRequestCacheTag();

    public abstract void onDataLoaded(T data);

    /**
    *  Shows the cached data for the request tag, then starts a refresh when nothing
    *  is cached or the cached entry has expired.
    */
    public final void loadFromCache() {
        String tag = getRequestCacheTag();
        MemoryCache.Entry e = AmigoRestApi.INSTANCE.getMMemoryCache().get(tag);
        Object value;
        // instanceof Object is false only for null, so any non-null cached value is passed on; the
        // cast to T is unchecked.
        if ((value = (e != null ? e.getValue() : null)) instanceof Object) {
            T data = (T) value;
            this.onDataLoaded(data);
        }

        // A missing entry also triggers a refresh.
        if (e != null ? e.isExpired() : true) {
            startRefresh();
        }
    }

    public CacheListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
