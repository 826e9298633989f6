// Part of the backend stand-in: the endpoints of the Suggest area (activity types, the signed photo upload,
// place suggestions) and the check-ins at dog areas.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;

/**
 * Answers the Suggest routes from memory. register loads and sorts the activity types from a JSON
 * seed file before adding its routes. file_upload_urls hands out a pending key with a signed
 * policy that a later /upload/ must present, and a suggestion may name a file_key only once that
 * upload has stored the file under it. Check-ins keep at most one open area per dog, and an area
 * is found within RADIUS_M of the user's position.
 */
public final class Suggest {

    /** Activity types by id, sorted by name. */
    public static final Map<String, String> types = new LinkedHashMap<>();
    /** Open check-ins: dog id to area id. */
    public static final Map<String, String> checkins = new LinkedHashMap<>();
    /** Stored suggestions (JSON:API attributes plus "id" and "user_id"). */
    public static final List<JsonObject> suggestions = new ArrayList<>();
    /** Upload keys handed out by file_upload_urls and not yet used. */
    static final Map<String, String> pendingKeys = new LinkedHashMap<>();
    static final double RADIUS_M = 1000;
    private static final byte[] SECRET = Store.newToken().getBytes(StandardCharsets.UTF_8);

    private Suggest() {
    }

    static void register() {
        seed();
        StubServer.route("GET", "/*/api/v2/activity_types", Suggest::activityTypes);
        StubServer.route("POST", "/*/api/v2/file_upload_urls", Suggest::uploadUrl);
        StubServer.route("POST", "/upload/", Suggest::upload);
        StubServer.route("POST", "/*/api/v2/activity_suggestions", Suggest::suggestion);
        StubServer.route("POST", "/bauwow/bwMyAreas_find_checkin.php", Suggest::findCheckin);
        StubServer.route("POST", "/bauwow/bwMyAreas_checkin.php", Suggest::checkin);
        StubServer.route("POST", "/bauwow/bwMyAreas_checkout.php", Suggest::checkout);
    }

    private static void seed() {
        try {
            JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/suggest-seed.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> names = new ArrayList<>();
            s.getAsJsonArray("activity_types").forEach(e -> names.add(e.getAsString()));
            names.sort(String::compareTo);
            for (int i = 0; i < names.size(); i++) {
                types.put(String.valueOf(i + 1), names.get(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/suggest-seed.json", e);
        }
    }

    // ---- JSON:API ----

    private static MockResponse apiError(int code, String detail) {
        JsonObject error = new JsonObject();
        error.addProperty("detail", detail);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject o = new JsonObject();
        o.add("errors", errors);
        return Resp.api(code, o);
    }

    private static MockResponse activityTypes(Req req) {
        if (Store.apiUser(req) == null) {
            return apiError(401, "Please log in again");
        }
        int number = Math.max(1, parseInt(req.query.get("page[number]"), 1));
        int size = Math.max(1, parseInt(req.query.get("page[size]"), 30));
        List<String> ids = new ArrayList<>(types.keySet());
        JsonArray data = new JsonArray();
        for (int i = (number - 1) * size; i < Math.min(ids.size(), number * size); i++) {
            JsonObject attributes = new JsonObject();
            attributes.addProperty("name", types.get(ids.get(i)));
            JsonObject item = new JsonObject();
            item.addProperty("id", ids.get(i));
            item.addProperty("type", "activity_types");
            item.add("attributes", attributes);
            data.add(item);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("total", ids.size());
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("meta", meta);
        return Resp.api(200, o);
    }

    private static MockResponse uploadUrl(Req req) throws Exception {
        Store.User u = Store.apiUser(req);
        if (u == null) {
            return apiError(401, "Please log in again");
        }
        String key = "suggestion-" + Store.newToken();
        pendingKeys.put(key, u.id);
        Instant now = Instant.now();
        String date = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC).format(now);
        JsonObject policy = new JsonObject();
        policy.addProperty("expiration", now.plusSeconds(3600).toString());
        policy.addProperty("key", key);
        String encoded = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject fields = new JsonObject();
        fields.addProperty("key", key);
        fields.addProperty("x-amz-credential", u.id + "/" + date.substring(0, 8) + "/local/s3/aws4_request");
        fields.addProperty("x-amz-algorithm", "AWS4-HMAC-SHA256");
        fields.addProperty("x-amz-date", date);
        fields.addProperty("policy", encoded);
        fields.addProperty("x-amz-signature", sign(encoded));
        fields.addProperty("success_action_status", "201");
        JsonObject attributes = new JsonObject();
        attributes.addProperty("url", StubServerUrls.base() + "/upload/");
        attributes.add("fields", fields);
        JsonObject data = new JsonObject();
        data.addProperty("type", "file_upload_urls");
        data.add("attributes", attributes);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return Resp.api(201, o);
    }

    /**
     * Unlike S3's Signature Version 4, which signs with a key derived from the secret, date,
     * region and service, this stub signs with a plain HMAC-SHA256 of the encoded policy under a
     * random secret made once per run.
     */
    private static String sign(String policy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(policy.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static MockResponse xmlError(int code, String message) {
        return Resp.text("application/xml", "<Error><Code>AccessDenied</Code><Message>" + message + "</Message></Error>")
                .setResponseCode(code);
    }

    /** The signed multipart upload: keeps the file under its key and answers S3's PostResponse XML. */
    private static MockResponse upload(Req req) throws Exception {
        String key = req.param("key");
        String policy = req.param("policy");
        byte[] file = req.files.get("file");
        if (Store.apiUser(req) == null || !pendingKeys.containsKey(key) || !sign(policy).equals(req.param("x-amz-signature"))) {
            return xmlError(403, "Invalid key, policy or signature");
        }
        JsonObject signed = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!key.equals(signed.get("key").getAsString()) || Instant.parse(signed.get("expiration").getAsString()).isBefore(Instant.now())) {
            return xmlError(403, "Policy expired or not for this key");
        }
        if (file == null || file.length == 0) {
            return xmlError(400, "No file");
        }
        pendingKeys.remove(key);
        Store.files.put(key, file);
        // S3 sends an empty body for 200 as for 204, and sends the PostResponse XML only for 201;
        // this stub also sends the XML for 200. Its ETag is the file's length, where S3 gives a
        // tag derived from the content.
        int status = parseInt(req.param("success_action_status"), 204);
        if (status != 200 && status != 201) {
            return Resp.status(204);
        }
        return Resp.text("application/xml", "<PostResponse><Location>" + StubServerUrls.base() + "/files/" + key
                + "</Location><Bucket>suggestions</Bucket><Key>" + key + "</Key><ETag>\"" + file.length + "\"</ETag></PostResponse>")
                .setResponseCode(status);
    }

    private static MockResponse suggestion(Req req) {
        Store.User u = Store.apiUser(req);
        if (u == null) {
            return apiError(401, "Please log in again");
        }
        JsonObject a = req.attributes();
        String name = string(a, "name");
        String type = string(a, "activity_type_id");
        String fileKey = string(a, "file_key");
        if (name.trim().isEmpty() || string(a, "address").trim().isEmpty()) {
            return apiError(422, "Name and address can't be blank");
        }
        if (!types.containsKey(type)) {
            return apiError(422, "Please choose a category");
        }
        if (!fileKey.isEmpty() && !Store.files.containsKey(fileKey)) {
            return apiError(422, "The photo was not uploaded");
        }
        JsonObject stored = a.deepCopy();
        stored.addProperty("id", String.valueOf(suggestions.size() + 1));
        stored.addProperty("user_id", u.id);
        suggestions.add(stored);
        JsonObject data = new JsonObject();
        data.addProperty("id", stored.get("id").getAsString());
        data.addProperty("type", "activity_suggestions");
        data.add("attributes", a);
        JsonObject meta = new JsonObject();
        meta.addProperty("detail", "Thank you! Our team will review \"" + name.trim() + "\" (" + types.get(type) + ")"
                + (a.has("request_to_manage") && a.get("request_to_manage").getAsBoolean() ? " and your request to manage it." : "."));
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("meta", meta);
        return Resp.api(201, o);
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ---- check-ins at the dog areas (places of category 15) ----

    private static MockResponse answer(String code, Places.Place a) {
        JsonObject o = new JsonObject();
        o.addProperty("success", code);
        o.addProperty("id", a.id);
        o.addProperty("title", a.title);
        return Resp.json(o);
    }

    /** The dog of a logged-in user, or null. */
    private static Store.Dog dog(Req req) {
        return Store.ownDog(Store.formUser(req), req.param("dogid"));
    }

    /** A dog area by id, or null. */
    private static Places.Place area(String id) {
        Places.Place p = Places.places.get(id);
        return p != null && p.category.equals("15") ? p : null;
    }

    private static MockResponse findCheckin(Req req) {
        Store.Dog d = dog(req);
        if (d == null) {
            return Core.fail("400", "Try to login again");
        }
        double lat = Double.parseDouble(req.param("userlat"));
        double lon = Double.parseDouble(req.param("userlon"));
        Places.Place found = null;
        double best = RADIUS_M;
        for (Places.Place a : Places.places.values()) {
            double m = distance(lat, lon, a.lat, a.lon);
            boolean asked = req.param("activity_id").isEmpty() || req.param("activity_id").equals(a.id);
            if (asked && a.category.equals("15") && m <= best) {
                best = m;
                found = a;
            }
        }
        if (found == null) {
            return Core.fail("102", "There is no dog area here");
        }
        return answer(found.id.equals(checkins.get(d.id)) ? "125" : "101", found);
    }

    private static MockResponse checkin(Req req) {
        Store.Dog d = dog(req);
        if (d == null) {
            return Core.fail("400", "Try to login again");
        }
        Places.Place a = area(req.param("activity_id"));
        String open = checkins.get(d.id);
        if (a == null) {
            return Core.fail("102", "Unknown area");
        }
        if (open != null && !open.equals(a.id)) {
            return answer("125", area(open));
        }
        checkins.put(d.id, a.id);
        return answer("101", a);
    }

    private static MockResponse checkout(Req req) {
        Store.Dog d = dog(req);
        if (d == null) {
            return Core.fail("400", "Try to login again");
        }
        if (!req.param("activity_id").equals(checkins.get(d.id))) {
            return Core.fail("102", "Your dog is not checked in here");
        }
        checkins.remove(d.id);
        return answer("101", area(req.param("activity_id")));
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
