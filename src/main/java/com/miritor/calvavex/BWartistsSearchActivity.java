/*
 * Searches artists on the server by name, country, city and art category, and shows them in a
 * paged grid whose header holds the search form. The search button resets pag to 1 and calls
 * searchArtist. searchArtist posts the form fields, the chosen subtype and the user's position,
 * then appends each returned artist to the artists list behind the grid adapter. When the bottom
 * of the grid is reached, the scroll listener calls searchArtist again for the next page, gated by
 * the loadmore flag that each response resets. Tapping an artist stores its id in global state and
 * opens BWactivityActivity.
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

/**
 * The activity also listens to the category spinner, turning each selection into the subtype sent
 * with every later search.
 */
public class BWartistsSearchActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener {

    void vDebug(String text) { Log.v("BW", text+ "\n");   }  // visible    during debugging (normal)
    void eDebug(String text) { Log.e("BW", text+ "\n");   }  // displayed  during debugging (like an error)

    FragmentManager fm = getSupportFragmentManager();
    /**
     * Search state kept between pages: the last name, country and city submitted, the subtype from
     * the spinner, and pag, the next page number to request. searchArtist reads all of them when
     * it builds its request.
     */
    String city, name, country, subtype;
    int pag;
    /**
     * loadmore allows one further page fetch. The scroll listener clears it before fetching, and a
     * response containing artists sets it back to true.
     */
    boolean loadmore;

    private EditText editName;
    private EditText editCountry;
    private EditText editCity;
    private Spinner spinner1;

    GridViewWithHeaderAndFooter gridView;
    private GridViewItemAdapter adapter;

    Context mContext = this;

    /**
     * Tag for every request queued here, so onDestroy can cancel them all at once.
     */
    String TAG_VOLLEY = "searchartists";

    /**
     * Backing list shared by the grid adapter, the item click listener and the response handler.
     */
    private List<BWclassActivityMarkerItem> artists = new ArrayList<BWclassActivityMarkerItem>();

    /**
     * Latest progress dialog, kept so onDestroy can close it if a request is still running.
     */
    private ProgressDialog mProgressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bw_artists_search_activity);

        // All sizes below are fractions of the screen width; on a 1080 px screen the title bar
        // gets 1080*5/32 = 168 px.
        global.wid = getResources().getDisplayMetrics().widthPixels;

        global.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);

        LinearLayout title_bar_layout = (LinearLayout) findViewById(R.id.title_bar);
        title_bar_layout.getLayoutParams().height = global.wid * 5/32;

        LayoutInflater inflater = LayoutInflater.from(BWartistsSearchActivity.this);
        View headerView = inflater.inflate(R.layout.bw_artists_search_header, null);

        global.strWhichActivity = "17";

        LinearLayout viewName=(LinearLayout) headerView.findViewById(R.id.viewName);
        // Each form row is 26/32 of the width and 4.6/32 tall, which is 877 by 155 px on a 1080 px
        // screen; the int cast truncates the double product.
        viewName.getLayoutParams().width= global.wid *26/32;
        viewName.getLayoutParams().height= (int)(global.wid *4.6/32);

        LinearLayout viewCity=(LinearLayout) headerView.findViewById(R.id.viewCity);
        viewCity.getLayoutParams().width= global.wid *26/32;
        viewCity.getLayoutParams().height= (int)(global.wid *4.6/32);

        LinearLayout viewCountry=(LinearLayout) headerView.findViewById(R.id.viewCountry);
        viewCountry.getLayoutParams().width= global.wid *26/32;
        viewCountry.getLayoutParams().height= (int)(global.wid *4.6/32);

        // Spinner entries in order. Position 0 is the prompt entry, and onItemSelected turns each
        // position p into subtype p+100.
        String[] arrayArtTypes = {
                getString (R.string.art_select_category),
                getString (R.string.art_photography),
                getString (R.string.art_painting),
                getString (R.string.art_drawing),
                getString (R.string.art_sculpture),
                getString (R.string.art_toys),
                getString (R.string.art_textile),
                getString (R.string.art_design),
                getString (R.string.art_graphics),
                getString (R.string.art_jewelery),
                getString (R.string.art_foodart),
                getString (R.string.art_multimedia),
                getString (R.string.art_others)
        };
        spinner1 = (Spinner) headerView.findViewById(R.id.spinner1);
        spinner1.setOnItemSelectedListener(this);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < arrayArtTypes.length; ++i) {
            categories.add(arrayArtTypes[i]);

        }
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner1.setAdapter(dataAdapter);

        LinearLayout viewSpinner=(LinearLayout) headerView.findViewById(R.id.viewSpinner);
        viewSpinner.getLayoutParams().width= global.wid *26/32;
        viewSpinner.getLayoutParams().height= (int)(global.wid *4.6/32);

        editName = (EditText)headerView.findViewById(R.id.editName);
        editCountry = (EditText)headerView.findViewById(R.id.editCountry);
        editCity = (EditText)headerView.findViewById(R.id.editCity);
        editName.requestFocus();

        gridView = (GridViewWithHeaderAndFooter)findViewById(R.id.gridview);
        // The form lives in the grid's header, so it scrolls with the results instead of staying
        // fixed.
        gridView.addHeaderView(headerView);

        adapter = new GridViewItemAdapter(mContext, R.layout.bw_mypack_gridview_item, artists);
        adapter.setImageResource(R.drawable.artist_icon);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped artist's id reaches the next screen through
                // global.strWhichActivityId; the intent itself carries no extras.
                BWclassActivityMarkerItem artistItem = artists.get(position);

                Intent startIntent = new Intent(mContext, BWactivityActivity.class);
                global.strWhichActivityId = artistItem.getItemId();
                startActivity(startIntent);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //what is the bottom item that is visible
                int lastInScreen = firstVisibleItem + visibleItemCount;
                //is the bottom item visible ? Load more !
                if((lastInScreen >= totalItemCount)){
                    // Fetches the next page only when the flag is set and more than 20 artists are
                    // loaded, and clears the flag first so repeated onScroll calls don't queue the
                    // same page twice. Example: a first page of 25 artists leaves pag at 2, so
                    // reaching the bottom requests page 2 once. A first page of 15 only clears the
                    // flag, so no further page is asked for until a new search returns results.
                    if(loadmore){
                        if(artists.size()>20) {
                            loadmore = false;
                            searchArtist();
                        }
                        else
                            loadmore = false;
                    }
                    else
                        loadmore = false;
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        ImageButton backButton = (ImageButton) findViewById (R.id.backButton);
        backButton.setOnTouchListener(new TouchOnHighlight(backButton));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnSearch = (Button) headerView.findViewById(R.id.btnSearch);
        btnSearch.getLayoutParams().width = global.wid * 26/32;
        // The button is 4/32 of the width tall, 135 px on a 1080 px screen.
        btnSearch.getLayoutParams().height = global.wid * 4/32;

        btnSearch.setOnTouchListener(new TouchOnHighlight(btnSearch));
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vDebug("search");
                name = editName.getText().toString();
                country = editCountry.getText().toString();
                city = editCity.getText().toString();

                if(name==null || country==null || city==null)
                    return;

                // An all-empty form sends nothing; at least one of the three fields must hold
                // text.
                if(name.equals("") && country.equals("") && city.equals(""))
                    return;

                // A new search always restarts at page 1, which makes searchArtist clear the old
                // results first.
                pag=1;
                searchArtist();
            }
        });

        // Defaults until the user acts: subtype 100 matches spinner position 0, and page 1 is the
        // first to fetch.
        subtype = "100";
        loadmore = true;
        pag=1;
    }

    /**
     * Posts one page request for the current search state. Page 1 first empties the grid, while
     * later pages append. pag only advances on a reply whose success is 101, so a failed page is
     * requested again by the next fetch.
     */
    public void searchArtist() {
        global.hideKeyboard(this);
        if(pag==1) {
            artists.clear();
            adapter.notifyDataSetChanged();
        }

        // Empty fields are sent as a single space, and the fields keep that value for later pages
        // of the same search.
        if(name==null || name.equals(""))
            name = " ";

        if(country==null || country.equals(""))
            country = " ";

        if(city==null || city.equals(""))
            city = " ";

        String url = global.urlserver + "activityArtistSearch.php";

        // The user can't dismiss the dialog, so it blocks the screen until the response or error
        // listener closes it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false); // set cancelable to false
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Loading..."); // set message
        progressDialog.show();
        mProgressDialog = progressDialog;
        // show progress dialog

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            Log.e("Artist Search Response", mainObject.toString());
                            String success = mainObject.getString("success");

                            // Only a 101 reply adds artists and moves to the next page; any other
                            // code shows the server's error_message as a toast.
                            if (success.equals("101")) {

                                vDebug("yes");
                                JSONArray artistsJson = mainObject.getJSONArray("artists");
                                // A missing key in any entry throws into the catch below. The
                                // artists added before it are kept, and pag and loadmore stay
                                // unchanged.
                                for (int i = 0; i < artistsJson.length(); i++) {
                                    BWclassActivityMarkerItem artistItem = new BWclassActivityMarkerItem();
                                    JSONObject singleArtist = artistsJson.getJSONObject(i);
                                    artistItem.setItemId(singleArtist.getString("id"));
                                    artistItem.setTitle(singleArtist.getString("name"));
                                    artistItem.setUrlphotosmall(singleArtist.getString("imgUrl"));
                                    artistItem.setDistance (singleArtist.getString("distance") + " km");

                                    artists.add(artistItem);

                                }

                                // An empty page means the results are exhausted, so further
                                // scrolling stops fetching.
                                if(artistsJson.length()==0)
                                    loadmore=false;
                                else
                                    loadmore=true;

                                pag=pag+1;
                            } else if (success.equals("400")) {
                                String error_message = mainObject.getString("error_message");
                                Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                            } else {
                                String error_message = mainObject.getString("error_message");
                                Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // This also runs after the catch, so the dialog always closes and the grid
                        // shows whatever was added.
                        progressDialog.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                },

                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("ERROR","error => "+error.toString());
                        // On a network error the dialog closes and pag stays as it was. A failed
                        // later page lets the next scroll ask for it again.
                        progressDialog.dismiss();
                        if(pag>1)
                            loadmore = true;
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Credentials are sent only when logged in; the search request is built without
                // them otherwise.
                if(global.isLogin) {
                    params.put("myId", global.myId);
                    params.put("myToken", global.myToken);
                }
                params.put("name", name);
                params.put("country", country);
                params.put("city", city);
                params.put("subtype", subtype);
                params.put("userlat", global.userlat);
                params.put("userlon", global.userlon);
                // Sends the page number current at the time the request body is built.
                params.put("pag", String.valueOf(pag));

                return params;
            }

        };

        // 5 second timeout and zero retries, so a slow server reports an error instead of the
        // request being resent.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(postRequest, TAG_VOLLEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag keeps Volley from delivering pending responses to this finished
        // activity. Any open dialog is then closed so its window isn't leaked.
        VolleySingleton.getInstance(this.getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        subtype = String.valueOf(position+100);
        Log.d("SUBTYPE", "SUBTYPE => "+subtype);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
