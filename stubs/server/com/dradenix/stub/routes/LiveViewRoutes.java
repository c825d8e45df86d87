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
 * Stand-in endpoints of the live-view rankings and promotions (part community, registered by
 * CommunityRoutes): people ranked by the likes their pictures got, the newest photographers,
 * cities ranked by how many pictures they have, and a promotion with its rules, prizes and the
 * pictures that lead it. Everything is computed from stubs/data/community/pictures.json and the
 * likes and pictures CommunityRoutes keeps.
 */
final class LiveViewRoutes {

    private LiveViewRoutes() {
    }

    static void register(StubServer s) {
        for (String rank : new String[]{"public_rank", "official_rank", "certification_rank", "city_manager_rank"}) {
            s.route("forum/rank/json/" + rank, r -> CommunityRoutes.ok(peopleRank(CommunityRoutes.params(r))));
        }
        s.route("forum/rank/json/new_rank", r -> CommunityRoutes.ok(newRank(CommunityRoutes.params(r))));
        s.route("forum/rank/json/city_rank", r -> CommunityRoutes.ok(cityRank(CommunityRoutes.params(r))));
        s.route("forum/activity/json/activity_detail", r -> promotion(CommunityRoutes.params(r)));
        s.route("forum/activity/json/award_picture_list", r -> winners(CommunityRoutes.params(r)));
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
        o.addProperty("url", "pictures/" + id + ".jpg");
        o.addProperty("path", "pictures/" + id + ".jpg");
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

    /** People with pictures, most liked first; page_no counts from 1. */
    private static JsonObject peopleRank(Map<String, String> p) {
        List<JsonObject> users = users();
        users.removeIf(u -> picturesOf(u.get("sns_id").getAsLong()).size() == 0);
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
            o.addProperty("path", "pictures/" + id + ".jpg");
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
            return CommunityRoutes.fail(404, "promotion not found");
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

    private static StubServer.Response winners(Map<String, String> p) {
        long id = CommunityRoutes.num(p, "activity_id", 0);
        if (activity(id) == null) {
            return CommunityRoutes.fail(404, "promotion not found");
        }
        JsonObject o = new JsonObject();
        o.add("award_picture_list", leaders(id));
        return CommunityRoutes.ok(o);
    }
}
