package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.miritor.calvavex.BWprofileDog;
import com.miritor.utility.global;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Store;

/** The suggest area's part of the host: a camera app, the Geocoder's answer, a finger's touch, and a seeded user with a dog (tests only). */
public final class SuggestHost {
    public static String addressLine = "10 Downing Street, London SW1A 2AA, UK";

    private SuggestHost() {
    }

    /** The Geocoder of the device: one address for any position (register as a shadow). */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.UK);
            a.setAddressLine(0, addressLine);
            a.setCountryName("United Kingdom");
            a.setPostalCode("SW1A 2AA");
            a.setLatitude(lat);
            a.setLongitude(lon);
            List<Address> out = new ArrayList<>();
            out.add(a);
            return out;
        }
    }

    /**
     * Installs a camera app, so the app's isIntentAvailable(ACTION_IMAGE_CAPTURE) finds one, and drops FileProvider's
     * cached roots, which still name the folders of the previous test in this JVM.
     */
    public static void camera() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.camera";
        info.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    /** A JPEG as the camera gives it. */
    public static File photo() throws Exception {
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.rgb(90, 160, 70));
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "park.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** A finger touching a view (down and up), for views that act on touch rather than click. */
    public static void touch(Device device, String idName) {
        View v = device.find(idName);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        device.settle();
    }

    /** Seeds a user with a dog in the stand-in's store and sets the session as a login would (tests only). */
    public static Store.Dog login() {
        Store.User u = new Store.User();
        u.id = Store.nextId();
        u.email = "suggest" + u.id + "@example.com";
        u.password = "secret";
        u.token = Store.newToken();
        Store.users.put(u.id, u);
        Store.Dog d = new Store.Dog();
        d.id = Store.nextId();
        d.userId = u.id;
        d.name = "Rex";
        Store.dogs.put(d.id, d);
        u.dogIds.add(d.id);
        global.myId = u.id;
        global.myToken = u.token;
        global.email = u.email;
        global.isLogin = true;
        global.haveDogs = true;
        BWprofileDog dog = new BWprofileDog();
        dog.setDogid(d.id);
        dog.setName(d.name);
        global.myDog = dog;
        global.myDogId = d.id;
        global.gps = null;
        global.isCheckin = false;
        global.uploadFileKey = null;
        global.uploadedPhotoPath = "";
        global.activityTypeId = "0";
        global.activityTypeName = "-";
        global.isStartUploadImage = false;
        global.countRequestImageUpload = 0;
        return d;
    }
}
