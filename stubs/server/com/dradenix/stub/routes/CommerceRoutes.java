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
 * postcards (addresses, backgrounds, coupons, orders), the points mall's pages, and the billing service. Offers, codes and tasks come from stubs/data/commerce; orders, used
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
    private static final Map<Long, JsonObject> ADDRESSES = new LinkedHashMap<>();
    private static final Map<String, JsonObject> POSTCARD_ORDERS = new LinkedHashMap<>();
    private static long sNextAddress = 1;
    private static JsonObject sLastShip;
    private static final Map<String, JsonObject> CONVERTED = new LinkedHashMap<>();
    /** Reviews of the shop's items, by item id. */
    private static final Map<String, JsonArray> REVIEWS = new LinkedHashMap<>();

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
        s.route("mall/index", r -> mallPage(p(r)));
        s.route("json/pay/sign", r -> ok(paySign(p(r))));
        s.route("json/pay/return", r -> ok(new JsonObject()));
        s.route("address/add_address", r -> addAddress(p(r)));
        s.route("address/get_address_list", r -> ok(addressList()));
        s.route("address/del_address", r -> deleteAddress(p(r)));
        s.route("address/get_lately_ship_address", r -> ok(latelyAddress()));
        s.route("config/get_config_information", r -> ok(postcard().getAsJsonObject("config").deepCopy()));
        s.route("config/bg_list_v1", r -> ok(backgrounds()));
        s.route("config/get_content_list", r -> ok(contents()));
        s.route("promo/coupon_list", r -> ok(coupons(p(r))));
        s.route("promo/convert_coupon", r -> convertCoupon(p(r)));
        s.route("ship/get_ship_info", r -> ship(p(r)));
        s.route("share/share_info", r -> shareInfo(p(r)));
        s.route("order/init_order", r -> initOrder(p(r)));
        s.route("order/order_list", r -> ok(postcardOrders(p(r))));
        s.route("order/order_info", r -> postcardOrder(p(r)));
        s.route("order/del_order", r -> deletePostcardOrder(p(r)));
        s.route("json/comment/add", r -> addReview(p(r)));
    }

    // ---------- postcards ----------

    private static final String[] ADDRESS_FIELDS = {"receive_name", "receive_mobile", "receive_city_name", "receive_address"};

    /** Adds an address, or changes the one named by address_id; an empty field is refused. */
    private static synchronized StubServer.Response addAddress(Map<String, String> p) {
        for (String field : ADDRESS_FIELDS) {
            String value = p.get(field);
            if (value == null || value.trim().isEmpty()) {
                return code(new JsonObject(), 400, "缺少" + field);
            }
        }
        long id;
        if (p.get("address_id") != null) {
            id = Long.parseLong(p.get("address_id"));
            if (!ADDRESSES.containsKey(id)) {
                return code(new JsonObject(), 404, "没有这个地址");
            }
        } else {
            id = sNextAddress++;
        }
        JsonObject address = new JsonObject();
        address.addProperty("id", id);
        for (String field : ADDRESS_FIELDS) {
            address.addProperty(field, p.get(field).trim());
        }
        ADDRESSES.put(id, address);
        JsonObject o = new JsonObject();
        o.add("address", address);
        return ok(o);
    }

    private static synchronized JsonObject addressList() {
        JsonArray list = new JsonArray();
        for (JsonObject a : ADDRESSES.values()) {
            list.add(a);
        }
        JsonObject o = new JsonObject();
        o.add("address_list", list);
        return o;
    }

    private static synchronized StubServer.Response deleteAddress(Map<String, String> p) {
        if (p.get("address_id") == null || ADDRESSES.remove(Long.parseLong(p.get("address_id"))) == null) {
            return code(new JsonObject(), 404, "没有这个地址");
        }
        return ok(new JsonObject());
    }

    /** The address and sender of the last order, else the last address added. */
    private static synchronized JsonObject latelyAddress() {
        JsonObject o = new JsonObject();
        if (sLastShip != null) {
            return sLastShip.deepCopy();
        }
        JsonObject last = null;
        for (JsonObject a : ADDRESSES.values()) {
            last = a;
        }
        if (last != null) {
            o.add("address", last);
        }
        return o;
    }

    private static JsonObject backgrounds() throws IOException {
        JsonObject o = new JsonObject();
        o.add("bg_list", postcard().getAsJsonArray("backgrounds"));
        return o;
    }

    private static JsonObject contents() throws IOException {
        JsonObject o = new JsonObject();
        o.add("content_list", postcard().getAsJsonArray("contents"));
        return o;
    }

    /**
     * The user's coupons (those every user has, then those converted from a code): the ones whose
     * threshold the order fee reaches can be used; the others are listed apart.
     */
    private static synchronized JsonObject coupons(Map<String, String> p) throws IOException {
        long fee = (long) num(p.get("order_fee"));
        JsonArray use = new JsonArray();
        JsonArray unused = new JsonArray();
        JsonArray owned = postcard().getAsJsonArray("coupons");
        for (JsonObject c : CONVERTED.values()) {
            owned.add(c);
        }
        for (JsonElement e : owned) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            boolean canUse = c.get("use_threshold").getAsInt() <= fee;
            c.addProperty("is_use", canUse ? 1 : 0);
            (canUse ? use : unused).add(c);
        }
        JsonObject o = new JsonObject();
        o.add("use_coupon_list", use);
        o.add("unused_coupon_list", unused);
        return o;
    }

    /** A promo code turns into its coupon once; is_use says whether this order's fee can use it. */
    private static synchronized StubServer.Response convertCoupon(Map<String, String> p) throws IOException {
        String code = p.getOrDefault("promo_code", "").trim().toUpperCase();
        JsonObject codes = postcard().getAsJsonObject("promo_codes");
        if (!codes.has(code)) {
            return code(new JsonObject(), 1, "兑换码无效");
        }
        if (CONVERTED.containsKey(code)) {
            return code(new JsonObject(), 2, "兑换码已被使用");
        }
        JsonObject coupon = codes.getAsJsonObject(code);
        CONVERTED.put(code, coupon);
        JsonObject c = coupon.deepCopy();
        c.addProperty("is_use", c.get("use_threshold").getAsInt() <= num(p.get("order_fee")) ? 1 : 0);
        JsonObject o = new JsonObject();
        o.add("coupon", c);
        return ok(o);
    }

    /** Nothing is shipped before payment, and the billing stand-in never pays: no entries yet. */
    private static synchronized StubServer.Response ship(Map<String, String> p) {
        JsonObject order = POSTCARD_ORDERS.get(p.get("order_no"));
        if (order == null) {
            return code(new JsonObject(), 404, "没有这个订单");
        }
        JsonObject o = new JsonObject();
        o.addProperty("is_sign", 0);
        o.addProperty("ship_company", "");
        o.addProperty("ship_no", "");
        o.addProperty("receive_city_name", order.get("receive_city_name").getAsString());
        o.addProperty("receive_address", order.get("receive_address").getAsString());
        o.add("ship_list", new JsonArray());
        return ok(o);
    }

    private static synchronized StubServer.Response shareInfo(Map<String, String> p) throws IOException {
        JsonObject order = POSTCARD_ORDERS.get(p.get("order_no"));
        if (order == null) {
            return code(new JsonObject(), 404, "没有这个订单");
        }
        JsonObject share = postcard().getAsJsonObject("config").getAsJsonObject("share_info");
        JsonObject o = new JsonObject();
        o.addProperty("share_title", share.get("share_title").getAsString());
        o.addProperty("share_description", share.get("share_description").getAsString());
        o.addProperty("share_url", share.get("share_url").getAsString() + "?order_no=" + order.get("order_no").getAsString());
        o.addProperty("share_image", share.get("share_image").getAsString());
        return ok(o);
    }

    /** An order starts unpaid (status 0); its fee is the card price less a usable coupon. */
    private static synchronized StubServer.Response initOrder(Map<String, String> p) throws IOException {
        for (String field : ADDRESS_FIELDS) {
            if (p.get(field) == null || p.get(field).trim().isEmpty()) {
                return code(new JsonObject(), 400, "缺少" + field);
            }
        }
        JsonObject config = postcard().getAsJsonObject("config");
        int total = config.get("total_fee").getAsInt();
        int postage = config.get("postage_fee").getAsInt();
        int couponFee = 0;
        if (p.get("coupon_ids") != null) {
            JsonArray owned = postcard().getAsJsonArray("coupons");
            for (JsonObject c : CONVERTED.values()) {
                owned.add(c);
            }
            JsonObject coupon = find(owned, "id", p.get("coupon_ids"));
            if (coupon == null || coupon.get("use_threshold").getAsInt() > total + postage) {
                return code(new JsonObject(), 400, "这张优惠券不能使用");
            }
            couponFee = Math.min(coupon.get("amount").getAsInt(), total + postage);
        }
        String orderNo = "P" + (sNextOrder++);
        JsonObject order = new JsonObject();
        order.addProperty("order_id", POSTCARD_ORDERS.size() + 1);
        order.addProperty("order_no", orderNo);
        order.addProperty("order_body", "寄给" + p.get("receive_name") + "的明信片");
        order.addProperty("create_time", String.valueOf(System.currentTimeMillis()));
        order.addProperty("expire_time", 30 * 60 * 1000L);
        order.addProperty("order_status", 0);
        order.addProperty("order_status_desc", "待支付");
        order.addProperty("total_fee", total);
        order.addProperty("postage_fee", postage);
        order.addProperty("coupon_fee", couponFee);
        order.addProperty("order_fee", total + postage - couponFee);
        order.addProperty("pay_type", (int) num(p.get("pay_type")));
        for (String field : new String[]{"receive_name", "receive_mobile", "receive_city_name", "receive_address", "send_name", "send_mobile"}) {
            if (p.get(field) != null) {
                order.addProperty(field, p.get(field));
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("postcard_front_url", p.get("postcard_front_url"));
        card.addProperty("postcard_send_name", p.get("postcard_send_name"));
        JsonArray cards = new JsonArray();
        cards.add(card);
        order.add("postcard_list", cards);
        POSTCARD_ORDERS.put(orderNo, order);
        sLastShip = new JsonObject();
        JsonObject address = new JsonObject();
        for (String field : ADDRESS_FIELDS) {
            address.addProperty(field, p.get(field));
        }
        sLastShip.add("address", address);
        sLastShip.addProperty("send_name", p.get("send_name"));
        sLastShip.addProperty("send_mobile", p.get("send_mobile"));
        JsonObject info = new JsonObject();
        info.addProperty("order_no", orderNo);
        info.addProperty("postcard_id", POSTCARD_ORDERS.size());
        info.addProperty("order_body", order.get("order_body").getAsString());
        info.addProperty("pay_sign", "");
        JsonObject o = new JsonObject();
        o.add("postcard_order_info", info);
        return ok(o);
    }

    private static synchronized JsonObject listOrder(JsonObject order) {
        JsonObject o = new JsonObject();
        for (String field : new String[]{"order_no", "order_body", "order_status", "order_fee", "receive_name", "receive_mobile", "receive_city_name", "receive_address"}) {
            if (order.has(field)) {
                o.add(field, order.get(field));
            }
        }
        o.addProperty("create_time", Long.parseLong(order.get("create_time").getAsString()));
        o.addProperty("is_can_look_ship_info", 0);
        JsonArray fronts = new JsonArray();
        for (JsonElement c : order.getAsJsonArray("postcard_list")) {
            JsonElement url = c.getAsJsonObject().get("postcard_front_url");
            if (url != null && !url.isJsonNull()) {
                fronts.add(url.getAsString());
            }
        }
        o.add("postcard_front_url_list", fronts);
        return o;
    }

    /** Newest first; order_status -1 lists all, and each page holds page_size orders. */
    private static synchronized JsonObject postcardOrders(Map<String, String> p) throws IOException {
        int status = (int) num(p.get("order_status"));
        int pageNo = Math.max(1, (int) num(p.get("page_no")));
        int pageSize = p.get("page_size") == null ? 20 : (int) num(p.get("page_size"));
        JsonArray all = new JsonArray();
        for (JsonObject order : POSTCARD_ORDERS.values()) {
            if (status == -1 || order.get("order_status").getAsInt() == status) {
                all.add(listOrder(order));
            }
        }
        JsonArray page = new JsonArray();
        for (int i = all.size() - 1 - (pageNo - 1) * pageSize, n = 0; i >= 0 && n < pageSize; i--, n++) {
            page.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_count", all.size());
        o.addProperty("h5_url", postcard().getAsJsonObject("config").get("h5_url").getAsString());
        o.add("order_list", page);
        return o;
    }

    private static synchronized StubServer.Response postcardOrder(Map<String, String> p) {
        JsonObject order = POSTCARD_ORDERS.get(p.get("order_no"));
        if (order == null) {
            return code(new JsonObject(), 404, "没有这个订单");
        }
        JsonObject o = new JsonObject();
        o.add("order", order.deepCopy());
        return ok(o);
    }

    private static synchronized StubServer.Response deletePostcardOrder(Map<String, String> p) {
        if (POSTCARD_ORDERS.remove(p.get("order_no")) == null) {
            return code(new JsonObject(), 404, "没有这个订单");
        }
        return ok(new JsonObject());
    }

    private static JsonObject postcard() throws IOException {
        return data("postcard.json");
    }

    private static double num(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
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
            return code(new JsonObject(), 404, "没有这个套餐");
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
            return code(new JsonObject(), 404, "没有这个订单");
        }
        order.addProperty("reported_status", p.get("status"));
        if ("1".equals(p.get("status")) && !PAID.contains(orderNo)) {
            return code(new JsonObject(), 402, "未支付");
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
        return removed > 0 ? ok(new JsonObject()) : code(new JsonObject(), 404, "没有这张卡券");
    }

    /** An unknown code, or one that was used already, is refused. */
    private static synchronized StubServer.Response codeDetail(Map<String, String> p) throws IOException {
        String convert = p.getOrDefault("convert_code", "").trim();
        JsonObject c = find(data("member.json").getAsJsonArray("codes"), "convertCodeInfo", convert);
        if (c == null) {
            return code(new JsonObject(), 1, "兑换码无效");
        }
        if (USED_CODES.containsKey(convert)) {
            return code(new JsonObject(), 2, "兑换码已被使用");
        }
        JsonObject o = new JsonObject();
        o.add("convertCode", c);
        return ok(o);
    }

    private static synchronized StubServer.Response lockCode(Map<String, String> p) throws IOException {
        String convert = p.getOrDefault("convert_code", "").trim();
        if (find(data("member.json").getAsJsonArray("codes"), "convertCodeInfo", convert) == null) {
            return code(new JsonObject(), 1, "兑换码无效");
        }
        LOCKED_CODES.add(convert);
        return ok(new JsonObject());
    }

    private static synchronized StubServer.Response useCode(Map<String, String> p) throws IOException {
        String convert = p.getOrDefault("convert_code", "").trim();
        JsonObject c = find(data("member.json").getAsJsonArray("codes"), "convertCodeInfo", convert);
        if (c == null) {
            return code(new JsonObject(), 1, "兑换码无效");
        }
        if (USED_CODES.containsKey(convert)) {
            return code(new JsonObject(), 2, "兑换码已被使用");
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
            return code(new JsonObject(), 404, "没有这个任务");
        }
        if (isDone(task)) {
            return code(new JsonObject(), 2, "任务已完成");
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

    /** A page of the points mall at the addresses above: its name from credit.json's pages, and the user's points. */
    private static StubServer.Response mallPage(Map<String, String> p) throws IOException {
        JsonObject pages = data("credit.json").getAsJsonObject("pages");
        String page = p.getOrDefault("page", "");
        if (!pages.has(page)) {
            return new StubServer.Response(404, "text/plain", ("没有这个页面：" + page).getBytes(StandardCharsets.UTF_8));
        }
        String name = pages.get(page).getAsString();
        String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                + "</h1><p>积分：" + currentPoints() + "</p></body></html>";
        return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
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

    /** A review of a bought item: it needs its text and a score of 1 to 5, and is kept by item. */
    private static synchronized StubServer.Response addReview(Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        int score;
        try {
            score = Integer.parseInt(p.getOrDefault("score", ""));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (content.isEmpty() || score < 1 || score > 5) {
            return code(new JsonObject(), 400, "评价需要填写内容，并打1到5分");
        }
        JsonObject review = new JsonObject();
        review.addProperty("title", p.getOrDefault("title", "").trim());
        review.addProperty("content", content);
        review.addProperty("score", score);
        review.addProperty("picture_urls", p.getOrDefault("picture_urls", ""));
        JsonArray reviews = REVIEWS.computeIfAbsent(p.getOrDefault("good_id", "0"), k -> new JsonArray());
        reviews.add(review);
        JsonObject o = new JsonObject();
        o.addProperty("comment_count", reviews.size());
        return ok(o);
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
