/*
 * Serves article screens through a separate Callbacks object per view, each bound to the view it
 * was created for. Two list interfaces share the name ArticleListView: the one in mvp.view
 * receives paged articles and owns the cached first page, and the one in this package receives the
 * collected articles. Every answer checks that its view is still attached before delivering, so
 * results for a screen that has gone are dropped.
 */
package com.zenvavex.base.presenter.article;

import android.content.Context;
import android.util.Pair;

import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.ArticleApi;
import com.zenvavex.base.bean.Article;
import com.zenvavex.base.bean.ArticleDetail;
import com.zenvavex.base.common.CacheManager;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.mvp.BasePresenter;
import com.zenvavex.base.mvp.MvpView;
import com.zenvavex.base.mvp.view.ArticleDetailView;

import java.util.List;

import static com.zenvavex.base.api.ApiCalls.message;
import static com.zenvavex.base.api.ApiCalls.send;

/**
 * The articles (AmigoApplication.getArticlePresenter(), also through the view registry): the
 * list, one article with its praise and collection, and the collected articles. Each view gets
 * callbacks of its own, so its requests' results go back to it alone, while it is attached.
 */
public class ArticlePresenter extends BasePresenter {
    /** The first page's cache key (ArticleListViewContainer reads it). */
    public static final String ARTICLES_CACHE = "artice_list_cache";

    private final ArticleApi api = ApiClient.getRestAdapter().create(ArticleApi.class);

    public ArticlePresenter(Context context) {
        // The fully qualified name keeps the mvp.view list apart from this package's
        // ArticleListView.
        super(com.zenvavex.base.mvp.view.ArticleListView.class, ArticleDetailView.class, ArticleListView.class);
    }

    @Override
    protected Object createCallbacks(MvpView<?> view) {
        // A fresh Callbacks for each view, holding that view for the checks in view().
        return new Callbacks(view);
    }

    /** The articles of an article/list answer (or of its cached copy). */
    public static List<Article> parseArticles(String json) {
        return ResponseParser.toList(ResponseParser.data(json), Article.class);
    }

    /**
     * Implementing both callback interfaces lets one object serve either list or the detail view.
     * A call made for another kind of view finds no matching view and delivers nothing.
     */
    private final class Callbacks implements com.zenvavex.base.mvp.view.ViewCallbacks, ViewCallbacks {
        private final MvpView<?> view;

        Callbacks(MvpView<?> view) {
            this.view = view;
        }

        /** The view, while it is still attached and of the type; else null. */
        private <T> T view(Class<T> type) {
            // Example: a detail screen detached before praise answered is no longer in
            // views(ArticleDetailView.class), so null comes back and onPraiseSuccess is skipped.
            return views(type).contains(view) ? type.cast(view) : null;
        }

        @Override
        public void loadArticles(int page, String token) {
            send(api.getArticles(page, token), json -> {
                // The first page is cached before the view check, so the cache is refreshed even
                // when the list has gone.
                if (page == 1) CacheManager.getInstance().put(ARTICLES_CACHE, json);
                com.zenvavex.base.mvp.view.ArticleListView list = view(com.zenvavex.base.mvp.view.ArticleListView.class);
                if (list != null) list.showArticles(new Pair<>(page, parseArticles(json)));
            }, message -> {
                com.zenvavex.base.mvp.view.ArticleListView list = view(com.zenvavex.base.mvp.view.ArticleListView.class);
                if (list != null) list.showError(message);
            });
        }

        @Override
        public void loadArticle(String articleId, String token) {
            send(api.getArticle(articleId, token), json -> {
                ArticleDetailView detail = view(ArticleDetailView.class);
                // The answer is parsed only while the screen is still attached.
                if (detail != null) detail.showArticle(ResponseParser.toBean(ResponseParser.data(json), ArticleDetail.class));
            }, this::onDetailError);
        }

        @Override
        public void praise(String articleId, String token) {
            send(api.praise(token, articleId), json -> {
                ArticleDetailView detail = view(ArticleDetailView.class);
                if (detail != null) detail.onPraiseSuccess(message(json));
            }, this::onDetailError);
        }

        @Override
        public void collect(String articleId, String token) {
            send(api.collect(token, articleId), json -> {
                ArticleDetailView detail = view(ArticleDetailView.class);
                if (detail != null) detail.onCollectSuccess(message(json));
            }, this::onDetailError);
        }

        @Override
        public void cancelCollect(String articleId, String token) {
            send(api.uncollect(token, articleId), json -> {
                ArticleDetailView detail = view(ArticleDetailView.class);
                if (detail != null) detail.onCancelCollectSuccess(message(json));
            }, this::onDetailError);
        }

        /**
         * The shared error path of loadArticle, praise, collect and cancelCollect, all reported
         * through onLoadError.
         */
        private void onDetailError(String message) {
            ArticleDetailView detail = view(ArticleDetailView.class);
            if (detail != null) detail.onLoadError(message);
        }

        @Override
        public void loadCollectArticles(String token) {
            send(api.getCollected(token), json -> {
                ArticleListView list = view(ArticleListView.class);
                // The collected articles come as one list and are always labelled page 1.
                if (list != null) list.showArticles(new Pair<>(1, parseArticles(json)));
            }, message -> {
                ArticleListView list = view(ArticleListView.class);
                if (list != null) list.onError(message);
            });
        }
    }
}
