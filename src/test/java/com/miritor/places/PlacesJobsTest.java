/*
 * Runs the Places jobs from the main menu under Robolectric on a fixed 360x640 dp screen. Before
 * each test PlacesHost signs out and a fresh Device boots, so tests that need a user sign in
 * themselves. Each test opens a menu entry by its position in recycler_view and walks the list,
 * map, detail and search screens. PlacesHost also seeds dogs and returns the GoogleMap of the
 * current activity, so markers can be counted and clicked directly. Screens are checked through
 * their visible texts joined into one string, and assertOrder passes only when each given text
 * appears after the one before it.
 */
package com.miritor.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miritor.calvavex.BWactivitiesNewMapList_Activity;
import com.miritor.calvavex.BWactivityActivity;
import com.miritor.calvavex.BWaroundmeActivity;
import com.miritor.calvavex.BWartistsCollectionActivity;
import com.miritor.calvavex.BWdailyBarkOtherProfileActivity;
import com.miritor.calvavex.BWfavouritesList_Activity;
import com.miritor.calvavex.BWpromotionsSingleActivity;
import com.miritor.calvavex.BWwalkerSitter_Activity;
import com.miritor.slidingup.CategoryType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import host.Device;
import host.PlacesHost;

/** The Places jobs from the main menu, through the app's own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PlacesJobsTest {
    /**
     * Positions of main menu entries in recycler_view, passed to d.item as indices.
     */
    static final int AREAS = 2, ARTISTS = 4, WHERE = 6, AROUND = 7, NEEDS = 8;
    Device d;

    @Before
    public void boot() throws Exception {
        PlacesHost.signOut();
        d = Device.boot();
    }

    private String screen() {
        return String.join(" | ", d.texts());
    }

    /**
     * Uses the first occurrence of each text; starting at -1 lets the first text sit at index 0,
     * and a text that also appears earlier on screen is found there and fails the order.
     */
    private void assertOrder(String... texts) {
        String s = screen();
        int at = -1;
        for (String t : texts) {
            int i = s.indexOf(t);
            assertTrue(t + " after " + at + " in " + s, i > at);
            at = i;
        }
    }

    private GoogleMap map() {
        return PlacesHost.map((FragmentActivity) d.activity());
    }

    @Test
    public void myNeedsPlaceDetailReviewsAndPromotions() {
        d.item("recycler_view", NEEDS, false);
        assertTrue(d.activity() instanceof BWactivitiesNewMapList_Activity);
        d.tapText("Vet Clinics");
        assertEquals(2, map().getMarkers().size());
        d.tap("btFlipMap");
        // btFlipMap turns the map into a list; each name is followed by its distance, nearest
        // first.
        assertOrder("Westminster Vet Clinic", "0.7 km", "Lambeth Animal Hospital", "1.7 km");
        d.item("listOfItem", 0, false);
        assertTrue(d.activity() instanceof BWactivityActivity);
        assertOrder("Westminster Vet Clinic", "12 Horseferry Road, London", "Reviews (2)", "Rex", "Kind vets, no waiting.");
        d.tap("btnPromotions");
        assertTrue(d.activity() instanceof BWpromotionsSingleActivity);
        assertOrder("Spring check-up", "GBP 45", "GBP 60", "Dental clean");
        d.item("listOfItem", 0, false);
        assertOrder("Full check-up with vaccination booster.", "GBP 45", "GBP 60", "12 Horseferry Road, London");
        d.settle(2000); // the offer's photo comes; a tap on it hides the info, the next brings it back
        d.tap("mainPhotoPromotion");
        assertFalse(d.texts().contains("Full check-up with vaccination booster."));
        d.tap("mainPhotoPromotion");
        assertTrue(d.texts().contains("Full check-up with vaccination booster."));
        d.tap("btnDetailBusinessInfo");
        assertTrue(d.activity() instanceof BWactivityActivity);
    }

    @Test
    public void aSeedReviewerOpensAsItsDog() {
        // The later tap on the reviewer's dog image opens the other-profile screen, and that needs
        // a signed-in user.
        PlacesHost.signIn("Max");
        d.item("recycler_view", NEEDS, false).tapText("Vet Clinics");
        d.tap("btFlipMap").item("listOfItem", 0, false).tap("dogImageView");
        assertTrue(d.activity() instanceof BWdailyBarkOtherProfileActivity);
        assertTrue(screen(), d.texts().contains("Rex"));
    }

    @Test
    public void servicesWithTheAreaCoveredAndTheAdoptMeGrid() {
        d.item("recycler_view", NEEDS, false);
        d.tapText("Walkers and Sitters");
        d.item("gridview", 0, false);
        d.tap("btnServices").tap("btnWsAreaCovered");
        assertOrder("Group walks", "Puppy visits");
        GoogleMap[] area = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) d.activity()).getSupportFragmentManager().findFragmentById(com.miritor.calvavex.R.id.mapWs)).getMapAsync(m -> area[0] = m);
        assertEquals("Anna Walks", area[0].getMarkers().get(0).getTitle());
        // Three backs lead back to the My Needs category list.
        d.back().back().back();
        d.tapText("Shelters");
        d.tap("btFlipMap");
        d.item("listOfItem", 0, false);
        d.tap("btnAdoptMe");
        assertOrder("Battersea Rescue Shelter", "Biscuit", "Poppy");
    }

    @Test
    public void whereWeCanGoMarkerOpensThePlace() {
        d.item("recycler_view", WHERE, false);
        d.tapText("Restaurants");
        d.tapText("Bars and Cafes");
        assertEquals(2, map().getMarkers().size());
        for (com.google.android.gms.maps.model.Marker m : map().getMarkers()) {
            // Clicks the marker through the map itself; its info then shows the place name, which
            // is tapped to open the place.
            if (m.getTitle().equals("Paws Cafe")) map().performMarkerClick(m);
        }
        d.settle();
        d.tapText("Paws Cafe");
        assertTrue(d.activity() instanceof BWactivityActivity);
        assertTrue(screen().contains("Water bowls and treats."));
    }

    @Test
    public void myAreasLoadAtOnce() {
        d.item("recycler_view", AREAS, false);
        d.tap("btFlipMap");
        assertOrder("St James's Park Dog Area", "Hyde Park Dog Area");
    }

    @Test
    public void vetsAndRescuesFromPetlog() {
        // Started directly with the category and isPremium extras, bypassing the menu.
        d.activity().startActivity(new Intent(d.activity(), BWactivitiesNewMapList_Activity.class)
                .putExtra("catType", CategoryType.VETS_AND_RESCUES).putExtra("isPremium", "Y"));
        d.settle();
        assertEquals(3, map().getMarkers().size());
        d.tap("btFlipMap");
        assertOrder("Westminster Vet Clinic", "Lambeth Animal Hospital", "Battersea Rescue Shelter");
        d.tapText("020 7946 0102");
        d.tapText("Call");
        Intent call = d.outside().get(d.outside().size() - 1);
        assertEquals(Intent.ACTION_CALL + " tel://02079460102", call.getAction() + " " + call.getData());
        d.tapText("Trainers");
        assertEquals("BWtrainingTrainersCollectionActivity", d.activity().getClass().getSimpleName());
    }

    @Test
    public void searchAPlaceRecentreAndDrag() {
        d.item("recycler_view", NEEDS, false);
        d.type("editTextSearch", "Brighton");
        d.tap("btSearch");
        // Searching before a category is chosen shows no markers.
        assertEquals(0, map().getMarkers().size());
        d.tapText("Vet Clinics");
        d.type("editTextSearch", "Brighton");
        d.tap("btSearch");
        d.settle();
        assertEquals("Brighton Seafront Vets", map().getMarkers().get(0).getTitle());
        // After the search, my-location recentres the map, and the category's two clinics show
        // again.
        d.tap("btMyLocation");
        d.settle();
        assertEquals(2, map().getMarkers().size());
        d.tap("btChangeMap");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
        // After each camera move the markers load again; once the map ends near Brighton only the
        // Brighton clinic is left.
        for (LatLng to : new LatLng[]{new LatLng(51.2, -0.13), new LatLng(50.8205, -0.143)}) {
            map().animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(to, 12, 0, 0)));
            d.settle();
        }
        assertEquals(1, map().getMarkers().size());
        assertEquals("Brighton Seafront Vets", map().getMarkers().get(0).getTitle());
    }

    @Test
    public void walkersAndSittersSortAndSearch() {
        d.item("recycler_view", NEEDS, false);
        d.tapText("Walkers and Sitters");
        assertTrue(d.activity() instanceof BWwalkerSitter_Activity);
        assertOrder("Anna Walks", "1.5 km", "Carla Walks and Sits", "Ben Sits", "Dan Seaside Walks");
        d.tap("btnPopular");
        // The popular sort puts the third walker first and keeps the other two in their distance
        // order.
        assertOrder("Carla Walks and Sits", "Anna Walks", "Ben Sits");
        d.item("gridview", 0, false);
        assertTrue(screen().contains("Walks and overnight stays."));
        d.back();
        d.tap("btSearch");
        // Picks entry 2 of the search spinner; the city is typed in lower case and still matches.
        d.item("spinner1", 2, false);
        d.type("editCity", "london");
        d.tap("btnSearch");
        assertTrue(screen().contains("Ben Sits"));
        assertFalse(screen().contains("Anna Walks"));
        d.item("gridview", 4, false);
        assertTrue(screen().contains("Home sitting."));
    }

    @Test
    public void dogsAroundMeAndSearch() {
        PlacesHost.signIn("Rex");
        PlacesHost.dog("Bella", "Beagle", "London", 51.505, -0.12);
        PlacesHost.dog("Maxwell", "Boxer", "London", 51.52, -0.10);
        PlacesHost.dog("Faraway", "Pug", "Manchester", 53.48, -2.24);
        d.item("recycler_view", AROUND, false);
        assertTrue(d.activity() instanceof BWaroundmeActivity);
        assertOrder("Bella", "0.6 km", "Maxwell");
        assertFalse(screen().contains("Faraway"));
        // The signed-in dog is left out of its own list, and the Manchester dog doesn't show among
        // the dogs around London.
        assertFalse(screen().contains("Rex"));
        d.item("gridview", 0, false);
        assertEquals("BWdailyBarkOtherProfileActivity", d.activity().getClass().getSimpleName());
        d.back();
        d.tap("btSearchFriends");
        d.type("editBreed", "pug");
        d.tap("btnSearch");
        assertTrue(screen().contains("Faraway"));
        assertFalse(screen().contains("Bella"));
    }

    @Test
    public void dogsAroundMeSameAfterAProfile() {
        PlacesHost.signIn("Rex");
        // Seeds 30 dogs 0.001 degrees of latitude apart; fewer than 30 on screen means the list
        // shows only some of them.
        for (int i = 10; i < 40; i++) {
            PlacesHost.dog("Dog" + i, "Beagle", "London", 51.5007 + i * 0.001, -0.1246);
        }
        d.item("recycler_view", AROUND, false);
        int n = ((AdapterView<?>) d.find("gridview")).getCount();
        assertTrue(n + " dogs", n < 30);
        String before = screen();
        d.item("gridview", 0, false);
        assertTrue(d.activity() instanceof BWdailyBarkOtherProfileActivity);
        d.back();
        // After a profile and back, the count and the text must be the same as before.
        assertEquals(n, ((AdapterView<?>) d.find("gridview")).getCount());
        assertEquals(before, screen());
    }

    @Test
    public void artistsOfACategoryAndSearch() {
        d.item("recycler_view", ARTISTS, false);
        d.tap("art_photography");
        assertTrue(d.activity() instanceof BWartistsCollectionActivity);
        assertOrder("Studio Woof", "3.4 km", "Lens and Paws Photography");
        // The Manchester artist is not listed for this category near the default location, only
        // after a city search.
        assertFalse(screen().contains("Canine Canvas"));
        d.back();
        d.tap("btSearchArtists");
        d.type("editCity", "manchester");
        d.tap("btnSearch");
        assertTrue(screen().contains("Canine Canvas"));
        d.item("gridview", 3, false);
        assertTrue(screen().contains("Oil portraits of your dog."));
    }

    @Test
    public void favouritesOfACategory() {
        PlacesHost.signIn("Rex");
        d.item("recycler_view", NEEDS, false);
        d.tapText("Vet Clinics");
        d.tap("btFlipMap");
        // Favourites the second clinic in the list; the favourites screen for vets must then show
        // it and not the first one.
        d.item("listOfItem", 1, false);
        d.tap("btnFavourite");
        assertTrue(screen().contains("Remove from favourites"));
        d.back();
        d.back();
        d.tap("btnPref");
        d.tap("btnVetClinics");
        assertTrue(d.activity() instanceof BWfavouritesList_Activity);
        assertTrue(screen().contains("Lambeth Animal Hospital"));
        assertFalse(screen().contains("Westminster Vet Clinic"));
    }
}
