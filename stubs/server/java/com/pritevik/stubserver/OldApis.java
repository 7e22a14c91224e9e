/*
 * The calls of the old screens' app-wide API (com.zenvavex.base.api.AppApi, CrashLogService)
 * on the server stand-in:
 *
 * site/crashlog  multipart "file": a crash log; kept in memory (crashLogs())
 * site/homepics  platform -> the start pictures' show_num, version and url (the "homepics" setting)
 * site/share     token: counts a share of the signed-in user (share_count)
 */
package com.pritevik.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class OldApis {
    private static final List<String> CRASH_LOGS = new ArrayList<>();

    private OldApis() {
    }

    static void register() {
        StubServer.api("site/crashlog", r -> {
            byte[] file = StubServer.multipart(r.body).get("file");
            String log = file == null ? null : new String(file, StandardCharsets.UTF_8);
            if (log == null) throw new StubServer.Fail("400", "missing file");
            synchronized (CRASH_LOGS) {
                CRASH_LOGS.add(log);
            }
            return Db.obj();
        });
        StubServer.api("site/homepics", r -> {
            JsonNode pics = StubServer.settings().path("homepics");
            ObjectNode data = Db.obj().put("show_num", pics.path("show_num").asInt())
                    .put("version", StubServer.s(pics, "version")).put("url", StubServer.s(pics, "url"));
            return Db.obj().set("data", data);
        });
        StubServer.api("site/share", r -> {
            ObjectNode user = r.user();
            user.put("share_count", user.path("share_count").asInt() + 1);
            return Db.obj();
        });
    }

    /** The crash logs received so far. */
    public static List<String> crashLogs() {
        synchronized (CRASH_LOGS) {
            return new ArrayList<>(CRASH_LOGS);
        }
    }
}
