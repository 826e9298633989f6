/*
 * Runs a search screen for lost-dog reports: three text fields in the grid's header collect a
 * name, breed and location, and the search button calls search(). search() sends these with the
 * stored id, token and coordinates to the server and appends the returned reports to the dogs list
 * that GridViewLostFoundAdapter displays. Results come in pages of 24: pag holds the next page to
 * request, and loadmore lets the scroll listener fetch that page once the user reaches the bottom.
 * Tapping a result opens its profile screen, and onDestroy cancels requests tagged TAG_VOLLEY and
 * dismisses any open dialog.
 */
package com.miritor.lostfound;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.miritor.calvavex.R;
import com.miritor.utility.GridViewWithHeaderAndFooter;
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

public class BWlostFoundWhosLostSearchActivity extends FragmentActivity {
    void vDebug(String s){
        Log.v("BW",s+"\n");
    }
    void eDebug(String s){
        Log.e("BW",s+"\n");
    }
    FragmentManager fm = getSupportFragmentManager();
    Context mContext = this;
    GridViewWithHeaderAndFooter gridView;
    /**
     * Tag put on every request from search() so onDestroy can cancel them as a group.
     */
    String TAG_VOLLEY = "searchmypack";
    /**
     * The same list instance is handed to the adapter, so entries added or cleared here appear in
     * the grid after notifyDataSetChanged.
     */
    private List<LostFoundReport> dogs = new ArrayList<LostFoundReport>();
    private GridViewLostFoundAdapter adapter;
    private EditText editName;
    private EditText editBreed;
    private EditText editLocation;

    String name;
    String breed;
    String location;
    /**
     * True only while another full page may exist and no page request is running; the scroll
     * listener checks it before calling search().
     */
    boolean loadmore;
    /**
     * Page number sent with the next request; it is reset to 1 for a new search and raised only
     * after a reply parses as an array.
     */
    int pag;
    /**
     * Holds the latest dialog so onDestroy can dismiss it if a request is still running.
     */
    private ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_lostfound_whoslost_search_activity);
        DisplayMetrics metricsB = this.getResources().getDisplayMetrics();
        // Screen width in pixels, kept in global.wid and used for every size below; on a 1080 px
        // screen the title bar gets 1080*5/32 = 168 px after integer division.
        global.wid = metricsB.widthPixels;
        final ViewGroup viewGroup = (ViewGroup)findViewById(android.R.id.content).getRootView();
        global.setAppFont(viewGroup, global.FONT_MULI, true);
        LinearLayout llTitle = (LinearLayout)findViewById(R.id.title_bar);
        llTitle.getLayoutParams().height=global.wid*5/32;
        /**
         * The gridview contains a headerview as search view
         */
        View headerView = LayoutInflater.from(this).inflate(R.layout.bw_lostfound_search_header, null);
        /**
         * resize the header view
         */
        LinearLayout viewName= (LinearLayout)headerView.findViewById(R.id.viewName);
        // Each field row is 26/32 of the width and 4.6/32 of it high: on 1080 px that is 877 px by
        // 155 px after truncation.
        viewName.getLayoutParams().width = global.wid*26/32;
        viewName.getLayoutParams().height = (int)(4.6*global.wid/32);
        LinearLayout viewBreed= (LinearLayout)headerView.findViewById(R.id.viewBreed);
        viewBreed.getLayoutParams().width = global.wid*26/32;
        viewBreed.getLayoutParams().height = (int)(4.6*global.wid/32);
        LinearLayout viewLocation= (LinearLayout)headerView.findViewById(R.id.viewLocation);
        viewLocation.getLayoutParams().width = global.wid*26/32;
        viewLocation.getLayoutParams().height = (int)(4.6*global.wid/32);

        editName = (EditText)headerView.findViewById(R.id.editName);
        editBreed = (EditText)headerView.findViewById(R.id.editBreed);
        editLocation = (EditText)headerView.findViewById(R.id.editLocation);
        editName.requestFocus();
        /**
         * gridView Adapter
         */
        gridView = (GridViewWithHeaderAndFooter) findViewById(com.jess.ui.R.id.gridview);
        gridView.addHeaderView(headerView);
        adapter = new GridViewLostFoundAdapter(BWlostFoundWhosLostSearchActivity.this, R.layout.bw_mypack_gridview_item, dogs);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Passes the tapped report's ID and isLost=true to the profile screen.
                startActivity(new Intent(getApplicationContext(), BWlostFoundProfileActivity.class).putExtra("reportID", dogs.get(position).getReportID().toString()).putExtra("isLost", true));
            }
        });
        /**
         * Scroll the gridView to the bottom would trigger the loadMore call_pagination
         */
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible cell reaches the end of the data, another page is
                // expected and more than 10 reports are loaded; for example, first 20 plus 4
                // visible of 24 total gives 24 >= 24.
                if( (firstVisibleItem + visibleItemCount >= totalItemCount) && loadmore && dogs.size()>10) {
                    // Cleared before the call so the many onScroll events of one fling start only
                    // one request; the response or error handler may set it again.
                    loadmore =false;
                    search();
                }
            }
        });
        /**
         * back button
         */
        final ImageButton backButton = (ImageButton)findViewById(R.id.backButton);
        backButton.setOnTouchListener(new TouchOnHighlight(backButton));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * search button
         */
        final Button btnSearch = (Button)headerView.findViewById(R.id.btnSearch);
        btnSearch.getLayoutParams().width = global.wid*26/32;
        // The button keeps the field width but is 3.5/32 of the width tall, 118 px on a 1080 px
        // screen.
        btnSearch.getLayoutParams().height = (int)(3.5*global.wid/32);
        btnSearch.setOnTouchListener(new TouchOnHighlight(btnSearch));
        btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                vDebug("search");
                name = editName.getText().toString();
                breed = editBreed.getText().toString();
                location = editLocation.getText().toString();
                // If all three fields are blank, nothing happens, and earlier results and the page
                // counter stay as they are.
                if(name.equals("")&&breed.equals("")&&location.equals("")) return;
                pag = 1;
                search();
            }
        });
        // Paging stays off until a first search returns a full page.
        loadmore =false;
        pag =1;
        FlurryAgent.logEvent("Around Me View Search");

    }
    /**
     * Builds a GET request for page pag from the current field text and queues it; the response
     * listener appends parsed reports to dogs and updates pag and loadmore.
     */
    public void search() {
        global.hideKeyboard(this);
        // A first page starts from an empty grid, so old results vanish before the reply arrives;
        // later pages append.
        if(pag==1) { dogs.clear(); adapter.notifyDataSetChanged(); }
        name = editName.getText().toString();
        breed = editBreed.getText().toString();
        location = editLocation.getText().toString();
        // Blank fields are sent as a single space rather than an empty value.
        if(name==null||name.equals("")) name = " ";
        if(breed==null||breed.equals("")) breed = " ";
        if(location==null||location.equals("")) location = " ";
        // This stays false unless a full page arrives or a later page fails, so a failed parse ends paging.
        loadmore =false;
        if(pag==1) dogs.clear();
        String url = global.urlhost + "/calvavex/lost_found_reports/lost.json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("myId", global.myId);
        params.put("myToken", global.myToken);
        params.put("latitude", global.userlat);
        params.put("longitude", global.userlon);
        // Page size 24; the same number is used below to tell a full page from the last one.
        params.put("per", String.valueOf(24));
        params.put("page", String.valueOf(pag));
        params.put("q[dog_name_cont]", name);
        params.put("q[dog_breed_cont]", breed);
        params.put("q[contact_display_address_cont]", location);
        // the query carries the session token, so only the base address is logged
        Log.v("URL",url);
        // The parameters are appended as a query string built by global.builderToString.
        url = url + "?" + global.builderToString(params);
        final ProgressDialog pDialog = new ProgressDialog(BWlostFoundWhosLostSearchActivity.this);
        // The user cannot dismiss this dialog; only the response or error handler closes it.
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();
        progressDialog = pDialog;
        final StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        try{
                            JSONObject dogObject;
                            JSONArray reports;
                            // Peeks at the reply's first value: an object is read as an error
                            // reply, an array as a page of reports.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject){
                            dogObject = new JSONObject(response);
                            // A missing "errors" key throws JSONException, so control goes to the
                            // catch and then closes the dialog; a non-empty message is shown as a
                            // toast and the grid is left unchanged.
                            if (!dogObject.getString ("errors"). isEmpty ()) {
                                String msg = dogObject.getString("errors");
                                Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                                toast.show();
                                pDialog.dismiss();
                                return;
                            }}
                            else if (json instanceof JSONArray){
                                reports = new JSONArray(response);
                                // The counter is advanced before parsing, so if an element fails
                                // to parse, the reports added before it stay and pag has already
                                // moved on.
                                pag++;
                                for(int i=0;i<reports.length();i++){
                                    LostFoundReport dog = new LostFoundReport();
                                    dogObject = reports.getJSONObject(i);
                                    dog.setReportID(dogObject.getString("id"));
                                    dog.setLast_seen_at(dogObject.getString("last_seen_at"));
                                    JSONObject dogProfileObject;
                                    dogProfileObject = dogObject.getJSONObject("dog");
                                    dog.setDog_name(dogProfileObject.getString("name"));
                                    dog.setDog_thumbnail(dogProfileObject.getString("thumbnail"));
                                    dogs.add(dog);
                                }
                                // A short page ends paging: 24 reports set loadmore, while 10
                                // clear it.
                                if (reports.length() <24  ){ loadmore = false;} //no more loading
                                else {loadmore = true;}
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pDialog.dismiss();
                        gridView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                pDialog.dismiss();
                // After a later page fails, paging is turned back on with pag unchanged, so the
                // next scroll to the bottom asks for the same page again; a failed first page
                // leaves paging off.
                if (pag > 1) loadmore = true;
            }
        }
        );

        // Five-second timeout with no retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, TAG_VOLLEY);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still queued or running under the tag, so their listeners do not run
        // after the screen is gone.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }
}
