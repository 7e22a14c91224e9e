/*
 * Runs the old screens' account requests against AccountApi and hands each result to the attached
 * views that want it. Every request goes through call(), which checks the response text with
 * ApiClient.parseResponse and delivers on the main thread; a success is parsed into a user with
 * the server's message, or a list of universities, and each error's message goes to the same
 * views' failure methods. The university list is kept after it loads, so a picker that attaches
 * later is shown it at once, and a picker attaching before any list exists starts the load.
 */
package com.zenvavex.base.mvp.account;

import android.content.Context;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritevik.student.account.UserSession;
import com.zenvavex.base.api.AccountApi;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.bean.University;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.mvp.BasePresenter;
import com.zenvavex.base.mvp.MvpView;
import com.zenvavex.base.presenter.account.RegisterUi;
import com.zenvavex.base.presenter.account.UniversityListUi;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import static com.zenvavex.base.api.ApiCalls.message;

/**
 * The old screens' account presenter (also their "account controller"): sign-in, sign-up,
 * verification codes, a new password and the universities to choose from, on the server's
 * login/* calls. Results and errors go to the attached views of the kind that asks for them.
 */
public class AccountPresenter extends BasePresenter {

    /**
     * One mapper shared by all instances, used only to read response text into a tree.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    private final Context context;
    /**
     * Null until loadUniversities succeeds, then replaced by each later successful load.
     */
    private List<University> universities;

    public AccountPresenter(Context context) {
        super(LoginView.class, SmsCodeView.class, ResetPasswordView.class, RegisterUi.class, UniversityListUi.class);
        this.context = context.getApplicationContext();
    }

    private static AccountApi api() {
        // A new AccountApi is made for each request from ApiClient's rest adapter.
        return ApiClient.getRestAdapter().create(AccountApi.class);
    }

    /** Reads the saved session at the start. */
    public void initialize(String token) {
        UserSession.prepare(context);
    }

    public void login(String username, String password, String deviceId, String platform, String registrationId) {
        call(api().login(username, password, platform, deviceId, registrationId))
                .map(AccountPresenter::userAndMessage)
                .subscribe(result -> {
                    // views(LoginView.class) also returns attached ResetPasswordView screens,
                    // since that type extends LoginView, so they get sign-in results and failures
                    // too.
                    for (LoginView view : views(LoginView.class)) view.onLoginResult(result);
                }, e -> {
                    for (LoginView view : views(LoginView.class)) view.onFailure(e.getMessage());
                });
    }

    /** type 1: a code for signing up, 2: for a new password. */
    public void requestSmsCode(String phone, int type) {
        call(api().sendSmsCode(phone, type)).subscribe(json -> {
            for (SmsCodeView view : views(SmsCodeView.class)) view.onSmsCodeSent();
            // Both kinds of screen that ask for codes are told, whichever of them made the
            // request.
            for (RegisterUi view : views(RegisterUi.class)) view.onSmsCodeSent();
        }, e -> {
            for (SmsCodeView view : views(SmsCodeView.class)) view.onFailure(e.getMessage());
            for (RegisterUi view : views(RegisterUi.class)) view.onError(e.getMessage());
        });
    }

    public void register(String username, String password, String smsCode, String deviceId, String registrationId) {
        call(api().register(username, password, smsCode, "1", deviceId, registrationId))
                .map(AccountPresenter::userAndMessage)
                .subscribe(result -> {
                    for (RegisterUi view : views(RegisterUi.class)) view.onRegisterResult(result);
                }, e -> {
                    for (RegisterUi view : views(RegisterUi.class)) view.onError(e.getMessage());
                });
    }

    public void resetPassword(String username, String smsCode, String password) {
        call(api().resetPassword(username, smsCode, password)).subscribe(json -> {
            for (ResetPasswordView view : views(ResetPasswordView.class)) view.onPasswordReset(message(json));
        }, e -> {
            for (ResetPasswordView view : views(ResetPasswordView.class)) view.onFailure(e.getMessage());
        });
    }

    public void loadUniversities() {
        call(api().getUniversities())
                .map(json -> ResponseParser.toList(ResponseParser.data(json), University.class))
                .subscribe(list -> {
                    // Stored before the views are told, so a picker attaching afterwards gets this
                    // list in onViewAttached.
                    universities = list;
                    for (UniversityListUi view : views(UniversityListUi.class)) view.onUniversitiesLoaded(list);
                }, e -> {
                    for (UniversityListUi view : views(UniversityListUi.class)) view.onError(e.getMessage());
                });
    }

    @Override
    protected void onViewAttached(MvpView<?> view) {
        if (view instanceof UniversityListUi) {
            // none loaded yet: the picker arms its retry and the first load starts here
            ((UniversityListUi) view).showUniversities(universities);
            // Once a list has loaded, later pickers get it without a new request.
            if (universities == null) loadUniversities();
        }
    }

    /** The checked response text, on the main thread. */
    private static Observable<String> call(Observable<retrofit.client.Response> request) {
        // Each raw response passes through ApiClient.parseResponse(); observeOn then delivers
        // results and errors on the Android main thread so views can be updated directly.
        return request.flatMap(ApiClient.parseResponse()).observeOn(AndroidSchedulers.mainThread());
    }

    private static Pair<User, String> userAndMessage(String json) {
        // The user is read from the response's top-level "user" field; path() gives a missing node
        // rather than null when it is absent.
        return new Pair<>(ResponseParser.toBean(tree(json).path("user"), User.class), message(json));
    }

    private static JsonNode tree(String json) {
        try {
            return mapper.readTree(json);
        } catch (IOException e) {
            // Unreadable text becomes an unchecked exception, which, thrown inside map(), reaches
            // the subscriber's error handler, so the view gets onFailure or onError with its
            // message.
            throw new IllegalArgumentException(e);
        }
    }
}
