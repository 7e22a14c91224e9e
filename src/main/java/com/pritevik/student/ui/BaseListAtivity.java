/*
 * Builds a shared list screen. onCreate inflates the layout, sets the toolbar as the action bar
 * with an up button and blank title, and wires a load-more RecyclerView and a SwipeRefreshLayout.
 * Subclasses supply the adapter and handle refresh requests. A swipe calls
 * onRefreshRequested(false), while startRefresh turns the spinner on itself after 500 ms and calls
 * onRefreshRequested(true). Views are looked up by id and kept in a map.
 */
package com.pritevik.student.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import kotlin.Unit;

import com.pritevik.student.R;
import com.pritevik.student.views.LoadMoreRecyclerview;
import com.pritevik.student.views.xrecyclerview.XRecyclerView;

import java.util.HashMap;

import org.jetbrains.anko.support.v4.SupportV4ListenersKt;

public abstract class BaseListAtivity extends BaseActivity {

    public abstract RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter();

    public abstract void onRefreshRequested(boolean refreshUI);

    protected void onLoadMore() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle("");
        }
        ((LoadMoreRecyclerview) findCachedViewById(R.id.recyclerView)).setLayoutManager(createLayoutManager(this));
        ((LoadMoreRecyclerview) findCachedViewById(R.id.recyclerView)).setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // pull-to-refresh is driven by the SwipeRefreshLayout
            }

            // Only load-more is forwarded, to the onLoadMore hook, which does nothing unless a
            // subclass overrides it.
            @Override
            public void onLoadMore() {
                BaseListAtivity.this.onLoadMore();
            }
        });
        ((LoadMoreRecyclerview) findCachedViewById(R.id.recyclerView)).setAdapter(createAdapter());

        // A user swipe passes false, unlike startRefresh, which passes true after setting the
        // spinner itself. The lambda returns Unit to fit the Kotlin function type.
        SupportV4ListenersKt.onRefresh((SwipeRefreshLayout) findCachedViewById(R.id.refreshLayout),() -> {onRefreshRequested(false);return Unit.INSTANCE;});
    }

    protected RecyclerView.LayoutManager createLayoutManager(Context context){
       return new LinearLayoutManager(context);
    }

    /**
     * An overriding layout must still contain the toolbar, recyclerView and refreshLayout ids that
     * onCreate looks up.
     */
    public int getLayoutId(){
        return com.pritevik.student.online.R.layout.activity_base_list;
    }

    /**
     * Posts to the refresh layout so that, after 500 ms on the UI thread, the spinner shows before
     * the subclass is asked to reload.
     */
    public final void startRefresh(){
        ((SwipeRefreshLayout) findCachedViewById(R.id.refreshLayout)).postDelayed(new Runnable(){
            @Override
            public void run() {
                ((SwipeRefreshLayout) findCachedViewById(R.id.refreshLayout)).setRefreshing(true);
                onRefreshRequested(true);
            }
        },500);
    }

    private HashMap viewCache6;

    @Override
    public View findCachedViewById(int i) {
        // A null lookup result is stored too, but the next call still sees null from get and
        // searches again.
        if (viewCache6 == null) viewCache6 = new HashMap();
        View view = (View)viewCache6.get(i);
        if (view == null) {
            view = (View)this.findViewById(i);
            viewCache6.put(i, view);
        }
        return view;
    }
}
