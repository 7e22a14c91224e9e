/*
 * The old screens' services, orders, payment, coupons and their reminds on the server stand-in
 * (com.zenvavex.base.api ServiceApi, OrderApi, CouponApi, RemindApi). Every call names the student
 * by token.
 *
 * service/subjects     type -> the staff's subject groups of the type (setting "service_subjects":
 *                      {"1": [{id, name, topics: [{id, name}]}], "2": [...]}) and the user's own
 *                      group (desc "user": the subjects the user added, each desc "user")
 * service/addsubject   type, name -> the subject added;  service/deletesubject  id (the user's own)
 * service/create       topics (ids), type, date_begin/end, time_begin/end, school_id, notes, name,
 *                      sex, city, age, periods, c_uid -> a reservation (status 2: waiting for quotations)
 * service/list         role, last -> {list, last}: the user's reservations, newest first, 20 a page
 * service/detail id;  service/quotations id;  service/cancel id (only while no quotation came)
 * order/create         quotation_id -> the order (status 1: waiting for payment)
 * order/list           status (the tab: 0 all, 1 to confirm, 2 to pay, 3 going on, 4 done), page
 * order/detail         id -> the order with topics, logs, comment, school and the best usable coupon
 * order/confirm, order/comment (scores 1-5), order/complain (the order goes into dispute)
 * order/alipay, order/wxpay  order_id, vno (a coupon) -> {paid: true} when the coupon covers the
 *                      price, else what the payment app needs; the order is paid when the billing
 *                      service says so (billingPaid, called by a test in its place)
 * coupon/list          last_id -> the user's coupons, newest first;  coupon/exchange  vno: a code of
 *                      the setting "coupon_codes" ([{vno, money, desc, days, service}]), once per user
 * remind/list          -> [Remind] of the user not handed over before (each once, new), newest first
 *                      (see remind(...)); the app keeps them, marks them read and deletes them
 *
 * What only staff do is a call of a test or run: quote (a consultant's quotation), setOrderState
 * (an order moving on), grantCoupon (a coupon handed to a user); each reminds the student.
 */
package com.pritevik.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static com.pritevik.stubserver.StubServer.api;
import static com.pritevik.stubserver.StubServer.s;

public final class ServiceApis {
    private static final String[] STATES = {"", "waiting for payment", "waiting for service", "waiting for confirmation",
            "waiting for comment", "finished", "cancelled", "", "", "in dispute"};
    /** The order states of each tab of the order list (0: all). */
    private static final String[][] TABS = {{}, {"3"}, {"1"}, {"2", "9"}, {"4", "5"}};
    private static final long DAY = 24 * 3600;

    private ServiceApis() {
    }

    static void register() {
        Db db = StubServer.db;
        api("service/subjects", r -> {
            String uid = r.uid(), type = r.need("type");
            ArrayNode groups = Db.M.createArrayNode();
            for (JsonNode g : StubServer.settings().path("service_subjects").path(type)) groups.add(g.deepCopy());
            ObjectNode own = groups.addObject().put("id", "0").put("type", type).put("name", "My subjects").put("desc", "user");
            ArrayNode topics = own.putArray("topics");
            for (ObjectNode t : db.where("service_subjects", "uid", uid)) {
                if (s(t, "type").equals(type)) topics.add(subject(t));
            }
            return Db.obj().set("data", groups);
        });
        api("service/addsubject", r -> {
            ObjectNode t = db.add("service_subjects").put("uid", r.uid()).put("type", r.need("type")).put("name", r.need("name"));
            return Db.obj().put("msg", "subject added").set("data", subject(t));
        });
        api("service/deletesubject", r -> {
            ObjectNode t = db.find("service_subjects", "" + (Long.parseLong(r.need("id")) - 10000), "subject");
            if (!s(t, "uid").equals(r.uid())) throw new StubServer.Fail("403", "only your own subjects can be deleted");
            db.table("service_subjects").remove(s(t, "id"));
            return Db.obj().put("msg", "subject deleted");
        });
        api("service/create", r -> {
            String uid = r.uid(), type = r.need("type");
            ArrayNode topics = Db.M.createArrayNode();
            JsonNode group = null;
            for (String id : r.need("topics").split(",")) {
                JsonNode[] found = findSubject(uid, type, id.trim());
                if (found == null) throw new StubServer.Fail("404", "no such subject: " + id);
                if (group == null) group = found[0];
                topics.add(found[1]);
            }
            if (type.equals("1") && db.school(r.p("school_id")) == null) throw new StubServer.Fail("400", "please choose a university");
            ObjectNode v = db.add("service_reservations").put("uid", uid).put("type", type).put("status", 2);
            for (String f : new String[]{"date_begin", "date_end", "time_begin", "time_end"}) v.put(f, r.need(f));
            for (String f : new String[]{"school_id", "notes", "name", "sex", "city", "age", "periods", "c_uid"}) v.put(f, r.p(f));
            v.put("typename", type.equals("1") ? "School service" : "Study abroad service");
            v.put("serv_id", s(group, "id")).put("serv_name", s(group, "name")).set("topics", topics);
            return Db.obj().put("msg", "your request was sent").set("data", Db.obj().put("id", s(v, "id")).put("type", type)
                    .put("typename", s(v, "typename")).put("name", s(group, "name")).put("status", 2).set("topics", topics));
        });
        api("service/list", r -> {
            ObjectNode page = db.page(db.where("service_reservations", "uid", r.uid()), "ctime", r.p("last"), ServiceApis::reservation);
            return Db.obj().set("data", page.put("last", s(page, "ctime")));
        });
        api("service/detail", r -> Db.obj().set("data", reservation(ownReservation(r, r.need("id")))));
        api("service/quotations", r -> {
            ArrayNode list = Db.M.createArrayNode();
            for (ObjectNode q : db.where("service_quotations", "res_id", s(ownReservation(r, r.need("id")), "id"))) list.add(quotation(q));
            return Db.obj().set("data", list);
        });
        api("service/cancel", r -> {
            ObjectNode v = ownReservation(r, r.need("id"));
            if (v.path("status").asInt() != 2 || !db.where("service_quotations", "res_id", s(v, "id")).isEmpty()) {
                throw new StubServer.Fail("409", "a consultant has answered: this request can no longer be cancelled");
            }
            db.table("service_reservations").remove(s(v, "id"));
            return Db.obj().put("msg", "your request was cancelled");
        });
        api("order/create", r -> {
            ObjectNode q = db.find("service_quotations", r.need("quotation_id"), "quotation");
            ObjectNode v = ownReservation(r, s(q, "res_id"));
            if (v.path("status").asInt() != 2) throw new StubServer.Fail("409", "an order was already made for this request");
            v.put("status", 4);
            q.put("status", 1);
            ObjectNode o = db.add("service_orders").put("uid", r.uid()).put("c_uid", s(q, "c_uid")).put("quotation_id", s(q, "id"));
            o.put("res_id", s(v, "id")).put("price", q.path("price").asInt()).put("stime", s(q, "stime"));
            log(o, 1);
            return Db.obj().put("msg", "order made").set("data", order(o));
        });
        api("order/list", r -> {
            int tab = r.p("status").isEmpty() ? 0 : Integer.parseInt(r.p("status"));
            List<String> states = Arrays.asList(TABS[tab < 0 || tab >= TABS.length ? 0 : tab]);
            List<ObjectNode> orders = new ArrayList<>();
            for (ObjectNode o : db.where("service_orders", "uid", r.uid())) {
                if (states.isEmpty() || states.contains(s(o, "status"))) orders.add(o);
            }
            orders.sort(Comparator.comparingLong((ObjectNode o) -> o.path("id").asLong()).reversed());
            return Db.obj().set("data", Db.slice(orders, Db.pageIndex(r.p("page"), 1), ServiceApis::order));
        });
        api("order/detail", r -> Db.obj().set("data", detail(ownOrder(r))));
        api("order/confirm", r -> {
            ObjectNode o = ownOrder(r);
            need(o, 3, "this order is not waiting for your confirmation");
            log(o, 4);
            return Db.obj().put("msg", "thank you for confirming");
        });
        api("order/comment", r -> {
            ObjectNode o = ownOrder(r);
            need(o, 4, "this order is not waiting for a comment");
            ObjectNode c = db.add("order_comments").put("order_id", s(o, "id")).put("uid", r.uid()).put("c_uid", s(o, "c_uid"));
            for (String f : new String[]{"score_1", "score_2", "score_3"}) {
                double score = Double.parseDouble(r.need(f));
                if (score < 1 || score > 5) throw new StubServer.Fail("400", "each score is from 1 to 5");
                c.put(f, score);
            }
            c.put("content", r.p("content"));
            log(o, 5);
            return Db.obj().put("msg", "thank you for your comment");
        });
        api("order/complain", r -> {
            ObjectNode o = ownOrder(r);
            if (r.p("mobile").isEmpty() && r.p("email").isEmpty()) throw new StubServer.Fail("400", "a phone number or an e-mail address, please");
            if (o.path("status").asInt() == 9) throw new StubServer.Fail("409", "this order is already being looked into");
            db.add("order_complaints").put("order_id", s(o, "id")).put("uid", r.uid()).put("mobile", r.p("mobile"))
                    .put("email", r.p("email")).put("content", r.need("content"));
            log(o, 9);
            return Db.obj().put("msg", "we will look into it");
        });
        api("order/alipay", r -> pay(r, "alipay"));
        api("order/wxpay", r -> pay(r, "wxpay"));
        api("coupon/list", r -> {
            long before = r.p("last_id").isEmpty() ? Long.MAX_VALUE : Db.pageIndex(r.p("last_id"), 0);
            List<ObjectNode> mine = db.where("coupons", "uid", r.uid());
            mine.sort(Comparator.comparingLong((ObjectNode c) -> c.path("id").asLong()).reversed());
            ArrayNode list = Db.M.createArrayNode();
            for (ObjectNode c : mine) if (c.path("id").asLong() < before && list.size() < Db.PAGE) list.add(coupon(c));
            return Db.obj().set("data", list);
        });
        api("coupon/exchange", r -> Db.obj().put("msg", "coupon added").set("data", coupon(exchange(r.uid(), r.need("vno")))));
        api("remind/list", r -> {
            List<ObjectNode> reminds = db.where("service_reminds", "uid", r.uid());
            ArrayNode list = Db.M.createArrayNode();
            for (int i = reminds.size() - 1; i >= 0 && list.size() < 50; i--) {
                ObjectNode remind = reminds.get(i);
                if (remind.has("fetched")) continue;
                list.add(remind.deepCopy().put("isnew", true));
                remind.put("fetched", true);
            }
            return Db.obj().set("data", list);
        });
    }

    // ---- what staff do (a test's or a run's call) ----

    /** A consultant (a user id) quotes for the reservation: the price, the service time (UTC "yyyy-MM-dd HH:mm") and the plan. */
    public static String quote(String reservationId, String consultantUid, int price, String stime, String plans) {
        synchronized (StubServer.db) {
            Db db = StubServer.db;
            ObjectNode v = db.find("service_reservations", reservationId, "request");
            ObjectNode q = db.add("service_quotations").put("res_id", reservationId).put("c_uid", consultantUid).put("price", price);
            q.put("stime", stime).put("plans", plans).put("status", 0);
            ArrayNode topics = q.putArray("topics");
            for (JsonNode t : v.path("topics")) {
                ObjectNode topic = t.deepCopy();
                topic.putArray("plans").addObject().put("name", plans);
                topics.add(topic);
            }
            remind(s(v, "uid"), 3, reservationId, "New quotation", s(user(consultantUid), "uname") + " quoted ￥" + price + " for " + s(v, "serv_name"));
            save();
            return s(q, "id");
        }
    }

    /** The order moves on to the state (Order's status codes), as the consultant or the staff say. */
    public static void setOrderState(String orderId, int status) {
        synchronized (StubServer.db) {
            ObjectNode o = StubServer.db.find("service_orders", orderId, "order");
            log(o, status);
            remind(s(o, "uid"), 4, orderId, "Order " + orderId, "Your order is now " + STATES[status]);
            save();
        }
    }

    /** Staff hand the coupon of a code of "coupon_codes" to the user. */
    public static void grantCoupon(String uid, String code) {
        synchronized (StubServer.db) {
            ObjectNode c = exchange(uid, code);
            remind(uid, 2, s(c, "id"), "A coupon for you", "You got a coupon of ￥" + c.path("money").asInt());
            save();
        }
    }

    /**
     * The billing service (Alipay or WeChat Pay) tells the server that the payment tradeNo (the
     * out_trade_no of the order string, the prepayid of WeChat) was paid: the order is paid.
     */
    public static void billingPaid(String tradeNo) {
        synchronized (StubServer.db) {
            paid(StubServer.db.find("service_payments", tradeNo.replaceFirst("^P", ""), "payment"));
            save();
        }
    }

    // ---- payment ----

    private static Object pay(StubServer.Req r, String channel) {
        Db db = StubServer.db;
        ObjectNode o = ownOrder(r);
        need(o, 1, "this order is not waiting for payment");
        ObjectNode coupon = null;
        if (!r.p("vno").isEmpty()) {
            for (ObjectNode c : db.where("coupons", "uid", r.uid())) if (s(c, "vno").equals(r.p("vno"))) coupon = c;
            if (coupon == null || couponStatus(coupon) != 1) throw new StubServer.Fail("400", "this coupon cannot be used");
        }
        int amount = Math.max(0, o.path("price").asInt() - (coupon == null ? 0 : coupon.path("money").asInt()));
        ObjectNode p = db.add("service_payments").put("order_id", s(o, "id")).put("channel", channel).put("amount", amount);
        p.put("coupon_id", coupon == null ? "" : s(coupon, "id"));
        ObjectNode data = Db.obj().put("paid", amount == 0);
        if (amount == 0) {
            paid(p);
            return Db.obj().put("msg", "paid with your coupon").set("data", data);
        }
        String trade = "P" + s(p, "id"), sign = Db.sha256(trade + ":" + amount).substring(0, 32);
        if (channel.equals("alipay")) {
            data.put("order_info", "out_trade_no=\"" + trade + "\"&subject=\"Order " + s(o, "id") + "\"&total_fee=\"" + amount
                    + "\"&sign=\"" + sign + "\"");
        } else {
            data.put("appid", "YOUR_WEIXIN_APP_ID").put("partnerid", "amigo").put("prepayid", trade).put("package", "Sign=WXPay")
                    .put("noncestr", Db.random(8)).put("timestamp", db.tick()).put("sign", sign);
        }
        return Db.obj().set("data", data);
    }

    private static void paid(ObjectNode payment) {
        Db db = StubServer.db;
        ObjectNode o = db.find("service_orders", s(payment, "order_id"), "order");
        if (o.path("status").asInt() != 1) return;
        ObjectNode coupon = db.get("coupons", s(payment, "coupon_id"));
        if (coupon != null) coupon.put("used", db.tick());
        log(o, 2);
    }

    // ---- the shapes the app reads ----

    /** Subject ids of the users' own subjects are 10000 on, apart from the staff's. */
    private static ObjectNode subject(ObjectNode t) {
        return Db.obj().put("id", "" + (10000 + t.path("id").asLong())).put("name", s(t, "name")).put("desc", "user").put("status", 1);
    }

    /** {group, subject} of a subject id of the type, the staff's or the user's own; null when none. */
    private static JsonNode[] findSubject(String uid, String type, String id) {
        for (JsonNode g : StubServer.settings().path("service_subjects").path(type)) {
            for (JsonNode t : g.path("topics")) if (s(t, "id").equals(id)) return new JsonNode[]{g, t};
        }
        for (ObjectNode t : StubServer.db.where("service_subjects", "uid", uid)) {
            ObjectNode out = subject(t);
            if (s(t, "type").equals(type) && s(out, "id").equals(id)) return new JsonNode[]{Db.obj().put("id", "0").put("name", "My subjects"), out};
        }
        return null;
    }

    /** A user, or a consultant of the staff's seed (ConsultantApis), whom a service may be asked of. */
    private static ObjectNode user(String uid) {
        ObjectNode u = StubServer.db.get("users", uid);
        if (u != null) return StubServer.db.user(u);
        JsonNode c = ConsultantApis.byId(ConsultantApis.list("consultants"), uid);
        return c == null ? Db.obj() : ConsultantApis.consultant(c);
    }

    private static ObjectNode reservation(ObjectNode v) {
        ObjectNode o = v.deepCopy();
        o.remove("serv_name");
        o.put("ptime", s(v, "ctime")).put("ptime_str", Db.ctimeStr(s(v, "ctime")));
        o.put("co_count", StubServer.db.where("service_quotations", "res_id", s(v, "id")).size());
        o.set("service", Db.obj().put("id", s(v, "serv_id")).put("name", s(v, "serv_name")).put("type", s(v, "type")));
        ObjectNode school = StubServer.db.school(s(v, "school_id"));
        if (school != null) o.set("school", school);
        return o;
    }

    private static ObjectNode quotation(ObjectNode q) {
        ObjectNode o = q.deepCopy();
        o.set("c_user", user(s(q, "c_uid")));
        return o;
    }

    private static ObjectNode order(ObjectNode ord) {
        ObjectNode o = Db.obj().put("id", s(ord, "id")).put("res_id", s(ord, "res_id")).put("rec_id", s(ord, "quotation_id"));
        o.put("price", ord.path("price").asInt()).put("status", ord.path("status").asInt()).put("statname", STATES[ord.path("status").asInt()]);
        o.put("stime", s(ord, "stime")).put("ctime", s(ord, "ctime")).put("number", 20000000 + ord.path("id").asLong());
        o.put("c_uid", s(ord, "c_uid")).put("s_uid", s(ord, "uid"));
        o.set("c_user", user(s(ord, "c_uid")));
        ObjectNode v = StubServer.db.get("service_reservations", s(ord, "res_id"));
        o.put("serv_id", s(v, "serv_id")).set("service", Db.obj().put("id", s(v, "serv_id")).put("name", s(v, "serv_name")));
        return o;
    }

    private static ObjectNode detail(ObjectNode ord) {
        Db db = StubServer.db;
        ObjectNode o = order(ord);
        ObjectNode q = db.get("service_quotations", s(ord, "quotation_id"));
        o.set("topics", q == null ? Db.M.createArrayNode() : q.path("topics").deepCopy());
        o.set("logs", ord.path("logs").deepCopy());
        for (ObjectNode c : db.where("order_comments", "order_id", s(ord, "id"))) o.set("comm", c.deepCopy());
        ObjectNode school = db.school(s(db.get("service_reservations", s(ord, "res_id")), "school_id"));
        if (school != null) o.set("school", school);
        ObjectNode best = null;
        for (ObjectNode c : db.where("coupons", "uid", s(ord, "uid"))) {
            if (couponStatus(c) == 1 && (best == null || c.path("money").asInt() > best.path("money").asInt())) best = c;
        }
        if (best != null) o.set("voucher", coupon(best));
        return o;
    }

    /** 1 usable, 2 used, 3 expired. */
    private static int couponStatus(ObjectNode c) {
        return c.has("used") ? 2 : c.path("etime").asLong() < System.currentTimeMillis() / 1000 ? 3 : 1;
    }

    private static ObjectNode coupon(ObjectNode c) {
        ObjectNode o = Db.obj().put("id", s(c, "id")).put("vno", s(c, "vno")).put("uid", s(c, "uid")).put("money", c.path("money").asInt());
        o.put("etime", c.path("etime").asLong()).put("status", couponStatus(c)).put("desc", s(c, "desc"));
        o.put("stime_str", Db.ctimeStr(s(c, "ctime"))).put("etime_str", Db.ctimeStr(s(c, "etime")));
        o.put("utime_str", c.has("used") ? Db.ctimeStr(s(c, "used")) : "");
        return (ObjectNode) o.set("service", Db.obj().put("name", s(c, "service")));
    }

    /** The coupon of the code for the user: a code of the setting "coupon_codes", once for each user. */
    private static ObjectNode exchange(String uid, String code) {
        Db db = StubServer.db;
        JsonNode found = null;
        for (JsonNode c : StubServer.settings().path("coupon_codes")) if (s(c, "vno").equalsIgnoreCase(code.trim())) found = c;
        if (found == null) throw new StubServer.Fail("404", "no coupon has this code");
        for (ObjectNode c : db.where("coupons", "uid", uid)) {
            if (s(c, "vno").equals(s(found, "vno"))) throw new StubServer.Fail("409", "you already have this coupon");
        }
        ObjectNode c = db.add("coupons").put("uid", uid).put("vno", s(found, "vno")).put("money", found.path("money").asInt());
        c.put("desc", s(found, "desc")).put("service", s(found, "service"));
        return c.put("etime", c.path("ctime").asLong() + found.path("days").asLong(30) * DAY);
    }

    // ---- helpers ----

    private static ObjectNode ownReservation(StubServer.Req r, String id) {
        ObjectNode v = StubServer.db.find("service_reservations", id, "request");
        if (!s(v, "uid").equals(r.uid())) throw new StubServer.Fail("404", "request not found: " + id);
        return v;
    }

    private static ObjectNode ownOrder(StubServer.Req r) {
        String id = r.p("order_id").isEmpty() ? r.need("id") : r.p("order_id");
        ObjectNode o = StubServer.db.find("service_orders", id, "order");
        if (!s(o, "uid").equals(r.uid())) throw new StubServer.Fail("404", "order not found: " + id);
        return o;
    }

    private static void need(ObjectNode order, int status, String refusal) {
        if (order.path("status").asInt() != status) throw new StubServer.Fail("409", refusal);
    }

    /** The order's new state, with its log {status, statname, ctime_str}. */
    private static void log(ObjectNode order, int status) {
        String now = StubServer.db.tick();
        order.put("status", status);
        order.withArray("logs").addObject().put("status", status).put("statname", STATES[status]).put("ctime_str", Db.ctimeStr(now));
    }

    /** A remind for the user (op_type 2 coupon, 3 quotation, 4 order), as staff actions leave them. */
    public static void remind(String uid, int opType, String cid, String name, String desc) {
        ObjectNode r = StubServer.db.add("service_reminds").put("uid", uid).put("op_type", opType).put("op", "" + opType);
        r.put("cid", cid).put("name", name).put("desc", desc).put("url", "").put("icon_type", "" + opType);
        r.put("ctime_str", Db.ctimeStr(s(r, "ctime")));
    }

    private static void save() {
        try {
            StubServer.db.save();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
