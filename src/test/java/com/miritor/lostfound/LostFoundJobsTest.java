package com.miritor.lostfound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miritor.utility.global;

import host.Device;
import host.LostFoundHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.LostFound;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = LostFoundHost.Geo.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LostFoundJobsTest {
    private Device d;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        me = LostFoundHost.login("Rex", "Beagle");
        d = Device.boot();
        d.settle();
        d.item("recycler_view", 11, false);
    }

    /** LF-02, LF-03, LF-04: report my dog lost, see its report, mark it reunited. */
    @Test
    public void reportMyDogLostThenReunited() throws Exception {
        d.tap("tv_iam_lost").settle(1500);
        d.tap("btnNextLocation").settle(1000);
        d.type("editMessage", "Ran off in the park");
        d.type("editPhone", "07700900123");
        d.tap("btnSave").tap("btnPopupYes").settle(1000);
        String id = global.myDog.getLost_id();
        LostFound.Report r = LostFound.reports.get(id);
        assertEquals("Rex", r.name);
        assertEquals("Westminster, London SW1A 0AA, UK", r.address);
        assertEquals(51.5007, r.lat, 1e-6);
        assertEquals(id, Store.dogs.get(r.dogId).lostId);
        assertTrue(d.texts().toString(), d.texts().contains("Ran off in the park"));
        d.tap("btReunited").tap("btnPopupYes").settle(1000);
        assertEquals("reunited", r.state);
        assertEquals("", global.myDog.getLost_id());
        assertEquals("LostAndFound", d.activity().getClass().getSimpleName());
    }
}
