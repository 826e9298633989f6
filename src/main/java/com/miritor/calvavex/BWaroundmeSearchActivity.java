/*
 * Searches other dogs by name, breed and city, showing matches in a paged grid whose header holds
 * the three fields and the search button. The button reads the fields, ignores a search with all
 * three empty, resets to page one and calls searchFriend. Scrolling to the end calls it again for
 * the next page once more than ten results are listed and loadmore is set. searchFriend posts the
 * fields with session values from global, appends parsed results to the dogs list that
 * GridViewAdapter also holds, and refreshes the grid. A non-cancelable progress dialog blocks
 * input while a request runs, and onDestroy cancels pending requests by tag.
 */
package com.miritor.calvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.GridViewWithHeaderAndFooter;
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

public class BWaroundmeSearchActivity extends FragmentActivity {
	
	FragmentManager fm = getSupportFragmentManager();
	/**
	 * The adapter holds this same list, so changes here show after notifyDataSetChanged.
	 */
	private List<BWdog> dogs = new ArrayList<BWdog>();
	Context mContext = this; 
	private GridViewAdapter adapter;	
	GridViewWithHeaderAndFooter gridView;
	
	/**
	 * Set true after a non-empty page or a failed later page; the scroll listener clears it before
	 * asking for the next page.
	 */
	boolean loadmore;
	/**
	 * One-based page sent to the server; reset to 1 by the search button and advanced after each
	 * parsed "101" page.
	 */
	int pag;
	String TAG_VOLLEY = "searchmypack";
	private EditText editName;
	private EditText editBreed; 
	private EditText editCity;
	/**
	 * Written by the search button and again by searchFriend, then read by getParams when the
	 * request is sent.
	 */
	String name;
	String breed;
	String city; 
	
	/**
	 * Logs at verbose level under the "BW" tag.
	 */
	void vDebug(String message) {
		 Log.v( "BW", message + "\n" );
	}
 
	void eDebug(String message) {
		 Log.e( "BW", message + "\n" );
	}
	
 
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_aroundme_search_activity);	
		
		global.wid = getResources().getDisplayMetrics().widthPixels;
		
		ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content).getRootView();
		global.setAppFont(rootView,global.FONT_MULI, true);
	
		 
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar);
		ViewGroup.LayoutParams params = titleBar.getLayoutParams();
		// Title height is 5/32 of screen width, e.g. 1080 px gives 168.
		params.height = global.wid * 5 / 32;			
	
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerview = inflater.inflate(R.layout.bw_aroundme_search_header,null);

		// Field rows are 4.6/32 of the width, e.g. 1080 px gives 155.25, cast to 155 below.
		double optimalheight = global.wid * 4.6 / 32;
		
		LinearLayout aroundmenamelayout = (LinearLayout) headerview.findViewById(R.id.viewName);
		
		ViewGroup.LayoutParams aroundmenamelayoutParams = aroundmenamelayout.getLayoutParams();
		// Width is 26/32 of the screen in integer math, e.g. 1080 * 26 / 32 = 877.
		aroundmenamelayoutParams.width = global.wid * 26 / 32;
		aroundmenamelayoutParams.height = (int) optimalheight;		
 

		LinearLayout aroundmebreedlayout = (LinearLayout) headerview.findViewById(R.id.viewBreed);
		
		ViewGroup.LayoutParams aroundmebreedlayoutParams = aroundmebreedlayout.getLayoutParams();
		aroundmebreedlayoutParams.width = global.wid * 26 / 32;
		aroundmebreedlayoutParams.height = (int) optimalheight;		
 
		LinearLayout aroundmecitylayout = (LinearLayout) headerview.findViewById(R.id.viewCity);
		
		ViewGroup.LayoutParams aroundmecitylayoutParams = aroundmecitylayout.getLayoutParams();
		aroundmecitylayoutParams.width = global.wid * 26 / 32;
		aroundmecitylayoutParams.height = (int) optimalheight;		
	 
		
		editName = (EditText) headerview.findViewById(R.id.editName);
		editBreed = (EditText) headerview.findViewById(R.id.editBreed);
		editCity = (EditText) headerview.findViewById(R.id.editCity);
 
		// The cursor starts in the name field.
		editName.requestFocus(); 
		
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);		
		gridView.addHeaderView(headerview);
		
		adapter = new GridViewAdapter(this, R.layout.bw_mypack_gridview_item, dogs);
		
		gridView.setAdapter(adapter);

		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	vDebug("DOGID: " + dogs.get(position).getDogid().toString() );
		    	String packageName = getPackageName();
		    	
		    		Intent intent = new Intent( mContext, BWdailyBarkOtherProfileActivity.class );
		    		intent.putExtra(packageName+".dogid", dogs.get(position).getDogid().toString());
			   		
		    		startActivity( intent );
			}
			
		});
    
 
		gridView.setOnScrollListener(new AbsListView.OnScrollListener()  { 

	        @Override 
	        public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) { 
	        	
	        	if( firstVisibleItem + visibleItemCount >= totalItemCount ) {     
	        		 
	        		if(loadmore && dogs.size() > 10) {
	        			// searchFriend does not clear loadmore itself, so this line is what stops
	        			// repeated onScroll calls from sending duplicate page requests.
	        			loadmore = false;
                		searchFriend();
	        		}
	        	} 
	        } 
	        
	        @Override 
	        public void onScrollStateChanged(AbsListView view, int scrollState) { }
	    }
		);
		
	 	ImageButton btnBack = (ImageButton) findViewById(R.id.backButton);
	 	btnBack.setOnTouchListener(new TouchOnHighlight(btnBack));
	 	btnBack.setOnClickListener(new View.OnClickListener() {
	 		public void onClick(View v) {			
	 			finish();
	 		}
	 	});
	 		
 
		//SECTION CONTROLS HANDLER
	 	Button btnSearch = (Button) headerview.findViewById(R.id.btnSearch);		
	 	ViewGroup.LayoutParams btnSearchParams = btnSearch.getLayoutParams();
	 	btnSearchParams.width = global.wid * 26 / 32;
		// Button height is 3.5/32 of width, e.g. 1080 px gives 118.125, truncated to 118.
		btnSearchParams.height = (int) (global.wid * 3.5 / 32);
 		
		btnSearch.setOnTouchListener(new TouchOnHighlight(btnSearch));
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vDebug("search");
				
				name = editName.getText().toString();
				breed = editBreed.getText().toString();
				city = editCity.getText().toString();
				
				if(name == null || breed == null || city == null) { return; }
				// A search runs only when at least one field has text.
				if(name.equals("") && breed.equals("") && city.equals("") ) { return; }
				
				// Page one makes searchFriend clear the previous results first.
				pag = 1;
				searchFriend();
			}
		});

		
		pag = 1;
		loadmore = false;
		
		FlurryAgent.logEvent("Around Me View Search");
		 
	}

	public void searchFriend() {

		// Hides the soft keyboard so it does not cover the results.
		global.hideKeyboard(this);
				
		   		// On page one the old results are removed and the grid is refreshed at once.
		   		if( pag ==1) { dogs.clear(); adapter.notifyDataSetChanged(); } 
				
				// The fields are read again here, so a scroll load uses whatever they hold now,
				// not what the first search used.
				name = editName.getText().toString();
				breed = editBreed.getText().toString();
				city = editCity.getText().toString();
				
				// empty fields are sent as a single space
				if(name == null || name.equals("") ) { name = " "; }
				if(breed == null || breed.equals("")) { breed = " "; }
				if(city == null || city.equals("")) { city = " "; }
				

				String url = global.urlserver + "bwMyDogFriendsSearch.php";
				
				// The dialog cannot be dismissed by back or an outside touch; only the response
				// and error listeners close it.
				final ProgressDialog progDailog = new ProgressDialog(this);
				progDailog.setCancelable(false);
				progDailog.setCanceledOnTouchOutside(false);
				progDailog.setMessage("Loading...");
				progDailog.show();	
			  	
		    	// Request a string response from the provided URL.
		 	  	StringRequest strReq =  new StringRequest(	Request.Method.POST, url,
				    new Response.Listener<String>() { 
		 	  		
		 	  			@Override
				        public void onResponse(String response) {
		 	  				
				        	try {								
								JSONObject js;
								js = new JSONObject(response);
								String success = js.getString("success");							
								
								if(success.equals("101")) {
									vDebug("yes");
									JSONArray jsFriends = js.getJSONArray("friends");
									
									for (int i = 0; i < jsFriends.length(); i++) {
										BWdog d = new BWdog();
										JSONObject item = jsFriends.getJSONObject(i);
										d.setDogid(item.getString("id"));
										d.setName(item.getString("name")); 
										d.setImage(item.getString("imgUrl"));
										// Search results have no distance, so that label is left
										// blank.
										d.setDistance("");
										
										dogs.add(d);
									}   		     
									if(jsFriends.length() == 0) {
										loadmore = false;
									} else {
										loadmore = true;
									}
									// pag advances only after the whole page has been parsed, so a
									// parse error leaves it unchanged.
									pag++;
				        		} else {
				        			if(success.equals("400")) {				        			
				        				String error_message = js.getString("error_message");
				        				Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show(); 
					        		} else {	    					
						        		String error_message = js.getString("error_message");
						        		Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show(); 				        
									}
				        		}
							} catch (Exception e) {
								e.printStackTrace();
							}	 			
				        				        	
				        	progDailog.dismiss(); 
				        	
				        	// Runs even after a parse or server error, so the grid always reflects
				        	// the current list.
				        	adapter.notifyDataSetChanged();
				 
				        }
				    }, 
				    new Response.ErrorListener() {
				
				        @Override 
				        public void onErrorResponse(VolleyError error) {
				        	Log.d("ERROR","error => "+error.toString());
				            progDailog.dismiss(); 
				            // Only a failed later page turns scroll loading back on; a failed
				            // first page needs a new search.
				            if( pag > 1 ) loadmore = true;
				        }
				    }
				) {  	 
				    @Override
				    protected Map<String, String> getParams() {
				        // Blank fields arrive here as a single space; the session and dog values
				        // come from global.
				        Map<String, String>  params = new HashMap<String, String>();

				        params.put("myId", global.myId);	
				        params.put("myToken", global.myToken);	
				        params.put("api_key", "YOUR_API_KEY");	 
				        params.put("dogid", global.myDog.getDogid() ); 
				    	params.put("dogname", name ); 
				    	params.put("dogbreed", breed );
				        params.put("dogcity", city ); 
				        // The page number is read when Volley builds the body, after any change
				        // made above.
				        params.put("pag", String.valueOf(pag) );
				        
				        return params;
				        
				    }
				};
					
				// One attempt with a 5000 ms timeout and no retries.
				strReq.setRetryPolicy( new DefaultRetryPolicy( 5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
		
				// The tag ties the request to this screen so onDestroy can cancel it.
				VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, TAG_VOLLEY);
	}
 
	@Override
	protected void onDestroy() {		
				
		super.onDestroy();
		
		// Cancels queued or running search requests, so no listener runs after the activity is
		// gone.
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
		
	}
	
	 
}
