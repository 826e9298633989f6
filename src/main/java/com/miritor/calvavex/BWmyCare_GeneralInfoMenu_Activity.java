/*
 * Shows the general-information menu for the care section. After confirming a stored session, it
 * applies the app font, sizes the title bar from global.wid, and wires four buttons that each
 * start a separate screen: identification, allergies, weight and heat period. A back button
 * finishes this screen. No data is loaded here; each button only builds an explicit Intent and
 * starts the target Activity, so this menu stays underneath it and reappears when that screen
 * closes.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;

public class BWmyCare_GeneralInfoMenu_Activity extends FragmentActivity {

    FragmentManager fm = getSupportFragmentManager();

    Context mContext = this;
    Activity activity = this;
    
    void vDebug(String sMsg) { Log.v("BW", sMsg + "\n");  } 
    void eDebug(String sMsg) { Log.e("BW", sMsg + "\n");  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_mycare_generalinfo_menu_activity);
        
        // A missing id or token hands control to global.checkLogged and returns before any view is
        // wired, so none of the listeners below exist for a session without credentials.
        if (global.myId.equals("") || global.myToken.equals("")){
            global.checkLogged(this);
            return;
        }


        global.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);


        // title's height = wid * 5 / 32;
        LinearLayout llTitle = (LinearLayout)findViewById(R.id.title_bar);
        // Integer division truncates: with global.wid at 1080 the height is 5400 / 32 = 168.75,
        // stored as 168 pixels.
        llTitle.getLayoutParams().height = global.wid * 5 / 32;

        // back button
        ImageButton ibBack = (ImageButton)findViewById(R.id.backButton);
        // TouchOnHighlight is attached as the touch listener alongside the click listener; the
        // same pairing is repeated on every button in this screen.
        ibBack.setOnTouchListener(new TouchOnHighlight(ibBack));
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Finishing returns to whatever Activity started this menu; no result is set.
                finish();
            }
        });

        Button btnInfoIdentification;
        btnInfoIdentification = (Button)findViewById(R.id.btnInfoIdentification);
        btnInfoIdentification.setOnTouchListener(new TouchOnHighlight(btnInfoIdentification));
        btnInfoIdentification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Each of these handlers builds an Intent from the application context but starts
                // it through the outer Activity, and none of them asks for a result, so returning
                // here needs no handling.
                Intent myIntent = new Intent(getApplicationContext(), BWmyCare_GeneralInfoIdentification_Activity.class);
                BWmyCare_GeneralInfoMenu_Activity.this.startActivity(myIntent);
            }
        });

        Button btnInfoAllergies;
        btnInfoAllergies = (Button)findViewById(R.id.btnInfoAllergies);
        btnInfoAllergies.setOnTouchListener(new TouchOnHighlight(btnInfoAllergies));
        btnInfoAllergies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                Intent myIntent = new Intent(getApplicationContext(), BWmyCare_GeneralInfoAllergies_Activity.class);
                BWmyCare_GeneralInfoMenu_Activity.this.startActivity(myIntent);
            }
        });

        Button btnInfoWeight;
        btnInfoWeight = (Button)findViewById(R.id.btnInfoWeight);
        btnInfoWeight.setOnTouchListener(new TouchOnHighlight(btnInfoWeight));
        btnInfoWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                Intent myIntent = new Intent(getApplicationContext(), BWmyCare_GeneralInfoWeight_Activity.class);
                BWmyCare_GeneralInfoMenu_Activity.this.startActivity(myIntent);
            }
        });

        Button btnInfoHeatPeriod;
        btnInfoHeatPeriod = (Button)findViewById(R.id.btnInfoHeatPeriod);
        btnInfoHeatPeriod.setOnTouchListener(new TouchOnHighlight(btnInfoHeatPeriod));
        btnInfoHeatPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                Intent myIntent = new Intent(getApplicationContext(), BWmyCare_GeneralInfoHeatPeriod_Activity.class);
                BWmyCare_GeneralInfoMenu_Activity.this.startActivity(myIntent);
            }
        });


    }

}
