/*
 * Lets the user search found-dog reports by name, breed and location, and shows the matches 24 per
 * page in a grid whose header holds the search form. The search button resets the page counter and
 * calls search(). search() builds a GET query from the form and from session values held in
 * global, then appends the results to the dogs list that the adapter draws from. The page counter
 * pag and the loadmore flag are shared by search(), its response callbacks and the scroll
 * listener. Because of this, a further page is fetched only after the previous page came back
 * full.
 */
package com.miritor.lostfound;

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

public class BWlostFoundWhosFoundSearchActivity extends FragmentActivity {
    FragmentManager fm = getSupportFragmentManager();
    Context mContext = this;
    GridViewWithHeaderAndFooter gridView;
    private GridViewLostFoundAdapter adapter;
    String TAG_VOLLEY = "searchmypack";
    String name;
    private EditText editName, editBreed, editLocation;
    String breed;
    String location;
    /**
     * Set true only when a page arrives with a full 24 rows, or when a follow-up page fails. The
     * scroll listener clears it before each fetch so that each page is requested once.
     */
    boolean loadmore;
    /**
     * One-based number of the next page to request. A new search resets it to 1, and it advances
     * only when a result array is parsed.
     */
    int pag;
    /**
     * Backing list shared with the adapter. It is changed in place and then notifyDataSetChanged
     * is called; assigning a new list here would leave the adapter drawing the old one.
     */
    private List<LostFoundReport> dogs = new ArrayList<>();
    /**
     * Last dialog shown by search(), kept so that onDestroy can dismiss it if a request is still
     * running.
     */
    private ProgressDialog progressDialog;

    void vDebug(String msg) {
        Log.v("BW", msg + "\n");
    }

    void eDebug(String msg) {
        Log.e("BW", msg + "\n");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_lostfound_whosfound_search_activity);
        // The screen width in pixels drives every size below. On a 1080 px screen the title bar is
        // 1080*5/32 = 168 px after integer division.
        global.wid = getResources().getDisplayMetrics().widthPixels;
        ViewGroup currentScreen = (ViewGroup) findViewById(android.R.id.content)
                .getRootView();
        global.setAppFont(currentScreen, global.FONT_MULI, true);

        LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
        title_bar.getLayoutParams().height = global.wid * 5 / 32;

        LayoutInflater inflater = LayoutInflater.from(this);
        View header = inflater.inflate(R.layout.bw_lostfound_search_header, null);
        LinearLayout viewName = (LinearLayout) header.findViewById(R.id.viewName);
        // Each input row is 26/32 of the width and 4.6/32 of it high. At 1080 px that is 877 by
        // 155 px, because the cast truncates the double product.
        viewName.getLayoutParams().width = global.wid * 26 / 32;
        viewName.getLayoutParams().height = (int) (global.wid * 4.6 / 32);
        LinearLayout viewBreed = (LinearLayout) header.findViewById(R.id.viewBreed);
        viewBreed.getLayoutParams().width = global.wid * 26 / 32;
        viewBreed.getLayoutParams().height = (int) (global.wid * 4.6 / 32);
        LinearLayout viewLocation = (LinearLayout) header.findViewById(R.id.viewLocation);
        viewLocation.getLayoutParams().width = global.wid * 26 / 32;
        viewLocation.getLayoutParams().height = (int) (global.wid * 4.6 / 32);

        editName = (EditText) header.findViewById(R.id.editName);
        editBreed = (EditText) header.findViewById(R.id.editBreed);
        editLocation = (EditText) header.findViewById(R.id.editLocation);
        editName.requestFocus();

        gridView = (GridViewWithHeaderAndFooter) findViewById(com.jess.ui.R.id.gridview);
        // The form is added as a grid header, so it scrolls together with the results.
        gridView.addHeaderView(header);

        adapter = new GridViewLostFoundAdapter(BWlostFoundWhosFoundSearchActivity.this, R.layout.bw_mypack_gridview_item, dogs);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // Opens the report's profile screen; isLost false marks it as a found report.
                startActivity(new Intent(getApplicationContext(), BWlostFoundProfileActivity.class).putExtra("reportID", dogs.get(i).getReportID().toString()).putExtra("isLost", false));
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    // loadmore is cleared before the call because onScroll keeps firing while the
                    // user stays at the bottom, which would otherwise request the same page many
                    // times. The size check stops a short result list from triggering paging.
                    if (loadmore && dogs.size() > 10) {
                        loadmore = false;
                        search();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        final ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnTouchListener(new TouchOnHighlight(backButton));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        final Button btnSearch = (Button) header.findViewById(R.id.btnSearch);
        btnSearch.getLayoutParams().width = global.wid * 26 / 32;
        btnSearch.getLayoutParams().height = (int) (global.wid * 3.5 / 32);
        btnSearch.setOnTouchListener(new TouchOnHighlight(btnSearch));
        btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                vDebug("search");
                name = editName.getText().toString();
                breed = editBreed.getText().toString();
                location = editLocation.getText().toString();
                // An all-blank form does nothing, so no unfiltered search is sent.
                if (name.equals("") && breed.equals("") && location.equals(""))
                    return;
                // A new search always starts at page 1, which makes search() drop the old results.
                pag = 1;
                search();
            }
        });

        loadmore = false;
        pag = 1;
        FlurryAgent.logEvent("Around Me View Search");
    }

    public void search() {
        global.hideKeyboard(this);
        // Page 1 means a fresh search, so the old rows are removed and the grid is redrawn empty
        // before the request goes out.
        if (pag == 1) {
            dogs.clear();
            adapter.notifyDataSetChanged();
        }

        // The fields are read again here. A page triggered by scrolling therefore uses whatever
        // text is currently in the form, not the text of the original search.
        name = editName.getText().toString();
        breed = editBreed.getText().toString();
        location = editLocation.getText().toString();
        // A blank name or location becomes a single space, so those two filters are always sent,
        // while a blank breed is left empty and skipped. For example, name "Rex" with the other
        // fields blank sends q[dog_name_cont]=Rex and q[contact_display_address_cont]=" ", but no
        // breed filter.
        if (name == null || name.equals(""))
            name = " ";
        if (location == null || location.equals(""))
            location = " ";

        loadmore = false;

        if (pag == 1)
            dogs.clear();

        String url = global.urlhost + "/calvavex/lost_found_reports/found.json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("myId", global.myId);
        params.put("myToken", global.myToken);
        params.put("latitude", global.userlat);
        params.put("longitude", global.userlon);
        // The page size of 24 must match the check in onResponse that decides whether more pages
        // exist.
        params.put("per", String.valueOf(24));
        params.put("page", String.valueOf(pag));

        if (!name.isEmpty())
            params.put("q[dog_name_cont]", name);
        if (!breed.isEmpty())
            params.put("q[dog_breed_cont]", breed);
        if (!location.isEmpty())
            params.put("q[contact_display_address_cont]", location);

        // The parameters are appended to the URL as its query string.
        url = url + "?" + global.builderToString(params);
        Log.v("URL", url);
        final ProgressDialog pDialog = new ProgressDialog(BWlostFoundWhosFoundSearchActivity.this);
        progressDialog = pDialog;
        // The user cannot dismiss the dialog, so it stays up until the response or error callback
        // closes it.
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();
        // Request a string response from the provided URL.

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                Object json = null;
                try {
                    json = new JSONTokener(response).nextValue();
                    // An object reply is treated as an error envelope: a non-empty errors string
                    // is shown and the page is abandoned without touching pag or loadmore. An
                    // object with no errors key makes getString throw, which is handled by the
                    // catch below.
                    if (json instanceof JSONObject) {
                        JSONObject obj = (JSONObject) json;
                        if (!obj.getString("errors").isEmpty()) {
                            String errors = obj.getString("errors");
                            Toast.makeText(mContext, errors, Toast.LENGTH_LONG).show();
                            pDialog.dismiss();
                            return;
                        }
                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) json;
                        // pag advances before any row is parsed. If an element is malformed, the
                        // next request still moves on, and the rows added before the failure stay
                        // in the list.
                        pag++;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            LostFoundReport data = new LostFoundReport();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            data.setReportID(jsonObject.getString("id"));
                            data.setFound_at(jsonObject.getString("found_at"));

                            JSONObject jsonObject2 = jsonObject.getJSONObject("dog");
                            data.setDog_name(jsonObject2.getString("name"));
                            String photo = jsonObject2.getString("thumbnail").toString();
                            data.setDog_thumbnail(photo);

                            dogs.add(data);
                        }
                        // Only a full page suggests more rows exist. For example, 24 rows sets
                        // loadmore and 23 rows ends paging.
                        if (jsonArray.length() < 24) {
                            loadmore = false;
                        } else {
                            loadmore = true;
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged. The dialog is still dismissed below and the
                    // grid is refreshed with whatever was added.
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
                // A failed follow-up page re-arms loadmore, so scrolling to the bottom retries it
                // with the same pag. A failed first page leaves paging off.
                if (pag > 1) loadmore = true;
            }
        }
        );
        // A 5000 ms timeout with zero retries means a slow request goes to the error listener
        // instead of being sent again.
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
        // Cancelling by tag stops Volley from delivering callbacks for this screen's requests once
        // it is gone. The dialog is then closed so it does not outlive the activity.
        VolleySingleton.getInstance(this.getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
