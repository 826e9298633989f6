/*
 * Screen that lists nearby items of the currently selected activity type in a grid. onCreate
 * styles the title bar from global state, wires the grid to a GridWalkersAdapter sharing
 * markerItems, makes sure a GPS tracker exists, then posts the user's id, location, activity type
 * and search text to the server. The XML reply is parsed into BWclassActivityMarkerItem objects
 * appended to markerItems, after which the grid fades in and the adapter is notified. Tapping a
 * cell stores that item's id in global state and opens BWactivityActivity; pending requests are
 * cancelled and GPS stopped when the screen goes away.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BWactivitiesListWalker_Activity_old extends FragmentActivity {
	
	GridView gridView;
	Context mContext = this;
	Activity mActivity = this;
	FragmentManager fmanager;
	private GridWalkersAdapter wsadapter;
	/**
	 * Shared by reference with wsadapter, so parsed items appear once notifyDataSetChanged runs;
	 * loadFromServer appends without clearing, so each call adds to what is already listed.
	 */
	private List<BWclassActivityMarkerItem> markerItems = new ArrayList<BWclassActivityMarkerItem>();
	/**
	 * Tag for this screen's Volley requests, so onDestroy cancels only these.
	 */
	String TAG_VOLLEY = "activitylist";
	
	public BWactivitiesListWalker_Activity_old() {
		fmanager = getSupportFragmentManager();
	}
	
	void vDebug(String text)
	{
		Log.v("BW",text+"\n");
	}
	void eDebug(String text)
	{
		Log.e("BW",text+"\n");
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_walker_sitter_activity);
		// Screen width in pixels, kept in global state; the title bar below is 5/32 of it, e.g.
		// 1080 px wide gives 1080*5/32 = 168 px after integer division.
		global.wid = getResources().getDisplayMetrics().widthPixels;

		Intent i = getIntent();
		String title = i.getStringExtra(getPackageName() + ".title");
		
		global.setAppFont((ViewGroup) findViewById(android.R.id.content)
					.getRootView(), global.FONT_MULI, true);
		((TextView) findViewById(R.id.txtTitle)).setText(title);
		((LinearLayout) findViewById(R.id.title_bar)).getLayoutParams().height = global.wid *5 /32;
		RelativeLayout v = (RelativeLayout) findViewById(R.id.viewBgColor);
		String strWhichActivity = global.strWhichActivity;
		try{
			// Looks up a colour named bg_ plus the activity type; if none exists the id is 0 and
			// getColor throws, so the catch keeps the layout's own background.
			int colorid = getResources().getIdentifier("bg_"+strWhichActivity, "color", getPackageName());
			v.setBackgroundColor(getResources().getColor(colorid));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
        gridView = (GridView) findViewById(R.id.gridview);
        // Kept hidden until the server reply has been handled, then faded in.
        gridView.setVisibility(View.INVISIBLE);
        wsadapter = new GridWalkersAdapter(this,R.layout.bw_walker_sitter_cell, markerItems);
        wsadapter.setImageResource(R.drawable.wes_icon);
        gridView.setAdapter(wsadapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("deprecation")
			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) { 
 				// open the activity screen for the chosen item
            	BWclassActivityMarkerItem item = markerItems.get(pos);
				Intent intent = new Intent(mContext,BWactivityActivity.class);
				// The chosen id is passed through global state rather than as an intent extra.
				global.strWhichActivityId = item.getItemId().toString();
				startActivity(intent);
 			}
 		});
		ImageButton btn;
		
		btn = (ImageButton) findViewById(R.id.backButton);
		btn.setOnTouchListener(new TouchOnHighlight(btn));
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		try{
			// Reuses the shared tracker if one exists and asks it for a fresh location, otherwise
			// creates it; onResume repeats the same steps.
			if(global.gps!=null) {
				global.gps.getLocation();
			}
			else
			{
				global.gps = new GPSTracker(this);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		loadFromServer();

	}
	

	public void loadFromServer() {
		// POSTs to activitylistofitems.php under global.urlserver; the progress dialog stays up
		// until the success or the error listener dismisses it.
		String url = global.urlserver+"activitylistofitems.php";
    	final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loading));
		pDialog.show();

		StringRequest postReq = new StringRequest(Request.Method.POST, url,
		        new Response.Listener<String>() {
		    @Override
			public void onResponse(String response) {
		        // response
		        vDebug(response);
		        
				try {
					ByteArrayInputStream input;
					// getBytes uses the platform default charset, which on Android is UTF-8.
					input = new  ByteArrayInputStream(response.getBytes());
					DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				    Document doc = builder.parse(input);
				    
					// Collects every item element at any depth under the root; each child element
					// of an item fills the field matching its name, and unrecognised names are
					// ignored.
					NodeList nodeItems = doc.getDocumentElement().getElementsByTagName("item");
					for (int j = 0; j < nodeItems.getLength(); j++) {
	
						BWclassActivityMarkerItem item = new BWclassActivityMarkerItem();
	
						// Item node
						Element childElement = (Element) nodeItems.item(j);
						NodeList n = childElement.getChildNodes();
						for (int i = 0; i < n.getLength(); i++) {
							// Non-element children such as whitespace text are skipped; an empty
							// element gives a null first child, and the outer catch then stops
							// parsing and keeps only the items added so far.
							if (n.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
							Element e =  (Element)n.item(i);
							if(e.getNodeName().equals("id")) {item.setItemId(e.getFirstChild().getNodeValue());}
							if(e.getNodeName().equals("activitytype")) {item.setActivitytype(e.getFirstChild().getNodeValue());}
							if(e.getNodeName().equals("title")) {item.setTitle(e.getFirstChild().getNodeValue());}
							if(e.getNodeName().equals("distance")) {item.setDistance(e.getFirstChild().getNodeValue());}
							// The rate element fills the rates field, which the map adapter parses
							// as an integer paw count.
							if(e.getNodeName().equals("rate")) {item.setRates(e.getFirstChild().getNodeValue());}
							if(e.getNodeName().equals("lat")) {item.setLat(e.getFirstChild().getNodeValue());}
							if(e.getNodeName().equals("lon")) {item.setLon(e.getFirstChild().getNodeValue());}
							if(e.getNodeName().equals("address")) {item.setAddress(e.getFirstChild().getNodeValue());}
							if(e.getNodeName().equals("premium")) {item.setPremium(e.getFirstChild().getNodeValue());}
							// Walker, sitter and photo values come from attributes of this
							// element, not child text; getAttribute gives an empty string when an
							// attribute is absent.
							if(e.getNodeName().equals("walkerandsitter"))
							{
								item.setIswalker(e.getAttribute("iswalker"));
								item.setIssitter(e.getAttribute("issitter"));
								item.setUrlphotosmall(e.getAttribute("urlphotosmall"));
							}
	
						}
						markerItems.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				  
            	// Runs after the try, so the grid is shown and the dialog dismissed even when
            	// parsing stops part way, with whatever items were added by then.
            	Animation fadeInAnimation = AnimationUtils.loadAnimation( mContext, R.anim.fade_in);
            	gridView.startAnimation(fadeInAnimation);
            	gridView.setVisibility(View.VISIBLE);
		        
              	wsadapter.notifyDataSetChanged();
		        pDialog.dismiss();	            		

		    }
		},
		        new Response.ErrorListener() {
		    // On a network error or a timeout after the retries, only the dialog is dismissed; the
		    // grid stays hidden and empty.
		    @Override
		    public void onErrorResponse(VolleyError error) {
		        // error
		    	pDialog.dismiss();
		    }
		}
		) {
		    @Override
		    protected Map<String, String> getParams() {
		        // Volley sends these as form-encoded body fields and reads them when the request
		        // is dispatched, so the global values are taken at that moment.
		        Map<String, String>  params = new HashMap<String, String>();  
                params.put("user_id", global.myId);  
		        params.put("wichlang", "en");
		        params.put("userlat",global.userlat);
		        params.put("userlon",global.userlon);
		        params.put("whichactivity", global.strWhichActivity);
		        params.put("whichactivitytxt", global.txtsearch);
		        return params;
		        
		    } 
		};  
		// Timeout and retry count come from global settings; with caching off, Volley does not
		// answer this request from its response cache.
		postReq.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, 
				global.DEFAULT_MAX_RETRIES, 
			    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		postReq.setShouldCache(false);

		// Adding the request to the queue along with a unique string tag
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postReq, this.TAG_VOLLEY);

	}

	
	@Override
	protected void onDestroy() {
	    super.onDestroy();

	    // Cancel pending requests
	    VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(this.TAG_VOLLEY);
		// Android pauses an activity before destroying it, so onPause has normally already stopped
		// the tracker by the time this runs.
		try {
			if(global.gps!=null)
				global.gps.stopUsingGPS();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onPause() {
	    super.onPause();
		try {
			if(global.gps!=null)
				global.gps.stopUsingGPS();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
		try{
			// Restarts location updates on return, pairing with the stop in onPause.
			if(global.gps!=null) {
				global.gps.getLocation();
			}
			else
			{
				global.gps = new GPSTracker(this);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
        
    /**
     * Returns the text of the first descendant element named str, or "" when there is none or it
     * has no children; e.g. for <item><title>Park</title></item> and "title" it gives "Park".
     */
    public String getValue(Element item, String str) {
		Node n = item.getElementsByTagName(str).item(0);
		if(n!=null)
			if(n.hasChildNodes())
				return n.getFirstChild().getNodeValue();
		return "";
	} 

	/**
	 * Same empty-string fallback for a node already in hand: null or childless gives "", otherwise
	 * its first child's value.
	 */
	public final String getElementValue( Node elem ) {
	     if( elem != null){
	         if (elem.hasChildNodes()){
	             return elem.getFirstChild().getNodeValue();
	         }
	     }
	     return "";
	}	
		
	
		
	
	}
