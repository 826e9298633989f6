/*
 * Lets the user pick dogs from a server-supplied friend list and send the chosen ids, with a
 * message, to the server. onCreate checks the login globals, reads an optional "message" extra,
 * sizes the layout from global.wid, wires the grid and buttons, then calls getFriends. getFriends
 * fills the dogs list that the grid adapter shows, and grid taps toggle each dog's selected flag.
 * The send button collects the selected ids and calls send. On the "101" reply the activity
 * finishes with RESULT_OK and passes the server's text back under "mess". Both requests carry
 * TAG_VOLLEY, so onDestroy can cancel whichever is still pending.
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
import android.widget.Button;
import android.widget.GridView;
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
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BWselectMyPackActivity extends FragmentActivity {

	FragmentManager fm = getSupportFragmentManager();
	/**
	 * The activity itself, used by the network callbacks for Toasts, animations and view lookups.
	 */
	Context mContext=this;
	private GridViewSelectAdapter adapter;
	 /**
	  * Given to the adapter when it is created; getFriends appends to it, grid taps toggle
	  * entries, and send reads it, each change followed by notifyDataSetChanged.
	  */
	 private List<BWdog> dogs 	= new ArrayList<BWdog>();
	 GridView gridView;
	 /**
	  * Holds the launching intent's "message" extra, or stays empty when the extra is absent; send
	  * posts it as the "message" parameter.
	  */
	 String message="";
	  
	void vDebug(String msg)
  	{
  		Log.v("BW",msg+"\n");
  	}
  	void eDebug(String msg)
  	{
  		Log.e("BW",msg+"\n");
  	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_select_mypack_activity);
		// If either login value is empty, control goes to global.checkLogged and the grid, buttons
		// and fetch are never set up.
		if ((global.myId.equals("")) || (global.myToken.equals("")) ){
			//go to login
			global.checkLogged(this);
		}
		else {
			   Intent i=getIntent();
			    if (i.hasExtra("message")) {	
			    	message=i.getStringExtra("message");
			    }
                ViewGroup root = (ViewGroup) findViewById(android.R.id.content).getRootView();
                global.setAppFont(root, global.FONT_MULI, true);
                LinearLayout ltitlebar=(LinearLayout)findViewById(R.id.title_bar); 
				ViewGroup.LayoutParams titlelayoutParams = ltitlebar.getLayoutParams();
				// Sizes scale with global.wid using integer math, e.g. with wid 1080 the title bar
				// gets 1080*5/32 = 168 pixels.
				titlelayoutParams.height = global.wid * 5/ 32;
				LinearLayout lViewButton=(LinearLayout)findViewById(R.id.viewButton); 
				ViewGroup.LayoutParams vblayoutParams = lViewButton.getLayoutParams();
				// With wid 1080 the button row gets 1080*26/32 = 877 wide and 1080*3.5/32 = 118
				// high, since the double result is truncated by the cast.
				vblayoutParams.width = global.wid * 26/ 32;
				vblayoutParams.height = (int)((double)global.wid * 3.5 / 32.0);
				gridView = (GridView) findViewById(R.id.gridview);
				// The grid stays hidden until the getFriends response fades it in.
				gridView.setVisibility(View.INVISIBLE);
				adapter = new GridViewSelectAdapter(this, R.layout.bw_mypack_gridview_select_item, dogs);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> aList, View view,
							int position, long arg3) {
                            vDebug("DOGID: " + dogs.get(position).getDogid().toString());
							// 0 becomes 1 and any other value becomes 0, so send, which checks for
							// exactly 1, sees the toggle.
							dogs.get(position).setSelected(dogs.get(position).getSelected()==0?1:0);
							adapter.notifyDataSetChanged();
					}

				});
				
				Button btnCancel=(Button)findViewById(R.id.btnCancel);
				btnCancel.setOnTouchListener(new TouchOnHighlight(btnCancel));
				btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {	
							Intent intent = new Intent();
							// Cancel returns RESULT_CANCELED with an empty intent and no extras.
							setResult(RESULT_CANCELED, intent);

							finish();	

			            }
				});
				
				Button btnSend=(Button)findViewById(R.id.btnSend);
				btnSend.setOnTouchListener(new TouchOnHighlight(btnSend));
				btnSend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {	
							 // Collects ids of dogs whose flag is exactly 1, in grid order.
							 ArrayList<String> list = new ArrayList<String>();
							 for(int i=0; i<dogs.size();i++ ){
								 if(dogs.get(i).getSelected()==1){
									 list.add(dogs.get(i).getDogid().toString());
								 }
							 }
							 // With nothing selected no request is made and a Toast asks the user
							 // to choose.
							 if (list.size()>0) {
								    send(list);
							 }
							 else{
								 String mess=getString(R.string.mypack_must_select);
								 Toast.makeText(mContext, mess, Toast.LENGTH_LONG).show();
							 }
			            }
				});
				 getFriends();
		}
	}

	public void getFriends(){
	    final String url ="" + global.urlserver + "bwMyDogFriends.php";
		// The login check is repeated at call time because getFriends is public and reads the
		// globals when invoked.
		if ((global.myId.equals("")) || (global.myToken.equals("")) ){
			String mess="Try to login again";
			Toast.makeText(mContext, mess, Toast.LENGTH_LONG).show();
		}
		else {
			 // The progress bar is shown here and hidden by both the success and error callbacks.
			 final ProgressBar pbLoading=(ProgressBar) ((Activity) mContext).findViewById(R.id.pbLoading);		
			 	pbLoading.setVisibility(View.VISIBLE);	 
				StringRequest postRequest = new StringRequest(Request.Method.POST, url,
	           		    new Response.Listener<String>() 
	           		    {
	           		        @Override
	           		        public void onResponse(String response) {
	       	            	try {
	           		           JSONObject obj;
								obj = new JSONObject(response);
		       	            	String resp=obj.getString("success");
	
								// Only the "101" branch adds dogs: each friend gets its id, name
								// and imgUrl, plus an empty distance, and is appended after
								// whatever the list already holds.
								if (resp.equals("101")) {
		       	            		vDebug("yes");
		       	            		JSONArray jfriends=obj.getJSONArray("friends");
		       	            		for (int i=0; i<jfriends.length();i++ ){
			       	            		BWdog df=new BWdog();
			       	            		JSONObject jd=jfriends.getJSONObject(i);
			       	            		df.setDogid(jd.getString("id"));
			       	            		df.setName(jd.getString("name"));
			       	            		df.setImage(jd.getString("imgUrl"));
			       	            		df.setDistance("");
			       	            		dogs.add(df);
		       	            		}	                                    
		           		        }
	                            else if (resp.equals("400")) {
	                            	// If the reply has no "error_message", getString throws and
	                            	// the catch below shows the generic retry text instead.
	                            	String message=obj.getString("error_message");
	                            	Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

	                            }	
	       	               		else {
	           		        	String message=obj.getString("error_message");
	                            	Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

	       	               		}
	           	            	 
	           		        }
	           		        catch (Exception e) {
	           		        	e.printStackTrace();
	           		        	String mess=getString(R.string.error_retry);
	           		        	Toast.makeText(mContext, mess , Toast.LENGTH_LONG).show();
	           		        }
	           		        // This runs after the try/catch, so the grid is revealed and refreshed
	           		        // even after an error reply, a parse failure or an empty friend list.
	           		        pbLoading.setVisibility(View.INVISIBLE);	 
	           		        Animation aniFadeIn = AnimationUtils.loadAnimation(mContext,R.anim.fade_in);
	           		        gridView.startAnimation(aniFadeIn);
	           		        gridView.setVisibility(View.VISIBLE);
           		            adapter.notifyDataSetChanged();
	                    }
	           		  },
	           		  new Response.ErrorListener() 
	           		  {
	           		    public void onErrorResponse(VolleyError error) {
	           		        // error
	           		        Log.d("ERROR","error => "+error.toString());
	           		        // A network error only hides the progress bar, so the grid stays
	           		        // invisible.
	           		        pbLoading.setVisibility(View.INVISIBLE);	 

	           		    }
	           		  }
	           		) {
	           		    @Override
	           		    protected Map<String, String> getParams()
	           		    {  
	           		        // Volley sends these as POST form fields: the login values, the key
	           		        // and the id of global.myDog.
	           		        Map<String, String>  params = new HashMap<String, String>();  
	           		        params.put("myId", global.myId);  
	           		        params.put("myToken", global.myToken);  
	           		        params.put("api_key", "YOUR_FRIENDS_API_KEY");  
	           		        params.put("dogid", global.myDog.getDogid());  

	           		        
	           		        return params;  
	           		    }  
	           		};
	
	           		// Timeout and retry count come from global, with Volley's default backoff
	           		// multiplier.
	           		postRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, 
	                       global.DEFAULT_MAX_RETRIES,
	                       DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	
	           	VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest,TAG_VOLLEY);
		}
	}
	@Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Cancelling by tag drops any pending fetch or send, so their callbacks do not run
	        // after the activity is gone. The send dialog is closed so it does not outlive the
	        // window.
	        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
	        if (sendDialog != null && sendDialog.isShowing()) sendDialog.dismiss();
	    }
	  
	String TAG_VOLLEY="mypack";
	/**
	 * Keeps the last dialog created by send, so onDestroy can close it.
	 */
	private ProgressDialog sendDialog;
	
	public void send(ArrayList<String> list){
	    final String url ="" + global.urlserver + "bwMyPack_barks_send_to_selected.php";
		// The ids become a JSON array string, e.g. ["12","7"], which is posted as "idx".
		JSONArray idxjson = new JSONArray(list);
		if ((global.myId.equals("")) || (global.myToken.equals("")) ){
			String mess=getString(R.string.try_relogin);
			Toast toast=Toast.makeText(mContext, mess, Toast.LENGTH_LONG);
			toast.show();
		}
		else {
		    final ProgressDialog pDialog = new ProgressDialog(this);
		    pDialog.setMessage(getString(R.string.sending));
		    pDialog.show();
		    // The dialog stays up until one of the callbacks or onDestroy dismisses it.
		    sendDialog = pDialog;
			StringRequest postRequest = new StringRequest(Request.Method.POST, url,
	           		    new Response.Listener<String>() 
	           		    {
	           		        @Override
	           		        public void onResponse(String response) {
	       	            	try {
	           		           JSONObject obj;
	           		        obj = new JSONObject(response);
	       	            	String resp=obj.getString("success");
	                        // On "101" the server's "error_message" text goes back to the caller
	                        // under "mess" with RESULT_OK, and the activity finishes.
	                        if (resp.equals("101")) {
	                        	String message=obj.getString("error_message");
	    						Intent result = new Intent();
	    						result.putExtra("mess", message);
	                        	setResult(RESULT_OK, result);
	                              finish(); 
	                   			
	                        }
	                        else if (resp.equals("400")) {
	                        	String message=obj.getString("error_message");
	                        	Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

	                        }
	        		        
	   		                else {
	       		        	String message=obj.getString("error_message");
	                        	Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

	   		                }
	           		        }
	           		        catch (Exception e) {
	           		    		e.printStackTrace();
	           		    		String mess=getString(R.string.error_retry);
            					Toast.makeText(mContext, mess , Toast.LENGTH_LONG).show();
	           		    	}
	           		        // Reached on every path of the success listener, so the dialog also
	           		        // closes after error replies or parse failures.
	           		        if (pDialog.isShowing())
	           		        pDialog.dismiss();
	                    }
	           		  },
	           		  new Response.ErrorListener() 
	           		  {
	           		    public void onErrorResponse(VolleyError error) {
	           		        // error
	           		        Log.d("ERROR","error => "+error.toString());
	   		                if (pDialog.isShowing())
	   		                pDialog.dismiss();     
   		                	// Unlike getFriends, a failed send also tells the user to retry.
   		                	String mess=getString(R.string.error_retry);
	    					Toast.makeText(mContext, mess , Toast.LENGTH_LONG).show();

	           		    }
	           		  }
	           		) {
	           		    @Override
	           		    protected Map<String, String> getParams()
	           		    {  
	           		        Map<String, String>  params = new HashMap<String, String>();  
	           		        params.put("myId", global.myId);  
	           		        params.put("myToken", global.myToken);  
	           		        params.put("api_key", "YOUR_SEND_API_KEY");  
	           		        params.put("dogid", global.myDog.getDogid());  
	           		        params.put("message",message);  
	           		        // Sent together with the intent message so the server gets both the
	           		        // text and the target ids.
	           		        params.put("idx",idxjson.toString());  
	           		        
	           		        
	           		        return params;  
	           		    }  
	           		};
	
	           		postRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, 
	                       global.DEFAULT_MAX_RETRIES,
	                       DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	
	           	VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest,TAG_VOLLEY);
		}		
		
	}

}
