/*
 * Shows a form for suggesting an activity (name, type, address, telephone, notes, optional photo)
 * and, on Save, sends it as an email through a chooser to a recipient taken from a string
 * resource. Every box and row size in onCreate is derived from the screen width stored in
 * global.wid. The photo flow runs from the image button's dialog through a permission check,
 * dispatchTakePictureIntent and onActivityResult, and ends in handleBigCameraPhoto, which shows
 * the image in the same button. mCurrentPhotoPath carries the chosen photo between these steps and
 * into the email attachment, and mPreviousPhotoPath lets a cancelled camera capture restore the
 * earlier photo. When the email chooser returns, the activity finishes.
 */
package com.miritor.calvavex;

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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.toolbox.ImageLoader;
import com.miritor.camera.AlbumStorageDirFactory;
import com.miritor.camera.BaseAlbumDirFactory;
import com.miritor.camera.FroyoAlbumDirFactory;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The Class BWsuggestAnActivityActivity.
 */
public class BWsuggestAnActivityActivity extends FragmentActivity {

	/** The fm. */
	FragmentManager fm = getSupportFragmentManager();

	/** The activity. */
	Activity activity = this;

	/** The m context. */
	Context mContext = this;

	/** The btn save. */
	Button btnSave;

	/** The edit name. */
	private EditText editName;
	
	/** The edit type. */
	private EditText editType;
	
	/** The edit address. */
	private EditText editAddress;
	
	/** The edit telephone. */
	private EditText editTelephone;
	
	/** The edit notes. */
	private EditText editNotes;

	/**
	 * Snapshot of the five edit texts, refreshed on each Save click; telephone and notes are
	 * forced to an empty string if null before the email is built.
	 */
	String name;
	String type;
	String address;
	String telephone;
	String notes;

	/** The dialog. */
	ProgressDialog dialog;
	/** The saved. */
	Boolean saved = false;

	String TAG_VOLLEY = "add";

	String TAG_PHOTO = "photo";

	/** The m image view. */
	private ImageView mImageView;

	/** Photo file */
	private String mCurrentPhotoPath;
	/**
	 * Holds mCurrentPhotoPath as it was before a camera capture, so onActivityResult can restore
	 * it when the capture is cancelled.
	 */
	private String mPreviousPhotoPath;

	/** The volley image loader. */
	ImageLoader mImageLoader = VolleySingleton.getInstance(mContext)
			.getImageLoader();

	/**
	 * createImageFile joins the prefix with a timestamp, and File.createTempFile adds a random
	 * part and the suffix.
	 */
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	/**
	 * Chosen in onCreate by SDK level and passed to global.getAlbumDir to find the folder for new
	 * camera photos.
	 */
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on the same values, and
	 * ACTION_EMAIL makes any result close the activity.
	 */
	private static final int ACTION_TAKE_PHOTO_CAMERA = 1;
	private static final int ACTION_TAKE_PHOTO_DEVICE = 4;
	private static final int ACTION_EMAIL = 99;
	/** Permissions Codes */
	private static final int REQUEST_PHOTO_LIBRARY = 111;
	/**
	 * Permission request codes; onRequestPermissionsResult uses them to resume the matching photo
	 * action once access is granted.
	 */
	private static final int REQUEST_CAMERA = 112;
	
	/** Debug handler */
	private static final String TAG = "Calvavex";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_suggest_an_activity_activity);

		ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content)
				.getRootView();
		global.setAppFont(rootView, global.FONT_MULI, true);

		// Must be set before any sizing below, since every width and height here is a fraction of
		// it.
		global.wid = getResources().getDisplayMetrics().widthPixels; // Set global variable wid = screen width

		/**
		 * Axis view
		 */
		LinearLayout viewBar = (LinearLayout) findViewById(R.id.title_bar);
		// Title bar height is 5/32 of the screen width in integer math: a 1080-pixel screen gives
		// 5400/32 = 168.
		viewBar.getLayoutParams().height = global.wid * 5 / 32;

		int heigth = 0;
		// Common width for all form rows, 26/32 of the screen: 1080 gives 28080/32 = 877 after
		// integer division.
		int width = global.wid * 26 / 32;

		/** Set view image */
		LinearLayout viewImage = (LinearLayout) findViewById(R.id.viewImage);
		viewImage.getLayoutParams().width = width;

		/** Set view name */
		heigth = (int) (global.wid * 4.6 / 32);
		// Single-line rows use 4.6/32 of the width in floating point, truncated by the cast: 1080
		// gives 155.25, stored as 155.
		LinearLayout viewName = (LinearLayout) findViewById(R.id.viewName);
		viewName.getLayoutParams().width = width;
		viewName.getLayoutParams().height = heigth;

		/** Set view type */
		LinearLayout viewType = (LinearLayout) findViewById(R.id.viewType);
		viewType.getLayoutParams().width = width;
		viewType.getLayoutParams().height = heigth;

		/** Set view address */
		heigth = global.wid * 13 / 32;
		// Multi-line boxes (address, notes) are 13/32 of the width: 1080 gives 14040/32 = 438.
		LinearLayout viewAddress = (LinearLayout) findViewById(R.id.viewAddress);
		viewAddress.getLayoutParams().width = width;
		viewAddress.getLayoutParams().height = heigth;

		/** Set view telephone */
		heigth = (int) (global.wid * 4.6 / 32);
		LinearLayout viewTelephone = (LinearLayout) findViewById(R.id.viewTelephone);
		viewTelephone.getLayoutParams().width = width;
		viewTelephone.getLayoutParams().height = heigth;

		/** Set view notes */
		heigth = global.wid * 13 / 32;
		LinearLayout viewNotes = (LinearLayout) findViewById(R.id.viewNotes);
		viewNotes.getLayoutParams().width = width;
		viewNotes.getLayoutParams().height = heigth;

		/** Link edits with UI */
		editName = (EditText) findViewById(R.id.editName);
		editType = (EditText) findViewById(R.id.editType);
		editAddress = (EditText) findViewById(R.id.editAddress);
		editTelephone = (EditText) findViewById(R.id.editTelephone);
		editNotes = (EditText) findViewById(R.id.editNotes);

		// Focus starts on the type field, so the address focus listener below is not triggered at
		// start.
		editType.requestFocus();

		/** Set alert_position */
		editAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each time the address field gains focus, the keyboard is hidden and a confirm
				// dialog offers to fill in the position. On confirmation, the field text is
				// replaced with the current GPS latitude and longitude. If GPS is disabled, the
				// location settings prompt is shown instead.
				if (hasFocus) {
					global.hideKeyboard(activity);
					String txt = getString(R.string.sp_alert_position);
					new MavAlertDialog(txt, new Runnable() {

						public void run() {

							if (global.gps.isGPSEnabled == false) {
								global.gps.showSettingsAlert(mContext);
							} else {
								String txtPosition = getString(R.string.sp_position)
										+ "\nLat: "
										+ global.gps.getLatitude()
										+ "\nLon: " + global.gps.getLongitude();
								editAddress.setText(txtPosition);
							}
						}
					}).show(fm, "MyPack");
				}

			}
		});

		/** Add a photo */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// The factory decides where the album directory is looked up; createImageFile passes
			// it to global.getAlbumDir.
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		} else {
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		}

		// The add-photo button also serves as the preview; handleBigCameraPhoto puts the decoded
		// bitmap into it, and the delete option restores the default drawable.
		mImageView = (ImageButton) findViewById(R.id.btnAddPhoto);
		mImageView.setOnTouchListener(new TouchOnHighlight(mImageView));

		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Create an alert dialog where immediately the user select what
				// to do (camera, gallery, delete)

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// Item order matters: the dialog reports the tapped index as which, and the switch
				// below maps 0, 1 and 2 to camera, gallery and delete.
				final CharSequence[] items = {
						getText(R.string.str_fromcamera).toString(),
						getText(R.string.str_fromgallery).toString(),
						getText(R.string.str_deletephoto).toString() };

				builder.setTitle("").setItems(items,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								vDebug("btn ID: "+which);
								switch (which) {
								case 0:
									// When permission is missing, permissionCamera starts a
									// request and returns false; the capture is then started from
									// onRequestPermissionsResult if the user grants it.
									if (permissionCamera()) {
										dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
									}
									 
									break;

								case 1:
									if (permissionPhoto()) {
										dispatchTakePictureIntent(ACTION_TAKE_PHOTO_DEVICE);
									}
									
									break;

								case 2:
									mImageView
											.setImageResource(R.drawable.bt_add_dog);
									// Clearing the path means Save sends no attachment;
									// mPreviousPhotoPath is left as it was.
									mCurrentPhotoPath = null;
									break;

								default:
									break;
								}

							}
						});
				// Cancel has an empty handler, so it only dismisses the dialog.
				builder.setNegativeButton(getText(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.create().show();
			}
		});

		/** Linear layout for set buttons */
		LinearLayout viewButton = (LinearLayout) findViewById(R.id.viewButton);
		// The button row uses the same 26/32 width; its height is 3.5/32 of the width, truncated:
		// 1080 gives 118.
		viewButton.getLayoutParams().width = global.wid * 26 / 32;
		viewButton.getLayoutParams().height = (int) (global.wid * 3.5 / 32);

		/**
		 * Button Cancel
		 */
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnTouchListener(new TouchOnHighlight(btnCancel));

		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Cancel returns RESULT_CANCELED with an empty intent and sends no email.
				global.hideKeyboard(activity);
				Intent i = new Intent();
				setResult(RESULT_CANCELED, i);
				finish();
			}
			
		});

		/**
		 * Button Save
		 */
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnTouchListener(new TouchOnHighlight(btnSave));

		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Values are read fresh on each click, so edits made after a failed validation are
				// picked up on the next Save.
				name = editName.getText().toString();
				type = editType.getText().toString();
				address = editAddress.getText().toString();
				telephone = editTelephone.getText().toString();
				notes = editNotes.getText().toString();

				// Checks run in order (name, then type, then address), and the first empty field
				// gets the error and stops the send. Only an empty string or a single space counts
				// as empty; two spaces pass.
				if (name == null && type == null) {
					editName.setError(getString(R.string.fill_error));
					editType.setError(getString(R.string.fill_error));
					editName.requestFocus();
					return;
				} else if (name == null || name.equals("")
						|| name.equals(" ")) {
					editName.setError(getString(R.string.fill_error));
					editName.requestFocus();
					return;
				} else if (type == null || type.equals("")
						|| type.equals(" ")) {
					editType.setError(getString(R.string.fill_error));
					editType.requestFocus();
					return;
				}

				else {

					// Address is also required, but unlike name and type its error does not move
					// focus.
					if (address == null || address.equals("")
							|| address.equals(" ")) {
						editAddress.setError(getString(R.string.fill_error));

						return;
					}
				}
				
				if(telephone==null){
					telephone = "";
				}
				if(notes==null){
					notes = "";
				}
				
				global.hideKeyboard(activity);

				/**
				 * Send Email
				 */
				try {
					// EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped
					// in a one-element array.
					final String[] mDest = new String[1];
					mDest[0] = getString(R.string.sp_email);

					Intent email = new Intent(android.content.Intent.ACTION_SEND);
					email.setData(Uri.parse("mailto:"));
					// The rfc822 MIME type limits the chooser to apps that handle email messages.
					email.setType("message/rfc822");

					final String SUBJECT = getString(R.string.df_suggest);
					// The body has one line per field in the form label: value. The order is type,
					// name, address, telephone, notes, with labels from string resources.
					final String BODY = getString(R.string.sp_type)
							+ ": "
							+ editType.getText().toString()
							+ "\n"
							+ getString(R.string.sp_name)
							+ ": "
							+ editName.getText().toString()
							+ "\n"
							+ getString(R.string.sp_address)
							+ ": "
							+ editAddress.getText().toString()
							+ "\n"
							+ getString(R.string.sp_telephone)
							+ ": "
							+ editTelephone.getText().toString()
							+ "\n"
							+ getString(R.string.sp_notes)
							+ ": "
							+ editNotes.getText().toString();

					email.putExtra(Intent.EXTRA_SUBJECT, SUBJECT); // Subject
					email.putExtra(Intent.EXTRA_EMAIL, mDest); // To Address
					email.putExtra(Intent.EXTRA_TEXT, BODY); // Message
					if (mCurrentPhotoPath != null) {
						email.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
								? FileProvider.getUriForFile(mContext, "com.miritor.calvavex.provider", new File(mCurrentPhotoPath))
								: Uri.parse("file://" + mCurrentPhotoPath)); // Attachment
						email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}

					// Started for result so onActivityResult can finish the activity once the
					// chooser or mail app returns, whether or not mail was sent.
					startActivityForResult(
							Intent.createChooser(email, SUBJECT),
							ACTION_EMAIL);

				} catch (Exception e) {
					// Any failure while building or launching the email goes only to eDebug; the
					// form stays open with no message to the user.
					eDebug(e.toString());
				}
			}
		});

	}

	/**
	 * Show the date picker dialog
	 */
	public void showDate() {
		// Get Current Date
		Calendar c = Calendar.getInstance();

		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so the current date is passed
		// through unchanged.
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				myDateListener, mYear, mMonth, mDay);
		datePickerDialog.show();
		// Called after show to replace the negative button; its handler moves focus to the
		// telephone field.
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_NEGATIVE)
							editTelephone.requestFocus();
					}
				});
	}

	/**
	 * Data of dialog
	 */
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The picker's month is zero-based
			editAddress.setText(day + "-" + (month + 1) + "-" + year);
			// The picked date is written into the address field as day-month-year, with the month
			// shifted back to one-based, and focus then moves on to telephone.
			editTelephone.requestFocus();

		}
	};

	/**
	 * Ask for permissions for Camera
	 */
	private boolean permissionCamera() {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Camera capture needs both CAMERA and WRITE_EXTERNAL_STORAGE. If either is missing,
			// both are requested together and false is returned, so the caller waits for
			// onRequestPermissionsResult.
			if (ActivityCompat.checkSelfPermission(mContext,
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(mContext,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

				Log.v(TAG, "Permission is granted");
				return true;
			} else {

				Log.v(TAG, "Permission is revoked");
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.CAMERA,
										Manifest.permission.WRITE_EXTERNAL_STORAGE },
								REQUEST_CAMERA);
				return false;
			}
		} else { // permission is automatically granted on sdk<23 upon
					// installation
			Log.v(TAG, "Permission is granted");
			// Below Android M, permissions are granted at install time, so no runtime check is
			// made.
			return true;
		}
	}

	/**
	 * Ask for permissions for Photo Library
	 */
	private boolean permissionPhoto() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Gallery picking only checks WRITE_EXTERNAL_STORAGE; it is requested under
			// REQUEST_PHOTO_LIBRARY when missing.
			if (ActivityCompat.checkSelfPermission(mContext,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

				Log.v(TAG, "Permission is granted");
				return true;
			} else {

				Log.v(TAG, "Permission is revoked");
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						REQUEST_PHOTO_LIBRARY);
				return false;
			}
		} else { // permission is automatically granted on sdk<23 upon
					// installation
			Log.v(TAG, "Permission is granted");
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {

		case REQUEST_PHOTO_LIBRARY: {
			// A grant here restarts the gallery pick that was held back by permissionPhoto.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Permission was granted.
				dispatchTakePictureIntent(ACTION_TAKE_PHOTO_DEVICE);
				
			}
			return;
		}

		case REQUEST_CAMERA: {

			// Entries follow the order of the request array in permissionCamera: index 0 is
			// CAMERA, index 1 is storage.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {

				// Permission was granted.
				dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);

			}

			return;
		}
	  
	}
	
	}

	/** Photo functions **/

	/**
	 * Dispatch for take photo Intent
	 * 
	 * @param actionCode
	 */
	private void dispatchTakePictureIntent(int actionCode) {
		// Starts as a camera capture intent; the gallery branch replaces it. The availability
		// check tests the capture action in both modes, so the gallery pick is also skipped when
		// no app can capture images.
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		if (isIntentAvailable(this,
				MediaStore.ACTION_IMAGE_CAPTURE)) {
			switch (actionCode) {
			case ACTION_TAKE_PHOTO_CAMERA:
				File f = null;

				try {
					// The old path is saved before setUpPhotoFile overwrites it. If the file
					// cannot be created, the path is cleared and the camera still launches, but
					// without EXTRA_OUTPUT.
					mPreviousPhotoPath = mCurrentPhotoPath;
					f = setUpPhotoFile();
					mCurrentPhotoPath = f.getAbsolutePath();
					// The camera app writes the full-size image to this URI, so on success the
					// file at mCurrentPhotoPath already holds the photo.
					Uri photoURI = FileProvider.getUriForFile(this,
							"com.miritor.calvavex.provider", f);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							photoURI);
				} catch (IOException e) {
					e.printStackTrace();
					mCurrentPhotoPath = null;

				}
				break;

			case ACTION_TAKE_PHOTO_DEVICE:
				try {
					takePictureIntent = new Intent(
							Intent.ACTION_GET_CONTENT);
					takePictureIntent.setType("image/*"); // Get photo from
															// Photo Library

				} catch (Exception e) {

					e.printStackTrace();
				}

				break;
			default:
				break;
			}
			// The action code doubles as the request code, so onActivityResult can tell camera
			// results from gallery results.
			startActivityForResult(takePictureIntent, actionCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case ACTION_TAKE_PHOTO_CAMERA:
			// On success the file already exists at mCurrentPhotoPath and only needs decoding. On
			// cancel, the path from before the capture is restored so an earlier photo stays
			// attached.
			if (resultCode == RESULT_OK) {
				handleBigCameraPhoto();
			} else {
				mCurrentPhotoPath = mPreviousPhotoPath;
			}
			break;

		case ACTION_TAKE_PHOTO_DEVICE:
			// The gallery returns a content URI, which global.getRealPathFromURI turns into a file
			// path before decoding. If that throws, mCurrentPhotoPath keeps its earlier value.
			if (resultCode == Activity.RESULT_OK && null != data) {
				try {
					Uri selectedImage = data.getData();
					mCurrentPhotoPath = global.getRealPathFromURI(
							selectedImage, mContext);
					handleBigCameraPhoto();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			break;
			
		case ACTION_EMAIL:
			 // The chooser or mail app has returned, so the form closes; execution then falls into
			 // default, which only breaks.
			 finish();

		default:
			break;
		} // switch

	}

	

	/**
	 * 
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
		// MATCH_DEFAULT_ONLY limits the query to activities that an implicit startActivity call
		// can reach; an empty list means no handler.
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Image adjust to viewer
	 */
	private void handleBigCameraPhoto() {

		// The image is decoded to fit the button's current width and height; if decoding throws,
		// the preview keeps its old image.
		if (mCurrentPhotoPath != null) {
			try {
				Bitmap bmp = global.decodeBitmapFromFile(mCurrentPhotoPath,
						mImageView.getWidth(), mImageView.getHeight());
				mImageView.setImageBitmap(bmp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			vDebug(mCurrentPhotoPath);
		}
	}
															
	/**
	 * Sets the up photo file.
	 * 
	 * @return the file
	 * @throws IOException
	 */
	private File setUpPhotoFile() throws IOException {

		File f = createImageFile();
		// Sets mCurrentPhotoPath directly as well; dispatchTakePictureIntent then assigns it the
		// same absolute path again.
		mCurrentPhotoPath = f.getAbsolutePath();

		return f;
	}

	/**
	 * Creates the image file.
	 * 
	 * @return the file
	 * @throws IOException
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		// The pattern yyyyMMdd_HHmmss gives a 15-character stamp, so names look like IMG_ plus the
		// stamp plus _. createTempFile adds a random part and .jpg, so two captures in the same
		// second still get different files.
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		// The album folder comes from the factory chosen in onCreate and receives the new temp
		// file.
		File albumF = global.getAlbumDir(mContext,
				mAlbumStorageDirFactory);
		return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
				albumF);
	}


	/** Aux functions **/

	/**
	 * Debug.
	 * 
	 * @param text
	 *            the text
	 */
	void vDebug(String text) {
	}

	/**
	 * Error.
	 * 
	 * @param text
	 *            the text
	 */
	void eDebug(String text) {
	}

}
