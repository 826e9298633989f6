/*
 * Shows a menu of favourite categories and opens one shared list screen,
 * BWfavouritesList_Activity, for whichever category is tapped. onCreate first records the screen
 * width in the shared global state, then either hands off to global.checkLogged when the stored id
 * or token is empty, or styles the screen and attaches a listener to every button. Each category
 * listener writes a code to the static global.strWhichActivity and then starts the list screen
 * with only a title extra. So the category reaches that screen through the shared static field,
 * not through the intent, and the field must be set before startActivity is called.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;
import com.flurry.android.FlurryAgent;

import java.util.Locale;

/**
 * Holds no state of its own beyond the three fields; all behaviour is wired up once, inside
 * onCreate.
 */
public class BWfavouritesActivity extends FragmentActivity {
    /**
     * Initialised while the activity is being constructed, before onCreate runs; none of the shown
     * methods read it.
     */
    FragmentManager fm = getSupportFragmentManager();
    /**
     * Anonymous listeners below use this field as the Intent context, because inside an
     * OnClickListener the keyword this refers to the listener, not the activity.
     */
    Context mContext = this;
    /**
     * Holds the same object as mContext, typed as Activity.
     */
    Activity mActivity = this;

    /**
     * Verbose log under tag "BW"; a newline is appended to every message.
     */
    void vDebug(String msg) {
        Log.v("BW", msg + "\n");
    }

    /**
     * Error-level twin of vDebug, with the same tag and the same trailing newline.
     */
    void eDebug(String msg) {
        Log.e("BW", msg + "\n");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView so the FragmentActivity base is initialised.
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below; without the layout those lookups return null
        // and the later casts and setters fail.
        setContentView(R.layout.bw_favourites_activity);

        // Declared final so the anonymous listeners can capture it; each title extra key is this
        // value plus ".title", e.g. package "a.b" gives key "a.b.title".
        final String pkg = getPackageName();

        // Read before the login check, so global.wid is updated even when the screen is about to
        // hand off to the login flow.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        global.wid = metrics.widthPixels;

        // If either value is empty, no font, sizing, analytics or listeners are set up, and the
        // layout's buttons stay inert.
        if ( global.myId.equals("") || global.myToken.equals("") ) {
            global.checkLogged(this);

        } else {
            // Walks up from the content frame to the window's root view, so the font change also
            // reaches views outside the inflated layout.
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content).getRootView();

            // change font
            global.setAppFont(rootView, global.FONT_MULI, true);




            // Declared final, although only the block just below reads it.
            final LinearLayout title_bar = (LinearLayout)findViewById(R.id.title_bar);

            {
                // The existing LayoutParams object is changed in place; this runs before the first
                // layout pass, when the new height is picked up.
                ViewGroup.LayoutParams params = title_bar.getLayoutParams();
                // Multiplying before dividing keeps integer precision: width 1080 gives 5400/32 =
                // 168, whereas 1080/32*5 would give 33*5 = 165.
                params.height = 5*global.wid/32;
            }



            // send flurry event
            FlurryAgent.logEvent("Favourites View");

            // The touch listener only handles highlighting; navigation happens in the click
            // listener.
            ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
            backButton.setOnTouchListener( new TouchOnHighlight(backButton));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this screen and returns to whatever activity is below it on the back
                    // stack.
                    finish();
                }
            });




            // AREAS button
            ImageButton btnAreas = (ImageButton)findViewById(R.id.btnAreas);
            // animation for button
            btnAreas.setOnTouchListener( new TouchOnHighlight(btnAreas));
            // Every category listener has the same shape: set the code, build the intent, add the
            // title and start the screen. No two buttons in this method set the same code.
            btnAreas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The code must be assigned before startActivity, because the intent carries
                    // no category value of its own.
                    global.strWhichActivity = "15"; // 15 = fav Areas
                    Intent favInt = new Intent(mContext, BWfavouritesList_Activity.class);
                    // getString runs at click time, so the title uses the resources current when
                    // the button is pressed.
                    favInt.putExtra(pkg + ".title", getString(R.string.fav_areas));
                    startActivity(favInt);
                }
            });

            // RESTAURANTS button
            ImageButton btnRestaurants = (ImageButton)findViewById(R.id.btnRestaurants);
            btnRestaurants.setOnTouchListener( new TouchOnHighlight(btnRestaurants));
            btnRestaurants.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Restaurants use code "11"; the title comes from the df_ string group, as for
                    // bars, accommodation, beaches, shops and attractions.
                    global.strWhichActivity = "11"; // fav Restaurants
                    Intent favInt = new Intent(mContext, BWfavouritesList_Activity.class);
                    favInt.putExtra(pkg + ".title", getString(R.string.df_restaurants));
                    startActivity(favInt);
                }
            });

            // BAR button
            ImageButton btnBar = (ImageButton)findViewById(R.id.btnBar);
            btnBar.setOnTouchListener( new TouchOnHighlight(btnBar));
            btnBar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Bar/café favourites map to code "12".
                    global.strWhichActivity = "12";
                    Intent favInt = new Intent(mContext, BWfavouritesList_Activity.class);
                    favInt.putExtra(pkg + ".title", getString(R.string.df_barcaffe));
                    startActivity(favInt);
                }
            });


            // ACCOMMODATION button
            ImageButton btnAccommodation = (ImageButton)findViewById(R.id.btnAccommodation);
            btnAccommodation.setOnTouchListener( new TouchOnHighlight(btnAccommodation));
            btnAccommodation.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Accommodation maps to code "13".
                    global.strWhichActivity = "13";
                    Intent favInt = new Intent(mContext, BWfavouritesList_Activity.class);
                    favInt.putExtra(pkg + ".title", getString(R.string.df_accommodation));
                    startActivity(favInt);
                }
            });

            // BEACHES button
            ImageButton btnBeaches = (ImageButton)findViewById(R.id.btnBeaches);
            btnBeaches.setOnTouchListener( new TouchOnHighlight(btnBeaches));
            btnBeaches.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Beaches map to code "14".
                    global.strWhichActivity = "14";
                    Intent favInt = new Intent(mContext, BWfavouritesList_Activity.class);
                    favInt.putExtra(pkg + ".title", getString(R.string.df_beaches));
                    startActivity(favInt);
                }
            });


            // SHOPS button
            ImageButton btnShops = (ImageButton)findViewById(R.id.btnShops);
            btnShops.setOnTouchListener( new TouchOnHighlight(btnShops));
            btnShops.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Shops map to code "18".
                    global.strWhichActivity = "18";
                    Intent favInt = new Intent(mContext, BWfavouritesList_Activity.class);
                    favInt.putExtra(pkg + ".title", getString(R.string.df_shops));
                    startActivity(favInt);
                }
            });

            // ATTRACTION button
            ImageButton btnAttractions = (ImageButton)findViewById(R.id.btnAttractions);
            btnAttractions.setOnTouchListener( new TouchOnHighlight(btnAttractions));
            btnAttractions.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Attractions map to code "19".
                    global.strWhichActivity = "19";
                    Intent favInt = new Intent(mContext, BWfavouritesList_Activity.class);
                    favInt.putExtra(pkg + ".title", getString(R.string.df_attractions));
                    startActivity(favInt);
                }
            });

            // Vet clinics button
            ImageButton btnVetClinics = (ImageButton)findViewById(R.id.btnVetClinics);
            btnVetClinics.setOnTouchListener( new TouchOnHighlight(btnVetClinics));
            btnVetClinics.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // This is the only value with underscores instead of a single number, so
                    // anything comparing strWhichActivity must match it as a whole string.
                    global.strWhichActivity = "3_4_5"; // 3, 4 or 5 -> results for Vet Clinic
                    // From here on the intent variable is named intBusiness, but it is built
                    // exactly like favInt above.
                    Intent intBusiness = new Intent(mContext, BWfavouritesList_Activity.class);
                    intBusiness.putExtra(pkg + ".title", getString(R.string.myneeds_vetclinics));
                    startActivity(intBusiness);
                }
            });

            // Pet Stores button
            ImageButton btnPetStore = (ImageButton)findViewById(R.id.btnPetstore);
            btnPetStore.setOnTouchListener( new TouchOnHighlight(btnPetStore));
            btnPetStore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Pet stores map to code "1", with a title from the myneeds_ string group.
                    global.strWhichActivity = "1";
                    Intent intBusiness = new Intent(mContext, BWfavouritesList_Activity.class);
                    intBusiness.putExtra(pkg + ".title", getString(R.string.myneeds_petstores));
                    startActivity(intBusiness);
                }
            });

            // Groomers button
            ImageButton btnGroomers = (ImageButton)findViewById(R.id.btnGroomers);
            btnGroomers.setOnTouchListener( new TouchOnHighlight(btnGroomers));
            btnGroomers.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Groomers map to code "2".
                    global.strWhichActivity = "2";
                    Intent intBusiness = new Intent(mContext, BWfavouritesList_Activity.class);
                    intBusiness.putExtra(pkg + ".title", getString(R.string.myneeds_groomers));
                    startActivity(intBusiness);
                }
            });

            // Walker and sitter button
            ImageButton btnWalkersitter = (ImageButton)findViewById(R.id.btnWalkersitter);
            btnWalkersitter.setOnTouchListener( new TouchOnHighlight(btnWalkersitter));
            btnWalkersitter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Walkers and sitters map to code "10".
                    global.strWhichActivity = "10";
                    Intent intBusiness = new Intent(mContext, BWfavouritesList_Activity.class);
                    intBusiness.putExtra(pkg + ".title", getString(R.string.myneeds_walkerandsitters));
                    startActivity(intBusiness);
                }
            });

            // Pharmacies button
            ImageButton btnPharmacies = (ImageButton)findViewById(R.id.btnPharmacies);
            btnPharmacies.setOnTouchListener( new TouchOnHighlight(btnPharmacies));
            btnPharmacies.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Pharmacies map to code "8".
                    global.strWhichActivity = "8";
                    Intent intBusiness = new Intent(mContext, BWfavouritesList_Activity.class);
                    intBusiness.putExtra(pkg + ".title", getString(R.string.myneeds_pharmacies));
                    startActivity(intBusiness);
                }
            });

            // Kennels button
            ImageButton btnKennels = (ImageButton)findViewById(R.id.btnKennels);
            btnKennels.setOnTouchListener( new TouchOnHighlight(btnKennels));
            btnKennels.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Kennels map to code "6".
                    global.strWhichActivity = "6";
                    Intent intBusiness = new Intent(mContext, BWfavouritesList_Activity.class);
                    intBusiness.putExtra(pkg + ".title", getString(R.string.myneeds_kennels));
                    startActivity(intBusiness);
                }
            });

            // Shelters button
            ImageButton btnShelters = (ImageButton)findViewById(R.id.btnShelters);
            btnShelters.setOnTouchListener( new TouchOnHighlight(btnShelters));
            btnShelters.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Shelters map to code "9".
                    global.strWhichActivity = "9";
                    Intent intBusiness = new Intent(mContext, BWfavouritesList_Activity.class);
                    intBusiness.putExtra(pkg + ".title", getString(R.string.myneeds_shelters));
                    startActivity(intBusiness);
                }
            });

            // Associations button
            ImageButton btnAssociations = (ImageButton)findViewById(R.id.btnAssociations);
            btnAssociations.setOnTouchListener(new TouchOnHighlight(btnAssociations));
            btnAssociations.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Associations map to code "16".
                    global.strWhichActivity = "16";
                    Intent intBusiness = new Intent(mContext, BWfavouritesList_Activity.class);
                    intBusiness.putExtra(pkg + ".title", getString(R.string.myneeds_associations));
                    startActivity(intBusiness);
                }
            });

            // Training - School
            ImageButton btnTrainingSchool = (ImageButton)findViewById(R.id.btnTrainingSchool);
            btnTrainingSchool.setOnTouchListener( new TouchOnHighlight(btnTrainingSchool));
            btnTrainingSchool.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The three training buttons use codes in the thirties: school "31", trainers
                    // "32", therapist "33".
                    global.strWhichActivity = "31";
                    Intent intBusiness = new Intent(mContext, BWfavouritesList_Activity.class);
                    intBusiness.putExtra(pkg + ".title", getString(R.string.training_school));
                    startActivity(intBusiness);
                }
            });
            // Training - Trainers
            ImageButton btnTrainingTrainers = (ImageButton)findViewById(R.id.btnTrainingTrainers);
            btnTrainingTrainers.setOnTouchListener( new TouchOnHighlight(btnTrainingTrainers));
            btnTrainingTrainers.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Trainers take their title from training_trainers_title, not from a plain
                    // training_ name.
                    global.strWhichActivity = "32";
                    Intent intBusiness = new Intent(mContext, BWfavouritesList_Activity.class);
                    intBusiness.putExtra(pkg + ".title", getString(R.string.training_trainers_title));
                    startActivity(intBusiness);
                }
            });
            // Training - Therapist
            ImageButton btnTrainingTherapist = (ImageButton)findViewById(R.id.btnTrainingTherapist);
            btnTrainingTherapist.setOnTouchListener( new TouchOnHighlight(btnTrainingTherapist));
            btnTrainingTherapist.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Therapist maps to code "33".
                    global.strWhichActivity = "33";
                    Intent intBusiness = new Intent(mContext, BWfavouritesList_Activity.class);
                    intBusiness.putExtra(pkg + ".title", getString(R.string.training_therapist));
                    startActivity(intBusiness);
                }
            });

            // Artists button
            String strArtists = getString(R.string.menu_artists);
            // Upper-cases only the first character, using the device's default locale; e.g.
            // "artists" becomes "Artists". The resource must be at least one character long, since
            // substring(0, 1) throws on an empty string.
            final String newArtists = strArtists.substring(0, 1).toUpperCase(Locale.getDefault()) + strArtists.substring(1);
            TextView txtArtists = (TextView)findViewById(R.id.txtArtists);
            // The label is set from code so it shows the capitalised form, not the raw resource
            // text.
            txtArtists.setText(newArtists);
            ImageButton btnArtists = (ImageButton)findViewById(R.id.btnArtists);
            btnArtists.setOnTouchListener( new TouchOnHighlight(btnArtists));
            btnArtists.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    global.strWhichActivity = "17";
                    Intent favInt = new Intent(mContext, BWfavouritesList_Activity.class);
                    // Reuses the capitalised string computed above, so the list title matches the
                    // button label rather than the raw resource.
                    favInt.putExtra(pkg + ".title", newArtists);
                    startActivity(favInt);
                }
            });

            // SELF CATERING button
            ImageButton btnSelfCatering = (ImageButton)findViewById(R.id.btnSelfCatering);
            btnSelfCatering.setOnTouchListener( new TouchOnHighlight(btnSelfCatering));
            btnSelfCatering.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Self catering maps to code "21", next to camping at "22".
                    global.strWhichActivity = "21"; // fav Self Catering
                    Intent favInt = new Intent(mContext, BWfavouritesList_Activity.class);
                    favInt.putExtra(pkg + ".title", getString(R.string.df_catering));
                    startActivity(favInt);
                }
            });

            // CAMPING / CARAVANS button
            ImageButton btnCampingCaravans = (ImageButton)findViewById(R.id.btnCampingCaravans);
            btnCampingCaravans.setOnTouchListener( new TouchOnHighlight(btnCampingCaravans));
            btnCampingCaravans.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The last button wired up here; after this listener is attached, onCreate
                    // ends.
                    global.strWhichActivity = "22"; // fav Camping and Caravans
                    Intent favInt = new Intent(mContext, BWfavouritesList_Activity.class);
                    favInt.putExtra(pkg + ".title", getString(R.string.df_camping_caravan));
                    startActivity(favInt);
                }
            });

        } // logged
    }
}
