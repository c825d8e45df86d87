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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints of the feeds (content part), on the ffds host: the subscribed channels and
 * their saved order, each channel's feed pages, a feed's detail and its page, and the comments and
 * praises of a feed, kept as they are sent, a feed's similar feeds, and the subjects (a banner of
 * their channel) with their feeds, comments and vote. Channels, feeds and subjects come from
 * stubs/data/content/feeds.json.
 */
public final class FeedRoutes {

    private FeedRoutes() {
    }

    /** Category of the recommend channel, which lists the feeds of every channel. */
    private static final int RECOMMEND = 0;
    private static JsonObject sData;
    /** Subscribed channel ids in their order; null until a save, when the data file's order holds. */
    private static List<Integer> sSubscribed;
    /** Comments by feed key ("feed:ID" or "url:URL"), oldest first. */
    private static final Map<String, JsonArray> COMMENTS = new HashMap<>();
    private static final Map<String, Integer> PRAISES = new HashMap<>();
    private static long sNextCommentId = 1;
    /** Votes of each subject for its two answers, and the answer each user gave ("subject:user"). */
    private static final Map<Long, int[]> VOTES = new HashMap<>();
    private static final Map<String, Integer> VOTED = new HashMap<>();

    public static void register(StubServer s) {
        s.route("card/subscribe", r -> ffds(r) ? ok(subscribe()) : notHere());
        s.route("card/saveSubscribe", r -> ffds(r) ? saveSubscribe(body(r)) : notHere());
        s.route("feed_rcm/recommend", r -> ffds(r) ? ok(recommend(ContentRoutes.params(r))) : notHere());
        s.route("card/detail", r -> ffds(r) ? detail(ContentRoutes.params(r)) : notHere());
        s.route("feed/page", r -> page(r.query.get("id")));
        s.route("card/comment/list", r -> ffds(r) ? ok(comments(key(ContentRoutes.params(r)), ContentRoutes.params(r))) : notHere());
        s.route("comment/list", r -> ffds(r) ? ok(comments(key(ContentRoutes.params(r)), ContentRoutes.params(r))) : notHere());
        s.route("card/comment/add", r -> ffds(r) ? addComment(ContentRoutes.params(r)) : notHere());
        s.route("comment/add", r -> ffds(r) ? addComment(ContentRoutes.params(r)) : notHere());
        s.route("card/comment/del", r -> ffds(r) ? deleteComment(ContentRoutes.params(r)) : notHere());
        s.route("comment/del", r -> ffds(r) ? deleteComment(ContentRoutes.params(r)) : notHere());
        s.route("card/praise/add", r -> ffds(r) ? ok(praise(key(ContentRoutes.params(r)))) : notHere());
        s.route("comment/praise", r -> ffds(r) ? ok(praise(key(ContentRoutes.params(r)))) : notHere());
        s.route("feed_rcm/detail_rcm", r -> ffds(r) ? ok(similar(ContentRoutes.params(r))) : notHere());
        s.route("feedstream/subject/detail", r -> subjectDetail(ContentRoutes.params(r)));
        s.route("feedstream/subject/comment/list", r -> ok(comments("subject:" + ContentRoutes.params(r).get("subject_id"), ContentRoutes.params(r))));
        s.route("feedstream/subject/comment/add", r -> addSubjectComment(ContentRoutes.params(r)));
        s.route("feedstream/subject/comment/del", r -> deleteSubjectComment(ContentRoutes.params(r)));
        s.route("feedstream/subject/vote", r -> vote(ContentRoutes.params(r)));
        VideoRoutes.register(s);
    }

    /** The short comment paths are shared with other hosts' longer paths; only the feed host's are ours. */
    private static boolean ffds(StubServer.Request r) {
        return r.host == null || r.host.startsWith("ffds.");
    }

    private static StubServer.Response notHere() {
        return new StubServer.Response(404, "text/plain", new byte[0]);
    }

    private static synchronized JsonObject data() {
        if (sData == null) {
            try {
                sData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "data", "content", "feeds.json")),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sData;
    }

    /** The JSON body as sent, for the array parameters that the flat parameters leave out. */
    private static JsonObject body(StubServer.Request r) {
        String text = r.bodyText().trim();
        return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
    }

    private static JsonArray findArray(JsonObject o, String name) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equals(name) && e.getValue().isJsonArray()) {
                return e.getValue().getAsJsonArray();
            }
            if (e.getValue().isJsonObject()) {
                JsonArray found = findArray(e.getValue().getAsJsonObject(), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<JsonObject> allChannels() {
        List<JsonObject> all = new ArrayList<>();
        for (String group : new String[]{"channels", "hidden_channels"}) {
            for (JsonElement e : data().getAsJsonArray(group)) {
                all.add(e.getAsJsonObject());
            }
        }
        return all;
    }

    /** The subscribed channels in their order, and the others as deleted. */
    static synchronized JsonObject subscribe() {
        List<Integer> order = sSubscribed;
        if (order == null) {
            order = new ArrayList<>();
            for (JsonElement e : data().getAsJsonArray("channels")) {
                order.add(e.getAsJsonObject().get("categoryId").getAsInt());
            }
        }
        JsonArray added = new JsonArray();
        JsonArray deleted = new JsonArray();
        for (int id : order) {
            for (JsonObject channel : allChannels()) {
                if (channel.get("categoryId").getAsInt() == id) {
                    JsonObject item = channel.deepCopy();
                    item.addProperty("position", added.size());
                    added.add(item);
                }
            }
        }
        for (JsonObject channel : allChannels()) {
            if (!order.contains(channel.get("categoryId").getAsInt())) {
                deleted.add(channel.deepCopy());
            }
        }
        JsonObject o = new JsonObject();
        o.add("add_card_list", added);
        o.add("delete_card_list", deleted);
        return o;
    }

    /** Keeps the order of add_list; a channel in neither list is dropped, as delete_list asks. */
    static synchronized StubServer.Response saveSubscribe(JsonObject body) {
        JsonArray add = findArray(body, "add_list");
        if (add == null) {
            return answer(new JsonObject(), 1, "缺少频道列表");
        }
        List<Integer> order = new ArrayList<>();
        for (JsonElement e : add) {
            order.add(e.getAsInt());
        }
        sSubscribed = order;
        return ok(new JsonObject());
    }

    /**
     * A page of a channel's feeds, newest first: page_cursor is the index the page starts at and
     * page_length its size. The recommend channel lists all feeds.
     */
    static JsonObject recommend(Map<String, String> p) {
        int category = (int) num(p.get("category_id"), RECOMMEND);
        int start = (int) num(p.get("page_cursor"), 0);
        int length = (int) num(p.get("page_length"), 10);
        List<JsonObject> feeds = new ArrayList<>();
        for (JsonElement e : data().getAsJsonArray("feeds")) {
            JsonObject feed = e.getAsJsonObject();
            if (category == RECOMMEND || feed.get("category_id").getAsInt() == category) {
                feeds.add(feed);
            }
        }
        feeds.sort((a, b) -> Long.compare(b.get("publish_time").getAsLong(), a.get("publish_time").getAsLong()));
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, start); i < feeds.size() && list.size() < length; i++) {
            list.add(listItem(feeds.get(i)));
        }
        JsonObject o = new JsonObject();
        o.add("feed_list", list);
        o.add("top_list", new JsonArray());
        o.add("recommend_banner_list", start <= 0 ? subjectBanners(category) : new JsonArray());
        o.addProperty("page_cursor", String.valueOf(Math.max(0, start) + list.size()));
        o.addProperty("is_current", 1);
        return o;
    }

    private static JsonObject listItem(JsonObject feed) {
        JsonObject item = feed.deepCopy();
        long id = feed.get("feed_id").getAsLong();
        item.addProperty("full_feed_url", pageUrl(id));
        item.addProperty("feed_url", pageUrl(id));
        item.addProperty("comment_number", commentCount("feed:" + id) + commentCount("url:" + pageUrl(id)));
        item.addProperty("praise_number", praiseCount("feed:" + id) + praiseCount("url:" + pageUrl(id)));
        item.addProperty("sup_comment", 1);
        item.addProperty("sup_praise", 1);
        item.addProperty("click_parameter", String.valueOf(id));
        JsonObject expand = new JsonObject();
        expand.addProperty("wapType", 0);
        expand.addProperty("source", feed.get("source").getAsString());
        expand.addProperty("time", feed.has("time") ? feed.get("time").getAsInt() : 0);
        item.addProperty("feed_expand", expand.toString());
        return item;
    }

    private static String pageUrl(long id) {
        return "https://ffds.api.weather-app.example/feed/page?id=" + id;
    }

    private static JsonObject findFeed(long id) {
        for (JsonElement e : data().getAsJsonArray("feeds")) {
            if (e.getAsJsonObject().get("feed_id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static StubServer.Response detail(Map<String, String> p) {
        JsonObject feed = findFeed((long) num(p.get("feed_id"), -1));
        if (feed == null) {
            return answer(new JsonObject(), 1, "没有这条资讯");
        }
        JsonObject bean = listItem(feed);
        bean.addProperty("time", String.valueOf(feed.get("publish_time").getAsLong()));
        bean.addProperty("category_name", categoryName(feed.get("category_id").getAsInt()));
        JsonObject o = new JsonObject();
        o.add("feedResBean", bean);
        return ok(o);
    }

    private static String categoryName(int id) {
        for (JsonObject channel : allChannels()) {
            if (channel.get("categoryId").getAsInt() == id) {
                return channel.get("name").getAsString();
            }
        }
        return "";
    }

    /** A feed's page: its title, source and text. */
    static StubServer.Response page(String id) {
        JsonObject feed = findFeed((long) num(id, -1));
        if (feed == null) {
            return new StubServer.Response(404, "text/plain", ("没有这条资讯：" + id).getBytes(StandardCharsets.UTF_8));
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(feed.get("feed_title").getAsString())
                + "</title></head><body><h1>" + escape(feed.get("feed_title").getAsString()) + "</h1><p>"
                + escape(feed.get("source").getAsString()) + "</p><p>" + escape(feed.get("feed_desc").getAsString())
                + "</p></body></html>";
        return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A feed is named by its id (videos, cards) or by its page's URL (articles). */
    private static String key(Map<String, String> p) {
        String url = p.get("h5_url");
        return url != null && !url.isEmpty() ? "url:" + url : "feed:" + p.get("feed_id");
    }

    private static synchronized int commentCount(String key) {
        JsonArray list = COMMENTS.get(key);
        return list == null ? 0 : list.size();
    }

    private static synchronized int praiseCount(String key) {
        return PRAISES.getOrDefault(key, 0);
    }

    /** A page of comments, newest first, from the index in page_cursor. */
    static synchronized JsonObject comments(String key, Map<String, String> p) {
        JsonArray all = COMMENTS.getOrDefault(key, new JsonArray());
        int start = (int) num(p.get("page_cursor"), 0);
        int length = (int) num(p.get("page_length"), 15);
        JsonArray page = new JsonArray();
        for (int i = all.size() - 1 - Math.max(0, start); i >= 0 && page.size() < length; i--) {
            page.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("comment_list", page);
        o.addProperty("comment_number", all.size());
        o.addProperty("praise_number", PRAISES.getOrDefault(key, 0));
        o.addProperty("page_cursor", String.valueOf(Math.max(0, start) + page.size()));
        return o;
    }

    /** A new comment, or a reply when comment_id names one; blank text is refused. */
    static synchronized StubServer.Response addComment(Map<String, String> p) {
        String text = p.getOrDefault("comment", "").trim();
        if (text.isEmpty()) {
            return answer(new JsonObject(), 1, "评论内容不能为空");
        }
        String key = key(p);
        JsonArray list = COMMENTS.computeIfAbsent(key, k -> new JsonArray());
        long snsId = (long) num(p.get("snsid"), 0);
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", sNextCommentId++);
        comment.addProperty("comment", text);
        comment.addProperty("sns_id", snsId);
        comment.addProperty("nick", snsId > 0 ? "用户" + snsId : "游客");
        comment.addProperty("city_name", p.getOrDefault("city_name", ""));
        comment.addProperty("create_time", System.currentTimeMillis());
        comment.addProperty("feed_id", (long) num(p.get("feed_id"), 0));
        long replyTo = (long) num(p.get("comment_id"), 0);
        if (replyTo > 0) {
            JsonObject parent = findComment(list, replyTo);
            if (parent == null) {
                return answer(new JsonObject(), 1, "没有这条评论");
            }
            comment.addProperty("to_nick", parent.get("nick").getAsString());
            comment.addProperty("to_comment", parent.get("comment").getAsString());
            comment.addProperty("source_id", replyTo);
            parent.getAsJsonArray("reply_comment_list").add(comment);
        } else {
            comment.add("reply_comment_list", new JsonArray());
            comment.addProperty("praise_count", 0);
            list.add(comment);
        }
        JsonObject o = new JsonObject();
        o.addProperty("comment_id", comment.get("comment_id").getAsLong());
        return ok(o);
    }

    private static JsonObject findComment(JsonArray list, long id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("comment_id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Removes a comment or a reply by its id, from whichever feed holds it. */
    static synchronized StubServer.Response deleteComment(Map<String, String> p) {
        long id = (long) num(p.get("comment_id"), -1);
        for (JsonArray list : COMMENTS.values()) {
            for (int i = 0; i < list.size(); i++) {
                JsonObject comment = list.get(i).getAsJsonObject();
                if (comment.get("comment_id").getAsLong() == id) {
                    list.remove(i);
                    return ok(new JsonObject());
                }
                JsonArray replies = comment.getAsJsonArray("reply_comment_list");
                for (int j = 0; j < replies.size(); j++) {
                    if (replies.get(j).getAsJsonObject().get("comment_id").getAsLong() == id) {
                        replies.remove(j);
                        return ok(new JsonObject());
                    }
                }
            }
        }
        return answer(new JsonObject(), 1, "没有这条评论");
    }

    static synchronized JsonObject praise(String key) {
        int count = PRAISES.getOrDefault(key, 0) + 1;
        PRAISES.put(key, count);
        JsonObject o = new JsonObject();
        o.addProperty("praise_number", count);
        o.addProperty("praise_count", count);
        return o;
    }

    /**
     * The feeds of the feed's channel (else of category_id, else of all channels) but the feed,
     * newest first. The feed is feed_id, or the one whose click_parameter the list gave.
     */
    static JsonObject similar(Map<String, String> p) {
        long id = (long) num(p.get("feed_id"), -1);
        if (findFeed(id) == null) {
            id = (long) num(p.get("click_parameter"), -1);
        }
        JsonObject self = findFeed(id);
        int category = self != null ? self.get("category_id").getAsInt() : (int) num(p.get("category_id"), RECOMMEND);
        List<JsonObject> feeds = new ArrayList<>();
        for (int pass = 0; pass < 2 && feeds.isEmpty(); pass++) {
            for (JsonElement e : data().getAsJsonArray("feeds")) {
                JsonObject feed = e.getAsJsonObject();
                if (feed.get("feed_id").getAsLong() != id && (pass == 1 || feed.get("category_id").getAsInt() == category)) {
                    feeds.add(feed);
                }
            }
        }
        feeds.sort((a, b) -> Long.compare(b.get("publish_time").getAsLong(), a.get("publish_time").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject feed : feeds.subList(0, Math.min(5, feeds.size()))) {
            JsonObject item = listItem(feed);
            item.add("image_info", new JsonArray());
            item.addProperty("time", duration(feed));
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static String duration(JsonObject feed) {
        int seconds = feed.has("time") ? feed.get("time").getAsInt() : 0;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    private static JsonObject findSubject(long id) {
        for (JsonElement e : data().getAsJsonArray("subjects")) {
            if (e.getAsJsonObject().get("subject_id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The subjects of a channel (the recommend channel: all) as banners that open the subject. */
    private static synchronized JsonArray subjectBanners(int category) {
        JsonArray banners = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("subjects")) {
            JsonObject subject = e.getAsJsonObject();
            if (category != RECOMMEND && subject.get("category_id").getAsInt() != category) {
                continue;
            }
            long id = subject.get("subject_id").getAsLong();
            boolean isVote = subject.has("vote_title");
            int[] votes = VOTES.getOrDefault(id, new int[2]);
            JsonObject banner = new JsonObject();
            banner.addProperty("type", 106);
            banner.addProperty("banner_id", id);
            banner.addProperty("title", subject.get("name").getAsString());
            banner.addProperty("banner_url", subjectPicture());
            banner.addProperty("width", 750);
            banner.addProperty("height", 300);
            banner.addProperty("subject_type", isVote ? 1 : 0);
            banner.addProperty("subject_cmcount", isVote ? votes[0] + votes[1] : commentCount("subject:" + id));
            JsonObject propertys = new JsonObject();
            propertys.addProperty("subject_id", id);
            JsonObject link = new JsonObject();
            link.addProperty("ids", "feed/feedSubject");
            link.add("propertys", propertys);
            banner.addProperty("native_param", link.toString());
            banners.add(banner);
        }
        return banners;
    }

    private static String subjectPicture() {
        return "https://ffds.api.weather-app.example/img/banner.png";
    }

    /** A subject with its feeds, and its vote as the caller sees it. */
    static synchronized StubServer.Response subjectDetail(Map<String, String> p) {
        long id = (long) num(p.get("subject_id"), -1);
        JsonObject subject = findSubject(id);
        if (subject == null) {
            return answer(new JsonObject(), 1, "没有这个专题");
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", subject.get("name").getAsString());
        o.addProperty("sub_desc", subject.get("sub_desc").getAsString());
        o.addProperty("picture_url", subjectPicture());
        o.addProperty("width", 750);
        o.addProperty("height", 300);
        o.addProperty("is_comment", subject.get("is_comment").getAsInt());
        JsonArray feeds = new JsonArray();
        for (JsonElement e : subject.getAsJsonArray("feed_ids")) {
            JsonObject feed = findFeed(e.getAsLong());
            if (feed != null) {
                JsonObject article = listItem(feed);
                article.addProperty("create_time", feed.get("publish_time").getAsLong());
                article.addProperty("time", duration(feed));
                feeds.add(article);
            }
        }
        o.add("feed_list", feeds);
        boolean isVote = subject.has("vote_title");
        o.addProperty("is_vote", isVote ? 1 : 0);
        if (isVote) {
            int[] votes = VOTES.getOrDefault(id, new int[2]);
            Integer voted = VOTED.get(id + ":" + CommunityRoutes.user(p));
            o.addProperty("vote_title", subject.get("vote_title").getAsString());
            o.addProperty("vote_ans1", subject.get("vote_ans1").getAsString());
            o.addProperty("vote_ans2", subject.get("vote_ans2").getAsString());
            o.addProperty("ans1_stat", votes[0]);
            o.addProperty("ans2_stat", votes[1]);
            o.addProperty("has_vote", voted != null);
            o.addProperty("voted_type", voted == null ? 0 : voted);
        }
        return ok(o);
    }

    /** One vote a user for answer 1 or 2 of a subject that has a vote. */
    static synchronized StubServer.Response vote(Map<String, String> p) {
        long id = (long) num(p.get("subject_id"), -1);
        int type = (int) num(p.get("type"), 0);
        JsonObject subject = findSubject(id);
        if (subject == null || !subject.has("vote_title") || (type != 1 && type != 2)) {
            return answer(new JsonObject(), 1, "没有这个投票");
        }
        String who = id + ":" + CommunityRoutes.user(p);
        if (VOTED.containsKey(who)) {
            return answer(new JsonObject(), 2, "已投票");
        }
        VOTED.put(who, type);
        VOTES.computeIfAbsent(id, k -> new int[2])[type - 1]++;
        return ok(new JsonObject());
    }

    /** A comment on a subject, or a reply to its comment_id (and to its reply_id); blank text is refused. */
    static synchronized StubServer.Response addSubjectComment(Map<String, String> p) {
        String text = p.getOrDefault("comment", "").trim();
        long subjectId = (long) num(p.get("subject_id"), -1);
        if (text.isEmpty()) {
            return answer(new JsonObject(), 1, "评论内容不能为空");
        }
        if (findSubject(subjectId) == null) {
            return answer(new JsonObject(), 1, "没有这个专题");
        }
        JsonArray list = COMMENTS.computeIfAbsent("subject:" + subjectId, k -> new JsonArray());
        long snsId = (long) num(p.get("snsid"), 0);
        JsonObject comment = new JsonObject();
        comment.addProperty("subject_id", subjectId);
        comment.addProperty("comment", text);
        comment.addProperty("sns_id", snsId);
        comment.addProperty("nick", snsId > 0 ? "用户" + snsId : "游客");
        comment.addProperty("city_name", p.getOrDefault("city_name", ""));
        comment.addProperty("create_time", System.currentTimeMillis());
        long parentId = (long) num(p.get("comment_id"), 0);
        if (parentId > 0) {
            JsonObject parent = findComment(list, parentId);
            if (parent == null) {
                return answer(new JsonObject(), 1, "没有这条评论");
            }
            long replyId = (long) num(p.get("reply_id"), 0);
            String toNick = parent.get("nick").getAsString();
            for (JsonElement e : parent.getAsJsonArray("reply_comment_list")) {
                if (e.getAsJsonObject().get("id").getAsLong() == replyId) {
                    toNick = e.getAsJsonObject().get("nick").getAsString();
                }
            }
            comment.addProperty("id", sNextCommentId++);
            comment.addProperty("comment_id", parentId);
            comment.addProperty("reply_id", replyId);
            comment.addProperty("to_nick", toNick);
            parent.getAsJsonArray("reply_comment_list").add(comment);
        } else {
            comment.addProperty("comment_id", sNextCommentId++);
            comment.add("reply_comment_list", new JsonArray());
            list.add(comment);
        }
        return ok(new JsonObject());
    }

    /** Removes a subject's comment, or with reply_id the reply of that comment. */
    static synchronized StubServer.Response deleteSubjectComment(Map<String, String> p) {
        JsonArray list = COMMENTS.getOrDefault("subject:" + p.get("subject_id"), new JsonArray());
        long commentId = (long) num(p.get("comment_id"), -1);
        long replyId = (long) num(p.get("reply_id"), 0);
        JsonObject comment = findComment(list, commentId);
        if (comment != null && replyId == 0) {
            list.remove(comment);
            return ok(new JsonObject());
        }
        JsonArray replies = comment == null ? new JsonArray() : comment.getAsJsonArray("reply_comment_list");
        for (int i = 0; i < replies.size(); i++) {
            if (replies.get(i).getAsJsonObject().get("id").getAsLong() == replyId) {
                replies.remove(i);
                return ok(new JsonObject());
            }
        }
        return answer(new JsonObject(), 1, "没有这条评论");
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
