/*
 * Lets the user file a report through three panels that swap visibility: a map for picking the
 * place, a grid of nearby matching reports from the server, and a form for the report itself.
 * Moving the map is debounced by locationChangeDetector, which reverse-geocodes the settled camera
 * center into the address fields and into selected_latitude, selected_longitude and
 * selected_country. getMatch pages through the server's nearby list using pag and loadmore, and
 * the form's save path runs addToLost, which hands off to CreateAsyncTask for the multipart
 * upload. The photo comes from the camera or the gallery through the permission, intent and result
 * callbacks, and mCurrentPhotoPath holds it between those steps. That path, the selected location
 * strings and the paging fields are state shared across the UI thread, Volley callbacks and
 * background threads.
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
import android.view.View.OnFocusChangeListener;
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
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

/**
 * Single activity driving the whole flow: onCreate shows only viewMap, getMatch then moves to
 * viewMatch or straight to scrollAddDog, and btnNextMatch or an empty result leads to the form,
 * whose save button ends in CreateAsyncTask and finish() on success.
 */
public class BWlostFoundWhosLostAddActivity extends FragmentActivity implements OnMapReadyCallback {

	private static final String TAG = "Calvavex";

	
	/**
	 * createTempFile places a random part between prefix and suffix, so names come out as "IMG_" +
	 * timestamp + "_" + random + ".jpg".
	 */
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	
	private ImageView mImageView;
	/**
	 * Absolute file path of the photo to show and upload; null means no photo, and addToLost
	 * refuses to send in that case.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Holds the path from before a camera capture, because dispatchTakePictureIntent overwrites
	 * mCurrentPhotoPath with a fresh temp file and a cancelled capture must restore the earlier
	 * photo.
	 */
	private String mPreviousPhotoPath;
	
	/**
	 * Chooses the gallery intent: ACTION_OPEN_DOCUMENT from KitKat on, ACTION_PICK on older
	 * systems.
	 */
	final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * Request codes given to startActivityForResult; dispatchTakePictureIntent uses the action
     * code itself as the request code, so onActivityResult switches on the same values.
     */
    private static final int GALLERY_KITKAT_INTENT_CALLED = 3;
	private static final int ACTION_TAKE_PHOTO_CAMERA = 1;
    private static final int ACTION_TAKE_PHOTO_DEVICE = 4;
	private static final int ACTION_EMAIL = 99;
	
    /**
     * Permission request codes, matched in onRequestPermissionsResult to resume the action the
     * user picked.
     */
    private static final int REQUEST_PHOTO_LIBRARY = 111;
    private static final int REQUEST_CAMERA = 112;

	FragmentManager fm = getSupportFragmentManager();
	Activity activity = this;
	Context mContext = this;

	GridView gridView;

	ProgressDialog dialog;
	/**
	 * Paging state for getMatch: pag is the next page to ask for (reset to 1 for a fresh search),
	 * loadmore turns true only after a non-empty page arrives.
	 */
	boolean loadmore;
	int pag;
	EditText editName;
	EditText editBreed;
	EditText editAddress;
	EditText editGender;
	EditText editMissing;
	EditText editMessage;
	EditText editLastSeen;
	EditText editEmail;
	EditText editPhone;
	DatePickerDialog datePicker;
	
	ScrollView scrollAddDog;
	RelativeLayout viewMap;
	RelativeLayout viewMatch;
	
	/**
	 * Empty string means no place has been chosen yet; getMatch and addToLost then fall back to
	 * global.userlat and global.userlon.
	 */
	String selected_latitude = "";
	String selected_longitude = "";
	String selected_country = "";
	
	/**
	 * Server value "male" or "female", kept apart from the localized label shown in editGender.
	 */
	String selected_gender = "";

	final int RQS_GooglePlayServices = 1;

	private GoogleMap map;
	SupportMapFragment supportmapfragment;
	/**
	 * Last camera center that locationChangeDetector acted on; the next tick compares against it
	 * to tell whether the map moved.
	 */
	private Location previousLocation = new Location("previous");

	Boolean saved = false;

	/**
	 * TAG_VOLLEY is the tag the match request is queued under; TAG_PHOTO is the file name sent
	 * with the uploaded image part.
	 */
	String TAG_VOLLEY="add";
	String TAG_PHOTO="photo";

	/**
	 * Backing list shared with the grid adapter; getMatch mutates it and then calls
	 * notifyDataSetChanged so the grid redraws.
	 */
	private List<LostFoundReport> dogs =  new ArrayList<>();
	private GridViewLostFoundAdapter adapter;

	ImageLoader mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();

	/**
	 * Zoom and tilt for the camera position set when the map first centers on the GPS fix.
	 */
	static int ZOOM_MAP = 12; 
	static int TILT_MAP = 0;

	/**
	 * Sizes the layout from the screen width, wires every control, starts or refreshes GPS, and
	 * ends by requesting the map, whose callback onMapReady begins the location flow.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_lostfound_whoslost_add_activity);

		ImageButton backButton = findViewById(R.id.backButton);
		backButton.setOnTouchListener(new TouchOnHighlight(backButton));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Set font
		global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(),
				global.FONT_MULI, true);	

		// Every size below is a fraction of the screen width; for a 1080 px screen the header gets
		// 1080*5/32 = 168, iw1 = 877 and ih1 = (int)(1080*4.6/32) = 155.
		global.wid = getResources().getDisplayMetrics().widthPixels;		

		LinearLayout lheader = findViewById(R.id.title_bar);
		lheader.getLayoutParams().height = global.wid*5/32;

		int iw1 = global.wid*26/32;
		int ih1 = (int)(global.wid*4.6/32);

		// Hidden until the first getMatch response, which makes it visible.
		gridView = (GridView) findViewById(com.jess.ui.R.id.gridview);
		gridView.setVisibility(View.INVISIBLE);
		adapter = new GridViewLostFoundAdapter(this, R.layout.bw_mypack_gridview_item, dogs);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the chosen report's profile, passing its id as a string and isLost false.
				startActivity(new Intent(getApplicationContext(), BWlostFoundProfileActivity.class)
						.putExtra("reportID", dogs.get(position).getReportID().toString())
						.putExtra("isLost", false));
			}
		});


		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last item is on screen; the request fires only if the previous
				// page had items and more than 10 are loaded, so a first page of 10 or fewer never
				// asks for more.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if(loadmore && dogs.size()>10){
						getMatch();
					}
				}
			}
		});

		try {
			// Reuses the shared tracker and refreshes its fix, or creates one when none exists
			// yet.
			if (global.gps != null) {
				global.gps.getLocation();
			} else {
				global.gps = new GPSTracker(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// First request asks for page 1, and no paging happens until a page has arrived.
		pag = 1;
		loadmore=false;

		LinearLayout viewImage = findViewById(R.id.viewImage);
		viewImage.getLayoutParams().width = iw1;

		LinearLayout viewName = findViewById(R.id.viewName);
		viewName.getLayoutParams().width = iw1;
		viewName.getLayoutParams().height = ih1;

		LinearLayout viewBreed = findViewById(R.id.viewBreed);
		viewBreed.getLayoutParams().width = iw1;
		viewBreed.getLayoutParams().height = ih1;

		LinearLayout viewGender = findViewById(R.id.viewGender);
		viewGender.getLayoutParams().width = iw1;
		viewGender.getLayoutParams().height = ih1;

		LinearLayout viewMissing = findViewById(R.id.viewMissing);
		viewMissing.getLayoutParams().width = iw1;
		viewMissing.getLayoutParams().height = ih1;

		LinearLayout viewLastSeen = findViewById(R.id.viewLastSeen);
		viewLastSeen.getLayoutParams().width = iw1;
		viewLastSeen.getLayoutParams().height = global.wid*13/32;

		LinearLayout viewMessage = findViewById(R.id.viewMessage);
		viewMessage.getLayoutParams().width = iw1;
		viewMessage.getLayoutParams().height = global.wid*13/32;

		LinearLayout viewPhone = findViewById(R.id.viewPhone);
		viewPhone.getLayoutParams().width = iw1;
		viewPhone.getLayoutParams().height = ih1;

		LinearLayout viewEmail = findViewById(R.id.viewEmail);
		viewEmail.getLayoutParams().width = iw1;
		viewEmail.getLayoutParams().height = ih1;

		editAddress = findViewById(R.id.editAddress);
		editName = findViewById(R.id.editName);
		editBreed = findViewById(R.id.editBreed);
		editGender = findViewById(R.id.editGender);
		editMissing = findViewById(R.id.editMissing);
		editLastSeen= findViewById(R.id.editLastSeen);
		editMessage= findViewById(R.id.editMessage);
		editPhone= findViewById(R.id.editPhone);
		editEmail= findViewById(R.id.editEmail);

		// Gender is chosen from a dialog rather than typed, so selected_gender stays in step with
		// the label.
		editGender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog();
				global.hideKeyboard(activity);		
			}
		});

		editMissing.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Opening the picker on focus replaces typing; the keyboard is hidden first so it
				// does not cover the dialog.
				if(hasFocus){
					global.hideKeyboard(activity);
					datePicker.show();
				}
			}
		});

		// The picker and the date field both start at today.
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		datePicker = new DatePickerDialog(this, myDateListener, year, month, day);

		datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Moving focus away means a later tap on editMissing is a new focus gain and opens
				// the picker again.
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					editMessage.requestFocus();	
				}
			}
		});

		// Calendar months are zero-based, hence the +1; for the 5th of March 2021 the text reads
		// "5-3-2021".
		editMissing.setText(day+"-"+(month+1)+"-"+year);

		editLastSeen.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Going back to the location field returns to the map panel so the place can be
				// picked again.
				if(hasFocus){
					viewMap.setVisibility(RelativeLayout.VISIBLE);
					scrollAddDog.setVisibility(View.GONE);
					global.hideKeyboard(activity);
				}
			}
		});

		// The directory factory must be set before any camera capture, because createImageFile
		// reads mAlbumStorageDirFactory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		else
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();

		// initialize controls
		mImageView = (ImageButton) findViewById(R.id.btnAddPhoto);
		mImageView.setOnTouchListener(new TouchOnHighlight(mImageView));
		mImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Menu index 0 takes a new picture, 1 picks from the gallery, 2 clears the photo.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				final CharSequence[] items = { getText(
						R.string.str_fromcamera).toString(),getText(
								R.string.str_fromgallery).toString(),
								getText(R.string.str_deletephoto).toString() };

				builder.setTitle("")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						vDebug("btn ID: " + id);
						switch (id) {
							case 0:
								// When permission is missing, permissionCamera asks for it and
								// returns false; onRequestPermissionsResult then resumes the
								// capture once granted.
								if(permissionCamera())
									dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
								break;
							case 1:
								if(permissionPhoto()){
									if(!isKitKat){
										dispatchTakePictureIntent(ACTION_TAKE_PHOTO_DEVICE);

									}else{
										dispatchTakePictureIntent(GALLERY_KITKAT_INTENT_CALLED);
									}
								}

								break;
							case 2:
								// Clearing the path makes addToLost reject the form until a new
								// photo is chosen.
								mImageView
										.setImageResource(R.drawable.bt_add_dog);
								mCurrentPhotoPath = null;
								break;
						}
					}
				});
				builder.setNegativeButton(getText(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		LinearLayout viewButton = findViewById(R.id.viewButton);
		viewButton.getLayoutParams().width = global.wid*26/32;
		viewButton.getLayoutParams().height = (int)(global.wid*3.5/32);

		btnSave = findViewById(R.id.btnSave);
		btnSave.setOnTouchListener(new TouchOnHighlight(btnSave));
		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// First round of checks: date, message and place must be filled, and at least one
				// of phone and email.
				String missing = editMissing.getText().toString();
				String message = editMessage.getText().toString();
				String lastSeen = editLastSeen.getText().toString();
				String phone = editPhone.getText().toString();
				String email = editEmail.getText().toString();		

				if(missing.isEmpty()){
					editMissing.setError(getString(R.string.fill_error));
					editMissing.requestFocus();
					return;
				}

				if(message.isEmpty()){
					editMessage.setError(getString(R.string.fill_error));
					editMessage.requestFocus();
					return;
				}

				if(lastSeen.isEmpty()){
					editLastSeen.setError(getString(R.string.fill_error));
					return;
				}

				if(phone.isEmpty() && email.isEmpty()){
					printToast("Please add email or phone");
					editPhone.requestFocus();
					return;
				}

				global.hideKeyboard(activity);

				if(editEmail.getText().equals("") && editPhone.getText().equals("")) {
					addToLost();
				}else{
					// In this branch addToLost runs only from the dialog's Runnable, after the
					// user confirms the dialog.
					MavAlertDialog alert = new MavAlertDialog(false, "", getResources().getString(R.string.lf_popup_phone_email), new Runnable() {
						public void run() {
							addToLost();
						}
					});
					alert.show(fm, "reunited");
				}
			}
		});

		// Initial panel state: only the map shows; getMatch or the editLastSeen focus handler
		// switch panels later.
		scrollAddDog = findViewById(R.id.scrollAddDog);
		scrollAddDog.setVisibility(View.GONE);
		viewMap = findViewById(R.id.viewMap);
		viewMap.setVisibility(View.VISIBLE);
		viewMatch = findViewById(R.id.viewMatch);
		viewMatch.setVisibility(View.GONE);

		Button btnNextLocation = (Button)findViewById(R.id.btnNextLocation);
		btnNextLocation.setOnTouchListener(new TouchOnHighlight(btnNextLocation));
		btnNextLocation.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new search always starts from page 1, which makes getMatch clear the earlier
				// results.
				pag = 1;
				getMatch();
			}
		});

		Button btnNextMatch = (Button)findViewById(R.id.btnNextMatch);
		btnNextMatch.setOnTouchListener(new TouchOnHighlight(btnNextMatch));
		btnNextMatch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaves the match grid for the form without clearing dogs.
				viewMatch.setVisibility(View.GONE);			
				scrollAddDog.setVisibility(View.VISIBLE);	
			}
		});

		// setup Map
		setupMap();

	}
	/**
	 * Writes the chosen date back in the same day-month-year form as the initial text and moves on
	 * to the message; the upload reads the date from the picker, not from this text.
	 */
	DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			editMissing.setText(dayOfMonth+"-"+(monthOfYear+1)+"-"+year);
			editMessage.requestFocus();
		}
	};

	void dialog(){
		// The two arrays run in parallel, so the tapped index picks both the label and the value
		// sent; tapping index 1 shows the localized female label and stores "female". The -1 means
		// nothing is preselected.
		final String[] items = {getResources().getString(R.string.lf_male), getResources().getString(R.string.lf_female) };
		final String[] items_send = {"male", "female" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dog_gender));
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int item) {
				editGender.setText(items[item]);
				selected_gender = items_send[item];
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reuses a map fragment already in R.id.map (such as one restored by the fragment manager) or
	 * adds a new one; getMapAsync then calls onMapReady once the map is ready.
	 */
	private void setupMap() {
		// Google Map
		try {
			// Loading map
			supportmapfragment = new SupportMapFragment();
			supportmapfragment = (SupportMapFragment) fmanager.findFragmentById(R.id.map);
			if (supportmapfragment == null) {
				//setup map
				supportmapfragment = SupportMapFragment.newInstance();
				FragmentTransaction fragmentTransaction = fmanager.beginTransaction();
				fragmentTransaction.add(R.id.map, supportmapfragment, "map");
				fragmentTransaction.commit();
			}
			supportmapfragment.getMapAsync(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Camera capture needs both CAMERA and WRITE_EXTERNAL_STORAGE from Android 6 on; if either is
	 * missing both are requested under REQUEST_CAMERA and false is returned.
	 */
	private boolean permissionCamera() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {				Log.v(TAG,"Permission is granted");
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
     * Gallery access needs only WRITE_EXTERNAL_STORAGE; a missing grant is requested under
     * REQUEST_PHOTO_LIBRARY and the caller waits for the callback.
     */
    private boolean permissionPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {				Log.v(TAG,"Permission is granted");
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
     * Resumes the action that was waiting on permission, choosing the same gallery intent as the
     * menu does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // Results come in the order of the request array, so index 0 is CAMERA and index 1
                // is storage.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
                }
                break;
            case REQUEST_PHOTO_LIBRARY:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(!isKitKat){
                        dispatchTakePictureIntent(ACTION_TAKE_PHOTO_DEVICE);

                    }else{
                        dispatchTakePictureIntent(GALLERY_KITKAT_INTENT_CALLED);
                    }
                }
                break;
        }
    }

	// Camera
	private void dispatchTakePictureIntent(int actionCode) {
		// Returns at once when no activity handles image capture, and in that case it does so for
		// the gallery choices too. Otherwise the capture intent is replaced for the gallery cases,
		// and the action code doubles as the request code.
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		if (! this.isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
			return;
		} else {
			switch (actionCode) {
			case ACTION_TAKE_PHOTO_CAMERA:
				// Saved so onActivityResult can restore it if the capture is cancelled.
				mPreviousPhotoPath = mCurrentPhotoPath;
				try {
					File f = setUpPhotoFile();
					mCurrentPhotoPath = f.getAbsolutePath();
					// The camera writes the full image into this file through a content URI; the
					// authority has to match a FileProvider declared in the manifest.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,  FileProvider.getUriForFile(mContext, "com.miritor.calvavex.provider", f));
				} catch (IOException e) {
					e.printStackTrace();
					// A null path makes handleBigCameraPhoto report an error after the capture
					// returns.
					mCurrentPhotoPath = null;
				}
                break;
                case GALLERY_KITKAT_INTENT_CALLED:
                    takePictureIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    takePictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    takePictureIntent.setType("image/*");
                    break;

                case ACTION_TAKE_PHOTO_DEVICE:
                    try {
                        takePictureIntent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        takePictureIntent.setType("image/*");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            
			} 
			startActivityForResult(takePictureIntent, actionCode);
		}
	}

	/**
	 * The image is loaded here, by request code, once the camera or gallery returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ACTION_TAKE_PHOTO_CAMERA:
				// The camera wrote the image to mCurrentPhotoPath already; on cancel the path goes
				// back to the earlier photo because dispatchTakePictureIntent had replaced it.
				if (resultCode == RESULT_OK) {
					try {
						handleBigCameraPhoto();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
					}
				} else {
					mCurrentPhotoPath = mPreviousPhotoPath;
				}

				break;
						case GALLERY_KITKAT_INTENT_CALLED:
						case ACTION_TAKE_PHOTO_DEVICE:
							// The gallery returns a content URI that must become a file path,
							// because both the preview and the upload decode from a path.
							if (resultCode == RESULT_OK && data != null) {
								try {
									Uri currentImageUri = data.getData();
									if(currentImageUri != null){
										// Drive URIs go through CameraUtils.getDriveFilePath on a
										// worker thread, and the preview is then drawn on the UI
										// thread since views may only change there.
										if (CameraUtils.isGoogleDriveUri(currentImageUri)) {
											final Uri uriPath = currentImageUri;
											Thread uploadThread = new Thread(() -> {
												mCurrentPhotoPath = CameraUtils.getDriveFilePath(uriPath, BWlostFoundWhosLostAddActivity.this);
												BWlostFoundWhosLostAddActivity.this.runOnUiThread(new Runnable() {
													public void run() {
														handleBigCameraPhoto();
													}
												});
											});
											uploadThread.start();
										} else {
											mCurrentPhotoPath = ImageFilePath.getPath(this, currentImageUri);
											handleBigCameraPhoto();
										}
									}
								} catch (Exception error) {
									error.printStackTrace();
								}
							}
				break;
		} 
	}

	// create the file
	private File setUpPhotoFile() throws IOException {
		// The caller reads mCurrentPhotoPath too, so it is set here as well as returned.
		File file = createImageFile();
		mCurrentPhotoPath = file.getAbsolutePath();

		return file;
	}
	/**
	 * Creates an empty, uniquely named JPEG file in the album directory for the camera to fill; if
	 * getAlbumDir returns null, File.createTempFile falls back to the system temp directory.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",  Locale.getDefault()).format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir(mAlbumStorageDirFactory);
		return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
	}
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	/**
	 * mkdirs returns false when the directory already exists, so exists() tells a real failure
	 * from that case; the result is null on a failed create or when external storage is not
	 * mounted.
	 */
	public File getAlbumDir(AlbumStorageDirFactory f) {
		File storageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			storageDir = f.getAlbumStorageDir(getString(com.jess.ui.R.string.app_name));
			if (storageDir != null) {
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()){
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
	 * True when at least one activity can handle the action as a default intent.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	/**
	 * Used by setupMap to look up or add the map fragment.
	 */
	FragmentManager fmanager = getSupportFragmentManager();

	/**
	 * Fetches one page of nearby reports around the selected point and appends them to dogs; page
	 * 1 clears the list first. It then switches panels: to the grid when there are results,
	 * straight to the form when the list is empty.
	 */
	public void getMatch(){
		// Set before the request so onScroll cannot start a second load while this one is pending;
		// it turns true again only after a non-empty page.
		loadmore = false;
		if (pag==1) {
			dogs.clear();
		}
		if(selected_latitude.equals("")){
			selected_latitude = global.userlat;
			selected_longitude = global.userlon;
		}
				
		Map<String, String> params = new HashMap<>();
		params.put("myId", global.myId);
		params.put("myToken", global.myToken);	
		params.put("latitude", selected_latitude);
		params.put("longitude", selected_longitude);	
		params.put("nearby", "true");	
		params.put("page", String.valueOf(pag));
		// Build your complete URL with arguments
		String final_url = global.urlhost+"/calvavex/lost_found_reports/found.json" + "?" + global.builderToString(params);
		Log.v("URL", final_url);	
		
		// Show the loading indicator
		final ProgressBar pbLoading = ((Activity) mContext).findViewById(R.id.pbLoading);
		pbLoading.setVisibility(View.VISIBLE);

		// Request a string response from the provided URL.
		StringRequest req = new StringRequest(Request.Method.GET, final_url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("Response", response);

				try {
					Object json = new JSONTokener(response).nextValue();
					// An object reply means an error; a non-empty "errors" shows a toast and keeps
					// the current panel. If the key is absent, getString throws and the catch
					// below handles it.
					if (json instanceof JSONObject) {
						JSONObject object = (JSONObject)json; 
						if (!object.getString("errors").isEmpty()) {
							String mensage = object.getString("errors");
							Toast.makeText(mContext, mensage, Toast.LENGTH_LONG).show();
							return;
						}						

					}
					else if (json instanceof JSONArray){
						JSONArray array = (JSONArray)json;

						// Incremented only on an array reply, so a failed or error response
						// repeats the same page next time.
						pag++;

						for (int i = 0; i < array.length(); i++) {	
							LostFoundReport report = new LostFoundReport();
							JSONObject reportObj = array.getJSONObject(i);
							report.setReportID(reportObj.getString("id"));
							report.setFound_at(reportObj.getString("found_at"));	
							JSONObject dogJSON = reportObj.getJSONObject("dog");
							report.setDog_thumbnail(dogJSON.getString("thumbnail"));							

							dogs.add(report);
						}

						// An empty page stops paging; for example, if page 2 returns 0 items,
						// loadmore stays false and scrolling triggers no more requests.
						if(array.length()==0){
							loadmore = false;

						}else{
							loadmore = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// First results switch from the map to the grid; later pages keep the grid as it
				// is.
				if (dogs.size()>0 && viewMatch.getVisibility()==View.GONE) {

					viewMap.setVisibility(RelativeLayout.GONE);
					viewMatch.setVisibility(View.VISIBLE);	

				}else if(dogs.size()==0){
					viewMap.setVisibility(RelativeLayout.GONE);			
					scrollAddDog.setVisibility(View.VISIBLE);			
				}

				// Hide the loading indicator
				pbLoading.setVisibility(View.INVISIBLE);
				gridView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("ERROR","error => "+error.toString());

				// Hide the loading indicator
				pbLoading.setVisibility(View.INVISIBLE);
			}
		});
		// 5 second timeout and zero retries, so a slow server reaches onErrorResponse instead of
		// being asked again.
		req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Add the requests to the RequestQueue.
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(req, TAG_VOLLEY);
	}

	Button btnSave;

	/**
	 * Second round of checks before upload: gender, message and a photo are required, and the
	 * place falls back to the user's stored coordinates.
	 */
	private void addToLost() {

		if(selected_latitude.equals("")){
			selected_latitude = global.userlat;
			selected_longitude = global.userlon;
		}		

		if(editGender.getText().toString().isEmpty()){
			editGender.setError(getString(R.string.fill_error));
			return;
		}
		if(editMessage.getText().toString().isEmpty()){
			editMessage.setError(getString(R.string.fill_error));
			return;
		}
		if(mCurrentPhotoPath==null){
			String mensage = getString(R.string.dog_add_message_photo);
			Toast.makeText(mContext, mensage, Toast.LENGTH_LONG).show();
			return;
		}
		// Non-cancelable progress dialog; CreateAsyncTask dismisses it when the upload ends either
		// way.
		dialog = ProgressDialog.show(mContext, "Uploading", "Please wait...", true);
		dialog.setCanceledOnTouchOutside(false);

		try {
			saved = true;
			// Save is disabled so a second upload cannot start while this one runs; only failure
			// paths enable it again.
			btnSave.setEnabled(false);
			new CreateAsyncTask().execute();
		} catch (Exception e) {
			saved=false;
			btnSave.setEnabled(true);
			e.printStackTrace();
		}

	}

	/**
	 * Builds and posts the multipart report off the main thread, then parses the reply on the UI
	 * thread to either finish the activity or re-enable saving.
	 */
	private class CreateAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String result = "";

			String url = global.urlhost+"/calvavex/lost_found_reports.json";

			try {
				HttpClient httpClient = new DefaultHttpClient();

				HttpPost post = new HttpPost(URI.create(url));

				Charset chars = Charset.forName("UTF-8");
				ContentType contentType = ContentType.create(	"text/plain", chars	);

				MultipartEntityBuilder builder = MultipartEntityBuilder.create();			
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);			

				// Uses the picker's date with the current time of day, since Calendar.getInstance
				// starts from now and only year, month and day are changed.
				Calendar mCal = Calendar.getInstance();
				mCal.set(Calendar.YEAR, datePicker.getDatePicker().getYear());
				mCal.set(Calendar.MONTH, datePicker.getDatePicker().getMonth());
				mCal.set(Calendar.DAY_OF_MONTH, datePicker.getDatePicker().getDayOfMonth());

				SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyy h:mm a zz");
				String last_seen_date = sdf.format(mCal.getTime());

				// Bracketed field names nest each value under lost_found_report and its dog or
				// contact sub-objects.
				builder.addTextBody("myId", global.myId);
				builder.addTextBody("myToken", global.myToken);

				builder.addTextBody("lost_found_report[dog_attributes[name]]", editName.getText().toString());
				builder.addTextBody("lost_found_report[dog_attributes[breed]]", editBreed.getText().toString());
				builder.addTextBody("lost_found_report[dog_attributes[gender]]", selected_gender);		
				builder.addTextBody("lost_found_report[last_seen_at]", last_seen_date);
				builder.addTextBody("lost_found_report[message]", editMessage.getText().toString());
				builder.addTextBody("lost_found_report[contact_attributes[email]]", editEmail.getText().toString());
				builder.addTextBody("lost_found_report[contact_attributes[phone]]", editPhone.getText().toString());
				builder.addTextBody("lost_found_report[contact_attributes[country]]", selected_country);
				builder.addTextBody("lost_found_report[contact_attributes[display_address]]", editLastSeen.getText().toString());
				builder.addTextBody("lost_found_report[contact_attributes[latitude]]", selected_latitude);
				builder.addTextBody("lost_found_report[contact_attributes[longitude]]", selected_longitude);

				if(mCurrentPhotoPath != null){
					vDebug("PATH: "+mCurrentPhotoPath);
					// Decodes at a 400 x 400 target before re-encoding as JPEG at quality 90,
					// which keeps the upload far smaller than the camera original.
					Bitmap bitmap = global.decodeBitmapFromFile(mCurrentPhotoPath, 400, 400);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					// We reuse the MultipartEntityBuilder
					builder.addBinaryBody("lost_found_report[dog_attributes[thumbnail_attributes[file]]]", stream.toByteArray(), ContentType.create("image/jpeg"), TAG_PHOTO);
				}

				HttpEntity entity = builder.build();
				post.setEntity(entity);
				HttpResponse response = httpClient.execute(post);		

				HttpEntity httpEntity = response.getEntity();

				result = EntityUtils.toString(httpEntity);


			} catch (Exception e) {
				// After a failure result stays "", which onPostExecute cannot parse, so the
				// JSONException path there re-enables saving and shows the retry toast.
				if (dialog.isShowing())
					dialog.dismiss();
				e.printStackTrace();

			}
			return result;
		}
		@Override
		protected void onPostExecute(final String result) {

			Log.v("rrrrrrrrrrrrrrrrr", result);

			if (dialog.isShowing())
				dialog.dismiss();

			if (result != null) {
				try {
					Object json = new JSONTokener(result).nextValue();
					// A reply object with an "errors" key re-enables save and shows the message;
					// any other parsed reply counts as success and closes the activity.
					if (json instanceof JSONObject) {
						JSONObject object = (JSONObject)json; 
						if (object.has("errors")){
							saved = false;
							btnSave.setEnabled(true);
							String mensage = object.getString("errors");
							Toast.makeText(mContext, mensage, Toast.LENGTH_LONG).show();
							return;
						}
					}

					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					saved = false;
					btnSave.setEnabled(true);
					printToast("Upload failed, please try again");
				}
			}
		}
	}

	/**
	 * Short toast using the application context.
	 */
	private void printToast(String message){  
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();  
	} 

	/**
	 * Stores the map and, only with a location permission, shows the user's position, centers the
	 * camera on the GPS fix, geocodes the center and starts change detection. Without permission
	 * it returns before any listener is set.
	 */
	@Override
	public void onMapReady(GoogleMap mapp) {
		map = mapp;

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		map.setMyLocationEnabled(true);

		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setAllGesturesEnabled(true);
		map.getUiSettings().setCompassEnabled(true);

		// Read before animateCamera is called, so the first geocode uses the center the map had at
		// that moment.
		double mapCenterLat = map.getCameraPosition().target.latitude;
		double mapCenterLon = map.getCameraPosition().target.longitude;

		// Each camera move starts a new one-second check, so panning keeps refreshing the address.
		map.setOnCameraMoveStartedListener( new GoogleMap.OnCameraMoveStartedListener() {

			public void onCameraMoveStarted(int reason) {

				locationChangeDetector();
			}
		});

		try {
			// When GPS has no fix the camera stays put and no geocode runs until the user moves
			// the map.
			if (global.gps.canGetLocation()) {

				double latitude = global.gps.getLatitude();
				double longitude = global.gps.getLongitude();

				LatLng latLng = new LatLng(latitude, longitude);

				CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, ZOOM_MAP, TILT_MAP,0f));

				map.animateCamera(cameraUpdate);

				List<Address> address = new ArrayList<Address>();
				Geocoder geocoder = new Geocoder(mContext);
				// Seeds the baseline so the first detector tick only geocodes if the camera has
				// moved since.
				previousLocation.setLatitude(map.getCameraPosition().target.latitude);
				previousLocation.setLongitude(map.getCameraPosition().target.longitude);


					try {
						address = geocoder.getFromLocation(
								mapCenterLat,
								mapCenterLon, 1);
						// At most one result is asked for; its first address line fills both
						// address fields.
						if (address.size() > 0) {
							Log.e("AddressLine",""+address.get(0).getAddressLine(0));
							selected_country = address.get(0).getCountryName();
							editLastSeen.setText(address.get(0).getAddressLine(0));
							editAddress.setText(address.get(0).getAddressLine(0));
							LatLng latLngCenter = map.getCameraPosition().target;
							selected_longitude = String.valueOf(latLngCenter.longitude);
							selected_latitude = String.valueOf(latLngCenter.latitude);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}


					locationChangeDetector();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One second after being called, compares the camera center with previousLocation. A move
	 * counts only when both latitude and longitude differ. On a move it geocodes the new center on
	 * another thread, fills the address fields with the answer and schedules itself again. The chain ends once
	 * the camera has stayed put for a second.
	 */
	private void locationChangeDetector(){

		// The Handler posts to the calling thread's looper, the main thread here, so run() may
		// read the map camera directly.
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				double latitudeFinal = map.getCameraPosition().target.latitude;
				double longitudeFinal = map.getCameraPosition().target.longitude;

				Location newLocation = new Location("newLocationn");

				newLocation.setLatitude(latitudeFinal);
				newLocation.setLongitude(longitudeFinal);

				newLocation.distanceTo(previousLocation);

				// Example: the camera stops at a new point, a tick geocodes it and schedules
				// another tick; one second later the center is unchanged, so the chain logs "Not
				// called" and stops.
				if ((previousLocation.getLatitude() != latitudeFinal)&& (previousLocation.getLongitude() != longitudeFinal)) {

					Log.e("Geocoder", "called");

					previousLocation.setLatitude(latitudeFinal);
					previousLocation.setLongitude(longitudeFinal);

					// The lookup may wait on the network, so it runs off the main thread. Its
					// answer fills the fields on the main thread, unless the map has moved on.
					final Geocoder geocoder = new Geocoder(mContext);
					// Captured latitudeFinal and longitudeFinal are effectively final, so the
					// thread geocodes exactly the point that was compared.
					new Thread(() -> {
						try {
							final List<Address> addressList = geocoder.getFromLocation(
									latitudeFinal,
									longitudeFinal, 1);
							runOnUiThread(() -> {
								// If the map moved on while the lookup ran, previousLocation no
								// longer equals these coordinates and the late answer is dropped
								// rather than overwriting a newer one.
								if (addressList.size() > 0 && previousLocation.getLatitude() == latitudeFinal && previousLocation.getLongitude() == longitudeFinal) {
									Log.e("AddressLine",""+addressList.get(0).getAddressLine(0));
									selected_country = addressList.get(0).getCountryName();
									selected_latitude = String.valueOf(latitudeFinal);
									selected_longitude = String.valueOf(longitudeFinal);
									editLastSeen.setText(addressList.get(0).getAddressLine(0));
									editAddress.setText(addressList.get(0).getAddressLine(0));
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
						}
					}).start();

					locationChangeDetector();

				} else {
					Log.e("Geocoder", "Not called");
				}
			}    	
		}, 1000);
	}

	/**
	 * Shows the Play services error dialog when the map API is unavailable, then restarts GPS,
	 * which onPause stopped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			int code = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getApplicationContext());
			if (code != ConnectionResult.SUCCESS) {
				GooglePlayServicesUtil.getErrorDialog(
						code, this,
						RQS_GooglePlayServices).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (global.gps != null) {
				global.gps.getLocation();
			} else {
				global.gps = new GPSTracker(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * GPS stops whenever the activity leaves the foreground, and onResume starts it again.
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

    /**
     * Decodes the photo at the image button's current size for the preview; a null path shows an
     * error dialog instead.
     */
    @SuppressWarnings("deprecation")
    final void handleBigCameraPhoto() {

        if (mCurrentPhotoPath != null) {
            try {
                Bitmap bitmap = global.decodeBitmapFromFile(mCurrentPhotoPath, mImageView.getWidth(), mImageView.getHeight());
                mImageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                global.alertStatus(mContext, "errore 3: "+e.toString(), "");
            }
        } else {
            global.alertStatus(mContext, "Error to load photo", "");
        }
    }

    /**
     * Looks up the file path in the media store's DATA column; on IllegalArgumentException it
     * falls back to the URI's own path and shows the error.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path = null;
        try {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = mContext.getContentResolver().query(contentUri, proj,
						null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
				cursor.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            global.alertStatus(mContext, "errore 1: "+e.toString(), "");
            // Try to use getPath()
            try {
                path = contentUri.getPath();
            } catch (Exception pe) {
                pe.printStackTrace();
                global.alertStatus(mContext, "errore 2: "+e.toString(), "");

            }
        }

		return path;
	}

	/**
	 * Empty body, so debug calls such as the one in the photo menu produce no output.
	 */
	void vDebug(String mensaje){
	}

	void eDebug(String mensaje){
	}

}
