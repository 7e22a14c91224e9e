/*
 * Drives LoadingActivity under Robolectric with TestServer running, and checks where it routes on
 * start. Every case ends on MainActivity. A stored user token is first restored into
 * AmigoApplication's current user. A deep link of a known type also starts its target screen, and
 * the link's intent is taken before main's. An IM sign-in of the same account elsewhere clears the
 * session and offers login. The tests share the application singleton and Robolectric's
 * started-activity queue, and nextStarted removes one intent at a time, so assertions read intents
 * in the order they were started.
 */
package com.pritevik.student.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pritevik.TestServer;
import com.pritevik.amigodata.bean.Note;
import com.pritevik.amigodata.bean.User;
import com.pritevik.amigodata.config.Constants;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.service.AmigoService;
import com.pritevik.student.ui.found.TopicDetailActivity;
import com.pritevik.student.ui.main.LoginActivity;
import com.pritevik.student.ui.main.MainActivity;
import com.tencent.TIMManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: LoadingActivity routes to MainActivity, restoring a stored session first. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs once before any test, since the sign-ups and the session restore all call the server.
     */
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Removes and returns the oldest intent still queued on the shadow application, so two calls
     * in a row return two successive started activities; Robolectric returns null when the queue
     * is empty.
     */
    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void loggedOutStartOpensTheFourTabs() {
        // The intent is read right after setup with no wait, so with no stored token the route to
        // main is expected to be synchronous.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Main is built from the very intent LoadingActivity produced, so any extras it put there
        // reach the activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TabLayout tabs = activity.findViewById(R.id.mainTabs);
        String[] titles = new String[tabs.getTabCount()];
        // Tab text is a CharSequence; String.valueOf turns a missing title into "null", which
        // fails the comparison instead of throwing.
        for (int i = 0; i < titles.length; i++) titles[i] = String.valueOf(tabs.getTabAt(i).getText());
        // Titles must match the array resource k element for element and in order, so an extra,
        // missing or reordered tab fails; with no token the current user stays null.
        assertArrayEquals(app().getResources().getStringArray(R.array.k), titles);
        assertNull(AmigoApplication.Companion.getInstance().getCurrentUser());
    }

    @Test
    public void storedTokenRestoresTheSessionFirst() {
        // A token from a fresh server sign-up is stored before loading, so LoadingActivity finds
        // it and restores the user over the network.
        AmigoApplication.Companion.getInstance().setUserToken(TestServer.signUp("starter").getToken());
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // The restore is asynchronous, so the test waits until a current user is set before
        // checking its name.
        TestServer.idleUntil(() -> AmigoApplication.Companion.getInstance().getCurrentUser() != null);
        assertEquals("starter", AmigoApplication.Companion.getInstance().getCurrentUser().getUname());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A restored session also starts AmigoService, seen as the next service started on the
        // shadow application.
        assertEquals(AmigoService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void failedRestoreStillOpensMain() {
        // The server does not know this token, so the restore fails; main must open anyway and the
        // current user must stay null.
        AmigoApplication.Companion.getInstance().setUserToken("expired-token");
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // peekNextStartedActivity leaves the intent queued, so the nextStarted call below still
        // gets it.
        TestServer.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(AmigoApplication.Companion.getInstance().getCurrentUser());
    }

    @Test
    public void deepLinkOpensTheTopicAboveMain() {
        // Link with type 1 and id 42; the topic id is expected to reach TopicDetailActivity as the
        // string "42".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("amigo://open?type=1&id=42"));
        Robolectric.buildActivity(LoadingActivity.class, link).setup();
        // Both are started at once, the topic above the main screen
        Intent topic = nextStarted();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("42", topic.getStringExtra(TopicDetailActivity.ARG_TOPIC_ID));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void linkOfUnknownTypeOrWithoutDataStillOpensMain() {
        // Type 9 is expected to route nowhere special, and the second launch has ACTION_VIEW with
        // no data at all; each setup queues one main intent, consumed before the next launch.
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("amigo://open?type=9&id=42"));
        Robolectric.buildActivity(LoadingActivity.class, unknown).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void serviceLinkGivesTheTokenOnlyToTheAppsOwnPages() {
        String token = TestServer.signUp("linker").getToken();
        AmigoApplication.Companion.getInstance().setUserToken(token);
        // A page on Constants.ApiUrls.host receives the token; a page on any other host receives
        // null.
        assertEquals(token, serviceLinkToken(Constants.ApiUrls.host + "/home/index/service?id=3"));
        assertNull(serviceLinkToken("http://elsewhere.example/service?id=3"));
    }

    private static String serviceLinkToken(String url) {
        Uri link = new Uri.Builder().scheme("amigo").authority("open").appendQueryParameter("type", Note.SERVICE_TYPE)
                .appendQueryParameter("url", url).build();
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        TestServer.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent web = nextStarted();
        assertEquals(AmigoWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        return web.getStringExtra(AmigoWebActivity.EXTRA_TOKEN);
    }

    @Test
    public void signedInElsewhereOffersASignInThatOpens() throws Exception {
        User me = TestServer.signUp("twice");
        AmigoApplication.Companion.getInstance().setUserToken(me.getToken());
        AmigoApplication.Companion.getInstance().setTxUserToken(me.getTx_token());
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Waits until the IM client is logged in as this user's id; main is built only after that,
        // so it exists when the forced-offline event arrives.
        TestServer.idleUntil(() -> me.getId().equals(TIMManager.getInstance().getLoginUser()));
        Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        // the same account signs in to IM on another phone: this one is forced offline
        TestServer.post("im/login", "identifier", me.getId(), "usersig", me.getTx_token());
        // The server's IM login for the same identifier is expected to push a dialog, so the test
        // waits for one.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The session is already cleared while the dialog is up, before the user presses anything.
        assertEquals(app().getString(R.string.relogin_message), dialog.getContentView().getText().toString());
        assertNull(AmigoApplication.Companion.getInstance().getCurrentUser());
        // Only the positive action is exercised; it must start LoginActivity.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
