/*
 * Serves the settings endpoints from process memory, so the kept feedback, beta applicants and
 * terminal settings vanish when the server restarts. Each handler reads the "params" object of the
 * JSON body, where a missing or empty body counts as no parameters. Each handler answers with an
 * "rc" object whose "c" is 0 on success. Handlers that touch the shared lists, map or set are
 * synchronized on the class, so a message and its reply always get adjacent ids. Ids count up from
 * 1, so asking for unread messages after id 0 returns the whole history. The beta data file is
 * reread on every beta call, so edits to it show up without a restart.
 */
package com.dradenix.stub.routes;

import com.dradenix.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in endpoints of the settings part: feedback. Each device's messages are kept; every
 * message sent gets an answer from the service desk that names what it received. The push
 * terminals' settings (push city, switches, quiet hours) are kept by terminal id. The voice
 * alarm's clips come zipped from stubs/data/settings/voice (silent placeholder clips), and the
 * clips the weather's spoken forecast names come one by one (voice/clip), the same placeholder.
 */
public class SettingsRoutes {
    private static final List<JsonObject> FEEDBACK = new ArrayList<>();
    private static long sNextId = 1;

    public static void register(StubServer s) {
        s.route("feedback/json/send_msg", SettingsRoutes::send);
        s.route("feedback/json/get_all_msg", SettingsRoutes::all);
        s.route("feedback/json/get_unread_msg", SettingsRoutes::unread);
        s.route("forum/beta/json/info", SettingsRoutes::betaInfo);
        s.route("forum/beta/json/apply", SettingsRoutes::betaApply);
        s.route("push/json/push/sync_terminal", SettingsRoutes::syncTerminal);
        s.route("voice/VoiceRes.zip", SettingsRoutes::voiceClips);
        s.route("voice/clip", SettingsRoutes::voiceClip);
    }

    /** One clip of the spoken forecast, by its bare .mp3 name: the placeholder clip, which is silent like every clip here. */
    private static StubServer.Response voiceClip(StubServer.Request request) throws Exception {
        String name = request.query.getOrDefault("name", "");
        if (!name.endsWith(".mp3") || name.contains("/") || name.contains("\\")) {
            return new StubServer.Response(404, "text/plain", ("没有这段语音：" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return new StubServer.Response(200, "audio/mpeg", java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs", "data", "settings", "voice", "default", "male", "hour_zh_1.mp3")));
    }

    /** The voice clips archive: every file under stubs/data/settings/voice, zipped under its path there. */
    private static StubServer.Response voiceClips(StubServer.Request request) throws Exception {
        java.nio.file.Path dir = java.nio.file.Paths.get("stubs", "data", "settings", "voice");
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
             java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(dir)) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.filter(java.nio.file.Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new java.util.zip.ZipEntry(dir.relativize(file).toString().replace('\\', '/')));
                zip.write(java.nio.file.Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return new StubServer.Response(200, "application/zip", bytes.toByteArray());
    }

    /** Push settings by terminal (the push client id). */
    static final java.util.Map<String, JsonObject> TERMINALS = new java.util.HashMap<>();

    /** A terminal without id or push city is refused with code 1; else its settings replace the last ones. */
    private static synchronized StubServer.Response syncTerminal(StubServer.Request request) {
        JsonObject p = params(request);
        String terminal = text(p, "terminal");
        if (terminal.isEmpty() || text(p, "alert_cityids").isEmpty()) {
            return StubServer.Response.json(rc(1, "缺少终端或推送城市").toString());
        }
        TERMINALS.put(terminal, p);
        return StubServer.Response.json(rc(0, "success").toString());
    }

    /** Users who applied for the closed beta. */
    private static final java.util.Set<String> BETA_USERS = new java.util.LinkedHashSet<>();

    private static JsonObject betaData() throws Exception {
        byte[] bytes = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs", "data", "settings", "beta.json"));
        return JsonParser.parseString(new String(bytes, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The signed-in user (sns_id), else the device of the common parameters. */
    private static String betaUser(StubServer.Request request) {
        JsonObject body = JsonParser.parseString(request.bodyText().isEmpty() ? "{}" : request.bodyText()).getAsJsonObject();
        String sns = text(params(request), "sns_id");
        if (!sns.isEmpty()) {
            return sns;
        }
        JsonObject common = body.has("common") && body.get("common").isJsonObject() ? body.getAsJsonObject("common") : new JsonObject();
        return "device:" + (common.has("identifier") ? text(common, "identifier") : text(common, "uid"));
    }

    /** Group key, pictures and the number of users who applied so far. */
    private static synchronized StubServer.Response betaInfo(StubServer.Request request) throws Exception {
        JsonObject data = betaData();
        JsonObject info = new JsonObject();
        info.addProperty("key", text(data, "key"));
        info.addProperty("group_num", data.get("group_num").getAsInt());
        info.addProperty("participant_num", BETA_USERS.size());
        // the count alone: the screen adds its own words after it
        info.addProperty("participant_str", String.valueOf(BETA_USERS.size()));
        info.add("picture_list", data.getAsJsonArray("picture_list"));
        JsonObject answer = rc(0, "success");
        answer.add("info", info);
        return StubServer.Response.json(answer.toString());
    }

    /** A user on the data file's banned list gets status 2; anyone else joins and gets the key. */
    private static synchronized StubServer.Response betaApply(StubServer.Request request) throws Exception {
        JsonObject data = betaData();
        String user = betaUser(request);
        JsonObject answer = rc(0, "success");
        for (com.google.gson.JsonElement banned : data.getAsJsonArray("banned")) {
            if (banned.getAsString().equals(user)) {
                answer.addProperty("status", 2);
                return StubServer.Response.json(answer.toString());
            }
        }
        BETA_USERS.add(user);
        JsonObject info = new JsonObject();
        info.addProperty("key", text(data, "key"));
        info.addProperty("group_num", data.get("group_num").getAsInt());
        answer.addProperty("status", 0);
        answer.add("info", info);
        return StubServer.Response.json(answer.toString());
    }

    private static JsonObject params(StubServer.Request request) {
        JsonObject body = JsonParser.parseString(request.bodyText().isEmpty() ? "{}" : request.bodyText()).getAsJsonObject();
        return body.has("params") ? body.getAsJsonObject("params") : new JsonObject();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject rc(int code, String desc) {
        JsonObject answer = new JsonObject();
        JsonObject rc = new JsonObject();
        rc.addProperty("c", code);
        rc.addProperty("p", desc);
        answer.add("rc", rc);
        return answer;
    }

    private static JsonObject message(String content, String replyType, String imgUrl) {
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(sNextId++));
        m.addProperty("content", content);
        m.addProperty("reply_type", replyType);
        m.addProperty("type", imgUrl.isEmpty() ? "0" : "1");
        m.addProperty("img_url", imgUrl);
        m.addProperty("create_time", System.currentTimeMillis());
        return m;
    }

    /** An empty message without a picture is refused with code 1. */
    private static synchronized StubServer.Response send(StubServer.Request request) {
        JsonObject p = params(request);
        String content = text(p, "content").trim();
        String img = text(p, "img_url");
        if (content.isEmpty() && img.isEmpty()) {
            return StubServer.Response.json(rc(1, "反馈内容不能为空").toString());
        }
        FEEDBACK.add(message(content, "0", img));
        String city = text(p, "city_id");
        FEEDBACK.add(message("已收到您的反馈（" + content.length() + "字" + (img.isEmpty() ? "" : "，含图片")
                + (city.isEmpty() || "null".equals(city) ? "" : "，城市" + city) + "）：" + content, "1", ""));
        return StubServer.Response.json(rc(0, "success").toString());
    }

    /** Pages from the newest message back; page_cursor is the id the next older page starts below. */
    private static synchronized StubServer.Response all(StubServer.Request request) {
        JsonObject p = params(request);
        int length = 15;
        try {
            length = Integer.parseInt(text(p, "page_length"));
        } catch (NumberFormatException ignored) {
        }
        long below = Long.MAX_VALUE;
        if ("1".equals(text(p, "page_past")) && !text(p, "page_cursor").isEmpty()) {
            below = Long.parseLong(text(p, "page_cursor"));
        }
        List<JsonObject> page = new ArrayList<>();
        for (int i = FEEDBACK.size() - 1; i >= 0 && page.size() < length; i--) {
            if (Long.parseLong(text(FEEDBACK.get(i), "id")) < below) {
                page.add(0, FEEDBACK.get(i));
            }
        }
        JsonObject answer = rc(0, "success");
        JsonArray list = new JsonArray();
        page.forEach(list::add);
        answer.add("list", list);
        if (!page.isEmpty()) {
            answer.addProperty("page_cursor", text(page.get(0), "id"));
        }
        return StubServer.Response.json(answer.toString());
    }

    private static synchronized StubServer.Response unread(StubServer.Request request) {
        String last = text(params(request), "last_id");
        long after = last.isEmpty() ? 0 : Long.parseLong(last);
        JsonArray list = new JsonArray();
        for (JsonObject m : FEEDBACK) {
            if (Long.parseLong(text(m, "id")) > after) {
                list.add(m);
            }
        }
        JsonObject answer = rc(0, "success");
        answer.add("list", list);
        return StubServer.Response.json(answer.toString());
    }
}
