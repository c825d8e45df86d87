/*
 * Routes the app's community requests to handlers that answer from one JSON file, which is read
 * once, and from static in-memory stores. Every handler first runs params, which loads that file
 * on first use and merges the query string with the body. A JSON body has its "common" and
 * "params" objects lifted to the top level, and a form body is parsed as pairs, so code that reads
 * data before any params call would find it null. Answers go out through ok or fail, which attach
 * an rc object holding a code (0 for success) and a text. The picture lists share newestFirst and
 * page, whose page_cursor is the offset of the next page. Likes, comments, follows, admin
 * applications and published pictures change shared maps under the class lock and take new ids
 * from one counter, nextId.
 */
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in endpoints of the community part (live-view photos): the photo home, the waterfall lists
 * of a channel, city or promotion, pictures near a place, a picture with its likes and comments,
 * publishing, liking and commenting, and applying to admin a city. Pictures, channels and users
 * come from stubs/data/community/pictures.json; what the app publishes, likes, comments or applies
 * for is kept in memory and shows in later answers.
 */
public final class CommunityRoutes {
    static JsonObject data;
    private static final List<JsonObject> PICTURES = new ArrayList<>();
    private static final Map<Long, Set<String>> PRAISES = new LinkedHashMap<>();
    private static final Map<Long, List<JsonObject>> COMMENTS = new LinkedHashMap<>();
    /** Who liked each comment, by comment id. */
    private static final Map<Long, Set<String>> COMMENT_PRAISES = new LinkedHashMap<>();
    /** How many hot cities and photography videos the photo home shows at a time; "change" gives the next batch. */
    private static final int CITY_BATCH = 1, VIDEO_BATCH = 2;
    private static final Map<String, JsonObject> ADMIN_APPLIES = new LinkedHashMap<>();
    /** Who each user follows, by sns id. */
    static final Map<String, Set<String>> FOLLOWS = new LinkedHashMap<>();
    private static long nextId = 10000;

    private CommunityRoutes() {
    }

    public static void register(StubServer s) {
        s.route("forum/home/json/home_page", r -> ok(home(params(r))));
        LiveViewRoutes.register(s);
        for (String kind : new String[]{"block", "city", "activity"}) {
            String key = kind.equals("activity") ? "activity_id" : kind + "_id";
            s.route("forum/" + kind + "/json/hot_picture_list", r -> ok(waterfall(params(r), key, true)));
            s.route("forum/" + kind + "/json/new_picture_list", r -> ok(waterfall(params(r), key, false)));
        }
        s.route("forum/picture/json/near_picture_list", r -> ok(near(params(r))));
        s.route("forum/picture/json/picture_detail", r -> detail(params(r)));
        s.route("forum/picture/json/praise", r -> praise(params(r)));
        s.route("forum/picture/json/praise_list", r -> ok(praiseList(params(r))));
        s.route("forum/picture/json/publish", r -> publish(r, params(r)));
        s.route("forum/comment/json/add_comment", r -> addComment(params(r)));
        s.route("forum/comment/json/comment_list", r -> ok(commentList(params(r))));
        s.route("forum/comment/json/delete_comment", r -> deleteComment(params(r)));
        s.route("forum/comment/json/praise", r -> praiseComment(params(r)));
        s.route("forum/home/json/city_change", r -> ok(cities(num(params(r), "page_cursor", 0))));
        s.route("forum/home/json/video_change", r -> ok(videos(num(params(r), "page_cursor", VIDEO_BATCH))));
        s.route("forum/admin/json/apply", r -> adminApply(params(r)));
        s.route("forum/admin/json/apply_status", r -> ok(adminStatus(params(r))));
        s.route("forum/admin/json/apply_description", r -> ok(adminDescription(params(r))));
        SubjectRoutes.register(s);
        UploadRoutes.register(s);
        s.route("user/personal/json/user_search", r -> ok(userSearch(params(r))));
        s.route("forum/picture/json/world_flow_new", r -> ok(worldFlow(params(r))));
        s.route("sns/json/attention/add", r -> follow(params(r), true));
        s.route("sns/json/attention/del", r -> follow(params(r), false));
        ForumRoutes.register(s);
        MessageRoutes.register(s);
        UserRoutes.register(s);
        DynamicRoutes.register(s);
    }

    // ---------- data ----------

    private static synchronized void load() throws IOException {
        if (data != null) {
            return;
        }
        String text = new String(Files.readAllBytes(Paths.get("stubs", "data", "community", "pictures.json")), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("pictures")) {
            PICTURES.add(e.getAsJsonObject());
        }
    }

    static Map<String, String> params(StubServer.Request r) throws IOException {
        load();
        Map<String, String> p = new LinkedHashMap<>(r.query);
        String body = r.bodyText().trim();
        if (body.startsWith("{")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // the app's JSON body holds its values in "common" and "params"
            for (String part : new String[]{"common", "params"}) {
                if (json.has(part) && json.get(part).isJsonObject()) {
                    JsonObject inner = json.remove(part).getAsJsonObject();
                    inner.entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
                }
            }
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else if (body.contains("=")) {
            p.putAll(StubServer.parseQuery(body));
        }
        return p;
    }

    static long num(Map<String, String> p, String key, long def) {
        try {
            return (long) Double.parseDouble(p.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double dbl(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The caller: its sns id when the request names one, else one guest. */
    static String user(Map<String, String> p) {
        String id = p.get("sns_id");
        if (id == null || id.isEmpty()) {
            // the app names its user in the common parameters
            id = p.get("snsid");
        }
        return id == null || id.isEmpty() ? "guest" : id;
    }

    /** The caller's nick: the data's user of its sns id, else the signed-in account's; empty for the guest. */
    static String nick(Map<String, String> p) {
        JsonObject u = userOf(callerId(p));
        u = u != null ? u : AccountRoutes.caller(p);
        return u == null ? "" : u.get("nick").getAsString();
    }

    /** The caller's sns id as a number; 0 for the guest. */
    static long callerId(Map<String, String> p) {
        return user(p).matches("\\d+") ? Long.parseLong(user(p)) : 0;
    }

    static StubServer.Response ok(JsonObject o) {
        JsonObject rc = new JsonObject();
        rc.addProperty("c", 0);
        rc.addProperty("p", "");
        o.add("rc", rc);
        return StubServer.Response.json(o.toString());
    }

    static StubServer.Response fail(int code, String desc) {
        JsonObject o = new JsonObject();
        JsonObject rc = new JsonObject();
        rc.addProperty("c", code);
        rc.addProperty("p", desc);
        o.add("rc", rc);
        return StubServer.Response.json(o.toString());
    }

    static synchronized JsonObject picture(long id) {
        for (JsonObject p : PICTURES) {
            if (p.get("id").getAsLong() == id) {
                return p;
            }
        }
        return null;
    }

    static synchronized int praiseCount(long id) {
        Set<String> set = PRAISES.get(id);
        return set == null ? 0 : set.size();
    }

    /** A picture's address; the stand-in serves the placeholder stubs/data/files/img/picture.png for each. */
    static String pictureUrl(long id) {
        return "https://cdn.api.dradenix.com/img/picture.png?id=" + id;
    }

    /** A picture as the waterfall lists show it, with its likes counted from the store. */
    static JsonObject waterfallItem(JsonObject p, String user) {
        long id = p.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("path", pictureUrl(id));
        o.addProperty("width", p.get("width").getAsInt());
        o.addProperty("height", p.get("height").getAsInt());
        o.addProperty("location", p.get("location").getAsString());
        o.addProperty("create_time", p.get("create_time").getAsLong());
        o.addProperty("praise_num", praiseCount(id));
        Set<String> set = PRAISES.get(id);
        o.addProperty("is_praise", set != null && set.contains(user));
        return o;
    }

    /** One page of items; the cursor is the offset of the next page. */
    private static JsonObject page(List<JsonObject> items, Map<String, String> p, String listName, String user) {
        int offset = p.get("page_past") != null && num(p, "page_past", 0) == 0 ? 0 : (int) num(p, "page_cursor", 0);
        int length = (int) num(p, "page_length", 20);
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + length); i++) {
            list.add(waterfallItem(items.get(i), user));
        }
        JsonObject o = new JsonObject();
        o.add(listName, list);
        o.addProperty("page_cursor", String.valueOf(offset + list.size()));
        o.addProperty("is_more", offset + list.size() < items.size() ? 1 : 0);
        return o;
    }

    static synchronized List<JsonObject> newestFirst() {
        List<JsonObject> list = new ArrayList<>(PICTURES);
        list.sort(Comparator.comparingLong((JsonObject o) -> o.get("create_time").getAsLong()).reversed());
        return list;
    }

    // ---------- lists ----------

    private static JsonObject home(Map<String, String> p) {
        JsonObject o = page(newestFirst(), p, "world_picture_list", user(p));
        JsonArray blocks = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("blocks")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject c = new JsonObject();
            c.addProperty("id", b.get("id").getAsLong());
            c.addProperty("name", b.get("name").getAsString());
            blocks.add(c);
        }
        o.add("block_list", blocks);
        JsonArray banners = new JsonArray();
        long cityId = num(p, "city_id", -1);
        for (JsonObject pic : newestFirst()) {
            if (cityId <= 0 || pic.get("city_id").getAsLong() == cityId) {
                JsonObject b = new JsonObject();
                b.addProperty("path", pictureUrl(pic.get("id").getAsLong()));
                b.addProperty("title", pic.get("message").getAsString());
                banners.add(b);
            }
        }
        o.add("banner_list", banners);
        for (JsonElement e : blocks) {
            // the channel's newest pictures, for its row of tiles
            JsonArray tiles = waterfall(Map.of("block_id", e.getAsJsonObject().get("id").getAsString()), "block_id", false).getAsJsonArray("picture_list");
            e.getAsJsonObject().add("picture_list", tiles);
        }
        JsonObject cities = cities(0);
        o.add("city_list", cities.get("city_list"));
        o.add("page_cursor", cities.get("page_cursor"));
        o.add("video_list", videos(0).get("video_list"));
        // the rows of the certified and the official people, each leading to its rank
        o.add("certification_list", LiveViewRoutes.peopleRank("certification_rank", Map.of()).get("offical_list"));
        o.add("offical_list", LiveViewRoutes.peopleRank("official_rank", Map.of()).get("offical_list"));
        // the pictures of the user's located city, for the nearby row
        o.add("nearby_list", waterfall(Map.of("city_id", p.getOrDefault("location_city_id", "0")), "city_id", false).get("picture_list"));
        return o;
    }

    /** The cities with pictures, most pictures first, a batch from the cursor, going round to the first after the last. */
    private static JsonObject cities(long cursor) {
        Map<Long, JsonObject> byId = new LinkedHashMap<>();
        for (JsonObject pic : newestFirst()) {
            JsonObject c = byId.computeIfAbsent(pic.get("city_id").getAsLong(), id -> {
                JsonObject city = new JsonObject();
                city.addProperty("city_id", id);
                city.addProperty("id", id);
                city.add("city_name", pic.get("city_name"));
                city.addProperty("icon", pictureUrl(pic.get("id").getAsLong()));
                city.add("width", pic.get("width"));
                city.add("height", pic.get("height"));
                city.addProperty("count", 0);
                return city;
            });
            c.addProperty("count", c.get("count").getAsInt() + 1);
        }
        List<JsonObject> all = new ArrayList<>(byId.values());
        all.sort(Comparator.comparingInt((JsonObject c) -> c.get("count").getAsInt()).reversed());
        int start = cursor >= all.size() ? 0 : (int) cursor;
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(all.size(), CITY_BATCH); i++) {
            JsonObject c = all.get((start + i) % all.size());
            c.addProperty("remark", c.remove("count").getAsInt() + "张实景");
            list.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("city_list", list);
        o.addProperty("page_cursor", String.valueOf((start + list.size()) % Math.max(1, all.size())));
        return o;
    }

    /** The photography videos (the feed's own videos), a batch from the cursor, going round to the first after the last. */
    private static JsonObject videos(long cursor) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : VideoRoutes.videos()) {
            if (e.getAsJsonObject().get("type").getAsInt() == 0) {
                all.add(e.getAsJsonObject());
            }
        }
        int start = cursor >= all.size() ? 0 : (int) cursor;
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(all.size(), VIDEO_BATCH); i++) {
            JsonObject v = all.get((start + i) % all.size());
            JsonObject h = new JsonObject();
            h.add("title", v.get("video_desc"));
            h.add("feed_id", v.get("video_id"));
            h.addProperty("video_url", "video/" + v.get("video_id").getAsLong() + ".mp4");
            h.addProperty("pic_url", "video/" + v.get("video_id").getAsLong() + ".jpg");
            h.add("width", v.get("video_width"));
            h.add("height", v.get("video_height"));
            h.add("time", v.get("video_total_time"));
            list.add(h);
        }
        JsonObject o = new JsonObject();
        o.add("video_list", list);
        o.addProperty("page_cursor", String.valueOf((start + list.size()) % Math.max(1, all.size())));
        return o;
    }

    /** The world moments: every picture, newest first, a page of page_size at page_no (from 0). */
    private static JsonObject worldFlow(Map<String, String> p) {
        int size = (int) num(p, "page_size", 20);
        Map<String, String> q = new LinkedHashMap<>(p);
        q.put("page_length", String.valueOf(size));
        q.put("page_cursor", String.valueOf(num(p, "page_no", 0) * size));
        q.remove("page_past");
        return page(newestFirst(), q, "picture_list", user(p));
    }

    /** Follows or stops following other_sns_id for sns_id; following oneself is refused. */
    private static synchronized StubServer.Response follow(Map<String, String> p, boolean add) {
        String self = p.get("sns_id");
        String other = p.get("other_sns_id");
        if (self == null || self.isEmpty() || other == null || other.isEmpty()) {
            return fail(601, "未登录");
        }
        if (self.equals(other)) {
            return fail(602, "不能关注自己");
        }
        Set<String> set = FOLLOWS.computeIfAbsent(self, k -> new LinkedHashSet<>());
        if (add) {
            set.add(other);
        } else {
            set.remove(other);
        }
        return ok(new JsonObject());
    }

    static synchronized boolean follows(String self, String other) {
        Set<String> set = FOLLOWS.get(self);
        return set != null && set.contains(other);
    }

    private static JsonObject waterfall(Map<String, String> p, String key, boolean hot) {
        long id = num(p, key, 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject pic : newestFirst()) {
            // channel -1 is the hot recommendation, which takes the pictures of every channel
            if (pic.has(key) && pic.get(key).getAsLong() == id || id == -1 && key.equals("block_id")) {
                list.add(pic);
            }
        }
        if (hot) {
            list.sort(Comparator.comparingInt((JsonObject o) -> praiseCount(o.get("id").getAsLong())).reversed());
        }
        return page(list, p, "picture_list", user(p));
    }

    private static JsonObject near(Map<String, String> p) {
        double lat = dbl(p, "latitude"), lon = dbl(p, "longitude");
        List<JsonObject> list = newestFirst();
        if (num(p, "sort_type", 0) == 1) {
            list.sort(Comparator.comparingDouble(o -> DetailsRoutes.km(lat, lon, o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble())));
        }
        JsonObject o = page(list, p, "picture_list", user(p));
        for (JsonElement e : o.getAsJsonArray("picture_list")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject pic = picture(item.get("id").getAsLong());
            item.addProperty("distance", Math.round(DetailsRoutes.km(lat, lon, pic.get("latitude").getAsDouble(), pic.get("longitude").getAsDouble()) * 1000));
        }
        return o;
    }

    // ---------- one picture ----------

    private static StubServer.Response detail(Map<String, String> p) throws IOException {
        JsonObject pic = picture(num(p, "picture_id", 0));
        if (pic == null) {
            return fail(404, "图片不存在");
        }
        JsonObject d = waterfallItem(pic, user(p));
        for (String k : new String[]{"sns_id", "city_id", "city_name", "latitude", "longitude", "message", "weather", "activity_id"}) {
            d.add(k, pic.get(k));
        }
        // the full picture, which the big picture shows and saves, and the words under it
        d.add("original_url", d.get("path"));
        d.add("msg", pic.get("message"));
        for (JsonElement e : data.getAsJsonArray("blocks")) {
            if (e.getAsJsonObject().get("id").getAsLong() == pic.get("block_id").getAsLong()) {
                d.add("block_name", e.getAsJsonObject().get("name"));
            }
        }
        d.addProperty("is_following", follows(user(p), pic.get("sns_id").getAsString()));
        d.addProperty("is_followed", follows(pic.get("sns_id").getAsString(), user(p)));
        d.addProperty("is_collected", DynamicRoutes.collected(user(p)).contains(pic.get("id").getAsLong()) ? 1 : 0);
        JsonObject u = userOf(pic.get("sns_id").getAsLong());
        // a picture that a signed-in user published: its author's account
        u = u != null ? u : AccountRoutes.caller(Map.of("snsid", pic.get("sns_id").getAsString()));
        for (String k : new String[]{"nick", "face", "sign", "offical_type", "offical_title"}) {
            if (u != null && u.has(k)) {
                d.add(k, u.get(k));
            }
        }
        JsonObject o = new JsonObject();
        o.add("picture", d);
        o.add("like_list", praisers(pic.get("id").getAsLong()));
        return ok(o);
    }

    static JsonObject userOf(long snsId) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("sns_id").getAsLong() == snsId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static synchronized JsonArray praisers(long id) {
        JsonArray list = new JsonArray();
        Set<String> set = PRAISES.get(id);
        if (set != null) {
            for (String u : set) {
                JsonObject o = new JsonObject();
                long snsId = u.matches("\\d+") ? Long.parseLong(u) : 0;
                o.addProperty("sns_id", snsId);
                JsonObject known = userOf(snsId);
                o.addProperty("nick", known != null ? known.get("nick").getAsString() : "");
                list.add(o);
            }
        }
        return list;
    }

    /** A like is kept once per signed-in user; liking again changes nothing. */
    private static synchronized StubServer.Response praise(Map<String, String> p) {
        long id = num(p, "picture_id", 0);
        if (picture(id) == null) {
            return fail(404, "图片不存在");
        }
        if (callerId(p) == 0) {
            return fail(601, "未登录");
        }
        PRAISES.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(user(p));
        JsonObject o = new JsonObject();
        o.addProperty("praise_num", praiseCount(id));
        return ok(o);
    }

    private static JsonObject praiseList(Map<String, String> p) {
        JsonObject o = new JsonObject();
        o.add("praise_list", praisers(num(p, "picture_id", 0)));
        o.addProperty("has_more", false);
        return o;
    }

    // ---------- comments ----------

    private static synchronized StubServer.Response addComment(Map<String, String> p) {
        long id = num(p, "picture_id", 0);
        String content = p.get("content");
        if (picture(id) == null) {
            return fail(404, "图片不存在");
        }
        if (content == null || content.trim().isEmpty()) {
            return fail(601, "评论内容为空");
        }
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", nextId++);
        c.addProperty("comment", content);
        c.addProperty("sns_id", callerId(p));
        c.addProperty("nick", nick(p));
        c.addProperty("create_time", System.currentTimeMillis());
        List<JsonObject> list = COMMENTS.computeIfAbsent(id, k -> new ArrayList<>());
        long parent = num(p, "comment_id", 0);
        JsonObject o = new JsonObject();
        if (parent > 0) {
            for (JsonObject top : list) {
                if (top.get("comment_id").getAsLong() == parent) {
                    top.getAsJsonArray("reply_comment_list").add(c);
                    o.add("add_picture_comment_reply_bean", c);
                    return ok(o);
                }
            }
            return fail(404, "评论不存在");
        }
        c.add("reply_comment_list", new JsonArray());
        list.add(0, c);
        o.add("add_picture_comment_bean", c);
        return ok(o);
    }

    private static synchronized JsonObject commentList(Map<String, String> p) {
        List<JsonObject> list = COMMENTS.getOrDefault(num(p, "picture_id", 0), new ArrayList<>());
        JsonArray arr = new JsonArray();
        for (JsonObject c : list) {
            Set<String> likers = COMMENT_PRAISES.getOrDefault(c.get("comment_id").getAsLong(), Set.of());
            JsonObject shown = c.deepCopy();
            shown.addProperty("praise_num", likers.size());
            shown.addProperty("is_praise", likers.contains(user(p)));
            arr.add(shown);
        }
        JsonObject o = new JsonObject();
        o.add("comment_list", arr);
        o.addProperty("comment_number", list.size());
        o.addProperty("has_more", false);
        return o;
    }

    /** A comment's like is kept once per user; liking it again is refused. */
    private static synchronized StubServer.Response praiseComment(Map<String, String> p) {
        long commentId = num(p, "comment_id", 0);
        List<JsonObject> list = COMMENTS.getOrDefault(num(p, "picture_id", 0), new ArrayList<>());
        if (list.stream().noneMatch(c -> c.get("comment_id").getAsLong() == commentId)) {
            return fail(404, "评论不存在");
        }
        if (!COMMENT_PRAISES.computeIfAbsent(commentId, k -> new LinkedHashSet<>()).add(user(p))) {
            return fail(605, "已经赞过了");
        }
        return ok(new JsonObject());
    }

    private static synchronized StubServer.Response deleteComment(Map<String, String> p) {
        List<JsonObject> list = COMMENTS.get(num(p, "picture_id", 0));
        long commentId = num(p, "comment_id", 0);
        if (list != null && list.removeIf(c -> c.get("comment_id").getAsLong() == commentId)) {
            return ok(new JsonObject());
        }
        return fail(404, "评论不存在");
    }

    // ---------- publishing ----------

    /** Each published picture joins the lists, newest first, in the caller's city. */
    private static synchronized StubServer.Response publish(StubServer.Request r, Map<String, String> p) {
        JsonArray pictures = p.containsKey("picture_list") ? JsonParser.parseString(p.get("picture_list")).getAsJsonArray() : new JsonArray();
        if (pictures.size() == 0) {
            return fail(602, "没有图片");
        }
        long group = nextId++;
        for (JsonElement e : pictures) {
            JsonObject in = e.getAsJsonObject();
            JsonObject pic = new JsonObject();
            pic.addProperty("id", nextId++);
            pic.addProperty("sns_id", callerId(p));
            pic.addProperty("block_id", 0);
            pic.addProperty("city_id", num(p, "city_id", 0));
            pic.addProperty("city_name", "");
            pic.addProperty("latitude", dbl(p, "latitude"));
            pic.addProperty("longitude", dbl(p, "longitude"));
            pic.addProperty("location", p.getOrDefault("location", ""));
            pic.addProperty("message", p.getOrDefault("content", ""));
            pic.addProperty("create_time", System.currentTimeMillis());
            pic.addProperty("width", in.has("width") ? in.get("width").getAsInt() : 500);
            pic.addProperty("height", in.has("height") ? in.get("height").getAsInt() : 500);
            pic.addProperty("weather", in.has("weather_desc") ? in.get("weather_desc").getAsString() : "");
            pic.addProperty("activity_id", num(p, "activity_id", 0));
            PICTURES.add(pic);
        }
        JsonObject o = new JsonObject();
        o.addProperty("group_id", group);
        return ok(o);
    }

    // ---------- city admins ----------

    private static synchronized StubServer.Response adminApply(Map<String, String> p) {
        for (String k : new String[]{"name", "age", "job", "phone", "introduce"}) {
            if (p.get(k) == null || p.get(k).trim().isEmpty()) {
                return fail(603, "missing " + k);
            }
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("apply_id", nextId++);
        ADMIN_APPLIES.put(num(p, "city_id", 0) + "/" + user(p), apply);
        return ok(apply.deepCopy());
    }

    /** -1: never applied, so the app opens the form; 1: waiting for review, with the reason shown. */
    private static synchronized JsonObject adminStatus(Map<String, String> p) {
        JsonObject o = new JsonObject();
        boolean applied = ADMIN_APPLIES.containsKey(num(p, "city_id", 0) + "/" + user(p));
        o.addProperty("status", applied ? 1 : -1);
        if (applied) {
            o.addProperty("fail_reason", "申请审核中");
        }
        return o;
    }

    private static JsonObject adminDescription(Map<String, String> p) {
        long cityId = num(p, "city_id", 0);
        int pictures = 0;
        for (JsonObject pic : newestFirst()) {
            if (pic.get("city_id").getAsLong() == cityId) {
                pictures++;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("title", "城市管理员");
        JsonArray points = new JsonArray();
        points.add("管理本城市的 " + pictures + " 张实景图片");
        points.add("推荐优秀图片到城市频道");
        d.add("point_list", points);
        JsonArray list = new JsonArray();
        list.add(d);
        JsonObject o = new JsonObject();
        o.add("description_list", list);
        return o;
    }

    private static JsonObject userSearch(Map<String, String> p) {
        String word = p.getOrDefault("key_word", "");
        JsonArray list = new JsonArray();
        if (!word.isEmpty()) {
            for (JsonElement e : data.getAsJsonArray("users")) {
                if (e.getAsJsonObject().get("nick").getAsString().contains(word)) {
                    list.add(e.getAsJsonObject().deepCopy());
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("user_list", list);
        o.addProperty("count", list.size());
        return o;
    }
}
