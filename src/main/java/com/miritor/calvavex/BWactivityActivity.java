/*
 * Loads one place's detail with a single POST when the screen is created, and fills a header view
 * that sits above the review list. The place id and category are taken from the shared globals at
 * creation. fillDetail may replace the category with the server's and then recolours the screen.
 * Header buttons start the promotions screen, toggle the favourite through a second POST, start a
 * check-in, or slide in one of two hidden panels, and Back closes an open panel before it leaves.
 * Both requests carry one Volley tag, which onDestroy cancels.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.miritor.utility.Checkin;
import com.miritor.utility.GPSTracker;
import com.miritor.utility.NetworkSquareImageView;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail of one place or service provider. Callers set global.strWhichActivityId (and usually
 * global.strWhichActivity, the category) before starting it; the id is copied here at once because
 * later screens overwrite the globals. Shows the place with its reviews, and opens its promotions,
 * services panel, adopt-me grid, favourite toggle and check-in (areas only, category "15").
 */
public class BWactivityActivity extends FragmentActivity {

	Activity mActivity = this;
	Context mContext = this;
	/**
	 * Handed to global.canAccess, to Checkin and to the services fragment transaction.
	 */
	FragmentManager fm = getSupportFragmentManager();

	/**
	 * Shared by the detail and favourite requests, so the single cancel in onDestroy covers both.
	 */
	String TAG_VOLLEY = "activityDetail";

	/**
	 * Sent as activity_id by baseParams on every request, and written back to the globals before
	 * promotions opens.
	 */
	String activityId = "";
	/**
	 * Starts as global.strWhichActivity and is replaced by any non-empty category from the server.
	 * It picks the background colour and the default photo, and check-in shows only when it is
	 * exactly "15".
	 */
	String category = "";
	/**
	 * Raw text from the server: callPlace strips its spaces before dialling, and a blank value
	 * hides the call button.
	 */
	String phone = "";
	/**
	 * Last state confirmed by the server; it sets the button label and tells the toggle which
	 * endpoint to call.
	 */
	boolean isFavourite = false;
	/**
	 * Set on the first services click so the fragment is built once; later clicks only slide the
	 * existing panel in.
	 */
	boolean servicesAdded = false;

	/**
	 * The services fragment receives this same object, not a copy, and fillDetail fills it in
	 * place.
	 */
	BWclassActivityItem activityItem = new BWclassActivityItem();
	/**
	 * Owned jointly with reviewAdapter: fillDetail clears and refills this list in place and then
	 * notifies, so the adapter never needs a new list.
	 */
	private List<BWclassActivityItem.ItemReviews> reviews = new ArrayList<BWclassActivityItem.ItemReviews>();
	/**
	 * Shared with adoptMeAdapter in the same way as reviews.
	 */
	private List<BWclassActivityItem.ItemAdoptMe> adoptMe = new ArrayList<BWclassActivityItem.ItemAdoptMe>();

	ReviewCell_Adapter reviewAdapter;
	GridAdoptMeAdapter adoptMeAdapter;
	ImageLoader mImageLoader;

	View header;
	TextView txtTitle;
	RelativeLayout viewPanelServices;
	RelativeLayout viewPanelAdoptMe;
	Button btnFavourite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_activity_activity);

		global.wid = getResources().getDisplayMetrics().widthPixels;
		activityId = global.strWhichActivityId;
		category = global.strWhichActivity;
		mImageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();

		global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);

		LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar);
		// Title bar height is 5/32 of the screen width, in integer pixels: a width of 1080 gives
		// 1080 * 5 / 32 = 168.
		titleBar.getLayoutParams().height = global.wid * 5 / 32;
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		// Colours with the starting category; fillDetail calls this again if the server sends a
		// different one.
		setBgColor();

		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnTouchListener(new TouchOnHighlight(backButton));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		viewPanelServices = (RelativeLayout) findViewById(R.id.viewPanelServices);
		// Both panels start hidden, and onBackPressed uses their visibility to know whether one is
		// open.
		viewPanelServices.setVisibility(View.INVISIBLE);
		viewPanelAdoptMe = (RelativeLayout) findViewById(R.id.viewPanelAdoptMe);
		viewPanelAdoptMe.setVisibility(View.INVISIBLE);
		GridView gridAdoptMe = (GridView) findViewById(R.id.gridAdoptMe);
		adoptMeAdapter = new GridAdoptMeAdapter(mContext, R.layout.bw_adoptme_cell, adoptMe);
		gridAdoptMe.setAdapter(adoptMeAdapter);

		// The place's details are the header of the reviews list, so they scroll together.
		ListView listOfReviews = (ListView) findViewById(R.id.listOfReviews);
		// Inflated with the list as parent but not attached, so it gets the list's layout params;
		// addHeaderView attaches it.
		header = getLayoutInflater().inflate(R.layout.bw_activity_header, listOfReviews, false);
		// The header is not yet in the content tree when the font was applied above, so it needs
		// its own call.
		global.setAppFont((ViewGroup) header, global.FONT_MULI, true);
		// Added as not selectable, so taps on the header are not reported as list item clicks.
		listOfReviews.addHeaderView(header, null, false);
		reviewAdapter = new ReviewCell_Adapter(mContext, R.layout.bw_review_cell, reviews);
		listOfReviews.setAdapter(reviewAdapter);
		// Stays hidden until fillDetail fades it in; after a failed or refused load it remains
		// hidden.
		header.setVisibility(View.INVISIBLE);

		Button btnCall = (Button) header.findViewById(R.id.btnCall);
		btnCall.setOnTouchListener(new TouchOnHighlight(btnCall));
		btnCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callPlace();
			}
		});

		Button btnPromotions = (Button) header.findViewById(R.id.btnPromotions);
		btnPromotions.setOnTouchListener(new TouchOnHighlight(btnPromotions));
		btnPromotions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The promotions screen reads the place from the globals.
				global.strWhichActivityId = activityId;
				global.strWhichActivity = category;
				startActivity(new Intent(mContext, BWpromotionsSingleActivity.class));
			}
		});

		btnFavourite = (Button) header.findViewById(R.id.btnFavourite);
		btnFavourite.setOnTouchListener(new TouchOnHighlight(btnFavourite));
		btnFavourite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The toggle runs only when global.canAccess returns true. It asks for the
				// opposite state, and isFavourite changes only once the server confirms.
				if (global.canAccess(mContext, mActivity, fm))
					setFavourite(!isFavourite);
			}
		});

		Button btnCheckin = (Button) header.findViewById(R.id.btnActivityCheckin);
		btnCheckin.setOnTouchListener(new TouchOnHighlight(btnCheckin));
		btnCheckin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes the place id and the title from the loaded detail.
				if (global.canAccess(mContext, mActivity, fm))
					Checkin.findCheckinWithId(activityId, activityItem.getTitle(), mContext, mActivity, fm);
			}
		});

		Button btnServices = (Button) header.findViewById(R.id.btnServices);
		btnServices.setOnTouchListener(new TouchOnHighlight(btnServices));
		btnServices.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!servicesAdded) {
					servicesAdded = true;
					// commitAllowingStateLoss lets the transaction run even after the activity
					// state has been saved.
					fm.beginTransaction().replace(R.id.viewPanelServices,
							new BWservicePanelWS(mContext, activityItem, fm)).commitAllowingStateLoss();
				}
				openPanel(viewPanelServices);
			}
		});

		Button btnAdoptMe = (Button) header.findViewById(R.id.btnAdoptMe);
		btnAdoptMe.setOnTouchListener(new TouchOnHighlight(btnAdoptMe));
		btnAdoptMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openPanel(viewPanelAdoptMe);
			}
		});

		// Refreshes or creates the shared location tracker. A failure here is only logged, so the
		// detail still loads and sends global.userlat and userlon as they stand.
		try {
			if (global.gps != null)
				global.gps.getLocation();
			else
				global.gps = new GPSTracker(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Started last, after every view the response fills has been found and wired.
		getActivityDetail();
	}

	@Override
	public void onBackPressed() {
		// An open panel closes first, then the screen.
		if (viewPanelServices.getVisibility() == View.VISIBLE)
			closePanel(viewPanelServices);
		else if (viewPanelAdoptMe.getVisibility() == View.VISIBLE)
			closePanel(viewPanelAdoptMe);
		else
			finish();
	}

	/**
	 * Starts the slide-up animation and makes the panel visible in the same call.
	 */
	private void openPanel(View panel) {
		Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.push_in_from_bottom);
		panel.startAnimation(slide);
		panel.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts the slide-down and hides the panel; INVISIBLE keeps its space in the layout, so the
	 * open check in onBackPressed stays simple.
	 */
	private void closePanel(View panel) {
		Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.push_out_to_bottom);
		panel.startAnimation(slide);
		panel.setVisibility(View.INVISIBLE);
	}

	private void setBgColor() {
		// Colour "bg_" + category without the "15_" prefix, as the promotions screen does; none
		// found leaves the layout's own colour.
		try {
			// Category "15_3" looks up "bg_3", while "15" looks up "bg_15". An unknown name gives
			// id 0, which getColor rejects with an exception that is caught below.
			int colorId = getResources().getIdentifier("bg_" + category.replace("15_", ""), "color", getPackageName());
			findViewById(R.id.viewBgColor).setBackgroundColor(getResources().getColor(colorId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callPlace() {
		// "040 123 45" becomes "04012345". The dialog shows it, and a call starts only from the
		// positive button.
		final String number = phone.replace(" ", "");
		new AlertDialog.Builder(mContext).setTitle("").setMessage(number)
				.setPositiveButton(R.string.btn_call, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// ACTION_CALL dials straight away; a missing call permission or no
							// handler throws, and that is caught and only logged.
							startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + number)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(R.string.btn_close, null).create().show();
	}

	private void showRates(int rates) {
		// The first `rates` paws turn green: 3 gives three green and two white, 0 or less gives
		// all white, and 6 or more gives all green.
		int[] ids = {R.id.imageDetailRate1, R.id.imageDetailRate2, R.id.imageDetailRate3, R.id.imageDetailRate4, R.id.imageDetailRate5};
		for (int i = 0; i < ids.length; i++) {
			((ImageView) header.findViewById(ids[i])).setImageResource(rates > i ? R.drawable.pawsmallgreen : R.drawable.pawsmallwhite);
		}
	}

	private void showFavourite() {
		// Label shows the action the next tap will take.
		btnFavourite.setText(isFavourite ? R.string.fav_remove : R.string.fav_add);
	}

	/**
	 * Fields sent by both requests, plus the dog id only when a current dog is loaded. A new map
	 * is built on each call, so the detail request can add keys without affecting the favourite
	 * request.
	 */
	private Map<String, String> baseParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("myId", global.myId);
		params.put("myToken", global.myToken);
		params.put("api_key", "YOUR_API_KEY");
		if (global.myDog != null)
			params.put("dogid", global.myDog.getDogid());
		params.put("activity_id", activityId);
		return params;
	}

	/**
	 * Success code "101" fills the screen, and any other code shows the server's error_message. An
	 * unparseable reply or a missing key shows the generic toast instead. The spinner is hidden on
	 * every path.
	 */
	public void getActivityDetail() {
		String url = global.urlserver + "bwActivityDetail.php";
		final ProgressBar pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		pbLoading.setVisibility(View.VISIBLE);

		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String success = json.getString("success");
					if (success.equals("101")) {
						fillDetail(json);
					} else {
						Toast.makeText(mContext, json.getString("error_message"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "The details could not be loaded.", Toast.LENGTH_LONG).show();
				}
				// Reached after success, refusal and parse failure alike.
				pbLoading.setVisibility(View.INVISIBLE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure is only logged; the header stays hidden and no message is
				// shown.
				Log.d("ERROR", "error => " + error.toString());
				pbLoading.setVisibility(View.INVISIBLE);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = baseParams();
				params.put("lang", global.userlanguage);
				params.put("userlat", global.userlat);
				params.put("userlon", global.userlon);
				return params;
			}
		};
		req.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
				global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Not cached, so each opening fetches the current state, including the favourite flag.
		req.setShouldCache(false);
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(req, TAG_VOLLEY);
	}

	private void fillDetail(JSONObject json) throws Exception {
		activityItem.setTitle(json.getString("title"));
		// optString returns "" for a missing key, so an absent category keeps the one taken from
		// the globals.
		if (!json.optString("category").equals("")) {
			category = json.optString("category");
			setBgColor();
		}
		phone = json.optString("phone");
		// Only the exact text "true" (or a JSON true) counts; a missing key gives false.
		isFavourite = json.optString("favourite").equals("true");

		txtTitle.setText(activityItem.getTitle());
		((TextView) header.findViewById(R.id.txtActivityTitle)).setText(activityItem.getTitle());
		((TextView) header.findViewById(R.id.txtAddress)).setText(json.optString("address"));
		((TextView) header.findViewById(R.id.txtDistance)).setText(json.optString("distance"));
		((TextView) header.findViewById(R.id.txtDescription)).setText(json.optString("description"));
		Button btnCall = (Button) header.findViewById(R.id.btnCall);
		btnCall.setText(phone);
		// trim makes a phone of only spaces count as empty, which hides the button.
		btnCall.setVisibility(phone.trim().equals("") ? View.GONE : View.VISIBLE);
		// A missing rating gives 0, so every paw shows white.
		showRates(json.optInt("rating", 0));
		showFavourite();
		// Only the exact category "15" shows check-in, so "15_3" hides it.
		header.findViewById(R.id.btnActivityCheckin).setVisibility(category.equals("15") ? View.VISIBLE : View.GONE);

		NetworkSquareImageView mainPhoto = (NetworkSquareImageView) header.findViewById(R.id.mainPhoto);
		// Default image is looked up by the full category name and shown while the photo loads.
		mainPhoto.setDefaultImageResId(getResources().getIdentifier("icon_default_" + category, "drawable", getPackageName()));
		mainPhoto.setImageUrl(json.optString("imgUrl"), mImageLoader);

		// Cleared first so a repeated load does not duplicate services.
		activityItem.services.arrblock.clear();
		JSONArray services = json.optJSONArray("services");
		// The null test in the loop condition makes a missing array mean no services.
		for (int i = 0; services != null && i < services.length(); i++)
			activityItem.services.arrblock.add(services.getString(i));
		JSONObject area = json.optJSONObject("area_covered");
		// Without area_covered the previous values stay, which start as "".
		if (area != null) {
			activityItem.areaCovered.setLat(area.optString("lat"));
			activityItem.areaCovered.setLon(area.optString("lon"));
			activityItem.areaCovered.setRadius(area.optString("radius"));
		}
		// Visible with at least one service or a non-empty area latitude: no services but lat
		// "41.9" still shows the button.
		boolean hasServices = activityItem.services.arrblock.size() > 0 || !activityItem.areaCovered.getLat().equals("");
		header.findViewById(R.id.btnServices).setVisibility(hasServices ? View.VISIBLE : View.GONE);

		adoptMe.clear();
		JSONArray adopt = json.optJSONArray("adoptme");
		for (int i = 0; adopt != null && i < adopt.length(); i++) {
			JSONObject a = adopt.getJSONObject(i);
			BWclassActivityItem.ItemAdoptMe dog = new BWclassActivityItem.ItemAdoptMe();
			// getString throws when name is missing, which aborts fillDetail; onResponse then
			// shows the generic toast and the header stays hidden.
			dog.setName(a.getString("name"));
			dog.setGender(a.optString("gender"));
			dog.setUrlThumb(a.optString("imgUrl"));
			adoptMe.add(dog);
		}
		adoptMeAdapter.notifyDataSetChanged();
		header.findViewById(R.id.btnAdoptMe).setVisibility(adoptMe.size() > 0 ? View.VISIBLE : View.GONE);

		reviews.clear();
		JSONArray revs = json.optJSONArray("reviews");
		for (int i = 0; revs != null && i < revs.length(); i++) {
			JSONObject r = revs.getJSONObject(i);
			BWclassActivityItem.ItemReviews rev = new BWclassActivityItem.ItemReviews();
			// dogid and name are required in the same way; the other review fields fall back to ""
			// or 0.
			rev.setItemId(r.getString("dogid"));
			rev.setName(r.getString("name"));
			rev.setUrlPhoto(r.optString("imgUrl"));
			rev.setText(r.optString("text"));
			rev.setRates(String.valueOf(r.optInt("rating", 0)));
			reviews.add(rev);
		}
		reviewAdapter.notifyDataSetChanged();
		((TextView) header.findViewById(R.id.txtReviews)).setText(getString(R.string.activity_reviews, reviews.size()));

		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		header.startAnimation(anim);
		// Last step: the header appears only after every part is filled.
		header.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds the place to the user's favourites (bwMyFavourites_manage.php) or removes it
	 * (bwMyFavourites_delete.php); the button changes only when the server answers "101".
	 */
	public void setFavourite(final boolean add) {
		String url = global.urlserver + (add ? "bwMyFavourites_manage.php" : "bwMyFavourites_delete.php");
		// Disabled until the reply arrives, so a second tap cannot start another request while one
		// is pending.
		btnFavourite.setEnabled(false);
		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.getString("success").equals("101")) {
						isFavourite = add;
						showFavourite();
					} else {
						Toast.makeText(mContext, json.getString("error_message"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Re-enabled after success, refusal and parse failure; the error listener does the
				// same for network failures.
				btnFavourite.setEnabled(true);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("ERROR", "error => " + error.toString());
				btnFavourite.setEnabled(true);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Same fields as the detail request, without language and position.
				return baseParams();
			}
		};
		req.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
				global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(req, TAG_VOLLEY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending detail or favourite request, so its callback does not touch this
		// finished screen.
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
	}
}
