// Part of the backend stand-in: the endpoints of the Petlog area (pet log-in, lost and found notices, owner
// details, dog wardens and the web pages), computed from the pets and wardens of stubs/server/petlog-seed.json
// and from what the app sends.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public final class Petlog {
    private static final String[] ANIMAL_KEYS = {"animal_name", "species_name", "breed_desc", "sex", "features", "colour",
            "chip_type", "microchip_number", "implant_date", "birth_year", "animal_dob", "neutered", "animal_id", "animal_deceased"};
    private static final String[] CONTACT_KEYS = {"type", "addr_source", "title_id", "gender", "initials", "forename", "surname",
            "addr1", "addr2", "addr3", "addr4", "county", "post_code", "country", "tel_day", "tel_evening", "tel_emergency",
            "tel_mobile", "tel_fax", "email_address", "temp_tel_no"};
    /** Form field of the update -> contact key. */
    private static final String[][] UPDATE_FIELDS = {{"title", "title_id"}, {"initials", "initials"}, {"forename", "forename"},
            {"surname", "surname"}, {"addr1", "addr1"}, {"addr2", "addr2"}, {"addr3", "addr3"}, {"addr4", "addr4"},
            {"county", "county"}, {"email", "email_address"}, {"post_code", "post_code"}, {"country", "country"},
            {"day", "tel_day"}, {"evening", "tel_evening"}, {"emergency", "tel_emergency"}, {"mobile", "tel_mobile"}};
    private static final String NO_PET = "No pet is registered with this Petlog id and microchip.";

    /** Pets by "petlogId:microchip". */
    static final Map<String, JsonObject> pets = new LinkedHashMap<>();
    static final List<JsonObject> wardens = new ArrayList<>();

    private Petlog() {
    }

    static void register() throws Exception {
        JsonObject seed = JsonParser.parseString(Files.readString(Path.of(System.getProperty("basedir", "."), "stubs/server/petlog-seed.json"))).getAsJsonObject();
        for (JsonElement p : seed.getAsJsonArray("pets")) {
            JsonObject o = p.getAsJsonObject();
            put(o.get("id").getAsInt(), o.get("chip").getAsLong(), o.get("premium").getAsString(), o.getAsJsonObject("animal"), o.getAsJsonObject("contact"));
        }
        for (JsonElement w : seed.getAsJsonArray("wardens")) {
            wardens.add(w.getAsJsonObject());
        }
        wardens.sort(Comparator.comparing((JsonObject w) -> w.get("county").getAsString()).thenComparing(w -> w.get("name").getAsString()));
        for (int i = 0; i < wardens.size(); i++) {
            wardens.get(i).addProperty("id", i + 1);
        }
        StubServer.route("GET", "/petlog", Petlog::login);
        StubServer.route("POST", "/petlog/lost", req -> notice(req, true));
        StubServer.route("POST", "/petlog/found", req -> notice(req, false));
        StubServer.route("PATCH", "/petlog", Petlog::update);
        StubServer.route("POST", "/petlog", req -> "PATCH".equals(req.header("X-HTTP-Method-Override")) ? update(req) : Resp.status(405));
        StubServer.route("GET", "/petlog/dog_wardens", Petlog::wardens);
        StubServer.route("GET", "/petlog/how_to_use", req -> page("How to use Petlog",
                "Log in with your pet's Petlog id and microchip number. If your pet goes missing, tell Petlog at once: "
                        + "your pet is flagged as lost, and you can share where it was lost and call the local dog warden. "
                        + "When your pet is home, recall the notice."));
        StubServer.route("GET", "/petlog/premium", req -> page("Petlog Premium",
                "Premium members can update their contact details from the app and get a lost pet alert to vets, "
                        + "rescues and wardens near the place where the pet was lost."));
    }

    /** Stores a pet (the tests' way to have a premium one); returns its animal id. */
    public static synchronized String put(int id, long chip, String premium, JsonObject animal, JsonObject contact) {
        JsonObject a = new JsonObject();
        JsonObject c = new JsonObject();
        for (String k : ANIMAL_KEYS) {
            a.addProperty(k, animal != null && animal.has(k) ? animal.get(k).getAsString() : "");
        }
        for (String k : CONTACT_KEYS) {
            c.addProperty(k, contact != null && contact.has(k) ? contact.get(k).getAsString() : "");
        }
        String key = id + ":" + chip;
        JsonObject old = pets.get(key);
        String animalId = old != null ? old.getAsJsonObject("animal").get("animal_id").getAsString() : String.valueOf(5001 + pets.size());
        a.addProperty("microchip_number", String.valueOf(chip));
        a.addProperty("animal_id", animalId);
        JsonObject pet = new JsonObject();
        pet.addProperty("premium", premium);
        pet.addProperty("lost", false);
        pet.add("animal", a);
        pet.add("contact", c);
        pets.put(key, pet);
        return animalId;
    }

    /** The stored pet, or null. */
    public static synchronized JsonObject pet(String id, String chip) {
        try {
            return pets.get(Integer.parseInt(id.trim()) + ":" + Long.parseLong(chip.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static MockResponse login(Req req) {
        JsonObject pet = pet(req.param("id"), req.param("chip"));
        if (pet == null) {
            return result("NOT FOUND", NO_PET);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", "FOUND");
        out.addProperty("additional_status", pet.get("lost").getAsBoolean() ? "LOST" : "");
        out.addProperty("premium", pet.get("premium").getAsString());
        out.addProperty("temp_tel_no", "");
        out.addProperty("tag_notes_present", "N");
        out.addProperty("product", "Y".equals(pet.get("premium").getAsString()) ? "Petlog Premium" : "Petlog");
        out.addProperty("ok_deceased", "N");
        out.addProperty("text", "");
        out.add("animal_details", pet.get("animal").deepCopy());
        JsonObject contacts = new JsonObject();
        contacts.add("contact", pet.get("contact").deepCopy());
        out.add("contacts", contacts);
        return Resp.json(out);
    }

    private static MockResponse notice(Req req, boolean lost) {
        JsonObject pet = pet(req.param("id"), req.param("chip"));
        if (pet == null) {
            return result("FAIL", NO_PET);
        }
        String name = pet.getAsJsonObject("animal").get("animal_name").getAsString();
        if (!lost && !pet.get("lost").getAsBoolean()) {
            return result("FAIL", name + " is not reported lost.");
        }
        pet.addProperty("lost", lost);
        pet.addProperty("notice_name", req.param("name"));
        pet.addProperty("notice_phone", req.param("phone"));
        if (!lost) {
            pet.addProperty("comments", req.param("comments"));
            return result("OK", "The lost notice for " + name + " is recalled. Welcome home, " + name + "!");
        }
        String where = req.param("location").isEmpty() ? req.param("lat") + ", " + req.param("lon") : req.param("location");
        pet.addProperty("location", req.param("location"));
        pet.addProperty("lat", req.param("lat"));
        pet.addProperty("lon", req.param("lon"));
        return result("OK", "Petlog has flagged " + name + " as lost near " + where + ". We will call "
                + req.param("name") + " on " + req.param("phone") + " as soon as " + name + " is found.");
    }

    private static MockResponse update(Req req) {
        JsonObject pet = pet(req.param("id"), req.param("chip"));
        if (pet == null) {
            return result("FAIL", NO_PET);
        }
        if (!"Y".equals(pet.get("premium").getAsString())) {
            return result("FAIL", "Updating your details needs Petlog Premium.");
        }
        String email = req.param("email").trim();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return result("FAIL", "Please enter a valid e-mail address.");
        }
        JsonObject contact = pet.getAsJsonObject("contact");
        for (String[] f : UPDATE_FIELDS) {
            if (req.form.containsKey(f[0])) {
                contact.addProperty(f[1], req.form.get(f[0]).trim());
            }
        }
        return result("OK", "Your details are updated.");
    }

    private static MockResponse wardens(Req req) {
        String q = req.param("q[name_or_county_cont]").trim().toLowerCase(Locale.ROOT);
        int page = Math.max(1, number(req.param("page"), 1));
        int per = Math.max(1, number(req.param("per"), 500));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject w : wardens) {
            if (w.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q) || w.get("county").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                hits.add(w);
            }
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(hits.size(), page * per); i++) {
            out.add(hits.get(i));
        }
        return Resp.json(out);
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static MockResponse result(String status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("text", text);
        return Resp.json(o);
    }

    private static MockResponse page(String title, String body) {
        return Resp.text("text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + body + "</p></body></html>");
    }
}
