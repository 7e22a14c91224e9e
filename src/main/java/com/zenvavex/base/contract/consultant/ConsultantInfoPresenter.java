package com.zenvavex.base.contract.consultant;

import android.content.Context;

import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.ConsultantApi;
import com.zenvavex.base.common.CacheManager;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.mvp.BasePresenter;

import static com.zenvavex.base.api.ApiCalls.message;
import static com.zenvavex.base.api.ApiCalls.send;

/**
 * A consultant's profile and following them (AmigoApplication.getConsultantInfoPresenter()).
 * The loaded profile is kept in the CacheManager ("consultant_infor_cache" + uid) and posted on
 * the bus for the consultant's screen and its pages, also for a page that registers after the answer.
 */
public class ConsultantInfoPresenter extends BasePresenter implements ConsultantInfoCallbacks {
    /** The bus key a loaded consultant (User) is posted under. */
    public static final String REFRESH_USER_INFO_ACTION = "com.example.base.refresh_user_info_action";
    /** The cache key of a consultant's profile, before the uid. */
    public static final String CONSULTANT_CACHE = "consultant_infor_cache";

    private final ConsultantApi api = ApiClient.getRestAdapter().create(ConsultantApi.class);

    public ConsultantInfoPresenter(Context context) {
        super(ConsultantInfoView.class);
    }

    @Override
    public void loadConsultant(String token, String uid) {
        send(api.getConsultant(token, uid), json -> {
            CacheManager.getInstance().put(CONSULTANT_CACHE + uid, json);
            EventBus.getInstance().postSticky(REFRESH_USER_INFO_ACTION, ResponseParser.parseUser(json));
        }, this::onError);
    }

    @Override
    public void addAttention(String token, String uid) {
        send(api.collect(token, uid), json -> {
            for (ConsultantInfoView view : views(ConsultantInfoView.class)) view.onAttentionAdded(message(json));
        }, this::onError);
    }

    @Override
    public void removeAttention(String token, String uid) {
        send(api.uncollect(token, uid), json -> {
            for (ConsultantInfoView view : views(ConsultantInfoView.class)) view.onAttentionRemoved(message(json));
        }, this::onError);
    }

    private void onError(String message) {
        for (ConsultantInfoView view : views(ConsultantInfoView.class)) view.onError(message);
    }
}
