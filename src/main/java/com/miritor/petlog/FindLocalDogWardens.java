/*
 * Fetches dog wardens from the server, matching the search text against name or county, 500 per
 * page. It shows them in a RecyclerView with a county header wherever the county changes.
 * initViews loads page 1. Each edit to the search box is debounced by 600 ms, then clears the list
 * and restarts from page 1. Scrolling to the end calls loadMoreItems, which raises currentPage and
 * fetches the next page. Each response appends to localDogWardenArrayList and rebuilds the adapter
 * and header decoration. The currentPage, isLoading and isLastPage fields, shared by these paths,
 * decide whether another page is requested, and a failed request steps currentPage back.
 */
package com.miritor.petlog;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.R;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindLocalDogWardens extends FragmentActivity implements View.OnClickListener {


    private Typeface fontBold;
    private DogWardenAdapter dogWardenAdapter;
    private LinearLayoutManager linearLayoutManager;
    private LocalDogWardenModel localDogWardenModel;
    private ArrayList<LocalDogWardenModel> localDogWardenArrayList;

    private TextView tvNoResult;
    private EditText edtSearchTxt;
    private RecyclerView rvDogWardenList;
    private RecyclerSectionItemDecoration sectionItemDecoration;

    /**
     * Passed in by the starting intent and handed back unchanged when going to PetlogCurrentUser.
     */
    private boolean isYellowBtnClicked = false;
    /**
     * True from loadMoreItems until the response or error arrives, so scrolling cannot start a
     * second page request meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Set once a page returns fewer than 500 rows or none, which stops further page loads until a
     * new search resets it.
     */
    private boolean isLastPage = false;
    private String TAG_VOLLEY = "LocalDogWardens";
    private String isPremium = "";
    /**
     * Pages are numbered from 1, and this is the page most recently requested.
     */
    private int currentPage = 1;
    /**
     * Item count at the moment the next page was requested, so after the rebuild the list can be
     * scrolled back to the first new row.
     */
    private int lastVisiblePosition = 0;
    private Timer timer;

    /**
     * Passed to each DogWardenAdapter that has rows, so its phone dialog can be shown.
     */
    private FragmentManager fm = getSupportFragmentManager();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_dog_wardens_layout);
        initViews();
    }

    private void initViews() {
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras, because they are read here without a null check.
        isYellowBtnClicked = extras.getBoolean("isYellowClicked");
        isPremium = extras.getString("isPremium");

        // Empty placeholder adapter until the first response, when setRecyclerAdapter swaps in one
        // with data.
        dogWardenAdapter = new DogWardenAdapter(this);
        linearLayoutManager = new LinearLayoutManager(this);
        localDogWardenArrayList = new ArrayList<>();

        Typeface fontRegular = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/Muli-Bold.ttf");
        TextView txtTitle = findViewById(R.id.txtTitle);
        tvNoResult = findViewById(R.id.tv_no_result);
        ImageView backButton = findViewById(R.id.backButton);

        rvDogWardenList = findViewById(R.id.rv_dog_warden_list);
        edtSearchTxt = findViewById(R.id.edt_search_txt);
        RelativeLayout rltContainer = findViewById(R.id.rlt_container);


        // Only "Y" or "N" change the background; null, empty or any other value keeps the layout's
        // own colour.
        if (isPremium != null && !TextUtils.isEmpty(isPremium) && isPremium.equals("Y")) {
            //Premium
            rltContainer.setBackgroundColor(ContextCompat.getColor(FindLocalDogWardens.this, R.color.premium_maroon));
        } else if (isPremium != null && !TextUtils.isEmpty(isPremium) && isPremium.equals("N")) {
            //Not premium
            rltContainer.setBackgroundColor(ContextCompat.getColor(FindLocalDogWardens.this, R.color.bg_15));
        }

        edtSearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Every keystroke cancels the pending timer, so only the last edit in a burst
                // starts a search.
                if (timer != null) timer.cancel();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Debounce: search only after typing pauses
                timer = new Timer();
                // Fires 600 ms after typing stops on the Timer's background thread and posts the
                // work to the UI thread. The search restarts from page 1 with an emptied list.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Requests queued under TAG_VOLLEY are cancelled and the paging
                                // state is reset before the new query starts from page 1.
                                VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
                                localDogWardenArrayList.clear();
                                dogWardenAdapter.notifyDataSetChanged();
                                currentPage = 1;
                                isLastPage = false;
                                isLoading = false;
                                getLocalDogWardens(String.valueOf(currentPage));
                            }
                        });
                    }
                }, 600);
            }
        });
        rvDogWardenList.setLayoutManager(linearLayoutManager);
        rvDogWardenList.addOnScrollListener(mRecyclerViewOnScrollListener);
        rvDogWardenList.setAdapter(dogWardenAdapter);

        txtTitle.setTypeface(fontRegular);
        tvNoResult.setTypeface(fontRegular);
        edtSearchTxt.setTypeface(fontRegular);
        backButton.setOnClickListener(this);
        // The first load runs with the empty search text, so the q parameter is empty.
        getLocalDogWardens(String.valueOf(currentPage));
    }


    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener, and it opens
        // PetlogCurrentUser rather than finishing this activity.
        Intent myProfileIntent = new Intent(this, PetlogCurrentUser.class);
        myProfileIntent.putExtra("isYellowClicked", isYellowBtnClicked);
        startActivity(myProfileIntent);
    }


    private void getLocalDogWardens(String currentPageNumber) {

        // For example, page 2 with the search text "ab c" gives
        // ?page=2&per=500&q[name_or_county_cont]=ab%20c, because Uri.encode escapes the space.
        String url = global.urlDogWardenServer +
                "?page=" + currentPageNumber + "&per=500&q[name_or_county_cont]=" + Uri.encode(edtSearchTxt.getText().toString());

        ProgressBar pbLoading = findViewById(R.id.progressBar);
        // Posted to the UI thread so the progress bar is always updated there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbLoading.setVisibility(View.VISIBLE);
            }
        });
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JSONObject jsonObject;
                try {
                    // The response must be a top-level JSON array of objects with id, name, phone
                    // and county keys; a missing key or other shape throws into the catch below.
                    JSONArray jsonArray = new JSONArray(response);
                    Log.e("Dog Warden Response", jsonArray.toString());
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            localDogWardenModel = new LocalDogWardenModel();
                            localDogWardenModel.setId(jsonObject.getInt("id"));
                            localDogWardenModel.setName(jsonObject.getString("name"));
                            localDogWardenModel.setPhone(jsonObject.getString("phone"));
                            localDogWardenModel.setCounty(jsonObject.getString("county"));
                            localDogWardenArrayList.add(localDogWardenModel);
                        }
                        // A full page suggests more may follow: 500 rows keeps paging on, while
                        // 320 rows marks the last page.
                        if (jsonArray.length() < 500) isLastPage = true;
                        Log.e("localDogWardenArrayList", localDogWardenArrayList.toString());
                        setRecyclerAdapter();
                    } else {
                        isLastPage = true;
                        // An empty later page keeps the rows already shown; the no-result text
                        // appears only when nothing at all was found.
                        if (localDogWardenArrayList.isEmpty()) {
                            rvDogWardenList.setVisibility(View.GONE);
                            tvNoResult.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Steps back so the next scroll asks for the same page again; page 1 is never
                    // lowered.
                    if (currentPage > 1) currentPage--;
                }
                // Cleared for both success and parse failure, so scrolling can trigger the next
                // request.
                isLoading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbLoading.setVisibility(View.GONE);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                // Same rollback as a parse failure: for example, a failed page 3 leaves
                // currentPage at 2, so the next scroll asks for page 3 again.
                if (currentPage > 1) currentPage--;
                isLoading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbLoading.setVisibility(View.GONE);
                    }
                });
            }
        });
        Log.e("dog warden request", jsonArrayRequest.getUrl());
        // Timeout and retry count come from global; the backoff multiplier is Volley's default.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonArrayRequest, TAG_VOLLEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending debounced search and the requests tagged for this screen when the
        // activity goes away.
        if (timer != null) timer.cancel();
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }


    private void setRecyclerAdapter() {

        if (localDogWardenArrayList != null && localDogWardenArrayList.size() > 0) {
            // The old decoration is removed first, otherwise each page would add another set of
            // county headers.
            rvDogWardenList.removeItemDecoration(sectionItemDecoration);
            sectionItemDecoration = new RecyclerSectionItemDecoration(fontBold, getResources().getDimensionPixelSize(R.dimen.recycler_section_header_height), true, getSectionCallback(localDogWardenArrayList));
            rvDogWardenList.addItemDecoration(sectionItemDecoration);
            // A new adapter is set for every page, not a notify call, which resets the scroll
            // position and is why the list is scrolled back to lastVisiblePosition just after.
            dogWardenAdapter = new DogWardenAdapter(this, localDogWardenArrayList, fm);
            rvDogWardenList.setAdapter(dogWardenAdapter);
            tvNoResult.setVisibility(View.GONE);
            // For example, if the user reached the end of page 1 (500 rows), lastVisiblePosition
            // is 500, so after page 2 arrives, row 500 is placed at the top.
            rvDogWardenList.setVisibility(View.VISIBLE);
            ((LinearLayoutManager) rvDogWardenList.getLayoutManager()).scrollToPositionWithOffset(lastVisiblePosition, 0);
        } else {
            // With no rows, an empty adapter replaces the old one and the no-result text is shown.
            dogWardenAdapter = new DogWardenAdapter(this);
            rvDogWardenList.setAdapter(dogWardenAdapter);
            tvNoResult.setVisibility(View.VISIBLE);
            rvDogWardenList.setVisibility(View.GONE);
        }
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // Load the next page once the end of the list is reached
            if (!isLoading && !isLastPage) {
                // For example, 8 rows visible from position 492 out of 500 gives 500 ≥ 500, so the
                // next page loads. The check on first position excludes -1, which means nothing is
                // laid out yet.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                    lastVisiblePosition = totalItemCount;
                    loadMoreItems();
                }
            }
        }
    };

    private void loadMoreItems() {
        // isLoading is set before the request, so further scroll events in between do nothing.
        isLoading = true;
        currentPage++;
        getLocalDogWardens(String.valueOf(currentPage));
    }

    private RecyclerSectionItemDecoration.SectionCallback getSectionCallback(final List<LocalDogWardenModel> localDogWardenModelList) {
        return new RecyclerSectionItemDecoration.SectionCallback() {
            @Override
            public boolean isSection(int position) {
                // A header starts at the first row and wherever the county differs from the
                // previous row. Counties A, A, B give headers at 0 and 2, so the grouping depends
                // on the server order.
                return position == 0
                        || !localDogWardenModelList.get(position).getCounty().equals(localDogWardenModelList.get(position - 1).getCounty());
            }

            @Override
            public String getSectionHeader(int position) {
                // The header text is the county of the row that starts the section.
                return localDogWardenModelList.get(position).getCounty();
            }
        };
    }
}
