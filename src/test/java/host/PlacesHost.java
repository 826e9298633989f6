package host;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritor.calvavex.R;
import com.miritor.utility.global;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.Store;

/** Test-only helpers of the Places area: a signed-in user with a dog (as the login sets it), other dogs, the map, raw posts. */
public final class PlacesHost {
    private PlacesHost() {
    }

    /** A new user with one dog at the given position, signed in as the login screen would leave the session. */
    public static Store.Dog signIn(String dogName) {
        Store.Dog d = dog(dogName, "", "", 0, 0);
        Store.User u = Store.users.get(d.userId);
        u.token = Store.newToken();
        global.myId = u.id;
        global.myToken = u.token;
        global.email = u.email;
        global.isLogin = true;
        global.haveDogs = true;
        global.myDogId = d.id;
        global.myDog.setDogid(d.id);
        return d;
    }

    /** A dog of a new user, at a position (0,0 = none sent yet). */
    public static Store.Dog dog(String name, String breed, String city, double lat, double lon) {
        Store.User u = new Store.User();
        u.id = Store.nextId();
        u.email = "places" + u.id + "@example.com";
        u.password = "secret";
        u.token = Store.newToken();
        Store.users.put(u.id, u);
        Store.Dog d = new Store.Dog();
        d.id = Store.nextId();
        d.userId = u.id;
        d.name = name;
        d.breed = breed;
        d.city = city;
        d.lat = lat;
        d.lon = lon;
        Store.dogs.put(d.id, d);
        u.dogIds.add(d.id);
        return d;
    }

    public static void signOut() {
        global.myId = "";
        global.myToken = "";
        global.isLogin = false;
        global.haveDogs = false;
    }

    /** The map of a screen that holds a SupportMapFragment under R.id.map. */
    public static GoogleMap map(FragmentActivity a) {
        GoogleMap[] out = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> out[0] = m);
        return out[0];
    }

    /** A form POST to urlserver + php, as the app's screens send it; the JSON answer. */
    public static JsonObject post(String php, String... keysAndValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(global.urlserver + php).post(form.build()).build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }
}
