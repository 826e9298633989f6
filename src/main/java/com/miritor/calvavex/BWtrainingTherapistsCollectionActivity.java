/*
 * Shows a paged grid of therapist items fetched from the server and sorted by name, rating or
 * distance. onCreate wires three sort tabs, the back and search buttons, grid clicks and an
 * end-of-list scroll listener, then starts GPS and requests page 1 sorted by distance. A tab click
 * clears the list through resetData and slides the marker bar under the tab. The fetch for the new
 * order runs only when that slide ends. getItems posts the order, page and location and appends
 * the returned items. The fields loading, loadmore and pag are shared between the scroll listener
 * and the response handlers.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BWtrainingTherapistsCollectionActivity extends FragmentActivity {
	
FragmentManager fm = getSupportFragmentManager();
Context mContext = this;
Activity mActivity = this;

GridView gridView;
/**
 * True while more pages may exist; an empty page sets it false, and so does reaching the end of
 * the grid with 20 or fewer items loaded.
 */
boolean loadmore;
/**
 * Set while a page request is in flight, because onScroll fires on every scroll frame and would
 * otherwise queue the same page again.
 */
boolean loading;
String order;
/**
 * Next page number to request; it starts at 1 and is advanced only by a "101" response, and page 1
 * means the list is cleared first.
 */
int pag;

private GridViewItemAdapter adapter=null;
private List<BWclassActivityMarkerItem> items = new ArrayList<BWclassActivityMarkerItem>();

/**
 * Every request from this screen carries this tag, so resetData and onDestroy can cancel all of
 * them in one call.
 */
String TAG_VOLLEY = "items";

void vDebug( String stringParameter ){
	Log.v( "BW", stringParameter + "\n" );
}

void eDebug( String stringParameter ){
	Log.e( "BW", stringParameter + "\n" );
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bw_training_therapists_activity);

    // find screen dimensions
    global.wid = getResources().getDisplayMetrics().widthPixels;
    
    global.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);
    
    ((LinearLayout) findViewById(R.id.title_bar)).getLayoutParams().height = global.wid*5/32;
    
    ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
    backButton.setOnTouchListener(new TouchOnHighlight(backButton));
    backButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	finish();
        }
    });
    
    ImageButton btSearch = (ImageButton) findViewById(R.id.btSearch);
    btSearch.setOnTouchListener(new TouchOnHighlight(btSearch));
    btSearch.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent( mContext,  BWtrainingTherapistsSearchActivity.class);
			startActivity(intent);
        }
    });
    
    final View viewBGbar = (View) findViewById(R.id.viewBGbar);
    // The marker bar is one third of the screen, one slot per sort tab; on a 1080 px wide screen
    // it is 360 px.
    viewBGbar.getLayoutParams().width = global.wid/3;
    
    // The bar starts at offset 0, and moveViewToView animates from this offset to the tapped
    // button.
    positionOfView = 0;
    
    final Button btnAbc = (Button) findViewById(R.id.btnAbc);
    btnAbc.setOnTouchListener(new TouchOnHighlight(btnAbc));
    btnAbc.setOnClickListener(new View.OnClickListener() {
      	 public void onClick(View v) {
      		order = "name";
      		// resetData cancels pending requests, so a late page for the old order cannot be
      		// added; the first page for the new order is requested when the slide ends, not here.
      		resetData();
      		moveViewToView(viewBGbar, btnAbc);
     }
    });
    final Button btnPopular = (Button) findViewById(R.id.btnPopular);
    btnPopular.setOnTouchListener(new TouchOnHighlight(btnPopular));
    btnPopular.setOnClickListener(new View.OnClickListener() {
     	 public void onClick(View v) {
     		order = "rate";
     		resetData();
     		moveViewToView(viewBGbar, btnPopular);
      }
    });
    final Button btnNear = (Button) findViewById(R.id.btnNear);
    btnNear.setOnTouchListener(new TouchOnHighlight(btnNear));
    btnNear.setOnClickListener(new View.OnClickListener() {
     	 public void onClick(View v) {
     		order = "distance";
     		resetData();
     		moveViewToView(viewBGbar, btnNear);
      }
    });
    
    gridView = (GridView) findViewById(R.id.gridview);
    adapter = new GridViewItemAdapter(  mContext, R.layout.bw_mypack_gridview_item, items );
    adapter.setImageResource(R.drawable.icon_pet_therapist);
    gridView.setAdapter( adapter );
    
  //open the selected item
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  @Override
		  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			  // The chosen item's id reaches BWactivityActivity only through
			  // global.strWhichActivityId, so it is set before startActivity.
			  BWclassActivityMarkerItem item= items.get( position );
			  vDebug("DOGID: " + item.getItemId());
			  
				Intent intent = new Intent( mContext,  BWactivityActivity.class);
				global.strWhichActivityId = item.getItemId();
				startActivity(intent);
		  }
	  });	
    gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged( AbsListView view, int scrollState ) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    
			// load the next page when the end of the list is reached
			int lastInScreen = firstVisibleItem + visibleItemCount;
	        // With 20 items loaded and items 14 to 19 visible, 14 + 6 = 20 >= 20, so the end has
	        // been reached; !loading blocks a second request while one is pending.
	        if(lastInScreen >= totalItemCount && !loading)
	        {
	        	// Paging continues only past 20 loaded items; with 20 or fewer, loadmore turns
	        	// false and later scrolls do nothing until resetData sets it true again.
	        	if ( loadmore && items.size() > 20 ) {
	        		getItems();
	        	}else{
	        		loadmore = false;
	        	}
	        }
		}
	});
    
    //use current location
    try {
        // Exceptions are only logged, so the list still loads; the request then sends whatever
        // global.userlat and global.userlon hold.
        if(global.gps!=null) global.gps.getLocation();
        else global.gps = new GPSTracker(this);
    } catch (Exception e) {
        e.printStackTrace();
    }
    
    order = "distance";
    loadmore = true;
    pag = 1;
    
    getItems();
}


/**
 * Slides the marker bar under the tapped tab, then fetches page 1 when the slide ends; resetData
 * must have run first so the list is empty and pag is 1.
 */
public void moveViewToView( View viewGroundBar, View viewButton ){
	 // The deltas run from the last recorded offset to the button's left edge, so a move from a
	 // tab at 0 to one at 720 animates 0 to 720.
	 TranslateAnimation anim = new TranslateAnimation(positionOfView, viewButton.getLeft(), 0.0f, 0.0f);
     anim.setRepeatMode(0);
     anim.setDuration(300);
     // fillAfter keeps the bar drawn at the end offset but does not move its layout position,
     // which is why positionOfView records the offset for the next slide.
     anim.setFillAfter(true);
     anim.setAnimationListener(new Animation.AnimationListener()
     {
         @Override
         public void onAnimationEnd(Animation animation)
         {
			getItems();
         }

         @Override
         public void onAnimationRepeat(Animation animation)
         {
         }

         @Override
         public void onAnimationStart(Animation animation)
         {
         }
     });

     // The offset is recorded before the animation starts, so a tap during a slide starts from the
     // new target rather than from the bar's drawn position.
     positionOfView = viewButton.getLeft();
     viewGroundBar.startAnimation(anim);
}

/**
 * Returns the screen to an empty first page; the caller must request data afterwards, which
 * moveViewToView does.
 */
public void resetData(){
	items.clear();
	adapter.notifyDataSetChanged();
	loadmore = true;
	pag = 1;
	VolleySingleton.getInstance( getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
	// A cancelled request's listeners are not called, so the flag is cleared here; otherwise it
	// would stay true and block scroll paging.
	loading = false;
}

/**
 * Posts one page request for the current order and pag; the response appends items, advances pag
 * and refreshes the grid.
 */
public void getItems(){
	String url = global.urlserver + "activitylistofitemsJson.php";
	
	// Page 1 replaces the list; any later page is appended to it.
	if( pag == 1 )	items.clear();
    
    final ProgressBar pbLoading = (ProgressBar) ((Activity)mContext).findViewById(R.id.pbLoading);
    pbLoading.setVisibility(View.VISIBLE);
    loading = true;
    
    StringRequest requestVolley = new StringRequest(  Request.Method.POST, url, new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
      	   try {
      	           JSONObject jsonobject = new JSONObject( response );
      	           Log.d("Response", jsonobject.toString());
      	           
      	           // "101" carries an items array; any other code shows the server's error_message
      	           // as a toast, and the two non-101 branches do the same.
      	           String success = jsonobject.getString("success");
      	           
      	           if( success.equals("101")){
      	        	  vDebug("yes");
      	        	  
      	        	  JSONArray jsonArray = jsonobject.getJSONArray("items");
      	        	  
      	        	  for ( int i=0; i<jsonArray.length(); i++ ) {
      	        		  BWclassActivityMarkerItem item = new BWclassActivityMarkerItem();
      	        		  JSONObject jsonObject = jsonArray.getJSONObject(i);
      	        		  
      	        		  item.setItemId( jsonObject.getString("id") );
      	        		  item.setTitle( jsonObject.getString("name") );
      	        		  item.setUrlphotosmall( jsonObject.getString("imgUrl") );
      	        		  // The raw value gets a unit suffix, so "2.5" is shown as "2.5 km".
      	        		  item.setDistance( jsonObject.getString("distance") + " km" );
      	        		  item.setPremium( jsonObject.getString("premium") );
      	        		  
      	        		  items.add( item );
      	        	  }
      	        	  
      	        	  // An empty page stops further paging.
      	        	  if( jsonArray.length() == 0 )	loadmore = false;
	        		  else							loadmore = true;
      	        	  
      	        	  pag++;
      	           
		           }else if(success.equals("400")) {
		        	   String error_message = jsonobject.getString("error_message");
		        	   Toast.makeText( mContext, error_message, Toast.LENGTH_LONG ).show();
	      	       } else {
		        	   String error_message = jsonobject.getString("error_message");
		               Toast.makeText( mContext, error_message, Toast.LENGTH_LONG ).show();
		           }
      	   	} catch (Exception e) {
				e.printStackTrace();
			}
      	   
      	   // This runs after the try block, so the spinner and the loading flag are reset even
      	   // when the JSON cannot be parsed.
      	   pbLoading.setVisibility( View.INVISIBLE );
      	   loading = false;
      	   adapter.notifyDataSetChanged();
        }

            
        }, new Response.ErrorListener() {
           	 @Override
           	 public void onErrorResponse(VolleyError error) {
           		 // On failure the list and pag stay unchanged, so the next request asks for the
           		 // same page again.
           		 Log.d("ERROR", "error => " + error.toString());
           		 pbLoading.setVisibility( View.INVISIBLE );
           		 loading = false;
           	 }
        })  

        {
           	 @Override
           	 protected Map<String, String> getParams() {                 
           		 Map<String, String> params = new HashMap<String, String>();
           		 
           		 params.put("user_id", global.myId);
	   	     	 params.put("myToken", global.myToken);
	           	 params.put("order", order);
	           	 params.put("type", global.strWhichActivity);
	           	 params.put("userlat", global.userlat);
	           	 params.put("userlon", global.userlon);
	           	 params.put("pag", String.valueOf( pag ) );
	           	 
           		return params;
          	 };  
        };
    
    requestVolley.setRetryPolicy( new DefaultRetryPolicy( global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
    
    // Volley's cache is skipped, so every page is fetched from the server.
    requestVolley.setShouldCache(false);
    VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue( requestVolley, TAG_VOLLEY );
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// Cancelling stops the listeners of pending requests from touching views after the activity is
	// gone.
	VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
}

@Override
public void onPause() {
	super.onPause();
	try {
		// Location updates stop while the screen is hidden; onResume starts them again.
		if(global.gps!=null) global.gps.stopUsingGPS();
	} catch (Exception e) {
		e.printStackTrace();
	}
}

@Override
protected void onResume() {
	super.onResume();
	
	 try {
        if(global.gps!=null) global.gps.getLocation();
        else global.gps = new GPSTracker(this);
    } catch (Exception e) {
        e.printStackTrace();
    }
}

// current horizontal offset of the marker bar
float positionOfView;

}
