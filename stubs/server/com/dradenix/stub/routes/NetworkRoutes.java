package com.dradenix.stub.routes;

import com.dradenix.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in endpoints of the network part: the HTTPDNS server ("d?dn=HOST&ttl=1", which the app
 * names by a fixed IP) and the AB-test group lookup. Downloads are the files under
 * stubs/data/files (StubServer).
 */
public class NetworkRoutes {
    /** Seconds an HTTPDNS answer holds. */
    static final int DNS_TTL = 600;

    public static void register(StubServer s) {
        s.route("d", NetworkRoutes::dns);
        s.route("experiment/getGroupResult", NetworkRoutes::groups);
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
            rc.addProperty("p", "layers missing");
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
