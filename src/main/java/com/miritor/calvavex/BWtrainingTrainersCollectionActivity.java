/*
 * Shows a paged grid of trainer entries loaded from the server, with three sort tabs (name, rate,
 * distance) and a button that opens the search screen. getItems posts the current order and page
 * number through Volley and appends the parsed entries to the items list that the adapter draws. A
 * sort tap sets order and calls resetData, which empties the list and cancels tagged requests.
 * moveViewToView then slides the highlight bar and asks for the first page only when the slide
 * ends. The scroll listener asks for later pages, and pag, loadmore and loading are shared by it
 * and the reply handlers so that paging stops after an empty page.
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
import com.android.volley.RetryPolicy;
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

public class BWtrainingTrainersCollectionActivity extends FragmentActivity {
	FragmentManager fm = getSupportFragmentManager();
    Context mContext = this;
    Activity mActivity = this;
	GridView gridView;

    private GridWalkersAdapter adapter;
    private List<BWclassActivityMarkerItem> items = new ArrayList<BWclassActivityMarkerItem>();
    /**
     * Tag put on every request from getItems, so resetData and onDestroy can cancel all of them at
     * once.
     */
    String TAG_VOLLEY = "items";

    String order;
    /**
     * Left x offset the highlight bar was last sent to; the next slide starts here, so the bar
     * moves from its current tab instead of from zero.
     */
    float positionOfView;
    /**
     * Page number sent as "pag": it starts at 1 and rises by one per successful reply, and page 1
     * means the list is cleared first.
     */
    int pag;
    /**
     * loadmore turns false after an empty page or when the end is reached with 20 or fewer
     * entries; loading is true while a request is out.
     */
    boolean loadmore;
    boolean loading;

    void vDebug(String strDebug) {
	       Log.v("BW",strDebug + "\n");
	}
	void eDebug(String strDebug) {
	       Log.e("BW",strDebug + "\n");
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_training_trainers_collection_activity);

        // Screen width in pixels, stored globally; the sizes below are fractions of it.
        global.wid = getResources().getDisplayMetrics().widthPixels;
		
		ViewGroup vg = (ViewGroup)(findViewById(android.R.id.content)).getRootView();
		global.setAppFont(vg, global.FONT_MULI, true);
		
		LinearLayout title_bar = (LinearLayout)findViewById(R.id.title_bar);
		// The title bar is 5/32 of the width, e.g. 1080 px gives 5400/32 = 168 px after integer
		// division.
		title_bar.getLayoutParams().height = (global.wid * 5)/32;
		
		
		ImageButton backButton = (ImageButton)findViewById(R.id.backButton);
		backButton.setOnTouchListener(new TouchOnHighlight(backButton));
		backButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
		ImageButton searchButton = (ImageButton)findViewById(R.id.btSearch);
        searchButton.setOnTouchListener(new TouchOnHighlight(searchButton));
        searchButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,BWtrainingTrainersSearchActivity.class);

                startActivity(intent);
            }
        });
		
		final View viewBGbar = findViewById(R.id.viewBGbar);
		// The highlight bar spans a third of the width, one slot for each of the three sort
		// buttons.
		viewBGbar.getLayoutParams().width = global.wid/3;
		positionOfView = 0;
		
		Button btnAbc = (Button)findViewById(R.id.btnAbc);
		btnAbc.setOnTouchListener(new TouchOnHighlight(btnAbc));
		btnAbc.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// order must be set before resetData and the slide, because the load that uses it
				// starts when the animation ends, not here.
				order = "name";
                resetData();
                moveViewToView(viewBGbar, v);
			}
			
		});
		
		Button btnPopular = (Button)findViewById(R.id.btnPopular);
		btnPopular.setOnTouchListener(new TouchOnHighlight(btnPopular));
		btnPopular.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
                order = "rate";
                resetData();
                moveViewToView(viewBGbar, v);
            }
			
		});
		
		Button btnNear = (Button)findViewById(R.id.btnNear);
		btnNear.setOnTouchListener(new TouchOnHighlight(btnNear));
		btnNear.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
                order = "distance";
                resetData();
                moveViewToView(viewBGbar, v);
            }
			
		});

        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new GridWalkersAdapter(this, R.layout.bw_walker_sitter_cell, items);
        adapter.setImageResource(R.drawable.icon_trainer);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // position indexes straight into items, the same list the adapter shows.
                BWclassActivityMarkerItem item = items.get(position);
                vDebug("DOGID: " + item.getItemId());

                Intent intent = new Intent(mContext,BWactivityActivity.class);

                // The chosen id is passed through a shared global field instead of intent extras,
                // so it has to be set before startActivity.
                global.strWhichActivityId = item.getItemId();

                startActivity(intent);

            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the grid is reached
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    // Paging goes on only once more than 20 entries are loaded, e.g. first 18 + 6
                    // visible = 24 of 24 with 24 loaded asks for the next page unless one is
                    // loading; with 20 or fewer loaded, reaching the end turns loadmore off
                    // instead.
                    if(loadmore && items.size() > 20){
                        if(!loading)
                            getItems();
                    } else {
                        loadmore = false;
                    }
                }
            }
        });

        // Refreshes the shared GPS tracker, or creates it if there is none; failures are only
        // printed so the screen still opens.
        try {
            if (global.gps != null) {
                global.gps.getLocation();
            } else {
                global.gps = new GPSTracker(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starting state is distance order on page 1, and the first page is asked for directly
        // with no slide.
        order = "distance";
        loadmore = true;
        pag = 1;

        getItems();
	}

    public void moveViewToView(final View bgView, final View toView){

        // The slide runs from the bar's last offset to the tapped button's left edge, and
        // fillAfter keeps the bar at the end point after it finishes.
        TranslateAnimation anim = new TranslateAnimation(positionOfView, toView.getLeft(), 0, 0);
        anim.setRepeatMode(0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first page for the new order is fetched only here, after resetData has
                // already emptied the list.
                getItems();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The offset is saved right away, so a tap during the slide starts the next one from this
        // target.
        positionOfView = toView.getLeft();
        bgView.startAnimation(anim);

    }

    public void resetData(){
        // The adapter is told at once so the grid empties before the new page arrives.
        items.clear();
        adapter.notifyDataSetChanged();
        loadmore = true;
        // loading is cleared so scroll paging is not blocked by the request that is being
        // cancelled; cancelling by tag stops a late reply for the old order from being added to
        // the new list.
        loading = false;
        pag = 1;
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }

    public void getItems() {
        String url = global.urlserver + "activitylistofitems_trainer_behav.php";
        loading = true;
        // Page 1 always starts from an empty list, so a first page never adds to old entries.
        if(pag == 1) {
            items.clear();
        }

        // The progress bar stays visible until the reply or error handler hides it.
        final ProgressBar pbLoading = (ProgressBar)((Activity)mContext).findViewById(R.id.pbLoading);
        pbLoading.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jdata = new JSONObject(response);
                            Log.d("Response", jdata.toString());
                            String success = jdata.getString("success");

                            // "101" is the success code: each entry is parsed and appended, and
                            // the distance gets a " km" suffix, e.g. "2.4" becomes "2.4 km".
                            if( success.equals("101") ) {
                                vDebug("yes");

                                JSONArray itemarray = jdata.getJSONArray("items");

                                for (int i = 0; i < itemarray.length(); i++) {
                                    vDebug("items");
                                    BWclassActivityMarkerItem item = new BWclassActivityMarkerItem();
                                    JSONObject post = itemarray.getJSONObject(i);
                                    item.setItemId(post.getString("id"));
                                    item.setTitle(post.getString("name"));
                                    item.setUrlphotosmall(post.getString("imgUrl"));
                                    item.setDistance(post.getString("distance") + " km");
                                    item.setIssitter(post.getString("isSitter"));
                                    item.setIswalker(post.getString("isWalker"));
                                    item.setPremium(post.getString("premium"));
                                    items.add(item);
                                }

                                // An empty page ends paging and any other page keeps it on; pag
                                // rises only here, so a rejected or failed page is asked for again
                                // with the same number.
                                if(itemarray.length() == 0)
                                    loadmore = false;
                                else
                                    loadmore = true;

                                pag++;
                            } else if ( success.equals("400") ) {
                                String error_message = jdata.getString("error_message");
                                Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                            } else {
                                String error_message = jdata.getString("error_message");
                                Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs after success, an error code or a parse failure alike: it clears
                        // loading, hides the bar and redraws the grid.
                        loading = false;
                        pbLoading.setVisibility(View.INVISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                // On a network failure only loading and the bar are reset; pag and the list are
                // left unchanged.
                loading = false;

                pbLoading.setVisibility(View.INVISIBLE);
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Credentials go only when logged in, while order, type, location and page go with
                // every request; Volley reads these when it builds the body, so they hold the
                // values current at send time.
                if(global.isLogin) {
                    params.put("user_id", global.myId);
                    params.put("myToken", global.myToken);
                }
                params.put("order", order);
                params.put("type", global.strWhichActivity);
                params.put("userlat", global.userlat);
                params.put("userlon", global.userlon);

                params.put("pag", String.valueOf(pag));

                return params;
            }

        };

        // Timeout and retry count come from shared global settings; caching is off so each page
        // comes from the server and not from Volley's cache.
        int socketTimeout = global.DEFAULT_TIMEOUT;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setShouldCache(false);
        VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(strReq, TAG_VOLLEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels tagged requests so no reply reaches the list after the screen is gone.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }

	@Override
	public void onPause() {
		super.onPause();
		
		try {
			if (global.gps != null){
				// GPS is stopped while paused and started again in onResume.
				global.gps.stopUsingGPS();
			}
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			if (global.gps != null){
				// Same refresh-or-create step as in onCreate, run each time the screen comes back.
				global.gps.getLocation();
			} else {
				global.gps = new GPSTracker(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
