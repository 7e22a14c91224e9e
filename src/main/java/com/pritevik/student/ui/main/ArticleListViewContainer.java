/*
 * Shows the article feed as a pull-to-refresh list that loads more pages on demand and opens an
 * article's detail screen when an item is tapped. On each attach it shows the first page parsed
 * from a cached string on an io thread, then asks the presenter for fresh data whether or not the
 * cache could be used. Every load goes through loadSubscription, which checks at subscribe time
 * that a presenter is set and then requests the current page; the answer comes back through
 * showArticles or showError. The page counter is shared by onRefresh, onMoreAsked, showArticles
 * and showError, and the articles list is shared with the adapter. Praise updates posted by
 * ArticleDetailActvity arrive on the event bus and patch the count of the matching item.
 */
package com.pritevik.student.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.adapter.ArticleListAdapter;
import com.pritevik.student.databinding.ArticleListBinding;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.bean.Article;
import com.zenvavex.base.bean.ArticleDetail;
import com.zenvavex.base.common.CacheManager;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.mvp.view.ArticleListView;
import com.zenvavex.base.mvp.view.ViewCallbacks;
import com.zenvavex.base.view.MultiStateView;
import com.zenvavex.base.view.OnMoreListener;

import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;

import com.pritevik.student.account.UserSession;
import com.zenvavex.base.adapter.PaddingStartItemDividerItemDecoration;
import com.zenvavex.base.presenter.article.ArticlePresenter;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ArticleListViewContainer extends MultiStateView implements
        SwipeRefreshLayout.OnRefreshListener,
        OrderItemClickListener, ArticleListView, OnMoreListener {

    private ArticleListBinding binding;
    ViewCallbacks callbacks;
    private ArticleListAdapter adapter;
    private Observable<ArticleDetail> praiseSubscription;
    /**
     * getContext() is cast to Activity in a field initializer, so this view must be created with
     * an Activity context. defer rebuilds the readiness check on every subscribe, so it sees
     * callbacks as they are at that moment.
     */
    private Observable<Boolean> loadSubscription = AppObservable.bindActivity((Activity) getContext(), Observable.defer(this::createArticleObservable));
    private Action1<Boolean> loadAction = new LoadArticlesAction(this);
    /**
     * Shared with the adapter built in setupList; its contents are changed only by showArticles,
     * each time followed by a matching notify call.
     */
    private List<Article> articles = new ArrayList<>();
    /**
     * page starts at 1. Refresh resets it, load-more increments it (a failed load-more takes it
     * back), and each result overwrites it.
     */
    int page = 1;

    public ArticleListViewContainer(Context context) {
        super(context);
    }

    public ArticleListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleListViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    final Observable<Boolean> createArticleObservable() {
        return Observable.create(new ArticleListOnSubscribe(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AmigoApplication.get(getContext()).getViewRegistry().register(this);
        // Attach can happen more than once; the binding and list are set up only the first time,
        // while the bus subscription below is renewed on each attach and dropped on detach.
        if (binding == null) {
            binding = DataBindingUtil.bind(this);
            setupList();
        }
        praiseSubscription = EventBus.getInstance().register("com.example.base.update_article_parise_action", ArticleDetail.class);
        praiseSubscription.subscribe(this::updateArticlePraise, Throwable::printStackTrace);
        // Reads and parses the cached first page on an io thread, then shows it on the main
        // thread; success and failure both go on to the network load, so the cached page is soon
        // replaced.
        Observable.just(CacheManager.getInstance().getString("artice_list_cache"))
                .flatMap(this::createPageObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPageLoaded, this::onPageError);
    }



    private void updateArticlePraise(ArticleDetail articleDetail) {
        Article article = new Article();
        article.id = articleDetail.id;
        // The entry is found with indexOf on a probe Article carrying only the id, so matching
        // depends on Article's equals; only praise_count is copied.
        Article updateArticle = articles.get(articles.indexOf(article));
        updateArticle.praise_count = articleDetail.praise_count;
        adapter.notifyDataSetChanged();
    }



    /**
     * The parameter is the cached text, not a page number.
     */
    private Observable<Pair<Integer, List<Article>>> createPageObservable(String page) {
        return Observable.create(new ArticlePageOnSubscribe(this, page));
    }

    private void onPageLoaded(Pair<Integer, List<Article>> pager) {
        showArticles(pager);
        loadSubscription.subscribe(loadAction);
    }

    private void onPageError(Throwable throwable) {
        loadSubscription.subscribe(loadAction);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(praiseSubscription != null){
            EventBus.getInstance().unregister("com.example.base.update_article_parise_action", praiseSubscription);
        }
        AmigoApplication.get(getContext()).getViewRegistry().unregister(this);
        
    }

    @Override
    public void setCallbacks(ViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean isModal() {
        return false;
    }



    @Override
    public void showError(String message) {
        binding.refreshLayout.setRefreshing(false);
        // A failed load-more stops its spinner and undoes the page increment: asking for page 3
        // and failing sets page back to 2, so the next load-more asks for 3 again. Any other
        // failure shows the empty state.
        if (binding.recyclerView.isLoadingMore()) {
            binding.recyclerView.stopLoadMore();
            page--;
        } else {
            setViewState(ViewState.EMPTY);
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showArticles(Pair<Integer, List<Article>> resultPager) {
        binding.refreshLayout.setRefreshing(false);
        // The page comes from the result, so a cached page, always 1, and a presenter answer both
        // set the counter.
        page = resultPager.first;
        setViewState(ViewState.CONTENT);
        // While loading more, the new items are appended and only the inserted range is announced,
        // so 20 existing and 10 new items give notifyItemRangeInserted(20, 10); otherwise the list
        // is replaced.
        if(binding.recyclerView.isLoadingMore()){
            binding.recyclerView.stopLoadMore();
            int originSize = articles.size();
            articles.addAll(resultPager.second);
            adapter.notifyItemRangeInserted(originSize, resultPager.second.size());
        }else{
            articles.clear();
            articles.addAll(resultPager.second);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The scroll arguments are ignored; the counter moves first so the action requests the
        // next page.
        page ++;
        loadSubscription.subscribe(loadAction);
    }

    private void setupList(){
        binding.refreshLayout.setOnRefreshListener(this);
        binding.recyclerView.setOnMoreListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.addItemDecoration(new ArticleItemDecoration(this));
        adapter = new ArticleListAdapter(articles);
        adapter.setOnItemClickListener(this);
        binding.recyclerView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(View view, int orderItemPosition) {
        Article article = articles.get(orderItemPosition);
        int[] startingLocation = new int[2];
        // The tapped item's top-left screen point becomes the detail screen's reveal start, and
        // the custom animation with ids 0 turns off the default window transition.
        view.getLocationOnScreen(startingLocation);
        ActivityCompat.startActivity((Activity) getContext(), 
                new Intent(getContext(), ArticleDetailActvity.class)
                        .putExtra(ArticleDetailActvity.ARG_ARTICLE, article.id)
                        .putExtra(ArticleDetailActvity.ARG_REVEAL_START_LOCATION, startingLocation),
                ActivityOptionsCompat.makeCustomAnimation(getContext(), 0, 0).toBundle());
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1, and because the list is not loading more, the result
        // replaces the list.
        page = 1;
        loadSubscription.subscribe(loadAction);
    }

    /** Whether the list can ask for a page (it has its callbacks). */
    static final class ArticleListOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final ArticleListViewContainer container;

        ArticleListOnSubscribe(ArticleListViewContainer container) {
            this.container = container;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Emits one flag and completes; the flag is true once setCallbacks has supplied a
            // presenter.
            subscriber.onNext(container.callbacks != null);
            subscriber.onCompleted();
        }
    }

    /** Asks for the page the list is at; the answer comes through showArticles or showError. */
    static final class LoadArticlesAction implements Action1<Boolean> {
        private final ArticleListViewContainer container;

        LoadArticlesAction(ArticleListViewContainer container) {
            this.container = container;
        }

        @Override
        public void call(Boolean ready) {
            if (ready) {
                container.callbacks.loadArticles(container.page, UserSession.getToken(container.getContext()));
            } else if (container.binding != null) {
                container.binding.refreshLayout.setRefreshing(false);
            }
        }
    }

    /** The first page as cached; none cached is an error (the load then runs alone). */
    static final class ArticlePageOnSubscribe implements Observable.OnSubscribe<Pair<Integer, List<Article>>> {
        private final ArticleListViewContainer container;
        private final String cache;

        ArticlePageOnSubscribe(ArticleListViewContainer container, String cache) {
            this.container = container;
            this.cache = cache;
        }

        @Override
        public void call(Subscriber<? super Pair<Integer, List<Article>>> subscriber) {
            // A null or empty cache is an error, which leads onPageError to start the network load
            // on its own.
            if (TextUtils.isEmpty(cache)) {
                subscriber.onError(new IllegalStateException("no cached articles"));
                return;
            }
            try {
                subscriber.onNext(new Pair<>(1, ArticlePresenter.parseArticles(cache)));
                subscriber.onCompleted();
            } catch (RuntimeException e) {
                subscriber.onError(e);
            }
        }
    }

    /** The divider under each article. */
    static final class ArticleItemDecoration extends PaddingStartItemDividerItemDecoration {
        ArticleItemDecoration(ArticleListViewContainer container) {
            super(container.getContext());
        }
    }
}
