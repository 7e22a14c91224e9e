/*
 * Adds a memory-cache step to the list screen: restoreFromCache shows data stored under
 * getCacheKey through onDataLoaded, then starts a delayed refresh when no entry exists or the
 * entry has expired. Example: an expired entry is shown first and then reloaded; an unexpired
 * entry is only shown.
 */
package com.pritevik.student.ui.fragment;

import android.support.annotation.Nullable;
import android.view.View;

import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.amigodata.util.net.MemoryCache;

import java.util.HashMap;

public abstract class DataFragment<T> extends BaseListFragment {

    public abstract void onDataLoaded(T data);

    public final void restoreFromCache() {
        MemoryCache.Entry cache = AmigoRestApi.INSTANCE.getMMemoryCache().get(getCacheKey());
        Object value = cache != null ? cache.getValue() : null;
        //如果数据不为空 刷新列表
        if (!(value instanceof Object)) {
            value = null;
        }
        T data = (T) value;
        if (data != null) {
            onDataLoaded(data);
        }
        // A missing entry counts as expired, so with no cached entry startRefreshing is always
        // called.
        if (cache != null ? cache.isExpired() : true) {
            startRefreshing();
        }
    }

    public abstract String getCacheKey();

    private HashMap viewCache;

    @Nullable
    @Override
    public View findView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(viewId);
        if (view == null) {
            view = getView().findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
