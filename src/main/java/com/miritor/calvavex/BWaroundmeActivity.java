/*
 * Shows dogs near the user in a paged grid, loaded by POST from the server's around-me endpoint
 * using the location values held in global. onResume resets to page one and calls getAroundMe when
 * GPS is on. Scrolling to the end calls it again for the next page, once more than ten dogs are
 * listed and loadmore is set. getAroundMe appends parsed entries to the dogs list that
 * GridViewAdapter also holds, then refreshes the grid; pag and loadmore carry paging state between
 * requests. GPS tracking stops on pause and destroy, and onDestroy cancels pending requests by
 * tag.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BWaroundmeActivity extends FragmentActivity {
	
	FragmentManager fm = getSupportFragmentManager();
 	/**
 	 * Both alias the activity so anonymous listeners, where this is the listener, can still reach
 	 * it.
 	 */
 	Activity mActivity = this; 
	Context mContext = this; 
	/**
	 * The same list instance is passed to GridViewAdapter, so clearing or adding here and then
	 * calling notifyDataSetChanged is what updates the grid.
	 */
	private List<BWdog> dogs = new ArrayList<BWdog>();
	GridView gridView;
	private GridViewAdapter adapter;
	String TAG_VOLLEY = "aroundme";
	/**
	 * One-based page number sent to the server; it is reset to 1 in onCreate and onResume and
	 * advanced only on a "101" response.
	 */
	int pag;
	/**
	 * Gates scroll-triggered loading: cleared when a request starts, set true when a page comes
	 * back with at least one entry or a later page fails.
	 */
	boolean loadmore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_aroundme_activity);	
		
		global.wid = getResources().getDisplayMetrics().widthPixels;
		
		ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content).getRootView();
		global.setAppFont(rootView, global.FONT_MULI, true);
		
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar);
		ViewGroup.LayoutParams params = titleBar.getLayoutParams();
		// Title bar height is 5/32 of screen width in integer math, e.g. a 1080 px wide screen
		// gives 5400 / 32 = 168.
		params.height = global.wid * 5 / 32;			
		
		 
	 	ImageButton btnBack = (ImageButton) findViewById(R.id.backButton);
	 	btnBack.setOnTouchListener(new TouchOnHighlight(btnBack));
	 	btnBack.setOnClickListener(new View.OnClickListener() {
	 		public void onClick(View v) {			
	 			finish();
	 		}
	 	});
	 	
	 	ImageButton btnFriends = (ImageButton) findViewById(R.id.btSearchFriends);
	 	btnFriends.setOnTouchListener(new TouchOnHighlight(btnFriends));
	 	btnFriends.setOnClickListener(new View.OnClickListener() {
	 		public void onClick(View v) {			
	
	 			Intent intent = new Intent( getApplicationContext(),
	 					BWaroundmeSearchActivity.class );
	 			startActivity( intent );
	 		}
	 	});
	 	
	 	
	 	gridView = (GridView) findViewById(R.id.gridview);
	 	// Stays hidden until the first successful response has been handled.
	 	gridView.setVisibility(View.INVISIBLE);
	 	
        adapter = new GridViewAdapter(this, R.layout.bw_mypack_gridview_item, dogs);
        gridView.setAdapter(adapter);
  	
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
   
            	String packageName = getPackageName();
            	
        		Intent intent = new Intent( mContext, BWdailyBarkOtherProfileActivity.class );
        		// The dog id goes under an extra key prefixed with the package name.
        		intent.putExtra(packageName+".dogid", dogs.get(position).getDogid().toString());
        		
        		startActivity( intent );
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener()  { 

            @Override 
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) { 
            	
            	// True once the last visible row reaches the end, e.g. first visible 8 plus 6
            	// visible >= 14 total.
            	if( firstVisibleItem + visibleItemCount >= totalItemCount ) {     
            		 
            		// onScroll fires repeatedly; getAroundMe clears loadmore first, so only one
            		// request goes out per page. The size check keeps a short first page from
            		// triggering paging.
            		if(loadmore && dogs.size() > 10) {
                		if (!global.gps.isGPSEnabled) {
                			global.gps.showSettingsAlert(mContext);
                		} else {  		
		           	  		getAroundMe();
                		}
            		}
            	} 
            } 
            
            @Override 
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
        }
        );
		
  		// Reuses the shared tracker from global if one exists, otherwise creates it; any exception
  		// is only printed.
  		try{//GET LOCATION
			if(global.gps != null) {
				global.gps.getLocation();
			} else {	
				global.gps = new GPSTracker(this);
			}		
		} catch(Exception ex){
			ex.printStackTrace();
		} 	
  	
		// Starts on page one with scroll loading off until a page comes back.
		pag = 1; 
		loadmore = false;
		
		FlurryAgent.logEvent("Around Me View");
		
	}

	
	/**
	 * Sends one page request with the current pag; the response listener parses entries into dogs
	 * and decides whether scrolling may load more.
	 */
	public void getAroundMe() {
		
		// Cleared before sending so no further page is requested until this one is answered. A
		// failed later page sets it again, so the next scroll asks for that page again.
		loadmore = false;
   		// The list is emptied now and the grid told at once, so no stale dog can be tapped.
   		if( pag ==1) { dogs.clear(); adapter.notifyDataSetChanged(); } 
		
		String url = global.urlserver + "bwAroundMe.php";
		
   		// Looked up on each call and hidden again in both listeners.
   		final ProgressBar pbLoading = (ProgressBar) ((Activity) mContext).findViewById(R.id.pbLoading);   
   		pbLoading.setVisibility(View.VISIBLE);
    	// Request a string response from the provided URL.
 	  	StringRequest strReq =  new StringRequest(	Request.Method.POST, url,
		    new Response.Listener<String>() { 
		        @Override
		        public void onResponse(String response) {
		        	try {
						
						JSONObject js;
						js = new JSONObject(response);
						// "101" carries a page of results; any other code is treated as an error
						// with a message.
						String success = js.getString("success");
						
						
						if(success.equals("101")) {
							vDebug("yes");
							// pag advances before the entries are read, so an empty page still
							// moves it on.
							pag++;
							JSONArray jsFriends = js.getJSONArray("friends");
							
							for (int i = 0; i < jsFriends.length(); i++) {
								BWdog d = new BWdog();
								JSONObject item = jsFriends.getJSONObject(i);
								d.setDogid(item.getString("id"));
								d.setName(item.getString("name")); 
								d.setImage(item.getString("imgUrl"));
								// The server distance is shown with " km" appended.
								d.setDistance(item.getString("distance") + " km");
								
								dogs.add(d);
							}   	
							if(jsFriends.length() == 0) {
								loadmore = false;
							} else {
								loadmore = true;
							}
		        		} else {
		        			// Both the "400" branch and any other code show the server's
		        			// error_message as a long toast.
		        			if(success.equals("400")) {				        			
		        				String error_message = js.getString("error_message");
		        				Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show(); 
			        		} else {	    					
				        		String error_message = js.getString("error_message");
				        		Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show(); 				        
							}
		        		}
					} catch (Exception e) {
						// A parse failure leaves loadmore false, but the steps below still run,
						// hiding the spinner and showing the grid.
						e.printStackTrace();
					}	 			
		        	 	        	
		        	pbLoading.setVisibility(View.INVISIBLE);		        	
		        	gridView.setVisibility(View.VISIBLE);
		        	adapter.notifyDataSetChanged();

		        }
		    }, 
		    new Response.ErrorListener() {
		
		        @Override 
		        public void onErrorResponse(VolleyError error) {
		        	// On a network error the grid is not made visible.
		        	pbLoading.setVisibility(View.INVISIBLE);
		        	// A failed first page leaves loadmore false, so scrolling cannot retry it.
		        	if(pag > 1) loadmore = true;
		        }
		    }
		) {  	 
		    @Override
		    protected Map<String, String> getParams() {
		        // Volley calls this when it builds the request body, taking the session values and
		        // location strings from global and the current pag.
		        Map<String, String>  params = new HashMap<String, String>();
		        	   
		        params.put("myId", global.myId);	
		        params.put("myToken", global.myToken);	
		        params.put("api_key", "YOUR_API_KEY");	 
		        params.put("dogid", global.myDog.getDogid() ); 
		        params.put("userlat", global.userlat ); 
		        params.put("userlon", global.userlon ); 
		        params.put("pag", String.valueOf( pag ) );
		        
		        return params;
		        
		    }
		};
			
		//TRY ONLY ONE TIME
		strReq.setRetryPolicy( new DefaultRetryPolicy( 5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
		// With the retry policy set just above, the request gets one attempt with a 5000 ms
		// timeout. The tag lets onDestroy cancel it if the activity closes first.
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, TAG_VOLLEY);
		
	}
	
    @Override
	protected void onDestroy() {		

		super.onDestroy();
		
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
			     		
		try{//GPS
			if(global.gps != null) {
				// Stops tracking when the activity is destroyed; onResume starts it again through
				// getLocation.
				global.gps.stopUsingGPS();
			}		
		} catch(Exception ex){
			ex.printStackTrace();
		} 
	}

	@Override
	public void onPause(){
   	
	    super.onPause();
	    
    	try{//GPS
			if(global.gps != null) {
				global.gps.stopUsingGPS();
			}		
		} catch(Exception ex){
			ex.printStackTrace();
		} 
	    
	}

	@Override
	protected void onResume() {
		super.onResume();
    	
		try {
			//GET LOCATION
			if(global.gps != null) {
				global.gps.getLocation();
			} else {			
				global.gps = new GPSTracker(this);
			}		 
			// With GPS off, the settings alert is shown and no list is loaded.
			if(!global.gps.isGPSEnabled) {
				global.gps.showSettingsAlert(mContext);
			} else {				
		 		// pag is reset here, so returning to this screen reloads the list from page one.
		 		pag = 1;
		 		getAroundMe();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	 }
	
	

	/**
	 * Empty body, so the debug calls in this class log nothing.
	 */
	void vDebug(String message) {
	}
 
	void eDebug(String message) {
	}
	
	
}
