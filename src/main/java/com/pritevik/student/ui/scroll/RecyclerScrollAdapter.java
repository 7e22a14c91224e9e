/*
 * Translates RecyclerView scroll callbacks into AbsListView.OnScrollListener calls, so a listener
 * written for ListView, such as the ListPreloader wrapped by PreloadScrollListener, can follow a
 * RecyclerView. Scroll states map one to one onto list states. Each onScrolled computes the first
 * position, visible count and total, and forwards them only when one of the three has changed
 * since the last forward.
 */
package com.pritevik.student.ui.scroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

/**
 * Adapts scroll events from a {@link RecyclerView} to behave like a typical
 * {@link AbsListView.OnScrollListener}.
 */
public final class RecyclerScrollAdapter extends RecyclerView.OnScrollListener {

    private final AbsListView.OnScrollListener listener;

    /**
     * Starting at -1 makes the first onScrolled always forward, because the computed visible count
     * is never negative.
     */
    private int firstPosition = -1;
    private int visibleCount = -1;
    private int itemTotal = -1;

    public RecyclerScrollAdapter(AbsListView.OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        int newListState;
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                newListState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                break;

            case RecyclerView.SCROLL_STATE_DRAGGING:
                newListState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                break;

            case RecyclerView.SCROLL_STATE_SETTLING:
                newListState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                break;

            default:
                // Any other RecyclerView state is passed on as Integer.MIN_VALUE.
                newListState = Integer.MIN_VALUE;
                break;
        }

        // The view argument is always null, so the listener must not rely on it.
        listener.onScrollStateChanged(null /* view */, newListState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast requires a LinearLayoutManager; any other layout manager throws
        // ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // The count is last minus first without adding one: first 3 and last 7 give 4.
        int visibleItemCount = Math.abs(firstVisibleItem - layoutManager.findLastVisibleItemPosition());
        int totalItemCount = recyclerView.getAdapter().getItemCount();

        if (firstVisibleItem != this.firstPosition
                || visibleItemCount != this.visibleCount
                || totalItemCount != this.itemTotal) {
            listener.onScroll(null /* view */, firstVisibleItem, visibleItemCount, totalItemCount);
            // The stored values are updated only after a forward, so repeated scrolls over the
            // same positions produce no calls.
            firstPosition = firstVisibleItem;
            visibleCount = visibleItemCount;
            itemTotal = totalItemCount;
        }
    }
}
