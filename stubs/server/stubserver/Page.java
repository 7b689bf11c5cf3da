// Stand-in for the loyalty back end (the real server can't be had): list paging.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/** Pages a list by the request's page (1-based) and per_page. */
public final class Page {
    private Page() {}

    /**
     * {"<key>": [the page's items], "total_entries", "total_pages", "current_page", "per_page"}.
     * Items are deep-copied as given.
     */
    public static JsonObject of(Request req, List<? extends JsonElement> items, String key, int defaultPerPage) {
        int perPage = Math.max(1, req.intParam("per_page", defaultPerPage));
        int page = Math.max(1, req.intParam("page", 1));
        int total = items.size();
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) {
            out.add(items.get(i).deepCopy());
        }
        JsonObject o = new JsonObject();
        o.add(key, out);
        o.addProperty("total_entries", total);
        o.addProperty("total_pages", (total + perPage - 1) / perPage);
        o.addProperty("current_page", page);
        o.addProperty("per_page", perPage);
        return o;
    }
}
