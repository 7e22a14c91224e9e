package com.zenvavex.base.mvp.view;

import android.util.Pair;

import com.zenvavex.base.bean.Article;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

/** The article list: a page (its number, its articles) or why none came. */
public interface ArticleListView extends MvpView<ViewCallbacks> {

    void showArticles(Pair<Integer, List<Article>> resultPager);

    void showError(String message);
}
