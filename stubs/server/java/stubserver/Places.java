// Part of the backend stand-in: the endpoints of the Places area (places, walkers, artists, offers, reviews,
// favourites, dogs around me), computed from stubs/server/places-seed.json and what the app posts.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import okhttp3.mockwebserver.MockResponse;

public final class Places {
    /** Places shown within this distance (km) of the searched point. */
    static final double RADIUS_KM = 30;
    /** Page sizes: the grids ask for a next page only past 20 items (dogs: past 10). */
    static final int PAGE = 24;
    static final int DOG_PAGE = 12;

    static final class Adopt {
        String name = "", gender = "", imgUrl = "";
    }

    static final class Place {
        String id = "", category = "", subtype = "", title = "", phone = "", address = "", city = "", country = "";
        String description = "", imgUrl = "", radius = "";
        double lat, lon, rate;
        boolean premium, exempt, walker, sitter;
        List<String> services = new ArrayList<>();
        List<Adopt> adoptme = new ArrayList<>();
    }

    static final class Offer {
        String activity_id = "", title = "", text = "", currency = "", regular = "", special = "", photo = "";
        int days;
    }

    static final class Review {
        String activity_id = "", dogid = "", name = "", imgUrl = "", text = "";
        int rating;
    }

    static final class Seed {
        List<Place> places = new ArrayList<>();
        List<Offer> offers = new ArrayList<>();
        List<Review> reviews = new ArrayList<>();
    }

    static final Map<String, Place> places = new LinkedHashMap<>();
    static final List<Offer> offers = new ArrayList<>();
    static final List<Review> reviews = new ArrayList<>();
    /** Favourite place ids by user id. */
    static final Map<String, Set<String>> favourites = new LinkedHashMap<>();

    private Places() {
    }

    /** Adds places, offers and reviews given in the seed file's shape; each reviewer the store lacks becomes a dog of a new owner. */
    public static synchronized void add(String json) {
        Seed seed = new Gson().fromJson(json, Seed.class);
        for (Place p : seed.places) {
            places.put(p.id, p);
        }
        offers.addAll(seed.offers);
        Map<String, String> reviewers = new LinkedHashMap<>();
        for (Review r : seed.reviews) {
            r.dogid = Store.dogs.containsKey(r.dogid) ? r.dogid : reviewers.computeIfAbsent(r.dogid, k -> reviewer(r.name));
        }
        reviews.addAll(seed.reviews);
    }

    /** A seed reviewer as a dog of its own owner in the store; gives the dog's id. */
    private static String reviewer(String name) {
        Store.User u = new Store.User();
        u.id = Store.nextId();
        u.email = name.toLowerCase(Locale.ROOT) + u.id + "@example.com";
        u.password = Store.newToken();
        u.token = Store.newToken();
        Store.Dog d = new Store.Dog();
        d.id = Store.nextId();
        d.userId = u.id;
        d.name = name;
        Store.users.put(u.id, u);
        Store.dogs.put(d.id, d);
        u.dogIds.add(d.id);
        return d.id;
    }

    /** A place, or a trainer or therapist of Care's records (type as category, name as title). */
    static Place find(String id) {
        Place p = places.get(id);
        for (JsonObject c : Care.pros) {
            if (p == null && c.get("id").getAsString().equals(id)) {
                p = new Gson().fromJson(c, Place.class);
                p.category = c.get("type").getAsString();
                p.title = c.get("name").getAsString();
            }
        }
        return p;
    }

    static void register() throws Exception {
        add(new String(Files.readAllBytes(Paths.get("stubs/server/places-seed.json")), StandardCharsets.UTF_8));
        for (Offer f : offers) {
            if (!f.photo.isEmpty()) {
                Store.files.put(f.photo, Files.readAllBytes(Paths.get("stubs/server", f.photo)));
            }
        }

        StubServer.route("POST", "/bauwow/activity_search.php", req -> {
            if (req.param("categories").trim().isEmpty()) {
                return Core.fail("400", "Choose a category");
            }
            List<String> cats = Arrays.asList(req.param("categories").split(","));
            double[] at = point(req, "searchlat", "searchlon");
            List<Place> found = select(p -> cats.contains(p.category) && km(at, p) <= RADIUS_KM, "distance", at);
            JsonArray items = new JsonArray();
            for (Place p : found) {
                JsonObject o = row(p, req);
                o.addProperty("category", p.category);
                o.addProperty("title", p.title);
                o.addProperty("phone", p.phone);
                o.addProperty("city", p.city);
                o.addProperty("latitude", String.valueOf(p.lat));
                o.addProperty("longitude", String.valueOf(p.lon));
                o.addProperty("rating", String.valueOf(rating(p)));
                o.addProperty("exempt", String.valueOf(p.exempt));
                o.addProperty("distance", o.get("distance").getAsString() + " km");
                items.add(o);
            }
            return ok("items", items);
        });
        StubServer.route("POST", "/bauwow/bwActivityDetail.php", req -> {
            Place p = find(req.param("activity_id"));
            if (p == null) {
                return Core.fail("400", "This place no longer exists");
            }
            Store.User u = Store.formUser(req);
            JsonObject o = row(p, req);
            o.addProperty("success", "101");
            o.addProperty("title", p.title);
            o.addProperty("category", p.category);
            o.addProperty("phone", p.phone);
            o.addProperty("address", p.address + (p.city.isEmpty() || p.address.isEmpty() ? "" : ", ") + p.city);
            o.addProperty("distance", o.get("distance").getAsString() + " km");
            o.addProperty("description", p.description);
            o.addProperty("rating", rating(p));
            o.addProperty("favourite", String.valueOf(u != null && favourites.getOrDefault(u.id, Set.of()).contains(p.id)));
            JsonArray services = new JsonArray();
            p.services.forEach(services::add);
            o.add("services", services);
            if (!p.radius.isEmpty()) {
                JsonObject area = new JsonObject();
                area.addProperty("lat", String.valueOf(p.lat));
                area.addProperty("lon", String.valueOf(p.lon));
                area.addProperty("radius", p.radius);
                o.add("area_covered", area);
            }
            o.add("adoptme", new Gson().toJsonTree(p.adoptme));
            JsonArray revs = new JsonArray();
            for (Review r : reviews) {
                if (r.activity_id.equals(p.id)) {
                    JsonObject ro = new JsonObject();
                    ro.addProperty("dogid", r.dogid);
                    ro.addProperty("name", r.name);
                    ro.addProperty("imgUrl", r.imgUrl);
                    ro.addProperty("text", r.text);
                    ro.addProperty("rating", r.rating);
                    revs.add(ro);
                }
            }
            o.add("reviews", revs);
            return Resp.json(o);
        });
        StubServer.route("POST", "/bauwow/bwMyFavourites_manage.php", req -> favourite(req, true));
        StubServer.route("POST", "/bauwow/bwMyFavourites_delete.php", req -> favourite(req, false));
        StubServer.route("POST", "/bauwow/bwMyFavourites.php", req -> {
            Store.User u = Store.formUser(req);
            if (u == null) {
                return Core.fail("400", "Try to login again");
            }
            List<String> cats = Arrays.asList(req.param("category").split("_"));
            Set<String> mine = favourites.getOrDefault(u.id, Set.of());
            JsonArray arr = new JsonArray();
            double[] at = point(req, "userlat", "userlon");
            List<Place> favs = select(p -> mine.contains(p.id) && cats.contains(p.category), "distance", at);
            for (String id : mine) {
                Place pro = places.containsKey(id) ? null : find(id);
                if (pro != null && cats.contains(pro.category)) {
                    favs.add(pro);
                }
            }
            favs.sort(Comparator.comparingDouble(p -> km(at, p)));
            for (Place p : favs) {
                JsonObject o = row(p, req);
                o.addProperty("category", p.category);
                o.addProperty("title", p.title);
                o.addProperty("rating", String.valueOf(rating(p)));
                o.addProperty("distance", o.get("distance").getAsString() + " km");
                arr.add(o);
            }
            return ok("favourites", arr);
        });
        StubServer.route("POST", "/bauwow/activitylistofitems.php", req -> {
            StringBuilder xml = new StringBuilder("<items>");
            for (Place p : select(p -> p.category.equals(req.param("whichactivity")), "distance", point(req, "userlat", "userlon"))) {
                xml.append("<item>").append(el("id", p.id)).append(el("activitytype", p.category)).append(el("title", p.title))
                        .append(el("distance", row(p, req).get("distance").getAsString() + " km")).append(el("rate", String.valueOf(rating(p))))
                        .append(el("lat", String.valueOf(p.lat))).append(el("lon", String.valueOf(p.lon)))
                        .append(el("address", p.city.isEmpty() ? "-" : p.city)).append(el("premium", String.valueOf(p.premium)))
                        .append("<walkerandsitter iswalker=\"").append(p.walker).append("\" issitter=\"").append(p.sitter)
                        .append("\" urlphotosmall=\"").append(esc(p.imgUrl)).append("\"/></item>");
            }
            return Resp.text("text/xml; charset=utf-8", xml.append("</items>").toString());
        });
        StubServer.route("POST", "/bauwow/activitylistofitems_walkers.php", req -> walkers(req,
                p -> p.category.equals(req.param("type")), req.param("order")));
        StubServer.route("POST", "/bauwow/activitylistofitems_walkers_search.php", req -> {
            String sub = req.param("subtype");
            return walkers(req, p -> p.category.equals("10") && has(p.title, req.param("name")) && has(p.city, req.param("city"))
                    && (sub.equals("101") ? p.walker : sub.equals("102") ? p.sitter : !sub.equals("103") || p.walker && p.sitter), "distance");
        });
        StubServer.route("POST", "/bauwow/activitylistofArtist.php", req -> artists(req,
                p -> p.category.equals("17") && p.subtype.equals(req.param("subtype")), req.param("order")));
        StubServer.route("POST", "/bauwow/activityArtistSearch.php", req -> {
            String sub = req.param("subtype");
            return artists(req, p -> p.category.equals("17") && has(p.title, req.param("name")) && has(p.country, req.param("country"))
                    && has(p.city, req.param("city")) && (sub.equals("100") || sub.equals(p.subtype)), "distance");
        });
        StubServer.route("POST", "/bauwow/bwOffers.php", req -> {
            Place p = places.get(req.param("activity_id"));
            JsonArray arr = new JsonArray();
            List<Offer> of = new ArrayList<>();
            for (Offer f : offers) {
                if (p != null && f.activity_id.equals(p.id)) {
                    of.add(f);
                }
            }
            long now = System.currentTimeMillis() / 1000;
            for (Offer f : page(of, req, PAGE)) {
                JsonObject o = new JsonObject();
                o.addProperty("activity_id", p.id);
                o.addProperty("photo", f.photo.isEmpty() ? "" : StubServerUrls.base() + "/files/" + f.photo);
                o.addProperty("title", f.title);
                o.addProperty("text_description", f.text);
                o.addProperty("currency", f.currency);
                o.addProperty("regular_price", f.regular);
                o.addProperty("special_price", f.special);
                o.addProperty("expire_offer", String.valueOf(now + f.days * 86400L));
                o.addProperty("activity_name", p.title);
                o.addProperty("activity_type", p.category);
                o.addProperty("lat", String.valueOf(p.lat));
                o.addProperty("lon", String.valueOf(p.lon));
                o.addProperty("distance", row(p, req).get("distance").getAsString() + " km");
                o.addProperty("phone", p.phone);
                o.addProperty("address", p.address + ", " + p.city);
                arr.add(o);
            }
            return ok("offers", arr);
        });
        StubServer.route("POST", "/bauwow/bwAroundMe.php", req -> {
            Store.User u = Store.formUser(req);
            if (u == null) {
                return Core.fail("400", "Try to login again");
            }
            double[] at = point(req, "userlat", "userlon");
            List<Store.Dog> near = dogs(u, d -> (d.lat != 0 || d.lon != 0) && km(at, d.lat, d.lon) <= RADIUS_KM);
            near.sort(Comparator.comparingDouble(d -> km(at, d.lat, d.lon)));
            JsonArray arr = new JsonArray();
            for (Store.Dog d : page(near, req, DOG_PAGE)) {
                JsonObject o = dog(d);
                o.addProperty("distance", String.format(Locale.US, "%.1f", km(at, d.lat, d.lon)));
                arr.add(o);
            }
            return ok("friends", arr);
        });
        StubServer.route("POST", "/bauwow/bwMyDogFriendsSearch.php", req -> {
            Store.User u = Store.formUser(req);
            if (u == null) {
                return Core.fail("400", "Try to login again");
            }
            List<Store.Dog> found = dogs(u, d -> has(d.name, req.param("dogname")) && has(d.breed, req.param("dogbreed"))
                    && has(d.city, req.param("dogcity")));
            found.sort(Comparator.comparing(d -> d.name.toLowerCase(Locale.ROOT)));
            JsonArray arr = new JsonArray();
            for (Store.Dog d : page(found, req, DOG_PAGE)) {
                arr.add(dog(d));
            }
            return ok("friends", arr);
        });
    }

    private static MockResponse favourite(Req req, boolean add) {
        Store.User u = Store.formUser(req);
        if (u == null) {
            return Core.fail("400", "Try to login again");
        }
        if (find(req.param("activity_id")) == null) {
            return Core.fail("400", "This place no longer exists");
        }
        Set<String> mine = favourites.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
        if (add) {
            mine.add(req.param("activity_id"));
        } else {
            mine.remove(req.param("activity_id"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", "101");
        return Resp.json(o);
    }

    private static MockResponse walkers(Req req, Predicate<Place> filter, String order) {
        JsonArray arr = new JsonArray();
        for (Place p : page(select(filter, order, point(req, "userlat", "userlon")), req, PAGE)) {
            JsonObject o = row(p, req);
            o.addProperty("name", p.title);
            o.addProperty("isSitter", String.valueOf(p.sitter));
            o.addProperty("isWalker", String.valueOf(p.walker));
            arr.add(o);
        }
        return ok("items", arr);
    }

    private static MockResponse artists(Req req, Predicate<Place> filter, String order) {
        JsonArray arr = new JsonArray();
        for (Place p : page(select(filter, order, point(req, "userlat", "userlon")), req, PAGE)) {
            JsonObject o = row(p, req);
            o.addProperty("name", p.title);
            arr.add(o);
        }
        return ok("artists", arr);
    }

    /** The places that pass the filter, in the order asked: name, rate (best first) or distance from the point. */
    static List<Place> select(Predicate<Place> filter, String order, double[] at) {
        List<Place> out = new ArrayList<>();
        for (Place p : places.values()) {
            if (filter.test(p)) {
                out.add(p);
            }
        }
        if (order.equals("name")) {
            out.sort(Comparator.comparing(p -> p.title.toLowerCase(Locale.ROOT)));
        } else if (order.equals("rate")) {
            out.sort(Comparator.comparingInt((Place p) -> -rating(p)).thenComparing(p -> p.title));
        } else {
            out.sort(Comparator.comparingDouble(p -> km(at, p)));
        }
        return out;
    }

    /** Page "pag" (1-based) of the list. */
    static <T> List<T> page(List<T> all, Req req, int size) {
        int pag = 1;
        try {
            pag = Math.max(1, Integer.parseInt(req.param("pag").trim()));
        } catch (NumberFormatException ignored) {
        }
        int from = Math.min(all.size(), (pag - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** The common fields: id, imgUrl, premium and the distance (km, one decimal) from the user's position. */
    private static JsonObject row(Place p, Req req) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("imgUrl", p.imgUrl);
        o.addProperty("premium", String.valueOf(p.premium));
        o.addProperty("distance", String.format(Locale.US, "%.1f", km(point(req, "userlat", "userlon"), p)));
        return o;
    }

    static int rating(Place p) {
        int sum = 0, n = 0;
        for (Review r : reviews) {
            if (r.activity_id.equals(p.id)) {
                sum += r.rating;
                n++;
            }
        }
        return n == 0 ? (int) Math.round(p.rate) : Math.round((float) sum / n);
    }

    private static List<Store.Dog> dogs(Store.User u, Predicate<Store.Dog> filter) {
        List<Store.Dog> out = new ArrayList<>();
        for (Store.Dog d : Store.dogs.values()) {
            if (!u.id.equals(d.userId) && filter.test(d)) {
                out.add(d);
            }
        }
        return out;
    }

    private static JsonObject dog(Store.Dog d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("name", d.name);
        o.addProperty("imgUrl", d.photo);
        return o;
    }

    /** A blank search field (the app sends " ") matches all; else a case-insensitive contains. */
    static boolean has(String value, String wanted) {
        String w = wanted.trim().toLowerCase(Locale.ROOT);
        return w.isEmpty() || value.toLowerCase(Locale.ROOT).contains(w);
    }

    static double[] point(Req req, String lat, String lon) {
        try {
            return new double[]{Double.parseDouble(req.param(lat)), Double.parseDouble(req.param(lon))};
        } catch (NumberFormatException e) {
            return lat.equals("userlat") ? new double[]{0, 0} : point(req, "userlat", "userlon");
        }
    }

    static double km(double[] at, Place p) {
        return km(at, p.lat, p.lon);
    }

    /** Great-circle distance in km. */
    static double km(double[] at, double lat, double lon) {
        double dLat = Math.toRadians(lat - at[0]), dLon = Math.toRadians(lon - at[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(at[0])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static MockResponse ok(String key, JsonArray arr) {
        JsonObject o = new JsonObject();
        o.addProperty("success", "101");
        o.add(key, arr);
        return Resp.json(o);
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
