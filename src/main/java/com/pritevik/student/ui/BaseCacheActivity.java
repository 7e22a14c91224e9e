/*
 * Adds cache-first loading to an activity. loadFromCache shows any value held in the REST API
 * memory cache under cacheKey. If the entry is missing or expired, it schedules a refresh that
 * shows the swipe indicator and calls fetchData(true). Subclasses supply the key, the swipe layout
 * and both callbacks.
 */
package com.pritevik.student.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.amigodata.util.net.MemoryCache;

import java.util.HashMap;

public abstract class BaseCacheActivity<T> extends BaseActivity {
    public abstract void onCacheLoaded(T cacheValue);

    public abstract void fetchData(boolean refresh);

    public abstract String cacheKey();

    public abstract SwipeRefreshLayout getSwipeRefresh();

    public final void loadFromCache() {
        MemoryCache.Entry entry = AmigoRestApi.INSTANCE.getMMemoryCache().get(this.cacheKey());
        Object cached = null;
        if (entry != null) {
            cached = entry.getValue();
        }
        // This check only filters out null. The cast to T is unchecked, so a value of another type
        // fails only where the subclass uses it.
        cached = (Object) (cached instanceof Object ? cached : null);
        if (cached != null) {
            this.onCacheLoaded((T) cached);
        }

        // An expired entry both shows its stale value and triggers a refresh; a missing entry only
        // triggers the refresh.
        if (entry != null ? entry.isExpired() : true) {
            this.scheduleRefresh();
        }
    }

    public final void scheduleRefresh() {
        // The refresh runs 200 ms later on the UI thread, through the swipe layout's message
        // queue.
        this.getSwipeRefresh().postDelayed((Runnable) (new Runnable() {
            @Override
            public final void run() {
                BaseCacheActivity.this.getSwipeRefresh().setRefreshing(true);
                fetchData(true);
            }
        }), 200L);
    }

    private HashMap viewCache5;

    @Override
    public View findCachedViewById(int p1) {
        if (viewCache5 == null) viewCache5 = new HashMap();
        View cachedView = (View) viewCache5.get(p1);
        if (cachedView != null) return cachedView;
        View view = findViewById(p1);
        viewCache5.put(p1, view);
        return view;
    }
}
