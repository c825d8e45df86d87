package com.dradenix.stub.routes;

import com.dradenix.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints of the network part: the HTTPDNS server ("d?dn=HOST&ttl=1", which the app
 * names by a fixed IP), the AB-test group lookup, the picture upload and the AMap search service
 * (LocationRoutes). Downloads are the files
 * under stubs/data/files (StubServer).
 */
public class NetworkRoutes {
    /** Seconds an HTTPDNS answer holds. */
    static final int DNS_TTL = 600;
    private static final List<byte[]> sUploads = new CopyOnWriteArrayList<>();

    public static void register(StubServer s) {
        s.route("d", NetworkRoutes::dns);
        s.route("experiment/getGroupResult", NetworkRoutes::groups);
        s.route("share/upload", NetworkRoutes::upload);
        s.route("share/Upload", NetworkRoutes::upload);
        s.route("share/mqup", NetworkRoutes::upload);
        s.route("share/file/*", NetworkRoutes::uploaded);
        // the AMap search service that the location part's SDK asks
        LocationRoutes.register(s);
    }

    /**
     * The picture upload: keeps the multipart part "file" and answers the url it can be fetched
     * from again.
     */
    private static StubServer.Response upload(StubServer.Request request) {
        byte[] file = part(request, "file");
        if (file == null) {
            return new StubServer.Response(400, "text/plain", "缺少文件".getBytes(StandardCharsets.UTF_8));
        }
        sUploads.add(file);
        // a picture's address, ending in .jpg as the forum's senders check
        String url = "http://" + (request.host == null ? "upload.example" : request.host) + "/share/file/" + (sUploads.size() - 1) + ".jpg";
        return new StubServer.Response(200, "text/plain", url.getBytes(StandardCharsets.UTF_8));
    }

    private static StubServer.Response uploaded(StubServer.Request request) {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        int id = name.matches("\\d+\\.jpg") ? Integer.parseInt(name.substring(0, name.length() - 4)) : -1;
        if (id < 0 || id >= sUploads.size()) {
            return new StubServer.Response(404, "text/plain", "没有这个上传文件".getBytes(StandardCharsets.UTF_8));
        }
        return new StubServer.Response(200, "application/octet-stream", sUploads.get(id));
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    static byte[] part(StubServer.Request request, String name) {
        String type = request.headers.getOrDefault("Content-type", request.headers.getOrDefault("Content-Type", ""));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).trim();
        for (String piece : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = piece.indexOf("\r\n\r\n");
            if (head > 0 && piece.substring(0, head).contains("name=\"" + name + "\"")) {
                String content = piece.substring(head + 4, piece.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /**
     * The hosts this stand-in serves (*.example, *.dradenix.com) resolve to loopback, where it
     * listens; any other host has no record, an empty answer. Format "ip;ip,ttl".
     */
    private static StubServer.Response dns(StubServer.Request request) {
        String host = request.query.getOrDefault("dn", "").toLowerCase();
        String answer = "";
        if (host.endsWith(".example") || host.equals("dradenix.com") || host.endsWith(".dradenix.com")) {
            answer = "127.0.0.1" + ("1".equals(request.query.get("ttl")) ? "," + DNS_TTL : "");
        }
        return new StubServer.Response(200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One experiment per layer asked for; the device (common.identifier, else common.uid) falls
     * into group A or B of it by a hash, so one device always gets the same group.
     */
    private static StubServer.Response groups(StubServer.Request request) {
        JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        JsonObject common = body.has("common") ? body.getAsJsonObject("common") : new JsonObject();
        JsonObject params = body.has("params") ? body.getAsJsonObject("params") : new JsonObject();
        JsonObject answer = new JsonObject();
        JsonObject rc = new JsonObject();
        answer.add("rc", rc);
        if (!params.has("layers") || !params.get("layers").isJsonArray()) {
            rc.addProperty("c", 1);
            rc.addProperty("p", "缺少图层");
            return StubServer.Response.json(answer.toString());
        }
        String device = text(common, "identifier");
        if (device.isEmpty()) {
            device = text(common, "uid");
        }
        JsonArray list = new JsonArray();
        for (JsonElement layer : params.getAsJsonArray("layers")) {
            String name = layer.getAsString();
            String group = ((device + "/" + name).hashCode() & 1) == 0 ? "A" : "B";
            JsonObject exp = new JsonObject();
            exp.addProperty("expId", name + "_" + group);
            exp.addProperty("releaseId", name + "_r1");
            list.add(exp);
        }
        rc.addProperty("c", 0);
        rc.addProperty("p", "success");
        answer.add("expList", list);
        return StubServer.Response.json(answer.toString());
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
