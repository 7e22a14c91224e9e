/*
 * Part of the stand-in REST backend (see StubServer): following, blocking, finding people and the
 * feed of what the people one follows did (friendship/*).
 */
package com.pritevik.stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.pritevik.stubserver.Db.obj;
import static com.pritevik.stubserver.StubServer.api;
import static com.pritevik.stubserver.StubServer.db;
import static com.pritevik.stubserver.StubServer.s;

final class FriendApis {

    static void register() {
        api("friendship/follow", r -> {
            String me = r.uid(), uid = other(r);
            if (db.has("blacks", uid, me)) throw new StubServer.Fail("403", "this user does not accept followers from you");
            if (!db.has("follows", me, uid)) {
                db.link("follows", me, uid, db.tick());
                db.unlink("blacks", me, uid);
                db.remind(uid, "103", me, "3", "started following you");
            }
            return obj().put("msg", "followed").put("collect", "1");
        });
        api("friendship/unfollow", r -> {
            db.unlink("follows", r.uid(), other(r));
            return obj().put("msg", "unfollowed").put("collect", "0");
        });
        api("friendship/followers", r -> friends(r, false));
        api("friendship/follows", r -> friends(r, true));
        api("friendship/pullblack", r -> {
            String me = r.uid(), uid = other(r);
            db.link("blacks", me, uid, db.tick());
            db.unlink("follows", me, uid);
            db.unlink("follows", uid, me);
            return obj().put("msg", "blocked").put("isblack", "1");
        });
        api("friendship/unblack", r -> {
            db.unlink("blacks", r.uid(), other(r));
            return obj().put("msg", "unblocked").put("isblack", "0");
        });
        api("friendship/findusers", r -> {
            String keyword = r.p("keyword");
            List<ObjectNode> users;
            long page;
            if (keyword.isEmpty()) {
                // people to meet: same school first, then same city, newest first
                users = findUsers("");
                ObjectNode me = r.viewer();
                users.sort((a, b) -> score(me, b) - score(me, a));
                page = Db.pageIndex(r.p("page"), 0);
            } else {
                UserApis.count("uhot", keyword);
                users = findUsers(keyword);
                page = Db.pageIndex(r.p("page"), 1);
            }
            ObjectNode o = obj().put("user_count", "" + users.size()).put("note_count", "0").put("post_count", "0");
            o.put("page", r.p("page")).set("list", Db.slice(users, page, db::friend));
            return o;
        });
        api("friendship/feeds", r -> {
            List<ObjectNode> feeds;
            if (!r.p("uid").isEmpty()) {
                feeds = db.where("feeds", "uid", s(db.find("users", r.p("uid"), "user"), "id"));
            } else {
                ObjectNode me = r.user();
                feeds = friendsFeeds(s(me, "id"));
                if (r.p("ctime").isEmpty()) me.put("redtime", db.tick());
            }
            return db.page(feeds, "ctime", r.p("ctime"), db::dynamic);
        });
        api("friendship/feedcount", r -> {
            ObjectNode me = r.user();
            long redtime = Math.max(Db.pageIndex(r.p("redtime"), 0), me.path("redtime").asLong());
            int count = 0;
            for (ObjectNode f : friendsFeeds(s(me, "id"))) if (f.path("ctime").asLong() > redtime) count++;
            return obj().put("count", "" + count).put("redtime", "" + redtime);
        });
    }

    /** The uid parameter: an existing user other than the caller. */
    private static String other(StubServer.Req r) {
        String uid = s(db.find("users", r.need("uid"), "user"), "id");
        if (uid.equals(r.uid())) throw new StubServer.Fail("400", "this is your own account");
        return uid;
    }

    /** {list: [Friend]}: whom uid follows, or who follows uid (the caller when uid is empty); newest first. */
    private static ObjectNode friends(StubServer.Req r, boolean follows) {
        String uid = r.p("uid").isEmpty() ? r.uid() : s(db.find("users", r.p("uid"), "user"), "id");
        List<String> ids = db.linked("follows", uid, follows);
        Collections.reverse(ids);
        ObjectNode o = obj();
        ArrayNode list = o.putArray("list");
        for (String id : ids) list.add(db.friend(db.get("users", id)));
        return o;
    }

    /** Users whose name holds the keyword (or whose login is it), not the caller, none blocked either way. */
    static List<ObjectNode> findUsers(String keyword) {
        String me = db.viewerId();
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode u : db.all("users")) {
            String id = s(u, "id");
            if (id.equals(me) || db.has("blacks", me, id) || db.has("blacks", id, me)) continue;
            if (s(u, "uname").toLowerCase().contains(keyword.toLowerCase()) || s(u, "login").equalsIgnoreCase(keyword)) out.add(0, u);
        }
        return out;
    }

    private static int score(ObjectNode me, ObjectNode u) {
        if (me == null) return 0;
        return (!s(me, "school").isEmpty() && s(me, "school").equals(s(u, "school")) ? 2 : 0)
                + (!s(me, "city").isEmpty() && s(me, "city").equals(s(u, "city")) ? 1 : 0);
    }

    private static List<ObjectNode> friendsFeeds(String me) {
        List<ObjectNode> feeds = new ArrayList<>();
        for (String uid : db.linked("follows", me, true)) feeds.addAll(db.where("feeds", "uid", uid));
        return feeds;
    }

    private FriendApis() {
    }
}
