/*
 * Shows a pull-to-refresh, load-more list of Dynamic items and opens a matching screen when an
 * item is tapped. onRefreshRequested and onLoadMore both ask DynamicsPresenter for items before a
 * cursor, first telling the adapter whether to replace or append. The presenter's result callback,
 * registered in onCreate, feeds onDataLoaded. onDataLoaded pushes the list into the adapter, keeps
 * the returned cursor for the next page, and enables load-more only while the adapter reports a
 * full page. The presenter is attached in onCreate and detached in onDestroy, and item clicks
 * reach openItem through the adapter's callback.
 */
package com.pritevik.student.ui.circle;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.pritevik.amigodata.bean.Dynamic;
import com.pritevik.amigodata.util.net.MemoryCache;
import com.pritevik.student.album.AlbumActivity;
import com.pritevik.student.dialogs.AnalyticsEvents;
import com.pritevik.student.online.R;
import com.pritevik.student.present.DynamicsPresenter;
import com.pritevik.student.ui.BaseCacheListAtivity;
import com.pritevik.student.ui.adapter.DynamicAdapter;
import com.pritevik.student.ui.found.TopicCommentListActivity;
import com.pritevik.student.ui.found.TopicDetailActivity;
import com.pritevik.student.views.DividerDecoration;
import com.pritevik.student.views.LoadMoreRecyclerview;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.anko.Sdk23PropertiesKt;

import rx.Observable;
import rx.Observer;

public class DynamicListActivity extends BaseCacheListAtivity<Pair<? extends ArrayList<Dynamic>, String>> {

    private final DynamicsPresenter presenter = new DynamicsPresenter();
    private final DynamicAdapter adapter;
    /**
     * Starts as "0", then after each load holds the cursor the presenter returned, or "" when none
     * came back; onLoadMore sends it to loadDynamicsBefore.
     */
    private String nextCursor = "0";

    public DynamicListActivity() {
        // The adapter takes a Kotlin Function2, so the lambda must return Unit.INSTANCE; it only
        // forwards the clicked view and position to openItem.
        adapter = new DynamicAdapter((Function2<View, Integer, Unit>) (view, pos) -> {
            DynamicListActivity.this.openItem(view, pos);
            return Unit.INSTANCE;
        });
    }

    protected final DynamicsPresenter getPresenter() {
        return presenter;
    }

    protected final DynamicAdapter getAdapter() {
        return adapter;
    }

    protected final String getNextCursor() {
        return nextCursor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attach(this);
        // Every presenter result goes through onDataLoaded, so refresh and load-more share one
        // path into the adapter and the cursor.
        presenter.setResultCallback((Function1<Pair<? extends ArrayList<Dynamic>, String>, Unit>) pair -> {
            onDataLoaded(pair);
            return Unit.INSTANCE;
        });
        TextView titleView = (TextView) findCachedViewById(R.id.toolbarTitleView);
        if (titleView != null) {
            // The title is set only when the layout has a toolbar title view.
            Sdk23PropertiesKt.setTextResource(titleView, R.string.bm);
        }
        ((LoadMoreRecyclerview) findCachedViewById(R.id.recyclerView)).addItemDecoration(new DividerDecoration(this, getResources().getDrawable(R.drawable.ef)));
        loadFromCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    public void onRefreshRequested(boolean fire) {
        // Refresh always sends an empty cursor and turns append off, so its result replaces the
        // list instead of being added to it.
        adapter.setAppend(false);
        presenter.loadDynamicsBefore("", fire);
    }


    @Override
    protected void onLoadMore() {
        adapter.setAppend(true);
        // Load-more never forces the request (fire is false) and continues from the stored cursor.
        presenter.loadDynamicsBefore(nextCursor, false);
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        return adapter;
    }

    @Override
    public String getCacheKey() {
        return MemoryCache.keyDynamicListType;
    }

    @Override
    public void onDataLoaded(Pair<? extends ArrayList<Dynamic>, String> pair) {
        ((SwipeRefreshLayout) (findCachedViewById(R.id.refreshLayout))).setRefreshing(false);
        // A null pair still sends a null list to the adapter, which receives the value as an rx
        // Observer.
        Observable.just(pair != null ? pair.getFirst() : null).subscribe((Observer) adapter);
        String cursor = pair != null ? pair.getSecond() : null;
        // Example: a returned cursor "42" becomes the next load-more cursor; a null pair or null
        // cursor leaves "", the same cursor refresh sends.
        nextCursor = cursor != null ? cursor : "";
        ((LoadMoreRecyclerview) findCachedViewById(R.id.recyclerView)).setLoadingMoreEnabled(adapter.isFullPage());
        ((LoadMoreRecyclerview) findCachedViewById(R.id.recyclerView)).loadMoreComplete();
    }

    // Opens the screen matching the clicked item's type.
    private final void openItem(View view, int pos) {
        // The analytics event is sent for every click, even when the item matches no type below.
        TCAgent.onEvent(this, AnalyticsEvents.DYNAMIC_ITEM_CLICK);
        Dynamic dyn = adapter.getItem(pos);
        // The type is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException, while a null item or null type gives null, which matches no
        // branch, so nothing opens.
        Integer type = dyn != null ?
                (dyn.getType() != null ? Integer.parseInt(dyn.getType()) : null) :
                null;
        if (Intrinsics.areEqual(type, DynamicAdapter.TYPE_TOPIC)) {
            String cid = dyn != null ? dyn.getCid() : null;
            // Topic and post items must carry a cid, and album items a uid, or a
            // NullPointerException is thrown.
            if (cid == null) {
                Intrinsics.throwNpe();
            }
            startActivity(org.jetbrains.anko.internals.AnkoInternals.createIntent(this, TopicDetailActivity.class,
                    new Pair[]{TuplesKt.to(TopicDetailActivity.ARG_TOPIC_ID, cid)}
            ));
        } else if (Intrinsics.areEqual(type, DynamicAdapter.TYPE_POST)) {
            String cid = dyn != null ? dyn.getCid() : null;
            if (cid == null) {
                Intrinsics.throwNpe();
            }
            // Post items open the comment list with its menu shown.
            startActivity(org.jetbrains.anko.internals.AnkoInternals.createIntent(this, TopicCommentListActivity.class,
                    new Pair[]{TuplesKt.to(TopicCommentListActivity.ARG_POST_ID, cid), TuplesKt.to(TopicCommentListActivity.ARG_SHOW_MENU, true)}
            ));
        } else if (Intrinsics.areEqual(type, DynamicAdapter.TYPE_ALBUM)) {
            String uid = dyn != null ? dyn.getUid() : null;
            if (uid == null) {
                Intrinsics.throwNpe();
            }
            // Unlike uid, a missing sex is sent as "" rather than stopping the click.
            String sex = dyn != null ? dyn.getSex() : null;
            startActivity(org.jetbrains.anko.internals.AnkoInternals.createIntent(this, AlbumActivity.class,
                    new Pair[]{TuplesKt.to(AlbumActivity.ARG_UID, uid),
                            TuplesKt.to(AlbumActivity.ARG_SEX, sex != null ? sex : "")}
            ));
        }

    }

    /**
     * Maps view ids to views; created on the first lookup.
     */
    private HashMap _$_findViewCache;

    // Looks up views by id and caches each result.
    @Override
    public View findCachedViewById(int i) {

        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            // A null result is stored too, but because get then returns null, the next call for
            // that id looks it up again.
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }
}
