// Part of the backend stand-in: the endpoints of the LostFound area (lost and found reports, SOS, posters).
package stubserver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public final class LostFound {
    static final double NEARBY_KM = 50;
    static final String BASE = "/calvavex/lost_found_reports";

    public static final class Report {
        public String id, userId, dogId = "", name = "", breed = "", gender = "", photo = "";
        public String lastSeenAt = "", foundAt = "", message = "", email = "", phone = "", country = "", address = "";
        public double lat, lon;
        public String state = "open";
        public String poster = "";
        public final List<String> sos = new ArrayList<>();
    }

    public static final Map<String, Report> reports = new LinkedHashMap<>();

    private LostFound() {
    }

    static void register() {
        StubServer.route("POST", BASE + ".json", LostFound::create);
        StubServer.route("GET", BASE + "/lost.json", req -> list(req, true));
        StubServer.route("GET", BASE + "/found.json", req -> list(req, false));
        StubServer.route("GET", BASE + "/*", LostFound::show);
        StubServer.route("POST", BASE + "/*/reunited.json", req -> close(req, "reunited"));
        StubServer.route("POST", BASE + "/*/remove.json", req -> close(req, "removed"));
        StubServer.route("POST", BASE + "/*/sos.json", LostFound::sos);
        StubServer.route("GET", BASE + "/*/poster.json", LostFound::poster);
    }

    static MockResponse errors(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("errors", text);
        return Resp.json(o);
    }

    private static String field(Req req, String name) {
        return req.param("lost_found_report[" + name + "]").trim();
    }

    private static MockResponse create(Req req) {
        Store.User u = Store.formUser(req);
        if (u == null) {
            return errors("Please log in again");
        }
        Report r = new Report();
        r.userId = u.id;
        r.lastSeenAt = field(req, "last_seen_at");
        r.foundAt = field(req, "found_at");
        r.message = field(req, "message");
        r.email = field(req, "contact_attributes[email]");
        r.phone = field(req, "contact_attributes[phone]");
        r.country = field(req, "contact_attributes[country]");
        r.address = field(req, "contact_attributes[display_address]");
        r.lat = number(field(req, "contact_attributes[latitude]"));
        r.lon = number(field(req, "contact_attributes[longitude]"));
        Store.Dog dog = null;
        String dogId = field(req, "dog_id");
        if (!dogId.isEmpty()) {
            dog = Store.ownDog(u, dogId);
            if (dog == null) {
                return errors("This dog is not yours");
            }
            if (!dog.lostId.isEmpty() && reports.containsKey(dog.lostId) && reports.get(dog.lostId).state.equals("open")) {
                return errors("This dog is already reported lost");
            }
            r.dogId = dog.id;
            r.name = dog.name;
            r.breed = dog.breed;
            r.gender = dog.gender;
            r.photo = dog.photo;
        } else {
            r.name = field(req, "dog_attributes[name]");
            r.breed = field(req, "dog_attributes[breed]");
            r.gender = field(req, "dog_attributes[gender]");
            byte[] file = req.files.get("lost_found_report[dog_attributes[thumbnail_attributes[file]]]");
            if (r.name.isEmpty() || file == null || file.length == 0) {
                return errors("A name and a photo of the dog are required");
            }
            r.photo = Store.saveFile(file, "jpg");
        }
        if (r.lastSeenAt.isEmpty() == r.foundAt.isEmpty()) {
            return errors("Give either the date last seen or the date found");
        }
        if (r.message.isEmpty() || r.address.isEmpty()) {
            return errors("A message and a place are required");
        }
        if (r.email.isEmpty() && r.phone.isEmpty()) {
            return errors("Please add email or phone");
        }
        r.id = Store.nextId();
        reports.put(r.id, r);
        if (dog != null) {
            dog.lostId = r.id;
        }
        return Resp.json(full(r));
    }

    private static MockResponse list(Req req, boolean lost) {
        if (Store.formUser(req) == null) {
            return errors("Please log in again");
        }
        double lat = number(req.param("latitude")), lon = number(req.param("longitude"));
        boolean nearby = "true".equals(req.param("nearby"));
        List<Report> hits = new ArrayList<>();
        for (Report r : reports.values()) {
            if (r.state.equals("open") && r.lastSeenAt.isEmpty() != lost
                    && (!nearby || km(lat, lon, r.lat, r.lon) <= NEARBY_KM)
                    && has(r.name, req.param("q[dog_name_cont]")) && has(r.breed, req.param("q[dog_breed_cont]"))
                    && has(r.address, req.param("q[contact_display_address_cont]"))) {
                hits.add(r);
            }
        }
        hits.sort(Comparator.comparingDouble(r -> km(lat, lon, r.lat, r.lon)));
        int per = (int) Math.max(1, number(req.param("per").isEmpty() ? "24" : req.param("per")));
        int page = (int) Math.max(1, number(req.param("page").isEmpty() ? "1" : req.param("page")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(hits.size(), page * per); i++) {
            Report r = hits.get(i);
            JsonObject o = head(r);
            o.addProperty("distance", String.format(Locale.US, "%.1f km", km(lat, lon, r.lat, r.lon)));
            out.add(o);
        }
        return Resp.json(out);
    }

    /** Blank filters (the search screens send " ") match everything; others match case-insensitively. */
    private static boolean has(String value, String filter) {
        String f = filter.trim().toLowerCase(Locale.ROOT);
        return f.isEmpty() || value.toLowerCase(Locale.ROOT).contains(f);
    }

    private static Report find(Req req) {
        return reports.get(req.segments[3].replace(".json", ""));
    }

    private static MockResponse show(Req req) {
        if (Store.formUser(req) == null) {
            return errors("Please log in again");
        }
        Report r = find(req);
        return r == null || r.state.equals("removed") ? errors("This report does not exist") : Resp.json(full(r));
    }

    private static MockResponse close(Req req, String state) {
        Store.User u = Store.formUser(req);
        Report r = find(req);
        if (u == null || r == null || !r.userId.equals(u.id)) {
            return errors("Only the owner of this report can change it");
        }
        if (!r.state.equals("open")) {
            return errors("This report is already closed");
        }
        r.state = state;
        Store.Dog dog = Store.dogs.get(r.dogId);
        if (dog != null && r.id.equals(dog.lostId)) {
            dog.lostId = "";
        }
        return Resp.json(full(r));
    }

    private static MockResponse sos(Req req) {
        Store.User u = Store.formUser(req);
        Report r = find(req);
        if (u == null || r == null || !r.userId.equals(u.id) || !r.state.equals("open")) {
            return errors("There is no active lost report of yours");
        }
        boolean community = "true".equals(req.param("nearby"));
        int reached = 0;
        for (Store.User other : Store.users.values()) {
            if (other.id.equals(u.id)) {
                continue;
            }
            for (String d : other.dogIds) {
                Store.Dog dog = Store.dogs.get(d);
                if (community && dog != null && km(r.lat, r.lon, dog.lat, dog.lon) <= NEARBY_KM) {
                    reached++;
                    break;
                }
            }
        }
        r.sos.add(community ? "community" : "pack");
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("nearby", String.valueOf(community));
        o.addProperty("sent", r.sos.size());
        o.addProperty("reached", reached);
        return Resp.json(o);
    }

    private static MockResponse poster(Req req) {
        if (Store.formUser(req) == null) {
            return errors("Please log in again");
        }
        Report r = find(req);
        if (r == null || !r.state.equals("open")) {
            return errors("This report does not exist");
        }
        if (r.poster.isEmpty()) {
            r.poster = Store.saveFile(drawPoster(r), "png");
        }
        JsonObject o = new JsonObject();
        o.addProperty("poster_image", r.poster);
        return Resp.json(o);
    }

    /** The poster: a coloured band saying LOST or FOUND, the report's photo, then the dog and how to call. */
    static byte[] drawPoster(Report r) {
        boolean lost = !r.lastSeenAt.isEmpty();
        Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(lost ? Color.rgb(200, 30, 30) : Color.rgb(30, 140, 60));
        c.drawRect(0, 0, 600, 120, p);
        p.setColor(Color.WHITE);
        p.setTextSize(72);
        p.setTextAlign(Paint.Align.CENTER);
        c.drawText(lost ? "LOST" : "FOUND", 300, 90, p);
        byte[] photo = photoBytes(r.photo);
        Bitmap dog = photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length);
        if (dog != null) {
            float s = Math.min(440f / dog.getWidth(), 400f / dog.getHeight());
            float w = dog.getWidth() * s, h = dog.getHeight() * s;
            c.drawBitmap(dog, null, new RectF(300 - w / 2, 140, 300 + w / 2, 140 + h), null);
        }
        p.setColor(Color.BLACK);
        p.setTextSize(44);
        c.drawText(r.name, 300, 600, p);
        p.setTextSize(24);
        String[] lines = {r.breed + (r.gender.isEmpty() ? "" : ", " + r.gender), (lost ? "Last seen " : "Found ") + (lost ? r.lastSeenAt : r.foundAt),
                r.address, r.phone.isEmpty() ? r.email : r.phone};
        for (int i = 0; i < lines.length; i++) {
            c.drawText(lines[i], 300, 645 + 36 * i, p);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] photoBytes(String url) {
        int i = url.indexOf("/files/");
        return i < 0 ? null : Store.files.get(url.substring(i + 7));
    }

    private static JsonObject head(Report r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("last_seen_at", r.lastSeenAt);
        o.addProperty("found_at", r.foundAt);
        JsonObject dog = new JsonObject();
        dog.addProperty("name", r.name);
        dog.addProperty("thumbnail", r.photo);
        o.add("dog", dog);
        return o;
    }

    private static JsonObject full(Report r) {
        JsonObject o = head(r);
        o.addProperty("message", r.message);
        o.addProperty("state", r.state);
        JsonObject dog = o.getAsJsonObject("dog");
        dog.addProperty("breed", r.breed);
        dog.addProperty("gender", r.gender);
        dog.addProperty("background", r.photo);
        JsonObject contact = new JsonObject();
        contact.addProperty("phone", r.phone);
        contact.addProperty("email", r.email);
        contact.addProperty("country", r.country);
        contact.addProperty("display_address", r.address);
        contact.addProperty("latitude", String.valueOf(r.lat));
        contact.addProperty("longitude", String.valueOf(r.lon));
        o.add("contact", contact);
        JsonObject poster = new JsonObject();
        poster.addProperty("image", r.poster);
        poster.addProperty("pdf", "");
        o.add("poster", poster);
        JsonObject user = new JsonObject();
        user.addProperty("id", r.userId);
        o.add("user", user);
        return o;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
