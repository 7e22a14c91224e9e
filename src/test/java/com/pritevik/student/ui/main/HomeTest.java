/*
 * Drives MainActivity in Robolectric against a local server that TestServer.start launches once
 * per class, and checks the home feed, its paging, the cached splash ad and the update dialog.
 * Tests seed data through NoteApi calls or by editing the shared StubServer.settings() JSON, and
 * their finally blocks put empty values back so later tests do not see them. The helpers chain:
 * main builds and idles the activity, home waits for the HomeFragment's view, notes takes its
 * adapter, and indexOf with tap find a row, click it and read the Intent it started.
 */
package com.pritevik.student.ui.main;

import static com.pritevik.TestServer.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pritevik.TestServer;
import com.pritevik.amigodata.api.NoteApi;
import com.pritevik.amigodata.bean.Note;
import com.pritevik.amigodata.config.Constants;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.AmigoWebActivity;
import com.pritevik.student.ui.AppAdvertActivity;
import com.pritevik.student.ui.LoadingActivity;
import com.pritevik.student.ui.adapter.NoteAdapter;
import com.pritevik.student.ui.found.SpecialTopicListActivity;
import com.pritevik.student.ui.found.TopicCommentListActivity;
import com.pritevik.student.ui.found.TopicDetailActivity;
import com.pritevik.student.views.autoscroll.AutoScrollBanner;
import com.pritevik.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The home tab, the splash ad and the update offer, from MainActivity against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs once for the class, so every test talks to the same server and shares its accounts,
     * notes and settings.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** The home screen, once the home tab's first load (which starts half a second late) is asked for. */
    private static MainActivity main() {
        // setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper clock is paused, so it is advanced by a full second to run the delayed first
        // load that the fragment posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    private static HomeFragment home(MainActivity activity) {
        // Waits for the fragment's view as well as the fragment, because notes() calls getView()
        // and would fail on a null view.
        TestServer.idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeFragment && f.getView() != null) return true;
            }
            return false;
        });
        // Returns the first HomeFragment found; the AssertionError is reached only if none is
        // present.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        throw new AssertionError();
    }

    private static NoteAdapter notes(HomeFragment home) {
        // The adapter may still be empty here; callers poll its item count before reading rows.
        return (NoteAdapter) ((RecyclerView) home.getView().findViewById(R.id.recyclerView)).getAdapter();
    }

    /** Binds the row of position as the list does and taps it: the screen that it opens. */
    private static Intent tap(MainActivity activity, NoteAdapter adapter, int position) {
        // The list is used only as the parent for createViewHolder.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Creating the holder with the item's own view type gives the row layout and click
        // handling that the list would use for that note.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so each tap reads only the screen
        // it opened; it returns null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Linear scan that returns the first note of the type; a null id matches any note of that
     * type.
     */
    private static int indexOf(NoteAdapter adapter, String type, String id) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Note n = adapter.getItem(i);
            if (n.getType().equals(type) && (id == null || n.getId().equals(id))) return i;
        }
        throw new AssertionError("no item of type " + type);
    }

    @Test
    public void feedShowsTheServersItemsAndEachTypeOpensItsScreen() {
        // A new account supplies the token that the note and post calls need.
        String token = TestServer.signUp("Hana").getToken();
        NoteApi api = AmigoRestApi.INSTANCE.getClient().create(NoteApi.class);
        // nanoTime keeps the title unique, because the server's data is shared by every test in
        // the run.
        String title = "Cheap flats " + System.nanoTime();
        // ok() takes the response body, and the new topic's id is read from its "note" object.
        String topicId = ok(api.addNote(token, title, "3", "Share what you found", "")).get("note").get("id").asText();
        // The post belongs to the topic just created, and its content is sent as a JSON string.
        String postId = ok(api.addPost(token, topicId, "{\"text\":\"One near the station\"}")).get("post").get("id").asText();
        ObjectNode settings = StubServer.settings();
        // Jackson's putArray replaces any existing "subjects" field with a new array, so only this
        // subject is served.
        settings.putArray("subjects").addObject().put("id", "7").put("title", "Visas").put("banner", "");
        settings.putArray("services").addObject().put("id", "8").put("title", "Insurance").put("url", "http://127.0.0.1/insurance").put("banner", "");
        settings.putArray("marquee").addObject().put("id", "9").put("title", "Guide").put("url", "http://127.0.0.1/guide").put("banner", "").put("type", "3");
        try {
            MainActivity activity = main();
            HomeFragment home = home(activity);
            NoteAdapter adapter = notes(home);
            // The feed fills only after the server answers, so the test waits for a first item.
            TestServer.idleUntil(() -> adapter.getItemCount() > 0);
            assertEquals(android.view.View.VISIBLE, home.getView().findViewById(R.id.recyclerView).getVisibility());

            // Each of these blocks finds a row by note type and id, taps it and checks the screen
            // and extras it opened.
            int topic = indexOf(adapter, Note.TOPIC_TYPE, topicId);
            Intent intent = tap(activity, adapter, topic);
            assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(topicId, intent.getStringExtra(TopicDetailActivity.ARG_TOPIC_ID));

            intent = tap(activity, adapter, indexOf(adapter, Note.POST_TYPE, postId));
            assertEquals(TopicCommentListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(postId, intent.getStringExtra(TopicCommentListActivity.ARG_POST_ID));

            intent = tap(activity, adapter, indexOf(adapter, Note.SERVICE_TYPE, "8"));
            assertEquals(AmigoWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("http://127.0.0.1/insurance", intent.getStringExtra(AmigoWebActivity.EXTRA_URL));

            intent = tap(activity, adapter, indexOf(adapter, Note.SUBJECTS_TYPE, "7"));
            assertEquals(SpecialTopicListActivity.class.getName(), intent.getComponent().getClassName());
            // The extra keys are read through the Kotlin companion getters.
            assertEquals("7", intent.getStringExtra(SpecialTopicListActivity.Companion.getTOPIC_TYPE()));
            assertEquals("Visas", intent.getStringExtra(SpecialTopicListActivity.Companion.getTITLE()));

            // the banner above the list shows the server's marquee and routes by the same types
            TestServer.idleUntil(() -> activity.findViewById(R.id.banner_pager) != null
                    && ((ViewGroup) activity.findViewById(R.id.banner_pager)).getChildCount() > 0);
            // The banner has at least one child page after the wait, and the first page is the
            // only marquee item seeded.
            AutoScrollBanner banner = activity.findViewById(R.id.banner_pager);
            assertEquals("Guide", banner.getItemList().get(0).getTitle());
            banner.getChildAt(0).performClick();
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(AmigoWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("http://127.0.0.1/guide", intent.getStringExtra(AmigoWebActivity.EXTRA_URL));
        } finally {
            // putArray with nothing added leaves an empty array, which removes the seeded items
            // for later tests.
            settings.putArray("subjects");
            settings.putArray("services");
            settings.putArray("marquee");
        }
    }

    @Test
    public void nextPageAppendsAndRefreshStartsOver() {
        String token = TestServer.signUp("Hana").getToken();
        NoteApi api = AmigoRestApi.INSTANCE.getClient().create(NoteApi.class);
        // The loop runs pageSize + 1 times, so there are more topics than one page holds; with a
        // pageSize of 10 it adds "Topic 0" to "Topic 10".
        for (int i = 0; i <= Constants.DefaultValues.pageSize; i++) {
            ok(api.addNote(token, "Topic " + i, "1", "", ""));
        }
        // a subject takes a place on the first page, which still holds a page in all
        ObjectNode settings = StubServer.settings();
        settings.putArray("subjects").addObject().put("id", "7").put("title", "Visas").put("banner", "");
        try {
            MainActivity activity = main();
            HomeFragment home = home(activity);
            NoteAdapter adapter = notes(home);
            // Waits for exactly one page, with the subject counted in it.
            TestServer.idleUntil(() -> adapter.getItemCount() == Constants.DefaultValues.pageSize);
            // A copy of the first page, kept for comparison after later loads.
            List<Note> first = new ArrayList<>(adapter.getItems());

            // a full page keeps paging on; the next page goes on where the first ended
            RecyclerView list = home.getView().findViewById(R.id.recyclerView);
            // Paging stays on because the first page came back full.
            assertTrue(((com.pritevik.student.views.LoadMoreRecyclerview) list).isLoadingMoreEnabled());
            // Calls the load-more handler directly instead of scrolling the list.
            home.onLoadMore();
            TestServer.idleUntil(() -> adapter.getItemCount() > Constants.DefaultValues.pageSize);
            // An unchanged first item shows the next page was appended and did not replace the
            // list.
            assertEquals(first.get(0).getId(), adapter.getItem(0).getId());
            // The first item past the first page is expected to be "Topic 1".
            assertEquals("Topic 1", adapter.getItem(Constants.DefaultValues.pageSize).getTitle());

            // a refresh shows the first page alone again
            home.loadData(false);
            // The refresh waits for the count to fall back to one page, which shows the appended
            // items were dropped.
            TestServer.idleUntil(() -> adapter.getItemCount() == Constants.DefaultValues.pageSize);
            assertEquals(first.get(0).getId(), adapter.getItem(0).getId());
        } finally {
            // Resets the subjects to an empty array for later tests.
            settings.putArray("subjects");
        }
    }

    /**
     * The home screen caches the server's splash ad (an image at ad.png); the next start shows it
     * over the home screen: the ad screen that start opens.
     */
    private static Intent adShownAtNextStart() {
        // Starting the home screen triggers the ad request whose answer is cached.
        MainActivity activity = main();
        Context app = RuntimeEnvironment.getApplication();
        // The default "" keeps a missing key from matching, so the wait ends only once stored ad
        // JSON names ad.png.
        TestServer.idleUntil(() -> app.getSharedPreferences(Constants.PrefKeys.prefName, Context.MODE_PRIVATE)
                .getString(Constants.PrefKeys.advertJsonKey, "").contains("ad.png"));
        // The home screen is finished before LoadingActivity starts, so the second start reads the
        // cached ad.
        activity.finish();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent shown = null;
        // Drains every intent the loading screen started and keeps the last one for
        // AppAdvertActivity; the result stays null if none was started.
        for (Intent i; (i = shadowOf(loading).getNextStartedActivity()) != null; ) {
            if (AppAdvertActivity.class.getName().equals(i.getComponent().getClassName())) shown = i;
        }
        return shown;
    }

    @Test
    public void splashAdIsCachedShownAndSkipped() {
        // putObject replaces the whole "ad" object, so only these fields are served.
        ObjectNode ad = StubServer.settings().putObject("ad");
        ad.put("banner", "http://127.0.0.1/ad.png").put("time", "3").put("type", "1").put("cid", "42");
        try {
            Intent shown = adShownAtNextStart();
            AppAdvertActivity advert = Robolectric.buildActivity(AppAdvertActivity.class, shown).setup().get();
            TextView time = advert.findViewById(R.id.timeView);
            // The countdown text starts from the ad's "time" value, which is 3 here.
            assertTrue(time.getText().toString().startsWith("3"));

            // the image opens what the ad names
            advert.findViewById(R.id.bannerImage).performClick();
            Intent opened = shadowOf(advert).getNextStartedActivity();
            assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("42", opened.getStringExtra(TopicDetailActivity.ARG_TOPIC_ID));
            // Opening the named topic also finishes the ad screen.
            assertTrue(advert.isFinishing());

            // skip closes the ad at once
            advert = Robolectric.buildActivity(AppAdvertActivity.class, shown).setup().get();
            // The countdown view doubles as the skip button.
            advert.findViewById(R.id.timeView).performClick();
            assertTrue(advert.isFinishing());
            // Skipping starts no screen.
            assertNull(shadowOf(advert).getNextStartedActivity());
        } finally {
            // Leaves an empty "ad" object so later starts cache no ad.
            StubServer.settings().putObject("ad");
        }
    }

    @Test
    public void splashAdWithoutTimeCountsDownFromFive() {
        // The ad has no "time" field, so the screen is expected to fall back to a 5-second count.
        StubServer.settings().putObject("ad").put("banner", "http://127.0.0.1/ad.png").put("type", "1").put("cid", "42");
        try {
            AppAdvertActivity advert = Robolectric.buildActivity(AppAdvertActivity.class, adShownAtNextStart()).setup().get();
            assertTrue(((TextView) advert.findViewById(R.id.timeView)).getText().toString().startsWith("5"));
        } finally {
            StubServer.settings().putObject("ad");
        }
    }

    @Test
    public void updateIsOfferedOnlyWhenTheServerVersionDiffers() {
        // the same version as the app's (the server's first setting): no offer once the start-up
        // calls (version, then ad) are answered
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.PrefKeys.prefName, Context.MODE_PRIVATE);
        // Removing the key first means the wait below ends only on this start's write; commit()
        // writes synchronously.
        prefs.edit().remove(Constants.PrefKeys.advertJsonKey).commit();
        main();
        // The ad is cached after the version answer, so once it is stored any update dialog would
        // already be due.
        TestServer.idleUntil(() -> prefs.contains(Constants.PrefKeys.advertJsonKey));
        // An extra half second lets any posted dialog appear before the check.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());

        // The version settings are edited in place, so the next start reads "9.9".
        ObjectNode version = (ObjectNode) StubServer.settings().get("version");
        version.put("ver", "9.9").put("isForced", "1").put("desc", "Faster feed");
        try {
            main();
            TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(((MaterialDialog) dialog).getTitleView().getText().toString().contains("9.9"));
            // The dialog built for "isForced" "1" is expected to be non-cancelable.
            assertFalse("a forced update cannot be dismissed", shadowOf(dialog).isCancelable());
        } finally {
            // Restores the values the other tests expect.
            version.put("ver", "1.0").put("isForced", "0").put("desc", "");
        }
    }
}
