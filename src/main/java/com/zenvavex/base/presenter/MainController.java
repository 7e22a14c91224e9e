/*
 * Loads the consultant filter conditions and pages of consultants from ConsultantApi and passes
 * them to the attached ConditionView and ConsultantListView instances. Conditions go out through
 * the send helper. Consultant pages come back as an Observable, and no request is made until the
 * caller subscribes to it. Each successful answer is written to CacheManager before the views are
 * told: the conditions every time, the consultants only for page 1.
 */
package com.zenvavex.base.presenter;

import android.content.Context;
import android.util.Pair;

import com.zenvavex.base.api.ApiCalls;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.ConsultantApi;
import com.zenvavex.base.bean.Professional;
import com.zenvavex.base.bean.University;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.CacheManager;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.mvp.BasePresenter;
import com.zenvavex.base.presenter.view.ConditionView;
import com.zenvavex.base.presenter.view.ConsultantListView;
import com.zenvavex.base.presenter.view.UiCallbacks;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The home screen's consultant tab (AmigoApplication.getMainController()): the filter conditions
 * and the consultant pages. The latest answers are kept in the CacheManager under the keys the
 * views read at their start.
 */
public class MainController extends BasePresenter implements UiCallbacks {
    /** The conditions' cache key (ConsultantConditionViewContainer reads it). */
    public static final String CONDITIONS_CACHE = "http://www.myamigo.cc/school/smslist";
    /** The first page's cache key (ConsultantListViewContainer reads it). */
    public static final String CONSULTANTS_CACHE = "consultant_list_cache";

    /**
     * Built when the controller is constructed, so the REST adapter must be ready by then.
     */
    private final ConsultantApi api = ApiClient.getRestAdapter().create(ConsultantApi.class);

    public MainController(Context context) {
        super(ConditionView.class, ConsultantListView.class);
    }

    @Override
    public void request(String condition) {
        // Success goes to onConditions, and an error is shown on each attached ConditionView.
        ApiCalls.send(api.getConditions(), this::onConditions, showError(ConditionView.class, ConditionView::showError));
    }

    private void onConditions(String json) {
        CacheManager.getInstance().put(CONDITIONS_CACHE, json);
        Pair<List<University>, List<Professional>> conditions = ResponseParser.parseConditions(json);
        for (ConditionView view : views(ConditionView.class)) view.showConditions(conditions);
    }

    @Override
    public Observable<Boolean> requestConsultants(int page, String schoolIds, String majorIds) {
        // subscribeOn covers the whole chain, so the request and parseResponse run on IO, while
        // map and onErrorReturn run on the main thread, where views may be touched.
        return api.getConsultants(page, schoolIds, majorIds)
                .flatMap(ApiClient.parseResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(json -> onConsultants(page, json))
                .onErrorReturn(e -> {
                    // Any failure is turned into false after the views get the exception's
                    // message, so the returned Observable does not end in an error.
                    for (ConsultantListView view : views(ConsultantListView.class)) view.showError(e.getMessage());
                    return false;
                });
    }

    private boolean onConsultants(int page, String json) {
        // Example: page 1 replaces the cached first page, while page 2 is only shown, as the pair
        // (2, its consultants).
        if (page == 1) CacheManager.getInstance().put(CONSULTANTS_CACHE, json);
        Pair<Integer, List<User>> result = new Pair<>(page, parseConsultants(json));
        for (ConsultantListView view : views(ConsultantListView.class)) view.showConsultants(result);
        return true;
    }

    /** The consultants of a consultant/list answer (or of its cached copy). */
    public static List<User> parseConsultants(String json) {
        return ResponseParser.toList(ResponseParser.data(json), User.class);
    }
}
