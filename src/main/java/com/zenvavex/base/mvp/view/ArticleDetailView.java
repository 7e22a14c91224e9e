package com.zenvavex.base.mvp.view;

import com.zenvavex.base.bean.ArticleDetail;
import com.zenvavex.base.mvp.MvpView;

/** An article's screen; its callbacks are a ViewCallbacks. Any failure goes to onLoadError. */
public interface ArticleDetailView extends MvpView<Object> {

    void showArticle(ArticleDetail articleDetail);

    void onPraiseSuccess(String message);

    void onCollectSuccess(String message);

    void onCancelCollectSuccess(String message);

    void onLoadError(String message);
}
