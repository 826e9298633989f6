/*
 * Checks the main menu's tiles on boot and how the server addresses and query strings in global
 * are built.
 */
package com.miritor.calvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.miritor.utility.global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void startShowsTheTilesAndATileOpensItsScreen() throws Exception {
        Device device = Device.boot();
        assertTrue(device.activity() instanceof BWmainMenuActivity);
        RecyclerView tiles = (RecyclerView) device.find("recycler_view");
        // The menu shows 14 tiles; opening tile 3 with the flag false must lead to BlogActivity.
        assertEquals(14, tiles.getAdapter().getItemCount());
        assertTrue(device.texts().contains(device.activity().getString(R.string.menu_profile)));

        device.item("recycler_view", 3, false);
        assertTrue(device.activity() instanceof BlogActivity);
    }

    @Test
    public void serverAddressesComeFromTheOneSetting() {
        // urlhost has no trailing slash, so appending /bauwow/ gives a single slash;
        // urlPetlogServer is built on the same host.
        assertTrue(!global.urlhost.endsWith("/"));
        assertEquals(global.urlhost + "/bauwow/", global.urlserver);
        assertTrue(global.urlPetlogServer.startsWith(global.urlhost));
        // Form encoding in insertion order: a space becomes +, & and = become %26 and %3D, é
        // becomes its UTF-8 bytes %C3%A9, and pairs are joined by &.
        assertEquals("a+b=%26%3D&c=%C3%A9", global.builderToString(new java.util.LinkedHashMap<String, String>() {{
            put("a b", "&=");
            put("c", "é");
        }}));
    }
}
