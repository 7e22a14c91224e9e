package com.pritevik.student.old;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pritevik.TestServer;
import com.pritevik.amigodata.bean.User;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.call.CallActivity;
import com.pritevik.student.online.R;
import com.pritevik.student.service.ProjectRecevier;
import com.pritevik.student.thread.AmigoService;
import com.pritevik.student.ui.AvActivity;
import com.pritevik.student.ui.HomeActivity;
import com.pritevik.student.ui.StudentChatActivity;
import com.pritevik.student.ui.StudentRemindDetailListActivity;
import com.pritevik.student.ui.login.LoadingActivity;
import com.pritevik.student.ui.login.LoginActivity;
import com.pritevik.student.ui.main.MessageListViewContainer;
import com.pritevik.student.ui.order.StudentServiceOrderDetailActivity;
import com.pritevik.student.ui.setting.SettingsActivity;
import com.pritevik.stubserver.OldChatApis;
import com.pritevik.stubserver.ServiceApis;
import com.ralvarex.db.DbUtils;
import com.ralvarex.db.sqlite.Selector;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.zenvavex.base.bean.ChatFriendInfor;
import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.db.AmigoMediaDbConfig;
import com.zenvavex.base.qavsdk.presenter.SessionPresenter;
import com.zenvavex.base.view.MultiStateView;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static com.pritevik.TestServer.post;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other version's messages tab, chat, push reminds and video calls, from its start
 * (ui/login/LoadingActivity, HomeActivity and the thread/AmigoService that the sign-in starts),
 * against the server stand-in and the IM stand-in. The student is a new account; the consultant at
 * the other end of a chat or call is another account that talks to the IM relay as its own app would.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageAndCallJobsTest {
    private static final String PASSWORD = "secret1";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    // ---- the jobs ----

    /**
     * Job 1: a new student opens the message tab, which asks to sign in; once signed in it lists
     * the reminds (one row a kind, counting its new ones) and the chats (one row a peer, counting
     * its unread messages); a chat row opens the chat, after which only later messages count; a
     * remind row opens the reminds of its kind; a long press deletes a row.
     */
    @Test
    public void messageTabAsksToSignInThenListsChatsAndReminds() throws Exception {
        Person bob = account("bob");
        Person alice = account("alice").online();
        Person carol = account("carol").online();
        remind(bob, 1, 4, "Order", "Your order 12 was paid");
        remind(bob, 2, 2, "Coupon", "A coupon for you");
        remind(bob, 3, 4, "Order", "Your order 12 is under way");
        alice.write(bob, "Hello bob");
        alice.write(bob, "Are you there?");
        carol.write(bob, "Hi from carol");

        Robolectric.buildActivity(LoadingActivity.class).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup().get();
        MessageListViewContainer tab = messageTab(home);
        View signIn = ((MultiStateView) tab.findViewById(R.id.state_view)).getView(MultiStateView.ViewState.ERROR);
        assertTrue(signIn != null && signIn.isShown());
        signIn.performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.edittext_username)).setText(bob.login);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(PASSWORD);
        login.findViewById(R.id.button_signin).performClick();
        runService(bob);

        RecyclerView list = tab.findViewById(R.id.recycler_view);
        TestServer.idleUntil(() -> rows(list).size() == 4);
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("carol|Hi from carol|1"));
        assertTrue(rows.toString(), rows.contains("alice|Are you there?|2"));
        assertTrue(rows.toString(), rows.contains("Order|Your order 12 is under way|2"));
        assertTrue(rows.toString(), rows.contains("Coupon|A coupon for you|1"));

        list.getChildAt(rows.indexOf("alice|Are you there?|2")).performClick();
        Intent chat = started(StudentChatActivity.class);
        assertEquals(alice.id(), ((ChatFriendInfor) chat.getParcelableExtra("to_user")).uid);
        assertTrue(rows(list).contains("alice|Are you there?|"));
        // what the chat showed is read: the next message counts alone
        ActivityController<StudentChatActivity> open = Robolectric.buildActivity(StudentChatActivity.class, chat).setup();
        TestServer.idleUntil(() -> TIMManager.getInstance().getConversation(TIMConversationType.C2C, alice.id()).getUnreadMessageNum() == 0);
        open.pause().stop().destroy();
        alice.write(bob, "Call me");
        TestServer.idleUntil(() -> rows(list).contains("alice|Call me|1"));
        list.getChildAt(rows(list).indexOf("Order|Your order 12 is under way|2")).performClick();
        Intent detail = started(StudentRemindDetailListActivity.class);
        assertEquals(4, detail.getIntExtra("arg_type", 0));
        assertEquals(bob.id(), detail.getStringExtra("arg_uid"));

        // a long press offers to delete; the chat goes, here and at the IM relay
        list.getChildAt(rows(list).indexOf("carol|Hi from carol|1")).performLongClick();
        TestServer.idleUntil(() -> withText(home.getWindow().getDecorView(), home.getString(R.string.delete_label)) != null);
        withText(home.getWindow().getDecorView(), home.getString(R.string.delete_label)).performClick();
        TestServer.idleUntil(() -> rows(list).size() == 3 && TIMManager.getInstance().getConversationCount() == 1);
        assertFalse(rows(list).toString().contains("carol"));
        // a deleted remind stays deleted after a refresh
        TestServer.idleUntil(() -> withText(home.getWindow().getDecorView(), home.getString(R.string.delete_label)) == null);
        list.getChildAt(rows(list).indexOf("Coupon|A coupon for you|1")).performLongClick();
        TestServer.idleUntil(() -> withText(home.getWindow().getDecorView(), home.getString(R.string.delete_label)) != null);
        withText(home.getWindow().getDecorView(), home.getString(R.string.delete_label)).performClick();
        TestServer.idleUntil(() -> rows(list).size() == 2);
        tab.onRefresh();
        TestServer.idleUntil(() -> !((SwipeRefreshLayout) home.findViewById(R.id.refresh_layout)).isRefreshing());
        assertFalse(rows(list).toString().contains("Coupon"));

        // bob logs out in the settings: the tab keeps none of his chats and reminds
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(3).select();
        TestServer.idleUntil(() -> home.findViewById(R.id.settings_item) != null);
        home.findViewById(R.id.settings_item).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started(SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.button_logout).performClick();
        ShadowLooper.idleMainLooper();
        Dialog sheet = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("action_sheet")).getDialog();
        withText(sheet.getWindow().getDecorView(), settings.getString(R.string.logout_label)).performClick();
        messageTab(home);
        assertTrue(signIn.isShown());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Job 2: away from the app, the student gets a message: the old service posts its notification,
     * which opens the chat with the history; an empty message is refused; a text with an emoji goes
     * to the consultant (and to the order's chat at the server), and the answer shows in the chat.
     */
    @Test
    public void chatFromTheNotificationSendsTextAndEmoji() throws Exception {
        Person bob = account("bob");
        Person alice = account("alice").online();
        ActivityController<HomeActivity> home = start(bob);
        home.pause().stop();

        alice.write(bob, "Your plan is ready");
        TestServer.idleUntil(() -> notifications().size() == 1);
        Intent[] opens = shadowOf(notifications().get(0).contentIntent).getSavedIntents();
        assertEquals(HomeActivity.class.getName(), opens[0].getComponent().getClassName());
        StudentChatActivity chat = Robolectric.buildActivity(StudentChatActivity.class, opens[1]).setup().get();
        assertEquals("alice", chat.getSupportActionBar().getTitle().toString());
        RecyclerView messages = chat.findViewById(R.id.listview_chat);
        TestServer.idleUntil(() -> messages.getAdapter().getItemCount() == 1);

        chat.findViewById(R.id.button_send).performClick();
        assertEquals(chat.getString(R.string.please_input_text), ShadowToast.getTextOfLatestToast());

        chat.findViewById(R.id.button_emjin).performClick();
        ViewPager pages = chat.findViewById(R.id.pager_emoji);
        TestServer.idleUntil(() -> pages.isShown() && pages.getChildCount() > 0);
        ((GridView) pages.getChildAt(0)).performItemClick(null, 0, 0);
        EditText input = chat.findViewById(R.id.edittext_content);
        input.append(" thanks");
        chat.findViewById(R.id.button_send).performClick();
        TestServer.idleUntil(() -> messages.getAdapter().getItemCount() == 2 && input.getText().length() == 0);
        assertEquals(singletonList("[微笑] thanks"), alice.received());
        TestServer.idleUntil(() -> OldChatApis.orderChat("0").contains(bob.id() + ": [微笑] thanks"));

        alice.write(bob, "See you at 10");
        TestServer.idleUntil(() -> messages.getAdapter().getItemCount() == 3);
        // the chat is on top: no notification for the answer
        assertEquals(1, notifications().size());
    }

    /**
     * Away from the app after a look at the order of a remind, the student is told of each chat:
     * a plain text (as the current version's chat sends it) is passed over, and the notification
     * of each sender opens that sender's chat.
     */
    @Test
    public void eachSendersNotificationOpensTheirChatAfterALookAtAnOrder() throws Exception {
        Person bob = account("bob");
        Person alice = account("alice").online(), carol = account("carol").online();
        remind(bob, 1, 4, "Order", "Your order 12 was paid");
        ActivityController<HomeActivity> home = start(bob);
        RecyclerView list = messageTab(home.get()).findViewById(R.id.recycler_view);
        TestServer.idleUntil(() -> rows(list).size() == 1);
        list.getChildAt(0).performClick();
        home.pause().stop();
        ActivityController<StudentRemindDetailListActivity> reminds =
                Robolectric.buildActivity(StudentRemindDetailListActivity.class, started(StudentRemindDetailListActivity.class)).setup();
        RecyclerView orders = reminds.get().findViewById(R.id.recyclerview_reminds);
        TestServer.idleUntil(() -> laidOut(orders).getChildCount() == 1);
        orders.getChildAt(0).performClick();
        reminds.pause().stop();
        ActivityController<StudentServiceOrderDetailActivity> detail =
                Robolectric.buildActivity(StudentServiceOrderDetailActivity.class, started(StudentServiceOrderDetailActivity.class))
                .setup().pause().stop();

        alice.say(bob, "hi");
        alice.write(bob, "Your plan is ready");
        TestServer.idleUntil(() -> notifications().size() == 1);
        carol.write(bob, "Hello from carol");
        TestServer.idleUntil(() -> notifications().size() == 2);
        Set<String> opened = new HashSet<>();
        for (Notification n : notifications()) {
            opened.add(((ChatFriendInfor) shadowOf(n.contentIntent).getSavedIntents()[1].getParcelableExtra("to_user")).uid);
        }
        assertEquals(new HashSet<>(asList(alice.id(), carol.id())), opened);
        // destroyed, or a later test's payment (which tells order detail screens to refresh) would
        // have it ask for this test's order and toast that it was not found
        detail.destroy();
    }

    /**
     * Job 3: a push that JPush delivers while the student is away makes the old receiver fetch the
     * reminds, store them and notify once; with the home screen on top a push refreshes the message
     * tab instead. The old ProjectRecevier starts the old service.
     */
    @Test
    public void pushStoresRemindsAndNotifies() throws Exception {
        Person bob = account("bob");
        remind(bob, 1, 4, "Order", "Your order 12 was paid");
        remind(bob, 2, 2, "Coupon", "A coupon for you");
        ActivityController<HomeActivity> home = start(bob);
        home.pause().stop();

        push(7);
        TestServer.idleUntil(() -> notifications().size() == 1);
        assertEquals(app.getString(R.string.reciver_new_remind_message),
                shadowOf(notifications().get(0)).getContentText().toString());
        List<Remind> stored = DbUtils.create(new AmigoMediaDbConfig(app)).findAll(Selector.from(Remind.class).orderBy("id", false));
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).isnew && stored.get(1).isnew && stored.get(1).desc.equals("A coupon for you"));

        home.start().resume();
        RecyclerView list = messageTab(home.get()).findViewById(R.id.recycler_view);
        SwipeRefreshLayout refresh = home.get().findViewById(R.id.refresh_layout);
        TestServer.idleUntil(() -> rows(list).size() == 2 && !refresh.isRefreshing());
        remind(bob, 3, 4, "Order", "Your order 12 is under way");
        push(8);
        // the pushed remind shows as new (with the other order remind) until its kind is opened
        TestServer.idleUntil(() -> rows(list).contains("Order|Your order 12 is under way|2") && !refresh.isRefreshing());
        assertEquals(1, notifications().size());

        new ProjectRecevier().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(AmigoService.ACTION_START_QAVSDK, startedService().getAction());
    }

    /** JPush's broadcast of a push it has received. */
    private void push(int notificationId) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId));
    }

    /**
     * Job 4: a consultant calls the student twice. The first (video) call: the old service opens
     * the call screen with the caller's name; accepting enters the room and opens the video screen,
     * whose camera, camera switch, hands-free and mute buttons follow the device; the student hangs
     * up and the caller hears it. The second (voice) call ends when the caller hangs up.
     */
    @Test
    public void callsAreAcceptedAndHungUpOnEitherSide() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Person bob = account("bob");
        Person alice = account("alice").online();
        start(bob);
        SessionPresenter session = SessionPresenter.getInstance();

        alice.signal(bob, "invite", 42, true);
        ActivityController<CallActivity> ringing = Robolectric.buildActivity(CallActivity.class, started(CallActivity.class)).setup();
        CallActivity call = ringing.get();
        TestServer.idleUntil(() -> text(call.getWindow().getDecorView(), R.id.textview_call_name).equals("alice"));
        call.findViewById(R.id.button_recrive).performClick();
        ActivityController<AvActivity> screen = Robolectric.buildActivity(AvActivity.class, started(AvActivity.class)).setup();
        AvActivity av = screen.get();
        assertTrue(call.isFinishing() && session.isInMeeting());
        ringing.pause().stop().destroy();
        assertEquals(singletonList("signal:accept"), alice.received());

        View camera = av.findViewById(R.id.qav_bottombar_camera), switchCamera = av.findViewById(R.id.qav_bottombar_switchcamera);
        View handfree = av.findViewById(R.id.qav_bottombar_handfree), mute = av.findViewById(R.id.qav_bottombar_mute);
        TestServer.idleUntil(() -> camera.isSelected() && switchCamera.isShown() && !handfree.isShown());
        boolean front = switchCamera.isSelected();
        switchCamera.performClick();
        TestServer.idleUntil(() -> switchCamera.isSelected() != front);
        camera.performClick();
        TestServer.idleUntil(() -> !camera.isSelected() && handfree.isShown() && !switchCamera.isShown());
        handfree.performClick();
        TestServer.idleUntil(handfree::isSelected);
        mute.performClick();
        assertTrue(mute.isSelected());
        assertFalse(session.getAvContext().getAudioCtrl().isMicEnabled());
        av.findViewById(R.id.qav_bottombar_hangup).performClick();
        assertTrue(av.isFinishing());
        assertFalse(session.isInMeeting());
        TestServer.idleUntil(() -> alice.received().contains("signal:end"));
        screen.pause().stop().destroy();

        alice.signal(bob, "invite", 43, false);
        CallActivity second = Robolectric.buildActivity(CallActivity.class, started(CallActivity.class)).setup().get();
        assertFalse(second.getIntent().getBooleanExtra("isVideo", true));
        second.findViewById(R.id.button_recrive).performClick();
        AvActivity voice = Robolectric.buildActivity(AvActivity.class, started(AvActivity.class)).setup().get();
        assertFalse(voice.findViewById(R.id.qav_bottombar_camera).isSelected());
        alice.signal(bob, "end", 43, false);
        TestServer.idleUntil(voice::isFinishing);
        assertFalse(session.isInMeeting());
    }

    /**
     * Refused calls: the student refuses with a reason (the caller gets the reason and the
     * refusal); a call the caller withdraws closes the call screen. The chat whose last message is
     * the reason (no chat details in it) opens nothing from the message tab and breaks nothing.
     */
    @Test
    public void refusedAndWithdrawnCalls() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Person bob = account("bob");
        Person alice = account("alice").online();
        HomeActivity home = start(bob).get();

        alice.signal(bob, "invite", 50, true);
        ActivityController<CallActivity> ringing = Robolectric.buildActivity(CallActivity.class, started(CallActivity.class)).setup();
        CallActivity call = ringing.get();
        call.findViewById(R.id.button_cancel).performClick();
        String reason = call.getResources().getStringArray(R.array.refuse_reason)[1];
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), reason) != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), reason).performClick();
        assertTrue(call.isFinishing());
        List<String> got = new ArrayList<>();
        TestServer.idleUntil(() -> got.addAll(alice.received()) && got.size() >= 2);
        assertEquals(new HashSet<>(asList(reason, "signal:refuse")), new HashSet<>(got));
        assertFalse(SessionPresenter.getInstance().isInMeeting());
        ringing.pause().stop().destroy();

        alice.signal(bob, "invite", 51, false);
        CallActivity withdrawn = Robolectric.buildActivity(CallActivity.class, started(CallActivity.class)).setup().get();
        alice.signal(bob, "end", 51, false);
        TestServer.idleUntil(withdrawn::isFinishing);

        RecyclerView list = messageTab(home).findViewById(R.id.recycler_view);
        // the row names the peer by its id: the reason carries no chat details
        TestServer.idleUntil(() -> rows(list).equals(singletonList(alice.id() + "|" + reason + "|")));
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- helpers: accounts, the old start, the other end ----

    /** A new account; its login is a phone number, which the old sign-in screen takes. */
    private Person account(String name) throws Exception {
        String login = "139" + String.format("%08d", new Random().nextInt(100_000_000));
        return new Person(TestServer.signUp(name, login), login);
    }

    /**
     * The old start for a student who signed in before (user and account saved): LoadingActivity
     * signs in again and opens HomeActivity, and the service that the sign-in starts runs (IM and
     * call device for the user).
     */
    private ActivityController<HomeActivity> start(Person student) {
        com.zenvavex.base.bean.User saved = new com.zenvavex.base.bean.User();
        saved.uid = student.id();
        saved.uname = student.user.getUname();
        saved.email = student.login;
        saved.pwd = PASSWORD;
        UserSession.saveUser(app, saved);
        UserSession.saveAccount(app, saved);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent home = started(HomeActivity.class);
        runService(student);
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    /** Runs the old service as the sign-in started it, until the user is in at IM and the call device is up. */
    private void runService(Person student) {
        Robolectric.buildService(AmigoService.class, startedService()).create().startCommand(0, 1);
        TestServer.idleUntil(() -> student.user.getId().equals(TIMManager.getInstance().getLoginUser())
                && SessionPresenter.getInstance().getAvContext() != null);
    }

    /** The next activity of that class that the app starts. */
    private Intent started(Class<?> type) {
        Intent[] found = new Intent[1];
        TestServer.idleUntil(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Intent startedService() {
        Intent[] found = new Intent[1];
        // the start's schedule of the start pictures aside
        TestServer.idleUntil(() -> (found[0] = shadowOf(app).getNextStartedService()) != null
                && !AmigoService.ACTION_RUN_TASK.equals(found[0].getAction()));
        assertEquals(AmigoService.class.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /** The message tab of the home screen, chosen as a user does. */
    private MessageListViewContainer messageTab(HomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(4).select();
        MessageListViewContainer[] tab = new MessageListViewContainer[1];
        TestServer.idleUntil(() -> (tab[0] = find(home.getWindow().getDecorView(), MessageListViewContainer.class)) != null);
        return tab[0];
    }

    /** The rows of a list, laid out: "title|content|count" each (count "" when hidden). */
    private static List<String> rows(RecyclerView list) {
        laidOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView count = row.findViewById(R.id.message_count);
            out.add(text(row, R.id.message_title) + "|" + text(row, R.id.message_content) + "|"
                    + (count.getVisibility() == View.VISIBLE ? count.getText() : ""));
        }
        return out;
    }

    /** The list, measured and laid out as the screen would, so that its rows are its children. */
    private static RecyclerView laidOut(RecyclerView list) {
        int spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 2000, 2000);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view showing text under root (a button of a sheet or a snackbar). */
    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** An account and, for the other end, its own IM session at the relay (as its app holds one). */
    private static final class Person {
        final User user;
        final String login;
        private String session;
        private long since;

        Person(User user, String login) {
            this.user = user;
            this.login = login;
        }

        String id() {
            return user.getId();
        }

        /** Signs in at the IM relay as this person's own app does. */
        Person online() throws Exception {
            session = post("im/login", "identifier", id(), "usersig", user.getTx_token()).getString("session");
            since = post("im/poll", "identifier", id(), "session", session, "since", "0").getLong("last");
            return this;
        }

        /** A chat message as the old chat sends it: the text, and the chat details as a custom element. */
        void write(Person to, String text) throws Exception {
            JSONObject bean = new JSONObject().put("content", text).put("fromUname", user.getUname()).put("fromHeadimg", "")
                    .put("toUid", to.id()).put("toUname", to.user.getUname()).put("toHeadimg", "");
            send(to, new JSONArray().put(new JSONObject().put("type", "Text").put("text", text))
                    .put(new JSONObject().put("type", "Custom").put("desc", bean.toString()).put("data", "")), false);
        }

        /** A chat message as the current version's chat sends it: the text alone. */
        void say(Person to, String text) throws Exception {
            send(to, new JSONArray().put(new JSONObject().put("type", "Text").put("text", text)), false);
        }

        /** A call signal, as SessionPresenter sends it (an online message). */
        void signal(Person to, String kind, long roomId, boolean video) throws Exception {
            JSONObject desc = new JSONObject().put("signal", kind).put("roomId", roomId).put("isVideo", video);
            send(to, new JSONArray().put(new JSONObject().put("type", "Custom").put("desc", desc.toString())
                    .put("data", Base64.encodeToString("qav_signal".getBytes("UTF-8"), Base64.NO_WRAP))), true);
        }

        private void send(Person to, JSONArray elems, boolean online) throws Exception {
            post("im/send", "identifier", id(), "session", session, "peer", to.id(), "msgId", UUID.randomUUID().toString(),
                    "elems", elems.toString(), "online", online ? "1" : "0");
        }

        /** What reached this person since the last look: the texts, and the call signals as "signal:kind". */
        List<String> received() throws Exception {
            JSONObject r = post("im/poll", "identifier", id(), "session", session, "since", String.valueOf(since));
            since = r.getLong("last");
            List<String> out = new ArrayList<>();
            JSONArray msgs = r.getJSONArray("msgs");
            for (int i = 0; i < msgs.length(); i++) {
                if (msgs.getJSONObject(i).getString("from").equals(id())) continue;
                JSONArray elems = new JSONArray(msgs.getJSONObject(i).getString("elems"));
                for (int e = 0; e < elems.length(); e++) {
                    JSONObject elem = elems.getJSONObject(e);
                    if (elem.getString("type").equals("Text")) out.add(elem.getString("text"));
                    if (elem.getString("type").equals("Custom") && elem.getString("desc").contains("\"signal\"")) {
                        out.add("signal:" + new JSONObject(elem.getString("desc")).getString("signal"));
                    }
                }
            }
            return out;
        }
    }

    /** A remind from the backend for the person: kind 2 coupon, 4 order (ServiceApis' remind/list serves it). */
    private static void remind(Person to, long id, int kind, String name, String desc) {
        ServiceApis.remind(to.id(), kind, "" + id, name, desc);
    }
}
