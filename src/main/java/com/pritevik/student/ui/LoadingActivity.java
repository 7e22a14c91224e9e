/*
 * Acts as the launch screen that routes the user onward. With no stored token it navigates at once
 * and finishes. Otherwise the presenter loads home data, and then either the user-info callback or
 * the pending action navigates and finishes. The user-info callback also stores the current user,
 * logs into IM with the stored extra token and starts the background service. Navigation prefers a
 * VIEW deep link, then an advert with a banner opened above the main screen, and otherwise opens
 * just the main screen.
 */
package com.pritevik.student.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.pritevik.amigochat.im.ImSession;
import com.pritevik.amigodata.bean.Note;
import com.pritevik.amigodata.bean.User;
import com.pritevik.amigodata.bean.UserInfo;
import com.pritevik.amigodata.config.Constants;
import com.pritevik.amigodata.config.PreferenceFactory;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.amigodata.util.prefs.StringPreference;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.dialogs.AccountHelper;
import com.pritevik.student.dialogs.AnalyticsEvents;
import com.pritevik.student.online.R;
import com.pritevik.student.present.UserProfilePresenter;
import com.pritevik.student.service.AmigoService;
import com.pritevik.student.ui.found.TopicCommentListActivity;
import com.pritevik.student.ui.found.TopicDetailActivity;
import com.pritevik.student.ui.main.MainActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;

public final class LoadingActivity extends BaseActivity implements ImSession {

    /**
     * Each preference defaults to an empty string and is read through its matching entry in
     * propertyDelegates, in the order token, extra token, advert JSON.
     */
    private final StringPreference userTokenPref = PreferenceFactory.instance.getStringPreference(this, Constants.PrefKeys.currentTokenKey, "");
    private final StringPreference userXTokenPref = PreferenceFactory.instance.getStringPreference(this, Constants.PrefKeys.currentXtokenKey, "");
    private final StringPreference advertJsonPref = PreferenceFactory.instance.getStringPreference(this, Constants.PrefKeys.advertJsonKey, "");
    /**
     * Shared by the callbacks below, and every exit path detaches it before finishing.
     */
    private final UserProfilePresenter presenter = new UserProfilePresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // Callbacks are registered before loadHome, so they are already set when the load reports
        // back.
        setupLoginCallbacks();

        // Without a token there is nothing to load. Navigation starts the next screen, and
        // onBackPressed detaches the presenter and finishes this one.
        if(TextUtils.isEmpty(getUserToken())) {
            navigateToMain();
            onBackPressed();
        } else {
            presenter.loadHome();
        }
    }

    @Override
    public void onBackPressed() {
        presenter.detach();
        finish();
    }

    @Override
    public void login2(String identifier, String userSig) {
        // Kotlin interface default bodies are reached from Java through DefaultImpls, so both IM
        // methods delegate there.
        ImSession.DefaultImpls.login2(this, identifier, userSig);
    }

    public void loginIm(String identifier, String userSig) {
        ImSession.DefaultImpls.loginIm(this, identifier, userSig);
    }

    public final UserProfilePresenter getPresenter() {
        return presenter;
    }

    private void setupLoginCallbacks() {
        // The presenter must be attached before its callbacks are set and before loadHome runs.
        presenter.attachWithUid(this, "");

        presenter.setOnUserInfo(new Function1<UserInfo, Unit>() {
            @Override
            public Unit invoke(UserInfo userInfo) {
                // The user is stored even if null, but navigation needs its id. A missing user or
                // id throws a NullPointerException here, before any screen starts.
                AmigoApplication.Companion.getInstance().setCurrentUser(userInfo.getUser());
                User user = userInfo.getUser();
                String id = user != null ? user.getId() : null;
                if (id == null) {
                    Intrinsics.throwNpe();
                }
                // The stored extra token is passed as the userSig argument of the IM login.
                loginIm(id, getUserXToken());

                navigateToMain();
                // The service is started after the next screens are requested. The presenter is
                // then detached and this activity finishes.
                startService(new Intent(LoadingActivity.this, AmigoService.class));

                presenter.detach();
                onBackPressed();
                return Unit.INSTANCE;
            }
        });

        // Unlike the user-info path, this path navigates without an IM login and without starting
        // the service.
        presenter.setPendingAction(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                navigateToMain();
                presenter.detach();
                onBackPressed();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void navigateToMain() {
        try {
            // A handled deep link replaces both the advert and the plain main-screen navigation.
            if(!handleDeepLink()) {
                if(!TextUtils.isEmpty(getAdvertJson())) {
                    // Unparsable advert JSON raises IOException, which sneakyThrow rethrows
                    // unchecked.
                    JsonNode adJsonRoot = AmigoRestApi.INSTANCE.createObjectMapper().readTree(getAdvertJson());

                    if (adJsonRoot.get("ad").has("banner")) {
                        // Starting both intents together puts MainActivity beneath the advert
                        // screen, so leaving the advert returns to the main screen. The advert
                        // receives the ad subtree as a JSON string.
                        startActivities(new Intent[]{
                            AnkoInternals.createIntent(LoadingActivity.this, MainActivity.class, new Pair[0]),
                            AnkoInternals.createIntent(LoadingActivity.this, AppAdvertActivity.class, new Pair[]{TuplesKt.to(AppAdvertActivity.Companion.getExtraJson(), adJsonRoot.get("ad").toString())})
                        });
                        return;
                    }
                }
                // Reached when there is no advert JSON or its ad object has no banner field.
                startActivity(AnkoInternals.createIntent(this, MainActivity.class, new Pair[0]));
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private boolean handleDeepLink(){
        boolean handled = false;
        // Example: a VIEW link whose type equals Note.POST_TYPE with id=42 opens MainActivity,
        // then TopicCommentListActivity with post id "42" and the from-link flag true. Missing
        // query parameters come back as null.
        if(Intent.ACTION_VIEW.equals(getIntent().getAction())){
            if(getIntent().getData() != null) {
                String type = getIntent().getData().getQueryParameter("type");
                String id = getIntent().getData().getQueryParameter("id");
                String title = getIntent().getData().getQueryParameter("title");
                String url = getIntent().getData().getQueryParameter("url");

                // areEqual is null-safe, so a link with no type matches no branch and the method
                // returns false.
                if(Intrinsics.areEqual(type, Note.TOPIC_TYPE)) {
                    startActivities(new Intent[]{
                            AnkoInternals.createIntent(LoadingActivity.this, MainActivity.class, new Pair[0]),
                            AnkoInternals.createIntent(LoadingActivity.this, TopicDetailActivity.class, new Pair[]{TuplesKt.to(TopicDetailActivity.ARG_TOPIC_ID, id)})
                    });
                    handled = true;
                } else if(Intrinsics.areEqual(type, Note.POST_TYPE)) {
                    startActivities(new Intent[]{
                            AnkoInternals.createIntent(LoadingActivity.this, MainActivity.class, new Pair[0]),
                            AnkoInternals.createIntent(LoadingActivity.this, TopicCommentListActivity.class, new Pair[]{TuplesKt.to(TopicCommentListActivity.ARG_POST_ID, id),
                                    TuplesKt.to(TopicCommentListActivity.ARG_FROM_LINK, true)})
                    });
                    handled = true;
                } else if(Intrinsics.areEqual(type, Note.SERVICE_TYPE)) {
                    TCAgent.onEvent(this, AnalyticsEvents.SERVICE_CLICK);
                    // the session token goes only to a page of the app's own server
                    boolean ownPage = url != null && Intrinsics.areEqual(Uri.parse(url).getHost(), Uri.parse(Constants.ApiUrls.host).getHost());
                    // The web screen gets the url and title as given, and the token extra stays
                    // null unless ownPage held. A null url also makes ownPage false.
                    startActivities(new Intent[]{
                            AnkoInternals.createIntent(LoadingActivity.this, MainActivity.class, new Pair[0]),
                            AnkoInternals.createIntent(LoadingActivity.this, AmigoWebActivity.class, new Pair[]{TuplesKt.to(AmigoWebActivity.EXTRA_URL, url),
                                    TuplesKt.to(AmigoWebActivity.EXTRA_TOKEN, ownPage ? AccountHelper.INSTANCE.getUserToken(LoadingActivity.this) : null),
                                    TuplesKt.to(AmigoWebActivity.EXTRA_TITLE, title)})
                    });
                    handled = true;
                }
            }
            // only a VIEW intent with a known link type counts as handled
        }
        return handled;
    }

    private HashMap viewCache8;

    @Override
    public View findCachedViewById(int i) {
        // Same per-id view map as the other screens, kept separately for this activity.
        if (viewCache8 == null) viewCache8 = new HashMap();
        View view = (View)viewCache8.get(i);
        if (view == null) {
            view = (View)this.findViewById(i);
            viewCache8.put(i, view);
        }
        return view;
    }

    public final String getUserToken() {
        // Each getter passes its own entry of propertyDelegates, so the indexes must stay aligned
        // with that array's order.
        return userTokenPref.readValue(this, propertyDelegates[0]);
    }


    public final String getUserXToken() {
        return userXTokenPref.readValue(this, propertyDelegates[1]);
    }

    public final String getAdvertJson() {
        return advertJsonPref.readValue(this, propertyDelegates[2]);
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original checked exception propagate as is. The
        // RuntimeException return type only allows callers to write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * Entries 0 to 2 describe userToken, userXToken and advertJson, matching the getters above.
     */
    private static final KProperty[] propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LoadingActivity.class), "userToken", "getUserToken()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LoadingActivity.class), "userXToken", "getUserXToken()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LoadingActivity.class), "advertJson", "getAdvertJson()Ljava/lang/String;"))};
}
