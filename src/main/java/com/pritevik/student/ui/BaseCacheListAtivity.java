/*
 * Extends the list screen with a memory-cache step. loadFromCache shows any cached value through
 * the subclass's onDataLoaded, then starts a refresh when nothing is cached or the entry has
 * expired. Subclasses supply the typed callback and the cache key.
 */
package com.pritevik.student.ui;

import android.view.View;

import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.amigodata.util.net.MemoryCache;

import java.util.HashMap;

public abstract class BaseCacheListAtivity<T> extends BaseListAtivity {

    public abstract void onDataLoaded(T data) ;

    public abstract String getCacheKey();

    public final void loadFromCache(){
        MemoryCache memoryCache = AmigoRestApi.INSTANCE.getMMemoryCache();
        MemoryCache.Entry cache = memoryCache.get(getCacheKey());
        T data = cache != null ? (T)cache.getValue() : null;
        if(data != null){
            onDataLoaded(data);
        }

        // An expired entry is still shown first and then refreshed, while a missing entry only
        // triggers the refresh.
        if(cache == null || cache.isExpired()){
            startRefresh();
        }
    }

    private HashMap viewCache7;

    @Override
    public View findCachedViewById(int i) {
        // Views found by id are kept in a map, so each id is normally looked up once.
        if (viewCache7 == null) viewCache7 = new HashMap();
        View view = (View)viewCache7.get(i);
        if (view == null) {
            view = (View)this.findViewById(i);
            viewCache7.put(i, view);
        }
        return view;
    }

}
