/*
 * Exercises LoginActivity's sign-in, registration, password reset and Weibo flows in Robolectric
 * against a local test server. Before each test, the REST client gets an OkHttp client whose
 * interceptor counts every request and collects each "vno" verification code from the answers, so
 * tests can type real codes and prove that no request was sent. Helpers find the inflated view
 * containers under the content view and type into or click their fields. Each screen opened
 * through start() is recorded in screens and destroyed either by closes() once it finishes or in
 * the @After method. Logins are made unique with a counter plus nanoTime because the server's data
 * is shared.
 */
package com.pritevik.student.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritevik.TestServer;
import com.pritevik.amigodata.bean.User;
import com.pritevik.amigodata.config.Constants;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.service.AmigoService;
import com.pritevik.student.ui.AmigoWebActivity;
import com.pritevik.student.ui.login.ForgetPasswordViewContainer;
import com.pritevik.student.ui.login.LoginViewContainer;
import com.pritevik.student.ui.login.RegisterViewContainer;
import com.pritevik.student.ui.login.ResetPasswordViewContainer;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/** Sign in, register and reset password on LoginActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * One shared mapper parses every intercepted answer.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * A class-wide counter; together with nanoTime it keeps logins unique within and across runs.
     */
    private static int accounts;

    /** The requests the app sends, and the verification codes that the server issues to it. */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * A concurrent list, since the interceptor may add codes from a network thread while the test
     * thread polls it.
     */
    private final List<String> codes = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void watchRequests() {
        // A device has an ANDROID_ID, which the app sends as the device id; Robolectric has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // No mail or SMS can be read here: the stand-in also puts the code in the answer's "vno"
        OkHttpClient http = new OkHttpClient.Builder().addInterceptor(chain -> {
            // Counted before the call proceeds, so any request that was attempted counts, even one
            // whose answer is never parsed.
            requests.incrementAndGet();
            Response response = chain.proceed(chain.request());
            // peekBody reads at most 4096 bytes without consuming the body, so the app still
            // receives the full answer.
            JsonNode vno = mapper.readTree(response.peekBody(4096).string()).get("vno");
            // Answers without "vno" add nothing.
            if (vno != null) codes.add(vno.asText());
            return response;
        }).build();
        // Rebuilds the API client from its current settings and changes only its HTTP client, so
        // every app request passes through the interceptor.
        AmigoRestApi.INSTANCE.setClient(AmigoRestApi.INSTANCE.getClient().newBuilder().client(http).build());
    }

    @After
    public void clearWeiboAnswerAndCloseScreens() {
        // The Weibo answer is static, so it is cleared to keep it from leaking into later tests.
        SsoHandler.testAnswer = null;
        // Destroys any screen that did not finish during the test.
        for (org.robolectric.android.controller.ActivityController<LoginActivity> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    @Test
    public void signInStoresTheTokensStartsTheServiceAndCloses() {
        String login = registerAccount();
        LoginActivity activity = start();
        // A successful sign-in is expected to finish the screen, which closes() waits for.
        signIn(activity, login, "secret1");
        closes(activity);

        User user = AmigoApplication.Companion.getInstance().getCurrentUser();
        assertEquals(login, user.getLogin());
        SharedPreferences prefs = activity.getSharedPreferences(Constants.PrefKeys.prefName, 0);
        // Both tokens are stored under their pref keys and must match the current user's values.
        assertEquals(user.getToken(), prefs.getString(Constants.PrefKeys.currentTokenKey, ""));
        assertEquals(user.getTx_token(), prefs.getString(Constants.PrefKeys.currentXtokenKey, ""));
        assertFalse(user.getToken().isEmpty());
        // Reads the first service the application started.
        assertEquals(AmigoService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        // The IM stand-in accepted the user id with the signature that the sign-in returned
        TestServer.idleUntil(() -> ShadowLog.getLogsForTag("IMLoginFuns").stream().anyMatch(log -> log.msg.equals("im login success")));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        String login = registerAccount();
        LoginActivity activity = start();
        signIn(activity, login, "secret2");
        // The toast text comes from the server's answer, so the test polls for it.
        waitForToast("wrong account or password");
        assertFalse(activity.isFinishing());
        // A failed sign-in leaves no current user.
        assertNull(AmigoApplication.Companion.getInstance().getCurrentUser());
    }

    @Test
    public void invalidEmailOrMobileIsRejectedBeforeAnyRequest() {
        LoginActivity activity = start();
        // "someone@" fails the local check, and the message appears as soon as the click's work
        // has run.
        signIn(activity, "someone@", "secret1");
        assertEquals(activity.getString(R.string.e1), ShadowToast.getTextOfLatestToast());

        click(part(activity, LoginViewContainer.class), R.id.forgetLabel);
        View forget = part(activity, ForgetPasswordViewContainer.class);
        type(forget, R.id.loginEdit, "1234567");
        click(forget, R.id.nextStepBtn);
        assertEquals(activity.getString(R.string.e1), ShadowToast.getTextOfLatestToast());

        click(forget, R.id.backBtn);
        click(part(activity, LoginViewContainer.class), R.id.registerLabel);
        View register = part(activity, RegisterViewContainer.class);
        type(register, R.id.emailPhomeEdit, "someone.example.com");
        click(register, R.id.timeBtn);
        assertEquals(activity.getString(R.string.e0), ShadowToast.getTextOfLatestToast());
        // No request was counted, which shows all three checks ran before any network call.
        assertEquals(0, requests.get());
    }

    @Test
    public void registerWithTheCodeTheServerSent() {
        String login = newLogin();
        LoginActivity activity = start();
        click(part(activity, LoginViewContainer.class), R.id.registerLabel);
        View register = part(activity, RegisterViewContainer.class);
        type(register, R.id.emailPhomeEdit, login);
        click(register, R.id.timeBtn);
        // The code arrives only with the server's answer, so the test waits for it.
        TestServer.idleUntil(() -> !codes.isEmpty());
        // The agreement opens in the web screen
        click(register, R.id.agreementBtn);
        // Builds the web screen from the intent the agreement button started.
        AmigoWebActivity web = Robolectric.buildActivity(AmigoWebActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The WebView is the first child of the web frame.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webFrame)).getChildAt(0);
        assertEquals(Constants.ApiUrls.copyrightUrl, shadowOf(page).getLastLoadedUrl());

        type(register, R.id.passwordEdit, "secret1");
        type(register, R.id.nicknameEdit, "Mei");

        // One extra digit makes the code wrong, and the server's message is expected.
        type(register, R.id.codeEdit, codes.get(0) + "9");
        click(register, R.id.registerBtn);
        waitForToast("wrong or expired verification code");
        assertFalse(activity.isFinishing());

        type(register, R.id.codeEdit, codes.get(0));
        click(register, R.id.registerBtn);
        closes(activity);
        User user = AmigoApplication.Companion.getInstance().getCurrentUser();
        assertEquals(login, user.getLogin());
        // After registration the application's stored token matches the new user's token.
        assertEquals(user.getToken(), AmigoApplication.Companion.getInstance().getUserToken());
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneSignsIn() {
        String login = registerAccount();
        LoginActivity activity = start();
        click(part(activity, LoginViewContainer.class), R.id.forgetLabel);
        View forget = part(activity, ForgetPasswordViewContainer.class);
        type(forget, R.id.loginEdit, login);
        click(forget, R.id.nextStepBtn);
        // The reset part is inflated and the code is collected only after the server answers, so
        // the test waits for both.
        TestServer.idleUntil(() -> part(activity, ResetPasswordViewContainer.class) != null && !codes.isEmpty());

        View reset = part(activity, ResetPasswordViewContainer.class);
        // The reset part's label ends with the login it resets.
        assertTrue(((TextView) reset.findViewById(R.id.loginLabelView)).getText().toString().endsWith(login));
        type(reset, R.id.codeEdit, codes.get(0));
        type(reset, R.id.newNewEdit, "secret2");
        type(reset, R.id.confrimNewPwdEdit, "secret2");
        click(reset, R.id.commitBtn);
        // The reset part is hidden once the new password is accepted.
        TestServer.idleUntil(() -> reset.getVisibility() == View.GONE);

        // The old password now fails and the new one signs in.
        signIn(activity, login, "secret1");
        waitForToast("wrong account or password");
        signIn(activity, login, "secret2");
        closes(activity);
        assertEquals(login, AmigoApplication.Companion.getInstance().getCurrentUser().getLogin());
    }

    @Test
    public void weiboSignInKeepsOneAccountPerWeiboUser() {
        // A fresh login string serves as the Weibo uid, so no earlier account uses it.
        String uid = newLogin();
        String firstId = null;
        // Signs in twice with the same uid and different tokens; the first pass records the
        // account id and the second must match it.
        for (String token : new String[]{"token-1", "token-2"}) {
            Bundle answer = new Bundle();
            answer.putString("access_token", token);
            answer.putString("uid", uid);
            // The SSO handler returns this bundle in place of a real Weibo answer.
            SsoHandler.testAnswer = answer;
            LoginActivity activity = start();
            click(part(activity, LoginViewContainer.class), R.id.sinaBtn);
            closes(activity);
            String id = AmigoApplication.Companion.getInstance().getCurrentUser().getId();
            if (firstId == null) firstId = id;
            assertEquals(firstId, id);
        }
    }

    private static String newLogin() {
        // For example "user1.<nanoTime>@example.com" for the class's first new login.
        return "user" + (++accounts) + "." + System.nanoTime() + "@example.com";
    }

    /** The login of a new account with the password "secret1"; the code that it was sent is not kept. */
    private String registerAccount() {
        String login = TestServer.signUp("user").getLogin();
        // Clears the codes so that codes.get(0) later is the next code the server issues in this
        // test.
        codes.clear();
        return login;
    }

    /** The sign-in screens of a test; closed after it, as a device closes them, so that none outlives it. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<LoginActivity>> screens = new java.util.ArrayList<>();

    /** Waits until the screen finishes, then destroys it, as the device does. */
    private static void closes(LoginActivity activity) {
        // Waits for the screen to finish, then destroys and removes only its own controller;
        // iterator removal avoids a concurrent-modification failure.
        TestServer.idleUntil(activity::isFinishing);
        for (java.util.Iterator<org.robolectric.android.controller.ActivityController<LoginActivity>> it = screens.iterator(); it.hasNext(); ) {
            org.robolectric.android.controller.ActivityController<LoginActivity> screen = it.next();
            if (screen.get() == activity) {
                screen.pause().stop().destroy();
                it.remove();
            }
        }
    }

    private static LoginActivity start() {
        // Records the controller so the screen can be destroyed later even if the test fails.
        org.robolectric.android.controller.ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The inflated part of the given class, or null while its ViewStub is not inflated. */
    private static View part(LoginActivity activity, Class<?> type) {
        // The content view's first child holds the parts as direct children, and the first child
        // of the asked class is returned.
        ViewGroup parts = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < parts.getChildCount(); i++) {
            if (type.isInstance(parts.getChildAt(i))) return parts.getChildAt(i);
        }
        return null;
    }

    private static void signIn(LoginActivity activity, String login, String password) {
        View part = part(activity, LoginViewContainer.class);
        type(part, R.id.emailPhomeEdit, login);
        type(part, R.id.passwordEdit, password);
        click(part, R.id.loginBtn);
    }

    private static void type(View part, int id, String text) {
        ((TextView) part.findViewById(id)).setText(text);
    }

    private static void click(View part, int id) {
        // Runs the work that the click posted before returning.
        part.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void waitForToast(String text) {
        // Polls until the latest toast has exactly this text.
        TestServer.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
