/*
 * Stand-in for the old Tencent IM SDK (com.tencent.TIM*): a one-to-one conversation, kept in
 * memory from what the server stand-in relays (see TIMManager).
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    final TIMConversationType type;
    final String peer;
    /** Oldest first. */
    final List<TIMMessage> msgs = new ArrayList<>();
    /** Incoming messages up to this server order number are read. */
    long readSeq;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() { return type; }

    public String getPeer() { return peer; }

    public long getUnreadMessageNum() {
        synchronized (TIMManager.getInstance()) {
            long n = 0;
            for (TIMMessage m : msgs) if (!m.self && m.seq > readSeq) n++;
            return n;
        }
    }

    /**
     * Shows the message at once as sending, then relays it through the server; the callback runs
     * on the main thread.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        TIMManager.getInstance().send(this, msg, false, cb);
    }

    /**
     * Sends msg to the peer while it is signed in; no one keeps it: it joins no conversation's
     * messages and is never unread. The peer's listeners hear it as a new message.
     */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        TIMManager.getInstance().send(this, msg, true, cb);
    }

    /**
     * Up to count messages, newest first, older than last when it is given. The callback runs at
     * once.
     */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> out = new ArrayList<>();
        synchronized (TIMManager.getInstance()) {
            int end = last == null ? msgs.size() : msgs.indexOf(last);
            if (end < 0) end = msgs.size();
            for (int i = end - 1; i >= 0 && out.size() < count; i--) out.add(msgs.get(i));
        }
        cb.onSuccess(out);
    }

    /** Marks every message up to msg as read, here and on the server. */
    public void setReadMessage(TIMMessage msg) {
        long seq = 0;
        synchronized (TIMManager.getInstance()) {
            int end = msgs.indexOf(msg);
            for (int i = 0; i <= end; i++) seq = Math.max(seq, msgs.get(i).seq);
            if (seq <= readSeq) return;
            readSeq = seq;
        }
        TIMManager.getInstance().markRead(peer, seq);
    }
}
