/*
 * Builds a menu screen whose six image buttons all open the same map list activity. The buttons
 * differ only in the category code each writes to the shared global and in the title string sent
 * as an extra; the back button just finishes. Setup comes first: onCreate stores the display width
 * in global.wid, logs an analytics event, applies the app font and sizes the title bar from that
 * width, and only then wires the buttons.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;
import com.flurry.android.FlurryAgent;

/**
 * Menu of dog-friendly categories. Each button stores a category code in global.strWhichActivity
 * and opens BWactivitiesNewMapList_Activity with a title extra.
 */
public class BWdogFriendlyActivity extends FragmentActivity {

    void vDebug(String s) {
        Log.v("BW", s + "\n");
    }

    void eDebug(String s) {
        Log.e("BW", s + "\n");
    }

    FragmentManager fm = getSupportFragmentManager();
    Context mContext = this;
    Activity mActivity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_dogfriendly_activity);

        // The extra key is the app's package name plus ".title", so the receiving activity has to
        // build the same key from its own getPackageName().
        final String pkg = getPackageName();
        // Must be written before the title bar sizing below reads it; e.g. a 1080 px wide screen
        // gives a bar of 1080 * 5 / 32 = 168 px after integer division.
        global.wid = getResources().getDisplayMetrics().widthPixels;

        //Flurry analytics
        FlurryAgent.logEvent("Dog Friendly View");

        // custom fonts
        global.setAppFont((ViewGroup) this.findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);

        // adjust top bar height to screen width
        LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
        //Get height of title bar
        title_bar.getLayoutParams().height = global.wid * 5 / 32;

        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnTouchListener(new TouchOnHighlight(backButton));
        // Back only finishes this activity, returning to whichever screen started it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton btnRestaurants = (ImageButton) findViewById(R.id.btnRestaurants);
        btnRestaurants.setOnTouchListener(new TouchOnHighlight(btnRestaurants));
        btnRestaurants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code travels through the shared static global, not the intent, so it has to
                // be set before startActivity; this screen never clears it, and the next tap
                // overwrites it.
                global.strWhichActivity = "11";
                Intent intent = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
                intent.putExtra((pkg + ".title"), getString(R.string.df_restaurants));
                startActivity(intent);
            }
        });

        ImageButton btnBar = (ImageButton) findViewById(R.id.btnBar);
        btnBar.setOnTouchListener(new TouchOnHighlight(btnBar));
        btnBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern as the button above with code "12"; each button differs only in its
                // code and title string.
                global.strWhichActivity = "12";
                Intent intent = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
                intent.putExtra((pkg + ".title"), getString(R.string.df_barcaffe));
                startActivity(intent);
            }
        });

        ImageButton btnAccommodation = (ImageButton) findViewById(R.id.btnAccommodation);
        btnAccommodation.setOnTouchListener(new TouchOnHighlight(btnAccommodation));
        btnAccommodation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                global.strWhichActivity = "13";
                Intent intent = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
                intent.putExtra((pkg + ".title"), getString(R.string.df_accommodation));
                startActivity(intent);
            }
        });

        ImageButton btnBeaches = (ImageButton) findViewById(R.id.btnBeaches);
        btnBeaches.setOnTouchListener(new TouchOnHighlight(btnBeaches));
        btnBeaches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                global.strWhichActivity = "14";
                Intent intent = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
                intent.putExtra((pkg + ".title"), getString(R.string.df_beaches));
                startActivity(intent);
            }
        });

        ImageButton btnShops = (ImageButton) findViewById(R.id.btnShops);
        btnShops.setOnTouchListener(new TouchOnHighlight(btnShops));
        btnShops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The codes run 11 to 14, then 18 and 19, and are stored as strings, not numbers.
                global.strWhichActivity = "18";
                Intent intent = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
                intent.putExtra((pkg + ".title"), getString(R.string.df_shops));
                startActivity(intent);
            }
        });

        ImageButton btnAttractions = (ImageButton) findViewById(R.id.btnAttractions);
        btnAttractions.setOnTouchListener(new TouchOnHighlight(btnAttractions));
        btnAttractions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                global.strWhichActivity = "19";
                Intent intent = new Intent(mContext, BWactivitiesNewMapList_Activity.class);
                intent.putExtra((pkg + ".title"), getString(R.string.df_attractions));
                startActivity(intent);
            }
        });

    }
}
