package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.MediaStore;

import com.miritor.calvavex.BWprofileDog;
import com.miritor.utility.global;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Core's host helpers: the device's camera app, a fresh session, a photo file, and signing up / adding a dog through the screens. */
public final class CoreHost {
    private static int users;

    private CoreHost() {
    }

    /**
     * What the device has: a mounted card, a camera app and a crop app (the app offers its photo buttons only when some app answers
     * ACTION_IMAGE_CAPTURE), and the content providers of Picasso and of the process lifecycle, which Robolectric does
     * not create from the manifest.
     */
    public static void device() {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.miritor.calvavex.com.squareup.picasso");
        org.robolectric.Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class, "com.miritor.calvavex.lifecycle-process");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One card for the whole run: FileProvider keeps the roots it saw first.
        java.nio.file.Path card = new File("target/device-card").getAbsoluteFile().toPath();
        ShadowEnvironment.setExternalStorageDirectory(card);
        ShadowEnvironment.setExternalStoragePublicDirectory(card);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.camera";
        info.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
        ResolveInfo crop = new ResolveInfo();
        crop.activityInfo = new ActivityInfo();
        crop.activityInfo.packageName = "com.android.camera";
        crop.activityInfo.name = "com.android.camera.CropImage";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
    }

    /** Session state lives in statics that outlive a test: start logged out. */
    public static void fresh() {
        global.isLogin = false;
        global.myId = "";
        global.myToken = "";
        global.email = "";
        global.loginType = "";
        global.haveDogs = false;
        global.myDog = new BWprofileDog();
        global.myDogId = "";
        global.sendedposition = false;
        global.thereBarks = global.thereMessages = global.thereRequest = global.thereNotify = false;
    }

    public static String newEmail() {
        return "owner" + (++users) + "." + System.nanoTime() + "@example.com";
    }

    public static File photo(Color color) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(color);
        image.getGraphics().fillRect(0, 0, 64, 48);
        File f = File.createTempFile("dog", ".jpg");
        f.deleteOnExit();
        ImageIO.write(image, "jpg", f);
        return f;
    }

    /** From the main menu: settings, log in, sign up with a new e-mail. Returns the e-mail. */
    public static String signUp(Device d) {
        String email = newEmail();
        d.item("recycler_view", 13, false);
        d.tap("btnLogout");
        d.type("editEmail", email).type("editPassword", "secret1").tap("btnSignup");
        return email;
    }

    /** On the add-dog form: fills it, takes a photo with the camera and saves. */
    public static void fillDog(Device d, String name, String breed) throws Exception {
        d.type("editName", name).type("editBreed", breed).type("editCity", "London");
        d.tap("btnAddPhoto").tapText("Take a photo");
        d.image(photo(Color.ORANGE));
        d.tap("btnSave");
    }

    /** Boots logged out: the server's state stays, the session's is cleared. */
    public static Device boot() throws Exception {
        fresh();
        Device d = Device.boot();
        d.settle();
        return d;
    }

    /** Boots, signs up a new user and adds a first dog: the main menu, logged in. */
    public static Device bootWithDog(String dogName) throws Exception {
        Device d = boot();
        signUp(d);
        d.tap("btnPopupYes");
        fillDog(d, dogName, "Beagle");
        return d;
    }
}
