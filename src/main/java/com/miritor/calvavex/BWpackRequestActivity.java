/*
 * Shows the pack requests received by the user's dog and lets the user confirm each one or answer
 * not now. onCreate loads the list through getRequest, which posts the credentials and dog id and
 * replaces the shared requests list with the dogs returned. confirmAction and notnowAction take a
 * clicked view whose tag holds the other dog's id. They pass it to requestWith with type "2" or
 * "3", and that call reloads the list after a successful answer. Both kinds of request use one
 * Volley tag, so onDestroy cancels them together and dismisses the last progress HUD shown.
 * onNewIntent records a reorder to the front, which finish uses to bring the task forward again.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class BWpackRequestActivity extends FragmentActivity {

	Activity mActivity = this;
	FragmentManager fm = getSupportFragmentManager();
	Context mContext = this;
	public void vDebug(String strText) { Log.v("BW",strText + "\n"); }
	public void eDebug(String strText) { Log.e("BW",strText + "\n"); }
	/**
	 * Tag shared by list loads and by confirm or not-now requests.
	 */
	String TAG_REQ = "request";
	/**
	 * Latest HUD shown by requestWith, kept so onDestroy can dismiss it.
	 */
	ProgressHUD mActiveHUD;
	
	ListView listOfRequest;
	MyBarksCell_Adapter requestAdapter;
	
	/**
	 * Backing list of requestAdapter; each successful load clears and refills it.
	 */
	private List<BWdog> requests = new ArrayList<BWdog>();
	
	/**
	 * Set when the activity was brought forward with FLAG_ACTIVITY_REORDER_TO_FRONT; finish reads
	 * it.
	 */
	private boolean isRestoredToTop = false;
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			isRestoredToTop = true;
		}
	}

	@Override
	public void finish() {
		super.finish();
		
		// Only when this activity isn't its task's root and was reordered to the front, its task
		// is moved to the front after finishing, flagged as not a user action.
		if(!this.isTaskRoot() && isRestoredToTop) {
			ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			activityManager.moveTaskToFront(this.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bw_packrequest_activity);

		if ( global.myId.equals("") || global.myToken.equals("") ) {
			global.checkLogged(BWpackRequestActivity.this);
			return;
		}
	
		ViewGroup viewGroup = (ViewGroup) this.findViewById(android.R.id.content).getRootView();
		global.setAppFont(viewGroup, global.FONT_MULI, true);
		
		LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
		// Relies on global.wid having been set by another screen, since this activity never sets
		// it.
		title_bar.getLayoutParams().height = global.wid * 5 / 32;
				
		ImageButton mBackButton = (ImageButton)findViewById(R.id.backButton);
		mBackButton.setOnTouchListener(new TouchOnHighlight(mBackButton));
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listOfRequest = (ListView) findViewById(R.id.listOfRequest); 
		requestAdapter = new MyBarksCell_Adapter(mContext, R.layout.bw_packrequest_cell, requests);
		listOfRequest.setAdapter(requestAdapter);
		// A null divider removes the separator lines between cells.
		listOfRequest.setDivider(null);
		
		getRequest();
		
		// Logs an analytics event each time the screen gets past the login check.
		FlurryAgent.logEvent("Pack Request View");
	}
	
	/**
	 * Loads the received requests, showing the progress bar until the response or error arrives; a
	 * successful load also clears the global thereRequest flag.
	 */
	public void getRequest() {
		
		String strUrl = global.urlserver + "bwMyPack_request_received.php";
		
		if ( global.myId.equals("") || global.myToken.equals("") ) {
			global.checkLogged(BWpackRequestActivity.this);
			return;
		}
	
		// Looked up through mContext, which is this activity.
		final ProgressBar pbLoading = (ProgressBar) ((Activity) mContext).findViewById(R.id.pbLoading);
            	pbLoading.setVisibility(View.VISIBLE);

		StringRequest strReq = new StringRequest(Request.Method.POST, 
											strUrl, new Response.Listener<String>() {
	
					@Override
					public void onResponse(String response) {
					try {
	
						JSONObject jObj = new JSONObject(response);
	
						String succ = jObj.getString("success");
							
						if (succ.equals("101")) {
	
							vDebug("yes");
								    
							// Clearing only after a success keeps the old list on screen when a
							// load fails.
							requests.clear();						
							
							JSONArray jArr = jObj.getJSONArray("friends");
							for(int i=0; i<jArr.length(); i++){
						
							    BWdog dog = new BWdog();
							    
								JSONObject friend = jArr.getJSONObject(i);
								dog.setDogid(friend.getString("id"));
								dog.setName(friend.getString("name"));
								dog.setImage(friend.getString("imgUrl"));
								
								requests.add(dog);
							}
							
							global.thereRequest = false;
							
						} 
						else if (succ.equals("400")) {
							
							String message = jObj.getString("error_message");
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						
						}
						else {
							
							String message = jObj.getString("error_message");
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						}
					
					} catch (Exception e) {
						e.printStackTrace();
					}
					
                            pbLoading.setVisibility(View.INVISIBLE);
                            AlphaAnimation fadeIn = new AlphaAnimation( 0.0f , 1.0f );
                            fadeIn.setDuration(200);
                            // The list is made visible after any response, whatever its code.
                            listOfRequest.setVisibility(View.VISIBLE);
					
					requestAdapter.notifyDataSetChanged();
					
				}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
							
						Log.d("ERROR","error => "+error.toString());

                                // On a network error the progress bar hides, but the list's
                                // visibility and contents stay as they were.
                                pbLoading.setVisibility(View.INVISIBLE);
					}
				}
				){
	            @Override
	            protected Map<String, String> getParams() {
	                Map<String, String>  params = new HashMap<String, String>();
					params.put("myId", global.myId);
	            	params.put("myToken", global.myToken);
					params.put("api_key", "YOUR_API_KEY");
	            	params.put("dogid", global.myDog.getDogid());
	                return params;
	            }
	        };
	 
	    // Set retry policy
	        strReq.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT , global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    // Disable caching
		strReq.setShouldCache(false);
        // Adding request to volley request queue
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq,TAG_REQ);
	
	}
	
	public void confirmAction(View v) {
			// Type "2" confirms the request from the dog whose id is in the view's tag.
			requestWith(v.getTag().toString(),"2");
	}
	
	public void notnowAction(View v) {
			// Type "3" sends the not-now answer for the dog in the view's tag.
			requestWith(v.getTag().toString(),"3");
	}
	
	/**
	 * Posts one answer for the given dog, showing a HUD while it runs. Codes 101 and 151 then
	 * reload the request list.
	 */
	public void requestWith(String friendId, final String type) {

		String strUrl = global.urlserver + "bwMyPack_request.php";
		
		if (global.myId.equals("") || global.myToken.equals("")) { 
			global.checkLogged(BWpackRequestActivity.this); 
			return; 
		}

		// The HUD is stored so onDestroy can dismiss it; a later call replaces it, so only the
		// newest is tracked.
		final ProgressHUD mProgressHUD = ProgressHUD.show(mContext,null, true,true, null);
		mActiveHUD = mProgressHUD;
		
		StringRequest strReq = new StringRequest(Request.Method.POST, 
				strUrl, new Response.Listener<String>() {
		
					@Override
					public void onResponse(String response) {
					try {
	
						JSONObject jObj = new JSONObject(response);
	
						String succ = jObj.getString("success");
							
						// On 101 the list is reloaded. A confirm turns the HUD into a success
						// state that dismisses itself after 1.2 seconds and returns before the
						// plain dismiss below, while a not-now answer falls through to that
						// dismiss.
						if (succ.equals("101")) {
							
							String message = jObj.getString("error_message");
							
							getRequest();
	
							// The success HUD dismisses itself after a delay
							if ( type.equals("2") ) {
								successHUD(mProgressHUD, " ");
								return;
							}
							
						} else if ( succ.equals("151") ) {
								
									// Code 151 also reloads the list, with no message shown.
									getRequest();
								
								} else if (succ.equals("400")) {
							
									String message = jObj.getString("error_message");
									Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							
								} else if ( succ.equals("500") ) {
							
									// Code 500 opens the purchase popup instead of an error toast.
									global.popupPurchase(mActivity, fm);
								
								} else {
							
									String message = jObj.getString("error_message");
									Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
								
								}
	
					} catch (Exception e) {
						e.printStackTrace();
					}
	
							mProgressHUD.dismiss();
					
				}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						Log.d("ERROR","error => "+error.toString());
						
						mProgressHUD.dismiss();
					}
				}
				){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String>  params = new HashMap<String, String>();
				
				params.put("myId", global.myId);
				params.put("myToken", global.myToken);
				params.put("api_key", "YOUR_API_KEY");
				params.put("dogid", global.myDog.getDogid());
				params.put("other_dogid", friendId);
				params.put("type", type);
				
				return params;
			}
		};
		
		// Set retry policy
		int socketTimeout = 5000;// 5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Disable caching
        strReq.setShouldCache(false);
		// Adding request to volley request queue
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq,TAG_REQ);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_REQ);
		// Dismisses only the newest HUD; a success HUD still waiting on its 1.2-second delay is
		// dismissed here as well.
		if (mActiveHUD != null) {
			mActiveHUD.dismiss();
		}
	}
	
	/**
	 * Switches the HUD to its success look with the given message and dismisses it 1200 ms later
	 * on the thread that created the Handler, which here is the thread running the response
	 * callback.
	 */
	protected void successHUD(final ProgressHUD progressHUD, String message) {
		progressHUD.setMessage(message);
		progressHUD.setSuccess();
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() { @Override public void run() { progressHUD.dismiss(); } }, 1200);
	}
}
