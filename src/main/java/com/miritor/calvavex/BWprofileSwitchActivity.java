/*
 * Shows the signed-in user's dog profiles in a grid and lets the user pick one as the current
 * profile, add a new one, or delete another one, all through Volley POST requests. onCreate sets
 * up the grid and calls getProfiles. That call refills the shared dogs list from the server and
 * always appends an "addProfile" tile last. Tapping a tile either opens the add screen for a
 * result, which triggers a refresh on RESULT_OK, or calls getProfileDogWithId to load the full
 * profile into global state and go to the main menu. A long press leads to deleteMyDogWithId.
 * Every request uses the same tag, so onDestroy can cancel them together and dismiss the last
 * loading dialog.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BWprofileSwitchActivity extends FragmentActivity {

    /**
     * Used only to show the delete-confirmation MavAlertDialog from the long-press handler.
     */
    FragmentManager fm = getSupportFragmentManager();
    Activity mActivity = this;
    /**
     * The anonymous listeners and Volley callbacks use mContext for toasts and lookups, because
     * inside those classes "this" is the listener and not the activity.
     */
    Context mContext  = this;

    /**
     * The adapter is built over the same dogs list instance. Clearing, filling or removing entries
     * in place changes what the grid shows once notifyDataSetChanged is called.
     */
    private GridViewPlusAdapter adapter;

    /**
     * Holds the server profiles in response order, followed by the "addProfile" sentinel. Grid
     * callbacks index straight into this list by position, so the list must match the adapter's
     * rows.
     */
    private List<BWdog> dogs = new ArrayList<>();
    
    GridView gridView;

    void vDebug(String sDebugLine) { Log.v("BW",sDebugLine + "\n"); }
    void eDebug(String sDebugLine) { Log.e("BW",sDebugLine + "\n"); }
    
    /**
     * The list, detail and delete requests share this one tag so that onDestroy can cancel all of
     * them with a single call.
     */
    String TAG_VOLLEY 	= "profile";
    /**
     * Holds the dialog most recently shown by getProfileDogWithId or deleteMyDogWithId, so that
     * onDestroy can close it.
     */
    ProgressDialog loadingDialog;


    // onCreate -------------------------------------------------------
    @Override
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bw_profile_manage_activity);    
        global.wid    = getResources().getDisplayMetrics().widthPixels;
        
        // With no id or token, the screen is handed to global.checkLogged. No listeners are set
        // and no request is sent.
        if (global.myId.equals("") || global.myToken.equals("")) {
            global.checkLogged(this);
        } else  {

		LinearLayout title_bar = (LinearLayout)findViewById(R.id.title_bar);  
		android.view.ViewGroup.LayoutParams title_bar_params = title_bar.getLayoutParams();
		// The title bar height is 5/32 of the screen width with integer division. For example,
		// 1080 px gives 5400 / 32 = 168 px.
		title_bar_params.height = global.wid * 5 /32;
	
		
		// Back Button
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnTouchListener(new TouchOnHighlight(backButton));    		
		backButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			finish();
		 }}); 
		
		// get Profiles
		gridView = (GridView) findViewById(R.id.gridview);   
		// The grid stays hidden until a list response arrives and fades it in. After a network
		// error it stays hidden, because that listener only hides the progress bar.
		gridView.setVisibility(View.INVISIBLE);
				
		adapter = new GridViewPlusAdapter(this, R.layout.bw_mypack_gridview_quad, dogs, R.drawable.bt_add_dog, 0);
		gridView.setAdapter(adapter);    		
				
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			 @Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				 // The sentinel id tells the add tile apart from real profiles. Any server profile
				 // whose id equals "addProfile" would be treated as the add tile.
				 if (dogs.get(position).getDogid().equals("addProfile")) {
					 Intent addDogActivity = new Intent(getApplicationContext(), BWprofileAddDogActivity.class);
					 addDogActivity.putExtra("isEditMode", false);
					 // onActivityResult does not check request code 1. Any RESULT_OK coming back
					 // to this activity reloads the list.
					 startActivityForResult(addDogActivity, 1);    					
				 } else {
					// A real profile is switched to by fetching its full detail. The grid itself
					// is not changed here.
					getProfileDogWithId(dogs.get(position).getDogid());
				 }
				 
			 }});    		
			
			gridView.setOnItemLongClickListener(
					new AdapterView.OnItemLongClickListener() { 
						@Override  public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
							// The add tile has no delete action and the profile currently held in
							// global.myDog can never be deleted from here. Only other profiles reach
							// the confirmation dialog.
							if (dogs.get(position).getDogid().equals("addProfile")) return true;
							if (dogs.get(position).getDogid().equals(global.myDog.getDogid())){
								global.alertStatus(mContext, getString(R.string.profile_manage_cannot_delete), getString(R.string.generic_attention));									
							} else {

								String msg = getString(R.string.profile_delete_profile_message);								
								// The position is captured as final. The deletion runs only when
								// MavAlertDialog runs this Runnable.
								MavAlertDialog dialog = new MavAlertDialog(msg, new Runnable() {  public void run() { deleteMyDogWithId(position); }});
								dialog.show(fm, "deleteProfile");
							}
							
							   // Returning true marks the long press as consumed, so the normal
							   // item click is not fired as well.
							   return true;}});	   
    		
	    	// Get Profiles ------	
	    	getProfiles();
        }  	

    }// onCreate

    // onActivityResult ******************************************************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK causes a refresh. A cancelled or failed child screen leaves the grid as
		// it is.
		if(resultCode == Activity.RESULT_OK)
		{				   
	        // REFRESH PROFILES
			getProfiles();
		}
		
    }
    
    // [GET] Profiles ------------------------------------------------------------------------------
	public void getProfiles() {
		
		   	String volleyUrl = global.urlserver + "bwMyDogProfiles.php";

		   	Log.e( "Switch Show Profile Url", volleyUrl );
		   	
	     	// The progress bar is shown now and hidden by whichever of the response or error
	     	// listeners runs.
	     	final ProgressBar   pbLoading   = (ProgressBar)((Activity)mContext).findViewById(R.id.pbLoading);
	     	pbLoading.setVisibility(View.VISIBLE);

		   	StringRequest sr = new StringRequest(Request.Method.POST,volleyUrl, new Response.Listener<String>() { 
		   	    @Override  public void onResponse(String response) {  // Response
		   	    	
		   	    	// Parsing ------------------------------------------------------------------
		   			try {
		   				// The list is cleared before parsing. On a non-"101" code or a parse
		   				// failure, the grid ends up with only the add tile. If a later entry
		   				// fails, the entries parsed before it remain.
		   				dogs.clear();
		   				
		   				Log.e( "Switch Show Profile Response", response );
		   				
		   				JSONObject data_json = new JSONObject(response);
		   				String success = data_json.getString("success");
		           
		   				// "101" is the success code for this endpoint. The detail endpoint below
		   				// uses "1" instead.
		   				if( success.equals("101") ) {

		   					vDebug("yes");

		   					JSONArray profilesArray = data_json.getJSONArray("profiles");

		   					for( int i=0; i<profilesArray.length(); i++ ) {

		   						BWdog dog = new BWdog();
		   						JSONObject profileJson = profilesArray.getJSONObject(i);

		   						// A missing "dog_id", "name" or "imgUrl" key throws. The catch
		   						// below handles it, and the tiles already added are kept.
		   						dog.setDogid( profileJson.getString("dog_id") );
		   						dog.setName( profileJson.getString("name") );
		   						dog.setImage( profileJson.getString("imgUrl") );
		   						dog.setDistance( "" );

		   						dogs.add(dog);
		   					}
		   				} else if( success.equals("400") ) {
		   					String error_message = data_json.getString("error_message");           
		   					Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
		   				} else {
		   					String error_message = data_json.getString("error_message");
		   					Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
		   				} // if
		       
		   			} catch (Exception e) {
		           	
		   				String error_message = getString(R.string.error_retry);
		   				Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
		   				e.printStackTrace();
		   			}   	    	
		   			
		   			// This runs after every parse outcome, including the catch. The grid is
		   			// therefore revealed even when the list is empty.
		   			pbLoading.setVisibility(View.INVISIBLE);
			    	
					// Animation ----------------------------------
					Animation fade_in = AnimationUtils.loadAnimation(mContext,R.anim.fade_in);	
					gridView.startAnimation(fade_in);
					gridView.setVisibility(View.VISIBLE);
		   			
		   			// Add Dog Button LAST !!!
		   			BWdog dogNew = new BWdog();
		   			dogNew.setDogid("addProfile");
		   			dogNew.setName("");
		   			dogNew.setImage("plus");
		   			dogNew.setDistance("");
    					
		   			// The sentinel is appended after parsing on every path, so it is always the
		   			// last tile. Both grid listeners recognise it only by the "addProfile" id.
		   			dogs.add(dogNew);
    			
		   			adapter.notifyDataSetChanged();
		   			
		   	    }},new Response.ErrorListener() {
		   	         // On a network error the dogs list is not touched and the grid is not
		   	         // revealed. Only the toast and the hidden progress bar show the failure.
		   	         @Override public void onErrorResponse(VolleyError error) {
		   	        	 Log.d("ERROR","error => "+error.toString());
			            String error_message = getString(R.string.error_retry);
			            Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
		   	        	 pbLoading.setVisibility(View.INVISIBLE);
		  	         }
		   	    }	        
		        ) { 
		   	    	  // Params
		   	          @Override  protected Map<String,String> getParams(){
		   	    	    // Volley calls this when it builds the POST body. Along with the
		   	    	    // credentials, it sends the id of the current profile held in
		   	    	    // global.myDog.
		   	    	    Map<String,String> params = new HashMap<String, String>();
		   	    	    params.put( "myId", global.myId );
		   	    	    params.put( "myToken", global.myToken );
		   	    	    params.put( "api_key", "YOUR_PROFILES_API_KEY" );
		   	    	    params.put( "dogid", global.myDog.getDogid() );
		   	    	    
		   	              return params;
		   	          }

		   	      };
		   	   // Volley doing magic...   
		   	  sr.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, 
		   			  global.DEFAULT_MAX_RETRIES, 
		   			  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
		   	  // Caching is off, so every refresh, including the one after adding a dog, goes to
		   	  // the server.
		   	  sr.setShouldCache(false);
		   	  // Add the request to the RequestQueue.
		   	  VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, TAG_VOLLEY);  		
		
	} // getProfiles

    // onDestroy ******************************************************************
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling by TAG_VOLLEY stops pending list, detail and delete requests from calling back
        // into a destroyed activity, so the dialog they would close is dismissed here.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        // Requests are cancelled first, so no callback can reach this dialog afterwards.
        // Dismissing here stops it from outliving the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    } // onDestroy 
 
    
	// Get Profile Dog --------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void getProfileDogWithId(String dogid) {
		
	   	String volleyUrl = global.urlserver + "bwMyDogDetail.php"; 
	    // A new non-cancellable dialog is created on each call and also stored in loadingDialog.
	    final ProgressDialog loading = new ProgressDialog(this);
		// The dialog cannot be cancelled by the user. Only the response or error listener, or
		// onDestroy, dismisses it.
		loading.setCancelable(false);
		loading.setMessage("Loading...");
		loading.show();	
		loadingDialog = loading;
		
	   	StringRequest sr = new StringRequest(Request.Method.POST,volleyUrl, new Response.Listener<String>() { 
	   	    @Override public void onResponse(String response) {  // Response
	   	    	// The dialog is dismissed before parsing, so it is already closed on every
	   	    	// response path, including the catch.
	   	    	loading.dismiss();	   	    
	   			// Parsing ------------------------------------------------------------------
	   			try {
	   				JSONObject data_json = new JSONObject(response);
	   				String success = data_json.getString("success");
	           
	   				if( success.equals("1") ) {

	   					global.sendedposition = false;

	   					global.sendPosition(mContext);

	   					String havedogs = data_json.getString("havedogs");
	   					// Only when havedogs is "yes" does the code build a BWprofileDog from the
	   					// "dog" object. Any other value sets haveDogs to false and goes straight
	   					// to the main menu.
	   					if(havedogs.equals("yes")) {
	   						global.haveDogs = true;

	   						JSONObject dog_json = data_json.getJSONObject("dog");

	   						BWprofileDog dog = new BWprofileDog();
	   						// These globals are written before the remaining fields are read. If a
	   						// later key is missing, the catch runs but myDogId and myThumbnail
	   						// have already changed.
	   						global.myDogId = dog_json.getString("id");
	   						global.myThumbnail = dog_json.getString("imgUrl");
	   						dog.setDogid( dog_json.getString("id") );
	   						dog.setName( dog_json.getString("name") );
	   						dog.setSpecies( dog_json.getString("species") );
	   						dog.setSpeciesId( dog_json.getString("species_id") );
	   						dog.setBreed( dog_json.getString("breed") );
	   						dog.setGender( dog_json.getString("gender") );
	   						dog.setCity( dog_json.getString("city") );
	   						dog.setBirthday( dog_json.getString("dob") );
	   						dog.setPersonality( dog_json.getString("text") );
	   						dog.setMainPhoto( dog_json.getString("imgUrl") );
	   						dog.setLost_id( dog_json.getString("lost_id") );

	   						JSONArray gallery_json = dog_json.getJSONArray("gallery");

	   						List<String> gallery_full = new ArrayList<>();
	   						List<String> gallery_thumbnail = new ArrayList<>();				          
	   						// The full and thumbnail lists are filled in step, so index i in one
	   						// matches index i in the other.
	   						for (int i = 0; i < gallery_json.length(); i++) {
	   							JSONObject gallery_items_json = gallery_json.getJSONObject(i);
	   							String full_img = gallery_items_json.getString("full_img");
	   							String thumb_img = gallery_items_json.getString("thumb_img");

	   							gallery_full.add(full_img);
	   							gallery_thumbnail.add(thumb_img);
	   						}
	   						dog.setGalleryFull(gallery_full);
	   						dog.setGalleryThumb(gallery_thumbnail);


	   						JSONArray documents_Array = dog_json.getJSONArray("documents");

	   						List<String> docReg_full = new ArrayList<>();
	   						List<String> docReg_thumbnail = new ArrayList<>();
	   						List<String> docMed_full = new ArrayList<>();
	   						List<String> docMed_thumbnail = new ArrayList<>();
	   						List<String> docPas_full = new ArrayList<>();
	   						List<String> docPas_thumbnail = new ArrayList<>();
	   						List<String> docIns_full = new ArrayList<>();
	   						List<String> docIns_thumbnail = new ArrayList<>();				          
	   						for (int i = 0; i < documents_Array.length(); i++) {
	   							JSONObject doc_json = documents_Array.getJSONObject(i);
	   							String type = doc_json.getString("type");
	   							// Type "1" goes to Reg, "2" to Pas, "3" to Med and "4" to Ins.
	   							// Note that "2" is Pas, not Med. Any other type, such as "5", is
	   							// skipped.
	   							if( type.equals("1") ) {
	   								docReg_full.add(doc_json.getString("full_img"));
	   								docReg_thumbnail.add(doc_json.getString("thumb_img"));
	   							} else if( type.equals("2") ) {
	   								docPas_full.add(doc_json.getString("full_img"));
	   								docPas_thumbnail.add(doc_json.getString("thumb_img"));
	   							} else if( type.equals("3") ) {
	   								docMed_full.add(doc_json.getString("full_img"));
	   								docMed_thumbnail.add(doc_json.getString("thumb_img"));
	   							} else if( type.equals("4") ) {
	   								docIns_full.add(doc_json.getString("full_img"));
	   								docIns_thumbnail.add(doc_json.getString("thumb_img"));
	   							}
	   						}
	   						dog.setDocRegFull(docReg_full);
	   						dog.setDocRegThumb(docReg_thumbnail);
	   						dog.setDocMedFull(docMed_full);
	   						dog.setDocMedThumb(docMed_thumbnail);
	   						dog.setDocPasFull(docPas_full);
	   						dog.setDocPasThumb(docPas_thumbnail);
	   						dog.setDocInsFull(docIns_full);
	   						dog.setDocInsThumb(docIns_thumbnail);

		   					global.myDog = new BWprofileDog();
		   					// From here global.myDog is the selected profile. The long-press guard
		   					// and the dogid parameter of getProfiles both read it.
		   					global.myDog = dog;

		   					String existrequest = data_json.getString("thererequest");
		   					// Each of the three flags is true only for the exact string "yes". Any
		   					// other value, including an empty string, sets it to false.
		   					if(existrequest.equals("yes"))
		   						global.thereRequest = true;
		   					else
		   						global.thereRequest = false;

		   					// MESSAGES
		   					String existmessages = data_json.getString("theremessages");
		   					if(existmessages.equals("yes"))
		   						global.thereMessages = true;
		   					else
		   						global.thereMessages = false;

		   					// BARK
		   					String existbark = data_json.getString("therebarks");
		   					if(existbark.equals("yes"))
		   						global.thereBarks = true;
		   					else
		   						global.thereBarks = false;

		   					// Finish it
		   					Intent intent = new Intent();
		   					setResult(Activity.RESULT_OK, intent);
		   					// finish() does not stop this method. The code below still starts the
		   					// main menu, so this branch returns RESULT_OK, closes this screen and
		   					// opens the menu.
		   					finish();

		   				} else {  // havedogs
		   					global.haveDogs = false;
		   				}

	   					// Voy al Main MENU
	   					Intent activityMainMenu = new Intent(getApplicationContext(), BWmainMenuActivity.class);
	   					// CLEAR_TOP and NEW_TASK are always set. On API 11 and above, CLEAR_TASK
	   					// is added as well, so the main menu starts as the root of a fresh task.
	   					activityMainMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   					activityMainMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	   					try {
	   						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	   							activityMainMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	   						} 
	   					} catch (Exception e) {
	   						e.printStackTrace();    
	   					}

	   					startActivity(activityMainMenu);
	   				} else if( success.equals("400") ) {
	   					String error_message = data_json.getString("error_message");
	   					Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
	   				} else {  // 0
	   					String error_message = data_json.getString("error_message");
	   					Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
	   				} // if
	       
	   			} catch (Exception e) {

	   				String error_message = getString(R.string.error_retry);
	   				Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
	   				e.printStackTrace();
	   			}   	    	
		   			
		    }},new Response.ErrorListener() {
		                 @Override public void onErrorResponse(VolleyError error) {
		                	 Log.d("ERROR","error => "+error.toString());
		                	 String error_message = getString(R.string.error_retry);
		                	 Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
		                	 // The dialog is dismissed after the toast on a network error. The
		                	 // activity stays open and the user can tap again.
		                	 loading.dismiss();
		            }
		    }	        
		) { 
			    	  // Params
			          @Override  protected Map<String,String> getParams(){
			    	    Map<String,String> params = new HashMap<String, String>();
			    	    params.put( "myId", global.myId );
			    	    params.put( "myToken", global.myToken );
			    	    params.put( "api_key", "YOUR_DOG_DETAIL_API_KEY" );
			    	    // The selected tile's id is sent here, not global.myDog's id.
			    	    params.put( "dogid", dogid );				    	    	
			              return params;
			          }
			
		};
		// Volley doing magic...   
		  sr.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, 
				  global.DEFAULT_MAX_RETRIES, 
				  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
		  sr.setShouldCache(false);
		  // Add the request to the RequestQueue.
		  VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, TAG_VOLLEY);
		
	}// get ProfileDogWithId	  
	
	// [CALL] Delete My Dog with DogId
	// Realiza una llamada volley de tipo stringRequest.
    public void deleteMyDogWithId(final int position)
    {
        String dogId;
        // The position is the one captured at the long press, and it is read when the user
        // confirms.
        dogId = dogs.get(position).getDogid();

        String volleyUrl = global.urlserver + "bwMyDogProfile_delete.php";
        // An empty id returns before any dialog or request is created.
        if(dogId.equals("")){
        	return;
        }
        final ProgressDialog loading = new ProgressDialog(this);
		loading.setCancelable(false);
		loading.setMessage("Loading...");
		loading.show();	
		loadingDialog = loading;
        
        StringRequest sr = new StringRequest(Request.Method.POST,volleyUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try 
                {
                    JSONObject jsonResponse = new JSONObject(response);
                    String success = jsonResponse.getString("success");

                    if(success.equals("101"))
                    {                  	
						// Eliminado ok!
                        dogs.remove(position);
                        adapter.notifyDataSetChanged();
                    } else if (success.equals("400")) {
                        String error_message = jsonResponse.getString("error_message");
                        Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                    }else { 
                      String error_message = jsonResponse.getString("error_message");
                      Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                    }

                }catch (Exception e)
                {
		            String error_message = getString(R.string.error_retry);
		            Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
         	   // The dialog is dismissed after parsing, on both the success path and the catch
         	   // path.
         	   loading.dismiss();	
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
            	Log.d("ERROR","error => "+error.toString());
	            String error_message = getString(R.string.error_retry);
	            Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
	         	   // On a network error, the dogs list and the grid stay as they were.
	         	   loading.dismiss();	
            }
        })  { 
	    	  // Params
	          @Override  protected Map<String,String> getParams(){
	    	    Map<String,String> params = new HashMap<String, String>();
	    	    params.put( "myId", global.myId );
	    	    params.put( "myToken", global.myToken );
	    	    params.put( "api_key", "YOUR_DELETE_API_KEY" );
	    	    // The id captured when the method started is sent, so a later change to the list
	    	    // does not change which profile is deleted.
	    	    params.put( "dogid", dogId );
	            return params;
	          }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, 
			  global.DEFAULT_MAX_RETRIES, 
			  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
        sr.setShouldCache(false);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, TAG_VOLLEY);
    }


}// -----------------------------------------------------------------------------
