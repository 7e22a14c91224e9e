package com.zenvavex.base.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A list that asks its OnMoreListener for the next page once it is scrolled down to its last item,
 * while loading more is enabled. It asks once, and again only after stopLoadMore().
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private OnMoreListener onMoreListener;
    /** On until a list turns it off (the article list never does: it asks at each end). */
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMoreListener(OnMoreListener onMoreListener) {
        this.onMoreListener = onMoreListener;
    }

    public void setLoadMoreEnable(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** The asked page has arrived (or failed): the list may ask again. */
    public void stopLoadMore() {
        loadingMore = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy <= 0 || !loadMoreEnabled || loadingMore || onMoreListener == null || getAdapter() == null
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int total = getAdapter().getItemCount();
        int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (total > 0 && lastVisible >= total - 1) {
            loadingMore = true;
            onMoreListener.onMoreAsked(total, total - 1 - lastVisible, lastVisible);
        }
    }
}
