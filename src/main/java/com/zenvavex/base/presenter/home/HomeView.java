package com.zenvavex.base.presenter.home;

import android.util.Pair;

import com.zenvavex.base.bean.HomeArticle;
import com.zenvavex.base.bean.HomeUser;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

/** The home list: the recommended consultants and articles, or an error to show. */
public interface HomeView extends MvpView<HomeCallbacks> {

    void showHomeData(Pair<List<HomeUser>, List<HomeArticle>> data);

    void showError(String toastMsg);
}
