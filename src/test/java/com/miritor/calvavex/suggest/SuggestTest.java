/*
 * Robolectric tests of the suggest-a-place screen, reached from main menu item 9 after SuggestHost
 * logs in. They fill category, name, description, address and photo, then save. They then check
 * the JSON objects appended to Suggest.suggestions, the uploaded files in Store.files and the
 * dialogs shown. Each test reads the suggestions count first and compares against it, because this
 * class never clears that shared list.
 */
package com.miritor.calvavex.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.miritor.petlog.SuggestLocation;
import com.miritor.utility.global;

import host.Device;
import host.SuggestHost;

import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Store;
import stubserver.Suggest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SuggestTest {

    /**
     * Shared setup for every test: log in, boot, call SuggestHost.camera(), settle, then open menu
     * item 9 and confirm it landed on BWsuggestActivity.
     */
    private Device open() throws Exception {
        SuggestHost.login();
        Device d = Device.boot();
        SuggestHost.camera();
        d.settle();
        d.item("recycler_view", 9, false);
        assertTrue(d.activity() instanceof BWsuggestActivity);
        return d;
    }

    @Test
    public void suggestsAPlaceWithCategoryPhotoAndMapAddress() throws Exception {
        Device d = open();
        int before = Suggest.suggestions.size();
        d.tap("tv_description");
        // The description link fires an outside intent, the last one recorded, that points at the
        // help article on suggesting a territory.
        assertTrue(d.outside().get(d.outside().size() - 1).getDataString().endsWith("/help_articles/how-to-suggest-and-mark-a-territory"));
        d.tap("editСategory");
        RecyclerView list = (RecyclerView) d.find("recycler_non_serviceable");
        // The category list shows 30 types at first and grows to all of Suggest.types once
        // scrolled to its last item. Index 33 is therefore reachable only after that second load,
        // and it selects Vet.
        assertEquals(30, list.getAdapter().getItemCount());
        list.scrollToPosition(29);
        d.settle();
        assertEquals(Suggest.types.size(), list.getAdapter().getItemCount());
        d.item("recycler_non_serviceable", 33, false);
        assertEquals("Vet", global.activityTypeName);
        d.type("editName", "Paws Vet Clinic");
        d.type("editDescription", "Open on Sundays");
        d.tap("tbSaveHistory");
        d.tap("btnAddPhoto");
        d.tapText("Take a photo");
        d.image(SuggestHost.photo());
        d.settle(5000);
        // The upload gets five seconds to finish. Its key must then exist in the stub file store,
        // and it must reappear later as file_key in the saved suggestion.
        String key = global.uploadFileKey;
        assertTrue(Store.files.containsKey(key));
        // The address field opens the SuggestLocation screen on a touch rather than a tap, and
        // tv_share_btn there returns to the suggest screen.
        SuggestHost.touch(d, "editAddress");
        assertTrue(d.activity() instanceof SuggestLocation);
        d.settle(2500);
        d.tap("tv_share_btn");
        assertTrue(d.activity() instanceof BWsuggestActivity);
        d.tap("btnSave");
        assertTrue(d.texts().contains("Thank you! Our team will review \"Paws Vet Clinic\" (Vet) and your request to manage it."));
        assertEquals(before + 1, Suggest.suggestions.size());
        JsonObject s = Suggest.suggestions.get(before);
        assertEquals(key, s.get("file_key").getAsString());
        // request_to_manage must be true here, after tbSaveHistory was tapped. The thank-you text
        // names both the place and its category.
        assertTrue(s.get("request_to_manage").getAsBoolean());
    }

    @Test
    public void aSecondSuggestionWithoutAPhotoCarriesNoPhotoKey() throws Exception {
        Device d = open();
        int before = Suggest.suggestions.size();
        d.tap("editСategory");
        d.tapText("Cafe");
        d.type("editName", "Bark Cafe");
        d.type("editAddress", "1 Park Lane");
        d.tap("btnAddPhoto");
        d.tapText("Take a photo");
        d.image(SuggestHost.photo());
        d.settle(5000);
        d.tap("btnSave");
        // The first save carries the photo key. After the popup is confirmed, the screen is opened
        // again from the menu. The second suggestion, made without a photo, must store a JSON null
        // file_key, so no key carries over from the first.
        assertEquals(global.uploadFileKey, Suggest.suggestions.get(before).get("file_key").getAsString());
        d.tap("btnPopupYes");
        d.item("recycler_view", 9, false);
        d.tap("editСategory");
        d.tapText("Cafe");
        d.type("editName", "Woof Bakery");
        d.type("editAddress", "2 Park Lane");
        d.tap("btnSave");
        assertEquals(before + 2, Suggest.suggestions.size());
        assertTrue(Suggest.suggestions.get(before + 1).get("file_key").isJsonNull());
    }

    @Test
    public void requiredFieldsUploadLockAndServerErrors() throws Exception {
        Device d = open();
        int before = Suggest.suggestions.size();
        d.type("editName", "Bark Cafe");
        d.type("editAddress", "1 Park Lane");
        // Saving with no category gives the fill-in-all-fields message. Clearing the name after
        // picking a category gives it again, and neither save adds a suggestion.
        d.tap("btnSave");
        assertTrue(d.texts().contains("Please fill in all the fields."));
        d.tap("btnPopupYes");
        d.tap("editСategory");
        d.tapText("Cafe");
        d.type("editName", "");
        d.tap("btnSave");
        assertTrue(d.texts().contains("Please fill in all the fields."));
        d.tap("btnPopupYes");
        assertEquals(before, Suggest.suggestions.size());

        d.tap("btnAddPhoto");
        d.tapText("Take a photo");
        // The camera result is produced by hand: the photo is copied to the EXTRA_OUTPUT uri of
        // the last camera intent and delivered with receiveResult. This lets the buttons be
        // checked before any settle lets the upload finish. While the upload runs, save and add
        // photo are not clickable; after five seconds, save is clickable again.
        Intent camera = d.outside().get(d.outside().size() - 1);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = d.activity().getContentResolver().openOutputStream(out)) {
            Files.copy(SuggestHost.photo().toPath(), os);
        }
        shadowOf(d.activity()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertFalse(d.find("btnSave").isClickable());
        assertFalse(d.find("btnAddPhoto").isClickable());
        d.settle(5000);
        assertTrue(d.find("btnSave").isClickable());
        assertTrue(Store.files.containsKey(global.uploadFileKey));

        d.type("editName", "Bark Cafe");
        // With the uploaded file removed from the stub store, the save must show the not-uploaded
        // message and leave the suggestions count unchanged.
        Store.files.remove(global.uploadFileKey);
        d.tap("btnSave");
        assertTrue(d.texts().contains("The photo was not uploaded"));
        assertEquals(before, Suggest.suggestions.size());
    }
}
