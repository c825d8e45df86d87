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
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in endpoints of the video tab (content part), on the avs host: the video lists page by
 * page, a video's page, its praises, and its comments and replies, kept as they are sent. Videos
 * come from stubs/data/content/videos.json.
 */
public final class VideoRoutes {

    private VideoRoutes() {
    }

    private static JsonArray sVideos;
    private static final Map<Long, Integer> PRAISES = new HashMap<>();
    /** Comments by video id, oldest first. */
    private static final Map<Long, JsonArray> COMMENTS = new HashMap<>();
    private static long sNextId = 1;

    public static void register(StubServer s) {
        s.route("video/vd/json/video_list", r -> list(ContentRoutes.params(r), false));
        s.route("video/vd/json/competitive_video_list_v1", r -> list(ContentRoutes.params(r), true));
        s.route("video/vd/json/video_detail", r -> ok(new JsonObject()));
        s.route("video/vd/json/cost_log", r -> ok(new JsonObject()));
        s.route("video/vd/json/video_praise", r -> praise(ContentRoutes.params(r)));
        s.route("video/page", r -> page(r.query.get("id")));
        s.route("video/video_comment/json/video_comment_list", r -> comments(ContentRoutes.params(r)));
        s.route("video/video_comment/json/add_video_comment", r -> addComment(ContentRoutes.params(r)));
        s.route("video/video_comment/json/del_video_comment", r -> deleteComment(ContentRoutes.params(r)));
        s.route("video/video_comment/json/comment_praise", r -> praiseComment(ContentRoutes.params(r)));
    }

    static synchronized JsonArray videos() {
        if (sVideos == null) {
            try {
                sVideos = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "data", "content", "videos.json")),
                        StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("videos");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sVideos;
    }

    private static JsonObject findVideo(long id) {
        for (JsonElement e : videos()) {
            if (e.getAsJsonObject().get("video_id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A page of videos from the index in page_cursor; the competition list also holds the other
     * apps' videos (type 1).
     */
    static synchronized StubServer.Response list(Map<String, String> p, boolean competition) {
        int start = Math.max(0, (int) num(p.get("page_cursor"), 0));
        int length = (int) num(p.get("page_length"), 10);
        JsonArray all = new JsonArray();
        for (JsonElement e : videos()) {
            if (competition || e.getAsJsonObject().get("type").getAsInt() == 0) {
                all.add(e);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < all.size() && page.size() < length; i++) {
            JsonObject video = all.get(i).getAsJsonObject().deepCopy();
            long id = video.get("video_id").getAsLong();
            video.addProperty("video_h5_url", "https://avs.api.forecast.example/video/page?id=" + id);
            video.addProperty("praise_num", video.get("praise_num").getAsInt() + PRAISES.getOrDefault(id, 0));
            video.addProperty("is_praise", PRAISES.containsKey(id));
            video.addProperty("comment_num", COMMENTS.getOrDefault(id, new JsonArray()).size());
            page.add(video);
        }
        JsonObject o = new JsonObject();
        o.add("video_list", page);
        o.addProperty("page_cursor", String.valueOf(start + page.size()));
        o.addProperty("has_more", start + page.size() < all.size() ? 1 : 0);
        o.addProperty("tab_flag", 0);
        return ok(o);
    }

    /** A video's page, with its description. */
    static StubServer.Response page(String id) {
        JsonObject video = findVideo((long) num(id, -1));
        if (video == null) {
            return new StubServer.Response(404, "text/plain", ("没有这个视频：" + id).getBytes(StandardCharsets.UTF_8));
        }
        String desc = video.get("video_desc").getAsString().replace("&", "&amp;").replace("<", "&lt;");
        String html = "<html><head><meta charset=\"utf-8\"><title>" + desc + "</title></head><body><p>" + desc
                + "</p><video controls></video></body></html>";
        return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static synchronized StubServer.Response praise(Map<String, String> p) {
        long id = (long) num(p.get("video_id"), -1);
        JsonObject video = findVideo(id);
        if (video == null) {
            return answer(new JsonObject(), 1, "没有这个视频");
        }
        int count = PRAISES.getOrDefault(id, 0) + 1;
        PRAISES.put(id, count);
        JsonObject o = new JsonObject();
        o.addProperty("praise_num", video.get("praise_num").getAsInt() + count);
        return ok(o);
    }

    /** A page of a video's comments, newest first, from the index in page_cursor. */
    static synchronized StubServer.Response comments(Map<String, String> p) {
        JsonArray all = COMMENTS.getOrDefault((long) num(p.get("video_id"), -1), new JsonArray());
        int start = Math.max(0, (int) num(p.get("page_cursor"), 0));
        int length = (int) num(p.get("page_length"), 20);
        JsonArray page = new JsonArray();
        for (int i = all.size() - 1 - start; i >= 0 && page.size() < length; i--) {
            page.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("comment_list", page);
        o.addProperty("comment_number", all.size());
        o.addProperty("page_cursor", String.valueOf(start + page.size()));
        o.addProperty("has_more", start + page.size() < all.size());
        return ok(o);
    }

    /**
     * A comment on the video, or with comment_id a reply to that comment (reply_id names the reply
     * it answers); blank text is refused.
     */
    static synchronized StubServer.Response addComment(Map<String, String> p) {
        long videoId = (long) num(p.get("video_id"), -1);
        String text = p.getOrDefault("comment", "").trim();
        if (findVideo(videoId) == null) {
            return answer(new JsonObject(), 1, "没有这个视频");
        }
        if (text.isEmpty()) {
            return answer(new JsonObject(), 1, "评论内容不能为空");
        }
        JsonArray list = COMMENTS.computeIfAbsent(videoId, k -> new JsonArray());
        long snsId = (long) num(p.get("snsid"), 0);
        JsonObject bean = new JsonObject();
        bean.addProperty("sns_id", snsId);
        bean.addProperty("nick", snsId > 0 ? "用户" + snsId : "游客");
        bean.addProperty("comment", text);
        bean.addProperty("location", p.getOrDefault("city_name", ""));
        bean.addProperty("create_time", System.currentTimeMillis());
        JsonObject o = new JsonObject();
        long commentId = (long) num(p.get("comment_id"), 0);
        if (commentId > 0) {
            JsonObject parent = find(list, "comment_id", commentId);
            if (parent == null) {
                return answer(new JsonObject(), 1, "没有这条评论");
            }
            JsonArray replies = parent.getAsJsonArray("reply_comment_list");
            long replyId = (long) num(p.get("reply_id"), 0);
            JsonObject to = replyId > 0 ? find(replies, "id", replyId) : parent;
            if (to == null) {
                return answer(new JsonObject(), 1, "没有这条回复");
            }
            bean.addProperty("id", sNextId++);
            bean.addProperty("comment_id", commentId);
            bean.addProperty("reply_id", replyId);
            bean.addProperty("to_sns_id", replyId > 0 ? to.get("sns_id").getAsLong() : 0);
            bean.addProperty("to_nick", to.get("nick").getAsString());
            replies.add(bean);
            o.add("add_reply_bean", bean);
        } else {
            bean.addProperty("comment_id", sNextId++);
            bean.addProperty("praise_num", 0);
            bean.add("reply_comment_list", new JsonArray());
            list.add(bean);
            o.add("add_comment_bean", bean);
        }
        return ok(o);
    }

    private static JsonObject find(JsonArray list, String key, long id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Removes a comment, or with reply_id one of its replies. */
    static synchronized StubServer.Response deleteComment(Map<String, String> p) {
        JsonArray list = COMMENTS.getOrDefault((long) num(p.get("video_id"), -1), new JsonArray());
        JsonObject comment = find(list, "comment_id", (long) num(p.get("comment_id"), -1));
        if (comment == null) {
            return answer(new JsonObject(), 1, "没有这条评论");
        }
        long replyId = (long) num(p.get("reply_id"), 0);
        if (replyId > 0) {
            JsonArray replies = comment.getAsJsonArray("reply_comment_list");
            JsonObject reply = find(replies, "id", replyId);
            if (reply == null) {
                return answer(new JsonObject(), 1, "没有这条回复");
            }
            replies.remove(reply);
        } else {
            list.remove(comment);
        }
        return ok(new JsonObject());
    }

    static synchronized StubServer.Response praiseComment(Map<String, String> p) {
        JsonArray list = COMMENTS.getOrDefault((long) num(p.get("video_id"), -1), new JsonArray());
        JsonObject comment = find(list, "comment_id", (long) num(p.get("comment_id"), -1));
        if (comment == null) {
            return answer(new JsonObject(), 1, "没有这条评论");
        }
        comment.addProperty("praise_num", comment.get("praise_num").getAsInt() + 1);
        comment.addProperty("is_praise", true);
        return ok(new JsonObject());
    }

    private static double num(String value, double def) {
        try {
            return value == null || value.isEmpty() ? def : Double.parseDouble(value);
        } catch (NumberFormatException e) {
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
}
