package com.zenvavex.base.presenter.article;

/** What the collected articles' list asks of the article presenter. */
public interface ViewCallbacks {

    void loadCollectArticles(String token);
}
