/*
 * Stand-in for the old Tencent IM SDK's TIMManager (com.tencent.TIMManager): a small working IM
 * client. It logs in at the server stand-in (stubs/server, endpoints im/*; the server checks the
 * user id and the tx_token signature it issued at login), keeps the account's one-to-one
 * conversations in memory, sends through im/send and polls im/poll for what arrives. Read marks
 * and deleted conversations are kept by the server too, so they hold at the next login. The bytes
 * of images, voice, files and videos go to the server's upload store. The server is the app's
 * REST host (setting amigo.api.host) and its upload store (setting amigo.oss.endpoint). Listeners
 * and callbacks run on the main thread.
 */
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pritevik.amigodata.config.Constants;
import com.pritevik.amigodata.config2.OssConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private static final long POLL_MILLIS = 300;
    /** Error codes the callbacks get: network failure, not logged in, logged in elsewhere. */
    static final int ERR_NETWORK = 6012, ERR_NOT_LOGGED_IN = 6014, ERR_KICKED = 6208;

    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private TIMOfflinePushListener offlinePushListener;
    private TIMUserStatusListener userStatusListener;
    private TIMUploadProgressListener uploadProgressListener;
    private String identifier = "";
    private String session = "";
    /** Bumped at each login, logout and init: work of an older one is dropped. */
    private int generation;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        synchronized (this) {
            reset();
        }
        listeners.clear();
        offlinePushListener = null;
        userStatusListener = null;
        uploadProgressListener = null;
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void setUploadProgressListener(TIMUploadProgressListener listener) {
        uploadProgressListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Logs identifier in; the first sync of its conversations is done before cb.onSuccess. */
    public void login(int appId, TIMUser user, String userSig, TIMCallBack cb) {
        final int gen;
        synchronized (this) {
            reset();
            gen = generation;
        }
        new Thread(() -> {
            try {
                JSONObject r = call("im/login", "identifier", user.getIdentifier(), "usersig", userSig);
                synchronized (this) {
                    if (gen != generation) return;
                    identifier = user.getIdentifier();
                    session = r.getString("session");
                }
                JSONObject first = poll(gen, 0);
                main(() -> {
                    merge(gen, first);
                    cb.onSuccess();
                });
                long since = first.getLong("last");
                while (isCurrent(gen)) {
                    Thread.sleep(POLL_MILLIS);
                    try {
                        JSONObject next = poll(gen, since);
                        since = next.getLong("last");
                        main(() -> merge(gen, next));
                    } catch (Refused e) {
                        if (e.code == ERR_KICKED) main(() -> kicked(gen));
                        return;
                    } catch (IOException e) {
                        // the server is away for now: poll again
                    }
                }
            } catch (Refused e) {
                main(() -> cb.onError(e.code, e.getMessage()));
            } catch (Exception e) {
                main(() -> cb.onError(ERR_NETWORK, String.valueOf(e.getMessage())));
            }
        }, "im-poll").start();
    }

    public void logout() {
        synchronized (this) {
            reset();
        }
    }

    /** The signed-in user's identifier, empty while no one is signed in. */
    public synchronized String getLoginUser() {
        return identifier;
    }

    /** The conversations that hold messages, newest first. */
    public synchronized long getConversationCount() {
        return listed().size();
    }

    public synchronized TIMConversation getConversationByIndex(long index) {
        return listed().get((int) index);
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        TIMConversation c = conversations.get(peer);
        if (c == null) {
            c = new TIMConversation(type, peer);
            conversations.put(peer, c);
        }
        return c;
    }

    /** Removes the conversation here and, for this account, on the server. */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        final String[] auth;
        synchronized (this) {
            conversations.remove(peer);
            auth = auth();
        }
        if (auth != null) background(() -> call("im/delete", auth[0], auth[1], auth[2], auth[3], "peer", peer));
        return true;
    }

    /** As deleteConversationAndLocalMsgs: the conversation goes, here and on the server. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        // The SDK's deleteConversation keeps the conversation's local messages. This stub drops
        // them too, as deleteConversationAndLocalMsgs does.
        return deleteConversationAndLocalMsgs(type, peer);
    }

    void markRead(String peer, long seq) {
        final String[] auth;
        synchronized (this) {
            auth = auth();
        }
        if (auth != null) {
            background(() -> call("im/read", auth[0], auth[1], auth[2], auth[3], "peer", peer, "seq", String.valueOf(seq)));
        }
    }

    void send(TIMConversation conversation, TIMMessage msg, boolean online, TIMValueCallBack<TIMMessage> cb) {
        final String[] auth;
        final int gen;
        synchronized (this) {
            msg.sender = identifier;
            msg.self = true;
            msg.status = TIMMessageStatus.Sending;
            msg.time = System.currentTimeMillis() / 1000;
            msg.conversation = conversation;
            if (!online && !conversation.msgs.contains(msg)) conversation.msgs.add(msg);
            auth = auth();
            gen = generation;
        }
        new Thread(() -> {
            try {
                if (auth == null) throw new Refused(ERR_NOT_LOGGED_IN, "not logged in");
                JSONObject r = call("im/send", auth[0], auth[1], auth[2], auth[3], "peer", conversation.peer,
                        "msgId", msg.msgId, "elems", msg.upload().toString(), "online", online ? "1" : "0");
                main(() -> {
                    synchronized (this) {
                        msg.seq = r.optLong("seq");
                        msg.time = r.optLong("time", msg.time);
                        msg.status = TIMMessageStatus.SendSucc;
                    }
                    if (isCurrent(gen)) cb.onSuccess(msg);
                });
            } catch (Exception e) {
                int code = e instanceof Refused ? ((Refused) e).code : ERR_NETWORK;
                main(() -> {
                    synchronized (this) {
                        msg.status = TIMMessageStatus.SendFail;
                    }
                    if (isCurrent(gen)) cb.onError(code, String.valueOf(e.getMessage()));
                });
            }
        }, "im-send").start();
    }

    void progress(TIMMessage msg, int elemIndex) {
        main(() -> {
            TIMUploadProgressListener l = uploadProgressListener;
            if (l != null) l.onMessagesUpdate(msg, elemIndex, 0, 100);
        });
    }

    private void reset() {
        generation++;
        identifier = "";
        session = "";
        conversations.clear();
    }

    private synchronized boolean isCurrent(int gen) {
        return gen == generation;
    }

    /** identifier and session as call parameters, or null when logged out. */
    private String[] auth() {
        return session.isEmpty() ? null : new String[]{"identifier", identifier, "session", session};
    }

    private JSONObject poll(int gen, long since) throws IOException {
        String[] auth;
        synchronized (this) {
            if (gen != generation) throw new Refused(ERR_NOT_LOGGED_IN, "logged out");
            auth = auth();
        }
        return call("im/poll", auth[0], auth[1], auth[2], auth[3], "since", String.valueOf(since));
    }

    /** Adds what a poll brought; tells the listeners of the incoming messages not read yet. */
    private void merge(int gen, JSONObject r) {
        List<TIMMessage> fresh = new ArrayList<>();
        synchronized (this) {
            if (gen != generation) return;
            try {
                JSONArray msgs = r.getJSONArray("msgs");
                for (int i = 0; i < msgs.length(); i++) {
                    TIMMessage m = TIMMessage.fromJson(msgs.getJSONObject(i), identifier);
                    String peer = m.self ? msgs.getJSONObject(i).getString("to") : m.sender;
                    TIMConversation c = getConversation(TIMConversationType.C2C, peer);
                    if (msgs.getJSONObject(i).optBoolean("online")) {
                        m.conversation = c;
                        fresh.add(m);
                    } else if (!known(c, m)) {
                        m.conversation = c;
                        c.msgs.add(m);
                        fresh.add(m);
                    }
                }
                JSONObject read = r.getJSONObject("read");
                for (Iterator<String> it = read.keys(); it.hasNext(); ) {
                    String peer = it.next();
                    TIMConversation c = conversations.get(peer);
                    if (c != null) c.readSeq = Math.max(c.readSeq, read.getLong(peer));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (Iterator<TIMMessage> it = fresh.iterator(); it.hasNext(); ) {
                TIMMessage m = it.next();
                if (m.self || m.seq <= m.conversation.readSeq) it.remove();
            }
        }
        if (!fresh.isEmpty()) {
            for (TIMMessageListener l : listeners) l.onNewMessages(new ArrayList<>(fresh));
        }
    }

    /** True when c holds m already (a message sent from here); it then takes the server's values. */
    private static boolean known(TIMConversation c, TIMMessage m) {
        for (TIMMessage own : c.msgs) {
            if (own.msgId.equals(m.msgId)) {
                own.seq = m.seq;
                own.time = m.time;
                own.status = TIMMessageStatus.SendSucc;
                return true;
            }
        }
        return false;
    }

    private void kicked(int gen) {
        synchronized (this) {
            if (gen != generation) return;
            reset();
        }
        TIMUserStatusListener l = userStatusListener;
        if (l != null) l.onForceOffline();
    }

    private synchronized List<TIMConversation> listed() {
        List<TIMConversation> out = new ArrayList<>();
        for (TIMConversation c : conversations.values()) if (!c.msgs.isEmpty()) out.add(c);
        out.sort((a, b) -> Long.compare(last(b), last(a)));
        return out;
    }

    private static long last(TIMConversation c) {
        TIMMessage m = c.msgs.get(c.msgs.size() - 1);
        return m.time * 1_000_000L + m.seq;
    }

    // ---- the wire: the server stand-in's im/* endpoints and its upload store ----

    /** A call that the server refused (errCode not "0"). */
    static final class Refused extends IOException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private interface Call {
        void run() throws Exception;
    }

    private static void background(Call call) {
        new Thread(() -> {
            try {
                call.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "im-call").start();
    }

    static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static JSONObject call(String path, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = open(Constants.ApiUrls.baseUrl + path, "POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        byte[] body = exchange(c, form.toString().getBytes("UTF-8"));
        try {
            JSONObject o = new JSONObject(new String(body, "UTF-8"));
            String code = o.optString("errCode");
            if (!code.equals("0")) {
                int n;
                try {
                    n = Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    n = 1;
                }
                throw new Refused(n, o.optString("msg"));
            }
            return o;
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    static String fileUrl(String uuid) {
        return OssConfig.endpoint + "/im/" + uuid;
    }

    /** Stores data in the upload store under a new name and returns it. */
    static String upload(byte[] data) throws IOException {
        if (data == null || data.length == 0) throw new IOException("empty file");
        String uuid = UUID.randomUUID().toString();
        exchange(open(fileUrl(uuid), "PUT"), data);
        return uuid;
    }

    static void download(String uuid, TIMValueCallBack<byte[]> cb) {
        new Thread(() -> {
            try {
                byte[] data = exchange(open(fileUrl(uuid), "GET"), null);
                main(() -> cb.onSuccess(data));
            } catch (IOException e) {
                main(() -> cb.onError(ERR_NETWORK, String.valueOf(e.getMessage())));
            }
        }, "im-download").start();
    }

    static void download(String uuid, String path, TIMCallBack cb) {
        new Thread(() -> {
            try {
                byte[] data = exchange(open(fileUrl(uuid), "GET"), null);
                File file = new File(path);
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
                main(cb::onSuccess);
            } catch (IOException e) {
                main(() -> cb.onError(ERR_NETWORK, String.valueOf(e.getMessage())));
            }
        }, "im-download").start();
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(10_000);
        c.setReadTimeout(20_000);
        return c;
    }

    private static byte[] exchange(HttpURLConnection c, byte[] body) throws IOException {
        try {
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            c.disconnect();
        }
    }
}
