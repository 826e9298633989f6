/*
 * Collects a place suggestion through a form and sends it as an e-mail, with an optional photo
 * attached. The photo comes either from the camera, written into a new file in the album
 * directory, or from an image picked from the device. Its path is kept in mCurrentPhotoPath, which
 * the photo menu, onActivityResult and the Save handler all share; null means no attachment. On
 * Android M and later, a photo action first checks permissions, and if they are missing it resumes
 * from onRequestPermissionsResult. Once the e-mail chooser returns, the activity finishes.
 */
package com.miritor.calvavex;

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
 * Collects a suggested place (name, type, position, telephone, notes and an
 * optional photo) and sends it by e-mail.
 */
public class BWsuggestAplaceActivity extends FragmentActivity {
	/**
	 * Both helpers append a newline and log under the "BW" tag, vDebug at verbose level and eDebug
	 * at error level.
	 */
	void vDebug(String msg){Log.v("BW", msg + "\n");}
	void eDebug(String msg){Log.e("BW", msg + "\n");}
	
		/**
		 * Request code for the e-mail chooser; onActivityResult finishes the activity when this
		 * code comes back, whatever its result code.
		 */
		private static final int ACTION_EMAIL = 99;
		
		/**
		 * These values are both the actionCode of dispatchTakePictureIntent and its request code,
		 * so onActivityResult can tell a camera capture from a gallery pick.
		 */
		private static final int ACTION_TAKE_PHOTO_CAMERA = 1;
		private static final int ACTION_TAKE_PHOTO_DEVICE = 4;
		/**
		 * createTempFile puts random characters between prefix and suffix, giving names shaped
		 * like IMG_<timestamp>_<random>.jpg.
		 */
		private static final String JPEG_FILE_PREFIX = "IMG_";
		private static final String JPEG_FILE_SUFFIX = ".jpg";
		

      /**
       * Field initializers run when the activity object is constructed, before onCreate; fm is
       * used to show the position dialog.
       */
      FragmentManager fm = getSupportFragmentManager();
		Activity activity = BWsuggestAplaceActivity.this;

		Context mContext = BWsuggestAplaceActivity.this;
		ProgressDialog dialog;
		Button btnSave;

		Boolean saved = false;

		String TAG_VOLLEY = "add";
		String TAG_PHOTO = "photo";
		
		ImageLoader mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
		private ImageView mImageView;
		/**
		 * mPreviousPhotoPath holds the path that was current before a camera launch, so a
		 * cancelled capture can restore it.
		 */
		private String mCurrentPhotoPath;
		private String mPreviousPhotoPath;


		private static final String TAG = "Calvavex";

		/**
		 * Passed to requestPermissions; onRequestPermissionsResult maps each code back to the
		 * photo action that asked for it.
		 */
		private static final int REQUEST_PHOTO_LIBRARY = 111;
		private static final int REQUEST_CAMERA = 112;
		
		/**
		 * Set in onCreate by SDK level and handed to global.getAlbumDir when a camera file is
		 * created.
		 */
		private AlbumStorageDirFactory mAlbumStorageDirFactory = null;


		/**
		 * Filled from the edit fields each time Save is clicked.
		 */
		String name,type,address,telephone,notes;
		private EditText editName ,editType, editAddress ,editTelephone ,editNotes;

		
	   @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.bw_suggest_a_place_activity);

			View rootView = ((ViewGroup) findViewById(android.R.id.content)).getRootView();
			global.setAppFont((ViewGroup) rootView, global.FONT_MULI, true);
			// Every size below is a fraction of the screen width in 32nds, with integer division.
			// For example, at 1080 px the title bar is 1080*5/32 = 168 and each field row is 877
			// wide.
			global.wid = getResources().getDisplayMetrics().widthPixels;
			
			LinearLayout viewTitleBar = (LinearLayout)findViewById(R.id.title_bar);
			viewTitleBar.getLayoutParams().height = global.wid*5/32;

			int wVIew = global.wid*26/32;
			// Computed as a double and then truncated, so 1080*4.6/32 = 155.25 becomes a minimum
			// row height of 155.
			double dMinHeight = global.wid*4.6/32;
			int hViewMin = (int) dMinHeight;
						
			LinearLayout viewImage = (LinearLayout)findViewById(R.id.viewImage);
			viewImage.getLayoutParams().width = wVIew;		
			
			LinearLayout viewName = (LinearLayout)findViewById(R.id.viewName);
			viewName.getLayoutParams().width = wVIew;
			viewName.getLayoutParams().height = hViewMin;

			LinearLayout viewType = (LinearLayout)findViewById(R.id.viewType);
			viewType.getLayoutParams().width = wVIew;
			viewType.getLayoutParams().height = hViewMin;
			
			LinearLayout viewAddress = (LinearLayout)findViewById(R.id.viewAddress);
			viewAddress.getLayoutParams().width = wVIew;		
			// Address and notes get taller rows of 13/32 of the width, which is 438 px at 1080.
			viewAddress.getLayoutParams().height = global.wid*13/32;
				
			LinearLayout viewTelephone = (LinearLayout)findViewById(R.id.viewTelephone);
			viewTelephone.getLayoutParams().width = wVIew;
			viewTelephone.getLayoutParams().height = hViewMin;
			
			LinearLayout viewNotes = (LinearLayout)findViewById(R.id.viewNotes);
			viewNotes.getLayoutParams().width = wVIew;
			viewNotes.getLayoutParams().height = global.wid*13/32;

			editName = (EditText)findViewById(R.id.editName);
			editType = (EditText)findViewById(R.id.editType);
			editAddress = (EditText)findViewById(R.id.editAddress);
			editTelephone = (EditText)findViewById(R.id.editTelephone);
			editNotes = (EditText)findViewById(R.id.editNotes);
			
			editType.requestFocus();
			// The address is not typed in. When the field gains focus, the keyboard is hidden and
			// a dialog offers to fill in the current GPS position.
			editAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
	                if (hasFocus) {
						global.hideKeyboard(activity);

						String msg = getString(R.string.sp_alert_position);

						new MavAlertDialog(msg, new Runnable() {
							
							@Override
							public void run() {
								// With GPS off, only the settings alert is shown and the field
								// keeps its text. Otherwise its text is replaced by a label
								// followed by a latitude line and a longitude line.
								if (!global.gps.isGPSEnabled) {
									global.gps.showSettingsAlert(mContext);
								} else {
									String position = getString(R.string.sp_position)+"\nLat: "+global.gps.getLatitude()+
																		"\nLon: "+global.gps.getLongitude();	

									editAddress.setText(position);
								}
							}
						}).show(fm, "MyPack");

					}
				}
			});
		      // mAlbumStorageDirFactory inizializzazione per salvare le foto
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){	
				mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
			}else{
				mAlbumStorageDirFactory = new BaseAlbumDirFactory();
			}

			
			// The same button is the photo preview; handleBigCameraPhoto decodes images to its
			// current size.
			mImageView = (ImageButton) findViewById(R.id.btnAddPhoto);
			mImageView.setOnTouchListener(new TouchOnHighlight(mImageView));
			mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

						// The order of the items fixes the values of which: 0 camera, 1 gallery, 2
						// delete.
						final CharSequence[] items = { getText(R.string.str_fromcamera).toString(),
								getText(R.string.str_fromgallery).toString(),
								getText(R.string.str_deletephoto).toString()};

						builder.setTitle("")
								.setItems(items, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										vDebug("btn ID: "+which);	  					

										switch (which) {
										case 0:
											// If permissions are missing, permissionCamera
											// requests them and returns false; the capture is then
											// launched from onRequestPermissionsResult once they
											// are granted.
											if(permissionCamera())
												dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
											break;
										case 1:
											if(permissionPhoto())
												dispatchTakePictureIntent(ACTION_TAKE_PHOTO_DEVICE);
											break;
										case 2:								
											// Restoring the placeholder and clearing the path
											// means the next Save sends no attachment.
											mImageView.setImageResource(R.drawable.bt_add_dog);
											mCurrentPhotoPath = null;
											break;
										}
										
									}
								});
						
						 builder.setNegativeButton(getText(R.string.btn_cancel),
								 new DialogInterface.OnClickListener() {
							 @Override
							 public void onClick(DialogInterface dialog, int id) {
							 }
						 });
						 AlertDialog alert = builder.create();
						 alert.show();
					}
				});
			
			LinearLayout btnBar = (LinearLayout)findViewById(R.id.viewButton);
			btnBar.getLayoutParams().width = global.wid*26/32;	
			btnBar.getLayoutParams().height = (int)(global.wid*3.5/32);

			Button btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setOnTouchListener(new TouchOnHighlight(btnCancel));
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					global.hideKeyboard(activity);

					// Hands RESULT_CANCELED, with an empty intent, back to the calling activity.
					Intent resultIntent = new Intent();
					setResult(RESULT_CANCELED, resultIntent);
					finish();
				}
			});

			btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setOnTouchListener(new TouchOnHighlight(btnSave));
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){		

					name = editName.getText().toString();
					type = editType.getText().toString();
					address = editAddress.getText().toString();
					telephone = editTelephone.getText().toString();
					notes = editNotes.getText().toString();
						
					if (name == null && type == null) {
						editName.setError(getString(R.string.fill_error));
						editType.setError(getString(R.string.fill_error));
						editName.requestFocus();
						return;
					} 
						
					// Checks run in the order name, type, address, and the first failing field
					// stops the save. Only an empty string or exactly one space is rejected, so
					// two spaces pass.
					if (name == null || name.equals("") || name.equals(" ")) {
						editName.setError(getString(R.string.fill_error));
						editName.requestFocus();
						return;
					} 
						
					if (type == null || type.equals("") || type.equals(" ")) {
						editType.setError(getString(R.string.fill_error));
						editType.requestFocus();
						return;
					}
					 
					// No requestFocus here: giving focus to this field would fire its listener and
					// open the position dialog.
					if (address == null || address.equals("") || address.equals(" ")) {
						editAddress.setError(getString(R.string.fill_error));
						return;
					} 

					// Telephone and notes are optional and become empty strings when missing.
					if(telephone == null)
						telephone = "";
					
	
					if(notes == null)
						notes = "";
						
					global.hideKeyboard(activity);

				try {
					String[] mailto = {getString(R.string.sp_email)};
					
					Intent mailDataIntent = new Intent(android.content.Intent.ACTION_SEND);
					mailDataIntent.setData(Uri.parse("mailto:"));
					mailDataIntent.setType("message/rfc822");
					
					String subject = getString(R.string.df_suggest);
					// The body re-reads the fields and builds one "Label: value" line each for
					// type, name, address, telephone and notes.
					String body =  	getString(R.string.sp_type)+": "+editType.getText().toString()+"\n"+
									getString(R.string.sp_name)+": "+editName.getText().toString()+"\n"+									
									getString(R.string.sp_address)+": "+editAddress.getText().toString()+"\n"+
									getString(R.string.sp_telephone)+": "+editTelephone.getText().toString()+"\n"+
									getString(R.string.sp_notes)+": "+editNotes.getText().toString();												
					
					mailDataIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
					mailDataIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);
					mailDataIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
					if(mCurrentPhotoPath != null) {
					mailDataIntent.putExtra(android.content.Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
							? FileProvider.getUriForFile(mContext, "com.miritor.calvavex.provider", new File(mCurrentPhotoPath))
							: Uri.parse("file://"+mCurrentPhotoPath));
					mailDataIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}

						// Using ACTION_EMAIL as the request code makes onActivityResult finish the
						// activity once the chooser returns.
						startActivityForResult(Intent.createChooser(mailDataIntent,subject),ACTION_EMAIL);
					} catch (Exception e) {
						
					}
					}
				});		
	   }
	

		/***** Dialog function ****/
		
		public void showDate(){
			// Opens a date picker set to today's date.
			final Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			
			DatePickerDialog dateDialog = new DatePickerDialog(this, myDateListener, mYear, mMonth, mDay);
			dateDialog.show();
			// Replaces the negative button after show; choosing it moves focus to the telephone
			// field.
			dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEGATIVE)
						editTelephone.requestFocus();
				}
			});
		}

		private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months start at 0, so day 5, month 2, year Y is written as "5-3-Y".
				editAddress.setText(day+ "-" + (month + 1)+ "-" + year);
				editTelephone.requestFocus();	
			}
		};


		/*****		PERMISSION		****/
		
		
		private boolean permissionCamera() {	
			// Below M, permissions are granted at install time, so the result is true. From M on,
			// a missing CAMERA or storage permission causes both to be requested and false to be
			// returned, and the caller then waits for the callback.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
				if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&  
						ActivityCompat.checkSelfPermission  (mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
				Log.v(TAG,"Permission is granted");
					return true;
				} else {
					Log.v(TAG,"Permission is revoked");
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
					return false;
				}
			}else {
				Log.v(TAG,"Permission is granted");
				return true;
			}
		}
		
		private boolean permissionPhoto() {	
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
				// Picking from the gallery asks only for storage permission.
				if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
						Log.v(TAG,"Permission is granted");
					return true;
				} else {
					Log.v(TAG,"Permission is revoked");
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PHOTO_LIBRARY);
					return false;
				}
			}else {
				Log.v(TAG,"Permission is granted");
				return true;
			}
		}
		
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
			// grantResults follow the order of the requested array: for REQUEST_CAMERA, index 0 is
			// CAMERA and index 1 is storage. If permission is denied, nothing is launched.
			switch(requestCode){
 			 case REQUEST_PHOTO_LIBRARY:
				if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
					dispatchTakePictureIntent(ACTION_TAKE_PHOTO_DEVICE);
				}  
				break;

			case REQUEST_CAMERA:
	 			 if (grantResults.length > 0	 					
	 			 		&& grantResults[0] == PackageManager.PERMISSION_GRANTED 
	 			 		&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
	 					dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
	 			 }  
	 			 break;	
			}
		}
				
		/************    CAMERA   *****************/
		
		private void dispatchTakePictureIntent(int actionCode) {		
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			// Availability is checked for image capture even when the gallery intent is the one
			// that will be sent.
			if(isIntentAvailable (this,MediaStore.ACTION_IMAGE_CAPTURE)){
				
				switch (actionCode) {
				case ACTION_TAKE_PHOTO_CAMERA:
					File f;
					
					try {
						// Saves the current path before setUpPhotoFile overwrites it, so a
						// cancelled capture can restore it.
						mPreviousPhotoPath = mCurrentPhotoPath;
						f = setUpPhotoFile();
						mCurrentPhotoPath = f.getAbsolutePath();
						
						Uri photoURI = FileProvider.getUriForFile(this,  
					            "com.miritor.calvavex.provider",  
					            f); 
						// EXTRA_OUTPUT makes the camera write the full-size image into the new
						// file instead of returning a thumbnail.
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
						
					}catch (IOException e) {
						e.printStackTrace();
						// If the file cannot be created, the path is cleared and the capture
						// intent is still launched, without an output target.
						mCurrentPhotoPath = null;
					}
					break;
					
				case ACTION_TAKE_PHOTO_DEVICE:
						try {
							// Replaces the capture intent with a picker for any image type; the
							// break inside the try leaves the switch.
							cameraIntent = new Intent(Intent.ACTION_GET_CONTENT);
						 cameraIntent.setType("image/*");
							break;

						} catch (Exception e) {
							e.printStackTrace();
						}
			
					default:
						break;
				}
				startActivityForResult(cameraIntent, actionCode);
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
		
				case ACTION_TAKE_PHOTO_CAMERA: {
					// On success the camera has already written to mCurrentPhotoPath, so only the
					// preview is refreshed; otherwise the path from before the launch comes back.
					if(resultCode == Activity.RESULT_OK) {													
							handleBigCameraPhoto();					
					} else {
							mCurrentPhotoPath = mPreviousPhotoPath;
					}
					break;
						}
				
				case ACTION_TAKE_PHOTO_DEVICE: {
					if(resultCode ==Activity.RESULT_OK){
				
						if(data != null) {	
							try {
							Log.e("Data"," "+data.getData());
							// The returned content URI is turned into a file path by the global
							// helper, and that path feeds both the preview and the attachment. A
							// non-OK result or null data leaves the previous path in place.
							mCurrentPhotoPath = global.getRealPathFromURI(data.getData(), mContext);
							handleBigCameraPhoto();
						} catch (Exception e) {			
							e.printStackTrace();
						}
						} 
					}
					break;
				}
				case ACTION_EMAIL: {
					// Any return from the e-mail chooser, back presses included, closes this
					// activity.
					finish();
					break;
				}
				
			} // switch
		}
		
	
		/**
		 * Returns true when at least one activity resolves the action among those accepting the
		 * default category.
		 */
		public static boolean isIntentAvailable(Context context, String action) {		
			final PackageManager packageManager = context.getPackageManager();
			final Intent intent = new Intent(action);
			List<ResolveInfo> list =
			packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		}

		
		private void handleBigCameraPhoto() {			
			if (mCurrentPhotoPath != null) {	
				try {	
					// Decodes the image scaled to the button's current width and height; a decode
					// failure is only logged, and the path is kept.
					Bitmap bitmap = global.decodeBitmapFromFile(mCurrentPhotoPath,mImageView.getWidth(), mImageView.getHeight());
					mImageView.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.v("PHOTO", mCurrentPhotoPath);
			}
		}

		private File setUpPhotoFile() throws IOException {			
			File f = createImageFile();
			// Records the new path at once, so callers see it even before the capture result
			// arrives.
			mCurrentPhotoPath = f.getAbsolutePath();		
			return f;
		}

		
		private File createImageFile() throws IOException {
			// Builds the name from a second-precision timestamp; createTempFile then creates an
			// empty file with a unique name in the album directory.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault()).format(new Date());
			String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
			
			File albumF = global.getAlbumDir(mContext,mAlbumStorageDirFactory);
			
			return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);	
		}
	
}
