/*
 * Runs the data layer against the in-process TestServer. It reads a signed-up account's profile
 * through the users() service, checks that a refused token posts one relogin event on the EventBus
 * while a guest's empty token posts none, and compares a fresh SiteApi answer with a cached one.
 * The server is started once for the class, and the tests that need an account create their own
 * with TestServer.signUp.
 */
package com.pritevik.amigodata;

import static com.pritevik.TestServer.await;
import static com.pritevik.TestServer.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.pritevik.TestServer;
import com.pritevik.amigodata.api.SiteApi;
import com.pritevik.amigodata.bean.User;
import com.pritevik.amigodata.bus.EventBus;
import com.pritevik.amigodata.error.AppException;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.amigodata.repository.UserService;
import com.pritevik.amigodata.util.net.ApiResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;


/** The data layer as the app joins it: services from the Dispatcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @BeforeClass
    public static void server() {
        // Must run before any request, since every test here talks to the server; @BeforeClass
        // does it once for all tests.
        TestServer.start();
    }

    @Test
    public void signedInUserReadsOwnProfile() {
        String token = TestServer.signUp("data").getToken();
        assertFalse(token.isEmpty());
        User user = await(users().getUserInfo(token, "", false)).getUser();
        assertEquals("data", user.getUname());
    }

    @Test
    public void refusedTokenAsksToSignInAgain() {
        List<String> relogin = new ArrayList<>();
        // The subscription is made before the failing call, so the relogin event posted while that
        // call is refused lands in the list; the list size counts the posts.
        EventBus.getInstance().register(UserService.Companion.getReloginKey(), String.class).subscribe(relogin::add);
        try {
            await(users().getUserInfo("no-such-token", "", false));
            fail();
        } catch (AppException expected) {
            // One refused token gives exactly one relogin event.
            assertEquals(1, relogin.size());
        }
        // A guest sends no token: refused too, but not asked to sign in again
        try {
            await(users().getUserInfo("", "", false));
            fail();
        } catch (AppException expected) {
            // Still 1: the guest's refusal adds no event.
            assertEquals(1, relogin.size());
        }
    }

    @Test
    public void useCacheAnswersFromTheStoredResponse() {
        String token = TestServer.signUp("data").getToken();
        SiteApi site = AmigoRestApi.INSTANCE.getClient().create(SiteApi.class);
        // The fresh call comes first so a response is stored; the same request with the last
        // argument true is then answered from that store.
        ApiResult<JsonNode> fresh = await(site.getAppIndex(token, "0", false));
        ApiResult<JsonNode> cached = await(site.getAppIndex(token, "0", true));
        assertFalse(fresh.getFromCache());
        assertTrue(cached.getFromCache());
        // The cached answer must carry the same JSON as the fresh one, not just a cache flag.
        assertEquals(fresh.getData(), cached.getData());
    }
}
