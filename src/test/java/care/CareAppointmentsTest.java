/*
 * Drives the appointments screens of the care section on a booted device. It checks what the list
 * shows and what lands in the device calendar's events and reminders tables, read back through
 * CareHost.calendarRows. Each test opens the list for a dog and adds appointments through add,
 * which always picks a day in May 2026 at 12:30. It then edits or deletes them, or spoils the
 * session. Start times are compared in whole minutes, so stray seconds or milliseconds in dtstart
 * don't matter.
 */
package care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import host.CareHost;
import host.Device;

/** Appointments listed, added, edited and deleted, with the device calendar's event and reminder. */
@RunWith(RobolectricTestRunner.class)
public class CareAppointmentsTest {

    /**
     * Boots into the dog's care section and taps btnNextApp to reach the appointments list, where
     * every test begins.
     */
    static Device openList(String dog) throws Exception {
        return CareHost.bootIntoMyCare(dog).tap("btnNextApp");
    }

    /** From the list: the type menu, the form, the date dialog at 12:30, then the given taps and save. */
    static void add(Device d, String typeButton, String description, int day, String... taps) {
        // The type button picked from the menu decides the appointment's category; tapping
        // editDate opens the date and time dialog filled in below.
        d.tap("btAdd").tap(typeButton).type("editDescription", description).tap("editDate");
        ((DatePicker) d.find("datePicker1")).updateDate(2026, 4, day);
        TimePicker tp = (TimePicker) d.find("timePicker1");
        tp.setHour(12);
        tp.setMinute(30);
        // Confirms the date dialog first, so the extra taps set alert and history options on the
        // filled form before btnSave.
        d.tapText("Save");
        for (String t : taps) {
            d.tap(t);
        }
        d.tap("btnSave");
    }

    /**
     * dtstart holds epoch milliseconds as text; dividing by 60000 keeps whole minutes, so a start
     * with stray seconds still matches the expected minute.
     */
    static long minute(String dtstart) {
        return Long.parseLong(dtstart) / 60000;
    }

    /**
     * Parses the list's dd-MM-yyyy HH:mm form in the JVM default time zone into minutes since
     * epoch, the same unit the dtstart overload returns.
     */
    static long minute(String text, boolean parse) throws Exception {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(text).getTime() / 60000;
    }

    @Test
    public void addWritesEventReminderAndHistory() throws Exception {
        Device d = openList("Rex");
        // The extra taps choose a one-hour alert, a weekly repeat and keeping the record in
        // history; the checks below expect these as rrule, a 60-minute reminder and an entry in
        // the vet's medical list.
        add(d, "btnMedVet", "Vet check", 20, "btnAlert", "btAlert1h", "btEveryWeek", "btAlertSave", "tbSaveHistory");
        assertTrue(d.activity() + " " + d.texts(), d.texts().contains("Vet check"));
        assertTrue(d.texts().contains("20-05-2026 12:30"));
        // Exactly one event must exist: its title is the typed description and its description is
        // the dog's name.
        List<Map<String, String>> events = CareHost.calendarRows("events");
        assertEquals(1, events.size());
        Map<String, String> e = events.get(0);
        assertEquals("Vet check", e.get("title"));
        assertEquals("Rex", e.get("description"));
        assertEquals(minute("20-05-2026 12:30", true), minute(e.get("dtstart")));
        // iCalendar repeat rule: weekly for 52 occurrences, about one year.
        assertEquals("FREQ=WEEKLY;COUNT=52", e.get("rrule"));
        assertEquals("+P1H", e.get("duration"));
        List<Map<String, String>> reminders = CareHost.calendarRows("reminders");
        assertEquals(1, reminders.size());
        // The reminder must point at this event by its _id, not merely exist.
        assertEquals(e.get("_id"), reminders.get(0).get("event_id"));
        assertEquals("60", reminders.get(0).get("minutes"));
        // kept in history: the vet's medical list shows it
        d.back().tap("btnMedicalHistory").tap("btnMedVet");
        assertTrue(d.activity() + " " + d.texts(), d.texts().contains("Vet check"));
        assertTrue(d.texts().contains("20-05-2026"));
    }

    @Test
    public void eventGoesIntoTheUsersOwnCalendar() throws Exception {
        Device d = openList("Rex");
        // The update has no selection, so every existing calendar is made read-only. A new
        // owner-level calendar is then inserted, and its id is the last segment of the returned
        // URI. The event must go into that calendar rather than any read-only one.
        ContentResolver calendars = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues readOnly = new ContentValues();
        readOnly.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_READ);
        calendars.update(CalendarContract.Calendars.CONTENT_URI, readOnly, null, null);
        ContentValues own = new ContentValues();
        own.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        String ownId = calendars.insert(CalendarContract.Calendars.CONTENT_URI, own).getLastPathSegment();
        add(d, "btnMedVet", "Vet check", 20);
        assertEquals(ownId, CareHost.calendarRows("events").get(0).get("calendar_id"));
    }

    @Test
    public void editKeepsNoonAndReplacesTheEvent() throws Exception {
        Device d = openList("Rex");
        add(d, "btnMedVaccinations", "Rabies", 3);
        // Opening row 0 with the flag false leads to the edit form. Only the description changes,
        // so the start must stay at 12:30 on day 3, and the single event must be replaced rather
        // than duplicated.
        d.item("listOfAppointments", 0, false).type("editDescription", "Rabies booster").tap("btnSave");
        assertTrue(d.texts().contains("Rabies booster"));
        List<Map<String, String>> events = CareHost.calendarRows("events");
        assertEquals(1, events.size());
        assertEquals("Rabies booster", events.get(0).get("title"));
        assertEquals(minute("03-05-2026 12:30", true), minute(events.get(0).get("dtstart")));
    }

    @Test
    public void deleteRemovesItsOwnEventOnly() throws Exception {
        Device d = openList("Rex");
        add(d, "btnMedVet", "Checkup", 4);
        add(d, "btnMedVet", "Checkup", 11);
        // Index 1 is taken as the 11 May event. List row 0 is the 4 May entry, so once it is
        // deleted exactly that event must remain, even though both are titled Checkup.
        String second = CareHost.calendarRows("events").get(1).get("_id");
        d.item("listOfAppointments", 0, true).tap("btnPopupYes");
        assertTrue(d.texts().contains("11-05-2026 12:30"));
        assertFalse(d.texts().contains("04-05-2026 12:30"));
        List<Map<String, String>> events = CareHost.calendarRows("events");
        assertEquals(1, events.size());
        assertEquals(second, events.get(0).get("_id"));
    }

    @Test
    public void emptyFieldsPostNothingAndKeepTheEvent() throws Exception {
        Device d = openList("Rex");
        // Saving with no description and no date must keep the add screen in front and write no
        // event.
        d.tap("btAdd").tap("btnMedVet").tap("btnSave");
        assertEquals("BWmyCare_AppointmentsAdd_Activity", d.activity().getClass().getSimpleName());
        assertTrue(CareHost.calendarRows("events").isEmpty());
        d.tap("btnCancel");
        add(d, "btnMedGroomer", "Bath", 6);
        // Clearing the description on an edit keeps the form open; cancelling must leave the
        // original event and text untouched.
        d.item("listOfAppointments", 0, false).type("editDescription", "").tap("btnSave").tap("btnCancel");
        assertEquals(1, CareHost.calendarRows("events").size());
        assertTrue(d.texts().contains("Bath"));
    }

    @Test
    public void walkerAppointmentHidesVetAndIsColoured() throws Exception {
        Device d = openList("Rex");
        d.tap("btAdd").tap("btnMedWalker");
        // Walker appointments hide both the vet-name and the save-to-history sections.
        assertEquals(android.view.View.GONE, d.find("viewVetname").getVisibility());
        assertEquals(android.view.View.GONE, d.find("viewSaveHistory").getVisibility());
        d.tap("btnCancel");
        add(d, "btnMedWalker", "Park walk", 8);
        android.view.View row = d.find("myCareCellDescriptionView");
        // The cell's background must be a ColorDrawable in the walker colour resource.
        assertEquals(d.activity().getColor(com.miritor.calvavex.R.color.mycare_cell_description_walker),
                ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void aWrongSessionShowsTheServersMessage() throws Exception {
        Device d = CareHost.bootIntoMyCare("Rex");
        // The token is spoiled after boot but before the list loads, so the list request is the
        // one that fails. Its message is toasted and the screen holds only its heading.
        com.miritor.utility.global.myToken = "stale";
        d.tap("btnNextApp");
        assertEquals("Session expired: please log in again", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Next appointments"), d.texts());
    }
}
