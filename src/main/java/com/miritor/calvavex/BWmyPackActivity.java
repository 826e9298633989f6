/*
 * Shows the signed-in user's pack of dog friends in a grid, loaded page by page from the server
 * with Volley POST requests and sorted by name or by distance through two tab buttons under a
 * sliding highlight bar. The `dogs` list is shared by the grid adapter, the fetch callback and the
 * leave callback, and `pag`, `loadmore` and `order` carry the paging state between them. Changing
 * tabs runs `resetData`, then the bar animation, whose end starts `getFriends`. Tapping a dog
 * opens its profile, and a long press confirms and then asks the server to leave the pack. Every
 * request is tagged `TAG_VOLLEY`, so `resetData` and `onDestroy` can cancel whatever is still
 * pending.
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
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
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
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BWmyPackActivity extends FragmentActivity {
	FragmentManager fm = getSupportFragmentManager();
	Context mContext = this;
	Activity mActivity = this;
	private GridViewAdapter adapter;
	GridView gridView;
	/**
	 * X offset where the highlight bar's last animation ended, used as the start of the next slide
	 * so the bar moves on from where it stopped.
	 */
	float positionOfView;
	String order;
	/**
	 * Gate for scroll paging: cleared before each extra page is requested and set again only when
	 * a page comes back non-empty, so repeated scroll callbacks cannot queue duplicate pages.
	 */
	boolean loadmore;
	/**
	 * One-based page number sent to the server, raised by one after each accepted page.
	 */
	int pag;
	/**
	 * Kept so onDestroy can dismiss a leave-progress dialog that is still showing.
	 */
	private ProgressDialog leaveDialog;
	
	/**
	 * Backing list handed to the adapter, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<BWdog> dogs =  new ArrayList<BWdog>();
    String TAG_VOLLEY = "mypack";
    
    void vDebug(String s) {
    	Log.v("BW", s + "\n");
    }
    
	void eDebug(String s) {
		Log.e("BW", s + "\n");
    }
	
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		setContentView(R.layout.bw_mypack_activity);
		// Must be set before setupBarkButton, which sizes the bark button from this width.
		global.wid = getResources().getDisplayMetrics().widthPixels;

		setupBarkButton();

		// Without a stored id and token, login handling takes over and the rest of the screen is
		// never wired up or fetched.
		if (global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
		}
		ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content).getRootView();
		global.setAppFont(rootView, global.FONT_MULI, true);


		ImageButton back = (ImageButton) findViewById(R.id.backButton);
		back.setOnTouchListener(new TouchOnHighlight(back));
		back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
		});
		
		ImageButton search = (ImageButton) findViewById(R.id.btSearchFriends);
		search.setOnTouchListener(new TouchOnHighlight(search));
		search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						BWmyPackSearchActivity.class);
				startActivity(intent);
            }
		});

		final View viewBGbar = findViewById(R.id.viewBGbar);
		// The bar is half the screen wide, for example 540 px on a 1080 px screen.
		viewBGbar.getLayoutParams().width = global.wid / 2;
		positionOfView = 0;

		Button btn_service = (Button) findViewById(R.id.btnAbc);
		btn_service.setOnTouchListener(new TouchOnHighlight(btn_service));
		
		final Button btnAbc = btn_service;
		btn_service.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	order = "name";
	        	// resetData empties the list and sets pag to 1, and the fetch only starts when the
	        	// bar animation ends.
	        	resetData();
	            moveViewToView(viewBGbar, btnAbc);
	        }
	    });
        btn_service = (Button) findViewById(R.id.btnNear);
        btn_service.setOnTouchListener(new TouchOnHighlight(btn_service));
        final Button btnNear = btn_service;
        btn_service.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	order = "distance";
	        	resetData();
	            moveViewToView(viewBGbar, btnNear);
	        }
	    });	
        
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new GridViewAdapter(mContext, R.layout.bw_mypack_gridview_item, dogs);
        gridView.setAdapter(adapter);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// The position indexes `dogs` directly because the adapter was built over that
            	// same list.
            	vDebug("DOGID: " + dogs.get(position).getDogid().toString());
                String packageName = getPackageName();
                Intent mIntent = new Intent(mContext, BWdailyBarkOtherProfileActivity.class);
                mIntent.putExtra(packageName + ".dogid", dogs.get(position).getDogid().toString());
                
                startActivity(mIntent);
            }
        });
        
        
        
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
            	String message = getString(R.string.mypack_leave_message);
    			new MavAlertDialog(message, new Runnable() {
    				public void run() {
    					// The position is captured at long-press time; the confirm dialog runs
    					// this only if the user accepts.
    					leaveMyPackAtPosition(position);
    				}
    			}).show(fm, "MyPack");
            	return true;
            }

        });
        
        
        
        
        gridView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Example: first visible 20 plus 12 visible gives 32, which reaches a total of 32,
				// so the last row is on screen; a list of 10 or fewer dogs never asks for more.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if (loadmore && dogs.size()>10) {
						loadmore = false;
						getFriends();
					}
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
        // Initial state: alphabetical order, page 1, and no paging until the first response
        // arrives.
        order = "name";
        loadmore = false;
        pag = 1;
        getFriends();
        FlurryAgent.logEvent("My Pack View");
		
	}
	
	private void setupBarkButton() {
		ImageButton btnBark = (ImageButton) findViewById(R.id.btnBark);
		btnBark.setOnTouchListener(new TouchOnHighlight(btnBark));
		btnBark.getLayoutParams().width = global.wid / 8;
		btnBark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline use shows a network alert, and canAccess can still block the pack
				// selection screen.
				if (global.isNetworkAvailable(mContext) == false) {
					global.showAlertNetwork(mContext);
					return;
				}
				if (global.canAccess(mContext, mActivity, fm)==false ) return;
				Intent intent = new Intent(getApplicationContext(),
						BWselectMyPackActivity.class);
				startActivity(intent);
			}
		});
	}
	
	public void moveViewToView(final View viewthis, final View viewthat) {
		// Example: the bar rests at 0 and the target's left is 540, so it slides 0 to 540 and
		// positionOfView becomes 540 for the next move; fill-after keeps it drawn there because
		// the animation does not move the view's layout.
		TranslateAnimation anim = new TranslateAnimation(positionOfView, viewthat.getLeft(), 0, 0);
		anim.setRepeatMode(0);
		anim.setDuration(300);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) { }
			public void onAnimationRepeat(Animation animation) { }
			// The new page is requested only after the 300 ms slide, so a tab tap always fetches
			// after resetData has run.
			public void onAnimationEnd(Animation animation) { getFriends(); }
		});
		
		positionOfView = viewthat.getLeft();
		viewthis.startAnimation(anim);
		
	}
	
	public void resetData() {
		dogs.clear();
		adapter.notifyDataSetChanged();
    	loadmore = false;
    	pag = 1;
		// Cancelling by tag stops a page for the old order from being added to the newly emptied
		// list.
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
	}
	
	public void getFriends() {
		int method = Request.Method.POST;
		
		String myurl = global.urlserver + "bwMyDogFriendsWithTab.php";
		
		if (global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(mContext);
			return;
		}
		// Page 1 always starts from an empty list, whether it comes from a tab change or from the
		// first load.
		if (pag==1)
			dogs.clear();

		Log.d("TAG","PAG "+String.valueOf(pag));

		final ProgressBar pbLoading = (ProgressBar) ((Activity)mContext).findViewById(R.id.pbLoading);
		pbLoading.setVisibility(View.VISIBLE);
		
		StringRequest myreq = new StringRequest(method, myurl, 
				
			new Response.Listener<String>() {
			@Override
            public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					Log.d("Response", obj.toString());
					String success = obj.getString("success");
					// Only "101" is read as a page of friends; distance is left empty for each
					// entry.
					if (success.equals("101")) {
						vDebug("yes");
						JSONArray friends = obj.getJSONArray("friends");
						for (int i = 0; i < friends.length(); i++) {
							BWdog theFriend = new BWdog();
							JSONObject friendJson = friends.getJSONObject(i);
							theFriend.setDogid(friendJson.getString("id"));
							theFriend.setName(friendJson.getString("name"));
							theFriend.setImage(friendJson.getString("imgUrl"));
							theFriend.setDistance("");
							dogs.add(theFriend);
						} 
						// The page advances even when it is empty, but paging stops then because
						// loadmore becomes false.
						pag++;
						if (friends.length() > 0) loadmore = true;
						else loadmore = false;
					} else if (success.equals("400")) {
						String errorMessage = obj.getString("error_message");
						Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
					} else {
						String errorMessage = obj.getString("error_message");
						Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				pbLoading.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
			} 
		}, new Response.ErrorListener() {
			@Override
            public void onErrorResponse(VolleyError error) {
				// On a network error loadmore stays false, so scrolling cannot retry; a tab tap
				// resets and fetches again.
				Log.d("ERROR","error => "+error.toString());
				pbLoading.setVisibility(View.INVISIBLE);
            } 
        }) 
        { 
            @Override 
            protected Map<String, String> getParams() { 
                Map<String, String>  params = new HashMap<String, String>(); 
                params.put("myId", global.myId); 
                params.put("myToken", global.myToken); 
                params.put("api_key", "YOUR_FRIENDS_API_KEY"); 
                params.put("dogid",global.myDog.getDogid());
                params.put("order", order);
                params.put("pag", ""+String.valueOf(pag));
                
                return params; 
            } 
        };
        
        myreq.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so each page comes from the server.
        myreq.setShouldCache(false);
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myreq, TAG_VOLLEY);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests are cancelled so no callback touches the adapter or views after the
		// activity is gone.
		VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
		if (leaveDialog != null && leaveDialog.isShowing()) leaveDialog.dismiss();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
		// Re-checks login on every return to the screen, without reloading the list.
		if (global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(this);
			return;
		}
	}
		
	public void leaveMyPackAtPosition(final int position) {
		// Read before the login check, so the position must still be a valid index in `dogs` at
		// confirm time.
		final String dogid = dogs.get(position).getDogid().toString();
		int method = Request.Method.POST;
		String myurl;
		myurl = global.urlserver + "bwMyPack_request.php";

		if (global.myId.equals("") || global.myToken.equals("")) {
			global.checkLogged(mContext);
			return;
		}
		
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.show();
		// Only the most recent dialog is remembered for onDestroy.
		leaveDialog = pDialog;
		
		StringRequest myreq = new StringRequest(method, myurl,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						String success = obj.getString("success");
						if (success.equals("101")) {
							// Removes the entry with the dog id chosen at long-press time once the
							// server confirms with "101".
							for (int i = 0; i < dogs.size(); i++) {
								// Matching by id rather than by the saved position means a list
								// changed meanwhile by a reset or refresh loses no wrong entry; if
								// the id is gone, nothing is removed.
								if (dogs.get(i).getDogid().toString().equals(dogid)) { dogs.remove(i); break; }
							}
							adapter.notifyDataSetChanged();
						} else if (success.equals("400")) {
							String errorMessage = obj.getString("error_message");
							Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
						} else {
							String errorMessage = obj.getString("error_message");
							Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						String message = getString(R.string.error_retry);
						Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					}
					// The dialog is closed after every handled response, including failures caught
					// above.
					if (pDialog.isShowing()) pDialog.dismiss();
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("ERROR", "error => " + error.toString());
					if (pDialog.isShowing()) pDialog.dismiss();
					String message = getString(R.string.error_retry);
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				}
			}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("myId", global.myId);
				params.put("myToken", global.myToken);
				params.put("api_key", "YOUR_PACK_REQUEST_API_KEY");
				params.put("dogid", global.myDog.getDogid());
				params.put("other_dogid", dogid);
				params.put("type", "4");

				return params;
			}
		};

        myreq.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myreq, TAG_VOLLEY);
	}
	
}
