/*
 * Shows places near a search point as map markers and as a list, for a category group chosen by
 * the launching intent. onCreate reads the intent's catType to pick the header colour, the visible
 * filter panel and the starting category codes, wires the buttons, and then asks for the map
 * asynchronously; onMapReady attaches the camera, marker and info-window listeners. getItems posts
 * the selected categories and a search point to the server, and on a success reply it rebuilds
 * markerItems, which backs the list adapter, and markersHash, which maps each marker id to its
 * item for the info window. Typed searches are geocoded on a worker thread and come back through
 * mapHandler, which recentres the map and reloads; camera moves of more than 2000 m can also
 * reload once a first reply has been parsed.
 */
package com.miritor.calvavex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.petlog.PetlogCurrentUser;
import com.miritor.slidingup.CategoryType;
import com.miritor.slidingup.SlidingUpPanelLayout;
import com.miritor.utility.GPSTracker;
import com.miritor.utility.Rotate3dAnimation;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BWactivitiesNewMapList_Activity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener {

	/**
	 * Both fields refer to this activity, so anonymous listeners and the geocoding thread can use
	 * it as an Activity or as a Context.
	 */
	Activity activity = this;
	Context mContext = this;

	/**
	 * Fetched once, when the activity is constructed; setupMap uses it to find or add the map
	 * fragment.
	 */
	FragmentManager fmanager = getSupportFragmentManager();
	
	/**
	 * Category codes currently selected. onCreate seeds them from catType and selectButton toggles
	 * them; getItems joins them with commas for the request and does nothing while the list is
	 * empty.
	 */
	final ArrayList<String> categories = new ArrayList<String>();

	/**
	 * Zoom and tilt used by every recentre: the first move in onMapReady, the my-location button
	 * and a geocoded search.
	 */
	static int ZOOM_MAP = 12;
	static int TILT_MAP = 0;

	ListView listOfItem;
	RelativeLayout viewList, viewMap;
	ViewFlipper viewFlipperMapList;

	/**
	 * The search button, the my-location button and marker taps set isDraggedSearch to false; the
	 * next camera move that passes the 2000 m check then only sets it back to true instead of
	 * reloading. firstLoaded turns true once a reply has been parsed, and camera-driven reloads
	 * wait for it. isYellowBtnClicked comes from the intent and is handed back when this screen
	 * returns to PetlogCurrentUser.
	 */
	boolean isDraggedSearch = false,isYellowBtnClicked=false,
	firstLoaded = false;
	
	/**
	 * Reference point for the 2000 m check in onCameraIdle. It follows each parsed marker, so it
	 * ends at the last item's position, and it moves to the camera centre whenever a move passes
	 * the check.
	 */
	Location previousLocation = new Location("previous");

	SlidingUpPanelLayout sliding_layout;
	
	EditText editTextSearch;

	SupportMapFragment supportmapfragment;

	// Adaper
	BWactivitiesListCell_Adapter adapter;
	/**
	 * One of the CategoryType constants, taken from the intent with MYNEEDS as the default. It
	 * chooses the colour, the panel, the seed categories and the panel height.
	 */
	int catType;
	
	/**
	 * Shown while a request is in flight; both Volley listeners hide it again.
	 */
	RelativeLayout loadingLayout;

	private GoogleMap map;
	/**
	 * The adapter is given this same list object, so clearing or filling it and then calling
	 * notifyDataSetChanged changes the visible list.
	 */
	private List<BWclassActivityMarkerItem> markerItems = new ArrayList<BWclassActivityMarkerItem>();
	/**
	 * Keyed by Marker.getId(). It is cleared together with map.clear(), because ids of removed
	 * markers would otherwise still resolve in the info-window click listener and adapter.
	 */
	private HashMap<String, BWclassActivityMarkerItem> markersHash = new HashMap<String, BWclassActivityMarkerItem>();
	
	/**
	 * Request code for the Play services error dialog shown in onResume.
	 */
	final int RQS_GooglePlayServices = 1;
	/**
	 * The "what" of a reply that carries no Address; mapHandler treats any message without an obj
	 * as not found.
	 */
	private static final int MAP_MESSAGE_ID = 1;
	private Geocoder geocoder;; // used for translate an address in Lat/Long
	
	/**
	 * Logging helpers under the tag "BW", each adding a trailing newline.
	 */
	void vDebug(String str) { Log.v("BW", str+"\n"); }
	void eDebug(String str) { Log.e("BW", str+"\n"); }
	
	
	/**
	 * On API 11 and above, calls the parent-aware four-argument overload; older levels fall back
	 * to the three-argument one.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        return super.onCreateView(parent, name, context, attrs); 
	    } else {
	    	return super.onCreateView(name, context, attrs);
	    }
	}
	
	/**
	 * Set only by the my-location button. onCreate skips its first load while this is true and
	 * then clears it.
	 */
	private boolean isLocationClicked = false;
	/**
	 * Builds the screen in order: it reads the intent, styles the screen for catType, wires
	 * listeners, starts GPS, requests the map and then loads items around the user's stored
	 * position.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bw_activities_newmaplist_activity);

		// Screen width in pixels; the title bar height below is derived from it.
		global.wid = getResources().getDisplayMetrics().widthPixels;
		String packageName = getPackageName();

		Intent myIntent = getIntent();
		String stringTitle = myIntent.getStringExtra(packageName + ".title"); // Passing Title
		// The launching intent must carry extras here; getExtras() is read without a null check.
		isYellowBtnClicked=getIntent().getExtras().getBoolean("isYellowClicked");
		// A non-empty value changes both back paths and, for VETS_AND_RESCUES, the colour and the
		// seed categories.
		isItPremium= myIntent.getStringExtra("isPremium");
		// The root view is used twice: to apply the app font to every child and to measure the
		// full height for the sliding panel.
		final ViewGroup mContainer = (ViewGroup) findViewById(android.R.id.content).getRootView(); 
		global.setAppFont(mContainer, global.FONT_MULI, true);
		
		loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);
		loadingLayout.setVisibility(View.INVISIBLE);

		sliding_layout = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);

		catType = myIntent.getIntExtra("catType", CategoryType.MYNEEDS);

		// All three panels are hidden first and only the one matching catType is shown again
		// below; AEREAS shows none.
		LinearLayout layout_mytravels = (LinearLayout)sliding_layout.findViewById(R.id.layout_mytravels);
		layout_mytravels.setVisibility(View.GONE);
		LinearLayout layout_myneeds = (LinearLayout)sliding_layout.findViewById(R.id.layout_myneeds);
		layout_myneeds.setVisibility(View.GONE);
		LinearLayout layout_training = (LinearLayout)sliding_layout.findViewById(R.id.layout_training);
		layout_training.setVisibility(View.GONE);


		RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.viewBgColor);

		if ( catType == CategoryType.MYTRAVELS ) {
			bgLayout.setBackgroundColor(getResources().getColor(R.color.bg_dogfriendly));
			layout_mytravels.setVisibility(View.VISIBLE);
		}else if ( catType == CategoryType.MYNEEDS ) {
			bgLayout.setBackgroundColor(getResources().getColor(R.color.bg_myneeds));
			layout_myneeds.setVisibility(View.VISIBLE);
		}else if ( catType == CategoryType.VETS_AND_RESCUES ) {

			layout_training.setVisibility(View.VISIBLE);

			// With a premium value, "Y" gives maroon and any other non-empty value gives bg_15,
			// and both seed codes "3" and "9". With an empty value, no codes are seeded, so
			// getItems returns at once until the user selects a button.
			if (!TextUtils.isEmpty(isItPremium)) {

				if(isItPremium.equals("Y"))
					bgLayout.setBackgroundColor(getResources().getColor(R.color.premium_maroon));
				else bgLayout.setBackgroundColor(getResources().getColor(R.color.bg_15));


				categories.add("3");
				categories.add("9");

			}
			else {
				bgLayout.setBackgroundColor(getResources().getColor(R.color.bg_training));

			}

		}else if ( catType == CategoryType.AEREAS ) {
			bgLayout.setBackgroundColor(getResources().getColor(R.color.bg_myareas));	
			categories.add("15");
		}

		
		// Heights are zero until the first layout pass, so this listener waits for a measured root
		// and then removes itself, which makes the panel size get computed only once.
		mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		     @Override
		    public void onGlobalLayout() {
	    	 
		    	 if(mContainer.getMeasuredHeight() > 0) {
		    		 mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    		 
			    	 // 56 dp converted to pixels; at density 3.0 this is 168 px. The extra 60.0f
			    	 // and 30.0f below are raw pixels and are not scaled by density.
			    	 float marginTop = ((56) * getResources().getDisplayMetrics().density);
				     float totHeight = mContainer.getMeasuredHeight() - marginTop;
					
					float maxHeight = marginTop;
					
					// Set dynamic initial height
					if ( catType == CategoryType.MYTRAVELS ) {
						 maxHeight += layout_mytravels.getMeasuredHeight();
					}else if ( catType == CategoryType.MYNEEDS ) {
						maxHeight += 60.0f; 
						maxHeight += layout_myneeds.getMeasuredHeight(); 
					}else if ( catType == CategoryType.VETS_AND_RESCUES ) {
						maxHeight += 30.0f; 
						maxHeight += layout_training.getMeasuredHeight(); 
					}else if ( catType == CategoryType.AEREAS ) {
						maxHeight = 0;
					}
					
					// The fraction of the height below the top margin. Example: root 1920 px at
					// density 3 gives totHeight 1752; MYNEEDS with a 400 px panel gives 168+60+400
					// = 628, so percent ≈ 0.358. AEREAS gives 0.
					float percent = maxHeight / totHeight;
					
					sliding_layout.setPanelMaxHeight(percent );
					sliding_layout.setAnchorPoint(percent);
					
			    	 Log.v("", "MAX HEIGHT "+maxHeight+" / "+totHeight);
					Log.v("", "PERCENT "+percent);
		    	 }

		     }
	     });
		
		
		TextView textViewTitle = (TextView) findViewById(R.id.txtTitle);
		textViewTitle.setText(stringTitle);

		// Title Bar
        LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
        ViewGroup.LayoutParams params = title_bar.getLayoutParams();
    		// The title bar is 5/32 of the screen width in integer math; for example, 1080 px wide
    		// gives 5400/32 = 168 px.
    		params.height = global.wid * 5 / 32;

        //Flurry
		FlurryAgent.logEvent(stringTitle);		

		viewMap = (RelativeLayout) findViewById(R.id.viewMap);
		viewList = (RelativeLayout) findViewById(R.id.viewList);

		
		// Both containers start visible with the list hidden, so the map shows first; the flip
		// button swaps which of the two is visible.
		viewMap.setVisibility(View.VISIBLE);
		viewList.setVisibility(View.VISIBLE);

		listOfItem = (ListView) findViewById(R.id.listOfItem);
		listOfItem.setVisibility(View.INVISIBLE);
		
		// The adapter shares markerItems itself, so a list index is also an index into
		// markerItems.
		adapter = new BWactivitiesListCell_Adapter(BWactivitiesNewMapList_Activity.this, R.layout.bw_activities_list_newcell, markerItems);
		listOfItem.setAdapter(adapter);
		listOfItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				
				// The chosen item is passed through global.strWhichActivityId and strWhichActivity
				// rather than through intent extras.
				BWclassActivityMarkerItem iteminfo = markerItems.get(index);
				// Go To Details
				Intent activityIntent = new Intent(mContext, BWactivityActivity.class);
				global.strWhichActivityId = iteminfo.getItemId().toString();
				global.strWhichActivity = iteminfo.getActivitytype();
				startActivity(activityIntent);

			}
		});

		// Close Activity Button
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnTouchListener(new TouchOnHighlight(backButton));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a premium value, this button also starts PetlogCurrentUser before
				// finishing, carrying the yellow-button flag.
				if(!TextUtils.isEmpty(isItPremium))
				{
					startActivity(new Intent(BWactivitiesNewMapList_Activity.this,PetlogCurrentUser.class)
					.putExtra("isYellowClicked", isYellowBtnClicked));
				}
				finish();
			}
		});

		// Flip Button
		ImageButton btnFlipMap = (ImageButton) findViewById(R.id.btFlipMap);
		btnFlipMap.setOnTouchListener(new TouchOnHighlight(btnFlipMap));
		btnFlipMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping Animation
				if (viewMap.getVisibility() == View.VISIBLE) {
					// The pivot is the centre of the outgoing view.
					float width = viewMap.getWidth() / 2.0f;
					float height = viewMap.getHeight() / 2.0f;

					// The outgoing view turns from 0 to 90 degrees in 250 ms. The incoming view
					// turns from -90 to 0, starting after a 250 ms offset, so it begins only when
					// the first view is edge-on. fillAfter keeps the last frame.
					Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, width, height, 0.0f, true);
					rotation.setDuration(250);
					rotation.setFillAfter(true);

					Rotate3dAnimation rotationB = new Rotate3dAnimation(-90, 0, width, height, 0.0f, true);
					rotationB.setDuration(250);
					rotationB.setStartOffset(250);
					rotationB.setFillAfter(true);

					viewMap.startAnimation(rotation);
					// Visibility changes at once; only the animations play out over the 500 ms.
					viewMap.setVisibility(View.INVISIBLE);

					listOfItem.startAnimation(rotationB);
					listOfItem.setVisibility(View.VISIBLE);
					viewList.setVisibility(View.VISIBLE);

				} else {
					float width = listOfItem.getWidth() / 2.0f;
					float height = listOfItem.getHeight() / 2.0f;

					Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, width, height, 0.0f, true);
					rotation.setDuration(250);
					rotation.setFillAfter(true);

					Rotate3dAnimation rotationB = new Rotate3dAnimation(-90, 0, width, height, 0.0f, true);
					rotationB.setDuration(250);
					rotationB.setStartOffset(250);
					rotationB.setFillAfter(true);

					listOfItem.startAnimation(rotation);
					// The list's container is hidden only when the outgoing rotation ends, so the
					// list stays on screen while it turns away.
					listOfItem.setVisibility(View.GONE);
					rotation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							viewList.setVisibility(View.GONE);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationStart(Animation animation) {
						}
					});

					viewMap.startAnimation(rotationB);
					viewMap.setVisibility(View.VISIBLE);
				}
			}
		});

		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		// Enter Key pressed
		editTextSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter is matched and consumed, so one press runs one
				// search. Unlike the search button, this path leaves isDraggedSearch as it is.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					try {
						searchPlace(editTextSearch.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				return false;
			}
		});

		// GO
		ImageButton btSearch = (ImageButton) findViewById(R.id.btSearch);
		btSearch.setOnTouchListener(new TouchOnHighlight(btSearch));
		btSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						
				// Cleared so that the camera move caused by this search re-arms the flag instead
				// of reloading.
				isDraggedSearch = false;
				try {
					searchPlace(editTextSearch.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		ImageButton btChangeMap = (ImageButton) findViewById(R.id.btChangeMap);
		btChangeMap.setOnTouchListener(new TouchOnHighlight(btChangeMap));
		btChangeMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between satellite and normal; any other type goes to satellite. map is
				// set only once onMapReady has run.
				if (map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				else
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}
		});

		// My Position
		ImageButton btMyLocation = (ImageButton) findViewById(R.id.btMyLocation);
		btMyLocation.setOnTouchListener(new TouchOnHighlight(btMyLocation));
		btMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clears the search text, recentres on the GPS fix and loads around the raw GPS
				// coordinates. global.searchlat and global.searchlon are left for onCameraIdle to
				// update.
				isDraggedSearch = false;
				global.hideKeyboard(activity);
				editTextSearch.setText("");
				try {

					if (global.gps.canGetLocation()) {
						LatLng latlng = new LatLng(global.gps.getLatitude(), global.gps.getLongitude());	
						
						CameraPosition camera = new CameraPosition(latlng, ZOOM_MAP, TILT_MAP, 0);
						CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(camera);
						map.animateCamera(cameraUpdate);
						
						isLocationClicked = true;
						getItems(""+global.gps.getLatitude(),""+global.gps.getLongitude());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Reuses the shared tracker if one exists and otherwise creates it; a failure is only
		// logged.
		try {
			// GPS Tracker
			if (global.gps != null)
				global.gps.getLocation();
			else
				global.gps = new GPSTracker(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setupMap();
		
		// The first search point is the user's stored position, kept as strings in global.
		global.searchlat = global.userlat;
		global.searchlon = global.userlon;

		if (!isLocationClicked) {			
			// District Info to Map
			getItems(global.searchlat, global.searchlon);
		}
		isLocationClicked = false;
	}

	String isItPremium="";
	@Override
	public void onBackPressed() {
		// With a premium value, back opens PetlogCurrentUser and this activity is not finished;
		// otherwise the default back handling runs.
		if(!TextUtils.isEmpty(isItPremium))
		{
			startActivity(new Intent(BWactivitiesNewMapList_Activity.this,PetlogCurrentUser.class)
			.putExtra("isYellowClicked", isYellowBtnClicked));
		}
		else super.onBackPressed();
	}
	
	/**
	 * Toggles the category code held in the view's tag. Alpha 1.0 marks it selected and 0.3
	 * unselected; the change is logged as the joined list.
	 */
	public void selectButton(View v) {
		
		if ( categories.contains((String) v.getTag()) ) {
			categories.remove((String) v.getTag());
			v.setAlpha(0.3f);
		}else {
			categories.add((String) v.getTag());
			v.setAlpha(1.0f);
		}

		Log.v("SELEZIONATE", TextUtils.join(",",categories));
		

		// Once no categories are left, the map, list and hash are cleared here. getItems would
		// return before touching them and leave the old markers shown.
		if ( categories.size() == 0 ) {
			map.clear();
			markerItems.clear();
			markersHash.clear();
			adapter.notifyDataSetChanged();
		}else {
			getItems(global.searchlat, global.searchlon);
		}
		
	}

	public void openWalkers(View v) {

		String packageName = getPackageName();
		
		// Each open method sets a fixed code in global.strWhichActivity and passes its title under
		// the same package-prefixed key that onCreate reads.
		global.strWhichActivity = "10";
		Intent walkerActivity = new Intent(mContext, BWwalkerSitter_Activity.class);		
		walkerActivity.putExtra(packageName + ".title", getString(R.string.myneeds_walkerandsitters));

		startActivity(walkerActivity);
		
	}
	
	public void openTrainers(View v) {

		String packageName = getPackageName();
		
		global.strWhichActivity = "32";
		Intent trainerActivity = new Intent(mContext, BWtrainingTrainersCollectionActivity.class);		
		trainerActivity.putExtra(packageName + ".title", getString(R.string.training_trainers_title));

		startActivity(trainerActivity);
		
	}
	
	public void openTherapist(View v) {

		String packageName = getPackageName();
		
		global.strWhichActivity = "33";
		Intent therapistActivity = new Intent(mContext, BWtrainingTherapistsCollectionActivity.class);		
		therapistActivity.putExtra(packageName + ".title", getString(R.string.training_therapist));
		startActivity(therapistActivity);
		
	}
	
	private void setupMap() {

		try {

			supportmapfragment = new SupportMapFragment();
			// Reuses a fragment already attached at R.id.map, for example after the activity is
			// recreated. Otherwise it adds a new one tagged "map".
			supportmapfragment = ((SupportMapFragment) fmanager.findFragmentById(R.id.map));
			if(supportmapfragment == null) {
				supportmapfragment = SupportMapFragment.newInstance();
				FragmentTransaction transaction = fmanager.beginTransaction();
				transaction.add(R.id.map, supportmapfragment, "map");
				transaction.commit();
			}
			// The result arrives in onMapReady on this activity.
			supportmapfragment.getMapAsync(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getItems(final String searchlat, final String searchlon) {
		
		Log.e("GetItems","Called");
        // With no categories there is no request, and the list and markers stay as they are.
        if ( categories.size() == 0 )  return;
		
        Log.e("GetItems2","Called");
        String url = global.urlserver + "activity_search.php";

		// The list is emptied and the adapter told here, and an error
		// response leaves the list cleared while the old markers stay on the map.
		markerItems.clear();
		adapter.notifyDataSetChanged();
		
		loadingLayout.setVisibility(View.VISIBLE);
		// Joined now, on the calling thread, so toggles made while the request is queued do not
		// change what it sends.
		final String joinedCategories = TextUtils.join(",", categories);
		
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
        
        	@Override
            public void onResponse(String response) {
	        	try {
	        		
	        		Log.v("TAG", response);
	        		
	        		Log.e("Response","Called");
	        		// Any parse failure below jumps to the catch, which logs it; the loading
	        		// overlay is still hidden after the catch.
	        		JSONObject json_data = new JSONObject(response);
	        		String strSuccess = json_data.getString("success");

	        		// On the success code, everything is rebuilt from this reply. The other codes
	        		// show the server's error_message and leave the existing markers.
	        		if (strSuccess.equals("101")) {

	        			map.clear();
	        			markerItems.clear();
	    				markersHash.clear();
	    				adapter.notifyDataSetChanged();
	    				
	        			JSONArray jArray = json_data.getJSONArray("items");

	        			for (int i = 0; i < jArray.length(); i++) {

	        				BWclassActivityMarkerItem activityMarkerItems = new BWclassActivityMarkerItem();
	        				
	        				// Every field is read with getString, so a missing key throws and ends
	        				// the loop. Items added before that point remain in markerItems.
	        				JSONObject jobject = jArray.getJSONObject(i);
		
	        				// Get string from Server
		        			String strItemId = jobject.getString("id");
		        			String strCategory = jobject.getString("category");
		        			String strTitle = jobject.getString("title");
		        			String strPhone = jobject.getString("phone");
		        			String strDistance = jobject.getString("distance");
		        			String strCity  = jobject.getString("city");
		        			String strLatitude = jobject.getString("latitude");
		        			String strLongitude = jobject.getString("longitude");
		        			String strPremium = jobject.getString("premium");
		        			String strRating = jobject.getString("rating");
		        			String strImgUrl = jobject.getString("imgUrl");
		        			String strExempt = jobject.getString("exempt");
		        			
		        			activityMarkerItems.setItemId(strItemId);
		        			activityMarkerItems.setActivitytype(strCategory);
		        			activityMarkerItems.setTitle(strTitle);
		        			activityMarkerItems.setPhone(strPhone);
		        			activityMarkerItems.setDistance(strDistance);
		        			activityMarkerItems.setAddress(strCity);
		        			activityMarkerItems.setLat(strLatitude);
		        			activityMarkerItems.setLon(strLongitude);
		        			activityMarkerItems.setPremium(strPremium);
		        			activityMarkerItems.setRates(strRating);
		        			activityMarkerItems.setUrlphotosmall(strImgUrl);
		        			activityMarkerItems.setExempt(strExempt);
		        			markerItems.add(activityMarkerItems);
				        	
		        			// Add marker on google map
		        			double markerlat = Double.parseDouble(activityMarkerItems.getLat());
		        			// Coordinates arrive as strings; a value that is not a number also
		        			// ends the loop, after the item was already added to the list.
		        			double markerlon = Double.parseDouble(activityMarkerItems.getLon());
	
		        			LatLng itemLatLng = new LatLng(markerlat, markerlon);
		        			
		        			// previousLocation follows each marker, so after the loop it holds the
		        			// last item's position.
		        			previousLocation.setLatitude(markerlat);
		        			previousLocation.setLongitude(markerlon);
		        			
		        			try {
		        				// Decodes HTML entities in the title, so "&amp;" becomes "&".
		        				String strTitleDecoded = Html.fromHtml(activityMarkerItems.getTitle()).toString();
		        				MarkerOptions activityMarker = new MarkerOptions().position(itemLatLng).title(strTitleDecoded);
		        				
		        				// The icon is chosen by name: "mapmarker_" plus the category, with
		        				// "_premium" added when premium or exempt is "true". Any failure
		        				// in this block is caught for this item alone, which keeps the
		        				// item in the list without a marker.
		        				int resId = (getResources().getIdentifier("mapmarker_"+activityMarkerItems.getActivitytype(), "drawable", getPackageName()) );
								if ( activityMarkerItems.getPremium().equals("true") || activityMarkerItems.getExempt().equals("true") ) {
									resId = (getResources().getIdentifier("mapmarker_"+activityMarkerItems.getActivitytype()+"_premium", "drawable", getPackageName()) );
									
								}
								
		        				activityMarker.icon(BitmapDescriptorFactory.fromResource(resId));
								// The snippet carries the distance string; the info-window adapter
								// reads the item through markersHash.
								activityMarker.snippet(activityMarkerItems.getDistance());
		        				Marker marker = map.addMarker(activityMarker);
		        				// This key is the same marker id that onInfoWindowClick looks up.
		        				markersHash.put(marker.getId(), activityMarkerItems);
		        				
		        			} catch (Exception e1) {
		        				e1.printStackTrace();
		        			}
		        		}
					   
	        			// An empty success reply shows a toast and leaves an empty map and list.
	        			if (jArray.length() == 0)
			            	Toast.makeText(mContext, "no business yet!", Toast.LENGTH_LONG).show();
				            
			        } else if (strSuccess.equals("400")) {
			        	
			        	// Error message from Server
			            String strErrorMessage = json_data.getString("error_message");
			            Log.e("Error Response 400","Called  "+strErrorMessage);
			            Toast.makeText(mContext, strErrorMessage, Toast.LENGTH_LONG).show();
			            
			        } else {
			        	
			        	// Error message from Server
			            String strErrorMessageNot = json_data.getString("error_message");
			            Log.e("Error Response else"  , "Called  "+strErrorMessageNot);
			            
			            Toast.makeText(mContext, strErrorMessageNot, Toast.LENGTH_LONG).show();
			            
			        }
					// Set after any reply that parses this far, whatever its code. Camera-driven
					// reloads start only after this.
					if(!firstLoaded) {
						firstLoaded = true;
					}
					adapter.notifyDataSetChanged();
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        	
	        	loadingLayout.setVisibility(View.INVISIBLE);
	        	
	        }
        }, new Response.ErrorListener() { 
    	@Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the overlay. The list was already emptied when the
                // request was built.
                Log.d("ERROR","error => "+error.toString());

                Log.e("Error Response" , "Called");
                
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        }
        
        
        ){	
        	/**
             * Passing the search parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when the request is sent; the categories were joined on the
                // main thread when the request was built, as "3,9".
                Map<String, String> params = new HashMap<String, String>();
                
                String strCategories = joinedCategories;
                Log.v("CATEGORIE",strCategories);
                
                params.put("categories", strCategories);
                // Both the user's stored position and the search point are sent. The search point
                // is the final argument captured when getItems was called.
                params.put("lang", global.userlanguage);
                params.put("userlat", global.userlat);
	            params.put("userlon", global.userlon);
	            params.put("searchlat", searchlat);
	            params.put("searchlon", searchlon);
                
            	Log.e("Vets rescue Params", params.toString());
		        return params;
            }
        };
        // Adding request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every search goes to the server; retries and timeouts come from
        // global.
        stringRequest.setShouldCache(false);
        // The tag lets onDestroy cancel whatever is still queued for this screen.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, TAG_VOLLEY);
	}

	/**
	 * Tag shared by addToRequestQueue and cancelPendingRequests.
	 */
	String TAG_VOLLEY = "activitylist";
	String SEARCH_TAG = "search_items";

	/**
	 * Looks up the place string on a background thread and hands the result to mapHandler
	 */
	public void searchPlace(String q) {

		// Checks the text field, not q. Both callers pass that field's text, so these are the same
		// string; an empty field gets an error mark and no search.
		if(TextUtils.isEmpty(editTextSearch.getText())) {
			editTextSearch.setError(" ");
			return;
		}
		global.hideKeyboard(activity);
		
		try {
			// Geocoding blocks, so it runs on its own thread and asks for at most one result.
			Thread searchThread = new Thread("SerachThread") {
				@Override
				public void run() {

					Message msg =  Message.obtain();
					
					try {
						
						geocoder = new Geocoder(mContext, Locale.getDefault());
						List<Address> gal = null;
						
						gal = geocoder.getFromLocationName(q, 1); 
						
						if(gal != null && gal.size()>0) {

							// The first Address travels as msg.obj; mapHandler takes a non-null
							// obj as a found place.
							msg.obj = gal.get(0);
							sendToMapHandler(msg);
							
						} else {
							
							// No match and IOException both send a message without an obj, which
							// mapHandler shows as not found.
							sendToMapHandler(Message.obtain(null, MAP_MESSAGE_ID));
							
						}
						
					} catch (IOException e) {
						e.printStackTrace();

						sendToMapHandler(Message.obtain(null, MAP_MESSAGE_ID));
					}
					
				}
			};
			
			searchThread.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}


	}


	/**
	 * Reads the field once, so the null check and the send use the same reference even if
	 * onDestroy clears the field in between.
	 */
	private void sendToMapHandler(Message msg) {
		Handler handler = mapHandler;
		if (handler != null) handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelled Volley requests do not deliver, so no reply reaches this screen's views after
		// it is destroyed.
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
		try {
		    if (global.gps != null) global.gps.stopUsingGPS();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// A geocode that finishes later is then dropped by sendToMapHandler.
		mapHandler = null;
	}

	/**
	 * Returns the text of the first element with the given tag name, or "" when there is none.
	 */
	public String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		return this.getElementValue(n.item(0));
	}

	/**
	 * Returns "" for a null or childless node. When the first child is an element rather than
	 * text, DOM getNodeValue gives null.
	 */
	public final String getElementValue(Node elem) {
		Node kid;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				kid = elem.getFirstChild();
				return kid.getNodeValue();
			}
		}
		return "";
	}

	@Override
	protected void onResume() {
		super.onResume();
	        
		try{
	        // Checked on every resume. When Play services are missing or outdated, the library's
	        // resolution dialog is shown if it can provide one.
	        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
	        if(code != ConnectionResult.SUCCESS) {
	            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(code, this, RQS_GooglePlayServices);
	            if (errorDialog != null) errorDialog.show();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// For Update Location
		 try {
				// GPS Tracker
				if (global.gps != null)
					global.gps.getLocation();
				else
					global.gps = new GPSTracker(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	/**
	 * GPS updates stop here and start again in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();

		try {
		    if (global.gps != null) global.gps.stopUsingGPS();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs after every camera move. Whatever the distance, the camera centre becomes the global
	 * search point.
	 */
	@Override
	public void onCameraIdle() {
		
		Log.v("MAP IDLE", "LAT:"+map.getCameraPosition().target.latitude);
		
		double centerlat = map.getCameraPosition().target.latitude;
		double centerlng = map.getCameraPosition().target.longitude;

		LatLng centerLatLng = new LatLng(centerlat, centerlng);
		
		global.searchlat = String.valueOf(centerlat);
		global.searchlon = String.valueOf(centerlng);
		Location newLocation =new Location("newLocationn");
		newLocation.setLatitude(centerlat);
		newLocation.setLongitude(centerlng);
		// Example: previousLocation is at the last marker and the user pans 2.5 km. Since 2500 >
		// 2000 and a reply has been parsed, the reference point moves to the new centre. Items
		// reload only if isDraggedSearch was already true; otherwise this move just sets it.
		float distInMeter=newLocation.distanceTo(previousLocation);
		if( distInMeter>2000.0f && firstLoaded) {
		previousLocation.setLatitude(centerlat);
		previousLocation.setLongitude(centerlng);
		if(isDraggedSearch) getItems(global.searchlat, global.searchlon);
		else
		isDraggedSearch=true;
		}
}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {

		map = googleMap;
		// Requires the location permission to be granted, since the Maps API throws otherwise. The
		// built-in location button is hidden in favour of btMyLocation.
		map.setMyLocationEnabled(true); // show bluedot
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setAllGesturesEnabled(true);
		map.getUiSettings().setCompassEnabled(true);

		map.setOnCameraIdleListener(this);
		
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {

				// Returning false keeps the default behaviour of centring on the marker and
				// opening its info window. Clearing the flag keeps that camera move from
				// reloading.
				isDraggedSearch = false;
				
				return false;
			}
		});
		
		
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				
				// Only markers added by the latest success reply are in the hash.
				BWclassActivityMarkerItem mapItem = markersHash.get(marker.getId());
				
				global.strWhichActivityId = mapItem.getItemId();
				global.strWhichActivity = mapItem.getActivitytype();
				Intent activityIntent = new Intent(mContext, BWactivityActivity.class);
				startActivity(activityIntent);

			}
		});
		
		// The adapter gets the same hash object, so it sees each rebuild.
		map.setInfoWindowAdapter(new BWactivitiesMap_Adapter(mContext, getLayoutInflater(), markersHash));
		
		// Move to User Location
		try {
		
			// The first camera move goes to the GPS fix when one is available. If global.gps was
			// never created, the exception is caught and the camera stays where it is.
			if(global.gps.canGetLocation()) {
				LatLng location = new LatLng(global.gps.getLatitude(), global.gps.getLongitude());
				CameraPosition camera = new CameraPosition(location, ZOOM_MAP, TILT_MAP, 0);
				CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(camera);
				map.animateCamera(cameraUpdate);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// new Handler that receive messages from the thread
	private Handler mapHandler = new Handler() {
		
		// The Handler was built without a Looper while the activity was being constructed, so it
		// binds to the main thread and can touch views and the map.
		@Override
		public void handleMessage(Message msg) {
			
			if(msg != null && msg.obj != null) {

				Address gAddress = (Address) msg.obj;

				// The geocoded point becomes the search point that getItems and later selections
				// use.
				global.searchlat = String.valueOf(gAddress.getLatitude());
				global.searchlon =String.valueOf(gAddress.getLongitude());
				
				
				LatLng location = new LatLng(gAddress.getLatitude(), gAddress.getLongitude());

				CameraPosition camera = new CameraPosition(location, ZOOM_MAP, TILT_MAP, 0);
				CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(camera);
				map.animateCamera(cameraUpdate);
				
				// With no category selected, the panel expands and its container shakes to prompt
				// a choice. Otherwise the panel collapses and items load around the found place.
				if ( categories.size() == 0 ) {
				
					sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
					LinearLayout layout_container = (LinearLayout) activity.findViewById(R.id.layout_container);
					Animation blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
					layout_container.startAnimation(blinkAnimation);
					
				} else {
			
					sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
					getItems(global.searchlat, global.searchlon);
					
				}
				
			} else {				
				// Shown for a message that carries no Address, whether there was no match or an
				// IOException.
				Toast.makeText(mContext, getString(R.string.activity_map_search_notfound), Toast.LENGTH_SHORT).show();
			}
		}
	};

}
