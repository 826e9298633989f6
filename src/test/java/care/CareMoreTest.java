/*
 * Exercises the remaining care screens, plus trainers, therapists and the check-in reminder, on a
 * device booted into a dog's care section. Several tests write straight into the shared global
 * object (the current dog, strWhichActivity, isCheckin) before opening a screen, because the
 * screen reads those values as it is created. open starts a screen from whatever activity is in
 * front and waits for it, so calls can chain on the same Device.
 */
package care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import com.miritor.calvavex.BWmyCare_GeneralInfoMenu_Activity;
import com.miritor.calvavex.BWtrainingTherapistsCollectionActivity;
import com.miritor.calvavex.BWtrainingTrainersCollectionActivity;
import com.miritor.utility.AlarmReceiver;
import com.miritor.utility.Checkin;
import com.miritor.utility.global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.CareHost;
import host.Device;

/** Dangerous food, identification, the general-info menu, tips, trainers and therapists, the check-in reminder. */
@RunWith(RobolectricTestRunner.class)
public class CareMoreTest {

    /**
     * Starts the screen from the current activity and settles, so the new activity is in front
     * before callers chain their taps.
     */
    static Device open(Device d, Class<?> screen) {
        d.activity().startActivity(new Intent(d.activity(), screen));
        d.settle();
        return d;
    }

    @Test
    public void dangerousFoodCardTurnsOverAndBack() throws Exception {
        // A tap flips the card to child 1, the back with the warning text; a second tap returns it
        // to child 0.
        Device d = CareHost.bootIntoMyCare("Rex").tap("btnDangerousFood").tap("AlcoholFlipView");
        assertEquals(1, ((ViewFlipper) d.find("AlcoholFlipView")).getDisplayedChild());
        assertTrue(d.texts().contains("Alcohol: keep it away from your dog"));
        d.tap("AlcoholFlipView");
        assertEquals(0, ((ViewFlipper) d.find("AlcoholFlipView")).getDisplayedChild());
    }

    @Test
    public void identificationShowsTheCurrentDog() throws Exception {
        Device d = CareHost.bootIntoMyCare("Rex");
        // Breed and birthday are set on the global dog before the identification screen opens,
        // since the screen shows them as it loads.
        global.myDog.setBreed("Beagle");
        global.myDog.setBirthday("02-03-2020");
        d.tap("btnInfoIdentification");
        List<String> t = d.texts();
        assertTrue(t.toString(), t.contains("Rex") && t.contains("Beagle") && t.contains("02-03-2020") && t.contains("Not reported lost"));
        d.back();
        // Once a lost id is set, reopening must switch the status line to the report with that
        // number.
        global.myDog.setLost_id("77");
        d.tap("btnInfoIdentification");
        assertTrue(d.texts().contains("Reported lost, report number 77"));
    }

    @Test
    public void generalInfoMenuOpensItsScreens() throws Exception {
        Device d = open(CareHost.bootIntoMyCare("Rex"), BWmyCare_GeneralInfoMenu_Activity.class).tap("btnInfoAllergies");
        assertEquals("BWmyCare_GeneralInfoAllergies_Activity", d.activity().getClass().getSimpleName());
        d.back().tap("btnInfoHeatPeriod");
        assertEquals("BWmyCare_GeneralInfoHeatPeriod_Activity", d.activity().getClass().getSimpleName());
    }

    @Test
    public void tipsFromMyCareOpenWithTheirTextAndClose() throws Exception {
        Device d = CareHost.bootIntoMyCare("Rex").tap("btnTips").tap("tips_1");
        // tips_1 shows entry 0 of tips_array and tips_2 entry 1; opening the next tip replaces the
        // text instead of adding to it.
        String[] tips = d.activity().getResources().getStringArray(com.miritor.calvavex.R.array.tips_array);
        assertTrue(d.texts().contains(tips[0]));
        d.tap("tips_2");
        assertTrue(d.texts().contains(tips[1]) && !d.texts().contains(tips[0]));
        d.tap("btnClose");
        assertFalse(d.texts().contains(tips[1]));
        // Close removes the text and leaves the full-tip panel INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, d.find("viewFullTips").getVisibility());
    }

    @Test
    public void trainersSortSearchAndOpen() throws Exception {
        Device d = CareHost.bootIntoMyCare("Rex");
        // strWhichActivity must be set before the collection opens; the trainers test uses 32 and
        // the therapists test uses 33.
        global.strWhichActivity = "32";
        open(d, BWtrainingTrainersCollectionActivity.class).tap("btnAbc");
        List<String> t = d.texts();
        // After btnAbc the on-screen order is the sort order, so Alma Neri must come before Anna
        // Rossi.
        assertTrue(t.toString(), t.indexOf("Alma Neri Dog Training") >= 0 && t.indexOf("Alma Neri Dog Training") < t.indexOf("Anna Rossi Dog Training"));
        // The city is typed in lower case yet must still match the Milan entry and drop the
        // others.
        d.tap("btSearch").type("editCity", "milan").tap("btnSearch");
        t = d.texts();
        assertTrue(t.toString(), t.contains("Bruno Bianchi Behaviour") && !t.contains("Anna Rossi Dog Training"));
        d.tapText("Bruno Bianchi Behaviour");
        assertEquals("BWactivityActivity", d.activity().getClass().getSimpleName());
        // Opening an entry records its id, 902, in strWhichActivityId; the detail screen shows its
        // name and city.
        assertEquals("902", global.strWhichActivityId);
        assertTrue(d.texts().toString(), d.texts().containsAll(List.of("Bruno Bianchi Behaviour", "Milan")));
        // Once marked as favourite here, the entry must appear under the trainers section of the
        // favourites screen.
        d.tap("btnFavourite");
        open(d, com.miritor.calvavex.BWfavouritesActivity.class).tap("btnTrainingTrainers");
        assertTrue(d.texts().toString(), d.texts().contains("Bruno Bianchi Behaviour"));
    }

    @Test
    public void trainersLoadTheNextPageAtTheEnd() throws Exception {
        Device d = CareHost.bootIntoMyCare("Rex");
        global.strWhichActivity = "32";
        open(d, BWtrainingTrainersCollectionActivity.class);
        android.widget.GridView grid = (android.widget.GridView) d.find("gridview");
        // The first page holds 30 entries; selecting the last one, index 29, loads the next page,
        // adding 6 for a total of 36.
        assertEquals(30, grid.getAdapter().getCount());
        grid.setSelection(29);
        d.settle();
        assertEquals(36, grid.getAdapter().getCount());
    }

    @Test
    public void therapistsListAndSearch() throws Exception {
        Device d = CareHost.bootIntoMyCare("Rex");
        global.strWhichActivity = "33";
        open(d, BWtrainingTherapistsCollectionActivity.class).tap("btnAbc");
        List<String> t = d.texts();
        assertTrue(t.toString(), t.contains("Fabio Jones Pet Therapy") && !t.contains("Anna Rossi Dog Training"));
        d.tap("btSearch").type("editName", "fabio").tap("btnSearch");
        assertTrue(d.texts().contains("Fabio Jones Pet Therapy"));
        assertFalse(d.texts().contains("Giulia Verdi Pet Therapy"));
    }

    @Test
    public void checkinAlarmShowsTheReminder() throws Exception {
        Device d = CareHost.bootIntoMyCare("Rex");
        global.isCheckin = true;
        Context app = RuntimeEnvironment.getApplication();
        // The alarm carries the activity title and id, and isCheckin is set just before. The
        // receiver must then post notification 1 titled with popup_areyoustill and clear the flag.
        Intent alarm = new Intent(app, AlarmReceiver.class).putExtra(Checkin.TITLE_ACTIVITY, "Hyde Park").putExtra(Checkin.ID_ACTIVITY, "5");
        app.sendBroadcast(alarm);
        d.settle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals(app.getString(com.miritor.calvavex.R.string.popup_areyoustill), shadowOf(n).getContentTitle().toString());
        assertFalse(global.isCheckin);
    }
}
