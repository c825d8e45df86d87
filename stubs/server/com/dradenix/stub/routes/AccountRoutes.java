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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sign-in service and the me tab's back end (part account). It is a plain
 * stand-in, not the real account server: accounts are created by the requests themselves (a first
 * login by SMS code or by a third party) and kept in memory, with their profile fields, password
 * digest (as the app sends it), bound mobile and email. The SMS code a number gets is its last six
 * digits in reverse order; a wrong code, a wrong password or an unknown account is refused. The me
 * tab's entrances, the activity centre and the login banners come from stubs/data/account/account.json.
 */
public final class AccountRoutes {
    private static JsonObject data;
    /** sns id to account. */
    private static final Map<String, JsonObject> ACCOUNTS = new LinkedHashMap<>();
    /** access token or session id to sns id. */
    private static final Map<String, String> SESSIONS = new LinkedHashMap<>();
    private static long nextSnsId = 80000001L;

    private AccountRoutes() {
    }

    public static void register(StubServer s) {
        s.route("sns/json/account/mobile/get_smscode", r -> mobileState(params(r)));
        s.route("sns/json/account/mobile/get_validate_code", r -> sendCode(params(r)));
        s.route("sns/json/account/mobile/validate", r -> validate(params(r)));
        s.route("sns/json/account/loginBySMSCode", r -> loginBySms(params(r)));
        s.route("sns/json/account/login", r -> login(params(r)));
        s.route("sns/json/account/mobile/reset_password", r -> resetPassword(params(r)));
        s.route("sns/json/profile/get_info_v1", r -> info(params(r)));
        s.route("sns/json/profile/set_info", r -> setInfo(params(r)));
        s.route("sns/RetrievePassword", r -> retrievePassword(params(r)));
        s.route("json/account/apply_write_off", r -> closeInfo(params(r)));
        s.route("json/account/confirm_write_off", r -> close(params(r)));
        s.route("json/entrance/get_entrance", r -> entrances(params(r)));
        s.route("json/personal/ad_control", r -> ok(new JsonObject()));
        s.route("mojisci/json/activity_center/activityCenterList", r -> activities());
        s.route("user/json/login_info", r -> loginInfo(params(r)));
    }

    /** The code the stand-in sends to a mobile number: its last six digits, reversed. */
    public static String codeFor(String mobile) {
        String digits = mobile == null ? "" : mobile.replaceAll("\\D", "");
        String last = digits.length() > 6 ? digits.substring(digits.length() - 6) : digits;
        return new StringBuilder(last).reverse().toString();
    }

    // ---------- sign-in ----------

    private static synchronized StubServer.Response mobileState(Map<String, String> p) {
        JsonObject account = byField("mobile", p.get("mobile"));
        JsonObject o = new JsonObject();
        o.addProperty("is_registered", account != null ? 1 : 0);
        o.addProperty("is_binded", account != null ? 1 : 0);
        return ok(o);
    }

    private static StubServer.Response sendCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(1101, "手机号无效");
        }
        return ok(new JsonObject());
    }

    private static StubServer.Response validate(Map<String, String> p) {
        boolean right = codeFor(p.get("mobile")).equals(p.get("sms_code"));
        if (!right) {
            return fail(1102, "验证码错误");
        }
        JsonObject o = new JsonObject();
        o.addProperty("is_available", true);
        return ok(o);
    }

    private static synchronized StubServer.Response loginBySms(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (mobile == null || !codeFor(mobile).equals(p.get("smscode"))) {
            return fail(1102, "验证码错误");
        }
        JsonObject account = byField("mobile", mobile);
        boolean created = account == null;
        if (created) {
            account = create("user" + mobile.substring(Math.max(0, mobile.length() - 4)));
            account.addProperty("mobile", mobile);
        }
        return session(account, created);
    }

    /**
     * user_type 0 is a name (mobile or email) and password; any other type is a third party whose
     * SDK has already signed the user in, so its login name is its account.
     */
    private static synchronized StubServer.Response login(Map<String, String> p) {
        String name = p.get("login_name");
        int type = (int) num(p, "user_type");
        if (name == null || name.isEmpty()) {
            return fail(1103, "账号不能为空");
        }
        if (type == 0) {
            JsonObject account = name.contains("@") ? byField("email", name) : byField("mobile", name);
            if (account == null) {
                return fail(1104, "账号不存在");
            }
            if (!account.has("password") || !account.get("password").getAsString().equals(p.get("login_pwd"))) {
                return fail(1105, "密码错误");
            }
            return session(account, false);
        }
        String key = type + ":" + name;
        JsonObject account = byField("third", key);
        boolean created = account == null;
        if (created) {
            account = create(p.getOrDefault("nick", name));
            account.addProperty("third", key);
            for (String f : new String[]{"face", "sex", "birth", "sign"}) {
                if (p.get(f) != null) {
                    account.addProperty(f, p.get(f));
                }
            }
        }
        return session(account, created);
    }

    private static synchronized StubServer.Response resetPassword(Map<String, String> p) {
        JsonObject account = byField("mobile", p.get("mobile"));
        if (account == null) {
            return fail(1104, "账号不存在");
        }
        if (!codeFor(p.get("mobile")).equals(p.get("sms_code"))) {
            return fail(1102, "验证码错误");
        }
        account.addProperty("password", p.get("password"));
        return ok(new JsonObject());
    }

    private static synchronized StubServer.Response retrievePassword(Map<String, String> p) {
        String name = p.getOrDefault("account", "");
        JsonObject account = name.contains("@") ? byField("email", name) : byField("mobile", name);
        // as the app reads it: the bare code, 0 when the mail is sent, 2 for an unknown account
        return StubServer.Response.json(account == null ? "2" : "0");
    }

    // ---------- profile ----------

    private static synchronized StubServer.Response info(Map<String, String> p) throws IOException {
        String other = p.get("other_sns_id");
        JsonObject account = other != null && !other.isEmpty() ? ACCOUNTS.get(other) : caller(p);
        if (account == null) {
            return fail(1106, "未登录");
        }
        JsonObject o = account.deepCopy();
        o.remove("password");
        o.remove("third");
        if (o.has("city")) {
            // kept as the app sends it, the city's id; the app reads the answer's city as its name
            JsonObject wanted = new JsonObject();
            wanted.addProperty("id", o.get("city").getAsString());
            JsonObject city = WeatherRoutes.findCity(WeatherRoutes.data(), wanted);
            o.addProperty("city", city == null ? "" : city.get("name").getAsString());
        }
        o.addProperty("is_vip", "0");
        o.addProperty("is_expire", "1");
        return ok(o);
    }

    /**
     * One profile field (nick, sex, sign, birth, city, email, face), a mobile with its SMS code, or
     * a password change (old_pwd must match).
     */
    private static synchronized StubServer.Response setInfo(Map<String, String> p) {
        JsonObject account = caller(p);
        if (account == null) {
            return fail(1106, "未登录");
        }
        if (p.containsKey("new_pwd")) {
            String old = account.has("password") ? account.get("password").getAsString() : null;
            if (old != null && !old.equals(p.get("old_pwd"))) {
                return fail(1105, "密码错误");
            }
            account.addProperty("password", p.get("new_pwd"));
            return ok(new JsonObject());
        }
        if (p.containsKey("mobile")) {
            String mobile = p.get("mobile");
            if (!codeFor(mobile).equals(p.get("sms_code"))) {
                return fail(1102, "验证码错误");
            }
            JsonObject holder = byField("mobile", mobile);
            if (holder != null && holder != account) {
                return fail(1107, "该手机号已被绑定");
            }
            account.addProperty("mobile", mobile);
            return ok(new JsonObject());
        }
        for (String f : new String[]{"nick", "sex", "sign", "birth", "city", "email", "face"}) {
            if (p.containsKey(f)) {
                if (f.equals("nick") && p.get(f).trim().isEmpty()) {
                    return fail(1108, "昵称不能为空");
                }
                account.addProperty(f, p.get(f));
                return ok(new JsonObject());
            }
        }
        return fail(1109, "没有要修改的内容");
    }

    private static synchronized StubServer.Response closeInfo(Map<String, String> p) {
        JsonObject account = caller(p);
        if (account == null) {
            return fail(1106, "未登录");
        }
        JsonArray list = new JsonArray();
        list.add("昵称" + account.get("nick").getAsString() + "及你的个人资料");
        if (account.has("mobile")) {
            list.add("绑定的手机号" + account.get("mobile").getAsString());
        }
        list.add("你的照片、评论和积分");
        JsonObject o = new JsonObject();
        o.add("to_clear_list", list);
        return ok(o);
    }

    private static synchronized StubServer.Response close(Map<String, String> p) {
        JsonObject account = caller(p);
        if (account == null) {
            return fail(1106, "未登录");
        }
        String snsId = account.get("sns_id").getAsString();
        ACCOUNTS.remove(snsId);
        SESSIONS.values().removeIf(snsId::equals);
        JsonObject o = new JsonObject();
        // as the app reads it: 1 is a close that did not go through
        o.addProperty("status", 0);
        return ok(o);
    }

    // ---------- me tab, activity centre, login banner ----------

    private static StubServer.Response entrances(Map<String, String> p) throws IOException {
        String page = p.getOrDefault("page_no", "my");
        String region = p.get("region_no");
        JsonArray regions = new JsonArray();
        for (JsonElement e : load().getAsJsonArray("regions")) {
            JsonObject r = e.getAsJsonObject();
            boolean pageMatches = page.equals(r.get("page_no").getAsString());
            if (pageMatches && (region == null || region.isEmpty() || region.equals(r.get("region_no").getAsString()))) {
                regions.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.add("entrance_region_res_list", regions);
        return ok(o);
    }

    private static StubServer.Response activities() throws IOException {
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonElement e : load().getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            long end = now + a.remove("endDay").getAsLong() * 86400000L;
            a.addProperty("endTime", end);
            // as the app reads it: 0 is an activity that has ended
            a.addProperty("isEnd", end > now ? 1 : 0);
            list.add(a);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return ok(o);
    }

    private static StubServer.Response loginInfo(Map<String, String> p) throws IOException {
        JsonObject banners = load().getAsJsonObject("banners");
        String from = p.getOrDefault("from", "");
        JsonObject o = new JsonObject();
        if (banners.has(from)) {
            o.add("login_info_bean", banners.get(from));
        }
        return ok(o);
    }

    // ---------- helpers ----------

    private static synchronized JsonObject load() throws IOException {
        if (data == null) {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "data", "account", "account.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return data;
    }

    private static JsonObject create(String nick) {
        String snsId = String.valueOf(nextSnsId++);
        JsonObject account = new JsonObject();
        account.addProperty("sns_id", snsId);
        account.addProperty("user_id", snsId);
        account.addProperty("nick", nick);
        account.addProperty("sex", "-1");
        account.addProperty("status", "1");
        account.addProperty("create_time", String.valueOf(System.currentTimeMillis()));
        ACCOUNTS.put(snsId, account);
        return account;
    }

    private static StubServer.Response session(JsonObject account, boolean created) {
        String snsId = account.get("sns_id").getAsString();
        String token = UUID.randomUUID().toString();
        String sessionId = UUID.randomUUID().toString();
        SESSIONS.put(token, snsId);
        SESSIONS.put(sessionId, snsId);
        JsonObject o = new JsonObject();
        o.addProperty("sns_id", snsId);
        o.addProperty("session_id", sessionId);
        o.addProperty("access_token", token);
        o.addProperty("first_login", created ? 1 : 0);
        o.addProperty("is_vip", 0);
        return ok(o);
    }

    private static JsonObject byField(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject a : ACCOUNTS.values()) {
            if (a.has(field) && value.equals(a.get(field).getAsString())) {
                return a;
            }
        }
        return null;
    }

    /** The signed-in caller: by its access token, else by the common sid or snsid. */
    static synchronized JsonObject caller(Map<String, String> p) {
        for (String key : new String[]{"access_token", "sid"}) {
            String snsId = p.get(key) == null ? null : SESSIONS.get(p.get(key));
            if (snsId != null) {
                return ACCOUNTS.get(snsId);
            }
        }
        return p.get("snsid") == null ? null : ACCOUNTS.get(p.get("snsid"));
    }

    /** The query, and the JSON body's "common" and "params" objects, as one map. */
    static Map<String, String> params(StubServer.Request r) {
        Map<String, String> p = new LinkedHashMap<>(r.query);
        String body = r.bodyText().trim();
        if (body.startsWith("{")) {
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            for (String part : new String[]{"common", "params"}) {
                if (root.has(part) && root.get(part).isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : root.getAsJsonObject(part).entrySet()) {
                        p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
            }
        } else if (body.contains("=")) {
            p.putAll(StubServer.parseQuery(body));
        }
        return p;
    }

    private static double num(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static StubServer.Response ok(JsonObject o) {
        JsonObject rc = new JsonObject();
        rc.addProperty("c", 0);
        rc.addProperty("p", "");
        o.add("rc", rc);
        return StubServer.Response.json(o.toString());
    }

    private static StubServer.Response fail(int code, String desc) {
        JsonObject o = new JsonObject();
        JsonObject rc = new JsonObject();
        rc.addProperty("c", code);
        rc.addProperty("p", desc);
        o.add("rc", rc);
        return StubServer.Response.json(o.toString());
    }
}
