// The replacement of the study REST API server for local runs and tests: a small HTTP server
// (JDK com.sun.net.httpserver, behind LenientFront) on 127.0.0.1 that answers the app's calls to
// com.brametro.Constants.BrametroURLs under /studyapi/v4 (the path of API_BASE), serves the media
// its answers point at under /media/, and a few web pages under /page/.
//
//   ApiServer server = ApiServer.start(0);   // any free port; a fresh in-memory store
//   server.baseUrl();                        // "http://127.0.0.1:PORT/studyapi/v4" -> API_BASE
//   server.stop();
//
// Alone: java -cp target/classes:gson.jar apiserver.ApiServer 8080
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
    /** The path part of BrametroURLs.API_BASE. */
    public static final String API_PATH = "/studyapi/v4";
    public static final String MEDIA_PATH = "/media/";
    public static final String PAGE_PATH = "/page/";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private LenientFront front;
    private final Store store;
    private final Api api;
    private final Map<String, byte[]> mediaCache = new ConcurrentHashMap<>();
    private volatile boolean verbose;

    private ApiServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        Data data = Data.load();
        this.store = new Store(data);
        this.api = new Api(data, store);
    }

    /** Starts a server with a fresh store on 127.0.0.1:port (0 = any free port). */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            });
            ApiServer server = new ApiServer(http, pool);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            try {
                server.front = new LenientFront(port, http.getAddress().getPort(), pool);
            } catch (IOException e) {
                server.stop();
                throw e;
            }
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the API server on port " + port, e);
        }
    }

    /** The port the app talks to (LenientFront; the HttpServer behind it has its own). */
    public int port() {
        return front.port();
    }

    /** For BrametroURLs.API_BASE: the app then calls baseUrl() + "/Member/login?" and so on. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + API_PATH;
    }

    /** Where the media the answers point at are served. */
    public String mediaUrl() {
        return "http://127.0.0.1:" + port() + "/media";
    }

    /** The push tokens registered now, each with the member id it came with ("" signed out). */
    public Map<String, String> pushTokens() {
        return new LinkedHashMap<>(store.pushTokens);
    }

    /** Logs every request to stdout (on when run alone). */
    public ApiServer verbose(boolean on) {
        this.verbose = on;
        return this;
    }

    public void stop() {
        try {
            if (front != null) {
                front.close();
            }
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        ApiServer server = start(port).verbose(true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("brametro replacement API server");
        System.out.println("  API_BASE = " + server.baseUrl());
        System.out.println("  media    = " + server.mediaUrl() + "/...");
        System.out.println("  accounts = brametro01 / study1234, brametro02 / study1234 (with a ticket)");
        System.out.println("  SMS codes are printed here and at " + server.baseUrl() + "/_test/lastCertCode");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) {
        int status = 500;
        String path = ex.getRequestURI().getRawPath();
        try {
            if (path.startsWith(MEDIA_PATH)) {
                status = media(ex, path.substring(MEDIA_PATH.length()));
            } else if (path.startsWith(PAGE_PATH)) {
                Map<String, String> params = params(ex);
                String html;
                synchronized (store) {
                    html = api.page(path.substring(PAGE_PATH.length()), params);
                }
                status = 200;
                send(ex, status, "text/html; charset=utf-8", withHosts(html, ex));
            } else {
                String rest = apiPath(path);
                if (rest == null) {
                    throw new Api.Failure(404, "없는 주소입니다: " + path);
                }
                Api.Req req = new Api.Req(ex.getRequestMethod().toUpperCase(), rest, params(ex));
                JsonElement answer;
                synchronized (store) {
                    answer = api.handle(req);
                }
                status = 200;
                sendJson(ex, status, GSON.toJson(answer));
            }
        } catch (Api.Failure f) {
            status = f.status;
            sendJson(ex, status, GSON.toJson(f.body));
        } catch (Exception | Error e) {
            e.printStackTrace();
            Api.Failure f = new Api.Failure(500, "서버 오류: " + e);
            sendJson(ex, 500, GSON.toJson(f.body));
        } finally {
            if (verbose) {
                System.out.println("[api-server] " + ex.getRequestMethod() + " " + path + " -> " + status);
            }
            ex.close();
        }
    }

    private static String apiPath(String path) {
        return path.startsWith(API_PATH + "/") ? path.substring(API_PATH.length() + 1) : null;
    }

    /**
     * Query string and form body, decoded leniently: the app puts GET values in the query as
     * k=v& without URL-encoding them, so a value that does not decode is kept as it came.
     */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        addPairs(params, ex.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(ex.getRequestMethod()) || "PUT".equalsIgnoreCase(ex.getRequestMethod())) {
            addPairs(params, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void addPairs(Map<String, String> params, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(Api.urlDecode(key), Api.urlDecode(value));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** "http://host:port" as the client reached us (Host header), else the bound address. */
    private String hostBase(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.trim().isEmpty()) {
            host = "127.0.0.1:" + port();
        }
        return "http://" + host.trim();
    }

    private String withHosts(String text, HttpExchange ex) {
        String host = hostBase(ex);
        return text.replace(Data.MEDIA, host + "/media").replace(Data.HOST, host);
    }

    private void sendJson(HttpExchange ex, int status, String json) {
        send(ex, status, "application/json; charset=utf-8", withHosts(json, ex));
    }

    private static void send(HttpExchange ex, int status, String type, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(status, head ? -1 : bytes.length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (IOException e) {
            // the client went away; nothing more to do
        }
    }

    // ------------------------------------------------------------------ media

    private int media(HttpExchange ex, String name) throws IOException, Api.Failure {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) {
            throw new Api.Failure(404, "없는 파일입니다: " + name);
        }
        byte[] bytes = mediaCache.get(name);
        if (bytes == null) {
            try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/media/" + name)) {
                if (in == null) {
                    throw new Api.Failure(404, "없는 파일입니다: " + name);
                }
                bytes = readAll(in);
            }
            mediaCache.put(name, bytes);
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", contentType(name, bytes));
        h.set("Accept-Ranges", "bytes");
        h.set("Content-Disposition", "inline; filename=\"" + name + "\"");
        int from = 0;
        int to = bytes.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] parts = range.substring(6).split("-", -1);
            try {
                if (parts[0].isEmpty()) {
                    from = Math.max(0, bytes.length - Integer.parseInt(parts[1]));
                } else {
                    from = Integer.parseInt(parts[0]);
                    if (!parts[1].isEmpty()) {
                        to = Math.min(to, Integer.parseInt(parts[1]));
                    }
                }
                if (from > to) {
                    h.set("Content-Range", "bytes */" + bytes.length);
                    ex.sendResponseHeaders(416, -1);
                    return 416;
                }
                status = 206;
                h.set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            } catch (NumberFormatException e) {
                from = 0;
                to = bytes.length - 1;
            }
        }
        int length = to - from + 1;
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            h.set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return status;
        }
        ex.sendResponseHeaders(status, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, from, length);
        }
        return status;
    }

    /** By content: the ".mp3" files are short WAV (RIFF PCM) recordings, served as what they are. */
    private static String contentType(String name, byte[] bytes) {
        if (bytes.length > 12 && bytes[0] == 'R' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == 'F') {
            return bytes[8] == 'A' && bytes[9] == 'V' && bytes[10] == 'I' ? "video/x-msvideo" : "audio/wav";
        }
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".srt")) {
            return "application/x-subrip; charset=utf-8";
        }
        if (lower.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }
}
