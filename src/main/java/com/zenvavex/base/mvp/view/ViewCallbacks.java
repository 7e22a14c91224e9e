package com.zenvavex.base.mvp.view;

/** What the article list and an article's screen ask of the article presenter (token "" when signed out). */
public interface ViewCallbacks {

    void loadArticles(int page, String token);

    void loadArticle(String articleId, String token);

    void praise(String articleId, String token);

    void collect(String articleId, String token);

    void cancelCollect(String articleId, String token);
}
