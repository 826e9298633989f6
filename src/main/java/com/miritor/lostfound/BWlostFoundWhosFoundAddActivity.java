/*
 * Handles filing a found-dog report in three steps: pick on a map where the dog was seen, look
 * through nearby lost reports that may match, then fill a form with a photo and submit it. Camera
 * moves on the map start locationChangeDetector, which reverse-geocodes the map centre into
 * editLastSeen and the selected_* fields. getMatch reads those fields to page nearby lost reports
 * into the dogs list behind the grid. The camera and picker flows set mCurrentPhotoPath through
 * onActivityResult. addToFound requires that path before CreateAsyncTask posts the multipart
 * report. The three steps are shown by switching visibility between viewMap, viewMatch and
 * scrollAddDog.
 */
package com.miritor.lostfound;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.miritor.utility.CameraUtils;
import com.miritor.utility.GPSTracker;
import com.miritor.utility.ImageFilePath;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BWlostFoundWhosFoundAddActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Set only in onMapReady. locationChangeDetector reads it, and that detector is only started
     * from onMapReady and its camera listener, so it never runs before the map exists.
     */
    private GoogleMap map;
    SupportMapFragment supportmapfragment;

    /**
     * Used to show the MavAlertDialog confirmation; fmanager below serves the map fragment
     * instead. Both are read while the activity is being constructed, before onCreate.
     */
    FragmentManager fm = getSupportFragmentManager();
    Activity activity = this;
    Context mContext = this;

    private EditText editName, editBreed, editGender, editFoundAt, editLastSeen, editMessage, editPhone, editEmail;
    DatePickerDialog datePicker;
    Button btnSave;
    private ImageView mImageView;

    /**
     * Empty strings mean no map position has been geocoded yet, so getMatch and addToFound fall
     * back to global.userlat and global.userlon. selected_gender holds the value sent to the
     * server ("male" or "female"), not the localized label shown in editGender.
     */
    String selected_latitude = "", selected_longitude = "", selected_country = "", selected_gender = "";

    /**
     * Camera target that was last geocoded; locationChangeDetector compares the current target
     * against it to decide whether a new address lookup is needed.
     */
    private Location previousLocation = new Location("previous");
    static int ZOOM_MAP = 12;
    static int TILT_MAP = 0;

    /**
     * True while an upload is in flight; set in addToFound and reset whenever the upload reports
     * an error.
     */
    Boolean saved = false;

    String TAG_VOLLEY = "add", TAG_PHOTO = "photo";
    ProgressDialog dialog;

    /**
     * Backing list handed to the adapter. getMatch clears it for page 1, appends later pages and
     * then calls notifyDataSetChanged.
     */
    private List<LostFoundReport> dogs = new ArrayList<>();
    GridView gridView;
    /**
     * Next page number getMatch will request; starts at 1 and rises by one after each array
     * response.
     */
    int pag;
    /**
     * Gate for scroll paging: false while a request is pending or after an empty page, true after
     * a non-empty page.
     */
    boolean loadmore;
    ImageLoader mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();

    private GridViewLostFoundAdapter adapter;
    RelativeLayout viewMap, viewMatch;
    private EditText editAddress;
    ScrollView scrollAddDog;

    /**
     * Request codes double as action selectors. dispatchTakePictureIntent branches on them and
     * passes the same value to startActivityForResult, so onActivityResult can tell the photo
     * sources apart.
     */
    private static final int ACTION_TAKE_PHOTO_CAMERA = 1;
    private static final int ACTION_EMAIL = 99;
    private static final int GALLERY_KITKAT_INTENT_CALLED = 3;
    private static final int REQUEST_CAMERA = 112;
    private static final int REQUEST_PHOTO_LIBRARY = 111;
    private static final int ACTION_TAKE_PHOTO_DEVICE = 4;
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Absolute path of the chosen or captured image; null means no photo, which blocks submission.
     */
    private String mCurrentPhotoPath;
    /**
     * Path held before a camera capture starts, restored if that capture is cancelled so the
     * earlier photo is kept.
     */
    private String mPreviousPhotoPath;

    private static final String TAG = "Calvavex";

    FragmentManager fmanager = getSupportFragmentManager();

    final int RQS_GooglePlayServices = 1;
    /**
     * Evaluated once at construction; decides between ACTION_OPEN_DOCUMENT (KitKat and later) and
     * ACTION_GET_CONTENT for gallery picks.
     */
    final boolean isKitKat =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_lostfound_whosfound_add_activity);

        ImageButton btnBack = (ImageButton) findViewById(R.id.backButton);
        btnBack.setOnTouchListener(new TouchOnHighlight(btnBack));
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);

        // Stores the screen width in pixels globally, and every size below scales from it in
        // 32nds. On a 1080 px wide screen the title bar gets 1080*5/32 = 168 px, since integer
        // division drops the .75.
        global.wid = getResources().getDisplayMetrics().widthPixels;
        int hi = global.wid * 5/32;

        ViewGroup.LayoutParams params = findViewById(R.id.title_bar).getLayoutParams();
        params.height = hi;


        // Form rows are 26/32 of the width wide and 4.6/32 tall; for 1080 px that is 877 px by 155
        // px after truncation.
        int param_wid = global.wid * 26/32;
        int param_hi = (int) ((double)global.wid * 4.6/32);

        // gridview set-up
        gridView = (GridView) findViewById(com.jess.ui.R.id.gridview);
        // Stays hidden until the first getMatch response makes it visible.
        gridView.setVisibility(View.INVISIBLE);

        adapter = new GridViewLostFoundAdapter(this, R.layout.bw_mypack_gridview_item, dogs);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Opens the profile of the tapped report, passing its id as a string and flagging
                // it as a lost report.
                startActivity(new Intent(getApplicationContext(), BWlostFoundProfileActivity.class).putExtra("reportID", dogs.get(position).getReportID().toString()).putExtra("isLost", true));
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

                      @Override
                      public void onScrollStateChanged(AbsListView view, int scrollState) {

                      }

                      @Override
                      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                          // Requests the next page once the last row is on screen. getMatch clears
                          // loadmore at once, so further scroll events cannot queue duplicates
                          // before the response arrives. The size check stops paging when there
                          // are 10 or fewer items. For example, 12 items with loadmore true
                          // requests page pag.
                          if (firstVisibleItem + visibleItemCount >= totalItemCount && loadmore &&  dogs.size() > 10) {

                                getMatch();

                          }
                      }
                  }

        );

        // Refreshes the fix on the shared GPS tracker, or creates the tracker on first use.
        // Failures are only logged, so the screen still opens.
        try {
            if (global.gps != null) {
                global.gps.getLocation();
            }
            else global.gps = new GPSTracker(BWlostFoundWhosFoundAddActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Paging starts at page 1, with scroll loading off until a non-empty page arrives.
        pag = 1;
        loadmore = false;

        ViewGroup.LayoutParams lparams = ((LinearLayout) findViewById(R.id.viewImage)).getLayoutParams();
        lparams.width = param_wid;

        ViewGroup.LayoutParams lparamsName = ((LinearLayout) findViewById(R.id.viewName)).getLayoutParams();
        lparamsName.width = param_wid;
        lparamsName.height = param_hi;

        ViewGroup.LayoutParams lparamsBreed = ((LinearLayout) findViewById(R.id.viewBreed)).getLayoutParams();
        lparamsBreed.width = param_wid;
        lparamsBreed.height = param_hi;

        ViewGroup.LayoutParams lparamsGender = ((LinearLayout) findViewById(R.id.viewGender)).getLayoutParams();
        lparamsGender.width = param_wid;
        lparamsGender.height = param_hi;

        ViewGroup.LayoutParams lparamsFoundat = ((LinearLayout) findViewById(R.id.viewMissing)).getLayoutParams();
        lparamsFoundat.width = param_wid;
        lparamsFoundat.height = param_hi;

        ViewGroup.LayoutParams lparamsLastSeen = ((LinearLayout) findViewById(R.id.viewLastSeen)).getLayoutParams();
        lparamsLastSeen.width = param_wid;
        // The last-seen and message rows are taller, 13/32 of the width: 438 px on a 1080 px
        // screen.
        lparamsLastSeen.height = global.wid * 13/32;

        ViewGroup.LayoutParams lparamsMessage = ((LinearLayout) findViewById(R.id.viewMessage)).getLayoutParams();
        lparamsMessage.width = param_wid;
        lparamsMessage.height = global.wid * 13/32;

        ViewGroup.LayoutParams lparamsPhone = ((LinearLayout) findViewById(R.id.viewPhone)).getLayoutParams();
        lparamsPhone.width = param_wid;
        lparamsPhone.height = param_hi;

        ViewGroup.LayoutParams lparamsEmail = ((LinearLayout) findViewById(R.id.viewEmail)).getLayoutParams();
        lparamsEmail.width = param_wid;
        lparamsEmail.height = param_hi;

        editAddress = (EditText) findViewById(R.id.editAddress);

        editName = (EditText) findViewById(R.id.editName);
        editBreed = (EditText) findViewById(R.id.editBreed);

        editGender = (EditText) findViewById(R.id.editGender);


        editFoundAt = (EditText) findViewById(R.id.editFoundat);
        editLastSeen = (EditText) findViewById(R.id.editLastSeen);

        editMessage = (EditText) findViewById(R.id.editMessage);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editEmail = (EditText) findViewById(R.id.editEmail);

        // add DatePicker
        editFoundAt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The picker opens on focus rather than on click, so it appears as soon as the
                // field is reached. Cancelling or picking moves focus elsewhere, which lets a
                // later focus reopen it.
                if (hasFocus) {

                    global.hideKeyboard(activity);

                    datePicker.show();
                }
            }
        });

        editGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gender is chosen from a dialog rather than typed.
                genderDialog();
                global.hideKeyboard(activity);
            }
        });

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int mon = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Opens on today's date. The dialog's picker keeps the chosen date, and CreateAsyncTask
        // reads it from there rather than parsing editFoundAt.
        datePicker = new DatePickerDialog(this, myDateListener, year, mon, day);
        datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Moving focus to the message field lets editFoundAt gain focus again later and
                // reopen the picker.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    editMessage.requestFocus();
                }
            }
        });

        // Calendar.MONTH is zero-based, hence the +1, so month index 0 displays as 1. The field is
        // prefilled, so the empty check on save normally passes.
        editFoundAt.setText(day + "-" + (mon + 1) + "-" + year);


        // add map
        editLastSeen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    // Focusing the last-seen field returns to the map so the location can be
                    // picked again; the form is hidden meanwhile.
                    viewMap.setVisibility(View.VISIBLE);
                    scrollAddDog.setVisibility(View.GONE);

                    global.hideKeyboard(activity);

                }
            }
        });

        // Chooses the album directory strategy by API level; getAlbumDir uses it when creating
        // camera files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        } else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }

        mImageView = (ImageButton) findViewById(R.id.btnAddPhoto);
        mImageView.setOnTouchListener(new TouchOnHighlight(mImageView));

        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                // Option indices 0, 1 and 2 map to camera, gallery and delete in the switch below.
                final CharSequence[] options = {getText(R.string.str_fromcamera).toString(), getText(R.string.str_fromgallery).toString(), getText(R.string.str_deletephoto).toString()};
                dialog.setTitle("").setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        vDebug("btn ID: " + which);
                        switch (which) {
                            case 0: // from camera
                                // Without permission, the request is sent here and
                                // onRequestPermissionsResult starts the capture once it is
                                // granted.
                                if (permissionCamera()) {
                                    dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
                                }
                                break;
                            case 1: // from device

                                if (permissionPhoto()) {
                                    // Before KitKat the gallery pick uses ACTION_GET_CONTENT; from
                                    // KitKat on it uses ACTION_OPEN_DOCUMENT.
                                    if (!isKitKat) {
                                        dispatchTakePictureIntent(ACTION_TAKE_PHOTO_DEVICE);
                                    } else {
                                        dispatchTakePictureIntent(GALLERY_KITKAT_INTENT_CALLED);
                                    }
                                }
                                break;
                            case 2: /// Delete button pressed
                                mImageView.setImageResource(R.drawable.bt_add_dog);
                                // Clearing the path makes addToFound refuse to submit until a new
                                // photo is chosen.
                                mCurrentPhotoPath = null;
                                break;
                        }

                    }
                });
                dialog.setNegativeButton(getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                    }
                });

                final AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
        });

        // bottom button bar
        ViewGroup.LayoutParams lparamsButton = ((LinearLayout) findViewById(R.id.viewButton)).getLayoutParams();
        lparamsButton.width = global.wid * 26/32;
        lparamsButton.height = (int) ((double)global.wid * 3.5/32);

        // button to save the report
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnTouchListener(new TouchOnHighlight(btnSave));

        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation stops at the first failing field, checked in this order: found date,
                // message, last-seen address, then phone or email.
                String foundAt = editFoundAt.getText().toString();
                String message = editMessage.getText().toString();
                String lastSeen = editLastSeen.getText().toString();
                String phone = editPhone.getText().toString();
                String email = editEmail.getText().toString();

                if (foundAt.isEmpty()) {
                    editFoundAt.setError(getString(R.string.fill_error));
                    editFoundAt.requestFocus();
                    return;
                }

                if (message.isEmpty()) {
                    editMessage.setError(getString(R.string.fill_error));
                    editMessage.requestFocus();
                    return;
                }

                // No focus request here, because focusing editLastSeen would switch back to the
                // map.
                if (lastSeen.isEmpty()) {
                    editLastSeen.setError(getString(R.string.fill_error));
                    return;
                }

                // At least one contact channel is required; if both are empty a toast is shown.
                if (phone.isEmpty() && email.isEmpty()) {
                    printToast("Please add email or phone");
                    editPhone.requestFocus();

                    return;
                }

                global.hideKeyboard(activity);

                if (editEmail.getText().equals("") && editPhone.getText().equals("")) {

                    addToFound();
                } else {
                    // addToFound runs only if the user confirms this popup.
                    MavAlertDialog alertDialog = new MavAlertDialog(false, "", getResources().getString(R.string.lf_popup_phone_email), new Runnable() {
                        @Override
                        public void run() {

                            addToFound();
                        }
                    });
                    alertDialog.show(fm, "reunited");
                }


            }
        });

        // Google map
        scrollAddDog = (ScrollView) findViewById(R.id.scrollAddDog);
        // Initial state: the map is shown and the form and match list are hidden. The user goes
        // from the map to the matches or straight to the form, and from the matches to the form.
        scrollAddDog.setVisibility(View.GONE);

        viewMap = (RelativeLayout) findViewById(R.id.viewMap);
        viewMap.setVisibility(View.VISIBLE);

        viewMatch = (RelativeLayout) findViewById(R.id.viewMatch);
        viewMatch.setVisibility(View.GONE);

        Button nextLocation = (Button) findViewById(R.id.btnNextLocation);
        nextLocation.setOnTouchListener(new TouchOnHighlight(nextLocation));
        nextLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets paging so getMatch clears earlier results and searches around the current
                // selection.
                pag = 1;
                getMatch();
            }
        });

        Button nextMatch = (Button) findViewById(R.id.btnNextMatch);
        nextMatch.setOnTouchListener(new TouchOnHighlight(nextMatch));
        nextMatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves the match list for the report form.
                viewMatch.setVisibility(View.GONE);
                scrollAddDog.setVisibility(View.VISIBLE);

            }
        });

        setupMap();


    }

    /**
     * Shows localized labels but stores the matching fixed value in selected_gender for the
     * upload, so the two arrays must stay index-aligned. The -1 means no item is preselected.
     */
    void genderDialog() {

        String[] values = {getResources().getString(R.string.lf_male), getResources().getString(R.string.lf_female)};
        final String[] values_send = {"male", "female"};

        AlertDialog.Builder builder = new AlertDialog.Builder(BWlostFoundWhosFoundAddActivity.this);
        builder.setTitle(getResources().getString(R.string.dog_gender));

        builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                editGender.setText(values[which]);
                selected_gender = values_send[which];

                dialog.dismiss();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Reuses a map fragment already in R.id.map, or adds a new one. Either way, getMapAsync later
     * calls onMapReady.
     */
    private void setupMap() {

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
     * Returns true only when both camera and storage-write permissions are granted. Otherwise it
     * requests both under REQUEST_CAMERA and returns false, so the caller does nothing now and the
     * capture resumes in onRequestPermissionsResult.
     */
    private boolean permissionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext,  Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Same pattern for gallery picks, which need only storage write, requested under
     * REQUEST_PHOTO_LIBRARY.
     */
    private boolean permissionPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ActivityCompat.checkSelfPermission(mContext,  Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PHOTO_LIBRARY);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Continues the action that was waiting on a permission dialog; nothing happens if the user
     * denied it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHOTO_LIBRARY:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (!isKitKat) {
                        dispatchTakePictureIntent(GALLERY_KITKAT_INTENT_CALLED);
                    } else {
                        dispatchTakePictureIntent(GALLERY_KITKAT_INTENT_CALLED);
                    }

                }
                break;

            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the intent for the given action code and starts it with that code as the request
     * code. The availability check looks for a camera capture handler, and it gates every action
     * code.
     */
    private void dispatchTakePictureIntent(int actionCode) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {


            // The request code passed to startActivityForResult is the action code itself, and
            // onActivityResult switches on it.
            if (actionCode != ACTION_TAKE_PHOTO_DEVICE) {
                switch (actionCode) {
                    case GALLERY_KITKAT_INTENT_CALLED:
                        // CATEGORY_OPENABLE limits results to documents that can be opened as
                        // streams, and the type limits them to images.
                        takePictureIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        takePictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        takePictureIntent.setType("image/*");

                        break;

                    case ACTION_TAKE_PHOTO_CAMERA:
                        File f = null;
                        // Remembered so a cancelled capture can restore the earlier photo in
                        // onActivityResult.
                        mPreviousPhotoPath = mCurrentPhotoPath;

                        try {
                            f = setUpPhotoFile();
                            mCurrentPhotoPath = f.getAbsolutePath();

                            // The camera app writes into this content URI. The authority must
                            // match a FileProvider declared in the manifest.
                            Uri fileUri = FileProvider.getUriForFile(BWlostFoundWhosFoundAddActivity.this, "com.miritor.calvavex.provider",  f);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                        } catch (IOException e) {
                            e.printStackTrace();
                            // With no file, the intent still starts without EXTRA_OUTPUT. A
                            // successful result then reaches handleBigCameraPhoto with a null path
                            // and shows the load error.
                            mCurrentPhotoPath = null;
                        }

                        break;

                    default:
                        break;

                } // switch

                startActivityForResult(takePictureIntent, actionCode);
            } else {

                try {
                    // Pre-KitKat gallery path: ACTION_GET_CONTENT for any image type.
                    takePictureIntent = new Intent();
                    takePictureIntent.setType("image/*");
                    takePictureIntent.setAction(Intent.ACTION_GET_CONTENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivityForResult(takePictureIntent, actionCode);
            }

        }
    }

    /**
     * Routes each result by the request code set in dispatchTakePictureIntent and fills
     * mCurrentPhotoPath before drawing the preview.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Load Big image and save Path
        switch (requestCode) {

            case ACTION_TAKE_PHOTO_CAMERA: {
                if (resultCode == RESULT_OK) {
                    try {
                        // The camera has already written to mCurrentPhotoPath, so only decoding
                        // and display remain.
                        handleBigCameraPhoto();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A cancelled or failed capture restores the path held before it, undoing the
                    // path set for the new, empty file.
                    mCurrentPhotoPath = mPreviousPhotoPath;
                }
                break;
            }
            case GALLERY_KITKAT_INTENT_CALLED:
            case ACTION_TAKE_PHOTO_DEVICE: {
                if (resultCode == RESULT_OK && data != null) {

                    try {
                        Uri imageUri = data.getData();
                        if (imageUri != null) {
                            // Drive URIs are resolved on a new thread. The preview is drawn back
                            // on the UI thread because views may only be touched there.
                            if (CameraUtils.isGoogleDriveUri(imageUri)) {

                                Runnable runnable = () -> {
                                    mCurrentPhotoPath = CameraUtils.getDriveFilePath(imageUri, BWlostFoundWhosFoundAddActivity.this);
                                    runOnUiThread(() -> handleBigCameraPhoto()); //must be on ui thread
                                };

                                Thread thread = new Thread(runnable);
                                thread.start();

                            } else {
                                // Other URIs are mapped to a file path at once; if that yields
                                // null, handleBigCameraPhoto shows the load error.
                                mCurrentPhotoPath = ImageFilePath.getPath(BWlostFoundWhosFoundAddActivity.this, imageUri);
                                handleBigCameraPhoto();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

        } // switch
    }

    /**
     * Reads the DATA column of the first row for the URI. If the provider rejects that column, it
     * falls back to the URI's own path, showing an alert each time.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String res = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            global.alertStatus(mContext, "errore 1: " + e.toString(), "");
            try {
                res = contentUri.getPath();
            } catch (Exception e2) {
                e2.printStackTrace();
                global.alertStatus(mContext, "errore 2: " + e.toString(), "");
            }
        }


        return res;
    }

    /**
     * Empty body, so messages passed here produce no output.
     */
    void vDebug(String msg) {
    }

    void eDebug(String err) {
    }

    /**
     * True when at least one activity can handle the action with MATCH_DEFAULT_ONLY, meaning it
     * could be started by an implicit intent.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Decodes the image at the button's current size and shows it. A null path, from a failed
     * lookup or file creation, shows an alert instead.
     */
    final void handleBigCameraPhoto() {
        if (mCurrentPhotoPath != null) {
            try {
                Bitmap imageBitmap = global.decodeBitmapFromFile(mCurrentPhotoPath, mImageView.getWidth(), mImageView.getHeight());
                mImageView.setImageBitmap(imageBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                global.alertStatus(mContext, "errore 3: " + e.toString(), "");
            }
        } else {
            global.alertStatus(mContext,"Error to load photo","");
        }

    }

    /**
     * Creates the target file and records its path before the camera starts.
     */
    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * Names the file IMG_<timestamp>_ plus a random part that createTempFile inserts before .jpg,
     * so two captures in the same second still differ. A null album dir makes createTempFile use
     * the system temp directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir(mAlbumStorageDirFactory);
        return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
    }

    /**
     * Returns the app's album directory on external storage, creating it if needed. mkdirs returns
     * false when the directory already exists, so exists() separates that case from a real
     * failure, which yields null. Unmounted storage also yields null.
     */
    public File getAlbumDir(AlbumStorageDirFactory storageDirFactory) {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = storageDirFactory.getAlbumStorageDir(getString(com.jess.ui.R.string.app_name));

            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }
        } else {
            Log.v(getString(com.jess.ui.R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return storageDir;
    }

    /**
     * Fetches one page of nearby lost reports around the selected position; page 1 replaces the
     * list and later pages append. The response also picks the next screen: results switch the map
     * to the match grid, while none skip to the report form.
     */
    public void getMatch() {

        // Cleared before the request so scrolling cannot start another page until this one
        // answers.
        loadmore = false;

        if (pag == 1) {
            dogs.clear();
        }

        if (selected_latitude.equals("")) {
            selected_latitude = global.userlat;
            selected_longitude = global.userlon;
        }

        String url = global.urlhost + "/calvavex/lost_found_reports/lost.json";
        Map<String, String> params = new HashMap<>();
        params.put("myId", global.myId);
        params.put("myToken", global.myToken);
        params.put("latitude", selected_latitude);
        params.put("longitude", selected_longitude);
        params.put("nearby", "true");
        params.put("page", String.valueOf(pag));

        // For this GET, global.builderToString appends the parameters to the URL as a query
        // string.
        url = url + "?" + global.builderToString(params);
        Log.v("URL", url);

        // The spinner shows for the request, and both the response and error paths hide it again.
        final ProgressBar pbLoading = (ProgressBar) ((Activity) mContext).findViewById(R.id.pbLoading);
        pbLoading.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("Response", response);

                        Object json;
                        try {
                            // The first token decides the shape: an object carries an errors field
                            // and an array carries reports.
                            json = new JSONTokener(response).nextValue();

                            if (json instanceof JSONObject) {

                                JSONObject body = new JSONObject(response);

                                // getString throws when "errors" is absent, and the JSONException
                                // catch below takes it, so view switching still runs.
                                if (!body.getString("errors").isEmpty()) {
                                    String message = body.getString("errors");
                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    pbLoading.setVisibility(View.INVISIBLE);
                                    return;
                                }


                            } else if (json instanceof JSONArray) { // array

                                JSONArray jsonArray = new JSONArray(response);
                                // The page counter advances only on array responses. For example,
                                // page 1 returning 12 reports sets pag to 2 and loadmore to true;
                                // a later empty array sets loadmore false and stops scroll paging.
                                pag = pag + 1;

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    LostFoundReport report = new LostFoundReport();

                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    report.setReportID(obj.getString("id"));
                                    report.setLast_seen_at(obj.getString("last_seen_at"));
                                    // Each report needs id, last_seen_at and dog.thumbnail. A
                                    // missing key throws and ends the loop, keeping the reports
                                    // added so far.
                                    report.setDog_thumbnail(obj.getJSONObject("dog").getString("thumbnail"));

                                    dogs.add(report);

                                }

                                if (jsonArray.length() == 0) {
                                    loadmore = false;
                                } else {
                                    loadmore = true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The first results switch the map to the match grid, and later pages
                        // leave the grid showing. No results skip straight to the form.
                        if (dogs.size() > 0 && viewMatch.getVisibility() == View.GONE) {
                            viewMap.setVisibility(View.GONE);
                            viewMatch.setVisibility(View.VISIBLE);

                        } else if (dogs.size() == 0) {
                            viewMap.setVisibility(View.GONE);
                            scrollAddDog.setVisibility(View.VISIBLE);
                        }

                        pbLoading.setVisibility(View.INVISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                pbLoading.setVisibility(View.INVISIBLE);

            }
        }

        );

        // Add the request to the RequestQueue.
        request.setRetryPolicy(new DefaultRetryPolicy((int) java.util.concurrent.TimeUnit.SECONDS.toMillis(5), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy gives a 5 second timeout and no retries. Queueing under TAG_VOLLEY lets
        // these requests be cancelled by that tag.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, TAG_VOLLEY);

    }

    /**
     * Posts the report as a multipart form from a background thread. Then, on the UI thread, it
     * either finishes the activity or restores the save button.
     */
    private class CreateAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {

            String url = global.urlhost + "/calvavex/lost_found_reports.json";

            String responseString = "";

            try {

                // The Apache client blocks while it sends, which is allowed here because
                // doInBackground runs off the main thread.
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(URI.create(url));

                ContentType.create("text/plain", "UTF-8");

                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                Calendar cal = Calendar.getInstance();

                // The date comes from the picker and the time of day from now, so picking a day
                // keeps the current hour and minute.
                cal.set(Calendar.YEAR, datePicker.getDatePicker().getYear());
                cal.set(Calendar.MONTH, datePicker.getDatePicker().getMonth());
                cal.set(Calendar.DAY_OF_MONTH, datePicker.getDatePicker().getDayOfMonth());

                SimpleDateFormat fmtOut = new SimpleDateFormat("MMM dd, yyy h:mm a zz");
                String found_at = fmtOut.format(cal.getTime());

                // Field names nest attributes in brackets, for example the dog's name under
                // lost_found_report[dog_attributes[name]].
                multipartEntityBuilder.addTextBody("myId", global.myId);
                multipartEntityBuilder.addTextBody("myToken", global.myToken);
                multipartEntityBuilder.addTextBody("lost_found_report[dog_attributes[name]]", editName.getText().toString());
                multipartEntityBuilder.addTextBody("lost_found_report[dog_attributes[breed]]", editBreed.getText().toString());
                multipartEntityBuilder.addTextBody("lost_found_report[dog_attributes[gender]]", selected_gender);
                multipartEntityBuilder.addTextBody("lost_found_report[found_at]", found_at);
                multipartEntityBuilder.addTextBody("lost_found_report[message]", editMessage.getText().toString());
                multipartEntityBuilder.addTextBody("lost_found_report[contact_attributes[email]]", editEmail.getText().toString());
                multipartEntityBuilder.addTextBody("lost_found_report[contact_attributes[phone]]", editPhone.getText().toString());
                multipartEntityBuilder.addTextBody("lost_found_report[contact_attributes[country]]", selected_country);
                multipartEntityBuilder.addTextBody("lost_found_report[contact_attributes[display_address]]", editLastSeen.getText().toString());
                multipartEntityBuilder.addTextBody("lost_found_report[contact_attributes[latitude]]", selected_latitude);
                multipartEntityBuilder.addTextBody("lost_found_report[contact_attributes[longitude]]", selected_longitude);


                // Always set at this point, since addToFound refuses to start without a photo.
                if (mCurrentPhotoPath != null) {
                    vDebug("PATH: " + mCurrentPhotoPath);

                    // Decoded with a 400 by 400 size request and re-encoded as JPEG at quality 90.
                    // It is sent under the thumbnail attribute with the file name "photo".
                    Bitmap bitm = global.decodeBitmapFromFile(mCurrentPhotoPath, 400, 400);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitm.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                    multipartEntityBuilder.addBinaryBody("lost_found_report[dog_attributes[thumbnail_attributes[file]]]", stream.toByteArray(), ContentType.create("image/jpeg"), "photo");
                }

                httpPost.setEntity(multipartEntityBuilder.build());

                // Blocks until the server replies, and the body text becomes the result. Any
                // exception leaves it as the empty string.
                responseString = EntityUtils.toString(httpClient.execute(httpPost).getEntity());

            } catch (Exception e) {
                if (dialog.isShowing()) dialog.dismiss();
                e.printStackTrace();
            }

            return responseString;
        }

        /**
         * Runs on the UI thread. An empty result from a failed request makes nextValue throw, so
         * the catch shows the retry toast and re-enables saving.
         */
        @Override
        protected void onPostExecute(String result) {

            Log.v("addtofound", result);

            if (dialog.isShowing()) dialog.dismiss();

            if (result != null) {

                try {
                    Object json = new JSONTokener(result).nextValue();

                    if (json instanceof JSONObject) {

                        JSONObject jsonObject = new JSONObject(result);
                        // A JSON object with an errors key is a rejection: its message is shown
                        // and saving is re-enabled. Any other valid JSON counts as success and
                        // closes the screen.
                        if (jsonObject.has("errors")) {
                            String message = jsonObject.getString("errors");
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            saved = false;
                            btnSave.setEnabled(true);
                            return;
                        }

                    }

                    finish();


                } catch (JSONException e) {
                    saved = false;
                    btnSave.setEnabled(true);
                    e.printStackTrace();
                    printToast("Upload failed, please try again");
                }

            }
        }

    }

    /**
     * Runs the last checks before upload, in this order: position fallback, gender, message, then
     * photo. If they pass, it shows a modal progress dialog, disables saving to block a second
     * submit and starts the upload task, which dismisses the dialog later.
     */
    private void addToFound() {

        if (selected_latitude.equals("")) {
            selected_latitude = global.userlat;
            selected_longitude = global.userlon;
        }

        if (editGender.getText().toString().isEmpty()) {
            editGender.setError(getString(R.string.fill_error));
            return;
        }

        if (editMessage.getText().toString().isEmpty()) {
            editMessage.setError(getString(R.string.fill_error));
            return;
        }

        if (mCurrentPhotoPath == null) {
            String messageString = getString(R.string.dog_add_message_photo);

            Toast toast = Toast.makeText(mContext, messageString, Toast.LENGTH_LONG);
            toast.show();

            return;
        }

        dialog = ProgressDialog.show(mContext, "Uploading",
                "Please wait...", true);
        // The dialog cannot be cancelled by touching outside it.
        dialog.setCanceledOnTouchOutside(false);

        try {

            saved = true;
            btnSave.setEnabled(false);

            new CreateAsyncTask().execute();

        } catch (Exception e) {
            saved = false;
            btnSave.setEnabled(true);
            e.printStackTrace();
        }
    }

    // shows a short toast
    private void printToast(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }

    // DateListener
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        // The month arrives zero-based, hence the +1. Focus then moves on so the date field can
        // reopen the picker later.
        public void onDateSet(DatePicker view, int year, int month, int day) {

            editFoundAt.setText(day + "-" + (month + 1) + "-" + year);
            editMessage.requestFocus();
        }
    };

    /**
     * Sets up the map only when fine or coarse location is granted; otherwise no address is filled
     * from here. Camera moves start locationChangeDetector, and a GPS fix centres the map at zoom
     * 12 and tilt 0.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);

            // settings
            map.getUiSettings().setAllGesturesEnabled(true);
            map.getUiSettings().setCompassEnabled(true);

            // Camera target read before any animation starts; the first address lookup below uses
            // it.
            final double lat = map.getCameraPosition().target.latitude;
            final double lon = map.getCameraPosition().target.longitude;

            // Each camera move starts a polling chain that geocodes until the camera stops
            // changing.
            map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int reason) {
                    locationChangeDetector();
                }
            });


            try {

                if (global.gps.canGetLocation()) {

                    double latitude = global.gps.getLatitude();
                    double longitude = global.gps.getLongitude();
                    LatLng latLng = new LatLng(latitude, longitude);
                    // Bearing 0 keeps north up; ZOOM_MAP and TILT_MAP are shared statics.
                    CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, ZOOM_MAP, TILT_MAP, 0));
                    // Animate view to zoom camera
                    map.animateCamera(update);


                    List<Address> addresses = new ArrayList<Address>();

                    /*------- To get city name from coordinates -------- */
                    Geocoder gcd = new Geocoder(mContext);

                    // Records the current camera target as the last geocoded point; the detector
                    // started below compares later targets against it.
                    previousLocation.setLatitude(map.getCameraPosition().target.latitude);
                    previousLocation.setLongitude(map.getCameraPosition().target.longitude);

                    try {
                        // Synchronous lookup on the main thread for one result. An IOException
                        // leaves the list empty, so no field is filled.
                        addresses = gcd.getFromLocation(lat, lon, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (addresses.size() > 0) {
                        Log.e("AddressLine", "" + addresses.get(0).getAddressLine(0));

                        // Fills the form field and the map's address box, and stores the country
                        // and coordinates that getMatch and the upload use.
                        selected_country = addresses.get(0).getCountryName();
                        editLastSeen.setText(addresses.get(0).getAddressLine(0));
                        editAddress.setText(addresses.get(0).getAddressLine(0));

                        LatLng latLnng = map.getCameraPosition().target;

                        selected_longitude = String.valueOf(latLnng.longitude);
                        selected_latitude = String.valueOf(latLnng.latitude);

                    }

                    locationChangeDetector();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Checks the camera target once a second. When both latitude and longitude differ from the
     * last geocoded point, it stores the new point, starts a background lookup and schedules
     * another check; otherwise the chain ends. While the camera keeps moving, each new spot gets
     * geocoded.
     */
    private void locationChangeDetector() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                final double newLat = map.getCameraPosition().target.latitude;
                final double newLon = map.getCameraPosition().target.longitude;

                Location newLocation = new Location("newLocationn");
                newLocation.setLatitude(newLat);
                newLocation.setLongitude(newLon);

                newLocation.distanceTo(previousLocation);


                if ((previousLocation.getLatitude() != newLat && previousLocation.getLongitude() != newLon)) {

                    Log.e("Geocoder", "called");

                    previousLocation.setLatitude(newLat);
                    previousLocation.setLongitude(newLon);

                    // The lookup may wait on the network, so it runs off the main thread. Its
                    // answer fills the fields on the main thread, unless the map has moved on.
                    final Geocoder gcd = new Geocoder(mContext);

                    new Thread(() -> {
                        try {
                            final List<Address> addresses = gcd.getFromLocation(newLat, newLon, 1);
                            runOnUiThread(() -> {
                                // The coordinate check drops a late answer once the detector has
                                // recorded a newer point.
                                if (addresses.size() > 0 && previousLocation.getLatitude() == newLat && previousLocation.getLongitude() == newLon) {
                                    Log.e("AddressLine", "" + addresses.get(0).getAddressLine(0));
                                    selected_country = addresses.get(0).getCountryName();
                                    selected_latitude = String.valueOf(newLat);
                                    selected_longitude = String.valueOf(newLon);
                                    editLastSeen.setText(addresses.get(0).getAddressLine(0));
                                    editAddress.setText(addresses.get(0).getAddressLine(0));
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }).start();


                    // Schedules the next check one second later.
                    locationChangeDetector();

                } else {
                    // Nothing changed, so no further check is scheduled; the next camera move
                    // starts a new chain.
                    Log.e("Geocoder", "Not called");


                }

            }
        }, 1000);
    }

    /**
     * Shows the Play services error dialog when the services check does not return SUCCESS, then
     * resumes the GPS updates that onPause stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {

            int errorcode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            if (errorcode != ConnectionResult.SUCCESS) {
                GooglePlayServicesUtil.getErrorDialog(errorcode, BWlostFoundWhosFoundAddActivity.this, RQS_GooglePlayServices).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (global.gps != null) {
                global.gps.getLocation();
            } else global.gps = new GPSTracker(BWlostFoundWhosFoundAddActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops GPS updates while the screen is in the background; onResume starts them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (global.gps != null) {
                global.gps.stopUsingGPS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
