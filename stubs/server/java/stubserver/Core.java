// Part of the backend stand-in: the endpoints of the Core area (account, my dogs, gallery and documents, species,
// the advert, the position, the blog and events pages).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;

final class Core {
    private static final List<String> IMAGE_TYPES = Arrays.asList("1", "2", "3", "4", "10");
    private static JsonObject seed;
    private static JsonObject banner;

    private Core() {
    }

    static void register() throws Exception {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/core-seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        StubServer.route("GET", "/files/*", req -> {
            byte[] data = Store.files.get(req.segments[2]);
            return data == null ? Resp.status(404) : Resp.bytes(req.segments[2].endsWith(".png") ? "image/png" : "image/jpeg", data);
        });
        StubServer.route("POST", "/bauwow/bwSignup.php", req -> {
            String email = req.param("email").trim();
            if (email.isEmpty() || req.param("password").isEmpty()) {
                return fail("400", "E-mail and password are required");
            }
            if (Store.userByEmail(email) != null) {
                return fail("102", "This e-mail is already registered");
            }
            Store.User u = new Store.User();
            u.id = Store.nextId();
            u.email = email;
            u.password = req.param("password");
            Store.users.put(u.id, u);
            return session(u);
        });
        StubServer.route("POST", "/bauwow/bwLogin.php", req -> {
            Store.User u = Store.userByEmail(req.param("email").trim());
            if (u == null || !u.password.equals(req.param("password"))) {
                return fail("103", "Wrong e-mail or password");
            }
            return session(u);
        });

        // The user's dogs.
        StubServer.route("POST", "/bauwow/bwMyDogProfiles.php", req -> {
            Store.User u = Store.formUser(req);
            if (u == null) {
                return expired();
            }
            JsonArray profiles = new JsonArray();
            for (String id : u.dogIds) {
                Store.Dog d = Store.dogs.get(id);
                JsonObject p = new JsonObject();
                p.addProperty("dog_id", d.id);
                p.addProperty("name", d.name);
                p.addProperty("imgUrl", d.photo);
                profiles.add(p);
            }
            JsonObject o = code("101");
            o.add("profiles", profiles);
            return Resp.json(o);
        });
        // A dog of the user (the first one for an empty dogid) with what is new for it.
        StubServer.route("POST", "/bauwow/bwMyDogDetail.php", req -> {
            Store.User u = Store.formUser(req);
            if (u == null) {
                return expired();
            }
            String dogId = req.param("dogid");
            if (dogId.isEmpty() && !u.dogIds.isEmpty()) {
                dogId = u.dogIds.get(0);
            }
            Store.Dog d = Store.ownDog(u, dogId);
            if (d == null && !dogId.isEmpty()) {
                return fail("400", "This dog is not in your profiles");
            }
            JsonObject o = code("1");
            o.addProperty("havedogs", d == null ? "no" : "yes");
            JsonObject counts = Messages.counts(d == null ? "" : d.id);
            o.add("notification_counts", counts);
            o.addProperty("thererequest", yes(counts, "friend_requests"));
            o.addProperty("theremessages", yes(counts, "messages"));
            o.addProperty("therebarks", yes(counts, "barks"));
            if (d != null) {
                o.add("dog", dogJson(d));
            }
            return Resp.json(o);
        });
        // Deletes a dog of the user.
        StubServer.route("POST", "/bauwow/bwMyDogProfile_delete.php", req -> {
            Store.User u = Store.formUser(req);
            if (u == null) {
                return expired();
            }
            Store.Dog d = Store.ownDog(u, req.param("dogid"));
            if (d == null) {
                return fail("400", "This dog is not in your profiles");
            }
            Store.dogs.remove(d.id);
            u.dogIds.remove(d.id);
            return Resp.json(code("101"));
        });
        // Add or update a dog, with its photo (required when adding).
        StubServer.route("POST", "/bauwow/addYourDog.php", req -> saveDog(req, null));
        StubServer.route("POST", "/bauwow/updateYourDog.php", req -> saveDog(req, req.param("dogid")));
        // Gallery ("10") and document ("1".."4") images of a dog.
        StubServer.route("POST", "/bauwow/addToGalleryDog.php", req -> {
            Store.User u = Store.formUser(req);
            if (u == null) {
                return expired();
            }
            Store.Dog d = Store.ownDog(u, req.param("dogid"));
            byte[] file = req.files.get("image_file_dog");
            if (d == null || !IMAGE_TYPES.contains(req.param("type")) || file == null || file.length == 0) {
                return fail("400", "The image could not be saved");
            }
            Store.Image image = new Store.Image();
            image.type = req.param("type");
            image.full = Store.saveFile(file, "jpg");
            image.thumb = image.full;
            d.images.add(image);
            JsonObject o = new JsonObject();
            o.addProperty("success", 101);
            o.addProperty("full_img", image.full);
            o.addProperty("thumb_img", image.thumb);
            return Resp.json(o);
        });
        StubServer.route("POST", "/bauwow/bwdeleteProfilePhoto.php", req -> {
            Store.User u = Store.formUser(req);
            if (u == null) {
                return expired();
            }
            Store.Dog d = Store.ownDog(u, req.param("dogid"));
            String suffix = "/" + req.param("filename");
            if (d != null && d.images.removeIf(i -> i.type.equals(req.param("type")) && (i.full.endsWith(suffix) || i.thumb.endsWith(suffix)))) {
                Store.files.remove(req.param("filename"));
                return Resp.json(code("101"));
            }
            return fail("400", "The image was not found");
        });
        // The position of the user's current dog.
        StubServer.route("POST", "/bauwow/bwSendPosition.php", req -> {
            Store.User u = Store.formUser(req);
            if (u == null) {
                return expired();
            }
            Store.Dog d = Store.ownDog(u, req.param("dogid"));
            if (d == null) {
                return fail("400", "This dog is not in your profiles");
            }
            d.lat = Double.parseDouble(req.param("lat"));
            d.lon = Double.parseDouble(req.param("lon"));
            return Resp.json(code("101"));
        });
        // Species, in the order whose position + 1 is the species id.
        StubServer.route("GET", "/*/api/v2/species", req -> {
            if (Store.apiUser(req) == null) {
                return unauthorized();
            }
            JsonArray data = new JsonArray();
            JsonArray names = seed.getAsJsonArray("species");
            for (int i = 0; i < names.size(); i++) {
                JsonObject attributes = new JsonObject();
                attributes.add("name", names.get(i));
                JsonObject item = new JsonObject();
                item.addProperty("id", String.valueOf(i + 1));
                item.addProperty("type", "species");
                item.add("attributes", attributes);
                data.add(item);
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            return Resp.api(200, o);
        });
        // The advert, its images in the widths of the seed, made once.
        StubServer.route("GET", "/*/api/v2/advertising_app_banner", req -> {
            if (req.header("X-User-Token") != null && Store.apiUser(req) == null) {
                return unauthorized();
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", "1");
            data.addProperty("type", "advertising_app_banners");
            data.add("attributes", banner());
            JsonObject o = new JsonObject();
            o.add("data", data);
            return Resp.api(200, o);
        });
        StubServer.route("GET", "/advert", req -> page(seed.getAsJsonObject("banner").get("title").getAsString(),
                seed.getAsJsonObject("banner").get("text").getAsString()));
        // The blog and events pages: what the stand-in knows of dogs and owners.
        StubServer.route("GET", "/blog", req -> page("Blog", Store.dogs.size() + " dogs and " + Store.users.size() + " owners are on Calvavex."));
        StubServer.route("GET", "/*/events", req -> page("Events", "No events near you yet (" + req.segments[1] + ")."));
    }

    private static MockResponse saveDog(Req req, String dogId) {
        Store.User u = Store.formUser(req);
        if (u == null) {
            return expired();
        }
        Store.Dog d = dogId == null ? new Store.Dog() : Store.ownDog(u, dogId);
        byte[] photo = req.files.get("image_file_dog");
        boolean hasPhoto = photo != null && photo.length > 0;
        if (d == null || req.param("nameDog").trim().isEmpty() || req.param("breed").trim().isEmpty() || (dogId == null && !hasPhoto)) {
            return fail("400", "Name, breed and photo are required");
        }
        d.name = req.param("nameDog").trim();
        d.breed = req.param("breed").trim();
        d.species = req.param("species");
        d.speciesId = req.param("species_id");
        d.gender = req.param("gender");
        d.dob = req.param("dob");
        d.city = req.param("city");
        d.text = req.param("personality");
        if (hasPhoto) {
            d.photo = Store.saveFile(photo, "jpg");
        }
        if (dogId == null) {
            d.id = Store.nextId();
            d.userId = u.id;
            Store.dogs.put(d.id, d);
            u.dogIds.add(d.id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 101);
        o.addProperty("dogid", d.id);
        o.addProperty(dogId == null ? "photo" : "imgUrl", d.photo);
        o.addProperty("nameDog", d.name);
        o.addProperty("breed", d.breed);
        o.addProperty("species", d.species);
        o.addProperty("species_id", d.speciesId);
        o.addProperty("gender", d.gender);
        o.addProperty("dob", d.dob);
        o.addProperty("city", d.city);
        o.addProperty("text", d.text);
        return Resp.json(o);
    }

    private static JsonObject dogJson(Store.Dog d) {
        JsonObject dog = new JsonObject();
        dog.addProperty("id", d.id);
        dog.addProperty("imgUrl", d.photo);
        dog.addProperty("name", d.name);
        dog.addProperty("breed", d.breed);
        dog.addProperty("gender", d.gender);
        dog.addProperty("city", d.city);
        dog.addProperty("species", d.species);
        dog.addProperty("species_id", d.speciesId);
        dog.addProperty("dob", d.dob);
        dog.addProperty("text", d.text);
        dog.addProperty("lost_id", d.lostId);
        JsonArray gallery = new JsonArray();
        JsonArray documents = new JsonArray();
        for (Store.Image image : d.images) {
            JsonObject i = new JsonObject();
            if (!image.type.equals("10")) {
                i.addProperty("type", image.type);
            }
            i.addProperty("full_img", image.full);
            i.addProperty("thumb_img", image.thumb);
            (image.type.equals("10") ? gallery : documents).add(i);
        }
        dog.add("gallery", gallery);
        dog.add("documents", documents);
        return dog;
    }

    private static synchronized JsonObject banner() throws Exception {
        if (banner == null) {
            JsonObject b = seed.getAsJsonObject("banner");
            banner = new JsonObject();
            banner.addProperty("url", StubServerUrls.base() + "/advert");
            String[] sizes = {"small", "medium", "large", "original"};
            JsonArray widths = b.getAsJsonArray("widths");
            for (int i = 0; i < sizes.length; i++) {
                int w = widths.get(i).getAsInt();
                banner.addProperty(sizes[i], Store.saveFile(png(w, w * 8 / 31, Color.decode(b.get("color").getAsString())), "png"));
                if (i < 3) {
                    banner.addProperty(sizes[i] + "_x", w);
                }
            }
        }
        return banner;
    }

    private static byte[] png(int w, int h, Color color) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static MockResponse page(String title, String text) {
        return Resp.text("text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>");
    }

    private static String yes(JsonObject counts, String key) {
        return counts.get(key).getAsInt() > 0 ? "yes" : "no";
    }

    private static MockResponse session(Store.User u) {
        u.token = Store.newToken();
        JsonObject o = code("101");
        o.addProperty("myId", u.id);
        o.addProperty("myToken", u.token);
        o.addProperty("email", u.email);
        return Resp.json(o);
    }

    /** A JSON:API 401, with a body (the JVM's HttpURLConnection gives no error stream without one). */
    static MockResponse unauthorized() {
        return Resp.json(401, "{\"errors\":[{\"status\":\"401\",\"title\":\"Unauthorized\"}]}");
    }

    private static JsonObject code(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("success", code);
        return o;
    }

    private static MockResponse expired() {
        return fail("400", "Your session has expired, please log in again");
    }

    static MockResponse fail(String code, String message) {
        JsonObject o = code(code);
        o.addProperty("error_message", message);
        return Resp.json(o);
    }
}
