/*
 * Searches therapist items by name and city and shows the results in a grid whose header holds the
 * two text fields and the search button. The search button stores the typed text in name and city,
 * resets pag to 1 and calls search. search posts these values with the page number and location
 * and appends each returned item. Scrolling to the end fetches later pages with the same name and
 * city. A modal progress dialog covers each request, and loading, loadmore and pag link the scroll
 * listener to the response handlers.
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

public class BWtrainingTherapistsSearchActivity extends FragmentActivity {
	
FragmentManager fm = getSupportFragmentManager();
Context mContext = this;
/**
 * Every request from this screen carries this tag, so onDestroy can cancel all of them together.
 */
String TAG_VOLLEY = "search";

GridViewWithHeaderAndFooter gridView;
boolean loadmore;
boolean loading;
/**
 * Holds the latest dialog so onDestroy can dismiss it if a request is still running.
 */
private ProgressDialog progressDialog;
/**
 * Last submitted text; it is reused for every later page of the same search.
 */
String name;
String city;
int pag;
private EditText editName;
private EditText editCity;

private GridViewItemAdapter adapter=null;
private List<BWclassActivityMarkerItem> items = new ArrayList<BWclassActivityMarkerItem>();

void vDebug( String stringParameter ){
	Log.v( "BW", stringParameter + "\n" );
}

void eDebug( String stringParameter ){
	Log.e( "BW", stringParameter + "\n" );
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bw_training_therapists_search_activity);
    
    // find screen dimensions
    global.wid = getResources().getDisplayMetrics().widthPixels;
    
    global.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);
    
    ((LinearLayout) findViewById(R.id.title_bar)).getLayoutParams().height = global.wid*5/32;
    
    LayoutInflater inflater = LayoutInflater.from(this);
	View headerView = inflater.inflate(R.layout.bw_training_therapists_search_header, null);
    
	// This shared value is sent as "type" and stays set after this screen closes, so the list
	// screen also sends it on later requests.
	global.strWhichActivity = "33";
	
	final LinearLayout viewName = (LinearLayout) headerView.findViewById(R.id.viewName);
	// Fields are 26/32 of the screen wide and 4.6/32 high; on a 1080 px screen that is 877 by 155
	// px after truncation.
	viewName.getLayoutParams().width = global.wid*26/32;
	viewName.getLayoutParams().height = (int)( (double)global.wid*4.6/32 );
	final LinearLayout viewCity = (LinearLayout) headerView.findViewById(R.id.viewCity);
	viewCity.getLayoutParams().width = global.wid*26/32;
	viewCity.getLayoutParams().height = (int)( (double)global.wid*4.6/32 );
	
	editName = (EditText) headerView.findViewById(R.id.editName);
	editCity = (EditText) headerView.findViewById(R.id.editCity);
	
	editName.requestFocus();
	
	gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
	gridView.addHeaderView( headerView );
	
    adapter = new GridViewItemAdapter(  this, R.layout.bw_mypack_gridview_item, items );
    adapter.setImageResource(R.drawable.icon_pet_therapist);
    gridView.setAdapter( adapter );
    
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  @Override
		  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			  // The chosen item's id is passed to BWactivityActivity through
			  // global.strWhichActivityId, which is set before startActivity.
			  BWclassActivityMarkerItem item= items.get( position );
			  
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
	        // The same end-of-list test as the list screen: the last visible position has reached
	        // the item count and no request is pending.
	        if(lastInScreen >= totalItemCount && !loading)
	        {
	        	// More pages are fetched only past 20 loaded items; otherwise loadmore turns false
	        	// and stays false, because a new search leaves it as it is.
	        	if ( loadmore && items.size() > 20 ) {
	        		search();
	        	}else{
	        		loadmore = false;
	        	}
	        }
		}
	});
    
    
	ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
    backButton.setOnTouchListener(new TouchOnHighlight(backButton));
    backButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	finish();
        }
    });
    
    
    Button btnSearch = (Button) headerView.findViewById(R.id.btnSearch);
    btnSearch.getLayoutParams().width = global.wid*26/32;
    btnSearch.getLayoutParams().height = global.wid*4/32;
    btnSearch.setOnTouchListener(new TouchOnHighlight(btnSearch));
    btnSearch.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	vDebug("search");
        	name = editName.getText().toString();
        	city = editCity.getText().toString();
        	
        	// A search needs at least one non-empty field; if both are empty, nothing is sent and
        	// the current results stay.
        	if( name == null || city == null || ( name.equals("") && city.equals("") ))	return;
        	
        	// A new search always starts from page 1, which makes search clear the old results.
        	pag = 1;
        	search();
        }
    });
    
    loadmore = true;
    pag = 1;
}


/**
 * Sends one page request for the stored name, city and pag; a "101" response appends items and
 * advances pag.
 */
public void search( ){
	global.hideKeyboard( this );
	
	// Clearing and notifying at once empties the grid while the dialog is shown.
	if( pag == 1 ){	items.clear(); adapter.notifyDataSetChanged(); }
	// An empty field is sent as a single space, so a search by city alone posts name " "; the
	// field is overwritten, so later pages send the same.
	if( name==null || name.equals("") )	name = " ";
    if( city==null || city.equals("") ) city = " ";
    
	final String url = global.urlserver + "activitylistofitemsJson_search.php";
	
	// The dialog cannot be cancelled by the user, which blocks new input until the response or
	// error handler dismisses it.
	final ProgressDialog pDialog = new ProgressDialog( this );
	pDialog.setCancelable(false);
    pDialog.setCanceledOnTouchOutside(false);
    pDialog.setMessage("Loading...");
    pDialog.show();
    progressDialog = pDialog;
    loading = true;

	StringRequest request = new  StringRequest( Request.Method.POST, url, new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
             try {
     	           JSONObject jsonobject = new JSONObject( response );
     	           Log.e("Pet Therapists Response", jsonobject.toString());
     	           
     	           String success = jsonobject.getString("success");
     	           
     	           // "101" carries an items array; any other code shows the server's error_message
     	           // as a toast.
     	           if( success.equals("101")){
     	        	  vDebug("yes");
     	        	 
     	        	  JSONArray jsonArray = jsonobject.getJSONArray("items");
     	        	  
     	        	  for ( int i=0; i<jsonArray.length(); i++ ) {
     	        		  BWclassActivityMarkerItem item = new BWclassActivityMarkerItem();
     	        		  JSONObject jsonObject = jsonArray.getJSONObject(i);
     	        		  
     	        		  item.setItemId( jsonObject.getString("id") );
     	        		  item.setTitle( jsonObject.getString("name") );
     	        		  item.setUrlphotosmall( jsonObject.getString("imgUrl") );
     	        		  item.setDistance( jsonObject.getString("distance") + " km" );
     	        		  
     	        		  items.add( item );
     	        	  }
     	        	  
     	        	  // An empty page ends paging; pag advances only after a "101" response.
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
              
             // This runs after the try block, so the dialog closes and loading clears even when
             // parsing fails.
             pDialog.dismiss();
             loading = false;
             adapter.notifyDataSetChanged();
         }

         
     }, new Response.ErrorListener() {
    	 @Override
    	 public void onErrorResponse(VolleyError error) {
    		 Log.d("ERROR", "error => " + error.toString());
    		 // On failure the results and pag stay unchanged, so a repeated request asks for the
    		 // same page.
    		 pDialog.dismiss();
    		 loading = false;
    	 }
     })  

     {
    	 @Override
    	 protected Map<String, String> getParams() {                 
    		 Map<String, String> params = new HashMap<String, String>();
    		 
    		 // Credentials are sent only when logged in; name, city and the other fields are
    		 // always sent.
    		 if( global.isLogin ){
    			params.put("user_id", global.myId);
    			params.put("myToken", global.myToken);
    		 }
    		 
    		 params.put("name", name );
    		 params.put("city", city );
    		 params.put("type", global.strWhichActivity );
    		 params.put("userlat", global.userlat);
        	 params.put("userlon", global.userlon);
    		 params.put("pag", String.valueOf( pag ) );
            
            return params;
       	 };  
     };
 
     //5s timeout and no retry
     request.setRetryPolicy( new DefaultRetryPolicy( 5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
     
	 VolleySingleton.getInstance( getApplicationContext() ).addToRequestQueue( request, TAG_VOLLEY );
}

@Override
protected void onDestroy() {
	// The dialog is dismissed while its window still exists; the cancel below then stops pending
	// callbacks from firing after destruction.
	if( progressDialog != null && progressDialog.isShowing() )	progressDialog.dismiss();
	super.onDestroy();
	VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
}

}
