/*
 * Drives the app's push reminders, remind list, settings screen, logout and update-download
 * handling end to end under Robolectric, with data created through TestServer and NoteApi. Before
 * each test, logIn starts the server, signs in Mia and hooks the media player shadow. The tests
 * then build a remind on the server with commentedPost and fire JPush's notification-received
 * broadcast through push. They read the outcome from the notification shadow, the local remind
 * table via rows, the media player count and the vibrator shadow. The logout test also signs into
 * the IM client, so helpers send, tab and text exist for it.
 */
package com.pritevik.student.ui;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pritevik.TestServer;
import com.pritevik.amigodata.api.NoteApi;
import com.pritevik.amigodata.bean.User;
import com.pritevik.amigodata.config.Constants;
import com.pritevik.amigodata.database.RemindDatabase;
import com.pritevik.amigodata.database.RemindDatabaseKt;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.receiver.PushRecevier;
import com.pritevik.student.ui.circle.ConversationListFragment;
import com.pritevik.student.ui.found.TopicCommentListActivity;
import com.pritevik.student.ui.main.MainActivity;
import com.pritevik.student.ui.user.UserProfileFragment;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static com.pritevik.TestServer.idleUntil;
import static com.pritevik.TestServer.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminds that a push brings, the settings screen and the update download, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemindSettingsTest {
    /**
     * NoteApi client created in logIn after TestServer.start; commentedPost uses it to add notes,
     * posts and comments.
     */
    private NoteApi notes;
    private Context app;
    private User me;
    /**
     * Mia's token, passed as the first argument of each NoteApi call so the note and post belong
     * to her.
     */
    private String token;
    /**
     * Counts MediaPlayer instances created while a test runs; JUnit builds a new test object per
     * test, so it starts at 0 each time.
     */
    private int rings;

    @Before
    public void logIn() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        notes = AmigoRestApi.INSTANCE.getClient().create(NoteApi.class);
        me = TestServer.signIn("Mia");
        token = me.getToken();
        // ShadowMediaPlayer calls this listener for every MediaPlayer created, so a notification
        // sound is counted instead of played; 0 afterwards means nothing rang.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> rings++);
    }

    @Test
    public void pushShowsTheNewRemindWhichTheListOpens() throws Exception {
        String postId = commentedPost("nice flat");
        // push returns the count the receiver broadcasts back, so 1 means Leo's one comment became
        // exactly one new remind.
        assertEquals(1, push(7));
        Notification n = notifications().get(0);
        String desc = "Leo commented on your post: nice flat";
        assertEquals(desc, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intents form the back stack the notification starts; the last one is the
        // screen a tap lands on.
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(RemindListActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        // both switches are on by default: the phone rings and vibrates
        assertEquals(1, rings);
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // After notifying, the stored row already has isnew = 0, with op_type '102' and cid equal
        // to the post id; the query must match exactly that row.
        assertEquals(1, rows("isnew = 0 AND op_type = '102' AND cid = '" + postId + "'"));

        // a second push finds nothing new: the remind is kept once, not doubled
        assertEquals(0, push(8));
        // Filtering by cid alone shows the repeated push added no second row for this post.
        assertEquals(1, rows("cid = '" + postId + "'"));
        assertEquals(1, notifications().size());

        RemindListActivity list = Robolectric.buildActivity(RemindListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // The list fills its adapter asynchronously, so the test waits for the single remind
        // before binding it.
        idleUntil(() -> recycler.getAdapter().getItemCount() == 1);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        // The holder is created and bound by hand with view type 0, so the row's text and click
        // handler can be checked without laying the list out.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(recycler, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(desc, ((TextView) row.itemView.findViewById(R.id.e8)).getText().toString());
        // Tapping the row must start the comment list for the post and mark the remind read, which
        // the read = 1 count confirms.
        row.itemView.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(TopicCommentListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(postId, opened.getStringExtra(TopicCommentListActivity.ARG_POST_ID));
        assertEquals(1, rows("read = 1 AND cid = '" + postId + "'"));
    }

    @Test
    public void switchedOffRingAndVibrateLeaveTheNextNotificationSilent() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Both switches start checked; one click each turns ring and vibration off.
        Switch ring = settings.findViewById(R.id.swtichRing), vibrate = settings.findViewById(R.id.swtichVibrator);
        assertTrue(ring.isChecked() && vibrate.isChecked());
        ring.performClick();
        vibrate.performClick();
        // A freshly built settings screen still shows ring off, so the choice outlives the first
        // activity.
        assertFalse(Robolectric.buildActivity(SettingActivity.class).setup().get()
                .<Switch>findViewById(R.id.swtichRing).isChecked());

        commentedPost("quiet please");
        // With both switches off the remind is still counted and posted; only sound and vibration
        // are left out.
        assertEquals(1, push(9));
        assertEquals(1, notifications().size());
        assertEquals(0, rings);
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void logoutClearsTokensImLoginAndReminds() throws Exception {
        // Fills the local remind table so the later count of 0 shows that logout deleted rows.
        commentedPost("hello");
        push(3);
        // WHERE 1 matches every row, so rows("1") counts the whole table.
        assertTrue(rows("1") > 0);
        TIMUser user = new TIMUser();
        user.setIdentifier(me.getId());
        // A one-element array lets the anonymous callback set a flag that the idleUntil lambda can
        // read, since captured locals must be effectively final.
        boolean[] online = new boolean[1];
        TIMManager.getInstance().login(1, user, me.getTx_token(), new com.tencent.TIMCallBack() {
            public void onError(int code, String desc) {
            }

            public void onSuccess() {
                online[0] = true;
            }
        });
        idleUntil(() -> online[0]);
        TIMMessage hello = send("hello");
        // A send that succeeds while logged in gives the failed send after logout its meaning.
        idleUntil(() -> hello.status() == TIMMessageStatus.SendSucc);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationListFragment chats = tab(main, ConversationListFragment.class);
        View profile = tab(main, UserProfileFragment.class).getView();
        // Waits until the chat tab shows a conversation row and the profile tab shows Mia, so
        // logout has visible signed-in state to undo.
        idleUntil(() -> chats.getView().findViewById(R.id.gr) != null && "Mia".equals(text(profile, R.id.unameView)));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V1.0", settings.<TextView>findViewById(R.id.versionTextView).getText().toString());
        // Logout asks in a MaterialDialog first; only the positive button signs out.
        settings.findViewById(R.id.logoutBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // After logout the user is null while both tokens are empty strings, not null.
        assertNull(AmigoApplication.Companion.getInstance().getCurrentUser());
        assertEquals("", AmigoApplication.Companion.getInstance().getUserToken());
        assertEquals("", AmigoApplication.Companion.getInstance().getTxUserToken());
        assertEquals(0, rows("1"));
        assertTrue(settings.isFinishing());
        // the signed-out tabs: my tab offers to sign in, the conversation list is empty
        idleUntil(() -> "点击登录".equals(text(profile, R.id.unameView)));
        assertEquals("粉丝 0", text(profile, R.id.followerCountView));
        assertEquals(0, chats.getConversations().size());
        idleUntil(() -> chats.getView().findViewById(R.id.gr) == null); // no row is left to tap
        TIMMessage msg = send("still there?");
        // Sending through the IM client now fails, so logout ended the IM session as well.
        idleUntil(() -> msg.status() == TIMMessageStatus.SendFail);
    }

    /** A text message to someone, as the app's IM client sends it. */
    private static TIMMessage send(String words) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText(words);
        msg.addElement(text);
        // Both callbacks are empty; callers poll status() on the returned message for SendSucc or
        // SendFail.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "someone").sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(TIMMessage m) {
            }
        });
        return msg;
    }

    /**
     * Returns the first attached fragment of the given class; when none is attached it fails the
     * test with an AssertionError naming the class instead of returning null.
     */
    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * Casts the view under root to TextView and returns its text as a String.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void shareToMomentsSendsTheAppLink() throws Exception {
        // sentRequests is a static list shared across tests, so it is cleared first to count only
        // this test's request.
        WXAPIFactory.sentRequests.clear();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.shareView).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        // The dialog's list has not been laid out, so it is measured at 480 wide by up to 800 high
        // and laid out, which creates holders for the visible items.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 480, 800);
        // Position 1 is the item whose request must carry the timeline scene asserted below.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil(() -> WXAPIFactory.sentRequests.size() == 1);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://share.example", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void finishedUpdateDownloadOpensTheInstallerOnlyForTheUpdate() throws Exception {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Two downloads are queued, an unrelated one and the update written to update.apk; only
        // the update's id is saved below.
        long other = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/photo.jpg")));
        long update = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/amigo.apk"))
                .setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, "update.apk"));
        // The update's id is saved as a string under updateDownloadIdKey, which is what separates
        // it from the other download in the two broadcasts below.
        app.getSharedPreferences(Constants.PrefKeys.prefName, Context.MODE_PRIVATE).edit()
                .putString(Constants.PrefKeys.updateDownloadIdKey, String.valueOf(update)).apply();

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, other));
        // The broadcast is delivered on the main looper, so it is idled before looking for a
        // started activity.
        ShadowLooper.idleMainLooper();
        // A completion whose id differs from the saved one starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, update));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The matching completion starts ACTION_VIEW with the APK MIME type on the update.apk
        // destination set above.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("update.apk"));
        // on a device: the download service of the system may deliver to the receiver, and the
        // installer takes the file URI only from an app that targets Android 6 or earlier
        assertTrue(app.getPackageManager().getReceiverInfo(new ComponentName(app, PushRecevier.class), 0).exported);
        assertEquals("file", install.getData().getScheme());
        assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
    }

    /** A post of mine that another user comments on, so the server holds a remind for me. */
    private String commentedPost(String comment) {
        // Mia adds a note named Rooms, then a post in it whose content is a JSON string; ok()
        // unwraps each response and the ids are read from its note and post objects.
        String topicId = ok(notes.addNote(token, "Rooms", "3", "", "")).get("note").get("id").asText();
        String postId = ok(notes.addPost(token, topicId, "{\"text\":\"a flat\",\"image\":[]}")).get("post").get("id").asText();
        // A newly signed-up Leo comments, so the remind is Mia's as the author; comment is the
        // text the notification later quotes.
        ok(notes.addComment(TestServer.signUp("Leo").getToken(), postId, "", comment));
        return postId;
    }

    /** Sends JPush's broadcast and waits for the receiver's answer: how many reminds were new. */
    private int push(int notificationId) throws Exception {
        // -1 means no answer yet; idleUntil waits until the receiver has written a count of 0 or
        // more.
        int[] count = {-1};
        BroadcastReceiver done = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                count[0] = intent.getIntExtra("count", -1);
            }
        };
        // Registered before the JPush broadcast so the answer cannot be missed, and unregistered
        // afterwards so each call uses a fresh receiver.
        app.registerReceiver(done, new IntentFilter(PushRecevier.newRemindAction));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId));
        idleUntil(() -> count[0] >= 0);
        app.unregisterReceiver(done);
        return count[0];
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Counts remind table rows matching a raw WHERE clause; COUNT(*) always yields one row, so
     * moveToFirst then getInt(0) works even when nothing matches.
     */
    private int rows(String where) {
        return RemindDatabaseKt.getRemindDatabase(app).use(db -> {
            try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + RemindDatabase.tableName + " WHERE " + where, null)) {
                c.moveToFirst();
                return c.getInt(0);
            }
        });
    }
}
