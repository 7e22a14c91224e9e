// Stand-in for the XRecyclerView library (not served by any registry), whose LoadingMoreFooter and
// SimpleViewSwithcer the project holds: a RecyclerView with header views, footer views and a
// loading footer that asks its LoadingListener for more when the list is scrolled to its end.
package com.pritevik.student.views.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = -1000;
    private static final int TYPE_FOOTER = -2000;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footViews = new ArrayList<>();
    private LoadingMoreFooter loadingFooter;
    private LoadingListener loadingListener;
    private Adapter<ViewHolder> adapter;
    private WrapAdapter wrapAdapter;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loadingData;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingFooter = new LoadingMoreFooter(context);
        loadingFooter.setState(LoadingMoreFooter.companion.getHiddenState());
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * The flag is only stored and nothing here reads it: this stub has no refresh header, handles
     * no pull-down gesture and never calls onRefresh, unlike the library, where pulling the list
     * down shows a refresh header and calls onRefresh.
     */
    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            loadingFooter.setState(LoadingMoreFooter.companion.getHiddenState());
        }
    }

    public boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }

    public void setLoadingMoreProgressStyle(int style) {
        loadingFooter.setProgressStyle(style);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public void addFootView(View view) {
        footViews.add(view);
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    /** Ends a load of more items; the loading footer hides. */
    public void loadMoreComplete() {
        loadingData = false;
        loadingFooter.setState(LoadingMoreFooter.companion.getHiddenState());
    }

    public void refreshComplete() {
        loadingData = false;
    }

    public void reset() {
        refreshComplete();
        loadMoreComplete();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        wrapAdapter = adapter == null ? null : new WrapAdapter();
        super.setAdapter(wrapAdapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    wrapAdapter.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    wrapAdapter.notifyItemRangeChanged(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    wrapAdapter.notifyItemRangeInserted(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    wrapAdapter.notifyItemRangeRemoved(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    wrapAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /** The adapter that was set, without the headers and footers. */
    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingData || !loadingMoreEnabled) return;
        LayoutManager manager = getLayoutManager();
        int last;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            last = 0;
            for (int position : positions) last = Math.max(last, position);
        } else {
            return;
        }
        if (manager.getChildCount() > 0 && last >= manager.getItemCount() - 1) {
            loadingData = true;
            loadingFooter.setState(LoadingMoreFooter.companion.getLoadingState());
            loadingListener.onLoadMore();
        }
    }

    private final class WrapAdapter extends Adapter<ViewHolder> {

        private int itemCount() {
            return adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + itemCount() + footViews.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) return TYPE_HEADER - position;
            int inner = position - headerViews.size();
            if (inner < itemCount()) return adapter.getItemViewType(inner);
            return TYPE_FOOTER - (inner - itemCount());
        }

        @Override
        public long getItemId(int position) {
            int inner = position - headerViews.size();
            return inner >= 0 && inner < itemCount() ? adapter.getItemId(inner) : NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType <= TYPE_HEADER && viewType > TYPE_FOOTER) {
                return new FixedHolder(headerViews.get(TYPE_HEADER - viewType));
            }
            if (viewType <= TYPE_FOOTER && viewType > TYPE_FOOTER - 1000) {
                int index = TYPE_FOOTER - viewType;
                return new FixedHolder(index < footViews.size() ? footViews.get(index) : loadingFooter);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int inner = position - headerViews.size();
            if (!(holder instanceof FixedHolder) && inner >= 0 && inner < itemCount()) {
                adapter.onBindViewHolder(holder, inner);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int inner = position - headerViews.size();
                        return inner >= 0 && inner < itemCount() ? 1 : grid.getSpanCount();
                    }
                });
            }
        }
    }

    private static final class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
