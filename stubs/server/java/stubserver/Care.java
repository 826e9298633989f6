// Part of the backend stand-in: the endpoints of the Care area (My Care records per dog, trainers and therapists).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class Care {
    /** Records per kind ("medical", "appointments", "allergy", "weight", "heatperiod"), then per dog, by id. */
    static final Map<String, Map<String, Map<String, JsonObject>>> records = new LinkedHashMap<>();
    /** Trainers and therapists, from stubs/server/care-seed.json. */
    static final List<JsonObject> pros = new ArrayList<>();

    private Care() {
    }

    static void register() {
        loadSeed();
        // medical history
        list("bwMyCare_medicalHistory.php", "medical", "history", "date", "dd-MM-yyyy");
        manage("bwMyCare_medicalHistory_manage.php", "medical", "medid", new String[]{"description", "date"},
                "description", "date", "vetname>vet_name", "notes", "type");
        delete("bwMyCare_medicalHistory_delete.php", "medical", "medid");
        // appointments
        list("bwMyCare_appointments.php", "appointments", "appointments", "date", "dd-MM-yyyy HH:mm");
        manage("bwMyCare_appointments_manage.php", "appointments", "appoid", new String[]{"description", "date"},
                "description", "date", "vetname>vet_name", "notes", "type", "alert_tag", "repetition_tag", "id_cal>id_calendar");
        delete("bwMyCare_appointments_delete.php", "appointments", "appoid");
        // allergies
        list("bwMyCare_geninfo_allergies.php", "allergy", "allergy", null, null);
        manage("bwMyCare_geninfo_allergies_manage.php", "allergy", "allid", new String[]{"allergy", "reaction"},
                "allergy", "reaction", "notes");
        delete("bwMyCare_geninfo_allergies_delete.php", "allergy", "allid");
        // weight (the form posts its id as allid, the delete as weid)
        list("bwMyCare_geninfo_weight.php", "weight", "weight", "date", "dd-MM-yyyy");
        manage("bwMyCare_geninfo_weight_manage.php", "weight", "allid", new String[]{"weight", "date"}, "weight", "date");
        delete("bwMyCare_geninfo_weight_delete.php", "weight", "weid");
        // heat periods
        list("bwMyCare_geninfo_heatperiod.php", "heatperiod", "heatperiod", "startdate", "dd-MM-yyyy");
        manage("bwMyCare_geninfo_heatperiod_manage.php", "heatperiod", "heid", new String[]{"startdate", "enddate"},
                "startdate", "enddate");
        delete("bwMyCare_geninfo_heatperiod_delete.php", "heatperiod", "heid");
        // trainers, behaviourists and therapists
        StubServer.route("POST", "/bauwow/activitylistofitems_trainer_behav.php", req -> items(req, false));
        StubServer.route("POST", "/bauwow/activitylistofitems_trainer_behav_search.php", req -> items(req, true));
        StubServer.route("POST", "/bauwow/activitylistofitemsJson.php", req -> items(req, false));
        StubServer.route("POST", "/bauwow/activitylistofitemsJson_search.php", req -> items(req, true));
    }

    /** The records of one kind of the request's dog, or null when the session or the dog is not the user's. */
    private static Map<String, JsonObject> of(Req req, String kind) {
        Store.User u = Store.formUser(req);
        if (Store.ownDog(u, req.param("dogid")) == null) {
            return null;
        }
        return records.computeIfAbsent(kind, k -> new LinkedHashMap<>()).computeIfAbsent(req.param("dogid"), k -> new LinkedHashMap<>());
    }

    private static MockResponse denied() {
        return Core.fail("400", "Session expired: please log in again");
    }

    private static MockResponse ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", "101");
        return Resp.json(o);
    }

    /** Lists a dog's records (medical ones of the posted type only), oldest first by the given date field. */
    private static void list(String path, String kind, String key, String dateField, String format) {
        StubServer.route("POST", "/bauwow/" + path, req -> {
            Map<String, JsonObject> all = of(req, kind);
            if (all == null) {
                return denied();
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : all.values()) {
                if (!kind.equals("medical") || r.get("type").getAsString().equals(req.param("type"))) {
                    rows.add(r);
                }
            }
            if (dateField != null) {
                rows.sort(Comparator.comparingLong(r -> time(r.get(dateField).getAsString(), format)));
            }
            JsonArray arr = new JsonArray();
            rows.forEach(arr::add);
            JsonObject o = new JsonObject();
            o.addProperty("success", "101");
            o.add(key, arr);
            return Resp.json(o);
        });
    }

    static long time(String s, String format) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
            f.setLenient(false);
            return f.parse(s.trim()).getTime();
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    /** Adds a record, or updates the one whose id is posted as idParam; fields are "param" or "param>stored name". */
    private static void manage(String path, String kind, String idParam, String[] required, String... fields) {
        StubServer.route("POST", "/bauwow/" + path, req -> {
            Map<String, JsonObject> all = of(req, kind);
            if (all == null) {
                return denied();
            }
            for (String r : required) {
                if (req.param(r).trim().isEmpty()) {
                    return Core.fail("102", "Please fill in " + r);
                }
            }
            String id = req.param(idParam);
            JsonObject rec;
            if (id.isEmpty()) {
                rec = new JsonObject();
                rec.addProperty("id", Store.nextId());
            } else if ((rec = all.get(id)) == null) {
                return Core.fail("104", "Record not found");
            }
            for (String f : fields) {
                String[] names = f.split(">");
                String value = req.param(names[0]);
                String name = names[names.length - 1];
                if (name.endsWith("_tag")) {
                    rec.addProperty(name, value.isEmpty() ? 100 : Integer.parseInt(value));
                } else {
                    rec.addProperty(name, value);
                }
            }
            all.put(rec.get("id").getAsString(), rec);
            if (kind.equals("appointments") && id.isEmpty() && req.param("inhistory").equals("yes")
                    && req.param("type").matches("[1-6]")) {
                JsonObject med = new JsonObject();
                med.addProperty("id", Store.nextId());
                med.addProperty("description", req.param("description"));
                med.addProperty("date", req.param("date").split(" ")[0]);
                med.addProperty("vet_name", req.param("vetname"));
                med.addProperty("notes", req.param("notes"));
                med.addProperty("type", req.param("type"));
                of(req, "medical").put(med.get("id").getAsString(), med);
            }
            return ok();
        });
    }

    private static void delete(String path, String kind, String idParam) {
        StubServer.route("POST", "/bauwow/" + path, req -> {
            Map<String, JsonObject> all = of(req, kind);
            if (all == null) {
                return denied();
            }
            return all.remove(req.param(idParam)) == null ? Core.fail("104", "Record not found") : ok();
        });
    }

    private static void loadSeed() {
        if (!pros.isEmpty()) {
            return;
        }
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("basedir", "."), "stubs/server/care-seed.json"))) {
            for (var e : JsonParser.parseReader(in).getAsJsonArray()) {
                pros.add(e.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("care-seed.json", e);
        }
    }

    /** Trainers (type 32, subtypes 101..103) or therapists (type 33): filtered, sorted, 30 a page (the app pages on only after more than 20). */
    private static MockResponse items(Req req, boolean search) {
        String type = req.path.contains("trainer_behav") ? "32" : req.param("type");
        String name = req.param("name").trim().toLowerCase(Locale.ROOT);
        String city = req.param("city").trim().toLowerCase(Locale.ROOT);
        String subtype = req.param("subtype");
        double lat = number(req.param("userlat"));
        double lon = number(req.param("userlon"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : pros) {
            if (!p.get("type").getAsString().equals(type)
                    || search && !p.get("name").getAsString().toLowerCase(Locale.ROOT).contains(name)
                    || search && !p.get("city").getAsString().toLowerCase(Locale.ROOT).contains(city)
                    || search && !subtype.isEmpty() && !subtype.equals("100") && !p.get("subtype").getAsString().equals(subtype)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", p.get("id").getAsString());
            o.addProperty("name", p.get("name").getAsString());
            o.addProperty("imgUrl", "");
            o.addProperty("distance", String.format(Locale.US, "%.1f", km(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble())));
            o.addProperty("rate", p.get("rate").getAsDouble());
            o.addProperty("isSitter", "false");
            o.addProperty("isWalker", "false");
            o.addProperty("premium", p.get("premium").getAsString());
            rows.add(o);
        }
        String order = req.param("order");
        if (order.equals("rate")) {
            rows.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("rate").getAsDouble()));
        } else if (order.equals("distance")) {
            rows.sort(Comparator.comparingDouble(o -> number(o.get("distance").getAsString())));
        } else {
            rows.sort(Comparator.comparing(o -> o.get("name").getAsString()));
        }
        int pag = Math.max(1, (int) number(req.param("pag")));
        JsonArray arr = new JsonArray();
        for (int i = (pag - 1) * 30; i < Math.min(rows.size(), pag * 30); i++) {
            arr.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", "101");
        o.add("items", arr);
        return Resp.json(o);
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
