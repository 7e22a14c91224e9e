/*
 * Receives the collected articles from ArticlePresenter's loadCollectArticles, labelled page 1, or
 * the failure text through onError.
 */
package com.zenvavex.base.presenter.article;

import android.util.Pair;

import com.zenvavex.base.bean.Article;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

/** The collected articles' list. */
public interface ArticleListView extends MvpView<ViewCallbacks> {

    void showArticles(Pair<Integer, List<Article>> articles);

    void onError(String message);
}
