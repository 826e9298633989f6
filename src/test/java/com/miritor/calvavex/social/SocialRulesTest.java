/*
 * Robolectric tests of two Daily Bark rules. The feed fetches posts in pages of thirty and loads
 * the next page once the list is scrolled close to its end. Social.mentions keeps only the ids of
 * existing dogs found after an at sign.
 */
package com.miritor.calvavex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.BWdailyBarkNewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import host.Device;
import host.SocialHost;
import stubserver.Social;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialRulesTest {

    @Before
    public void reset() {
        SocialHost.reset();
    }

    @Test
    public void feedPagesByThirtyAndLoadsTheNextNearTheEnd() throws Exception {
        Store.Dog bella = SocialHost.dog("Bella");
        // Thirty-one posts make one full page of thirty plus a single post on a second page. The
        // feed lists posts newest first, so Post 31 opens the list and Post 1 becomes index 30
        // after the second load.
        for (int i = 1; i <= 31; i++) {
            SocialHost.post(bella, "Post " + i, "everyone");
        }
        SocialHost.loginNew("Rex");
        Device d = Device.boot();
        d.tapText("Daily Bark");
        BWdailyBarkNewsActivity news = (BWdailyBarkNewsActivity) d.activity();
        assertEquals(30, news.newsFeedModelList.size());
        assertFalse(news.isLastPage);
        assertEquals("Post 31", news.newsFeedModelList.get(0).getAttributes().getText());
        RecyclerView list = (RecyclerView) d.find("listOfRequest");
        // Scrolling to position 27 must not load more, while 28 must. For a 30 item list, this
        // pins the load threshold between those two positions.
        list.scrollToPosition(27);
        d.settle(300);
        assertEquals(30, news.newsFeedModelList.size());
        list.scrollToPosition(28);
        d.settle(1500);
        assertEquals(31, news.newsFeedModelList.size());
        assertTrue(news.isLastPage);
        assertEquals("Post 1", news.newsFeedModelList.get(30).getAttributes().getText());
    }

    @Test
    public void mentionsAreExistingDogIdsAfterAt() {
        Store.Dog bella = SocialHost.dog("Bella");
        Store.Dog rex = SocialHost.dog("Rex");
        // Worked case: bella then rex come back in order of first appearance. 99999 is left out
        // because no dog in the store has that id, and the second bella is not repeated. An e-mail
        // address has no dog id after its at sign, so it yields an empty list.
        assertEquals(List.of(bella.id, rex.id), Social.mentions("@" + bella.id + " and @" + rex.id + " not @99999 nor @" + bella.id));
        assertEquals(List.of(), Social.mentions("mail me at rex@example.org"));
    }
}
