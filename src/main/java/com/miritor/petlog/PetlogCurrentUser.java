/*
 * Shows the screen for one saved pet account and lets the owner send lost and found notices to a
 * remote server. getBundle finds the saved login response at the stored index and parses it. It
 * then reads that animal's id, chip, contact name and phone from SharedPreferences, keyed by
 * animal id. initViews styles the screen from the premium flag and wires every button to onClick.
 * The isYellowBtnClicked flag, read from the intent and forwarded to each child screen, decides
 * which of the two notify buttons is enabled, and each successful server reply flips it. onResume
 * turns the shared GPS coordinates into an address line that the lost request sends.
 */
package com.miritor.petlog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.BWactivitiesNewMapList_Activity;
import com.miritor.calvavex.PetlogLoginModel;
import com.miritor.calvavex.R;
import com.miritor.slidingup.CategoryType;
import com.miritor.utility.CommonMethods;
import com.miritor.utility.GPSTracker;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PetlogCurrentUser extends FragmentActivity implements View.OnClickListener
{
    private TextView tvPetlogNotifyBtn,tvPetlogRecallNotifyBtn,tvUpgradePremiumBtn;
    private PetlogLoginModel petlogLoginModel;
    /**
     * Index of the shown pet's entry in savedResponse. When it is -1, the model stays a fresh
     * PetlogLoginModel and the four contact fields keep their empty values.
     */
    private int indexPos = -1;
    /**
     * Raw login responses as returned by ArrayHelper, one string per saved entry, parsed on demand
     * with getLoginResponse.
     */
    private ArrayList<String> savedResponse = new ArrayList<>();
    /**
     * Each request kind has its own queue tag so onDestroy can cancel both.
     */
    private String TAG_VOLLEY = "petlog_lost";
    private String TAG_VOLLEY_SECOND = "petlog_found";
    /**
     * Address line filled by onResume. It stays empty when geocoding fails, and
     * getLostNotification strips its spaces before posting it.
     */
    private String location = "";
    /**
     * These four values are posted by both requests. onCreate resets them to empty strings first,
     * so getParams never reads null even when indexPos is -1.
     */
    private String petlogId,microchip,name,phone;
    private String lostNotifyMsgOne = "",lostNotifyMsgTitle = "";
    private String recallNotifyMsgOne = "",recallNotifyMsgTitle = "";
    private String pkg = "";
    /**
     * Manager used to show every MavAlertDialog opened from this screen.
     */
    private FragmentManager fm = getSupportFragmentManager();
    /**
     * True means a lost notice is active: only the recall button is enabled. False enables only
     * the notify button. It starts from the caller's intent extra and changes after each
     * successful reply.
     */
    private boolean isYellowBtnClicked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.petlog_current_dog_user_layout);
        petlogId = "";
        microchip = "";
        name = "";
        phone = "";
        // Must run before initViews, which reads the animal name and premium flag from
        // petlogLoginModel.
        getBundle();
        initViews();
    }

    private void getBundle()
    {
        // Contact details are stored per animal, with each key suffixed by the animal id.
        SharedPreferences pref = getSharedPreferences("Petlog_Credentials", MODE_PRIVATE);
        ArrayHelper arrayHelper = new ArrayHelper(this);
        Bundle bundle = getIntent().getExtras();
        // getBoolean returns false when the extra is absent, so the screen then starts in the
        // not-lost state.
        isYellowBtnClicked = bundle.getBoolean("isYellowClicked");
        indexPos = arrayHelper.getIndexPosition();
        savedResponse = arrayHelper.getArray();
        petlogLoginModel = new PetlogLoginModel();
        if (indexPos != -1)
        {
            Log.e("Petlog","indexPos : "+indexPos+"   "+savedResponse.get(indexPos).toString());
            petlogLoginModel = CommonMethods.defaultHandler().getLoginResponse(savedResponse.get(indexPos));

            // Missing keys fall back to 0 or "". For animal id 42 this reads "PetlogId_42", and if
            // that key is absent petlogId becomes "0". The chip and phone follow the same pattern.
            petlogId = String.valueOf(pref.getInt("PetlogId_" + petlogLoginModel.getAnimal_details().getAnimal_id(), 0));
            microchip = String.valueOf(pref.getLong("Microchip_" + petlogLoginModel.getAnimal_details().getAnimal_id(), 0));
            name = String.valueOf(pref.getString("ContactName_" + petlogLoginModel.getAnimal_details().getAnimal_id(), ""));
            phone = String.valueOf(pref.getInt("ContactNumber_" + petlogLoginModel.getAnimal_details().getAnimal_id(), 0));
        }
        else
        {
            Log.e("User Index", "...." + indexPos);
        }

    }

    private void initViews()
    {
       // The tracker is stored in global so onPause, onDestroy and onResume can reach the same
       // instance. If GPS is off, the settings prompt is shown and no location is requested here.
       global.gps = new GPSTracker(this); // gps
        if (!global.gps.isGPSEnabled) {
            // Can't get location.
            // GPS or network is not enabled.
            // Ask user to enable GPS/network in settings.
            global.gps.showSettingsAlert(this);
        } else {
            global.gps.getLocation();
        }
        // The package name prefixes the title extra sent to the vets map screen.
        pkg = getPackageName();
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        ImageView backButton = findViewById(R.id.backButton);
        ImageView btRightButton = findViewById(R.id.btRightButton);
        ImageView swapButton = findViewById(R.id.btRightSwapButton);
        TextView txtTitle = findViewById(R.id.txtTitle);
        TextView tvPetlogNotifyLabel = findViewById(R.id.tv_petlog_notify_label);
        tvPetlogNotifyBtn = findViewById(R.id.tv_petlog_notify_btn);
        TextView tvPetlogRecallNotifyLabel = findViewById(R.id.tv_petlog_recall_notify_label);
        tvPetlogRecallNotifyBtn = findViewById(R.id.tv_petlog_recall_notify_btn);
        TextView tvLostLocationBtn = findViewById(R.id.tv_lost_location_btn);
        tvUpgradePremiumBtn = findViewById(R.id.tv_upgrade_premium_btn);
        TextView tvLocalDogWardenBtn = findViewById(R.id.tv_local_wardens_btn);
        TextView tvVetsAndRescuesBtn = findViewById(R.id.tv_vets_rescues_btn);
        RelativeLayout rltContainer = findViewById(R.id.rlt_container);
        txtTitle.setText(petlogLoginModel.getAnimal_details().getAnimal_name());
        txtTitle.setTypeface(custom_font);
        tvPetlogNotifyLabel.setTypeface(custom_font);
        tvPetlogNotifyBtn.setTypeface(custom_font);
        tvPetlogRecallNotifyLabel.setTypeface(custom_font);
        tvPetlogRecallNotifyBtn.setTypeface(custom_font);
        tvLostLocationBtn.setTypeface(custom_font);
        tvUpgradePremiumBtn.setTypeface(custom_font);
        tvLocalDogWardenBtn.setTypeface(custom_font);
        tvVetsAndRescuesBtn.setTypeface(custom_font);
        // Only an exact "Y" selects the maroon theme, the update-details label and the premium
        // lost text. Any other value keeps the layout colours, the upgrade label and the standard
        // lost message.
        if (petlogLoginModel.getPremium().equals("Y"))
        {
            rltContainer.setBackgroundColor(ContextCompat.getColor(this,R.color.premium_maroon));
            tvLostLocationBtn.setBackgroundColor(ContextCompat.getColor(this,R.color.premium_maroon_btn));
            tvUpgradePremiumBtn.setBackgroundColor(ContextCompat.getColor(this,R.color.premium_maroon_btn));
            tvLocalDogWardenBtn.setBackgroundColor(ContextCompat.getColor(this,R.color.premium_maroon_btn));
            tvVetsAndRescuesBtn.setBackgroundColor(ContextCompat.getColor(this,R.color.premium_maroon_btn));
            tvUpgradePremiumBtn.setText(getResources().getString(R.string.update_details));
            lostNotifyMsgOne = getResources().getString(R.string.lost_notify_msg_premium);
        }
        else
        {
            lostNotifyMsgOne = getResources().getString(R.string.lost_notify_msg);
        }
        // The title and the recall texts are the same for both tiers; only the lost body text
        // differs.
        lostNotifyMsgTitle = getResources().getString(R.string.lost_notify_msg_premium_title);
        recallNotifyMsgOne = getResources().getString(R.string.recall_notify_msg_premium);
        recallNotifyMsgTitle = getResources().getString(R.string.recall_notify_msg_premium_title);
        // Sets which notify button is enabled from the intent flag before the listeners are
        // attached.
        updateNotificationButtons();
        backButton.setOnClickListener(this);
        btRightButton.setOnClickListener(this);
        swapButton.setOnClickListener(this);
        tvPetlogNotifyBtn.setOnClickListener(this);
        tvPetlogRecallNotifyBtn.setOnClickListener(this);
        tvLostLocationBtn.setOnClickListener(this);
        tvUpgradePremiumBtn.setOnClickListener(this);
        tvLocalDogWardenBtn.setOnClickListener(this);
        tvVetsAndRescuesBtn.setOnClickListener(this);
    }

    private void updateNotificationButtons()
    {
        // Exactly one of the two notify buttons is enabled, and the disabled one is greyed. For
        // example, after a lost notice succeeds the flag is true: notify is grey and disabled, and
        // recall is blue and enabled.
        if (isYellowBtnClicked)
        {
            tvPetlogNotifyBtn.setEnabled(false);
            tvPetlogNotifyBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_light));
            tvPetlogRecallNotifyBtn.setEnabled(true);
            tvPetlogRecallNotifyBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.blueBtn));
        }
        else
        {
            tvPetlogNotifyBtn.setEnabled(true);
            tvPetlogNotifyBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.yellowBtn));
            tvPetlogRecallNotifyBtn.setEnabled(false);
            tvPetlogRecallNotifyBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_light));
        }
    }

    @Override
    public void onClick(View view)
    {
        // Every screen opened from here receives isYellowClicked, so the lost state can be passed
        // back to this screen later.
        switch (view.getId())
        {
            case R.id.backButton:
                onBackPressed();
                break;
            case R.id.btRightButton:
                startActivity(new Intent(PetlogCurrentUser.this,PetlogHowToUse.class).
                        putExtra("isPremium",petlogLoginModel.getPremium()).putExtra("isPetAlert",false).
                        putExtra("isYellowClicked",isYellowBtnClicked));
                break;
            case R.id.btRightSwapButton:
                startActivity(new Intent(PetlogCurrentUser.this,SwapOrAddDog.class).
                        putExtra("isYellowClicked", isYellowBtnClicked));
                break;
            case R.id.tv_petlog_notify_btn:
                // The lost notice is sent only when the user confirms the dialog, whose Runnable
                // calls getLostNotification. Cancelling sends nothing.
                new MavAlertDialog(lostNotifyMsgOne,lostNotifyMsgTitle, new Runnable() {
                    @Override
                    public void run()
                    {
                        getLostNotification();
                    }
                }).show(fm, "PetlogUser");
                break;
            case R.id.tv_petlog_recall_notify_btn:
                // The recall confirmation works the same way and triggers getFoundNotification.
                new MavAlertDialog(recallNotifyMsgOne,recallNotifyMsgTitle, new Runnable() {
                    @Override
                    public void run()
                    {
                        getFoundNotification();
                    }
                }).show(fm, "PetlogUser");
                break;
            case R.id.tv_lost_location_btn:
                startActivity(new Intent(PetlogCurrentUser.this,ShareLostLocation.class).
                        putExtra("isYellowClicked", isYellowBtnClicked));
                break;
            case R.id.tv_upgrade_premium_btn:
                // Premium accounts open the details editor. Other accounts log an analytics event
                // and open the how-to screen with showPremiumClass set, which makes it load the
                // upgrade page.
                if (petlogLoginModel.getPremium().equals("Y"))
                {
                    startActivity(new Intent(PetlogCurrentUser.this,UpdateDetailPetlog.class).
                            putExtra("isYellowClicked", isYellowBtnClicked));
                }
                else
                {
                    FlurryAgent.logEvent("Petlog.UpgradeToPremium");
                    startActivity(new Intent(PetlogCurrentUser.this,PetlogHowToUse.class).
                            putExtra("showPremiumClass",true).putExtra("isPetAlert",false).
                            putExtra("isYellowClicked", isYellowBtnClicked));
                }
                break;
            case R.id.tv_local_wardens_btn:
                FlurryAgent.logEvent("Petlog.DogWardens");
                startActivity(new Intent(PetlogCurrentUser.this,FindLocalDogWardens.class).
                        putExtra("isPremium",petlogLoginModel.getPremium()).
                        putExtra("isYellowClicked",isYellowBtnClicked));
                break;
            case R.id.tv_vets_rescues_btn:
                Intent mavMapActivity = new Intent(getApplicationContext(),BWactivitiesNewMapList_Activity.class);
                mavMapActivity.putExtra("isPremium",petlogLoginModel.getPremium());
                mavMapActivity.putExtra("catType",CategoryType.VETS_AND_RESCUES);
                mavMapActivity.putExtra("isYellowClicked",isYellowBtnClicked);
                // The title extra key is the application package name followed by ".title".
                mavMapActivity.putExtra(pkg + ".title",getString(R.string.vets_and_rescue_title));
                startActivity(mavMapActivity);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back starts LostAndFound instead of calling super, so this activity is not finished
        // here.
        startActivity(new Intent(PetlogCurrentUser.this,LostAndFound.class));
    }

    /**
     * Shows msg in a short custom toast, centred vertically and inflated from alert_layout.
     */
    private void showAlertMessages(String msg)
    {
        View layout = getLayoutInflater().inflate(R.layout.alert_layout, (ViewGroup) findViewById(R.id.rlt_toast_layout));
        TextView text = layout.findViewById(R.id.tv_message);
        text.setText(msg);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    //--------------------------Volley requests------------------------------------------//
    //----Petlog Lost Notify-----//

    public void getLostNotification()
    {
        // Form-encoded POST to the server's /lost path. The fields come from getParams when Volley
        // builds the request body.
        String url = global.urlPetlogServer+"/lost";
        // The progress bar is shown until a reply or an error arrives, and both paths hide it
        // again.
        final ProgressBar pb = findViewById(R.id.progressBar);
        pb.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response)
            {
                try {
                    JSONObject object = new JSONObject(response);
                    Log.e("Petlog Update Response",object.toString());
                    // Only "OK" and "FAIL" change the UI. Any other status, a missing key or a
                    // JSON parse error is caught, and then only the progress bar is hidden.
                    String status = object.getString("status");
                    if (status.equals("OK"))
                    {
                        String text = object.getString("text");
                        // A successful reply switches to the lost state, so only the recall button
                        // stays enabled, and the server's text is shown in a dialog.
                        isYellowBtnClicked = true;
                        updateNotificationButtons();
                        new MavAlertDialog(true,"Lost Notification",text, new Runnable() {
                            @Override
                            public void run()
                            {

                            }
                        }).show(fm, "PetlogUser");
                    }
                    else if (status.equals("FAIL"))
                    {
                        String text = object.getString("text");
                        showAlertMessages(text);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the bar is hidden even when parsing throws.
                pb.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("ERROR", "error => " + error.toString());
                pb.setVisibility(View.GONE);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                // Removes all spaces from the stored address before sending and also rewrites the
                // field itself. For example, "12 Main St" becomes "12MainSt".
                location = location.replace(" ","");
                params.put("id",petlogId);
                params.put("chip",microchip);
                params.put("location",location);
                // Latitude and longitude are the shared global strings as last stored there, not
                // values held by this activity.
                params.put("lat", global.userlat); // latitude
                params.put("lon", global.userlon); // longitude
                params.put("name",name);
                params.put("phone",phone);
                Log.e("Lost Params",params.toString());
                return params;
            }
        };
        // Timeout and retry count come from global. The backoff multiplier is Volley's default, so
        // each retry's timeout grows by that factor.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged with TAG_VOLLEY so onDestroy can cancel it if it is still pending.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq,TAG_VOLLEY);
    }

    //------Petlog Found Notify-------//
    public void getFoundNotification()
    {
        // Same flow as the lost request, but posts to /found without location fields and with a
        // fixed comments value.
        String url = global.urlPetlogServer+"/found";
        final ProgressBar pb = findViewById(R.id.progressBar);
        pb.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response)
            {
                try {
                    JSONObject object = new JSONObject(response);
                    Log.e("Petlog Update Response",object.toString());
                    String status = object.getString("status");
                    if (status.equals("OK"))
                    {
                        String text = object.getString("text");
                        // A successful reply returns to the not-lost state and re-enables the
                        // notify button.
                        isYellowBtnClicked = false;
                        updateNotificationButtons();
                        new MavAlertDialog(true,"Found Notification",text, new Runnable() {
                            @Override
                            public void run()
                            {

                            }
                        }).show(fm, "PetlogUser");
                    }
                    else if (status.equals("FAIL"))
                    {
                        String text = object.getString("text");
                        showAlertMessages(text);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                pb.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("ERROR", "error => " + error.toString());
                pb.setVisibility(View.GONE);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("id",petlogId);
                params.put("chip",microchip);
                params.put("name",name);
                params.put("phone",phone);
                // Every found request carries this same fixed comment.
                params.put("comments","founded");
                Log.e("Found Params",params.toString());
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses its own tag, so cancelling one kind of request leaves the other untouched.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq,TAG_VOLLEY_SECOND);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels both tags so that pending replies are not delivered to callbacks that touch this
        // destroyed activity's views.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY_SECOND);
        try
        {
            // Any exception from stopping GPS is caught so teardown completes.
            if (global.gps != null)
                global.gps.stopUsingGPS();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // Location updates stop while the screen is paused, and onResume requests a location
            // again.
            if (global.gps != null)
                global.gps.stopUsingGPS();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try
        {
            // Requests a fresh fix and then reverse-geocodes the coordinates held in global to at
            // most one address. If the coordinates are unparseable, no address is returned or the
            // geocoder throws, the exception is caught and location keeps its previous value.
            global.gps.getLocation();
            List<Address> addresses = new ArrayList<>();
            Geocoder geocoder = new Geocoder(this);
            addresses = geocoder.getFromLocation(Double.parseDouble(global.userlat),Double.parseDouble(global.userlon), 1);
            // Only the first line of the single result is kept as the location string.
            location = addresses.get(0).getAddressLine(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
