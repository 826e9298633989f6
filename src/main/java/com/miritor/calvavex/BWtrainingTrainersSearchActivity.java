/*
 * Search form for trainers, shown as a header above a paged grid of results. The search button
 * copies the name and city boxes into fields, resets to page 1 and calls search. search posts
 * those terms, the subtype picked in the spinner, the location and the page through Volley under a
 * modal progress dialog, then appends parsed entries to the items list behind the adapter. The
 * scroll listener calls search again for later pages with the stored terms, and pag, loadmore and
 * loading keep one request in flight and stop after an empty page. Nothing is fetched until the
 * first button press.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class BWtrainingTrainersSearchActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener {
	FragmentManager fm = getSupportFragmentManager();
    Context mContext = this;
	private EditText editName, editCity;
	private Spinner spinner1;
    GridViewWithHeaderAndFooter gridView;
    private GridWalkersAdapter adapter;
	/**
	 * Last submitted terms: search reads these fields, not the edit boxes, so scroll paging keeps
	 * the terms of the last button press even if the boxes have changed since. subtype is "100"
	 * until the spinner picks another entry.
	 */
	String name, city, subtype;
    /**
     * Tag on every search request, used by onDestroy to cancel them.
     */
    String TAG_VOLLEY = "search";
    private List<BWclassActivityMarkerItem> items = new ArrayList<BWclassActivityMarkerItem>();
    /**
     * Page sent as "pag": page 1 clears the list, and it rises only after a successful reply.
     */
    int pag;
    boolean loadmore;
    boolean loading;
    /**
     * Last dialog opened by search, kept so onDestroy can dismiss it if it is still showing.
     */
    ProgressDialog mDialog;

    void vDebug(String strDebug) {
	       Log.v("BW",strDebug + "\n");
	}
	void eDebug(String strDebug) {
	       Log.e("BW",strDebug + "\n");
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_training_trainers_search_activity);

        global.wid = getResources().getDisplayMetrics().widthPixels;
		
		ViewGroup vg = (ViewGroup)(findViewById(android.R.id.content)).getRootView();
		global.setAppFont(vg, global.FONT_MULI, true);
		
		LinearLayout title_bar = (LinearLayout)findViewById(R.id.title_bar);
		// The title bar is 5/32 of the width, e.g. 1080 px gives 168 px.
		title_bar.getLayoutParams().height = (global.wid * 5)/32;

        View headerView = LayoutInflater.from(this).inflate(
                R.layout.bw_training_trainers_search_header, null);

        // initial strWhichActivity
        global.strWhichActivity = "32";
		LinearLayout layoutName = (LinearLayout)headerView.findViewById(R.id.viewName);
		// Form rows are 26/32 of the width and 4.6/32 tall; at 1080 px that is 877 px wide and
		// (int) 155.25 = 155 px tall.
		layoutName.getLayoutParams().width = (global.wid * 26)/32;
		layoutName.getLayoutParams().height = (int) ((global.wid * 4.6)/32);
		
		LinearLayout layoutCity = (LinearLayout)headerView.findViewById(R.id.viewCity);
		layoutCity.getLayoutParams().width = (global.wid * 26)/32;
		layoutCity.getLayoutParams().height = (int) ((global.wid * 4.6)/32);

        spinner1 = (Spinner)headerView.findViewById(R.id.spinner1);
        spinner1.setOnItemSelectedListener(this);

        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        // Position 0 is a prompt; onItemSelected maps positions 0 to 3 to subtypes "100" to "103".
        categories.add(getString(R.string.art_select_category));
        categories.add(getString(R.string.training_trainers));
        categories.add(getString(R.string.training_behaviouralists));
        categories.add(getString(R.string.training_trainers_title));

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner1.setAdapter(dataAdapter);

        LinearLayout layoutSpinner = (LinearLayout)headerView.findViewById(R.id.viewSpinner);
        layoutSpinner.getLayoutParams().width = (global.wid * 26)/32;
        layoutSpinner.getLayoutParams().height = (int) ((global.wid * 4.6)/32);

		editName = (EditText)headerView.findViewById(R.id.editName);
		editCity = (EditText)headerView.findViewById(R.id.editCity);
		editName.requestFocus();			

        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
        // The form is added as a grid header so it scrolls along with the results.
        gridView.addHeaderView(headerView);

        adapter = new GridWalkersAdapter(this, R.layout.bw_walker_sitter_cell, items);
        adapter.setImageResource(R.drawable.icon_trainer);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // position indexes straight into items.
                BWclassActivityMarkerItem item = items.get(position);

                Intent intent = new Intent(mContext,BWactivityActivity.class);

                // The chosen id travels through a shared global field, so it must be set before
                // startActivity.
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
                    // Later pages load only once more than 20 results are shown and no request is
                    // out; otherwise reaching the end turns loadmore off.
                    if(loadmore && items.size() > 20){
                        if(!loading) {
                            search();
                        }
                    } else {
                        loadmore = false;
                    }
                }
            }
        });
		
		ImageButton backButton = (ImageButton)findViewById(R.id.backButton);
	    backButton.setOnTouchListener(new TouchOnHighlight(backButton));
		backButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}			
		});

		Button btnSearch = (Button)headerView.findViewById(R.id.btnSearch);
		btnSearch.getLayoutParams().width = (global.wid * 26)/32;
		// The search button is 4/32 of the width tall, e.g. 135 px at 1080 px.
		btnSearch.getLayoutParams().height = (global.wid * 4)/32;
	    btnSearch.setOnTouchListener(new TouchOnHighlight(btnSearch));
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vDebug("search");
				
                name = editName.getText().toString();

                city = editCity.getText().toString();
                // Nothing happens when both boxes are empty; one filled box is enough, and the
                // empty one is later sent as a single space.
                if(name == null || city == null || (name.equals("") && city.equals(""))) {
                    return;
                } else {
                    // A new search restarts at page 1, which clears the previous results in
                    // search().
                    pag = 1;
                    search();
                }
			}			
		});

        // Defaults: subtype "100", the same as the prompt entry, and page 1; no request is made
        // here.
        subtype = "100";
        loadmore = true;
        pag = 1;
	}

    public void search(){
        // The keyboard is hidden on every call, page loads from scrolling included.
        global.hideKeyboard(this);

        // Page 1 clears old results and redraws at once, before the reply comes back.
        if(pag == 1) {
            items.clear();
            adapter.notifyDataSetChanged();
        }

        // Empty terms become a single space so the request never carries an empty name or city;
        // the field keeps the space for later pages.
        if(name == null || name.equals("")) {
            name = " ";
        }
        if(city == null || city.equals(""))
            city = " ";

        String url = global.urlserver + "activitylistofitems_trainer_behav_search.php";

        // A new dialog that can't be cancelled is shown for each call and blocks input until the
        // reply or error handler dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();
        mDialog = pDialog;
        loading = true;

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jdata = new JSONObject(response);
                            String success = jdata.getString("success");

                            // "101" means success: each entry is parsed and appended, and distance
                            // gets " km", e.g. "3" becomes "3 km".
                            if( success.equals("101") ) {
                                vDebug("yes");

                                JSONArray itemarray = jdata.getJSONArray("items");

                                for (int i = 0; i < itemarray.length(); i++) {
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

                                // An empty page stops paging; pag rises only on success, so a
                                // rejected page keeps its number.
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
                            // A parse failure keeps whatever entries were added before it.
                            e.printStackTrace();
                        }

                        // Dismiss the progress dialog
                        loading = false;
                        pDialog.dismiss();
                        // The grid redraws in every reply case, so entries parsed before a failure
                        // also show.
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                // On a network error the dialog closes and loading is cleared, while pag and the
                // list stay as they were.
                loading = false;
                pDialog.dismiss();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Credentials are added only when logged in; name, city, subtype, location and
                // page go with every request, read when Volley builds the body.
                if(global.isLogin) {
                    params.put("user_id", global.myId);
                    params.put("myToken", global.myToken);
                }
                params.put("name", name);
                params.put("city", city);
                params.put("subtype", subtype);
                params.put("userlat", global.userlat);
                params.put("userlon", global.userlon);

                params.put("pag", String.valueOf(pag));

                return params;
            }

        };

        // One attempt with a 5000 ms timeout and zero retries, so a slow server gives the error
        // handler after about 5 seconds.
        int socketTimeout = 5000;
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, TAG_VOLLEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending searches and closes a dialog that is still up, so neither outlives the
        // screen.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Subtype is position plus 100, e.g. the third entry (pos 2) gives "102", and the prompt
        // at pos 0 gives "100".
        subtype = String.valueOf(pos + 100);
        Log.d("SUBTYPE", "SUBTYPE => " + subtype);
    }

    /**
     * With nothing selected the previous subtype is kept.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

}
