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
 * Stand-in endpoints of a user's page (user/personal/json/...): the profile of a user (or of the
 * signed-in account, which the id 0 names), with the pictures they uploaded and the follows that
 * CommunityRoutes keeps, their pictures grouped by month, newest first, and the users they follow
 * or who follow them (sns/json/attention/..., sns/json/fans/...). Users and pictures come from
 * stubs/data/community/pictures.json. Registered by CommunityRoutes.
 */
public final class UserRoutes {
    private static JsonObject data;

    private UserRoutes() {
    }

    public static void register(StubServer s) {
        s.route("user/personal/json/information", r -> information(CommunityRoutes.params(r)));
        s.route("user/personal/json/personal_picture", r -> ok(months(MessageRoutes.params(r))));
        for (String who : new String[]{"list", "other_list"}) {
            s.route("sns/json/attention/" + who, r -> ok(friends(MessageRoutes.params(r), false)));
            s.route("sns/json/fans/" + who, r -> ok(friends(MessageRoutes.params(r), true)));
        }
    }

    private static synchronized JsonObject data() throws IOException {
        if (data == null) {
            String text = new String(Files.readAllBytes(Paths.get("stubs", "data", "community", "pictures.json")), StandardCharsets.UTF_8);
            data = JsonParser.parseString(text).getAsJsonObject();
        }
        return data;
    }

    private static JsonObject user(String snsId) throws IOException {
        for (JsonElement e : data().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("sns_id").getAsString().equals(snsId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> pictures(String snsId) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data().getAsJsonArray("pictures")) {
            if (e.getAsJsonObject().get("sns_id").getAsString().equals(snsId)) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        return list;
    }

    /** The profile of sns_id (0: the signed-in caller), a data user's or the caller's account; an id no one has is refused. */
    private static StubServer.Response information(Map<String, String> p) throws IOException {
        JsonObject account = AccountRoutes.caller(p);
        String id = p.getOrDefault("sns_id", "");
        if (id.equals("0") && account != null) {
            id = account.get("sns_id").getAsString();
        }
        JsonObject user = user(id);
        if (user == null && account != null && account.get("sns_id").getAsString().equals(id)) {
            user = account;
        }
        if (user == null) {
            return fail(404, "用户不存在");
        }
        int fans = 0;
        int following = 0;
        for (JsonElement e : data().getAsJsonArray("users")) {
            String other = e.getAsJsonObject().get("sns_id").getAsString();
            if (CommunityRoutes.follows(other, id)) {
                fans++;
            }
            if (CommunityRoutes.follows(id, other)) {
                following++;
            }
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("sns_id", user.get("sns_id").getAsLong());
        profile.addProperty("nick", user.get("nick").getAsString());
        profile.addProperty("face", user.has("face") ? user.get("face").getAsString() : "");
        profile.addProperty("sign", user.has("sign") ? user.get("sign").getAsString() : "");
        profile.addProperty("upload_num", pictures(id).size());
        profile.addProperty("fans_count", fans);
        profile.addProperty("attention_count", following);
        JsonObject o = new JsonObject();
        o.add("personal_profile", profile);
        return ok(o);
    }

    /** One picture of a user's month lists. */
    static JsonObject picItem(JsonObject pic) {
        JsonObject item = new JsonObject();
        item.addProperty("picture_id", pic.get("id").getAsLong());
        item.addProperty("picture_url", CommunityRoutes.pictureUrl(pic.get("id").getAsLong()));
        item.addProperty("width", pic.get("width").getAsInt());
        item.addProperty("height", pic.get("height").getAsInt());
        item.addProperty("create_time", pic.get("create_time").getAsLong());
        return item;
    }

    /** The pictures of other_snsid by month, newest month first; all of them on one page. */
    private static JsonObject months(Map<String, String> p) throws IOException {
        Map<String, JsonObject> byMonth = new LinkedHashMap<>();
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("MM");
        for (JsonObject pic : pictures(p.getOrDefault("other_snsid", ""))) {
            Date date = new Date(pic.get("create_time").getAsLong());
            String key = year.format(date) + month.format(date);
            JsonObject group = byMonth.get(key);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("year", year.format(date));
                group.addProperty("month", month.format(date));
                group.addProperty("count", 0);
                group.add("picture_list", new JsonArray());
                byMonth.put(key, group);
            }
            group.getAsJsonArray("picture_list").add(picItem(pic));
            group.addProperty("count", group.get("count").getAsInt() + 1);
        }
        JsonArray list = new JsonArray();
        byMonth.values().forEach(list::add);
        JsonObject o = new JsonObject();
        o.add("personal_picture_list", list);
        o.addProperty("has_more", false);
        o.addProperty("page_cursor", "");
        return o;
    }

    /** The users sns_id follows, or with fans the users who follow sns_id; one page holds all. */
    private static JsonObject friends(Map<String, String> p, boolean fans) throws IOException {
        String id = p.getOrDefault("sns_id", "");
        JsonArray list = new JsonArray();
        // the known users, then the accounts that follow or are followed without being known
        Map<String, JsonObject> people = new LinkedHashMap<>();
        for (JsonElement e : data().getAsJsonArray("users")) {
            people.put(e.getAsJsonObject().get("sns_id").getAsString(), e.getAsJsonObject());
        }
        synchronized (CommunityRoutes.class) {
            for (Map.Entry<String, java.util.Set<String>> f : CommunityRoutes.FOLLOWS.entrySet()) {
                people.putIfAbsent(f.getKey(), null);
                f.getValue().forEach(other -> people.putIfAbsent(other, null));
            }
        }
        for (Map.Entry<String, JsonObject> person : people.entrySet()) {
            JsonObject user = person.getValue();
            String other = person.getKey();
            if (fans ? CommunityRoutes.follows(other, id) : CommunityRoutes.follows(id, other)) {
                JsonObject item = new JsonObject();
                item.addProperty("snsId", other);
                item.addProperty("nickName", user == null ? "" : user.get("nick").getAsString());
                item.addProperty("faceUrl", user == null ? "" : user.get("face").getAsString());
                item.addProperty("sign", user == null ? "" : user.get("sign").getAsString());
                item.addProperty("isFollewing", CommunityRoutes.follows(id, other));
                item.addProperty("isFollewed", CommunityRoutes.follows(other, id));
                item.addProperty("pictureCount", pictures(other).size());
                list.add(item);
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("page_cursor", "");
        return o;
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
