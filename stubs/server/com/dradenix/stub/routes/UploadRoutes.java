package com.dradenix.stub.routes;

import com.dradenix.stub.StubServer;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in of the photo upload host (part community, registered by CommunityRoutes): each upload
 * is kept in memory under a new path, which the answer names, so that the app can publish the
 * photo under it; an empty upload is refused.
 */
final class UploadRoutes {
    private static final Map<String, byte[]> UPLOADS = new LinkedHashMap<>();

    private UploadRoutes() {
    }

    static void register(StubServer s) {
        s.route("snsupload/upload/json/upload", UploadRoutes::upload);
    }

    private static synchronized StubServer.Response upload(StubServer.Request r) {
        JsonObject o = new JsonObject();
        if (r.body == null || r.body.length == 0) {
            o.addProperty("code", 1);
            o.addProperty("msg", "上传内容为空");
            return StubServer.Response.json(o.toString());
        }
        String path = "snsupload/" + (UPLOADS.size() + 1) + ".jpg";
        UPLOADS.put(path, r.body);
        o.addProperty("code", 0);
        o.addProperty("path", path);
        return StubServer.Response.json(o.toString());
    }
}
