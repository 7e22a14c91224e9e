/*
 * The old screens' consultants, articles and the student's own profile on the server stand-in
 * (com.zenvavex.base.api ConsultantApi, ArticleApi, StudentApi).
 *
 * What only the backend's staff make comes from the seed (StubServer.seed), as settings:
 *   consultant_majors    [{id, cname, ename}]: the majors to filter by (the schools are the
 *                        server's "schools")
 *   consultants          [{id (a number clear of the users' ids), uname, sex, age, school (a school
 *                        id), major (a major id), stage (a study step id), intro, content (HTML),
 *                        headimg (an object name or URL), amdate_len, hasjob, target [{id, name}],
 *                        studyexp [{school_cname, school_ename, stage, major, cdate}]}], in the
 *                        staff's order
 *   consultant_photos    [{id, uid (a consultant), name}]
 *   consultant_comments  [{id, c_uid, uname (the writer), content, score_1..3, ctime}]; the
 *                        comments students write on their orders (table order_comments: order_id,
 *                        uid, c_uid, score_1..3, content, ctime) are listed with them
 *   study_steps          [{id, cname, ename}]
 *   articles             [{id, title, desc, att_img, ctime, link, readed_count, praise_count,
 *                        content [{type "p"|"img", content, src, alt}], author [{uname, headimg}],
 *                        c_uids [consultant ids]}]
 * What users do is kept by the server: follows (consultant_collects), praises and collections
 * (article_praises, article_collects), reads (article_reads), profiles, head pictures, passwords.
 *
 * school/smslist        -> {schools (by pinyin), majors}
 * consultant/list       page (from 1), school_ids, major_ids (ids joined with ","; "" = any) -> 20 a page
 * consultant/info       uid -> the consultant with collect, collect_count, score{score_1..3}
 * consultant/collect, consultant/uncollect  uid;  consultant/collected -> the followed consultants
 * consultant/comments   uid, cursor (the last comment shown; 0 = first page) -> {score1..3, comments}
 * consultant/photos     uid -> [Photo]
 * article/list          page (from 1) -> 20 a page, newest first
 * article/detail        id -> the article with content, author, c_users (each view is a read)
 * article/praise (once), article/collect, article/uncollect  id;  article/collected
 * student/setinfo       uname, age, sex (1 male, 2 female), city, stage, intro, school (free text)
 * student/uploadhead    multipart token, file (JPEG) -> {original, thumb}
 * student/modifypwd     oldpwd, newpwd (6 characters at least)
 * student/studysteps    -> the study steps
 */
package com.pritevik.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.pritevik.stubserver.StubServer.api;
import static com.pritevik.stubserver.StubServer.s;

public final class ConsultantApis {

    private ConsultantApis() {
    }

    static void register() {
        Db db = StubServer.db;
        api("school/smslist", r -> {
            ObjectNode data = Db.obj();
            // by pinyin: the filter heads the schools of each first letter
            List<JsonNode> schools = list("schools");
            schools.sort(Comparator.comparing((JsonNode n) -> s(n, "pinyin")));
            data.putArray("schools").addAll(schools);
            data.set("majors", db.settings().path("consultant_majors").deepCopy());
            return Db.obj().set("data", data);
        });
        api("consultant/list", r -> {
            List<String> schools = ids(r.p("school_ids")), majors = ids(r.p("major_ids"));
            List<JsonNode> found = new ArrayList<>();
            for (JsonNode c : list("consultants")) {
                if ((schools.isEmpty() || schools.contains(s(c, "school"))) && (majors.isEmpty() || majors.contains(s(c, "major")))) {
                    found.add(c);
                }
            }
            return Db.obj().set("data", Db.slice(found, Db.pageIndex(r.p("page"), 1), ConsultantApis::consultant));
        });
        api("consultant/info", r -> {
            JsonNode c = consultantById(r.need("uid"));
            ObjectNode o = consultant(c);
            for (String f : new String[]{"intro", "content", "amdate_len", "hasjob", "age"}) o.put(f, s(c, f));
            JsonNode step = byId(list("study_steps"), s(c, "stage"));
            if (step != null) o.set("stage", step.deepCopy());
            JsonNode major = byId(list("consultant_majors"), s(c, "major"));
            if (major != null) o.set("major", major.deepCopy());
            o.set("studyexp", c.path("studyexp").deepCopy());
            o.put("collect", db.has("consultant_collects", db.viewerId(), s(c, "id")) ? 1 : 0);
            o.put("collect_count", db.linked("consultant_collects", s(c, "id"), false).size());
            double[] means = means(comments(s(c, "id")));
            o.putObject("score").put("score_1", Math.round(means[0])).put("score_2", Math.round(means[1])).put("score_3", Math.round(means[2]));
            return Db.obj().set("data", o);
        });
        api("consultant/collect", r -> {
            String uid = r.uid(), cid = s(consultantById(r.need("uid")), "id");
            db.link("consultant_collects", uid, cid, db.tick());
            return Db.obj().put("msg", "followed");
        });
        api("consultant/uncollect", r -> {
            String uid = r.uid(), cid = s(consultantById(r.need("uid")), "id");
            db.unlink("consultant_collects", uid, cid);
            return Db.obj().put("msg", "no longer followed");
        });
        api("consultant/collected", r -> {
            ArrayNode data = Db.M.createArrayNode();
            for (String cid : db.linked("consultant_collects", r.uid(), true)) {
                JsonNode c = byId(list("consultants"), cid);
                if (c != null) data.add(consultant(c));
            }
            return Db.obj().set("data", data);
        });
        api("consultant/comments", r -> {
            List<ObjectNode> all = comments(s(consultantById(r.need("uid")), "id"));
            double[] means = means(all);
            ObjectNode data = Db.obj().put("score1", means[0]).put("score2", means[1]).put("score3", means[2]);
            ArrayNode page = data.putArray("comments");
            String cursor = r.p("cursor");
            boolean after = cursor.isEmpty() || cursor.equals("0");
            for (ObjectNode c : all) {
                if (page.size() == Db.PAGE) break;
                if (after) page.add(c);
                else after = s(c, "id").equals(cursor);
            }
            return Db.obj().set("data", data);
        });
        api("consultant/photos", r -> {
            String cid = s(consultantById(r.need("uid")), "id");
            ArrayNode data = Db.M.createArrayNode();
            for (JsonNode ph : list("consultant_photos")) {
                if (s(ph, "uid").equals(cid)) data.add(db.photo((ObjectNode) ph));
            }
            return Db.obj().set("data", data);
        });

        api("article/list", r -> {
            List<JsonNode> articles = list("articles");
            articles.sort(Comparator.comparingLong((JsonNode a) -> a.path("ctime").asLong()).reversed());
            return Db.obj().set("data", Db.slice(articles, Db.pageIndex(r.p("page"), 1), ConsultantApis::article));
        });
        api("article/detail", r -> {
            JsonNode a = articleById(r.need("id"));
            ObjectNode reads = db.table("article_reads");
            reads.put(s(a, "id"), reads.path(s(a, "id")).asLong() + 1);
            ObjectNode o = article(a);
            o.set("content", a.path("content").deepCopy());
            for (JsonNode item : o.path("content")) {
                if (item.has("src")) ((ObjectNode) item).put("src", db.url(s(item, "src")));
            }
            ArrayNode authors = o.putArray("author");
            for (JsonNode au : a.path("author")) {
                authors.addObject().put("uname", s(au, "uname")).set("headPic", db.img(s(au, "headimg")));
            }
            ArrayNode consultants = o.putArray("c_users");
            for (JsonNode cid : a.path("c_uids")) {
                JsonNode c = byId(list("consultants"), cid.asText());
                if (c != null) consultants.add(consultant(c));
            }
            return Db.obj().set("data", o);
        });
        api("article/praise", r -> {
            String uid = r.uid(), id = s(articleById(r.need("id")), "id");
            if (db.has("article_praises", uid, id)) throw new StubServer.Fail("409", "you have praised this article already");
            db.link("article_praises", uid, id, db.tick());
            return Db.obj().put("msg", "praised");
        });
        api("article/collect", r -> {
            String uid = r.uid(), id = s(articleById(r.need("id")), "id");
            db.link("article_collects", uid, id, db.tick());
            return Db.obj().put("msg", "collected");
        });
        api("article/uncollect", r -> {
            String uid = r.uid(), id = s(articleById(r.need("id")), "id");
            db.unlink("article_collects", uid, id);
            return Db.obj().put("msg", "no longer collected");
        });
        api("article/collected", r -> {
            ArrayNode data = Db.M.createArrayNode();
            for (String id : db.linked("article_collects", r.uid(), true)) {
                JsonNode a = byId(list("articles"), id);
                if (a != null) data.add(article(a));
            }
            return Db.obj().set("data", data);
        });

        api("student/setinfo", r -> {
            ObjectNode u = r.user();
            if (r.need("uname").isEmpty()) throw new StubServer.Fail("400", "the name may not be empty");
            if (!r.p("sex").matches("[012]")) throw new StubServer.Fail("400", "sex is 1 (male) or 2 (female)");
            if (!r.p("age").matches("\\d{1,3}")) throw new StubServer.Fail("400", "the age is a number");
            for (String f : new String[]{"uname", "age", "sex", "city", "intro"}) u.put(f, r.p(f));
            u.put("study_school", r.p("school"));
            if (!r.p("stage").isEmpty()) u.put("stage", r.p("stage"));
            return Db.obj().put("msg", "profile saved").set("data", db.user(u));
        });
        api("student/uploadhead", r -> {
            Map<String, byte[]> parts = StubServer.multipart(r.body);
            ObjectNode u = db.userByToken(parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8).trim() : "");
            if (u == null) throw new StubServer.Fail("401", "please log in again");
            byte[] file = parts.get("file");
            if (file == null || file.length == 0) throw new StubServer.Fail("400", "missing file");
            String name = "heads/" + s(u, "id") + "-" + db.tick() + ".jpg";
            db.putObject(name, file, "image/jpeg");
            u.put("headimg", name);
            return Db.obj().put("msg", "head picture saved").set("data", db.img(name));
        });
        api("student/modifypwd", r -> {
            ObjectNode u = r.user();
            if (!Db.sha256(s(u, "salt") + r.p("oldpwd")).equals(s(u, "password"))) {
                throw new StubServer.Fail("1003", "the old password is wrong");
            }
            String password = r.need("newpwd");
            if (password.length() < 6) throw new StubServer.Fail("400", "the password needs at least 6 characters");
            String salt = Db.random(8);
            u.put("salt", salt).put("password", Db.sha256(salt + password));
            return Db.obj().put("msg", "password changed");
        });
        api("student/studysteps", r -> Db.obj().set("data", db.settings().path("study_steps").deepCopy()));
    }

    /** The seed list of that name. */
    static List<JsonNode> list(String name) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode n : StubServer.settings().path(name)) out.add(n);
        return out;
    }

    static JsonNode byId(List<JsonNode> items, String id) {
        for (JsonNode n : items) if (s(n, "id").equals(id)) return n;
        return null;
    }

    private static JsonNode consultantById(String id) {
        JsonNode c = byId(list("consultants"), id);
        if (c == null) throw new StubServer.Fail("404", "consultant not found: " + id);
        return c;
    }

    private static JsonNode articleById(String id) {
        JsonNode a = byId(list("articles"), id);
        if (a == null) throw new StubServer.Fail("404", "article not found: " + id);
        return a;
    }

    private static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        for (String id : joined.split(",")) if (!id.trim().isEmpty()) out.add(id.trim());
        return out;
    }

    /** A consultant as a list row: uid, uname, sex, headimg, school (University), target. */
    static ObjectNode consultant(JsonNode c) {
        Db db = StubServer.db;
        ObjectNode o = Db.obj().put("id", s(c, "id")).put("uid", s(c, "id")).put("uname", s(c, "uname"));
        o.put("sex", c.path("sex").asInt()).put("utype", 2);
        o.set("headimg", db.img(s(c, "headimg")));
        ObjectNode school = db.school(s(c, "school"));
        if (school != null) o.set("school", school);
        o.set("target", c.path("target").deepCopy());
        return o;
    }

    /** An article as a list row, with its counts and what the caller did with it. */
    private static ObjectNode article(JsonNode a) {
        Db db = StubServer.db;
        String id = s(a, "id");
        ObjectNode o = Db.obj().put("id", id).put("title", s(a, "title")).put("desc", s(a, "desc"));
        o.put("att_img", db.url(s(a, "att_img"))).put("link", s(a, "link")).put("ctime", s(a, "ctime"));
        o.put("ctime_str", Db.ctimeStr(s(a, "ctime")));
        o.put("readed_count", a.path("readed_count").asLong() + db.table("article_reads").path(id).asLong());
        o.put("praise_count", a.path("praise_count").asLong() + db.linked("article_praises", id, false).size());
        o.put("collect_count", db.linked("article_collects", id, false).size());
        o.put("praise", db.has("article_praises", db.viewerId(), id) ? 1 : 0);
        o.put("collect", db.has("article_collects", db.viewerId(), id) ? 1 : 0);
        return o;
    }

    /** The consultant's comments, newest first: the seed's and those written on orders. */
    private static List<ObjectNode> comments(String cid) {
        Db db = StubServer.db;
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode c : list("consultant_comments")) {
            if (s(c, "c_uid").equals(cid)) out.add(comment(c, Db.obj().put("uname", s(c, "uname"))));
        }
        for (ObjectNode c : db.where("order_comments", "c_uid", cid)) {
            ObjectNode writer = db.get("users", s(c, "uid"));
            out.add(comment(c, writer == null ? Db.obj() : db.user(writer)));
        }
        out.sort(Comparator.comparingLong((ObjectNode c) -> c.path("ctime").asLong()).thenComparingLong(c -> c.path("id").asLong()).reversed());
        return out;
    }

    private static ObjectNode comment(JsonNode c, ObjectNode writer) {
        ObjectNode o = Db.obj().put("id", s(c, "id")).put("order_id", s(c, "order_id")).put("content", s(c, "content"));
        for (String f : new String[]{"score_1", "score_2", "score_3"}) o.put(f, c.path(f).asDouble());
        o.put("ctime", s(c, "ctime")).put("ctime_str", s(c, "ctime").isEmpty() ? "" : Db.ctimeStr(s(c, "ctime")));
        o.set("s_user", writer);
        return o;
    }

    /** The mean of each of the three scores (0 without comments). */
    private static double[] means(List<ObjectNode> comments) {
        double[] sum = new double[3];
        for (ObjectNode c : comments) {
            for (int i = 0; i < 3; i++) sum[i] += c.path("score_" + (i + 1)).asDouble();
        }
        for (int i = 0; i < 3; i++) sum[i] = comments.isEmpty() ? 0 : Math.round(sum[i] / comments.size() * 10) / 10.0;
        return sum;
    }
}
