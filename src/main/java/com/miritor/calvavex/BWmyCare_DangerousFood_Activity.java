/*
 * Shows a screen of flippable cards, one ViewFlipper per food item, where tapping a card turns it
 * over with a two-stage 3D rotation to reveal its other face. onCreate first stores the screen
 * width in the shared global state. It then hands off to global.checkLogged and stops when no
 * session id or token is stored. Only after that does it size the title bar and attach a click
 * listener to each flipper. Every listener leads into flipViewFlipper, which builds fresh in and
 * out animations on each tap and switches the displayed child between 0 and 1.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miritor.utility.Rotate3dAnimation;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;

/**
 * Which face each card shows is held only in that ViewFlipper's displayed-child index; the
 * activity keeps no field of its own for it.
 */
public class BWmyCare_DangerousFood_Activity extends FragmentActivity {

    FragmentManager fm        = getSupportFragmentManager();
    /**
     * mContext and mActivity both refer to this same activity instance.
     */
    Context         mContext = this;
    Activity        mActivity = this;
    /**
     * Verbose-level log under the shared "BW" tag, with a newline appended to each message.
     */
    void vDebug(String str) {
        Log.v("BW", str + "\n");
    }
    /**
     * Error-level counterpart of vDebug, with the same tag and trailing newline.
     */
    void eDebug(String str) {
        Log.e("BW", str + "\n");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.bw_mycare_dangerousfood_activity);
        // The display width is stored before the login check, so it is set even when the screen
        // exits at once; other screens size their views from global.wid too, and the allergy form
        // reads it without setting it.
        global.wid = this.getResources().getDisplayMetrics().widthPixels;
        // With no stored id or token, control passes to global.checkLogged and onCreate returns,
        // so none of the views below are sized or wired.
        if (global.myId.equals("") || global.myToken.equals("")) { global.checkLogged(this); return; }

        LinearLayout btnBar = (LinearLayout) findViewById(R.id.title_bar);
        // Title bar height is 5/32 of the width in integer arithmetic: on a 1080-pixel screen
        // 1080*5 = 5400, and 5400/32 = 168 pixels, with the .75 dropped.
        btnBar.getLayoutParams().height = (global.wid * 5) / 32;
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(global.FONT_MULI);

        //back button
        ImageButton button = (ImageButton) findViewById(R.id.backButton);
        button.setOnTouchListener ( new TouchOnHighlight(button));
        button.setOnClickListener (
                new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        // Closing the activity returns to whichever screen started it; no result
                        // is set.
                        finish();
                    }
                }
        );

        // Alcohol Flipper structure
        final ViewFlipper AlcoholFlipView = (ViewFlipper) findViewById(R.id.AlcoholFlipView);
        // The flipper is declared final so the anonymous listener can capture it. Each card below
        // repeats this same pattern with its own view id, so adding a card needs a matching
        // ViewFlipper id in the layout and one more block like this.
        AlcoholFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(AlcoholFlipView);
                    }

                }
        );

        // Avocado Flipper structure
        final ViewFlipper AvocadoFlipView = (ViewFlipper) findViewById(R.id.AvocadoFlipView);
        AvocadoFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(AvocadoFlipView);
                    }

                }
        );

        // CookedBones Flipper structure
        final ViewFlipper CookedBonesFlipView = (ViewFlipper) findViewById(R.id.CookedBonesFlipView);
        CookedBonesFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(CookedBonesFlipView);
                    }

                }
        );

        // WalnutsMacadamias Flipper structure
        final ViewFlipper WalnutsMacadamiasFlipView = (ViewFlipper) findViewById(R.id.WalnutsMacadamiasFlipView);
        WalnutsMacadamiasFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(WalnutsMacadamiasFlipView);
                    }

                }
        );

        // OnionGarlic Flipper structure
        final ViewFlipper OnionGarlicFlipView = (ViewFlipper) findViewById(R.id.OnionGarlicFlipView);
        OnionGarlicFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(OnionGarlicFlipView);
                    }

                }
        );

        // Mushrooms Flipper structure
        final ViewFlipper MushroomsFlipView = (ViewFlipper) findViewById(R.id.MushroomsFlipView);
        MushroomsFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(MushroomsFlipView);
                    }

                }
        );

        // Dairy Flipper structure
        final ViewFlipper DairyFlipView = (ViewFlipper) findViewById(R.id.DairyFlipView);
        DairyFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(DairyFlipView);
                    }

                }
        );

        // Grapes Flipper structure
        final ViewFlipper GrapesFlipView = (ViewFlipper) findViewById(R.id.GrapesFlipView);
        GrapesFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(GrapesFlipView);
                    }

                }
        );

        // Chocolate Flipper structure
        final ViewFlipper ChocolateFlipView = (ViewFlipper) findViewById(R.id.ChocolateFlipView);
        ChocolateFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(ChocolateFlipView);
                    }

                }
        );

        // Caffeine Flipper structure
        final ViewFlipper CaffeineFlipView = (ViewFlipper) findViewById(R.id.CaffeineFlipView);
        CaffeineFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(CaffeineFlipView);
                    }

                }
        );

        // Xilitol Flipper structure
        final ViewFlipper XilitolFlipView = (ViewFlipper) findViewById(R.id.XilitolFlipView);
        XilitolFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(XilitolFlipView);
                    }

                }
        );

        // Sugar Flipper structure
        final ViewFlipper SugarFlipView = (ViewFlipper) findViewById(R.id.SugarFlipView);
        SugarFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(SugarFlipView);
                    }

                }
        );

        // Peach Flipper structure
        final ViewFlipper PeachFlipView = (ViewFlipper) findViewById(R.id.PeachFlipView);
        PeachFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(PeachFlipView);
                    }

                }
        );

        // Medication Flipper structure
        final ViewFlipper MedicationFlipView = (ViewFlipper) findViewById(R.id.MedicationFlipView);
        MedicationFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(MedicationFlipView);
                    }
                }
        );

        // Fatfood Flipper structure
        final ViewFlipper FatfoodFlipView = (ViewFlipper) findViewById(R.id.FatfoodFlipView);
        // Last card; tapping it behaves exactly like the others, since every listener calls the
        // same method with its own flipper.
        FatfoodFlipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipViewFlipper(FatfoodFlipView);
                    }

                }
        );
    }

    // Flips between the two faces of the flipper with a 3D rotation
    private void flipViewFlipper(ViewFlipper Flipper){

        // The pivot is the centre of the face currently shown, measured at tap time, and both
        // halves of the flip share it; if that view has not been laid out yet its size is 0 and
        // the pivot falls at 0,0.
        final float centerX = Flipper.getCurrentView().getWidth() / 2.0f;
        final float centerY = Flipper.getCurrentView().getHeight() / 2.0f;
        Rotate3dAnimation rotation;

        // Outgoing half: the current face gets angles 0 to 90 over 250 ms, and fillAfter keeps it
        // at its end state instead of snapping back before it is hidden.
        rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 0.0f, true);
        rotation.setDuration(250);
        rotation.setFillAfter(true);

        // Incoming half gets -90 to 0 and starts after a 250 ms offset, so it begins when the
        // outgoing half ends and a full flip takes 500 ms.
        Rotate3dAnimation rotation2 = new Rotate3dAnimation(-90, 0, centerX, centerY, 0.0f, true);
        rotation2.setDuration(250);
        rotation2.setStartOffset(250);
        rotation2.setFillAfter(true);

        // The animations are rebuilt and reassigned on every tap because the pivot depends on the
        // current face's size. They must be set before the displayed child changes, since
        // ViewFlipper applies them at the switch.
        Flipper.setInAnimation(rotation2);
        Flipper.setOutAnimation(rotation);

        // Only the first two children are used: child 0 goes to 1, and any other index goes back
        // to 0. Each card layout is therefore expected to hold its front at index 0 and its back
        // at index 1.
        if(Flipper.getDisplayedChild() == 0){
            Flipper.setDisplayedChild(1);
        }
        else{
            Flipper.setDisplayedChild(0);
        }
    }

}
