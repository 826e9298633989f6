/*
 * Shows lost-dog reports near the user in a grid of 24 per page, with buttons leading to the
 * search and add screens. Every onResume restarts the list: it refreshes or creates the shared GPS
 * tracker, resets pag to 1, cancels requests still pending under this screen's tag and calls
 * getLost(). getLost() appends rows to the dogs list that the adapter draws from. The scroll
 * listener uses the loadmore flag to ask for the next page only when the previous page came back
 * full. The tracker is stopped again in onPause and onDestroy.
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

public class BWlostFoundWhosLostActivity extends FragmentActivity {
    FragmentManager fm = getSupportFragmentManager();
    Activity mActivity = this;
    Context mContext = this;
    GridView gridView;
    private GridViewLostFoundAdapter adapter;
    /**
     * Backing list shared with the adapter; it is only ever cleared and appended to in place.
     */
    private List<LostFoundReport> dogs = new ArrayList<>();
    /**
     * Tag under which this screen's requests are queued, so onResume and onDestroy can cancel
     * them.
     */
    String TAG_VOLLEY = "aroundme";
    /**
     * True only after a page arrived with a full 24 rows. getLost clears it at the start of each
     * fetch.
     */
    boolean loadmore;
    /**
     * One-based number of the next page; onResume resets it to 1 and a parsed result array
     * advances it.
     */
    int pag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_lostfound_whoslost_activity);
        global.wid = getResources().getDisplayMetrics().widthPixels;
        ViewGroup currentScreen = (ViewGroup) findViewById(android.R.id.content)
                .getRootView();
        global.setAppFont(currentScreen, global.FONT_MULI, true);

        LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
        // The height is a fraction of the screen width, for example 1080*5/32 = 168 px after
        // integer division.
        title_bar.getLayoutParams().height = global.wid * 5 / 32;
        final ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnTouchListener(new TouchOnHighlight(backButton));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        final ImageButton btSearch = (ImageButton) findViewById(R.id.btSearch);
        btSearch.setOnTouchListener(new TouchOnHighlight(btSearch));
        btSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BWlostFoundWhosLostSearchActivity.class);
                startActivity(intent);

            }
        });

        final ImageButton btAdd = (ImageButton) findViewById(R.id.btAdd);
        btAdd.setOnTouchListener(new TouchOnHighlight(btAdd));
        btAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BWlostFoundWhosLostAddActivity.class);
                startActivity(intent);

            }
        });


        gridView = (GridView) findViewById(com.jess.ui.R.id.gridview);
        // Hidden until the first response, whose handlers make it visible.
        gridView.setVisibility(View.INVISIBLE);

        adapter = new GridViewLostFoundAdapter(BWlostFoundWhosLostActivity.this, R.layout.bw_mypack_gridview_item, dogs);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // isLost true tells the profile screen that this is a lost report.
                startActivity(new Intent(getApplicationContext(), BWlostFoundProfileActivity.class).putExtra("reportID", dogs.get(i).getReportID().toString()).putExtra("isLost", true));
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    // Unlike the found search, there is no minimum-size check, so loadmore alone
                    // gates paging. Clearing it first stops repeated onScroll calls at the bottom
                    // from requesting the same page.
                    if (loadmore) {
                        loadmore = false;
                        getLost();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });


        // The tracker held in global is reused when present and created otherwise. Any failure is
        // only logged, so the screen still opens.
        try {
            if (global.gps != null) {
                global.gps.getLocation();
            } else {
                global.gps = new GPSTracker(BWlostFoundWhosLostActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onResume sets these again, so the first load comes from onResume, not from here.
        pag = 1;
        loadmore = false;
        FlurryAgent.logEvent("Around Me View");
    }

    public void getLost() {
        // Cleared up front so that scrolling cannot start another page while this one is in
        // flight.
        loadmore = false;
        // Page 1 means a reload from the start, so the old rows are removed and the grid is
        // redrawn before the request.
        if (pag == 1) {
            dogs.clear();
            adapter.notifyDataSetChanged();
        }

        String url = global.urlhost + "/calvavex/lost_found_reports/lost.json";

        // No search filters are sent here, only the session and location values from global plus
        // the paging values.
        Map<String, String> params = new HashMap<String, String>();
        params.put("myId", global.myId);
        params.put("myToken", global.myToken);
        params.put("latitude", global.userlat);
        params.put("longitude", global.userlon);
        params.put("per", String.valueOf(24));
        params.put("page", String.valueOf(pag));

        url = url + "?" + global.builderToString(params);
        Log.v("URL", url);
        // The spinner is looked up on each call and stays visible until a callback hides it.
        final ProgressBar pbLoading = (ProgressBar) ((Activity) mContext).findViewById(R.id.pbLoading);
        pbLoading.setVisibility(View.VISIBLE);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                Object json = null;
                try {
                    json = new JSONTokener(response).nextValue();
                    // The error envelope is handled as in the found search, except that the grid
                    // is also made visible so the screen is not left empty. An object with no
                    // errors key throws and is handled by the catch below.
                    if (json instanceof JSONObject) {
                        JSONObject obj = (JSONObject) json;
                        if (!obj.getString("errors").isEmpty()) {
                            String errors = obj.getString("errors");
                            Toast.makeText(mContext, errors, Toast.LENGTH_LONG).show();
                            pbLoading.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            return;
                        }
                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) json;
                        // pag advances before parsing, so a malformed row does not stop the next
                        // request from moving on.
                        pag++;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            LostFoundReport data = new LostFoundReport();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            data.setReportID(jsonObject.getString("id"));
                            data.setLast_seen_at(jsonObject.getString("last_seen_at"));

                            JSONObject jsonObject2 = jsonObject.getJSONObject("dog");
                            data.setDog_name(jsonObject2.getString("name"));

                            String photo = jsonObject2.getString("thumbnail").toString();
                            data.setDog_thumbnail(photo);

                            dogs.add(data);
                        }
                        // For example, 24 rows sets loadmore and 23 rows ends paging for this
                        // load.
                        if (jsonArray.length() < 24) {
                            loadmore = false;
                        } else {
                            loadmore = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pbLoading.setVisibility(View.INVISIBLE);
                gridView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                // Only the spinner is hidden. loadmore stays false, so no further page is fetched
                // until the next onResume reloads from page 1.
                pbLoading.setVisibility(View.INVISIBLE);

            }
        }
        );
        // A 5000 ms timeout with zero retries: a slow request fails to the error listener instead
        // of being sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(stringRequest, TAG_VOLLEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag keeps Volley from delivering responses to this screen after it is
        // destroyed.
        VolleySingleton.getInstance(this.getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        try {
            if (global.gps != null) {
                global.gps.stopUsingGPS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tracker is stopped whenever the screen leaves the foreground, and it is restarted in
        // onResume.
        try {
            if (global.gps != null) {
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
            if (global.gps != null) {
                global.gps.getLocation();
            } else {
                global.gps = new GPSTracker(BWlostFoundWhosLostActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resetting to page 1 makes getLost clear the list, so coming back from another screen,
        // such as the add screen, reloads from the start.
        pag = 1;

        // Requests still pending from an earlier load are dropped first, so their rows are not
        // appended to the fresh list.
        VolleySingleton.getInstance(this.getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        getLost();
    }

    /**
     * Both debug helpers have empty bodies, so calling them does nothing.
     */
    void eDebug(String msg) {
    }

    void vDebug(String msg) {
    }
}
