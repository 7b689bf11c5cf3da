// Stand-in for the loyalty back end (the real server can't be had): a small working replacement,
// written from the SDK's calls. JDK HttpServer + Gson; state lives in memory, seeded from data.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * How to add endpoints:
 * 1. Write a class in this package implementing EndpointGroup; in register(server) add routes:
 *    server.get("api/things", req -> Page.of(req, req.store.rows("things"), "things", 10));
 *    server.post("api/things/{id}/claim", req -> { JsonObject m = req.member(); ... return data; });
 *    Paths have no leading slash; {name} segments are read with req.pathVar / req.pathId.
 *    A handler returns the envelope's "data" (JsonElement or any object; null = {}) and throws
 *    ApiError (badToken, notFound, invalid, conflict ...) to fail.
 * 2. Register it with one line in register() below.
 * 3. Seed data: add a top-level key to stubs/server/data.json; read it with req.store.list/rows/
 *    section/find("key"). Rows owned by a member carry "member_id" (req.store.rowsOf). Points go
 *    through req.store.addActivity(member, metric, amount, ...), which updates balance + history.
 */
public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.parts = split(path);
            this.handler = handler;
        }
    }

    public final Store store;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    /** One line per endpoint group. */
    private void register() {
        group(new AuthEndpoints());
        group(new InfoEndpoints());
        group(new MemberEndpoints());
        group(new EngagementEndpoints());
        group(new ChallengesApi());
        group(new OffersApi());
        group(new RewardsApi());
        group(new PlacesApi());
        group(new ContentApi());
        group(new ProfileApi());
    }

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        register();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
    }

    /** Starts on 127.0.0.1:port with fresh state from the seed file. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port, Store.load(dataFile()));
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub loyalty server listening on http://127.0.0.1:" + s.port() + "/");
    }

    /** stubs/server/data.json, or the file named by the system property stubserver.data. */
    static Path dataFile() {
        return Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"));
    }

    public void group(EndpointGroup g) { g.register(this); }

    public void get(String path, Handler h) { routes.add(new Route("GET", path, h)); }

    public void post(String path, Handler h) { routes.add(new Route("POST", path, h)); }

    public void put(String path, Handler h) { routes.add(new Route("PUT", path, h)); }

    public void delete(String path, Handler h) { routes.add(new Route("DELETE", path, h)); }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = String.join("/", split(ex.getRequestURI().getPath()));
        int status = 200;
        JsonObject body = new JsonObject();
        try {
            Request req = new Request(ex, path, store);
            Route route = match(req);
            if (route == null) throw ApiError.notFound(req.method + " " + path);
            Object data = route.handler.handle(req);
            body.addProperty("success", true);
            body.add("data", data == null ? new JsonObject()
                    : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        } catch (ApiError e) {
            status = e.status;
            body.addProperty("success", false);
            body.addProperty("message", e.getMessage());
            body.addProperty("code", e.code);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body.addProperty("success", false);
            body.addProperty("message", "Server error: " + e);
            body.addProperty("code", 5000);
        }
        byte[] out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The route for the method and path; literal segments beat {var} ones. */
    private Route match(Request req) {
        String[] parts = split(req.path);
        Route best = null;
        int bestVars = Integer.MAX_VALUE;
        for (Route r : routes) {
            if (!r.method.equals(req.method) || r.parts.length != parts.length) continue;
            int vars = 0;
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                if (r.parts[i].startsWith("{")) vars++;
                else ok = r.parts[i].equals(parts[i]);
            }
            if (ok && vars < bestVars) {
                best = r;
                bestVars = vars;
            }
        }
        if (best != null) {
            for (int i = 0; i < parts.length; i++) {
                if (best.parts[i].startsWith("{")) req.pathVars.put(best.parts[i].substring(1, best.parts[i].length() - 1), parts[i]);
            }
        }
        return best;
    }

    private static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }
}
