/*
 * Part of the stand-in REST backend (see StubServer): accounts (login/*), profiles and albums
 * (users/*), reminds, the site calls (site/*: home page, splash ad, version, report, search) and
 * the web pages the app opens or shares.
 */
package com.pritevik.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.pritevik.stubserver.Db.obj;
import static com.pritevik.stubserver.StubServer.api;
import static com.pritevik.stubserver.StubServer.db;
import static com.pritevik.stubserver.StubServer.s;

/**
 * Each call is registered as a path handler that reads and writes the shared db tables, so the
 * calls work together only through stored state. A login must first get a code from login/sendvno
 * with ac 1 (register) or 2 (reset password). The code is kept under "login|ac" for 600 seconds,
 * and login/regi or login/resetpwd consumes it once it matches. Passwords are stored as the
 * SHA-256 of a random salt plus the password. Each session maps a random token to the user id in
 * the tokens table, and a password reset drops every token of that user.
 */
final class UserApis {

    static void register() {
        api("login/sendvno", UserApis::sendCode);
        api("login/regi", r -> {
            String login = r.need("login");
            String password = password(r);
            if (byLogin(login) != null) throw new StubServer.Fail("1001", "this account is already registered");
            checkCode(login, "1", r.need("vno"));
            ObjectNode u = db.add("users").put("login", login).put("utype", "1");
            String uname = r.p("uname");
            u.put("uname", uname.isEmpty() ? login.replaceAll("@.*", "") : uname);
            setPassword(u, password);
            for (String f : new String[]{"platform", "deviceid", "cid", "lng", "lat"}) u.put(f, r.p(f));
            return session(u, "registered");
        });
        api("login/login", r -> {
            ObjectNode u = byLogin(r.need("login"));
            if (u == null || !Db.sha256(s(u, "salt") + r.p("password")).equals(s(u, "password"))) {
                throw new StubServer.Fail("1003", "wrong account or password");
            }
            for (String f : new String[]{"platform", "deviceid", "cid", "lng", "lat"}) u.put(f, r.p(f));
            return session(u, "logged in");
        });
        api("login/resetpwd", r -> {
            String login = r.need("login");
            String password = password(r);
            ObjectNode u = byLogin(login);
            if (u == null) throw new StubServer.Fail("1004", "no account with this login");
            checkCode(login, "2", r.need("vno"));
            setPassword(u, password);
            // the old sessions end: the user signs in again with the new password
            for (Iterator<JsonNode> it = db.table("tokens").elements(); it.hasNext(); ) {
                if (it.next().asText().equals(s(u, "id"))) it.remove();
            }
            return obj().put("msg", "password changed, please log in");
        });
        api("login/sh_login", r -> {
            String stype = r.need("stype");
            String stoken = r.need("stoken");
            // the account is bound to the openid, or to the token where the service gives no openid
            String key = stype + ":" + (r.p("openid").isEmpty() ? stoken : r.p("openid"));
            ObjectNode u = db.get("users", s(db.table("bindings"), key));
            if (u == null) {
                u = db.add("users").put("login", "").put("utype", "1");
                u.put("uname", stype + " user " + s(u, "id"));
                db.table("bindings").put(key, s(u, "id"));
            }
            return session(u, "logged in");
        });

        api("users/info", r -> {
            ObjectNode u = r.p("uid").isEmpty() ? r.user() : db.find("users", r.p("uid"), "user");
            String id = s(u, "id");
            ObjectNode o = obj();
            o.set("user", db.user(u));
            // The profile shows the newest four photos
            o.set("photos", photos(id, 4));
            o.put("isblack", db.has("blacks", db.viewerId(), id) ? "1" : "0");
            o.put("isfollow", db.has("follows", db.viewerId(), id) ? "1" : "0");
            return o.put("remark", s(db.table("remarks"), db.viewerId() + ">" + id));
        });
        api("users/setinfo", r -> {
            ObjectNode u = r.user();
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                String k = e.getKey(), v = e.getValue().trim();
                if (k.equals("uname") && v.isEmpty()) throw new StubServer.Fail("400", "the name may not be empty");
                if (k.equals("sex") && !v.matches("[012]")) throw new StubServer.Fail("400", "sex is 0, 1 or 2");
                if (k.equals("school") && db.school(v) == null) throw new StubServer.Fail("404", "school not found: " + v);
                if (k.matches("uname|intro|sex|city|school|age")) u.put(k, v);
            }
            ObjectNode o = obj().put("msg", "profile saved");
            o.set("user", db.user(u));
            return o;
        });
        api("users/uploadhead2", r -> image(r, "headimg"));
        api("users/upbkimg2", r -> image(r, "bkimg"));
        api("users/upload_photos", r -> {
            String uid = r.uid();
            ObjectNode feed = db.add("feeds").put("uid", uid).put("type", "5").put("cid", uid);
            ArrayNode ids = feed.putArray("photos");
            ObjectNode o = obj().put("msg", "photos uploaded");
            ArrayNode list = o.putArray("list");
            for (String name : r.need("photos").split(",")) {
                if (name.trim().isEmpty()) continue;
                ObjectNode ph = db.add("photos").put("uid", uid).put("name", name.trim());
                ids.add(s(ph, "id"));
                list.add(db.photo(ph));
            }
            return o;
        });
        api("users/photos", r -> {
            String uid = r.p("uid").isEmpty() ? r.uid() : s(db.find("users", r.p("uid"), "user"), "id");
            ObjectNode o = obj();
            o.set("list", photos(uid, Integer.MAX_VALUE));
            return o;
        });
        api("users/delphoto", r -> {
            List<ObjectNode> photos = new ArrayList<>();
            for (String pid : r.need("pid").split(",")) {
                ObjectNode ph = db.find("photos", pid.trim(), "photo");
                if (!s(ph, "uid").equals(r.uid())) throw new StubServer.Fail("403", "this photo is not yours");
                photos.add(ph);
            }
            for (ObjectNode ph : photos) db.table("photos").remove(s(ph, "id"));
            return obj().put("msg", photos.size() + " photo(s) deleted");
        });
        api("users/params", r -> {
            // school options: the ones most users chose, then all of them by name
            List<JsonNode> all = new ArrayList<>();
            settingsList("schools").forEach(all::add);
            all.sort((a, b) -> s(a, "ename").compareToIgnoreCase(s(b, "ename")));
            List<JsonNode> hot = new ArrayList<>(all);
            hot.removeIf(n -> db.where("users", "school", s(n, "id")).isEmpty());
            hot.sort((a, b) -> db.where("users", "school", s(b, "id")).size() - db.where("users", "school", s(a, "id")).size());
            ObjectNode o = obj();
            o.set("hot", Db.slice(hot.subList(0, Math.min(6, hot.size())), 0, UserApis::option));
            ArrayNode list = o.putArray("list");
            all.forEach(n -> list.add(option(n)));
            return o;
        });
        api("reminds/reminds", r -> {
            List<ObjectNode> reminds = db.where("reminds", "uid", r.uid());
            ObjectNode o = obj();
            ArrayNode list = o.putArray("list");
            // isnew is 1 the first time a remind is fetched, then 0
            for (int i = reminds.size() - 1; i >= 0 && list.size() < 50; i--) {
                ObjectNode remind = reminds.get(i), out = remind.deepCopy();
                out.remove("fetched");
                list.add(out.put("isnew", remind.has("fetched") ? 0 : 1));
                remind.put("fetched", true);
            }
            return o;
        });

        api("site/getver", r -> {
            ObjectNode o = obj();
            o.set("android", db.settings().path("version").deepCopy());
            return o;
        });
        api("site/indexads", r -> {
            ObjectNode o = obj();
            o.set("ad", db.settings().path("ad").deepCopy());
            return o;
        });
        api("site/report", r -> {
            String type = r.need("type"), target = r.need("uid"), content = r.need("content");
            if (type.equals("1")) db.find("users", target, "user");
            else if (type.equals("2")) db.find("posts", target, "post");
            else throw new StubServer.Fail("400", "report type is 1 (user) or 2 (post)");
            db.add("reports").put("uid", r.uid()).put("type", type).put("target", target).put("content", content);
            return obj().put("msg", "thank you, the report was received");
        });
        api("site/appindex2", UserApis::home);
        api("site/search", r -> {
            String keyword = r.need("keyword");
            long page = Db.pageIndex(r.p("page"), 1);
            count("hot", keyword);
            List<ObjectNode> notes = matching("notes", keyword, "title", "desc");
            List<ObjectNode> posts = matching("posts", keyword, "text");
            ObjectNode o = obj().put("note_count", "" + notes.size()).put("post_count", "" + posts.size());
            o.put("user_count", "" + FriendApis.findUsers(keyword).size()).put("page", r.p("page"));
            if (r.p("type").equals("2")) {
                posts.sort((a, b) -> Long.compare(b.path("ctime").asLong(), a.path("ctime").asLong()));
                o.set("list", Db.slice(posts, page, db::post));
            } else {
                notes.sort((a, b) -> Long.compare(b.path("mtime").asLong(), a.path("mtime").asLong()));
                o.set("list", Db.slice(notes, page, db::topic));
            }
            return o;
        });
        api("site/gethotkeyword", r -> {
            ObjectNode o = obj();
            o.set("keywords", top("hot"));
            o.set("userkeys", top("uhot"));
            return o;
        });
        api("friendship/setremark", r -> {
            String uid = s(db.find("users", r.need("uid"), "user"), "id");
            if (r.p("remark").isEmpty()) db.unlink("remarks", r.uid(), uid);
            else db.link("remarks", r.uid(), uid, r.p("remark"));
            return obj().put("msg", "remark saved");
        });

        StubServer.on("/home/index/note", r -> {
            ObjectNode n = db.find("notes", r.need("note_id"), "topic");
            StringBuilder b = new StringBuilder("<p>").append(Db.html(s(n, "desc"))).append("</p>");
            for (ObjectNode p : db.where("posts", "note_id", s(n, "id"))) {
                b.append("<p><b>").append(Db.html(s(db.get("users", s(p, "uid")), "uname"))).append("</b>: ")
                        .append(Db.html(s(p, "text"))).append("</p>");
            }
            return page(s(n, "title"), b.toString());
        });
        StubServer.on("/home/index/post", r -> {
            ObjectNode p = db.find("posts", r.need("post_id"), "post");
            StringBuilder b = new StringBuilder("<p>").append(Db.html(s(p, "text"))).append("</p>");
            for (JsonNode i : p.path("images")) b.append("<img src=\"").append(Db.html(db.url(i.asText()))).append("\" width=\"100%\">");
            return page(s(db.get("notes", s(p, "note_id")), "title"), b.toString());
        });
        StubServer.on("/api/site/copyright", r -> page("Terms of use", "<p>" + Db.html(s(db.settings(), "copyright")) + "</p>"));
    }

    private static ObjectNode sendCode(StubServer.Req r) {
        String login = r.need("login"), ac = r.p("ac").isEmpty() ? "1" : r.p("ac");
        if (ac.equals("1") && byLogin(login) != null) throw new StubServer.Fail("1001", "this account is already registered");
        if (ac.equals("2") && byLogin(login) == null) throw new StubServer.Fail("1004", "no account with this login");
        if (!ac.matches("[12]")) throw new StubServer.Fail("400", "ac is 1 (register) or 2 (reset password)");
        String code = Db.code();
        db.table("codes").putObject(login + "|" + ac).put("code", code).put("expires", System.currentTimeMillis() / 1000 + 600);
        System.out.println("verification code for " + login + (ac.equals("1") ? " (register): " : " (reset password): ") + code);
        return obj().put("msg", "the verification code was sent").put("vno", code);
    }

    private static void checkCode(String login, String ac, String vno) {
        JsonNode c = db.table("codes").path(login + "|" + ac);
        if (!s(c, "code").equals(vno) || c.path("expires").asLong() < System.currentTimeMillis() / 1000) {
            throw new StubServer.Fail("1002", "wrong or expired verification code");
        }
        db.table("codes").remove(login + "|" + ac);
    }

    private static String password(StubServer.Req r) {
        String password = r.need("password");
        if (password.length() < 6) throw new StubServer.Fail("400", "the password needs at least 6 characters");
        return password;
    }

    private static void setPassword(ObjectNode u, String password) {
        String salt = Db.random(8);
        u.put("salt", salt).put("password", Db.sha256(salt + password));
    }

    private static ObjectNode byLogin(String login) {
        for (ObjectNode u : db.all("users")) if (!login.isEmpty() && s(u, "login").equalsIgnoreCase(login)) return u;
        return null;
    }

    /** A new session: {user (with token and tx_token), token, tx_token, msg}. */
    private static ObjectNode session(ObjectNode u, String msg) {
        String token = Db.random(16), id = s(u, "id"), sig = db.imSig(id);
        db.table("tokens").put(token, id);
        db.viewer = u;
        ObjectNode o = obj().put("msg", msg).put("token", token).put("tx_token", sig);
        o.set("user", db.user(u).put("token", token).put("tx_token", sig));
        return o;
    }

    /** Stores the OSS object name of the avatar or banner: {headimg|bkimg: {original, thumb}, msg}. */
    private static ObjectNode image(StubServer.Req r, String field) {
        ObjectNode u = r.user();
        u.put(field, r.need(field));
        ObjectNode o = obj().put("msg", "image saved");
        o.set(field, db.img(s(u, field)));
        return o;
    }

    private static ArrayNode photos(String uid, int most) {
        List<ObjectNode> photos = db.where("photos", "uid", uid);
        ArrayNode list = Db.M.createArrayNode();
        for (int i = photos.size() - 1; i >= 0 && list.size() < most; i--) list.add(db.photo(photos.get(i)));
        return list;
    }

    private static ObjectNode option(JsonNode school) {
        return obj().put("name", s(school, "ename")).put("value", s(school, "id"));
    }

    private static JsonNode settingsList(String name) {
        return db.settings().path(name);
    }

    /** site/appindex2: banners and, page by page, the newest topics and posts as Note items. */
    private static ObjectNode home(StubServer.Req r) {
        long page = Db.pageIndex(r.p("page"), 0);
        ObjectNode o = obj();
        ArrayNode marquee = o.putArray("marquee_list");
        ArrayNode index = o.putArray("index_list");
        List<ObjectNode> notes = db.all("notes");
        if (page == 0) {
            settingsList("marquee").forEach(marquee::add);
            if (marquee.size() == 0) {
                // no banners set: the most collected topics that have a cover
                notes.removeIf(n -> s(n, "banner").isEmpty());
                notes.sort((a, b) -> db.linked("collects", s(b, "id"), false).size() - db.linked("collects", s(a, "id"), false).size());
                for (ObjectNode n : notes.subList(0, Math.min(5, notes.size()))) {
                    marquee.addObject().put("id", s(n, "id")).put("title", s(n, "title"))
                            .put("banner", db.url(s(n, "banner"))).put("url", "").put("type", "1");
                }
            }
            for (JsonNode sub : settingsList("subjects")) {
                ObjectNode item = index.addObject().put("id", s(sub, "id")).put("type", "4").put("title", s(sub, "title"));
                item.put("url", "").put("tag_esp", "0").putObject("content").put("text", s(sub, "title"))
                        .putArray("image").add(db.url(s(sub, "banner")));
                item.putObject("user").put("id", "").put("uname", "");
            }
            for (JsonNode svc : settingsList("services")) {
                ObjectNode item = index.addObject().put("id", s(svc, "id")).put("type", "3").put("title", s(svc, "title"));
                item.put("url", s(svc, "url")).put("tag_esp", "1").putObject("content").put("text", s(svc, "title"))
                        .putArray("image").add(db.url(s(svc, "banner")));
                item.putObject("user").put("id", "").put("uname", "");
            }
        }
        List<ObjectNode> items = new ArrayList<>(db.all("notes"));
        items.addAll(db.all("posts"));
        items.sort((a, b) -> Long.compare(b.path("ctime").asLong(), a.path("ctime").asLong()));
        // A page holds the app's page size of items in all: on page 0 the subjects and services come first
        long skip = page * Db.PAGE - settingsList("subjects").size() - settingsList("services").size();
        for (long i = Math.max(0, skip); i < items.size() && index.size() < Db.PAGE; i++) index.add(note(items.get((int) i)));
        return o;
    }

    /** Note (a home item): type 1 = topic, 2 = post; parent is the topic {id, name = its type, title}. */
    private static ObjectNode note(ObjectNode item) {
        boolean isPost = item.has("note_id");
        ObjectNode topic = isPost ? db.get("notes", s(item, "note_id")) : item;
        ObjectNode o = obj().put("id", s(item, "id")).put("type", isPost ? "2" : "1").put("url", "");
        o.put("title", isPost ? s(topic, "title") : s(item, "title")).put("tag_esp", "0");
        ObjectNode content = o.putObject("content").put("text", s(item, isPost ? "text" : "desc"));
        ArrayNode images = content.putArray("image");
        // A home row shows at most three images
        if (isPost) item.path("images").forEach(i -> { if (images.size() < 3) images.add(db.url(i.asText())); });
        else if (!s(item, "banner").isEmpty()) images.add(db.url(s(item, "banner")));
        o.set("user", db.userOf(item));
        ObjectNode type = db.type(s(topic, "type_id"));
        o.putObject("parent").put("id", s(topic, "id")).put("name", s(type, "name")).put("title", s(topic, "title"));
        return o;
    }

    static void count(String table, String keyword) {
        db.table(table).put(keyword, db.table(table).path(keyword).asLong() + 1);
    }

    /** The ten keywords searched most often. */
    private static ArrayNode top(String table) {
        List<String> words = new ArrayList<>();
        db.table(table).fieldNames().forEachRemaining(words::add);
        words.sort((a, b) -> Long.compare(db.table(table).path(b).asLong(), db.table(table).path(a).asLong()));
        ArrayNode list = Db.M.createArrayNode();
        words.stream().limit(10).forEach(list::add);
        return list;
    }

    private static List<ObjectNode> matching(String table, String keyword, String... fields) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode n : db.all(table)) {
            for (String f : fields) {
                if (s(n, f).toLowerCase().contains(keyword.toLowerCase())) {
                    out.add(n);
                    break;
                }
            }
        }
        return out;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + Db.html(title) + "</title></head><body><h1>" + Db.html(title) + "</h1>" + body + "</body></html>";
    }

    private UserApis() {
    }
}
