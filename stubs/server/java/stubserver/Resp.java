// Part of the backend stand-in: builds the answers.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public final class Resp {
    private static final Gson GSON = new Gson();

    private Resp() {
    }

    public static MockResponse json(JsonElement body) {
        return json(200, GSON.toJson(body));
    }

    public static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    /** A JSON:API answer. */
    public static MockResponse api(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/vnd.api+json").setBody(body == null ? "" : GSON.toJson(body));
    }

    public static MockResponse text(String type, String body) {
        return new MockResponse().setHeader("Content-Type", type).setBody(body);
    }

    public static MockResponse bytes(String type, byte[] body) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(body));
    }

    public static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }
}
