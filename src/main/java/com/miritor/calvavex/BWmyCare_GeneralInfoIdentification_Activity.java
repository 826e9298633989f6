package com.miritor.calvavex;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.miritor.utility.NetworkSquareImageView;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

/**
 * Identification of the current dog (global.myDog): photo, name, species, breed, gender, date of
 * birth, city and its open lost report, if any. Opened with no extras from the My Care menus.
 * Filled on every resume, so a profile changed elsewhere shows when the user comes back.
 */
public class BWmyCare_GeneralInfoIdentification_Activity extends FragmentActivity {

    boolean isReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_mycare_generalinfo_identification_activity);

        if (global.myId.equals("") || global.myToken.equals("")){
            global.checkLogged(this);
            return;
        }

        global.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);

        // title's height = wid * 5 / 32;
        LinearLayout llTitle = (LinearLayout)findViewById(R.id.title_bar);
        llTitle.getLayoutParams().height = global.wid * 5 / 32;

        // back button
        ImageButton ibBack = (ImageButton)findViewById(R.id.backButton);
        ibBack.setOnTouchListener(new TouchOnHighlight(ibBack));
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });
        isReady = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReady && global.myDog != null)
            populate();
    }

    private void populate() {
        BWprofileDog dog = global.myDog;
        ((TextView)findViewById(R.id.txtDogName)).setText(dog.getName());
        ((TextView)findViewById(R.id.txtSpecies)).setText(dog.getSpecies());
        ((TextView)findViewById(R.id.txtDogBreed)).setText(dog.getBreed());
        ((TextView)findViewById(R.id.txtDogGender)).setText(dog.getGender());
        ((TextView)findViewById(R.id.txtDogDob)).setText(dog.getBirthday());
        ((TextView)findViewById(R.id.txtDogCity)).setText(dog.getCity());

        // lost_id is the dog's open lost-and-found report, "" when there is none.
        String lostId = dog.getLost_id();
        TextView txtLostReport = (TextView)findViewById(R.id.txtLostReport);
        if (lostId == null || lostId.isEmpty())
            txtLostReport.setText(R.string.ident_not_lost);
        else
            txtLostReport.setText(getString(R.string.ident_lost_report, lostId));

        NetworkSquareImageView dogPhoto = (NetworkSquareImageView)findViewById(R.id.dogImageView);
        dogPhoto.setDefaultImageResId(R.drawable.bt_add_dog);
        dogPhoto.setImageUrl(dog.getMainPhoto(), VolleySingleton.getInstance(getApplicationContext()).getImageLoader());
    }
}
