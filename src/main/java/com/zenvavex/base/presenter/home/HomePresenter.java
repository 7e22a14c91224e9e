package com.zenvavex.base.presenter.home;

import android.content.Context;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.pritevik.student.account.UserSession;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.HomeApi;
import com.zenvavex.base.bean.HomeArticle;
import com.zenvavex.base.bean.HomeUser;
import com.zenvavex.base.common.CacheManager;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.mvp.BasePresenter;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Loads the home list (site/homedata), keeps the response as the home cache (which the list shows
 * first at its next start) and hands the data or the error to the attached home views.
 */
public class HomePresenter extends BasePresenter implements HomeCallbacks {

    /** The CacheManager key of the last home response. */
    public static final String CACHE_KEY = "student_home_data_cache";

    private final Context context;

    public HomePresenter(Context context) {
        super(HomeView.class);
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadHomeData() {
        ApiClient.getRestAdapter().create(HomeApi.class)
                .getHomeData(UserSession.getToken(context))
                .flatMap(ApiClient.parseResponse())
                .map(json -> {
                    Pair<List<HomeUser>, List<HomeArticle>> data = parseHomeData(json);
                    CacheManager.getInstance().put(CACHE_KEY, json);
                    return data;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    for (HomeView view : views(HomeView.class)) view.showHomeData(data);
                }, e -> {
                    for (HomeView view : views(HomeView.class)) view.showError(e.getMessage());
                });
    }

    /** data: {"users": [HomeUser], "articles": [HomeArticle]}. */
    public static Pair<List<HomeUser>, List<HomeArticle>> parseHomeData(String json) {
        JsonNode data = ResponseParser.data(json);
        return new Pair<>(ResponseParser.toList(data.path("users"), HomeUser.class),
                ResponseParser.toList(data.path("articles"), HomeArticle.class));
    }
}
