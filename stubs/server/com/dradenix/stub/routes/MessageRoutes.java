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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints of the message centre (user/message/json/...): the newest message of each kind,
 * the paged lists of comments, likes, new followers, notices, circle and feed messages, and deleting
 * one, some or all messages of a kind. The messages come from stubs/data/community/messages.json,
 * their times counted back from the first request; a listed message is read from then on, and a
 * deleted one stays deleted, for the life of the server. Registered by CommunityRoutes.
 */
public final class MessageRoutes {
    /** Kind name by the type number DeleteMsgRequest sends. */
    private static final Map<String, String> DELETE_KINDS = new LinkedHashMap<>();
    private static final Map<String, List<JsonObject>> MESSAGES = new LinkedHashMap<>();
    private static final int PAGE = 10;

    static {
        DELETE_KINDS.put("1", "comment");
        DELETE_KINDS.put("2", "praise");
        DELETE_KINDS.put("12", "attention");
    }

    private MessageRoutes() {
    }

    public static void register(StubServer s) {
        s.route("user/message/json/new_msg", r -> {
            params(r);
            return ok(newest());
        });
        s.route("user/message/json/comment_list", r -> ok(page(params(r), "comment", "comment_list")));
        s.route("user/message/json/praise_list", r -> ok(page(params(r), "praise", "praise_list")));
        s.route("user/message/json/attention_list", r -> ok(page(params(r), "attention", "followed_list")));
        s.route("user/message/json/forum_list", r -> ok(page(params(r), "forum", "moquan_list")));
        s.route("user/message/json/feed_list", r -> ok(page(params(r), "feed", "feed_list")));
        s.route("user/message/json/notice_list", r -> ok(notices(params(r))));
        s.route("user/message/json/delete", r -> delete(params(r)));
    }

    private static synchronized void load() throws IOException {
        if (!MESSAGES.isEmpty()) {
            return;
        }
        String text = new String(Files.readAllBytes(Paths.get("stubs", "data", "community", "messages.json")), StandardCharsets.UTF_8);
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> kind : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : kind.getValue().getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                long time = now - m.remove("minutes_ago").getAsLong() * 60000L;
                m.addProperty(kind.getKey().equals("notice") ? "createTime" : "create_time", time);
                list.add(m);
            }
            // newest first, as the lists are shown
            list.sort((a, b) -> Long.compare(time(b), time(a)));
            MESSAGES.put(kind.getKey(), list);
        }
    }

    /** The request's own parameters: the "params" object of a JSON body, or query and form pairs. */
    static Map<String, String> params(StubServer.Request r) throws IOException {
        load();
        Map<String, String> p = new LinkedHashMap<>(r.query);
        String body = r.bodyText().trim();
        if (body.startsWith("{")) {
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            JsonObject own = root.has("params") && root.get("params").isJsonObject() ? root.getAsJsonObject("params") : root;
            for (Map.Entry<String, JsonElement> e : own.entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else if (body.contains("=")) {
            p.putAll(StubServer.parseQuery(body));
        }
        return p;
    }

    private static long time(JsonObject m) {
        return m.has("create_time") ? m.get("create_time").getAsLong() : m.get("createTime").getAsLong();
    }

    private static int number(Map<String, String> p, String key, int def) {
        try {
            return (int) Double.parseDouble(p.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The newest message of each kind that has one; a kind with none is left out. */
    private static synchronized JsonObject newest() {
        JsonObject o = new JsonObject();
        List<JsonObject> notices = MESSAGES.get("notice");
        if (!notices.isEmpty()) {
            JsonObject m = new JsonObject();
            m.addProperty("create_time", time(notices.get(0)));
            m.addProperty("message", notices.get(0).get("title").getAsString());
            o.add("xiaomo_msg", m);
        }
        List<JsonObject> comments = MESSAGES.get("comment");
        List<JsonObject> praises = MESSAGES.get("praise");
        if (!comments.isEmpty() || !praises.isEmpty()) {
            JsonObject m = new JsonObject();
            boolean comment = praises.isEmpty() || (!comments.isEmpty() && time(comments.get(0)) >= time(praises.get(0)));
            if (comment) {
                JsonObject c = comments.get(0);
                m.addProperty("create_time", time(c));
                m.addProperty("message", c.get("content").getAsString());
                m.addProperty("from_nick", c.get("from_nick").getAsString());
                m.addProperty("to_nick", c.get("to_nick").getAsString());
                m.addProperty("comment_type", c.get("reply_id").getAsLong() == 0 ? 1 : 2);
                m.addProperty("type", 1);
            } else {
                m.addProperty("create_time", time(praises.get(0)));
                m.addProperty("message", "");
                m.addProperty("type", 2);
                m.add("nick_list", nicks(praises, "nick"));
            }
            o.add("live_msg", m);
        }
        List<JsonObject> follows = MESSAGES.get("attention");
        if (!follows.isEmpty()) {
            JsonObject m = new JsonObject();
            m.addProperty("create_time", time(follows.get(0)));
            m.addProperty("followed_count_all", follows.size());
            m.add("nick_list", nicks(follows, "nick"));
            o.add("friend_msg", m);
        }
        List<JsonObject> forum = MESSAGES.get("forum");
        if (!forum.isEmpty()) {
            JsonObject m = new JsonObject();
            m.addProperty("create_time", time(forum.get(0)));
            m.addProperty("message", forum.get(0).get("from_nick").getAsString() + forum.get(0).get("msg").getAsString());
            o.add("moquan_msg", m);
        }
        List<JsonObject> feed = MESSAGES.get("feed");
        if (!feed.isEmpty()) {
            JsonObject m = new JsonObject();
            m.addProperty("create_time", time(feed.get(0)));
            m.addProperty("message", feed.get(0).get("comment_content").getAsString());
            o.add("feed_msg", m);
        }
        return o;
    }

    /** The senders' nicks, newest first, as the summary names the first one. */
    private static JsonArray nicks(List<JsonObject> list, String field) {
        JsonArray a = new JsonArray();
        for (JsonObject m : list) {
            JsonObject n = new JsonObject();
            n.addProperty("nick", m.get(field).getAsString());
            a.add(n);
        }
        return a;
    }

    /**
     * One page of a kind from page_cursor (the index of the next message, empty for the first
     * page), page_length long (10 when not sent). The messages listed are read from then on.
     */
    private static synchronized JsonObject page(Map<String, String> p, String kind, String field) {
        List<JsonObject> list = MESSAGES.get(kind);
        int from = Math.max(0, number(p, "page_cursor", 0));
        int length = Math.max(1, number(p, "page_length", PAGE));
        JsonArray a = new JsonArray();
        int i = from;
        for (; i < list.size() && i < from + length; i++) {
            a.add(list.get(i).deepCopy());
            if (list.get(i).has("is_read")) {
                list.get(i).addProperty("is_read", 1);
            }
        }
        JsonObject o = new JsonObject();
        o.add(field, a);
        o.addProperty("page_cursor", String.valueOf(i));
        o.addProperty("req_time", System.currentTimeMillis());
        return o;
    }

    /** Notices older than create_time (all when 0), ten at a time, with the time of this look. */
    private static synchronized JsonObject notices(Map<String, String> p) {
        long before;
        try {
            before = (long) Double.parseDouble(p.get("create_time"));
        } catch (RuntimeException e) {
            before = 0;
        }
        JsonArray a = new JsonArray();
        for (JsonObject m : MESSAGES.get("notice")) {
            if ((before <= 0 || time(m) < before) && a.size() < PAGE) {
                a.add(m.deepCopy());
            }
        }
        JsonObject o = new JsonObject();
        o.add("messageList", a);
        o.addProperty("last_click_time", System.currentTimeMillis());
        return o;
    }

    /** Deletes the listed ids of a kind, or the whole kind when no ids are sent. */
    private static synchronized StubServer.Response delete(Map<String, String> p) {
        String kind = DELETE_KINDS.get(p.get("type"));
        if (kind == null) {
            return fail(400, "未知的消息类型");
        }
        List<JsonObject> list = MESSAGES.get(kind);
        String ids = p.get("ids");
        if (ids == null || ids.isEmpty() || ids.equals("[]")) {
            list.clear();
        } else {
            List<Long> gone = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(ids).getAsJsonArray()) {
                gone.add(e.getAsLong());
            }
            list.removeIf(m -> gone.contains(m.get("id").getAsLong()));
        }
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
