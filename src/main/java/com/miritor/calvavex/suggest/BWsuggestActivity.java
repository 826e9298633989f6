/*
 * Collects a suggestion for a new place and posts it to the server. The suggestion holds a
 * category picked from a paged server list, a name, an address filled in on the SuggestLocation
 * screen, optional contact details and an optional photo. The photo is uploaded in the background
 * in two stages: a Volley POST returns signed form fields, then a Retrofit multipart upload
 * returns a key that later goes into the suggestion body. State shared with other screens lives in
 * static fields of global: the chosen category name and id, the upload key, the uploaded photo
 * path, the upload flag and the retry count; clearData resets them on back and cancel. While an
 * upload runs, the save and photo buttons are made unclickable, and the upload callbacks make them
 * clickable again.
 */
package com.miritor.calvavex.suggest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.App;
import com.miritor.calvavex.BWmainMenuActivity;
import com.miritor.calvavex.R;
import com.miritor.camera.AlbumStorageDirFactory;
import com.miritor.camera.BaseAlbumDirFactory;
import com.miritor.camera.FroyoAlbumDirFactory;
import com.miritor.network.core.NetworkService;
import com.miritor.petlog.SuggestLocation;
import com.miritor.utility.ImageFilePath;
import com.miritor.utility.SquareImageButton;
import com.miritor.utility.SuggestAlertDialog;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class BWsuggestActivity extends FragmentActivity {
    /**
     * Fragment manager used to show the error and result dialogs; activity and mContext both alias
     * this instance for use inside lambdas and helper calls.
     */
    FragmentManager fm = getSupportFragmentManager();
    Activity activity = this;
    Context mContext = this;

    private LinearLayout viewCategory, viewAddress;
    /**
     * Display labels for the category spinner, appended in the same order as the sorted category
     * list so that a spinner position indexes straight into that list.
     */
    final List<String> speciesTranslateList = new ArrayList<>();
    /**
     * Page number of the category list to fetch next; starts at 1, is raised by the category
     * dialog's pagination callback and is set back to 1 by its pageClear callback.
     */
    public int currentPage = 1;
    Boolean saved = false;
    private ScrollView scrollView;
    private ToggleButton tbSaveHistory;
    private SquareImageButton backBtn;
    private Button cancelBtn;
    private ImageView mImageView;
    private TextView tvDescription;
    /**
     * Read from the "isFirst" extra and only handed on to SuggestLocation; the spinner's
     * first-selection logic uses global.isFirst instead.
     */
    private boolean isFirst = true;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Path of the photo currently in the form. It is set by createTempImageFile for camera shots,
     * from ImageFilePath for gallery picks, or restored from global.uploadedPhotoPath, and getXml
     * opens it as a File during upload.
     */
    private String mCurrentPhotoPath;
    private Spinner spSpecies;
    /**
     * ACTION_TAKE_PHOTO_CAMERA doubles as the startActivityForResult request code for the camera;
     * a result for ACTION_EMAIL finishes the activity.
     */
    private static final int ACTION_TAKE_PHOTO_CAMERA = 1;
    private static final int ACTION_EMAIL = 99;

    String TAG_VOLLEY = "add";
    String TAG_PHOTO = "photo";

    ImageLoader mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
    private String photoPath;

    /**
     * Camera output file; onSaveInstanceState keeps its path across recreation so onActivityResult
     * can still read it after the camera returns.
     */
    File tempProfileImageFile;
    ProgressDialog dialog;
    private static final int REQUEST_PHOTO_LIBRARY = 111;
    private static final int REQUEST_CAMERA = 112;
    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * True on API 19 and later, where the gallery is opened with ACTION_OPEN_DOCUMENT so that a
     * persistable read grant can be taken.
     */
    final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    private static final String TAG = "Calvavex";
    private String name;
    private String category;
    private String description;
    private String address;
    private String contactEmail;
    private String phone;
    private boolean requestToManage;
    private String postalCode;
    private String countryName;
    /**
     * Coordinates, postal code and country arrive as strings in the extras and are sent as
     * strings, with empty strings when absent.
     */
    private String  latitudeResult;
    private String  longitudeResult;
    /**
     * Key of the uploaded photo, set from the upload response; the same value goes into
     * global.uploadFileKey, which getBody reads.
     */
    private String fileKey;
    private String activityTypeId;
    private String activityTypeName;
    private boolean isGPSEnabled;

    Button btnSave;
    private TextView editCategory;
    private EditText editName;
    private EditText editAddress;
    private EditText editContactEmail;
    private EditText editPhone;
    private EditText editDescription;


    /**
     * Chosen in onCreate by API level.
     */
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

    /**
     * Gate that allows only one category page request in flight; it is cleared before sending and
     * set again by both the success and the error listener.
     */
    private boolean isCategoryRequest = true;
    /**
     * Starts as an empty instance so the address touch listener can call getKey before any upload;
     * each upload response body replaces it.
     */
    private XmlModel xmlModel;
    /**
     * URI of the chosen photo: either the FileProvider URI handed to the camera or the one the
     * picker returned. getXml asks the content resolver for its MIME type.
     */
    private Uri chosenImageUri;
    private Thread uploadImage;
    /**
     * Gallery request codes, also used as action codes in dispatchTakePictureIntent and matched in
     * onActivityResult.
     */
    protected static final int GALLERY_KITKAT_INTENT_CALLED = 3;
    protected static final int GALLERY_INTENT_CALLED = 4;
    private boolean mIsGallery;

    /**
     * Fills the form with the values passed in the intent extras.
     */
    private void getBundle(){
        // Must run after onCreate has looked up the views, because it writes the extras straight
        // into the edit fields and the toggle.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFirst = extras.getBoolean("isFirst");
            photoPath = extras.getString("photoPath");
            name = extras.getString("name");
            activityTypeId = extras.getString("activity_type_id");
            activityTypeName = extras.getString("activity_type_name");
            description = extras.getString("details");
            requestToManage = extras.getBoolean("request_to_manage");
            phone = extras.getString("phone");
            contactEmail = extras.getString("email");
            address = extras.getString("address");
            countryName = extras.getString("countryName");
            postalCode = extras.getString("postalCode");
            latitudeResult = extras.getString("latitude");
            longitudeResult = extras.getString("longitude");
            fileKey = extras.getString("file_key");

            if (address != null) {
                editAddress.setText(address);
            }
            if (activityTypeName != null) {
                editCategory.setText(activityTypeName);
            }
            if (category != null) {
                editCategory.setText(category);
            }
            if (name != null) {
                editName.setText(name);
            }
            if (contactEmail != null) {
                editContactEmail.setText(contactEmail);
            }
            if (phone != null) {
                editPhone.setText(phone);
            }
            if (description != null) {
                editDescription.setText(description);
            }
            // Runs before onCreate attaches the change listener, so restoring the checked state
            // here fires no callback; requestToManage was already read from the extras.
            tbSaveHistory.setChecked(requestToManage);
        }

    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_suggest_activity);
        // Restores the camera temp file and the chosen URI saved by onSaveInstanceState, so a
        // photo result delivered after recreation still finds its file.
        if (savedInstanceState != null) {
            String tempPath = savedInstanceState.getString("tempProfileImageFile");
            if (tempPath != null) tempProfileImageFile = new File(tempPath);
            chosenImageUri = savedInstanceState.getParcelable("chosenImageUri");
        }

        global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(),
                global.FONT_MULI, true);
        // Screen width in pixels, stored in global and used below to size the title bar and the
        // button row.
        global.wid = getResources().getDisplayMetrics().widthPixels;

        LinearLayout titleBar = findViewById(R.id.title_bar);
        // The height follows the screen width: on a 1080 px wide screen, 1080*5/32 = 168 px after
        // integer division.
        titleBar.getLayoutParams().height = global.wid*5/32;

        viewCategory = findViewById(R.id.viewCategory);
        editCategory = findViewById(R.id.editСategory);
        editName = findViewById(R.id.editName);
        editAddress = findViewById(R.id.editAddress);
        editContactEmail = findViewById(R.id.editContactEmail);
        editPhone = findViewById(R.id.editPhone);
        editDescription = findViewById(R.id.editDescription);
        tbSaveHistory = findViewById(R.id.tbSaveHistory);
        backBtn = findViewById(R.id.backButton);
        cancelBtn = findViewById(R.id.btnCancel);
        tvDescription = findViewById(R.id.tv_description);
        spSpecies = findViewById(R.id.sp_category);
        scrollView = findViewById(R.id.scrollAddDog);
        xmlModel = new XmlModel();

        viewAddress = findViewById(R.id.viewAddress);

        //get Bundle
        getBundle();

        // Back and cancel both clear the shared state and then call onBackPressed, which clears it
        // again; clearData only assigns fixed values, so the second run changes nothing.
        backBtn.setOnClickListener(v -> {
            clearData();
            BWsuggestActivity.this.onBackPressed();
        });

        cancelBtn.setOnClickListener(v -> {
            clearData();
            onBackPressed();
        });

        tbSaveHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Mirrors the toggle into requestToManage, which getBody sends as
                // request_to_manage.
                if(b == true) {
                    requestToManage = true;
                }
                else {
                    requestToManage = false;
                }

            }
        });


        //show category passed from the previous screen
        if (activityTypeName != null) {
            editCategory.setText(activityTypeName);
        }

        // Tapping the name field clears any error marker shown on it.
        editName.setOnClickListener(v -> editName.setError(null));

        // Starts SuggestLocation on ACTION_DOWN only, so one touch opens one screen instead of one
        // per move or up event. The current form values, the chosen category and the last upload
        // key (or an empty string) go along as extras. Returning false leaves the event
        // unconsumed.
        editAddress.setOnTouchListener((arg0, arg1) -> {
            if (arg1.getAction() == MotionEvent.ACTION_DOWN)
            startActivity(new Intent(BWsuggestActivity.this, SuggestLocation.class)
                    .putExtra("isYellowClicked", false)
                    .putExtra("isFirst",isFirst)
                    .putExtra("photoPath", mCurrentPhotoPath)
                    .putExtra("name", editName.getText().toString())
                    .putExtra("activity_type_name", categoryName)
                    .putExtra("activity_type_id", categoryId)
                    .putExtra("details", editDescription.getText().toString())
                    .putExtra("request_to_manage", requestToManage)
                    .putExtra("phone", editPhone.getText().toString())
                    .putExtra("email", editContactEmail.getText().toString())
                    .putExtra("address", editAddress.getText().toString())
                    .putExtra("country", countryName)
                    .putExtra("postal_code", postalCode)
                    .putExtra("latitude", latitudeResult)
                    .putExtra("longitude", longitudeResult)
                    .putExtra("file_key", xmlModel.getKey()!= null? xmlModel.getKey():""));


            return false;
        });

        // Fetches the first category page. The spinner and the category tap handler are only wired
        // once that page arrives in initSpecies.
        addCategories();

        // Clears the category error marker on touch and returns false, so the click listener set
        // in initSpecies still receives the tap.
        editCategory.setOnTouchListener((v, event) -> {
            editCategory.setError(null);

            return false;
        });

        // Opens the help article in whatever app handles ACTION_VIEW for the web address.
        tvDescription.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://www.petworld.example/en/help_articles/how-to-suggest-and-mark-a-territory"));
            startActivity(browserIntent);
        });

        // Picks the album directory factory by API level; FROYO is API 8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        } else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }

        mImageView = (ImageButton) findViewById(R.id.btnAddPhoto);
        mImageView.setOnClickListener(view -> showPhotoDialog());

            // The button row is sized from the screen width: at 1080 px it is 1080*26/32 = 877 px
            // wide and 1080*3.5/32 = 118.125, cut to 118 px, high.
            LinearLayout viewButton = findViewById(R.id.viewButton);
            viewButton.getLayoutParams().width = global.wid*26/32;
            viewButton.getLayoutParams().height = (int) ((double) global.wid*3.5/32);

        // Shows a photo uploaded on an earlier visit, kept in global.uploadedPhotoPath, and makes
        // it the current photo, so the form keeps it without a new pick.
        if(global.uploadedPhotoPath != null && !TextUtils.isEmpty(global.uploadedPhotoPath)) {
            Bitmap bitmap =  global.decodeBitmapFromFile(global.uploadedPhotoPath, 169, 169);
            mImageView.setImageBitmap(bitmap);
            mImageView.setBackgroundColor(Color.TRANSPARENT);
            mCurrentPhotoPath = global.uploadedPhotoPath;
        }
        btnSave = findViewById(R.id.btnSave);
            // Category, name and address are required. "-" is the placeholder category set by
            // initSpecies and clearData, so it counts as missing. Any missing field shows the same
            // error dialog.
            btnSave.setOnClickListener(v -> {
                if (editCategory.getText() == null || editCategory.getText().toString().equals("-")) {
                    showErrorDialog();
                } else if (editName.getText() == null || editName.getText().toString().equals("")) {
                    showErrorDialog();
                } else if (editAddress.getText() == null || editAddress.getText().toString().equals("")) {
                    showErrorDialog();
                } else {
                    // Optional fields default to empty strings.
                    if (contactEmail == null) contactEmail = "";
                    if (phone == null) phone = "";
                    if (description == null) description = "";
                    global.hideKeyboard(activity);
                try {
                    // The progress dialog stays up until one of submitInfo's two listeners hides
                    // it.
                    com.miritor.utility.ProgressDialog.defaultHandler().showProgressDialog(this);
                    String[] TO = {getString(R.string.sp_email)};
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.df_suggest));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

                    // getBody builds the body when Volley sends the request, so it uses the field
                    // values and the global category and file key as they are at that moment.
                    submitInfo(fileKey);
                } catch (Throwable t) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                    builder1.setTitle(t.toString());
                    builder1.setNegativeButton(getText(R.string.btn_cancel),
                            (dialog, which) -> {
                            });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                    Toast.makeText(mContext, t.toString(), Toast.LENGTH_LONG).show();

                }

                }
            });



        // Touching the scroll area hides the keyboard and takes focus from the text fields;
        // returning false lets the scroll view still scroll.
        scrollView.setOnTouchListener((v, event) -> {
            global.hideKeyboard(activity);
            editName.clearFocus();
            editContactEmail.clearFocus();
            editPhone.clearFocus();
            editDescription.clearFocus();

            return false;
        });

    }
    /**
     * One generic message covers every missing required field.
     */
    private void showErrorDialog() {
        new ErorDialog(R.string.sp_error, () -> {
        }).show(fm, "Suggest");
    }

    /**
     * Puts the shared global state back to its starting values: no upload in progress, retry count
     * 0, no photo path or file key, category id "0" with the "-" placeholder, and isFirst true so
     * the next form's spinner takes its first selection again. It also makes both buttons
     * clickable.
     */
    private void clearData(){
        global.isStartUploadImage = false;
        global.countRequestImageUpload = 0;
        btnSave.setClickable(true);
        mImageView.setClickable(true);
        global.uploadedPhotoPath = "";
        global.uploadFileKey = null;
        global.activityTypeId = "0";
        global.activityTypeName = "-";
        global.isFirst = true;
    }
    /**
     * Item 0 is the camera and item 1 the gallery. When the permission check fails, the system
     * request is issued and the choice resumes from onRequestPermissionsResult. The dialog can't
     * be cancelled by back or by an outside touch, only by an item or by Cancel.
     */
    private void showPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        CharSequence[] items = {getText(R.string.str_fromcamera).toString(), getText(R.string.str_fromgallery).toString()};
        builder.setTitle("")
                .setItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0: {
                            if (permissionCamera()) {
                                mIsGallery = false;
                                dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
                            }
                            break;
                        }
                        case 1: {

                            if (permissionPhoto()) {
                                mIsGallery = true;
                                // Below API 19 the gallery opens with ACTION_GET_CONTENT, from 19
                                // on with ACTION_OPEN_DOCUMENT.
                                if (!isKitKat) {
                                    dispatchTakePictureIntent(GALLERY_INTENT_CALLED);
                                } else  {
                                    dispatchTakePictureIntent(GALLERY_KITKAT_INTENT_CALLED);
                                }
                            }
                            break;
                        }
                    }
                });
        builder.setNegativeButton(getText(R.string.btn_cancel),
                (dialog, which) -> {
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * From API 23, CAMERA and WRITE_EXTERNAL_STORAGE must both be granted. If either is missing,
     * both are requested under REQUEST_CAMERA and false is returned, so the caller waits for the
     * result callback instead of launching.
     */
    private boolean permissionCamera() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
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
     * Works on the window's soft input mode; the keyboard hiding elsewhere in this activity goes
     * through global.hideKeyboard instead.
     */
    public void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After returning to this screen, save is re-enabled only when an upload round has run and
        // has ended; the photo button is locked exactly while global.isStartUploadImage is set.
        if (!global.isStartUploadImage && global.countRequestImageUpload > 0) {
            btnSave.setClickable(true);
            mImageView.setClickable(true);
        }

        if (global.isStartUploadImage) mImageView.setClickable(false); else mImageView.setClickable(true);
    }

    /**
     * Callbacks that CategoryDialog makes into this activity: getName for a picked item,
     * isPagination to ask for the next page, and pageClear to start paging from page 1 again.
     */
    interface CategoryNameInterface{
        void getName(String name, String id);
        void isPagination(boolean isPagination);
        void pageClear();
    }

    /**
     * Last chosen category, sent to SuggestLocation as extras; the request body uses the global
     * copies.
     */
    String categoryName;
    String categoryId;
    /**
     * The open category dialog; later pages are appended to it with setItems.
     */
    CategoryDialog categoryDialog;


    /**
     * Runs only when global.canAccess allows it and no category request is pending. Page 1, or any
     * page when no dialog exists yet, goes to initSpecies; later pages go to the open dialog.
     * Parse errors are only logged and network errors show a retry toast; both paths reopen the
     * gate.
     */
    public void addCategories() {
        if (global.canAccess(mContext, this, fm)) {
            if (isCategoryRequest) {
                isCategoryRequest = false;
                // Example: with currentPage 2 and language "en", the path ends in
                // /en/api/v2/activity_types?page[number]=2&page[size]=30.
                String url = global.urlhost + "/" + global.userlanguage + "/api/v2/activity_types?page[number]=" + currentPage + "&page[size]=30";
                StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
                    isCategoryRequest = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray data = jsonObject.getJSONArray("data");

                    List<CategoryModel> categoryModelList = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        // Each item's id comes from "id" and its label from attributes.name, as in
                        // a JSON:API document.
                        JSONObject jsonOb = (JSONObject) data.get(i);
                        String categoryId = jsonOb.getString("id");

                        JSONObject attributes = jsonOb.getJSONObject("attributes");
                        String categoryName = attributes.getString("name");

                        categoryModelList.add(new CategoryModel(categoryId, categoryName));
                    }
                    if (currentPage > 1 && categoryDialog != null) categoryDialog.setItems(categoryModelList); else initSpecies(categoryModelList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                isCategoryRequest = true;
                String toastText = getString(R.string.error_retry);
                Toast.makeText(mContext, toastText, Toast.LENGTH_LONG).show();
            }) {
            // Same headers as the other requests here: login and token from global, and
            // application/vnd.api+json for both content and accept.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type", "application/vnd.api+json");
                headers.put("Accept", "application/vnd.api+json");
                return headers;
            }
        };


                // Timeout and retry count come from global, with Volley's default backoff
                // multiplier; the TAG_VOLLEY tag groups these requests in the queue.
                request.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                        global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, TAG_VOLLEY);
            }
        }
    }

    /**
     *
     * @param categoryModelList - Category list.
     * @return - List sorted alphabetically.
     */
    private List<CategoryModel> sortByName(List<CategoryModel> categoryModelList) {
        // Sorts in place and returns the same list object. Null models and null or empty names
        // compare as "", and String.compareTo orders by UTF-16 code, so uppercase comes before
        // lowercase: "Zoo" sorts ahead of "park".
        Collections.sort(categoryModelList, (m1, m2) -> {
            String v1 = "";
            String v2 = "";
            if (m1 != null) {
                v1 = m1.getName();
            }
            if (m2 != null) {
                v2 = m2.getName();
            }

            if (TextUtils.isEmpty(v1)) {
                v1 = "";
            }

            if (TextUtils.isEmpty(v2)) {
                v2 = "";
            }

            return v1.compareTo(v2);
        });
        return categoryModelList;
    }

    /**
     * The "-" placeholder with id "0" is inserted at index 0 before sorting. "-" (code 45) sorts
     * ahead of any name that starts with a letter or digit, so it normally stays first. Example:
     * Park and Beach plus "-" become "-", Beach, Park.
     */
    private void initSpecies(final List<CategoryModel> categoryModelList) {

        final CategoryModel objectAll = new CategoryModel("0", "-");
        categoryModelList.add(0, objectAll);
        List<CategoryModel> categoryModels = sortByName(categoryModelList);
        final boolean[] isFirst = {true};
        // categoryModels and categoryModelList are the same sorted list, so labels and spinner
        // positions line up with the models used in the listeners below. Labels are appended to
        // the field list; earlier ones are kept.
        for (int i = 0; i < categoryModels.size(); ++i) {
            speciesTranslateList.add(categoryModelList.get(i).getName());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, speciesTranslateList);
        spSpecies.setAdapter(dataAdapter);



        // The spinner reports its initial selection once the adapter is set. On a fresh form
        // (global.isFirst), that selection sets the category and clears the flag. Otherwise the
        // field shows the global category name, so a choice made before leaving for another screen
        // reappears.
        spSpecies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (global.isFirst) {
                    categoryName = categoryModelList.get(position).getName();
                    categoryId = categoryModelList.get(position).getId();
                    editCategory.setText(categoryName);
                    global.isFirst = false;
                } else {
                    editCategory.setText(global.activityTypeName);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Tapping the category opens a dialog over every model except the placeholder at index 0.
        editCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryDialog = CategoryDialog.create(mContext, categoryModelList.subList(1, categoryModelList.size()), new CategoryNameInterface() {
                    // Writes the pick to the local fields, the text field and the globals.
                    public void getName(String name, String id) {
                        categoryName = name;
                        categoryId = id;
                        editCategory.setText(name);
                        global.activityTypeName = name;
                        global.activityTypeId = id;
                    }

                    // Loads the next page only when the dialog asks and no page request is
                    // pending; from currentPage 2 on, the results land in categoryDialog.setItems.
                    public void isPagination(boolean isPagination) {
                        if (isPagination && isCategoryRequest) {
                            currentPage++;
                            addCategories();
                        }
                    }

                    // Only resets the counter; the next isPagination then raises it to 2 and
                    // fetches page 2.
                    public void pageClear() {
                        currentPage = 1;
                    }
                });
                categoryDialog.showDialog();
                isFirst[0] = false;
                // The dialog, and after this first click the swapped spinner listener, write every
                // selection to both the text field and the global category, which is what getBody
                // sends.
                if (!global.isFirst) {
                    spSpecies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                            // Position 0 here is the "-" placeholder, which sets the category id
                            // back to "0".
                            categoryName = categoryModelList.get(i).getName();
                            categoryId = categoryModelList.get(i).getId();
                            editCategory.setText(categoryName);
                            global.activityTypeName = categoryName;
                            global.activityTypeId = categoryId;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }
        });
    }
    /**
     * Linear scan returning the name whose id equals categoryID. With repeated ids the last match
     * wins, and "" comes back when nothing matches.
     */
    private String getDefultCategory(List<CategoryModel> categoryModelList, String
            categoryID) {
        String defult = "";
        for (CategoryModel itemID : categoryModelList) {
            if(itemID.getId().equals(categoryID)) {
                defult = itemID.getName();
            }
        }
        return defult;
    }




    /**
     * Doesn't call super, so instead of finishing this activity it clears the shared state and
     * starts the main menu activity.
     */
    @Override
    public void onBackPressed() {
        clearData();
        startActivity(new Intent(BWsuggestActivity.this, BWmainMenuActivity.class));
    }

    /**
     * Posts the suggestion as a JSON:API document. On success the server's meta.detail text is
     * shown in a SuggestAlertDialog whose second callback goes back to the main menu. On failure
     * the first errors[].detail is shown the same way, or an empty message when there is no
     * readable body.
     */
    private void submitInfo(String fileKey) {
        Log.e("Selected Language", "========="+ global.userlanguage);
        String url = global.urlhost + "/" + global.userlanguage + "/api/v2/activity_suggestions";
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {

        try {

            com.miritor.utility.ProgressDialog.defaultHandler().hideProgressDialog();

            JSONObject jsonObject = new JSONObject(response);
            JSONObject meta = jsonObject.getJSONObject("meta");
            String toastText = meta.getString("detail");

            SuggestAlertDialog suggestAlertDialog = new SuggestAlertDialog(toastText, () -> {
            }, () -> {
                BWsuggestActivity.this.onBackPressed();
            });
            suggestAlertDialog.show(fm, "MyPack");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    com.miritor.utility.ProgressDialog.defaultHandler().hideProgressDialog();
                    String responseBody = "";
                    String errorDetail = "";
                    JSONObject jsonObject;
                    try {
                        // no response body when the request failed without reaching the server
                        if (error.networkResponse != null) {
                            // Volley hands over raw bytes, which are decoded as UTF-8 before
                            // parsing.
                            responseBody = new String(error.networkResponse.data, "utf-8");
                            jsonObject = new JSONObject(responseBody);
                            JSONArray errors = jsonObject.getJSONArray("errors");
                            JSONObject jsonObj = errors.getJSONObject(0);
                            errorDetail = jsonObj.getString("detail");
                        }
                    } catch (JSONException e) {
                        //Ignore a malformed json response
                    } catch (UnsupportedEncodingException e1) {
                    }

                    SuggestAlertDialog suggestAlertDialog = new SuggestAlertDialog(errorDetail, () -> {

                }, () -> {
                        BWsuggestActivity.this.onBackPressed();
                    });
                    suggestAlertDialog.show(fm, "MyPack");
        }
    }) {
        @Override
        public byte[] getBody() throws AuthFailureError {
            // Example output: {"data":{"type":"activity_suggestions","attributes":{"name":"Dog
            // park","activity_type_id":12,...,"file_key":null}}}. A JSONException leaves
            // requestBody as "", so an empty body is sent.
            String requestBody = "";
            try {
                JSONObject json = new JSONObject();

                JSONObject data = new JSONObject();
                JSONObject json_category_description = new JSONObject();
                    json_category_description.put("name", editName.getText());
                    // The global id string is parsed to a long, so "12" goes out as the number 12;
                    // the placeholder gives 0.
                    json_category_description.put("activity_type_id", Long.valueOf(global.activityTypeId));
                    json_category_description.put("details", editDescription.getText());
                    json_category_description.put("request_to_manage", requestToManage);
                    json_category_description.put("phone", editPhone.getText());
                    json_category_description.put("email", editContactEmail.getText());
                    json_category_description.put("address", editAddress.getText());
                    json_category_description.put("country", countryName != null ? countryName: "");
                    json_category_description.put("postal_code", postalCode != null ? postalCode: "");
                    json_category_description.put("latitude", latitudeResult != null ? latitudeResult: "");
                    json_category_description.put("longitude", longitudeResult != null ? longitudeResult: "");
                    // A missing or empty upload key is sent as JSON null, so a suggestion without
                    // a photo still carries the file_key attribute.
                    if (global.uploadFileKey == null) {
                        json_category_description.put("file_key", JSONObject.NULL);
                    } else if (global.uploadFileKey.equals("")) {
                        json_category_description.put("file_key", JSONObject.NULL);
                    } else {
                        json_category_description.put("file_key", global.uploadFileKey);
                    }

                data.put("type", "activity_suggestions");
                data.put("attributes", json_category_description);

                json.put("data", data);

                requestBody = String.valueOf(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // getBytes uses the platform default charset, which is UTF-8 on Android and matches
            // the charset declared in getBodyContentType.
            return requestBody.getBytes();
        }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type", "application/vnd.api+json");
                headers.put("Accept", "application/vnd.api+json");
                return headers;
            }

        // Replaces Volley's form-encoded default so the body is labelled as JSON:API.
        @Override
        public String getBodyContentType() {
            return "application/vnd.api+json; charset=utf-8";
        }
    };
        Log.e("dog warden request", request.getUrl());
        request.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, TAG_VOLLEY);
}
    /**
     * Empty, so calls to them have no effect.
     */
    void vDebug(String message) {
    }
    void eDebug(String message) {
    }
    /**
     * Single close callback.
     */
    public interface DialogInterface {
        void close();
    }

    /**
     * The camera writes to tempProfileImageFile while this activity may be destroyed. Saving its
     * path and the chosen URI lets onCreate restore them, so the ACTION_TAKE_PHOTO_CAMERA result
     * still has a file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempProfileImageFile != null) {
            outState.putString("tempProfileImageFile", tempProfileImageFile.getAbsolutePath());
        }
        outState.putParcelable("chosenImageUri", chosenImageUri);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    /**
     * From API 23, gallery picks need only WRITE_EXTERNAL_STORAGE; a missing grant is requested
     * under REQUEST_PHOTO_LIBRARY and false is returned.
     */
    private boolean permissionPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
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
     * Resumes the photo choice that was waiting on permission. The camera request asked for two
     * permissions, so grantResults[0] and [1] must both be granted. An empty array means the
     * request was cancelled, and nothing is launched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHOTO_LIBRARY:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mIsGallery = true;
                    if (!isKitKat) {
                        dispatchTakePictureIntent(GALLERY_INTENT_CALLED);
                    } else {
                        dispatchTakePictureIntent(GALLERY_KITKAT_INTENT_CALLED);
                    }
                }
                break;
            case REQUEST_CAMERA:
                Log.e("Grant Result", " " + grantResults.length);
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
                }

                break;


            default:
                break;
        }
    }


    /**
     * The action code is also the request code passed to startActivityForResult, so
     * onActivityResult dispatches on it. Every launch, the gallery ones included, happens only
     * when some app handles ACTION_IMAGE_CAPTURE.
     */
    private void dispatchTakePictureIntent(int actionCode) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (isIntentAvailable(BWsuggestActivity.this, MediaStore.ACTION_IMAGE_CAPTURE)) {
            switch (actionCode) {
                case ACTION_TAKE_PHOTO_CAMERA:
                    File f = createTempImageFile();
                    if (f != null && takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        tempProfileImageFile = f;
                        // The camera gets a FileProvider content URI instead of a file path; each
                        // app that can handle the intent is granted read and write on it so it can
                        // store the picture there.
                        chosenImageUri =
                                FileProvider.getUriForFile(this, "com.miritor.calvavex.provider", f);
                        List<ResolveInfo> resInfoList =
                                getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, chosenImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, chosenImageUri);
                    }
                    break;
                case GALLERY_KITKAT_INTENT_CALLED:
                    // Results from ACTION_OPEN_DOCUMENT can be given a persistable grant in
                    // onActivityResult.
                    takePictureIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    takePictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    takePictureIntent.setType("image/*");
                    break;
                case GALLERY_INTENT_CALLED:
                    try {
                        takePictureIntent = new Intent();
                        takePictureIntent.setType("image/*");
                        takePictureIntent.setAction(Intent.ACTION_GET_CONTENT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            } // switch
            startActivityForResult(takePictureIntent, actionCode);
        }
    }


    /**
     * Each successful photo result sets mCurrentPhotoPath, starts the upload and shows the
     * preview. Cancelled results and unknown codes do nothing, and the email result finishes the
     * activity.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTION_TAKE_PHOTO_CAMERA: {
                if (resultCode == RESULT_OK) {
                    mCurrentPhotoPath = tempProfileImageFile.getAbsolutePath();
                    handleBigCameraPhoto();
                    showImage();
                }
                break;
            } // ACTION_TAKE_PHOTO_CAMERA
            case GALLERY_KITKAT_INTENT_CALLED: {

                if (resultCode == RESULT_OK && data != null) {
                    try {

                        chosenImageUri = data.getData();

                        // Keeps only the read and write grant bits the picker set, since
                        // takePersistableUriPermission accepts only those.
                        final int takeFlags = data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        if (chosenImageUri != null) {
                            // Keep access to the picked document.
                            getContentResolver().takePersistableUriPermission(chosenImageUri, takeFlags);
                            // Converts the content URI to a file path, because getXml uploads from
                            // a File.
                            mCurrentPhotoPath = ImageFilePath.getPath(BWsuggestActivity.this, chosenImageUri);
                            photoURI = chosenImageUri;
                        }
                        handleBigCameraPhoto();
                        showImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            } // GALLERY_KITKAT_INTENT_CALLED
            case GALLERY_INTENT_CALLED: {
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        chosenImageUri = data.getData();
                        photoURI = chosenImageUri;
                        mCurrentPhotoPath = ImageFilePath.getPath(BWsuggestActivity.this, chosenImageUri);
                        handleBigCameraPhoto();
                        showImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            } // GALLERY_INTENT_CALLED
            case ACTION_EMAIL: finish(); break;
        } // switch
    }

    /**
     * Decodes the current photo at the image button's present size; any exception is only logged,
     * and the earlier preview stays.
     */
    private void showImage() {
    try {
        if (mImageView != null ) {
            Bitmap result =  global.decodeBitmapFromFile(mCurrentPhotoPath,  mImageView.getWidth(),
                    mImageView.getHeight());
            mImageView.setBackgroundColor(Color.TRANSPARENT);
            mImageView.setImageBitmap(result);
        }
    } catch (Exception a) {
        a.printStackTrace();
        }
    }
    /**
     * True when at least one activity in the default category resolves the bare action.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Locks the form and uploads the chosen photo in the background.
     */
    private void handleBigCameraPhoto() {
        btnSave.setClickable(false);
        mImageView.setClickable(false);

        global.isStartUploadImage = true;
        // Clears the previous key, so an earlier photo's key isn't submitted with the new photo
        // while the upload runs.
        global.uploadFileKey = null;
        // The thread only calls fileUploadUrl, which queues a Volley request; Volley's own threads
        // do the network work.
        uploadImage = new Thread(this::fileUploadUrl);
        uploadImage.start();
    }

    Uri photoURI;


    /**
     * First upload stage: asks the server for signed form fields and hands them to getXml. The
     * attempt counter is shared with getXml's failure path. Round one raises it to 1, and a
     * failure retries; round two raises it to 2, and a second failure ends the upload, unlocks
     * both buttons and resets the counter to 0.
     */
    public void fileUploadUrl() {
        if (global.canAccess(mContext, this, fm)) {
            global.countRequestImageUpload = global.countRequestImageUpload + 1;
            global.isStartUploadImage = true;
            String url = global.urlhost + "/" + global.userlanguage + "/api/v2/file_upload_urls";
            StringRequest request = new StringRequest(Request.Method.POST, url, response -> {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    FileUploadUrlModel fileUploadUrlModel = new FileUploadUrlModel();
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject attributes = data.getJSONObject("attributes");
                    JSONObject fields = attributes.getJSONObject("fields");
                    // The seven fields are S3-style presigned POST fields; getXml sends them back
                    // unchanged together with the file.
                    fileUploadUrlModel.setKey(fields.getString("key"));
                    fileUploadUrlModel.setxAmzCredential(fields.getString("x-amz-credential"));
                    fileUploadUrlModel.setxAmzAlgorithm(fields.getString("x-amz-algorithm"));
                    fileUploadUrlModel.setxAmzDate(fields.getString("x-amz-date"));
                    fileUploadUrlModel.setPolicy(fields.getString("policy"));
                    fileUploadUrlModel.setxAmzSignature(fields.getString("x-amz-signature"));
                    fileUploadUrlModel.setSuccessActionStatus(fields.getString("success_action_status"));

                    getXml(fileUploadUrlModel);

                } catch (Exception e) {
                    // A malformed response ends the upload at once, without a retry.
                    e.printStackTrace();
                    global.isStartUploadImage = false;
                    global.countRequestImageUpload = 0;
                    btnSave.setClickable(true);
                    mImageView.setClickable(true);
                }
            }, error -> {
                // Retries by calling itself; the call counts the new attempt on entry.
                if (global.countRequestImageUpload < 2) {
                    fileUploadUrl();
                } else {
                    global.isStartUploadImage = false;
                    mImageView.setClickable(true);
                    global.countRequestImageUpload = 0;
                    btnSave.setClickable(true);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-User-Login", global.email);
                    headers.put("X-User-Token", global.myToken);
                    headers.put("Content-Type", "application/vnd.api+json");
                    headers.put("Accept", "application/vnd.api+json");
                    return headers;
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                    global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, TAG_VOLLEY);
        }
    }

    /**
     * Second upload stage: posts the file as multipart form data with the signed fields, a
     * content-type field holding the URI's MIME type (or "" when unknown) and a success status of
     * "201". A non-null response body supplies the key that global.uploadFileKey, and so the
     * suggestion body, carries; a null body ends the upload with no key.
     */
    private void getXml(FileUploadUrlModel model) {
        if (global.canAccess(mContext, this, fm)) {
            File file = new File(mCurrentPhotoPath).getAbsoluteFile();
            ContentResolver cR = App.get().getContentResolver();
            // For a camera shot, chosenImageUri is the FileProvider URI, so the MIME type comes
            // from that provider; for a pick it comes from the picker's provider.
            String mime = cR.getType(chosenImageUri);
            MediaType mediaType = mime != null ? MediaType.parse(mime) : null;

            // create RequestBody instance from file
            RequestBody requestFile =
                    RequestBody.create(mediaType, file);

            ImageApi imageApi = NetworkService.getInstance()
                    .getRetrofitImage()
                    .create(ImageApi.class);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            imageApi.setDataUrl(
                    RequestBody.create(MediaType.parse("multipart/form-data"), model.getKey()),
                    RequestBody.create(MediaType.parse("multipart/form-data"), model.getxAmzCredential()),
                    RequestBody.create(MediaType.parse("multipart/form-data"), model.getxAmzAlgorithm()),
                    RequestBody.create(MediaType.parse("multipart/form-data"), model.getxAmzDate()),
                    RequestBody.create(MediaType.parse("multipart/form-data"), model.getPolicy()),
                    RequestBody.create(MediaType.parse("multipart/form-data"), model.getxAmzSignature()),
                    RequestBody.create(MediaType.parse("multipart/form-data"), mime != null? (mime): ""),
                    RequestBody.create(MediaType.parse("multipart/form-data"), "201"),
                    body
            ).enqueue(new retrofit2.Callback<XmlModel>() {
                @Override
                public void onResponse(Call<XmlModel> call, retrofit2.Response<XmlModel> response) {
                    // Retrofit delivers callbacks on the Android main thread, which is why the
                    // buttons can be touched here.
                    xmlModel = response.body();
                    if (xmlModel != null) {
                        fileKey = xmlModel.getKey();
                        global.uploadFileKey = fileKey;
                        if (mCurrentPhotoPath != null) {
                            // Remembered so onCreate can show the preview again on the next visit.
                            global.uploadedPhotoPath = mCurrentPhotoPath;
                            tempProfileImageFile = new File(mCurrentPhotoPath, "default_image.jpg");
                            global.isStartUploadImage = false;
                            global.countRequestImageUpload = 0;
                            btnSave.setClickable(true);
                            mImageView.setClickable(true);
                            vDebug(mCurrentPhotoPath);
                        }
                    } else {
                        global.isStartUploadImage = false;
                        global.countRequestImageUpload = 0;
                        global.uploadedPhotoPath ="";
                        btnSave.setClickable(true);
                        mImageView.setClickable(true);
                    }
                }

                @Override
                public void onFailure(Call<XmlModel> call, Throwable t) {
                    // A failed upload restarts from the first stage through handleBigCameraPhoto,
                    // and that restart counts as the second round.
                    if (global.countRequestImageUpload < 2) {
                        handleBigCameraPhoto();
                    } else {
                        Log.e("S3", "S3 error responce");
                        global.isStartUploadImage = false;
                        global.countRequestImageUpload = 0;
                        global.uploadedPhotoPath ="";
                        btnSave.setClickable(true);
                        mImageView.setClickable(true);
                    }
                }
            });
        }
    }

    /**
     * Creates a uniquely named .jpg in the app's external "images" directory; the prefix is the
     * yyyyMMdd_HHmmss timestamp, and createTempFile adds random digits. As a side effect it sets
     * mCurrentPhotoPath. Returns null when the file can't be created.
     */
    private File createTempImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File fileDir = this.getExternalFilesDir("images");
        File f = null;
        try {
            f = File.createTempFile(timeStamp, JPEG_FILE_SUFFIX, fileDir);
            mCurrentPhotoPath = f.getAbsolutePath();
        } catch (IOException e) {

        }
        return f;
    }

    /**
     *
     * @param photoPath of photo in gallery
     * @param bitmap - bitmap with photo
     * @return rotate Bitmap
     * @throws IOException if file not fount
     */
    private static Bitmap rotateImage(String photoPath, Bitmap bitmap) throws IOException {
        // Reads the EXIF orientation, falling back to NORMAL when it is absent. The 90, 180 and
        // 270 degree cases rotate the bitmap; flip and undefined orientations return it unchanged.
        ExifInterface ei = new ExifInterface(photoPath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        Bitmap rotatedBitmap = null;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedBitmap = rotateImageByAngle(bitmap, 90f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedBitmap = rotateImageByAngle(bitmap, 180f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedBitmap = rotateImageByAngle(bitmap, 270f);
                break;
            default:
                rotatedBitmap = bitmap;
        }

        return rotatedBitmap;
    }

    /**
     *
     * @param bitmap Bitmap with photo
     * @param angle angle to rotate the photo
     * @return rotate Bitmap
     */
    public static Bitmap rotateImageByAngle(Bitmap bitmap, float angle) {
        // Returns a new, filtered bitmap; for 90 or 270 degrees width and height swap, so
        // 4000x3000 becomes 3000x4000.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        return bitmap;
    }

    /**
     *
     * @param bitmap of photo from camera
     * @return Bitmap scaled down to a height of 800 if it is taller
     */
    private static Bitmap resizeBitmap(Bitmap bitmap) {
        // Keeps the aspect ratio: a 3000x4000 bitmap gets newWidth 3000*800/4000 = 600 and a scale
        // of 0.2 on both axes, giving 600x800. Bitmaps at most 800 high are returned as they are.
        int maxHeight = 800;
        int height = bitmap.getHeight();
        if (maxHeight < height) {
            int width = bitmap.getWidth();
            int newWidth = width * maxHeight / height;
            Matrix mtx = new Matrix();
            mtx.postScale((float) newWidth / (float) width, (float) maxHeight / (float) height);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, mtx, false);
        }
        return bitmap;
    }
}
