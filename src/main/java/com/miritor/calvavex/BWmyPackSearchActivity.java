/*
 * Searches for dogs by name, breed and city and shows the matches in a grid that loads more pages
 * as the user scrolls. onCreate builds the search form as the grid's header. It wires the search
 * button to start at page 1 and wires scrolling to fetch later pages. searchFriend posts the form
 * values and the current page number to the server, appends the returned dogs to the list behind
 * the grid adapter, and advances the page counter on success. The fields pag and loadmore are
 * shared by the scroll listener, the search button and the response callbacks, so a further page
 * is asked for only after a response has set loadmore again.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BWmyPackSearchActivity extends FragmentActivity {

	FragmentManager fm = getSupportFragmentManager();
	Context mContext = this;
	public void vDebug(String strText) { Log.v("BW",strText + "\n"); }
	public void eDebug(String strText) { Log.e("BW",strText + "\n"); }
	/**
	 * Tag under which every search request is queued, so onDestroy can cancel them all at once.
	 */
	String TAG_VOLLEY = "searchmypack";
	
	/**
	 * Backing list of the grid adapter: it is cleared when page 1 is requested and appended to by
	 * each successful response, so the adapter is notified after each change.
	 */
	private List<BWdog> dogs = new ArrayList<BWdog>();
	
	GridViewWithHeaderAndFooter gridView;
	private GridViewAdapter adapter;
	
	private EditText editName, editBreed, editCity;
	
	/**
	 * Values read from the form; getParams sends these, after searchFriend has replaced any empty
	 * one with a single space.
	 */
	String name, breed, city;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bw_mypack_search_activity);

		// Screen width in pixels, stored globally; the sizes below are 32nds of it, e.g. on a
		// 1080-pixel screen the title bar gets 1080*5/32 = 168 pixels after integer division.
		global.wid = this.getResources().getDisplayMetrics().widthPixels;
		
		// Without a stored id and token no request can be made, so setup stops here and the rest
		// of the screen is left unwired.
		if (global.myId.equals("") || global.myToken.equals("")) { 
			global.checkLogged(BWmyPackSearchActivity.this); 
			return; 
		}
		
		ViewGroup viewGroup = (ViewGroup) this.findViewById(android.R.id.content).getRootView();
		global.setAppFont(viewGroup, global.FONT_MULI, true);

		LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
		title_bar.getLayoutParams().height = global.wid * 5 / 32;
		
		// Search form shown as the grid's header
		View headerView = LayoutInflater.from(BWmyPackSearchActivity.this).inflate(R.layout.bw_mypack_search_header, null);
		
		LinearLayout viewName = (LinearLayout) headerView.findViewById(R.id.viewName);
		viewName.getLayoutParams().width = global.wid * 26 / 32;
		// The 4.6 factor makes this floating point before the cast truncates: 1080*4.6/32 =
		// 155.25, which gives 155.
		viewName.getLayoutParams().height = (int) (global.wid * 4.6 / 32);
		LinearLayout viewBreed = (LinearLayout) headerView.findViewById(R.id.viewBreed);
		viewBreed.getLayoutParams().width = global.wid * 26 / 32;
		viewBreed.getLayoutParams().height = (int) (global.wid * 4.6 / 32);
		LinearLayout viewCity = (LinearLayout) headerView.findViewById(R.id.viewCity);
		viewCity.getLayoutParams().width = global.wid * 26 / 32;
		viewCity.getLayoutParams().height = (int) (global.wid * 4.6 / 32);
		
		editName = (EditText) headerView.findViewById(R.id.editName);
		editBreed = (EditText) headerView.findViewById(R.id.editBreed);
		editCity = (EditText) headerView.findViewById(R.id.editCity);
		editName.requestFocus();
		
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
		gridView.addHeaderView(headerView);
		
		adapter = new GridViewAdapter(this, R.layout.bw_mypack_gridview_item, dogs);		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				vDebug("DOGID: "+dogs.get(position).getDogid().toString());
				String packageName = getPackageName();
				// Opens the tapped dog's profile, passing its id as a string extra keyed by the
				// package name plus ".dogid".
				Intent i = new Intent(mContext,BWdailyBarkOtherProfileActivity.class);
				i.putExtra(packageName +".dogid", dogs.get(position).getDogid().toString());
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
				// Load the next page once the end of the list is reached
				if ( (( firstVisibleItem + visibleItemCount ) >= totalItemCount) && (loadmore==true)) {
					// Paging starts only once more than 10 dogs are listed, so a short first
					// result never asks for another page. loadmore is cleared before the call, so
					// repeated scroll events at the bottom don't queue the same page twice.
					if ( dogs.size() > 10 ) {
						loadmore=false;
						searchFriend();
					}
				}
			}
		});
		
		ImageButton mBackButton = (ImageButton)findViewById(R.id.backButton);
		mBackButton.setOnTouchListener(new TouchOnHighlight(mBackButton));
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button mSearch = (Button)headerView.findViewById(R.id.btnSearch);
		mSearch.getLayoutParams().width = global.wid * 26 / 32;
		mSearch.getLayoutParams().height = (int) (global.wid * 3.5 / 32);
		mSearch.setOnTouchListener(new TouchOnHighlight(mSearch));
		mSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vDebug("search");
				
				// Read here only to reject a search whose three fields are all empty; searchFriend
				// reads them again itself.
				name = editName.getText().toString();
				breed = editBreed.getText().toString();
				city = editCity.getText().toString();
				
				if ( name == null || breed == null || city == null ) return;
				
				if ( name.equals("") && breed.equals("") && city.equals("") ) return;
						
				// A new search restarts at page 1, which makes searchFriend clear the earlier
				// results first.
				pag = 1; searchFriend();
			}
		});	
		
		// Paging stays off until a search returns at least one dog.
		loadmore=false;
		pag=1;
	}		

	/**
	 * Next page to request; a new search sets it to 1 and each successful response adds one, e.g.
	 * 1 becomes 2 once the first page arrives.
	 */
	int pag;
	/**
	 * True only while another page may be fetched; the scroll listener clears it before fetching,
	 * and onResponse sets it again when a page held any dogs.
	 */
	boolean loadmore;
	/**
	 * Dialog of the latest request, kept so onDestroy can close it if the activity ends while a
	 * request is pending.
	 */
	ProgressDialog mDialog;
	
public void searchFriend() {
		
		global.hideKeyboard(BWmyPackSearchActivity.this);
		
		if (global.myId.equals("") || global.myToken.equals("")) { 
			global.checkLogged(BWmyPackSearchActivity.this); 
			return; 
		}
		
		// Page 1 starts a new result set, so the old dogs are removed and the grid is refreshed
		// before the request goes out.
		if ( pag==1 ) { dogs.clear(); adapter.notifyDataSetChanged(); }
		
		name = editName.getText().toString();
		breed = editBreed.getText().toString();
		city = editCity.getText().toString();
                
                // Empty search fields are sent as a single space
                if (name == null || name.equals("") ) {
                    name = " ";
                }
                
                if (breed == null || breed.equals("") ) {
                    breed = " ";
                }
                if (city == null || city.equals("") ) {
                    city = " ";
                }
		
		String strUrl = global.urlserver + "bwMyPack_search.php";

		final ProgressDialog pDialog = new ProgressDialog(BWmyPackSearchActivity.this);
		// Back presses and outside touches can't close it; only the response or error callback
		// dismisses it.
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setMessage("Loading...");
		pDialog.show();
		mDialog = pDialog;
		
		StringRequest strReq = new StringRequest(Request.Method.POST, 
				strUrl, new Response.Listener<String>() {
		
					@Override
					public void onResponse(String response) {
					try {

						JSONObject jObj = new JSONObject(response);

						String succ = jObj.getString("success");
							
						// Code "101" means success; any other code, "400" included, shows the
						// server's error_message as a long toast.
						if (succ.equals("101")) {
	
							vDebug("yes");
														
							JSONArray jArr = jObj.getJSONArray("friends");
							
							for(int i=0; i<jArr.length(); i++){
						
							    BWdog dog = new BWdog();
							    
								JSONObject friend = jArr.getJSONObject(i);
								dog.setDogid(friend.getString("id"));
								dog.setName(friend.getString("name"));
								dog.setImage(friend.getString("imgUrl"));
								// Search results carry no distance, so it is set to an empty
								// string.
								dog.setDistance("");
								
								dogs.add(dog);
							}
							
							// An empty page ends the results and turns paging off; otherwise the
							// next scroll to the bottom may fetch the following page.
							if ( jArr.length() == 0 ) {
								loadmore=false;
							}
							else {
								loadmore=true;
							}
							pag++;
							
						} 
						else if (succ.equals("400")) {
							
							String message = jObj.getString("error_message");
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							
						} else {
							
							String message = jObj.getString("error_message");
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						}
						
					} catch (Exception e) {
						// A malformed response or a missing key ends up here, and the dialog is
						// still dismissed and the grid refreshed below.
						e.printStackTrace();
					}
								
					pDialog.dismiss();
					
					adapter.notifyDataSetChanged();
					
				}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
							
						Log.d("ERROR","error => "+error.toString());
						// A failed later page lets the next scroll to the bottom try again.
						if ( pag > 1 ) loadmore=true;
						pDialog.dismiss();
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
	            	params.put("dogname", name);
	            	params.put("dogbreed", breed);
	            	params.put("dogcity", city);
	            	params.put("pag", String.valueOf(pag));
	                return params;
	            }
	        };
		
		// Set retry policy
		strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding request to volley request queue
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq,TAG_VOLLEY);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by tag stops pending search callbacks from running against the destroyed
		// activity.
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
		if ( mDialog != null && mDialog.isShowing() ) mDialog.dismiss();
	}
}
