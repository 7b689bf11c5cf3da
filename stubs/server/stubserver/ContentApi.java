// Stand-in for the loyalty back end (the real server can't be had): CMS content pages, content tokens, static files.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static stubserver.Store.str;

/**
 * api/content_pages (list, one by name or id), api/content_tokens, api/static_files. Content
 * pages are read before login too: a live access token or the client pair will do. A page's url
 * is a data: URL of its seed "body" (HTML), so a web view shows it without another server.
 */
public class ContentApi implements EndpointGroup {

    @Override
    public void register(StubServer s) {
        s.get("api/content_pages", req -> {
            tokenOrClient(req);
            List<JsonObject> pages = new ArrayList<>();
            for (JsonObject p : req.store.rows("content_pages")) pages.add(page(p));
            return Page.of(req, pages, "content_pages", 25);
        });
        s.get("api/content_pages/{name}", req -> {
            tokenOrClient(req);
            String key = req.pathVar("name");
            for (JsonObject p : req.store.rows("content_pages")) {
                if (key.equals(str(p, "name")) || key.equals(str(p, "id"))) return page(p);
            }
            throw ApiError.notFound("content page");
        });
        s.get("api/content_tokens", req -> {
            req.member();
            JsonObject out = new JsonObject();
            req.store.section("content_tokens").entrySet().forEach(e -> {
                JsonObject t = new JsonObject();
                t.add("value", e.getValue().deepCopy());
                out.add(e.getKey(), t);
            });
            return out;
        });
        s.get("api/static_files", req -> {
            req.member();
            return Page.of(req, req.store.rows("static_files"), "static_files", 25);
        });
    }

    private static void tokenOrClient(Request req) {
        if (req.store.memberForToken(req.param("access_token")) == null) req.requireClient();
    }

    private static JsonObject page(JsonObject p) {
        JsonObject v = p.deepCopy();
        v.remove("body");
        String body = str(p, "body") == null ? "" : str(p, "body");
        v.addProperty("url", "data:text/html;charset=utf-8;base64,"
                + Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8)));
        return v;
    }
}
