package com.pritevik;

import com.fasterxml.jackson.databind.JsonNode;
import com.pritevik.amigodata.bean.User;
import com.pritevik.amigodata.dispatcher.Dispatcher;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.amigodata.repository.UserService;
import com.pritevik.student.AmigoApplication;
import com.pritevik.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

/**
 * Starts the server stand-in once, on the port that the build reserved and that the settings
 * amigo.api.host and amigo.oss.endpoint already name (see the pom's surefire configuration), and
 * waits for the app's requests, whose results arrive on the main looper.
 */
public final class TestServer {

    private static boolean started;

    private TestServer() {
    }

    public static synchronized void start() {
        if (started) return;
        try {
            StubServer.start(URI.create(System.getProperty("amigo.api.host")).getPort(), null);
        } catch (Exception e) {
            throw new IllegalStateException("the server stand-in did not start", e);
        }
        started = true;
    }

    /**
     * Runs the main looper until condition holds, for at most fifteen seconds; its clock moves on
     * with each round, so that delayed tasks (polls, late first loads) run too.
     */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The answer of a call of the app's REST interfaces, once checked as the app checks it. */
    public static JsonNode ok(Observable<JsonNode> call) {
        return AmigoRestApi.INSTANCE.checkResponse(call.toBlocking().single());
    }

    /** The app's UserService, as its Dispatcher hands it out. */
    public static UserService users() {
        return (UserService) Dispatcher.AmigoDataProviderFactory.getInstance(RuntimeEnvironment.getApplication())
                .getService(Dispatcher.AmigoDataProviderFactory.getUserActionServiceName());
    }

    /** A new account named name, with a login of its own (see signUp(name, login)). */
    public static User signUp(String name) {
        return signUp(name, "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
    }

    /**
     * Signs up as the app does, through its UserService: requests the verification code
     * (login/sendvno), registers with it and the password "secret1", and signs in. The user
     * carries the session's token and tx_token; the app's current user is left as it was.
     */
    public static User signUp(String name, String login) {
        UserService users = users();
        JsonNode code = await(users.sendRegisterCode(login));
        await(users.register(login, "secret1", code.get("vno").asText(), "", "", name));
        return await(users.login(login, "secret1", "", "")).getFirst();
    }

    /** A new account, signed in as the app keeps its current user (which stores its tokens too). */
    public static User signIn(String name) {
        User user = signUp(name);
        AmigoApplication.Companion.getInstance().setCurrentUser(user);
        return user;
    }

    /** Subscribes and returns the first value, or throws the error, of a request of the app. */
    public static <T> T await(Observable<T> request) {
        final AtomicReference<Object> result = new AtomicReference<>();
        request.first().subscribe(result::set, result::set);
        idleUntil(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            Throwable error = (Throwable) result.get();
            throw error instanceof RuntimeException ? (RuntimeException) error : new IllegalStateException(error);
        }
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /** A form POST to the server stand-in, as a second client; the answer must be a success. */
    public static org.json.JSONObject post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(com.pritevik.amigodata.config.Constants.ApiUrls.baseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        org.json.JSONObject r = new org.json.JSONObject(new String(out.toByteArray(), "UTF-8"));
        org.junit.Assert.assertEquals(r.optString("msg"), "0", r.getString("errCode"));
        return r;
    }
}
