/*
 * Drives a form for filing a lost report for the dog held in global.myDog. The screen opens on a
 * map, and each camera move reverse-geocodes the map centre into the selected_latitude,
 * selected_longitude and selected_country fields and the address boxes. "Next location" calls
 * getMatch, which GETs found reports near that point into a paged grid; if none come back, the
 * form opens directly. Save validates the form, confirms with a dialog, and then imLost POSTs the
 * report and opens its profile. A separate path asks for permissions, launches the camera or a
 * gallery pick, and shows the chosen image on the photo button.
 */
package com.miritor.lostfound;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.R;
import com.miritor.camera.AlbumStorageDirFactory;
import com.miritor.camera.BaseAlbumDirFactory;
import com.miritor.camera.FroyoAlbumDirFactory;
import com.miritor.utility.GPSTracker;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implementing OnMapReadyCallback lets setupMap pass this activity to getMapAsync, so the map
 * arrives in onMapReady.
 */
public class BWlostFoundImLostActivity extends FragmentActivity implements OnMapReadyCallback{
    /**
     * Taken during field initialisation, before onCreate runs; used only to show the confirmation
     * dialog. fmanager below is a second reference to the same support manager, used by setupMap.
     */
    FragmentManager fm = getSupportFragmentManager();

    /**
     * activity and mContext both refer to this instance so the anonymous listeners can reach it
     * without qualified this.
     */
    Activity activity = this;
    Context mContext = this;
    /**
     * An empty selected_latitude means no map location has been geocoded yet; getMatch and imLost
     * then fall back to global.userlat and global.userlon. Only the geocoder callbacks in
     * onMapReady and locationChangeDetector fill these fields.
     */
    String selected_latitude = "", selected_longitude = "", selected_country = "";
    /**
     * Holds the last camera target that was geocoded; locationChangeDetector compares the current
     * target against it to decide whether another lookup is due.
     */
    private Location previousLocation = new Location("previous");
    Button btnSave;
    Boolean saved = false;

    /**
     * Both the GET and POST requests are queued under this tag.
     */
    String TAG_VOLLEY = "add";

    String TAG_PHOTO = "photo";

    /**
     * Shared backing list for the grid adapter: getMatch clears it on page 1 and appends each
     * page, and the item click handler indexes into it by position.
     */
    private List<LostFoundReport> dogs = new ArrayList<LostFoundReport>();
    private GridViewLostFoundAdapter adapter;

    GridView gridView;
    ScrollView scrollAddDog;

    /**
     * Paging state: loadmore becomes true only after a non-empty page arrives, and pag is the next
     * page number to request.
     */
    boolean loadmore;
    int pag;
    
    ProgressDialog dialog;

    /**
     * Initialised with mContext, which already refers to this activity when field initialisers
     * run.
     */
    ImageLoader mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();

    /**
     * Path of the image to decode and show: set before launching the camera, or from the picked
     * content URI. Null means there is nothing to display.
     */
    private String mCurrentPhotoPath;
    private ImageView mImageView;
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

    DatePickerDialog datePicker;

    RelativeLayout viewMap, viewMatch;

    /**
     * These codes double as startActivityForResult request codes, and onActivityResult switches on
     * them; ACTION_EMAIL only finishes the activity.
     */
    private static final int ACTION_TAKE_PHOTO_CAMERA = 1;
    private static final int ACTION_TAKE_PHOTO_DEVICE = 4;
    private static final int ACTION_EMAIL = 99;

    // Google Map
    private GoogleMap map;
    /**
     * Initial zoom and tilt used when onMapReady centres the camera on the GPS fix.
     */
    static int ZOOM_MAP = 12, TILT_MAP = 0;
    SupportMapFragment supportmapfragment;

    FragmentManager fmanager = getSupportFragmentManager();
    /**
     * Request code handed to the Play Services error dialog in onResume.
     */
    final int RQS_GooglePlayServices = 1;

    private EditText editAddress, editName, editBreed, editGender,
            editMissing, editLastSeen, editMessage, editPhone,
            editEmail;

    private static final String TAG = "Calvavex";

    /**
     * Permission request codes, matched in onRequestPermissionsResult to resume the matching
     * capture.
     */
    private static final int REQUEST_PHOTO_LIBRARY = 111;
    private static final int REQUEST_CAMERA = 112;

    /**
     * DatePicker reports a zero-based month, so it is shifted by one. For example, arg1 is the
     * year, arg2 = 2 and arg3 = 5 give the text "5-3-" followed by the year.
     */
    private DatePickerDialog.OnDateSetListener myDateListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker arg0,
                                      int arg1, int arg2, int arg3) {

                    // This text is for display only; imLost reads the date back from the picker
                    // itself, not from this field.
                    editMissing.setText(arg3 + "-" + (arg2 + 1) + "-" + arg1);
                    // Moving focus away matters because the focus listener only reacts when the
                    // field gains focus. If focus stayed here, tapping the field again would not
                    // reopen the picker.
                    editMessage.requestFocus();

                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_lostfound_imlost_activity);

        ImageButton back = (ImageButton) findViewById(R.id.backButton);
        back.setOnTouchListener(new TouchOnHighlight(back));
        back.setOnClickListener(new View.OnClickListener() {               // Clickevent for the button Back to return to the previous window
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // global.wid stores the screen width in pixels, and every size below is a fraction of it.
        global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);
        global.wid = getResources().getDisplayMetrics().widthPixels;

        LinearLayout title = (LinearLayout)findViewById(R.id.title_bar);
        ViewGroup.LayoutParams lp_title = title.getLayoutParams();

        // The title bar is 5/32 of the width. For example, 1080 × 5 / 32 = 168 with integer
        // division.
        lp_title.height = global.wid *5/32;

        // Row width is 26/32 of the screen and row height is 4.6/32. For a 1080 px screen that
        // gives 877 and 155, since the double result is truncated by the cast.
        int wid = global.wid *26/32;
        int hi = (int)(global.wid *4.6/32);

        // The grid stays invisible until the first getMatch response arrives.
        gridView = (GridView) findViewById(com.jess.ui.R.id.gridview);
        gridView.setVisibility(View.INVISIBLE);

        adapter = new GridViewLostFoundAdapter(this, R.layout.bw_mypack_gridview_item, dogs);
        gridView.setAdapter(adapter);
        // Grid items are found reports, so the profile is opened with isLost false and the report
        // id taken from dogs at the clicked position.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                startActivity(new Intent(getApplicationContext(), BWlostFoundProfileActivity.class)
                        .putExtra("reportID", dogs.get(pos).getReportID().toString())
                        .putExtra("isLost", false));
            }
        });
        // The next page is requested once the last item is visible, loadmore is set and more than
        // 10 reports are loaded. getMatch clears loadmore at its start, so the many onScroll calls
        // made while the request is pending do not queue duplicates.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Load the next page once the end of the list is reached
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount && loadmore && dogs.size()>10) {
                    getMatch();
                }
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        // The GPS tracker is shared through global: an existing one is asked to refresh, otherwise
        // a new one is created. Any failure is only logged.
        try{
            if(global.gps != null){                   // Create the location for the program
                global.gps.getLocation();
            }
            else
                global.gps = new GPSTracker(this);
        }catch(Exception e){ e.printStackTrace(); }

        // Paging starts at page 1, with scroll paging off until a page arrives.
        pag = 1;
        loadmore = false;

        LinearLayout llImage = (LinearLayout)findViewById(R.id.viewImage);
        LinearLayout llName = (LinearLayout)findViewById(R.id.viewName);
        LinearLayout llBreed = (LinearLayout)findViewById(R.id.viewBreed);
        LinearLayout llGender = (LinearLayout)findViewById(R.id.viewGender);
        LinearLayout llMissing = (LinearLayout)findViewById(R.id.viewMissing);
        LinearLayout llLastSeen = (LinearLayout)findViewById(R.id.viewLastSeen);
        LinearLayout llMessage = (LinearLayout)findViewById(R.id.viewMessage);
        LinearLayout llPhone = (LinearLayout)findViewById(R.id.viewPhone);
        LinearLayout llEmail = (LinearLayout)findViewById(R.id.viewEmail);
        ViewGroup.LayoutParams lp_img = llImage.getLayoutParams();
        ViewGroup.LayoutParams lp_name = llName.getLayoutParams();
        ViewGroup.LayoutParams lp_breed = llBreed.getLayoutParams();
        ViewGroup.LayoutParams lp_gender = llGender.getLayoutParams();
        ViewGroup.LayoutParams lp_missing = llMissing.getLayoutParams();
        ViewGroup.LayoutParams lp_lastseen = llLastSeen.getLayoutParams();
        ViewGroup.LayoutParams lp_message = llMessage.getLayoutParams();
        ViewGroup.LayoutParams lp_phone = llPhone.getLayoutParams();
        ViewGroup.LayoutParams lp_email = llEmail.getLayoutParams();

        // Every row gets the same width; last-seen and message are taller, at 13/32 of the screen
        // width, and the other rows use hi.
        lp_img.width = wid;
        lp_name.width = wid;
        lp_name.height = hi;
        lp_breed.width = wid;
        lp_breed.height = hi;
        lp_gender.width = wid;
        lp_gender.height = hi;
        lp_missing.width = wid;
        lp_missing.height = hi;
        lp_lastseen.width = wid;
        lp_lastseen.height = global.wid * 13 /32;
        lp_message.width = wid;
        lp_message.height = global.wid * 13 /32;
        lp_phone.width = wid;
        lp_phone.height = hi;
        lp_email.width = wid;
        lp_email.height = hi;

        editAddress = (EditText)findViewById(R.id.editAddress);
        editName = (EditText)findViewById(R.id.editName);
        editBreed = (EditText)findViewById(R.id.editBreed);
        editGender = (EditText)findViewById(R.id.editGender);
        editMissing = (EditText)findViewById(R.id.editMissing);
        editLastSeen = (EditText)findViewById(R.id.editLastSeen);
        editMessage = (EditText)findViewById(R.id.editMessage);
        editPhone = (EditText)findViewById(R.id.editPhone);
        editEmail = (EditText)findViewById(R.id.editEmail);

        // Gaining focus hides the keyboard and shows the picker instead of typing. datePicker is
        // assigned further down in onCreate and is only read here once the field gets focus.
        editMissing.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    global.hideKeyboard(activity);
                    datePicker.show();
                }
            }
        });

        // The picker starts on today's date, and the same values pre-fill editMissing below so the
        // field and the picker agree.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create new date picker dialog
        datePicker = new DatePickerDialog(this, myDateListener, year, month, day);

        // Cancel only moves focus to the message field, which leaves the previously chosen date in
        // place.
        datePicker.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.btn_cancel),
                new DatePickerDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == dialog.BUTTON_NEGATIVE) {
                            editMessage.requestFocus();

                        }
                    }
                });

        editMissing.setText(day + "-" + (month + 1) + "-" + year);

        // Focusing the last-seen field swaps the form back to the map, where moving the camera
        // refills this field through the geocoder.
        editLastSeen.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    viewMap.setVisibility(View.VISIBLE);
                    scrollAddDog.setVisibility(View.GONE);
                    global.hideKeyboard(activity);

                }
            }
        });

        // The album directory factory is chosen by SDK level and later handed to
        // global.getAlbumDir when a camera file is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        } else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }

        // The add-photo button doubles as the preview: populate puts the dog's photo here, and
        // handleBigCameraPhoto replaces it with the captured or picked image.
        mImageView = (ImageButton)findViewById(R.id.btnAddPhoto);

        // The button row is 26/32 wide and 3.5/32 tall. For a 1080 px screen that is 877 by 118.
        LinearLayout llLF = (LinearLayout)findViewById(R.id.viewButton);
        ViewGroup.LayoutParams lp = llLF.getLayoutParams();
        lp.width = global.wid * 26 /32;
        lp.height = (int)(global.wid * 3.5 /32);

        btnSave = (Button)findViewById(R.id.btnSave);
        btnSave.setOnTouchListener(new TouchOnHighlight(btnSave));
        // Checks run in order: missing date, message, last seen, then at least one of phone or
        // email. Only the first failing field is flagged.
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String missing = editMissing.getText().toString();
                final String message = editMessage.getText().toString();
                String lastSeen = editLastSeen.getText().toString();
                String phone = editPhone.getText().toString();
                String email = editEmail.getText().toString();
                if (missing.isEmpty()) {
                    editMissing.setError(getString(R.string.fill_error));
                    editMissing.requestFocus();
                } else if (message.isEmpty()) {
                    editMessage.setError(getString(R.string.fill_error));
                    editMessage.requestFocus();
                } else if (lastSeen.isEmpty()) {
                    // Unlike the other checks this one does not request focus, because gaining
                    // focus would trigger the listener that swaps the form for the map.
                    editLastSeen.setError(getString(R.string.fill_error));
                } else if (phone.isEmpty() && email.isEmpty()) {
                    printToast("Please add email or phone");
                    editPhone.requestFocus();
                } else {
                    global.hideKeyboard(activity);
                    if (phone.isEmpty() && email.isEmpty()) {
                        imLost();
                    } else {
                        // Once validation passes, at least one contact method is present, so this
                        // confirmation dialog is shown and imLost runs from its Runnable.
                        MavAlertDialog mad = new MavAlertDialog(false, "", getResources().getString(R.string.lf_popup_phone_email), new Runnable() {

                            @Override
                            public void run() {
                                imLost();
                            }
                        });
                        mad.show(fm, "reunited");
                    }
                }
            }
        });

        // Initial layout: the map is shown, while the form and the match grid stay hidden until
        // getMatch decides which one comes next.
        scrollAddDog = (ScrollView)findViewById(R.id.scrollAddDog);
        scrollAddDog.setVisibility(View.GONE);

        viewMap = (RelativeLayout)findViewById(R.id.viewMap);
        viewMap.setVisibility(View.VISIBLE);
        viewMatch = (RelativeLayout)findViewById(R.id.viewMatch);
        viewMatch.setVisibility(View.GONE);

        Button nextL = (Button)findViewById(R.id.btnNextLocation);
        nextL.setOnTouchListener(new TouchOnHighlight(nextL));
        nextL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resetting to page 1 makes getMatch clear the results for any earlier location
                // before loading new ones.
                pag = 1;
                getMatch();
            }
        });
        // Leaves the match grid for the report form.
        findViewById(R.id.btnNextMatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMatch.setVisibility(View.GONE);
                scrollAddDog.setVisibility(View.VISIBLE);
            }
        });
        // The map is requested asynchronously; populate fills the form straight away from
        // global.myDog.
        setupMap();
        populate();
    }

    /**
     * Reuses the fragment already at R.id.map, or adds a new one under the tag "map". Either way,
     * getMapAsync delivers the map to onMapReady.
     */
    private void setupMap(){                  // Attach the map fragment and request the map
        try {
            supportmapfragment = new SupportMapFragment();

            supportmapfragment = (SupportMapFragment) fmanager
                    .findFragmentById(R.id.map);
            if (supportmapfragment == null) {
                supportmapfragment = SupportMapFragment.newInstance();
                FragmentTransaction fragmentTransaction = fmanager
                        .beginTransaction();
                fragmentTransaction.add(R.id.map, supportmapfragment, "map");
                fragmentTransaction.commit();
            }
            supportmapfragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies name, breed and gender from global.myDog into the form and loads the dog's main photo
     * through Volley's ImageLoader.
     */
    public void populate() {
        editName.setText(global.myDog.getName());
        editBreed.setText(global.myDog.getBreed());
        editGender.setText(global.myDog.getGender());

        mImageLoader.get(global.myDog.getMainPhoto(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("IMAGE", "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                // Volley's ImageLoader can call onResponse first with a null bitmap while the
                // image is still loading, so only a real bitmap replaces the button image.
                if (response.getBitmap() != null) {
                    Bitmap bitmap = response.getBitmap();
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Returns true on API levels below 23, or when both CAMERA and WRITE_EXTERNAL_STORAGE are
     * granted. Otherwise it requests both under REQUEST_CAMERA and returns false, and
     * onRequestPermissionsResult then continues the flow.
     */
    private boolean permissionCamera(){     // Launch permission for camera to the user if needed

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]
                                {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CAMERA);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    /**
     * Same pattern for a gallery pick, needing only WRITE_EXTERNAL_STORAGE, under
     * REQUEST_PHOTO_LIBRARY.
     */
    private boolean permissionPhoto(){      // Launch permission for camera roll to the user if needed

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PHOTO_LIBRARY);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    /**
     * When the user grants the request, the capture that was asked for is resumed. For
     * REQUEST_CAMERA the results arrive in request order, CAMERA then storage, and both must be
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case REQUEST_PHOTO_LIBRARY:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent(ACTION_TAKE_PHOTO_DEVICE); //  Do the task
                }
                break;
            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA); //  Do the task
                }
                break;
        }
    }

    /**
     * Proceeds only when some activity handles ACTION_IMAGE_CAPTURE. For the camera code it
     * creates the output file first and passes a FileProvider URI, so the full-size image lands at
     * mCurrentPhotoPath. For the device code the intent is replaced by an image ACTION_GET_CONTENT
     * pick.
     */
    private void dispatchTakePictureIntent(int actionCode) {  // Launch camera or device and save a picture insine the phone

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
            switch (actionCode) {
                case ACTION_TAKE_PHOTO_CAMERA:
                    try {
                        File f = setUpPhotoFile();
                        mCurrentPhotoPath = f.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.miritor.calvavex.provider", f));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Clearing the path means handleBigCameraPhoto will show nothing for this
                        // capture, although the camera is still launched without an output target.
                        mCurrentPhotoPath = null;
                    }
                    break;
                case ACTION_TAKE_PHOTO_DEVICE:
                    try {
                        takePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        takePictureIntent.setType("image/*");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
            // actionCode is reused as the request code, so onActivityResult can tell the camera
            // from the gallery.
            startActivityForResult(takePictureIntent, actionCode);
        }
    }

    /**
     * The camera result carries no image in data, because the photo was written to the file chosen
     * before launch, so only mCurrentPhotoPath is used. The gallery result turns the returned
     * content URI into a file path through global.getRealPathFromURI before decoding.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTION_TAKE_PHOTO_CAMERA: {
                if (resultCode == RESULT_OK) {
                    handleBigCameraPhoto();
                }
                break;
            }

            case ACTION_TAKE_PHOTO_DEVICE: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        Log.e("Data", " " + data.getData());
                        mCurrentPhotoPath = global.getRealPathFromURI(data.getData(), mContext);
                        handleBigCameraPhoto();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            case ACTION_EMAIL: {
                finish();
                break;
            } // ACTION_EMAIL
        } // switch
    }

    /**
     * True when at least one activity can handle the action with MATCH_DEFAULT_ONLY, the flag that
     * implicit startActivity calls also require.
     */
    public static boolean isIntentAvailable(Context context, String action) {       // Check intent, if user can launch camera for ex
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Decodes the image at mCurrentPhotoPath, scaled to the current size of the photo button. If
     * decoding throws, the previous image stays on the button.
     */
    private void handleBigCameraPhoto() {           // Decode the picture and display it

        if (mCurrentPhotoPath != null) {
            try{
                Bitmap bitmap = global.decodeBitmapFromFile(mCurrentPhotoPath, mImageView.getWidth(), mImageView.getHeight());
                mImageView.setImageBitmap(bitmap);
            }catch(Exception e){ e.printStackTrace(); }

            vDebug(mCurrentPhotoPath);

        }
    }


    /**
     * Records the new file's path as the photo path and returns the file.
     */
    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    private File createImageFile() throws IOException {             // Create an object file to save picture

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name becomes IMG_ plus a yyyyMMdd_HHmmss timestamp and an underscore. createTempFile
        // then appends its own unique digits and .jpg, so two captures in the same second still
        // get different files.
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = global.getAlbumDir(mContext, mAlbumStorageDirFactory);
        return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
    }

    /**
     * Loads one page of found reports near the selected point and appends them to dogs. A JSON
     * array response advances pag and sets loadmore from whether it was empty; a JSON object with
     * a non-empty errors value is shown as a toast.
     */
    public void getMatch() {                //  (GET) Load found reports near the selected location

        // Clearing loadmore first blocks the scroll listener until this response has been handled.
        loadmore = false;
        if (pag == 1) {
            dogs.clear();
        }

        // Falls back to the user's stored coordinates when the map has not produced a geocoded
        // location yet.
        if (selected_latitude.equals("")) {
            selected_latitude = global.userlat;
            selected_longitude = global.userlon;
        }

        String URL = global.urlhost + "/calvavex/lost_found_reports/found.json";

        Map<String, String> params = new HashMap<String, String>();

        params.put("myId", global.myId);
        params.put("myToken", global.myToken);
        params.put("latitude", selected_latitude);
        params.put("longitude", selected_longitude);
        params.put("nearby", "true");
        params.put("page", String.valueOf(pag));

        // The parameters are encoded onto the URL by global.builderToString, since this is a GET
        // request.
        URL = URL + "?" + global.builderToString(params);

        Log.v("URL", URL);

        final ProgressBar pbLoading = (ProgressBar) ((Activity) mContext).findViewById(R.id.pbLoading);
        pbLoading.setVisibility(View.VISIBLE);

        StringRequest postRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                Log.d("Response", response);
                try {
                    JSONTokener tokener = new JSONTokener(response);
                    Object val = tokener.nextValue();

                    if (val instanceof JSONObject) {

                        JSONObject obj = (JSONObject) val;

                        // If the object has no errors key, getString throws; the catch only logs
                        // it, and the view switching below still runs.
                        if (!obj.getString("errors").isEmpty()) {

                            String result = obj.getString("errors");

                            Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                            pbLoading.setVisibility(View.INVISIBLE);
                            return;

                        }
                    } else if (val instanceof JSONArray) {
                        // pag advances on every array response, an empty one included.
                        pag++;

                        JSONArray arr = (JSONArray) val;

                        if (arr != null) {

                            for (int i = 0; i < arr.length(); i++) {

                                LostFoundReport report = new LostFoundReport();
                                JSONObject dog = arr.getJSONObject(i);

                                report.setReportID(dog.getString("id"));
                                report.setFound_at(dog.getString("found_at"));
                                // Each item needs id, found_at and a nested dog object with a
                                // thumbnail. A missing key throws and ends the loop, but reports
                                // already added stay in dogs.
                                report.setDog_thumbnail(dog.getJSONObject("dog").getString("thumbnail"));
                                dogs.add(report);

                            }

                            // An empty page turns paging off; any other page re-enables it for the
                            // scroll listener.
                            if(arr.length() == 0){
                                loadmore = false;
                            }
                            else{
                                loadmore = true;
                            }

                        }
                    }

                } catch (JSONException e) {  e.printStackTrace();}

                // The map is swapped for the grid only the first time results exist, for example
                // after a page of 3. Later pages appended to the grid leave the view as it is, and
                // zero results skip the grid and open the form directly.
                if(dogs.size()>0 && viewMatch.getVisibility() == View.GONE){
                    viewMap.setVisibility(View.GONE);
                    viewMatch.setVisibility(View.VISIBLE);
                }else if(dogs.size()==0){
                    viewMap.setVisibility(View.GONE);
                    scrollAddDog.setVisibility(View.VISIBLE);
                }

                pbLoading.setVisibility(View.INVISIBLE);
                gridView.setVisibility(View.VISIBLE);

                // The adapter shares the dogs list, so it must be told the list changed before the
                // grid redraws.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                // On failure only the spinner is hidden. loadmore stays false, so scroll paging
                // stays off until "Next location" is pressed again.
                pbLoading.setVisibility(View.INVISIBLE);
            }
        });

        // A 5000 ms timeout with zero retries, so a slow server fails once instead of sending the
        // request again.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest, TAG_VOLLEY);
    }

    /**
     * Posts the lost report. A blocking progress dialog stays up until either listener dismisses
     * it. A response holding errors is shown as a toast; one holding id stores the id on
     * global.myDog, closes this screen and opens the profile with isLost true.
     */
    private void imLost() {             // (post method to display the information to other person) just send these information mail,phone,country, message, email, display_address, lat, long

        if (selected_latitude.equals("")) {
            selected_latitude = global.userlat;
            selected_longitude = global.userlon;
        }

        Calendar cal = Calendar.getInstance();
        // Year, month and day come from the picker rather than the editMissing text, while the
        // time of day stays at the current time from Calendar.getInstance.
        cal.set (cal.YEAR, datePicker.getDatePicker().getYear());
        cal.set (cal.MONTH, datePicker.getDatePicker().getMonth());
        cal.set (cal.DATE, datePicker.getDatePicker().getDayOfMonth());
        // Formatted in the default locale and time zone, and captured as final so getParams can
        // send it.
        final String date = (new SimpleDateFormat("MMM dd, yyy h:mm a zz")).format(cal.getTime());
        Log.v("DATE TIME", date);

        String URL = global.urlhost + "/calvavex/lost_found_reports.json";

        // Indeterminate dialog with an empty title and message; since touch-outside is disabled,
        // the form cannot be used while the request is pending.
        dialog = ProgressDialog.show(mContext, "", "", true);
        dialog.setCanceledOnTouchOutside(false);

        StringRequest postRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // response

                Log.v("RESPONSE", response);

                JSONTokener tokener = new JSONTokener(response);
                try {

                    Object val = tokener.nextValue();

                    if (val instanceof JSONObject) {
                        JSONObject obj = (JSONObject) val;

                        // Presence of the key is enough here, unlike getMatch, which tests whether
                        // the errors text is empty.
                        if (obj.has("errors")) {

                            String result = obj.getString("errors");

                            Toast.makeText(mContext, result,Toast.LENGTH_LONG).show();

                        } else if (obj.has("id")) {
                            global.myDog.setLost_id(obj.getString("id"));

                            LostFoundReport report = new LostFoundReport();
                            report.setReportID(obj.getString("id"));
                            report.setLast_seen_at(obj.getString("last_seen_at"));

                            // Finishing before starting the profile removes this form from the
                            // back stack, so Back from the profile does not return to it.
                            finish();
                            startActivity(new Intent(getApplicationContext(), BWlostFoundProfileActivity.class).putExtra("reportID", report.getReportID().toString()).putExtra("isLost", true));
                        }
                    }

                } catch (JSONException e) {  e.printStackTrace();}


                // Runs after both the success and the JSON-failure paths, so the dialog is
                // dismissed in every case where a response arrived.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("myId", global.myId);
                params.put("myToken", global.myToken);

                params.put("lost_found_report[last_seen_at]", date);
                params.put("lost_found_report[message]", editMessage.getText().toString());
                params.put("lost_found_report[dog_id]", global.myDog.getDogid());

                params.put("lost_found_report[contact_attributes[email]]", editEmail.getText().toString());
                params.put("lost_found_report[contact_attributes[phone]]", editPhone.getText().toString());
                params.put("lost_found_report[contact_attributes[country]]", selected_country);
                params.put("lost_found_report[contact_attributes[display_address]]", editLastSeen.getText().toString());
                // These are the coordinates of the last geocoded map centre, or the user's
                // coordinates if imLost fell back to them.
                params.put("lost_found_report[contact_attributes[latitude]]", selected_latitude);
                params.put("lost_found_report[contact_attributes[longitude]]", selected_longitude);

                return params;
            }

        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest, TAG_VOLLEY);

    }

    /**
     * Short toast built on the application context.
     */
    private void printToast(String toastStr) {
        Toast toast = Toast.makeText(getApplicationContext(), toastStr,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Keeps the map, turns on the my-location layer with its button hidden, and listens for camera
     * moves. When a GPS fix is available, it animates the camera there and fills the address
     * fields from a reverse geocode.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        // Without at least one location permission, the
        // whole setup returns early. No camera listener is registered and no address gets filled
        // in automatically.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        // Read before the camera animation starts, so the first lookup below uses the camera
        // target the map had when it became ready.
        double ddlat = map.getCameraPosition().target.latitude;
        double ddlng = map.getCameraPosition().target.longitude;
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener(){
            @Override
            public void onCameraMoveStarted(int reason){
                // Every camera move schedules a fresh comparison one second later.
                locationChangeDetector();
            }
        });

        try {
            if (global.gps.canGetLocation()) {                  // Check if the user have a gps or not

                // Animating the camera is asynchronous, so the target read just below is still the
                // pre-animation point. The later check in locationChangeDetector picks up the
                // point the camera actually moved to.
                LatLng latlng = new LatLng(global.gps.getLatitude(),
                        global.gps.getLongitude());

                // Defining a camera with destination latitude & longitude values.
                CameraPosition cameraPos = new CameraPosition(latlng,
                        ZOOM_MAP, TILT_MAP, 0);
                // Creating a camera update object for moving from current postion to the new camera position.
                CameraUpdate updt = CameraUpdateFactory.newCameraPosition(cameraPos);
                // Updating map camera view to the target position.
                map.animateCamera(updt);
                List<Address> addresses = new ArrayList<Address>();
                Geocoder geocoder = new Geocoder(mContext);
                previousLocation.setLatitude(map.getCameraPosition().target.latitude);
                previousLocation.setLongitude(map.getCameraPosition().target.longitude);
                try {                         // Get the position of the user on the map and complete the location field
                    // This first lookup runs on the main thread and asks for a single result.
                    addresses = geocoder.getFromLocation(ddlat, ddlng, 1);
                    if (addresses.size() > 0) {
                        Log.e("AddressLine",
                                "" + addresses.get(0).getAddressLine(0));
                        selected_country = addresses.get(0).getCountryName();
                        selected_latitude = String.valueOf(ddlat);
                        selected_longitude = String.valueOf(ddlng);
                        editLastSeen.setText(addresses.get(0).getAddressLine(0));
                        editAddress.setText(addresses.get(0).getAddressLine(0));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Starts the one-second polling loop that geocodes the point the animation ends
                // on.
                locationChangeDetector();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * One second after each call, compares the camera target with previousLocation. When both
     * latitude and longitude differ, it records the new point, geocodes it in the background and
     * schedules itself again. A move that leaves either coordinate exactly equal counts as no
     * change, and that ends the loop.
     */
    private void locationChangeDetector() {
        // Created on the main thread, from onMapReady or a camera listener, so the Runnable also
        // runs there and may read the map.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final double ddlat = map.getCameraPosition().target.latitude;
                final double ddlng = map.getCameraPosition().target.longitude;
                Location newLocation = new Location("newLocationn");
                newLocation.setLatitude(ddlat);
                newLocation.setLongitude(ddlng);
                newLocation.distanceTo(previousLocation);
                if ((previousLocation.getLatitude() != ddlat)
                        && (previousLocation.getLongitude() != ddlng)) {
                    Log.e("Geocoder", "called");
                    previousLocation.setLatitude(ddlat);
                    previousLocation.setLongitude(ddlng);
                    // The lookup may wait on the network, so it runs off the main thread. Its
                    // answer fills the fields on the main thread, unless the map has moved on.
                    final Geocoder geocoder = new Geocoder(mContext);
                    // The address is applied only if previousLocation still equals this point. A
                    // lookup that finishes after the camera has moved again is discarded.
                    new Thread(() -> {
                        try {
                            final List<Address> addresses = geocoder.getFromLocation(ddlat, ddlng, 1);
                            runOnUiThread(() -> {
                                if (addresses.size() > 0 && previousLocation.getLatitude() == ddlat && previousLocation.getLongitude() == ddlng) {
                                    Log.e("AddressLine",
                                            "" + addresses.get(0).getAddressLine(0));
                                    selected_country = addresses.get(0).getCountryName();
                                    selected_latitude = String.valueOf(ddlat);
                                    selected_longitude = String.valueOf(ddlng);
                                    editLastSeen.setText(addresses.get(0).getAddressLine(0));
                                    editAddress.setText(addresses.get(0).getAddressLine(0));
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }).start();

                    // Re-arms the check, so polling continues while the camera keeps moving and
                    // stops one second after it settles.
                    locationChangeDetector();
                } else {
                    Log.e("Geocoder", "Not called");
                }
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {               // Check if google play is available or not,
            int status = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(getApplicationContext());
            if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available
                GooglePlayServicesUtil.getErrorDialog(status, this, RQS_GooglePlayServices).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {                // if the user have a GPS and got location, update the information
            if(global.gps != null){
                global.gps.getLocation();
            }
            else
                global.gps = new GPSTracker(this);
        }catch(Exception e){ e.printStackTrace(); }

    }

    @Override
    public void onPause() {              // stop GPS updates while paused
        super.onPause();

        try {
            if(global.gps != null)
                global.gps.stopUsingGPS();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Debug custom methods ===================================================

    void eDebug(String msg){
    }
    /**
     * Empty body, so the call in handleBigCameraPhoto has no effect.
     */
    void vDebug(String msg){
    }
}
