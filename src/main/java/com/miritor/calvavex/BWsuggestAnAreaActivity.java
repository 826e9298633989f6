/*
 * Presents a form for suggesting a place (name, type, address, telephone, notes) with an optional
 * photo, and sends it as an email through a system chooser. The photo comes either from the
 * camera, written into a new file in the album directory, or from a gallery picker. Permission
 * checks run first; if a request is needed, the chosen action resumes in
 * onRequestPermissionsResult. mPendingPhotoPath holds a capture in progress and becomes
 * mCurrentPhotoPath only on success, and Save attaches whatever mCurrentPhotoPath holds. Focusing
 * the address field offers to fill it with GPS coordinates, and the activity finishes once the
 * email chooser returns.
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

public class BWsuggestAnAreaActivity extends FragmentActivity{
	//------------------------------
	private static final int ACTION_TAKE_PHOTO_CAMERA = 1;
	private static final int ACTION_TAKE_PHOTO_DEVICE = 4;
	private static final int ACTION_EMAIL = 99;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final String TAG = "Calvavex";
	/**
	 * Chosen in onCreate by SDK level and handed to global.getAlbumDir when a camera file is
	 * created.
	 */
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	/**
	 * Photo currently shown and attached on Save; null means no photo, which the delete option
	 * restores.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Target file of a camera capture in progress; it is copied to mCurrentPhotoPath only when the
	 * capture returns RESULT_OK, so a cancelled capture keeps the earlier photo.
	 */
	private String mPendingPhotoPath;
	private ImageView mImageView;
	/**
	 * Permission request codes matched in onRequestPermissionsResult to resume the gallery or
	 * camera action.
	 */
	private static final int REQUEST_PHOTO_LIBRARY = 111;
    private static final int REQUEST_CAMERA = 112;
	//------------------------------
	private EditText editName, editType, editAddress, editTelephone, editNotes;
	FragmentManager fm = getSupportFragmentManager();
	Context mContext = this;
	Activity activity = this;
	/**
	 * name, type, address, telephone and notes are filled from the edit texts each time Save is
	 * pressed.
	 */
	String TAG_VOLLEY="add", TAG_PHOTO = "photo", name, type, address, telephone, notes;
	ImageLoader mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
	Boolean saved = false;
    Button btnSave;
    ProgressDialog dialog;
    //--------------------------------------------------------
    void vDebug(String txt){
    	Log.v("BW", txt+"\n");
    }
	void eDebug(String txt){
		Log.e("BW", txt+"\n");
    }
	//--------------------------------------------------------

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_suggest_a_place_activity);
		//------------------
		ViewGroup rootView = (ViewGroup)((ViewGroup) findViewById(android.R.id.content)).getRootView();
		global.setAppFont(rootView, global.FONT_MULI, true);
		//------------------
		global.wid=this.getResources().getDisplayMetrics().widthPixels;
		LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
		title_bar.getLayoutParams().height = global.wid*5/32;
		int w=global.wid*26/32, h=(int) (global.wid*4.6/32);
		LinearLayout viewImage = (LinearLayout) findViewById(R.id.viewImage);
		viewImage.getLayoutParams().width = w;
	    LinearLayout viewName = (LinearLayout) findViewById(R.id.viewName);
		viewName.getLayoutParams().width = w;
		viewName.getLayoutParams().height = h;
		LinearLayout viewType = (LinearLayout) findViewById(R.id.viewType);
		viewType.getLayoutParams().width = w;
		viewType.getLayoutParams().height = h;
		LinearLayout viewAddress = (LinearLayout) findViewById(R.id.viewAddress);
		viewAddress.getLayoutParams().width = w;
		// Address and notes get taller boxes: 1080*13/32 = 438 px on the same screen.
		viewAddress.getLayoutParams().height = global.wid*13/32;
		LinearLayout viewTelephone = (LinearLayout) findViewById(R.id.viewTelephone);
		viewTelephone.getLayoutParams().width = w;
		viewTelephone.getLayoutParams().height = h;
		LinearLayout viewNotes = (LinearLayout) findViewById(R.id.viewNotes);
		viewNotes.getLayoutParams().width = w;
		viewNotes.getLayoutParams().height = global.wid*13/32;
		//------------------
		editName = (EditText) findViewById(R.id.editName);
		editType = (EditText) findViewById(R.id.editType);
		editAddress = (EditText) findViewById(R.id.editAddress);
		editTelephone = (EditText) findViewById(R.id.editTelephone);
		editNotes = (EditText) findViewById(R.id.editNotes);
		//----------------------------------------------------------------------------------
		editType.requestFocus();
		// Gaining focus on the address field hides the keyboard and shows a confirmation dialog;
		// its Runnable runs on confirmation.
		editAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View view, boolean hasFocus) {
		        if(hasFocus) {
		        	global.hideKeyboard(activity);
		        	String txt = getString(R.string.sp_alert_position); 
		        	MavAlertDialog alert = new MavAlertDialog(txt, new Runnable() {
						@Override public void run() {
			            	// With GPS off only the settings prompt is shown; otherwise the field
			            	// text is replaced, not appended, by a label plus latitude and
			            	// longitude lines.
			            	if(!global.gps.isGPSEnabled){
			            		global.gps.showSettingsAlert(mContext);
			            	}else{
			            		String info = getString(R.string.sp_position)+"\nLat: "
			            				+global.gps.getLatitude()+"\nLon: "+global.gps.getLongitude();
			            		editAddress.setText(info);
			            	}
						}
					});
		            alert.show(fm, "MyPack");
		        }
		    }
		});
		
		//---- CAMERA ----------------------------------------

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		else
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();
			
		// The add-photo button doubles as the photo preview, so handleBigCameraPhoto draws into
		// it.
		mImageView = (ImageButton) findViewById(R.id.btnAddPhoto);
		mImageView.setOnTouchListener(new TouchOnHighlight(mImageView));
		mImageView.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View vw) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);	    		    	
		    	// Item order must match the switch below: 0 camera, 1 gallery, 2 delete.
		    	CharSequence items[] = new CharSequence[]{
		    			getText(R.string.str_fromcamera).toString(),
		    			getText(R.string.str_fromgallery).toString(),
		    			getText(R.string.str_deletephoto).toString()
		    	};
		    	
		    	builder.setTitle("")
		    		.setItems(items, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int btn_id) {
		                	vDebug("btn ID: "+btn_id);
		                	switch (btn_id){
		                		case 0:
		                			// When permission is missing, permissionCamera requests it and
		                			// returns false; the capture then starts from
		                			// onRequestPermissionsResult after the user grants it.
		                			if(permissionCamera()){
		                				dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
		                			}
		                			break;
		                		case 1:
		                			if(permissionPhoto()){
		                				dispatchTakePictureIntent(ACTION_TAKE_PHOTO_DEVICE);
		                			}		                			
		                			break;
		                		case 2:
		                			// Restores the placeholder image and clears the path so Save
		                			// sends no attachment.
		                			mImageView.setImageResource(R.drawable.bt_add_dog);
		                			mCurrentPhotoPath = null;
		                			break;
		                		default:
		                			break;
		                	}
		                }
					});		    	
		    	// Empty handler; the dialog dismisses itself on the negative button.
		    	builder.setNegativeButton(getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) { }
				});
		    	builder.create().show();
				
			}
		});
		
		//---- BUTTONS ----------------------------------------
		LinearLayout viewButton = (LinearLayout) findViewById(R.id.viewButton);
		viewButton.getLayoutParams().width = global.wid*26/32;
		// Button row height on a 1080 px screen is (int)(1080*3.5/32) = 118 px.
		viewButton.getLayoutParams().height = (int) (global.wid*3.5/32);
		//------------------
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnTouchListener(new TouchOnHighlight(btnCancel));
		btnCancel.setOnClickListener(new View.OnClickListener() { 
		    public void onClick(View v){
		    	global.hideKeyboard(activity);
		    	// Cancel returns RESULT_CANCELED with an empty intent to the caller.
		    	Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish(); 
		    }
		});
		//------------------
		btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnTouchListener(new TouchOnHighlight(btnSave));
        btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				name = editName.getText().toString();
				type = editType.getText().toString();
				address = editAddress.getText().toString();
				telephone = editTelephone.getText().toString();
				notes = editNotes.getText().toString();
				//------------------
				if(name == null && type == null){
					editName.setError(getString(R.string.fill_error));
					editType.setError(getString(R.string.fill_error));
					editName.requestFocus();
					return;
				}else if(name == null || name.equals("") || name.equals(" ")){
					editName.setError(getString(R.string.fill_error));
					editName.requestFocus();
					return;
				}
				if(type == null || type.equals("") || type.equals(" ")){
					editType.setError(getString(R.string.fill_error));
					editType.requestFocus();
					return;
				}			
				// The address error is set without moving focus.
				if(address == null || address.equals("") || address.equals(" ")){
					editAddress.setError(getString(R.string.fill_error));
					return;
				}
				// Telephone and notes are optional and are sent as empty when absent.
				if(telephone == null ) telephone = "";
				if(notes == null ) notes = "";
				global.hideKeyboard(activity);
				//---- ENVIAR POR MAIL ----------------------
				try {
					String[] to = {getString(R.string.sp_email)};
					String sub = getString(R.string.df_suggest);
					String msg="";
					
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
				    sendIntent.setData(Uri.parse("mailto:"));
				    sendIntent.setType("message/rfc822");
				    
				    // The body is rebuilt from the edit texts as "label: value" lines, with notes
				    // last and no trailing newline.
				    msg += getString(R.string.sp_type)+": "+editType.getText().toString()+"\n";
					msg += getString(R.string.sp_name)+": "+editName.getText().toString()+"\n";
					msg += getString(R.string.sp_address)+": "+editAddress.getText().toString()+"\n";
					msg += getString(R.string.sp_telephone)+": "+editTelephone.getText().toString()+"\n";
					msg += getString(R.string.sp_notes)+": "+editNotes.getText().toString();
				    
				    sendIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
				    sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
				    sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
				    
				    if(mCurrentPhotoPath!=null){
					    Uri photoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					    		? FileProvider.getUriForFile(mContext, "com.miritor.calvavex.provider", new File(mCurrentPhotoPath))
					    		: Uri.parse("file://"+mCurrentPhotoPath);
					    sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
					    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				    }
				    
					Intent chooser = Intent.createChooser(sendIntent, sub);
					// Returning from the chooser with ACTION_EMAIL makes onActivityResult finish
					// this activity whatever the result code.
					startActivityForResult(chooser, ACTION_EMAIL);
					
				}catch (Exception e){}
			}
		});
	}
	//------------------------------------------------------
	 public void showDate() {
         // The picker opens on today's date from the default Calendar.
         Calendar c = Calendar.getInstance();
         int cyear = c.get(Calendar.YEAR);
         int cmonth = c.get(Calendar.MONTH);
         int cday = c.get(Calendar.DAY_OF_MONTH);
         DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
             public void onDateSet(DatePicker picker, int year, int month, int day) {
            	 // The chosen date is written into the address field as day-month-year; month is
            	 // zero-based, so index 2 is shown as 3.
            	 editAddress.setText(day + "-" + (month + 1) + "-" + year);
            	 editTelephone.requestFocus();
             }
         };
         DatePickerDialog myDateDialog = new DatePickerDialog(this, myDateListener,
                 cyear, cmonth, cday);
         myDateDialog.show();
         // The negative button is relabelled with btn_cancel and, like a chosen date, moves focus
         // on to the telephone field.
         myDateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new  DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                     switch (which){
                     case DialogInterface.BUTTON_NEGATIVE:
                          editTelephone.requestFocus();
                             break;
                     }
             }
     });
     }
	//------------------------------------------------------
    private boolean permissionCamera() {
		// From Android M on both CAMERA and WRITE_EXTERNAL_STORAGE must be granted; if either is
		// missing both are requested together under REQUEST_CAMERA and false is returned.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){			
			if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
				Log.v(TAG,"Permission is granted");
				return true;
			} else {
				Log.v(TAG,"Permission is revoked");
				ActivityCompat.requestPermissions(BWsuggestAnAreaActivity.this,
						new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
						REQUEST_CAMERA);
				return false;
			}
		}else{ //permission is automatically granted on sdk<23 upon installation
			Log.v(TAG,"Permission is granted");
			return true;
		}
	}
	 private boolean permissionPhoto() {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){			
				// Gallery access needs only WRITE_EXTERNAL_STORAGE; a missing grant is requested
				// under REQUEST_PHOTO_LIBRARY.
				if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
					Log.v(TAG,"Permission is granted");
					return true;
				} else {
					Log.v(TAG,"Permission is revoked");
					ActivityCompat.requestPermissions(BWsuggestAnAreaActivity.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							REQUEST_PHOTO_LIBRARY);
					return false;
				}
			}else{ //permission is automatically granted on sdk<23 upon installation
				Log.v(TAG,"Permission is granted");
				return true;
			}
		}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Resumes the action that triggered the request once it is granted; results arrive in
		// request order, so for REQUEST_CAMERA index 0 is CAMERA and index 1 is storage.
		switch (requestCode) {
			case REQUEST_PHOTO_LIBRARY:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					dispatchTakePictureIntent(ACTION_TAKE_PHOTO_DEVICE);
				}
				break;

			case REQUEST_CAMERA:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
				}
				break;
		}
	}


	private void dispatchTakePictureIntent(int actionCode) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Proceeds only if some activity handles ACTION_IMAGE_CAPTURE, and this check also gates
		// the gallery branch; when nothing matches, the click does nothing.
		if(isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)){
			switch(actionCode) {
				case ACTION_TAKE_PHOTO_CAMERA:
					File f = null;
					try {
						// The camera writes the full image to the file passed as EXTRA_OUTPUT, and
						// its path is kept as pending until the result comes back.
						f = createImageFile();
						mPendingPhotoPath = f.getAbsolutePath();
						Uri photoURI = FileProvider.getUriForFile(this,
								"com.miritor.calvavex.provider",
								f);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
					} catch (IOException e) {
						e.printStackTrace();
						// If the file cannot be created the pending path is cleared and the intent
						// still starts without EXTRA_OUTPUT.
						mPendingPhotoPath = null;
					}
					break;

				case ACTION_TAKE_PHOTO_DEVICE:
					try {
						// The gallery branch replaces the capture intent with a GET_CONTENT picker
						// for any image type.
						takePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
						takePictureIntent.setType("image/*");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
			}
			// The action code doubles as the request code, so onActivityResult can tell camera and
			// gallery results apart.
			startActivityForResult(takePictureIntent, actionCode);
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case ACTION_TAKE_PHOTO_CAMERA: {
				if (resultCode == RESULT_OK) {
					// Promotes the pending capture only on RESULT_OK.
					mCurrentPhotoPath = mPendingPhotoPath;
					handleBigCameraPhoto();
				}
				break;
			}
			case ACTION_TAKE_PHOTO_DEVICE:
				if(resultCode==RESULT_OK && data!=null) {
					try {
						Uri fileUri = data.getData();
						// The returned content URI is turned into a file path by the global helper
						// so the photo can be decoded and later attached by path.
						mCurrentPhotoPath = global.getRealPathFromURI(fileUri, mContext);

						handleBigCameraPhoto();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				break;

            case ACTION_EMAIL: {
                finish();
            }
            break;
        } // switch
	}
	
	//---- CAMERA ------------------------------------------------- 

	public static boolean isIntentAvailable(Context context, String action) {
		// Returns true when at least one activity matches the bare action with MATCH_DEFAULT_ONLY.
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list =
				packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	private void handleBigCameraPhoto() {

		// Does nothing without a path; decoding is sized to the preview button's current width and
		// height, and a decode failure leaves the previous image in place.
		if (mCurrentPhotoPath != null) {
			try {
				Bitmap bitmap = global.decodeBitmapFromFile(mCurrentPhotoPath, mImageView.getWidth(), mImageView.getHeight());
				mImageView.setImageBitmap(bitmap);
			}catch (Exception e){
				e.printStackTrace();
			}
			Log.v("PHOTO",mCurrentPhotoPath);
		}
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = global.getAlbumDir(mContext, mAlbumStorageDirFactory);
		return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
	}
}
