/*
 * Shows a map centred on the device's GPS fix and turns the map's centre into a street address,
 * which fills a lost-pet message the user can share. onCreate runs getBundle, initViews and
 * setupMap in that order: getBundle loads the selected pet's record, contact name, phone and
 * today's date, which initViews and both geocoding paths then read. When the map is ready,
 * onMapReady geocodes the fix once and starts locationChangeDetector, a one-second poll on the
 * main thread that re-geocodes the camera target on a worker thread while the camera keeps moving.
 * The Share button copies the message and opens the system share chooser.
 */
package com.miritor.petlog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miritor.calvavex.PetlogLoginModel;
import com.miritor.calvavex.R;
import com.miritor.utility.CommonMethods;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.global;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * This is to show lost map and description
 */


public class ShareLostLocation extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback
{
    /**
     * Shared by setupMap, which looks up or adds the map fragment, and by onClick, which shows the
     * share dialog.
     */
    private FragmentManager fmanager = getSupportFragmentManager();
    private GoogleMap map;
    private SupportMapFragment supportmapfragment;
    /**
     * Camera target last compared by locationChangeDetector; each detected change overwrites it,
     * and a geocoder answer is applied only while it still equals the point that was looked up.
     */
    private Location previousLocation = new Location("previous");
    /**
     * Zoom and tilt used when onMapReady centres the camera on the GPS fix; the bearing is passed
     * as 0 there.
     */
    private static int ZOOM_MAP = 12;
    private static int TILT_MAP = 0;
    private TextView tvAddressLabel, tvDescription;
    /**
     * Stored login responses from ArrayHelper; indexPos picks the entry that getBundle parses into
     * petlogLoginModel.
     */
    private ArrayList<String> savedResponse = new ArrayList<>();
    private PetlogLoginModel petlogLoginModel;
    /**
     * Values formatted into the lost_description string; they stay empty when no user is selected,
     * and description holds the last formatted message.
     */
    private String name = "", currentDate = "", description = "", dogName = "";
    /**
     * indexPos of -1 means no selected entry; phone is read from preferences as an int and
     * defaults to 0 when no number is stored.
     */
    private int indexPos = -1, phone = 0;
    /**
     * Read from the launching intent and handed back to PetlogCurrentUser when the user leaves
     * through back or cancel.
     */
    private boolean isYellowBtnClicked = false;
    /**
     * Holds the pending polls of locationChangeDetector so onDestroy can remove them all at once.
     */
    private final Handler detectorHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_location_layout);
        // getBundle must run first: initViews reads the premium flag of petlogLoginModel, and
        // setupMap leads to onMapReady, which formats the message from the fields getBundle fills.
        getBundle();
        initViews();
        setupMap();
    }

    private void getBundle()
    {
        // Contact name and number are stored per animal, under keys made of ContactName_ or
        // ContactNumber_ followed by the animal id.
        SharedPreferences storedCredentials = getSharedPreferences("Petlog_Credentials", MODE_PRIVATE);

        ArrayHelper arrayhelper = new ArrayHelper(this);

        indexPos = arrayhelper.getIndexPosition();

        // Missing extras leave isYellowBtnClicked false.
        Bundle getBundle = this.getIntent().getExtras();
        if (getBundle != null) {
            isYellowBtnClicked = getBundle.getBoolean("isYellowClicked");
        }

        // A blank model is set first so petlogLoginModel is never null, even when indexPos is -1.
        petlogLoginModel = new PetlogLoginModel();
        savedResponse = arrayhelper.getArray();
        // Fills currentDate before any message is formatted.
        getCurrentDate();

        // -1 is "no selected user", and the name, dog name and phone keep their defaults.
        if (indexPos != -1) {

            Log.e("Petlog Update User Response", "indexPos : " + indexPos + "   " + savedResponse.get(indexPos).toString());

            // indexPos must be a valid position in savedResponse, or get throws before any field
            // is filled.
            petlogLoginModel = CommonMethods.defaultHandler().getLoginResponse(savedResponse.get(indexPos));

            dogName = petlogLoginModel.getAnimal_details().getAnimal_name();
            // A missing name becomes an empty string and a missing number 0, so the message still
            // formats.
            name = String.valueOf(storedCredentials.getString("ContactName_" + petlogLoginModel.getAnimal_details().getAnimal_id(), ""));
            phone  = storedCredentials.getInt("ContactNumber_" + petlogLoginModel.getAnimal_details().getAnimal_id(), 0);


        } else {
            Log.e("User Index", "...." + indexPos);
        }
    }

    private void initViews()
    {
        Typeface textFace = Typeface.createFromAsset(this.getAssets(), "fonts/Muli-Regular.ttf");
        TextView tvTitle = findViewById(R.id.txtTitle);
        TextView tvShare = findViewById(R.id.tv_share_btn);
        TextView tvCancel = findViewById(R.id.tv_cancel_btn);
        tvDescription = findViewById(R.id.tv_description);
        tvAddressLabel = findViewById(R.id.tv_address_label);
        final ScrollView scrollView = findViewById(R.id.scrollViewMap);
        ImageView transparentImageView = findViewById(R.id.imagetrans);
        ImageView ivBackBtn = findViewById(R.id.backButton);
        RelativeLayout rltContainer = findViewById(R.id.rlt_container);

        // Premium accounts, marked by the string Y, get the maroon background on both the
        // container and the description.
        if (petlogLoginModel.getPremium().equals("Y")) {
            rltContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.premium_maroon));
            tvDescription.setBackgroundColor(ContextCompat.getColor(this, R.color.premium_maroon_btn));
        }

        //Updating the scrollview when map dragged...

        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    // Any other action is consumed here and leaves the disallow flag as it was.
                    default:
                        return true;
                }
            }
        });

        //Custom Typeface....

        tvTitle.setTypeface(textFace);
        tvShare.setTypeface(textFace);
        tvCancel.setTypeface(textFace);
        tvAddressLabel.setTypeface(textFace);
        tvDescription.setTypeface(textFace);


        //set on click listener

        ivBackBtn.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and cancel both open PetlogCurrentUser carrying the same yellow-button flag; this
        // activity is not finished here.
        if (id == R.id.backButton || id == R.id.tv_cancel_btn) {
            startActivity(new Intent(this, PetlogCurrentUser.class).putExtra("isYellowClicked", isYellowBtnClicked));
        } else if (id == R.id.tv_share_btn) {
            // The Runnable handed to MavAlertDialog copies the description and sends it as plain
            // text with a fixed subject; the text is read only when it runs, so it holds the
            // latest geocoded address.
            MavAlertDialog dialog = new MavAlertDialog(true, "", getResources().getString(R.string.share_msg), new Runnable() {
                @Override
                public void run() {
                    //copy the text
                    setClipboard(ShareLostLocation.this, tvDescription.getText().toString());

                    //open share popup
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Lost Pet Animal");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, tvDescription.getText().toString());
                    startActivity(Intent.createChooser(sharingIntent, "Share via.."));
                }
            });
            dialog.show(fmanager, "ShareLostLocation");
        }
    }

    //Method to copy text....
    @SuppressWarnings("deprecation")
    private void setClipboard(Context context, String text) {
        // Below API 11 only the older text clipboard exists; newer releases take a ClipData
        // labelled Copied Text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    private void setupMap() {
        try {
            supportmapfragment = new SupportMapFragment();
            // The fragment declared under R.id.map is reused; only when the lookup returns null is
            // a new one added into that container.
            supportmapfragment = (SupportMapFragment) fmanager.findFragmentById(R.id.map);

            if (supportmapfragment == null) {
                supportmapfragment = SupportMapFragment.newInstance();
                FragmentTransaction fttrans = fmanager.beginTransaction();
                fttrans.add(R.id.map, supportmapfragment, "map");
                fttrans.commit();
            }

            // onMapReady is called back once the map is ready to use.
            supportmapfragment.getMapAsync(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMapReady(GoogleMap googlemap) {
        map = googlemap;

        // Without fine or coarse location permission the method returns early: no location layer,
        // no camera move, no poll and no message.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        // The location dot is shown but its built-in button is hidden.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);

        double latitude = map.getCameraPosition().target.latitude;
        double longitude = map.getCameraPosition().target.longitude;
        // Each camera move restarts the one-second poll, since the poll stops rescheduling itself
        // once the target stops changing.
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                locationChangeDetector();
            }
        });

        try {

            // global.gps is a shared static helper; with no fix available nothing is geocoded here
            // and polling waits for a camera move.
            if (global.gps.canGetLocation()) {

                LatLng latlng = new LatLng(global.gps.getLatitude(), global.gps.getLongitude());
                // The camera position is built from the fix with zoom 12, tilt 0 and bearing 0.
                final CameraUpdate location = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, ZOOM_MAP, TILT_MAP, 0));
                map.animateCamera(location);

                    /*to get location from latitude and longitude*/
                List<Address> addresses = new ArrayList<>();
                Geocoder geocoder = new Geocoder(this);

                // Stores the camera target as read right after the animation starts; the first
                // poll compares against this point.
                previousLocation.setLatitude(map.getCameraPosition().target.latitude);
                previousLocation.setLongitude(map.getCameraPosition().target.longitude);

                try {
                    // The first address comes from the GPS fix that the camera is centred on.
                    addresses = geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);

                    // On an empty result both views stay unchanged; otherwise only the first
                    // address line is used, in the message and in the address label.
                    if (addresses.size() > 0) {
                        Log.e("AddressLine", addresses.get(0).getAddressLine(0) + "");
                        // The format string receives dog name, address line, date, contact name
                        // and phone in that order, so its placeholders must match; phone is an
                        // int, so a missing number shows as 0.
                        description = String.format(getResources().getString(R.string.lost_description), dogName, addresses.get(0).getAddressLine(0), currentDate, name, phone);
                        tvDescription.setText(description);
                        tvAddressLabel.setText(addresses.get(0).getAddressLine(0));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Starts the first poll so a camera that moves away from the stored target gets
                // geocoded again.
                locationChangeDetector();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Using handler to repeat and perform some actions for every 1 secs
     *here it compares the if user updated position is same as previously marked position*/

    private void locationChangeDetector() {
        // The handler is created on the main thread, so callbacks run there after 1000 ms.
        detectorHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read here on the main thread, where the handler runs, since GoogleMap must be
                // used from that thread.
                double latitude = map.getCameraPosition().target.latitude;
                double longitude = map.getCameraPosition().target.longitude;
                Location newLocation = new Location("newLocationn");
                newLocation.setLatitude(latitude);
                newLocation.setLongitude(longitude);
                newLocation.distanceTo(previousLocation);

                // Geocodes only when both latitude and longitude differ from the stored target;
                // otherwise the poll ends and waits for the next camera move to restart it.
                if (previousLocation.getLatitude() != latitude && previousLocation.getLongitude() != longitude)

                {
                    Log.e("Geocoder", "called");
                    // Recording the target before the lookup makes the next poll see no change
                    // unless the camera moves again, and marks which reply is current.
                    previousLocation.setLatitude(latitude);
                    previousLocation.setLongitude(longitude);
                    // The lookup may wait on the network, so it runs off the main thread. Its
                    // answer fills the fields on the main thread, unless the map has moved on.
                    final Geocoder geocoder = new Geocoder(ShareLostLocation.this);
                    new Thread(() -> {
                        try {
                            final List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                            runOnUiThread(() -> {
                                // Example: a lookup for point A is running when the camera reaches
                                // B; the next poll sets previousLocation to B, so when the reply
                                // for A arrives the equality check fails and it is dropped,
                                // leaving the reply for B to fill the views.
                                if (addresses.size() > 0 && previousLocation.getLatitude() == latitude && previousLocation.getLongitude() == longitude) {
                                    Log.e("AddressLine", addresses.get(0).getAddressLine(0) + "");
                                    description = String.format(getResources().getString(R.string.lost_description), dogName, addresses.get(0).getAddressLine(0), currentDate, name, phone);
                                    tvDescription.setText(description);
                                    tvAddressLabel.setText(addresses.get(0).getAddressLine(0));
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }).start();

                    // Polls again after a change, so a camera that is still moving keeps being
                    // followed every second.
                    locationChangeDetector();
                } else {
                    Log.e("Geocoder", "Not called");
                }
            }
        }, 1000);
    }
    //get current date

    private void getCurrentDate() {
        // Formats today's date as a two-digit day, English three-letter month and four-digit year
        // joined by hyphens, in the default time zone.
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        currentDate = df.format(c.getTime());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending poll so none runs against the map after the activity is gone.
        detectorHandler.removeCallbacksAndMessages(null);
        try {
            // A null helper is skipped and any error while stopping it is only logged.
            if (global.gps != null) {
                global.gps.stopUsingGPS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stopping here as well as in onDestroy stops the helper whenever the screen leaves
            // the foreground.
            if (global.gps != null) {
                global.gps.stopUsingGPS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
