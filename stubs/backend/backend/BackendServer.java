/*
 * An HTTP server on this machine, started per test, keeps in memory the like and follow state and
 * a log of every request. Form-encoded bodies are parsed into fields before the request is
 * recorded, and recording and answering happen under the same lock as videos() and requests(). A
 * path it does not serve gets a 404 with no body. videos() returns deep copies with is_like and
 * is_follow filled in, so callers may change them freely.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the app's back end, which can't be had here: a small HTTP server on this machine
 * with the videos of videos.json. The JVM's http.proxyHost/http.proxyPort settings point the
 * app's own urls (http://api.example/...) at it; the app's code keeps its urls.
 * - /content/video/list (the feed's tab url): every video, with this user's like and follow state;
 * - /content/video/like (action, video_id) and /content/user/follow (action, follow_id,
 *   from_item_id): code 0, or code 1 for a video or author it does not know.
 */
public class BackendServer {
    public static final String LIST_URL = "http://api.example/content/video/list";

    private final List<JsonObject> videos = new ArrayList<>();
    private final Set<String> liked = new HashSet<>();
    private final Set<String> followed = new HashSet<>();
    private final List<Request> requests = new ArrayList<>();
    private HttpServer server;

    public static class Request {
        public final String path;
        public final String body;
        public final Map<String, String> fields;

        Request(String path, String body, Map<String, String> fields) {
            this.path = path;
            this.body = body;
            this.fields = fields;
        }
    }

    public BackendServer() {
        InputStream data = BackendServer.class.getResourceAsStream("/videos.json");
        JsonObject root = new Gson().fromJson(new InputStreamReader(data, StandardCharsets.UTF_8), JsonObject.class);
        for (int i = 0; i < root.getAsJsonArray("videos").size(); i++) {
            videos.add(root.getAsJsonArray("videos").get(i).getAsJsonObject());
        }
    }

    /** Starts on a free port of this machine and points the JVM's HTTP proxy at it. */
    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    /** The proxy settings stay: later calls fail as the network would. */
    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> videos() {
        List<JsonObject> answer = new ArrayList<>();
        for (JsonObject video : videos) {
            JsonObject copy = video.deepCopy();
            copy.addProperty("is_like", liked.contains(video.get("_id").getAsString()));
            copy.addProperty("is_follow", followed.contains(video.get("author_id").getAsString()));
            answer.add(copy);
        }
        return answer;
    }

    public synchronized List<Request> requests(String path) {
        List<Request> answer = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                answer.add(request);
            }
        }
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded") && !body.isEmpty()) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        JsonObject answer;
        synchronized (this) {
            requests.add(new Request(path, body, fields));
            answer = answer(path, fields);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String path, Map<String, String> fields) {
        JsonObject answer = new JsonObject();
        boolean on = "1".equals(fields.get("action"));
        switch (path) {
            case "/content/video/list":
                JsonArray data = new JsonArray();
                for (JsonObject video : videos()) {
                    data.add(video);
                }
                answer.add("data", data);
                break;
            case "/content/video/like":
                JsonObject video = find("_id", fields.get("video_id"));
                if (video == null) {
                    return failure(answer, "no such video");
                }
                String id = video.get("_id").getAsString();
                if (on != liked.contains(id)) {
                    video.addProperty("like_count", video.get("like_count").getAsInt() + (on ? 1 : -1));
                    if (on) {
                        liked.add(id);
                    } else {
                        liked.remove(id);
                    }
                }
                break;
            case "/content/user/follow":
                String author = fields.get("follow_id");
                if (find("author_id", author) == null) {
                    return failure(answer, "no such author");
                }
                if (on) {
                    followed.add(author);
                } else {
                    followed.remove(author);
                }
                break;
            default:
                return null;
        }
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        return answer;
    }

    private JsonObject find(String field, String value) {
        for (JsonObject video : videos) {
            if (video.get(field).getAsString().equals(value)) {
                return video;
            }
        }
        return null;
    }

    private static JsonObject failure(JsonObject answer, String msg) {
        answer.addProperty("code", 1);
        answer.addProperty("msg", msg);
        return answer;
    }
}
