/*
 * The data of the stand-in REST backend and OSS bucket (see StubServer): tables of records, the
 * relations between users, topics and posts, the server's settings, and the JSON shapes in which
 * the app reads them (the beans in com.pritevik.amigodata.bean).
 */
package com.pritevik.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static com.pritevik.stubserver.StubServer.s;

final class Db {
    static final ObjectMapper M = new ObjectMapper();
    static final int PAGE = 20;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File dir;
    private final ObjectNode root;
    private final Map<String, byte[]> blobs = new HashMap<>();
    /** The address and the caller of the request being served (set under the lock). */
    String base = "";
    ObjectNode viewer;

    Db(String dataDir) throws IOException {
        dir = dataDir == null ? null : new File(dataDir);
        File file = dir == null ? null : new File(dir, "db.json");
        root = file != null && file.isFile() ? (ObjectNode) M.readTree(file) : seed();
    }

    /** The first settings: topic types and schools to choose from, the app version, no ad. */
    private static ObjectNode seed() {
        ObjectNode root = obj().put("secret", random(16));
        ObjectNode set = root.putObject("settings");
        set.put("bucket", System.getProperty("amigo.oss.bucket", "amigo"));
        String[] types = {"Study", "Life", "Housing", "Jobs", "Travel"};
        ArrayNode t = set.putArray("note_types");
        for (int i = 0; i < types.length; i++) {
            t.addObject().put("id", "" + (i + 1)).put("name", types[i]).put("order", "" + (i + 1)).put("status", "1");
        }
        String[][] schools = {
                {"墨尔本大学", "University of Melbourne", "moerbendaxue"},
                {"悉尼大学", "University of Sydney", "xinidaxue"},
                {"多伦多大学", "University of Toronto", "duolunduodaxue"},
                {"伦敦大学学院", "University College London", "lundundaxuexueyuan"},
                {"新加坡国立大学", "National University of Singapore", "xinjiaboguolidaxue"},
                {"奥克兰大学", "University of Auckland", "aokelandaxue"}};
        ArrayNode sc = set.putArray("schools");
        for (int i = 0; i < schools.length; i++) {
            sc.addObject().put("id", "" + (i + 1)).put("cname", schools[i][0]).put("ename", schools[i][1]).put("pinyin", schools[i][2]);
        }
        set.putObject("version").put("ver", "1.0").put("url", "").put("isForced", "0").put("desc", "");
        set.putObject("ad");
        set.putArray("marquee");
        set.putArray("subjects");
        set.putArray("services");
        set.put("copyright", "Terms of use: be kind, post only what you may share, and report abuse.");
        return root;
    }

    void save() throws IOException {
        if (dir == null) return;
        dir.mkdirs();
        File tmp = new File(dir, "db.json.tmp");
        M.writeValue(tmp, root);
        Files.move(tmp.toPath(), new File(dir, "db.json").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    ObjectNode settings() {
        return root.with("settings");
    }

    String bucket() {
        return s(settings(), "bucket");
    }

    // ---- the upload store ----

    void putObject(String key, byte[] data, String type) throws IOException {
        blobs.put(key, data);
        root.with("objects").put(key, type);
        if (dir != null) {
            File f = new File(new File(dir, "oss"), URLEncoder.encode(key, "UTF-8"));
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), data);
            save();
        }
    }

    byte[] object(String key) throws IOException {
        byte[] data = blobs.get(key);
        if (data == null && dir != null && root.with("objects").has(key)) {
            File f = new File(new File(dir, "oss"), URLEncoder.encode(key, "UTF-8"));
            if (f.isFile()) blobs.put(key, data = Files.readAllBytes(f.toPath()));
        }
        return data;
    }

    String objectType(String key) {
        return s(root.with("objects"), key);
    }

    // ---- records ----

    static ObjectNode obj() {
        return M.createObjectNode();
    }

    ObjectNode table(String name) {
        return root.with(name);
    }

    ObjectNode get(String table, String id) {
        JsonNode n = table(table).get(id);
        return n instanceof ObjectNode ? (ObjectNode) n : null;
    }

    /** The record, or a refusal naming what was not found. */
    ObjectNode find(String table, String id, String what) {
        ObjectNode n = get(table, id);
        if (n == null) throw new StubServer.Fail("404", what + " not found: " + id);
        return n;
    }

    /** A new record with the next id of its table and the current time. */
    ObjectNode add(String table) {
        ObjectNode seq = root.with("seq");
        long id = seq.path(table).asLong() + 1;
        seq.put(table, id);
        return table(table).putObject("" + id).put("id", "" + id).put("ctime", tick());
    }

    List<ObjectNode> all(String table) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode n : table(table)) out.add((ObjectNode) n);
        return out;
    }

    List<ObjectNode> where(String table, String field, String value) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode n : table(table)) if (value.equals(s(n, field))) out.add((ObjectNode) n);
        return out;
    }

    // ---- relations "a>b" (follows, blacks, collects, likes, remarks) ----

    boolean has(String rel, String a, String b) {
        return a != null && table(rel).has(a + ">" + b);
    }

    void link(String rel, String a, String b, String value) {
        table(rel).put(a + ">" + b, value);
    }

    void unlink(String rel, String a, String b) {
        table(rel).remove(a + ">" + b);
    }

    /** Every b with a>b (from = true) or every a with a>b (from = false), oldest link first. */
    List<String> linked(String rel, String id, boolean from) {
        List<String> out = new ArrayList<>();
        for (Iterator<String> it = table(rel).fieldNames(); it.hasNext(); ) {
            String[] ab = it.next().split(">", 2);
            if (ab[from ? 0 : 1].equals(id)) out.add(ab[from ? 1 : 0]);
        }
        return out;
    }

    /** Drops every a>b with this b (the likes of a removed post). */
    void unlinkTo(String rel, String b) {
        for (Iterator<String> it = table(rel).fieldNames(); it.hasNext(); ) {
            if (it.next().endsWith(">" + b)) it.remove();
        }
    }

    // ---- time, secrets, accounts ----

    /** Seconds since 1970, strictly increasing, so that each item's ctime is a unique page cursor. */
    String tick() {
        long t = Math.max(System.currentTimeMillis() / 1000, root.path("clock").asLong() + 1);
        root.put("clock", t);
        return "" + t;
    }

    static String ctimeStr(String ctime) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(ctime) * 1000));
    }

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String imSig(String uid) {
        return sha256(s(root, "secret") + ":im:" + uid);
    }

    ObjectNode userByToken(String token) {
        String uid = s(table("tokens"), token);
        return token.isEmpty() || uid.isEmpty() ? null : get("users", uid);
    }

    String viewerId() {
        return viewer == null ? null : s(viewer, "id");
    }

    // ---- the shapes the app reads ----

    /** URL of an uploaded object as the app shows it; a full URL stays as it is. */
    String url(String name) {
        if (name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) return name;
        try {
            return base + "/" + bucket() + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20").replace("%2F", "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Headimg: {original, thumb}. */
    ObjectNode img(String name) {
        String u = url(name);
        return obj().put("original", u).put("thumb", u);
    }

    ObjectNode school(String id) {
        for (JsonNode n : settings().path("schools")) if (s(n, "id").equals(id)) return ((ObjectNode) n).deepCopy();
        return null;
    }

    ObjectNode type(String id) {
        for (JsonNode n : settings().path("note_types")) if (s(n, "id").equals(id)) return ((ObjectNode) n).deepCopy();
        return null;
    }

    /** User: profile, counts and images; login and the tokens only for the user's own eyes. */
    ObjectNode user(ObjectNode u) {
        String id = s(u, "id");
        ObjectNode o = obj().put("id", id).put("uid", id).put("uname", s(u, "uname"));
        o.put("login", id.equals(viewerId()) ? s(u, "login") : "");
        o.set("headimg", img(s(u, "headimg")));
        o.set("bkimg", img(s(u, "bkimg")));
        for (String f : new String[]{"sex", "age", "city", "intro"}) o.put(f, s(u, f));
        // Sex is 0 (not said), 1 or 2
        if (s(u, "sex").isEmpty()) o.put("sex", "0");
        ObjectNode school = school(s(u, "school"));
        if (school != null) o.set("school", school);
        // else, to the user, the study school that the other version's profile keeps as a text (student/setinfo)
        else if (id.equals(viewerId()) && !s(u, "study_school").isEmpty()) o.put("school", s(u, "study_school"));
        o.putArray("studyexp");
        o.put("follow_count", "" + linked("follows", id, true).size());
        o.put("follower_count", "" + linked("follows", id, false).size());
        o.put("notes_count", "" + where("notes", "uid", id).size());
        List<ObjectNode> posts = where("posts", "uid", id);
        o.put("posts_count", "" + posts.size());
        o.put("photos_count", "" + where("photos", "uid", id).size());
        int likes = 0;
        for (ObjectNode p : posts) likes += linked("likes", s(p, "id"), false).size();
        o.put("it_value_count", "" + likes);
        o.put("feed_count", "" + where("feeds", "uid", id).size());
        o.put("utype", s(u, "utype"));
        o.put("number", "" + (100000 + Long.parseLong(id)));
        return o;
    }

    /** Friend: a user in a list, with the caller's remark and whether the caller follows them. */
    ObjectNode friend(ObjectNode u) {
        String id = s(u, "id");
        ObjectNode o = obj().put("id", id).put("uid", id).put("uname", s(u, "uname"));
        o.set("headimg", img(s(u, "headimg")));
        ObjectNode school = school(s(u, "school"));
        if (school != null) o.set("school", school);
        o.put("city", s(u, "city")).put("intro", s(u, "intro")).put("utype", s(u, "utype"));
        o.put("remark", s(table("remarks"), viewerId() + ">" + id));
        o.put("collect", has("follows", viewerId(), id) ? "1" : "0");
        return o;
    }

    ObjectNode userOf(ObjectNode record) {
        ObjectNode u = get("users", s(record, "uid"));
        return u == null ? obj() : user(u);
    }

    /** Topic (a "note"): counts come from the posts and collects that exist now. */
    ObjectNode topic(ObjectNode n) {
        String id = s(n, "id");
        ObjectNode o = obj().put("id", id).put("type_id", s(n, "type_id"));
        ObjectNode type = type(s(n, "type_id"));
        if (type != null) o.set("notes_type", type);
        o.put("title", s(n, "title")).put("uid", s(n, "uid"));
        o.set("user", userOf(n));
        o.put("desc", s(n, "desc"));
        o.set("banner", img(s(n, "banner")));
        Set<String> joined = new LinkedHashSet<>();
        List<ObjectNode> posts = where("posts", "note_id", id);
        for (ObjectNode p : posts) joined.add(s(p, "uid"));
        o.put("postcount", "" + posts.size());
        o.put("collectcount", "" + linked("collects", id, false).size());
        o.put("joincount", "" + joined.size());
        o.put("readount", "" + n.path("reads").asLong());
        o.put("status", "1").put("mtime", s(n, "mtime")).put("ctime", s(n, "ctime"));
        String utype = o.path("user").path("utype").asText();
        o.put("tag_esp", utype.equals("3") || utype.equals("9") ? "1" : "0");
        o.put("collect", has("collects", viewerId(), id) ? "1" : "0");
        return o;
    }

    /** Post: content {text, image:[urls]}, counts, whether the caller liked it, and its topic. */
    ObjectNode post(ObjectNode p) {
        String id = s(p, "id");
        ObjectNode o = obj().put("id", id).put("note_id", s(p, "note_id")).put("uid", s(p, "uid")).put("ctime", s(p, "ctime"));
        o.put("parisecount", "" + linked("likes", id, false).size());
        o.put("commentcount", "" + where("comments", "post_id", id).size());
        ObjectNode content = o.putObject("content").put("text", s(p, "text"));
        ArrayNode images = content.putArray("image");
        for (JsonNode i : p.path("images")) images.add(url(i.asText()));
        o.put("status", "1").put("parised", has("likes", viewerId(), id) ? "1" : "0");
        o.set("user", userOf(p));
        o.put("ctime_str", ctimeStr(s(p, "ctime")));
        ObjectNode note = get("notes", s(p, "note_id"));
        o.put("note_title", s(note, "title"));
        if (note != null) o.set("note", topic(note));
        return o;
    }

    ObjectNode comment(ObjectNode c) {
        ObjectNode o = obj();
        for (String f : new String[]{"id", "note_id", "post_id", "ctime", "uid", "at_uid", "content"}) o.put(f, s(c, f));
        o.put("parisecount", "0").put("status", "1");
        o.set("user", userOf(c));
        ObjectNode at = get("users", s(c, "at_uid"));
        if (at != null) o.set("at_user", user(at));
        o.put("ctime_str", ctimeStr(s(c, "ctime")));
        return o;
    }

    /** SimplePhoto: {id, attach_path: {original, thumb}}. */
    ObjectNode photo(ObjectNode ph) {
        ObjectNode o = obj().put("id", s(ph, "id"));
        o.set("attach_path", img(s(ph, "name")));
        return o;
    }

    /**
     * Dynamic (a feed item): type 1 = new topic (cid = topic id), 2 = new post (cid = post id),
     * 5 = new album photos (cid = uid). Null when what it tells of was removed.
     */
    ObjectNode dynamic(ObjectNode f) {
        String type = s(f, "type");
        ObjectNode owner = get("users", s(f, "uid"));
        ObjectNode o = obj().put("id", s(f, "id")).put("uid", s(f, "uid")).put("type", type).put("cid", s(f, "cid"));
        o.put("ctime", s(f, "ctime")).put("sex", s(owner, "sex"));
        o.set("user", owner == null ? obj() : user(owner));
        String title1, title2, image, noteId = "", noteTitle = "";
        if (type.equals("1")) {
            ObjectNode n = get("notes", s(f, "cid"));
            if (n == null) return null;
            title1 = s(n, "title");
            title2 = s(n, "desc");
            image = url(s(n, "banner"));
            noteId = s(n, "id");
            noteTitle = title1;
        } else if (type.equals("2")) {
            ObjectNode p = get("posts", s(f, "cid"));
            if (p == null) return null;
            ObjectNode n = get("notes", s(p, "note_id"));
            title1 = s(n, "title");
            title2 = s(p, "text");
            image = url(p.path("images").path(0).asText(""));
            noteId = s(p, "note_id");
            noteTitle = title1;
        } else {
            List<String> names = new ArrayList<>();
            for (JsonNode pid : f.path("photos")) {
                ObjectNode ph = get("photos", pid.asText());
                if (ph != null) names.add(s(ph, "name"));
            }
            if (names.isEmpty()) return null;
            title1 = s(owner, "uname");
            title2 = names.size() + " new photo(s)";
            image = url(names.get(0));
        }
        o.put("title1", title1).put("title2", title2).put("desc", title2).put("image", image);
        return o.put("note_id", noteId).put("note_title", noteTitle);
    }

    /** Stores a remind for uid about what the caller did; none when callers act on their own things. */
    void remind(String uid, String opType, String cid, String iconType, String text) {
        String actor = viewerId();
        if (actor == null || actor.equals(uid) || get("users", uid) == null) return;
        String name = s(viewer, "uname");
        ObjectNode r = add("reminds");
        r.put("uid", uid).put("puid", actor).put("op_type", opType).put("op", opType).put("cid", cid);
        r.put("icon_type", iconType).put("name", name).put("desc", name + " " + text).put("url", "");
        r.put("ctime_str", ctimeStr(s(r, "ctime")));
        r.putArray("uparam").addObject().put("color", "FF8800").put("value", name);
    }

    // ---- lists ----

    /**
     * One page of items, newest first by the numeric field; a cursor returns the items older than
     * it. Gives {list, ctime}: ctime is the cursor for the next page (the last item's, or the
     * request's when the page is empty). Items that render to null are left out.
     */
    ObjectNode page(List<ObjectNode> items, String field, String cursor, Function<ObjectNode, ObjectNode> render) {
        items.sort(Comparator.comparingLong((ObjectNode n) -> n.path(field).asLong()).reversed());
        long before = cursor.isEmpty() ? Long.MAX_VALUE : pageIndex(cursor, 0);
        ObjectNode out = obj();
        ArrayNode list = out.putArray("list");
        String next = cursor;
        for (ObjectNode n : items) {
            if (list.size() == PAGE) break;
            if (n.path(field).asLong() >= before) continue;
            ObjectNode r = render.apply(n);
            if (r != null) list.add(r);
            next = s(n, field);
        }
        return out.put("ctime", next);
    }

    /** Page number index (0 = first) of an already ordered list. */
    static <T> ArrayNode slice(List<T> items, long index, Function<T, ObjectNode> render) {
        ArrayNode list = M.createArrayNode();
        for (long i = Math.max(0, index) * PAGE; i < items.size() && list.size() < PAGE; i++) list.add(render.apply(items.get((int) i)));
        return list;
    }

    static long pageIndex(String page, int first) {
        try {
            return page.isEmpty() ? 0 : Long.parseLong(page) - first;
        } catch (NumberFormatException e) {
            throw new StubServer.Fail("400", "bad page or ctime: " + page);
        }
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
