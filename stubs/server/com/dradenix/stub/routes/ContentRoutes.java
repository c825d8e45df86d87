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

/**
 * Stand-in endpoints of the content part: the upgrade check (the newest release version of
 * stubs/data/content/versions.json; the app compares it with its own version) and the JS bridge
 * permissions of a web page's app id; the app store's tabs, app pages, details and comments
 * (stubs/data/content/appstore.json, with the comments sent kept); each version's package file;
 * the short link of a shared link (the same link keeps its short one); the share pages' backgrounds,
 * texts and order (stubs/data/content/share.json, the special set when type is 1).
 */
public final class ContentRoutes {

    private ContentRoutes() {
    }

    public static void register(StubServer s) {
        s.route("json/upgrade/check", r -> ok(upgrade(params(r))));
        s.route("json/permission/get", r -> permissions(params(r)));
        s.route("2/short_url/shorten.json", r -> shorten(params(r)));
        s.route("json/sharebg/get_sharebg", r -> ok(data("share.json").getAsJsonObject("1".equals(params(r).get("type")) ? "special" : "weather")));
        s.route("appstore/gettabs", r -> result(appTabs()));
        s.route("appstore/getapps", r -> result(linked(apps(params(r)), r)));
        s.route("appstore/getappdetail", r -> appDetail(r));
        s.route("appstore/getcomments", r -> result(comments(params(r))));
        s.route("appstore/comment", r -> addComment(params(r)));
        s.route("appstore/getbannerads", r -> result(linked(ofTab("banners", params(r)), r)));
        s.route("appstore/getpictureads", r -> result(linked(ofTab("pictureads", params(r)), r)));
        s.route("appstore/getcategory", r -> result(linked(categories(params(r)), r)));
        s.route("appstore/getrevapps", r -> result(linked(related(params(r)), r)));
        for (String hit : new String[]{"bannerhits", "picturehits", "download", "downloadSuccess"}) {
            s.route("appstore/" + hit, r -> count(hit, params(r)));
        }
        for (JsonElement e : data("appstore.json").getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            s.route(java.net.URI.create(app.get("linkurl").getAsString()).getPath(), r -> packageFile(app));
        }
        FeedRoutes.register(s);
        for (JsonElement e : data("versions.json").getAsJsonArray("versions")) {
            JsonObject version = e.getAsJsonObject();
            s.route(java.net.URI.create(version.get("url").getAsString()).getPath(), r -> packageFile(version));
        }
    }

    private static final Map<String, String> SHORT_LINKS = new LinkedHashMap<>();

    /** The short link of url_long, made the first time it is asked for; a link that is no web address has none. */
    private static synchronized StubServer.Response shorten(Map<String, String> p) {
        String longUrl = p.getOrDefault("url_long", "");
        boolean web = longUrl.startsWith("http://") || longUrl.startsWith("https://");
        JsonObject url = new JsonObject();
        url.addProperty("result", String.valueOf(web));
        url.addProperty("url_long", longUrl);
        url.addProperty("url_short", web ? SHORT_LINKS.computeIfAbsent(longUrl,
                k -> "https://t.weather.example/" + Integer.toString(SHORT_LINKS.size() + 1, 36)) : "");
        url.addProperty("type", 0);
        JsonArray urls = new JsonArray();
        urls.add(url);
        JsonObject o = new JsonObject();
        o.add("urls", urls);
        return StubServer.Response.json(o.toString());
    }

    /** A version's or an app's download: a zip package that holds its record. */
    private static StubServer.Response packageFile(JsonObject version) throws IOException {
        return new StubServer.Response(200, "application/vnd.android.package-archive", packageBytes(version));
    }

    private static byte[] packageBytes(JsonObject record) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("version.json");
            // a fixed time, so that the package and its MD5 stay the same
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(record.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** App store page size; the client's PageSize parameter carries a category id. */
    private static final int PAGE = 10;
    /** Comments sent to the app store, by app id, newest first. */
    private static final Map<String, JsonArray> COMMENTS = new LinkedHashMap<>();

    /** Query, form and JSON body parameters ("common" and "params" members flattened). */
    static Map<String, String> params(StubServer.Request r) {
        Map<String, String> p = new LinkedHashMap<>(r.query);
        String body = r.bodyText().trim();
        if (body.startsWith("{")) {
            flatten(JsonParser.parseString(body).getAsJsonObject(), p);
        } else if (body.contains("=")) {
            p.putAll(StubServer.parseQuery(body));
        }
        return p;
    }

    private static void flatten(JsonObject o, Map<String, String> out) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) {
                flatten(e.getValue().getAsJsonObject(), out);
            } else if (e.getValue().isJsonPrimitive()) {
                out.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }

    private static JsonObject data(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "data", "content", name)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answer with the app store's {"result":{"code":..}} status. */
    private static StubServer.Response result(JsonObject o) {
        return resultAnswer(o, 0, "");
    }

    private static StubServer.Response resultAnswer(JsonObject o, int code, String desc) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("desc", desc);
        o.add("result", result);
        return StubServer.Response.json(o.toString());
    }

    static JsonObject appTabs() {
        JsonObject o = new JsonObject();
        o.add("data", data("appstore.json").getAsJsonArray("tabs"));
        return o;
    }

    /** The apps of the tab ("Category"), a page after the given token (the last app's token). */
    static JsonObject apps(Map<String, String> p) {
        int tab = (int) num(p.get("Category"), 0);
        int after = (int) num(p.get("Token"), -1);
        JsonArray page = new JsonArray();
        JsonArray all = data("appstore.json").getAsJsonArray("apps");
        int index = 0;
        for (JsonElement e : all) {
            JsonObject app = e.getAsJsonObject();
            if (tab != 0 && app.get("category").getAsInt() != tab && app.get("kind").getAsInt() != tab) {
                continue;
            }
            if (index > after && page.size() < PAGE) {
                JsonObject info = app.deepCopy();
                info.remove("img");
                info.addProperty("token", String.valueOf(index));
                info.addProperty("order", String.valueOf(index + 1));
                info.addProperty("commentcount", String.valueOf(commentsOf(app.get("appid").getAsString()).size()));
                page.add(info);
            }
            index++;
        }
        JsonObject o = new JsonObject();
        o.add("data", page);
        o.addProperty("listtype", tab);
        return o;
    }

    static StubServer.Response appDetail(StubServer.Request r) {
        JsonObject app = findApp(params(r).get("AppId"));
        if (app == null) {
            return resultAnswer(new JsonObject(), 1, "没有这个应用");
        }
        JsonObject detail = app.deepCopy();
        JsonArray images = new JsonArray();
        for (JsonElement url : app.getAsJsonArray("img")) {
            JsonObject img = new JsonObject();
            img.add("url", url);
            img.addProperty("width", "480");
            img.addProperty("height", "800");
            images.add(img);
        }
        detail.add("img", images);
        detail.addProperty("commentcount", String.valueOf(commentsOf(app.get("appid").getAsString()).size()));
        JsonObject o = new JsonObject();
        o.add("data", detail);
        return result(linked(o, r));
    }

    /** The app's comments after the given token, a page at a time. */
    static JsonObject comments(Map<String, String> p) {
        JsonArray all = commentsOf(p.get("AppId"));
        int after = (int) num(p.get("Token"), -1);
        JsonArray page = new JsonArray();
        for (int i = after + 1; i < all.size() && page.size() < PAGE; i++) {
            JsonObject c = all.get(i).getAsJsonObject().deepCopy();
            c.addProperty("token", String.valueOf(i));
            page.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("data", page);
        return o;
    }

    static StubServer.Response addComment(Map<String, String> p) {
        String content = p.get("Content");
        if (findApp(p.get("AppId")) == null || content == null || content.trim().isEmpty()) {
            return resultAnswer(new JsonObject(), 1, "评论内容不能为空");
        }
        JsonObject c = new JsonObject();
        c.addProperty("nickname", p.getOrDefault("SnsId", ""));
        c.addProperty("content", content.trim());
        c.addProperty("stars", num(p.get("Stars"), 0));
        c.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        synchronized (COMMENTS) {
            JsonArray list = commentsOf(p.get("AppId"));
            JsonArray updated = new JsonArray();
            updated.add(c);
            updated.addAll(list);
            COMMENTS.put(p.get("AppId"), updated);
        }
        return result(new JsonObject());
    }

    /**
     * The store's package and picture links point at this server's own address, as a store's
     * links point at its file host.
     */
    static JsonObject linked(JsonObject o, StubServer.Request r) {
        String host = r.headers.get("Host");
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement value = e.getValue();
            if (value.isJsonObject()) {
                linked(value.getAsJsonObject(), r);
            } else if (value.isJsonArray()) {
                JsonArray list = value.getAsJsonArray();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isJsonObject()) {
                        linked(list.get(i).getAsJsonObject(), r);
                    } else if (host != null && list.get(i).isJsonPrimitive() && list.get(i).getAsString().startsWith(STORE)) {
                        list.set(i, new com.google.gson.JsonPrimitive("http://" + host + "/" + list.get(i).getAsString().substring(STORE.length())));
                    }
                }
            } else if (host != null && value.isJsonPrimitive() && value.getAsString().startsWith(STORE)) {
                e.setValue(new com.google.gson.JsonPrimitive("http://" + host + "/" + value.getAsString().substring(STORE.length())));
            }
        }
        return o;
    }

    private static final String STORE = "https://catalog.example/";

    /** The entries of the given list whose tab is the request's Tab, in their order, numbered. */
    static JsonObject ofTab(String list, Map<String, String> p) {
        JsonArray page = new JsonArray();
        for (JsonElement e : data("appstore.json").getAsJsonArray(list)) {
            JsonObject entry = e.getAsJsonObject().deepCopy();
            if (entry.remove("tab").getAsInt() == (int) num(p.get("Tab"), 0)) {
                entry.addProperty("order", String.valueOf(page.size() + 1));
                entry.addProperty("imgurl", entry.has("imgurl") ? entry.get("imgurl").getAsString() : "https://catalog.example/img/banner.png");
                entry.addProperty("width", 690);
                entry.addProperty("height", 230);
                page.add(entry);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", page);
        return o;
    }

    /** The categories under the CategoryType asked for, each with the count of its apps. */
    static JsonObject categories(Map<String, String> p) {
        JsonArray page = new JsonArray();
        for (JsonElement e : data("appstore.json").getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            if (category.remove("parent").getAsInt() == (int) num(p.get("CategoryType"), 0)) {
                int count = 0;
                for (JsonElement app : data("appstore.json").getAsJsonArray("apps")) {
                    count += app.getAsJsonObject().get("kind").equals(category.get("category")) ? 1 : 0;
                }
                category.addProperty("gamenum", String.valueOf(count));
                category.addProperty("icon", "https://catalog.example/img/picture.png");
                page.add(category);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", page);
        return o;
    }

    /** The other apps of the given app's category. */
    static JsonObject related(Map<String, String> p) {
        JsonObject app = findApp(p.get("AppId"));
        JsonArray page = new JsonArray();
        for (JsonElement e : app == null ? new JsonArray() : data("appstore.json").getAsJsonArray("apps")) {
            JsonObject other = e.getAsJsonObject().deepCopy();
            if (other.get("category").equals(app.get("category")) && !other.get("appid").equals(app.get("appid"))) {
                other.remove("img");
                page.add(other);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", page);
        return o;
    }

    /** Hits and downloads counted by kind and app or banner. */
    private static final Map<String, Integer> HITS = new LinkedHashMap<>();

    static synchronized StubServer.Response count(String kind, Map<String, String> p) {
        String key = kind + "/" + p.getOrDefault("AppId", p.getOrDefault("id", p.getOrDefault("AdName", "")));
        HITS.merge(key, 1, Integer::sum);
        JsonObject o = new JsonObject();
        o.addProperty("count", HITS.get(key));
        return result(o);
    }

    private static JsonArray commentsOf(String appId) {
        synchronized (COMMENTS) {
            if (COMMENTS.containsKey(appId)) {
                return COMMENTS.get(appId);
            }
        }
        JsonObject stored = data("appstore.json").getAsJsonObject("comments");
        return appId != null && stored.has(appId) ? stored.getAsJsonArray(appId) : new JsonArray();
    }

    private static JsonObject findApp(String appId) {
        for (JsonElement e : data("appstore.json").getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("appid").getAsString().equals(appId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static double num(String value, double def) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static StubServer.Response ok(JsonObject o) {
        return answer(o, 0, "");
    }

    private static StubServer.Response answer(JsonObject o, int code, String message) {
        JsonObject rc = new JsonObject();
        rc.addProperty("c", code);
        rc.addProperty("p", message);
        o.add("rc", rc);
        return StubServer.Response.json(o.toString());
    }

    /**
     * The newest release version (beta versions are marked is_gray 1). The sign is empty, as the
     * app's digest is without its native library. Run with -DnewCard=1, the answer to the start
     * config (config 1) carries the server's switch of the new cards (the home card stack and the
     * drawer's cards, in place of the list's service cards), which is otherwise left unsaid.
     */
    static JsonObject upgrade(Map<String, String> p) {
        String gray = "0";
        JsonObject newest = null;
        for (JsonElement e : data("versions.json").getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (gray.equals(v.get("is_gray").getAsString())
                    && (newest == null || v.get("code").getAsLong() > newest.get("code").getAsLong())) {
                newest = v;
            }
        }
        if (newest != null) {
            // the MD5 of the package served at the version's url
            try {
                byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(packageBytes(newest));
                newest = newest.deepCopy();
                newest.addProperty("file_sign", String.format("%032x", new java.math.BigInteger(1, md5)));
            } catch (IOException | java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        JsonObject upgradeResult = new JsonObject();
        upgradeResult.add("upgrade", newest == null ? new JsonObject() : newest);
        upgradeResult.addProperty("sign", "");
        JsonObject o = new JsonObject();
        o.add("upgrade_result", upgradeResult);
        String newCard = System.getProperty("newCard");
        if ("1".equals(p.get("config")) && newCard != null) {
            JsonObject basic = new JsonObject();
            JsonArray value = new JsonArray();
            value.add(newCard);
            basic.add("newCard", value);
            o.add("basic_config", basic);
        }
        o.addProperty("server_timestamp", System.currentTimeMillis());
        return o;
    }

    /** The bridge functions the app id may call; an unknown app id is refused. */
    static StubServer.Response permissions(Map<String, String> p) {
        String appId = p.get("app_id");
        JsonObject apps = data("js_permissions.json").getAsJsonObject("apps");
        if (appId == null || !apps.has(appId)) {
            return answer(new JsonObject(), 1, "未知的应用：" + appId);
        }
        JsonObject o = new JsonObject();
        o.add("result", apps.getAsJsonObject(appId));
        return ok(o);
    }
}
