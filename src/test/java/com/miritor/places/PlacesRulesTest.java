/*
 * Checks the places endpoints through PlacesHost.post, which takes pairs of form field names and
 * values and returns JSON. One test instead reads the XML feed directly with OkHttp. Most checks
 * go through ids, which fails unless the answer's success field is "101" and then returns the id
 * column of a named array, so they compare ordered id lists. Two tests add bulk places with
 * Places.add before querying them (ids 9100–9129 and 8100–8159). Two tests drive screens through
 * Device, and the last one renders review rows with ReviewCell_Adapter directly.
 */
package com.miritor.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.miritor.calvavex.BWclassActivityItem;
import com.miritor.calvavex.R;
import com.miritor.calvavex.ReviewCell_Adapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import com.miritor.utility.global;

import host.Device;
import host.PlacesHost;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import stubserver.Places;
import stubserver.Store;
import stubserver.StubServer;

/** The rules the Places jobs rest on: distance order and radius, paging, search filters, sessions, review rows. */
@RunWith(RobolectricTestRunner.class)
public class PlacesRulesTest {
    /**
     * The search point of several queries; it is also the position Device.boot gives the device.
     */
    static final String LONDON_LAT = "51.5007", LONDON_LON = "-0.1246";

    /**
     * Runs once before the class's tests so the endpoints answer; Device.boot calls
     * StubServer.start again in the screen test.
     */
    @BeforeClass
    public static void start() throws Exception {
        StubServer.start();
    }

    /**
     * Fails the test unless success is "101", then collects the id of each object under key,
     * keeping the server's order.
     */
    private static List<String> ids(JsonObject answer, String key) {
        assertEquals("101", answer.get("success").getAsString());
        List<String> out = new ArrayList<>();
        for (var e : answer.getAsJsonArray(key)) {
            out.add(e.getAsJsonObject().get("id").getAsString());
        }
        return out;
    }

    @Test
    public void placesNearTheSearchedPointComeNearestFirst() throws Exception {
        // Two categories searched from the user's own position; the order 501, 502, 505 is nearest
        // first, so any change to the distance sort fails here.
        assertEquals(List.of("501", "502", "505"), ids(PlacesHost.post("activity_search.php", "categories", "3,9",
                "userlat", LONDON_LAT, "userlon", LONDON_LON, "searchlat", LONDON_LAT, "searchlon", LONDON_LON), "items"));
        // The search point moves to Brighton while the user stays in London, so the search point
        // decides which items come back.
        JsonObject brighton = PlacesHost.post("activity_search.php", "categories", "3",
                "userlat", LONDON_LAT, "userlon", LONDON_LON, "searchlat", "50.82", "searchlon", "-0.14");
        assertEquals(List.of("506"), ids(brighton, "items"));
        // With the user still in London, the one Brighton item's distance must begin with "75.",
        // so it is measured from userlat/userlon.
        assertTrue(brighton.getAsJsonArray("items").get(0).getAsJsonObject().get("distance").getAsString().startsWith("75."));
        // An empty categories field must be answered with "400".
        assertEquals("400", PlacesHost.post("activity_search.php", "categories", "").get("success").getAsString());
    }

    @Test
    public void walkersComeInPagesInTheOrderAsked() throws Exception {
        // Thirty walkers of category 21 on one latitude, each 0.001 degree further west of the
        // user at -0.12: item i sits at -0.12 - i*0.001, so distance order is insertion order,
        // 9100 nearest and 9129 furthest.
        StringBuilder json = new StringBuilder("{\"places\":[");
        for (int i = 0; i < 30; i++) {
            // Titles start with letters counting down from z and wrapping after 26, followed by
            // the index, so name order differs from distance order.
            json.append(i == 0 ? "" : ",").append("{\"id\":\"9").append(100 + i).append("\",\"category\":\"21\",\"title\":\"Walker ")
                    .append((char) ('z' - i % 26)).append(i).append("\",\"lat\":51.5,\"lon\":").append(-0.12 - i * 0.001).append("}");
        }
        Places.add(json.append("]}").toString());
        List<String> p1 = ids(PlacesHost.post("activitylistofitems_walkers.php", "type", "21", "order", "distance",
                "userlat", "51.5", "userlon", "-0.12", "pag", "1"), "items");
        List<String> p2 = ids(PlacesHost.post("activitylistofitems_walkers.php", "type", "21", "order", "distance",
                "userlat", "51.5", "userlon", "-0.12", "pag", "2"), "items");
        // Thirty items split 24 + 6, so a page holds 24 here.
        assertEquals(24, p1.size());
        assertEquals(6, p2.size());
        // Nearest on page 1 and furthest last on page 2: the sorted list is cut into pages, rather
        // than each page being sorted on its own.
        assertEquals("9100", p1.get(0));
        assertEquals("9129", p2.get(5));
        // A page past the end yields an empty list but still success "101", since ids asserts it.
        assertTrue(ids(PlacesHost.post("activitylistofitems_walkers.php", "type", "21", "pag", "3"), "items").isEmpty());
        // Category 10 holds four walkers: by name they run 521 to 524, while by rate 523 comes
        // before 521.
        List<String> byName = ids(PlacesHost.post("activitylistofitems_walkers.php", "type", "10", "order", "name", "pag", "1"), "items");
        assertEquals(List.of("521", "522", "523", "524"), byName);
        assertEquals(List.of("523", "521"), ids(PlacesHost.post("activitylistofitems_walkers.php", "type", "10", "order", "rate", "pag", "1"), "items").subList(0, 2));
    }

    @Test
    public void searchesFilterOnEveryFieldGiven() throws Exception {
        // A field of one space must not filter. Only membership is checked, hence the sort before
        // comparing.
        assertEquals(List.of("522", "523"), ids(PlacesHost.post("activitylistofitems_walkers_search.php", "name", " ", "city", "london",
                "subtype", "102", "userlat", LONDON_LAT, "userlon", LONDON_LON, "pag", "1"), "items").stream().sorted().toList());
        // Subtype alone, with name and city blank, narrows to 523.
        assertEquals(List.of("523"), ids(PlacesHost.post("activitylistofitems_walkers_search.php", "name", " ", "city", " ",
                "subtype", "103", "pag", "1"), "items"));
        // Name in capitals and part of a country still find 533.
        assertEquals(List.of("533"), ids(PlacesHost.post("activityArtistSearch.php", "name", "CANVAS", "country", "united",
                "city", " ", "subtype", "100", "pag", "1"), "artists"));
        // Same name with subtype 101 finds nothing, so the subtype filter still applies when the
        // name matches.
        assertTrue(ids(PlacesHost.post("activityArtistSearch.php", "name", "canvas", "country", " ", "city", " ",
                "subtype", "101", "pag", "1"), "artists").isEmpty());
        // Listing by subtype alone, ordered by name, gives exactly 531 then 532.
        assertEquals(List.of("531", "532"), ids(PlacesHost.post("activitylistofArtist.php", "subtype", "101", "order", "name", "pag", "1"), "artists"));
    }

    @Test
    public void dogsAroundMeNeedASessionAndComeInPages() throws Exception {
        // signIn's dog carries its owner's id, whose token is looked up in Store.users for the
        // session fields.
        Store.Dog me = PlacesHost.signIn("Owner");
        Store.User u = Store.users.get(me.userId);
        // A wrong token must be refused with "400".
        assertEquals("400", PlacesHost.post("bwAroundMe.php", "myId", u.id, "myToken", "wrong").get("success").getAsString());
        Set<String> mine = new HashSet<>();
        // Fourteen new dogs in Leeds, each 0.001 degree further north, with their ids kept for the
        // comparison below.
        for (int i = 0; i < 14; i++) {
            mine.add(PlacesHost.dog("Pagey" + i, "Collie", "Leeds", 53.80 + i * 0.001, -1.55).id);
        }
        List<String> all = new ArrayList<>();
        // Collects pages 1 to 3 from the Leeds position.
        for (int pag = 1; pag <= 3; pag++) {
            all.addAll(ids(PlacesHost.post("bwAroundMe.php", "myId", u.id, "myToken", u.token, "dogid", me.id,
                    "userlat", "53.80", "userlon", "-1.55", "pag", String.valueOf(pag)), "friends"));
        }
        // Set equality together with the count of 14 proves that pages neither repeat nor drop a
        // dog, and that no other dog is within range.
        assertEquals(mine, new HashSet<>(all));
        assertEquals(14, all.size());
        // The caller's own dog is never listed among its friends.
        assertFalse(all.contains(me.id));
        // Lowercase "pagey1" and city "LEEDS" must give five dogs. That count matches Pagey1 plus
        // Pagey10 to Pagey13, so the name acts as a case-blind substring.
        JsonArray found = PlacesHost.post("bwMyDogFriendsSearch.php", "myId", u.id, "myToken", u.token, "dogname", "pagey1",
                "dogbreed", " ", "dogcity", "LEEDS", "pag", "1").getAsJsonArray("friends");
        assertEquals(5, found.size());
    }

    @Test
    public void favouritesBelongToTheSignedInUser() throws Exception {
        Store.Dog me = PlacesHost.signIn("Fav");
        Store.User u = Store.users.get(me.userId);
        // A wrong token must be answered with "400"; the right one then adds 504 with "101".
        assertEquals("400", PlacesHost.post("bwMyFavourites_manage.php", "myId", u.id, "myToken", "x", "activity_id", "504").get("success").getAsString());
        assertEquals("101", PlacesHost.post("bwMyFavourites_manage.php", "myId", u.id, "myToken", u.token, "activity_id", "504").get("success").getAsString());
        // The detail answer reports the favourite as the string "true".
        assertEquals("true", PlacesHost.post("bwActivityDetail.php", "myId", u.id, "myToken", u.token, "activity_id", "504").get("favourite").getAsString());
        // The category filter takes ids joined by underscores: 504 is listed under 1_2 and not
        // under 3_4_5.
        assertEquals(List.of("504"), ids(PlacesHost.post("bwMyFavourites.php", "myId", u.id, "myToken", u.token, "category", "1_2"), "favourites"));
        assertTrue(ids(PlacesHost.post("bwMyFavourites.php", "myId", u.id, "myToken", u.token, "category", "3_4_5"), "favourites").isEmpty());
        // Delete's answer is not checked; the empty list afterwards is the proof.
        PlacesHost.post("bwMyFavourites_delete.php", "myId", u.id, "myToken", u.token, "activity_id", "504");
        assertTrue(ids(PlacesHost.post("bwMyFavourites.php", "myId", u.id, "myToken", u.token, "category", "1_2"), "favourites").isEmpty());
        // No session and an unknown id: "400".
        assertEquals("400", PlacesHost.post("bwActivityDetail.php", "activity_id", "nope").get("success").getAsString());
    }

    @Test
    public void theOldWalkersFeedIsXmlWithoutBlankNodes() throws Exception {
        // Form fields go straight to global.urlserver with OkHttp, without PlacesHost.
        FormBody body = new FormBody.Builder().add("whichactivity", "10").add("userlat", LONDON_LAT).add("userlon", LONDON_LON).build();
        String xml;
        // The try block closes the response once its body has been read.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(global.urlserver + "activitylistofitems.php").post(body).build()).execute()) {
            xml = r.body().string();
        }
        // A default DocumentBuilder keeps whitespace text nodes, so the loop below fails on any
        // indentation between elements.
        NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()))
                .getDocumentElement().getElementsByTagName("item");
        assertEquals(4, items.getLength());
        // Every child of the first item must be an element, with no text nodes between the tags.
        Element first = (Element) items.item(0);
        for (int i = 0; i < first.getChildNodes().getLength(); i++) {
            assertTrue(first.getChildNodes().item(i) instanceof Element);
        }
        assertEquals("Anna Walks", first.getElementsByTagName("title").item(0).getTextContent());
        // iswalker is an attribute of walkerandsitter, read back as the text "true".
        assertEquals("true", ((Element) first.getElementsByTagName("walkerandsitter").item(0)).getAttribute("iswalker"));
    }

    @Test
    public void searchScreensFetchEachNextPageOnce() throws Exception {
        StringBuilder json = new StringBuilder("{\"places\":[");
        // Sixty places in Dupton with subtype 112: the first 30 in category 17, the rest in 10, at
        // longitudes 0 to 0.59.
        for (int i = 0; i < 60; i++) {
            json.append(i == 0 ? "" : ",").append("{\"id\":\"8").append(100 + i).append("\",\"category\":\"").append(i < 30 ? "17" : "10")
                    .append("\",\"subtype\":\"112\",\"title\":\"Dupli ").append(i).append("\",\"city\":\"Dupton\",\"lat\":10,\"lon\":").append(i * 0.01).append("}");
        }
        Places.add(json.append("]}").toString());
        Device d = Device.boot();
        // Taps the menu list's item at position 4, then the artists search button, so the first
        // search screen is on the stack.
        d.item("recycler_view", 4, false);
        d.tap("btSearchArtists");
        // Starts the walker-and-sitter search screen on top; the next settle's pump launches it,
        // and the loop later comes back down to the screen below.
        d.activity().startActivity(new android.content.Intent(d.activity(), com.miritor.calvavex.BWwalkerSitterSearchActivity.class));
        for (int screen = 0; screen < 2; screen++) {
            d.settle();
            d.type("editCity", "dupton");
            d.tap("btnSearch");
            GridView grid = (GridView) d.find("gridview");
            // Five layout passes with the last item selected, and no settle between them, so every
            // end-of-list callback fires before any answer is delivered.
            for (int i = 0; i < 5; i++) {
                // Layout passes with the end in view fire onScroll, before any answer comes back.
                grid.setSelection(grid.getCount() - 1);
                grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
                grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
            }
            // Only now are the server's answers delivered.
            d.settle();
            // The count must be 30 plus one row of columns; if the repeated callbacks fetched the
            // next page more than once, this count would not hold.
            assertEquals(30 + grid.getNumColumns(), grid.getAdapter().getCount());
            // Back leaves this screen, so the second round runs on the search screen below.
            d.back();
        }
    }

    @Test
    public void aRecycledReviewRowShowsItsOwnRating() {
        List<BWclassActivityItem.ItemReviews> reviews = new ArrayList<>();
        // Two reviews, rated 5 and 1.
        for (String rate : new String[]{"5", "1"}) {
            BWclassActivityItem.ItemReviews r = new BWclassActivityItem.ItemReviews();
            r.setRates(rate);
            reviews.add(r);
        }
        ReviewCell_Adapter adapter = new ReviewCell_Adapter(RuntimeEnvironment.getApplication(), R.layout.bw_review_cell, reviews);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Row 0's view is built first and handed back as convertView for row 1, so the rating-1
        // row reuses views that showed five green paws.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        int[] paws = {R.id.imageRate1, R.id.imageRate2, R.id.imageRate3, R.id.imageRate4, R.id.imageRate5};
        // Only the first paw may be green; any other green paw means the recycled row kept row 0's
        // images.
        for (int i = 0; i < paws.length; i++) {
            int res = shadowOf(((ImageView) row.findViewById(paws[i])).getDrawable()).getCreatedFromResId();
            assertEquals(i == 0 ? R.drawable.pawsmallgreen : R.drawable.pawsmallwhite, res);
        }
    }
}
