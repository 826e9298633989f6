// Part of the backend stand-in: the endpoints of the Core area.
package stubserver;

import com.google.gson.JsonObject;

final class Core {
    private Core() {
    }

    static void register() {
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
    }

    private static okhttp3.mockwebserver.MockResponse session(Store.User u) {
        u.token = Store.newToken();
        JsonObject o = new JsonObject();
        o.addProperty("success", "101");
        o.addProperty("myId", u.id);
        o.addProperty("myToken", u.token);
        o.addProperty("email", u.email);
        return Resp.json(o);
    }

    static okhttp3.mockwebserver.MockResponse fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", code);
        o.addProperty("error_message", message);
        return Resp.json(o);
    }
}
