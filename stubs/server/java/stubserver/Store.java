// Part of the backend stand-in: the users, dogs and files it keeps in memory, shared by every area.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    public static final class User {
        public String id;
        public String email;
        public String password;
        public String token;
        public final List<String> dogIds = new ArrayList<>();
    }

    public static final class Image {
        public String type;
        public String full;
        public String thumb;
    }

    public static final class Dog {
        public String id;
        public String userId;
        public String name = "";
        public String breed = "";
        public String gender = "";
        public String species = "";
        public String speciesId = "";
        public String dob = "";
        public String city = "";
        public String text = "";
        public String photo = "";
        public String lostId = "";
        public double lat;
        public double lon;
        public final List<Image> images = new ArrayList<>();
    }

    public static final Map<String, User> users = new LinkedHashMap<>();
    public static final Map<String, Dog> dogs = new LinkedHashMap<>();
    public static final Map<String, byte[]> files = new LinkedHashMap<>();
    private static int lastId = 100;

    private Store() {
    }

    public static synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** The user of a form request (myId and myToken), or null. */
    public static User formUser(Req req) {
        User u = users.get(req.param("myId"));
        return u != null && u.token.equals(req.param("myToken")) ? u : null;
    }

    /** The user of a JSON:API request (X-User-Login and X-User-Token headers), or null. */
    public static User apiUser(Req req) {
        User u = userByEmail(String.valueOf(req.header("X-User-Login")));
        return u != null && u.token.equals(req.header("X-User-Token")) ? u : null;
    }

    /** A dog of this user, or null. */
    public static Dog ownDog(User u, String dogId) {
        Dog d = dogs.get(dogId);
        return d != null && u != null && u.id.equals(d.userId) ? d : null;
    }

    /** Keeps an uploaded file and gives the address it is served at. */
    public static String saveFile(byte[] data, String extension) {
        String name = nextId() + "." + extension;
        files.put(name, data);
        return StubServerUrls.base() + "/files/" + name;
    }
}
