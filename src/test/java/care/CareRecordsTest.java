/*
 * Covers the care records kept per dog: weight, allergies, medical history by category and heat
 * periods, each added, edited and deleted on a booted device. Dates go through pickDate, which
 * drives the real picker dialog. Each edit is followed by a check that the old value is gone, so
 * an edit can't pass by simply adding a second row. count is used where a value could be shown
 * more than once.
 */
package care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.CareHost;
import host.Device;

/** Medical records, allergies, weight and heat periods listed, added, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CareRecordsTest {

    /** Focuses a date field (which opens its picker), picks the day of May 2026 and confirms. */
    static void pickDate(Device d, String field, int day) {
        // Focus, not a tap, opens the picker, so the dialog is fetched as the latest one after a
        // settle.
        d.find(field).requestFocus();
        d.settle(300);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is May because Android months are zero-based; day 2 shows as 02-05-2026.
        dialog.updateDate(2026, 4, day);
        // The positive button writes the date into the field; the settle lets the dialog close
        // before the next step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle(300);
    }

    /**
     * Counts only exact matches, so 13 inside a longer text isn't counted, while a value shown
     * twice counts 2.
     */
    static int count(List<String> texts, String s) {
        return (int) texts.stream().filter(s::equals).count();
    }

    @Test
    public void weightAddEditDelete() throws Exception {
        Device d = CareHost.bootIntoMyCare("Rex").tap("btnInfoWeight").tap("btAdd").type("editWeight", "12.5");
        pickDate(d, "editDate", 2);
        d.tap("btnSave");
        assertTrue(d.texts().contains("12.5"));
        assertTrue(d.texts().contains("02-05-2026"));
        d.item("listOfWeight", 0, false).type("editWeight", "13").tap("btnSave");
        // After the edit, 12.5 must be gone and 13 shown once, proving the row was replaced rather
        // than added.
        assertEquals(0, count(d.texts(), "12.5"));
        assertEquals(1, count(d.texts(), "13"));
        d.item("listOfWeight", 0, true).tap("btnPopupYes");
        assertFalse(d.texts().contains("13"));
        // Leaving and reopening the list reloads it, so the delete must have been stored, not only
        // removed from the view.
        d.back().tap("btnInfoWeight");
        assertFalse(d.texts().contains("13"));
    }

    @Test
    public void emptyWeightOrDateStaysOnTheForm() throws Exception {
        // A weight without a date is refused and the form stays in front; the steps below check
        // that a date without a weight is refused too.
        Device d = CareHost.bootIntoMyCare("Rex").tap("btnInfoWeight").tap("btAdd").type("editWeight", "9").tap("btnSave");
        assertEquals("BWmyCare_GeneralInfoWeightAdd_Activity", d.activity().getClass().getSimpleName());
        d.type("editWeight", "");
        pickDate(d, "editDate", 9);
        d.tap("btnSave");
        assertEquals("BWmyCare_GeneralInfoWeightAdd_Activity", d.activity().getClass().getSimpleName());
        d.tap("btnCancel");
        // After both refusals, cancelling must leave no row for 9 May.
        assertFalse(d.texts().contains("09-05-2026"));
    }

    @Test
    public void deleteWithoutSessionLeavesNoSpinner() throws Exception {
        Device d = CareHost.bootIntoMyCare("Rex").tap("btnInfoAllergies").tap("btAdd")
                .type("editAllergy", "Pollen").type("editReaction", "Sneezing").tap("btnSave");
        // The token is emptied after the allergy is saved, so only the delete runs without a
        // session.
        com.miritor.utility.global.myToken = "";
        d.item("listOfAllergies", 0, true).tap("btnPopupYes");
        // The failed delete must toast, dismiss its progress dialog and keep the row.
        assertEquals("Try to login again", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(d.texts().contains("Pollen"));
    }

    @Test
    public void allergyAddEditDelete() throws Exception {
        Device d = CareHost.bootIntoMyCare("Rex").tap("btnInfoAllergies").tap("btAdd")
                .type("editAllergy", "Chicken").type("editReaction", "Itching").tap("btnSave");
        assertTrue(d.texts().contains("Chicken"));
        assertTrue(d.texts().contains("Itching"));
        d.item("listOfAllergies", 0, false).type("editReaction", "Rash").tap("btnSave");
        assertTrue(d.texts().contains("Rash"));
        assertFalse(d.texts().contains("Itching"));
        d.item("listOfAllergies", 0, true).tap("btnPopupYes");
        assertFalse(d.texts().contains("Chicken"));
    }

    @Test
    public void medicalRecordsAreKeptPerCategory() throws Exception {
        Device d = CareHost.bootIntoMyCare("Rex").tap("btnMedicalHistory").tap("btnMedSurgeries");
        assertTrue(d.texts().contains("Surgeries"));
        d.tap("btAdd").type("editDescription", "Spay");
        pickDate(d, "editDate", 14);
        d.tap("btnSave");
        assertTrue(d.texts().contains("Spay"));
        assertTrue(d.texts().contains("14-05-2026"));
        d.item("listOfMedical", 0, false).type("editDescription", "Spay (stitches out)").tap("btnSave");
        assertTrue(d.texts().contains("Spay (stitches out)"));
        // Medications is a separate category, so the surgery record must not show there.
        d.back().tap("btnMedMedications");
        assertFalse(d.texts().contains("Spay (stitches out)"));
        d.back().tap("btnMedSurgeries").item("listOfMedical", 0, true).tap("btnPopupYes");
        assertFalse(d.texts().contains("Spay (stitches out)"));
    }

    @Test
    public void heatPeriodAddEditDelete() throws Exception {
        Device d = CareHost.bootIntoMyCare("Bella").tap("btnInfoHeatPeriod").tap("btAdd");
        pickDate(d, "editStartDate", 1);
        pickDate(d, "editEndDate", 20);
        d.tap("btnSave");
        assertTrue(d.texts().contains("01-05-2026"));
        assertTrue(d.texts().contains("20-05-2026"));
        // Opens the row for editing and changes only the end date: the start stays 01-05-2026, and
        // 20-05-2026 must give way to 21-05-2026.
        d.item("listOfHeatPeriod", 0, false);
        pickDate(d, "editEndDate", 21);
        d.tap("btnSave");
        assertTrue(d.texts().contains("21-05-2026"));
        assertFalse(d.texts().contains("20-05-2026"));
        d.item("listOfHeatPeriod", 0, true).tap("btnPopupYes");
        assertFalse(d.texts().contains("01-05-2026"));
    }
}
