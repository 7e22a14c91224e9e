/*
 * Builds a list screen from layout br, which must contain a SwipeRefreshLayout with id
 * refreshLayout and a LoadMoreRecyclerview with id recyclerView. After the activity is created it
 * wires swipe refresh to loadData(false), installs the adapter from createAdapter with a vertical
 * layout manager, and routes load-more events to onLoadMore. Subclasses supply loadData and
 * createAdapter and may override onLoadMore.
 */
package com.pritevik.student.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.pritevik.student.online.R;
import com.pritevik.student.views.LoadMoreRecyclerview;
import com.pritevik.student.views.xrecyclerview.XRecyclerView;

import java.util.HashMap;

import org.jetbrains.anko.support.v4.SupportV4ListenersKt;

public abstract class BaseListFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater != null ? inflater.inflate(R.layout.br,container,false) : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs first, so a lazyLoad triggered in BaseFragment happens before the adapter and
        // listeners below are attached.
        super.onActivityCreated(savedInstanceState);
        SupportV4ListenersKt.onRefresh((SwipeRefreshLayout) findView(R.id.refreshLayout), (Function0<Unit>) new Function0<Unit>() {
            @Override
            public Unit invoke() {
                loadData(false);
                return Unit.INSTANCE;
            }
        });
        ((LoadMoreRecyclerview) findView(R.id.recyclerView)).setAdapter(createAdapter());
        ((LoadMoreRecyclerview) findView(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        ((LoadMoreRecyclerview) findView(R.id.recyclerView)).setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                BaseListFragment.this.onLoadMore();
            }
        });
    }

    public void startRefreshing() {
        ((SwipeRefreshLayout) findView(R.id.refreshLayout)).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                ((SwipeRefreshLayout) findView(R.id.refreshLayout)).setRefreshing(true);
                loadData(true);
            }
        }, 500L);
    }

    /**
     * Empty unless overridden; called for each load-more event from the recycler.
     */
    protected void onLoadMore() {

    }

    public abstract void loadData(boolean refreshing);

    public abstract RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter();


    /**
     * Separate from BaseFragment's private cache; findView and clearViewCache here use only this
     * map.
     */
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
