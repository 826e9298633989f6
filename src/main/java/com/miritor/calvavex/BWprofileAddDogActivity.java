/*
 * Shows a form for adding a new pet or editing the one held in global.myDog, sends it to the
 * server as a multipart POST, and stores the server's reply back into global state. onCreate sizes
 * the form from the screen width, fetches the localized species list over Volley, and wires the
 * gender and species spinners to read-only text views that hold the visible values. A photo comes
 * from the camera or a picker, passing through a permission check, then dispatchTakePictureIntent,
 * then onActivityResult; all three share mCurrentPhotoPath as the one record of the chosen image.
 * Saving runs CreateAsyncTask or UpdateAsyncTask. The saved flag and the disabled Save button
 * block a second upload until the server answers.
 */
package com.miritor.calvavex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.miritor.camera.AlbumStorageDirFactory;
import com.miritor.camera.BaseAlbumDirFactory;
import com.miritor.camera.FroyoAlbumDirFactory;
import com.miritor.utility.CameraUtils;
import com.miritor.utility.ImageFilePath;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields because the Volley callbacks, the activity-result callbacks and the
 * async tasks all read it after onCreate has returned.
 */
public class BWprofileAddDogActivity extends FragmentActivity {
    
    FragmentManager fm = getSupportFragmentManager();
    private ImageView mImageView;
    
    /**
     * Filled from the views in the Save handler; gender holds the server value looked up from the
     * displayed label, not the label itself.
     */
    String name;
    String breed;
    String gender;
    String dob;
    String city;
    String speciesText;
    /**
     * Set to the species spinner position plus one on each selection; it keeps the int default 0
     * until a species is selected, and both upload tasks send it as species_id.
     */
    int speciesId;
    String personality;
    private Spinner mSpGender;
    private Spinner spSpecies;
    private EditText editName;
    private EditText editBreed;
    private TextView editSpecies;
    private TextView editGender;
    private TextView editDob;
    private EditText editCity;
    private EditText editPersonality;
    Button btnSave;
    
    private List<String> mGenderList;
    
    private TextView txtTitle;
    
    /**
     * Blocking upload dialog, separate from the utility progress indicator that the species
     * request hides; both tasks dismiss it, so it must be assigned before execute() is called.
     */
    ProgressDialog dialog;
    Activity activity = this;
    Context mContext = this;
    /**
     * Read from intent extras in onCreate, both defaulting to false; isFirstDog only changes what
     * happens after a successful create.
     */
    Boolean isEditMode;
    Boolean isFirstDog;
    /**
     * True from the moment an upload starts until it fails or the server rejects it; while it is
     * true, taps on Save return without doing anything.
     */
    Boolean saved = false;
    
    private Context context;
    
    
    String TAG_VOLLEY = "add";
    String TAG_PHOTO = "photo";
    /**
     * Stays null when onCreate stops early at the login check; onResume creates it in that case.
     */
    ImageLoader mImageLoader=null;
    
    private static final String TAG = "Calvavex";
    
    /**
     * Used both as the action passed to dispatchTakePictureIntent and as the request code seen in
     * onActivityResult, so it must differ from GALLERY_KITKAT_INTENT_CALLED (3) and
     * GALLERY_INTENT_CALLED (4).
     */
    private static final int ACTION_TAKE_PHOTO_CAMERA       = 1;
    
    /**
     * Type selectors for getOutputMediaFile: 1 yields a .jpg name, 2 an .mp4 name, and any other
     * value yields null.
     */
    public final static int MEDIA_TYPE_IMAGE = 1,
            MEDIA_TYPE_VIDEO = 2;
    
    /**
     * Content Uri handed to the camera app as EXTRA_OUTPUT; onActivityResult falls back to its
     * path when mCurrentPhotoPath is still null after a capture.
     */
    Uri mediaFileUri = null;

    /**
     * Permission request codes; they arrive through onRequestPermissionsResult, so they are kept
     * apart from the activity request codes 1, 3 and 4.
     */
    private static final int REQUEST_PHOTO_LIBRARY = 111;
    private static final int REQUEST_CAMERA = 112;
    private boolean mIsGallery;
    
    protected static final int GALLERY_KITKAT_INTENT_CALLED = 3;
    protected static final int GALLERY_INTENT_CALLED = 4;
    
    /**
     * Evaluated once per instance; on API 19 and above the gallery choice uses
     * ACTION_OPEN_DOCUMENT, which lets onActivityResult take a persistable read grant on the
     * picked Uri.
     */
    final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    
    /**
     * Localized species names in server order. The list starts empty, is filled by the species
     * request, and is then bound to spSpecies by initSpecies; position i stands for species id
     * i+1.
     */
    final List<String> speciesTranslateList= new ArrayList<String>();
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    
    /**
     * Path of the chosen image, set either when the camera file is prepared or when a picked Uri
     * is resolved. Null means no photo: that blocks creating a new entry and makes both upload
     * tasks skip the image part.
     */
    private String mCurrentPhotoPath;
    
    //Dictionary
    Map<String, String> genderDictionary = new HashMap<String, String>();
    
    /**
     * Verbose and error logging under the tag "BW", each message ending with a newline.
     */
    void vDebug(String _msg) {
        Log.v("BW", _msg + "\n");
    }
    
    void eDebug(String _msg) {
        Log.e("BW", _msg + "\n");
    }
    
    /**
     * Order matters here: the login check runs before anything uses the session, and the edit-mode
     * gender preselection and populate() run last, after every view field has been looked up.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_profile_add_dog_activity);
        context = this;
		
        // If either session value is empty, checkLogged takes over and onCreate stops with the
        // layout inflated but no listeners attached and no species request sent.
        if(global.myId.equals("") || global.myToken.equals("")) {
            global.checkLogged(BWprofileAddDogActivity.this);
            return;
        }
        
        mImageLoader = VolleySingleton.getInstance(this.getApplicationContext()).getImageLoader();
        
        Intent intent = getIntent();
        
        // Both extras default to false, so a caller that passes neither gets an empty add form
        // that finishes with RESULT_OK after a successful save.
        isEditMode = intent.getBooleanExtra("isEditMode", false);
        isFirstDog = intent.getBooleanExtra("isFirstDog", false);
		Log.e("global On Enter isEdit","== " + isEditMode);
        Log.e("global On Enter isFirst","== " + isFirstDog);
        vDebug("EDIT MODE: " + isEditMode.toString());
        
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content).getRootView();
        global.setAppFont(root, global.FONT_MULI, true);
        
        // Title Bar
        global.wid = getResources().getDisplayMetrics().widthPixels;
        // Sizes are expressed in 32nds of the screen width, multiplied before dividing so integer
        // division keeps precision; for a width of 1080 the title bar is 1080*5/32 = 168 px high.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.title_bar);
        android.view.ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        layoutParams.height = global.wid * 5/32;
        
        //FORM
        int width = global.wid * 26/32;
        // Row height uses a double factor and is then truncated: 1080*4.6/32 = 155.25 becomes 155,
        // while rows are 1080*26/32 = 877 px wide.
        int height = (int)(global.wid * 4.6/32);
        
        LinearLayout viewImage = (LinearLayout) findViewById(R.id.viewImage);
        viewImage.getLayoutParams().width = width;
        LinearLayout viewName = (LinearLayout) findViewById(R.id.viewName);
        viewName.getLayoutParams().width = width;
        viewName.getLayoutParams().height = height;
        LinearLayout viewSpecies = (LinearLayout) findViewById(R.id.viewSpecies);
        viewSpecies.getLayoutParams().width = width;
        viewSpecies.getLayoutParams().height = height;
        LinearLayout viewBreed = (LinearLayout) findViewById(R.id.viewBreed);
        viewBreed.getLayoutParams().width = width;
        viewBreed.getLayoutParams().height = height;
        LinearLayout viewGender = (LinearLayout) findViewById(R.id.viewGender);
        viewGender.getLayoutParams().width = width;
        viewGender.getLayoutParams().height = height;
        LinearLayout viewDob = (LinearLayout) findViewById(R.id.viewDob);
        viewDob.getLayoutParams().width = width;
        viewDob.getLayoutParams().height = height;
        LinearLayout viewCity = (LinearLayout) findViewById(R.id.viewCity);
        viewCity.getLayoutParams().width = width;
        viewCity.getLayoutParams().height = height;
        LinearLayout viewPersonality = (LinearLayout) findViewById(R.id.viewPersonality);
        viewPersonality.getLayoutParams().width = width;
        // The personality box is taller than the other rows: 1080*13/32 = 438 px for a screen
        // width of 1080.
        viewPersonality.getLayoutParams().height = global.wid * 13/32;
        
        //FORM
        mSpGender = (Spinner)findViewById(R.id.sp_gender);
        txtTitle        = (TextView) findViewById(R.id.txtTitle);
        editName        = (EditText) findViewById(R.id.editName);
        editBreed       = (EditText) findViewById(R.id.editBreed);
        spSpecies      = (Spinner) findViewById(R.id.sp_species);
        editSpecies     = (TextView) findViewById(R.id.editSpecies);
        editGender      = (TextView) findViewById(R.id.editGender);
        editDob         = (TextView) findViewById(R.id.editDob);
        editCity        = (EditText) findViewById(R.id.editCity);
        editPersonality   = (EditText) findViewById(R.id.editPersonality);
        editName.requestFocus();
        
        //=================================
        // Gender
        mGenderList    = new ArrayList<String>(Arrays.asList("male", "female", "male_and_female", "rather_not_say"));
        // These localized labels must follow the same order as mGenderList and hold at least four
        // entries, because the dictionary below pairs the two lists by index and get(3) throws on
        // a shorter array.
        final List<String> genderTranslateList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.array_gender)));
        
        //Dictionary
        genderDictionary.put(genderTranslateList.get(0), mGenderList.get(0));
        // Maps each displayed label back to the value the server stores, so the label at index 1
        // maps to "female"; the Save handler looks up the text shown in editGender here.
        genderDictionary.put(genderTranslateList.get(1), mGenderList.get(1));
        genderDictionary.put(genderTranslateList.get(2), mGenderList.get(2));
        genderDictionary.put(genderTranslateList.get(3), mGenderList.get(3));
        
        //Request Species remote
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
            global.urlhost+getString(R.string.getspecies,"/"+ getResources().getConfiguration().locale.getLanguage()),
            new Response.Listener<String>() {
                
                // Runs on the main thread: it copies data[i].attributes.name into
                // speciesTranslateList and then binds the spinner. Any exception, including one
                // thrown inside initSpecies, is only logged, and the utility progress indicator is
                // hidden on both the success and the error path.
                @Override
                public void onResponse(String response) {
                    try {
                        Log.e("Daily Bark Posts Detail Response", response);
                        JSONObject newdataAll = new JSONObject(response);
                        JSONArray arrayP = newdataAll.getJSONArray("data");
                        
                        // getJSONArray throws instead of returning null when "data" is missing or
                        // is not an array, so that case ends in the catch below.
                        if (arrayP != null) {
                            int len = arrayP.length();
                            for (int i=0;i<len;i++){
                                JSONObject item = arrayP.getJSONObject(i).getJSONObject("attributes");
                                speciesTranslateList.add(item.getString("name"));
                            }
                            
                            initSpecies();
                        }
                    } catch (Exception e) {
                        Log.e("Daily Bark Exception", " Caught " + e.getMessage());
                        e.printStackTrace();
                    }
                    com.miritor.utility.ProgressDialog.defaultHandler().hideProgressDialog();
                }
            }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.d("ERROR","error => "+error.toString());
                com.miritor.utility.ProgressDialog.defaultHandler().hideProgressDialog();
            }
        }
        ) {
            // Volley asks for these headers when it sends the request; they carry the session
            // email and token and declare the JSON:API media type for both request and response.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                
                Map<String, String>  headers = new HashMap<String, String>();
                
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type", "application/vnd.api+json");
                headers.put("Accept", "application/vnd.api+json");
                Log.e("API Headers123", headers.keySet().toString());
                
                return headers;
            }
        };
        
        // The timeout and the retry count come from global; the backoff multiplier is Volley's
        // default.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged "add" in the shared queue, so the request can be looked up or cancelled by that
        // tag.
        VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(stringRequest, TAG_VOLLEY);
        //=================================
        
        // Declare arrayadapter of type String
        ArrayAdapter<String> adapterCategory = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, speciesTranslateList);
        ArrayAdapter<String> adapterGender = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, genderTranslateList);
        
        // Set the adapter to the spinner
        mSpGender.setAdapter(adapterGender);
        
        // Listener called when spinner item selected
        mSpGender.setOnItemSelectedListener(new OnItemSelectedListener() {
            // Defining Listener functions
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Copies the chosen label into editGender, which is the field the Save handler
                // reads; the spinner's own selection is never read on save.
                String item = genderTranslateList.get(arg2).toString();
                editGender.setText(item);
            }
            
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        //=================================
        editGender.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // The text view is the visible field; a tap on it opens the dropdown of the
                // spinner behind it.
                mSpGender.performClick();
            }
        });
        
        editDob.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                showDate();
            }
        });
        
        
        //CAMERA
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        else
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        
        // The photo control is an ImageButton whose image is replaced by the preview of the chosen
        // photo.
        mImageView = (ImageButton)findViewById(R.id.btnAddPhoto);
        mImageView.setOnTouchListener(new com.miritor.utility.TouchOnHighlight(mImageView));
        mImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // Item index 0 is the camera and index 1 is the gallery, matching the switch on id
                // below.
                CharSequence[] items = {getText(R.string.str_fromcamera),getText(R.string.str_fromgallery)};// items is your string array
                builder.setTitle("")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                vDebug("btn ID: " + id);
                                switch (id) {
                                    case 0:
                                        // When a permission is missing, permissionCamera requests
                                        // it and returns false; the capture is then started from
                                        // onRequestPermissionsResult instead of here.
                                        if(permissionCamera()) {
                                            mIsGallery = false;
                                            dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
                                        }
                                        break;
                                    case 1:
                                        if(permissionPhoto()) {
                                            mIsGallery = true;
                                            // Below API 19 the picker is an ACTION_GET_CONTENT
                                            // chooser; from 19 on it is the document picker.
                                            if (!isKitKat) {
                                                dispatchTakePictureIntent(GALLERY_INTENT_CALLED);
                                            } else {
                                                dispatchTakePictureIntent(GALLERY_KITKAT_INTENT_CALLED);
                                            }
                                        }
                                        break;
                                }
                            }
                        });
                builder.setNegativeButton(getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });
                // Create the AlertDialog object and show it
                builder.create().show();
            }
        });
        
        //=============================================
        //BUTTONS
        //=============================================
        LinearLayout layoutButton = (LinearLayout) findViewById(R.id.viewButton);
        // The button row uses the same width as the form, 877 px for a screen width of 1080, and
        // (int)(1080*3.5/32) = 118 px of height.
        layoutButton.getLayoutParams().width =  global.wid*26/32;
        layoutButton.getLayoutParams().height =  (int)(global.wid*3.5/32);
        
        Button cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnTouchListener(new com.miritor.utility.TouchOnHighlight(cancelButton));
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                global.hideKeyboard(activity);
                
                Intent data = new Intent();
                // Cancel returns RESULT_CANCELED with an empty intent and sends nothing.
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
        
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnTouchListener(new com.miritor.utility.TouchOnHighlight(btnSave));
        btnSave.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Every field is read at click time; the upload tasks read the name, breed, city,
                // dob and personality views again on their worker thread, but take gender and
                // speciesText from these fields.
                name = editName.getText().toString();
                breed = editBreed.getText().toString();
                gender = genderDictionary.get(editGender.getText()).toString();
                dob = editDob.getText().toString();
                city = editCity.getText().toString();
                speciesText = editSpecies.getText().toString();
                personality = editPersonality.getText().toString();
                
                // Name is checked before breed, so when both are empty only the name gets the
                // error and the focus; a field holding a single space counts as empty, but longer
                // runs of spaces pass.
                if((name == null) && (breed == null)) {
                    editName.setError(getString(R.string.fill_error));
                    editBreed.setError(getString(R.string.fill_error));
                    editName.requestFocus();
                    return;
                } else if(name == null || name.equals("") || name.equals(" ")) {
                    editName.setError(getString(R.string.fill_error));
                    editName.requestFocus();
                    return;
                } else if(breed == null || breed.equals("") || breed.equals(" ")) {
                    editBreed.setError(getString(R.string.fill_error));
                    editBreed.requestFocus();
                    return;
                }
                
                global.hideKeyboard(activity);
                
                // This flag blocks a second upload while one is running. It is cleared when the upload
                // fails or the server answers with anything but 101, which lets the user retry.
                if(saved)
                    return;
                
                else if(isEditMode) {
                    // Edit mode needs no new photo: the update leaves out the image part unless
                    // one was picked during this session.
                    dialog = ProgressDialog.show(mContext, "Uploading", "Please wait...", true);
                    dialog.setCanceledOnTouchOutside(false);
                    
                    try {
                        // The flag is set and the button disabled before execute so that a second
                        // tap cannot start a second task; the catch restores both if starting the
                        // task throws.
                        saved = true;
                        btnSave.setEnabled(false);
                        UpdateAsyncTask updateTask = new UpdateAsyncTask();
                        updateTask.execute();
                    } catch(Exception e) {
                        saved = false;
                        btnSave.setEnabled(true);
                        e.printStackTrace();
                    }
                } else {
                    // A new entry requires a photo; without one a toast is shown and no dialog or
                    // task is started.
                    if(mCurrentPhotoPath == null) {
                        String message = getString(R.string.dog_add_message_photo);
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    
                    dialog = ProgressDialog.show(mContext, "Uploading", "Please wait...", true);
                    dialog.setCanceledOnTouchOutside(false);
                    
                    try {
                        saved = true;
                        btnSave.setEnabled(false);
                        CreateAsyncTask createTask = new CreateAsyncTask();
                        createTask.execute();
                    } catch(Exception e) {
                        saved = false;
                        btnSave.setEnabled(true);
                        e.printStackTrace();
                    }
                }
            }
        });
        
        // Edit mode preselects the stored gender by matching its server value against mGenderList
        // and shows the matching label; if nothing matches, no selection is forced. The remaining
        // fields are then filled by populate().
        if(isEditMode) {
            String gen = global.myDog.getGender();
            for(int i = 0; i < mGenderList.size(); i++) {
                if(mGenderList.get(i).equals(gen)) {
                    mSpGender.setSelection(i);
                    editGender.setText(genderTranslateList.get(i));
                }
            }
            populate();
        }
    }
    
    /**
     * From API 23 on, both CAMERA and WRITE_EXTERNAL_STORAGE must already be granted; if either is
     * missing, both are requested under REQUEST_CAMERA and false is returned. Below API 23 this
     * always returns true.
     */
    private boolean permissionCamera(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {
                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }
    
    /**
     * Same pattern as permissionCamera, but only external storage is required, requested under
     * REQUEST_PHOTO_LIBRARY.
     */
    private boolean permissionPhoto(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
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
     * Resumes the action that permissionPhoto or permissionCamera interrupted, repeating the same
     * API-level choice of picker as the click handler. For the camera, the first two results must
     * be granted, matching the two-permission request; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults){
        if (requestCode == REQUEST_PHOTO_LIBRARY) {
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                mIsGallery = true;
                if (!isKitKat) {
                    dispatchTakePictureIntent(GALLERY_INTENT_CALLED);
                } else {
                    dispatchTakePictureIntent(GALLERY_KITKAT_INTENT_CALLED);
                }
            }
        }
        else if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED ) {
                mIsGallery = false;
                dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
            }
        }
    }
    
    /**
     * Fills the edit form from global.myDog. Volley's ImageLoader can call onResponse with a null
     * bitmap before the image has arrived, which is why the bitmap is checked. Gender and species
     * are not set here; onCreate and initSpecies handle them.
     */
    void populate() {
        mImageLoader.get(global.myDog.getMainPhoto(),
            new ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("IMAGE", "Image Load Error: " + error.getMessage());
                }
                
                @Override
                public void onResponse(ImageContainer response, boolean arg1) {
                    if (response.getBitmap() != null) {
                        // load image into imageview
                        Bitmap photo = response.getBitmap();
                        mImageView.setImageBitmap(photo);
                    }
                }
            });
        
        txtTitle.setText(getResources().getString(R.string.edit_dog));
        editName.setText(global.myDog.getName());
        editBreed.setText(global.myDog.getBreed());
        editDob.setText(global.myDog.getBirthday());
        editCity.setText(global.myDog.getCity());
        editPersonality.setText(global.myDog.getPersonality());
    }
    
    /**
     * Writes the date as day-month-year, shifting the zero-based month by one, so month index 0
     * reaches checkDigit as 1; the day is written as is. Focus then moves to the city field.
     */
    private OnDateSetListener myDateListener = new OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            editDob.setText(day + "-" + global.checkDigit(month+1) +"-"+ year);
            editCity.requestFocus();
        }
    };
    
    /**
     * The picker always opens at the current date, not at the stored birthday; setButton after
     * show() replaces the negative button so that cancelling also moves focus to the city field.
     */
    public void showDate() {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDateTimePicker = new DatePickerDialog(this, myDateListener, mYear, mMonth, mDay);
        mDateTimePicker.show();
        mDateTimePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    editCity.requestFocus();
                }
            }
        });
    }
    
    /**
     * Called only after the species list has arrived. Spinner position p becomes speciesId p+1,
     * and the initial selection goes the other way, so a stored species id "3" selects position 2.
     * It reads global.myDog in both add and edit mode.
     */
    private void initSpecies() {
        // Declare arrayadapter of type String
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item,speciesTranslateList);
        
        // Set the adapter to the spinner
        spSpecies.setAdapter(adapter);
        
        // Listener called when spinner item selected
        spSpecies.setOnItemSelectedListener(new OnItemSelectedListener() {
            
            // Defining Listener functions
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                String item = speciesTranslateList.get(arg2);
                editSpecies.setText(item);
                speciesId = arg2+1;
            }
            
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        editSpecies.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                spSpecies.performClick();
            }
        });
        // Integer.valueOf throws on a non-numeric id; the catch in onResponse swallows that after
        // the adapter and listeners have already been set.
        spSpecies.setSelection(Integer.valueOf(global.myDog.getSpeciesId()) - 1);
    }
    
    /**
     * actionCode doubles as the request code. For the camera, an empty image file is created,
     * wrapped in a FileProvider Uri under the authority "com.miritor.calvavex.provider", granted
     * for read and write to every activity able to take the capture, and passed as EXTRA_OUTPUT.
     * The gallery codes replace the capture intent with a picker.
     */
    private void dispatchTakePictureIntent(int actionCode) {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        boolean hasCamera = isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE);
        
        // The camera is launched only when some activity handles ACTION_IMAGE_CAPTURE; the
        // gallery does not need one.
        if (hasCamera || actionCode != ACTION_TAKE_PHOTO_CAMERA) {
            switch(actionCode) {
                case ACTION_TAKE_PHOTO_CAMERA:
                    try {
                        File f = setUpPhotoFile();
                        if(f != null) {
                            mediaFileUri = FileProvider.getUriForFile(this, "com.miritor.calvavex.provider", f);
                            mCurrentPhotoPath = f.getAbsolutePath();
                        } else {
                            getOutputMediaFile(MEDIA_TYPE_IMAGE);
                            mediaFileUri = getOutputMediaFileProviderUri(MEDIA_TYPE_IMAGE);
                        }
                        
                        // The grant goes to every matching package because the system, not this
                        // code, chooses which one handles the capture intent.
                        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(
                                packageName,
                                mediaFileUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaFileUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure the path is cleared but the camera is still started;
                        // onActivityResult then falls back to the path of mediaFileUri, if one was
                        // set.
                        mCurrentPhotoPath = null;
                    }
                    
                    break;
                case GALLERY_INTENT_CALLED:
                    try {
                        intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GALLERY_KITKAT_INTENT_CALLED:
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    break;
                default:
                    break;
            }
            
            // Reached for every action code once the check above passes; an unknown code starts
            // the plain capture intent.
            startActivityForResult(intent, actionCode);
        }
    }
    
    /**
     * A cancelled result returns early for every code, so the default branch that finishes the
     * activity only runs for an unknown request code whose result was not a cancel.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_CANCELED) {
            return;
        }
        
        switch(requestCode) {
            case ACTION_TAKE_PHOTO_CAMERA:
                if (resultCode == RESULT_OK) {
                    // the path may still be empty here, so fall back to the path of mediaFileUri
                    if((mCurrentPhotoPath==null) && mediaFileUri != null && mediaFileUri.getPath()!=null){
                        mCurrentPhotoPath = mediaFileUri.getPath();
                    }
                    handleBigCameraPhoto();
                }
                break;
            case GALLERY_KITKAT_INTENT_CALLED:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        Uri originalUri = data.getData();
                        // Keeps only the read and write grant bits the picker attached, and
                        // takePersistableUriPermission keeps that access beyond this session.
                        final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        
                        if (originalUri != null) {
                            getContentResolver().takePersistableUriPermission(originalUri, takeFlags);
                            if (originalUri != null) {
                                // The Drive path is resolved by CameraUtils on a new thread, and
                                // the preview is posted back with runOnUiThread because
                                // handleBigCameraPhoto updates mImageView; mCurrentPhotoPath is
                                // written from that worker thread.
                                if (CameraUtils.isGoogleDriveUri(originalUri)) {
                                    Thread thread = new Thread(() -> {
                                        mCurrentPhotoPath = CameraUtils.getDriveFilePath(originalUri, BWprofileAddDogActivity.this);
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                handleBigCameraPhoto();
                                            }
                                        });
                                    });
                                    thread.start();
                                } else {
                                    // Other document Uris are resolved to a file path directly on
                                    // the UI thread.
                                    mCurrentPhotoPath = ImageFilePath.getPath(this, originalUri);
                                    handleBigCameraPhoto();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            
            case GALLERY_INTENT_CALLED:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        // The legacy picker's Uri goes through the same path resolver; any
                        // exception here is only printed, and the preview is left unchanged.
                        mCurrentPhotoPath = ImageFilePath.getPath(this, data.getData());
                        handleBigCameraPhoto();
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                finish();
                break;
        } // switch
    }
    
    /**
     * Reads the DATA column of the first row returned for the Uri. If the column is unknown, an
     * alert is shown and the Uri's own path is returned instead.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            global.alertStatus(mContext, "errore 1: "+e.toString(), "");
            try {
                path = contentUri.getPath();
            } catch (Exception e2) {
                e2.printStackTrace();
                global.alertStatus(mContext, "errore 2: "+e.toString(), "");
            }
        }
        return path;
    }
    
    
    /**
     * True when at least one activity matches the action under MATCH_DEFAULT_ONLY, which
     * dispatchTakePictureIntent uses to decide whether the camera can be launched.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    
    
    /**
     * Decodes mCurrentPhotoPath scaled to the preview's current width and height and shows it. A
     * decoding error and a null path both produce an alert instead of a thrown exception, so each
     * branch of onActivityResult that calls this ends with visible feedback.
     */
    final void handleBigCameraPhoto() {
        if (mCurrentPhotoPath != null) {
            try {
                Bitmap bitmap = global.decodeBitmapFromFile(mCurrentPhotoPath, mImageView.getWidth(), mImageView.getHeight());
                mImageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                global.alertStatus(mContext,"errore 3: "+e.toString(), "");
            }
        }else{
            global.alertStatus(mContext,"Error to load photo", "");
        }
    }
    
    /**
     * The path is recorded before the capture, so it already points at the file the camera app
     * will fill.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        return f;
    }
    
    /**
     * The name is IMG_ plus a yyyyMMdd_HHmmss stamp and an underscore, followed by digits chosen
     * by createTempFile and then .jpg, so two captures in the same second still get separate
     * files; a null directory makes createTempFile use the system temp directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        return File.createTempFile(imageFileName,  JPEG_FILE_SUFFIX,  getAlbumDir(mAlbumStorageDirFactory));
    }
    
    /**
     * mkdirs also returns false for a directory that already exists, so exists() tells that case
     * apart from a real failure. Null is returned when the directory cannot be made or when
     * external storage is not mounted.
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
    
    /**
     * Repeats the session check each time the activity returns to the foreground, and creates the
     * image loader if onCreate stopped before doing so.
     */
    protected void onResume() {
        super.onResume();
        if(global.myId.equals("") || global.myToken.equals("")) {
            global.checkLogged(BWprofileAddDogActivity.this);
            return;
        }
        if (mImageLoader == null) {
            mImageLoader = VolleySingleton.getInstance(this.getApplicationContext()).getImageLoader();
        }
    }
    
    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri(int type){
        // Plain file Uri for the path computed by getOutputMediaFile.
        return Uri.fromFile(getOutputMediaFile(type));
    }
    
    /** Create a file Uri for saving an image or video */
    private Uri getOutputMediaFileProviderUri(int type){
        // Wraps the same computed path in a FileProvider Uri under the authority used for camera
        // capture.
        return FileProvider.getUriForFile(this, "com.miritor.calvavex.provider",getOutputMediaFile(type));
    }
    
    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        // Computes a path under the public Pictures/Calvavex directory, creating the directory if
        // needed; the file itself is not created. The stamp has one-second resolution, so two
        // calls within the same second return the same path.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Calvavex");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.
        
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("Calvavex", "failed to create directory");
                return null;
            }
        }
        
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX);
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }
        
        return mediaFile;
    }
    
    /**
     * doInBackground builds and sends the multipart form on a worker thread and returns the raw
     * response body, or an empty string after any exception. onPostExecute, on the UI thread, then
     * chooses between success, a server error and a retry prompt.
     */
    private class CreateAsyncTask extends AsyncTask<String, Void, String> {
        
        
        @Override
        protected String doInBackground(String... params) {
            
            String urlServer = global.urlserver + "addYourDog.php";
            
            String response = "";
            try {
                
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URI.create(urlServer));
                Charset chars = Charset.forName("UTF-8");
                // User-entered text parts are sent as UTF-8 text/plain so that non-ASCII names
                // survive; the id and token parts use the builder's default content type.
                ContentType contentType = ContentType.create("text/plain", chars);
                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntityBuilder.addTextBody("myId", global.myId);
                multipartEntityBuilder.addTextBody("myToken", global.myToken);
                multipartEntityBuilder.addTextBody("api_key", "YOUR_API_KEY");
                multipartEntityBuilder.addTextBody("nameDog", editName.getText().toString(),contentType);
                multipartEntityBuilder.addTextBody("breed", editBreed.getText().toString(),contentType);
                multipartEntityBuilder.addTextBody("species", speciesText,contentType);
                multipartEntityBuilder.addTextBody("species_id", String.valueOf(speciesId),contentType);
                multipartEntityBuilder.addTextBody("gender", gender,contentType);
                multipartEntityBuilder.addTextBody("city", editCity.getText().toString(),contentType);
                multipartEntityBuilder.addTextBody("dob", editDob.getText().toString(),contentType);
                multipartEntityBuilder.addTextBody("personality", editPersonality.getText().toString(),contentType);
                
                if (mCurrentPhotoPath != null){
                    vDebug("PATH: " + mCurrentPhotoPath);
                    
                    // The photo is decoded again with a 400 by 400 target and recompressed as JPEG
                    // at quality 90, then attached as part image_file_dog with the file name
                    // photoDogs.jpg.
                    Bitmap bitmap = global.decodeBitmapFromFile(mCurrentPhotoPath, 400, 400);
                    
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    byte[] byte_arr = stream.toByteArray();
                    
                    multipartEntityBuilder.addBinaryBody("image_file_dog", byte_arr, ContentType.create("image/jpeg"),"photoDogs.jpg");
                    
                }
                
                httppost.setEntity(multipartEntityBuilder.build());
                org.apache.http.HttpResponse httpresponse = httpclient.execute(httppost);
                // HttpClient does not throw on an HTTP error status, so an error page's body is
                // returned as text and only fails later, at JSON parsing.
                response = EntityUtils.toString(httpresponse.getEntity());
            } catch (Exception e) {
                if(dialog.isShowing())
                    dialog.dismiss();
                e.printStackTrace();
            }
            
            return response;
        }
        
        @Override
        protected void onPostExecute(String result) {
            vDebug("RESULT CREATE: " + result);
            
            if(dialog.isShowing())
                dialog.dismiss();
            
            // An empty result means the request threw; the flag and the button are reset so the
            // user can tap Save again.
            if(result==null || TextUtils.isEmpty(result)){
                String message = getString(R.string.error_retry);
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                saved = false;
                btnSave.setEnabled(true);
                return;
            }
            
            try {
                JSONObject jResult = new JSONObject(result);
                int success = jResult.getInt("success");
                // 101 is the only status accepted as success; any other value shows the server's
                // error_message and re-enables Save.
                if(success == 101) {
                    global.sendedposition =false;
                    global.sendPosition(mContext);
					Log.e("global On success 101","== " + isFirstDog);
                    // For the first pet, the session globals are cleared and the main menu is
                    // started with CLEAR_TOP; this branch neither sets a result nor calls finish.
                    if(isFirstDog)
                    {
                        Intent nextScreen = new Intent(activity, BWmainMenuActivity.class);
                        nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        global.myId="";
                        global.myToken="";
                        global.isLogin=false;
                        startActivity(nextScreen);
                        
                        
                    } else
                    {
                        // global.myDog is rebuilt from the server's reply rather than from the
                        // form, and haveDogs is set; the personality comes back under the key
                        // "text".
                        global.myDog = new BWprofileDog();
                        global.myDogId = jResult.getString("dogid");
                        global.myThumbnail = jResult.getString("photo");
                        global.myDog.setDogid(jResult.getString("dogid"));
                        global.myDog.setMainPhoto(jResult.getString("photo"));
                        global.myDog.setName(jResult.getString("nameDog"));
                        global.myDog.setBreed(jResult.getString("breed"));
                        global.myDog.setSpecies(jResult.getString("species"));
                        global.myDog.setSpeciesId(jResult.getString("species_id"));
                        global.myDog.setGender(jResult.getString("gender"));
                        global.myDog.setBirthday(jResult.getString("dob"));
                        global.myDog.setCity(jResult.getString("city"));
                        global.myDog.setPersonality(jResult.getString("text"));
                        
                        global.haveDogs = true;
                        
                        Intent data = new Intent();
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else {
                    saved = false;
                    btnSave.setEnabled(true);
                    
                    String message = jResult.getString("error_message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                saved = false;
                btnSave.setEnabled(true);
                String message = getString(R.string.error_retry);
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Mirrors CreateAsyncTask but posts to updateYourDog.php with the current dogid and, on
     * success, updates the existing global.myDog in place instead of replacing it.
     */
    private class UpdateAsyncTask extends AsyncTask<String, Void, String> {
        
        
        @Override
        protected String doInBackground(String... params) {
            
            String urlServer = global.urlserver + "updateYourDog.php";
            Log.e("Add dog", urlServer);
            String response = "";
            try {
                
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URI.create(urlServer));
                Charset chars = Charset.forName("UTF-8");
                ContentType contentType = ContentType.create("text/plain", chars);
                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntityBuilder.addTextBody("myId", global.myId);
                multipartEntityBuilder.addTextBody("myToken", global.myToken);
                multipartEntityBuilder.addTextBody("api_key", "YOUR_API_KEY");
                multipartEntityBuilder.addTextBody("dogid", global.myDog.getDogid());
                multipartEntityBuilder.addTextBody("nameDog", editName.getText().toString(),contentType);
                multipartEntityBuilder.addTextBody("species", speciesText,contentType);
                // Unlike the create task, species_id is sent here with the builder's default
                // content type.
                multipartEntityBuilder.addTextBody("species_id", String.valueOf(speciesId));
                multipartEntityBuilder.addTextBody("breed", editBreed.getText().toString(),contentType);
                multipartEntityBuilder.addTextBody("gender", gender,contentType);
                multipartEntityBuilder.addTextBody("city", editCity.getText().toString(),contentType);
                multipartEntityBuilder.addTextBody("dob", editDob.getText().toString(),contentType);
                multipartEntityBuilder.addTextBody("personality", editPersonality.getText().toString(),contentType);
                
                if (mCurrentPhotoPath != null){
                    
                    vDebug("PATH: " + mCurrentPhotoPath);
                    
                    Bitmap bitmap = global.decodeBitmapFromFile(mCurrentPhotoPath, 400, 400);
                    
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    byte[] byte_arr = stream.toByteArray();
                    
                    multipartEntityBuilder.addBinaryBody("image_file_dog", byte_arr, ContentType.create("image/jpeg"),"photoDogs.jpg");
                    
                }
                
                httppost.setEntity(multipartEntityBuilder.build());
                org.apache.http.HttpResponse httpresponse = httpclient.execute(httppost);
                response = EntityUtils.toString(httpresponse.getEntity());
            } catch (Exception e) {
                if(dialog.isShowing())
                    dialog.dismiss();
                e.printStackTrace();
            }
            
            return response;
        }
        
        @Override
        protected void onPostExecute(String result) {
            vDebug("RESULT UPDATE: " + result);
            
            if(dialog.isShowing())
                dialog.dismiss();
            
            if(result==null || TextUtils.isEmpty(result)){
                String message = getString(R.string.error_retry);
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                saved = false;
                btnSave.setEnabled(true);
                return;
            }
            
            try {
                JSONObject jResult = new JSONObject(result);
                int success = jResult.getInt("success");
                if(success == 101) {
                    // The photo URL is read from "imgUrl" here, whereas the create reply uses
                    // "photo".
                    global.myThumbnail = jResult.getString("imgUrl");
                    global.myDog.setMainPhoto(jResult.getString("imgUrl"));
                    global.myDog.setName(jResult.getString("nameDog"));
                    global.myDog.setBreed(jResult.getString("breed"));
                    global.myDog.setSpecies(jResult.getString("species"));
                    global.myDog.setSpeciesId(jResult.getString("species_id"));
                    global.myDog.setGender(jResult.getString("gender"));
                    global.myDog.setBirthday(jResult.getString("dob"));
                    global.myDog.setCity(jResult.getString("city"));
                    global.myDog.setPersonality(jResult.getString("text"));
                    
                    // Returns RESULT_OK to the caller; no dogid or first-pet handling happens on
                    // update.
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    saved = false;
                    btnSave.setEnabled(true);
                    
                    String message = jResult.getString("error_message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                saved = false;
                btnSave.setEnabled(true);
                String message = getString(R.string.error_retry);
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
}
