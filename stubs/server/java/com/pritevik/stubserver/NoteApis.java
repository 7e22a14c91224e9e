/*
 * Part of the stand-in REST backend (see StubServer): topics ("notes"), their posts, comments,
 * likes and collections (notes/*).
 */
package com.pritevik.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.pritevik.stubserver.Db.obj;
import static com.pritevik.stubserver.StubServer.api;
import static com.pritevik.stubserver.StubServer.db;
import static com.pritevik.stubserver.StubServer.s;

final class NoteApis {

    static void register() {
        api("notes/notetypes", r -> {
            List<JsonNode> types = new ArrayList<>();
            db.settings().path("note_types").forEach(types::add);
            types.sort((a, b) -> a.path("order").asInt() - b.path("order").asInt());
            ObjectNode o = obj();
            o.putArray("list").addAll(types);
            return o;
        });
        api("notes/notes", NoteApis::topics);
        api("notes/note", r -> {
            ObjectNode n = topic(r);
            n.put("reads", n.path("reads").asLong() + 1);
            return with("note", db.topic(n));
        });
        api("notes/addnote", r -> {
            String uid = r.uid(), title = r.need("title"), type = r.need("type_id");
            if (db.type(type) == null) throw new StubServer.Fail("404", "topic type not found: " + type);
            ObjectNode n = db.add("notes").put("uid", uid).put("title", title).put("type_id", type);
            n.put("desc", r.p("desc")).put("banner", r.p("banner")).put("mtime", s(n, "ctime"));
            db.add("feeds").put("uid", uid).put("type", "1").put("cid", s(n, "id"));
            return with("note", db.topic(n)).put("msg", "topic created");
        });
        api("notes/modifynote", r -> {
            ObjectNode n = topic(r);
            if (!s(n, "uid").equals(r.uid())) throw new StubServer.Fail("403", "only the author may change this topic");
            if (r.params.containsKey("desc")) n.put("desc", r.p("desc"));
            if (!r.p("banner").isEmpty()) n.put("banner", r.p("banner"));
            n.put("mtime", db.tick());
            return with("note", db.topic(n)).put("msg", "topic updated");
        });
        api("notes/collect", r -> {
            String uid = r.uid(), id = s(topic(r), "id"), ac = r.need("ac");
            if (ac.equals("1")) db.link("collects", uid, id, db.tick());
            else if (ac.equals("0")) db.unlink("collects", uid, id);
            else throw new StubServer.Fail("400", "ac is 1 (collect) or 0 (remove)");
            return obj().put("msg", ac.equals("1") ? "collected" : "removed from your collection").put("collect", ac)
                    .put("collectcount", "" + db.linked("collects", id, false).size());
        });
        api("notes/joinedusers", r -> {
            List<ObjectNode> posts = db.where("posts", "note_id", s(topic(r), "id"));
            Set<String> uids = new LinkedHashSet<>();
            for (int i = posts.size() - 1; i >= 0; i--) uids.add(s(posts.get(i), "uid"));
            List<ObjectNode> users = new ArrayList<>();
            for (String uid : uids) users.add(db.get("users", uid));
            ObjectNode o = obj();
            o.set("list", Db.slice(users, Db.pageIndex(r.p("page"), 1), db::friend));
            return o;
        });

        api("notes/posts", r -> {
            List<ObjectNode> posts;
            String collect = "0";
            if (!r.p("note_id").isEmpty()) {
                String id = s(topic(r), "id");
                posts = db.where("posts", "note_id", id);
                collect = db.has("collects", db.viewerId(), id) ? "1" : "0";
            } else {
                posts = db.where("posts", "uid", s(db.find("users", r.need("uid"), "user"), "id"));
            }
            return db.page(posts, "ctime", r.p("ctime"), db::post).put("collect", collect);
        });
        api("notes/post", r -> with("post", db.post(post(r))));
        api("notes/addpost", r -> {
            String uid = r.uid();
            ObjectNode n = topic(r);
            // content is {"text": ..., "image": [OSS object names]}; plain text is taken as the text
            String content = r.need("content"), text = content;
            ArrayNode images = Db.M.createArrayNode();
            try {
                JsonNode body = Db.M.readTree(content);
                if (body.isObject()) {
                    text = s(body, "text").trim();
                    for (JsonNode i : body.path("image")) if (!i.asText().isEmpty()) images.add(i.asText());
                }
            } catch (Exception e) {
                // plain text
            }
            if (text.isEmpty() && images.size() == 0) throw new StubServer.Fail("400", "the post is empty");
            ObjectNode p = db.add("posts").put("note_id", s(n, "id")).put("uid", uid).put("text", text);
            p.set("images", images);
            n.put("mtime", s(p, "ctime"));
            db.add("feeds").put("uid", uid).put("type", "2").put("cid", s(p, "id"));
            db.remind(s(n, "uid"), "101", s(n, "id"), "4", "posted in your topic " + s(n, "title"));
            return with("post", db.post(p)).put("msg", "posted");
        });
        api("notes/parisepost", r -> {
            String uid = r.uid();
            ObjectNode p = post(r);
            String id = s(p, "id");
            boolean liked = !db.has("likes", uid, id);
            if (liked) {
                db.link("likes", uid, id, db.tick());
                db.remind(s(p, "uid"), "102", id, "2", "liked your post");
            } else {
                db.unlink("likes", uid, id);
            }
            return obj().put("msg", liked ? "liked" : "like removed").put("parised", liked ? "1" : "0")
                    .put("parisecount", "" + db.linked("likes", id, false).size());
        });
        api("notes/removepost", r -> {
            ObjectNode p = post(r);
            String id = s(p, "id");
            if (!s(p, "uid").equals(r.uid())) throw new StubServer.Fail("403", "only the author may remove this post");
            db.table("posts").remove(id);
            for (ObjectNode c : db.where("comments", "post_id", id)) db.table("comments").remove(s(c, "id"));
            for (ObjectNode f : db.where("feeds", "cid", id)) if (s(f, "type").equals("2")) db.table("feeds").remove(s(f, "id"));
            db.unlinkTo("likes", id);
            return obj().put("msg", "post removed");
        });

        api("notes/comments", r -> db.page(db.where("comments", "post_id", s(post(r), "id")), "ctime", r.p("ctime"), db::comment));
        api("notes/addcomment", r -> {
            String uid = r.uid(), content = r.need("content"), at = r.p("at_uid");
            ObjectNode p = post(r);
            if (!at.isEmpty()) db.find("users", at, "user");
            ObjectNode c = db.add("comments").put("note_id", s(p, "note_id")).put("post_id", s(p, "id"));
            c.put("uid", uid).put("at_uid", at).put("content", content);
            db.remind(s(p, "uid"), "102", s(p, "id"), "1", "commented on your post: " + content);
            if (!at.equals(s(p, "uid"))) db.remind(at, "102", s(p, "id"), "3", "replied to you: " + content);
            return with("comment", db.comment(c)).put("msg", "comment sent");
        });
        api("notes/removecomment", r -> {
            ObjectNode c = db.find("comments", r.need("comment_id"), "comment");
            String uid = r.uid();
            if (!uid.equals(s(c, "uid")) && !uid.equals(s(db.get("posts", s(c, "post_id")), "uid"))) {
                throw new StubServer.Fail("403", "only the author of the comment or of the post may remove it");
            }
            db.table("comments").remove(s(c, "id"));
            return obj().put("msg", "comment removed");
        });
    }

    /**
     * notes/notes: {list: [Topic], ctime, newest_count} by subject_id (a list set in the settings),
     * the caller's collection (collect=1), uid (created by), or type_id (empty = all); newest
     * activity (mtime) first, paged by ctime = the mtime of the last topic received.
     */
    private static ObjectNode topics(StubServer.Req r) {
        List<ObjectNode> notes = new ArrayList<>();
        if (!r.p("subject_id").isEmpty()) {
            for (JsonNode sub : db.settings().path("subjects")) {
                if (!s(sub, "id").equals(r.p("subject_id"))) continue;
                ObjectNode o = obj().put("ctime", "");
                ArrayNode list = o.putArray("list");
                for (JsonNode id : sub.path("note_ids")) {
                    ObjectNode n = db.get("notes", id.asText());
                    if (n != null) list.add(db.topic(n));
                }
                return o.put("newest_count", "" + list.size());
            }
            throw new StubServer.Fail("404", "subject not found: " + r.p("subject_id"));
        } else if (r.p("collect").equals("1")) {
            for (String id : db.linked("collects", r.uid(), true)) notes.add(db.get("notes", id));
        } else if (!r.p("uid").isEmpty()) {
            notes = db.where("notes", "uid", s(db.find("users", r.p("uid"), "user"), "id"));
        } else if (!r.p("type_id").isEmpty()) {
            if (db.type(r.p("type_id")) == null) throw new StubServer.Fail("404", "topic type not found: " + r.p("type_id"));
            notes = db.where("notes", "type_id", r.p("type_id"));
        } else {
            notes = db.all("notes");
        }
        return db.page(notes, "mtime", r.p("ctime"), db::topic).put("newest_count", "" + notes.size());
    }

    private static ObjectNode topic(StubServer.Req r) {
        return db.find("notes", r.need("note_id"), "topic");
    }

    private static ObjectNode post(StubServer.Req r) {
        return db.find("posts", r.need("post_id"), "post");
    }

    private static ObjectNode with(String field, ObjectNode value) {
        ObjectNode o = obj();
        o.set(field, value);
        return o;
    }

    private NoteApis() {
    }
}
