/*
 * Drives the app's start, home, sign-in, sign-up, password reset, settings, feedback and crash
 * handling as Robolectric screen tests against a local stub server that is started once for the
 * class. Each test builds a screen directly, or follows the intent the previous screen started,
 * then waits through TestServer.idleUntil until a toast, adapter count or other visible state
 * shows that the server's answer has arrived. Tests share state held by the application: the
 * server's data, saved preferences, the session kept by UserSession, and the queues of started
 * activities and services, which helpers consume or clear before checking. Each account gets a
 * fresh random phone number so repeated sign-ups rarely collide on the shared server.
 */
package com.pritevik.student.old;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pritevik.TestServer;
import com.pritevik.stubserver.OldHomeApis;
import com.pritevik.stubserver.StubServer;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.online.R;
import com.pritevik.student.thread.AmigoService;
import com.pritevik.student.ui.HomeActivity;
import com.pritevik.student.ui.NavigationDrawerFragment;
import com.pritevik.student.ui.RegisterActivity;
import com.pritevik.student.ui.SettingActivity;
import com.pritevik.student.ui.StudentUniversityListActivity;
import com.pritevik.student.ui.guide.GuideActivity;
import com.pritevik.student.ui.login.ForgetPasswordActivity;
import com.pritevik.student.ui.login.LoadingActivity;
import com.pritevik.student.ui.login.LoginActivity;
import com.pritevik.student.ui.services.ServiceListActivity;
import com.pritevik.student.ui.setting.FeedbackActivity;
import com.pritevik.student.ui.setting.SettingsActivity;
import com.ralvarex.preference.SharedPreferenceHelper;
import com.zenvavex.base.bean.University;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.AppPathConfig;
import com.zenvavex.base.common.CacheManager;
import com.zenvavex.base.common.PerefenceKey;
import com.zenvavex.base.presenter.home.HomePresenter;
import com.zenvavex.base.view.MultiStateView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/** The other version's start, home, sign-in, sign-up, password, settings and feedback. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test in the class, so every test shares one server, and accounts or
        // feedback added by one test stay there for the rest.
        TestServer.start();
        // The seeded data is what later counts rely on, such as three home rows, two header
        // articles and six universities.
        StubServer.seed("src/test/resources/seed/home.json");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next screen the app started, made as Android makes it. */
    private static <T extends Activity> T open(Class<T> type) {
        // Pops the next started activity, so each call consumes one intent, and fails when nothing
        // was started or a different screen was.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building from the started intent hands its extras to the new screen, and setup() takes
        // it through create, start and resume.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The service intents started so far with that action (the others are passed over). */
    private static Intent startedService(String action) {
        // Consumes started-service intents one by one until the action matches. Skipped ones are
        // lost, and so is the match, so a later call sees only services started after it; null
        // means the queue ran dry.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    private static String newPhone() {
        // Three fixed digits, then a random value below 100,000,000 padded to eight digits: 4217
        // gives 13900004217, always eleven digits.
        return String.format("139%08d", ThreadLocalRandom.current().nextInt(100_000_000));
    }

    /**
     * The id must name an EditText on that screen, or the cast or the null lookup throws.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Signs in on the old sign-in screen (as the user centre opens it) until it shows the message. */
    private static LoginActivity signIn(String phone, String password, String message) {
        // A fresh login screen is built on each call, so the screen returned is the one that
        // handled this sign-in and whose finishing state callers check.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_username, phone);
        type(login, R.id.edittext_password, password);
        login.findViewById(R.id.button_signin).performClick();
        // Waits on the toast rather than on the session, so the same helper serves refused
        // sign-ins that leave no user behind.
        TestServer.idleUntil(() -> ShadowToast.showedToast(message));
        return login;
    }

    private static String account() {
        String phone = newPhone();
        // The display name is "Student " plus the digits after position 7: for 13900004217 that is
        // "Student 4217", the name the sign-in test expects back. Tests then sign in with
        // "secret1".
        TestServer.signUp("Student " + phone.substring(7), phone);
        return phone;
    }

    // ---- job 1: the start, home and its list, update check, guide, home pictures ----

    @Test
    public void startWithoutSavedLoginOpensHomeAfterItsPause() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Right after setup the loading screen has started nothing; the next screen waits for time
        // to pass.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        // Advancing the main looper's clock by two seconds lets the delayed start fire without a
        // real wait.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        HomeActivity home = open(HomeActivity.class);

        TabLayout tabs = home.findViewById(R.id.tab_layout);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            // Each tab uses a custom view, so its title is read from the text view inside it. The
            // resource array then has to match both the count and the order.
            titles[i] = ((TextView) tabs.getTabAt(i).getCustomView().findViewById(android.support.design.R.id.text)).getText().toString();
        }
        assertArrayEquals(app().getResources().getStringArray(R.array.student_home_tabs), titles);
        // the home list: the header pager over the two articles, then the two consultants
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Waits for the adapter to exist and hold exactly three rows, so that position 0, the
        // header row, is in place before its pager is read.
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        ViewPager header = list.getChildAt(0).findViewById(R.id.view_pager);
        assertEquals(2, header.getAdapter().getCount());
        // The loaded list is also written to the cache under the presenter's key, which the
        // refused-load test depends on.
        assertTrue(CacheManager.getInstance().getString(HomePresenter.CACHE_KEY).contains("Alice Chen"));
        // the server's version is the app's: no update offered
        assertNull(home.getSupportFragmentManager().findFragmentByTag("updateDialog"));

        // a tab moves the pages: the user centre, signed out, offers the sign-in
        tabs.getTabAt(3).select();
        ViewPager pages = home.findViewById(R.id.view_pager);
        // Index 3 is the fourth tab, and selecting it moved the pager to the same index.
        assertEquals(3, pages.getCurrentItem());
        MultiStateView userState = pages.findViewById(R.id.state_view);
        // With no saved user, the user centre shows its ERROR state as the signed-out view.
        assertEquals(MultiStateView.ViewState.ERROR, userState.getViewState());
        userState.getView(MultiStateView.ViewState.ERROR).performClick();
        // Only the class of the started intent is checked; the login screen is not built here.
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeListKeepsItsCacheWhenTheServerRefuses() {
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView firstList = first.findViewById(R.id.recycler_view);
        // The first load fills both the list and its cache before the session is replaced.
        TestServer.idleUntil(() -> firstList.getAdapter() != null && firstList.getAdapter().getItemCount() == 3);
        // a session that has ended on the server: the load is refused, the last list stays
        User stale = new User();
        stale.token = "ended";
        // The next home screen reads this saved session, and the server refuses its token.
        UserSession.saveUser(app(), stale);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestServer.idleUntil(() -> ShadowToast.showedToast("please log in again"));
        // Three rows still come from the cache, even though the load itself failed.
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void newerServerVersionOffersTheUpdate() {
        // Edits the stub server's live settings node in place, so the next version check sees it
        // without reseeding.
        ObjectNode version = (ObjectNode) StubServer.settings().get("version");
        // A server version of 9.9 is newer than the app's, which is what brings up the update
        // dialog.
        version.put("ver", "9.9").put("url", "http://127.0.0.1/amigo.apk").put("desc", "Faster start");
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TestServer.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("updateDialog") != null);
        } finally {
            // Restored in finally so that later tests, which expect no update dialog, still get
            // the matching version even when this one fails.
            version.put("ver", "1.0").put("url", "").put("desc", "");
        }
    }

    @Test
    public void savedLoginSignsInAgainAtTheStart() {
        String phone = account();
        signIn(phone, "secret1", "logged in");
        // The token issued by this first sign-in, kept to show that the next start signs in
        // afresh.
        String firstToken = UserSession.getToken(app());
        shadowOf(app()).clearNextStartedActivities();
        // Consumes the service start from this sign-in so the check below can only match one made
        // by the loading screen.
        startedService(AmigoService.ACTION_START_QAVSDK);

        Robolectric.buildActivity(LoadingActivity.class).setup();
        // No fixed delay here: the start waits on the saved-login sign-in, so the test idles until
        // some screen is started.
        TestServer.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        open(HomeActivity.class);
        // A new token shows that the loading screen signed in again with the saved phone and
        // password.
        assertNotEquals(firstToken, UserSession.getToken(app()));
        // The user record keeps the phone number in its email field.
        assertEquals(phone, UserSession.getUser(app()).email);
        assertNotNull(startedService(AmigoService.ACTION_START_QAVSDK));

        // the saved password no longer holds: the start says so and opens the home screen
        SharedPreferenceHelper.getInstance(app(), "app_system_preference").putString(PerefenceKey.password.name(), "changed");
        Robolectric.buildActivity(LoadingActivity.class).setup();
        TestServer.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        open(HomeActivity.class);
        assertTrue(ShadowToast.showedToast("wrong account or password"));
    }

    @Test
    public void guidePagesEndInTheHomeScreen() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pages = guide.findViewById(R.id.viewpager);
        // Five guide pages; the loop visits pages 1 to 4, idling a second on each so every page
        // change settles.
        assertEquals(5, pages.getAdapter().getCount());
        for (int page = 1; page < 5; page++) {
            pages.setCurrentItem(page);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // Pages are found by tag, with tag 4 being the last page, the one that holds the finish
        // button.
        pages.findViewWithTag(4).findViewById(R.id.button_finish).performClick();
        open(HomeActivity.class);
        assertTrue(guide.isFinishing());
        // Defaults to true, so a false result proves the guide actually wrote the flag.
        assertFalse(SharedPreferenceHelper.getInstance(app(), "app_system_preference").get(PerefenceKey.first_run.name(), true));
    }

    @Test
    public void startPicturesAreFetchedOnTheirSchedule() throws Exception {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // The loading screen starts the service with the run-task action; that intent is replayed
        // into a service built here.
        Intent run = startedService(AmigoService.ACTION_RUN_TASK);
        AmigoService service = Robolectric.buildService(AmigoService.class, run).create().get();
        // Calls onStartCommand directly with start id 1, as the system would on the first start.
        service.onStartCommand(run, 0, 1);
        // the first run only sets the alarm: the pictures are due an hour later
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        long due = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
        // The 59-minute bound leaves room for time spent in the test while still requiring the
        // alarm to be about an hour ahead.
        assertTrue(due > System.currentTimeMillis() + 59 * 60_000L);

        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(app(), "app_system_preference");
        // Setting the next-fetch time into the past makes the fetch due on the next run.
        prefs.putLong(PerefenceKey.home_pics_next_time.name(), System.currentTimeMillis() - 1); // the hour has passed
        // The alarm's pending intent is unwrapped and replayed as the second start, id 2, as if
        // the alarm had fired.
        Intent alarm = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        service.onStartCommand(alarm, 0, 2);
        // Waits until the stored version reaches "2", the version whose pack lists start-2.jpg.
        TestServer.idleUntil(() -> "2".equals(prefs.getString(PerefenceKey.home_pics_last_version.name())));
        // The fetched pack is written to the homepics file under the app's root path.
        String pack = new String(Files.readAllBytes(new File(AppPathConfig.ROOT_PATH, "homepics").toPath()), "UTF-8");
        assertTrue(pack.contains("home/start-2.jpg"));
        // After fetching, the alarm is set an hour ahead again.
        assertTrue(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 59 * 60_000L);
    }

    // ---- job 3: sign in, sign up, a new password ----

    @Test
    public void signInKeepsTheUserShowsItAndStartsTheService() {
        String phone = account();
        // The home screen is built before signing in, so the checks below show an existing user
        // centre reacting to the sign-in.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pages = home.findViewById(R.id.view_pager);
        pages.setCurrentItem(3);
        MultiStateView userState = pages.findViewById(R.id.state_view);

        LoginActivity login = signIn(phone, "secret1", "logged in");
        // A successful sign-in closes the login screen.
        assertTrue(login.isFinishing());
        User user = UserSession.getUser(app());
        assertEquals("Student " + phone.substring(7), user.uname);
        Intent service = startedService(AmigoService.ACTION_START_QAVSDK);
        assertEquals(AmigoService.class.getName(), service.getComponent().getClassName());
        // The service intent carries the signed-in user as a parcel extra, matched here by uid.
        assertEquals(user.uid, ((User) service.getParcelableExtra(AmigoService.ARG_USER)).uid);
        // the user centre and the drawer show the user
        assertEquals(MultiStateView.ViewState.CONTENT, userState.getViewState());
        assertEquals(user.uname, ((TextView) pages.findViewById(R.id.user_name)).getText().toString());
        // signed in once more, a row of the user centre still opens its screen once
        ShadowToast.reset();
        signIn(phone, "secret1", "logged in");
        // Drains every started activity so the single click below can be counted on its own.
        while (shadowOf(app()).getNextStartedActivity() != null) { }
        pages.findViewById(R.id.services_item).performClick();
        assertEquals(ServiceListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // A second sign-in must not make one click start the screen twice.
        assertNull(shadowOf(app()).getNextStartedActivity());
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A new home screen reads the saved user into its drawer fragment.
        View drawer = again.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertEquals(user.uname, ((TextView) drawer.findViewById(R.id.textview_student_name)).getText().toString());
        // a row of the drawer opens its screen and closes the drawer, as 返回 does
        DrawerLayout drawers = (DrawerLayout) drawer.getParent();
        drawers.openDrawer(GravityCompat.START, false);
        ((ListView) drawer.findViewById(R.id.listview_menu)).performItemClick(null, NavigationDrawerFragment.POSITION_SETTINGS, 0);
        // This start is recorded on the activity's own queue, which is why it is read from
        // shadowOf(again).
        assertEquals(SettingsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Nothing draws frames in the test, so idleUntil polls closed, which steps the slide each
        // time.
        TestServer.idleUntil(() -> closed(drawers));
        drawers.openDrawer(GravityCompat.START, false);
        drawer.findViewById(R.id.button_back).performClick();
        TestServer.idleUntil(() -> closed(drawers));
    }

    /** Whether the drawer has slid away (each check a frame of its slide, as the screen draws it). */
    private static boolean closed(DrawerLayout drawers) {
        // Steps the drawer's slide one frame, standing in for the drawing that would call it on a
        // device.
        drawers.computeScroll();
        // True only once no part of the start drawer is visible.
        return !drawers.isDrawerVisible(GravityCompat.START);
    }

    @Test
    public void signInRefusesAWrongPasswordAndAnEmptyField() {
        String phone = account();
        // A refused sign-in saves no user.
        signIn(phone, "wrong-password", "wrong account or password");
        assertNull(UserSession.getUser(app()));
        // An empty phone still reaches the server, which answers with a missing-parameter message.
        signIn("", "secret1", "missing parameter: login");
        assertNull(UserSession.getUser(app()));
    }

    @Test
    public void registerBySmsCodeSignsInAndOpensHome() {
        String phone = newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // the agreement opens from its link
        register.findViewById(R.id.textview_linsence).performClick();
        // Matched by class name as a string.
        assertEquals("com.pritevik.student.ui.AgreeMentActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        register.findViewById(R.id.button_signup).performClick();
        // With an empty phone, sign-up sets an error on the field from the app's own string
        // instead of sending a request.
        assertEquals(register.getString(R.string.please_input_phonenum1), ((EditText) register.findViewById(R.id.edittext_username)).getError().toString());
        type(register, R.id.edittext_username, phone);
        register.findViewById(R.id.button_sms_code).performClick();
        TestServer.idleUntil(() -> ShadowToast.showedToast(register.getString(R.string.get_sms_code_success)));
        // After a code has been sent, the code button stays disabled.
        assertFalse(register.findViewById(R.id.button_sms_code).isEnabled());

        type(register, R.id.edittext_password, "secret1");
        // Types a code that surely differs from the real one: if the real code is "000000" it
        // types "111111", otherwise "000000". Argument "1" is used for sign-up, and the reset test
        // uses "2".
        type(register, R.id.edittext_code, "000000".equals(OldHomeApis.smsCode(phone, "1")) ? "111111" : "000000");
        ((CheckBox) register.findViewById(R.id.checkbox_linsence)).setChecked(true);
        register.findViewById(R.id.button_signup).performClick();
        TestServer.idleUntil(() -> ShadowToast.showedToast("wrong or expired verification code"));

        // The real code from the stub server makes the same sign-up succeed.
        type(register, R.id.edittext_code, OldHomeApis.smsCode(phone, "1"));
        register.findViewById(R.id.button_signup).performClick();
        TestServer.idleUntil(() -> ShadowToast.showedToast("registered"));
        assertNotNull(UserSession.getUser(app()));
        open(HomeActivity.class);
        // Registering also starts the service as a signed-in user.
        assertNotNull(startedService(AmigoService.ACTION_START_QAVSDK));

        // the next start signs in again with the new account
        String token = UserSession.getToken(app());
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // A new start signs in with the new account's saved login, changing the token.
        TestServer.idleUntil(() -> !token.equals(UserSession.getToken(app())));
    }

    @Test
    public void forgottenPasswordIsReplacedBySmsCode() {
        String phone = account();
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(reset, R.id.edittext_username, phone);
        reset.findViewById(R.id.button_sms_code).performClick();
        TestServer.idleUntil(() -> ShadowToast.showedToast(reset.getString(R.string.get_sms_code_success)));
        // Fetches the code with argument "2", the one the reset flow uses.
        type(reset, R.id.edittext_code, OldHomeApis.smsCode(phone, "2"));
        type(reset, R.id.edittext_password, "secret2");
        reset.findViewById(R.id.button_reset).performClick();
        TestServer.idleUntil(() -> ShadowToast.showedToast("password changed, please log in"));
        // A successful reset closes its screen.
        assertTrue(reset.isFinishing());
        // Signing in with the new password proves the server replaced the old one.
        signIn(phone, "secret2", "logged in");
    }

    @Test
    public void universityListAnswersTheChosenUniversity() {
        Activity list = Robolectric.buildActivity(StudentUniversityListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listview_university);
        TestServer.idleUntil(() -> rows.getAdapter() != null);
        // Six rows come from the seeded list once the adapter is set.
        assertEquals(6, rows.getAdapter().getCount());
        // Clicks position 1 with a view made by the adapter itself, as a real tap would.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The chosen row comes back as a University parcel in the result intent.
        assertEquals("University of Sydney", ((University) shadowOf(list).getResultIntent()
                .getParcelableExtra(StudentUniversityListActivity.RESULT_EXTRA)).ename);
    }

    // ---- job 4: settings, logout, feedback ----

    /** Signed in, the settings screen as the user centre's row opens it. */
    private static Activity openSettings() {
        // Each call makes and signs in a fresh account, so tests that use it don't share a user.
        signIn(account(), "secret1", "logged in");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pages = home.findViewById(R.id.view_pager);
        pages.setCurrentItem(3);
        // Clears the starts queued by signing in, so open() finds the settings screen next.
        shadowOf(app()).clearNextStartedActivities();
        pages.findViewById(R.id.settings_item).performClick();
        return open(SettingsActivity.class);
    }

    @Test
    public void settingsKeepTheirSwitchesAndShowOnlyTheirOwnRows() {
        Activity settings = openSettings();
        // The row that holds the other screen's ring switch is hidden on this one.
        assertEquals(View.GONE, ((View) settings.findViewById(R.id.swtichRing).getParent()).getVisibility());
        CompoundButton ring = settings.findViewById(R.id.swtich_ring);
        // The ring switch is shown and on by default.
        assertTrue(ring.isShown() && ring.isChecked());
        ring.setChecked(false);
        // A new settings screen reads the switches back from storage, so the change was persisted.
        Activity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.swtich_ring)).isChecked());
        // Turning the ring off leaves the vibrate switch on.
        assertTrue(((CompoundButton) again.findViewById(R.id.swtich_vibrator)).isChecked());
        // the current version's settings screen shows its rows alone
        Activity current = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(current.findViewById(R.id.swtichRing).isShown());
        assertFalse(current.findViewById(R.id.swtich_ring).isShown());
    }

    @Test
    public void logoutEndsTheSessionAndTheUserCentreSignsOut() {
        Activity settings = openSettings();
        settings.findViewById(R.id.button_logout).performClick();
        // Idling lets the committed action-sheet fragment attach and show its dialog.
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment)
                ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("action_sheet");
        // The sheet's buttons are found by their text within the dialog's view tree.
        Button logout = findButton(sheet.getDialog().getWindow().getDecorView(), settings.getString(R.string.logout_label));
        // The home screen is built while still signed in, so its user centre starts at CONTENT and
        // can then be seen to change.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pages = home.findViewById(R.id.view_pager);
        pages.setCurrentItem(3);
        MultiStateView userState = pages.findViewById(R.id.state_view);
        assertEquals(MultiStateView.ViewState.CONTENT, userState.getViewState());
        logout.performClick();
        assertNull(UserSession.getUser(app()));
        assertTrue(settings.isFinishing());
        // The already-built user centre falls back to the signed-out state with no rebuild.
        assertEquals(MultiStateView.ViewState.ERROR, userState.getViewState());
    }

    private static Button findButton(View view, String text) {
        // Depth-first search; the first Button in child order with exactly this text wins.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        // A non-group view that doesn't match ends this branch with null.
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void feedbackIsKeptWithTheDeviceAndVersion() {
        Activity settings = openSettings();
        // The uid is read before sending so the stored feedback can be matched to this user.
        String uid = UserSession.getUserId(app());
        settings.findViewById(R.id.textview_feedback).performClick();
        Activity feedback = open(FeedbackActivity.class);
        type(feedback, R.id.edittext_content, "The guide is lovely");
        // Sending is a menu item, so it is clicked through the activity's menu.
        shadowOf(feedback).clickMenuItem(R.id.menu_send);
        // The screen finishes only after the server accepts the feedback.
        TestServer.idleUntil(feedback::isFinishing);
        assertTrue(ShadowToast.showedToast(feedback.getString(R.string.commit_success)));
        // The newest entry the server kept is the last one in its list.
        ObjectNode kept = OldHomeApis.feedbacks().get(OldHomeApis.feedbacks().size() - 1);
        assertEquals("The guide is lovely", kept.get("content").asText());
        assertEquals(uid, kept.get("uid").asText());
        assertEquals("student1.0", kept.get("version").asText());
        assertEquals("android", kept.get("platform").asText());
        // The model only has to contain the device model, as other text may come with it.
        assertTrue(kept.get("model").asText().contains(Build.MODEL));
        assertEquals(Build.VERSION.CODENAME, kept.get("os").asText());
    }

    @Test
    public void refusedFeedbackSaysWhyAndTakesTheWaitAway() {
        openSettings().findViewById(R.id.textview_feedback).performClick();
        Activity feedback = open(FeedbackActivity.class);
        shadowOf(feedback).clickMenuItem(R.id.menu_send);            // empty text: the server refuses
        TestServer.idleUntil(() -> ShadowToast.showedToast("missing parameter: content"));
        // After the refusal the waiting dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A refused send leaves the screen open so the text can be fixed.
        assertFalse(feedback.isFinishing());
    }

    // ---- job 5: a crash is kept, uploaded, and ends the app ----

    @Test
    public void crashIsKeptAndUploadedThenTheAppEnds() throws Exception {
        // Arrays so the security manager's callbacks can write values the test reads afterwards.
        int[] status = {0};
        java.util.concurrent.CountDownLatch ended = new java.util.concurrent.CountDownLatch(1);
        // the app's end is caught here: the thread that ends it stops, as the process would
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                // Records the exit code and releases the test thread.
                status[0] = code;
                // The exiting thread parks forever right after this, so it never reaches the real
                // exit.
                ended.countDown();
                while (true) java.util.concurrent.locks.LockSupport.park();
            }
        });
        // The manager is removed in finally, so other tests run without it even if this one fails.
        try {
            // the handler is the one the application set up at its start
            new Thread(() -> {
                // Thrown uncaught, so it reaches the app's default handler on that thread.
                throw new IllegalStateException("broken on purpose");
            }).start();
            // Ten seconds for the handler to keep, upload and end.
            assertTrue(ended.await(10, TimeUnit.SECONDS));
        } finally {
            System.setSecurityManager(null);
        }
        // The handler ends the app with status -1.
        assertEquals(-1, status[0]);
        // Exactly one crash log is written under the app's files directory.
        File[] logs = new File(app().getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.contains("IllegalStateException: broken on purpose"));
        // The text the server received equals the kept file's contents.
        assertTrue(com.pritevik.stubserver.OldApis.crashLogs().contains(log));
    }
}
