/*
 * Shows the barks received by the user's dog, loaded from the server when the screen opens, and
 * lets the user answer or close each one. getBarks posts the user's credentials and dog id and
 * refills the barks list behind the list adapter. barkBack and closeBark read the other dog's id
 * from the tapped view's tag and pass it to requestWith with type 3 or 2. requestWith posts that
 * action under a progress HUD and reloads the list on several reply codes. Both requests share one
 * tag, so onDestroy can cancel them together.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.ProgressHUD;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BWbarksActivity extends FragmentActivity {

	void vDebug(String text) { Log.v("BW", text+ "\n");   }  // visible    during debugging (normal)
	void eDebug(String text) { Log.e("BW", text+ "\n");   }  // displayed  during debugging (like an error)

	Activity mActivity = this;
	FragmentManager fm = getSupportFragmentManager();
	Context mContext = this;
	String dogidToSend = "";
	/**
	 * Rows for the list adapter; getBarks replaces the whole content on each successful load.
	 */
	private List<BWdog> barks = new ArrayList<BWdog>();

    ListView listOfBarks;
	MyBarksCell_Adapter barksAdapter;
	RelativeLayout viewPanel, viewPanelBarks;
	LinearLayout viewBarButton;
	Button btnBarks;
	TextView txtTitleActivity;

	/**
	 * TAG_BARKS tags every request from this screen, and activeHUD holds the latest HUD so
	 * onDestroy can close it.
	 */
	String TAG_BTN = "", TAG_BARKS = "barks";
	ProgressHUD activeHUD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_barks_activity);

		global.wid = getResources().getDisplayMetrics().widthPixels;

		global.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);

		LinearLayout title_bar_layout = (LinearLayout) findViewById(R.id.title_bar);
		ViewGroup.LayoutParams lp = title_bar_layout.getLayoutParams();
		lp.height = global.wid * 5/32;

		txtTitleActivity = (TextView) findViewById(R.id.txtTitleActivity);

		viewPanel = (RelativeLayout) findViewById(R.id.viewPanel);
		viewPanelBarks = (RelativeLayout) findViewById(R.id.viewPanelBarks);
		listOfBarks = (ListView) findViewById(R.id.listOfBarks);

		barksAdapter = new MyBarksCell_Adapter(mContext, R.layout.bw_barks_cell, barks);
		listOfBarks.setAdapter(barksAdapter);
		listOfBarks.setDivider(null);

		ImageButton backButton = (ImageButton) findViewById (R.id.backButton);
		backButton.setOnTouchListener(new TouchOnHighlight(backButton));	
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Starts the first load; the list's rows arrive later through the response listener.
		getBarks();
		
		FlurryAgent.logEvent("Barks Received View");
	}

	/**
	 * Loads the full bark list each time, so it also serves as the refresh after requestWith.
	 */
	public void getBarks() {

		String url = global.urlserver+"bwMyPack_barks.php";
		final ProgressBar pbLoading = (ProgressBar)((Activity)mContext).findViewById(R.id.pbLoadingBarks);
		pbLoading.setVisibility(View.VISIBLE);

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,

				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
						// response
						try {
							JSONObject mainObject = new JSONObject(response);
							Log.d("Response", ""+mainObject.toString());
							String success = mainObject.getString("success");

							if(success.equals("101")) {
								
								vDebug("yes");
								
								// The list is cleared only on a 101 reply, so any other reply or a
								// failure keeps the rows already shown.
								barks.clear();
								JSONArray jsonBarks = mainObject.getJSONArray("barks");
								for (int i = 0; i < jsonBarks.length(); i++) {
									BWdog bark = new BWdog();
									JSONObject singleBark = jsonBarks.getJSONObject(i);
									bark.setDogid(singleBark.getString("id"));
									bark.setName(singleBark.getString("name"));
									bark.setImage(singleBark.getString("imgUrl"));

									barks.add(bark);
								}

								// The shared thereBarks flag is cleared only after a successful
								// load.
								global.thereBarks = false;
							} else if (success.equals("400")) {
								String error_message = mainObject.getString("error_message");
								Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
							} else {
								String error_message = mainObject.getString("error_message");
								Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
							}
						}  catch (Exception e) {
							e.printStackTrace();
						}

						// This runs after the catch too, so the spinner hides and the list becomes
						// visible on every reply, even a malformed one.
						pbLoading.setVisibility(View.INVISIBLE);
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(200);
						listOfBarks.setVisibility(View.VISIBLE);
						barksAdapter.notifyDataSetChanged();

					}
				},

				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error) {
						// error
						Log.d("ERROR","error => "+error.toString());
						// On a network error only the spinner hides; the list keeps its previous
						// rows.
						pbLoading.setVisibility(View.INVISIBLE);
					}
				}
				) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String>  params = new HashMap<String, String>();
				params.put("myId", global.myId);
				params.put("myToken", global.myToken);
				params.put("api_key", "YOUR_BARKS_API_KEY");
				params.put("dogid", global.myDog.getDogid());

				return params;
			}

		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// With Volley's cache off, each reload, including the one after a bark action, asks the
		// server again.
		postRequest.setShouldCache(false);

		VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(postRequest, TAG_BARKS);
	}

	/**
	 * Called with the tapped view, whose tag must be set to the other dog's id.
	 */
	public void barkBack(View v) {
		requestWith(v.getTag().toString(), "3");
	}

	public void closeBark(View v) {
		requestWith(v.getTag().toString(), "2");
	}

	/**
	 * Sends one action on another dog's bark and shows a HUD until the reply. dogid is the other
	 * dog, and type is 3 from barkBack or 2 from closeBark.
	 */
	public void requestWith(final String dogid, final String type) {

		String url = global.urlserver + "bwMyPack_barks_request.php";

		final ProgressHUD mProgressHUD = ProgressHUD.show(mContext, "", true, true, null);
		activeHUD = mProgressHUD;

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
						// response
						try {
							JSONObject mainObject = new JSONObject(response);
							String success = mainObject.getString("success");

							if(success.equals("101")) {
								// The 101 reply must carry error_message: getString throws when it
								// is absent, which skips the reload and lands in the catch.
								String error_message = mainObject.getString("error_message");
								getBarks();
								
								// the success HUD dismisses itself after a delay
								if(!type.equals("2")) {
									// Returning skips the dismiss below so the success state stays
									// visible. A type 2 reply falls through and closes the HUD at
									// once.
									successHUD (mProgressHUD);
									return;
								}

							} else if (success.equals("151")) {
									// A 151 reply reloads the list without showing a message.
									getBarks();
								}
							else if (success.equals("400")) {
								String error_message = mainObject.getString("error_message");
								Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
							} else if (success.equals("0")) {
								String error_message = mainObject.getString("error_message");
								Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
								// A 0 reply both shows the message and reloads the list.
								getBarks();
							} else {
								String error_message = mainObject.getString("error_message");
								Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
							}
						}  catch (Exception e) {
							e.printStackTrace();
						}

						// Reached by every reply except a 101 for a type other than 2, and also
						// after a parse failure.
						mProgressHUD.dismiss();
					}
				},

				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error) {
						// error
						Log.d("ERROR","error => "+error.toString());
						mProgressHUD.dismiss();
					}
				}
				) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String>  params = new HashMap<String, String>();

				params.put("myId", global.myId);
				params.put("myToken", global.myToken);
				params.put("api_key", "YOUR_BARKS_REQUEST_API_KEY");
				params.put("dogid", global.myDog.getDogid());
				params.put("other_dogid", dogid);
				params.put("type", type);

				return params;
			}

		};

		// 5 second timeout with no retry, so Volley posts each action at most once.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		postRequest.setShouldCache(false);
		VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(postRequest, TAG_BARKS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolleySingleton.getInstance(this.getApplicationContext()).cancelPendingRequests(TAG_BARKS);
		// Only the last HUD is tracked; closing it avoids a leaked window when the screen ends
		// mid-request.
		if (activeHUD != null) {
			activeHUD.dismiss();
		}
	}

	/**
	 * Switches the HUD to its success look and closes it 1200 ms later through a Handler on the
	 * calling thread.
	 */
	protected void successHUD (final ProgressHUD mProgressHUD) {
		mProgressHUD.setSuccess();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				mProgressHUD.dismiss();
			}
		}, 1200);
	}
}
