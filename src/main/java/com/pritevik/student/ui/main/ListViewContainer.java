/*
 * A base list view that rebuilds its content every time it is attached to a window. It drops any
 * old children and inflates a layout holding a swipe-refresh wrapper and a load-more recycler
 * view. It then wires these to the subclass's adapter and loading. A swipe calls loadData(false).
 * startRefresh shows the spinner and calls loadData(true) after half a second. A load-more event
 * reaches the overridable onLoadMore. The lifecycle callbacks are empty hooks. startRefresh looks
 * views up by id, so it needs the attach step to have run.
 */
package com.pritevik.student.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.pritevik.student.online.R;
import com.pritevik.student.ui.ActivityLifecycle;
import com.pritevik.student.views.LoadMoreRecyclerview;
import com.pritevik.student.views.xrecyclerview.XRecyclerView;

public abstract class ListViewContainer extends LinearLayout implements
        ActivityLifecycle {
    public ListViewContainer(Context context) {
        super(context);
    }

    public ListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing first keeps a re-attach from stacking a second copy of the layout. It also
        // means the adapter and listeners are set again on fresh views each time.
        removeAllViews();
        addView(LayoutInflater.from(getContext()).inflate(R.layout.br, null, false));

        // Function object passed to the swipe listener. A pull-to-refresh loads with bFirstRound
        // false.
        class refreshCallback extends Lambda implements Function0 {
            refreshCallback() {
                super(0);
            }

            @Override
            public Object invoke() {
                refresh();
                return Unit.INSTANCE;
            }
            void refresh() {
                loadData(false);
            }
        }
        org.jetbrains.anko.support.v4.SupportV4ListenersKt.onRefresh(
            ((SwipeRefreshLayout) findViewById(R.id.refreshLayout)),
            new refreshCallback()
        );
        ((LoadMoreRecyclerview) findViewById(R.id.recyclerView)).setAdapter(getRecyclerViewAdapter());
        ((LoadMoreRecyclerview) findViewById(R.id.recyclerView))
            .setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        ((LoadMoreRecyclerview) findViewById(R.id.recyclerView)).setLoadingListener(
            new XRecyclerView.LoadingListener() {
                // Left empty because pull-to-refresh is handled by the SwipeRefreshLayout, not by
                // the recycler view.
                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {
                    ListViewContainer.this.onLoadMore();
                }
            }
        );
    }

    /**
     * The runnable is posted to the refresh layout, so it runs on the UI thread 500 ms later. It
     * turns the spinner on and then calls loadData(true). Nothing here turns the spinner off.
     */
    public void startRefresh() {
        ((SwipeRefreshLayout) findViewById(R.id.refreshLayout))
            .postDelayed(
              new Runnable() {
                  @Override
                  public final void run() {
                      ((SwipeRefreshLayout) findViewById(R.id.refreshLayout)).setRefreshing(true);
                      loadData(true);
                  }
              },
            500L
        );
    }

    protected void onLoadMore() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }


    /**
     * bFirstRound is true when called from startRefresh and false when called from a swipe.
     */
    public abstract void loadData(boolean bFirstRound);

    public abstract RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getRecyclerViewAdapter();
}
