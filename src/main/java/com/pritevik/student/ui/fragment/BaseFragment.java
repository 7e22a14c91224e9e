/*
 * Defers a subclass's first data load until its view exists and it is visible to the user, and
 * caches views found by id. Whichever of onActivityCreated or setUserVisibleHint first sees both
 * conditions true calls lazyLoad and sets dataLoaded, so lazyLoad runs at most once per fragment
 * instance; the flag is not reset when the view is destroyed.
 */
package com.pritevik.student.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.HashMap;

/**
 * Fragment 基类 用于实现 Fragment 的懒加载
 */
public abstract class BaseFragment extends Fragment {

    private boolean dataLoaded;

    private FragmentActivity activity;

    private boolean activityCreated;

    protected final FragmentActivity getAttachedActivity() {
        return this.activity;
    }

    protected final boolean isActivityCreated() {
        return this.activityCreated;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Holds null when the host context is not a FragmentActivity.
        this.activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activityCreated = true;
        // getUserVisibleHint defaults to true, so a fragment that is never given a hint loads
        // here.
        if (getView() != null && getUserVisibleHint() && !dataLoaded) {
            lazyLoad();
            dataLoaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when a view exists and the page is visible. A hint that arrives before the
        // view exists is acted on later, in onActivityCreated.
        if (getView() != null && isVisibleToUser && !dataLoaded) {
            lazyLoad();
            dataLoaded = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.activityCreated = false;
        // Drops cached views so findView does not hand back views from the destroyed layout.
        clearViewCache();
    }

    /**
     * No-op by default; subclasses override it to start their first load.
     */
    public void lazyLoad() {

    }


    private HashMap viewCache;

    /**
     * Looks up each id once and reuses the found view; getView() must be non-null on a cache miss,
     * otherwise this throws NullPointerException.
     */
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

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

}
