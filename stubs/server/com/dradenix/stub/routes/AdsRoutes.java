package com.dradenix.stub.routes;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.stub.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.TextFormat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the ad service (a plain stand-in: it is not the ad server rebuilt) and for the
 * statistics logs.
 * - The ad socket (AdSocketManager, reached through the setting "mj.ad.socket", which start sets):
 *   frames of a flag byte, a 4-byte big-endian length and an AdRequest; each is answered with an
 *   AdResponse of the same session holding, for the positions asked, the entries of
 *   stubs/data/ads/ads.textproto (a position with no entry gets no ad), whose pictures it hands out
 *   from this server's files; the assistant avatars of the avatar shop come the same way.
 * - "ad/data/print": the ad statistics records of AdStatistics, counted by position and show type.
 * - "log/upload": the zipped event log of EventUploader, whose lines (events) are counted.
 * - "monitor/device" and "monitor/upload": the lorvatec monitor's device reports and its stored
 *   sessions, events and page visits, counted by kind.
 */
public class AdsRoutes {
    /** Statistics records by "position/show_type". */
    static final Map<String, Integer> sAdStats = new LinkedHashMap<>();
    static int sLoggedEvents;
    /** Monitor records by kind ("Device", "sessions", "events", "pages"). */
    static final Map<String, Integer> sMonitor = new LinkedHashMap<>();
    private static ServerSocket sAdSocket;
    private static final String IMAGE_HOST = "https://ad-image.weather-service.example";

    public static void register(StubServer s) throws IOException {
        s.route("ad/data/print", AdsRoutes::adStat);
        s.route("log/upload", AdsRoutes::logUpload);
        s.route("monitor/device", AdsRoutes::monitor);
        s.route("monitor/upload", AdsRoutes::monitor);
        startAdSocket();
    }

    private static synchronized void startAdSocket() throws IOException {
        if (sAdSocket != null) {
            return;
        }
        sAdSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("mj.ad.socket", "127.0.0.1:" + sAdSocket.getLocalPort());
        Thread accept = new Thread(() -> {
            while (!sAdSocket.isClosed()) {
                try {
                    Socket client = sAdSocket.accept();
                    Thread serve = new Thread(() -> serve(client), "stub-ad-socket");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-ad-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private static void serve(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                in.readByte();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                byte[] answer = answer(AdCommonInterface.AdRequest.parseFrom(body)).toByteArray();
                byte[] frame = new byte[5 + answer.length];
                frame[1] = (byte) (answer.length >>> 24);
                frame[2] = (byte) (answer.length >>> 16);
                frame[3] = (byte) (answer.length >>> 8);
                frame[4] = (byte) answer.length;
                System.arraycopy(answer, 0, frame, 5, answer.length);
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the socket
        }
    }

    static AdCommonInterface.AdResponse store() throws IOException {
        AdCommonInterface.AdResponse.Builder store = AdCommonInterface.AdResponse.newBuilder();
        // the ad pictures are served from this machine's file host (stubs/data/files/ads)
        TextFormat.merge(new String(Files.readAllBytes(Paths.get("stubs", "data", "ads", "ads.textproto")),
                StandardCharsets.UTF_8).replace(IMAGE_HOST, System.getProperty("mj.server", IMAGE_HOST)), store);
        return store.build();
    }

    /** The entries of the store for the positions the request asks for. */
    static AdCommonInterface.AdResponse answer(AdCommonInterface.AdRequest request) throws IOException {
        AdCommonInterface.AdResponse store = store();
        AdCommonInterface.AdResponse.Builder answer = AdCommonInterface.AdResponse.newBuilder()
                .setSessionId(request.getSessionId());
        for (AdCommonInterface.AdPosition position : request.getPositionList()) {
            if (position == AdCommonInterface.AdPosition.POS_SPLASH && store.hasAdSplashDetail()) {
                answer.setAdSplashDetail(store.getAdSplashDetail());
            } else if (position == AdCommonInterface.AdPosition.POS_WEATHER_BACKGROUND && store.hasAdBackGroundDetail()) {
                answer.setAdBackGroundDetail(store.getAdBackGroundDetail());
            } else if (position == AdCommonInterface.AdPosition.POS_TAB_PAGE && store.hasAdTabDetail()) {
                answer.setAdTabDetail(store.getAdTabDetail());
            } else if (position == AdCommonInterface.AdPosition.POS_AVATAR_ASSIST_LIST && store.hasAvatarMergeStarDetail()) {
                answer.setAvatarMergeStarDetail(store.getAvatarMergeStarDetail());
            }
            for (AdCommonInterface.AdUtilDetail detail : store.getAdUtilDetailList()) {
                if (detail.getPositionId() == position) {
                    answer.addAdUtilDetail(detail);
                }
            }
            for (AdCommonInterface.AdBlockingDetail detail : store.getAdBlockingDetailList()) {
                if (detail.getPositionId() == position) {
                    answer.addAdBlockingDetail(detail);
                }
            }
        }
        return answer.build();
    }

    private static StubServer.Response adStat(StubServer.Request request) {
        String position = "?";
        String showType = "?";
        try {
            JsonObject json = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            // the record's fields under "params", beside the "common" ones
            json = json.has("params") ? json.getAsJsonObject("params") : json;
            if (json.has("position")) {
                position = json.get("position").getAsString();
            }
            if (json.has("show_type")) {
                showType = json.get("show_type").getAsString();
            }
        } catch (RuntimeException e) {
            // a form body: the record's fields as parameters
            Map<String, String> form = StubServer.parseQuery(request.bodyText());
            position = form.getOrDefault("position", position);
            showType = form.getOrDefault("show_type", showType);
        }
        int count;
        synchronized (sAdStats) {
            count = sAdStats.merge(position + "/" + showType, 1, Integer::sum);
        }
        JsonObject answer = ok();
        answer.addProperty("count", count);
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response logUpload(StubServer.Request request) throws IOException {
        int events = 0;
        byte[] body = request.body;
        int start = indexOf(body, new byte[]{'P', 'K', 3, 4});
        if (start >= 0) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, start, body.length - start))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    events += countLines(zip);
                }
            }
        }
        int total;
        synchronized (AdsRoutes.class) {
            sLoggedEvents += events;
            total = sLoggedEvents;
        }
        JsonObject answer = ok();
        answer.addProperty("events", events);
        answer.addProperty("total", total);
        return StubServer.Response.json(answer.toString());
    }

    /** A monitor message "name={type, body}": a device report counts once, an upload by its rows. */
    private static StubServer.Response monitor(StubServer.Request request) {
        // The form's one field ("facility2" or "datas") holds the message, URL-encoded.
        String text = StubServer.parseQuery(request.bodyText()).values().iterator().next();
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String type = message.get("type").getAsString();
        JsonObject body = JsonParser.parseString(message.get("body").getAsString()).getAsJsonObject();
        JsonObject answer = ok();
        synchronized (AdsRoutes.class) {
            if ("Device".equals(type)) {
                sMonitor.merge(type, 1, Integer::sum);
            } else {
                for (String kind : new String[]{"sessions", "events", "pages"}) {
                    if (body.has(kind)) {
                        sMonitor.merge(kind, body.getAsJsonArray(kind).size(), Integer::sum);
                    }
                }
            }
            for (Map.Entry<String, Integer> entry : sMonitor.entrySet()) {
                answer.addProperty(entry.getKey(), entry.getValue());
            }
        }
        return StubServer.Response.json(answer.toString());
    }

    private static int countLines(InputStream in) throws IOException {
        int lines = 0;
        boolean open = false;
        for (int b; (b = in.read()) != -1; ) {
            if (b == '\n') {
                lines++;
                open = false;
            } else {
                open = true;
            }
        }
        return open ? lines + 1 : lines;
    }

    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        JsonObject rc = new JsonObject();
        rc.addProperty("c", 0);
        rc.addProperty("p", "success");
        answer.add("rc", rc);
        return answer;
    }
}
