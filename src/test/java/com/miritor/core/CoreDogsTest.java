/*
 * Robolectric tests of dog profiles and the screens around them: adding, switching, editing and
 * deleting dogs, gallery and document photos, the bottom bar, login gates, the blog and events
 * pages, and the stored position and advert link. Most tests start from CoreHost.bootWithDog and
 * drive the app by view id names and grid positions. They then check both global.myDog and the
 * stub Store's dogs, users and files. Document and gallery photos share one stored images list per
 * dog and are told apart by its type string.
 */
package com.miritor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.miritor.calvavex.BWbauwowAccountActivity;
import com.miritor.calvavex.BWmainMenuActivity;
import com.miritor.calvavex.BWprofileActivity;
import com.miritor.calvavex.BWprofileAddDogActivity;
import com.miritor.calvavex.BWprofileSwitchActivity;
import com.miritor.calvavex.BWdailyBarkAccountActivity;
import com.miritor.calvavex.BWdailyBarkNewsActivity;
import com.miritor.ui.activity.notification.NotificationActivity;
import com.miritor.utility.global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.CoreHost;
import host.Device;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CoreDogsTest {

    /**
     * The stub server's record of the logged-in user; its dogIds list shows which dogs survive a
     * delete.
     */
    private static Store.User user() {
        return Store.users.get(global.myId);
    }

    @Test
    public void addTwoDogsSwitchAddAGalleryPhotoAndDeleteTheOther() throws Exception {
        Device d = CoreHost.bootWithDog("Rex");
        String rex = global.myDogId;
        // With one dog, position 1 of the switch grid opens the add-dog screen. Once Luna is
        // saved, she becomes the current dog and both names are listed.
        d.tap("btSwitchProfile").item("gridview", 1, false);
        assertTrue(d.activity() instanceof BWprofileAddDogActivity);
        CoreHost.fillDog(d, "Luna", "Collie");
        assertEquals("Luna", global.myDog.getName());
        assertTrue(d.texts().containsAll(java.util.List.of("Rex", "Luna")));

        // A short tap on Rex at position 0 switches back. The menu text right after Notifications
        // must then be Rex.
        d.item("gridview", 0, false);
        assertEquals(rex, global.myDog.getDogid());
        assertEquals("Rex", d.texts().get(d.texts().indexOf("Notifications") + 1));

        // Gallery slot 0 and Take a photo add one picture, and the stored full url must match the
        // dog's gallery. The file name after the last slash keys the bytes in Store.files, and
        // those bytes must decode to an image 400 pixels wide.
        d.item("recycler_view", 0, false).tap("btnGallery").item("galleryGridview", 0, false).tapText("Take a photo");
        d.image(CoreHost.photo(java.awt.Color.BLUE));
        assertTrue(d.activity() instanceof BWprofileActivity);
        assertEquals(1, global.myDog.getGalleryFull().size());
        Store.Dog stored = Store.dogs.get(rex);
        assertEquals(1, stored.images.size());
        assertEquals(global.myDog.getGalleryFull().get(0), stored.images.get(0).full);
        String file = stored.images.get(0).full.substring(stored.images.get(0).full.lastIndexOf('/') + 1);
        assertEquals(400, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(Store.files.get(file))).getWidth());

        // A long press on position 0, the dog in use, is refused with a dialog. A long press on
        // position 1 and a confirm remove Luna, leaving only Rex in the user's dogIds.
        d.back().back().tap("btSwitchProfile").item("gridview", 0, true);
        assertTrue(d.texts().contains("You cannot delete the dog whose profile is in use."));
        d.tapText("OK").item("gridview", 1, true).tap("btnPopupYes");
        assertEquals(java.util.List.of(rex), user().dogIds);
        assertTrue(!d.texts().contains("Luna"));
    }

    @Test
    public void manageProfilesFromTheProfileScreen() throws Exception {
        Device d = CoreHost.bootWithDog("Rex");
        d.tap("btSwitchProfile").item("gridview", 1, false);
        CoreHost.fillDog(d, "Luna", "Collie");
        // The switch screen is opened here from the profile screen instead. Luna, the current dog,
        // sits at position 1 and cannot be deleted, and a tap on Rex returns to the main menu with
        // Rex selected.
        d.item("recycler_view", 0, false).tap("btSwitchProfile");
        assertTrue(d.activity() instanceof BWprofileSwitchActivity);
        assertTrue(d.texts().containsAll(java.util.List.of("Rex", "Luna")));
        d.item("gridview", 1, true);
        assertTrue(d.texts().contains("You cannot delete the dog whose profile is in use."));
        d.tapText("OK").item("gridview", 0, false);
        assertTrue(d.activity() instanceof BWmainMenuActivity);
        assertEquals("Rex", global.myDog.getName());
    }

    @Test
    public void bottomBarOpensItsScreens() throws Exception {
        Device d = CoreHost.bootWithDog("Rex");
        // Each bottom button must open its screen from another screen. My Daily Bark receives the
        // current dog's name as the dog_name extra.
        d.item("recycler_view", 1, false);
        assertTrue(d.activity() instanceof BWdailyBarkNewsActivity);
        d.tap("btnBottomNotification");
        assertTrue(d.activity() instanceof NotificationActivity);
        d.tap("btnBottomMyDailyBark");
        assertTrue(d.activity() instanceof BWdailyBarkAccountActivity);
        assertEquals("Rex", d.activity().getIntent().getStringExtra("dog_name"));
        d.tap("btnBottomDailyBark");
        assertTrue(d.activity() instanceof BWdailyBarkNewsActivity);
        d.tap("btnBottomHome");
        assertTrue(d.activity() instanceof BWmainMenuActivity);
    }

    @Test
    public void documentAndGalleryImagesShownFullScreenAndDeleted() throws Exception {
        Device d = CoreHost.bootWithDog("Rex");
        Store.Dog stored = Store.dogs.get(global.myDogId);
        // A registration document photo is stored with type "1" and counted in getDocRegFull, not
        // in the gallery.
        d.item("recycler_view", 0, false).tap("btnDoc").tap("btnRegistration").item("regGridview", 0, false).tapText("Take a photo");
        d.image(CoreHost.photo(java.awt.Color.GREEN));
        assertEquals(1, global.myDog.getDocRegFull().size());
        assertEquals("1", stored.images.get(0).type);

        d.tap("btnGallery").item("galleryGridview", 0, false).tapText("Take a photo");
        d.image(CoreHost.photo(java.awt.Color.RED));
        assertEquals(2, stored.images.size());
        // A tap on the gallery picture opens BWgalleryActivity with its url first in IMAGES. A
        // long press and a confirm then delete only the gallery image, leaving the type "1"
        // document.
        d.item("galleryGridview", 0, false);
        assertTrue(d.activity() instanceof com.miritor.calvavex.BWgalleryActivity);
        assertEquals(global.myDog.getGalleryFull().get(0), d.activity().getIntent().getStringArrayExtra("IMAGES")[0]);
        d.back().item("galleryGridview", 0, true).tap("btnPopupYes");
        assertEquals(0, global.myDog.getGalleryFull().size());
        assertEquals(1, stored.images.size());
        assertEquals("1", stored.images.get(0).type);
    }

    @Test
    public void medicalDocumentStaysMedicalAfterTheGalleryIsOpenedAndClosed() throws Exception {
        Device d = CoreHost.bootWithDog("Rex");
        Store.Dog stored = Store.dogs.get(global.myDogId);
        // Opening medical documents, going back, and visiting the gallery and back must not change
        // the document kind. The new photo must land as type "3" in getDocMedFull.
        d.item("recycler_view", 0, false).tap("btnDoc").tap("btnMedical").back();
        d.tap("btnGallery").back().tap("btnDoc").item("medGridview", 0, false).tapText("Take a photo");
        d.image(CoreHost.photo(java.awt.Color.GREEN));
        assertEquals("3", stored.images.get(0).type);
        assertEquals(1, global.myDog.getDocMedFull().size());
    }

    @Test
    public void addingADogNeedsNameBreedAndPhoto() throws Exception {
        Device d = CoreHost.bootWithDog("Rex");
        d.tap("btSwitchProfile").item("gridview", 1, false);
        // Save checks the name, then the breed, then the photo, one at a time. The first two
        // report an error on their field and the photo reports a toast, and the user still has one
        // dog afterwards.
        d.tap("btnSave");
        assertEquals("Please fill in this field.", String.valueOf(((android.widget.EditText) d.find("editName")).getError()));
        d.type("editName", "Luna").tap("btnSave");
        assertEquals("Please fill in this field.", String.valueOf(((android.widget.EditText) d.find("editBreed")).getError()));
        d.type("editBreed", "Collie").tap("btnSave");
        assertEquals("Please add a photo of the dog.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, user().dogIds.size());
    }

    @Test
    public void editMyDog() throws Exception {
        Device d = CoreHost.bootWithDog("Rex");
        d.item("recycler_view", 0, false).tap("btEditProfile");
        assertTrue(d.activity() instanceof BWprofileAddDogActivity);
        // Editing reuses the add-dog screen, and the new breed must reach both global.myDog and
        // the stored dog.
        d.type("editBreed", "Basset").tap("btnSave");
        assertEquals("Basset", global.myDog.getBreed());
        assertEquals("Basset", Store.dogs.get(global.myDogId).breed);
    }

    @Test
    public void gatesAskForALoginThenForAFirstDog() throws Exception {
        Device d = CoreHost.boot();
        // While logged out, menu item 0 asks for a log-in, and the popup's yes opens the account
        // screen. After sign-up, the popup is declined, and a second try at item 0 gives the
        // add-a-dog prompt.
        d.item("recycler_view", 0, false);
        assertTrue(d.texts().contains("Please log in to use this feature."));
        d.tap("btnPopupYes");
        assertTrue(d.activity() instanceof BWbauwowAccountActivity);
        d.back();
        CoreHost.signUp(d);
        d.tap("btnPopupNo").item("recycler_view", 0, false);
        assertTrue(d.activity() instanceof BWmainMenuActivity);
        assertTrue(d.texts().contains("Please add a dog to your profile first."));
    }

    @Test
    public void blogAndEventsPagesComeFromTheServer() throws Exception {
        Device d = CoreHost.boot();
        // Menu items 3 and 5 load the blog and events pages in web views from global.urlhost. The
        // blog url is also fetched directly and must answer 200.
        d.item("recycler_view", 3, false);
        android.webkit.WebView blog = (android.webkit.WebView) d.find("blog_webview");
        assertEquals(global.urlhost + "/blog", org.robolectric.Shadows.shadowOf(blog).getLastLoadedUrl());
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(global.urlhost + "/blog").openConnection();
        assertEquals(200, page.getResponseCode());
        d.back().item("recycler_view", 5, false);
        android.webkit.WebView events = (android.webkit.WebView) d.find("events_webview");
        assertEquals(global.urlhost + "/en/events", org.robolectric.Shadows.shadowOf(events).getLastLoadedUrl());
    }

    @Test
    public void positionAndAdvert() throws Exception {
        Device d = CoreHost.bootWithDog("Bell");
        Store.Dog dog = Store.dogs.get(global.myDogId);
        // The stored dog's coordinates must match these values to within a millionth of a degree.
        assertEquals(51.5007, dog.lat, 1e-6);
        assertEquals(-0.1246, dog.lon, 1e-6);

        assertEquals(View.VISIBLE, d.find("bottomLayout").getVisibility());
        // bottom_menu opens the advert link as an outside ACTION_VIEW intent, the last one
        // recorded.
        d.tap("bottom_menu");
        Intent advert = d.outside().get(d.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, advert.getAction());
        assertEquals(global.urlhost + "/advert", advert.getDataString());
    }
}
