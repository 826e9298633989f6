// Part of the backend stand-in: the endpoints of the Social area (daily bark posts, comments, likes,
// notifications, stickers; dog details, notes; pack and friendship are kept by Messages).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;

public final class Social {

    public static final class Post {
        public String id, dogId, share, type, text = "", photoId, photo;
        public int width, height;
        public Date created = new Date();
        public final Set<String> likes = new LinkedHashSet<>();
    }

    public static final class Comment {
        public String id, postId, dogId, text, replyTo, parentId;
        public Date created = new Date();
        public final List<String> mentions = new ArrayList<>();
    }

    public static final class Event {
        public String id, postId, dogId, type, text;
        public Date created = new Date();
        public boolean seen;
    }

    public static final Map<String, Post> posts = new LinkedHashMap<>();
    public static final Map<String, Comment> comments = new LinkedHashMap<>();
    public static final List<Event> events = new ArrayList<>();
    /** Private notes of a dog about another, keyed "dog|other". */
    public static final Map<String, String> notes = new LinkedHashMap<>();
    static final JsonArray stickers = new JsonArray();

    private static final Pattern MENTION = Pattern.compile("@(\\d+)");

    private Social() {
    }

    static void register() {
        loadStickers();
        StubServer.route("GET", "/*/api/v2/daily_bark_posts/", req -> api(req, u -> feed(req, u)));
        StubServer.route("POST", "/*/api/v2/daily_bark_posts", req -> api(req, u -> createPost(req, u)));
        StubServer.route("GET", "/*/api/v2/daily_bark_posts/*", req -> api(req, u -> onePost(req, u)));
        StubServer.route("DELETE", "/api/v2/daily_bark_posts/*", req -> api(req, u -> deletePost(req, u)));
        StubServer.route("GET", "/*/api/v2/daily_bark_posts/*/daily_bark_comments/", req -> api(req, u -> commentList(req)));
        StubServer.route("POST", "/*/api/v2/daily_bark_comments", req -> api(req, u -> addComment(req, u)));
        StubServer.route("DELETE", "/api/v2/daily_bark_comments/*", req -> api(req, u -> deleteComment(req, u)));
        StubServer.route("POST", "/api/v2/daily_bark_likes", req -> api(req, u -> like(req, u)));
        StubServer.route("POST", "/api/v2/daily_bark_posts/*/unlike", req -> api(req, u -> unlike(req, u)));
        StubServer.route("GET", "/*/api/v2/daily_bark_posts/*/daily_bark_likes/", req -> api(req, u -> likers(req)));
        StubServer.route("GET", "/api/v2/dogs", req -> api(req, u -> searchDogs(req)));
        StubServer.route("GET", "/*/api/v2/daily_bark_notifications", req -> api(req, u -> notifications(req, u, false)));
        StubServer.route("GET", "/*/api/v3/daily_bark_notifications", req -> api(req, u -> notifications(req, u, true)));
        StubServer.route("GET", "/*/api/v2/daily_bark_stickers/", req -> api(req, u -> pageOf(req, stickers)));
        StubServer.route("POST", "/bauwow/bwDogDetails.php", req -> form(req, (u, dog) -> dogDetails(req, dog)));
        StubServer.route("POST", "/bauwow/bwFriendsFriends.php", req -> form(req, (u, dog) -> friendsOf(req.param("dogid"))));
        StubServer.route("POST", "/bauwow/bwDogNotes.php", req -> form(req, (u, dog) -> saveNotes(req, dog)));
    }

    interface ApiHandler {
        MockResponse handle(Store.User u) throws Exception;
    }

    interface FormHandler {
        MockResponse handle(Store.User u, Store.Dog dog) throws Exception;
    }

    private static MockResponse api(Req req, ApiHandler h) throws Exception {
        Store.User u = Store.apiUser(req);
        return u == null ? Resp.api(401, error("Unauthorized")) : h.handle(u);
    }

    /** A PHP form request: the user by myId/myToken and his own dog "dogid" (the viewed dog for bwFriendsFriends) (other_dogid is the dog acted on). */
    private static MockResponse form(Req req, FormHandler h) throws Exception {
        Store.User u = Store.formUser(req);
        if (u == null) {
            return Core.fail("400", "Please log in again");
        }
        Store.Dog dog = req.path.endsWith("bwFriendsFriends.php") ? Store.dogs.get(req.param("dogid")) : Store.ownDog(u, req.param("dogid"));
        if (dog == null) {
            return Core.fail("400", "Dog not found");
        }
        return h.handle(u, dog);
    }

    static JsonObject error(String detail) {
        JsonObject e = new JsonObject();
        e.addProperty("detail", detail);
        JsonArray a = new JsonArray();
        a.add(e);
        JsonObject o = new JsonObject();
        o.add("errors", a);
        return o;
    }

    static String date(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static String dogName(String id) {
        Store.Dog d = Store.dogs.get(id);
        return d == null ? "" : d.name;
    }

    static String thumb(String id) {
        Store.Dog d = Store.dogs.get(id);
        return d == null ? "" : d.photo;
    }

    static boolean areFriends(String a, String b) {
        return Messages.friendsOf(a).contains(b);
    }

    /** True when one of the user's dogs is this dog or a friend of it. */
    static boolean close(Store.User u, String dogId) {
        for (String mine : u.dogIds) {
            if (mine.equals(dogId) || areFriends(mine, dogId)) {
                return true;
            }
        }
        return false;
    }

    static boolean likedBy(Store.User u, Post p) {
        for (String mine : u.dogIds) {
            if (p.likes.contains(mine)) {
                return true;
            }
        }
        return false;
    }

    static int postCount(String dogId) {
        int n = 0;
        for (Post p : posts.values()) {
            n += p.dogId.equals(dogId) ? 1 : 0;
        }
        return n;
    }

    static int commentCount(String postId) {
        int n = 0;
        for (Comment c : comments.values()) {
            n += c.postId.equals(postId) ? 1 : 0;
        }
        return n;
    }

    /** One page (page[number], page[size]) of a list. */
    static JsonObject page(Req req, JsonArray all, int defaultSize) {
        int number = Math.max(1, parse(req.query.get("page[number]"), 1));
        int size = Math.max(1, parse(req.query.get("page[size]"), defaultSize));
        JsonArray data = new JsonArray();
        for (int i = (number - 1) * size; i < all.size() && i < number * size; i++) {
            data.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static MockResponse pageOf(Req req, JsonArray all) {
        return Resp.api(200, page(req, all, 30));
    }

    static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }

    // ---- posts ----

    static JsonObject postJson(Post p, Store.User u) {
        JsonObject a = new JsonObject();
        a.addProperty("dog_id", Long.parseLong(p.dogId));
        a.addProperty("dog_name", dogName(p.dogId));
        a.addProperty("dog_thumbnail", thumb(p.dogId));
        a.addProperty("dog_type", "Dog");
        a.addProperty("text", p.text);
        a.addProperty("post_type", p.type);
        a.addProperty("share", p.share);
        a.addProperty("created_at", date(p.created));
        a.addProperty("daily_bark_likes_count", p.likes.size());
        a.addProperty("daily_bark_comments_count", commentCount(p.id));
        a.addProperty("liked", likedBy(u, p));
        JsonObject photo = new JsonObject();
        if (p.photoId != null) {
            JsonObject ref = new JsonObject();
            ref.addProperty("id", p.photoId);
            ref.addProperty("type", "photos");
            photo.add("data", ref);
        }
        JsonObject rel = new JsonObject();
        rel.add("photo", photo);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("type", "daily_bark_posts");
        o.add("attributes", a);
        o.add("relationships", rel);
        return o;
    }

    static JsonObject photoJson(Post p) {
        JsonObject a = new JsonObject();
        a.addProperty("original", p.photo);
        a.addProperty("original_x", p.width);
        a.addProperty("original_y", p.height);
        a.addProperty("watermark", p.photo);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.photoId);
        o.addProperty("type", "photos");
        o.add("attributes", a);
        return o;
    }

    static JsonObject dogJson(String dogId, Store.User u) {
        JsonObject a = new JsonObject();
        a.addProperty("name", dogName(dogId));
        a.addProperty("thumbnail", thumb(dogId));
        boolean friend = false;
        for (String mine : u.dogIds) {
            friend |= areFriends(mine, dogId);
        }
        a.addProperty("friend", friend);
        a.addProperty("daily_bark_posts_count", postCount(dogId));
        JsonObject o = new JsonObject();
        o.addProperty("id", dogId);
        o.addProperty("type", "dogs");
        o.add("attributes", a);
        return o;
    }

    /** The posts the user may see (everyone's, or the pack's when close), newest first, by dog or hashtag. */
    private static MockResponse feed(Req req, Store.User u) {
        String dogId = req.query.get("filter[dog_id]");
        String search = req.query.get("filter[search]");
        List<Post> list = new ArrayList<>(posts.values());
        list.sort(Comparator.comparing((Post p) -> p.created).thenComparing(p -> Integer.parseInt(p.id)).reversed());
        JsonArray all = new JsonArray();
        for (Post p : list) {
            boolean visible = "everyone".equals(p.share) || close(u, p.dogId);
            boolean matches = (dogId == null || p.dogId.equals(dogId))
                    && (search == null || p.text.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)));
            if (visible && matches) {
                all.add(postJson(p, u));
            }
        }
        JsonObject o = page(req, all, 30);
        JsonArray included = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("data")) {
            Post p = posts.get(e.getAsJsonObject().get("id").getAsString());
            if (p.photoId != null) {
                included.add(photoJson(p));
            }
        }
        if (dogId != null && Store.dogs.containsKey(dogId)) {
            included.add(dogJson(dogId, u));
        }
        o.add("included", included);
        return Resp.api(200, o);
    }

    /** A post of one of the user's dogs, its photo (base64 JPEG) kept as a served file. */
    private static MockResponse createPost(Req req, Store.User u) throws Exception {
        JsonObject a = req.attributes();
        Store.Dog dog = Store.ownDog(u, str(a, "dog_id"));
        if (dog == null) {
            return Resp.api(422, error("dog_id is not one of yours"));
        }
        Post p = new Post();
        p.id = Store.nextId();
        p.dogId = dog.id;
        p.share = "friends".equals(str(a, "share")) ? "friends" : "everyone";
        p.text = str(a, "text");
        String file = str(a, "file_base64");
        if (!file.isEmpty()) {
            byte[] bytes = Base64.getMimeDecoder().decode(file.substring(file.indexOf(',') + 1));
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img == null) {
                return Resp.api(422, error("file_base64 is not an image"));
            }
            p.photoId = Store.nextId();
            p.photo = Store.saveFile(bytes, "jpg");
            p.width = img.getWidth();
            p.height = img.getHeight();
        }
        if (p.text.isEmpty() && p.photo == null) {
            return Resp.api(422, error("A post needs a text or a photo"));
        }
        p.type = p.photo == null ? "text" : p.text.isEmpty() ? "photo" : "photo_and_text";
        posts.put(p.id, p);
        JsonObject o = new JsonObject();
        o.add("data", postJson(p, u));
        return Resp.api(201, o);
    }

    /** One post, if the user may see it. */
    private static MockResponse onePost(Req req, Store.User u) {
        Post p = posts.get(req.segments[5]);
        if (p == null || !("everyone".equals(p.share) || close(u, p.dogId))) {
            return Resp.api(404, error("Post not found"));
        }
        JsonObject o = new JsonObject();
        o.add("data", postJson(p, u));
        JsonArray included = new JsonArray();
        if (p.photoId != null) {
            included.add(photoJson(p));
        }
        o.add("included", included);
        return Resp.api(200, o);
    }

    /** Only the owner deletes; its comments, likes and notifications go with it. */
    private static MockResponse deletePost(Req req, Store.User u) {
        Post p = posts.get(req.segments[4]);
        if (p == null) {
            return Resp.api(404, error("Post not found"));
        }
        if (Store.ownDog(u, p.dogId) == null) {
            return Resp.api(403, error("Not your post"));
        }
        posts.remove(p.id);
        comments.values().removeIf(c -> c.postId.equals(p.id));
        events.removeIf(e -> e.postId.equals(p.id));
        return Resp.status(204);
    }

    // ---- comments ----

    static JsonObject commentJson(Comment c) {
        JsonObject a = new JsonObject();
        a.addProperty("daily_bark_post_id", Long.parseLong(c.postId));
        a.addProperty("dog_id", Long.parseLong(c.dogId));
        a.addProperty("dog_name", dogName(c.dogId));
        a.addProperty("dog_thumbnail", thumb(c.dogId));
        a.addProperty("text", c.text);
        a.addProperty("created_at", date(c.created));
        if (c.replyTo != null) {
            a.addProperty("reply_to_id", Long.parseLong(c.replyTo));
            a.addProperty("parent_id", Long.parseLong(c.parentId));
        }
        JsonArray mentioned = new JsonArray();
        for (String m : c.mentions) {
            JsonObject ref = new JsonObject();
            ref.addProperty("id", m);
            ref.addProperty("type", "dogs");
            mentioned.add(ref);
        }
        JsonObject md = new JsonObject();
        md.add("data", mentioned);
        JsonObject rel = new JsonObject();
        rel.add("mentioned_dogs", md);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("type", "daily_bark_comments");
        o.add("attributes", a);
        o.add("relationships", rel);
        return o;
    }

    /** Dog ids written as "@<id>" in a comment, of dogs that exist, in order. */
    public static List<String> mentions(String text) {
        List<String> out = new ArrayList<>();
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            if (Store.dogs.containsKey(m.group(1)) && !out.contains(m.group(1))) {
                out.add(m.group(1));
            }
        }
        return out;
    }

    /** Top-level comments oldest first, each followed by its thread; mentioned dogs' names included. */
    private static MockResponse commentList(Req req) {
        String postId = req.segments[5];
        if (!posts.containsKey(postId)) {
            return Resp.api(404, error("Post not found"));
        }
        JsonArray all = new JsonArray();
        for (Comment top : comments.values()) {
            if (top.postId.equals(postId) && top.replyTo == null) {
                all.add(commentJson(top));
                for (Comment r : comments.values()) {
                    if (top.id.equals(r.parentId)) {
                        all.add(commentJson(r));
                    }
                }
            }
        }
        JsonObject o = page(req, all, 30);
        Set<String> dogs = new LinkedHashSet<>();
        for (JsonElement e : o.getAsJsonArray("data")) {
            dogs.addAll(comments.get(e.getAsJsonObject().get("id").getAsString()).mentions);
        }
        JsonArray included = new JsonArray();
        for (String d : dogs) {
            JsonObject a = new JsonObject();
            a.addProperty("name", dogName(d));
            JsonObject dog = new JsonObject();
            dog.addProperty("id", d);
            dog.addProperty("type", "dogs");
            dog.add("attributes", a);
            included.add(dog);
        }
        o.add("included", included);
        return Resp.api(200, o);
    }

    /** Adds a comment or a reply and notifies the post's dog. */
    private static MockResponse addComment(Req req, Store.User u) {
        JsonObject a = req.attributes();
        Store.Dog dog = Store.ownDog(u, str(a, "dog_id"));
        Post p = posts.get(str(a, "daily_bark_post_id"));
        if (dog == null || p == null || str(a, "text").trim().isEmpty()) {
            return Resp.api(422, error("A comment needs your dog, a post and a text"));
        }
        Comment c = new Comment();
        c.id = Store.nextId();
        c.postId = p.id;
        c.dogId = dog.id;
        c.text = str(a, "text").trim();
        Comment to = comments.get(str(a, "reply_to_id"));
        if (to != null) {
            c.replyTo = to.id;
            c.parentId = to.parentId != null ? to.parentId : to.id;
        }
        c.mentions.addAll(mentions(c.text));
        comments.put(c.id, c);
        notify(p, dog.id, to == null ? "comment" : "reply", c.text);
        JsonObject o = new JsonObject();
        o.add("data", commentJson(c));
        return Resp.api(201, o);
    }

    /** Only the comment's own dog deletes it; its replies go with it. */
    private static MockResponse deleteComment(Req req, Store.User u) {
        Comment c = comments.get(req.segments[4]);
        if (c == null) {
            return Resp.api(404, error("Comment not found"));
        }
        if (Store.ownDog(u, c.dogId) == null) {
            return Resp.api(403, error("Not your comment"));
        }
        comments.values().removeIf(x -> x == c || c.id.equals(x.parentId));
        return Resp.status(204);
    }

    // ---- likes ----

    /** The dog likes the post once. */
    private static MockResponse like(Req req, Store.User u) {
        JsonObject a = req.attributes();
        Store.Dog dog = Store.ownDog(u, str(a, "dog_id"));
        Post p = posts.get(str(a, "daily_bark_post_id"));
        if (dog == null || p == null) {
            return Resp.api(422, error("A like needs your dog and a post"));
        }
        if (!p.likes.add(dog.id)) {
            return Resp.api(422, error("Already liked"));
        }
        notify(p, dog.id, "like", "");
        JsonObject o = new JsonObject();
        o.add("data", postJson(p, u));
        return Resp.api(201, o);
    }

    /** The user's dogs take their likes back. */
    private static MockResponse unlike(Req req, Store.User u) {
        Post p = posts.get(req.segments[4]);
        if (p == null) {
            return Resp.api(404, error("Post not found"));
        }
        if (!p.likes.removeAll(u.dogIds)) {
            return Resp.api(422, error("Not liked"));
        }
        events.removeIf(e -> e.postId.equals(p.id) && e.type.equals("like") && u.dogIds.contains(e.dogId));
        JsonObject o = new JsonObject();
        o.add("data", postJson(p, u));
        return Resp.api(200, o);
    }

    static JsonObject dogRow(String dogId) {
        JsonObject a = new JsonObject();
        a.addProperty("name", dogName(dogId));
        a.addProperty("thumbnail", thumb(dogId));
        JsonObject o = new JsonObject();
        o.addProperty("id", dogId);
        o.addProperty("type", "dogs");
        o.add("attributes", a);
        return o;
    }

    /** The dogs that liked a post, in the order they liked it. */
    private static MockResponse likers(Req req) {
        Post p = posts.get(req.segments[5]);
        if (p == null) {
            return Resp.api(404, error("Post not found"));
        }
        JsonArray all = new JsonArray();
        for (String d : p.likes) {
            all.add(dogRow(d));
        }
        return pageOf(req, all);
    }

    /** Dogs whose name contains the text, by name; with filter[daily_bark_posts_count_gt] only those with more posts. */
    private static MockResponse searchDogs(Req req) {
        String name = req.param("filter[name_cont]").toLowerCase(Locale.ROOT);
        int gt = parse(req.query.get("filter[daily_bark_posts_count_gt]"), -1);
        List<Store.Dog> list = new ArrayList<>();
        for (Store.Dog d : Store.dogs.values()) {
            if (d.name.toLowerCase(Locale.ROOT).contains(name) && postCount(d.id) > gt) {
                list.add(d);
            }
        }
        list.sort(Comparator.comparing(d -> d.name.toLowerCase(Locale.ROOT)));
        JsonArray all = new JsonArray();
        for (Store.Dog d : list) {
            all.add(dogRow(d.id));
        }
        return pageOf(req, all);
    }

    // ---- notifications ----

    static void notify(Post p, String actor, String type, String text) {
        if (p.dogId.equals(actor)) {
            return;
        }
        Event e = new Event();
        e.id = Store.nextId();
        e.postId = p.id;
        e.dogId = actor;
        e.type = type;
        e.text = text;
        events.add(e);
    }

    /** Likes and comments by other dogs on this dog's posts that it has not seen yet. */
    static int unseen(String dogId) {
        int n = 0;
        for (Event e : events) {
            Post p = posts.get(e.postId);
            n += p != null && p.dogId.equals(dogId) && !e.seen ? 1 : 0;
        }
        return n;
    }

    /** Likes and comments by others on the posts of filter[dog_id], newest first; the Likes tab's list (v3) marks them seen for the owner. */
    private static MockResponse notifications(Req req, Store.User u, boolean see) {
        String dogId = req.param("filter[dog_id]");
        see &= Store.ownDog(u, dogId) != null;
        JsonArray all = new JsonArray();
        for (int i = events.size() - 1; i >= 0; i--) {
            Event e = events.get(i);
            Post p = posts.get(e.postId);
            if (p == null || !p.dogId.equals(dogId)) {
                continue;
            }
            JsonObject a = new JsonObject();
            a.addProperty("daily_bark_post_id", Integer.parseInt(p.id));
            a.addProperty("dog_id", Long.parseLong(e.dogId));
            a.addProperty("dog_name", dogName(e.dogId));
            a.addProperty("dog_thumbnail", thumb(e.dogId));
            a.addProperty("notification_type", e.type);
            a.addProperty("post_thumbnail", p.photo == null ? "" : p.photo);
            a.addProperty("text", e.text.isEmpty() ? p.text : e.text);
            a.addProperty("created_at", date(e.created));
            a.addProperty("read", false);
            e.seen |= see;
            a.addProperty("liked", likedBy(u, p));
            a.addProperty("daily_bark_likes_count", p.likes.size());
            a.addProperty("daily_bark_comments_count", commentCount(p.id));
            JsonObject o = new JsonObject();
            o.addProperty("id", e.id);
            o.addProperty("type", "daily_bark_notifications");
            o.add("attributes", a);
            all.add(o);
        }
        return pageOf(req, all);
    }

    // ---- stickers ----

    /** The sticker list of stubs/server/social-seed.json, each drawn as a PNG the server serves. */
    static void loadStickers() {
        if (stickers.size() > 0) {
            return;
        }
        try {
            System.setProperty("java.awt.headless", "true");
            String text = new String(Files.readAllBytes(new File("stubs/server/social-seed.json").toPath()), StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("stickers")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setColor(new Color(Integer.parseInt(a.remove("color").getAsString(), 16)));
                g.fillOval(8, 8, 80, 80);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                a.addProperty("original", Store.saveFile(out.toByteArray(), "png"));
                a.addProperty("updated_at", date(new Date()));
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.nextId());
                o.addProperty("type", "daily_bark_stickers");
                o.add("attributes", a);
                stickers.add(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- dogs between dogs (PHP) ----

    static MockResponse ok(JsonObject o) {
        o.addProperty("success", "101");
        return Resp.json(o);
    }

    /** The other dog's details, the friend flag and this dog's notes about it. */
    private static MockResponse dogDetails(Req req, Store.Dog mine) {
        Store.Dog d = Store.dogs.get(req.param("other_dogid"));
        if (d == null) {
            return Core.fail("400", "Dog not found");
        }
        JsonObject dog = new JsonObject();
        dog.addProperty("id", d.id);
        dog.addProperty("name", d.name);
        dog.addProperty("species", d.species);
        dog.addProperty("breed", d.breed);
        dog.addProperty("gender", d.gender);
        dog.addProperty("city", d.city);
        dog.addProperty("dob", d.dob);
        dog.addProperty("text", d.text);
        dog.addProperty("imgUrl", d.photo);
        dog.addProperty("notes", notes.getOrDefault(mine.id + "|" + d.id, ""));
        JsonArray gallery = new JsonArray();
        for (Store.Image i : d.images) {
            if (i.type == null || i.type.isEmpty() || "10".equals(i.type)) {
                JsonObject g = new JsonObject();
                g.addProperty("full_img", i.full);
                g.addProperty("thumb_img", i.thumb);
                gallery.add(g);
            }
        }
        dog.add("gallery", gallery);
        JsonObject o = new JsonObject();
        o.addProperty("friend", areFriends(mine.id, d.id) ? "yes" : "no");
        o.add("dog", dog);
        return ok(o);
    }

    /** A dog's pack (also the friends lists of other areas). */
    static MockResponse friendsOf(String dogId) {
        JsonArray list = new JsonArray();
        for (String f : Messages.friendsOf(dogId)) {
            if (Store.dogs.containsKey(f)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", f);
                o.addProperty("name", dogName(f));
                o.addProperty("imgUrl", thumb(f));
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("friends", list);
        return ok(o);
    }

    /** Saves this dog's notes about another dog. */
    private static MockResponse saveNotes(Req req, Store.Dog mine) {
        if (!Store.dogs.containsKey(req.param("other_dogid"))) {
            return Core.fail("400", "Dog not found");
        }
        notes.put(mine.id + "|" + req.param("other_dogid"), req.param("notes"));
        JsonObject o = new JsonObject();
        o.addProperty("notes", req.param("notes"));
        return ok(o);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
