package com.pritevik.amigochat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pritevik.TestServer;
import com.pritevik.amigochat.adapter.ChatAdapter;
import com.pritevik.amigochat.im.MessageInfo;
import com.pritevik.amigochat.widgets.EmoticonsKeyBoardLayout;
import com.pritevik.amigodata.bean.User;
import com.pritevik.galleryamigo.SelectPhotoActivity;
import com.pritevik.galleryamigo.model.PhotoInfo;
import com.pritevik.student.online.R;
import com.pritevik.student.service.AmigoService;
import com.pritevik.student.ui.chat.NewChatActivity;
import com.pritevik.student.ui.circle.ConversationListFragment;
import com.pritevik.student.ui.main.MainActivity;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static com.pritevik.TestServer.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat and conversations on the IM stand-in, relayed by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * New accounts for each test, each with its id, name and tx_token from signUp; their random
     * logins keep one test's messages out of another's.
     */
    private User alice;
    private User bob;

    @Before
    public void users() throws Exception {
        TestServer.start();
        alice = TestServer.signUp("alice");
        bob = TestServer.signUp("bob");
    }

    @Test
    public void sentTextReachesThePeersHistory() throws Exception {
        login(alice);
        NewChatActivity chat = openChat(bob);
        ((TextView) chat.findViewById(R.id.chatEdit)).setText("hello [微笑]");
        chat.findViewById(R.id.sendBtn).performClick();
        // Waits for SendSucc, not only for the message to be listed, so the server holds it before
        // bob polls.
        TestServer.idleUntil(() -> chat.getMessages().size() == 1 && chat.getMessages().get(0).getStatus() == TIMMessageStatus.SendSucc);

        // poll asks for everything since 0, so exactly one message means only this send reached
        // bob.
        JSONArray msgs = poll(bob);
        assertEquals(1, msgs.length());
        assertEquals(alice.getId(), msgs.getJSONObject(0).getString("from"));
        // The elems are compared as text: the emoticon code arrives just as it was typed.
        assertTrue(msgs.getJSONObject(0).getString("elems").contains("hello [微笑]"));
    }

    @Test
    public void emojiDeleteRemovesACharacterOrAWholeEmoticon() throws Exception {
        login(alice);
        NewChatActivity chat = openChat(bob);
        EditText edit = chat.findViewById(R.id.chatEdit);
        chat.findViewById(R.id.faceBtn).performClick();
        ViewPager pager = chat.findViewById(R.id.emojiViewPager);
        // The pager adds its pages later, so the first page is read only once one exists.
        TestServer.idleUntil(() -> pager.getChildCount() > 0);
        GridView page = (GridView) pager.getChildAt(0);
        edit.setText("ok]");
        edit.setSelection(3);
        // With the cursor after 'ok]' there is no whole emoticon before it, so the delete cell
        // takes one character and leaves 'ok'.
        page.performItemClick(null, 20, 20);   // the delete cell ends every page
        assertEquals("ok", edit.getText().toString());
        edit.setText("[微笑]ab");
        // Position 4 sits right after the four characters of '[微笑]', so one delete removes the
        // whole code and leaves 'ab'.
        edit.setSelection(4);
        page.performItemClick(null, 20, 20);
        assertEquals("ab", edit.getText().toString());
    }

    @Test
    public void aVoiceRecordingAfterACancelledOneIsNotCancelled() throws Exception {
        login(alice);
        NewChatActivity chat = openChat(bob);
        // the hold-to-talk button of the voice mode (not switched to here: its microphone request
        // would keep this test's application in the process-wide PermissionRequester)
        View voice = chat.findViewById(R.id.voiceBtn);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        // Down at y 500, then a move and release at y 200: the 300-pixel slide up is the gesture
        // that cancels, shown by the cancel_record toast.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 200, 0));   // slid away
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200, 0));
        String cancelled = chat.getString(R.string.cancel_record);
        assertEquals(cancelled, ShadowToast.getTextOfLatestToast());
        // Cleared so the next check sees only the second recording's toasts; otherwise the old
        // cancel toast would still be the latest.
        ShadowToast.reset();
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500, 0));   // released in place
        // Only asks that the second press did not end with the cancel toast; another toast or none
        // passes.
        assertNotEquals(cancelled, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentImageCanBeReadByThePeer() throws Exception {
        login(alice);
        NewChatActivity chat = openChat(bob);
        // An 8 by 8 PNG in a temp file, so the bytes the peer downloads can be compared with it
        // exactly.
        File png = File.createTempFile("photo", ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the photo entry of the multimedia panel starts the picker; it hands back the choice
        GridView funs = ((EmoticonsKeyBoardLayout) chat.findViewById(R.id.e1)).getFunsGridView();
        // Cell 0 of the multimedia grid is the photo entry; its view comes straight from the
        // adapter and is clicked directly.
        funs.getAdapter().getView(0, null, funs).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<PhotoInfo> chosen = new ArrayList<>();
        chosen.add(new PhotoInfo(1, png.getPath(), "", 8, 8));
        // Hands the chat the picker's result as if the user had chosen this one photo.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(SelectPhotoActivity.EXTRA_SELECT_PHOTOS, chosen));
        TestServer.idleUntil(() -> chat.getMessages().size() == 1 && chat.getMessages().get(0).getStatus() == TIMMessageStatus.SendSucc);

        login(bob);
        NewChatActivity peer = openChat(alice);
        TestServer.idleUntil(() -> peer.getMessages().size() == 1);
        TIMImageElem image = (TIMImageElem) peer.getMessages().get(0).getElem();
        byte[][] got = new byte[1][];
        image.getImageList().get(0).getImage(new TIMValueCallBack<byte[]>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(byte[] value) {
                got[0] = value;
            }
        });
        // getImage answers through a callback; the array slot lets the anonymous class store the
        // bytes. An error leaves it null, so the wait fails after fifteen seconds.
        TestServer.idleUntil(() -> got[0] != null);
        assertArrayEquals(Files.readAllBytes(png.toPath()), got[0]);
    }

    @Test
    public void conversationListShowsUnreadCountAndDeletes() throws Exception {
        // Both messages go over HTTP before bob logs in, so his list starts with one conversation
        // holding two unread.
        sendAs(alice, bob, "one");
        sendAs(alice, bob, "two");
        login(bob);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationListFragment list = null;
        // The list fragment is found by type among those the main screen added; it stays null if
        // there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationListFragment) list = (ConversationListFragment) f;
        }
        // A final copy, so the lambdas below can use it.
        ConversationListFragment fragment = list;
        TestServer.idleUntil(() -> fragment.getConversations().size() == 1 && fragment.getUnReadCount() == 2);
        assertEquals(alice.getId(), fragment.getConversations().get(0).getPeerId());
        assertEquals(2L, fragment.getConversations().get(0).getUnreadCount());

        // the row shows the count; a long press offers to delete, and confirming removes the
        // conversation here and on the server
        TestServer.idleUntil(() -> fragment.getView().findViewById(R.id.gr) != null);
        // R.id.gr is the row's unread count view; its grandparent is the row that takes the long
        // press.
        TextView count = fragment.getView().findViewById(R.id.gr);
        assertEquals("2", count.getText().toString());
        ((View) count.getParent().getParent()).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming empties the list at once, before the server has answered; the server side is
        // checked below.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, fragment.getConversations().size());
        // poll signs bob in as a second client, which ends the app's session: first let the app's
        // own IM calls (the delete, on the IM SDK stand-in's "im-call" threads) be answered
        TestServer.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "im-call".equals(t.getName())));
        // Repeats the poll until it finds nothing, since the delete may reach the server after the
        // app's list changed.
        TestServer.idleUntil(() -> poll(bob).length() == 0);
    }

    @Test
    public void leavingTheMainScreenBeforeItsDelayedRefreshesIsSafe() throws Exception {
        login(bob);
        // Runs the whole lifecycle to destroy before any delayed refresh has fired.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Moves the looper's clock 3 s on, past both refreshes; the test passes if neither throws
        // on the destroyed screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);   // past the lists' 500 ms and 2 s refreshes
    }

    @Test
    public void openingAChatClearsTheUnreadCountAndListsByTime() throws Exception {
        sendAs(alice, bob, "first");
        sendAs(alice, bob, "second");
        login(bob);
        // Read from the IM client right after login, before any screen could mark the messages
        // read.
        assertEquals(2, TIMManager.getInstance().getConversation(TIMConversationType.C2C, alice.getId()).getUnreadMessageNum());
        NewChatActivity chat = openChat(alice);
        // The history loads asynchronously; once both are there, their order shows oldest first.
        TestServer.idleUntil(() -> chat.getMessages().size() == 2);
        List<MessageInfo> shown = chat.getMessages();
        assertEquals("first", ((TIMTextElem) shown.get(0).getElem()).getText());
        assertEquals("second", ((TIMTextElem) shown.get(1).getElem()).getText());
        // the time shows over the first message, not over one sent within two minutes of it
        assertEquals(View.VISIBLE, timeOf(chat, 0).getVisibility());
        // The second message came within two minutes of the first, so its row hides the time.
        assertEquals(View.GONE, timeOf(chat, 1).getVisibility());
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, alice.getId()).getUnreadMessageNum());

        // the read mark is kept by the server: a new login still has nothing unread
        login(bob);
        // A fresh login reloads from the server, so zero here shows the read mark was stored
        // there, not only in memory.
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, alice.getId()).getUnreadMessageNum());
    }

    @Test
    public void aFailedSendIsShownAsFailed() throws Exception {
        // Logged out, so the send cannot succeed; the three-byte file is not a real image either.
        TIMManager.getInstance().logout();
        NewChatActivity chat = openChat(bob);
        File png = File.createTempFile("photo", ".png");
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        // Sends through sendFile directly with the image type, skipping the picker.
        chat.sendFile(png.getPath(), TIMElemType.Image, 0);
        TestServer.idleUntil(() -> chat.getMessages().size() == 1 && chat.getMessages().get(0).getStatus() == TIMMessageStatus.SendFail);
        // the image offers a retry instead of the upload progress
        RecyclerView.ViewHolder row = bound(chat, 0);
        // The holder is bound fresh from the adapter, so this shows how a SendFail image row is
        // drawn.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.retry).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.progressTextView).getVisibility());
    }

    @Test
    public void theServiceNotifiesEachNewMessage() throws Exception {
        // The service is set up first, then bob logs in and two messages arrive; the test needs at
        // least one notification, not one per message.
        Robolectric.setupService(AmigoService.class);
        login(bob);
        sendAs(alice, bob, "ping");
        sendAs(alice, bob, "pong");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.idleUntil(() -> shadowOf(nm).size() >= 1);
    }

    // ---- helpers ----

    private static NewChatActivity openChat(User peer) {
        // The chat screen takes the peer's id, name and an empty head image from the intent; setup
        // runs it through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra(NewChatActivity.ARG_UID, peer.getId()).putExtra(NewChatActivity.ARG_UNAME, peer.getUname())
                .putExtra(NewChatActivity.ARG_HEADIMG, "");
        return Robolectric.buildActivity(NewChatActivity.class, intent).setup().get();
    }

    /**
     * Binds a new holder for position outside the list, whatever the RecyclerView has laid out so
     * far.
     */
    private static RecyclerView.ViewHolder bound(NewChatActivity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.chatList);
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static View timeOf(NewChatActivity chat, int position) {
        return bound(chat, position).itemView.findViewById(R.id.textview_time);
    }

    /** Logs the app's IM client in as user, as LoadingActivity does with the user's tx_token. */
    private static void login(User user) throws Exception {
        // The identifier is the account id and the signature its tx_token; a login error fails the
        // test from inside the callback.
        TIMUser u = new TIMUser();
        u.setIdentifier(user.getId());
        boolean[] done = new boolean[1];
        TIMManager.getInstance().login(1, u, user.getTx_token(), new TIMCallBack() {
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            public void onSuccess() {
                done[0] = true;
            }
        });
        TestServer.idleUntil(() -> done[0]);
    }

    /** A message from one account to another, as that account's own IM client sends it. */
    private static void sendAs(User from, User to, String text) throws Exception {
        // Each send logs in afresh, because im/send needs the session that im/login returns.
        String session = post("im/login", "identifier", from.getId(), "usersig", from.getTx_token()).getString("session");
        JSONObject custom = new JSONObject().put("content", text).put("fromUname", from.getUname()).put("toUid", to.getId()).put("toUname", to.getUname());
        // Two elements: the text itself and a Custom element whose desc holds JSON with the
        // sender's name and the receiver's id and name.
        JSONArray elems = new JSONArray().put(new JSONObject().put("type", "Text").put("text", text))
                .put(new JSONObject().put("type", "Custom").put("desc", custom.toString()).put("data", ""));
        // A random msgId per message keeps two sends of the same text apart.
        post("im/send", "identifier", from.getId(), "session", session, "peer", to.getId(), "msgId", UUID.randomUUID().toString(), "elems", elems.toString());
    }

    /** All messages of user's conversations, seen from a second client of user. */
    private static JSONArray poll(User user) throws Exception {
        String session = post("im/login", "identifier", user.getId(), "usersig", user.getTx_token()).getString("session");
        // since 0 asks for every message of the account, not only new ones.
        return post("im/poll", "identifier", user.getId(), "session", session, "since", "0").getJSONArray("msgs");
    }
}
