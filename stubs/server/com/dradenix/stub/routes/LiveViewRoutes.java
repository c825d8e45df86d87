package com.dradenix.stub.routes;

import com.dradenix.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints of the live-view rankings, promotions and dynamics (part community,
 * registered by CommunityRoutes): people ranked by the likes their pictures got (everyone with
 * pictures, or the official, certified or city users that the data names), the newest
 * photographers, cities ranked by how many pictures they have, a promotion with its rules, prizes
 * and the pictures that lead it, and the dynamics (each picture one) of the people the caller
 * follows, with their likes and comments. Everything is computed from
 * stubs/data/community/pictures.json, the likes, pictures and follows CommunityRoutes keeps, and
 * the dynamics' likes and comments kept here.
 */
final class LiveViewRoutes {

    private LiveViewRoutes() {
    }

    static void register(StubServer s) {
        for (String rank : new String[]{"public_rank", "official_rank", "certification_rank", "city_manager_rank"}) {
            s.route("forum/rank/json/" + rank, r -> CommunityRoutes.ok(peopleRank(rank, CommunityRoutes.params(r))));
        }
        s.route("forum/rank/json/new_rank", r -> CommunityRoutes.ok(newRank(CommunityRoutes.params(r))));
        s.route("forum/rank/json/city_rank", r -> CommunityRoutes.ok(cityRank(CommunityRoutes.params(r))));
        s.route("forum/activity/json/activity_detail", r -> promotion(CommunityRoutes.params(r)));
        s.route("forum/activity/json/award_picture_list", r -> winners(CommunityRoutes.params(r)));
        s.route("forum/activity/json/activity_list", r -> promotions(CommunityRoutes.params(r)));
        s.route("forum/dynamic/json/detail", r -> dynamicDetail(CommunityRoutes.params(r)));
        s.route("forum/dynamic/json/praise", r -> praiseDynamic(CommunityRoutes.params(r)));
        s.route("forum/dynamic/json/delete", r -> deleteDynamics(CommunityRoutes.params(r)));
        s.route("forum/dynamic/json/comment_list", r -> CommunityRoutes.ok(dynamicComments(CommunityRoutes.params(r))));
        s.route("forum/dynamic/json/add_comment", r -> addDynamicComment(CommunityRoutes.params(r)));
        s.route("forum/dynamic/json/delete_comment", r -> deleteDynamicComment(CommunityRoutes.params(r)));
    }

    // ---------- dynamics: each picture is a dynamic of its author ----------

    private static final Map<Long, java.util.Set<String>> DYNAMIC_PRAISES = new LinkedHashMap<>();
    private static final Map<Long, List<JsonObject>> DYNAMIC_COMMENTS = new LinkedHashMap<>();
    private static final java.util.Set<Long> DELETED = new java.util.HashSet<>();
    private static long nextCommentId = 20000;

    private static synchronized JsonObject dynamic(JsonObject pic, String self) {
        long id = pic.get("id").getAsLong();
        long snsId = pic.get("sns_id").getAsLong();
        JsonObject u = CommunityRoutes.userOf(snsId);
        JsonObject o = new JsonObject();
        o.addProperty("dynamic_id", id);
        o.addProperty("sns_id", snsId);
        o.addProperty("sns_nick", u == null ? "" : u.get("nick").getAsString());
        o.addProperty("face", u == null ? "" : u.get("face").getAsString());
        o.addProperty("sign", u == null ? "" : u.get("sign").getAsString());
        o.addProperty("city_id", pic.get("city_id").getAsInt());
        o.addProperty("city_name", pic.get("city_name").getAsString());
        o.addProperty("is_city_show", 1);
        o.addProperty("group_message", pic.get("message").getAsString());
        o.addProperty("create_time", pic.get("create_time").getAsLong());
        o.addProperty("activity_id", pic.has("activity_id") ? pic.get("activity_id").getAsLong() : 0);
        JsonObject image = new JsonObject();
        image.addProperty("picture_id", id);
        image.addProperty("picture_url", CommunityRoutes.pictureUrl(id));
        image.addProperty("original_url", CommunityRoutes.pictureUrl(id));
        image.addProperty("width", pic.get("width").getAsInt());
        image.addProperty("height", pic.get("height").getAsInt());
        JsonArray images = new JsonArray();
        images.add(image);
        o.add("picture_list", images);
        java.util.Set<String> praises = DYNAMIC_PRAISES.get(id);
        o.addProperty("praise_number", praises == null ? 0 : praises.size());
        o.addProperty("is_praised", praises != null && praises.contains(self));
        List<JsonObject> comments = DYNAMIC_COMMENTS.getOrDefault(id, new ArrayList<>());
        JsonArray shown = new JsonArray();
        for (int i = 0; i < Math.min(3, comments.size()); i++) {
            shown.add(comments.get(i));
        }
        o.add("comment_list", shown);
        o.addProperty("comment_count", comments.size());
        java.util.Set<String> follows = CommunityRoutes.FOLLOWS.get(self);
        o.addProperty("is_concern", follows != null && follows.contains(String.valueOf(snsId)));
        return o;
    }

    /** Whether its author deleted the dynamic. */
    static synchronized boolean deleted(long id) {
        return DELETED.contains(id);
    }

    private static JsonObject livePicture(long id) {
        if (deleted(id)) {
            return null;
        }
        for (JsonObject pic : CommunityRoutes.newestFirst()) {
            if (pic.get("id").getAsLong() == id) {
                return pic;
            }
        }
        return null;
    }

    private static StubServer.Response dynamicDetail(Map<String, String> p) {
        JsonObject pic = livePicture(CommunityRoutes.num(p, "dynamic_id", 0));
        if (pic == null) {
            return CommunityRoutes.fail(404, "动态不存在");
        }
        JsonObject o = new JsonObject();
        o.add("dynamic_detail", dynamic(pic, CommunityRoutes.user(p)));
        return CommunityRoutes.ok(o);
    }

    /** A like is kept once per user. */
    private static synchronized StubServer.Response praiseDynamic(Map<String, String> p) {
        long id = CommunityRoutes.num(p, "dynamic_id", 0);
        if (livePicture(id) == null) {
            return CommunityRoutes.fail(404, "动态不存在");
        }
        DYNAMIC_PRAISES.computeIfAbsent(id, k -> new java.util.LinkedHashSet<>()).add(CommunityRoutes.user(p));
        return CommunityRoutes.ok(new JsonObject());
    }

    /** Only the author's own dynamics are deleted. */
    private static synchronized StubServer.Response deleteDynamics(Map<String, String> p) {
        String self = CommunityRoutes.user(p);
        String ids = p.getOrDefault("dynamic_ids", "");
        for (String part : ids.replaceAll("[\\[\\]\\s\"]", "").split(",")) {
            if (part.isEmpty()) {
                continue;
            }
            JsonObject pic = livePicture((long) Double.parseDouble(part));
            if (pic == null || !pic.get("sns_id").getAsString().equals(self)) {
                return CommunityRoutes.fail(403, "不是你的动态");
            }
            DELETED.add(pic.get("id").getAsLong());
        }
        return CommunityRoutes.ok(new JsonObject());
    }

    private static synchronized JsonObject dynamicComments(Map<String, String> p) {
        List<JsonObject> comments = DYNAMIC_COMMENTS.getOrDefault(CommunityRoutes.num(p, "dynamic_id", 0), new ArrayList<>());
        int offset = CommunityRoutes.num(p, "page_past", 0) == 0 ? 0 : (int) CommunityRoutes.num(p, "page_cursor", 0);
        int length = (int) CommunityRoutes.num(p, "page_length", 20);
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(comments.size(), offset + length); i++) {
            page.add(comments.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("comment_list", page);
        o.addProperty("comment_number", comments.size());
        o.addProperty("page_cursor", String.valueOf(offset + page.size()));
        return o;
    }

    /** A comment, or with comment_id a reply to one; an empty text is refused. */
    private static synchronized StubServer.Response addDynamicComment(Map<String, String> p) {
        long id = CommunityRoutes.num(p, "dynamic_id", 0);
        String content = p.get("content");
        if (livePicture(id) == null) {
            return CommunityRoutes.fail(404, "动态不存在");
        }
        if (content == null || content.trim().isEmpty()) {
            return CommunityRoutes.fail(601, "评论内容为空");
        }
        String self = CommunityRoutes.user(p);
        JsonObject c = new JsonObject();
        c.addProperty("id", nextCommentId);
        c.addProperty("comment_id", nextCommentId++);
        c.addProperty("dynamic_id", id);
        c.addProperty("comment", content);
        c.addProperty("sns_id", self.matches("\\d+") ? Long.parseLong(self) : 0);
        c.addProperty("create_time", System.currentTimeMillis());
        List<JsonObject> comments = DYNAMIC_COMMENTS.computeIfAbsent(id, k -> new ArrayList<>());
        long parent = CommunityRoutes.num(p, "comment_id", -1);
        JsonObject o = new JsonObject();
        if (parent > 0) {
            for (JsonObject top : comments) {
                if (top.get("id").getAsLong() == parent) {
                    c.addProperty("comment_id", parent);
                    top.getAsJsonArray("reply_comment_list").add(c);
                    o.add("back_group_comment_reply_bean", c);
                    return CommunityRoutes.ok(o);
                }
            }
            return CommunityRoutes.fail(404, "评论不存在");
        }
        c.add("reply_comment_list", new JsonArray());
        comments.add(0, c);
        o.add("back_group_comment_bean", c);
        return CommunityRoutes.ok(o);
    }

    private static synchronized StubServer.Response deleteDynamicComment(Map<String, String> p) {
        List<JsonObject> comments = DYNAMIC_COMMENTS.getOrDefault(CommunityRoutes.num(p, "dynamic_id", 0), new ArrayList<>());
        long parent = CommunityRoutes.num(p, "comment_id", -1);
        long reply = CommunityRoutes.num(p, "reply_id", -1);
        for (JsonObject top : comments) {
            if (top.get("id").getAsLong() == parent) {
                if (reply <= 0) {
                    comments.remove(top);
                } else {
                    JsonArray replies = top.getAsJsonArray("reply_comment_list");
                    for (int i = 0; i < replies.size(); i++) {
                        if (replies.get(i).getAsJsonObject().get("id").getAsLong() == reply) {
                            replies.remove(i);
                            break;
                        }
                    }
                }
                return CommunityRoutes.ok(new JsonObject());
            }
        }
        return CommunityRoutes.fail(404, "评论不存在");
    }

    private static int likesOf(long snsId) {
        int likes = 0;
        for (JsonObject p : CommunityRoutes.newestFirst()) {
            if (p.get("sns_id").getAsLong() == snsId) {
                likes += CommunityRoutes.praiseCount(p.get("id").getAsLong());
            }
        }
        return likes;
    }

    private static JsonArray picturesOf(long snsId) {
        JsonArray list = new JsonArray();
        for (JsonObject p : CommunityRoutes.newestFirst()) {
            if (p.get("sns_id").getAsLong() == snsId) {
                list.add(picture(p));
            }
        }
        return list;
    }

    private static JsonObject picture(JsonObject p) {
        long id = p.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("picture_id", id);
        o.addProperty("url", CommunityRoutes.pictureUrl(id));
        o.addProperty("path", CommunityRoutes.pictureUrl(id));
        o.addProperty("width", p.get("width").getAsInt());
        o.addProperty("height", p.get("height").getAsInt());
        return o;
    }

    private static List<JsonObject> users() {
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : CommunityRoutes.data.getAsJsonArray("users")) {
            users.add(e.getAsJsonObject());
        }
        return users;
    }

    /**
     * A rank's people, most liked first; page_no counts from 1. The popular rank (public_rank) is
     * everyone with pictures, each other rank the users that the data puts in it ("rank"), shown
     * with their title and certificate.
     */
    static JsonObject peopleRank(String rank, Map<String, String> p) {
        List<JsonObject> users = users();
        users.removeIf(u -> "public_rank".equals(rank) ? picturesOf(u.get("sns_id").getAsLong()).size() == 0
                : !u.has("rank") || !rank.equals(u.get("rank").getAsString()));
        users.sort(Comparator.comparingInt((JsonObject u) -> likesOf(u.get("sns_id").getAsLong())).reversed());
        int size = (int) CommunityRoutes.num(p, "page_size", 20);
        int from = (int) (Math.max(1, CommunityRoutes.num(p, "page_no", 1)) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(users.size(), from + size); i++) {
            JsonObject u = users.get(i);
            long snsId = u.get("sns_id").getAsLong();
            JsonObject o = new JsonObject();
            o.addProperty("sns_id", snsId);
            o.addProperty("nick", u.get("nick").getAsString());
            o.addProperty("face", u.get("face").getAsString());
            o.addProperty("sign", u.get("sign").getAsString());
            o.addProperty("level", likesOf(snsId));
            for (String k : new String[]{"offical_type", "offical_title"}) {
                if (u.has(k)) {
                    o.add(k, u.get(k));
                }
            }
            o.add("picture_list", picturesOf(snsId));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("offical_list", list);
        o.addProperty("is_more", from + list.size() < users.size() ? 1 : 0);
        return o;
    }

    /** The people whose latest picture is newest come first, ranked with their picture count. */
    private static JsonObject newRank(Map<String, String> p) {
        JsonArray list = new JsonArray();
        List<Long> seen = new ArrayList<>();
        for (JsonObject pic : CommunityRoutes.newestFirst()) {
            long snsId = pic.get("sns_id").getAsLong();
            JsonObject u = CommunityRoutes.userOf(snsId);
            if (u == null || seen.contains(snsId)) {
                continue;
            }
            seen.add(snsId);
            JsonObject o = new JsonObject();
            o.addProperty("sns_id", snsId);
            o.addProperty("nick", u.get("nick").getAsString());
            o.addProperty("face", u.get("face").getAsString());
            o.addProperty("sign", u.get("sign").getAsString());
            o.addProperty("rank", seen.size());
            o.addProperty("contri", picturesOf(snsId).size());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("new_list", list);
        return o;
    }

    /** Cities ranked by their number of pictures; the asked city's own place comes with them. */
    private static JsonObject cityRank(Map<String, String> p) {
        Map<Long, JsonObject> cities = new LinkedHashMap<>();
        for (JsonObject pic : CommunityRoutes.newestFirst()) {
            long cityId = pic.get("city_id").getAsLong();
            JsonObject c = cities.get(cityId);
            if (c == null) {
                c = new JsonObject();
                c.addProperty("id", cityId);
                c.addProperty("name", pic.get("city_name").getAsString());
                c.add("picture_list", new JsonArray());
                cities.put(cityId, c);
            }
            c.getAsJsonArray("picture_list").add(picture(pic));
        }
        List<JsonObject> ranked = new ArrayList<>(cities.values());
        ranked.sort(Comparator.comparingInt((JsonObject c) -> c.getAsJsonArray("picture_list").size()).reversed());
        int offset = (int) CommunityRoutes.num(p, "page_cursor", 0);
        int length = (int) CommunityRoutes.num(p, "page_length", 20);
        long asked = CommunityRoutes.num(p, "city_id", 0);
        JsonArray list = new JsonArray();
        JsonObject o = new JsonObject();
        for (int i = 0; i < ranked.size(); i++) {
            JsonObject c = ranked.get(i);
            int count = c.getAsJsonArray("picture_list").size();
            c.addProperty("rank", i + 1);
            c.addProperty("score", String.valueOf(count));
            c.addProperty("browse_num", count);
            if (i >= offset && i < offset + length) {
                list.add(c);
            }
            if (c.get("id").getAsLong() == asked) {
                JsonObject location = new JsonObject();
                location.addProperty("city_id", asked);
                location.addProperty("city_name", c.get("name").getAsString());
                location.addProperty("rank", i + 1);
                location.addProperty("score", String.valueOf(count));
                o.add("location_rank", location);
            }
        }
        o.add("city_list", list);
        o.addProperty("page_cursor", String.valueOf(offset + list.size()));
        o.addProperty("is_more", offset + list.size() < ranked.size() ? 1 : 0);
        return o;
    }

    private static JsonObject activity(long id) {
        for (JsonElement e : CommunityRoutes.data.getAsJsonArray("activities")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The promotion's pictures, most liked first, as its winners list shows them. */
    private static JsonArray leaders(long activityId) {
        List<JsonObject> pictures = new ArrayList<>();
        for (JsonObject pic : CommunityRoutes.newestFirst()) {
            if (pic.has("activity_id") && pic.get("activity_id").getAsLong() == activityId) {
                pictures.add(pic);
            }
        }
        pictures.sort(Comparator.comparingInt((JsonObject pic) -> CommunityRoutes.praiseCount(pic.get("id").getAsLong())).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject pic : pictures) {
            long id = pic.get("id").getAsLong();
            JsonObject o = new JsonObject();
            o.addProperty("picture_id", id);
            o.addProperty("path", CommunityRoutes.pictureUrl(id));
            o.addProperty("sns_id", pic.get("sns_id").getAsLong());
            JsonObject u = CommunityRoutes.userOf(pic.get("sns_id").getAsLong());
            o.addProperty("nick", u == null ? "" : u.get("nick").getAsString());
            o.addProperty("face", u == null ? "" : u.get("face").getAsString());
            o.addProperty("praise_num", CommunityRoutes.praiseCount(id));
            o.addProperty("remark", pic.get("message").getAsString());
            list.add(o);
        }
        return list;
    }

    private static StubServer.Response promotion(Map<String, String> p) {
        long id = CommunityRoutes.num(p, "activity_id", 0);
        JsonObject a = activity(id);
        if (a == null) {
            return CommunityRoutes.fail(404, "活动不存在");
        }
        JsonArray leaders = leaders(id);
        List<Long> people = new ArrayList<>();
        for (JsonElement e : leaders) {
            long snsId = e.getAsJsonObject().get("sns_id").getAsLong();
            if (!people.contains(snsId)) {
                people.add(snsId);
            }
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("id", id);
        detail.addProperty("title", a.get("title").getAsString());
        detail.addProperty("start_time", a.get("start_time").getAsLong());
        detail.addProperty("end_time", a.get("end_time").getAsLong());
        detail.addProperty("next_title", a.get("next_title").getAsString());
        detail.add("rule_list", a.get("rule_list"));
        detail.addProperty("participant_num", people.size());
        detail.addProperty("publication_num", leaders.size());
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.add("activity_detail", detail);
        o.addProperty("is_activity_work", a.get("start_time").getAsLong() <= now && now < a.get("end_time").getAsLong());
        o.add("award_list", a.get("award_list"));
        o.add("award_picture_list", leaders);
        return CommunityRoutes.ok(o);
    }

    /** Every promotion, the newest first, with how many pictures take part in it. */
    private static StubServer.Response promotions(Map<String, String> p) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : CommunityRoutes.data.getAsJsonArray("activities")) {
            all.add(e.getAsJsonObject());
        }
        all.sort(Comparator.comparingLong((JsonObject a) -> a.get("start_time").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject a : all) {
            long id = a.get("id").getAsLong();
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.add("title", a.get("title"));
            o.add("start_time", a.get("start_time"));
            o.add("end_time", a.get("end_time"));
            o.addProperty("part_num", leaders(id).size());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("activity_list", list);
        o.addProperty("has_more", false);
        return CommunityRoutes.ok(o);
    }

    private static StubServer.Response winners(Map<String, String> p) {
        long id = CommunityRoutes.num(p, "activity_id", 0);
        if (activity(id) == null) {
            return CommunityRoutes.fail(404, "活动不存在");
        }
        JsonObject o = new JsonObject();
        o.add("award_picture_list", leaders(id));
        return CommunityRoutes.ok(o);
    }
}
