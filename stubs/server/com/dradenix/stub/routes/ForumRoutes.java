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
 * Stand-in endpoints of the forum (community part, registered by CommunityRoutes): the forum home
 * with its circles, topic lists of the forum, a circle or a user, a topic with its comments,
 * topic squares with their replies (and those the circles tab recommends), a city's topics, posting topics, replies and comments, likes,
 * deletes, reports and silencing a user. Circles, cities, tags, users, topics and comments start from
 * stubs/data/community/forum.json; what the app posts is kept in memory and shows in later answers.
 */
public final class ForumRoutes {
    private static JsonObject data;
    private static final List<JsonObject> TOPICS = new ArrayList<>();
    private static final List<JsonObject> COMMENTS = new ArrayList<>();
    /** The silenced users, by sns id, with the reason. */
    private static final Map<String, String> GAGGED = new LinkedHashMap<>();
    private static long nextId = 90000;
    /** The topics each user collected, by sns id. */
    private static final Map<String, Set<String>> COLLECTED = new LinkedHashMap<>();

    private ForumRoutes() {
    }

    public static void register(StubServer s) {
        s.route("forum/json/get_homepage_info", r -> ok(home(params(r))));
        s.route("coterie/json/get_coterie_list", r -> ok(coteries()));
        s.route("coterie/json/get_coterie_rank_list", r -> ok(rank(params(r))));
        s.route("forum/json/get_topic_list", r -> ok(homeTopics(params(r))));
        s.route("topic/json/get_list", r -> ok(topicList(params(r))));
        s.route("user/json/get_topic_list", r -> userList(params(r), true));
        s.route("topic/json/get_detail", r -> detail(params(r)));
        s.route("topiccomment/json/get_comment_new", r -> ok(commentList(params(r))));
        s.route("topiccomment/json/new_comment", r -> newComment(params(r)));
        s.route("topic/json/new_topic", r -> newTopic(params(r)));
        s.route("report/json/new_report", r -> report(params(r)));
        s.route("topic/json/topic_praise", r -> praiseTopic(params(r)));
        s.route("topic/json/del_topic", r -> deleteTopic(params(r)));
        s.route("topiccomment/json/praise_comment", r -> praiseComment(params(r)));
        s.route("topiccomment/json/del_comment", r -> deleteComment(params(r)));
        s.route("user/json/comment_list", r -> userList(params(r), false));
        s.route("forum/json/get_tag", r -> ok(tags(params(r))));
        s.route("topic/json/get_square_detail", r -> squareDetail(params(r)));
        s.route("topic/json/get_square_topic_list", r -> ok(squareTopics(params(r))));
        s.route("square/json/get_square_list", r -> ok(squares()));
        s.route("square/json/get_recommend_list", r -> ok(recommendedSquares(params(r))));
        s.route("user/json/gag_user", r -> gag(params(r)));
        s.route("user/json/collect_topic", r -> collect(params(r), true));
        s.route("user/json/un_collect_topic", r -> collect(params(r), false));
        s.route("user/json/get_fav_topic", r -> collected(params(r)));
    }

    private static synchronized Map<String, String> params(StubServer.Request r) throws IOException {
        if (data == null) {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/community/forum.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            data.getAsJsonArray("topics").forEach(t -> TOPICS.add(withUser(t.getAsJsonObject(), null)));
            for (JsonElement c : data.getAsJsonArray("comments")) {
                JsonObject o = withUser(c.getAsJsonObject(), null);
                o.addProperty("id", nextId++);
                // a topic's floors count its own comments
                o.addProperty("floor", COMMENTS.stream().filter(e -> e.get("topic_id").equals(o.get("topic_id"))).count());
                o.addProperty("create_time", System.currentTimeMillis());
                COMMENTS.add(o);
            }
        }
        // The app posts {"common": {...}, "params": {...}}: both are read as plain keys.
        Map<String, String> p = CommunityRoutes.params(r);
        for (String part : new String[]{"common", "params"}) {
            String json = p.remove(part);
            if (json != null && json.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        }
        return p;
    }

    /** Adds the nick and sex of the author named by sns_id: the data's user, else the signed-in account that posts it. */
    private static JsonObject withUser(JsonObject o, JsonObject account) {
        JsonObject user = data.getAsJsonObject("users").getAsJsonObject(o.get("sns_id").getAsString());
        user = user != null ? user : account;
        o.addProperty("nick", user == null ? o.get("sns_id").getAsString() : user.get("nick").getAsString());
        o.addProperty("sex", user == null ? 0 : user.get("sex").getAsInt());
        return o;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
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

    /** Each circle with its topic count. */
    private static synchronized JsonArray circles() {
        JsonArray arr = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("coteries")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            long count = TOPICS.stream().filter(t -> t.get("coterie_id").getAsString().equals(c.get("id").getAsString())).count();
            c.addProperty("count", String.valueOf(count));
            arr.add(c);
        }
        return arr;
    }

    private static JsonObject home(Map<String, String> p) {
        JsonObject o = new JsonObject();
        // the city forums follow the circles; they have no circle id
        JsonArray all = circles();
        data.getAsJsonArray("cities").forEach(all::add);
        o.add("coterie_list", all);
        o.add("list", circles());
        o.add("banner_list", new JsonArray());
        o.add("tabloid_list", new JsonArray());
        return o;
    }

    private static JsonObject coteries() {
        JsonObject o = new JsonObject();
        o.add("list", circles());
        return o;
    }

    /**
     * A circle's masters (达人榜): the authors of its topics, most topics first, each with the
     * counts of their topics there, of those with 10 likes or more and of those marked essence;
     * the circle names no moderators.
     */
    private static synchronized JsonObject rank(Map<String, String> p) {
        String coterie = str(p, "coterie_id");
        JsonObject o = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("coteries")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(coterie)) {
                o.addProperty("name", c.get("name").getAsString());
                o.addProperty("desc", c.get("desc").getAsString());
            }
        }
        Map<String, List<JsonObject>> byAuthor = new LinkedHashMap<>();
        for (JsonObject t : TOPICS) {
            if (t.get("coterie_id").getAsString().equals(coterie)) {
                byAuthor.computeIfAbsent(t.get("sns_id").getAsString(), k -> new ArrayList<>()).add(t);
            }
        }
        List<Map.Entry<String, List<JsonObject>>> authors = new ArrayList<>(byAuthor.entrySet());
        authors.sort((a, b) -> b.getValue().size() - a.getValue().size());
        JsonArray masters = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> a : authors) {
            JsonObject u = withUser(a.getValue().get(0).deepCopy(), null);
            JsonObject m = new JsonObject();
            m.addProperty("sns_id", a.getKey());
            m.addProperty("user_id", a.getKey());
            m.addProperty("nick", u.get("nick").getAsString());
            m.addProperty("sex", u.get("sex").getAsString());
            m.addProperty("topic_num", String.valueOf(a.getValue().size()));
            m.addProperty("hot_num", String.valueOf(a.getValue().stream().filter(t -> t.get("praise_count").getAsInt() >= 10).count()));
            m.addProperty("cream_num", String.valueOf(a.getValue().stream().filter(t -> t.has("essence") && t.get("essence").getAsBoolean()).count()));
            masters.add(m);
        }
        o.add("mo_list", new JsonArray());
        o.add("ma_list", masters);
        return o;
    }

    private static synchronized JsonObject withCounts(JsonObject t) {
        JsonObject o = t.deepCopy();
        long comments = COMMENTS.stream().filter(c -> c.get("topic_id").getAsString().equals(t.get("id").getAsString())).count();
        o.addProperty("comment_count", String.valueOf(comments));
        o.addProperty("praise_count", String.valueOf(t.get("praise_count").getAsInt()));
        return o;
    }

    /**
     * Newest first; narrowed to a circle (coterie_id) or an author (sns_id) when the request names
     * one; the hot tab (tab_id 4) sorts by likes, the essence tab (3) keeps the marked topics.
     */
    private static synchronized JsonObject topicList(Map<String, String> p) {
        String coterie = str(p, "coterie_id");
        String author = str(p, "sns_id");
        String tag = str(p, "tag_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : TOPICS) {
            // Replies in a topic square are listed by the square, and among a user's topics.
            boolean squareReply = t.has("square_id") && author.isEmpty();
            if (!squareReply && (coterie.isEmpty() || coterie.equals(t.get("coterie_id").getAsString()))
                    && (author.isEmpty() || author.equals(t.get("sns_id").getAsString()))
                    && (tag.isEmpty() || t.has("tag_id") && tag.equals(t.get("tag_id").getAsString()))) {
                list.add(t);
            }
        }
        if ("3".equals(str(p, "tab_id"))) {
            // the essence tab: only the topics the circle's admins marked
            list.removeIf(t -> !t.has("essence") || !t.get("essence").getAsBoolean());
        }
        Comparator<JsonObject> order = "4".equals(str(p, "tab_id"))
                ? Comparator.comparingInt(t -> -t.get("praise_count").getAsInt())
                : Comparator.comparingLong(t -> -t.get("create_time").getAsLong());
        list.sort(order);
        // a page of page_length from page_cursor (the index to go on from); past the last, an empty page
        String cursor = str(p, "page_cursor");
        int from = cursor.matches("\\d+") ? Integer.parseInt(cursor) : 0;
        int to = str(p, "page_length").matches("\\d+") ? Math.min(list.size(), from + Integer.parseInt(str(p, "page_length"))) : list.size();
        JsonArray arr = new JsonArray();
        list.subList(Math.min(from, to), to).forEach(t -> arr.add(withCounts(t)));
        JsonObject o = new JsonObject();
        o.add("topic_list", arr);
        o.addProperty("topic_count", list.size());
        o.addProperty("page_cursor", String.valueOf(to));
        o.addProperty("has_more", to < list.size() ? 1 : 0);
        return o;
    }

    /**
     * The forum home's tabs, page_length topics at page_no (from 1): type 3 the newest topics of
     * the circles, type 4 the same by likes, type 5 the replies in the topic squares; type 2 the
     * topics of the city forum_id, with those of 10 likes or more as its hot list.
     */
    private static synchronized JsonObject homeTopics(Map<String, String> p) {
        boolean square = "5".equals(str(p, "type"));
        boolean city = "2".equals(str(p, "type"));
        List<JsonObject> list = new ArrayList<>();
        JsonArray hot = new JsonArray();
        for (JsonObject t : TOPICS) {
            if (city ? t.has("forum_id") && t.get("forum_id").getAsString().equals(str(p, "forum_id"))
                    : t.has("square_id") == square && !t.has("forum_id")) {
                list.add(t);
                if (city && t.get("praise_count").getAsInt() >= 10) {
                    hot.add(withCounts(t));
                }
            }
        }
        list.sort("4".equals(str(p, "type")) ? Comparator.comparingInt(t -> -t.get("praise_count").getAsInt())
                : Comparator.comparingLong(t -> -t.get("create_time").getAsLong()));
        int length = Math.max(1, (int) CommunityRoutes.num(p, "page_length", 20));
        int from = Math.max(0, (int) CommunityRoutes.num(p, "page_no", 1) - 1) * length;
        JsonArray arr = new JsonArray();
        list.stream().skip(from).limit(length).forEach(t -> arr.add(withCounts(t)));
        JsonObject o = new JsonObject();
        o.add("topic_list", arr);
        o.add("hot_list", hot);
        return o;
    }

    /** The logged-in user's (snsid) collected topics: one is added or taken away. */
    private static synchronized StubServer.Response collect(Map<String, String> p, boolean add) {
        String user = str(p, "snsid");
        String id = str(p, "topic_id");
        if (user.isEmpty()) {
            return fail(601, "未登录");
        }
        if (topic(id) == null) {
            return fail(404, "话题不存在");
        }
        Set<String> kept = COLLECTED.computeIfAbsent(user, k -> new LinkedHashSet<>());
        if (add) {
            kept.add(id);
        } else {
            kept.remove(id);
        }
        return ok(new JsonObject());
    }

    /** The topics the logged-in user (snsid) collected, the latest first. */
    private static synchronized StubServer.Response collected(Map<String, String> p) {
        String user = str(p, "snsid");
        if (user.isEmpty()) {
            return fail(601, "未登录");
        }
        List<String> ids = new ArrayList<>(COLLECTED.getOrDefault(user, new LinkedHashSet<>()));
        java.util.Collections.reverse(ids);
        JsonArray arr = new JsonArray();
        for (String id : ids) {
            arr.add(withCounts(topic(id)));
        }
        JsonObject o = new JsonObject();
        o.add("topic_list", arr);
        o.addProperty("topic_count", ids.size());
        o.addProperty("page_cursor", "");
        o.addProperty("has_more", 0);
        return ok(o);
    }

    private static synchronized JsonObject topic(String id) {
        for (JsonObject t : TOPICS) {
            if (t.get("id").getAsString().equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static StubServer.Response detail(Map<String, String> p) {
        JsonObject t = topic(str(p, "topic_id"));
        return t == null ? fail(404, "话题不存在") : ok(withCounts(t));
    }

    private static synchronized JsonObject commentList(Map<String, String> p) {
        String id = str(p, "topic_id");
        JsonArray arr = new JsonArray();
        COMMENTS.stream().filter(c -> c.get("topic_id").getAsString().equals(id)).forEach(arr::add);
        JsonObject o = new JsonObject();
        o.add("comment_list", arr);
        o.addProperty("comment_count", String.valueOf(arr.size()));
        return o;
    }

    private static synchronized StubServer.Response newComment(Map<String, String> p) {
        String id = str(p, "topic_id");
        String text = str(p, "comment");
        if (topic(id) == null) {
            return fail(404, "话题不存在");
        }
        if (text.isEmpty()) {
            return fail(601, "评论内容为空");
        }
        if (GAGGED.containsKey(str(p, "sns_id"))) {
            return fail(604, "你已被禁言");
        }
        JsonObject c = new JsonObject();
        c.addProperty("topic_id", id);
        c.addProperty("sns_id", CommunityRoutes.user(p));
        withUser(c, AccountRoutes.caller(p));
        c.addProperty("comment", text);
        c.addProperty("id", nextId++);
        c.addProperty("floor", commentList(p).getAsJsonArray("comment_list").size());
        c.addProperty("create_time", System.currentTimeMillis());
        COMMENTS.add(c);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.get("id").getAsLong());
        o.addProperty("comment_count", commentList(p).getAsJsonArray("comment_list").size());
        return ok(o);
    }

    /**
     * A topic needs a title and text, a reply in a topic square (square_id) only text; it joins its
     * circle (coterie_id) or square, newest first.
     */
    private static synchronized StubServer.Response newTopic(Map<String, String> p) {
        if ((str(p, "name").isEmpty() && str(p, "square_id").isEmpty()) || str(p, "content").isEmpty()) {
            return fail(602, "标题和内容不能为空");
        }
        if (GAGGED.containsKey(str(p, "sns_id"))) {
            return fail(604, "你已被禁言");
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", String.valueOf(nextId++));
        t.addProperty("coterie_id", str(p, "coterie_id"));
        if (!str(p, "square_id").isEmpty()) {
            t.addProperty("square_id", Long.parseLong(str(p, "square_id")));
        }
        t.addProperty("sns_id", CommunityRoutes.user(p));
        t.addProperty("name", str(p, "name"));
        t.addProperty("content", str(p, "content"));
        t.addProperty("address", str(p, "address"));
        for (JsonElement e : data.getAsJsonArray("tags")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(str(p, "tag_id"))) {
                t.addProperty("tag_id", str(p, "tag_id"));
                t.add("tag_name", e.getAsJsonObject().get("name"));
            }
        }
        t.addProperty("create_time", System.currentTimeMillis());
        t.addProperty("praise_count", 0);
        TOPICS.add(0, withUser(t, AccountRoutes.caller(p)));
        JsonObject o = new JsonObject();
        o.addProperty("id", t.get("id").getAsString());
        return ok(o);
    }

    private static synchronized StubServer.Response praiseTopic(Map<String, String> p) {
        JsonObject t = topic(str(p, "topic_id"));
        if (t == null) {
            return fail(404, "话题不存在");
        }
        t.addProperty("praise_count", t.get("praise_count").getAsInt() + 1);
        JsonObject o = new JsonObject();
        o.addProperty("count", t.get("praise_count").getAsInt());
        return ok(o);
    }

    private static synchronized StubServer.Response deleteTopic(Map<String, String> p) {
        String id = str(p, "topic_id");
        if (!TOPICS.removeIf(t -> t.get("id").getAsString().equals(id))) {
            return fail(404, "话题不存在");
        }
        COMMENTS.removeIf(c -> c.get("topic_id").getAsString().equals(id));
        return ok(new JsonObject());
    }

    private static synchronized JsonObject comment(String id) {
        for (JsonObject c : COMMENTS) {
            if (c.get("id").getAsString().equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static synchronized StubServer.Response praiseComment(Map<String, String> p) {
        JsonObject c = comment(str(p, "comment_id"));
        if (c == null) {
            return fail(404, "评论不存在");
        }
        int count = c.has("praise_count") ? Integer.parseInt(c.get("praise_count").getAsString()) + 1 : 1;
        c.addProperty("praise_count", String.valueOf(count));
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        return ok(o);
    }

    private static synchronized StubServer.Response deleteComment(Map<String, String> p) {
        JsonObject c = comment(str(p, "comment_id"));
        if (c == null) {
            return fail(404, "评论不存在");
        }
        COMMENTS.remove(c);
        return ok(new JsonObject());
    }

    /** A user's topics or comments; with no user named (signed out) there is none to list. */
    private static StubServer.Response userList(Map<String, String> p, boolean topics) {
        return str(p, "sns_id").isEmpty() ? fail(601, "未登录") : ok(topics ? topicList(p) : userComments(p));
    }

    /** The comments a user (sns_id) wrote, each with the topic it is under. */
    private static synchronized JsonObject userComments(Map<String, String> p) {
        String author = str(p, "sns_id");
        JsonArray arr = new JsonArray();
        for (JsonObject c : COMMENTS) {
            JsonObject t = topic(c.get("topic_id").getAsString());
            if (t != null && (author.isEmpty() || author.equals(c.get("sns_id").getAsString()))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", t.get("id").getAsString());
                o.addProperty("coterie_id", t.get("coterie_id").getAsString());
                o.addProperty("name", t.get("name").getAsString());
                o.addProperty("content", c.get("comment").getAsString());
                o.addProperty("create_time", c.get("create_time").getAsLong());
                o.addProperty("nick", c.get("nick").getAsString());
                o.addProperty("sns_id", c.get("sns_id").getAsString());
                arr.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", arr);
        o.addProperty("page_cursor", "");
        return o;
    }

    /** The tags a new topic in the circle coterie_id can carry. */
    private static JsonObject tags(Map<String, String> p) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tags")) {
            if (e.getAsJsonObject().get("coterie_id").getAsString().equals(str(p, "coterie_id"))) {
                JsonObject tag = new JsonObject();
                tag.add("id", e.getAsJsonObject().get("id"));
                tag.add("name", e.getAsJsonObject().get("name"));
                arr.add(tag);
            }
        }
        JsonObject o = new JsonObject();
        o.add("tag_list", arr);
        return o;
    }

    private static synchronized List<JsonObject> inSquare(String squareId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : TOPICS) {
            if (t.has("square_id") && t.get("square_id").getAsString().equals(squareId)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingLong(t -> -t.get("create_time").getAsLong()));
        return list;
    }

    /** A topic square with the number of its replies and who wrote them. */
    private static synchronized StubServer.Response squareDetail(Map<String, String> p) {
        String id = str(p, "square_id");
        for (JsonElement e : data.getAsJsonArray("squares")) {
            JsonObject sq = e.getAsJsonObject();
            if (sq.get("id").getAsString().equals(id)) {
                List<JsonObject> replies = inSquare(id);
                JsonObject o = sq.deepCopy();
                o.addProperty("comment_count", String.valueOf(replies.size()));
                JsonArray users = new JsonArray();
                List<String> seen = new ArrayList<>();
                for (JsonObject t : replies) {
                    String sns = t.get("sns_id").getAsString();
                    if (!seen.contains(sns)) {
                        seen.add(sns);
                        JsonObject u = new JsonObject();
                        u.addProperty("sns_id", sns);
                        u.addProperty("nick", t.get("nick").getAsString());
                        u.addProperty("sex", t.get("sex").getAsInt());
                        users.add(u);
                    }
                }
                o.add("user_list", users);
                if (!replies.isEmpty()) {
                    o.addProperty("last_user_nick", replies.get(0).get("nick").getAsString());
                }
                return ok(o);
            }
        }
        return fail(404, "广场不存在");
    }

    /** Replies of a square, newest first; those with 10 likes or more are also its hot list. */
    private static JsonObject squareTopics(Map<String, String> p) {
        JsonArray all = new JsonArray();
        JsonArray hot = new JsonArray();
        for (JsonObject t : inSquare(str(p, "square_id"))) {
            JsonObject o = withCounts(t);
            o.addProperty("id", Long.parseLong(t.get("id").getAsString()));
            all.add(o);
            if (t.get("praise_count").getAsInt() >= 10) {
                hot.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("topic_list", all);
        o.add("hot_list", hot);
        o.addProperty("page_cursor", "");
        return o;
    }

    /** The topic squares, each with the number of its replies. */
    private static JsonObject squares() {
        JsonArray arr = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("squares")) {
            JsonObject sq = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("id", sq.get("id"));
            o.add("name", sq.get("name"));
            o.addProperty("count", inSquare(sq.get("id").getAsString()).size());
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", arr);
        o.addProperty("page_cursor", "");
        return o;
    }

    /**
     * The circles tab's recommended topic squares, as circles whose path (also their picture) opens the
     * square: a page of page_length from page_cursor (the index to go on from).
     */
    private static JsonObject recommendedSquares(Map<String, String> p) {
        JsonArray all = data.getAsJsonArray("squares");
        int from = str(p, "page_cursor").isEmpty() ? 0 : Integer.parseInt(str(p, "page_cursor"));
        int length = str(p, "page_length").isEmpty() ? 20 : Integer.parseInt(str(p, "page_length"));
        JsonArray arr = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + length); i++) {
            JsonObject sq = all.get(i).getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", sq.get("id").getAsString());
            o.add("name", sq.get("name"));
            o.addProperty("path", "https://cdn.api.dradenix.com/img/picture.png?id=" + sq.get("id").getAsString());
            o.addProperty("count", String.valueOf(inSquare(sq.get("id").getAsString()).size()));
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", arr);
        o.addProperty("page_cursor", String.valueOf(Math.min(all.size(), from + length)));
        return o;
    }

    /** Silences the user sns_id (else user_id) for a reason; that user then can post nothing. */
    private static synchronized StubServer.Response gag(Map<String, String> p) {
        String user = str(p, "sns_id").isEmpty() || "null".equals(str(p, "sns_id")) ? str(p, "user_id") : str(p, "sns_id");
        if (user.isEmpty() || "0".equals(user) || str(p, "reason").isEmpty()) {
            return fail(601, "缺少用户或原因");
        }
        if (GAGGED.containsKey(user)) {
            return fail(603, "已经禁言");
        }
        GAGGED.put(user, str(p, "reason"));
        return ok(new JsonObject());
    }

    private static StubServer.Response report(Map<String, String> p) {
        boolean known = topic(str(p, "topic_id")) != null || !str(p, "comment_id").isEmpty();
        return known && !str(p, "reason").isEmpty() ? ok(new JsonObject()) : fail(404, "没有可举报的内容");
    }
}
