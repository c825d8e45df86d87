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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in endpoints of the live-view subjects (part community, registered by CommunityRoutes):
 * the subject list, a subject with its pictures, likes and recommended subjects, liking a subject
 * and its comments. Subjects come from stubs/data/community/subjects.json, their pictures from
 * pictures.json; likes and comments are kept in memory and show in later answers.
 */
final class SubjectRoutes {
    private static JsonArray subjects;
    private static final Map<Long, Set<String>> PRAISES = new LinkedHashMap<>();
    private static final Map<Long, List<JsonObject>> COMMENTS = new LinkedHashMap<>();
    private static long nextId = 50000;

    private SubjectRoutes() {
    }

    static void register(StubServer s) {
        s.route("forum/subject/json/subject_list_v1", r -> ok(list(params(r))));
        s.route("forum/subject/json/subject_detail", r -> detail(params(r)));
        s.route("forum/subject/json/subject_praise", r -> praise(params(r)));
        s.route("forum/subject/json/subject_praise_list", r -> praiseList(params(r)));
        s.route("forum/subjectcomment/json/get_subject_comment_list", r -> commentList(params(r)));
        s.route("forum/subjectcomment/json/add_subject_comment", r -> addComment(params(r)));
        s.route("forum/subjectcomment/json/del_subject_comment", r -> deleteComment(params(r)));
    }

    private static synchronized Map<String, String> params(StubServer.Request r) throws IOException {
        if (subjects == null) {
            String text = new String(Files.readAllBytes(Paths.get("stubs", "data", "community", "subjects.json")), StandardCharsets.UTF_8);
            subjects = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("subjects");
        }
        return CommunityRoutes.params(r);
    }

    private static long num(Map<String, String> p, String key, long def) {
        try {
            return (long) Double.parseDouble(p.get(key));
        } catch (RuntimeException e) {
            return def;
        }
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

    private static JsonObject subject(long id) {
        for (JsonElement e : subjects) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static synchronized int praiseCount(long id) {
        Set<String> set = PRAISES.get(id);
        return set == null ? 0 : set.size();
    }

    private static synchronized int commentCount(long id) {
        List<JsonObject> list = COMMENTS.get(id);
        return list == null ? 0 : list.size();
    }

    /** One page of subjects of the type asked for; the cursor is the offset of the next page. */
    private static JsonObject list(Map<String, String> p) {
        long type = num(p, "type", 0);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : subjects) {
            if (e.getAsJsonObject().get("type").getAsLong() == type) {
                items.add(e.getAsJsonObject());
            }
        }
        int offset = num(p, "page_past", 0) == 0 ? 0 : (int) num(p, "page_cursor", 0);
        int length = (int) num(p, "page_length", 20);
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + length); i++) {
            JsonObject s = items.get(i);
            long id = s.get("id").getAsLong();
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.add("title", s.get("title"));
            o.addProperty("banner_url", cover(id));
            o.add("banner_width", s.get("cover_width"));
            o.add("banner_height", s.get("cover_height"));
            o.addProperty("praise_num", praiseCount(id));
            o.addProperty("comment_num", commentCount(id));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("subject_list", list);
        o.addProperty("page_cursor", String.valueOf(offset + list.size()));
        o.addProperty("has_more", offset + list.size() < items.size());
        return o;
    }

    /** A subject's cover, an address on the stand-in's host: the placeholder banner image. */
    private static String cover(long id) {
        return "https://cdn.api.dradenix.com/img/banner.png?subject=" + id;
    }

    private static StubServer.Response detail(Map<String, String> p) {
        JsonObject s = subject(num(p, "subject_id", 0));
        if (s == null) {
            return fail(404, "专题不存在");
        }
        long id = s.get("id").getAsLong();
        String self = CommunityRoutes.user(p);
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("cover_url", cover(id));
        d.add("cover_width", s.get("cover_width"));
        d.add("cover_height", s.get("cover_height"));
        d.add("title", s.get("title"));
        d.add("share_title", s.get("title"));
        d.add("share_content", s.get("description"));
        d.addProperty("share_picture_url", cover(id));
        d.add("subject_description", s.get("description"));
        d.addProperty("praise_num", praiseCount(id));
        synchronized (SubjectRoutes.class) {
            Set<String> set = PRAISES.get(id);
            d.addProperty("is_praise", set != null && set.contains(self));
        }
        JsonArray pictures = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("picture_ids")) {
            JsonObject pic = CommunityRoutes.picture(e.getAsLong());
            if (pic == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            long picId = pic.get("id").getAsLong();
            o.add("sns_id", pic.get("sns_id"));
            JsonObject u = CommunityRoutes.userOf(pic.get("sns_id").getAsLong());
            o.addProperty("nick", u == null ? "" : u.get("nick").getAsString());
            o.add("location", pic.get("location"));
            o.addProperty("picture_url", CommunityRoutes.pictureUrl(picId));
            o.addProperty("picture_id", picId);
            o.add("picture_width", pic.get("width"));
            o.add("picture_height", pic.get("height"));
            o.addProperty("praise_num", CommunityRoutes.praiseCount(picId));
            o.add("picture_description", pic.get("message"));
            pictures.add(o);
        }
        JsonArray recommends = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("recommend_ids")) {
            JsonObject r = subject(e.getAsLong());
            if (r != null) {
                JsonObject o = new JsonObject();
                o.add("id", r.get("id"));
                o.add("title", r.get("title"));
                o.addProperty("banner_url", cover(r.get("id").getAsLong()));
                o.add("banner_width", r.get("cover_width"));
                o.add("banner_height", r.get("cover_height"));
                recommends.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("subject_detail", d);
        o.add("picture_list", pictures);
        o.add("praise_list", praisers(id));
        o.add("recommend_subject_list", recommends);
        return ok(o);
    }

    private static synchronized JsonArray praisers(long id) {
        JsonArray list = new JsonArray();
        Set<String> set = PRAISES.get(id);
        if (set != null) {
            for (String u : set) {
                long snsId = u.matches("\\d+") ? Long.parseLong(u) : 0;
                JsonObject known = CommunityRoutes.userOf(snsId);
                JsonObject o = new JsonObject();
                o.addProperty("sns_id", snsId);
                o.addProperty("nick", known == null ? "" : known.get("nick").getAsString());
                o.addProperty("face", known == null ? "" : known.get("face").getAsString());
                list.add(o);
            }
        }
        return list;
    }

    /** A like is kept once per user; liking again changes nothing. */
    private static synchronized StubServer.Response praise(Map<String, String> p) {
        long id = num(p, "subject_id", 0);
        if (subject(id) == null) {
            return fail(404, "专题不存在");
        }
        PRAISES.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(CommunityRoutes.user(p));
        JsonObject o = new JsonObject();
        o.addProperty("praise_num", praiseCount(id));
        return ok(o);
    }

    private static StubServer.Response praiseList(Map<String, String> p) {
        long id = num(p, "subject_id", 0);
        if (subject(id) == null) {
            return fail(404, "专题不存在");
        }
        JsonObject o = new JsonObject();
        o.add("praise_list", praisers(id));
        o.addProperty("page_cursor", "");
        o.addProperty("has_more", false);
        return ok(o);
    }

    private static synchronized StubServer.Response commentList(Map<String, String> p) {
        long id = num(p, "subject_id", 0);
        if (subject(id) == null) {
            return fail(404, "专题不存在");
        }
        List<JsonObject> list = COMMENTS.getOrDefault(id, new ArrayList<>());
        int offset = num(p, "page_past", 0) == 0 ? 0 : (int) num(p, "page_cursor", 0);
        int length = (int) num(p, "page_length", 20);
        JsonArray arr = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + length); i++) {
            arr.add(list.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("comment_list", arr);
        o.addProperty("comment_number", list.size());
        o.addProperty("page_cursor", String.valueOf(offset + arr.size()));
        o.addProperty("has_more", offset + arr.size() < list.size());
        return ok(o);
    }

    /** A comment on the subject, or with comment_id a reply to that comment; an empty one is refused. */
    private static synchronized StubServer.Response addComment(Map<String, String> p) {
        long id = num(p, "subject_id", 0);
        String content = p.get("comment");
        if (subject(id) == null) {
            return fail(404, "专题不存在");
        }
        if (content == null || content.trim().isEmpty()) {
            return fail(601, "评论内容为空");
        }
        String caller = CommunityRoutes.user(p);
        long snsId = caller.matches("\\d+") ? Long.parseLong(caller) : 0;
        JsonObject c = new JsonObject();
        c.addProperty("comment", content);
        c.addProperty("sns_id", snsId);
        c.addProperty("nick", CommunityRoutes.nick(p));
        c.addProperty("location", p.getOrDefault("city_name", ""));
        c.addProperty("create_time", System.currentTimeMillis());
        List<JsonObject> list = COMMENTS.computeIfAbsent(id, k -> new ArrayList<>());
        long parent = num(p, "comment_id", -1);
        JsonObject o = new JsonObject();
        if (parent >= 0) {
            for (JsonObject top : list) {
                if (top.get("comment_id").getAsLong() == parent) {
                    c.addProperty("id", nextId++);
                    c.addProperty("comment_id", parent);
                    c.addProperty("reply_id", num(p, "reply_id", 0));
                    top.getAsJsonArray("reply_comment_list").add(c);
                    o.add("add_picture_comment_reply_bean", c);
                    return ok(o);
                }
            }
            return fail(404, "评论不存在");
        }
        c.addProperty("comment_id", nextId++);
        c.add("reply_comment_list", new JsonArray());
        list.add(0, c);
        o.add("add_picture_comment_bean", c);
        return ok(o);
    }

    /** Without reply_id the whole comment goes; with it, only that reply. */
    private static synchronized StubServer.Response deleteComment(Map<String, String> p) {
        List<JsonObject> list = COMMENTS.get(num(p, "subject_id", 0));
        long commentId = num(p, "comment_id", 0);
        long replyId = num(p, "reply_id", -1);
        if (list != null) {
            for (JsonObject top : list) {
                if (top.get("comment_id").getAsLong() != commentId) {
                    continue;
                }
                if (replyId < 0) {
                    list.remove(top);
                    return ok(new JsonObject());
                }
                JsonArray replies = top.getAsJsonArray("reply_comment_list");
                for (int i = 0; i < replies.size(); i++) {
                    if (replies.get(i).getAsJsonObject().get("id").getAsLong() == replyId) {
                        replies.remove(i);
                        return ok(new JsonObject());
                    }
                }
            }
        }
        return fail(404, "评论不存在");
    }
}
