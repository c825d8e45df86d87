package com.dradenix.stub.routes;

import com.dradenix.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in endpoints of the content part: the upgrade check (the newest release version of
 * stubs/data/content/versions.json; the app compares it with its own version) and the JS bridge
 * permissions of a web page's app id.
 */
public final class ContentRoutes {

    private ContentRoutes() {
    }

    public static void register(StubServer s) {
        s.route("json/upgrade/check", r -> ok(upgrade(params(r))));
        s.route("json/permission/get", r -> permissions(params(r)));
    }

    /** Query, form and JSON body parameters ("common" and "params" members flattened). */
    static Map<String, String> params(StubServer.Request r) {
        Map<String, String> p = new LinkedHashMap<>(r.query);
        String body = r.bodyText().trim();
        if (body.startsWith("{")) {
            flatten(JsonParser.parseString(body).getAsJsonObject(), p);
        } else if (body.contains("=")) {
            p.putAll(StubServer.parseQuery(body));
        }
        return p;
    }

    private static void flatten(JsonObject o, Map<String, String> out) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) {
                flatten(e.getValue().getAsJsonObject(), out);
            } else if (e.getValue().isJsonPrimitive()) {
                out.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }

    private static JsonObject data(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "data", "content", name)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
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

    /**
     * The newest release version (beta versions are marked is_gray 1). The sign is empty, as the
     * app's digest is without its native library.
     */
    static JsonObject upgrade(Map<String, String> p) {
        String gray = "0";
        JsonObject newest = null;
        for (JsonElement e : data("versions.json").getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (gray.equals(v.get("is_gray").getAsString())
                    && (newest == null || v.get("code").getAsLong() > newest.get("code").getAsLong())) {
                newest = v;
            }
        }
        JsonObject upgradeResult = new JsonObject();
        upgradeResult.add("upgrade", newest == null ? new JsonObject() : newest);
        upgradeResult.addProperty("sign", "");
        JsonObject o = new JsonObject();
        o.add("upgrade_result", upgradeResult);
        o.addProperty("server_timestamp", System.currentTimeMillis());
        return o;
    }

    /** The bridge functions the app id may call; an unknown app id is refused. */
    static StubServer.Response permissions(Map<String, String> p) {
        String appId = p.get("app_id");
        JsonObject apps = data("js_permissions.json").getAsJsonObject("apps");
        if (appId == null || !apps.has(appId)) {
            return answer(new JsonObject(), 1, "unknown app id: " + appId);
        }
        JsonObject o = new JsonObject();
        o.add("result", apps.getAsJsonObject(appId));
        return ok(o);
    }
}
