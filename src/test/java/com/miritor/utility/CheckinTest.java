/*
 * Drives check-in through Device, from the main menu button or the area's detail screen, through a
 * confirmation popup, to the reminder alarm that asks whether the user is still there. Each test
 * logs a dog in with SuggestHost.login and boots. It then checks three things: the server's
 * Suggest.checkins entry for that dog's id, the global.isCheckin flag, and the alarm manager. At
 * the boot position the checks expect St James's Park and area 515. At 51.5073, -0.1657 they
 * expect Hyde Park and area 516. The reminder tests depend on settle advancing the device clock
 * far enough for the alarm to fire.
 */
package com.miritor.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.miritor.calvavex.BWactivityActivity;
import com.miritor.calvavex.BWmainMenuActivity;

import host.Device;
import host.SuggestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.Suggest;

/**
 * Every test here runs on a 360×640 dp mdpi screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CheckinTest {
    private static final String ST_JAMES = "St James's Park Dog Area";

    /**
     * The shadowed alarm manager, where the reminder scheduled at check-in can be read.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static boolean shows(Device d, String text) {
        // Joining with newlines lets a popup's title and the next text be matched as one string,
        // such as "Check in to\n" plus the area.
        return String.join("\n", d.texts()).contains(text);
    }

    /** Logs in with a dog and checks in at the area nearby from the main menu; back on the menu. */
    private Device checkedIn(Store.Dog dog) throws Exception {
        // The caller has already logged in, so the check-in button finds a session.
        Device d = Device.boot();
        d.settle();
        d.tap("btnCheckin");
        assertTrue(shows(d, "Check in to\n" + ST_JAMES));
        d.tap("btnPopupYes");
        // The server must hold area 515 for this dog before the app's flag is checked.
        assertEquals("515", Suggest.checkins.get(dog.id));
        assertTrue(global.isCheckin);
        assertTrue(d.activity() instanceof BWactivityActivity);
        // Back from the area screen returns to the menu with the check-in still active, ready for
        // the caller's next tap.
        d.back();
        assertTrue(d.activity() instanceof BWmainMenuActivity);
        return d;
    }

    @Test
    public void checksInNearbyWithAReminderThenChecksOut() throws Exception {
        Store.Dog dog = SuggestHost.login();
        // The clock is read before check-in, so the delay measured from here is 19 minutes plus
        // the time the check-in took.
        long before = System.currentTimeMillis();
        Device d = checkedIn(dog);
        // For example, a check-in done 3 s after before, with the reminder set 19 minutes on,
        // gives due = 1,143,000 ms, inside 1,140,000 to 1,200,000.
        long due = alarms().peekNextScheduledAlarm().getTriggerAtMs() - before;
        assertTrue(due >= 19 * 60_000 && due < 20 * 60_000);

        // While checked in, the same button offers a check-out; confirming clears the server
        // entry, the flag and the pending alarm.
        d.tap("btnCheckin");
        assertTrue(shows(d, "Check out of\n" + ST_JAMES));
        d.tap("btnPopupYes");
        assertNull(Suggest.checkins.get(dog.id));
        assertFalse(global.isCheckin);
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void reminderAsksAreYouStillThereAndChecksInAgain() throws Exception {
        Store.Dog dog = SuggestHost.login();
        Device d = checkedIn(dog);
        // Twenty minutes of device time fires the reminder, which names the area and has already
        // cleared global.isCheckin.
        d.settle(20 * 60_000);
        assertTrue(shows(d, ST_JAMES));
        assertTrue(shows(d, "Are you still here?"));
        assertFalse(global.isCheckin);
        // Answering yes checks in again at the same area and opens its screen.
        d.tap("btnPopupYes");
        assertTrue(global.isCheckin);
        assertEquals("515", Suggest.checkins.get(dog.id));
        assertTrue(d.activity() instanceof BWactivityActivity);
        // the reminder set again comes 19 minutes on, by the device's clock, and not at once
        d.back();
        // No prompt at 18 minutes, one by 20, so the new reminder falls between them.
        d.settle(18 * 60_000);
        assertFalse(shows(d, "Are you still here?"));
        d.settle(2 * 60_000);
        assertTrue(shows(d, "Are you still here?"));
    }

    @Test
    public void secondCheckinElsewhereAnswers125AndOffersCheckout() throws Exception {
        Store.Dog dog = SuggestHost.login();
        Device d = checkedIn(dog);
        // Moves the device to Hyde Park while still checked in at 515.
        d.location(51.5073, -0.1657);
        d.tap("btnCheckin");
        assertTrue(shows(d, "Hyde Park Dog Area"));
        // The check-in elsewhere is not stored; instead a check-out of St James's is offered, and
        // the record stays 515 until that is confirmed.
        d.tap("btnPopupYes");
        assertTrue(shows(d, "Check out of\n" + ST_JAMES));
        assertEquals("515", Suggest.checkins.get(dog.id));
        d.tap("btnPopupYes");
        assertNull(Suggest.checkins.get(dog.id));
    }

    @Test
    public void reminderAfterMovingOnNamesTheNewArea() throws Exception {
        Store.Dog dog = SuggestHost.login();
        Device d = checkedIn(dog);
        d.location(51.5073, -0.1657);
        // Check in at Hyde Park, get the check-out offer for St James's, and confirm it, which
        // leaves no check-in at all.
        d.tap("btnCheckin").tap("btnPopupYes").tap("btnPopupYes");
        assertNull(Suggest.checkins.get(dog.id));
        // A fresh check-in here records 516, and back returns to the menu.
        d.tap("btnCheckin").tap("btnPopupYes").back();
        assertEquals("516", Suggest.checkins.get(dog.id));
        d.settle(20 * 60_000);
        // The reminder names Hyde Park, so it carries the area of the latest check-in.
        assertTrue(shows(d, "Are you still here?\nHyde Park Dog Area"));
        d.tap("btnPopupYes");
        assertEquals("516", Suggest.checkins.get(dog.id));
    }

    @Test
    public void checksOutAtTheKnownPlaceFromItsDetailScreen() throws Exception {
        Store.Dog dog = SuggestHost.login();
        Device d = Device.boot();
        d.settle();
        d.tap("btnCheckin");
        d.tap("btnPopupYes");
        assertTrue(d.activity() instanceof BWactivityActivity);
        // The detail screen's own button toggles the check-in for the area it shows: out first,
        // then in again to 515.
        d.tap("btnActivityCheckin");
        assertTrue(shows(d, "Check out of\n" + ST_JAMES));
        d.tap("btnPopupYes");
        assertNull(Suggest.checkins.get(dog.id));
        assertFalse(global.isCheckin);
        d.tap("btnActivityCheckin");
        assertTrue(shows(d, "Check in to\n" + ST_JAMES));
        d.tap("btnPopupYes");
        assertEquals("515", Suggest.checkins.get(dog.id));
    }

    @Test
    public void noAreaNearbyOrNoSessionOffersNothing() throws Exception {
        Store.Dog dog = SuggestHost.login();
        Device d = Device.boot();
        // A position with no area nearby: no popup, only a toast.
        d.location(51.4791, -0.1566);
        d.settle();
        d.tap("btnCheckin");
        assertFalse(shows(d, "Check in to"));
        assertEquals("There is no dog area here", ShadowToast.getTextOfLatestToast());
        // With the session token cleared, the button shows no popup and the server records
        // nothing.
        global.myToken = "";
        d.tap("btnCheckin");
        assertFalse(shows(d, "Check in to"));
        assertNull(Suggest.checkins.get(dog.id));
    }
}
