/*
 * Shows found-dog reports near the user in a grid and pages them in from the server 24 at a time.
 * onResume resets pag to 1 and calls getFound. On a fresh load getFound clears the list, then
 * sends a GET with the user's id, token and coordinates from global. For a JSON array reply it
 * appends one LostFoundReport per element, advances pag and sets loadmore when a full page
 * arrived. The scroll listener calls getFound again once the last cell is visible and loadmore is
 * true, and getFound clears loadmore first, so no further page is requested until a reply arrives.
 * Tapping a cell opens that report's profile, and the search and add buttons open their own
 * screens.
 */
package com.miritor.lostfound;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.miritor.calvavex.R;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BWlostFoundWhosFoundActivity extends FragmentActivity {
    FragmentManager fm = getSupportFragmentManager();
    Activity mActivity = this;
    Context mContext = this;
    private GridViewLostFoundAdapter adapter;
    /**
     * Backing list shared with the adapter. It is only cleared and appended in place, never
     * replaced, so the adapter always sees the current contents.
     */
    private List<LostFoundReport> dogs = new ArrayList<>();

    /**
     * Tag attached to each page request, so a fresh load or onDestroy can cancel requests still in
     * flight.
     */
    String TAG_VOLLEY = "aroundme";

    void vDebug(String m) {
    }

    void eDebug(String m) {
    }

    GridView gridView;
    /**
     * Number of the next page to request. It is reset to 1 for a fresh load and incremented on
     * each array response.
     */
    int pag;
    /**
     * True only after the last array response held a full page of 24. getFound clears it on entry.
     */
    boolean loadmore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_lostfound_whosfound_activity);
        global.wid = this.getResources().getDisplayMetrics().widthPixels;
        final ViewGroup layout = (ViewGroup) findViewById(android.R.id.content).getRootView();
        global.setAppFont(layout, global.FONT_MULI, true);

        LinearLayout title_bar_tools = (LinearLayout) findViewById(R.id.title_bar);
        // Set tool bar size here..........
        ViewGroup.LayoutParams tool_box_params = title_bar_tools.getLayoutParams();
        tool_box_params.height = global.wid * 5 / 32;

        final ImageButton UIBback = (ImageButton) findViewById(R.id.backButton);
        UIBback.setOnTouchListener(new TouchOnHighlight(UIBback));
        UIBback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View innerView) {
                finish();
            }
        });

        final ImageButton UIBSearch = (ImageButton) findViewById(R.id.btSearch);
        UIBSearch.setOnTouchListener(new TouchOnHighlight(UIBSearch));
        UIBSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View innerView) {
                Intent intent = new Intent(getApplicationContext(),
                        BWlostFoundWhosFoundSearchActivity.class);
                startActivity(intent);
            }
        });

        final ImageButton UIBAdd = (ImageButton) findViewById(R.id.btAdd);
        UIBAdd.setOnTouchListener(new TouchOnHighlight(UIBAdd));
        UIBAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View innerView) {
                Intent intent = new Intent(getApplicationContext(),
                        BWlostFoundWhosFoundAddActivity.class);
                startActivity(intent);
            }
        });

        gridView = (GridView)findViewById(com.jess.ui.R.id.gridview);
        // Stays hidden until a response has been handled. The error listener does not show the
        // grid.
        gridView.setVisibility(View.INVISIBLE);
        adapter = new GridViewLostFoundAdapter(this, R.layout.bw_mypack_gridview_item, dogs);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> p, View v, int position, long id) {
                // position indexes dogs directly because the adapter was built over that same
                // list.
                Intent intent = new Intent(getApplicationContext(),
                        BWlostFoundProfileActivity.class)
                        .putExtra("reportID", dogs.get(position).getReportID().toString())
                        .putExtra("isLost", false);
                startActivity(intent);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //it is used to check if last item is visible then to load more items
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // The next page also requires more than 10 reports already loaded, so a short
                // first page never triggers it.
                if( (lastInScreen >= totalItemCount) && loadmore && dogs.size() > 10 ) {
                    getFound();
                }
            }
        });

        // Starts location updates here as well as in onResume. getFound reads the coordinates from
        // global.
        try {
            if(global.gps != null){
                global.gps.getLocation();
            }else{
                global.gps = new GPSTracker(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onResume runs after onCreate and calls getFound for page 1, so no request is sent here.
        pag = 1;
        loadmore = false;

        FlurryAgent.logEvent("Around Me View");
    }

    public void getFound() {
        loadmore = false;

        // Page 1 means a fresh load, so earlier results are dropped and any earlier request still
        // in flight is cancelled. The adapter is notified of the cleared list straight away.
        if( pag == 1 ) {
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
            dogs.clear();
            adapter.notifyDataSetChanged();
        }

        String url = global.urlhost + "/calvavex/lost_found_reports/found.json";
        Map<String, String> params = new HashMap<>();
        params.put("myId", global.myId);
        params.put("myToken", global.myToken);
        params.put("latitude", global.userlat);
        params.put("longitude", global.userlon);
        // The page size of 24 must match the 24 checked in the response handler, or loadmore would
        // be decided against the wrong size.
        params.put("per", String.valueOf(24));
        params.put("page", String.valueOf(pag));
        url = url + "?" + global.builderToString(params);
        Log.v("URL", url);
        final ProgressBar pbLoading = (ProgressBar)(((android.app.Activity) mContext).findViewById(R.id.pbLoading));
        pbLoading.setVisibility(View.VISIBLE);

        StringRequest postQuestionRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        try {
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject ) {
                                JSONObject jsonObj = (JSONObject) json;
                                // When "errors" is missing, getString throws. The exception is
                                // caught below, so the progress bar is still hidden. A non-empty
                                // message is shown as a toast, the progress bar is hidden and the
                                // grid is shown.
                                String errMsg = jsonObj.getString("errors");
                                if (!errMsg.isEmpty()) {
                                    Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                                    pbLoading.setVisibility(View.INVISIBLE);
                                    gridView.setVisibility(View.VISIBLE);
                                    return;
                                }
                            } else if (json instanceof JSONArray ) {
                                // It's an array
                                JSONArray jsonArr = (JSONArray) json;

                                // Advanced before the elements are read, so a JSONException
                                // part-way through still moves on to the next page and keeps the
                                // reports added so far.
                                pag++;
                                // looping through All dogs
                                for (int i = 0; i < jsonArr.length(); i++) {

                                    LostFoundReport dog = new LostFoundReport();

                                    JSONObject dogObj = jsonArr.getJSONObject(i);

                                    // Each element needs "id", "found_at" and a nested "dog"
                                    // object with "name" and "thumbnail". Any missing key throws
                                    // and ends the loop at that element.
                                    dog.setReportID(dogObj.getString("id"));
                                    dog.setFound_at(dogObj.getString("found_at"));
                                    JSONObject dogInfo = dogObj.getJSONObject("dog");
                                    dog.setDog_name(dogInfo.getString("name"));
                                    dog.setDog_thumbnail(dogInfo.getString("thumbnail"));

                                    // adding dog to dogs array
                                    dogs.add(dog);
                                }

                                // A full page of 24 means more may follow, so loadmore becomes
                                // true. A page of, say, 10 is taken as the last, so scrolling
                                // stops asking for more.
                                if( jsonArr.length() < 24 ) {
                                    loadmore = false;
                                }else{
                                    loadmore = true;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after an array response, after a caught JSONException, and after
                        // an object whose "errors" value is empty.
                        pbLoading.setVisibility(View.INVISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        // refreshing grid view
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener()
                {
                    // A failed request leaves loadmore false, so scrolling won't ask for another
                    // page until onResume reloads from page 1.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR","error => "+error.toString());
                        pbLoading.setVisibility(View.INVISIBLE);
                    }
                }
        );

        // Uses a 5000 ms timeout with zero retries, so a single slow attempt fails after 5 seconds
        // and goes to the error listener.
        postQuestionRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postQuestionRequest, TAG_VOLLEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any page request still queued so its callbacks don't touch this finished screen,
        // then stops location updates.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        try {
            if(global.gps != null){
                global.gps.stopUsingGPS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops location updates on the shared tracker while this screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            if(global.gps != null){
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
            if(global.gps != null){
                global.gps.getLocation();
            }else{
                global.gps = new GPSTracker(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every resume reloads from page 1 and replaces the list. Coming back from the search or
        // add screen, for example, refreshes the grid.
        pag = 1;
        getFound();
    }
}
