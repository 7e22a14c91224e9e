/*
 * Drives the student app's screens in Robolectric against a local test server that is seeded once
 * from a JSON file, and asserts what each screen shows and what it sends. Helpers sign in fresh
 * accounts, build activities, follow each started intent into the next activity and hand finished
 * results back. They also flatten row views into "|"-joined text so a whole row can be compared as
 * one string. Loads finish asynchronously, so every check waits on a condition with
 * TestServer.idleUntil. Tests that swap a seeded list through StubServer.settings() put the seeded
 * list back in a finally block so later tests see the seed again.
 */
package com.pritevik.student.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pritevik.TestServer;
import com.pritevik.galleryamigo.SelectPhotoActivity;
import com.pritevik.galleryamigo.model.PhotoInfo;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.EditPropertyActivity;
import com.pritevik.student.ui.HomeActivity;
import com.pritevik.student.ui.MutiEditPropertyActivity;
import com.pritevik.student.ui.infor.AbordStepListActivity;
import com.pritevik.student.ui.infor.CollectArticleViewContainer;
import com.pritevik.student.ui.infor.ConsultantCommentListActvitiy;
import com.pritevik.student.ui.infor.LookUpConsultantActivity;
import com.pritevik.student.ui.infor.MyCollectActivity;
import com.pritevik.student.ui.infor.PropertyInforActivity;
import com.pritevik.student.ui.infor.StudentModifyPasswordActivity;
import com.pritevik.student.ui.login.LoginActivity;
import com.pritevik.student.ui.main.ArticleDetailActvity;
import com.pritevik.student.ui.main.ArticleListViewContainer;
import com.pritevik.student.ui.main.ConsultantConditionViewContainer;
import com.pritevik.student.ui.main.ConsultantListViewContainer;
import com.pritevik.student.ui.region.SelectRegionActivity;
import com.pritevik.student.ui.services.CreateServiceActivity;
import com.pritevik.stubserver.StubServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvavex.base.api.AccountApi;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.ArticleApi;
import com.zenvavex.base.api.ConsultantApi;
import com.zenvavex.base.bean.Photo;
import com.zenvavex.base.bean.StudyStep;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.PerefenceKey;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.photo.ClipPicActivity;
import com.zenvavex.base.photo.PhotoPreviewActivity;
import com.zenvavex.base.view.LoadMoreRecyclerView;
import com.ralvarex.preference.SharedPreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The other version from its home (HomeActivity) or the screen that opens each job:
 * consultants, a consultant's page and comments, articles, the collections, the study steps and
 * the old profile editor, against the server stand-in with its seed (seed/consultants.json).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultantJobsTest {

    /**
     * Runs once, before any test, so every test shares one server and one seed. getResource
     * returns null when the seed file is not on the test classpath, and startup then fails with a
     * NullPointerException.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
        StubServer.seed(ConsultantJobsTest.class.getResource("/seed/consultants.json").getPath());
    }

    /**
     * A new account (password "secret1"), signed in as the old sign-in screen does it: login/login,
     * then the session keeps the user and the account (login and password) that signed in.
     */
    private static User signIn(String name) {
        // Eight characters of a random UUID make each call a new login, so tests that share the
        // server never collide on an account.
        String login = "b" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        TestServer.signUp(name, login);
        User user = login(login, "secret1");
        // The user from login is given its email and password here, because saveAccount stores the
        // account from these fields and later checks compare against that stored password, such as
        // the old-password check in the password test.
        user.email = login;
        user.pwd = "secret1";
        // Both are saved on the application context, so every activity built after this call sees
        // the signed-in user.
        UserSession.saveUser(RuntimeEnvironment.getApplication(), user);
        UserSession.saveAccount(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** The user that login/login gives for the account (as the old account presenter reads it). */
    private static User login(String login, String password) {
        // parseResponse turns the server's reply into the JSON string or into an error, and
        // toBlocking().single() waits for that one value. A refused login therefore surfaces as a
        // RuntimeException carrying the server's message, which the password test relies on.
        String json = ApiClient.getRestAdapter().create(AccountApi.class).login(login, password, "1", "", "")
                .flatMap(ApiClient.parseResponse()).toBlocking().single();
        try {
            // path() yields a missing node instead of null when "user" is absent, so the parse
            // step is still reached.
            return ResponseParser.toBean(new ObjectMapper().readTree(json).path("user"), User.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The other version's home on the given tab. */
    private static HomeActivity home(int tab) {
        // setup() takes the activity through create, start and resume, so its pager exists before
        // the tab is selected.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(tab);
        // The condition is already true, so this returns as soon as idleUntil first checks it.
        TestServer.idleUntil(() -> true);
        return home;
    }

    /** The pager's page of that type. */
    private static <T extends View> T page(Activity screen, Class<T> type) {
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Only pages the pager has already attached are searched, so a page that is not yet
        // created ends in the AssertionError below.
        for (int i = 0; i < pager.getChildCount(); i++) if (type.isInstance(pager.getChildAt(i))) return type.cast(pager.getChildAt(i));
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The screen that the given one started last, started with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once. It returns null when nothing was started, and the next line then
        // fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result to the screen that started it for a result. */
    private static void returnResult(Activity from, Activity to) {
        // A result exists only after the screen has called finish(), so this guards against
        // handing back an unset result.
        assertTrue(from.isFinishing());
        // The finished screen's own intent is passed as the request, and the shadow matches it to
        // the request code `to` used when starting it. This works because next() built `from` with
        // that same intent.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The shown texts of each row of a list, a row's texts joined by "|". */
    private static List<String> rows(ViewGroup list) {
        // Only attached children are read, so rows a RecyclerView has scrolled away or not yet
        // bound are not in the list.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    private static String texts(View view) {
        // A view that is INVISIBLE or GONE adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Any TextView subclass (EditText, CheckBox, button) is a leaf. Its text is trimmed and
        // followed by "|", so an empty text still adds "|". For example, "University of
        // Auckland||" is a row whose second text view is empty.
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim() + "|";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            // Children are visited depth first in layout order, so the joined texts follow the
            // on-screen order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // valueOf turns a missing toast (null) into the string "null", so the equals checks inside
        // wait conditions keep returning false instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static User extraConsultant(Intent intent) {
        return intent.getParcelableExtra(LookUpConsultantActivity.CONSULTANT_EXTRA);
    }

    /** Opens the home's filter sheet, once it shows its conditions. */
    private static ConsultantConditionViewContainer openFilter(HomeActivity home) {
        // A RoboMenuItem with the filter menu id stands in for tapping the toolbar item.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.group_menu));
        assertTrue(home.getSweetSheet().isShowing());
        // The sheet has no id of its own here, so it is reached as the parent of its "all" option.
        ConsultantConditionViewContainer sheet = (ConsultantConditionViewContainer) home.findViewById(R.id.all_option).getParent();
        RecyclerView conditions = sheet.findViewById(R.id.recycler_view);
        // shown: the divider and the schools' letter headers are on
        TestServer.idleUntil(() -> conditions.getItemDecorationCount() == 2 && conditions.getChildCount() == 6);
        return sheet;
    }

    @Test
    public void consultantsTabListsFiltersAndOpensAConsultant() {
        // Tab index 1 is the consultant list, and the list waits for all three seeded consultants.
        HomeActivity home = home(1);
        RecyclerView list = home.findViewById(R.id.frame_consultant_list).findViewById(R.id.recycler_view);
        TestServer.idleUntil(() -> list.getChildCount() == 3);
        assertEquals("Alice Chen|University of Melbourne|Applications · Visa|", rows(list).get(0));

        // the schools, by pinyin: pick one and confirm
        ConsultantConditionViewContainer sheet = openFilter(home);
        RecyclerView conditions = sheet.findViewById(R.id.recycler_view);
        assertEquals("University of Auckland||", rows(conditions).get(0));
        assertEquals("University of Sydney||", rows(conditions).get(4));
        // Tapping the fifth school toggles its checkbox, and confirm both closes the sheet and
        // reloads the list with that school.
        conditions.getChildAt(4).performClick();
        sheet.findViewById(R.id.confirm_button).performClick();
        assertFalse(home.getSweetSheet().isShowing());
        TestServer.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("Ben Li|University of Sydney|Housing|", rows(list).get(0));

        // opened again it shows the choice, and one tap takes it back
        openFilter(home);
        // The same RecyclerView is reused when the sheet reopens, and its fifth row is still
        // checked from the earlier choice.
        assertTrue(((CheckBox) conditions.getChildAt(4).findViewById(R.id.checkbox)).isChecked());
        conditions.getChildAt(4).performClick();
        // The uncheck is awaited before confirming, so confirm sends the cleared choice and the
        // list grows back to three.
        TestServer.idleUntil(() -> !((CheckBox) conditions.getChildAt(4).findViewById(R.id.checkbox)).isChecked());
        sheet.findViewById(R.id.confirm_button).performClick();
        TestServer.idleUntil(() -> list.getChildCount() == 3);

        // the majors, the other way to filter
        openFilter(home);
        // Switching to majors replaces the rows in the same RecyclerView with three major rows,
        // and the third one is picked.
        sheet.findViewById(R.id.major_tab).performClick();
        TestServer.idleUntil(() -> conditions.getChildCount() == 3);
        conditions.getChildAt(2).performClick();
        sheet.findViewById(R.id.confirm_button).performClick();
        // Both the size and the first row are checked, because a single row from an earlier filter
        // would otherwise pass.
        TestServer.idleUntil(() -> rows(list).size() == 1 && rows(list).get(0).startsWith("Cathy Wu"));

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(LookUpConsultantActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped row passes its consultant as a parcelable extra, and its uid matches the
        // consultant the major filter left.
        assertEquals("9003", extraConsultant(opened).uid);
    }

    @Test
    public void filterSheetTakesTapsBeforeItsConditionsCome() {
        // nothing cached: the tabs are tapped while the conditions are asked for
        HomeActivity home = home(1);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.group_menu));
        ConsultantConditionViewContainer sheet = (ConsultantConditionViewContainer) home.findViewById(R.id.all_option).getParent();
        // Both tabs are tapped before any conditions arrive, ending on schools, and the wait below
        // shows the schools list still fills in.
        sheet.findViewById(R.id.major_tab).performClick();
        sheet.findViewById(R.id.school_tab).performClick();
        RecyclerView conditions = sheet.findViewById(R.id.recycler_view);
        TestServer.idleUntil(() -> conditions.getItemDecorationCount() == 2 && conditions.getChildCount() == 6);
        conditions.getChildAt(4).performClick();
        sheet.findViewById(R.id.confirm_button).performClick();

        // started again with that choice kept: "all" takes it back before the conditions show
        HomeActivity again = home(1);
        again.onOptionsItemSelected(new RoboMenuItem(R.id.group_menu));
        ConsultantConditionViewContainer kept = (ConsultantConditionViewContainer) again.findViewById(R.id.all_option).getParent();
        // "All" is tapped before the conditions load, and once they show, the fifth school's
        // checkbox must be unchecked.
        kept.findViewById(R.id.all_option).performClick();
        RecyclerView shown = kept.findViewById(R.id.recycler_view);
        TestServer.idleUntil(() -> shown.getItemDecorationCount() == 2 && shown.getChildCount() == 6);
        assertFalse(((CheckBox) shown.getChildAt(4).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void consultantListPagesUntilAnEmptyPageAndRefreshStartsAgain() {
        // settings() is mutated in place, so the seeded list is kept here and put back in the
        // finally block.
        ObjectNode settings = StubServer.settings();
        ArrayNode seeded = (ArrayNode) settings.get("consultants");
        ArrayNode many = new ObjectMapper().createArrayNode();
        // Forty consultants, ids 8001 to 8040, all with school "1", fill exactly two pages of
        // twenty.
        for (int i = 1; i <= 40; i++) many.addObject().put("id", "" + (8000 + i)).put("uname", "Consultant " + i).put("school", "1");
        settings.set("consultants", many);
        try {
            HomeActivity home = home(1);
            ConsultantListViewContainer page = home.findViewById(R.id.frame_consultant_list);
            LoadMoreRecyclerView list = page.findViewById(R.id.recycler_view);
            TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 20);
            // Scrolling far past the end reaches the list's last row, which asks for the next
            // page: 20 rows become 40.
            list.scrollBy(0, 100000);
            TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 40);
            // a full page: the end asks once more, and the empty page ends the load
            list.scrollBy(0, 100000);
            // The second page was full, so reaching the end asks for a third page. Right after the
            // scroll the list reports it is loading.
            assertTrue(list.isLoadingMore());
            TestServer.idleUntil(() -> !list.isLoadingMore());
            // The third page is empty, so loading stops with the count unchanged at 40.
            assertEquals(40, list.getAdapter().getItemCount());

            // A refresh starts again from page one: the count drops back to 20 and the first row
            // is consultant 1, not an appended copy.
            page.onRefresh();
            TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 20);
            assertTrue(rows(list).get(0).startsWith("Consultant 1|"));
        } finally {
            settings.set("consultants", seeded);
        }
    }

    @Test
    public void consultantPageShowsInfoLogsPhotosAndFollows() throws Exception {
        // Following needs a session, so an account is signed in before the page opens.
        signIn("Student B2");
        // Only uid and uname are passed; the rest of the page is loaded from the server for uid
        // 9001.
        User row = new User();
        row.uid = "9001";
        row.uname = "Alice Chen";
        LookUpConsultantActivity screen = Robolectric.buildActivity(LookUpConsultantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LookUpConsultantActivity.class)
                        .putExtra(LookUpConsultantActivity.CONSULTANT_EXTRA, row)
                        .putExtra(LookUpConsultantActivity.DRAWING_START_LOCATION_EXTRA, new int[]{100, 200})).setup().get();
        // The content text is the last thing to fill in, so waiting on it makes the following
        // reads see loaded data.
        TestServer.idleUntil(() -> text(screen, R.id.textview_content).length() > 0);
        assertEquals("Master's student in Melbourne, happy to help with applications.", text(screen, R.id.textview_intro));
        assertEquals("Applications|Visa|", texts(screen.findViewById(R.id.target_container)));
        // the mean of the rounded mean scores 5, 5 and 4
        assertEquals(4f, ((RatingBar) screen.findViewById(R.id.rating_bar)).getRating(), 0f);
        assertEquals("I came to Melbourne in 2016. Ask me about computer science.", text(screen, R.id.textview_content).trim());
        assertEquals("墨尔本大学|Master · Computer Science|2016-02|", rows(screen.findViewById(R.id.frame_study_log)).get(0));

        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView photos = screen.findViewById(R.id.recyclerview_photos);
        TestServer.idleUntil(() -> photos.getChildCount() == 2);
        photos.getChildAt(1).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the tapped index (1) and the full photo list, and photo 1's original
        // URL ends in the consultant's library path.
        assertEquals(1, preview.getIntExtra("arg_index", -1));
        ArrayList<Photo> shown = preview.getParcelableArrayListExtra("datas_bean");
        assertTrue(shown.get(1).original.endsWith("/amigo/consultants/9001/library.jpg"));

        // Every non-digit is stripped, so the count text with its suffix yields just the number of
        // followers.
        int followers = Integer.parseInt(text(screen, R.id.attention_count_switcher).replaceAll("\\D", ""));
        // The icon toggles: the first tap follows and the count rises by one, and the second tap
        // unfollows and restores it.
        screen.findViewById(R.id.attention_icon).performClick();
        TestServer.idleUntil(() -> toast().equals("followed"));
        assertEquals((followers + 1) + "人关注", text(screen, R.id.attention_count_switcher));
        screen.findViewById(R.id.attention_icon).performClick();
        TestServer.idleUntil(() -> toast().equals("no longer followed"));
        assertEquals(followers + "人关注", text(screen, R.id.attention_count_switcher));

        screen.findViewById(R.id.create_service_button).performClick();
        Intent service = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateServiceActivity.class.getName(), service.getComponent().getClassName());
        // The service screen receives the whole consultant as a parcelable User under "arg_c_uid".
        assertEquals("Alice Chen", ((User) service.getParcelableExtra("arg_c_uid")).uname);
    }

    @Test
    public void consultantCommentsShowTheMeanScoresAndEachRating() {
        ConsultantCommentListActvitiy screen = Robolectric.buildActivity(ConsultantCommentListActvitiy.class,
                new Intent(RuntimeEnvironment.getApplication(), ConsultantCommentListActvitiy.class)
                        .putExtra(ConsultantCommentListActvitiy.ARG_CONSULTANT_ID_KEY, "9001")).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Three rows: a header with the consultant's mean scores, then one row for each of the two
        // comments.
        TestServer.idleUntil(() -> list.getChildCount() == 3);
        List<String> rows = rows(list);
        // Each mean is over both comments. For the first score, (4.0 + 5.0) / 2 gives 4.5 from the
        // two comment rows below.
        assertEquals("服务质量|4.5|服务态度|5.0|响应速度|3.5|", rows.get(0));
        // The row is passed as the assertion message, so a failure prints the row as it was shown.
        assertTrue(rows.get(1), rows.get(1).startsWith("Zhao Lei|服务质量|4.0|服务态度|5.0|响应速度|3.0|Good advice on the visa.|"));
        assertTrue(rows.get(2), rows.get(2).startsWith("Wang Fang|服务质量|5.0|"));
    }

    @Test
    public void articlesTabOpensAnArticleToPraiseCollectAndShare() {
        // Tab index 2 is the article list, found by page type because its position among the
        // pager's children is not fixed.
        HomeActivity home = home(2);
        RecyclerView list = page(home, ArticleListViewContainer.class).findViewById(R.id.recycler_view);
        TestServer.idleUntil(() -> list.getChildCount() == 2);
        assertTrue(rows(list).get(0).startsWith("Renting your first flat in Sydney|"));
        list.getChildAt(1).performClick();
        // Tapping the second article starts the detail screen, and next() builds it with the
        // intent the list sent.
        ArticleDetailActvity article = next(home, ArticleDetailActvity.class);
        TestServer.idleUntil(() -> text(article, R.id.textview_counts).length() > 0);
        // The regex keeps only its group, the number after the first label. Text in any other
        // shape comes back whole and parseInt throws.
        int reads = Integer.parseInt(text(article, R.id.textview_counts).replaceAll("阅读 (\\d+) · 赞 \\d+", "$1"));
        assertEquals("Ten things to pack for Melbourne", text(article, R.id.textview_title));
        assertEquals("Amigo editors", text(article, R.id.author_name));
        assertEquals("Melbourne has four seasons in one day: bring layers.|A warm coat|Adapters for Australian plugs are cheaper at home.|",
                texts(article.findViewById(R.id.content_layout)));
        assertEquals("Alice Chen|Applications|Visa|Cathy Wu|Visa|", texts(article.findViewById(R.id.consultants_layout)));
        ((ViewGroup) article.findViewById(R.id.consultants_layout)).getChildAt(1).performClick();
        assertEquals("9003", extraConsultant(shadowOf(article).getNextStartedActivity()).uid);

        // Signing in after the article is open still works, because the session is read when
        // praise or collect is tapped.
        signIn("Student B3");
        article.onOptionsItemSelected(new RoboMenuItem(R.id.attention_menu));
        TestServer.idleUntil(() -> toast().equals("praised"));
        // Praise changes only the second count, to 9; the read count parsed earlier stays the
        // same.
        assertEquals("阅读 " + reads + " · 赞 9", text(article, R.id.textview_counts));
        article.onOptionsItemSelected(new RoboMenuItem(R.id.collect_menu));
        TestServer.idleUntil(() -> toast().equals("collected"));

        // sentRequests is static and shared by every test, so it is cleared before the share to
        // count only this request.
        WXAPIFactory.sentRequests.clear();
        article.onOptionsItemSelected(new RoboMenuItem(R.id.share_menu));
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView() != null);
        RecyclerView targets = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's list is measured and laid out by hand at 480 wide, so the adapter binds
        // rows and position 1 has a holder to click.
        targets.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        targets.layout(0, 0, 480, 800);
        targets.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestServer.idleUntil(() -> WXAPIFactory.sentRequests.size() == 1);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        // Target 1 shares to the timeline scene, carrying the article's title, its first paragraph
        // as description and its web page URL.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Ten things to pack for Melbourne", req.message.title);
        assertEquals("Melbourne has four seasons in one day: bring layers.", req.message.description);
        assertEquals("https://articles.example/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void praiseAndCollectAskToSignInAndAPraiseCountsOnce() {
        // The same intent is reused below, so the second screen opens the same article "2".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActvity.class).putExtra(ArticleDetailActvity.ARG_ARTICLE, "2");
        ArticleDetailActvity article = Robolectric.buildActivity(ArticleDetailActvity.class, open).setup().get();
        TestServer.idleUntil(() -> text(article, R.id.textview_counts).length() > 0);
        // With no session, praise and collect each start the login screen instead of calling the
        // server.
        article.onOptionsItemSelected(new RoboMenuItem(R.id.attention_menu));
        assertEquals(LoginActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
        article.onOptionsItemSelected(new RoboMenuItem(R.id.collect_menu));
        assertEquals(LoginActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

        signIn("Student B8");
        article.onOptionsItemSelected(new RoboMenuItem(R.id.attention_menu));
        TestServer.idleUntil(() -> toast().equals("praised"));
        // Everything up to and including the praise label is dropped, leaving just the praise
        // count.
        String praised = text(article, R.id.textview_counts).replaceAll(".*赞 ", "");
        article.onOptionsItemSelected(new RoboMenuItem(R.id.collect_menu));
        TestServer.idleUntil(() -> toast().equals("collected"));

        // opened again: praised already (a second praise sends nothing), collected (collect again takes it out)
        ArticleDetailActvity again = Robolectric.buildActivity(ArticleDetailActvity.class, open).setup().get();
        TestServer.idleUntil(() -> text(again, R.id.textview_counts).length() > 0);
        assertEquals(praised, text(again, R.id.textview_counts).replaceAll(".*赞 ", ""));
        // Toasts are reset so the count below covers only this screen's two taps.
        ShadowToast.reset();
        // The article comes back already praised, so this second praise sends nothing and shows no
        // toast. Only the collect tap, which takes the article out of the collection, shows a
        // toast.
        again.onOptionsItemSelected(new RoboMenuItem(R.id.attention_menu));
        again.onOptionsItemSelected(new RoboMenuItem(R.id.collect_menu));
        TestServer.idleUntil(() -> toast().equals("no longer collected"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(praised, text(again, R.id.textview_counts).replaceAll(".*赞 ", ""));
    }

    @Test
    public void praiseAndShareOfAnArticleNotFoundDoNothing() {
        // "999" is not in the seed, so the detail load ends with the not-found toast.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActvity.class).putExtra(ArticleDetailActvity.ARG_ARTICLE, "999");
        ArticleDetailActvity article = Robolectric.buildActivity(ArticleDetailActvity.class, open).setup().get();
        TestServer.idleUntil(() -> toast().startsWith("article not found"));
        article.onOptionsItemSelected(new RoboMenuItem(R.id.attention_menu));
        article.onOptionsItemSelected(new RoboMenuItem(R.id.share_menu));
        // Neither tap starts another screen once the article failed to load.
        assertNull(shadowOf(article).getNextStartedActivity());
    }

    @Test
    public void articleListAppendsTheNextPage() {
        ObjectNode settings = StubServer.settings();
        ArrayNode seeded = (ArrayNode) settings.get("articles");
        ArrayNode many = new ObjectMapper().createArrayNode();
        // Twenty-five articles, ids 501 to 525, with ctime rising by one, so Article 25 is the
        // newest and Article 1 the oldest.
        for (int i = 1; i <= 25; i++) many.addObject().put("id", "" + (500 + i)).put("title", "Article " + i).put("ctime", "" + (1600000000 + i));
        settings.set("articles", many);
        try {
            HomeActivity home = home(2);
            RecyclerView list = page(home, ArticleListViewContainer.class).findViewById(R.id.recycler_view);
            // The first page is twenty rows, and scrolling to the end appends the remaining five.
            TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 20);
            list.scrollBy(0, 100000);
            TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 25);
            list.scrollBy(0, 100000);
            // The last row is Article 1, the oldest, so the list runs newest first and the final
            // scroll added nothing after it.
            TestServer.idleUntil(() -> rows(list).get(rows(list).size() - 1).startsWith("Article 1|"));
        } finally {
            settings.set("articles", seeded);
        }
    }

    @Test
    public void collectionsListWhatTheUserFollowedAndCollected() {
        User me = signIn("Student B4");
        ConsultantApi consultants = ApiClient.getRestAdapter().create(ConsultantApi.class);
        ArticleApi articles = ApiClient.getRestAdapter().create(ArticleApi.class);
        // Follows and collects go straight through the API with the token, skipping the screens,
        // and in a set order: 9002 then 9001, and article 1 then article 2.
        for (String uid : new String[]{"9002", "9001"}) consultants.collect(me.token, uid).toBlocking().single();
        for (String id : new String[]{"1", "2"}) articles.collect(me.token, id).toBlocking().single();

        // Tab index 3 is the signed-in user's own page, with the collections and profile rows.
        HomeActivity home = home(3);
        home.findViewById(R.id.collect_item).performClick();
        MyCollectActivity collections = next(home, MyCollectActivity.class);
        RecyclerView followed = collections.findViewById(R.id.recycler_view);
        TestServer.idleUntil(() -> followed.getChildCount() == 2);
        assertEquals("Ben Li|University of Sydney|Housing|", rows(followed).get(0));
        // The followed consultants come back in the order they were followed, and tapping row 1
        // opens uid 9001.
        assertEquals("Alice Chen|University of Melbourne|Applications · Visa|", rows(followed).get(1));
        followed.getChildAt(1).performClick();
        assertEquals("9001", extraConsultant(shadowOf(collections).getNextStartedActivity()).uid);

        ((ViewPager) collections.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 of the collections screen lists the collected articles, again in collection
        // order, so row 1 opens article "2".
        RecyclerView collected = page(collections, CollectArticleViewContainer.class).findViewById(R.id.recycler_view);
        TestServer.idleUntil(() -> collected.getChildCount() == 2);
        assertTrue(rows(collected).get(0).startsWith("Ten things to pack for Melbourne|"));
        collected.getChildAt(1).performClick();
        assertEquals("2", shadowOf(collections).getNextStartedActivity().getStringExtra(ArticleDetailActvity.ARG_ARTICLE));
    }

    @Test
    public void studyStepsListTheStepsAndGiveThePickedOne() {
        signIn("Student B5");
        StudyStep current = new StudyStep();
        // The step passed in is id 2, and the list shows it checked at position 1.
        current.id = 2;
        AbordStepListActivity steps = Robolectric.buildActivity(AbordStepListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AbordStepListActivity.class).putExtra(AbordStepListActivity.ABORD_STEP_KEY, current)).setup().get();
        ListView list = steps.findViewById(R.id.list_view);
        TestServer.idleUntil(() -> list.getChildCount() == 4);
        // texts() walks the whole ListView, so all four step names come back as one joined string.
        assertEquals("准备申请|等待录取|办理签证|在读|", texts(list));
        assertEquals(1, list.getCheckedItemPosition());
        // Picking position 2 finishes the screen at once with RESULT_OK and the picked step as a
        // parcelable extra.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(steps.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(steps).getResultCode());
        assertEquals("Applying for a visa", ((StudyStep) shadowOf(steps).getResultIntent().getParcelableExtra(AbordStepListActivity.ABORD_STEP_KEY)).ename);
    }

    @Test
    public void profileEditorSavesFieldsRegionAndHeadPicture() throws Exception {
        User me = signIn("Student B6");
        HomeActivity home = home(3);
        home.findViewById(R.id.property_item).performClick();
        PropertyInforActivity profile = next(home, PropertyInforActivity.class);

        profile.findViewById(R.id.frame_nickname).performClick();
        EditPropertyActivity name = next(profile, EditPropertyActivity.class);
        // The name editor opens filled with the current nickname from the session.
        assertEquals("Student B6", ((EditText) name.findViewById(R.id.edittext_property)).getText().toString());
        ((EditText) name.findViewById(R.id.edittext_property)).setText("Lin Xiao");
        name.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu));
        // Handing back the editor's result makes the profile send the change. The saved toast and
        // the updated session name confirm the round trip.
        returnResult(name, profile);
        TestServer.idleUntil(() -> toast().equals("profile saved"));
        assertEquals("Lin Xiao", UserSession.getUser(profile).uname);

        saveText(profile, R.id.frame_infor_self, MutiEditPropertyActivity.class, "First year in Melbourne.");
        saveText(profile, R.id.frame_study_school, EditPropertyActivity.class, "Monash University");

        // the region: a province, then its first city
        profile.findViewById(R.id.frame_live_city).performClick();
        SelectRegionActivity regions = next(profile, SelectRegionActivity.class);
        RecyclerView provinces = regions.findViewById(R.id.recyclerview_region);
        // More than two provinces must be shown, because the third row is tapped.
        TestServer.idleUntil(() -> provinces.getChildCount() > 2);
        assertEquals("Guangdong|", rows(provinces).get(2));
        provinces.getChildAt(2).performClick();
        // Tapping a province pushes the city list as a second fragment, and that fragment's root
        // view is the RecyclerView.
        TestServer.idleUntil(() -> regions.getSupportFragmentManager().getBackStackEntryCount() == 1);
        RecyclerView cities = (RecyclerView) regions.getSupportFragmentManager().getFragments().get(1).getView();
        TestServer.idleUntil(() -> cities.getChildCount() > 0);
        // The first city's label, without the "|" separator, is what the profile row should start
        // with.
        String city = rows(cities).get(0).replace("|", "");
        cities.getChildAt(0).performClick();
        // The reset makes the wait below match only the toast for this save, not the one left from
        // the last save.
        ShadowToast.reset();
        returnResult(regions, profile);
        TestServer.idleUntil(() -> toast().equals("profile saved"));
        assertTrue(text(profile, R.id.textview_live_city), text(profile, R.id.textview_live_city).startsWith(city));

        // the head picture: picked, clipped, uploaded
        File photo = File.createTempFile("head", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64 by 64 bitmap written as PNG gives the picker a real image file to hand back.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.frame_head_pic).performClick();
        Intent picker = shadowOf(profile).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<PhotoInfo> chosen = new ArrayList<>();
        chosen.add(new PhotoInfo(1, photo.getPath(), photo.getPath(), 64, 64));
        // The picker's result is faked with one PhotoInfo, and the profile then starts the clip
        // screen with that file's path.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(SelectPhotoActivity.EXTRA_SELECT_PHOTOS, chosen));
        ClipPicActivity clip = next(profile, ClipPicActivity.class);
        assertEquals(photo.getPath(), clip.getIntent().getStringExtra(ClipPicActivity.EXTRA_CLIP_PHOTO_PATH));
        clip.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu));
        // Done clips and saves asynchronously before finishing, so the result is handed back only
        // once the screen is finishing.
        TestServer.idleUntil(clip::isFinishing);
        returnResult(clip, profile);
        // After the upload the session user's thumbnail points into the server's "/heads/" path.
        TestServer.idleUntil(() -> UserSession.getUser(profile).headimg.thumb.contains("/heads/"));

        // the server keeps all of it: the next sign-in gives it back, and the picture is served
        User saved = login(me.email, "secret1");
        assertEquals("Lin Xiao", saved.uname);
        assertEquals("First year in Melbourne.", saved.intro);
        assertEquals(UserSession.getUser(profile).city, saved.city);
        // The city saved is the one picked in Guangdong, and its code starts with this prefix.
        assertTrue(saved.city.startsWith("CN_44"));
        assertEquals(UserSession.getUser(profile).headimg.thumb, saved.headimg.thumb);
        try (InputStream in = new URL(saved.headimg.thumb).openStream()) {
            // The first two bytes are the JPEG start-of-image marker, so the served picture is
            // JPEG even though a PNG was picked.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // The school is not in university. The profile rebuilt from the server's user still shows
        // it, so it is kept in another field of the user.
        assertNull(saved.university);
        UserSession.saveUser(profile, saved);
        assertEquals("Monash University", text(Robolectric.buildActivity(PropertyInforActivity.class).setup().get(), R.id.textview_study_school));
    }

    /** A profile row's editor opened, the text saved there and the server's answer awaited. */
    private static void saveText(PropertyInforActivity profile, int row, Class<? extends Activity> editor, String text) {
        profile.findViewById(row).performClick();
        Activity screen = next(profile, editor);
        ((EditText) screen.findViewById(R.id.edittext_property)).setText(text);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu));
        // The reset comes before the result is handed back, so the wait matches only the server's
        // answer to this save.
        ShadowToast.reset();
        returnResult(screen, profile);
        TestServer.idleUntil(() -> toast().equals("profile saved"));
    }

    @Test
    public void passwordChangeChecksTheOldOneAndTheNewOneSignsIn() {
        User me = signIn("Student B7");
        PropertyInforActivity profile = Robolectric.buildActivity(PropertyInforActivity.class).setup().get();
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.modify_pwd_menu));
        StudentModifyPasswordActivity screen = next(profile, StudentModifyPasswordActivity.class);
        EditText old = screen.findViewById(R.id.edittext_old_pwd);
        EditText typed = screen.findViewById(R.id.edittext_new_pwd);
        EditText confirm = screen.findViewById(R.id.edittext_confrim_pwd);

        // not the saved password: refused on the screen
        old.setText("secret9");
        typed.setText("secret2");
        confirm.setText("secret2");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu));
        // A wrong old password is refused at once on the screen, before any request, so no wait is
        // needed.
        assertEquals("旧密码错误", toast());
        // the new one not confirmed
        old.setText("secret1");
        confirm.setText("secret3");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu));
        // A new password that does not match its confirmation is also refused locally.
        assertEquals("新密码与确认密码不一致", toast());
        // too short for the server
        typed.setText("abc");
        confirm.setText("abc");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu));
        // "abc" passes the local checks, and the server refuses it as too short.
        TestServer.idleUntil(() -> toast().equals("the password needs at least 6 characters"));
        // a saved password that the server no longer has is refused there
        SharedPreferenceHelper.getInstance(screen, "app_system_preference").putString(PerefenceKey.password.name(), "secret8");
        old.setText("secret8");
        typed.setText("secret2");
        confirm.setText("secret2");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu));
        TestServer.idleUntil(() -> toast().equals("the old password is wrong"));
        assertFalse(screen.isFinishing());

        SharedPreferenceHelper.getInstance(screen, "app_system_preference").putString(PerefenceKey.password.name(), "secret1");
        old.setText("secret1");
        // The new and confirm fields still hold "secret2" from above, so only the old field needs
        // setting.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu));
        TestServer.idleUntil(() -> toast().equals("password changed"));
        assertTrue(screen.isFinishing());
        // A successful change stores the new password in the preferences the local check reads.
        assertEquals("secret2", SharedPreferenceHelper.getInstance(screen, "app_system_preference").getString(PerefenceKey.password.name()));
        assertEquals(me.uid, login(me.email, "secret2").uid);
        try {
            // The old password must now fail. The refusal arrives as a RuntimeException with the
            // server's message.
            login(me.email, "secret1");
            throw new AssertionError("the old password still signs in");
        } catch (RuntimeException e) {
            assertEquals("wrong account or password", e.getMessage());
        }
    }
}
