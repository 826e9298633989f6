/*
 * Lets the user pick a place on a map for a suggestion, then hands the chosen address and
 * coordinates back to BWsuggestActivity along with the other form fields it received. onCreate
 * reads the intent extras and the selected pet profile, builds the views and requests the map.
 * Once the map is ready and a location permission is held, the camera is centred on the GPS
 * position and a one-second polling loop reverse-geocodes the camera centre into the address field
 * and the country, postal code and coordinate fields. Submit sends those live values back, while
 * back and cancel send either no address or the values that arrived in the intent, depending on
 * isFirst.
 */
package com.miritor.petlog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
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
import android.text.ClipboardManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
import com.miritor.calvavex.suggest.BWsuggestActivity;
import com.miritor.utility.CommonMethods;
import com.miritor.utility.global;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SuggestLocation extends FragmentActivity implements View.OnClickListener,
        OnMapReadyCallback {

    private SupportMapFragment supportmapfragment;
    private FragmentManager fmanager = getSupportFragmentManager();
    private GoogleMap map;
    /**
     * Used only for the initial camera position in onMapReady: zoom level 12, and tilt 0 so the
     * map looks straight down.
     */
    private static int ZOOM_MAP = 12;
    private static int TILT_MAP = 0;
    /**
     * Holds the last camera centre that was geocoded. The polling loop compares each new centre
     * against it to decide whether to look up again or stop, and a finished lookup is applied only
     * if this still holds its coordinates.
     */
    private Location previousLocation = new Location("previous");

    private String countryName, postalCode, latitudeResult, longitudeResult;
    /**
     * The initial* fields keep the location that arrived in the intent, so onClickBack can return
     * it unchanged after the map has overwritten the live fields.
     */
    private String phoneResult, address, email, nameResult, activityTypeId,
            activityTypeName, details, photoPath,
            initialAddress, initialCountryName, initialPostalCode,
            initialLatitudeResult, initialLongitudeResult;
    private TextView tvDescription;
    private EditText tvAddressValue;
    private  String fileKey;
    // BWsuggestActivity puts and reads request_to_manage as a boolean; it is handed back as one.
    private boolean requestToManage;

    /**
     * Set from the "isFirst" extra; when true the caller sent no location yet, so back and cancel
     * return no address fields.
     */
    private boolean isFirst;

    private ArrayList<String> savedResponse = new ArrayList<String>();
    private String name = "";
    private PetlogLoginModel petlogLoginModel;
    private String currentDate = "";
    private String description = "";
    private String dogName = "";
    /**
     * Index of the selected pet profile in the array ArrayHelper stores; -1 when there is none.
     */
    private int indexPos = -1;
    private int phone = 0;

    private boolean isYellowBtnClicked = false;

    /**
     * getBundle must run before initViews, because initViews reads petlogLoginModel.getPremium().
     * setupMap runs last, because its callback writes into views that initViews looked up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_location_layout);
        getBundle();
        initViews();
        setupMap();
    }

    private void getBundle() {
        SharedPreferences prefs = getSharedPreferences("Petlog_Credentials", MODE_PRIVATE);

        ArrayHelper arrayHelper = new ArrayHelper(this);
        indexPos = arrayHelper.getIndexPosition();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            isFirst = extras.getBoolean("isFirst");
            photoPath = extras.getString("photoPath");
            isYellowBtnClicked = extras.getBoolean("isYellowClicked");

            nameResult = extras.getString("name");
            activityTypeId = extras.getString("activity_type_id");
            activityTypeName = extras.getString("activity_type_name");
            details = extras.getString("details");
            requestToManage = extras.getBoolean("request_to_manage");
            phoneResult = extras.getString("phone");
            email = extras.getString("email");
            address = extras.getString("address");
            countryName = extras.getString("country");
            postalCode = extras.getString("postal_code");
            latitudeResult = extras.getString("latitude");
            longitudeResult = extras.getString("longitude");
            fileKey=extras.getString("file_key");

            // Only an incoming location (isFirst false) is snapshotted; on a first visit the
            // initial* fields stay null and are never sent.
            if (!isFirst) {
                initialAddress = address;
                initialCountryName = countryName;
                initialPostalCode = postalCode;
                initialLatitudeResult = latitudeResult;
                initialLongitudeResult = longitudeResult;
            }
        }

        // A default model is made before the index check so that initViews has an object to read
        // even when no profile is selected.
        petlogLoginModel = new PetlogLoginModel();

        savedResponse = arrayHelper.getArray();

        // -1 skips loading a profile, so dogName and name stay "" and phone stays 0 in the
        // description text.
        if (indexPos != -1) {
            Log.e("Petlog Update User Response", "indexPos : " + indexPos + "   " + savedResponse.get(indexPos).toString());

            // The stored response string at indexPos is parsed into a model. The contact name and
            // number live in the "Petlog_Credentials" preferences, keyed by the animal id, and
            // default to "" and 0 when absent.
            petlogLoginModel = CommonMethods.defaultHandler().getLoginResponse(savedResponse.get(indexPos));
            dogName = petlogLoginModel.getAnimal_details().getAnimal_name();
            name = String.valueOf(prefs.getString("ContactName_" + petlogLoginModel.getAnimal_details().getAnimal_id(), ""));
            phone = prefs.getInt("ContactNumber_" + petlogLoginModel.getAnimal_details().getAnimal_id(), 0);
        } else {
            Log.e("User Index", "...." + indexPos);
        }

    }

    private void initViews() {
        Typeface fontMuli = Typeface.createFromAsset(getAssets(),
                "fonts/Muli-Regular.ttf");
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView tvShareBtn = (TextView) findViewById(R.id.tv_share_btn);
        TextView tvCancelBtn = (TextView) findViewById(R.id.tv_cancel_btn);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvAddressValue = (EditText) findViewById(R.id.tv_address_value);
        final ScrollView scroll = (ScrollView) findViewById(R.id.scrollViewMap);
        final ImageView image_trans = (ImageView) findViewById(R.id.imagetrans);
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        RelativeLayout rltContainer = (RelativeLayout) findViewById(R.id.rlt_container);

        // Only a premium value of exactly "Y" switches to the maroon colours; any other value
        // keeps the layout's colours.
        if (petlogLoginModel.getPremium().equals("Y")) {
            rltContainer.setBackgroundColor(ContextCompat.getColor(SuggestLocation.this, R.color.premium_maroon));
            tvDescription.setBackgroundColor(ContextCompat.getColor(SuggestLocation.this, R.color.premium_maroon_btn));
        }

        // A transparent image lies over the map. Its touch listener stops the enclosing ScrollView
        // from taking drags, so the map can be panned inside the scrolling page.
        image_trans.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    // Returning false on down and move leaves the event unconsumed, so it reaches
                    // the map beneath while the ScrollView is blocked.
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        scroll.requestDisallowInterceptTouchEvent(true);
                        return false;

                    // Other actions, such as a cancel, are consumed without changing whether the
                    // ScrollView may intercept.
                    default:
                        return true;
                }
            }
        });
        txtTitle.setTypeface(fontMuli);
        tvShareBtn.setTypeface(fontMuli);
        tvCancelBtn.setTypeface(fontMuli);
        tvAddressValue.setTypeface(fontMuli);
        tvDescription.setTypeface(fontMuli);
        backButton.setOnClickListener(this);
        tvShareBtn.setOnClickListener(this);
        tvCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and cancel share one path, so both return to the form the same way.
        switch (v.getId()) {
            case R.id.tv_share_btn:
                onClickSubmit();
                break;
            case R.id.backButton:
                onClickBack();
                break;
            case R.id.tv_cancel_btn:
                onClickBack();
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setClipboard(Context context, String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Reuses a map fragment already in R.id.map and adds a new one only when none is found. Either
     * way getMapAsync later calls onMapReady. Any exception is only printed, and then no map
     * callback follows.
     */
    private void setupMap() {
        try {
            supportmapfragment = new SupportMapFragment();
            supportmapfragment = (SupportMapFragment) fmanager.findFragmentById(R.id.map);
            if (supportmapfragment == null) {
                supportmapfragment = SupportMapFragment.newInstance();
                FragmentTransaction fragmenttransaction = fmanager.beginTransaction();
                fragmenttransaction.add(R.id.map, supportmapfragment, "map");
                fragmenttransaction.commit();
            }
            supportmapfragment.getMapAsync(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Without fine or coarse location permission the method returns before
        // setMyLocationEnabled, which needs one of them. No listener is set and no camera move
        // happens, so the address is never filled from the map.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        double lat = map.getCameraPosition().target.latitude;
        double lon = map.getCameraPosition().target.longitude;

        // Every camera move start, whether from a gesture or an animation, calls
        // locationChangeDetector. That schedules a poll chain which lasts while the centre keeps
        // changing.
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                locationChangeDetector();
            }
        });
        try {
            if (global.gps.canGetLocation()) {
                LatLng latLnglocation = new LatLng(global.gps.getLatitude(), global.gps
                        .getLongitude());

                // When global.gps reports a location, the camera animates there at zoom 12, tilt 0
                // and bearing 0.
                CameraUpdate cameraupdate = CameraUpdateFactory
                        .newCameraPosition(new CameraPosition(latLnglocation,
                                ZOOM_MAP, TILT_MAP, 0));
                map.animateCamera(cameraupdate);
                List<Address> locationAddress = new ArrayList<Address>();
                Geocoder geocoder = new Geocoder(this);
                // previousLocation is seeded with the camera target read now, before the animation
                // ends, so the first poll sees the moved centre as a change.
                previousLocation.setLatitude(map.getCameraPosition().target.latitude);
                previousLocation.setLongitude(map.getCameraPosition().target.longitude);
                try {
                    locationAddress = geocoder.getFromLocation(lat, lon, 1);
                    if (locationAddress.size() > 0) {
                        Log.e("AddressLine", "" + locationAddress.get(0).getAddressLine(0));
                        // The description string resource is filled in the order dog name, address
                        // line, currentDate (still ""), contact name and contact phone.
                        description = String.format(getResources().getString(R.string.lost_description), dogName, locationAddress.get(0).getAddressLine(0), currentDate, name, phone);
                        tvAddressValue.setText(locationAddress.get(0).getAddressLine(0));

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // Starts a poll chain even without a move event, so the spot where the camera
                // animation ends gets geocoded.
                locationChangeDetector();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the map centre every second and reverse-geocodes it while the camera keeps moving.
     */
    private void locationChangeDetector() {
        // The Handler is built on the calling thread, the main thread here, so run() executes
        // there after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                double latitude = map.getCameraPosition().target.latitude;
                double longitude = map.getCameraPosition().target.longitude;

                Location newLocationn = new Location("newLocationn");
                newLocationn.setLatitude(map.getCameraPosition().target.latitude);
                newLocationn.setLongitude(map.getCameraPosition().target.longitude);

                newLocationn.distanceTo(previousLocation);

                // A lookup happens only when both latitude and longitude differ from the previous
                // centre. With previous (10.0, 20.0) and a new centre of (10.5, 20.0), the
                // longitude matches, so nothing is looked up and the chain ends.
                if (previousLocation.getLatitude() != latitude && previousLocation.getLongitude() != longitude) {

                    Log.e("Geocoder", "called");
                    // previousLocation is updated before the lookup starts, which marks this
                    // centre as the newest request. Answers from older lookups then fail the check
                    // in the UI callback and are dropped.
                    previousLocation.setLatitude(latitude);
                    previousLocation.setLongitude(longitude);
                    // The lookup may wait on the network, so it runs off the main thread. Its
                    // answer fills the fields on the main thread, unless the map has moved on.
                    final Geocoder geocoder = new Geocoder(SuggestLocation.this);
                    new Thread(() -> {
                        try {
                            // At most one result is asked for. On an IOException, for example with
                            // no network or geocoder service, the fields keep their previous
                            // values.
                            final List<Address> locationAddress = geocoder.getFromLocation(latitude, longitude, 1);
                            runOnUiThread(() -> {
                                if (locationAddress.size() > 0 && previousLocation.getLatitude() == latitude && previousLocation.getLongitude() == longitude) {
                                    Log.e("AddressLine", "" + locationAddress.get(0).getAddressLine(0));
                                    description = String.format(getResources().getString(R.string.lost_description), dogName, locationAddress.get(0).getAddressLine(0), currentDate, name, phone);
                                    tvAddressValue.setText(locationAddress.get(0).getAddressLine(0));

                                    // The country and postal code come from the Address and may be
                                    // null. The stored coordinates are the Address's own, not the
                                    // camera centre.
                                    countryName = locationAddress.get(0).getCountryName();
                                    postalCode = locationAddress.get(0).getPostalCode();
                                    latitudeResult = String.valueOf(locationAddress.get(0).getLatitude());
                                    longitudeResult = String.valueOf(locationAddress.get(0).getLongitude());
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }).start();
                    // Schedules the next poll one second later, so the chain goes on for as long
                    // as each poll finds a new centre.
                    locationChangeDetector();
                } else {
                    Log.e("Geocoder", "Not called");
                }

            }
        }, 1000);
    }

    /**
     * Sends the text now in the address field and the latest geocoded values, whether the user
     * typed the text or the map filled it.
     */
    private void onClickSubmit() {

        // An empty address field is sent as isFirst true, meaning no location has been chosen yet.
        startActivity(new Intent(this, BWsuggestActivity.class)
                .putExtra("isFirst", tvAddressValue.getText().toString().equals(""))
                .putExtra("photoPath", photoPath)
                .putExtra("name", nameResult)
                .putExtra("activity_type_id", activityTypeId)
                .putExtra("activity_type_name", activityTypeName)
                .putExtra("details", details)
                .putExtra("request_to_manage", requestToManage)
                .putExtra("phone", phoneResult)
                .putExtra("email", email)
                .putExtra("address", tvAddressValue.getText().toString())
                .putExtra("countryName", countryName)
                .putExtra("postalCode", postalCode)
                .putExtra("latitude", latitudeResult)
                .putExtra("longitude", longitudeResult)
                .putExtra("file_key",fileKey)
        );
    }

    /**
     * Returns to BWsuggestActivity without the map's changes. With isFirst set, no address fields
     * are sent; otherwise the snapshot from getBundle is sent. Both branches send isFirst false.
     */
    private void onClickBack() {
        if (isFirst) {
            startActivity(new Intent(this,
                    BWsuggestActivity.class)
                    .putExtra("isFirst", false)
                    .putExtra("photoPath",photoPath)
                    .putExtra("name", nameResult)
                    .putExtra("activity_type_id", activityTypeId)
                    .putExtra("activity_type_name", activityTypeName)
                    .putExtra("details", details)
                    .putExtra("request_to_manage", requestToManage)
                    .putExtra("phone", phoneResult)
                    .putExtra("email", email)
                    .putExtra("file_key",fileKey));

        } else {
            startActivity(new Intent(this,
                    BWsuggestActivity.class)
                    .putExtra("isFirst", false)
                    .putExtra("photoPath", photoPath)
                    .putExtra("name", nameResult)
                    .putExtra("activity_type_id", activityTypeId)
                    .putExtra("activity_type_name", activityTypeName)
                    .putExtra("details", details)
                    .putExtra("request_to_manage", requestToManage)
                    .putExtra("phone", phoneResult)
                    .putExtra("email", email)
                    .putExtra("address", initialAddress)
                    .putExtra("countryName", initialCountryName)
                    .putExtra("postalCode", initialPostalCode)
                    .putExtra("latitude", initialLatitudeResult)
                    .putExtra("longitude", initialLongitudeResult)
                    .putExtra("file_key",fileKey)
            );

        }
    }

    /**
     * System back takes the same path as the back and cancel buttons. super is not called, so this
     * activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        onClickBack();
    }
}
