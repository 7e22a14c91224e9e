package com.zenvavex.base.qavsdk.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMValueCallBack;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoom;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The application's audio/video call session. init() gives it the application, on which the
 * calls run.
 *
 * startContext(identifier) starts the AV device for the signed-in IM user. A call is set up by
 * invitations that travel as online IM messages to the peer (heard while signed in, kept in no
 * conversation): a message whose custom element holds SIGNAL_DATA as data and
 * {"signal": invite|accept|refuse|end, "roomId", "isVideo"} as desc.
 * invite(peer) asks the peer into a new room; the peer hears ACTION_RECV_INVITE, then answers
 * with acceptInvite() or refuseInvite(); an accept gives both sides ACTION_ACCEPT_COMPLETE, on
 * which each enters the room (enterRoom, then ACTION_ROOM_JOIN_COMPLETE). endCall() withdraws an
 * invitation this side sent, not yet answered (the peer hears ACTION_INVITE_CANCELED); exitRoom()
 * leaves the room (the peer hears ACTION_PEER_LEAVE). Every broadcast stays in this package and
 * carries the result code as EXTRA_RESULT (0 = success).
 */
public class SessionPresenter implements TIMMessageListener {

    public static final String ACTION_START_CONTEXT_COMPLETE = "com.example.base.ACTION_START_CONTEXT_COMPLETE";
    public static final String ACTION_CLOSE_CONTEXT_COMPLETE = "com.example.base.ACTION_CLOSE_CONTEXT_COMPLETE";
    public static final String ACTION_RECV_INVITE = "com.example.base.ACTION_RECV_INVITE";
    public static final String ACTION_ACCEPT_COMPLETE = "com.example.base.ACTION_ACCEPT_COMPLETE";
    public static final String ACTION_INVITE_REFUSED = "com.example.base.ACTION_INVITE_REFUSED";
    public static final String ACTION_INVITE_CANCELED = "com.example.base.ACTION_INVITE_CANCELED";
    public static final String ACTION_ROOM_JOIN_COMPLETE = "com.example.base.ACTION_ROOM_JOIN_COMPLETE";
    public static final String ACTION_PEER_LEAVE = "com.example.base.ACTION_PEER_LEAVE";
    public static final String EXTRA_RESULT = "av_error_result";

    /** The custom data that marks a call signal (a chat message's custom data is empty). */
    public static final String SIGNAL_DATA = "qav_signal";
    static final String INVITE = "invite", ACCEPT = "accept", REFUSE = "refuse", END = "end";

    private static final String TAG = "SessionPresenter";
    private static final SessionPresenter instance = new SessionPresenter();

    protected Context context;

    private AVContext avContext;
    private String selfIdentifier = "";
    /** The last invitation, sent or received: its peer, room and kind. */
    private String peerIdentifier;
    private long inviteRoomId;
    private boolean inviteIsVideo;
    /** True while that invitation waits for its answer; inviting: this side sent it. */
    private boolean invitePending;
    private boolean inviting;
    /** The peer of the room this side is in, null when in none. */
    private String roomPeer;
    private boolean roomIsVideo;
    private final Random random = new Random();

    protected SessionPresenter() {
    }

    public static SessionPresenter getInstance() {
        return instance;
    }

    /** Takes the application; no device is started and no call is set up yet. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        avContext = null;
        peerIdentifier = null;
        invitePending = false;
        roomPeer = null;
    }

    /** Starts the AV device for the signed-in IM user and hears the invitations sent to it. */
    public void startContext(String identifier) {
        selfIdentifier = identifier;
        TIMManager.getInstance().addMessageListener(this);
        if (avContext != null) {
            broadcast(new Intent(ACTION_START_CONTEXT_COMPLETE), AVContext.AV_OK);
            return;
        }
        final AVContext started = AVContext.createContext(new AVContext.Config());
        avContext = started;
        started.start(context, new AVContext.StartCompleteCallback() {
            @Override
            protected void onComplete(int result) {
                if (result != AVContext.AV_OK && avContext == started) {
                    avContext = null;
                }
                broadcast(new Intent(ACTION_START_CONTEXT_COMPLETE), result);
            }
        });
    }

    /** Leaves any room, stops the AV device and forgets the invitations. */
    public void release() {
        TIMManager.getInstance().removeMessageListener(this);
        if (avContext != null) {
            exitRoom();
            avContext.stop();
            avContext = null;
            broadcast(new Intent(ACTION_CLOSE_CONTEXT_COMPLETE), AVContext.AV_OK);
        }
        peerIdentifier = null;
        invitePending = false;
        roomPeer = null;
    }

    public AVContext getAvContext() {
        return avContext;
    }

    /** The peer of the last invitation, sent or received. */
    public String getPeerIdentifier() {
        return peerIdentifier;
    }

    public boolean isInMeeting() {
        return roomPeer != null;
    }

    /** Whether the room this side is in is a video call. */
    public boolean isVideoCall() {
        return roomIsVideo;
    }

    /** Asks peer into a new room; its answer comes as ACTION_ACCEPT_COMPLETE or ACTION_INVITE_REFUSED. */
    public void invite(String peer, boolean isVideo) {
        peerIdentifier = peer;
        inviteRoomId = 1 + (random.nextLong() & 0x3fffffffffffL);
        inviteIsVideo = isVideo;
        invitePending = true;
        inviting = true;
        signal(peer, INVITE, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                if (invitePending && peer.equals(peerIdentifier)) {
                    invitePending = false;
                    broadcast(new Intent(ACTION_INVITE_CANCELED).putExtra("identifier", peer), code);
                }
            }

            @Override
            public void onSuccess(TIMMessage message) {
            }
        });
    }

    /** Accepts the invitation received: ACTION_ACCEPT_COMPLETE tells the room once the peer has the answer. */
    public void acceptInvite() {
        final String peer = peerIdentifier;
        if (!invitePending || peer == null) {
            broadcast(new Intent(ACTION_ACCEPT_COMPLETE), AVContext.AV_ERR_FAILED);
            return;
        }
        invitePending = false;
        signal(peer, ACCEPT, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                broadcast(acceptComplete(peer), code);
            }

            @Override
            public void onSuccess(TIMMessage message) {
                broadcast(acceptComplete(peer), AVContext.AV_OK);
            }
        });
    }

    /** Tells the inviter no. */
    public void refuseInvite() {
        if (peerIdentifier != null) {
            invitePending = false;
            signal(peerIdentifier, REFUSE, null);
        }
    }

    /** Withdraws the invitation this side sent while it is not answered yet; a room this side is in stays. */
    public void endCall() {
        if (invitePending && inviting && peerIdentifier != null) {
            signal(peerIdentifier, END, null);
        }
        invitePending = false;
    }

    /** Enters the room of an accepted invitation; ACTION_ROOM_JOIN_COMPLETE tells how it went. */
    public void enterRoom(final long roomId, final String identifier, final boolean isVideo) {
        if (avContext == null) {
            broadcast(new Intent(ACTION_ROOM_JOIN_COMPLETE), AVContext.AV_ERR_FAILED);
            return;
        }
        AVRoom.Info info = new AVRoom.Info();
        info.roomId = roomId;
        int result = avContext.enterRoom(new AVRoom.Delegate() {
            @Override
            protected void onEnterRoomComplete(int result) {
                if (result == AVContext.AV_OK) {
                    roomPeer = identifier;
                    roomIsVideo = isVideo;
                }
                broadcast(new Intent(ACTION_ROOM_JOIN_COMPLETE), result);
            }
        }, info);
        if (result != AVContext.AV_OK) {
            broadcast(new Intent(ACTION_ROOM_JOIN_COMPLETE), result);
        }
    }

    /** Leaves the room; the peer is told. */
    public void exitRoom() {
        if (roomPeer != null) {
            signal(roomPeer, END, null);
            roomPeer = null;
        }
        if (avContext != null) {
            avContext.exitRoom();
        }
    }

    /** Acts on the call signals among the new messages; the others are left to the chat. */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage message : list) {
            JSONObject signal = readSignal(message);
            if (signal != null && !message.isSelf()) {
                onSignal(message.getSender(), signal);
            }
        }
        return false;
    }

    /** The signal a message carries, or null for any other message. */
    public static JSONObject readSignal(TIMMessage message) {
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem instanceof TIMCustomElem
                    && Arrays.equals(((TIMCustomElem) elem).getData(), SIGNAL_DATA.getBytes(StandardCharsets.UTF_8))) {
                try {
                    return new JSONObject(((TIMCustomElem) elem).getDesc());
                } catch (JSONException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private void onSignal(String sender, JSONObject signal) {
        String kind = signal.optString("signal");
        if (INVITE.equals(kind)) {
            peerIdentifier = sender;
            inviteRoomId = signal.optLong("roomId");
            inviteIsVideo = signal.optBoolean("isVideo");
            invitePending = true;
            inviting = false;
            broadcast(new Intent(ACTION_RECV_INVITE).putExtra("isVideo", inviteIsVideo)
                    .putExtra("identifier", sender).putExtra("roomId", inviteRoomId), AVContext.AV_OK);
        } else if (invitePending && sender.equals(peerIdentifier)) {
            invitePending = false;
            if (ACCEPT.equals(kind)) {
                broadcast(acceptComplete(sender), AVContext.AV_OK);
            } else if (REFUSE.equals(kind)) {
                broadcast(new Intent(ACTION_INVITE_REFUSED).putExtra("identifier", sender), AVContext.AV_OK);
            } else if (END.equals(kind)) {
                broadcast(new Intent(ACTION_INVITE_CANCELED).putExtra("identifier", sender), AVContext.AV_OK);
            }
        } else if (END.equals(kind) && sender.equals(roomPeer)) {
            roomPeer = null;
            broadcast(new Intent(ACTION_PEER_LEAVE).putExtra("identifier", sender), AVContext.AV_OK);
        }
    }

    private Intent acceptComplete(String peer) {
        return new Intent(ACTION_ACCEPT_COMPLETE).putExtra("identifier", peer)
                .putExtra("selfidentifier", selfIdentifier).putExtra("roomId", inviteRoomId)
                .putExtra("isVideo", inviteIsVideo);
    }

    /** Sends the signal of the current invitation to peer as an online IM message. */
    private void signal(String peer, String kind, TIMValueCallBack<TIMMessage> callback) {
        JSONObject desc = new JSONObject();
        try {
            desc.put("signal", kind).put("roomId", inviteRoomId).put("isVideo", inviteIsVideo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(SIGNAL_DATA.getBytes(StandardCharsets.UTF_8));
        elem.setDesc(desc.toString());
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).sendOnlineMessage(message,
                callback != null ? callback : new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.w(TAG, kind + " to " + peer + " not sent: " + code + " " + desc);
                    }

                    @Override
                    public void onSuccess(TIMMessage message) {
                    }
                });
    }

    private void broadcast(Intent intent, int result) {
        if (context != null) {
            context.sendBroadcast(intent.putExtra(EXTRA_RESULT, result).setPackage(context.getPackageName()));
        }
    }
}
