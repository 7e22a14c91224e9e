/*
 * The IM relay of the server stand-in: stands in for the IM service's servers, for the IM SDK
 * stand-in (stubs/java/com/tencent/TIMManager.java). A login needs the user id and the IM signature
 * (tx_token) that login/login handed out; it opens a session, and a later login of the same user
 * ends the former one (that client is told it was logged in elsewhere). The server keeps every
 * one-to-one message in order, each account's read marks and the conversations it deleted (in
 * memory only). Files of messages travel through the upload store.
 *
 * im/login identifier, usersig -> session
 * im/send identifier, session, peer, msgId, elems (JSON), online ("1": for the peer's current
 *         session only, and the clients keep it in no conversation) -> seq, time
 * im/poll identifier, session, since -> msgs after since (to or from the caller; online ones only
 *         when sent during the caller's session), read marks, last
 * im/read identifier, session, peer, seq; im/delete identifier, session, peer
 */
package com.pritevik.stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ImApis {
    private static final List<ObjectNode> MSGS = new ArrayList<>();
    /** user id -> its current session. */
    private static final Map<String, String> SESSIONS = new HashMap<>();
    /** user id -> the last message before its current session began. */
    private static final Map<String, Long> SIGNED_IN = new HashMap<>();
    /** "user\npeer" -> the last message of peer that user has read. */
    private static final Map<String, Long> READ = new HashMap<>();
    /** "user\npeer" -> the last message of the conversation that user deleted. */
    private static final Map<String, Long> DELETED = new HashMap<>();

    private ImApis() {
    }

    static void register() {
        StubServer.api("im/login", r -> {
            String id = r.need("identifier");
            if (!StubServer.checkImSig(id, r.need("usersig"))) throw new StubServer.Fail("70001", "bad user signature");
            String session = UUID.randomUUID().toString();
            SESSIONS.put(id, session);
            SIGNED_IN.put(id, (long) MSGS.size());
            return Db.obj().put("session", session);
        });
        StubServer.api("im/send", r -> {
            String me = me(r);
            String elems = r.need("elems");
            if (!Db.M.readTree(elems).isArray()) throw new StubServer.Fail("400", "elems must be a list");
            ObjectNode msg = Db.obj().put("seq", MSGS.size() + 1).put("msgId", r.need("msgId")).put("from", me)
                    .put("to", r.need("peer")).put("time", System.currentTimeMillis() / 1000).put("elems", elems);
            if (r.p("online").equals("1")) msg.put("online", true);
            MSGS.add(msg);
            return Db.obj().put("seq", msg.get("seq").asLong()).put("time", msg.get("time").asLong());
        });
        StubServer.api("im/poll", r -> {
            String me = me(r);
            long since = Long.parseLong(r.p("since").isEmpty() ? "0" : r.p("since"));
            ArrayNode out = Db.M.createArrayNode();
            for (ObjectNode m : MSGS) {
                String from = m.get("from").asText(), to = m.get("to").asText();
                long seq = m.get("seq").asLong();
                if (seq <= since || !(from.equals(me) || to.equals(me)) || (m.has("online") && seq <= SIGNED_IN.get(me))) continue;
                Long deleted = DELETED.get(me + "\n" + (from.equals(me) ? to : from));
                if (deleted == null || seq > deleted) out.add(m);
            }
            ObjectNode read = Db.obj();
            READ.forEach((k, seq) -> {
                if (k.startsWith(me + "\n")) read.put(k.substring(me.length() + 1), seq);
            });
            ObjectNode res = Db.obj().put("last", MSGS.size());
            res.set("msgs", out);
            res.set("read", read);
            return res;
        });
        StubServer.api("im/read", r -> {
            READ.merge(me(r) + "\n" + r.need("peer"), Long.parseLong(r.need("seq")), Math::max);
            return Db.obj();
        });
        StubServer.api("im/delete", r -> {
            String key = me(r) + "\n" + r.need("peer");
            DELETED.put(key, (long) MSGS.size());
            READ.merge(key, (long) MSGS.size(), Math::max);
            return Db.obj();
        });
    }

    /** The caller, when its session is the current one of its user. */
    private static String me(StubServer.Req r) {
        String id = r.need("identifier");
        String session = SESSIONS.get(id);
        if (session == null) throw new StubServer.Fail("6014", "not logged in to IM");
        if (!session.equals(r.p("session"))) throw new StubServer.Fail("6208", "logged in elsewhere");
        return id;
    }
}
