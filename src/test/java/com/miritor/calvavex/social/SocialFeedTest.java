package com.miritor.calvavex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miritor.calvavex.BWdailyBarkNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Device;
import host.SocialHost;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SocialFeedTest {

    @Test
    public void newsFeedFromMenuTile() throws Exception {
        Store.Dog rex = SocialHost.loginNew("Rex");
        Device d = Device.boot();
        d.settle();
        d.tapText("Daily Bark");
        d.settle(2000);
        System.out.println(d.texts());
        assertTrue(d.activity() instanceof BWdailyBarkNewsActivity);
    }
}
