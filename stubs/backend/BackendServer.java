// Stand-in for the analytics SDK's backend (see the class comment below).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics SDK's backend, which can't be had: serves ingest/events,
 * ingest/dimensions and action/sdk/pull on this machine's loopback, as the SDK calls them. It
 * checks the Authorization header against its key, keeps and prints what it receives, answers a
 * batch with an event it can't read with 400 and that event's index, and answers action pulls
 * from the actions it was given.
 *
 * Run: BackendServer PORT SDK_KEY [ACTIONS_JSON]; ACTIONS_JSON is {"data": [...]}, each entry as
 * the SDK's BackendActionPayload plus "user_id" and the payload's "delivery_mode".
 */
public class BackendServer {
    private static final DateTimeFormatter EVENT_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX][X]");

    private final HttpServer server;
    private final String authorization;
    private final JsonArray actions;
    /** Each accepted event, catalog item and action request, in arrival order, as JSON. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();

    public BackendServer(int port, String sdkKey, JsonArray actions) throws IOException {
        this.authorization = "Bearer " + sdkKey;
        this.actions = actions;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ingest/events", exchange -> handle(exchange, "event"));
        server.createContext("/ingest/dimensions", exchange -> handle(exchange, "dimension"));
        server.createContext("/action/sdk/pull", exchange -> handle(exchange, "action"));
        server.start();
    }

    /** The address to give CoreConstants.apiBaseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, String kind) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, message(null, "POST only"));
            } else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer(exchange, 401, message(null, "invalid SDK key"));
            } else {
                JsonObject body = JsonParser.parseString(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (kind.equals("action")) {
                    keep(kind, body);
                    JsonObject answer = new JsonObject();
                    answer.add("data", matchingActions(body));
                    answer(exchange, 200, answer);
                } else {
                    JsonArray items = body.getAsJsonArray("data");
                    for (int i = 0; i < items.size(); i++) {
                        String error = kind.equals("event") ? eventError(items.get(i).getAsJsonObject())
                                : catalogError(items.get(i).getAsJsonObject());
                        if (error != null) {
                            System.out.println("[backend] rejected " + kind + " " + i + ": " + error);
                            answer(exchange, 400, message(String.valueOf(i), error));
                            return;
                        }
                    }
                    for (JsonElement item : items) {
                        JsonObject kept = item.getAsJsonObject();
                        if (kind.equals("event")) kept.addProperty("user_id", body.get("id").getAsString());
                        keep(kind, kept);
                    }
                    answer(exchange, 200, message(null, "ok"));
                }
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, message(null, "unreadable body: " + e.getMessage()));
        }
    }

    private void keep(String kind, JsonObject item) {
        item.addProperty("kind", kind);
        received.add(item);
        System.out.println("[backend] " + item);
    }

    private static String eventError(JsonObject event) {
        if (!event.has("name") || event.get("name").getAsString().isEmpty()) return "event without a name";
        try {
            OffsetDateTime.parse(event.get("time").getAsString(), EVENT_TIME);
            return null;
        } catch (RuntimeException e) {
            return "unreadable time " + event.get("time");
        }
    }

    private static String catalogError(JsonObject item) {
        boolean complete = item.has("id") && !item.get("id").getAsString().isEmpty()
                && item.has("type") && !item.get("type").getAsString().isEmpty();
        return complete ? null : "catalog item without id or type";
    }

    /** The given actions for the request's user, type, render method, delivery mode and attributes. */
    private JsonArray matchingActions(JsonObject request) {
        JsonArray matches = new JsonArray();
        for (JsonElement element : actions) {
            JsonObject action = element.getAsJsonObject();
            JsonObject payload = action.getAsJsonObject("payload");
            if (same(action, "user_id", request) && same(payload, "type", request)
                    && same(payload, "render_method", request) && same(payload, "delivery_mode", request)
                    && hasAttributes(payload, request)) {
                matches.add(action);
            }
        }
        return matches;
    }

    private static boolean same(JsonObject actual, String key, JsonObject request) {
        return request.has(key) && actual.has(key) && actual.get(key).equals(request.get(key));
    }

    private static boolean hasAttributes(JsonObject payload, JsonObject request) {
        if (!request.has("attr") || request.get("attr").isJsonNull()) return true;
        JsonObject attr = payload.has("attr") && payload.get("attr").isJsonObject()
                ? payload.getAsJsonObject("attr") : new JsonObject();
        for (Map.Entry<String, JsonElement> wanted : request.getAsJsonObject("attr").entrySet()) {
            if (!wanted.getValue().equals(attr.get(wanted.getKey()))) return false;
        }
        return true;
    }

    private static JsonObject message(String data, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("data", data);
        json.addProperty("message", message);
        return json;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: BackendServer PORT SDK_KEY [ACTIONS_JSON]");
            System.exit(2);
        }
        JsonArray actions = args.length > 2
                ? JsonParser.parseString(Files.readString(Paths.get(args[2]))).getAsJsonObject().getAsJsonArray("data")
                : new JsonArray();
        BackendServer server = new BackendServer(Integer.parseInt(args[0]), args[1], actions);
        System.out.println("[backend] serving " + server.baseUrl() + " with " + actions.size() + " actions");
    }
}
