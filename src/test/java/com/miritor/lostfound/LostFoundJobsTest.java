/*
 * Drives the lost-and-found screens with Robolectric and checks two things: what the screens show,
 * and what the stubserver maps LostFound.reports, Store.dogs and Store.files hold afterwards.
 * setUp gives every test the same start: an empty report map, a login as Rex, the host camera set
 * up, and a freshly booted device opened on main-menu item 11. Tests tap and type by view id and
 * call settle to let async work land before asserting. seed puts another user's reports straight
 * into the map before a screen loads them. upload posts the add form's multipart fields with
 * OkHttp. Some tests change shared globals such as global.myToken.
 */
package com.miritor.lostfound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.miritor.utility.global;

import host.Device;
import host.LostFoundHost;
import host.PlacesHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import stubserver.LostFound;
import stubserver.Store;

/**
 * NATIVE graphics mode gives bitmaps real pixels, which the getPixel checks on the dog photo and
 * the poster rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LostFoundJobsTest {
    /**
     * Booted afresh in setUp for every test; every tap, type, settle and text read goes through
     * it.
     */
    private Device d;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        // The map is static, so without this clear, reports from earlier tests would still be
        // there. Assertions such as isEmpty and values().iterator().next() would then see them.
        LostFound.reports.clear();
        // This logged-in dog is the one reported in reportMyDogLostThenReunited, which is why that
        // test expects the name "Rex" on its report.
        me = LostFoundHost.login("Rex", "Beagle");
        LostFoundHost.camera();
        d = Device.boot();
        d.settle();
        // Item 11 of the main menu opens the hub that every test starts from: tv_iam_lost,
        // tv_who_lost, tv_who_found, tv_community, tv_poster and tv_help_advice.
        d.item("recycler_view", 11, false);
    }

    /** A report of another user, straight into the stand-in's store. */
    private static LostFound.Report seed(String name, String breed, String address, double lat, boolean lost) {
        LostFound.Report r = new LostFound.Report();
        r.id = Store.nextId();
        // Owned by "other" rather than the logged-in user, so profileOfAnotherUsersReport sees the
        // owner-only buttons hidden for it.
        r.userId = "other";
        r.name = name;
        r.breed = breed;
        r.gender = "male";
        r.address = address;
        r.lat = lat;
        // Longitude is fixed, so only lat sets the distance. In imLostShowsFoundDogsNearby, lat
        // 51.49 counts as nearby and 53.96 does not.
        r.lon = -0.1246;
        r.message = "Seen by the bridge";
        r.phone = "0201234567";
        r.email = "finder@example.com";
        r.photo = Store.saveFile(new byte[]{1}, "jpg");
        // The flag decides which timestamp is set: lastSeenAt for a lost dog, foundAt for a found
        // one. The other field stays unset.
        if (lost) {
            r.lastSeenAt = "Dec 01, 2026 9:00 AM UTC";
        } else {
            r.foundAt = "Dec 02, 2026 9:00 AM UTC";
        }
        LostFound.reports.put(r.id, r);
        return r;
    }

    /**
     * Message and phone are the two fields Save demands, as helpAndRequiredFields shows: message
     * first, then email or phone. With both filled, the form gets past those checks.
     */
    private void fillForm(String message) {
        d.type("editMessage", message);
        d.type("editPhone", "07700900123");
    }

    /** Report my dog lost, see its report, mark it reunited. */
    @Test
    public void reportMyDogLostThenReunited() throws Exception {
        d.tap("tv_iam_lost");
        // Waits for the location step to load before moving on; the address and coordinates
        // asserted below come from it without any typing.
        d.settle(1500);
        d.tap("btnNextLocation");
        d.settle(1000);
        fillForm("Ran off in the park");
        d.tap("btnSave");
        d.tap("btnPopupYes");
        d.settle(1000);
        // The app stores the new report's id on global.myDog, which is the only handle the test
        // has on the report it just made.
        String id = global.myDog.getLost_id();
        LostFound.Report r = LostFound.reports.get(id);
        assertEquals("Rex", r.name);
        assertEquals(Store.dogs.get(r.dogId).photo, r.photo);
        assertEquals("Westminster, London SW1A 0AA, UK", r.address);
        assertEquals(51.5007, r.lat, 1e-6);
        // The dog's record in Store points back at the report, so the link runs both ways.
        assertEquals(id, Store.dogs.get(r.dogId).lostId);
        assertTrue(d.texts().contains("Ran off in the park"));
        // Once the dog has an open report, tapping the same hub entry opens that report's profile,
        // with its id in the reportID extra, instead of a new form.
        d.back().tap("tv_iam_lost");
        assertEquals(id, d.activity().getIntent().getStringExtra("reportID"));
        d.tap("btReunited");
        d.tap("btnPopupYes");
        d.settle(1000);
        // Reuniting changes the report's state and clears the lost id in two places: in
        // global.myDog and in the Store's dog record.
        assertEquals("reunited", r.state);
        assertEquals("", global.myDog.getLost_id());
        assertEquals("", Store.dogs.get(r.dogId).lostId);
        assertEquals("LostAndFound", d.activity().getClass().getSimpleName());
    }

    /** The I'm-lost map shows found dogs nearby first; the form shows the dog's own photo, which the report carries. */
    @Test
    public void imLostShowsFoundDogsNearbyAndTheDogsOwnPhoto() throws Exception {
        seed("Stray", "Terrier", "Lambeth", 51.49, false);
        seed("Far away", "Collie", "York", 53.96, false);
        d.tap("tv_iam_lost");
        d.settle(1500);
        d.tap("btnNextLocation");
        d.settle(1000);
        // Of the two found reports, only Lambeth is near the map, so the grid holds 1. The York
        // report is left out.
        assertEquals(1, ((android.widget.GridView) d.find("gridview")).getCount());
        d.item("gridview", 0, false);
        // The extra's default is true, so this passes only if the app itself put isLost=false on
        // the intent for a found dog.
        assertFalse(d.activity().getIntent().getBooleanExtra("isLost", true));
        assertTrue(d.texts().contains("Dec 02, 2026 9:00 AM UTC"));
        // btnNextMatch leaves the match grid for the form (scrollAddDog).
        d.back().tap("btnNextMatch");
        assertEquals(View.VISIBLE, d.find("scrollAddDog").getVisibility());
        ImageView photo = (ImageView) d.find("btnAddPhoto");
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(180, Color.red(shown.getPixel(60, 60)), 8);
        // On this form the photo is the dog's own, so tapping it offers no camera choice and the
        // same bitmap object stays shown.
        d.tap("btnAddPhoto");
        assertFalse(d.texts().contains("Take a photo"));
        assertEquals(shown, ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    /** Panning the I'm-lost map fills the address of the new centre, looked up off the main thread. */
    @Test
    public void imLostMapPanLooksTheAddressUpOffTheMainThread() throws Exception {
        d.tap("tv_iam_lost");
        d.settle(1500);
        // Cleared after the screen's first settle, so the final check covers only what the pan and
        // its settle do.
        LostFoundHost.Geo.onMainThread = false;
        // The field is emptied so that the asserted address can only come from the lookup that the
        // pan triggers.
        d.type("editAddress", "");
        PlacesHost.map((FragmentActivity) d.activity()).animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(51.49, -0.12), 12, 0, 0)));
        // Gives the camera move time to finish and the address lookup time to post its result back
        // to the field.
        d.settle(1500);
        assertEquals("Westminster, London SW1A 0AA, UK", ((TextView) d.find("editAddress")).getText().toString());
        assertFalse(LostFoundHost.Geo.onMainThread);
    }

    /**
     * The app's own upload (Apache DefaultHttpClient in an AsyncTask) can't connect under Robolectric: android-all
     * carries a legacy org.apache.http.conn.ssl.SSLSocketFactory that shadows httpclient 4.5's. The test posts the
     * same multipart fields the add screens build.
     */
    private static String upload(String dateKey, String name, String gender, File photo) throws Exception {
        // myId and myToken come from global, so the post authenticates as the logged-in user.
        // dateKey names the timestamp field; for example, "found_at" becomes
        // lost_found_report[found_at].
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("myId", global.myId).addFormDataPart("myToken", global.myToken)
                .addFormDataPart("lost_found_report[dog_attributes[name]]", name)
                .addFormDataPart("lost_found_report[dog_attributes[breed]]", "Mixed")
                .addFormDataPart("lost_found_report[dog_attributes[gender]]", gender)
                .addFormDataPart("lost_found_report[" + dateKey + "]", "Dec 17, 2026 9:00 AM UTC")
                .addFormDataPart("lost_found_report[message]", "By the canal")
                .addFormDataPart("lost_found_report[contact_attributes[phone]]", "07700900123")
                .addFormDataPart("lost_found_report[contact_attributes[display_address]]", "Islington")
                .addFormDataPart("lost_found_report[contact_attributes[latitude]]", "51.53")
                .addFormDataPart("lost_found_report[contact_attributes[longitude]]", "-0.10");
        // The file part is optional. Passing null sends no photo, which reportFoundDogWithPhoto
        // expects the server to answer with "errors".
        if (photo != null) {
            b.addFormDataPart("lost_found_report[dog_attributes[thumbnail_attributes[file]]]", "photo",
                    RequestBody.create(MediaType.parse("image/jpeg"), photo));
        }
        Request req = new Request.Builder().url(global.urlhost + "/calvavex/lost_found_reports.json").post(b.build()).build();
        // try-with-resources closes the response after its body has been read into a string for
        // contains checks.
        try (Response resp = new OkHttpClient().newCall(req).execute()) {
            return resp.body().string();
        }
    }

    /** Report any lost dog with a photo; the form passes its checks and uploads; the lost list shows it. */
    @Test
    public void reportAnyLostDogWithPhoto() throws Exception {
        // tv_who_lost opens the lost list, and btAdd opens the form for any lost dog rather than
        // the user's own.
        d.tap("tv_who_lost");
        d.tap("btAdd");
        d.settle(1500);
        d.tap("btnNextLocation");
        d.settle(1000);
        d.tap("btnAddPhoto").tapText("Take a photo");
        File photo = LostFoundHost.photo("bella", Color.RED);
        LostFoundHost.shoot(d, photo);
        d.type("editName", "Bella");
        d.type("editBreed", "Poodle");
        d.tap("editGender").tapText("Female");
        fillForm("Lost near the station");
        d.tap("btnSave").tap("btnPopupYes");
        d.settle(3000);
        // The map was emptied in setUp and nothing was seeded here, so the first value is the
        // report this test just saved.
        LostFound.Report r = LostFound.reports.values().iterator().next();
        assertEquals("Bella", r.name);
        // Adding 7 skips the seven characters of "/files/" to reach the Store.files key; for
        // example, ".../files/a.jpg" gives "a.jpg". More than 100 bytes shows that the photo's
        // bytes arrived.
        assertTrue(Store.files.get(r.photo.substring(r.photo.indexOf("/files/") + 7)).length > 100);
        // After saving, the app lands on the lost list rather than the hub.
        assertEquals("BWlostFoundWhosLostActivity", d.activity().getClass().getSimpleName());
        assertTrue(d.texts().contains("Bella"));
    }

    /** Report a found dog; the match grid shows lost dogs and opens them as lost; the found list shows it. */
    @Test
    public void reportFoundDogWithPhoto() throws Exception {
        seed("Lost one", "Pug", "Soho", 51.51, true);
        d.tap("tv_who_found");
        d.tap("btAdd");
        d.settle(1500);
        d.tap("btnNextLocation");
        d.settle(1000);
        d.item("gridview", 0, false);
        // The default here is false, so the check passes only if the found flow's match grid opens
        // the seeded lost dog with isLost=true.
        assertTrue(d.activity().getIntent().getBooleanExtra("isLost", false));
        d.back().tap("btnNextMatch");
        d.tap("btnAddPhoto").tapText("Take a photo");
        File photo = LostFoundHost.photo("pip", Color.GREEN);
        LostFoundHost.shoot(d, photo);
        d.type("editName", "Pip");
        d.tap("editGender").tapText("Male");
        fillForm("Found in my garden");
        d.tap("btnSave").tap("btnPopupYes");
        d.settle(3000);
        // Posting the same fields without a photo answers with errors, which shows the server
        // requires the photo part.
        assertTrue(upload("found_at", "Pip", "male", null).contains("errors"));
        assertTrue(d.texts().contains("Pip"));
        // The found list shows the new found report but not the seeded lost one.
        assertFalse(d.texts().contains("Lost one"));
        d.item("gridview", 0, false);
        String foundAt = "";
        // foundAt is set when the report is saved, so the test looks it up on the report named Pip
        // instead of hard-coding it. The loop keeps the last match.
        for (LostFound.Report r : LostFound.reports.values()) {
            foundAt = r.name.equals("Pip") ? r.foundAt : foundAt;
        }
        assertFalse(foundAt.isEmpty());
        assertTrue(d.texts().contains(foundAt));
        d.tap("btRemoveFound");
        assertTrue(d.texts().contains("Remove this report?"));
        d.tap("btnPopupYes");
        d.settle(1000);
        // Removal affects only Pip's report; the seeded lost report stays "open".
        for (LostFound.Report r : LostFound.reports.values()) {
            assertEquals(r.name.equals("Pip") ? "removed" : "open", r.state);
        }
    }

    /** A reload of the found list that the server refuses leaves no stale report and no spinner. */
    @Test
    public void foundListReloadThatFailsClearsTheGrid() throws Exception {
        seed("Stray", "Terrier", "Lambeth", 51.49, false);
        d.tap("tv_who_found");
        d.settle(1000);
        assertEquals(1, ((android.widget.GridView) d.find("gridview")).getCount());
        // An unusable token makes the reload that follows fail on the server.
        global.myToken = "expired";
        // Opening search and coming back makes the found list reload.
        d.tap("btSearch").back();
        d.settle(1000);
        // Both the spinner and the grid must be cleared on failure, leaving no leftover row from
        // the first load.
        assertEquals(View.INVISIBLE, d.find("pbLoading").getVisibility());
        assertEquals(0, ((android.widget.GridView) d.find("gridview")).getCount());
    }

    /** Search lost and found dogs by name, breed or place; blank fields match all. */
    @Test
    public void searchLostAndFound() throws Exception {
        seed("Max", "Boxer", "Camden Town", 51.54, true);
        seed("Maxine", "Pug", "Hackney", 51.55, true);
        seed("Luna", "Boxer", "Camden Town", 51.54, false);
        d.tap("tv_who_lost").tap("btSearch");
        // Lowercase "boxer" matches "Boxer", so matching ignores case. Luna is a boxer too but was
        // reported found, so she is absent from the lost list.
        d.type("editBreed", "boxer");
        d.tap("btnSearch");
        d.settle(1000);
        assertTrue(d.texts().contains("Max"));
        assertFalse(d.texts().contains("Maxine"));
        // Emptying the breed means it matches every breed. "max" then matches both Max and Maxine.
        d.type("editBreed", "");
        d.type("editName", "max");
        d.tap("btnSearch");
        d.settle(1000);
        assertTrue(d.texts().contains("Maxine"));
        // Two backs return to the hub. From there the found list's search must not show the lost
        // Max.
        d.back().back().tap("tv_who_found").tap("btSearch");
        d.type("editLocation", "camden");
        d.tap("btnSearch");
        d.settle(1000);
        assertTrue(d.texts().contains("Luna"));
        assertFalse(d.texts().contains("Max"));
    }

    /** Reunite and remove only for the owner; call and e-mail the reporter. */
    @Test
    public void profileOfAnotherUsersReport() throws Exception {
        LostFound.Report r = seed("Otto", "Dachshund", "Brixton", 51.46, true);
        d.tap("tv_who_lost").item("gridview", 0, false);
        assertEquals(View.GONE, d.find("btReunited").getVisibility());
        assertEquals(View.GONE, d.find("btRemoveLost").getVisibility());
        // d.outside collects the intents the app starts outwards, so the last two are the call and
        // the e-mail.
        d.tap("txtPhone").tapText("Call").tap("txtEmail");
        List<Intent> out = d.outside();
        assertEquals(Intent.ACTION_CALL, out.get(out.size() - 2).getAction());
        assertEquals("tel://0201234567", out.get(out.size() - 2).getDataString());
        // The e-mail goes out as a chooser, so the mail intent itself is read from EXTRA_INTENT.
        Intent mail = out.get(out.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("finder@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Posts the reunite call directly as the logged-in user, who does not own the report; the
        // server refuses, and the state stays "open".
        Request reunite = new Request.Builder().url(global.urlhost + "/calvavex/lost_found_reports/" + r.id + "/reunited.json")
                .post(new okhttp3.FormBody.Builder().add("myId", global.myId).add("myToken", global.myToken).build()).build();
        try (Response resp = new OkHttpClient().newCall(reunite).execute()) {
            assertTrue(resp.body().string().contains("Only the owner"));
        }
        assertEquals("open", r.state);
    }

    /** SOS and the poster need my dog's lost report; then they reach the server. */
    @Test
    public void sosAndPoster() throws Exception {
        d.tap("tv_community");
        // Before the user's dog has a lost report, SOS shows this popup. The poster also leaves
        // the user on the hub.
        assertTrue(d.texts().contains("This section is active once your dog is reported lost."));
        d.tap("btnPopupYes").tap("tv_poster");
        assertEquals("LostAndFound", d.activity().getClass().getSimpleName());
        d.tap("btnPopupYes");
        d.tap("tv_iam_lost");
        d.settle(1500);
        d.tap("btnNextLocation");
        d.settle(1000);
        fillForm("Gone");
        d.tap("btnSave");
        d.tap("btnPopupYes");
        d.settle(1000);
        d.back();
        // The report id is read only after the lost report has been saved and the screen has
        // returned to the hub.
        LostFound.Report r = LostFound.reports.get(global.myDog.getLost_id());
        d.tap("tv_community");
        d.tap("btnPopupYes");
        d.settle(1000);
        d.tap("tv_my_pack");
        d.tap("btnPopupYes");
        d.settle(1000);
        // The report records each SOS channel in the order it was sent.
        assertEquals(List.of("community", "pack"), r.sos);
        d.tap("tv_poster");
        d.settle(2000);
        // Uses the same "/files/" key extraction as reportAnyLostDogWithPhoto, then decodes the
        // stored PNG to check its height and corner colour.
        byte[] png = Store.files.get(r.poster.substring(r.poster.indexOf("/files/") + 7));
        android.graphics.Bitmap poster = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(800, poster.getHeight());
        assertEquals(Color.rgb(200, 30, 30), poster.getPixel(10, 10));
        d.tap("btnShare");
        Intent share = d.outside().get(d.outside().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    /** The help page and the form's required fields: help opens the web page; Save stops at the first empty field. */
    @Test
    public void helpAndRequiredFields() throws Exception {
        d.tap("tv_help_advice");
        // With nothing else started yet, the help page's view intent is the first one in
        // d.outside.
        assertTrue(d.outside().get(0).getDataString().endsWith("/how-to-use-lost-found"));
        d.tap("tv_who_lost");
        d.tap("btAdd");
        d.settle(1500);
        d.tap("btnNextLocation");
        d.settle(1000);
        // The replace turns "btSave" into "btnSave", the same button tapped below.
        d.tap("btSave".replace("bt", "btn"));
        // An empty message stops Save at that field with an error set.
        assertNotNull(((android.widget.EditText) d.find("editMessage")).getError());
        d.type("editMessage", "No contact");
        d.tap("btnSave");
        // With a message but neither phone nor e-mail, Save stops with this toast.
        assertEquals("Please add email or phone", ShadowToast.getTextOfLatestToast());
        d.type("editPhone", "0123");
        d.tap("btnSave").tap("btnPopupYes");
        assertTrue(LostFound.reports.isEmpty());
    }
}
