package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.miritor.calvavex.BWprofileDog;
import com.miritor.utility.global;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.Store;

/** The lost and found area's part of the host: the Geocoder's address, a camera app, a photo file, and a seeded user with a dog. */
public final class LostFoundHost {
    private static String line = "Westminster, London SW1A 0AA, UK";
    private static String country = "United Kingdom";

    /** One path for every test: FileProvider keeps its roots in a static cache. */
    private static final File SDCARD = new File("target/device-card").getAbsoluteFile();

    private LostFoundHost() {
    }

    /** The address the device's Geocoder gives for any position (register {@link Geo} as a shadow). */
    public static void address(String addressLine, String countryName) {
        line = addressLine;
        country = countryName;
    }

    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /** Set when a lookup, which waits on the network on a device, is made on the main thread. */
        public static boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            onMainThread |= android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
            List<Address> out = new ArrayList<>();
            if (line != null && max > 0) {
                Address a = new Address(Locale.UK);
                a.setAddressLine(0, line);
                a.setCountryName(country);
                a.setPostalCode(line.replaceAll(".*([A-Z]{1,2}[0-9][0-9A-Z]? [0-9][A-Z]{2}).*", "$1"));
                a.setLatitude(lat);
                a.setLongitude(lon);
                out.add(a);
            }
            return out;
        }

        /** Brighton is the one place name it knows. */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> out = new ArrayList<>();
            if (name.equalsIgnoreCase("brighton")) {
                Address a = new Address(Locale.UK);
                a.setLatitude(50.8225);
                a.setLongitude(-0.1372);
                out.add(a);
            }
            return out;
        }
    }

    /** Installs a camera app (the app's isIntentAvailable(ACTION_IMAGE_CAPTURE) looks for one), mounts storage, and adds the media store. */
    public static void camera() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = SDCARD;
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(sd.toPath());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.camera";
        info.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    /** The device's media store for images: keeps each inserted image in a file. */
    public static class Gallery extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media_" + rows.size());
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(f);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }
    }

    /**
     * Answers the pending camera request with a photo. The camera writes to the app's FileProvider address; the JVM
     * can't open a ParcelFileDescriptor there (java.io is not opened to Robolectric), so the host maps it to its file.
     */
    public static void shoot(Device d, File photo) throws Exception {
        for (int i = d.outside().size() - 1; i >= 0; i--) {
            Uri out = d.outside().get(i).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (out != null) {
                File target = new File(SDCARD, out.getPath().substring(out.getPath().indexOf('/', 1) + 1));
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(out, () -> {
                    try {
                        return new FileOutputStream(target);
                    } catch (FileNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
                break;
            }
        }
        d.image(photo);
    }

    /** A JPEG file of one colour, as the camera or gallery would give. */
    public static File photo(String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Seeds a user with a dog in the stand-in's store and sets the session as a login would (tests only). */
    public static Store.User login(String dogName, String breed) {
        Store.User u = new Store.User();
        u.id = Store.nextId();
        u.email = "owner" + u.id + "@example.com";
        u.password = "secret";
        u.token = Store.newToken();
        Store.users.put(u.id, u);
        Store.Dog d = new Store.Dog();
        d.id = Store.nextId();
        d.userId = u.id;
        d.name = dogName;
        d.breed = breed;
        d.gender = "female";
        d.lat = 51.5007;
        d.lon = -0.1246;
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.rgb(180, 120, 60));
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        d.photo = Store.saveFile(jpg.toByteArray(), "jpg");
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
        dog.setBreed(d.breed);
        dog.setGender(d.gender);
        dog.setMainPhoto(d.photo);
        dog.setLost_id("");
        global.myDog = dog;
        global.myDogId = d.id;
        return u;
    }
}
