/*
 * Lists walkers and sitters in a paged grid ordered by distance, name or rate, fetching each page
 * from the server with a Volley POST. onCreate starts or refreshes the shared GPS tracker and
 * loads page 1 by distance. Each tab button sets order and calls resetData() to clear the list and
 * cancel requests. It then slides the highlight bar, and getItems() runs when that animation ends.
 * getItems() sends order, the shared type, the user position and pag, then appends parsed items to
 * the list GridWalkersAdapter renders, advances pag and sets loadmore for the scroll listener. The
 * search button opens BWwalkerSitterSearchActivity.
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
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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

public class BWwalkerSitter_Activity extends FragmentActivity {

	GridView	gridView;
	private GridWalkersAdapter adapter;
	
	private List<BWclassActivityMarkerItem>	items=new ArrayList<BWclassActivityMarkerItem>(); 
	
	String 	TAG_VOLLEY="items";
	/**
	 * X offset the highlight bar was last animated to; the translation leaves the bar's layout
	 * position unchanged, so each new animation starts from this value.
	 */
	float	positionOfView;
	FragmentManager fm = getSupportFragmentManager();
	Context 		mContext=this;
	Activity		mActivity=this;
	
	/**
	 * Next page to request; resetData() sets it to 1 and each "101" response advances it.
	 */
	int		pag;
	String 	order;
	boolean	loadmore;
	
	
	void vDebug(String msg){Log.v("BW",msg+"\n");};
	void eDebug(String msg){Log.e("BW",msg+"\n");};	

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_walker_sitter_activity);
		
		global.wid=getResources().getDisplayMetrics().widthPixels;		
		
		// The event name is the shared global.strWhichActivity, the same value getItems() sends as
		// type.
		FlurryAgent.logEvent(global.strWhichActivity);
		
		global.setAppFont( (ViewGroup) findViewById(android.R.id.content).getRootView(),global.FONT_MULI,true);
		
		LinearLayout titlebar=(LinearLayout) findViewById(R.id.title_bar);
		titlebar.getLayoutParams().height=global.wid*5/32;

		ImageButton backButton=(ImageButton)findViewById(R.id.backButton);
		backButton.setOnTouchListener(new TouchOnHighlight(backButton));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {		
				finish();
			}});
		
		ImageButton btSearch=(ImageButton)findViewById(R.id.btSearch);
		btSearch.setOnTouchListener(new TouchOnHighlight(btSearch));
		btSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {		
				Intent intent=new Intent(mContext, BWwalkerSitterSearchActivity.class);
				startActivity(intent);
			}});
		
		final View viewBGbar=findViewById(R.id.viewBGbar);
		// A third of the screen width, e.g. 1080/3 = 360 px.
		viewBGbar.getLayoutParams().width=global.wid/3;
		positionOfView=0;
		

		final Button btnAbc=(Button)findViewById(R.id.btnAbc);
		btnAbc.setOnTouchListener(new TouchOnHighlight(btnAbc));
		btnAbc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {		
				order="name";
				// resetData() runs first, so the old list and any pending request are gone before
				// the bar moves; page 1 is requested only when the bar's animation ends.
				resetData();
				moveViewToView(viewBGbar, btnAbc);
			}});

		final Button btnPopular=(Button)findViewById(R.id.btnPopular);
		btnPopular.setOnTouchListener(new TouchOnHighlight(btnPopular));
		btnPopular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {		
				order="rate";
				resetData();
				moveViewToView(viewBGbar, btnPopular);
			}});
		final Button btnNear=(Button)findViewById(R.id.btnNear);
		btnNear.setOnTouchListener(new TouchOnHighlight(btnNear));
		btnNear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {		
				order="distance";
				resetData();
				moveViewToView(viewBGbar, btnNear);
			}});
		
		
		gridView=(GridView)findViewById(R.id.gridview);
		adapter=new GridWalkersAdapter(this,R.layout.bw_walker_sitter_cell,items);
		adapter.setImageResource(R.drawable.wes_icon);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BWclassActivityMarkerItem item=items.get(position);
				vDebug("DOGID: "+item.getItemId());
				Intent intent=new Intent(mContext, BWactivityActivity.class);
				global.strWhichActivityId=item.getItemId();
				startActivity(intent);
				
				
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This fires on every scroll callback while the end is visible. Clearing loadmore
				// here and in getItems ensures only one request goes out until a response with
				// items, or the failure of a later page, sets it again.
				if (firstVisibleItem+visibleItemCount>=totalItemCount){
					// With 20 or fewer items in the list, reaching the end never requests a
					// further page.
					if (loadmore && items.size()>20){
						getItems();
						loadmore=false;
					}
				}
			}
		});
		
		try{
			if(global.gps!=null)
				global.gps.getLocation();
			else
				global.gps=new GPSTracker(this);
		} catch (Exception e){
			e.printStackTrace();
		}		
		
		
		// Initial load orders by distance; loadmore stays off until page 1 answers with items.
		order="distance";
		loadmore=false;
		pag=1;
		
		getItems();  

		
	}

	/**
	 * Slides toMove from its last offset to locationView's left edge over 300 ms, and setFillAfter
	 * keeps it there. For example, with the bar at 0 and a tab at left 360, it moves from 0 to 360
	 * and positionOfView becomes 360, so the next tap starts at 360. The fetch waits for
	 * onAnimationEnd.
	 */
	public void moveViewToView(final View toMove,View locationView){
	    TranslateAnimation anim=new TranslateAnimation(positionOfView,locationView.getLeft(),0,0);
	    anim.setRepeatMode(0);
	    anim.setDuration(300);
	    anim.setFillAfter(true);
	    anim.setAnimationListener(new Animation.AnimationListener() {
	            @Override
	            public void onAnimationEnd(Animation animation) {
	            	getItems();
	            }
	            @Override
	            public void onAnimationRepeat(Animation animation) {}
	            @Override
	            public void onAnimationStart(Animation animation) {}
	        });
	    positionOfView=locationView.getLeft();
	    toMove.startAnimation(anim);
	}	

	public void resetData(){
		items.clear();
		adapter.notifyDataSetChanged();
		loadmore=false;
		pag=1;
		// Cancelling the tagged requests keeps a response for the previous order from landing in
		// the cleared list.
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
	}
	
	
	
	public void getItems(){
		loadmore=false;
		
		String strurl=global.urlserver + "activitylistofitems_walkers.php";
		
		// Page 1 starts the list over; later pages append to what is shown.
		if (pag==1) items.clear();
		
		Log.v("PAG","PAG: "+pag);

		// The same progress bar is shown here and hidden by whichever listener runs.
		final ProgressBar pbLoading=(ProgressBar) ((Activity)mContext).findViewById(R.id.pbLoading);
		pbLoading.setVisibility(View.VISIBLE);

		StringRequest stringRequest=new StringRequest(Request.Method.POST,strurl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							
							JSONObject jObj=new JSONObject(response);
							Log.d("Response", jObj.toString());
							
							
							String success=jObj.getString("success");
							
							if(success.equals("101")){
								vDebug("yes");
								JSONArray itemArray=jObj.getJSONArray("items");
								for(int i=0;i<itemArray.length();i++){
									BWclassActivityMarkerItem item=new BWclassActivityMarkerItem();
									JSONObject jobj2=itemArray.getJSONObject(i);
				
									
									item.setItemId(jobj2.getString("id"));
									item.setTitle(jobj2.getString("name"));
									item.setUrlphotosmall(jobj2.getString("imgUrl"));
									item.setDistance(jobj2.getString("distance")+" km");
									item.setIssitter(jobj2.getString("isSitter"));
									item.setIswalker(jobj2.getString("isWalker"));
									item.setPremium(jobj2.getString("premium"));
									items.add(item);
								}
								
								// pag advances even for an empty page, but loadmore is set only
								// when items came back, so an empty page ends scroll loading until
								// a tab resets the list.
								pag++;
								
								if (itemArray.length()>0) loadmore=true;
								
							} else if(success.equals("400")){
								String error_message=jObj.getString("error_message");
								
								Toast.makeText(mContext, error_message,Toast.LENGTH_LONG).show();
							} else {
								String error_message=jObj.getString("error_message");
								Toast.makeText(mContext, error_message,Toast.LENGTH_LONG).show();
							}
					
						
						} catch (Exception e){
							e.printStackTrace();
						}
						pbLoading.setVisibility(View.INVISIBLE);
						adapter.notifyDataSetChanged();   
						
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						Log.d("ERROR", "error => " + e.toString());
						pbLoading.setVisibility(View.INVISIBLE);
						// A failed later page turns loadmore back on, so the next scroll to the
						// end retries the same pag; a failed first page leaves loading off until a
						// tab is tapped.
						if (pag>1) loadmore=true;
					}
				})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params=new HashMap<String,String>();				
				// User id and token are sent only when logged in; otherwise the request carries
				// order, type, position and page alone.
				if (global.isLogin){
					params.put("user_id",global.myId);
					params.put("myToken",global.myToken);
					
				}
				params.put("order",order);
				params.put("type",global.strWhichActivity);
				params.put("userlat",global.userlat);
				params.put("userlon",global.userlon);
				params.put("pag",String.valueOf(pag));

				return params;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,global.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// With caching off, each page and each change of order is fetched from the server, not
		// from Volley's cache.
		stringRequest.setShouldCache(false);
		
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, TAG_VOLLEY);
		
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
	}
	
	
	/**
	 * GPS is stopped while the screen is hidden; onResume restarts it, creating the tracker if the
	 * shared field is null.
	 */
	@Override
	public void onPause(){
		super.onPause();
		try{
			if(global.gps!=null)
				global.gps.stopUsingGPS();			
		} catch (Exception e){
			e.printStackTrace();
		}			
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		try{
			if(global.gps!=null)
				global.gps.getLocation();
			else
				global.gps=new GPSTracker(this);
		} catch (Exception e){
			e.printStackTrace();
		}			
		
	}
	
}
