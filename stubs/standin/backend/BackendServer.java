/*
 * Stand-in for the app's backend REST server, which can't be had here (see README, "Stand-ins").
 * A small working replacement: an HTTP server on 127.0.0.1 at a free port, its state in memory,
 * seeded from seed.json beside this file. Each route computes its reply from that state and from
 * what earlier calls stored; nothing is a fixed reply. Route groups (AccountRoutes, StationRoutes,
 * ...) register their paths in register() below. Errors come back as {"Message": "..."} with a 4xx.
 * Runs and tests start it with BackendServer.start() and point the app at url() through
 * Constants.BASE_URL.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** Answers one request: the returned object is sent as JSON with 200 (null: empty 200). */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** Thrown by a handler to answer {"Message": message} with the given status. */
    public static final class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request as a handler sees it. */
    public static final class Request {
        public final String method, path;
        public final Matcher match;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] bytes;
        /** The signed-in user (from the bearer token); null on open routes. */
        public JsonObject user;

        Request(String method, String path, Matcher match, Map<String, String> query,
                Map<String, List<String>> headers, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.match = match;
            this.query = query;
            this.headers = headers;
            this.bytes = bytes;
        }

        public String group(int i) {
            return match.group(i);
        }

        public String query(String name) {
            return query.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return null;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        /** The JSON body as an object ({} when empty or not an object). */
        public JsonObject json() {
            JsonElement e = text().isEmpty() ? null : JsonParser.parseString(text());
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, Pattern pattern, boolean open, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.open = open;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new Gson();

    /** The in-memory state: one JSON array per collection, seeded from seed.json. */
    public final JsonObject db;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;

    private BackendServer() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        register();
    }

    /** Each route group adds its paths here. */
    private void register() {
        SaleRoutes.register(this);
        AccountRoutes.register(this);
        StationRoutes.register(this);
        FleetRoutes.register(this);
        OfficeRoutes.register(this);
        AdminRoutes.register(this);
    }

    /** Starts a server with fresh state on 127.0.0.1 at a free port. */
    public static BackendServer start() {
        try {
            BackendServer s = new BackendServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.createContext("/", s::serve);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The base URL the app is pointed at, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a route; the regex must match the whole path (case-insensitive); open routes need no token. */
    public void route(String method, String regex, boolean open, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex, Pattern.CASE_INSENSITIVE), open, handler));
    }

    /** A collection of the state (created empty when missing). */
    public JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The first row of a collection whose field equals the value (case-insensitive), or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    /** All rows of a collection whose field equals the value (case-insensitive). */
    public JsonArray where(String table, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equalsIgnoreCase(value)) out.add(o);
        }
        return out;
    }

    /** Issues a token for the user; later calls carry it as "Bearer token". */
    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String body = "";
        try {
            String path = ex.getRequestURI().getPath();
            Route route = null;
            Matcher m = null;
            for (Route r : routes) {
                Matcher mm = r.pattern.matcher(path);
                if (r.method.equalsIgnoreCase(ex.getRequestMethod()) && mm.matches()) {
                    route = r;
                    m = mm;
                    break;
                }
            }
            if (route == null) throw new Failure(404, "No HTTP resource was found that matches the request URI '" + path + "'.");
            Request req = new Request(ex.getRequestMethod(), path, m, query(ex.getRequestURI().getRawQuery()),
                    ex.getRequestHeaders(), readAll(ex.getRequestBody()));
            if (!route.open) {
                String auth = req.header("Authorization");
                req.user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
                if (req.user == null) throw new Failure(401, "Authorization has been denied for this request.");
            }
            synchronized (this) {
                Object out = route.handler.handle(req);
                body = out == null ? "" : out instanceof String ? (String) out : GSON.toJson(out);
            }
        } catch (Failure f) {
            code = f.code;
            JsonObject err = new JsonObject();
            err.addProperty("Message", f.getMessage());
            body = err.toString();
        } catch (Exception e) {
            code = 500;
            JsonObject err = new JsonObject();
            err.addProperty("Message", "An error has occurred: " + e);
            body = err.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
