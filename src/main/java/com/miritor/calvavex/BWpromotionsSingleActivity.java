/*
 * Shows a paged list of promotions fetched from the server and a detail panel for the one that is
 * tapped. onCreate builds the list, wires the back button and starts the first getPromotions
 * request. That request posts the activity id, user position and page number, and fills
 * markerItems, which the adapter shows. Tapping a row runs openPromotionDetail, which fills the
 * detail views, loads the photo through the shared Volley image loader and sets up call,
 * directions and business-info buttons. The back button closes the detail panel if it is open and
 * otherwise finishes. Much state is shared through the static fields of global, and GPS tracking
 * follows the resume and pause lifecycle.
 */
package com.miritor.calvavex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.miritor.pinchzoom.ImageAttacher;
import com.miritor.utility.GPSTracker;
import com.miritor.utility.ResizeAnimation;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.SupportMapFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BWpromotionsSingleActivity extends FragmentActivity {

	/**
	 * Kept as fields so anonymous listeners can reach the activity without qualifying this.
	 */
	Activity activity = this;
	Context mContext = this;
	FragmentManager fmanager = getSupportFragmentManager();

	RelativeLayout viewPanel;
	
	float positionOfView;

	static int ZOOM_MAP = 14;
	static int TILT_MAP = 0;

    SupportMapFragment supportmapfragment;

	ImageView btOpenDetail;
	
	RelativeLayout viewList;
	RelativeLayout viewPanelPromotionDetail;

	TextView txtTitle;
	ListView listOfItem;
	MyPromotionList_Adapter adapter;
	ScrollView scrollViewInfoPromotion;
	private boolean isInfoPanelPromoExpanded;
	
	/**
	 * Backs the list adapter directly, so adding or clearing here followed by notifyDataSetChanged
	 * is what updates the list.
	 */
	private List<BWclassPromotion> markerItems = new ArrayList<BWclassPromotion>();
	private boolean isInfoPanelHidden = false;

	/**
	 * Decides whether the back button closes the detail panel or finishes the activity.
	 */
	private boolean isOpenDetail = false;

	/**
	 * Comes from VolleySingleton in onCreate; openPromotionDetail uses it to fetch the promotion
	 * photo.
	 */
	ImageLoader mImageLoader = null;
	/**
	 * Holds the photo request in flight so the next openPromotionDetail can cancel it before
	 * starting another.
	 */
	ImageLoader.ImageContainer mPhotoContainer = null;
	
	/**
	 * Collapsed height of the info scroll panel, set in onCreate from the screen width; for a
	 * width of 1080 it is 1080 * 15 / 32 = 506 by integer division.
	 */
	int heightOfScrollPanel = 0;
	/**
	 * Height the promotion photo is scaled to fill; openPromotionDetail reads it again if it is
	 * still 0.
	 */
	int heightOfMainPanel = 0;

	String TAG_MAINPHOTO = "mainphoto";

	String TAG_VOLLEY = "promotionslist";
	
	/**
	 * Page number sent to the server; 1 means the list is cleared before the response is added,
	 * and each successful "101" response adds one.
	 */
	int pag;
	
	/**
	 * True after a page that returned at least one offer, false after an empty page or while a
	 * request is being started.
	 */
	boolean loadmore;
	
	/**
	 * Logs at verbose level with tag "BW", adding a newline to the message.
	 */
	void vDebug(String e) {
		Log.v("BW", e + "\n");
		return;
	}
	
	/**
	 * Same as vDebug but at error level.
	 */
	void eDebug(String e) {
		Log.e("BW", e + "\n");
		return;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		// Below HONEYCOMB the four-argument super method is not available, so the call falls back
		// to the three-argument form without the parent view.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
	        return super.onCreateView(parent, name, context, attrs);
		else
			return super.onCreateView(name, context, attrs);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.bw_promotion_single);

		// Screen width is stored in the shared global so later code (title bar, info panel, photo
		// bounds) can size against it.
		global.wid = getResources().getDisplayMetrics().widthPixels;
		
		mImageLoader = VolleySingleton.getInstance(this).getImageLoader();

		// Example: a 1080 pixel screen gives 1080 * 15 / 32 = 506 pixels, the panel height used
		// when collapsing.
		heightOfScrollPanel = global.wid * 15 / 32;

		global.setAppFont(((ViewGroup) findViewById(android.R.id.content)
				.getRootView()), global.FONT_MULI, true);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.menu_promotions);

		LinearLayout linear = (LinearLayout) findViewById(R.id.title_bar);
		// Title bar is 5/32 of the screen width, e.g. 1080 * 5 / 32 = 168 pixels.
		linear.getLayoutParams().height = global.wid * 5 / 32;

		// Flurry: this lets us know this activity was called
		FlurryAgent.logEvent("promotions");

		RelativeLayout viewBgColor = (RelativeLayout) findViewById(R.id.viewBgColor);
		// The background color resource is looked up as "bg_" plus the shared activity name with
		// any "15_" removed; if no such color exists getIdentifier gives 0, getColor throws, the
		// catch prints it and the background stays as in the layout.
		String str = global.strWhichActivity.replace("15_", "");
		try {
			int colorId = getResources().getIdentifier("bg_" + str, "color",
					getPackageName());
			int color = getResources().getColor(colorId);
			viewBgColor.setBackgroundColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		viewList = (RelativeLayout) findViewById(R.id.viewList);
		viewList.setVisibility(View.VISIBLE);

		listOfItem = (ListView) findViewById(R.id.listOfItem);
		listOfItem.setVisibility(View.VISIBLE);

		adapter = new MyPromotionList_Adapter(mContext, R.layout.bw_promotions_cell, markerItems);
		listOfItem.setAdapter(adapter);

		listOfItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openPromotionDetail(position);
			}
		});
		
		viewPanel = ((RelativeLayout) findViewById(R.id.viewPanel));
		// This runs before the first layout pass, so the measured height can still be 0;
		// openPromotionDetail measures again in that case.
		heightOfMainPanel = viewPanel.getMeasuredHeight();

		viewPanelPromotionDetail = (RelativeLayout)findViewById(R.id.viewPanelPromotionDetail);
		viewPanelPromotionDetail.setVisibility(View.GONE);

		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnTouchListener(new TouchOnHighlight(backButton));
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// One button serves both levels: the first press leaves the detail panel, a press
				// on the list leaves the activity.
				if (isOpenDetail) {
					closePromotionDetail();
				} else {
					finish();
				}
			}
		});

		// activate my GPS
        try {
            // Reuses the shared tracker if one exists and otherwise creates it; any exception is
            // printed and the screen still loads.
            if (global.gps != null) 
                global.gps.getLocation();
            else 
                global.gps = new GPSTracker(this);
        } catch(Exception e) {
            e.printStackTrace();           
        }

        loadmore = false;
        // get items
        pag = 1;
        // First page request; pag is 1 so getPromotions clears markerItems before filling it.
        getPromotions();
	}

	/**
	 * Must only run after openPromotionDetail, which assigns btOpenDetail and
	 * scrollViewInfoPromotion; the back button guarantees this by calling it only while
	 * isOpenDetail is true.
	 */
	private void closePromotionDetail() {
		
		txtTitle.setText(R.string.menu_promotions);
		
		Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.push_out_to_bottom);
		viewPanelPromotionDetail.startAnimation(slide);
		// Visibility is set right after starting the slide, so the animation runs on the view and
		// the panel stays hidden once it ends.
		viewPanelPromotionDetail.setVisibility(View.INVISIBLE);

		isOpenDetail = false;

		viewList.setVisibility(View.VISIBLE);

		// Shrinks the info panel from the full panel height back to the collapsed
		// heightOfScrollPanel over 400 ms, and the arrow icon returns to its up state.
		ResizeAnimation resizeAnimation = new ResizeAnimation(
				scrollViewInfoPromotion,
				scrollViewInfoPromotion.getWidth(),
				viewPanel.getHeight(),
				scrollViewInfoPromotion.getWidth(),
				heightOfScrollPanel);
		resizeAnimation.setDuration(400);
		scrollViewInfoPromotion.startAnimation(resizeAnimation);
		btOpenDetail.setImageResource(R.drawable.button_up);

	}

	/**
	 * Takes the row index into markerItems, so it must be a valid position in the list currently
	 * shown.
	 */
	private void openPromotionDetail(int i) {

		isOpenDetail = true;
		
		// Looked up here rather than in onCreate; closePromotionDetail and the info-panel listener
		// both depend on this assignment.
		btOpenDetail = (ImageView) findViewById(R.id.btOpenDetail);
		
		Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.push_in_from_bottom);
		viewPanelPromotionDetail.startAnimation(slide);
		viewPanelPromotionDetail.setVisibility(View.VISIBLE);

		viewList.setVisibility(View.INVISIBLE);
		
		final BWclassPromotion item = markerItems.get(i);

		// subtitle
		TextView txtDetailSubtitle = (TextView) findViewById(R.id.txtDetailSubtitle);
		txtDetailSubtitle.setText(item.getTitle());

		// title
		txtTitle.setText(item.getActivityName());
		
		// description
		TextView txtDetailDescription = (TextView) findViewById(R.id.txtDetailDescription);
		txtDetailDescription.setText(item.getText_description());
		
		// special
		TextView txtSpecialPriceDetails = (TextView) findViewById(R.id.txtSpecialPriceDetails);
		txtSpecialPriceDetails.setText(item.getSpecial_price());
		
		// regular
		TextView txtRegularPriceDetails = (TextView) findViewById(R.id.txtRegularPriceDetails);
		txtRegularPriceDetails.setText(item.getRegular_price());
		
		// expire
		String expire = item.getExpire_offer();		
		// expire_offer is read as seconds since the epoch and multiplied by 1000 for Date; a value
		// that is not a whole number makes parseLong throw out of this method.
		Date date = new Date(Long.parseLong(expire)*1000L); // *1000 is to convert seconds to milliseconds
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()); // the format of your date
		String formattedDate = sdf.format(date);
		TextView txtDetailExpire = (TextView) findViewById(R.id.txtDetailExpire);
		txtDetailExpire.setText(mContext.getText(R.string.time_valid_till) +": "+ formattedDate);
		
		// address
		TextView txtDetailAddress = (TextView) findViewById(R.id.txtDetailAddress);
		txtDetailAddress.setText(item.getAddress());

		Button btnDetailCall = (Button) findViewById(R.id.btnDetailCall);
		btnDetailCall.setOnTouchListener(new TouchOnHighlight(btnDetailCall));
		btnDetailCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// ask for confirmation, then call the phone number of this promotion
				final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				// The dialog shows only the phone number as its message, and setCancelable(false)
				// means it closes only through one of its two buttons.
				builder.setMessage(item.getPhone());
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.btn_call),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									// Builds a tel URI from the phone text and starts a direct
									// call; any exception from the call intent, such as a missing
									// call permission, is printed and nothing is shown to the
									// user.
									String phone = "tel://" + item.getPhone();
									Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
									startActivity(phoneIntent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				builder.setNegativeButton(getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder.create().show();

			}
		});
		
		Button btnDetailDirection = (Button) findViewById(R.id.btnDetailDirection);
		btnDetailDirection.setOnTouchListener(new TouchOnHighlight(
				btnDetailDirection));
		btnDetailDirection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// on click open google maps
				Locale locale = Locale.getDefault();
				// The address is URI-encoded into a geo query with 0,0 coordinates, so the
				// handling app searches for the address text.
				String uri = String.format(locale, "geo:0,0?q=%s", Uri.encode(item.getAddress()));
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				// First attempt is limited to the maps app package; if it is not installed,
				// ActivityNotFoundException leads to the same intent without a package, and if
				// nothing can handle it a toast is shown.
				i.setPackage("com.google.android.apps.maps");
				try {
					startActivity(i);
				} catch (ActivityNotFoundException ex) {
					try {
						Intent unrestrictedIntent = new Intent(
								android.content.Intent.ACTION_VIEW, Uri
										.parse(uri));
						startActivity(unrestrictedIntent);
					} catch (ActivityNotFoundException innerEx) {
						Toast.makeText(
								mContext,
								getString(R.string.please_install_maps),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		Button btnDetailBusinessInfo = (Button) findViewById(R.id.btnDetailBusinessInfo);
		btnDetailBusinessInfo.setOnTouchListener(new TouchOnHighlight(btnDetailBusinessInfo));
		btnDetailBusinessInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These shared globals are written before the next screen starts; the activity id
				// is also what getPromotions sends and strWhichActivity picks the background color
				// in onCreate.
				global.strWhichActivityId = item.getActivityId().toString();
				global.strWhichActivity = item.getActivityType();
				Intent activityIntent = new Intent(mContext, BWactivityActivity.class);
				startActivity(activityIntent);
			}
		});

		// photo
		isInfoPanelHidden = false;
		if (heightOfMainPanel == 0)
			heightOfMainPanel = viewPanel.getMeasuredHeight();

		final ImageView mainPhotoPromotion = (ImageView) findViewById(R.id.mainPhotoPromotion);
		// A placeholder drawable is shown until the Volley response arrives and replaces it.
		mainPhotoPromotion.setImageResource(R.drawable.promotion_detail);
		
		final ProgressBar pbMainPhoto = (ProgressBar) findViewById(R.id.pbMainPhoto);
		
		final RelativeLayout linearScollViewPromotion = (RelativeLayout) findViewById(R.id.linearScollViewPromotion);
		
		// Captured as a final local so the image callback uses the panel height as it is at the
		// moment this promotion is opened.
		final int bounding_y = heightOfMainPanel;

		// Cancels any photo request from an earlier promotion so a late bitmap cannot replace this
		// one's photo.
		if (mPhotoContainer != null) {
			mPhotoContainer.cancelRequest();
			mPhotoContainer = null;
		}

		try {
			// With an empty image URL no request is made and the placeholder stays; exceptions
			// from this block are printed.
			if (!item.getImageUrl().equals("") && item.getImageUrl() != null) {

				mPhotoContainer = mImageLoader.get(item.getImageUrl(),
						new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
						// The listener can be called with no bitmap yet (for example an immediate
						// call before loading), so only a real bitmap is applied.
						if (response.getBitmap() != null) {
							Bitmap bitmap = response.getBitmap();
							
							mainPhotoPromotion.setImageBitmap(bitmap);
							
							int BW = bitmap.getWidth();
							int BH = bitmap.getHeight();

							vDebug("BITMAP W: " + BW);
							vDebug("BITMAP H: " + BH);
							final int bounding_x = global.wid;

							vDebug("BOUNDING W: " + bounding_x);
							vDebug("BOUNDING Y: " + bounding_y);
							
							// Scale factors to fit each dimension; e.g. an 800x600 bitmap in a
							// 1080x900 area gives scale_x 1.35 and scale_y 1.5.
							final float scale_x = (float) bounding_x / BW;
							final float scale_y = (float) bounding_y / BH;
							vDebug("SCALE X: " + scale_x);
							vDebug("SCALE Y: " + scale_y);
							
							// fill the panel: use the larger of the two scales
							float scaleToDo = 1.0f;
							// Taking the larger scale fills the whole area and crops the other
							// side; in the example 1.5 is chosen, so the image becomes 1200x900.
							if (scale_x > scale_y)
								scaleToDo = scale_x;
							else
								scaleToDo = scale_y;

							ImageAttacher mAttacher = new ImageAttacher(mainPhotoPromotion);

							// zoomTo, MAX_ZOOM and MIN_ZOOM are static on ImageAttacher, so they
							// act on shared state; setting both limits to the fill scale locks the
							// zoom while the info panel is visible.
							ImageAttacher.zoomTo(scaleToDo, bounding_x / 2, bounding_y / 2);
							ImageAttacher.MAX_ZOOM = scaleToDo;
							ImageAttacher.MIN_ZOOM = scaleToDo;
							
							mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
							
							final float fScale = scaleToDo;
							mAttacher.setOnPhotoTapListener(new ImageAttacher.OnPhotoTapListener() {
								
								@Override
								public void onPhotoTap(View view, float x, float y) {
									// Every tap first resets the photo to the fill scale around
									// the center before toggling the panel.
									ImageAttacher.zoomTo(fScale, bounding_x / 2, bounding_y / 2);
									
									isInfoPanelHidden = !isInfoPanelHidden;
									// With the info panel hidden the user may zoom from half to
									// twice the fill scale, e.g. 0.75 to 3.0 for a scale of 1.5.
									if (isInfoPanelHidden) {
										ImageAttacher.MAX_ZOOM = fScale * 2;
										ImageAttacher.MIN_ZOOM = fScale / 2;
										AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
										animation1.setDuration(300);
										// Fill-after is off, so the view would snap back to
										// opaque; the end listener makes it invisible to keep it
										// hidden.
										animation1.setFillAfter(false);
										animation1.setAnimationListener(new Animation.AnimationListener() {
											
											@Override
											public void onAnimationStart(Animation animation) { }
											
											@Override
											public void onAnimationRepeat(Animation animation) { }
											
											@Override
											public void onAnimationEnd(Animation animation) {
												linearScollViewPromotion.setVisibility(View.INVISIBLE);
											}
										});
										linearScollViewPromotion.startAnimation(animation1);
									}
									else {
										Animation animFadein = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
										linearScollViewPromotion.startAnimation(animFadein);
										linearScollViewPromotion.setVisibility(View.VISIBLE);
										
										// When the panel returns, the zoom is locked at the fill
										// scale again.
										ImageAttacher.MIN_ZOOM = fScale;
										ImageAttacher.MAX_ZOOM = fScale;
									}
								}
							});
							
							// fade in the photo and hide the progress bar
							AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
							// The photo fade-in waits one second and then runs for 300 ms; only
							// when it ends is the progress bar hidden and the photo made visible.
							animation1.setStartOffset(1000);
							animation1.setDuration(300);
							animation1.setFillAfter(false);
							animation1.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {}

								@Override
								public void onAnimationRepeat(Animation animation) {}

								@Override
								public void onAnimationEnd(Animation animation) {
									pbMainPhoto.setVisibility(View.INVISIBLE);
									mainPhotoPromotion.setVisibility(View.VISIBLE);
								}
							});
							mainPhotoPromotion.startAnimation(animation1);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		scrollViewInfoPromotion = (ScrollView) findViewById(R.id.scrollViewInfoPromotion);

		// Reset on every opening so the first click on the info content always expands it.
		isInfoPanelPromoExpanded = false;

		final LinearLayout linearPromoScollView = (LinearLayout) findViewById(R.id.linearPromoScollView);
		linearPromoScollView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vDebug("CLICK");

				// Each click flips between expanded and collapsed; the listener is replaced each
				// time a promotion is opened.
				isInfoPanelPromoExpanded = !isInfoPanelPromoExpanded;

				if (isInfoPanelPromoExpanded) {
					// The content's minimum height is raised to the full panel height so the
					// expanded scroll view has enough to fill it.
					linearPromoScollView
							.setMinimumHeight(viewPanel
									.getHeight());
					// Expands from the current height to the full panel height over 400 ms and
					// flips the arrow to its down state.
					ResizeAnimation resizeAnimation = new ResizeAnimation(
							scrollViewInfoPromotion,
							scrollViewInfoPromotion.getWidth(),
							scrollViewInfoPromotion.getHeight(),
							scrollViewInfoPromotion.getWidth(),
							viewPanel.getHeight());
					resizeAnimation.setDuration(400);
					scrollViewInfoPromotion.startAnimation(resizeAnimation);
					btOpenDetail.setImageResource(R.drawable.button_down);

				} else {
					// Collapses from the full panel height to heightOfScrollPanel, the same target
					// as closePromotionDetail.
					ResizeAnimation resizeAnimation = new ResizeAnimation(
							scrollViewInfoPromotion,
							scrollViewInfoPromotion.getWidth(),
							viewPanel.getHeight(),
							scrollViewInfoPromotion.getWidth(),
							heightOfScrollPanel);
					resizeAnimation.setDuration(400);
					scrollViewInfoPromotion.startAnimation(resizeAnimation);
					btOpenDetail.setImageResource(R.drawable.button_up);
				}
			}
		});
	}
	
	/**
	 * Posts one page request for the current pag; results are added to markerItems and the list is
	 * refreshed once the response has been handled.
	 */
	public void getPromotions() {

		loadmore = false;
		String url_select = global.urlserver + "bwOffers.php";
		
		// Only the first page clears the list, so later pages are appended after earlier ones.
		if (pag == 1)
			markerItems.clear();

		// The loading spinner is shown now and hidden in both the response and the error listener.
		final ProgressBar pbLoading = (ProgressBar)((Activity)mContext).findViewById(R.id.pbLoading);
		pbLoading.setVisibility(View.VISIBLE);

		// Request a string response from the provided URL.
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, url_select, new Response.Listener<String>() {
		    
			// Response received.
		    @Override
		    public void onResponse(String response) {
				try {
					Log.v("TAG", response);
					
					JSONObject json = new JSONObject(response);
					String success = json.getString("success");

                    // Offers are read only when success is "101"; any other value shows the
                    // server's error_message as a toast.
                    if (success.equals("101")) {

						JSONArray jArray = json.getJSONArray("offers");

						// Each offer becomes one BWclassPromotion; a missing key makes getString
						// throw, so offers already added on this page stay, the rest are dropped
						// and pag is not advanced.
						for(int i=0; i<jArray.length(); i++) {
							BWclassPromotion promotion = new BWclassPromotion();
							
							JSONObject jObj = jArray.getJSONObject(i);
					
							promotion.setActivityId(jObj.getString("activity_id"));
							promotion.setImageUrl(jObj.getString("photo"));
							promotion.setTitle(jObj.getString("title"));
							promotion.setText_description(jObj.getString("text_description"));									
							// Prices are stored with the currency in front and a space between,
							// e.g. currency "EUR" and regular_price "20" give "EUR 20".
							promotion.setRegular_price(jObj.getString("currency") + " " + jObj.getString("regular_price"));
							promotion.setSpecial_price(jObj.getString("currency") + " " + jObj.getString("special_price"));
							promotion.setExpire_offer(jObj.getString("expire_offer"));
							promotion.setActivityName(jObj.getString("activity_name"));
							promotion.setActivityType(jObj.getString("activity_type"));

							promotion.setLat(jObj.getString("lat"));
							promotion.setLon(jObj.getString("lon"));
							promotion.setDistance(jObj.getString("distance")); 
							promotion.setCurrency(jObj.getString("currency")); 

							promotion.setPhone(jObj.getString("phone"));
							promotion.setAddress(jObj.getString("address"));
								
							markerItems.add(promotion);
						}

						// An empty page on page 1 means there are no promotions at all, so a toast
						// says so; on later pages it only sets loadmore to false.
						if (jArray.length() == 0) {
							if (pag == 1) {
								// toast empty
								Toast.makeText(mContext,
										"no promotion yet!",
										Toast.LENGTH_LONG).show();
							}
							loadmore = false;
						}
						else {
							loadmore = true;
						}
						// Advanced only after a parsed "101" response, so a failed or rejected
						// request leaves the same page number for the next call.
						pag++;
						
                    }
                    else if (success.equals("400")) {
						String msg = json.getString("error_message");
						Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                    else {
						String msg = json.getString("error_message");
						Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                    
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after both the success and failure branches of parsing, so the spinner
				// always hides and the list reflects whatever was added.
				pbLoading.setVisibility(View.INVISIBLE);

				adapter.notifyDataSetChanged();
		    }
		},
		// Error
		new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		        // On a network or server error the spinner is hidden but the list and pag are left
		        // unchanged.
		        Log.d("ERROR","error => "+error.toString());
				pbLoading.setVisibility(View.INVISIBLE);
		    }
		}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("activity_id", global.strWhichActivityId);
				params.put("userlat", global.userlat);
				params.put("userlon", global.userlon);
				params.put("pag", String.valueOf(pag));

				return params;
			}
		};
		
		// Timeout and retry count come from shared global constants, with Volley's default backoff
		// multiplier.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
           global.DEFAULT_MAX_RETRIES,
           DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	    //to disable cache:
		jsObjRequest.setShouldCache(false);

		// The request is tagged so onDestroy can cancel everything still pending for this screen.
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest, TAG_VOLLEY);
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//Volley
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);

		try {
            if (global.gps != null)
                global.gps.stopUsingGPS();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns the text of the first child of the first element named str, or "" if there is no
	 * such element or it has no children.
	 */
	public String getValue(Element item, String str) {
	    Node n = item.getElementsByTagName(str).item(0);
	    if (n!=null && n.hasChildNodes()) {
	    	return n.getFirstChild().getNodeValue();
	    }
	    else {
	    	return "";
	    }
	}
	
	/**
	 * Same as getValue for a node already found: its first child's value, or "" for a null or
	 * childless node.
	 */
	public final String getElementValue(Node elem) {
	    if (elem!=null && elem.hasChildNodes()) {
	    	return elem.getFirstChild().getNodeValue();
	    }
	    else { 
	    	return "";
	    }
	}

	// Google Play Services Availability
	final int RQS_GooglePlayServices = 1;
    /**
     * Returns true only when Play Services reports SUCCESS; otherwise it returns false, first
     * showing the platform's error dialog if the user can resolve the problem.
     */
    public static boolean checkPlayServices(Activity a) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(a);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(resultCode)) {
                api.getErrorDialog(a, resultCode, 9000)
                        .show();
            }
            return false;
        }
        return true;
    }

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Checked on every resume; an error dialog is shown for any non-SUCCESS status, and
			// any exception from the check is printed.
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
			if (status != ConnectionResult.SUCCESS) {
				GooglePlayServicesUtil.getErrorDialog(status, this, RQS_GooglePlayServices).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// GPS is restarted on every resume, reusing the shared tracker or creating one, to pair
		// with stopUsingGPS in onPause.
		try {
            if (global.gps != null) 
                global.gps.getLocation();
            else 
                global.gps = new GPSTracker(this);
        } catch(Exception e) {
            e.printStackTrace();           
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
            // Stops location updates while the screen is not in the foreground; the tracker object
            // stays in global for reuse.
            if (global.gps != null)
                global.gps.stopUsingGPS();
        } catch(Exception e) {
            e.printStackTrace();
        }
	}
	
	// MatrixChangeListener Interface
	private class MatrixChangeListener implements ImageAttacher.OnMatrixChangedListener {
		/**
		 * Empty on purpose of the listener contract: matrix changes from zooming need no action
		 * here.
		 */
		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}

}
