package host;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.providers.calendar.CalendarProvider;
import com.miritor.calvavex.BWprofileDog;
import com.miritor.utility.global;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** The Care area's part of the host: the device's calendar, and a logged-in user with a dog (until core's dog endpoints land). */
public final class CareHost {
    private CareHost() {
    }

    /** Registers the stand-in calendar provider, as Device.boot() should for the start. */
    public static void calendar() {
        Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarProvider.AUTHORITY);
    }

    /** Boots the device with the calendar and a fresh user with one dog, and opens My Care from the main menu's tile (the 13th). */
    public static Device bootIntoMyCare(String dogName) throws Exception {
        calendar();
        Device d = Device.boot();
        login(dogName);
        d.settle(300);
        return d.item("recycler_view", 12, false);
    }

    /** Seeds a user with one dog in the stand-in server and sets global.* as a login and a dog switch would. */
    public static Store.Dog login(String dogName) {
        Store.User u = new Store.User();
        u.id = Store.nextId();
        u.email = "care" + u.id + "@example.com";
        u.password = "secret";
        u.token = Store.newToken();
        Store.Dog dog = new Store.Dog();
        dog.id = Store.nextId();
        dog.userId = u.id;
        dog.name = dogName;
        u.dogIds.add(dog.id);
        Store.users.put(u.id, u);
        Store.dogs.put(dog.id, dog);
        global.myId = u.id;
        global.myToken = u.token;
        global.email = u.email;
        global.isLogin = true;
        global.haveDogs = true;
        BWprofileDog my = new BWprofileDog();
        my.setDogid(dog.id);
        my.setName(dogName);
        global.myDog = my;
        global.myDogId = dog.id;
        return dog;
    }

    /** The rows of a calendar table ("events", "reminders"), column to text value. */
    public static List<Map<String, String>> calendarRows(String table) {
        Context c = RuntimeEnvironment.getApplication();
        List<Map<String, String>> out = new ArrayList<>();
        try (Cursor cur = c.getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), null, null, null, null)) {
            while (cur.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cur.getColumnCount(); i++) {
                    row.put(cur.getColumnName(i), cur.getString(i));
                }
                out.add(row);
            }
        }
        return out;
    }
}
