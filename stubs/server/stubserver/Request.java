// Stand-in for the loyalty back end (the real server can't be had): one parsed request.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Query, form (url-encoded) and multipart parameters, path variables, and the caller's member. */
public class Request {

    /** A multipart file part. */
    public static class Part {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String path;
    public final Store store;
    final Map<String, List<String>> query = new LinkedHashMap<>();
    final Map<String, List<String>> form = new LinkedHashMap<>();
    final Map<String, Part> files = new HashMap<>();
    final Map<String, String> pathVars = new HashMap<>();

    Request(HttpExchange ex, String path, Store store) throws IOException {
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = path;
        this.store = store;
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type);
        } else if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        } else if (type.toLowerCase().startsWith("application/json") && body.length > 0) {
            json = com.google.gson.JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }
    }

    private com.google.gson.JsonElement json;

    /** A JSON body's top-level object, or null. */
    public JsonObject json() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
    }

    /** A form/multipart field, else the query parameter of that name; null if absent. */
    public String param(String name) {
        List<String> v = params(name);
        return v.isEmpty() ? null : v.get(0);
    }

    /** Every value of a repeated field (e.g. "domain[]"), form first, then query; empty if absent. */
    public List<String> params(String name) {
        List<String> v = new ArrayList<>(form.getOrDefault(name, List.of()));
        v.addAll(query.getOrDefault(name, List.of()));
        return v;
    }

    public String query(String name) {
        List<String> v = query.get(name);
        return v == null ? null : v.get(0);
    }

    /** The value of {name} in the route's path. */
    public String pathVar(String name) { return pathVars.get(name); }

    /** The path variable as an int; 404 if it is not a number. */
    public int pathId(String name) {
        try {
            return Integer.parseInt(pathVars.get(name));
        } catch (NumberFormatException e) {
            throw ApiError.notFound(name);
        }
    }

    /** A non-blank parameter, else 4022 "<name> is required". */
    public String require(String name) {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) throw ApiError.invalid(name + " is required");
        return v.trim();
    }

    public boolean has(String name) {
        String v = param(name);
        return v != null && !v.isEmpty();
    }

    public int intParam(String name, int def) {
        try {
            return has(name) ? Integer.parseInt(param(name).trim()) : def;
        } catch (NumberFormatException e) {
            throw ApiError.invalid(name + " must be a number");
        }
    }

    public double doubleParam(String name, double def) {
        try {
            return has(name) ? Double.parseDouble(param(name).trim()) : def;
        } catch (NumberFormatException e) {
            throw ApiError.invalid(name + " must be a number");
        }
    }

    public boolean boolParam(String name, boolean def) {
        return has(name) ? Boolean.parseBoolean(param(name).trim()) || "1".equals(param(name).trim()) : def;
    }

    /** The first value of every form/multipart text field and query parameter (form wins). */
    public Map<String, String> params() {
        Map<String, String> all = new LinkedHashMap<>();
        query.forEach((k, v) -> all.put(k, v.get(0)));
        form.forEach((k, v) -> all.put(k, v.get(0)));
        return all;
    }

    /** A multipart file part, or null. */
    public Part file(String name) { return files.get(name); }

    /** The member whose access_token this request carries; else 401 code 4002. */
    public JsonObject member() {
        JsonObject m = store.memberForToken(param("access_token"));
        if (m == null) throw ApiError.badToken();
        return m;
    }

    /** Checks client_id + client_secret against the seed's client pair; else 401 code 4001. */
    public void requireClient() {
        if (!store.isClient(param("client_id"), param("client_secret"))) throw ApiError.badClient();
    }

    private static void parseUrlEncoded(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private void parseMultipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps bytes 1:1, so offsets in the string are offsets in the body.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + delim, headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = all.substring(start, headEnd);
            byte[] content = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerAttr(head, "name");
            String filename = headerAttr(head, "filename");
            if (name != null) {
                if (filename != null) {
                    String ct = null;
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) ct = line.substring(13).trim();
                    }
                    files.put(name, new Part(filename, ct, content));
                } else {
                    form.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String headerAttr(String head, String attr) {
        for (String piece : head.split(";|\r\n")) {
            piece = piece.trim();
            if (piece.startsWith(attr + "=")) return piece.substring(attr.length() + 1).replace("\"", "");
        }
        return null;
    }
}
