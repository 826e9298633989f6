/*
 * Shows a searchable, paged grid of dogs fetched from the server's dogs endpoint, filtered by the
 * name typed into the search field. Every trigger (start-up, the keyboard Done action,
 * pull-to-refresh, and clearing the field) goes through resetData, which cancels queued requests,
 * empties searchList and calls getDailyBarkSearchList. That method builds the GET URL for
 * currentPage and sends it through the shared Volley queue under TAG_VOLLEY. On reply it appends
 * the parsed page to searchList and either rebuilds the adapter or notifies it of the appended
 * rows; a reply shorter than 30 items marks the last page. A 401 reply wipes the stored session
 * through resetVariables and returns to the main menu, directly or, for Google logins, after
 * onConnected signs out.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvavex.parse.LikersViewAdapter;
import com.miritor.calvavex.DailyBarkModels.Datum;
import com.miritor.calvavex.DailyBarkModels.NewsFeedModel;
import com.miritor.petlog.ArrayHelper;
import com.miritor.utility.GridItemDecoration;
import com.miritor.utility.ProgressDialog;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the Google API client callbacks only for the sign-out path: the client is built in
 * resetVariables, not in onCreate, so onConnected can fire only after a session reset.
 */
public class BWdailyBarkUserActivity extends BWbaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    void vDebug(String s) {
        Log.v("BW", s+"\n");
    }

    void eDebug(String s) {
        Log.e("BW", s+"\n");
    }

    BWdailyBarkUserActivity mActivity = this;
    FragmentManager fm = getSupportFragmentManager();

    /**
     * Set to the latest created instance in onCreate and returned by defaultHandler; nothing here
     * resets it when the activity is destroyed.
     */
    public static BWdailyBarkUserActivity instance;
    private GoogleApiClient mGoogleApiClient;

    public static BWdailyBarkUserActivity defaultHandler() {
        return instance;
    }

    SwipeRefreshLayout mSwipeRefreshLayout;
    public RecyclerView rvGrid;
    public TextView tvEmptyMsg;
    EditText searchField;

    Context mContext = this;

    private LikersViewAdapter likersViewAdapter;

    /**
     * Replaced by each parsed reply; afterwards only its latest page's data size is read, for the
     * last-page test and the inserted range.
     */
    private NewsFeedModel newsFeedModel = new NewsFeedModel();
    /**
     * Accumulates every page of the current search; only resetData clears it, on a fresh search,
     * and setRecyclerAdapter hands it to each new adapter.
     */
    private ArrayList<Datum> searchList;

    /**
     * 1-based page number sent as page[number]; resetData sets it before each request.
     */
    public int currentPage = 1;
    /**
     * Must match the page[size] of 30 in the request URL: a reply with fewer items, e.g. 12, is
     * taken as the last page, while a final page of exactly 30 is only detected when a following
     * request returns fewer.
     */
    private int lastSize = 30;
    public boolean isLastPage = false;

    /**
     * Tag on every request, so resetData and onDestroy can cancel this screen's pending requests
     * in the shared queue.
     */
    private String TAG_VOLLEY = "Calvavex_Tag";

    /**
     * Position setRecyclerAdapter scrolls to after building a new adapter; each search trigger
     * below resets it to 0, so a fresh result opens at the top.
     */
    public int listClickedPos = 0;
    @Override
    public int getLayoutResId() {
        return R.layout.bw_dailybark_user_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // Without a stored id and token the activity hands off to checkLogged and returns before
        // any view or list is set up, so searchList and the adapter stay null on this path.
        if (global.myId.equals("") || global.myToken.equals("")) {
            global.checkLogged(this);
            return;
        }

        // custom fonts
        global.setAppFont((ViewGroup) this.findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);

        // adjust top bar height to screen width
        LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
        tvEmptyMsg = (TextView) findViewById(R.id.tv_empty_list_msg);

        // Post story list
        rvGrid = (RecyclerView) findViewById(R.id.rvGridView);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        searchField = (EditText) findViewById(R.id.searchField);

        //Get height of title bar
        title_bar.getLayoutParams().height = global.wid * 5 / 32;

        // Created before any data arrives, so the paging branch has an adapter object to notify;
        // it is never attached here, and setRecyclerAdapter replaces it on a fresh result.
        likersViewAdapter = new LikersViewAdapter(this);
        searchList = new ArrayList<Datum>();

        // GridLayoutManager extends LinearLayoutManager, which the cast in setRecyclerAdapter
        // relies on.
        rvGrid.setLayoutManager(new GridLayoutManager(this, 3));
        rvGrid.addItemDecoration(new GridItemDecoration(15, 3));

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key being pressed.

                global.hideKeyboard(mActivity);
                // Only the Done action starts a search; the keyboard is hidden for any action, and
                // returning false lets the default editor handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.v("COMMENT", "clicked");

                    listClickedPos = 0;
                    isLastPage = false;
                    if (global.isNetworkAvailable(mActivity)) {

                        rvGrid.setVisibility(View.GONE);
                        tvEmptyMsg.setText("");
                        tvEmptyMsg.setVisibility(View.GONE);
                        resetData(1, false);
                    } else {
                        rvGrid.setVisibility(View.GONE);
                        tvEmptyMsg.setVisibility(View.VISIBLE);
                        tvEmptyMsg.setText(getResources().getString(R.string.network_not_available_message));
                    }

                }

                return false;
            }
        });

        // On Refresh Screen Content
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listClickedPos = 0;
                if (global.isNetworkAvailable(mActivity)) {
                    // Blocks every touch on the window while the refresh request runs; the success
                    // path clears it 800 ms after the reply, the error path at once.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    rvGrid.setVisibility(View.GONE);
                    tvEmptyMsg.setText("");
                    tvEmptyMsg.setVisibility(View.GONE);
                    resetData(1, false);
                } else {
                    tvEmptyMsg.setText(getResources().getString(R.string.network_not_available_message));
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                    rvGrid.setVisibility(View.GONE);
                    // No request is sent on this branch, so no reply will stop the spinner; it has
                    // to be stopped here.
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field reloads the unfiltered list: name stays empty, so the URL
                // carries filter[name_cont]= with no value.
                if (searchField.getText().length() == 0) {
                    listClickedPos = 0;
                    if (global.isNetworkAvailable(mActivity)) {
                        resetData(1, false);
                        tvEmptyMsg.setText("");
                        tvEmptyMsg.setVisibility(View.GONE);

                    } else {
                        tvEmptyMsg.setText(getResources().getString(R.string.network_not_available_message));
                        tvEmptyMsg.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (global.isNetworkAvailable(mActivity)) {
            rvGrid.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText("");
            tvEmptyMsg.setVisibility(View.GONE);
            resetData(1, false);
        } else {
            rvGrid.setVisibility(View.GONE);
            tvEmptyMsg.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText(getResources().getString(R.string.network_not_available_message));
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * isPageNoScrolled false means a fresh search: pending requests are cancelled and the list is
     * emptied before fetching. True keeps the list and appends the requested page, e.g.
     * resetData(2, true) adds page 2 after the 30 rows already shown.
     */
    public void resetData(int currentPage, boolean isPageNoScrolled) {
        if (!isPageNoScrolled) {
            VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
            searchList.clear();
        }

        isLastPage = false;
        this.currentPage = currentPage;

        // The modal progress dialog appears only for a fresh search that pull-to-refresh did not
        // start, since the swipe layout has its own spinner.
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            if (!isPageNoScrolled)
                ProgressDialog.defaultHandler().showProgressDialog(mActivity);
        }
        getDailyBarkSearchList(isPageNoScrolled);
    }


    private void getDailyBarkSearchList(final boolean isPageNoScrolled) {

        String posUrl;
        String name = "";
        if(!TextUtils.isEmpty(searchField.getText())){
            // encode the search text so it stays a single query value
            try {
                // URLEncoder applies form encoding, so a query such as "Max & Co" becomes
                // "Max+%26+Co" and cannot split into extra parameters.
                name = URLEncoder.encode(searchField.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java runtime must support, so this raw-text fallback is
                // not expected to run.
                name = searchField.getText().toString();
            }
        }

        // Example for page 2 and the query "rex":
        // /api/v2/dogs?sort=name&fields[dogs]=name,thumbnail&filter[name_cont]=rex&filter[daily_bark_posts_count_gt]=0&page[number]=2&page[size]=30
        // after global.urlhost.
        posUrl = String.format(global.urlhost + "/api/v2/dogs?" +
                "sort=name" +
                "&fields[dogs]=name,thumbnail" +
                "&filter[name_cont]=%s" +
                "&filter[daily_bark_posts_count_gt]=%d" +
                "&page[number]=%d" +
                "&page[size]=%d", name, 0, currentPage, 30);


        // Handle close pull down refresh
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);

        // The refresh spinner is already stopped above before this request is queued; only the
        // progress dialog and the touch block remain until the reply or the error.
        StringRequest searchRequest = new StringRequest(Request.Method.GET, posUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseJSON) {

                        // Any exception here, such as unparsable JSON or getData() returning null,
                        // skips the list update; a fresh search then shows the no-results message.
                        // The progress dialog and touch block are still cleared below.
                        try {
                            //Convert the encoding for special characters
                            byte[] bytes = responseJSON.getBytes("ISO-8859-1");
                            // Volley's StringRequest decodes a body with no declared charset as
                            // ISO-8859-1, one char per byte; turning those chars back into bytes
                            // and decoding them as UTF-8 rebuilds multi-byte characters, e.g. the
                            // two chars "Ã©" become "é".
                            String responseData = new String(bytes, "UTF-8");

                            Gson gson = new Gson();
                            // Gson maps the whole reply into NewsFeedModel, but only getData() is
                            // used here.
                            newsFeedModel = gson.fromJson(responseData, NewsFeedModel.class);
                            searchList.addAll(newsFeedModel.getData());

                            if(newsFeedModel.getData().size() < lastSize) {
                                isLastPage = true;
                                likersViewAdapter.setLastPage(isLastPage);
                            }
                            // hide virtual keyboard
                            global.hideKeyboard(BWdailyBarkUserActivity.this);
                            Log.e("NewsFeedModelList Size", "======= "+searchList.size());
                            // An appended page is notified as inserted rows (and, on the last
                            // page, the trailing slot as removed), so the current adapter and
                            // scroll state stay in place. A fresh search builds a new adapter
                            // instead.
                            if (isPageNoScrolled) {
                                if(likersViewAdapter != null && searchList.size() > 0){
                                    Log.e("LastClickedPos", "============ "+listClickedPos);
                                    // Example: 30 rows are shown and a page of 12 arrives;
                                    // searchList now holds 42, so positions 30 to 41 are announced
                                    // as inserted.
                                    likersViewAdapter.notifyItemRangeInserted(searchList.size() - newsFeedModel.getData().size(), newsFeedModel.getData().size());
                                    if (isLastPage) {
                                        // With 42 data rows this is index 42, one past the last
                                        // row.
                                        likersViewAdapter.notifyItemRemoved(searchList.size());
                                    }
                                }

                            } else {
                                // A fresh search builds a new adapter over searchList, or shows
                                // the no-results message when the page came back empty.
                                setRecyclerAdapter();
                            }

                        } catch (Exception e) {
                            Log.e("Daily Bark Exception", " Caught");
                            e.printStackTrace();
                            if (!isPageNoScrolled) {
                                setRecyclerAdapter();
                            }
                        }
                        ProgressDialog.defaultHandler().hideProgressDialog();
                        // Touch input stays blocked for a further 800 ms after the grid is
                        // updated.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }
                        }, 800);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                ProgressDialog.defaultHandler().hideProgressDialog();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // Hides the grid when a fresh search fails or nothing is loaded yet; a failed
                // later page keeps the rows already shown.
                if (!isPageNoScrolled || searchList.isEmpty()) {
                    rvGrid.setVisibility(View.GONE);
                    tvEmptyMsg.setText(getResources().getString(R.string.no_results_msg));
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                }

                // A 401 ends the session: after the toast, resetVariables runs 1 s later on the
                // main thread, clearing the login and leaving this screen.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            resetVariables();
                        }
                    }, 1000);
                }

            }
        }
        ) {
            // Every request carries the user's login and token as headers and declares the
            // JSON:API media type for both body and reply.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);

                headers.put("Content-Type", "application/vnd.api+json");
                headers.put("Accept", "application/vnd.api+json");

                return headers;
            }
        };

        Log.e("dog warden request", searchRequest.getUrl());
        //set retry policy
        searchRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under TAG_VOLLEY, so the next fresh search or onDestroy can cancel it before its
        // reply arrives.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(searchRequest, TAG_VOLLEY);
    }

    private void setRecyclerAdapter() {
        // A null or empty list shows the no-results message instead of an empty grid.
        if (searchList != null && searchList.size() > 0) {
            // Each rebuild passes the current isLastPage along with the accumulated list.
            likersViewAdapter = new LikersViewAdapter(this, searchList, isLastPage, "SearchUsers");

            rvGrid.setAdapter(likersViewAdapter);
            LinearLayoutManager llm = (LinearLayoutManager) rvGrid.getLayoutManager();
            // Scrolls to listClickedPos, which every search trigger resets to 0.
            llm.scrollToPositionWithOffset(listClickedPos, 0);


            rvGrid.setVisibility(View.VISIBLE);

            tvEmptyMsg.setText("");
            tvEmptyMsg.setVisibility(View.GONE);

        } else {
            rvGrid.setVisibility(View.GONE);
            tvEmptyMsg.setText(getResources().getString(R.string.no_results_msg));
            tvEmptyMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels this screen's queued requests so their listeners do not run after the activity
        // is destroyed.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the Daily Bark button in the bottom bar each time this screen comes back to the
        // front.
        NewBottomBarFragment bottomBarFragment = (NewBottomBarFragment) getSupportFragmentManager().
                findFragmentById(R.id.bottombar_fragment);
        if (bottomBarFragment != null)
            bottomBarFragment.setButtonSelected(NewBottomBarFragment.BUTTON_DAILY_BARK);

        // A session cleared while the screen was in the background sends the user back through
        // checkLogged.
        if (global.myId.equals("") || global.myToken.equals("")) {
            global.checkLogged(this);
            return;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Reached only after resetVariables builds the client with auto-manage, which connects it;
        // sign-out then runs, and for a Google login the result handler clears the login type and
        // restarts at the main menu with the back stack cleared.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if(global.loginType.equals("googleLogin")) {
                                global.loginType = "";
                                Intent backIntent = new Intent(getApplicationContext(),
                                        BWmainMenuActivity.class);
                                backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //clean the backstack
                                backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        // 11 is Android 3.0
                                        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivity(backIntent);
                            }
                        }
                    });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Wipes the session in order: the stored password, the login globals, any Facebook session,
     * the files in the private Parse directory, then the move to the main menu, which for Google
     * logins waits for onConnected.
     */
    public void resetVariables() {
        SharedPreferences sharedPreferences = getSharedPreferences(global.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("password", ""); // delete password
        editor.apply();

        global.myId = "";
        global.myToken = "";
        global.myDog = new BWprofileDog();
        global.isLogin = false;
        global.haveDogs = false;
        global.isCheckin = false;
        global.purchased = false;
        global.thereBarks = false;
        global.thereMessages = false;
        global.thereRequest = false;
        global.leaved = false;
        global.haveposition = false;
        global.sendedposition = false;
        global.txtsearch = "";
        global.strWhichActivity = "";
        ArrayHelper arraypr = new ArrayHelper(this);
        arraypr.clear();

        // Logout of Facebook session if active
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        //google
        if (mGoogleApiClient == null) {
            // Built once; enableAutoManage ties connecting to this activity's lifecycle, and the
            // onConnected call that follows performs the Google sign-out.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        //delete offline parse files//
        File fileDir;
        // getDir creates the directory if it is missing; only regular files directly inside it are
        // deleted, and subdirectories are kept.
        fileDir = mContext.getDir("Parse", MODE_PRIVATE);
        boolean isdirectory = fileDir.exists();
        File[] list ;
        list = fileDir.listFiles();
        if(isdirectory)
        if (fileDir.length() > 0) {
            for (File xFile : list) {
                if (xFile.isFile()) {
                    xFile.delete();
                }
            }
        }

        // Other logins leave at once; a Google login keeps its type, so onConnected can recognise
        // it and navigate after the sign-out completes.
        if(!global.loginType.equals("googleLogin")) {
            global.loginType = "";
            Intent backIntent = new Intent(getApplicationContext(),
                    BWmainMenuActivity.class);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //clean the backstack
            backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // 11 is Android 3.0
                    backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(backIntent);
        }
    }
}
