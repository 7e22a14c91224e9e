/*
 * Stand-in for the app's REST backend (Constants.ApiUrls: the /index.php/api/ calls, the note and
 * post web pages and the copyright page) and for its Aliyun OSS bucket (OssConfig.endpoint), for
 * local runs and tests. It keeps its own data (in memory, and in <data>/db.json and <data>/oss/
 * when --data is given) and does the real work behind each call.
 *
 * No SMS or mail can be sent from here: login/sendvno prints the verification code to the log and
 * also returns it in the response field "vno", so that a user or a test can type it in.
 *
 * Start: java -cp <classes and Jackson> com.pritevik.stubserver.StubServer [--port N] [--data DIR] [--seed PATH]
 * (--seed: content that only the backend's staff make, see seed(String)).
 * (port 0 or none picks a free one; the port is printed). In-process: start(port, null), port(), stop().
 * The app is pointed here by -Damigo.api.host=http://127.0.0.1:PORT and
 * -Damigo.oss.endpoint=http://127.0.0.1:PORT -Damigo.oss.bucket=amigo.
 *
 * Endpoints live in a registry (path -> Handler); each group registers itself from its own file
 * (UserApis, NoteApis, FriendApis, ImApis, OldApis, OldHomeApis, ConsultantApis, ServiceApis,
 * OldChatApis) in start(). Any other path is the OSS upload store:
 * PUT /<bucket>/<object> stores the bytes, GET serves them back. Signatures are not checked.
 */
package com.pritevik.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One endpoint. Returns an ObjectNode (sent as JSON with errCode "0") or a String (an HTML page). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A refused call: the app gets errCode (not "0") and msg. */
    public static final class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its parameters (query and form body together), the caller and the server address. */
    public static final class Req {
        public final Map<String, String> params = new HashMap<>();
        public final String method;
        /** http://host:port as the caller reached this server; image URLs are built on it. */
        public final String base;
        /** The request body as sent. */
        public final byte[] body;
        final ObjectNode viewer;

        Req(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod();
            this.body = body;
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
            viewer = db.userByToken(p("token"));
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (Exception e) {
                    throw new Fail("400", "bad parameter " + k);
                }
            }
        }

        /** The parameter, trimmed, or "" when it is absent. */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** The parameter; absent or empty is refused. */
        public String need(String name) {
            String v = p(name);
            if (v.isEmpty()) throw new Fail("400", "missing parameter: " + name);
            return v;
        }

        /** The signed-in caller; a missing or unknown token is refused with 401. */
        public ObjectNode user() {
            if (viewer == null) throw new Fail("401", "please log in again");
            return viewer;
        }

        /** The signed-in caller, or null for a guest. */
        public ObjectNode viewer() {
            return viewer;
        }

        public String uid() {
            return user().path("id").asText();
        }
    }

    public static final String API = "/index.php/api/";
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;
    static Db db;

    /** Registers a handler for a full path. */
    public static void on(String path, Handler h) {
        ROUTES.put(path, h);
    }

    /** Registers a handler for a path under /index.php/api/, e.g. "notes/addnote". */
    public static void api(String rel, Handler h) {
        on(API + rel, h);
    }

    /** Starts the server on the loopback address (port 0 = a free port) and returns the port. */
    public static synchronized int start(int port, String dataDir) throws IOException {
        if (server != null) return port();
        db = new Db(dataDir);
        UserApis.register();
        NoteApis.register();
        FriendApis.register();
        ImApis.register();
        OldApis.register();
        OldHomeApis.register();
        ConsultantApis.register();
        ServiceApis.register();
        OldChatApis.register();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", StubServer::serve);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        return port();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static int port() {
        return server.getAddress().getPort();
    }

    /** The server's settings (topic types, schools, version, ad, banners, ...); tests may change them. */
    public static ObjectNode settings() {
        return db.settings();
    }

    /**
     * Loads content that only the backend's staff make (consultants, articles, quotations, ...) from
     * a JSON file, or from every *.json file of a folder: each field of the file's object replaces
     * the setting of that name (read by the endpoints as settings().path(name)).
     */
    public static void seed(String path) throws IOException {
        java.io.File f = new java.io.File(path);
        java.io.File[] files = f.isDirectory() ? f.listFiles((d, n) -> n.endsWith(".json")) : new java.io.File[]{f};
        java.util.Arrays.sort(files);
        synchronized (db) {
            for (java.io.File file : files) {
                db.settings().setAll((ObjectNode) Db.M.readTree(file));
            }
            db.save();
        }
    }

    /** True when sig is the IM signature (tx_token) that login handed to this user. */
    public static boolean checkImSig(String uid, String sig) {
        return db.imSig(uid).equals(sig);
    }

    public static void main(String[] args) throws IOException {
        int port = 0;
        String data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = args[i + 1];
        }
        System.out.println("stub server listening on port " + start(port, data)
                + (data != null ? ", data in " + data : ", data in memory only"));
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--seed")) seed(args[i + 1]);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            // Taken from the raw request target: a path that starts with two slashes (as the OSS
            // client sends for an endpoint given by address) is not a host name here
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath() != null && ex.getRequestURI().getRawAuthority() == null
                    ? ex.getRequestURI().getRawPath() : ex.getRequestURI().toString().split("\\?", 2)[0], "UTF-8");
            byte[] body = readAll(ex.getRequestBody());
            Handler h = ROUTES.get(path);
            if (h == null) {
                oss(ex, path, body);
                return;
            }
            Object out;
            synchronized (db) {
                ObjectNode res = Db.obj().put("errCode", "0").put("msg", "ok");
                try {
                    Req r = new Req(ex, body);
                    db.base = r.base;
                    db.viewer = r.viewer;
                    out = h.handle(r);
                    if (out instanceof ObjectNode) res.setAll((ObjectNode) out);
                } catch (Fail f) {
                    out = res.put("errCode", f.code).put("msg", f.getMessage());
                }
                if (!(out instanceof String)) out = res;
                db.save();
            }
            if (out instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", Db.M.writeValueAsBytes(out));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The OSS bucket: PUT stores an object, GET and HEAD serve it with its content type. */
    private static void oss(HttpExchange ex, String path, byte[] body) throws IOException {
        // The OSS client asks for an endpoint given by address with two slashes before the key
        String key = path.replaceFirst("^/+", "");
        String bucket = db.bucket() + "/";
        if (key.startsWith(bucket)) key = key.substring(bucket.length());
        String method = ex.getRequestMethod();
        if (key.isEmpty()) {
            send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("PUT")) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (db) {
                db.putObject(key, body, type != null ? type : "application/octet-stream");
            }
            ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
            ex.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
            ex.sendResponseHeaders(200, -1);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            byte[] data;
            String type;
            synchronized (db) {
                data = db.object(key);
                type = db.objectType(key);
            }
            if (data == null) {
                send(ex, 404, "application/xml", ("<Error><Code>NoSuchKey</Code><Key>" + Db.html(key)
                        + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("HEAD")) {
                ex.getResponseHeaders().add("Content-Type", type);
                ex.sendResponseHeaders(200, -1);
            } else {
                send(ex, 200, type, data);
            }
        } else {
            send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text of a JSON field, "" when absent. */
    static String s(JsonNode n, String field) {
        return n == null ? "" : n.path(field).asText("");
    }

    private StubServer() {
    }

    /** The parts of a multipart/form-data body by name (bytes as sent). */
    static Map<String, byte[]> multipart(byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (eol < 0) return parts;
        String boundary = text.substring(0, eol);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
