/*
 * Drives the TestServer through the app's own Retrofit interfaces built from AmigoRestApi's
 * client, so the requests the app sends and the JSON it parses are checked together. One test
 * walks an SMS code, registration, login, topic creation and the topic list; one checks that each
 * refusal carries the expected errCode and a message that checkResponse turns into an
 * AppException; one uploads bytes through the OSS client that DataKeys.init sets up and fetches
 * them back at the avatar address the profile gives. The server starts once per class, and setUp
 * builds fresh API proxies before each test.
 */
package com.pritevik.stubserver;

import static com.pritevik.TestServer.ok;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.pritevik.TestServer;
import com.pritevik.amigodata.api.NoteApi;
import com.pritevik.amigodata.api.SiteApi;
import com.pritevik.amigodata.api.UserApi;
import com.pritevik.amigodata.bean.Topic;
import com.pritevik.amigodata.bean.User;
import com.pritevik.amigodata.bean.TopicList;
import com.pritevik.amigodata.config2.DataKeys;
import com.pritevik.amigodata.config2.OssConfig;
import com.pritevik.amigodata.error.AppException;
import com.pritevik.amigodata.net.AmigoRestApi;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;

/** The stand-in backend and upload store, driven through the app's own Retrofit interfaces and OSS client. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    private UserApi users;
    private NoteApi notes;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        // the client as AmigoApplication built it
        users = AmigoRestApi.INSTANCE.getClient().create(UserApi.class);
        notes = AmigoRestApi.INSTANCE.getClient().create(NoteApi.class);
    }

    @Test
    public void registerLoginThenCreateAndListATopic() throws Exception {
        // nanoTime makes the login unique, so register never meets an account left by an earlier
        // test on the same server.
        String login = "ann" + System.nanoTime() + "@example.com";
        // The vno returned with the SMS code is what register must be given next.
        String vno = ok(users.sendSmsVerifyCode(login, "1")).get("vno").asText();
        assertEquals(login, ok(users.register(login, "secret1", vno, "android", "device", "Ann", "", "", "")).get("user").get("login").asText());
        JsonNode session = ok(users.login(login, "secret1", "android", "device", "", "", ""));
        String token = session.get("token").asText();
        // A successful login must carry both a session token and a non-empty tx_token.
        assertFalse(session.get("tx_token").asText().isEmpty());

        String id = ok(notes.addNote(token, "Flats near campus", "3", "Share what you found", "")).get("note").get("id").asText();
        // The topic list is read as the app reads it: one blocking answer, passed through
        // handleResult. The new topic is expected at index 0.
        JsonNode page = AmigoRestApi.INSTANCE.handleResult(notes.getNotesByType(token, "3", "", false).toBlocking().single());
        // The app's own mapper is used, so the bean mapping checked here is the one the app uses.
        TopicList list = AmigoRestApi.INSTANCE.createObjectMapper().treeToValue(page, TopicList.class);
        Topic first = list.getTopics().get(0);
        assertEquals(id, first.getId());
        assertEquals("Flats near campus", first.getTitle());
        assertEquals("Ann", first.getUser().getUname());
        // Type "3" must come back named "Housing", joined into the topic by the server.
        assertEquals("Housing", first.getNotes_type().getName());
    }

    @Test
    public void refusalsCarryAnErrorCodeAndAMessage() {
        User bob = TestServer.signUp("Bob");
        String login = bob.getLogin(), token = bob.getToken();
        refused("1003", users.login(login, "wrong-password", "android", "device", "", "", ""));
        // A new login with a code that was never sent must be refused with 1002.
        refused("1002", users.register("c" + login, "secret1", "000000", "android", "device", "", "", "", ""));
        // A missing token and an unknown one are both refused with 401.
        refused("401", notes.addNote(null, "A topic", "1", "", ""));
        refused("401", notes.addNote("no-such-token", "A topic", "1", "", ""));
        refused("404", notes.getPost(token, "999999"));
        refused("404", notes.addComment(token, "999999", "", "hello"));
        // an empty report is refused and not kept
        int reports = StubServer.db.all("reports").size();
        refused("400", AmigoRestApi.INSTANCE.getClient().create(SiteApi.class).report(token, "1", bob.getId(), ""));
        assertEquals(reports, StubServer.db.all("reports").size());
    }

    /**
     * Checks both layers of a refusal: the raw errCode the server sends, then that checkResponse
     * throws with a non-empty message. single() requires the call to emit exactly one answer.
     */
    private static void refused(String code, Observable<JsonNode> call) {
        JsonNode answer = call.toBlocking().single();
        assertEquals(code, answer.get("errCode").asText());
        try {
            AmigoRestApi.INSTANCE.checkResponse(answer);
            fail();
        } catch (AppException e) {
            assertFalse(e.getMessage().isEmpty());
        }
    }

    @Test
    public void anUploadedAvatarIsServedAtTheAddressTheProfileGives() throws Exception {
        String token = TestServer.signUp("Cy").getToken();
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        // DataKeys only needs somewhere to keep the client; init has to store it through
        // setOssClient, since the upload below reads it back through getOssClient.
        DataKeys uploads = new DataKeys() {
            private OSS client;

            @Override
            public OSS getOssClient() {
                return client;
            }

            @Override
            public void setOssClient(OSS client) {
                this.client = client;
            }
        };
        uploads.init(RuntimeEnvironment.getApplication());
        // Uploads under the key images/me.png, the same key uploadHead is then given.
        uploads.getOssClient().putObject(new PutObjectRequest(OssConfig.bucket, "images/me.png", image));
        String url = ok(users.uploadHead(token, "images/me.png")).get("headimg").get("original").asText();
        // The address from the profile is fetched with a plain OkHttp client; the bytes must come
        // back unchanged.
        assertArrayEquals(image, new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes());
    }
}
