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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints of the community part for dynamics, a user's pictures, collections and
 * certificates (registered by CommunityRoutes): each picture CommunityRoutes holds (the data's and
 * the published ones) is one dynamic of its author. The friends' lists show the dynamics of the
 * users the caller follows (the live-view friend list only of those who follow back), with the
 * users not yet followed as recommendations; the friends' red point counts the followed users'
 * dynamics that came since the caller was last shown their list. A user's hot pictures are their
 * picture posts with their likes, newest first, their liked pictures those they praised; a month's
 * pictures are the user's posts of that month.
 * Collections start from stubs/data/community/collections.json and may be deleted; a certificate
 * application is checked against the fields that stubs/data/community/certificate.json requires
 * for its type and is kept in memory, in review.
 */
final class DynamicRoutes {
    private static JsonObject collectionData;
    private static JsonObject certificateData;
    private static final Map<String, List<Long>> COLLECTIONS = new LinkedHashMap<>();
    private static final Map<String, JsonObject> CERTIFICATES = new LinkedHashMap<>();
    /** When each user was last shown the top of the followed users' dynamics. */
    private static final Map<String, Long> SEEN = new LinkedHashMap<>();
    private static long nextId = 1;

    private DynamicRoutes() {
    }

    static void register(StubServer s) {
        s.route("user/personal/json/dynamic_list", r -> {
            Map<String, String> p = CommunityRoutes.params(r);
            String who = p.getOrDefault("other_snsid", me(p));
            return ok(dynamics(p, pic -> author(pic).equals(who)));
        });
        s.route("forum/dynamic/json/attention_dynamic_list", r -> {
            Map<String, String> p = CommunityRoutes.params(r);
            JsonObject o = dynamics(p, pic -> CommunityRoutes.follows(me(p), author(pic)));
            o.add("interest_list", interest(me(p)));
            if (offset(p) == 0) {
                seen(me(p));
            }
            return ok(o);
        });
        s.route("forum/dynamic/json/friend_dynamic_list", r -> {
            Map<String, String> p = CommunityRoutes.params(r);
            return ok(dynamics(p, pic -> CommunityRoutes.follows(me(p), author(pic)) && CommunityRoutes.follows(author(pic), me(p))));
        });
        s.route("sns/json/dynamic/list", r -> ok(friendList(CommunityRoutes.params(r))));
        s.route("user/personal/json/hot_picture_list", r -> ok(hotPictures(CommunityRoutes.params(r))));
        s.route("user/personal/json/praise_picture_list", r -> ok(praisedPictures(CommunityRoutes.params(r))));
        s.route("user/personal/json/month_picture_list", r -> ok(monthPictures(CommunityRoutes.params(r))));
        s.route("forum/collection/json/list", r -> collections(CommunityRoutes.params(r)));
        s.route("forum/collection/json/delete", r -> deleteCollections(CommunityRoutes.params(r)));
        s.route("user/officalQua/json/user_certificate_detail", r -> certificateDetail(CommunityRoutes.params(r)));
        s.route("user/officalQua/json/user_certificate_v2", r -> applyCertificate(CommunityRoutes.params(r)));
    }

    private static synchronized void load() throws IOException {
        if (collectionData == null) {
            collectionData = read("collections.json");
            certificateData = read("certificate.json");
        }
    }

    private static JsonObject read(String name) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs", "data", "community", name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The named user (sns_id), else the logged-in caller; an id of 0 names the caller. */
    private static String me(Map<String, String> p) {
        String id = p.get("sns_id");
        if (id != null && !id.isEmpty() && !id.equals("0")) {
            return id;
        }
        id = p.get("snsid");
        return id == null || id.isEmpty() ? "guest" : id;
    }

    private static String author(JsonObject pic) {
        return pic.get("sns_id").getAsString();
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return (int) Double.parseDouble(p.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private interface Filter {
        boolean keep(JsonObject pic);
    }

    /** The pictures the filter keeps, newest first. */
    private static List<JsonObject> select(Filter f) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject pic : CommunityRoutes.newestFirst()) {
            if (!LiveViewRoutes.deleted(pic.get("id").getAsLong()) && f.keep(pic)) {
                list.add(pic);
            }
        }
        return list;
    }

    private static synchronized void seen(String user) {
        SEEN.put(user, System.currentTimeMillis());
    }

    /** The friends' red point: the followed users' dynamics since the time given and since the user was last shown their list. */
    static synchronized int newDynamics(String user, long since) {
        long from = Math.max(since, SEEN.getOrDefault(user, 0L));
        return select(pic -> CommunityRoutes.follows(user, author(pic)) && pic.get("create_time").getAsLong() > from).size();
    }

    /** The first index of the page: page_past 0 starts over, else the page_cursor offset. */
    private static int offset(Map<String, String> p) {
        return num(p, "page_past", 0) == 0 ? 0 : num(p, "page_cursor", 0);
    }

    /** One page of dynamics as the live-view and user-page lists parse them. */
    private static JsonObject dynamics(Map<String, String> p, Filter f) {
        List<JsonObject> list = select(f);
        int from = offset(p);
        int to = Math.min(list.size(), from + num(p, "page_length", 20));
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) {
            items.add(dynamic(list.get(i), me(p)));
        }
        JsonObject o = new JsonObject();
        o.add("dynamic_list", items);
        o.addProperty("page_cursor", String.valueOf(Math.max(from, to)));
        o.addProperty("has_more", to < list.size());
        return o;
    }

    private static JsonObject dynamic(JsonObject pic, String viewer) {
        long id = pic.get("id").getAsLong();
        JsonObject item = CommunityRoutes.waterfallItem(pic, viewer);
        JsonObject user = CommunityRoutes.userOf(pic.get("sns_id").getAsLong());
        String nick = user == null ? "" : user.get("nick").getAsString();
        JsonObject d = new JsonObject();
        d.addProperty("dynamic_id", id);
        d.addProperty("sns_id", pic.get("sns_id").getAsLong());
        d.addProperty("sns_nick", nick);
        d.addProperty("face", user == null ? "" : user.get("face").getAsString());
        d.addProperty("sign", user == null ? "" : user.get("sign").getAsString());
        d.addProperty("city_id", pic.get("city_id").getAsInt());
        d.addProperty("city_name", pic.get("city_name").getAsString());
        d.addProperty("group_message", pic.get("message").getAsString());
        d.addProperty("create_time", pic.get("create_time").getAsLong());
        d.addProperty("activity_id", pic.get("activity_id").getAsLong());
        d.addProperty("praise_number", item.get("praise_num").getAsInt());
        d.addProperty("is_praised", item.get("is_praise").getAsBoolean());
        d.addProperty("is_concern", CommunityRoutes.follows(viewer, author(pic)));
        d.addProperty("is_followed", CommunityRoutes.follows(author(pic), viewer));
        JsonObject image = new JsonObject();
        image.addProperty("picture_id", id);
        image.add("picture_url", item.get("path"));
        image.add("original_url", item.get("path"));
        image.add("width", item.get("width"));
        image.add("height", item.get("height"));
        image.addProperty("nick", nick);
        JsonArray images = new JsonArray();
        images.add(image);
        d.add("picture_list", images);
        d.add("tag_list", new JsonArray());
        d.add("comment_list", new JsonArray());
        return d;
    }

    /** The users the caller neither is nor follows yet. */
    private static List<JsonObject> recommended(String self) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        JsonObject all = read("pictures.json");
        for (JsonElement e : all.getAsJsonArray("users")) {
            String id = e.getAsJsonObject().get("sns_id").getAsString();
            if (!id.equals(self) && !CommunityRoutes.follows(self, id)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonArray interest(String self) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject u : recommended(self)) {
            JsonObject o = new JsonObject();
            o.add("sns_id", u.get("sns_id"));
            o.add("nick", u.get("nick"));
            o.add("face", u.get("face"));
            o.addProperty("is_followed", CommunityRoutes.follows(u.get("sns_id").getAsString(), self));
            list.add(o);
        }
        return list;
    }

    /**
     * The friends' dynamics, page_no from 1, and the users to recommend: three a page when the
     * app asks for users (is_friend), else the first three with the first page; fcount is the
     * number of users followed.
     */
    private static JsonObject friendList(Map<String, String> p) throws IOException {
        String self = me(p);
        int page = Math.max(1, num(p, "page_no", 1));
        int size = num(p, "page_size", 20);
        List<JsonObject> posts = select(pic -> CommunityRoutes.follows(self, author(pic)));
        JsonArray beans = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(posts.size(), page * size); i++) {
            JsonObject pic = posts.get(i);
            JsonObject item = CommunityRoutes.waterfallItem(pic, self);
            JsonObject user = CommunityRoutes.userOf(pic.get("sns_id").getAsLong());
            JsonObject b = new JsonObject();
            b.addProperty("type", 3);
            b.addProperty("id", item.get("id").getAsString());
            b.addProperty("dynamicId", item.get("id").getAsString());
            b.addProperty("snsId", author(pic));
            b.addProperty("nick", user == null ? "" : user.get("nick").getAsString());
            b.addProperty("face", user == null ? "" : user.get("face").getAsString());
            b.addProperty("createTime", pic.get("create_time").getAsLong());
            b.addProperty("remark", pic.get("message").getAsString());
            b.addProperty("location", pic.get("location").getAsString());
            b.addProperty("praiseNum", item.get("praise_num").getAsInt());
            b.addProperty("hasPraised", item.get("is_praise").getAsBoolean());
            b.addProperty("is_following", true);
            JsonObject image = new JsonObject();
            image.add("path", item.get("path"));
            JsonArray images = new JsonArray();
            images.add(image);
            b.add("imageList", images);
            beans.add(b);
        }
        List<JsonObject> users = recommended(self);
        boolean askUsers = Boolean.parseBoolean(p.get("is_friend"));
        int from = askUsers ? (page - 1) * 3 : 0;
        JsonArray userBeans = new JsonArray();
        for (int i = from; (askUsers || page == 1) && i < Math.min(users.size(), from + 3); i++) {
            JsonObject u = new JsonObject();
            u.add("snsId", users.get(i).get("sns_id"));
            u.add("nick", users.get(i).get("nick"));
            u.add("face", users.get(i).get("face"));
            u.addProperty("is_following", false);
            userBeans.add(u);
        }
        int following = 0;
        for (JsonElement e : read("pictures.json").getAsJsonArray("users")) {
            if (CommunityRoutes.follows(self, e.getAsJsonObject().get("sns_id").getAsString())) {
                following++;
            }
        }
        JsonObject o = new JsonObject();
        o.add("dynamicBeanList", beans);
        o.add("userBeanList", userBeans);
        o.addProperty("fcount", following);
        return o;
    }

    private static JsonObject pictures(Map<String, String> p, List<JsonObject> list, String listName) {
        int from = offset(p);
        int to = Math.min(list.size(), from + num(p, "page_length", 20));
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) {
            items.add(CommunityRoutes.waterfallItem(list.get(i), me(p)));
        }
        JsonObject o = new JsonObject();
        o.add(listName, items);
        o.addProperty("page_cursor", String.valueOf(Math.max(from, to)));
        return o;
    }

    /** The user's own picture posts, newest first, as the app groups them by day. */
    private static JsonObject hotPictures(Map<String, String> p) {
        String who = me(p);
        return pictures(p, select(pic -> author(pic).equals(who)), "hot_picture_list");
    }

    /** The pictures the user liked, newest first. */
    private static JsonObject praisedPictures(Map<String, String> p) {
        String who = me(p);
        return pictures(p, select(pic -> CommunityRoutes.waterfallItem(pic, who).get("is_praise").getAsBoolean()), "praise_picture_list");
    }

    /** The user's pictures of one month (month: yyyyMM, in the device's time zone), newest first, a page at a time. */
    private static JsonObject monthPictures(Map<String, String> p) {
        String who = me(p);
        SimpleDateFormat month = new SimpleDateFormat("yyyyMM");
        List<JsonObject> list = select(pic -> author(pic).equals(who)
                && month.format(new Date(pic.get("create_time").getAsLong())).equals(p.get("month")));
        int from = offset(p);
        int to = Math.min(list.size(), from + num(p, "page_length", 20));
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) {
            items.add(UserRoutes.picItem(list.get(i)));
        }
        JsonObject o = new JsonObject();
        o.add("picture_list", items);
        o.addProperty("page_cursor", String.valueOf(Math.max(from, to)));
        o.addProperty("has_more", to < list.size());
        return o;
    }

    static synchronized List<Long> collected(String user) throws IOException {
        load();
        List<Long> list = COLLECTIONS.get(user);
        if (list == null) {
            list = new ArrayList<>();
            if (collectionData.has(user)) {
                for (JsonElement e : collectionData.getAsJsonArray(user)) {
                    list.add(e.getAsLong());
                }
            }
            COLLECTIONS.put(user, list);
        }
        return list;
    }

    /** The caller's collected pictures, page_no from 1; a guest has none to ask for. */
    private static synchronized StubServer.Response collections(Map<String, String> p) throws IOException {
        String self = me(p);
        if (self.equals("guest")) {
            return fail(601, "未登录");
        }
        List<Long> ids = collected(self);
        int page = Math.max(1, num(p, "page_no", 1));
        int size = num(p, "page_size", 20);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(ids.size(), page * size); i++) {
            JsonObject pic = CommunityRoutes.picture(ids.get(i));
            if (pic == null) {
                continue;
            }
            JsonObject user = CommunityRoutes.userOf(pic.get("sns_id").getAsLong());
            JsonObject item = new JsonObject();
            item.addProperty("id", ids.get(i));
            item.addProperty("url", CommunityRoutes.pictureUrl(ids.get(i)));
            item.add("width", pic.get("width"));
            item.add("height", pic.get("height"));
            item.add("sns_id", pic.get("sns_id"));
            item.addProperty("nick", user == null ? "" : user.get("nick").getAsString());
            item.addProperty("face", user == null ? "" : user.get("face").getAsString());
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("collection_list", items);
        o.addProperty("is_more", page * size < ids.size() ? 1 : 0);
        o.addProperty("page_cursor", String.valueOf(page));
        return ok(o);
    }

    /** Removes the ids from the caller's collection; ids none of which are collected are refused. */
    private static synchronized StubServer.Response deleteCollections(Map<String, String> p) throws IOException {
        String self = me(p);
        if (self.equals("guest")) {
            return fail(601, "未登录");
        }
        String ids = p.getOrDefault("ids", "").replaceAll("[\\[\\]\" ]", "");
        List<Long> list = collected(self);
        boolean removed = false;
        for (String id : ids.split(",")) {
            if (id.matches("\\d+") && list.remove(Long.valueOf(id))) {
                removed = true;
            }
        }
        return removed ? ok(new JsonObject()) : fail(404, "尚未收藏");
    }

    /** The caller's application; status -1 and id 0 while there is none. */
    private static synchronized StubServer.Response certificateDetail(Map<String, String> p) throws IOException {
        load();
        String self = me(p);
        if (self.equals("guest")) {
            return fail(601, "未登录");
        }
        JsonObject d = CERTIFICATES.containsKey(self) ? CERTIFICATES.get(self).deepCopy() : new JsonObject();
        if (!d.has("status")) {
            d.addProperty("offical_qua_id", 0);
            d.addProperty("status", -1);
        }
        d.add("personal_certicate_description_url", certificateData.get("description_url"));
        JsonObject o = new JsonObject();
        o.add("offical_qua_detail", d);
        return ok(o);
    }

    /** Keeps the application in review (status 0) once every field its type requires is given. */
    private static synchronized StubServer.Response applyCertificate(Map<String, String> p) throws IOException {
        load();
        String self = me(p);
        if (self.equals("guest")) {
            return fail(601, "未登录");
        }
        String type = String.valueOf(num(p, "type", 0));
        JsonObject required = certificateData.getAsJsonObject("required");
        if (!required.has(type)) {
            return fail(602, "未知类型");
        }
        JsonObject d = new JsonObject();
        for (JsonElement e : required.getAsJsonArray(type)) {
            String value = p.get(e.getAsString());
            if (value == null || value.trim().isEmpty()) {
                return fail(603, "missing " + e.getAsString());
            }
        }
        for (String k : new String[]{"idcard_front_url", "idcard_back_url", "self_portrait_url", "personal_certicate_url",
                "license_front_url", "organ_certicate_url", "certificate_name"}) {
            d.addProperty(k, p.getOrDefault(k, ""));
        }
        d.addProperty("offical_qua_id", nextId++);
        d.addProperty("type", Integer.parseInt(type));
        d.addProperty("status", 0);
        CERTIFICATES.put(self, d);
        return ok(new JsonObject());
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
