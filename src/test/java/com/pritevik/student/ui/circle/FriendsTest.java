/*
 * Exercises the social screens with pairs of freshly signed-up accounts. It covers finding people
 * and following them, the follower and following lists, the activity feed with its polled badge
 * and cursor paging, per-user feeds, blocking, and remarks. Server state is arranged directly
 * through API interfaces created from AmigoRestApi's client, using each account's token. The
 * screen under test is driven through Robolectric, with the viewing account set as
 * AmigoApplication's current user. Tests that depend on location give their two accounts a city
 * built from System.nanoTime, so only those two share it.
 */
package com.pritevik.student.ui.circle;

import static com.pritevik.TestServer.idleUntil;
import static com.pritevik.TestServer.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.pritevik.TestServer;
import com.pritevik.amigodata.api.FriendshipApi;
import com.pritevik.amigodata.api.NoteApi;
import com.pritevik.amigodata.api.UserApi;
import com.pritevik.amigodata.bean.Dynamic;
import com.pritevik.amigodata.bean.Friend;
import com.pritevik.amigodata.bean.User;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.amigodata.util.net.ApiResult;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.present.FollowPresenter;
import com.pritevik.student.region.SelectRegionActivity;
import com.pritevik.student.service.FeedCountTask;
import com.pritevik.student.ui.found.TopicDetailActivity;
import com.pritevik.student.ui.layout.menu.MenuLayout;
import com.pritevik.student.ui.main.MainActivity;
import com.pritevik.student.ui.user.FollowListActivity;
import com.pritevik.student.ui.user.FollowerListActivity;
import com.pritevik.student.ui.user.SuppleUserInfoActivity;
import com.pritevik.student.ui.user.UserDynamicListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

/**
 * The friends' jobs with two accounts on the server stand-in: find people and follow, the
 * followers and following lists, the activity feed and its badge, blocking and remarks.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Starts the server once for the whole class; every account and API call below depends on it.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Builds an implementation of the given API interface on the shared AmigoRestApi client, so
     * calls go to the same server as the app.
     */
    private static <T> T api(Class<T> type) {
        return AmigoRestApi.INSTANCE.getClient().create(type);
    }

    /** A new account, with a city and school of its own when city is given: its session user. */
    private static User account(String name, String city) throws Exception {
        // signUp yields the new account with its session token.
        User u = TestServer.signUp(name);
        // Without a city the bare sign-up user is returned, and that account has no place set.
        if (city == null) return u;
        java.util.Map<String, String> place = new java.util.HashMap<>();
        place.put("city", city);
        place.put("school", "1");
        // setInfo stores the city and a school of "1"; the "user" node of its result is mapped
        // with the app's own object mapper, so fields bind as the app binds them.
        User placed = AmigoRestApi.INSTANCE.createObjectMapper().treeToValue(ok(api(UserApi.class).setInfo(u.getToken(), place)).get("user"), User.class);
        // The mapped user is given the sign-up token, because callers pass getToken() of the
        // returned user to API calls and to signIn.
        placed.setToken(u.getToken());
        return placed;
    }

    /**
     * Blocks on the call, which single() requires to emit exactly one result; handleResult unwraps
     * it and the "list" array node is returned.
     */
    private static JsonNode list(Observable<ApiResult<JsonNode>> call) {
        return AmigoRestApi.INSTANCE.handleResult(call.toBlocking().single()).get("list");
    }

    /**
     * Only sets the application's current user; there is no network login, so API calls still need
     * the account's token.
     */
    private static void signIn(User user) {
        AmigoApplication.Companion.getInstance().setCurrentUser(user);
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        // setup runs create, start and resume, so the screen has begun its first load when
        // returned.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    private static List<String> friendIds(List<Friend> friends) {
        List<String> ids = new ArrayList<>();
        for (Friend f : friends) ids.add(f.getId());
        return ids;
    }

    /** The row of the list at position, laid out. */
    private static View row(Activity activity, int position) throws Exception {
        // There is no real window in Robolectric, so the list is measured and laid out by hand
        // into a 480 by 4000 area; the tall height lets many rows bind. The helper then waits
        // until the row at position has a view holder.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void benFindsAmyFollowsHerAndSheSeesHimAmongHerFollowers() throws Exception {
        // The nanoTime suffix makes the city unique to this test, so the people found nearby can
        // only be these two accounts.
        String city = "US_NY_" + System.nanoTime();
        User amy = account("amy", city);
        User ben = account("ben", city);
        signIn(ben);
        SeachFriendListActivity find = open(SeachFriendListActivity.class, new Intent());
        // same city and school: amy comes first among the people to meet
        idleUntil(() -> !find.getAdapter().getItems().isEmpty());
        // The first suggestion must be amy.
        assertEquals(amy.getId(), find.getAdapter().getItems().get(0).getUid());
        // The click on view fv of amy's row is expected to flip that item's collect field to "1"
        // once the server answers.
        row(find, 0).findViewById(R.id.fv).performClick();
        idleUntil(() -> "1".equals(find.getAdapter().getItems().get(0).getCollect()));

        // The viewer switches to amy before her followers screen opens, so the list is loaded as
        // her.
        signIn(amy);
        FollowerListActivity followers = open(FollowerListActivity.class,
                new Intent().putExtra(FollowerListActivity.ARG_UID, amy.getId()));
        idleUntil(() -> !followers.getFollowerAdapter().getItems().isEmpty());
        // Exactly one follower, ben, compared as a one-element list of ids.
        assertEquals(Collections.singletonList(ben.getId()), friendIds(followers.getFollowerAdapter().getItems()));
    }

    @Test
    public void amysNewTopicReachesBensBadgeAndFeedUntilHeOpensIt() throws Exception {
        User amy = account("amy", null);
        User ben = account("ben", null);
        // Ben follows amy through the API, so her topics count toward his feed badge.
        ok(api(FriendshipApi.class).follow(ben.getToken(), amy.getId()));
        signIn(ben);
        // Main is only created, not resumed; it serves as the task's context and holds the tab
        // whose title shows the badge.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        FeedCountTask task = new FeedCountTask(main);
        // A 50 ms interval keeps the wait short; restartPolling begins polling at that rate.
        task.setIntervalMillis(50);
        task.restartPolling();
        try {
            // The id of amy's new topic is kept, to match the intent opened from the feed below.
            String topicId = ok(api(NoteApi.class).addNote(amy.getToken(), "Flat to share", "3", "near campus", ""))
                    .get("note").get("id").asText();
            // One unseen topic gives a count of 1, shown as a "(1)" suffix on the third tab.
            idleUntil(() -> task.getFeedCount() == 1);
            assertTrue(tabTitle(main).endsWith("(1)"));

            DynamicListActivity feed = open(DynamicListActivity.class, new Intent());
            idleUntil(() -> !feed.getAdapter().getItems().isEmpty());
            Dynamic item = feed.getAdapter().getItems().get(0);
            assertEquals("Flat to share", item.getTitle1());
            assertEquals(amy.getId(), item.getUid());
            // a new topic opens that topic
            row(feed, 0).performClick();
            // The click must start TopicDetailActivity from the feed, carrying that topic's id.
            Intent opened = shadowOf(feed).getNextStartedActivity();
            assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(topicId, opened.getStringExtra(TopicDetailActivity.ARG_TOPIC_ID));

            // opening the feed moved the server's read mark past amy's topic
            idleUntil(() -> task.getFeedCount() == 0);
            // At zero the tab title carries no count at all, so no parenthesis remains.
            assertFalse(tabTitle(main).contains("("));
        } finally {
            // Polling is stopped even when an assertion fails, so it does not keep running after
            // the test.
            task.release();
        }
    }

    private static String tabTitle(MainActivity main) {
        // Tab index 2 of mainTabs is where the feed count appears.
        return ((android.support.design.widget.TabLayout) main.findViewById(R.id.mainTabs))
                .getTabAt(2).getText().toString();
    }

    @Test
    public void theFeedPagesByTheCtimeCursor() throws Exception {
        User amy = account("amy", null);
        User ben = account("ben", null);
        ok(api(FriendshipApi.class).follow(ben.getToken(), amy.getId()));
        // 21 topics is one more than the first page of 20, so exactly one topic is left for the
        // second page.
        for (int i = 0; i < 21; i++) ok(api(NoteApi.class).addNote(amy.getToken(), "Topic " + i, "3", "", ""));
        signIn(ben);
        DynamicListActivity feed = open(DynamicListActivity.class, new Intent());
        idleUntil(() -> feed.getAdapter().getItemCount() == 20);
        // Newest first: the last topic added, "Topic 20", heads the page.
        assertEquals("Topic 20", feed.getAdapter().getItem(0).getTitle1());
        // a full page leaves more to load; the next page starts below the last one shown
        assertEquals(feed.getAdapter().getItem(19).getCtime(), feed.getNextCursor());
        // Loading more asks for the page after the cursor; only the oldest topic remains, appended
        // at index 20.
        feed.onLoadMore();
        idleUntil(() -> feed.getAdapter().getItemCount() == 21);
        assertEquals("Topic 0", feed.getAdapter().getItem(20).getTitle1());
    }

    @Test
    public void aUsersOwnFeedHoldsOnlyWhatSheDid() throws Exception {
        User amy = account("amy", null);
        User ben = account("ben", null);
        // Both accounts post a topic, so amy's list must filter out ben's.
        ok(api(NoteApi.class).addNote(amy.getToken(), "Amy's topic", "3", "", ""));
        ok(api(NoteApi.class).addNote(ben.getToken(), "Ben's topic", "3", "", ""));
        signIn(ben);
        Intent intent = new Intent().putExtra(UserDynamicListActivity.Companion.getArgUid(), amy.getId())
                .putExtra(UserDynamicListActivity.Companion.getArgSex(), "2");
        UserDynamicListActivity own = open(UserDynamicListActivity.class, intent);
        idleUntil(() -> own.getAdapter().getItemCount() > 0);
        // Exactly one item: amy's own topic, with ben's excluded.
        assertEquals(1, own.getAdapter().getItemCount());
        assertEquals("Amy's topic", own.getAdapter().getItem(0).getTitle1());

        // ben's own list next shows his topic, not amy's kept from before
        UserDynamicListActivity bens = open(UserDynamicListActivity.class, new Intent()
                .putExtra(UserDynamicListActivity.Companion.getArgUid(), ben.getId())
                .putExtra(UserDynamicListActivity.Companion.getArgSex(), "1"));
        idleUntil(() -> bens.getAdapter().getItemCount() > 0);
        // The second screen must show ben's topic first.
        assertEquals("Ben's topic", bens.getAdapter().getItem(0).getTitle1());
    }

    @Test
    public void theBadgeIsPolledTwiceAsOftenOnWifi() {
        // Built on the application context; only the interval, chosen from the active network
        // type, is checked.
        FeedCountTask task = new FeedCountTask(RuntimeEnvironment.getApplication());
        try {
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The shadow reports an active Wi-Fi network and the connectivity broadcast is sent;
            // idling the main looper runs the receiver before the interval is read, giving 30000
            // ms.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            assertEquals(30000, task.getIntervalMillis());
            // Switching to mobile and broadcasting again doubles the interval to 60000 ms.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            assertEquals(60000, task.getIntervalMillis());
        } finally {
            // Releasing the task stops it even when an assertion fails.
            task.release();
        }
    }

    @Test
    public void followingTogglesInTheListAndUnfollowingAsksFirst() throws Exception {
        User amy = account("amy", null);
        User ben = account("ben", null);
        // Only ben follows amy, so in her followers list his row starts with collect "0".
        ok(api(FriendshipApi.class).follow(ben.getToken(), amy.getId()));
        signIn(amy);
        FollowerListActivity followers = open(FollowerListActivity.class,
                new Intent().putExtra(FollowerListActivity.ARG_UID, amy.getId()));
        idleUntil(() -> !followers.getFollowerAdapter().getItems().isEmpty());
        // benRow is the adapter's own item, so the waits below see updates made to it in place.
        Friend benRow = followers.getFollowerAdapter().getItems().get(0);
        assertEquals("0", benRow.getCollect());

        // The click on view fv is expected to set collect to "1" on that same item.
        row(followers, 0).findViewById(R.id.fv).performClick();
        idleUntil(() -> "1".equals(benRow.getCollect()));

        // unfollowing is confirmed in a dialog first
        followers.getPresenter().follow(ben.getId(), true);
        // follow with true shows a confirmation; pressing its positive button is what sends the
        // request.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> "0".equals(benRow.getCollect()));
        // After the second follow is undone, amy follows nobody on the server.
        assertEquals(0, list(api(FriendshipApi.class).getFollows(amy.getToken(), amy.getId(), false)).size());
    }

    @Test
    public void aBlockedUserIsHiddenUntilUnblocked() throws Exception {
        String city = "US_CA_" + System.nanoTime();
        User amy = account("amy", city);
        User ben = account("ben", city);
        ok(api(FriendshipApi.class).follow(ben.getToken(), amy.getId()));
        signIn(ben);
        SeachFriendListActivity find = open(SeachFriendListActivity.class, new Intent());
        idleUntil(() -> !find.getAdapter().getItems().isEmpty());
        assertEquals(amy.getId(), find.getAdapter().getItems().get(0).getUid());

        // A separate presenter attached to the search screen; its callback gets true after a block
        // and false after an unblock. It returns Unit because the callback is a Kotlin function
        // type.
        FollowPresenter block = new FollowPresenter();
        List<Boolean> results = new ArrayList<>();
        block.setResultCallback(blocked -> {
            results.add(blocked);
            return kotlin.Unit.INSTANCE;
        });
        block.attach(find);
        block.block(amy.getId());
        // One callback per call, so the count tells when each request has finished.
        idleUntil(() -> results.size() == 1);
        assertTrue(results.get(0));
        // The refresh runs with false, and the wait accepts either an empty list or a different
        // person first.
        find.onRefreshRequested(false);
        idleUntil(() -> find.getAdapter().getItems().isEmpty()
                || !amy.getId().equals(find.getAdapter().getItems().get(0).getUid()));
        // blocking also ended ben's following of amy
        assertEquals(0, list(api(FriendshipApi.class).getFollowers(amy.getToken(), amy.getId(), false)).size());

        // Unblocking must make amy first again after a refresh; the block is not kept.
        block.unblock(amy.getId());
        idleUntil(() -> results.size() == 2);
        assertFalse(results.get(1));
        find.onRefreshRequested(false);
        idleUntil(() -> !find.getAdapter().getItems().isEmpty()
                && amy.getId().equals(find.getAdapter().getItems().get(0).getUid()));
    }

    @Test
    public void aRemarkShowsInTheFollowingList() throws Exception {
        User amy = account("amy", null);
        User ben = account("ben", null);
        ok(api(FriendshipApi.class).follow(ben.getToken(), amy.getId()));
        // The remark is set through TestServer's user store and awaited, so it exists before the
        // list loads.
        TestServer.await(TestServer.users().setRemark(ben.getToken(), amy.getId(), "Amy from class"));
        signIn(ben);
        FollowListActivity following = open(FollowListActivity.class,
                new Intent().putExtra(FollowerListActivity.ARG_UID, ben.getId()));
        idleUntil(() -> !following.getFollowerAdapter().getItems().isEmpty());
        assertEquals(amy.getId(), following.getFollowerAdapter().getItems().get(0).getId());
        // View h_ of amy's row must read the remark wrapped in parentheses.
        assertEquals("(Amy from class)", ((TextView) row(following, 0).findViewById(R.id.h_)).getText().toString());
    }

    @Test
    public void withoutCityAndSchoolFindingPeopleAsksForThemFirst() throws Exception {
        // cat has no city or school, so the search cannot suggest anyone yet.
        User cat = account("cat", null);
        signIn(cat);
        SeachFriendListActivity find = open(SeachFriendListActivity.class, new Intent());
        // The search shows a dialog instead of results, and its list stays empty.
        idleUntil(() -> find.getDialog().isShowing());
        assertTrue(find.getAdapter().getItems().isEmpty());
        // The click on view lp in that dialog must start SuppleUserInfoActivity for a result.
        find.getDialog().findViewById(R.id.lp).performClick();
        Intent started = shadowOf(find).getNextStartedActivityForResult().intent;
        assertEquals(SuppleUserInfoActivity.class.getName(), started.getComponent().getClassName());

        SuppleUserInfoActivity supple = open(SuppleUserInfoActivity.class, started);
        // The picker's result: a display name and the region value "US_NY" under
        // SelectRegionActivity's keys.
        Intent region = new Intent()
                .putExtra(SelectRegionActivity.Companion.getSelectedRegionKey(), "New York")
                .putExtra(SelectRegionActivity.Companion.getSelectRegionValueKey(), "US_NY");
        // ITEM_ONE_ID starts SelectRegionActivity for a result; receiveResult delivers the
        // prepared region as if the user had picked it.
        supple.findViewById(MenuLayout.ITEM_ONE_ID).performClick();
        Intent pick = shadowOf(supple).getNextStartedActivityForResult().intent;
        assertEquals(SelectRegionActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(supple).receiveResult(pick, Activity.RESULT_OK, region);
        // The current user's city becomes the region value, not the display name.
        idleUntil(() -> "US_NY".equals(AmigoApplication.Companion.getInstance().getCurrentUser().getCity()));
    }
}
