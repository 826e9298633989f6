/*
 * Shows one subtype of artists as a paged grid loaded by POST from global.urlserver +
 * "activitylistofArtist.php" through Volley. onCreate reads the title and subtype extras, wires
 * three sort buttons and starts the first fetch sorted by distance. A sort tap sets order, clears
 * the list and pending requests, and slides an indicator bar; the end of that slide starts the new
 * fetch. Scrolling to the end fetches the next page while loadmore is set. Each successful
 * response appends items, advances pag and refills the grid through the shared artists list. A GPS
 * tracker held in global is refreshed on create and resume and stopped on pause.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.GPSTracker;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BWartistsCollectionActivity extends FragmentActivity {

	Context mContext = this;
	Activity mActivity = this;

	FragmentManager fm = getSupportFragmentManager();

	/**
	 * The adapter is built over this same list object, so clearing or adding here followed by
	 * notifyDataSetChanged changes what the grid shows.
	 */
	private List<BWclassActivityMarkerItem> artists = new ArrayList<BWclassActivityMarkerItem>();
	private GridViewItemAdapter adapter;
	GridView gridView;
	/**
	 * X offset where the indicator bar was last sent; it is the start point of the next slide.
	 */
	float positionOfView;
	/**
	 * Next page number to request. It starts at 1, resets to 1 in resetData, and rises by one on
	 * each "101" response.
	 */
	int pag;
	/**
	 * Gates the scroll-triggered fetch. It is cleared when such a fetch starts and in resetData,
	 * and set again only when a response returns at least one item.
	 */
	boolean loadmore;
	String subtype;
	/**
	 * Sort key sent to the server: "name", "rate" or "distance".
	 */
	String order;

	String TAG_VOLLEY = "artist";

	void vDebug(String strTMP) {
		Log.v("BW", strTMP + "\n");
	}

	void eDebug(String strTMP) {
		Log.e("BW", strTMP + "\n");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_artists_collection_activity);

		Intent i = getIntent();
		final String pkg = getPackageName();
		String strtitle = i.getStringExtra(pkg + ".title");
		subtype = i.getStringExtra(pkg + ".subtype");
		TextView txt = (TextView) findViewById(R.id.txtTitle);
		txt.setText(strtitle);

		global.wid = getResources().getDisplayMetrics().widthPixels;
		global.setAppFont((ViewGroup) this.findViewById(android.R.id.content)
				.getRootView(), global.FONT_MULI, true);

		((LinearLayout) findViewById(R.id.title_bar)).getLayoutParams().height = global.wid * 5 / 32;

		final ImageButton btBack = (ImageButton) findViewById(R.id.backButton);
		btBack.setOnTouchListener(new TouchOnHighlight(btBack));
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		final View viewBGbar = (View) findViewById(R.id.viewBGbar);
		// The indicator bar is a third of the screen width; for 1080 px that is 360 px.
		viewBGbar.getLayoutParams().width = global.wid / 3;

		positionOfView = 0;
		final Button btnAbc = (Button) findViewById(R.id.btnAbc);
		btnAbc.setOnTouchListener(new TouchOnHighlight(btnAbc));
		btnAbc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				order = "name";
                // Clearing and cancelling first means the fetch started at the end of the slide,
                // about 300 ms later, begins on page 1 with the new order. An older response then
                // has no pending request to deliver.
                resetData();
				moveViewToView(viewBGbar, btnAbc);
			}
		});

		final Button btnPopular = (Button) findViewById(R.id.btnPopular);
		btnPopular.setOnTouchListener(new TouchOnHighlight(btnPopular));
		btnPopular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				order = "rate";
                resetData();
				moveViewToView(viewBGbar, btnPopular);
			}
		});

		final Button btnNear = (Button) findViewById(R.id.btnNear);
		btnNear.setOnTouchListener(new TouchOnHighlight(btnNear));
		btnNear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				order = "distance";
                resetData();
				moveViewToView(viewBGbar, btnNear);
			}
		});

		gridView = (GridView) findViewById(R.id.gridview);
		// Hidden until the first response arrives, which fades the grid in.
		gridView.setVisibility(View.INVISIBLE);

		// Set custom adapter (GridViewItemAdapter) to gridview
		adapter = new GridViewItemAdapter(mContext,
				R.layout.bw_mypack_gridview_item, artists);
		adapter.setImageResource(R.drawable.artist_icon);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					final View view, int position, long id) {
				// The position indexes artists directly because the adapter shows this list.
				BWclassActivityMarkerItem item = artists.get(position);
				vDebug("DOGID: " + item.getItemId());
				Intent i = new Intent(mContext, BWactivityActivity.class);
				// The item id is handed to BWactivityActivity through global.strWhichActivityId,
				// not an Intent extra, so it must be set before startActivity.
				global.strWhichActivityId = item.getItemId();
				startActivity(i);
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Load the next page once the end of the grid is reached
				if ((firstVisibleItem + visibleItemCount >= totalItemCount)
						&& loadmore && artists.size() > 20)

				{
					getArtists();
					// Cleared right after the call so later scroll events do not queue the same
					// page again before the response arrives.
					loadmore = false;
				}

			}
		});
		// Get Current Location
		try {
			// Reuses the shared tracker if one exists, otherwise creates it. Any exception is only
			// printed, so the screen still loads with whatever global.userlat and global.userlon
			// hold.
			if (global.gps != null)
				global.gps.getLocation();
			else
				global.gps = new GPSTracker(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		order = "distance";
		pag = 1;
		loadmore = false;
		// The first fetch is started directly, without the slide animation; positionOfView is 0 to
		// match the bar's start.
		getArtists();
	}

	/**
	 * Slides fromView along x from positionOfView to toView's left edge, relative to fromView's
	 * layout position. Example: the bar at 0 and a button at left 360 gives 0 to 360, then
	 * positionOfView becomes 360. A later tap on a button at 0 slides from 360 back to 0.
	 * setFillAfter keeps the bar at the end point, since the animation does not move the view's
	 * layout.
	 */
	public void moveViewToView(View fromView, View toView) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				positionOfView, toView.getLeft(), 0, 0);
		translateAnimation.setRepeatMode(0);
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Every call to this method therefore triggers a fetch once the slide ends.
				getArtists();
			}
		});
		// Updated before the animation starts so the next slide begins where this one ends.
		positionOfView = toView.getLeft();
		fromView.startAnimation(translateAnimation);
	}

	public void resetData() {
        artists.clear();
        adapter.notifyDataSetChanged();
        loadmore = false;
		pag = 1;
		// Uses the same tag getArtists queues under.
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
	}

	public void getArtists() {

		String url = global.urlserver + "activitylistofArtist.php";

		// A first-page fetch empties the list itself, so repeating page 1 never duplicates items.
		if (pag == 1)
			artists.clear();

		// The progress bar is hidden again in both the response and the error listener.
		final ProgressBar pbLoading = (ProgressBar) ((Activity) mContext)
				.findViewById(R.id.pbLoading);
		pbLoading.setVisibility(View.VISIBLE);

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							JSONObject jsonRootObject = new JSONObject(response);
							Log.e("Artist Collection Response", jsonRootObject.toString());
							String resp = jsonRootObject.getString("success");
							// Only "101" counts as success. "400" and any other code show the
							// server's error_message in a toast and leave pag and loadmore
							// unchanged.
							if (resp.equals("101")) {
								vDebug("yes");
								pag += 1;
								JSONArray jsonArray = jsonRootObject.getJSONArray("artists");
								for (int i = 0; i < jsonArray.length(); i++){
									BWclassActivityMarkerItem artist = new BWclassActivityMarkerItem();
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									artist.setItemId(jsonObject.getString("id"));
									artist.setTitle(jsonObject.getString("name"));
									artist.setUrlphotosmall(jsonObject
											.getString("imgUrl"));
									// The server value gets a unit suffix, so "3.2" is shown as
									// "3.2 km".
									artist.setDistance(jsonObject.getString("distance")+" km");
									artist.setPremium("false");
									artists.add(artist);
								}
								// An empty page leaves loadmore false, which ends scroll paging
								// until the next reset and fetch.
								if (jsonArray.length() > 0) loadmore = true;
							} else if(resp.equals("400")){
								final String result_msg = jsonRootObject
										.getString("error_message");
								Toast.makeText(mContext, result_msg, Toast.LENGTH_LONG)
										.show();
							} else {
								final String result_msg = jsonRootObject
										.getString("error_message");
								Toast.makeText(mContext, result_msg, Toast.LENGTH_LONG)
										.show();
							}
						} catch (Exception e) {
							// Missing keys or bad JSON end up here. Items added before the failure
							// stay in the list, and the lines below still run.
							e.printStackTrace();
						}
						pbLoading.setVisibility(View.INVISIBLE);
						// Fade in
						Animation fadeIn = AnimationUtils.loadAnimation(
								mContext, R.anim.fade_in);
						gridView.startAnimation(fadeIn);
						gridView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the progress bar is hidden. loadmore stays false, so
				// scrolling does not retry; a sort tap fetches again.
				Log.d("ERROR", "error => " + error.toString());
				pbLoading.setVisibility(View.INVISIBLE);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();

				// Credentials are added only for a logged-in user; the other five parameters are
				// always sent.
				if (global.isLogin) {
					params.put("user_id", global.myId);
					params.put("myToken", global.myToken);
				}

				params.put("order", order);
				params.put("subtype", subtype);
				params.put("userlat", global.userlat);
				params.put("userlon", global.userlon);
				params.put("pag", String.valueOf(pag));

				return params;
			}
		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
				global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );

		// Caching is off so every page and sort order is fetched from the server.
		postRequest.setShouldCache(false);

		// Add the request to the RequestQueue.
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest, TAG_VOLLEY);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops requests still tagged for this screen so their listeners do not touch views after
		// the activity is destroyed.
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Stops the shared tracker while the screen is in the background. onResume below
			// restarts it, so on first start getLocation runs in both onCreate and onResume.
			if (global.gps != null)
				global.gps.stopUsingGPS();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Get Current Location
			if (global.gps != null)
				global.gps.getLocation();
			else
				global.gps = new GPSTracker(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
