/*
 * Shows the dog profile held in global.myDog: its text fields, a zoomable main photo, a gallery
 * that expands over the page, and four document grids, and lets the user add or remove images in
 * them. Each grid is backed by a string list rebuilt from global.myDog, with a trailing "plus"
 * tile that opens the photo source dialog. The grid held in tempGridView sets the category:
 * getType turns it into the type code sent to the server, and addThumbAndFull and
 * delFormThumbAndFullAtPosition use it to pick which list in global.myDog to change. A new image
 * goes from the camera or picker through doCrop, or through handleBigCameraPhoto when no crop app
 * exists, into the myPhoto bitmap, which UploadImageAsyncTask posts as multipart form data;
 * delImageWhit deletes with a Volley POST. onCreate builds every view and adapter before
 * setupMainPhoto and populateProfile run, and returns early when no login is stored.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.miritor.camera.AlbumStorageDirFactory;
import com.miritor.camera.BaseAlbumDirFactory;
import com.miritor.camera.FroyoAlbumDirFactory;
import com.miritor.pinchzoom.ImageAttacher;
import com.miritor.utility.CameraUtils;
import com.miritor.utility.CropOption;
import com.miritor.utility.CropOptionAdapter;
import com.miritor.utility.ImageFilePath;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.ResizeAnimation;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.json.JSONException;
import org.json.JSONObject;

public class BWprofileActivity extends FragmentActivity {

	Activity mActivity = this;

	Context mContext = this;
	
    /**
     * Used to show the MavAlertDialog delete confirmations from the grids' long-click handlers.
     */
    FragmentManager fm = getSupportFragmentManager();

	/**
	 * Flipped by each tap on linearScollView; true while scrollViewInfo is grown to the full
	 * height of viewPanel.
	 */
	private boolean isInfoPanelExpanded;

	RelativeLayout viewPanelMaster;
	RelativeLayout viewPanelGalleryExpanded;
	LinearLayout viewBarGalleryExpanded;

	RelativeLayout viewPanelDocumentsExpanded;
	LinearLayout viewBarDocumentsExpanded;

	TextView txtDogName;
	TextView txtDogBreed;
	TextView txtDogGender;
	TextView txtDogDob;
	TextView txtDogCity;
	TextView txtDogPersonality;

	ImageButton btEditProfile;

	LinearLayout viewPanel;
	LinearLayout viewBtnPanel;

	ScrollView scrollViewInfo;

	/**
	 * Grid of the current category. openGallery sets it to galleryGridview, the document tabs set
	 * it to their own grid, and closeGallery restores the grid matching TAG_BTN. getType,
	 * addThumbAndFull and delFormThumbAndFullAtPosition all branch on it by reference.
	 */
	GridView tempGridView;
	/**
	 * Tag of the selected document tab. onCreate sets it to "btnRegistration"; a tab click whose
	 * tag equals it closes the documents panel instead of switching grids.
	 */
	String TAG_BTN = "";

	private GridPhotoAdapter galleryAdapter;
	private GridPhotoAdapter regAdapter;
	private GridPhotoAdapter medAdapter;
	private GridPhotoAdapter pasAdapter;
	private GridPhotoAdapter insAdapter;

	/**
	 * Backing lists of the five grids. Each holds the thumbnail URLs from global.myDog, plus a
	 * final "plus" entry while there are fewer than 50, so a cell's position is also its index in
	 * the matching full-size list.
	 */
	List<String> photo = new ArrayList<String>();
	List<String> regDoc = new ArrayList<String>();
	List<String> medDoc = new ArrayList<String>();
	List<String> pasDoc = new ArrayList<String>();
	List<String> insDoc = new ArrayList<String>();

	GridView galleryGridview;
	GridView regGridview;
	GridView medGridview;
	GridView pasGridview;
	GridView insGridview;

	ImageView mainPhoto;
	/**
	 * Flipped by taps on the main photo; while true, viewPanel is faded out and the photo may be
	 * zoomed.
	 */
	private boolean isInfoPanelHidden;
	ProgressBar pbMainPhoto;

	/**
	 * Read by the back button and onKeyDown, which close the gallery first, then the documents
	 * panel, and only then finish.
	 */
	Boolean isOpenGallery = false;
	Boolean isOpenDoc = false;

	String TAG_MAINPHOTO = "mainphoto";
	/**
	 * Request tag for the delete requests, so onDestroy can cancel the ones still queued.
	 */
	String TAG_VOLLEY = "deletephoto";

	/**
	 * Height of the box the main photo must fill, set in onCreate from the screen size before
	 * setupMainPhoto uses it.
	 */
	int panelHeight = 0;

	/**
	 * Request codes for startActivityForResult. onActivityResult branches on them, and any other
	 * code that comes back with a result reaches its default branch.
	 */
	private static final int ACTION_TAKE_PHOTO_CAMERA = 1;
	private static final int CROP_FROM_CAMERA = 2;
	private static final int ACTION_TAKE_PHOTO_DEVICE = 4;
	private static final int ACTION_CHANGE_PROFILE = 99;

	/**
	 * Chosen in onCreate from the SDK level and passed to getAlbumDir to find the album folder for
	 * camera photos.
	 */
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

	/**
	 * Bitmap handed to UploadImageAsyncTask. The crop result or handleBigCameraPhoto fills it, and
	 * the task recycles it and sets it back to null after encoding.
	 */
	Bitmap myPhoto;
	/**
	 * Content URI the camera writes to. doCrop receives it after a capture, and the crop chooser's
	 * cancel handler compares against it.
	 */
	Uri outputUri;
	/**
	 * Progress dialog shown before each upload starts and dismissed by UploadImageAsyncTask on
	 * failure and in onPostExecute.
	 */
	ProgressDialog dialog;

	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	ImageLoader mImageLoader = null;

	/**
	 * File path of the image being handled. doCrop refuses to run while it is null, and
	 * handleBigCameraPhoto decodes from it.
	 */
	private String mCurrentPhotoPath;

	// Media Type
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Rebuilds the gallery list in place and notifies its adapter. With 49 thumbnails the grid
	 * gets 50 cells and the last is "plus"; with 50 it gets 50 cells and no add tile. It also asks
	 * the grid to lay out again.
	 */
	public void setupGallery() {
		photo.clear();
		photo.addAll(global.myDog.getGalleryThumb());
		if (global.myDog.getGalleryThumb().size() < 50)
			photo.add("plus");
		galleryAdapter.notifyDataSetChanged();
		galleryGridview.requestLayout();
	}

	/**
	 * Same pattern as setupGallery for the registration list; the medical, passport and insurance
	 * versions below differ only in list, getters and adapter.
	 */
	public void setupRegDoc() {
		regDoc.clear();
		regDoc.addAll(global.myDog.getDocRegThumb());
		if (global.myDog.getDocRegThumb().size() < 50)
			regDoc.add("plus");
		regAdapter.notifyDataSetChanged();
	}

	public void setupMedDoc() {
		medDoc.clear();
		medDoc.addAll(global.myDog.getDocMedThumb());
		if (global.myDog.getDocMedThumb().size() < 50)
			medDoc.add("plus");
		medAdapter.notifyDataSetChanged();
	}

	public void setupPasDoc() {
		pasDoc.clear();
		pasDoc.addAll(global.myDog.getDocPasThumb());
		if (global.myDog.getDocPasThumb().size() < 50)
			pasDoc.add("plus");
		pasAdapter.notifyDataSetChanged();
	}

	public void setupInsDoc() {
		insDoc.clear();
		insDoc.addAll(global.myDog.getDocInsThumb());
		if (global.myDog.getDocInsThumb().size() < 50)
			insDoc.add("plus");
		insAdapter.notifyDataSetChanged();
	}

	/**
	 * Hides the photo behind a progress bar and loads the main photo URL through the shared Volley
	 * ImageLoader; the listener below sizes and reveals it once a bitmap arrives.
	 */
	public void setupMainPhoto() {
		mainPhoto.setVisibility(View.INVISIBLE);
		pbMainPhoto.setVisibility(View.VISIBLE);
		mImageLoader = VolleySingleton.getInstance(this).getImageLoader();
		mImageLoader.get(global.myDog.getMainPhoto(), new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				// On a failed load only the progress bar is hidden, so the photo area stays empty.
				Log.e("IMAGE", "Image Load Error: " + e.getMessage());
				pbMainPhoto.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
				// Volley's ImageLoader can call onResponse at once with a null bitmap before the
				// network load ends, so only a non-null bitmap is used.
				if (container.getBitmap() != null) {
					Bitmap bitmap = container.getBitmap();
					mainPhoto.setImageBitmap(bitmap);
					int bitW = bitmap.getWidth();
					int bitH = bitmap.getHeight();

					vDebug("BITMAP W: " + bitW);

					int boundX = global.wid;
					int boundY = panelHeight;

					vDebug("BOUNDING W: " + boundX);
					vDebug("BOUNDING H: " + boundY);

					// Scale factors that stretch the bitmap to the box's width and height. On a
					// 1080-pixel-wide screen with panelHeight 1604 and an 800x600 bitmap, scaleX
					// is 1.35 and scaleY is about 2.67.
					float scaleX = (float) boundX / (float) bitW;
					float scaleY = (float) boundY / (float) bitH;

					vDebug("SCALE X: " + scaleX);

					// The larger factor is kept so the bitmap covers the whole box; in the example
					// above scaleY stays about 2.67 and the width overflows.
					if (scaleX > scaleY)
						scaleY = scaleX;

					ImageAttacher mAttacher = new ImageAttacher(mainPhoto);
					// zoomTo and the zoom limits are static on ImageAttacher. Setting MAX_ZOOM and
					// MIN_ZOOM to the same scale pins the zoom while the info panel is shown.
					ImageAttacher.zoomTo(scaleY, boundX / 2, boundY / 2);
					ImageAttacher.MAX_ZOOM = scaleY;
					ImageAttacher.MIN_ZOOM = scaleY;
					mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());

					// Final copies are captured by the tap listener, which resets the photo to
					// this fit on every tap.
					final float fScale = scaleY;
					final int bounding_x = boundX / 2;
					final int bounding_y = boundY / 2;
					mAttacher.setOnPhotoTapListener(new ImageAttacher.OnPhotoTapListener() {

						public void onPhotoTap(View view, float x, float y) {
							Animation fadeInAnimation;
							// Every tap first returns the photo to the fitted scale, centred on
							// the box, before the panel is toggled.
							ImageAttacher.zoomTo(fScale, bounding_x, bounding_y);
							isInfoPanelHidden = !isInfoPanelHidden;
							// Hiding the panel opens the zoom range to half and double the fitted
							// scale. The fade has fillAfter false, so viewPanel would reappear
							// when it ends; onAnimationEnd sets it invisible to keep it hidden.
							if (isInfoPanelHidden) {
								ImageAttacher.MAX_ZOOM = 2.0f*fScale;
								ImageAttacher.MIN_ZOOM = fScale/2.0f;
								AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
								alphaAnim.setDuration(300);
								alphaAnim.setFillAfter(false);
								alphaAnim.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										viewPanel.setVisibility(View.INVISIBLE);
									}
								});
								viewPanel.startAnimation(alphaAnim);
							} else {
								// Showing the panel fades viewPanel back in and pins the zoom to
								// the fitted scale again.
								fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
								viewPanel.startAnimation(fadeInAnimation);
								viewPanel.setVisibility(View.VISIBLE);
								ImageAttacher.MAX_ZOOM = fScale;
								ImageAttacher.MIN_ZOOM = fScale;
							}
						}
					});

					// The photo fades in after a 1000 ms start offset over 300 ms. At the end the
					// progress bar is hidden and the photo made visible, since setupMainPhoto left
					// it invisible.
					AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
					alphaAnim.setStartOffset(1000);
					alphaAnim.setDuration(300);
					alphaAnim.setFillAfter(false);
					alphaAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							pbMainPhoto.setVisibility(View.INVISIBLE);
							mainPhoto.setVisibility(View.VISIBLE);
						}
					});
					mainPhoto.startAnimation(alphaAnim);
				}
			}
		});
	}

	/**
	 * Fills the title and the info text views from global.myDog, then rebuilds all five grid
	 * lists. It needs the adapters and text views that onCreate creates first.
	 */
	public void populateProfile() {

		TextView textNickname = (TextView) findViewById(R.id.txtTitle);
		textNickname.setText(global.myDog.getName());

		txtDogName.setText(global.myDog.getName());
		txtDogBreed.setText(global.myDog.getBreed());
		txtDogGender.setText(global.myDog.getGender());

		txtDogDob.setText(global.myDog.getBirthday());
		txtDogCity.setText(global.myDog.getCity());
		txtDogPersonality.setText(global.myDog.getPersonality());

		setupGallery();
		setupRegDoc();
		setupMedDoc();
		setupPasDoc();
		setupInsDoc();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_profile_activity);

		// Screen width in pixels, stored globally before the login check. Every size derived below
		// and the photo fit in setupMainPhoto use it.
		global.wid = getResources().getDisplayMetrics().widthPixels;
		
		// Without a stored id or token, global.checkLogged takes over and onCreate returns before
		// any view is set up.
		if(global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
		}

		mImageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();

		View rootView = findViewById(android.R.id.content).getRootView();
		global.setAppFont((ViewGroup) rootView, global.FONT_MULI, true);

		// Ajusto la altezza della barra del titolo
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar);
		// The title bar is 5/32 of the screen width; for 1080 pixels that is 168.
		titleBar.getLayoutParams().height = global.wid * 5 / 32;

		// Screen height less the bottom bar (44/320 of the width) and the title bar (5/32 of the
		// width). For a 1080x1920 screen, integer division gives 1920 - 148 - 168 = 1604.
		panelHeight = getResources().getDisplayMetrics().heightPixels - (global.wid * 44 / 320) - (global.wid * 5 / 32);

		// Configuro la GridView della Gallery espansa
		viewPanelMaster = (RelativeLayout) findViewById(R.id.viewPanelMaster);
		viewPanelGalleryExpanded = (RelativeLayout) findViewById(R.id.viewPanelGalleryExpanded);
		viewBarGalleryExpanded = (LinearLayout) findViewById(R.id.viewBarGalleryExpanded);
		// The expanded panels' bars are 4/32 of the width, 135 pixels for a 1080-pixel screen.
		viewBarGalleryExpanded.getLayoutParams().height = global.wid * 4 / 32;

		// Configuro la GridView della Document espansa

		viewPanelDocumentsExpanded = (RelativeLayout) findViewById(R.id.viewPanelDocumentsExpanded);
		viewBarDocumentsExpanded = (LinearLayout) findViewById(R.id.viewBarDocumentsExpanded);
		viewBarDocumentsExpanded.getLayoutParams().height = global.wid * 4 / 32;

		// Setup standard field:
		txtDogName = (TextView) findViewById(R.id.txtDogName);
		txtDogBreed = (TextView) findViewById(R.id.txtDogBreed);
		txtDogGender = (TextView) findViewById(R.id.txtDogGender);
		txtDogDob = (TextView) findViewById(R.id.txtDogDob);
		txtDogCity = (TextView) findViewById(R.id.txtDogCity);
		txtDogPersonality = (TextView) findViewById(R.id.txtDogPersonality);

		btEditProfile = (ImageButton) findViewById(R.id.btEditProfile);
		btEditProfile.setOnTouchListener(new TouchOnHighlight(btEditProfile));
		btEditProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The edit screen is started in edit mode under ACTION_CHANGE_PROFILE, so a cancel
				// there finishes this activity too, through onActivityResult.
				Intent intent = new Intent(getApplicationContext(), BWprofileAddDogActivity.class);
				intent.putExtra("isEditMode", true);
				startActivityForResult(intent, ACTION_CHANGE_PROFILE);
			}
		});

		ImageButton btBack = (ImageButton) findViewById(R.id.backButton);
		btBack.setOnTouchListener(new TouchOnHighlight(btBack));
		btBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The back button unwinds in the same order as onKeyDown: open gallery first, then
				// the documents panel, then the activity itself.
				if (isOpenGallery) {
					closeGallery();
				} else if (isOpenDoc) {
					closeDocuments();
				} else {
					finish();
				}
			}
		});

		ImageButton btChangeProfile = (ImageButton) findViewById(R.id.btSwitchProfile);
		btChangeProfile.setOnTouchListener(new TouchOnHighlight(btChangeProfile));
		btChangeProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), BWprofileSwitchActivity.class);
				startActivityForResult(intent, ACTION_CHANGE_PROFILE);
			}
		});

		// Panels
		viewPanel = (LinearLayout) findViewById(R.id.viewPanel);
		viewBtnPanel = (LinearLayout) findViewById(R.id.viewBtnPanel);
		// The button panel and the collapsed info scroll view share a height of 10/32 of the
		// width, 337 pixels for a 1080-pixel screen.
		viewBtnPanel.getLayoutParams().height = global.wid * 10 / 32;

		scrollViewInfo = (ScrollView) findViewById(R.id.scrollViewInfo);
		scrollViewInfo.getLayoutParams().height = global.wid * 10 / 32;
		final LinearLayout linearScollView = (LinearLayout) findViewById(R.id.linearScollView);
		linearScollView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				vDebug("CLICK");

				// Each click on the info content switches between expanded and collapsed; both
				// directions animate the scroll view's height over 400 ms.
				isInfoPanelExpanded = !isInfoPanelExpanded;

				if (isInfoPanelExpanded) {

					// The content's minimum height is raised to the panel's height so the expanded
					// area is filled as the scroll view grows to viewPanel's height.
					linearScollView.setMinimumHeight(viewPanel.getHeight());
					ResizeAnimation a = new ResizeAnimation(scrollViewInfo, scrollViewInfo.getWidth(), scrollViewInfo.getHeight(), scrollViewInfo.getWidth(),
							viewPanel.getHeight());
					a.setDuration(400);
					scrollViewInfo.startAnimation(a);
				} else {
					// Collapsing animates from viewPanel's height back to the fixed 10/32 of the
					// width set above.
					ResizeAnimation a = new ResizeAnimation(scrollViewInfo, scrollViewInfo.getWidth(), viewPanel.getHeight(), scrollViewInfo.getWidth(), global.wid * 10 / 32);
					a.setDuration(400);
					scrollViewInfo.startAnimation(a);
				}

			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		} else {
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		}

		galleryGridview = (GridView) findViewById(R.id.galleryGridview);
		// setupGallery edits this same photo list object and then calls notifyDataSetChanged, so
		// the list must not be replaced with a new one.
		galleryAdapter = new GridPhotoAdapter(this, R.layout.bw_photo_gridview_item, photo, R.drawable.bt_add_dog);
		galleryGridview.setAdapter(galleryAdapter);
		galleryGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

				// The "plus" tile opens the source dialog. Any other cell opens BWgalleryActivity
				// on the full-size URLs at the same position, which lines up because "plus" is
				// always last.
				if (photo.get(position).equals("plus")) {
					showPhotoDialog();
				} else {

					String[] images = global.myDog.getGalleryFull().toArray(new String[0]);

					Intent intent = new Intent(getApplicationContext(), BWgalleryActivity.class);
					intent.putExtra("IMAGES", images);
					intent.putExtra("POSITION", position);
					startActivity(intent);

				}
			}
		});
		galleryGridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position, long id) {
				// A long press on "plus" does nothing and returns false, so the event is not
				// consumed.
				if (photo.get(position).equals("plus")) {

				} else {

					String message = getString(R.string.profile_delete_photo_message);
					MavAlertDialog dialog = new MavAlertDialog(message, new Runnable() {
						@Override
						public void run() {
							// Runs only when the user confirms; the final position picks the
							// full-size URL whose file name is sent for deletion.
							delImageWhit(global.myDog.getGalleryFull().get(position), position);
						}
					});
					dialog.show(fm, "deletePhoto");
					return true;
				}
				return false;
			}
		});

		Button btGallery = (Button) findViewById(R.id.btnGallery);
		btGallery.setOnTouchListener(new TouchOnHighlight(btGallery));
		btGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGallery();
			}
		});

		Button btGalleryExp = (Button) findViewById(R.id.btnGalleryExpanded);
		btGalleryExp.setOnTouchListener(new TouchOnHighlight(btGalleryExp));
		btGalleryExp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeGallery();
			}
		});

		// Final so the tab listeners can recolour the document panel's centre area.
		final RelativeLayout viewPanelCenterDoc = (RelativeLayout) findViewById(R.id.viewPanelCenterDoc);
		
		Button btDoc = (Button) findViewById(R.id.btnDoc);
		btDoc.setOnTouchListener(new TouchOnHighlight(btDoc));
		btDoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDocuments();
			}
		});

		regGridview = (GridView) findViewById(R.id.regGridview);
		regAdapter = new GridPhotoAdapter(this, R.layout.bw_photo_gridview_item, regDoc, R.drawable.bt_add_dog);
		regGridview.setAdapter(regAdapter);
		regGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

				// Clicks on the registration grid work like the gallery's, but open the
				// registration documents' full-size URLs.
				vDebug("URL: " + regDoc.get(position));

				if (regDoc.get(position).equals("plus")) {
					showPhotoDialog();
				} else {

					String[] images = global.myDog.getDocRegFull().toArray(new String[0]);

					Intent intent = new Intent(getApplicationContext(), BWgalleryActivity.class);
					intent.putExtra("IMAGES", images);
					intent.putExtra("POSITION", position);
					startActivity(intent);

				}

			}
		});
		regGridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position, long id) {
				// A long press on "plus" falls through to return false; any other cell asks for
				// confirmation before deleting.
				if (regDoc.get(position).equals("plus")) {

				} else {

					String message = getString(R.string.profile_delete_photo_message);
					MavAlertDialog dialog = new MavAlertDialog(message, new Runnable() {
						@Override
						public void run() {
							delImageWhit(global.myDog.getDocRegFull().get(position), position);
						}
					});
					dialog.show(fm, "deleteRegDoc");
					return true;
				}
				return false;
			}

		});

		medGridview = (GridView) findViewById(R.id.medGridview);
		medAdapter = new GridPhotoAdapter(this, R.layout.bw_photo_gridview_item, medDoc, R.drawable.bt_add_dog);
		medGridview.setAdapter(medAdapter);
		medGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

				vDebug("URL: " + medDoc.get(position));

				if (medDoc.get(position).equals("plus")) {
					showPhotoDialog();
				} else {

					String[] images = global.myDog.getDocMedFull().toArray(new String[0]);

					Intent intent = new Intent(getApplicationContext(), BWgalleryActivity.class);
					intent.putExtra("IMAGES", images);
					intent.putExtra("POSITION", position);
					startActivity(intent);

				}

			}
		});
		
		//Delete image
		medGridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// The medical grid returns false directly for "plus"; other cells are deleted
				// through delImageWhit once the dialog's OK runnable runs.
				if (medDoc.get(position).equals("plus")) {
					return false;
				} else {
					String title = getString(R.string.profile_delete_photo_message);
					MavAlertDialog dialog = new MavAlertDialog(title);

					dialog.setOkRunnable(new Runnable() {
						@Override
						public void run() {
							delImageWhit(global.myDog.getDocMedFull().get(position), position);
						}
					});

					dialog.show(fm, "medDoc");
					return true;
				}
			}
		});

		pasGridview = (GridView) findViewById(R.id.pasGridview);
		pasAdapter = new GridPhotoAdapter(this, R.layout.bw_photo_gridview_item, pasDoc, R.drawable.bt_add_dog);
		pasGridview.setAdapter(pasAdapter);
		pasGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

				vDebug("URL: " + pasDoc.get(position));

				if (pasDoc.get(position).equals("plus")) {
					showPhotoDialog();
				} else {

					String[] images = global.myDog.getDocPasFull().toArray(new String[0]);

					Intent intent = new Intent(getApplicationContext(), BWgalleryActivity.class);
					intent.putExtra("IMAGES", images);
					intent.putExtra("POSITION", position);
					startActivity(intent);

				}

			}
		});
		//Delete image
		pasGridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// Same long-press rule for passport documents.
				if (pasDoc.get(position).equals("plus")) {
					return false;
				} else {

					String title = getString(R.string.profile_delete_photo_message);
					MavAlertDialog dialog = new MavAlertDialog(title);

					dialog.setOkRunnable(new Runnable() {
						@Override
						public void run() {
							delImageWhit(global.myDog.getDocPasFull().get(position), position);
						}
					});

					dialog.show(fm, "pasDoc");
					return true;
				}
			}
		});

		insGridview = (GridView) findViewById(R.id.insGridview);
		insAdapter = new GridPhotoAdapter(this, R.layout.bw_photo_gridview_item, insDoc, R.drawable.bt_add_dog);
		insGridview.setAdapter(insAdapter);
		insGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

				vDebug("URL: " + insDoc.get(position));

				if (insDoc.get(position).equals("plus")) {
					showPhotoDialog();
				} else {

					String[] images = global.myDog.getDocInsFull().toArray(new String[0]);

					Intent intent = new Intent(getApplicationContext(), BWgalleryActivity.class);
					intent.putExtra("IMAGES", images);
					intent.putExtra("POSITION", position);
					startActivity(intent);

				}

			}
		});
		
		//Delete image
		insGridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// Same long-press rule for insurance documents.
				if (insDoc.get(position).equals("plus")) {
					return false;
				} else {

					String title = getString(R.string.profile_delete_photo_message);
					MavAlertDialog dialog = new MavAlertDialog(title);

					dialog.setOkRunnable(new Runnable() {
						@Override
						public void run() {
							delImageWhit(global.myDog.getDocInsFull().get(position), position);
						}
					});

					dialog.show(fm, "insDoc");
					return true;
				}
			}
		});

		// Registration is the starting category, matching the TAG_BTN value set just below.
		tempGridView = regGridview;

		Button btnRegistration = (Button) findViewById(R.id.btnRegistration);
		btnRegistration.setTag("btnRegistration");
		// Seeds the selected tab tag with the registration button's tag so the first click on it
		// closes the panel.
		TAG_BTN = btnRegistration.getTag().toString();
		btnRegistration.setOnTouchListener(new TouchOnHighlight(btnRegistration));
		btnRegistration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The colour is set before the tag check, so a click that closes the panel also
				// applies the registration colour.
				viewPanelCenterDoc.setBackgroundColor(getResources().getColor(R.color.profile_registration));

				// A click on the tab already selected closes the documents panel; a click on
				// another tab crossfades to its grid and makes it the upload and delete target.
				if (TAG_BTN.equals(v.getTag())) {
					closeDocuments();
				} else {
					crossfadeGridView(tempGridView, regGridview);
					tempGridView = regGridview;
					TAG_BTN = (String) v.getTag();
					vDebug("TYPE: " + getType());
				}
			}
		});

		Button btnMedical = (Button) findViewById(R.id.btnMedical);
		btnMedical.setTag("btnMedical");
		btnMedical.setOnTouchListener(new TouchOnHighlight(btnMedical));
		btnMedical.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				viewPanelCenterDoc.setBackgroundColor(getResources().getColor(R.color.profile_medical));

				// Same tab logic as registration, for the medical grid and colour.
				if (TAG_BTN.equals(v.getTag())) {
					closeDocuments();
				} else {
					crossfadeGridView(tempGridView, medGridview);
					tempGridView = medGridview;
					TAG_BTN = (String) v.getTag();
					vDebug("TYPE: " + getType());
				}
			}
		});

		Button btnPassport = (Button) findViewById(R.id.btnPassport);
		btnPassport.setTag("btnPassport");
		btnPassport.setOnTouchListener(new TouchOnHighlight(btnPassport));
		btnPassport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				viewPanelCenterDoc.setBackgroundColor(getResources().getColor(R.color.profile_passport));

				// Same tab logic, for the passport grid and colour.
				if (TAG_BTN.equals(v.getTag())) {
					closeDocuments();
				} else {
					crossfadeGridView(tempGridView, pasGridview);
					tempGridView = pasGridview;
					TAG_BTN = (String) v.getTag();
					vDebug("TYPE: " + getType());
				}
			}
		});

		Button btnInsurance = (Button) findViewById(R.id.btnInsurance);
		btnInsurance.setTag("btnInsurance");
		btnInsurance.setOnTouchListener(new TouchOnHighlight(btnInsurance));
		btnInsurance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				viewPanelCenterDoc.setBackgroundColor(getResources().getColor(R.color.profile_insurance));

				// Same tab logic, for the insurance grid and colour.
				if (TAG_BTN.equals(v.getTag())) {
					closeDocuments();
				} else {
					crossfadeGridView(tempGridView, insGridview);
					tempGridView = insGridview;
					TAG_BTN = (String) v.getTag();
					vDebug("TYPE: " + getType());
				}
			}
		});

		// The photo stays hidden until setupMainPhoto's fade-in ends; populateProfile runs last,
		// once every grid and adapter exists.
		mainPhoto = (ImageView) findViewById(R.id.mainPhoto);
		mainPhoto.setVisibility(View.INVISIBLE);
		pbMainPhoto = (ProgressBar) findViewById(R.id.pbMainPhoto);
		setupMainPhoto();

		populateProfile();

	}

	/**
	 * Fades out one view and fades in the other over 300 ms each. Visibility is set right after
	 * each animation starts, so the final state holds once the fades end.
	 */
	public void crossfadeGridView(View out, View in) {

		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(300);
		out.startAnimation(alphaAnim);
		out.setVisibility(View.INVISIBLE);

		alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		alphaAnim.setDuration(300);
		in.startAnimation(alphaAnim);
		in.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides the gallery panel in and fades the main panel out after 200 ms. Setting tempGridView
	 * here makes uploads and deletions target the gallery until closeGallery.
	 */
	public void openGallery() {
		Animation slideUpIn = AnimationUtils.loadAnimation(mContext, R.anim.push_b2t_fade_in);
		viewPanelGalleryExpanded.startAnimation(slideUpIn);
		viewPanelGalleryExpanded.setVisibility(View.VISIBLE);

		Animation fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		fadeOutAnimation.setStartOffset(200);
		viewPanelMaster.startAnimation(fadeOutAnimation);
		viewPanelMaster.setVisibility(View.INVISIBLE);

		tempGridView = galleryGridview;
		isOpenGallery = true;

	}

	/**
	 * Reverses openGallery: the gallery slides out and the main panel fades back in after a 200 ms
	 * offset.
	 */
	public void closeGallery() {
		Animation slideUpOut = AnimationUtils.loadAnimation(mContext, R.anim.push_b2t_fade_out);
		viewPanelGalleryExpanded.startAnimation(slideUpOut);
		viewPanelGalleryExpanded.setVisibility(View.INVISIBLE);

		Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		fadeInAnimation.setStartOffset(200);
		viewPanelMaster.startAnimation(fadeInAnimation);
		viewPanelMaster.setVisibility(View.VISIBLE);

		// Back on the main panel the category returns to the document grid selected by TAG_BTN.
		tempGridView = TAG_BTN.equals("btnMedical") ? medGridview : TAG_BTN.equals("btnPassport") ? pasGridview : TAG_BTN.equals("btnInsurance") ? insGridview : regGridview;

		isOpenGallery = false;
	}

	/**
	 * Shows the documents panel the same way as openGallery but leaves tempGridView alone, so the
	 * last document tab chosen stays the target.
	 */
	public void openDocuments() {
		Animation slideUpIn = AnimationUtils.loadAnimation(mContext, R.anim.push_b2t_fade_in);
		viewPanelDocumentsExpanded.startAnimation(slideUpIn);
		viewPanelDocumentsExpanded.setVisibility(View.VISIBLE);

		Animation fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		fadeOutAnimation.setStartOffset(200);
		viewPanelMaster.startAnimation(fadeOutAnimation);
		viewPanelMaster.setVisibility(View.INVISIBLE);

		isOpenDoc = true;
	}

	/**
	 * Hides the documents panel and fades the main panel back in; the selected tab and
	 * tempGridView are kept.
	 */
	public void closeDocuments() {
		Animation slideUpOut = AnimationUtils.loadAnimation(mContext, R.anim.push_b2t_fade_out);
		viewPanelDocumentsExpanded.startAnimation(slideUpOut);
		viewPanelDocumentsExpanded.setVisibility(View.INVISIBLE);

		Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		fadeInAnimation.setStartOffset(200);
		viewPanelMaster.startAnimation(fadeInAnimation);
		viewPanelMaster.setVisibility(View.VISIBLE);

		isOpenDoc = false;
	}

	/**
	 * Attaches zooming to any ImageView with a range of 0.5 to 4.0; a tap zooms back to scale 1.0
	 * around the tap point. These limits are the same static fields that setupMainPhoto sets.
	 */
	public void usingSimpleImage(ImageView imageView) {
		ImageAttacher mAttacher = new ImageAttacher(imageView);
		ImageAttacher.MAX_ZOOM = 4.0f;
		ImageAttacher.MIN_ZOOM = .5f;
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new ImageAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				final float fScale = 1.0f;

				ImageAttacher.zoomTo(fScale, x, y);

			}
		});
	}

	/* ALBUM PHOTO SOURCE DIALOG */

	public void showPhotoDialog() {
		// Dialog with two sources: item 0 is the camera and item 1 the device gallery. The chosen
		// item becomes the request code passed to dispatchTakePictureIntent.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("").setItems(new CharSequence[] {

		getText(R.string.str_fromcamera).toString(),

		getText(R.string.str_fromgallery).toString()

		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					dispatchTakePictureIntent(ACTION_TAKE_PHOTO_CAMERA);
					break;
				case 1:
					dispatchTakePictureIntent(ACTION_TAKE_PHOTO_DEVICE);
					break;
				}
			}
		});
		
		// The cancel button only closes the dialog.
		builder.setNegativeButton(this.getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	/**
	 * Builds the capture or pick intent for the given request code and starts it with that same
	 * code, so onActivityResult can tell the sources apart.
	 */
	private void dispatchTakePictureIntent(int actionCode) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Both sources are gated on a camera app resolving ACTION_IMAGE_CAPTURE; when none does,
		// nothing is started.
		if (isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
			switch (actionCode) {
			case ACTION_TAKE_PHOTO_CAMERA:
				File f = null;

				try {
					f = setUpPhotoFile();
					outputUri = null;
					if (f != null) {
						// FileProvider.getUriForFile needs the authority of a provider declared in
						// the manifest and a file under its configured paths, otherwise it throws
						// and the catch below clears mCurrentPhotoPath.
						outputUri = FileProvider.getUriForFile(this, "com.miritor.calvavex.provider", f);
						mCurrentPhotoPath = f.getAbsolutePath();
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
					} else {
						getOutputMediaFile(MEDIA_TYPE_IMAGE); // create a file from scratch
						// This file in Pictures/Calvavex is reached only when no album file could
						// be made. mCurrentPhotoPath is not set here, so onActivityResult derives
						// it from outputUri.
						outputUri = getOutputMediaFileProviderUri(MEDIA_TYPE_IMAGE);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
					}
				} catch (Exception e) {
					// After a failure the intent is still started below, possibly without
					// EXTRA_OUTPUT.
					e.printStackTrace();
					mCurrentPhotoPath = null;
				}
				break;
			case ACTION_TAKE_PHOTO_DEVICE:
				try {
					// Picking from the device replaces the capture intent with an ACTION_PICK on
					// external images.
					takePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					takePictureIntent.setType("image/*");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}// switch
			startActivityForResult(takePictureIntent, actionCode);
		}
	}

	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Content URI for the file from getOutputMediaFile, through the same provider authority as
	 * dispatchTakePictureIntent.
	 */
	private Uri getOutputMediaFileProviderUri(int type) {
		return FileProvider.getUriForFile(this, "com.miritor.calvavex.provider", getOutputMediaFile(type));
	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Calvavex");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// mkdirs failing on a folder that does not exist yet gives null, and no file is named.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("Calvavex", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		// Only names the file; nothing is written to disk here. Image files get IMG_ plus a
		// yyyyMMdd_HHmmss stamp and .jpg, video files VID_ and .mp4, and any other type gives
		// null.
		File mediaFile = null;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX);
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// A cancelled change of profile finishes this activity; a cancelled photo keeps it.
		// Results for ACTION_CHANGE_PROFILE reach the default branch and finish it too.
		if (resultCode == RESULT_CANCELED) {
			if (requestCode == ACTION_CHANGE_PROFILE) finish();
			return;
		}

		// Only successful results get past the cancel check above.
		switch (requestCode) {
		case ACTION_TAKE_PHOTO_CAMERA: {
			if (resultCode == RESULT_OK) {
				// The photo went to EXTRA_OUTPUT; with no file prepared, the path comes from that URI.
				if (mCurrentPhotoPath == null) {
					mCurrentPhotoPath = ImageFilePath.getPath(this, outputUri);
				}
				// The camera wrote to outputUri, so that URI, not the result intent, is what gets
				// cropped.
				doCrop(outputUri);
			}
			break;
		}

		case CROP_FROM_CAMERA: {
			// The crop intent asks for return-data, so the cropped bitmap comes back under the
			// "data" extra; without extras myPhoto is cleared and nothing is uploaded.
			Bundle extras = data.getExtras();
			if (extras != null) {
				myPhoto = extras.getParcelable("data");

				try {
					// The progress dialog must exist before the task starts, since the task
					// dismisses it.
					dialog = ProgressDialog.show(mContext, "Uploading", "Please wait...", true);
					new UploadImageAsyncTask().execute();
				} catch (Exception e) {
					e.printStackTrace();
					global.alertStatus(mContext, "errore photo: " + e.toString(), "");
				}

			} else
				myPhoto = null;

			break;
		}
		case ACTION_TAKE_PHOTO_DEVICE: {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					try {
						Uri uri = data.getData();
						if (uri != null) {
							if (CameraUtils.isGoogleDriveUri(uri)) {
								// Drive URIs are resolved through CameraUtils.getDriveFilePath on
								// a new thread, and doCrop then runs on the UI thread.
								new Thread(() -> {
									this.mCurrentPhotoPath = CameraUtils.getDriveFilePath(uri, this);

									runOnUiThread(() -> doCrop(data.getData()));
								}).start();
							} else {
								// Other URIs are resolved on this thread through ImageFilePath
								// before cropping.
								this.mCurrentPhotoPath = ImageFilePath.getPath(this, uri);

								doCrop(data.getData());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		default:
			finish();
			return;

		}
		return;

	}

	/**
	 * True when at least one activity resolves the action with MATCH_DEFAULT_ONLY, the category an
	 * implicit startActivity uses.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Upload path for when no crop app exists: decodes the file at mCurrentPhotoPath unless a
	 * bitmap is already waiting, then uploads it.
	 */
	private void handleBigCameraPhoto() {

		if (mCurrentPhotoPath != null) {
			try {
				// global.decodeBitmapFromFile gets 400 by 400 as its requested size, the same size
				// doCrop asks crop apps for.
				if (myPhoto == null) myPhoto = global.decodeBitmapFromFile(mCurrentPhotoPath, 400, 400);
				dialog = ProgressDialog.show(mContext, "Uploading", "Please wait...", true);
				new UploadImageAsyncTask().execute();
			} catch (Exception e) {
				e.printStackTrace();
				global.alertStatus(mContext, "errore photo: " + e.toString(), "");
			}

		} else {
			// Without a file path there is nothing to decode, so only an alert is shown.
			global.alertStatus(mContext, "Error to load photo", "");
		}

	}

	/**
	 * Sends the image at uri to a crop app for a 400x400 square returned as a bitmap; the result
	 * comes back as CROP_FROM_CAMERA.
	 */
	private void doCrop(Uri uri) {
		// Precondition: the image's file path must be known, since handleBigCameraPhoto needs it
		// when no crop app is found.
		if (mCurrentPhotoPath == null) {
			global.alertStatus(mContext, "Error to load photo", "");
			return;
		}

		final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		// Apps that answer the crop action for image types; their count picks one of three paths
		// below.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

		int size = list.size();

		// With no crop app the image is uploaded uncropped through handleBigCameraPhoto.
		if (size == 0) {
			Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
			handleBigCameraPhoto();
			return;
		} else {
			intent.setData(uri);
			// The crop app gets read access to the content URI, which may come from this app's
			// FileProvider.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// A 400x400 output with a 1:1 aspect, scaled, and returned as a bitmap in the result's
			// "data" extra, which onActivityResult reads.
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 400);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);

			// A single crop app is started directly through an explicit component.
			if (size == 1) {
				Intent i = new Intent(intent);
				ResolveInfo res = list.get(0);

				i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

				startActivityForResult(i, CROP_FROM_CAMERA);
			} else {
				// With several apps each gets a CropOption with its label, icon and an explicit
				// copy of the crop intent, shown in a chooser; picking one starts it with
				// CROP_FROM_CAMERA.
				for (ResolveInfo res : list) {
					final CropOption co = new CropOption();

					co.title = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
					co.icon = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
					co.appIntent = new Intent(intent);

					co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

					cropOptions.add(co);
				}

				CropOptionAdapter adapter = new CropOptionAdapter(getApplicationContext(), cropOptions);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Choose Crop App");
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						startActivityForResult(cropOptions.get(item).appIntent, CROP_FROM_CAMERA);
					}
				});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

						// Cancelling the chooser passes the camera capture's provider URI to the
						// content resolver for deletion; a picked gallery image is kept.
						Uri mImageCaptureUri = (outputUri != null && outputUri.equals(uri)) ? outputUri : null;
						if (mImageCaptureUri != null) {
							getContentResolver().delete(mImageCaptureUri, null, null);
						}
					}
				});

				builder.create().show();
			}
		}// else : size>0
	}

	/**
	 * Creates the album temp file and records its path in mCurrentPhotoPath; gives null without
	 * changing the path when no album folder is available.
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
	 * Names the file IMG_ plus a yyyyMMdd_HHmmss stamp and an underscore; File.createTempFile then
	 * adds generated digits and the .jpg suffix, and creates the empty file.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		
		File albumF = getAlbumDir(mAlbumStorageDirFactory);
		// A null album folder, such as with unmounted storage, gives null instead of a file.
		if (albumF == null)
			return null;
		
		return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
	}

	/**
	 * Gets the app's album folder from the given factory and creates it if needed; null when
	 * external storage is not mounted or the folder can't be created.
	 */
	public File getAlbumDir(AlbumStorageDirFactory mAlbumStorageDirFactory) {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getString(R.string.app_name));

			if (storageDir != null) {
				// mkdirs also returns false for a folder that already exists, so only a folder
				// that still does not exist counts as a failure.
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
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
	 * Maps the current grid to the server's category code: gallery "10", registration "1",
	 * passport "2", medical "3", insurance "4"; an unmatched grid also gives "10".
	 */
	public String getType() {
		if (tempGridView != galleryGridview) {
			if (tempGridView == regGridview) {
				return "1";
			} else if (tempGridView == pasGridview) {
				return "2";
			} else if (tempGridView == medGridview) {
				return "3";
			} else if (tempGridView == insGridview) {
				return "4";
			}
		} else {
			return "10";
		}

		return "10";
	}

	/**
	 * Largest power of two that keeps both halved sides above the requested ones. For 1600x1200
	 * and 400x400: halves are 800 and 600, 800/1 and 600/1 both exceed 400 so it becomes 2, then
	 * 800/2 is 400, not above 400, and 2 is returned.
	 */
	public int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (width > reqWidth || height > reqHeight) {
			int halfWidth = width / 2;
			int halfHeight = height / 2;

			// Both halved sides must stay above their targets, so the result never shrinks either
			// side below the requested size.
			while (((halfWidth / inSampleSize) > reqWidth) && ((halfHeight / inSampleSize) > reqHeight)) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	// Images
	public String getRealPathFromURI(Uri contentUri) {
		// Reads the media store's DATA column for a content URI; when the query throws
		// IllegalArgumentException it falls back to the URI's own path, and it gives an empty
		// string if that fails too. Other exceptions are not caught here.
		String imagePath = "";
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor csr = mContext.getContentResolver().query(contentUri, proj, null, null, null);
			int columnIndex = csr.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			csr.moveToFirst();
			imagePath = csr.getString(columnIndex);
			csr.close();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();

			try {
				imagePath = contentUri.getPath();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return imagePath;
	}

	/**
	 * Posts myPhoto as multipart form data off the UI thread and, on success, adds the returned
	 * thumbnail and full-size URLs to the current category.
	 */
	private class UploadImageAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {

			String responseString = "";

			String url = global.urlserver + "addToGalleryDog.php";
			// The category is read when the task runs, from tempGridView at that moment.
			String type = getType();

			try {
				HttpClient client = new DefaultHttpClient();

				HttpPost post = new HttpPost(URI.create(url));

				MultipartEntityBuilder mp = MultipartEntityBuilder.create();
				// Browser-compatible multipart mode sends parts the way an HTML form upload does.
				mp.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

				// Credentials, key, dog id and category go as plain text parts before the image
				// part.
				mp.addTextBody("myId", global.myId);
				mp.addTextBody("myToken", global.myToken);
				mp.addTextBody("api_key", "YOUR_UPLOAD_API_KEY");
				mp.addTextBody("dogid", global.myDog.getDogid());
				mp.addTextBody("type", type);

				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// JPEG at quality 90, sent under the form field image_file_dog with the file
					// name photoDogs.jpg.
					myPhoto.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					mp.addBinaryBody("image_file_dog", bos.toByteArray(), ContentType.create("image/jpeg"), "photoDogs.jpg");

					// Once its bytes are taken the bitmap is recycled and dropped, so
					// handleBigCameraPhoto decodes afresh next time.
					if (!myPhoto.isRecycled())
						myPhoto.recycle();
					
					myPhoto = null;
					
				} catch (Exception e) {
					// If the image part fails, for example with a null bitmap, the error is only
					// reported and the form is still posted without the image.
					e.printStackTrace();
					global.alertStatus(mContext, "Error to add photo", "");
				}

				post.setEntity(mp.build());
				HttpResponse response = client.execute(post);
				HttpEntity resEntity = response.getEntity();
				// The raw body is passed on to onPostExecute for JSON parsing.
				responseString = EntityUtils.toString(resEntity);

			} catch (Exception e) {
				// Network or protocol failures close the progress dialog and post a retry toast to
				// the UI thread, then return an empty string.
				if (dialog.isShowing())
					dialog.dismiss();
				String textError = getString(R.string.error_retry);
				// Toasts must be shown from the UI thread
				runOnUiThread(() -> Toast.makeText(mContext, textError, Toast.LENGTH_LONG).show());
				e.printStackTrace();
			}
			// Never null; an empty string after a failure makes the JSON parse below throw, which
			// leads to the retry toast.
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {

			vDebug("RESULT UPDATE: " + result);

			// Runs on the UI thread, so the dialog and toasts can be touched directly.
			if (dialog.isShowing())
				dialog.dismiss();

			if (result != null) {
				try {
					final JSONObject resultJSON = new JSONObject(result);
					int value = resultJSON.getInt("success");

					// Status 101 carries thumb_img and full_img; 400 and any other status carry
					// error_message, which is shown as a toast.
					if (value == 101) {
						String thumb = resultJSON.getString("thumb_img");
						String full = resultJSON.getString("full_img");

						addThumbAndFull(thumb, full);

					} else if (value == 400) {
						String errorMessage = resultJSON.getString("error_message");
						Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
					} else {
						String errorMessage = resultJSON.getString("error_message");
						Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					String textError = getString(R.string.error_retry);
					Toast.makeText(mContext, textError, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Appends the full-size URL and then the thumbnail to the lists of the category in
	 * tempGridView, keeping both lists the same length, and rebuilds that grid. Nothing changes
	 * when tempGridView matches no grid.
	 */
	public void addThumbAndFull(String thumb, String full) {

		if (tempGridView == galleryGridview) {
			global.myDog.addToGalleryFull(full);
			global.myDog.addToGalleryThumb(thumb);

			setupGallery();
		}

		else if (tempGridView == regGridview) {
			global.myDog.addToDocRegFull(full);
			global.myDog.addToDocRegThumb(thumb);

			setupRegDoc();
		} else if (tempGridView == medGridview) {
			global.myDog.addToDocMedFull(full);
			global.myDog.addToDocMedThumb(thumb);

			setupMedDoc();
		} else if (tempGridView == pasGridview) {
			global.myDog.addToDocPasFull(full);
			global.myDog.addToDocPasThumb(thumb);

			setupPasDoc();
		} else if (tempGridView == insGridview) {
			global.myDog.addToDocInsFull(full);
			global.myDog.addToDocInsThumb(thumb);
			setupInsDoc();
		}

	}
	
	/**
	 * Removes the entry at position from the full-size and thumbnail lists of the category in
	 * tempGridView and rebuilds that grid; position must be a real index, never the "plus" cell.
	 */
	public void delFormThumbAndFullAtPosition (int position) {

		if (tempGridView == galleryGridview) {
			global.myDog.delFromGalleryFull(position);
			global.myDog.delFromGalleryThumb(position);

			setupGallery();
		}

		else if (tempGridView == regGridview) {
			global.myDog.delFromDocRegFull(position);
			global.myDog.delFromDocRegThumb(position);

			setupRegDoc();
		} else if (tempGridView == medGridview) {
			global.myDog.delFromDocMedFull(position);
			global.myDog.delFromDocMedThumb(position);

			setupMedDoc();
		} else if (tempGridView == pasGridview) {
			global.myDog.delFromDocPasFull(position);
			global.myDog.delFromDocPasThumb(position);

			setupPasDoc();
		} else if (tempGridView == insGridview) {
			global.myDog.delFromDocInsFull(position);
			global.myDog.delFromDocInsThumb(position);
			setupInsDoc();
		}

	}
	
	/**
	 * Deletes one image on the server by file name and, on success, removes it locally at
	 * position. The category code is fixed when the call starts, but the local list is chosen from
	 * tempGridView when the response arrives.
	 */
	public void delImageWhit(String path, final int position) {
		
		final String type = getType();
		// The file name is the last path segment: "a/b/img.jpg" gives "img.jpg". An empty segment,
		// as for an empty path, ends the call with no request.
		String[] fields = path.split("/");
		final String filename = fields[fields.length-1];
		
		if (filename.equals(""))
			return;
		
		String URL = global.urlserver+"bwdeleteProfilePhoto.php";
		
		// Without stored credentials the login check takes over and no request is sent.
		if(global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
		}
		
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.deleting));
		pDialog.show();
		
		// POST whose form body comes from getParams; the reply is parsed as JSON on the UI thread.
		final StringRequest jsObjRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						try {
							JSONObject resultJSON = new JSONObject(response);
							Log.d("Response", resultJSON.toString());
							String success = resultJSON.getString("success");
							
							// Here success is compared as a string, while the upload reads it as
							// an int; 101 removes the local entry and any other value shows
							// error_message.
							if(success.equals("101")) {
								delFormThumbAndFullAtPosition(position);
							} else if(success.equals("400")) {
								String error_message = resultJSON.getString("error_message");
								Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
							} else {
								String error_message = resultJSON.getString("error_message");
								Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							String text = getString(R.string.error_retry);
							Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
						}

						// The progress dialog is closed after every parse outcome, including a
						// parse failure.
						if(pDialog.isShowing()) pDialog.dismiss();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport failures, timeouts included, close the dialog and show the
						// retry toast; the local lists are left unchanged.
						Log.d("ERROR", "error => " + error.toString());
						if (pDialog.isShowing())
							pDialog.dismiss();
						String text = getString(R.string.error_retry);
						Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
					}
				}) {

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("myId", global.myId);
						params.put("myToken", global.myToken);
						params.put("api_key", "YOUR_DELETE_API_KEY");
						params.put("dogid", global.myDog.getDogid());
						params.put("type", type);
						params.put("filename", filename);

						return params;
					}
				};

				// Timeout and retry count come from global; the backoff multiplier is Volley's
				// default.
				jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				// Tagged with TAG_VOLLEY so onDestroy can cancel it if the screen closes first.
				VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest, TAG_VOLLEY);
		
	}

	/**
	 * Empty listener passed to ImageAttacher; matrix changes need no handling here.
	 */
	private class MatrixChangeListener implements ImageAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}

	/**
	 * Logs at verbose level under tag "BW" with a trailing newline.
	 */
	void vDebug(String message) {

		Log.v("BW", message + "\n");

	}

	/**
	 * Error-level counterpart of vDebug, under the same tag.
	 */
	void eDebug(String message) {

		Log.e("BW", message + "\n");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the queued delete requests, which all carry TAG_VOLLEY.
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The login is checked again on every resume, since credentials can be cleared while the
		// screen is in the background.
		if(global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
		}
		
		// Recreates the image loader only when it is still null, as after onCreate returned early.
		if(mImageLoader==null) mImageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: it closes the gallery first, then the documents panel,
		// and only then finishes. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isOpenGallery) {
				closeGallery();
				return true;
			}
			else {
				if (isOpenDoc) {
					closeDocuments();
					return true; 
				} else {
					finish();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
