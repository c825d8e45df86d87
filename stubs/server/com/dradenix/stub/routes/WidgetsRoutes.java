package com.dradenix.stub.routes;

import com.dradenix.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in endpoints of the red points: the unread count of each red point id is the number of
 * items of stubs/data/widgets/redpoint.json newer than the time the user (sns_id, else the
 * device) last cleared that id, that of the friends' dynamics (18) the followed users' posts that
 * their list would show as new (DynamicRoutes); a live view module has a red point while its
 * newest post is less than three days old.
 */
public class WidgetsRoutes {
    static final long MODULE_NEW_MINUTES = 3 * 24 * 60;

    /** Clear times by user and red point id. */
    private static final Map<String, Long> sCleared = new HashMap<>();
    private static final long sStart = System.currentTimeMillis();

    public static void register(StubServer s) {
        s.route("sns/json/redpoint/get_avatar_redpoint", WidgetsRoutes::avatarRedPoint);
        s.route("sns/json/message/new_message_count", WidgetsRoutes::newMessageCount);
        s.route("sns/json/redpoint/clear", WidgetsRoutes::clear);
    }

    private static StubServer.Response avatarRedPoint(StubServer.Request request) throws Exception {
        String user = user(request);
        JsonObject data = data();
        JsonObject answer = ok();
        answer.addProperty("new_message_xiaomo_count", count(data, user, 1));
        answer.addProperty("new_message_piccomment_count", count(data, user, 2));
        answer.addProperty("new_message_picpraise_count", count(data, user, 3));
        answer.addProperty("dress_helper_count", count(data, user, 7));
        answer.addProperty("new_message_topic_count", count(data, user, 11));
        answer.addProperty("new_feedstream_count", count(data, user, 15));
        answer.addProperty("new_friendtrends_count", friendDynamics(user));
        answer.addProperty("message_count", count(data, user, 19));
        answer.addProperty("feedback_count", count(data, user, 22));
        answer.addProperty("newFollowed_count", count(data, user, 23));
        answer.addProperty("redpoint_pd_flag", count(data, user, 24) > 0 ? 1 : 0);
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response newMessageCount(StubServer.Request request) throws Exception {
        String user = user(request);
        JsonObject data = data();
        JsonObject answer = ok();
        int comment = count(data, user, 2);
        int praise = count(data, user, 3);
        answer.addProperty("comment_count", comment);
        answer.addProperty("praise_count", praise);
        answer.addProperty("liview_count", comment + praise);
        answer.addProperty("followed_count", count(data, user, 23));
        answer.addProperty("moquan_count", count(data, user, 11));
        answer.addProperty("feed_count", count(data, user, 15));
        answer.addProperty("xiaomo_count", count(data, user, 19));
        answer.addProperty("friend_dynamic_count", friendDynamics(user));
        answer.addProperty("redpoint_pd_flag", count(data, user, 24) > 0 ? 1 : 0);
        JsonArray modules = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("modules")) {
            JsonObject module = e.getAsJsonObject();
            JsonObject point = new JsonObject();
            point.addProperty("module_id", module.get("module_id").getAsLong());
            point.addProperty("flag", module.get("age_minutes").getAsLong() < MODULE_NEW_MINUTES ? 1 : 0);
            modules.add(point);
        }
        answer.add("module_red_point_list", modules);
        return StubServer.Response.json(answer.toString());
    }

    /** Stores the clear time of the id asked for; an id missing from the request is refused. */
    private static StubServer.Response clear(StubServer.Request request) {
        JsonObject params = params(request);
        JsonObject answer = new JsonObject();
        JsonObject rc = new JsonObject();
        answer.add("rc", rc);
        if (!params.has("type")) {
            rc.addProperty("c", 1);
            rc.addProperty("p", "缺少类型");
            return StubServer.Response.json(answer.toString());
        }
        synchronized (sCleared) {
            sCleared.put(user(request) + "/" + params.get("type").getAsInt(), System.currentTimeMillis());
        }
        rc.addProperty("c", 0);
        rc.addProperty("p", "success");
        return StubServer.Response.json(answer.toString());
    }

    /** The friends' dynamics (red point 18) that their list would show as new: DynamicRoutes counts them. */
    private static int friendDynamics(String user) {
        long cleared;
        synchronized (sCleared) {
            cleared = sCleared.getOrDefault(user + "/18", 0L);
        }
        return DynamicRoutes.newDynamics(user, cleared);
    }

    private static int count(JsonObject data, String user, int id) {
        long cleared;
        synchronized (sCleared) {
            cleared = sCleared.getOrDefault(user + "/" + id, 0L);
        }
        int count = 0;
        for (JsonElement e : data.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            long time = sStart - item.get("age_minutes").getAsLong() * 60_000L;
            if (item.get("id").getAsInt() == id && time > cleared) {
                count++;
            }
        }
        return count;
    }

    private static JsonObject data() throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get("stubs", "data", "widgets", "redpoint.json"));
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        JsonObject rc = new JsonObject();
        rc.addProperty("c", 0);
        rc.addProperty("p", "success");
        answer.add("rc", rc);
        return answer;
    }

    private static JsonObject params(StubServer.Request request) {
        try {
            JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            return body.has("params") ? body.getAsJsonObject("params") : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The user's sns id, else the device's identifier or uid from the common block. */
    private static String user(StubServer.Request request) {
        JsonObject params = params(request);
        if (params.has("sns_id") && !params.get("sns_id").isJsonNull() && !params.get("sns_id").getAsString().isEmpty()) {
            return params.get("sns_id").getAsString();
        }
        try {
            JsonObject common = JsonParser.parseString(request.bodyText()).getAsJsonObject().getAsJsonObject("common");
            for (String key : new String[]{"identifier", "uid"}) {
                if (common != null && common.has(key) && !common.get(key).isJsonNull()) {
                    return "device:" + common.get(key).getAsString();
                }
            }
        } catch (RuntimeException ignored) {
            // no common block: one anonymous device
        }
        return "device";
    }
}
