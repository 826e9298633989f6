/*
 * Lets the user compose a post from optional text and one photo, then sends it as a JSON body in a
 * POST to the daily bark posts endpoint. A photo moves through these steps: showPhotoDialog, a
 * permission check, dispatchTakePictureIntent for the camera or a picker, then onActivityResult,
 * which resolves a file path into currentPhotoPath. openCropIntent then hands that path to
 * PhotoEditorActivity, and the editor's result goes to handleBigCameraPhoto, which shows the image
 * and keeps a Base64 copy. savePost builds the request body from commentText, base64String and
 * share, and the publish button only calls it once mFlagPublish is set. A 401 reply makes
 * resetVariables clear the stored login state; for Google logins, onConnected then finishes the
 * sign-out and navigation.
 */
package com.miritor.calvavex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.photoEdittModule.PhotoEditorActivity;
import com.miritor.camera.AlbumStorageDirFactory;
import com.miritor.camera.BaseAlbumDirFactory;
import com.miritor.camera.FroyoAlbumDirFactory;
import com.miritor.petlog.ArrayHelper;
import com.miritor.utility.CameraUtils;
import com.miritor.utility.ImageFilePath;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.SquareImageButton;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BWdailyBarkCreatePostActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private TextView txt_everyone, txt_mypack;
    Activity mActivity = this;
    FragmentManager fm = getSupportFragmentManager();
    Context mContext = this;
    private ImageButton mImageView;
    private ImageButton bt_everyone, bt_mypack;
    private ParseFile image, thumbnail;
    private EditText commentField;
    /**
     * Chooses the gallery picker: ACTION_OPEN_DOCUMENT from API 19 up, ACTION_GET_CONTENT below
     * it.
     */
    final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    Button btnPublish;
    /**
     * Set to true by non-blank text at publish time or by a loaded photo; nothing in this class
     * sets it back to false, so it stays true for the life of the screen.
     */
    private boolean mFlagPublish;
    /**
     * Sent as the "share" attribute, either "everyone" or "friends"; privacy holds the same choice
     * as a boolean (true for "friends").
     */
    private String share;
    Boolean privacy;
    /**
     * Tag given to each queued Volley request so onDestroy can cancel whatever is still pending.
     */
    private String TAG_VOLLEY = "Calvavex_Tag";
    ProgressDialog pDialog;
    private String commentText;
    /**
     * A data URI holding the edited photo as Base64; while it is null or empty, getBody leaves out
     * the photo fields.
     */
    private String base64String;
    /**
     * Built lazily in resetVariables; onConnected uses it to sign out of Google.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Type codes accepted by getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * The request codes below are passed to startActivityForResult and must stay distinct, because
     * onActivityResult routes on them; CROP_FROM_CAMERA marks the return from the photo editor,
     * whatever the photo's source.
     */
    private static final int ACTION_TAKE_PHOTO_CAMERA = 1;

    private static final int CROP_FROM_CAMERA = 2;

    protected static final int GALLERY_INTENT_CALLED = 4;
    protected static final int GALLERY_KITKAT_INTENT_CALLED = 3;

    /**
     * Set in onCreate to a factory chosen by SDK level.
     */
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

    /**
     * Path of the photo at each stage: first the camera output file or the picked file, and after
     * editing the path the editor returns.
     */
    private String currentPhotoPath;

    private static final String JPEG_FILE_PREFIX = "IMG_";

    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * FileProvider content URI of the camera output file; it is passed as EXTRA_OUTPUT so the
     * camera app writes the full-size image there.
     */
    Uri mediaFileUri = null;

    /**
     * Forwarded to the editor as "is_gallery" so it knows whether the photo was picked or
     * captured.
     */
    private boolean mIsGallery;

    private int mWidth = -1;

    private int mHeight = -1;

    private static final int REQ_HEIGHT = 560;
    private static final int REQ_WIDTH = 560;

    /**
     * Bitmap decoded from the edited photo; it is displayed and then compressed for upload.
     */
    Bitmap myPhoto;

    /**
     * Request codes for the two permission prompts; onRequestPermissionsResult uses them to resume
     * the action that asked.
     */
    private static final int REQUEST_PHOTO_LIBRARY = 111;

    private static final int REQUEST_CAMERA = 112;
    private static final String TAG = "Calvavex";

    /**
     * Sizes the layout, wires every button and sets "everyone" as the default audience; views are
     * looked up before any listener that uses them is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_dailybark_createpost_activity);
        pDialog = new ProgressDialog(this);
        global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);

        LinearLayout titleBar = findViewById(R.id.title_bar);
        ViewGroup.LayoutParams lpTitleBar = titleBar.getLayoutParams();
        // Sizes scale with the screen width in global.wid under integer division: with a width of
        // 1080 the title bar becomes 1080*5/32 = 168 px high, and each content block below becomes
        // 1080*28/32 = 945 px wide.
        lpTitleBar.height = global.wid*5/32;
        LinearLayout headerView = findViewById(R.id.viewHeader);
        ViewGroup.LayoutParams lpLikeHeader = headerView.getLayoutParams();
        lpLikeHeader.width = global.wid*28/32;
        LinearLayout postView = findViewById(R.id.viewPost);
        ViewGroup.LayoutParams lpPostView = postView.getLayoutParams();
        lpPostView.width = global.wid*28/32;
        LinearLayout buttonView = findViewById(R.id.viewButton);
        ViewGroup.LayoutParams lpButtonView = buttonView.getLayoutParams();
        lpButtonView.width = global.wid*28/32;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        }
        else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }

        commentField = findViewById(R.id.commentField);
        mImageView = findViewById(R.id.btnAddPhoto);
        mImageView.setOnTouchListener(new TouchOnHighlight(mImageView));
        // Tapping the photo button opens the camera-or-gallery chooser.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });
        bt_everyone = findViewById(R.id.bt_everyone);
        bt_everyone.setOnTouchListener(new TouchOnHighlight(bt_everyone));
        bt_everyone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEveryone();
            }
        });
        bt_mypack = findViewById(R.id.bt_mypack);
        bt_mypack.setOnTouchListener(new TouchOnHighlight(bt_mypack));
        bt_mypack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMyPack();
            }
        });
        // Cancel and back both close the screen without sending anything.
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnTouchListener(new TouchOnHighlight(btnCancel));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SquareImageButton backButton = findViewById(R.id.backButton);
        backButton.setOnTouchListener(new TouchOnHighlight(backButton));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnPublish = findViewById(R.id.btnPublish);
        btnPublish.setOnTouchListener(new TouchOnHighlight(btnPublish));
        // Publishing needs a network connection, then either non-blank text or a photo loaded
        // earlier. Text of "   " trims to empty and leaves the flag unchanged, so with no photo
        // the validation dialog appears instead of savePost.
        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (global.isNetworkAvailable(BWdailyBarkCreatePostActivity.this)) {
                    global.hideKeyboard(BWdailyBarkCreatePostActivity.this);
                    if (commentField.getText().toString().trim().length() > 0)
                        mFlagPublish = true;
                    if (mFlagPublish) {
                        savePost();
                    } else {
                        new MavAlertDialog(true,
                                "",
                                getResources().getString(R.string.post_validation_message),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }).show(getSupportFragmentManager(), "AddTextOrPhoto");
                    }
                } else {
                    new MavAlertDialog(true,
                            "",
                            getResources().getString(R.string.network_not_available_message),
                            new Runnable() {
                                @Override
                                public void run() {
                                }
                            }).show(getSupportFragmentManager(), "NoInternetConnection");
                }
            }
        });
        commentField = findViewById(R.id.commentField);
        txt_everyone = findViewById(R.id.txt_everyone);
        txt_mypack = findViewById(R.id.txt_mypack);
        // No photo exists until the editor returns, so both upload files start empty.
        image = null;
        thumbnail = null;
        // 스크롤뷰 터치시 스크롤 움직이게
        final ScrollView scrollAddDog = findViewById(R.id.scrollAddDog);
        // Touching the scroll view lets it intercept touches again. Returning false lets normal
        // touch handling continue.
        scrollAddDog.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                scrollAddDog.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Touching the text field stops the scroll view from intercepting, so the field can scroll
        // its own text; the listener on the scroll view turns interception back on.
        commentField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scrollAddDog.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Applies the default audience so that share is never null when a post is sent.
        clickEveryone();
    }

    /**
     * Logging helpers under the "BW" tag, each adding a trailing newline.
     */
    void vDebug(String paramMsg) {
        Log.v("BW", paramMsg + "\n");
    }

    void eDebug(String paramMsg) {
        Log.e("BW", paramMsg + "\n");
    }

    /**
     * Selects the public audience: the "everyone" button and label get the (0.3, 1.0) alpha pair,
     * and the pack pair gets (1.0, 0.3); clickMyPack swaps the pairs and sets "friends".
     */
    private void clickEveryone() {
        privacy = false;
        global.setAlphaToView(bt_everyone, 0.3f, 1.0f);
        global.setAlphaToView(txt_everyone, 0.3f, 1.0f);
        global.setAlphaToView(bt_mypack, 1.0f, 0.3f);
        global.setAlphaToView(txt_mypack, 1.0f, 0.3f);
        share = "everyone";
    }

    private void clickMyPack() {
        privacy = true;
        global.setAlphaToView(bt_everyone, 1.0f, 0.3f);
        global.setAlphaToView(txt_everyone, 1.0f, 0.3f);
        global.setAlphaToView(bt_mypack, 0.3f, 1.0f);
        global.setAlphaToView(txt_mypack, 0.3f, 1.0f);
        share = "friends";
    }

    /**
     * Cancelling by tag keeps Volley from delivering responses to this activity after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }

    /**
     * Item 0 starts the camera and item 1 the gallery. If a permission is missing, the check asks
     * for it and returns false, and onRequestPermissionsResult resumes the same action once it is
     * granted. The dialog can't be dismissed by tapping outside, only by choosing an item or
     * Cancel.
     */
    public void showPhotoDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(mContext);

        String[] types = {
                getText(R.string.str_fromcamera).toString(),
                getText(R.string.str_fromgallery).toString()};

        b.setTitle("").setItems(types,
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            if (permissionCamera()) {
                                mIsGallery = false;
                                dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
                            }
                            break;
                        case 1:
                            if (permissionPhoto()) {
                                mIsGallery = true;
                                if (!isKitKat) {
                                    dispatchTakePictureIntent(GALLERY_INTENT_CALLED);
                                } else {
                                    dispatchTakePictureIntent(GALLERY_KITKAT_INTENT_CALLED);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                });
        b.setNegativeButton(getText(R.string.btn_cancel),
                (dialog, which) -> {
                });

        final AlertDialog mD = b.create();
        mD.setCancelable(false);
        mD.show();
    }

    /**
     * The overlay's empty click listener consumes taps, so the views under the loading layer don't
     * react while it is visible.
     */
    private void startLoading() {
        View loadingLayout = findViewById(R.id.loadingLayout);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void finishLoading() {
        View loadingLayout = findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * From API 23 up, the camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE granted at run
     * time. If either is missing, both are requested under REQUEST_CAMERA and false is returned.
     * Below API 23, permissions are granted at install, so the method returns true.
     */
    private boolean permissionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {
                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
                return false;
            }
        } else {
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    /**
     * Same pattern as permissionCamera, but the gallery only needs WRITE_EXTERNAL_STORAGE,
     * requested under REQUEST_PHOTO_LIBRARY.
     */
    private boolean permissionPhoto() {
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
        } else {
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    /**
     * Resumes the action that triggered the prompt. For the camera, both results must be granted,
     * matching the two permissions requested together in permissionCamera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    mIsGallery = false;
                    dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
                }
                break;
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
        }
    }

    /**
     * Starts from an image-capture intent; the camera case attaches an output file, and the
     * gallery cases replace the intent with a picker. The request code equals actionCode, so
     * onActivityResult knows which source answered. An unknown code launches the bare capture
     * intent.
     */
    private void dispatchTakePictureIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        switch (actionCode) {
            case ACTION_TAKE_PHOTO_CAMERA:
                try {
                    File f = setUpPhotoFile();
                    // This authority string must match the FileProvider entry in the app manifest,
                    // or getUriForFile throws and the catch below runs.
                    mediaFileUri = FileProvider.getUriForFile(this,"com.miritor.calvavex.provider", f);
                    currentPhotoPath = f.getAbsolutePath();
                    // Each app that can handle the capture intent gets read and write access to
                    // the content URI, so whichever camera app the user picks can write the image.
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, mediaFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mediaFileUri);
                } catch (Exception e) {
                    e.printStackTrace();
                    currentPhotoPath = null;
                }
                break;
            case GALLERY_KITKAT_INTENT_CALLED:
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
        }
        startActivityForResult(takePictureIntent, actionCode);
    }

    /**
     * Returns true when at least one installed activity resolves a plain intent for the given
     * action.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Creates the capture file and records its absolute path in currentPhotoPath before the camera
     * is launched.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        if (f == null)
            return null;
        currentPhotoPath = f.getAbsolutePath();
        return f;
    }

    /**
     * Files go in a "temp" folder under the app cache directory. If that folder can't be made,
     * createTempFile throws IOException to the caller. File.createTempFile adds random digits
     * after the prefix, so names look like IMG_<yyyyMMdd_HHmmss>_<digits>.jpg and two captures in
     * the same second don't collide.
     */
    private File createImageFile() throws IOException {
        File file = new File(getCacheDir(), "/temp/");
        if (!file.exists()) {
            file.mkdir();
        }
        String imageFileName = JPEG_FILE_PREFIX + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_";
        return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, file);
    }

    /**
     * Returns null when external storage isn't mounted or the album folder can't be created.
     * mkdirs also returns false for a folder that already exists, which is why exists() is checked
     * before giving up.
     */
    public File getAlbumDir(AlbumStorageDirFactory mAlbumStorageDirFactory) {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getString(R.string.app_name));

            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()){
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }

        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    private static Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    private Uri getOutputMediaFileProviderUri(int type){
        return FileProvider.getUriForFile(this, "com.miritor.calvavex.provider", getOutputMediaFile(type));
    }

    /**
     * Returns null for a type other than MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO, and when the
     * Pictures/Calvavex directory cannot be created.
     */
    private static File getOutputMediaFile(int type){

        // The folder sits in the shared public Pictures directory and is created on first use.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Calvavex");

        if (!mediaStorageDir.exists())
        {
            if (!mediaStorageDir.mkdirs())
            {
                Log.d(TAG, "failed to create directory" );
                return null;
            }
        }

        // The timestamp only has one-second resolution, so two calls of the same type within one
        // second produce the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile ;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * The loading overlay is shown first. It stays up while the editor runs and is hidden when the
     * editor result arrives or a picker step throws. The camera and picker results lead to
     * openCropIntent, and the editor's result leads to handleBigCameraPhoto.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        startLoading();
        // Cancelling the camera, the picker or the editor
        // closes this whole screen, not just the picker.
        if (resultCode == RESULT_CANCELED) {
            finish();
            return;

        }
        switch (requestCode) {
            case ACTION_TAKE_PHOTO_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Covers the case where preparing the file failed after the URI was made; the
                    // URI's path then serves as the photo location.
                    if (currentPhotoPath == null && mediaFileUri != null)  currentPhotoPath = mediaFileUri.getPath();
                    openCropIntent();
                }
                break;

            case CROP_FROM_CAMERA:
                finishLoading();
                // The editor returns the edited file's path in its extras under "imagePath".
                handleBigCameraPhoto(data.getExtras());
                break;

            case GALLERY_KITKAT_INTENT_CALLED:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        Uri uri = data.getData();
                        // Keeps only the read and write grant bits from the result, since those
                        // are the flags takePersistableUriPermission accepts.
                        final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        if (uri != null) {
                            // Drive URIs are resolved by copying the file with CameraUtils on a
                            // worker thread. The editor is then started back on the UI thread,
                            // because activities must be launched from it.
                            if (CameraUtils.isGoogleDriveUri(uri)) {
                                // Drive files are copied off the UI thread before cropping
                                Thread thread = new Thread(() -> {
                                    currentPhotoPath = CameraUtils.getDriveFilePath(uri, BWdailyBarkCreatePostActivity.this);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            openCropIntent();
                                        }
                                    });
                                });

                                thread.start();
                            } else {
                                // Taking a persistable grant keeps the picked document readable
                                // after this result callback returns.
                                getContentResolver().takePersistableUriPermission(uri, takeFlags);
                                currentPhotoPath = ImageFilePath.getPath(this, uri);
                                openCropIntent();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishLoading();
                    }
                }
                break;
            case GALLERY_INTENT_CALLED:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        currentPhotoPath = ImageFilePath.getPath(this, data.getData());
                        openCropIntent();
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishLoading();
                    }
                }
                break;
            // An unexpected request code closes the screen.
            default:
                finish();
                break;
        }
    }

    /**
     * All sources send the photo through the editor under CROP_FROM_CAMERA. With no path, an error
     * alert appears and no editor is started.
     */
    final void openCropIntent() {
        if (currentPhotoPath != null) {
            Intent intent = new Intent(mContext, PhotoEditorActivity.class);
            intent.putExtra("selectedImagePath", currentPhotoPath);
            intent.putExtra("is_gallery", mIsGallery);
            startActivityForResult(intent, CROP_FROM_CAMERA);
        } else {
            global.alertStatus(mContext, "errore photo: take camera", "");
        }
    }

    /**
     * The bundle holds the editor's extras. The file at "imagePath" is decoded, shown in place of
     * the add-photo button, and marks the post as publishable. It is then encoded twice: JPEG at
     * quality 90 for the main image and the Base64 body, and JPEG at quality 80 from a bitmap copy
     * for the thumbnail. Both byte arrays are wrapped as ParseFile objects.
     */
    private void handleBigCameraPhoto(Bundle intent) {

        if (intent != null) {
            currentPhotoPath = intent.getString("imagePath");
            Log.d("currentPhotoPath", currentPhotoPath);
            myPhoto = null;
            myPhoto = BitmapFactory.decodeFile(currentPhotoPath);
            Log.d("myphoto_width", String.valueOf(myPhoto.getWidth()));
            Log.d("myphoto_height", String.valueOf(myPhoto.getHeight()));
            try {
                try {
                    mImageView.setBackground(null);
                    mImageView.setImageBitmap(myPhoto);
                    mFlagPublish = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    global.alertStatus(mContext, "errore photo: " + e.toString(), "");
                }
                Bitmap tempBitmap = Bitmap.createBitmap(myPhoto);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                myPhoto.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                byte[] parseData = byteArrayOutputStream.toByteArray();
                // The Base64 text, with the line breaks that Base64.DEFAULT inserts every 76
                // characters, is what getBody sends as file_base64.
                this.base64String = "data:image/png;base64," + Base64.encodeToString(parseData, Base64.DEFAULT);
                Log.e("try Base", "======= " + this.base64String);
                // Resetting the stream between the two compressions keeps the thumbnail bytes from
                // being appended after the main image.
                byteArrayOutputStream.reset();
                tempBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] thumbnailData = byteArrayOutputStream.toByteArray();
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                image = new ParseFile("photo.jpg", parseData);
                thumbnail = new ParseFile("photo_thumbnail.jpg", thumbnailData);
            } catch (Exception e) {
                e.printStackTrace();
                global.alertStatus(mContext, "errore photo: " + e.toString(), "");
            }

            Log.v("PHOTO", currentPhotoPath);

        } else {
            global.alertStatus(mContext, "Error to load photo", "");
        }
    }

    /**
     * Scales the longer side to newSize and keeps the aspect ratio. With newSize 560: 1200x800
     * gives ratio 1.5 and becomes 560x373; 800x1200 gives ratio 0.667 and becomes 373x560; a
     * square image takes the else branch and becomes 560x560.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newSize) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float ratio = (float) width / (float) height;
        int newWidth = newSize;
        int newHeight = newSize;
        if (ratio > 1){
            newHeight = (int)((float) newHeight / ratio);
        } else {
            newWidth = (int)((float) newWidth * ratio);
        }
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * The publish button is disabled until the request ends so a second tap can't send a duplicate
     * post. Only the error path enables it again, since success closes the screen. The URL is
     * built from the host and the user's language, as <host>/<language>/api/v2/daily_bark_posts.
     */
    private void savePost() {
        btnPublish.setEnabled(false);
        pDialog.setMessage("Creating Post...");
        pDialog.setCancelable(false);
        pDialog.show();

        Log.e("Selected Language", "=========" + global.userlanguage);
        String POSTS_URL = global.urlhost + "/" + global.userlanguage + "/api/v2/daily_bark_posts";
        // The text is trimmed so that surrounding spaces don't count, and getBody treats an empty
        // result as "no text".
        if (!TextUtils.isEmpty(commentField.getText()) && commentField.getText().toString().length() > 0) {
            commentText = commentField.getText().toString().trim();
        } else {
            commentText = "";
        }
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, POSTS_URL,
                new Response.Listener<String>() {
                    // On success the shared isPostCreated flag is raised, the news screen is
                    // brought forward with CLEAR_TOP so the activities above it are removed, and
                    // this screen finishes.
                    @Override
                    public void onResponse(String Response) {
                        try {
                            global.isPostCreated = true;
                            Log.e("Daily Bark Response", Response);
                            Intent intent = new Intent(BWdailyBarkCreatePostActivity.this, BWdailyBarkNewsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            BWdailyBarkCreatePostActivity.this.finish();

                        } catch (Exception e) {
                            Log.e("Daily Bark Exception", " Caught");
                            e.printStackTrace();
                        }

                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            // On failure the flag is cleared and the button enabled again so the user can retry. A
            // 401 means the session token was rejected: a toast appears, and resetVariables runs
            // one second later so the user can read the message before leaving.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                global.isPostCreated = false;
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                btnPublish.setEnabled(true);
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetVariables();
                        }
                    }, 1000);
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                String params = "";
                try {
                    JSONObject mainParam = new JSONObject();
                    JSONObject subParam = new JSONObject();
                    JSONObject attributesParam = new JSONObject();
                    subParam.put("type", "daily_bark_posts");
                    subParam.put("attributes", attributesParam);
                    attributesParam.put("dog_id", global.myDogId);
                    attributesParam.put("share", share);
                    if (!TextUtils.isEmpty(base64String) && !TextUtils.isEmpty(commentText)) {
                        attributesParam.put("post_type", "photo_and_text");
                        attributesParam.put("text", commentText);
                        attributesParam.put("file_base64", base64String);
                    } else if (!TextUtils.isEmpty(commentText)) {
                        attributesParam.put("post_type", "text");
                        attributesParam.put("text", commentText);
                    } else if (!TextUtils.isEmpty(base64String)) {
                        attributesParam.put("post_type", "photo");
                        attributesParam.put("file_base64", base64String);
                    }

                    mainParam.put("data", subParam);
                    Log.e("Like Params", mainParam.toString());
                    params = mainParam.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("X-User-Login", global.email);
                params.put("X-User-Token", global.myToken);
                params.put("Content-Type", "application/vnd.api+json");
                params.put("Accept", "application/vnd.api+json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        Log.e("Create Post request", jsObjRequest.getUrl());
        // Timeout and retry count come from shared global settings; the backoff uses Volley's
        // default multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest, TAG_VOLLEY);
    }

    /**
     * Opens the account screen as the only activity in a fresh task and finishes this one.
     */
    @SuppressLint("WrongConstant")
    private void startLoginActivity () {
        Intent intent = new Intent(this, BWbauwowAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Runs when the client built in resetVariables connects. It signs out of Google, and if the
     * user logged in with Google, it clears the login type and opens the main menu as the root of
     * a new task. This is the Google-login counterpart of the navigation at the end of
     * resetVariables.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if(mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onResult(Status status) {
                            if (global.loginType.equals("googleLogin")) {
                                global.loginType = "";
                                Intent intent = new Intent(getApplicationContext(), BWmainMenuActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            }
                        }
                    });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Ends the local session. It blanks the stored password, resets the shared login, dog and
     * notification state, clears ArrayHelper's data, logs out of Facebook if a token exists, and
     * deletes the files in the private "Parse" directory. For non-Google logins it then goes
     * straight to the main menu. For Google logins it only builds the auto-managed client, whose
     * connection leads to onConnected, where the sign-out and navigation happen.
     */
    @SuppressLint("WrongConstant")
    public void resetVariables() {
        SharedPreferences settings = getSharedPreferences(global.PREFERENCE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("password", "");
        editor.apply();

        global.myId = "";
        global.myToken = "";
        global.myDog = new BWprofileDog();
        global.isLogin = false;
        global.haveDogs = false;
        global.isCheckin = false;
        global.purchased = false;
        global.thereBarks = false;
        global.thereMessages = false;
        global.thereRequest = false;
        global.leaved = false;
        global.haveposition = false;
        global.sendedposition = false;
        global.txtsearch = "";
        global.strWhichActivity = "";

        ArrayHelper mArrayHelper = new ArrayHelper(BWdailyBarkCreatePostActivity.this);
        mArrayHelper.clear();

        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        if (mGoogleApiClient == null) {
            // enableAutoManage ties the client to this activity's lifecycle so that it connects
            // without an explicit connect() call.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        // delete the files in the "Parse" directory
        File dirParse = mContext.getDir("Parse", MODE_PRIVATE);
        // Deletion is skipped when the directory doesn't exist; only plain files are removed, and
        // subdirectories are left in place.
        boolean doSave = true;
        if (doSave && !dirParse.exists()) {
            doSave = false;
        }
        File[] listFilesArray = dirParse.listFiles();
        if (doSave && dirParse.length() > 0) {
            for (File currentFile : listFilesArray) {
                if (currentFile.isFile()) {
                    currentFile.delete();
                }
            }
        }

        // Google logins are skipped here, because onConnected clears the login type and navigates
        // after the Google sign-out completes.
        if (!global.loginType.equals("googleLogin")) {
            global.loginType = "";
            Intent intent = new Intent(getApplicationContext(), BWmainMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }
}
