package com.miritor.calvavex.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.miritor.petlog.SuggestLocation;
import com.miritor.utility.global;

import host.Device;
import host.SuggestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Store;
import stubserver.Suggest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = SuggestHost.Geo.class)
public class SuggestTest {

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
        d.tap("editСategory");
        RecyclerView list = (RecyclerView) d.find("recycler_non_serviceable");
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
        String key = global.uploadFileKey;
        assertTrue(Store.files.containsKey(key));
        SuggestHost.touch(d, "editAddress");
        assertTrue(d.activity() instanceof SuggestLocation);
        d.settle(2500);
        System.out.println(d.texts());
        d.tap("tv_share_btn");
        assertTrue(d.activity() instanceof BWsuggestActivity);
        System.out.println(d.texts());
        d.tap("btnSave");
        System.out.println(d.texts());
        assertEquals(before + 1, Suggest.suggestions.size());
        JsonObject s = Suggest.suggestions.get(before);
        System.out.println(s);
        assertEquals(key, s.get("file_key").getAsString());
        assertTrue(s.get("request_to_manage").getAsBoolean());
    }
}
