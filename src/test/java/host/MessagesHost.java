package host;

import com.miritor.calvavex.BWprofileDog;
import com.miritor.network.socket.MessagesWebSocket;
import com.miritor.utility.global;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Test-only host help for the messages area: seeds a user with a dog straight into the stand-in's store and
 * sets the session as a log-in would (until the dog endpoints land), and runs the start with two more step words:
 * "user NAME" (switch the session to NAME's user, made on first use) and "paid true|false".
 * Run: mvn -q test -Dtest=MessagesHost -Dsurefire.failIfNoSpecifiedTests=false -Dsteps=a.txt,b.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesHost {

    /** Logs in as the owner of the dog NAME (made with its user on first use) and gives that dog's id. */
    public static String user(String name) {
        Store.User u = Store.userByEmail(name.toLowerCase() + "@pack.test");
        if (u == null) {
            u = new Store.User();
            u.id = Store.nextId();
            u.email = name.toLowerCase() + "@pack.test";
            u.password = "secret";
            Store.users.put(u.id, u);
            Store.Dog d = new Store.Dog();
            d.id = Store.nextId();
            d.userId = u.id;
            d.name = name;
            d.breed = "Beagle";
            d.city = "London";
            Store.dogs.put(d.id, d);
            u.dogIds.add(d.id);
        }
        u.token = Store.newToken();
        Store.Dog d = Store.dogs.get(u.dogIds.get(0));
        try {
            MessagesWebSocket.getInstance().destroy();
        } catch (RuntimeException notOpen) {
            // no socket yet
        }
        BWprofileDog dog = new BWprofileDog();
        dog.setDogid(d.id);
        dog.setName(d.name);
        dog.setBreed(d.breed);
        dog.setCity(d.city);
        dog.setMainPhoto(d.photo);
        global.isLogin = true;
        global.myId = u.id;
        global.myToken = u.token;
        global.email = u.email;
        global.loginType = "email";
        global.myDog = dog;
        global.myDogId = d.id;
        global.myThumbnail = d.photo;
        global.haveDogs = true;
        global.thereBarks = global.thereMessages = global.thereRequest = global.thereNotify = false;
        return d.id;
    }

    /** What another device would post: a form to urlserver + page as the owner of dogId (myId, myToken, dogid). */
    public static String post(String dogId, String page, String... pairs) throws IOException {
        Store.User u = Store.users.get(Store.dogs.get(dogId).userId);
        FormBody.Builder form = new FormBody.Builder().add("myId", u.id).add("myToken", u.token).add("dogid", dogId);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        Request request = new Request.Builder().url(global.urlserver + page).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    public static void host() throws Exception {
        boot();
    }

    public static Device boot() throws Exception {
        return Device.boot();
    }

    @Test
    public void run() throws Exception {
        Device device = boot();
        device.screensTo(new File("target/screens"));
        List<String> lines = new ArrayList<>();
        for (String file : System.getProperty("steps", "").split(",")) {
            if (!file.isBlank()) {
                lines.addAll(Files.readAllLines(new File(file.trim()).toPath()));
            }
        }
        int n = 0;
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.trim().split("\\s+");
            try {
                if (w[0].equals("user")) {
                    user(w[1]);
                    device.settle();
                } else if (w[0].equals("paid")) {
                    StubServer.paid = Boolean.parseBoolean(w[1]);
                } else {
                    device.step(line);
                }
            } catch (RuntimeException e) {
                System.out.println("!! " + line + ": " + e);
            }
            device.show(++n + ": " + line.trim());
        }
    }
}
