package com.pritevik.student.ui.scroll;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;

/**
 * This class acts as an adapter from a {@link RecyclerView} to a {@link ListPreloader}. It should be installed as a
 * scroll listener on the {@link RecyclerView}.
 *
 * @param <T> The type of the model being represented by the items in the recycler view.
 */
public final class PreloadScrollListener<T> extends RecyclerView.OnScrollListener {

    private final RecyclerScrollAdapter delegate;

    /**
     * Constructor
     *
     * @param modelProvider  An object to provide the preloadable model for each item position in the list.
     * @param sizeProvider   An object to provide the size of the views that will be preloaded.
     * @param maxPreload    Maximum number of items to preload.
     */
    public PreloadScrollListener(ListPreloader.PreloadModelProvider<T> modelProvider,
            ListPreloader.PreloadSizeProvider<T> sizeProvider, int maxPreload) {
        ListPreloader<T> preloader = new ListPreloader<>(modelProvider, sizeProvider,
                maxPreload);
        // The preloader gets its positions through the same translation used for list-style
        // listeners.
        delegate = new RecyclerScrollAdapter(preloader);
    }

    /**
     * Only scroll offsets are forwarded, so state changes reach neither the adapter nor the
     * preloader.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        delegate.onScrolled(recyclerView, dx, dy);
    }
}
