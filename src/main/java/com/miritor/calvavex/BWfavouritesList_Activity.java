/*
 * Shows the user's favourite places for one category as a list that comes from a server POST.
 * onCreate checks the login, binds the views and the adapter over items, and hooks a tap that
 * opens the place's detail screen. onResume then calls getFavourites. That method cancels any
 * pending request by tag, clears the rows and posts the session, dog, category, language and
 * position. The response listener fills items and refreshes the adapter. onDestroy cancels
 * whatever is still queued under the same tag.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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

/**
 * The user's favourite places of one category. BWfavouritesActivity puts the category code in
 * global.strWhichActivity (e.g. "15", or "3_4_5" for several) and the title in the extra
 * pkg + ".title". The code is kept here because opening a place overwrites the global. The list
 * reloads on every resume, so a favourite removed on the detail screen disappears.
 */
public class BWfavouritesList_Activity extends FragmentActivity {

	Context mContext = this;
	String TAG_VOLLEY = "favourites";
	String category = "";
	ListView listOfItem;
	MyActivityListCell_Adapter adapter;
	private List<BWclassActivityMarkerItem> items = new ArrayList<BWclassActivityMarkerItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_favourites_list_activity);

		// The title bar height below scales with this width, e.g. 1080 * 5 / 32 = 168 px.
		global.wid = getResources().getDisplayMetrics().widthPixels;
		// Returning here leaves adapter null, which is what makes onResume skip the load.
		if (global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
		}
		category = global.strWhichActivity;

		global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);

		LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar);
		titleBar.getLayoutParams().height = global.wid * 5 / 32;
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getIntent().getStringExtra(getPackageName() + ".title"));

		try {
			// The colour resource is "bg_" plus the category with "15_" removed, so "15_3" gives
			// "bg_3" and "15" stays "bg_15". With no such colour, getIdentifier returns 0 and
			// getColor throws, so the background is left as it is.
			int colorId = getResources().getIdentifier("bg_" + category.replace("15_", ""), "color", getPackageName());
			findViewById(R.id.viewBgColor).setBackgroundColor(getResources().getColor(colorId));
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnTouchListener(new TouchOnHighlight(backButton));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		listOfItem = (ListView) findViewById(R.id.listOfItem);
		adapter = new MyActivityListCell_Adapter(mContext, R.layout.bw_myactivity_list_cell, items);
		listOfItem.setAdapter(adapter);
		listOfItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes items directly, since the adapter is built over that same list.
				BWclassActivityMarkerItem item = items.get(position);
				global.strWhichActivityId = item.getItemId();
				global.strWhichActivity = item.getActivitytype();
				startActivity(new Intent(mContext, BWactivityActivity.class));
			}
		});

		// An existing tracker is asked for a fresh location; otherwise the first one is created
		// here. A failure only logs.
		try {
			if (global.gps != null)
				global.gps.getLocation();
			else
				global.gps = new GPSTracker(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter is null only when onCreate stopped at the login check.
		if (adapter != null)
			getFavourites();
	}

	public void getFavourites() {
		String url = global.urlserver + "bwMyFavourites.php";
		// A reload drops any answer still pending, so rows are never added twice.
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
		// Clearing before the request shows an empty list while loading, and it stays empty if the
		// request fails.
		items.clear();
		adapter.notifyDataSetChanged();
		final ProgressBar pbLoading = (ProgressBar) ((Activity) mContext).findViewById(R.id.pbLoading);
		pbLoading.setVisibility(View.VISIBLE);

		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String success = json.getString("success");
					// Only "101" carries rows. Each one needs "id", "category" and "title"; a
					// missing key throws into the catch, and rows added before it stay. Missing
					// optional keys give "", or "0" for rating.
					if (success.equals("101")) {
						JSONArray arr = json.getJSONArray("favourites");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jObj = arr.getJSONObject(i);
							BWclassActivityMarkerItem item = new BWclassActivityMarkerItem();
							item.setItemId(jObj.getString("id"));
							item.setActivitytype(jObj.getString("category"));
							item.setTitle(jObj.getString("title"));
							item.setDistance(jObj.optString("distance"));
							item.setRates(jObj.optString("rating", "0"));
							item.setUrlphotosmall(jObj.optString("imgUrl"));
							items.add(item);
						}
						if (arr.length() == 0)
							Toast.makeText(mContext, getString(R.string.no_results_found), Toast.LENGTH_LONG).show();
					} else {
						// Any other code shows the server's error_message.
						Toast.makeText(mContext, json.getString("error_message"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// These lines run after the try/catch, so any reply, even one that fails to parse,
				// hides the spinner and shows the rows parsed so far.
				pbLoading.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("ERROR", "error => " + error.toString());
				// On a network error the list stays empty and no message is shown.
				pbLoading.setVisibility(View.INVISIBLE);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("myId", global.myId);
				params.put("myToken", global.myToken);
				params.put("api_key", "YOUR_API_KEY");
				params.put("dogid", global.myDog.getDogid());
				params.put("category", category);
				params.put("lang", global.userlanguage);
				params.put("userlat", global.userlat);
				params.put("userlon", global.userlon);
				return params;
			}
		};
		req.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
				global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// With caching off, every resume fetches fresh data.
		req.setShouldCache(false);
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(req, TAG_VOLLEY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by tag keeps a late reply from touching this activity's views after it is
		// destroyed.
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
	}
}
