package host;

import com.miritor.calvavex.BWprofileDog;
import com.miritor.utility.global;

import stubserver.Store;

/**
 * Test-only: a user with one dog put straight into the stand-in's store, and the session set as a
 * log-in with bwMyDogDetail would set it (until the core area's dog endpoints are there).
 */
public final class SocialHost {
    private SocialHost() {
    }

    /** Starts Picasso's manifest provider, which Android starts with the app and Robolectric leaves alone. */
    public static void providers() {
        if (!picasso) {
            org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.miritor.calvavex.com.squareup.picasso");
            picasso = true;
        }
    }

    private static boolean picasso;

    /** Empties the stand-in's daily bark data, so each test starts with an empty feed. */
    public static void reset() {
        stubserver.Social.posts.clear();
        stubserver.Social.comments.clear();
        stubserver.Social.events.clear();
        stubserver.Social.notes.clear();
        stubserver.StubServer.paid = false;
    }

    /** A new user owning a dog of this name (not logged in). */
    public static Store.Dog dog(String name) {
        Store.User u = new Store.User();
        u.id = Store.nextId();
        u.email = name.toLowerCase() + u.id + "@example.org";
        u.password = "secret";
        u.token = Store.newToken();
        Store.users.put(u.id, u);
        Store.Dog d = new Store.Dog();
        d.id = Store.nextId();
        d.userId = u.id;
        d.name = name;
        d.breed = "Beagle";
        d.city = "London";
        Store.dogs.put(d.id, d);
        u.dogIds.add(d.id);
        return d;
    }

    /** Sets the session to the owner of this dog, with it as the current dog. */
    public static void login(Store.Dog d) {
        Store.User u = Store.users.get(d.userId);
        global.myId = u.id;
        global.myToken = u.token;
        global.email = u.email;
        global.loginType = "email";
        global.isLogin = true;
        BWprofileDog dog = new BWprofileDog();
        dog.setDogid(d.id);
        dog.setName(d.name);
        dog.setBreed(d.breed);
        dog.setCity(d.city);
        dog.setMainPhoto(d.photo);
        global.myDog = dog;
        global.myDogId = d.id;
        global.myThumbnail = d.photo;
        global.haveDogs = true;
    }

    /** Makes two dogs pack mates through the stand-in's pack requests (a asks, b confirms); the server must be up. */
    public static void befriend(Store.Dog a, Store.Dog b) throws java.io.IOException {
        boolean paid = stubserver.StubServer.paid;
        stubserver.StubServer.paid = true;
        MessagesHost.post(a.id, "bwMyPack_request.php", "other_dogid", b.id, "type", "1");
        MessagesHost.post(b.id, "bwMyPack_request.php", "other_dogid", a.id, "type", "2");
        stubserver.StubServer.paid = paid;
    }

    /** A text post of this dog kept straight in the stand-in (as if posted earlier). */
    public static stubserver.Social.Post post(Store.Dog d, String text, String share) {
        stubserver.Social.Post p = new stubserver.Social.Post();
        p.id = Store.nextId();
        p.dogId = d.id;
        p.text = text;
        p.share = share;
        p.type = "text";
        stubserver.Social.posts.put(p.id, p);
        return p;
    }

    /** A new dog with its owner logged in. */
    public static Store.Dog loginNew(String name) {
        providers();
        Store.Dog d = dog(name);
        login(d);
        return d;
    }
}
