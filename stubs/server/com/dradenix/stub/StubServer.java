package com.dradenix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's own back end (hosts *.example and *.api.dradenix.com), on loopback.
 * Each part registers its endpoints in a class com.dradenix.stub.routes.NAMERoutes with a
 * static register(StubServer) method; the names are listed in ROUTES. Every answer is computed
 * from the request and from the data files in stubs/data or what earlier requests stored.
 * start() sets the system property "mj.server", the setting that points the app's hosts here
 * (requestcore's MJServerInterceptor sends every request there, the host named in X-Original-Host).
 * A path that no endpoint answers serves the file of that path under stubs/data/files.
 */
public class StubServer {
    /** The route classes of the parts, under com.dradenix.stub.routes; a missing one is skipped. */
    private static final String[] ROUTES = {"Core", "Network", "Weather", "Widgets", "Main", "Details",
            "Seasonal", "Settings", "System", "Shops", "Community", "Content", "Account", "Commerce", "Ads"};

    /** A request as the handlers see it. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(String method, String host, String path, Map<String, String> query, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type and body. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static StubServer sInstance;
    private final Map<String, Handler> mHandlers = new LinkedHashMap<>();
    private HttpServer mServer;

    /**
     * Answers the longest registered path that the request's path ends with or equals; a path that
     * ends in "*" stands for any last part of the path that begins with what comes before the "*".
     */
    public void route(String path, Handler handler) {
        mHandlers.put(path, handler);
    }

    public static synchronized StubServer start() throws IOException {
        if (sInstance != null) {
            return sInstance;
        }
        StubServer server = new StubServer();
        for (String name : ROUTES) {
            try {
                Class.forName("com.dradenix.stub.routes." + name + "Routes")
                        .getMethod("register", StubServer.class).invoke(null, server);
            } catch (ClassNotFoundException ignored) {
                // that part has no endpoints yet
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
        server.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.mServer.createContext("/", server::serve);
        // requests are answered side by side, as the app sends them
        server.mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.mServer.start();
        System.setProperty("mj.server", "http://127.0.0.1:" + server.mServer.getAddress().getPort());
        sInstance = server;
        return server;
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String host = exchange.getRequestHeaders().getFirst("X-Original-Host");
        Request request = new Request(exchange.getRequestMethod(), host, uri.getPath(), query, body);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k, v.get(0)));
        request.headers.put("Remote-Address", exchange.getRemoteAddress().getAddress().getHostAddress());
        Handler handler = null;
        int best = -1;
        for (Map.Entry<String, Handler> e : mHandlers.entrySet()) {
            String p = e.getKey();
            boolean stem = p.endsWith("*") && uri.getPath().matches(".*/" + java.util.regex.Pattern.quote(p.substring(0, p.length() - 1)) + "[^/]*");
            if ((stem || uri.getPath().equals(p) || uri.getPath().endsWith(p.startsWith("/") ? p : "/" + p)) && p.length() > best) {
                handler = e.getValue();
                best = p.length();
            }
        }
        Response response;
        try {
            response = handler != null ? handler.handle(request) : file(uri.getPath());
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /**
     * A path no endpoint answers is a download: the file of that path under stubs/data/files, or 404.
     */
    private static Response file(String path) throws IOException {
        Path root = Paths.get("stubs", "data", "files").toAbsolutePath().normalize();
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            return new Response(404, "text/plain", ("no endpoint or file " + path).getBytes(StandardCharsets.UTF_8));
        }
        String type = Files.probeContentType(file);
        return new Response(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(java.net.URLDecoder.decode(k, StandardCharsets.UTF_8), java.net.URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
