// Part of the backend stand-in: one request, with its query, form or multipart fields, files and JSON body.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

public final class Req {
    public final String method;
    public final String path;
    public final String[] segments;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final byte[] body;
    private final RecordedRequest request;

    Req(RecordedRequest request) {
        this.request = request;
        this.method = request.getMethod();
        String target = request.getPath();
        int q = target.indexOf('?');
        this.path = q < 0 ? target : target.substring(0, q);
        this.segments = path.split("/");
        if (q >= 0) {
            parseUrlEncoded(target.substring(q + 1), query);
        }
        this.body = request.getBody().readByteArray();
        String type = header("Content-Type");
        if (type == null) {
            type = "";
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        } else if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, form, files);
        }
    }

    public String header(String name) {
        return request.getHeader(name);
    }

    /** A form field, else a query parameter, else "". */
    public String param(String name) {
        String v = form.get(name);
        if (v == null) {
            v = query.get(name);
        }
        return v == null ? "" : v;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public JsonObject json() {
        JsonElement e = JsonParser.parseString(text());
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The attributes of a JSON:API body {"data":{"attributes":{...}}}. */
    public JsonObject attributes() {
        JsonObject data = json().getAsJsonObject("data");
        return data != null && data.has("attributes") ? data.getAsJsonObject("attributes") : new JsonObject();
    }

    static void parseUrlEncoded(String s, Map<String, String> out) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
