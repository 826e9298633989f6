/*
 * Lets the user take or pick a photo as soon as the screen opens, crops it, shows it, and
 * publishes it with an optional comment as a new post over HTTP. Control runs from showPhotoDialog
 * through a permission check (or onRequestPermissionsResult after a prompt) to
 * dispatchTakePictureIntent, then onActivityResult, openCropIntent and, after the crop,
 * handleBigCameraPhoto, which fills myPhoto and base64String. mCurrentPhotoPath is the shared
 * state that carries the chosen file between these steps, and global.bmp is read once after the
 * crop and cleared. savePost later reads base64String and commentText into a JSON body; a 401
 * reply runs resetVariables, which clears the stored session and signs out before opening the main
 * menu.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.miritor.camera.AlbumStorageDirFactory;
import com.miritor.camera.BaseAlbumDirFactory;
import com.miritor.camera.FroyoAlbumDirFactory;
import com.miritor.petlog.ArrayHelper;
import com.miritor.utility.ImageFilePath;
import com.miritor.utility.MavAlertDialog;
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
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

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

/**
 * Implements the Google API client callbacks so that resetVariables can pass this activity as the
 * listener of the client it builds; onConnected then performs the Google sign-out.
 */
public class BWdailyBarkCameraPostActivity extends FragmentActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "Calvavex";

    // ACTION TO GENERATE PHOTO INTENT
    private static final int ACTION_TAKE_PHOTO_CAMERA = 1;
    private static final int ACTION_TAKE_PHOTO_DEVICE = 4;
    /**
     * Request code of the crop screen; it must differ from the two photo action codes (1 and 4)
     * because all three share the switch in onActivityResult.
     */
    private static final int CROP_FROM_CAMERA = 2;
    /**
     * Selects the file name and extension in getOutputMediaFile; any other value makes that method
     * return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Permission request codes, matched in onRequestPermissionsResult to resume the gallery or
     * camera action that was waiting for the grant.
     */
    private static final int REQUEST_PHOTO_LIBRARY = 111;
    private static final int REQUEST_CAMERA = 112;

    /**
     * Target size for decodeBitmapFromFile when the crop screen left no bitmap in global.bmp, and
     * in savePhotoFilesToParse when myPhoto is still null.
     */
    private final static int REQ_WIDTH = 560;
    private final static int REQ_HEIGHT = 560;

    Activity mActivity = this;

    FragmentManager fm = getSupportFragmentManager();

    Context mContext = this;
    /*Photo*/
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Chosen in onCreate by SDK level; getAlbumDir asks it for the album directory that holds
     * camera photos.
     */
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    Handler messageHandler;
    Bitmap myPhoto;
    private ImageView mImageView;
    /**
     * Absolute path of the photo being handled: set when the camera file is created or when a
     * camera or gallery result is resolved. null means no usable photo, and openCropIntent and
     * handleBigCameraPhoto both check for it before doing any work.
     */
    private String mCurrentPhotoPath;
    private TextView commentField;
    private String commentText;
    private ParseFile image;
    private ParseFile thumbnail;
    /**
     * Data URI of the displayed photo, built by handleBigCameraPhoto and sent as file_base64 by
     * savePost; it holds null until handleBigCameraPhoto has processed a photo.
     */
    private String base64String;
    Button btnPublish;
    ImageView sbPublishIcon;
    /**
     * Tag placed on every upload request so onDestroy can cancel just this screen's pending
     * requests.
     */
    private String TAG_VOLLEY = "Calvavex_Tag";

    /**
     * Shared by savePost and savePhotoFilesToParse; each of their callbacks dismisses it when its
     * request ends.
     */
    ProgressDialog pDialog;
    /**
     * Stays null until resetVariables builds it; onConnected reads it only after that client has
     * connected.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Writes verbose and error messages under the log tag "BW", each followed by a newline.
     */
    void vDebug(String smsg) {
        Log.v("BW", smsg + "\n");
    }

    void eDebug(String smsg) {
        Log.e("BW", smsg + "\n");
    }

    /**
     * Sets up the views and the two publish controls, then opens the photo source dialog at once,
     * so choosing a photo is the first thing the user sees.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_dailybark_camera_activity);

        pDialog = new ProgressDialog(this);

        global.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);

        RelativeLayout rlTitle = (RelativeLayout)findViewById(R.id.title_bar);
        // Title bar height is 5/32 of global.wid in integer math; for example, a width of 1080
        // gives 5400 / 32 = 168 pixels.
        rlTitle.getLayoutParams().height = (global.wid * 5) / 32;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        } else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }
        // Created on the main thread during onCreate; displayError posts its toasts here, so they
        // run on the UI thread even when the call comes from a background callback.
        messageHandler = new Handler();

        mImageView = (ImageView) findViewById(R.id.photoImageView);

        commentField = (TextView) findViewById(R.id.commentField);

        btnPublish = (Button) findViewById(R.id.btnPublish);
        sbPublishIcon = (ImageView)findViewById(R.id.squareImageView2);

        // CANCEL BUTTON
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnTouchListener(new TouchOnHighlight(btnCancel));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without publishing; nothing has been uploaded at this point.
                finish();
            }
        });



        btnPublish.setOnTouchListener(new TouchOnHighlight(btnPublish));
        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // savePost runs only when a network is reported available; otherwise an alert is
                // shown whose callback does nothing, so the user just stays on the screen.
                if (global.isNetworkAvailable(BWdailyBarkCameraPostActivity.this))
                {
                    global.hideKeyboard(BWdailyBarkCameraPostActivity.this);
                    // Hides the keyboard first so it does not cover the progress dialog that
                    // savePost shows.
                    savePost();
                }
                else
                {
                    MavAlertDialog dialog = new MavAlertDialog(true, "", getResources().getString(R.string.network_not_available_message), new Runnable() {

                        @Override
                        public void run() {
                        }

                    });
                    dialog.show(getSupportFragmentManager(), "NoInternetConnection");
                }
            }
        });

        // Same handler as btnPublish; savePost disables both controls together so neither can send
        // a second request while one is pending.
        sbPublishIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (global.isNetworkAvailable(BWdailyBarkCameraPostActivity.this))
                {
                    global.hideKeyboard(BWdailyBarkCameraPostActivity.this);
                    savePost();
                }
                else
                {
                    MavAlertDialog dialog = new MavAlertDialog(true, "", getResources().getString(R.string.network_not_available_message), new Runnable() {

                        @Override
                        public void run() {
                        }

                    });
                    dialog.show(getSupportFragmentManager(), "NoInternetConnection");
                }
            }
        });

        showPhotoDialog();
    }

    /**
     * Drops the bitmap references and cancels pending requests with this screen's tag, so Volley
     * delivers no response to the listeners of a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myPhoto = null;
        // Clears the shared bitmap so a later screen does not pick up this screen's cropped photo.
        global.bmp = null;
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }

    /**
     * Offers two sources whose list positions are the which values below: 0 for the camera and 1
     * for the gallery.
     */
    public void showPhotoDialog() {
        // custom dialog
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        CharSequence[] cs;

        cs = new CharSequence[]{
                getText(R.string.str_fromcamera)
                        .toString(),
                getText(R.string.str_fromgallery)
                        .toString()};

        // set the custom dialog components - text, image and button
        alertDialog.setTitle("")
                .setItems(
                        cs,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                switch (which) {
                                    case 0:
                                        // When a permission is missing, permissionCamera starts
                                        // the system prompt and returns false; the action then
                                        // resumes from onRequestPermissionsResult instead of here.
                                        if (permissionCamera()) {
                                            dispatchTakePictureIntent(
                                                    ACTION_TAKE_PHOTO_CAMERA);
                                        }
                                        break;
                                    case 1:
                                        if (permissionPhoto()){
                                            dispatchTakePictureIntent(
                                                    ACTION_TAKE_PHOTO_DEVICE);
                                        }

                                        break;

                                }
                            }
                        });

        alertDialog.setNegativeButton(
                getText(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the whole activity, since it has nothing to show without a
                        // photo.
                        finish();
                    }
                }
        );


        final AlertDialog dialog = alertDialog.create();
        // With cancelable off, the back key and taps outside do not dismiss the dialog, so only
        // one of its three choices closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * On API 23 and up, returns true only if both CAMERA and WRITE_EXTERNAL_STORAGE are granted;
     * otherwise it requests both under REQUEST_CAMERA and returns false. Below API 23 it returns
     * true.
     */
    private boolean permissionCamera()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED)
            {
                Log.v(TAG,"Permission is granted");return true;

            }else {
                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
                return false;
            }
        }
        else {
            //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    /**
     * Same pattern as permissionCamera, but only WRITE_EXTERNAL_STORAGE is checked and requested,
     * under REQUEST_PHOTO_LIBRARY.
     */
    private boolean permissionPhoto()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
            {
                Log.v(TAG,"Permission is granted");return true;

            }else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PHOTO_LIBRARY);
                return false;
            }
        }
        else {
            //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    /**
     * Restarts the pending action once the prompt is answered; if the user denies, nothing further
     * is started and the source dialog has already closed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHOTO_LIBRARY:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent(ACTION_TAKE_PHOTO_DEVICE);
                }
                return;
            }
            case REQUEST_CAMERA:
            {
                // The results come back in the order the permissions were requested, camera first
                // and storage second, and both must be granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
                }
                return;
            }
        }
    }

    /**
     * 
     * Starts the camera or the gallery picker for the given action.
     * 
     * @param actionCode
     *            request code of the action
     */
    private void dispatchTakePictureIntent(int actionCode) {
        // Starts as an image-capture intent; the gallery branch replaces it with a pick intent.
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera branch starts only when some activity handles ACTION_IMAGE_CAPTURE; the
        // gallery branch does not depend on it.
        if (actionCode == ACTION_TAKE_PHOTO_DEVICE
                || isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {

            switch (actionCode) {
                case ACTION_TAKE_PHOTO_CAMERA:

                    File f = null;
                    Uri imageUri;
                    try {
                        // setUpPhotoFile returns null when the album directory is unusable, which
                        // sends the code to the fallback branch.
                        f = setUpPhotoFile();
                        if (f != null) {
                            // The content URI lets the camera app write into our file; the
                            // authority must match a FileProvider declared for the app, or
                            // getUriForFile throws and the catch below runs.
                            imageUri = FileProvider.getUriForFile(this, "com.miritor.calvavex.provider", f);
                            mCurrentPhotoPath = f.getAbsolutePath();
                        } else {
                            // Fallback when the album directory is unusable, for example when
                            // external storage is not mounted. The path of the fallback file is
                            // kept for the crop step.
                            f = getOutputMediaFile(MEDIA_TYPE_IMAGE);
                            imageUri = FileProvider.getUriForFile(this, "com.miritor.calvavex.provider", f);
                            mCurrentPhotoPath = f.getAbsolutePath();
                        }

                        // With EXTRA_OUTPUT the camera writes the full-size photo to that file and
                        // may return no URI in its result, so mCurrentPhotoPath is what finds the
                        // photo afterwards.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                    } catch (Exception e) {
                        // The intent is still started below, without EXTRA_OUTPUT; because the
                        // path is cleared, onActivityResult then tries the URI in the returned
                        // data instead.
                        e.printStackTrace();
                        f = null;
                        mCurrentPhotoPath = null;
                    }
                    break;

                case ACTION_TAKE_PHOTO_DEVICE:
                    try {
                        // ACTION_PICK over external images lets the user choose an existing photo;
                        // the result carries its content URI.
                        takePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        takePictureIntent.setType("image/*");// All types of photos
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            } // switch

            // The action code doubles as the request code, which is how onActivityResult tells a
            // camera result from a gallery result.
            startActivityForResult(takePictureIntent, actionCode);
        }
    }

    /**
     * Stores the created file's path in mCurrentPhotoPath as a side effect and passes on the null
     * that createImageFile returns when there is no album directory.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        if (f == null) {
            return null;
        }
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * Builds a prefix of IMG_ plus a yyyyMMdd_HHmmss timestamp and an underscore; createTempFile
     * adds a unique random part before .jpg and creates the empty file, so two calls in the same
     * second do not clash.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir(mAlbumStorageDirFactory);
        if (albumF == null) {
            return null;
        }
        return File.createTempFile(imageFileName,
                JPEG_FILE_SUFFIX, albumF);
    }

    /**
     * Returns null when external storage is not mounted or when the directory cannot be created;
     * it may also return null when the factory gives no directory.
     */
    public File getAlbumDir(AlbumStorageDirFactory albumStorageDirFactory) {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            storageDir = albumStorageDirFactory
                    .getAlbumStorageDir(getString(R.string.app_name));
            if (storageDir != null) {
                // mkdirs also returns false when the directory already exists, so the exists check
                // separates that harmless case from a real failure.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }

        } else {
            Log.v(getString(R.string.app_name),
                    "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    /**
     * Indicates whether the specified action can be used as an intent. This
     * method queries the package manager for installed packages that can
     * respond to an intent with the specified action. If no suitable package is
     * found, this method returns false.
     * 
     * @param context
     *            The application's environment.
     * @param action
     *            The Intent action to check for availability.
     * 
     * @return True if an Intent with the specified action can be sent and
     *         responded to, false otherwise.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private static Uri getOutputMediaFileUri(int type) {

        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a file Uri for saving an image or video */
    private Uri getOutputMediaFileProviderUri(int type) {

        return FileProvider.getUriForFile(this,
                "com.miritor.calvavex.provider",
                getOutputMediaFile(type));
    }
    /** Create a file for saving an image or video */
    private static File getOutputMediaFile(int type) {

        // Uses the public Pictures folder with a Calvavex subfolder instead of the factory's album
        // directory, and returns null if that folder cannot be created.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Calvavex");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("Calvavex", "failed to create directory");
                return null;
            }
        }


        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        File mediaFile;

        // Only builds a File object and does not create it on disk; with no random part in the
        // name, two image calls in the same second give the same path, for example IMG_ followed
        // by the timestamp and .jpg.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX);
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");

        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Cancelling the camera, the gallery or the crop screen
        // closes this activity, because it has nothing to show without a photo.
        if (resultCode == Activity.RESULT_CANCELED) {
            // user cancel
            finish();
            return;
        }

        // Each request code matches an action started by this activity: 1 for the camera, 4 for
        // the gallery and 2 for the crop screen.
        switch (requestCode) {
            case ACTION_TAKE_PHOTO_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // The path is already known when the camera wrote into our file; only when it
                    // is null is the URI in the returned data turned into a file path.
                    if (mCurrentPhotoPath == null && data != null) {
                        mCurrentPhotoPath = ImageFilePath.getPath(BWdailyBarkCameraPostActivity.this, data.getData());
                    }
                    openCropIntent();
                }
                break;
            // Any result from the crop screen other than cancel reaches handleBigCameraPhoto,
            // which uses the bitmap in global.bmp or decodes the file.
            case CROP_FROM_CAMERA:
                handleBigCameraPhoto();

                break;
            case ACTION_TAKE_PHOTO_DEVICE: {
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        // If the URI resolves to no path, openCropIntent shows an alert instead of
                        // opening the crop screen.
                        mCurrentPhotoPath = ImageFilePath.getPath(BWdailyBarkCameraPostActivity.this, data.getData());
                        openCropIntent();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        global.alertStatus(mContext, "errore photo: take gallery", "");

                    }

                }
                break;
            }
            // An unexpected request code closes the screen, as a cancel does.
            default:
                finish();
                break;
        } // switch
    }

    /**
     * Passes the photo path to the crop screen as the "image" extra; its result comes back under
     * CROP_FROM_CAMERA. Without a path it only shows an alert.
     */
    private void openCropIntent() {
        if (mCurrentPhotoPath != null) {
            Intent cropIntent = new Intent(mContext, CropImageIntent.class);
            cropIntent.putExtra("image", mCurrentPhotoPath);
            startActivityForResult(cropIntent, CROP_FROM_CAMERA);
        } else {
            global.alertStatus(mContext, "errore photo: take camera", "");
        }
    }

    /**
     * Uses the bitmap left in global.bmp when there is one, otherwise decodes the file at about
     * 560 by 560. It then shows the photo and builds the upload data from it.
     */
    private void handleBigCameraPhoto() {

        if (mCurrentPhotoPath != null) {
            try {
                myPhoto = global.bmp;
                if (myPhoto == null) {
                    myPhoto = global.decodeBitmapFromFile(mCurrentPhotoPath, REQ_WIDTH, REQ_HEIGHT);
                }
                mImageView.setImageBitmap(myPhoto);
                // Clearing the shared bitmap makes each hand-over from the crop screen count only
                // once.
                global.bmp = null;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    myPhoto = null;
                    // This fallback decodes from the file at the image view's current size and
                    // assigns myPhoto.
                    Bitmap decodedBitmap = global.decodeBitmapFromFile(mCurrentPhotoPath,mImageView.getWidth(),mImageView.getHeight());
                    myPhoto = decodedBitmap;
                    mImageView.setImageBitmap(decodedBitmap);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    global.alertStatus(mContext, "errore photo: " + e.toString(), "");
                }
            }

            // Both decodes failed, so compression is skipped and base64String keeps its earlier
            // value.
            if (myPhoto == null) {
                global.alertStatus(mContext,"Error to load photo", "");
                return;
            }
            // An 86 by 86 thumbnail, scaled without filtering; the aspect ratio is not kept, so a
            // 560 by 420 photo is stretched to a square.
            Bitmap smallBitmap = Bitmap.createScaledBitmap(myPhoto, 86, 86, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 90 has no effect on these bytes.
            myPhoto.compress(Bitmap.CompressFormat.PNG, 90, baos);
            byte[] imageBytes = baos.toByteArray();

            // Adds a data URI prefix to the Base64 text; Base64.DEFAULT breaks the text into lines
            // of 76 characters.
            base64String = "data:image/png;base64,"+ Base64.encodeToString(imageBytes,Base64.DEFAULT);
            Log.e("try Base","======= "+base64String);
            // Empties the stream so the thumbnail bytes written next do not follow the full image
            // bytes.
            baos.reset();

            // The thumbnail is JPEG at quality 80, unlike the PNG full image.
            smallBitmap.compress(Bitmap.CompressFormat.JPEG, 80 , baos);
            byte[] smallBytes = baos.toByteArray();
            try {
                baos.close();
            }catch (IOException e){
                e.printStackTrace();
            }
            // make image
            image = new ParseFile("photo.jpg", imageBytes);
            // make thumbnail
            thumbnail = new ParseFile("photo_thumbnail.jpg", smallBytes);
            Log.v("PHOTO", mCurrentPhotoPath);
        } else {
            global.alertStatus(mContext,"Error to load photo", "");
        }
    }

    // Publish the post
    private void savePost() {

        // Both publish controls are disabled and the progress dialog cannot be cancelled, so a
        // second submission cannot start; the error listener enables them again, and success
        // leaves the screen.
        btnPublish.setEnabled(false);
        sbPublishIcon.setEnabled(false);
        pDialog.setMessage("Uploading Post...");
        pDialog.setCancelable(false);
        pDialog.show();

        Log.e("Selected Language", "========="+global.userlanguage);

        // The language code is part of the path; for example, a language of "it" gives urlhost +
        // "/it/api/v2/daily_bark_posts".
        String url = global.urlhost+"/"+global.userlanguage+"/api/v2/daily_bark_posts";
        // An empty comment is stored as "", which makes getBody choose the post type "photo".
        if (!TextUtils.isEmpty(commentField.getText())) {
            commentText = commentField.getText().toString();
        }else {
            commentText = "";
        }

        StringRequest createPostRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The flag is set before the news screen opens; FLAG_ACTIVITY_CLEAR_TOP brings
                    // an existing news screen to the top and closes the activities above it.
                    global.isPostCreated = true;
                    Log.e("Daily Bark Posts Detail Response", response);
                    Intent i = new Intent(BWdailyBarkCameraPostActivity.this, BWdailyBarkNewsActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();

                } catch (Exception ex) {
                    Log.e("Daily Bark Exception", " Caught");
                    ex.printStackTrace();
                }
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("ERROR", "error => " + error.toString());
                        global.isPostCreated = false;
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        btnPublish.setEnabled(true);
                        sbPublishIcon.setEnabled(true);

                        // Only an HTTP 401 resets the session; any other error, including one with
                        // no HTTP reply such as a timeout, just re-enables the buttons so the user
                        // can try again.
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 401) {
                                Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                                // The one-second delay lets the toast appear before resetVariables
                                // moves to another screen.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetVariables();
                                    }
                                }, 1000);



                            }
                        }



                    }

                }

        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            // Builds a body of the form {"data":{"type":"daily_bark_posts","attributes":{...}}},
            // with dog_id, post_type, an optional text, share and file_base64 inside attributes.
            @Override
            public byte[] getBody() throws AuthFailureError {
                String postData = "";
                try {
                    JSONObject inner = new JSONObject();
                    JSONObject data = new JSONObject();
                    JSONObject att = new JSONObject();

                    data.put("type","daily_bark_posts");
                    // att is placed in data before it is filled; JSONObject keeps the reference,
                    // so the keys added below still appear in the output.
                    data.put("attributes",att);

                    att.put("dog_id", global.myDogId);

                    // For example, a comment of "Hi" gives post_type "photo_and_text" with text
                    // "Hi", while an empty comment gives "photo" and no text key.
                    if (!TextUtils.isEmpty(commentText)) {
                        att.put("post_type", "photo_and_text");
                        att.put("text","" + commentText);
                    }else {
                        att.put("post_type", "photo");
                    }
                    att.put("share", "everyone");
                    att.put("file_base64", base64String);

                    inner.put("data", data);
                    postData = inner.toString();
                    Log.e("Like Params", inner.toString());    //================> Check Response
                }catch (JSONException e){
                    e.printStackTrace();
                }

                // getBytes uses the platform default charset, which is UTF-8 on Android, matching
                // the charset named in getBodyContentType.
                return postData.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type","application/vnd.api+json");
                headers.put("Accept","application/vnd.api+json");
                return headers;
            }
        };
        Log.e("Camera Post request",createPostRequest.getUrl());			    //=========================>>>>>  Check URL
        // Timeout and retry count come from global constants, with Volley's default backoff
        // multiplier.
        createPostRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        global.DEFAULT_TIMEOUT,
                        global.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(this).addToRequestQueue(createPostRequest, TAG_VOLLEY);

    }

    boolean inUploading = false;
    boolean clickSaved = false;

    /**
     * Uploads the photo and thumbnail as JPEG at quality 100, one after the other: the thumbnail
     * save starts only after the image save succeeds, and savePhoto runs only when both succeed.
     */
    private void savePhotoFilesToParse() {


        pDialog.setMessage("Loading...");
        pDialog.show();
        btnPublish.setEnabled(false);

        // Decodes from mCurrentPhotoPath when no bitmap has been kept yet.
        if (myPhoto == null) {
            myPhoto = global.decodeBitmapFromFile(mCurrentPhotoPath, REQ_WIDTH, REQ_HEIGHT);
        }

        Bitmap smallBitmap = Bitmap.createScaledBitmap(myPhoto, 86, 86, false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        myPhoto.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        baos.reset();
        smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] smallBytes = baos.toByteArray();
        try {
            baos.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        // make image

        image = new ParseFile("photo.jpg", imageBytes);
        // make thumbnail
        thumbnail = new ParseFile("photo_thumbnail.jpg", smallBytes);
        // save data on server
        image.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException e) {
                // The dialog is dismissed and the button enabled when the first save ends, before
                // the thumbnail save starts.
                btnPublish.setEnabled(true);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (e != null) {
                    // displayError posts to messageHandler, so the toast runs on the UI thread
                    // even though this callback may come from another thread.
                    displayError("Error saving image file: " + e.getMessage(),
                            Toast.LENGTH_LONG);
                } else {
                    thumbnail.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                displayError(
                                        "Error saving thumbnail file: "
                                                + e.getMessage()
                                        , Toast.LENGTH_LONG);

                            } else {
                                Log.i("PARSE",
                                        "Finished saving the photos to ParseFiles!");
                                savePhoto();
                            }
                        }
                    });
                }
            }

        });



    }

    /**
     * Returns the saved "language" preference, or, if none is saved, the system language when it
     * is one of it, es, pt, fr or de; any other system language, such as ja, gives "en".
     */
    public String loadLocale() {
        SharedPreferences lang = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String language = lang.getString("language","");

        if (language.equals("")){

            Locale systemlan = Locale.getDefault();
            String deflanguage = systemlan.getLanguage();

            if (deflanguage.equals("it")) {
                language = "it";
            }else if (deflanguage.equals("es")) {
                language = "es";
            }else if (deflanguage.equals("pt")) {
                language = "pt";
            }else if (deflanguage.equals("fr")) {
                language = "fr";
            }else if (deflanguage.equals("de")) {
                language = "de";
            }else {
                language = "en";
            }

        }
        return language;
    }

    /**
     * Hands RESULT_OK with an empty intent back to the activity that started this one, then
     * closes.
     */
    private void savePhoto() {

        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Wraps the toast in a Runnable posted to messageHandler, so this method can be called from
     * any thread.
     */
    public void displayError(final String errorText, final int lenght) {
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), errorText,
                        lenght).show();
            }
        };
        messageHandler.post(myRunnable);
    }

    /**
     * Opens the account screen in a fresh task; CLEAR_TASK is added only from Honeycomb on, where
     * the flag exists.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(this, BWbauwowAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
        finish();
    }


    /**
     * Runs after the client built in resetVariables connects; enableAutoManage connects it
     * automatically. It signs out of Google and, only for a Google login, clears the login type
     * and opens the main menu.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        if (mGoogleApiClient.isConnected()) {

            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {


                            // This is the counterpart of the check at the end of resetVariables,
                            // which skips navigation for Google logins so that it happens here
                            // after the sign-out finishes.
                            if (global.loginType.equals("googleLogin")) {

                                global.loginType = "";

                                Intent intent = new Intent(getApplicationContext(), BWmainMenuActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    /**
     * Clears the stored password and the session state in global, empties the ArrayHelper store,
     * logs out of Facebook when a token exists, builds the Google client, and deletes the files in
     * the private "Parse" folder before going to the main menu.
     */
    public void resetVariables() {

        SharedPreferences settings = getSharedPreferences(global.PREFERENCE_NAME,MODE_PRIVATE);
        // clear the saved password
        SharedPreferences.Editor editor = settings.edit();
        // Writes an empty password and commits it at once, so the cleared value is on disk before
        // the app changes screens.
        editor.putString("password", "");
        editor.commit();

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
        ArrayHelper arrayHelper = new ArrayHelper(this);
        arrayHelper.clear();
        if (AccessToken.getCurrentAccessToken() != null) { LoginManager.getInstance().logOut(); }

        // enableAutoManage ties the client to this activity's lifecycle and connects it, which
        // leads to onConnected.
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        // getDir creates the folder if it is missing, so exists() is true afterwards.
        File dir = mContext.getDir("Parse", Context.MODE_PRIVATE); //Creating an internal dir;
        boolean isDirectoryCreated = dir.exists();
        File[] files = dir.listFiles();

        if (isDirectoryCreated && dir.length() > 0) {

            // Only plain files are deleted; subfolders and their contents stay.
            for (File file : files) {
                if(file.isFile())
                {
                    file.delete();
                }
            }
        }

        // For a Google login, navigation is left to onConnected so that it happens after the
        // Google sign-out.
        if (!global.loginType.equals("googleLogin")) {

            global.loginType = "";

            Intent intent = new Intent(getApplicationContext(), BWmainMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }

    private void uploadImage() {
    }
}
