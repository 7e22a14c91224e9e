/*
 * Part of the stand-in REST backend (see StubServer): the calls of the old version's chat and
 * call screens (com.zenvavex.base.net.UserService, com.zenvavex.base.api.ChatService).
 *
 * user/info   uid, token -> data: that user (uname, headimg {original, thumb}, ...) as the caller sees it
 * order/chat  token, order_id, type (1 text), content -> keeps what the caller wrote in the chat of
 *             an order, oldest first (orderChat(orderId))
 */
package com.pritevik.stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import static com.pritevik.stubserver.Db.obj;
import static com.pritevik.stubserver.StubServer.api;
import static com.pritevik.stubserver.StubServer.db;
import static com.pritevik.stubserver.StubServer.s;

public final class OldChatApis {

    private OldChatApis() {
    }

    static void register() {
        api("user/info", r -> {
            r.user();
            return obj().set("data", db.user(db.find("users", r.need("uid"), "user")));
        });
        api("order/chat", r -> {
            String uid = r.uid(), orderId = r.need("order_id"), type = r.need("type"), content = r.need("content");
            db.add("order_chats").put("order_id", orderId).put("uid", uid).put("type", type).put("content", content);
            return obj();
        });
    }

    /** What was written in the chat of an order, oldest first: "uid: content" each. */
    public static List<String> orderChat(String orderId) {
        synchronized (db) {
            List<String> out = new ArrayList<>();
            for (ObjectNode n : db.where("order_chats", "order_id", orderId)) out.add(s(n, "uid") + ": " + s(n, "content"));
            return out;
        }
    }
}
