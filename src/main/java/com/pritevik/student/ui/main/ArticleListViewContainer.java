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

/**
 * Article list inside a MultiStateView. When attached it shows the cached page, then always starts
 * a load. page tracks the page number for refresh and load-more.
 */
public class ArticleListViewContainer extends MultiStateView implements
        SwipeRefreshLayout.OnRefreshListener,
        OrderItemClickListener, ArticleListView, OnMoreListener {

    private ArticleListBinding binding;
    ViewCallbacks callbacks;
    private ArticleListAdapter adapter;
    private rx.a_2<ArticleDetail> praiseSubscription;
    /**
     * This runs at construction. The view must be inflated with an Activity context, or the cast
     * throws ClassCastException.
     */
    private rx.a_2<Boolean> loadSubscription = rx.android.a.a_2.a((Activity) getContext(), rx.a_2.a(this::createArticleObservable));
    private rx.b.c<Boolean> loadAction = new LoadArticlesAction(this);
    private List<Article> articles = new ArrayList<>();
    /**
     * page starts at 1. Refresh resets it, load-more increments it, and each result overwrites it.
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

    final rx.a_2 createArticleObservable() {
        return rx.a_2.a(new ArticleListOnSubscribe(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AmigoApplication.get(getContext()).getViewRegistry().register(this);
        // binding exists only after attach. setupList and every binding access depend on it.
        binding = DataBindingUtil.bind(this);
        setupList();
        // This must match the key ArticleDetailActvity posts after a praise succeeds.
        praiseSubscription = EventBus.getInstance().register("com.example.base.update_article_parise_action", ArticleDetail.class);
        praiseSubscription.f(this::updateArticlePraise);
        // The cached page is shown first when present. onPageLoaded and onPageError both run
        // loadAction, so a fresh load follows either way.
        rx.a_2.a(CacheManager.getInstance().getString("artice_list_cache"))
                .j(this::createPageObservable)
                .d(rx.e.i.e())
                .a(rx.android.d.a_2.a())
                .b(this::onPageLoaded, this::onPageError);
    }



    /**
     * Precondition: the list must hold an article equal to one with only this id set. Otherwise
     * indexOf returns -1 and get throws.
     */
    private void updateArticlePraise(ArticleDetail articleDetail) {
        Article article = new Article();
        article.id = articleDetail.id;
        Article updateArticle = articles.get(articles.indexOf(article));
        updateArticle.praise_count = articleDetail.praise_count;
        adapter.notifyDataSetChanged();
    }



    private rx.a_2<Pair<Integer, List<Article>>> createPageObservable(String page) {
        return rx.a_2.a(new ArticlePageOnSubscribe(this, page));
    }

    private void onPageLoaded(Pair<Integer, List<Article>> pager) {
        showArticles(pager);
        loadSubscription.f(loadAction);
    }

    private void onPageError(Throwable throwable) {
        loadSubscription.f(loadAction);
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
        setViewState(ViewState.EMPTY);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showArticles(Pair<Integer, List<Article>> resultPager) {
        binding.refreshLayout.setRefreshing(false);
        // The page number reported by the result replaces the local counter.
        page = resultPager.first;
        setViewState(ViewState.CONTENT);
        if(binding.recyclerView.isLoadingMore()){
            binding.recyclerView.stopLoadMore();
            // Load-more appends. With 20 existing items, the first new one is at position 20.
            int originSize = articles.size();
            articles.addAll(resultPager.second);
            adapter.notifyItemInserted(originSize);
        }else{
            // Refresh and first load replace the whole list.
            articles.clear();
            articles.addAll(resultPager.second);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // page is advanced before loadAction runs, and showArticles later overwrites it with the
        // result's page.
        page ++;
        loadSubscription.f(loadAction);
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
        // The view's top-left corner becomes the reveal start. It is not centered the way
        // consultant clicks are.
        view.getLocationOnScreen(startingLocation);
        ActivityCompat.startActivity((Activity) getContext(), 
                new Intent(getContext(), ArticleDetailActvity.class)
                        .putExtra(ArticleDetailActvity.ARG_ARTICLE, article.id)
                        .putExtra(ArticleDetailActvity.ARG_REVEAL_START_LOCATION, startingLocation),
                ActivityOptionsCompat.makeCustomAnimation(getContext(), 0, 0).toBundle());
    }

    @Override
    public void onRefresh() {
        // page goes back to 1. The result then replaces the list, since no load-more is in
        // progress.
        page = 1;
        loadSubscription.f(loadAction);
    }
}
