/*
 * The other version's start, home, sign-up and settings calls on the server stand-in:
 *
 * site/homedata     token (none for a guest; an ended session is refused) -> data {users: the
 *                   consultants shown on the home list, articles: the articles of its header
 *                   pager}, each with its home picture (rec_banner); from the
 *                   staff's settings "home_consultants" [{id, uid, uname, headimg, rec_banner}] and
 *                   "home_articles" [{id, title, rec_banner}] (a seed file: src/test/resources/seed/home.json)
 * site/universities -> data: the universities to choose from (the "schools" setting)
 * site/feedback     token, version, content, platform, os, model, deviceid: keeps the feedback
 * /homepics         (below the API's address, as FileApi asks for the "homepics" setting's url):
 *                   the start pictures' pack of the current version, the pictures' addresses a line each
 */
package com.pritevik.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import static com.pritevik.stubserver.StubServer.db;
import static com.pritevik.stubserver.StubServer.s;

public final class OldHomeApis {

    private OldHomeApis() {
    }

    static void register() {
        StubServer.api("site/homedata", r -> {
            if (!r.p("token").isEmpty()) r.user();
            ObjectNode data = Db.obj();
            ArrayNode users = data.putArray("users");
            for (JsonNode c : StubServer.settings().path("home_consultants")) {
                ObjectNode u = users.addObject().put("id", s(c, "id")).put("uid", s(c, "uid")).put("uname", s(c, "uname"));
                u.set("headimg", db.img(s(c, "headimg")));
                u.put("rec_banner", db.url(s(c, "rec_banner")));
            }
            ArrayNode articles = data.putArray("articles");
            for (JsonNode a : StubServer.settings().path("home_articles")) {
                articles.addObject().put("id", s(a, "id")).put("title", s(a, "title")).put("rec_banner", db.url(s(a, "rec_banner")));
            }
            return Db.obj().set("data", data);
        });
        StubServer.api("site/universities", r -> Db.obj().set("data", StubServer.settings().path("schools").deepCopy()));
        StubServer.api("site/feedback", r -> {
            String content = r.need("content");
            ObjectNode feedback = db.add("feedbacks").put("uid", r.viewer() == null ? "" : s(r.viewer(), "id")).put("content", content);
            for (String f : new String[]{"version", "platform", "os", "model", "deviceid"}) feedback.put(f, r.p(f));
            return Db.obj().put("msg", "thank you for the feedback");
        });
        StubServer.on(StubServer.API + "/homepics", r -> {
            StringBuilder pack = new StringBuilder();
            for (JsonNode p : StubServer.settings().path("homepics").path("pictures")) pack.append(db.url(p.asText())).append('\n');
            return pack.toString();
        });
    }

    /** The feedback kept so far, oldest first. */
    public static List<ObjectNode> feedbacks() {
        synchronized (db) {
            return db.all("feedbacks");
        }
    }

    /** The verification code last sent to login for ac (1 sign-up, 2 new password): what its SMS says. */
    public static String smsCode(String login, String ac) {
        synchronized (db) {
            return s(db.table("codes").path(login + "|" + ac), "code");
        }
    }
}
