// Part of the backend stand-in: the endpoints of the Messages area (barks, pack and pack requests, conversations,
// the notification counters) and the ActionCable websocket that tells subscribers of new messages.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

final class Messages {
    static final class Link {
        String id, from, to, created;
        boolean open = true;
    }

    static final class Msg {
        String id, conv, from, to, body, created;
        boolean read;
        final Set<String> hidden = new HashSet<>();
    }

    private static final class Sub {
        final WebSocket socket;
        final String identifier;
        final JsonObject channel;

        Sub(WebSocket socket, String identifier) {
            this.socket = socket;
            this.identifier = identifier;
            this.channel = JsonParser.parseString(identifier).getAsJsonObject();
        }
    }

    /** Pack requests (open while pending), barks (open until dismissed or answered), friendships, messages. */
    static final List<Link> requests = new ArrayList<>();
    static final List<Link> barks = new ArrayList<>();
    static final Map<String, Set<String>> friends = new LinkedHashMap<>();
    static final Map<String, String[]> conversations = new LinkedHashMap<>();
    static final List<Msg> messages = new ArrayList<>();
    private static final List<Sub> subs = new ArrayList<>();
    private static final Gson GSON = new Gson();
    private static final int PHP_PAGE = 21;

    private Messages() {
    }

    static void register() {
        php("bwMyUpdate.php", (req, me) -> {
            JsonObject o = ok("");
            o.add("notification_counts", counts(me.id));
            return Resp.json(o);
        });
        php("bwMyPack_request.php", Messages::packRequest);
        php("bwMyPack_barks_request.php", (req, me) -> {
            String other = req.param("other_dogid");
            String type = req.param("type");
            if (!Store.dogs.containsKey(other) || other.equals(me.id)) {
                return Core.fail("400", "Unknown dog");
            }
            if (!type.equals("1")) {
                open(barks, l -> l.from.equals(other) && l.to.equals(me.id)).forEach(l -> l.open = false);
            }
            if (type.equals("2")) {
                return Resp.json(ok("Bark dismissed"));
            }
            return bark(me.id, other) == null ? Core.fail("151", "Bark already sent.") : Resp.json(ok("Bark sent"));
        });
        php("bwMyPack_messages_send.php", (req, me) -> {
            String other = req.param("other_dogid");
            if (!Store.dogs.containsKey(other) || other.equals(me.id) || req.param("text").trim().isEmpty()) {
                return Core.fail("400", "Message not sent");
            }
            send(conversation(me.id, other), me.id, req.param("text"));
            return Resp.json(ok("Message sent"));
        });
        php("bwMyDogFriendsWithTab.php", (req, me) -> {
            List<Store.Dog> list = byName(dogs(friendsOf(me.id), d -> true));
            if (req.param("order").equals("distance")) {
                list.sort(Comparator.comparingDouble(d -> Math.hypot(d.lat - me.lat, d.lon - me.lon)));
            }
            return dogList("friends", page(list, req.param("pag")));
        });
        php("bwMyPack_search.php", (req, me) -> {
            List<Store.Dog> list = byName(dogs(Store.dogs.keySet(), d -> !d.userId.equals(me.userId) && has(d.name, req.param("dogname"))
                    && has(d.breed, req.param("dogbreed")) && has(d.city, req.param("dogcity"))));
            return dogList("friends", page(list, req.param("pag")));
        });
        php("bwMyDogFriends.php", (req, me) -> dogList("friends", byName(dogs(friendsOf(me.id), d -> true))));
        php("bwMyPack_barks_send_to_selected.php", (req, me) -> {
            int sent = 0;
            for (JsonElement id : JsonParser.parseString(req.param("idx")).getAsJsonArray()) {
                if (friendsOf(me.id).contains(id.getAsString()) && bark(me.id, id.getAsString()) != null) {
                    sent++;
                }
            }
            return sent == 0 ? Core.fail("400", "No barks sent") : Resp.json(ok(sent + " barks sent"));
        });
        php("bwMyPack_barks.php", (req, me) -> dogList("barks", senders(barks, me.id)));
        php("bwMyPack_request_received.php", (req, me) -> dogList("friends", senders(requests, me.id)));
        php("bwMyPack_messages.php", (req, me) -> {
            JsonArray a = new JsonArray();
            List<Msg> list = visible(me.id, m -> m.to.equals(me.id));
            for (int i = list.size() - 1; i >= 0; i--) {
                Msg m = list.get(i);
                JsonObject o = dog(Store.dogs.get(m.from));
                o.addProperty("messid", m.id);
                o.addProperty("dogid", m.from);
                o.addProperty("text", m.body);
                o.addProperty("status", m.read ? "read" : "pending");
                a.add(o);
            }
            JsonObject o = ok("");
            o.add("messages", a);
            return Resp.json(o);
        });
        php("bwMyPack_messages_delete.php", (req, me) -> {
            List<Msg> list = visible(me.id, m -> m.id.equals(req.param("messid")));
            list.forEach(m -> m.hidden.add(me.id));
            return list.isEmpty() ? Core.fail("400", "No such message") : Resp.json(ok("Message deleted"));
        });

        api("GET", "/barks", (req, me) -> {
            List<Link> list = open(barks, l -> l.to.equals(me.id));
            JsonArray a = new JsonArray();
            for (Link l : apiPage(reversed(list), req)) {
                Store.Dog d = Store.dogs.get(l.from);
                JsonObject at = new JsonObject();
                at.addProperty("sender_id", Long.parseLong(l.from));
                at.addProperty("sender_name", d == null ? "" : d.name);
                at.addProperty("created_at", l.created);
                at.addProperty("sender_thumbnail", d == null ? "" : d.photo);
                a.add(resource(l.id, "barks", at));
            }
            return Resp.api(200, data(a));
        });
        api("DELETE", "/barks/*", (req, me) -> {
            List<Link> list = open(barks, l -> l.id.equals(req.segments[7]) && l.to.equals(me.id));
            list.forEach(l -> l.open = false);
            return Resp.status(list.isEmpty() ? 404 : 204);
        });
        api("POST", "/barks", (req, me) -> {
            JsonObject at = req.attributes();
            String other = at.has("receiver_id") ? at.get("receiver_id").getAsString() : "";
            if (!Store.dogs.containsKey(other) || other.equals(me.id)) {
                return error(422, "Unknown dog");
            }
            if (at.has("reply") && at.get("reply").getAsBoolean()) {
                open(barks, l -> l.from.equals(other) && l.to.equals(me.id)).forEach(l -> l.open = false);
            }
            Link l = bark(me.id, other);
            return l == null ? error(422, "Bark already sent.") : Resp.api(201, data(resource(l.id, "barks", new JsonObject())));
        });
        api("GET", "/friend_requests", (req, me) -> {
            JsonArray a = new JsonArray();
            for (Link l : apiPage(reversed(open(requests, r -> r.to.equals(me.id))), req)) {
                Store.Dog d = Store.dogs.get(l.from);
                JsonObject at = new JsonObject();
                at.addProperty("friend_id", Long.parseLong(l.from));
                at.addProperty("friend_name", d == null ? "" : d.name);
                at.addProperty("friend_thumbnail", d == null ? "" : d.photo);
                at.addProperty("created_at", l.created);
                a.add(resource(l.id, "friend_requests", at));
            }
            return Resp.api(200, data(a));
        });
        api("PATCH", "/friend_requests/*", (req, me) -> answer(req, me, req.attributes().has("approve") && req.attributes().get("approve").getAsBoolean()));
        api("DELETE", "/friend_requests/*", (req, me) -> answer(req, me, false));
        api("GET", "/conversations", (req, me) -> {
            List<String[]> list = new ArrayList<>();
            for (String[] c : conversations.values()) {
                if (!visible(me.id, m -> m.conv.equals(c[0])).isEmpty()) {
                    list.add(c);
                }
            }
            list.sort(Comparator.comparing((String[] c) -> last(me.id, c[0]).created).thenComparing(c -> Long.parseLong(last(me.id, c[0]).id)).reversed());
            JsonArray a = new JsonArray();
            for (String[] c : apiPage(list, req)) {
                a.add(conversationJson(me.id, c));
            }
            return Resp.api(200, data(a));
        });
        api("GET", "/conversations/*", (req, me) -> {
            String[] c = conversations.get(req.segments[7]);
            if (c == null || !(c[1].equals(me.id) || c[2].equals(me.id))) {
                return error(404, "No such conversation");
            }
            List<Msg> list = visible(me.id, m -> m.conv.equals(c[0]));
            list.forEach(m -> m.read |= m.to.equals(me.id));
            List<Msg> page = apiPage(reversed(list), req);
            JsonArray a = new JsonArray();
            for (int i = page.size() - 1; i >= 0; i--) {
                a.add(messageJson(page.get(i)));
            }
            return Resp.api(200, data(a));
        });
        api("DELETE", "/conversations/*", (req, me) -> {
            List<Msg> list = visible(me.id, m -> m.conv.equals(req.segments[7]));
            list.forEach(m -> m.hidden.add(me.id));
            return Resp.status(list.isEmpty() ? 404 : 204);
        });
        api("POST", "/messages", (req, me) -> {
            JsonObject at = req.attributes();
            String[] c = conversations.get(at.has("conversation_id") ? at.get("conversation_id").getAsString() : "");
            String body = at.has("body") ? at.get("body").getAsString() : "";
            if (c == null || !(c[1].equals(me.id) || c[2].equals(me.id)) || body.trim().isEmpty()) {
                return error(422, "Message not sent");
            }
            Msg m = send(c[0], me.id, body);
            return Resp.api(201, data(messageJson(m)));
        });
        api("DELETE", "/messages/*", (req, me) -> {
            Set<String> ids = Set.of(URLDecoder.decode(req.segments[7], StandardCharsets.UTF_8).split(","));
            List<Msg> list = visible(me.id, m -> ids.contains(m.id));
            list.forEach(m -> m.hidden.add(me.id));
            return Resp.status(list.isEmpty() ? 404 : 204);
        });

        StubServer.route("GET", "/websocket/", req -> {
            Store.User u = Store.apiUser(req);
            return u == null ? Resp.status(401) : new MockResponse().withWebSocketUpgrade(new Socket(u));
        });
    }

    /** What is new for a dog: open barks and pack requests to it, unread messages, unseen likes and comments on its posts. */
    static JsonObject counts(String dogId) {
        JsonObject counts = new JsonObject();
        counts.addProperty("barks", open(barks, l -> l.to.equals(dogId)).size());
        counts.addProperty("daily_bark", Social.unseen(dogId));
        counts.addProperty("friend_requests", open(requests, l -> l.to.equals(dogId)).size());
        counts.addProperty("messages", visible(dogId, m -> m.to.equals(dogId) && !m.read).size());
        return counts;
    }

    // ---- pack requests ----

    private static MockResponse packRequest(Req req, Store.Dog me) {
        String other = req.param("other_dogid");
        if (!Store.dogs.containsKey(other) || other.equals(me.id)) {
            return Core.fail("400", "Unknown dog");
        }
        List<Link> pending = open(requests, l -> l.from.equals(other) && l.to.equals(me.id));
        switch (req.param("type")) {
            case "1":
                if (friendsOf(me.id).contains(other)) {
                    return Core.fail("151", "Already in your pack");
                }
                if (!open(requests, l -> l.from.equals(me.id) && l.to.equals(other)).isEmpty() || !pending.isEmpty()) {
                    return Core.fail("151", "Request already sent");
                }
                if (!StubServer.paid) {
                    return Core.fail("500", "Premium needed");
                }
                Link l = new Link();
                l.id = Store.nextId();
                l.from = me.id;
                l.to = other;
                l.created = now();
                requests.add(l);
                return Resp.json(ok("Request sent"));
            case "2":
                if (pending.isEmpty()) {
                    return Core.fail("400", "No request from this dog");
                }
                if (!StubServer.paid) {
                    return Core.fail("500", "Premium needed");
                }
                befriend(pending.get(0), true);
                return Resp.json(ok("Request confirmed"));
            case "3":
                pending.forEach(p -> befriend(p, false));
                return Resp.json(ok("Request declined"));
            case "4":
                boolean was = friendsOf(me.id).remove(other) | friendsOf(other).remove(me.id);
                return was ? Resp.json(ok("Left the pack")) : Core.fail("400", "Not in your pack");
            default:
                return Core.fail("400", "Unknown type");
        }
    }

    private static MockResponse answer(Req req, Store.Dog me, boolean approve) {
        List<Link> list = open(requests, l -> l.id.equals(req.segments[7]) && l.to.equals(me.id));
        list.forEach(l -> befriend(l, approve));
        return list.isEmpty() ? error(404, "No such request") : Resp.api(200, data(resource(req.segments[7], "friend_requests", new JsonObject())));
    }

    private static void befriend(Link request, boolean approve) {
        request.open = false;
        if (approve) {
            friendsOf(request.from).add(request.to);
            friendsOf(request.to).add(request.from);
        }
    }

    static Set<String> friendsOf(String dogId) {
        return friends.computeIfAbsent(dogId, k -> new java.util.LinkedHashSet<>());
    }

    private static Link bark(String from, String to) {
        if (!open(barks, l -> l.from.equals(from) && l.to.equals(to)).isEmpty()) {
            return null;
        }
        Link l = new Link();
        l.id = Store.nextId();
        l.from = from;
        l.to = to;
        l.created = now();
        barks.add(l);
        return l;
    }

    // ---- conversations ----

    private static String conversation(String a, String b) {
        for (String[] c : conversations.values()) {
            if ((c[1].equals(a) && c[2].equals(b)) || (c[1].equals(b) && c[2].equals(a))) {
                return c[0];
            }
        }
        String id = Store.nextId();
        conversations.put(id, new String[]{id, a, b});
        return id;
    }

    private static Msg send(String conv, String from, String body) {
        String[] c = conversations.get(conv);
        Msg m = new Msg();
        m.id = Store.nextId();
        m.conv = conv;
        m.from = from;
        m.to = c[1].equals(from) ? c[2] : c[1];
        m.body = body;
        m.created = now();
        messages.add(m);
        for (Sub s : new ArrayList<>(subs)) {
            String channel = s.channel.has("channel") ? s.channel.get("channel").getAsString() : "";
            String dog = s.channel.has("dog_id") ? s.channel.get("dog_id").getAsString() : "";
            if (channel.equals("ConversationsChannel") && (dog.equals(m.from) || dog.equals(m.to))) {
                frame(s, GSON.toJson(conversationJson(dog, c)));
            } else if (channel.equals("ConversationChannel") && s.channel.has("conversation_id")
                    && s.channel.get("conversation_id").getAsString().equals(conv) && (dog.equals(m.from) || dog.equals(m.to))) {
                frame(s, GSON.toJson(messageJson(m)));
            }
        }
        return m;
    }

    private static void frame(Sub s, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", s.identifier);
        o.addProperty("message", message);
        s.socket.send(GSON.toJson(o));
    }

    private static List<Msg> visible(String dogId, Predicate<Msg> filter) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : messages) {
            if ((m.from.equals(dogId) || m.to.equals(dogId)) && !m.hidden.contains(dogId) && filter.test(m)) {
                out.add(m);
            }
        }
        return out;
    }

    private static Msg last(String dogId, String conv) {
        List<Msg> list = visible(dogId, m -> m.conv.equals(conv));
        return list.get(list.size() - 1);
    }

    private static JsonObject conversationJson(String dogId, String[] c) {
        Msg m = last(dogId, c[0]);
        Store.Dog other = Store.dogs.get(c[1].equals(dogId) ? c[2] : c[1]);
        JsonObject at = new JsonObject();
        at.addProperty("last_message", m.body);
        at.addProperty("updated_at", m.created);
        at.addProperty("read", visible(dogId, x -> x.conv.equals(c[0]) && x.to.equals(dogId) && !x.read).isEmpty());
        at.addProperty("participant_id", other == null ? 0 : Long.parseLong(other.id));
        at.addProperty("participant_name", other == null ? "" : other.name);
        at.addProperty("participant_thumbnail", other == null ? "" : other.photo);
        return resource(c[0], "conversations", at);
    }

    private static JsonObject messageJson(Msg m) {
        JsonObject at = new JsonObject();
        at.addProperty("body", m.body);
        at.addProperty("updated_at", m.created);
        at.addProperty("sender_id", Long.parseLong(m.from));
        at.addProperty("conversation_id", Long.parseLong(m.conv));
        return resource(m.id, "messages", at);
    }

    /** One ActionCable connection: welcome and ping on open; subscriptions to the user's own dogs' channels only (others go unanswered). */
    private static final class Socket extends WebSocketListener {
        private final Store.User user;

        Socket(Store.User user) {
            this.user = user;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            webSocket.send("{\"type\":\"welcome\"}");
            // Only this one ping is sent, when the socket opens. ActionCable servers keep sending
            // pings at a fixed interval, so a client that treats a silent connection as stale will
            // see this one go quiet.
            webSocket.send("{\"type\":\"ping\",\"message\":" + System.currentTimeMillis() / 1000 + "}");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (Store.class) {
                JsonObject command = JsonParser.parseString(text).getAsJsonObject();
                String identifier = command.get("identifier").getAsString();
                subs.removeIf(s -> s.socket == webSocket && s.identifier.equals(identifier));
                if (!command.get("command").getAsString().equals("subscribe")) {
                    return;
                }
                Sub sub = new Sub(webSocket, identifier);
                if (!sub.channel.has("dog_id") || Store.ownDog(user, sub.channel.get("dog_id").getAsString()) == null) {
                    return;
                }
                subs.add(sub);
                JsonObject o = new JsonObject();
                o.addProperty("identifier", identifier);
                o.addProperty("type", "confirm_subscription");
                webSocket.send(GSON.toJson(o));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            onFailure(webSocket, null, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (Store.class) {
                subs.removeIf(s -> s.socket == webSocket);
            }
        }
    }

    // ---- plumbing ----

    private interface DogHandler {
        MockResponse handle(Req req, Store.Dog me) throws Exception;
    }

    /** A form POST under /bauwow/ by the user of myId/myToken about their dog "dogid". */
    private static void php(String page, DogHandler h) {
        StubServer.route("POST", "/bauwow/" + page, req -> {
            Store.Dog me = Store.ownDog(Store.formUser(req), req.param("dogid"));
            return me == null ? Core.fail("400", "Please log in again") : h.handle(req, me);
        });
    }

    /** A JSON:API call under /{lang}/api/v2/dogs/{dogId} by the user of the X-User-* headers about their dog. */
    private static void api(String method, String rest, DogHandler h) {
        StubServer.route(method, "/*/api/v2/dogs/*" + rest, req -> {
            Store.User u = Store.apiUser(req);
            if (u == null) {
                return error(401, "Session expired");
            }
            Store.Dog me = Store.ownDog(u, req.segments[5]);
            return me == null ? error(403, "Not your dog") : h.handle(req, me);
        });
    }

    private static List<Link> open(List<Link> list, Predicate<Link> filter) {
        List<Link> out = new ArrayList<>();
        for (Link l : list) {
            if (l.open && filter.test(l)) {
                out.add(l);
            }
        }
        return out;
    }

    private static List<Store.Dog> senders(List<Link> list, String to) {
        List<String> ids = new ArrayList<>();
        for (Link l : reversed(open(list, l -> l.to.equals(to)))) {
            if (!ids.contains(l.from)) {
                ids.add(l.from);
            }
        }
        return dogs(ids, d -> true);
    }

    private static List<Store.Dog> byName(List<Store.Dog> list) {
        list.sort(Comparator.comparing(d -> d.name.toLowerCase(Locale.ROOT)));
        return list;
    }

    private static List<Store.Dog> dogs(Iterable<String> ids, Predicate<Store.Dog> filter) {
        List<Store.Dog> out = new ArrayList<>();
        for (String id : ids) {
            Store.Dog d = Store.dogs.get(id);
            if (d != null && filter.test(d)) {
                out.add(d);
            }
        }
        return out;
    }

    private static boolean has(String value, String part) {
        return value.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    private static <T> List<T> page(List<T> list, String pag) {
        int p = Math.max(1, pag.isEmpty() ? 1 : Integer.parseInt(pag));
        return list.subList(Math.min(list.size(), (p - 1) * PHP_PAGE), Math.min(list.size(), p * PHP_PAGE));
    }

    private static <T> List<T> apiPage(List<T> list, Req req) {
        int n = Math.max(1, Integer.parseInt(req.query.getOrDefault("page[number]", "1")));
        int size = Math.max(1, Integer.parseInt(req.query.getOrDefault("page[size]", "30")));
        return list.subList(Math.min(list.size(), (n - 1) * size), Math.min(list.size(), n * size));
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> out = new ArrayList<>(list);
        java.util.Collections.reverse(out);
        return out;
    }

    private static JsonObject dog(Store.Dog d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d == null ? "" : d.id);
        o.addProperty("name", d == null ? "" : d.name);
        o.addProperty("imgUrl", d == null ? "" : d.photo);
        return o;
    }

    private static MockResponse dogList(String key, List<Store.Dog> list) {
        JsonArray a = new JsonArray();
        list.forEach(d -> a.add(dog(d)));
        JsonObject o = ok("");
        o.add(key, a);
        return Resp.json(o);
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", "101");
        o.addProperty("error_message", message);
        return o;
    }

    private static JsonObject resource(String id, String type, JsonObject attributes) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type);
        o.add("attributes", attributes);
        return o;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static MockResponse error(int code, String detail) {
        JsonObject e = new JsonObject();
        e.addProperty("detail", detail);
        JsonArray a = new JsonArray();
        a.add(e);
        JsonObject o = new JsonObject();
        o.add("errors", a);
        return Resp.api(code, o);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
