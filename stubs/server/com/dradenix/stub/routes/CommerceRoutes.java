package com.dradenix.stub.routes;

import com.dradenix.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stand-in endpoints of the commerce part: member offers, orders and redeem codes, points tasks,
 * and the billing service. Offers, codes and tasks come from stubs/data/commerce; orders, used
 * codes, done tasks and points are what earlier requests stored. Billing answers unpaid: an
 * order is paid only after a test's own call to markPaid.
 */
public final class CommerceRoutes {
    private static final Map<String, JsonObject> MEMBER_ORDERS = new LinkedHashMap<>();
    private static final Set<String> PAID = new LinkedHashSet<>();
    private static final Map<String, JsonObject> USED_CODES = new LinkedHashMap<>();
    private static final Set<String> LOCKED_CODES = new LinkedHashSet<>();
    private static final Map<Integer, LocalDate> DONE_TASKS = new LinkedHashMap<>();
    private static Integer sPoints;
    private static int sNextOrder = 1;

    private CommerceRoutes() {
    }

    /** The only way an order becomes paid: a test's own call. */
    public static synchronized void markPaid(String orderNo) {
        PAID.add(orderNo);
    }

    public static void register(StubServer s) {
        s.route("json/member/get_member_prices", r -> ok(prices()));
        s.route("json/member/add_order", r -> addOrder(p(r)));
        s.route("json/member/pay_order", r -> payOrder(p(r)));
        s.route("json/member/get_my_coupon", r -> ok(myCodes()));
        s.route("json/member/delete_coupon", r -> deleteCodes(p(r)));
        s.route("json/member/coupon_detail", r -> codeDetail(p(r)));
        s.route("json/member/lock_coupon", r -> lockCode(p(r)));
        s.route("json/member/use_coupon", r -> useCode(p(r)));
        s.route("json/family/detail", r -> ok(family()));
        s.route("point/json/get_task_list", r -> ok(tasks()));
        s.route("point/json/add_point", r -> addPoint(p(r)));
        s.route("point/json/get_point", r -> ok(points()));
        s.route("point/json/get_url", r -> ok(mallUrl(p(r))));
        s.route("json/pay/sign", r -> ok(paySign(p(r))));
        s.route("json/pay/return", r -> ok(new JsonObject()));
    }

    // ---------- member ----------

    private static JsonObject prices() throws IOException {
        JsonObject o = new JsonObject();
        o.add("member_price_list", data("member.json").getAsJsonArray("prices"));
        return o;
    }

    private static synchronized StubServer.Response addOrder(Map<String, String> p) throws IOException {
        JsonObject price = find(data("member.json").getAsJsonArray("prices"), "goods_id", p.get("price_id"));
        if (price == null) {
            return code(new JsonObject(), 404, "no such offer");
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_no", "M" + (sNextOrder++));
        order.addProperty("goods_id", price.get("goods_id").getAsString());
        order.addProperty("goods_name", price.get("goods_name").getAsString() + " " + price.get("title").getAsString());
        order.addProperty("goods_desc", price.get("title").getAsString());
        order.addProperty("pay_money", price.get("sell_price").getAsDouble());
        JsonArray payTypes = new JsonArray();
        payTypes.add(0);
        payTypes.add(1);
        order.add("pay_type", payTypes);
        MEMBER_ORDERS.put(order.get("order_no").getAsString(), order);
        return ok(order);
    }

    /** The app reports what the pay SDK said; only a paid order is confirmed. */
    private static synchronized StubServer.Response payOrder(Map<String, String> p) {
        String orderNo = p.get("order_no");
        JsonObject order = MEMBER_ORDERS.get(orderNo);
        if (order == null) {
            return code(new JsonObject(), 404, "no such order");
        }
        order.addProperty("reported_status", p.get("status"));
        if ("1".equals(p.get("status")) && !PAID.contains(orderNo)) {
            return code(new JsonObject(), 402, "unpaid");
        }
        return ok(new JsonObject());
    }

    private static synchronized JsonObject myCodes() {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject c : USED_CODES.values()) {
            list.add(c);
        }
        o.add("convert_code_list", list);
        return o;
    }

    private static synchronized StubServer.Response deleteCodes(Map<String, String> p) {
        String codes = p.getOrDefault("convert_code_list", "");
        int removed = 0;
        for (String c : codes.replaceAll("[\\[\\]\"]", "").split(",")) {
            if (USED_CODES.remove(c.trim()) != null) {
                removed++;
            }
        }
        return removed > 0 ? ok(new JsonObject()) : code(new JsonObject(), 404, "no such card");
    }

    /** An unknown code, or one that was used already, is refused. */
    private static synchronized StubServer.Response codeDetail(Map<String, String> p) throws IOException {
        String convert = p.getOrDefault("convert_code", "").trim();
        JsonObject c = find(data("member.json").getAsJsonArray("codes"), "convertCodeInfo", convert);
        if (c == null) {
            return code(new JsonObject(), 1, "invalid code");
        }
        if (USED_CODES.containsKey(convert)) {
            return code(new JsonObject(), 2, "code already used");
        }
        JsonObject o = new JsonObject();
        o.add("convertCode", c);
        return ok(o);
    }

    private static synchronized StubServer.Response lockCode(Map<String, String> p) throws IOException {
        String convert = p.getOrDefault("convert_code", "").trim();
        if (find(data("member.json").getAsJsonArray("codes"), "convertCodeInfo", convert) == null) {
            return code(new JsonObject(), 1, "invalid code");
        }
        LOCKED_CODES.add(convert);
        return ok(new JsonObject());
    }

    private static synchronized StubServer.Response useCode(Map<String, String> p) throws IOException {
        String convert = p.getOrDefault("convert_code", "").trim();
        JsonObject c = find(data("member.json").getAsJsonArray("codes"), "convertCodeInfo", convert);
        if (c == null) {
            return code(new JsonObject(), 1, "invalid code");
        }
        if (USED_CODES.containsKey(convert)) {
            return code(new JsonObject(), 2, "code already used");
        }
        long now = System.currentTimeMillis();
        JsonObject used = c.deepCopy();
        used.addProperty("functionCode", c.get("functionCode").getAsString());
        used.addProperty("createTime", now);
        used.addProperty("startTime", now);
        used.addProperty("endTime", now + c.get("days").getAsLong() * 24 * 3600 * 1000);
        used.addProperty("status", 1);
        USED_CODES.put(convert, used);
        LOCKED_CODES.remove(convert);
        return ok(new JsonObject());
    }

    private static JsonObject family() throws IOException {
        JsonObject o = new JsonObject();
        o.add("family_list", data("member.json").getAsJsonArray("family"));
        return o;
    }

    // ---------- points ----------

    private static synchronized int currentPoints() throws IOException {
        if (sPoints == null) {
            sPoints = data("credit.json").get("start_points").getAsInt();
        }
        return sPoints;
    }

    private static boolean isDone(JsonObject task) {
        LocalDate day = DONE_TASKS.get(task.get("type").getAsInt());
        return day != null && (!task.get("daily").getAsBoolean() || day.equals(LocalDate.now()));
    }

    private static synchronized JsonObject tasks() throws IOException {
        JsonArray newer = new JsonArray();
        JsonArray other = new JsonArray();
        for (JsonElement e : data("credit.json").getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject status = new JsonObject();
            status.addProperty("type", t.get("type").getAsInt());
            status.addProperty("name", t.get("name").getAsString());
            status.addProperty("points", t.get("points").getAsInt());
            status.addProperty("is_done", isDone(t));
            (t.get("newer").getAsBoolean() ? newer : other).add(status);
        }
        JsonObject o = new JsonObject();
        o.add("newer_list", newer);
        o.add("other_list", other);
        return o;
    }

    /** A task is credited once, a daily one once a day. */
    private static synchronized StubServer.Response addPoint(Map<String, String> p) throws IOException {
        JsonObject task = find(data("credit.json").getAsJsonArray("tasks"), "type", p.get("type"));
        if (task == null) {
            return code(new JsonObject(), 404, "no such task");
        }
        if (isDone(task)) {
            return code(new JsonObject(), 2, "task already done");
        }
        int points = task.get("points").getAsInt();
        sPoints = currentPoints() + points;
        DONE_TASKS.put(task.get("type").getAsInt(), LocalDate.now());
        JsonObject o = new JsonObject();
        o.addProperty("points", points);
        o.addProperty("exc_points", 0);
        return ok(o);
    }

    private static JsonObject points() throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("count", currentPoints());
        return o;
    }

    private static JsonObject mallUrl(Map<String, String> p) throws IOException {
        String base = data("credit.json").get("mall_url").getAsString() + "?credits=" + currentPoints();
        JsonObject o = new JsonObject();
        String redirect = p.getOrDefault("dbredirect", "");
        o.addProperty("url", redirect.isEmpty() ? base : base + "&redirect=" + redirect);
        o.addProperty("url_sign_in", base + "&page=sign");
        o.addProperty("url_red", base + "&page=prize");
        return o;
    }

    // ---------- billing ----------

    /**
     * The signed data the pay SDK starts with, for the asked channel (0 WeChat, 1 Alipay): JSON,
     * Base64-encoded, then DES-encrypted with the protocol's key and Base64-encoded again.
     */
    private static JsonObject paySign(Map<String, String> p) throws Exception {
        String sku = p.getOrDefault("sku_id", "");
        JsonObject sign = new JsonObject();
        JsonObject inner = new JsonObject();
        if ("1".equals(p.get("pay_type"))) {
            inner.addProperty("orderinfo", "out_trade_no=\"" + sku + "\"&total_fee=\"" + p.get("price") + "\"");
            inner.addProperty("sign", Integer.toHexString(sku.hashCode()));
            sign.add("zfb_sign", inner);
        } else {
            inner.addProperty("prepayid", "wx" + sku);
            inner.addProperty("noncestr", Integer.toHexString(sku.hashCode()));
            inner.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            inner.addProperty("package", "Sign=WXPay");
            inner.addProperty("sign", Integer.toHexString((sku + "wx").hashCode()));
            sign.add("weixin_sign", inner);
        }
        JsonObject result = new JsonObject();
        result.addProperty("1".equals(p.get("pay_type")) ? "zfb_sign" : "weixin_sign", encode(sign.toString()));
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    private static String encode(String json) throws Exception {
        String plain = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec("YOUR_24_BYTE_DESEDE_KEY!".getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec("01234567".getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    // ---------- helpers ----------

    private static Map<String, String> p(StubServer.Request r) {
        return DetailsRoutes.params(r);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static StubServer.Response ok(JsonObject o) {
        return code(o, 0, "");
    }

    private static StubServer.Response code(JsonObject o, int c, String message) {
        JsonObject rc = new JsonObject();
        rc.addProperty("c", c);
        rc.addProperty("p", message);
        o.add("rc", rc);
        return StubServer.Response.json(o.toString());
    }

    private static JsonObject data(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "data", "commerce", file)), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
