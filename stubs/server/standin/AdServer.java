// Stand-in for the ad server behind UrlEnums (/api/v2/ad/fetch, /stats, /isOK) and the host of
// its ad videos, answering from an inventory file (see stubs/server/ad-inventory.json).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdServer {

    private static final String OK = "{\"code\":20000,\"message\":\"ok\"}";
    private static final String JSON = "application/json; charset=utf-8";

    private final JsonArray inventory;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<String> fetches = new CopyOnWriteArrayList<>();
    private final Map<String, File> files = new ConcurrentHashMap<>();
    private final List<String> stats = new CopyOnWriteArrayList<>();
    private final List<Map<String, List<String>>> headers = new CopyOnWriteArrayList<>();

    private AdServer(File inventoryFile) throws IOException, InterruptedException {
        inventory = JsonParser.parseString(Files.readString(inventoryFile.toPath())).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ad-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // the dispatcher thread takes its daemon flag from the thread that starts the server
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    public static AdServer start(File inventory) throws IOException, InterruptedException {
        return new AdServer(inventory);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Bodies posted to /api/v2/ad/fetch, in arrival order. */
    public List<String> fetches() {
        return Collections.unmodifiableList(fetches);
    }

    /** Bodies posted to /api/v2/ad/stats, each a JSON array of one record. */
    public List<String> stats() {
        return Collections.unmodifiableList(stats);
    }

    /** Request headers of each fetch (names case-insensitive), in the order of fetches(). */
    public List<Map<String, List<String>>> headers() {
        return Collections.unmodifiableList(headers);
    }

    /** Serves a file at this path, e.g. the APK of an app that an ad promotes. */
    public void serveFile(String path, File file) {
        files.put(path, file);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("[ad-server] " + ex.getRequestMethod() + " " + ex.getRequestURI()
                    + (body.isEmpty() ? "" : " " + body));
            JsonObject videoAd = path.startsWith("/video/") && path.endsWith(".mp4")
                    ? find("adId", path.substring("/video/".length(), path.length() - ".mp4".length())) : null;
            if (path.equals("/api/v2/ad/fetch")) {
                Map<String, List<String>> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                h.putAll(ex.getRequestHeaders());
                headers.add(h);
                fetches.add(body);
                reply(ex, 200, JSON, fetch(body));
            } else if (path.equals("/api/v2/ad/stats")) {
                stats.add(body);
                reply(ex, 200, JSON, OK);
            } else if (path.equals("/api/v2/ad/isOK")) {
                reply(ex, 200, JSON, OK);
            } else if (files.containsKey(path)) {
                reply(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(files.get(path).toPath()));
            } else if (videoAd != null) {
                reply(ex, 200, "video/mp4", video(videoAd));
            } else {
                reply(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            // a fetch body or an inventory ad that is not the JSON expected
            System.out.println("[ad-server] bad request: " + e);
            reply(ex, 400, "text/plain", "bad request: " + e);
        } finally {
            ex.close();
        }
    }

    /** The first ad of the request's adType, with its video on this server. */
    private String fetch(String body) {
        int adType = JsonParser.parseString(body).getAsJsonObject().get("adType").getAsInt();
        JsonObject ad = find("adType", String.valueOf(adType));
        if (ad == null) {
            return "{\"code\":10000,\"message\":\"no ad for adType " + adType + "\"}";
        }
        JsonObject data = ad.deepCopy();
        data.remove("videoBytes");
        data.addProperty("videoUrl", url() + "/video/" + ad.get("adId").getAsString() + ".mp4");
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 20000);
        answer.addProperty("message", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    private JsonObject find(String field, String value) {
        for (JsonElement e : inventory) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.has(field) && ad.get(field).getAsString().equals(value)) {
                return ad;
            }
        }
        return null;
    }

    /** videoBytes bytes, the same for the same adId on every run. */
    private static byte[] video(JsonObject ad) {
        // The bytes are seeded random data, not a playable MP4: each adId gets the same size and
        // content on every request, but no actual video is served as a real video host would.
        byte[] bytes = new byte[ad.get("videoBytes").getAsInt()];
        new Random(ad.get("adId").getAsString().hashCode()).nextBytes(bytes);
        return bytes;
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        reply(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
