/*
 * Drives the Petlog screens end to end under Robolectric. Each test boots the app through Device,
 * seeds pets on the Petlog test server with pet(), and logs in through the login form. It then
 * checks four things: the screen texts, the saved-pet list read through ArrayHelper, the
 * Petlog_Credentials preferences and the server's own record. The helpers build on each other:
 * loggedIn seeds a pet, opens Petlog from the main menu and logs that pet in, leaving d as the
 * device that every later tap, type and find goes through. The upper tests walk whole jobs; the
 * lower ones pin the rules behind them, such as duplicate microchips, index shifts on delete,
 * login validation, recall of a lost notice and the server's HTTP answers.
 */
package com.miritor.petlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.miritor.calvavex.BWactivitiesNewMapList_Activity;
import com.miritor.calvavex.R;
import com.miritor.utility.global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import host.Device;
import stubserver.Petlog;

@RunWith(RobolectricTestRunner.class)
public class PetlogTest {
    /**
     * Only grows; each call to pet() takes one value as the Petlog id, so two pets seeded in one
     * test never share an id or microchip.
     */
    private static int next = 7000;
    /**
     * Null until openPetlog (through loggedIn) boots the app, so every test that taps or types
     * calls one of those first.
     */
    private Device d;

    /** A new pet on the stand-in server: {id, chip}. Only tests store premium pets. */
    private static String[] pet(String name, String premium) {
        int id = next++;
        // The microchip is the 15-digit base plus the id, e.g. id 7000 gives chip 900000000007000,
        // so id and chip stay paired one to one.
        long chip = 900000000000000L + id;
        JsonObject animal = new JsonObject();
        animal.addProperty("animal_name", name);
        JsonObject contact = new JsonObject();
        contact.addProperty("forename", "Ann");
        contact.addProperty("addr1", "1 High Street");
        contact.addProperty("email_address", "ann@example.org");
        // The premium flag is "Y" or "N" in these tests; server(p) later finds the record again by
        // the same id and chip pair.
        Petlog.put(id, chip, premium, animal, contact);
        // Returned as strings because both are typed into the login fields as text.
        return new String[]{String.valueOf(id), String.valueOf(chip)};
    }

    /** Main menu -> Lost and Found -> Petlog. */
    private void openPetlog() throws Exception {
        // Boots a fresh app, then taps main menu item 11 and the tv_petlog entry; with no saved
        // pet this lands on PetlogLogin, as noSavedPetMeansNoIndexAndTheLogInOpens checks.
        d = Device.boot();
        d.item("recycler_view", 11, false);
        d.tap("tv_petlog");
    }

    private void logIn(String[] pet, String phone) {
        // Fields are filled in the order id, microchip, contact name, phone; the phone is typed
        // exactly as given so tests can feed it invalid numbers.
        d.type("edt_petlog_id", pet[0]).type("edt_microchip", pet[1]).type("edt_contact_name", "Ann").type("edt_contact_number", phone);
        d.tap("tv_login_btn");
    }

    private String[] loggedIn(String name, String premium) throws Exception {
        String[] p = pet(name, premium);
        openPetlog();
        // This phone has no leading zero and fits in an int, which is how
        // logsInAPetAndOpensItsHome reads it back with getInt.
        logIn(p, "770090012");
        return p;
    }

    private ArrayHelper store() {
        return new ArrayHelper(RuntimeEnvironment.getApplication());
    }

    private SharedPreferences credentials() {
        // The same private preferences file the app writes its per-animal keys to, such as
        // PetlogId_ followed by the server's animal_id.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Petlog_Credentials", Context.MODE_PRIVATE);
    }

    private JsonObject server(String[] p) {
        // The record returned is the one the server answers from, so
        // aPetStillLostOpensWithRecallAndAFailedRecallIsShown changes the server's state by
        // editing it.
        return Petlog.pet(p[0], p[1]);
    }

    private String toastView() {
        // This toast carries a custom view, so its message is read from that view's tv_message
        // rather than from the toast text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    private void swapRow(int position, boolean longPress) {
        RecyclerView rv = (RecyclerView) d.find("rv_dog_list");
        // The row must already be laid out: findViewHolderForAdapterPosition gives null for a
        // position not bound, and this line would then throw.
        View row = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_dog_name);
        if (longPress) {
            // A long press asks to delete that pet; a plain click switches to it, and a click on
            // the row after the last pet opens the login form for another one.
            row.performLongClick();
        } else {
            row.performClick();
        }
        // Lets the click's posted work and any activity start run before the caller looks at the
        // screen.
        d.settle();
    }

    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(global.urlhost + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String send(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(global.urlhost + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        // The caller builds the key=value body by hand and nothing is URL-escaped here.
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an HTTP error status, so callers only see bodies of successful
        // answers; refusals are checked as "FAIL" text inside them.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- the jobs, through the app's screens ----

    @Test
    public void logsInAPetAndOpensItsHome() throws Exception {
        String[] p = loggedIn("Biscuit", "N");
        assertEquals("PetlogCurrentUser", d.activity().getClass().getSimpleName());
        assertTrue(d.texts().contains("Biscuit"));
        // First login: the saved list holds one entry and the current index points at it.
        assertEquals(1, store().getArray().size());
        assertEquals(0, store().getIndexPosition());
        // Credentials are keyed by the server's animal_id, not by the Petlog id, so the key is
        // read from the server record first.
        String animalId = server(p).getAsJsonObject("animal").get("animal_id").getAsString();
        assertEquals(Integer.parseInt(p[0]), credentials().getInt("PetlogId_" + animalId, 0));
        assertEquals(Long.parseLong(p[1]), credentials().getLong("Microchip_" + animalId, 0));
        assertEquals("Ann", credentials().getString("ContactName_" + animalId, ""));
        assertEquals(770090012, credentials().getInt("ContactNumber_" + animalId, 0));
    }

    @Test
    public void sendsTheLostNoticeAndRecallsIt() throws Exception {
        String[] p = loggedIn("Pepper", "N");
        // Notify and then confirm; the server's lost flag is checked only after the confirmation.
        d.tap("tv_petlog_notify_btn").tap("btnPopupYes");
        assertTrue(server(p).get("lost").getAsBoolean());
        assertTrue(String.join("|", d.texts()).contains("Petlog has flagged Pepper as lost"));
        // Dismissing the result popup leaves notify disabled and recall enabled until the recall
        // goes through.
        d.tap("btnPopupYes");
        assertFalse(d.find("tv_petlog_notify_btn").isEnabled());
        assertTrue(d.find("tv_petlog_recall_notify_btn").isEnabled());
        d.tap("tv_petlog_recall_notify_btn").tap("btnPopupYes");
        assertFalse(server(p).get("lost").getAsBoolean());
        assertTrue(String.join("|", d.texts()).contains("The lost notice for Pepper is recalled"));
        d.tap("btnPopupYes");
        assertTrue(d.find("tv_petlog_notify_btn").isEnabled());
    }

    @Test
    public void sharesTheLostLocationOfTheFirstSavedPet() throws Exception {
        loggedIn("Maple", "N");
        d.tap("tv_lost_location_btn");
        // The share screen must hold the name, contact name and phone of the first saved pet; they
        // sit in private fields, read by reflection.
        ShareLostLocation share = (ShareLostLocation) d.activity();
        assertEquals("Maple", field(share, "dogName"));
        assertEquals("Ann", field(share, "name"));
        assertEquals(770090012, field(share, "phone"));
        d.tap("tv_share_btn").tap("btnPopupYes");
        // d.outside() collects intents that leave the app; the last one is a chooser wrapping a
        // text/plain share.
        Intent sent = d.outside().get(d.outside().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        assertEquals("text/plain", ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared in
        // ShareLostLocation itself.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void premiumOwnerUpdatesDetails() throws Exception {
        String[] p = loggedIn("Juniper", "Y");
        // Premium pets see "Update details" on the button that opens the upgrade page for other
        // pets.
        assertTrue(d.texts().contains("Update details"));
        d.tap("tv_upgrade_premium_btn");
        assertTrue(d.texts().contains("1 High Street"));
        d.type("edt_address_one_value", "9 Low Road").type("edt_email_value", "new@example.org").tap("tv_save_btn");
        JsonObject contact = server(p).getAsJsonObject("contact");
        assertEquals("9 Low Road", contact.get("addr1").getAsString());
        assertEquals("new@example.org", contact.get("email_address").getAsString());
        // The edit must reach both the server record and the locally saved entry of the current
        // pet.
        assertTrue(store().getArray().get(0).contains("9 Low Road"));
        d.tap("btnPopupYes");
        assertEquals("PetlogCurrentUser", d.activity().getClass().getSimpleName());
    }

    @Test
    public void otherOwnersSeeTheUpgradeAndHowToPages() throws Exception {
        loggedIn("Rolo", "N");
        d.tap("tv_upgrade_premium_btn");
        WebView web = (WebView) d.find("petlow_webview");
        assertEquals(global.upgradeToPremiumUrl, shadowOf(web).getLastLoadedUrl());
        // Back from the upgrade page, then the header's right button opens the how-to page in a
        // web view with the same id.
        d.tap("backButton").tap("btRightButton");
        assertEquals(global.howToUsePageUrl, shadowOf((WebView) d.find("petlow_webview")).getLastLoadedUrl());
        // Both pages are also fetched straight from the host to check their content.
        assertTrue(get("/petlog/premium").contains("Petlog Premium"));
        assertTrue(get("/petlog/how_to_use").contains("How to use Petlog"));
    }

    @Test
    public void findsAndCallsALocalDogWarden() throws Exception {
        loggedIn("Toffee", "N");
        d.tap("tv_local_wardens_btn");
        assertTrue(d.texts().contains("Kent County Dog Warden"));
        // Settles for 4000 ms so the search has time to finish before the list is read.
        d.type("edt_search_txt", "wear").settle(4000);
        // The texts are compared exactly and in order: header, typed query, then exactly the two
        // wardens that match "wear".
        assertEquals(List.of("Local dog wardens", "wear", "Newcastle City Council Dog Warden", "Sunderland Animal Welfare Team"), d.texts());
        d.tapText("Sunderland Animal Welfare Team").tap("btnPopupYes");
        Intent call = d.outside().get(d.outside().size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial URI keeps the spaces of the number as stored.
        assertEquals("tel:0191 000 2222", call.getData().toString());
    }

    @Test
    public void opensTheVetsAndRescuesMap() throws Exception {
        loggedIn("Nutmeg", "N");
        d.tap("tv_vets_rescues_btn");
        assertTrue(d.activity() instanceof BWactivitiesNewMapList_Activity);
    }

    @Test
    public void addsSwitchesAndDeletesSavedPets() throws Exception {
        String[] first = loggedIn("Alpha", "N");
        String[] second = pet("Beta", "N");
        // The only saved pet sits at row 0, so row 1 is the row after it and leads to login for a
        // second pet.
        d.tap("btRightSwapButton");
        swapRow(1, false);
        assertEquals("PetlogLogin", d.activity().getClass().getSimpleName());
        logIn(second, "123456");
        assertTrue(d.texts().contains("Beta"));
        assertEquals(2, store().getArray().size());
        // A newly logged-in pet is appended and becomes current, here at index 1.
        assertEquals(1, store().getIndexPosition());
        d.tap("btRightSwapButton");
        swapRow(0, false);
        assertTrue(d.texts().contains("Alpha"));
        assertEquals(0, store().getIndexPosition());
        d.tap("btRightSwapButton");
        // Alpha is current at index 0, so the long press on row 1 deletes the other pet; the index
        // stays 0 and that pet's credential keys go too.
        swapRow(1, true);
        d.tap("btnPopupYes");
        assertEquals(1, store().getArray().size());
        assertEquals(0, store().getIndexPosition());
        String betaId = server(second).getAsJsonObject("animal").get("animal_id").getAsString();
        assertFalse(credentials().contains("ContactName_" + betaId));
        assertTrue(store().getArray().get(0).contains(first[1]));
    }

    @Test
    public void picksASuggestedPlacesAddressOnTheMap() throws Exception {
        // The suggestion flow needs a signed-in user; isLogin is global, so finally resets it for
        // the tests that follow.
        global.isLogin = true;
        try {
            d = Device.boot();
            d.item("recycler_view", 9, false);
            // The address picker is opened by a touch-down event at (1, 1), sent here by hand.
            d.find("editAddress").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            d.settle();
            assertTrue(d.activity() instanceof SuggestLocation);
            d.type("tv_address_value", "5 Park Lane, London").tap("tv_share_btn");
            assertEquals("BWsuggestActivity", d.activity().getClass().getSimpleName());
            // Confirming returns to the suggestion screen with the typed address filled in.
            assertEquals("5 Park Lane, London", ((TextView) d.find("editAddress")).getText().toString());
        } finally {
            global.isLogin = false;
        }
    }

    // ---- the rules they rest on ----

    @Test
    public void loggingInTheSameMicrochipAgainKeepsOneEntry() throws Exception {
        String[] p = loggedIn("Clover", "N");
        String[] other = pet("Dill", "N");
        d.tap("btRightSwapButton");
        swapRow(1, false);
        logIn(other, "111");
        d.tap("btRightSwapButton");
        // Row 2 is after both saved pets; logging the first pet in again there must reuse its
        // entry, not add a third.
        swapRow(2, false);
        logIn(p, "222");
        assertEquals(2, store().getArray().size());
        assertEquals(0, store().getIndexPosition());
        String animalId = server(p).getAsJsonObject("animal").get("animal_id").getAsString();
        // The repeat login overwrites the stored phone, here with 222.
        assertEquals(222, credentials().getInt("ContactNumber_" + animalId, 0));
    }

    @Test
    public void deletingAPetBeforeTheCurrentOneShiftsTheIndex() throws Exception {
        loggedIn("Echo", "N");
        String[] second = pet("Fig", "N");
        d.tap("btRightSwapButton");
        swapRow(1, false);
        logIn(second, "333");
        d.tap("btRightSwapButton");
        // Row 1 is the current pet; after confirming, both entries remain and the list stays on
        // screen for the next long press.
        swapRow(1, true);
        assertTrue(String.join("|", d.texts()).contains("Delete your account?"));
        d.tap("btnPopupYes");
        assertEquals(2, store().getArray().size());
        // Deleting row 0, which comes before the current pet at index 1, moves the index down to 0
        // so it still points at the same pet.
        swapRow(0, true);
        d.tap("btnPopupYes");
        assertEquals(1, store().getArray().size());
        assertEquals(0, store().getIndexPosition());
        assertTrue(store().getArray().get(0).contains("Fig"));
    }

    @Test
    public void noSavedPetMeansNoIndexAndTheLogInOpens() throws Exception {
        openPetlog();
        // -1 marks that no pet is current.
        assertEquals(-1, store().getIndexPosition());
        assertEquals("PetlogLogin", d.activity().getClass().getSimpleName());
    }

    @Test
    public void logInRejectsMissingFieldsBadNumbersAndUnknownPets() throws Exception {
        openPetlog();
        d.tap("tv_login_btn");
        assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast());
        // Each field holds digits, but 07700900123 is 7,700,900,123, above the int limit of
        // 2,147,483,647, so the numeric check fails.
        logIn(new String[]{"12", "34"}, "07700900123");
        assertEquals("The Petlog id, microchip and phone must be numbers.", ShadowToast.getTextOfLatestToast());
        // Numbers that parse get past validation, and the server then finds no pet with id 12 and
        // chip 34.
        logIn(new String[]{"12", "34"}, "5");
        assertEquals("No pet is registered with this Petlog id and microchip.", ShadowToast.getTextOfLatestToast());
        assertEquals("PetlogLogin", d.activity().getClass().getSimpleName());
        assertEquals(0, store().getArray().size());
    }

    @Test
    public void aPetStillLostOpensWithRecallAndAFailedRecallIsShown() throws Exception {
        String[] p = loggedIn("Ginger", "N");
        d.tap("tv_petlog_notify_btn").tap("btnPopupYes").tap("btnPopupYes");
        // Reopening from the menu starts with recall disabled although the pet is still lost;
        // logging the pet in again reads its lost state and enables recall.
        d.back();
        d.tap("tv_petlog");
        assertFalse(d.find("tv_petlog_recall_notify_btn").isEnabled());
        d.tap("btRightSwapButton");
        swapRow(1, false);
        logIn(p, "444");
        assertTrue(d.find("tv_petlog_recall_notify_btn").isEnabled());
        // Clears the lost flag on the server without the app's knowledge, so the recall fails and
        // its message appears in the custom toast.
        server(p).addProperty("lost", false);
        d.tap("tv_petlog_recall_notify_btn").tap("btnPopupYes");
        assertEquals("Ginger is not reported lost.", toastView());
    }

    @Test
    public void serverAnswersUpdatesOnlyForPremiumAndPagesWardens() throws Exception {
        // The booted device isn't kept; only the HTTP helpers are used below.
        Device.boot();
        String[] plain = pet("Hazel", "N");
        String[] premium = pet("Iris", "Y");
        // Updates are refused for a pet that is not premium.
        assertTrue(send("PATCH", "/petlog", "id=" + plain[0] + "&chip=" + plain[1] + "&addr1=x").contains("\"FAIL\""));
        assertTrue(send("PATCH", "/petlog", "id=" + premium[0] + "&chip=" + premium[1] + "&email=bad").contains("valid e-mail"));
        // The refused e-mail left the whole record unchanged, including the address.
        assertEquals("1 High Street", server(premium).getAsJsonObject("contact").get("addr1").getAsString());
        assertTrue(send("POST", "/petlog/lost", "id=1&chip=2").contains("\"FAIL\""));
        // A leading zero in front of the chip still finds the pet.
        assertTrue(get("/petlog?id=" + plain[0] + "&chip=0" + plain[1]).contains("\"FOUND\""));
        String page2 = get("/petlog/dog_wardens?page=2&per=4&q[name_or_county_cont]=");
        // Page 2 at 4 per page is a JSON array that holds Kent's warden and no Bristol entry.
        assertTrue(page2.startsWith("[{") && page2.contains("Kent County Dog Warden") && !page2.contains("Bristol"));
        assertEquals("[]", get("/petlog/dog_wardens?page=1&per=500&q[name_or_county_cont]=nowhere"));
        // No match gives an empty array, and the match ignores case: CORNWALL finds Cornwall
        // Council.
        assertTrue(get("/petlog/dog_wardens?page=1&per=500&q[name_or_county_cont]=CORNWALL").contains("Cornwall Council"));
    }
}
