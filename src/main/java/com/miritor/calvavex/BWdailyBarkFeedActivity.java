/*
 * Shows a dog's daily bark notifications as a scrolling list, loaded page by page from a JSON:API
 * endpoint with Volley and parsed with Gson into a list that the RecyclerView adapter is rebuilt
 * over. Startup and pull-to-refresh both go through resetData, which resets the paging state,
 * shows a progress indicator and calls getNotificationList; its response handler appends the page,
 * rebuilds the adapter, stops the indicator and re-enables touch. A 401 reply shows a toast and,
 * one second later, calls resetVariables, which wipes the session and sends the user to the main
 * menu, directly or via the Google sign-out callback in onConnected. Back navigation reopens the
 * account screen when the activity was opened with isFrom "BottomFragment".
 */
package com.miritor.calvavex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvavex.parse.FeedViewAdapter;
import com.calvavex.parse.User;
import com.miritor.calvavex.DailyBarkModels.Datum;
import com.miritor.calvavex.DailyBarkModels.NewsFeedModel;
import com.miritor.petlog.ArrayHelper;
import com.miritor.utility.ProgressDialog;
import com.miritor.utility.TouchOnHighlight;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BWdailyBarkFeedActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    BWdailyBarkFeedActivity mActivity = this;
    FragmentManager fm = getSupportFragmentManager();
    Context mContext = this;
    public TextView tvEmptyMsg;
    /**
     * One-based page number sent as page[number]; resetData sets it before each request.
     */
    public int currentPage = 1;
    /**
     * Adapter row that setRecyclerAdapter scrolls to after every rebuild; it starts at 0, the top
     * of the list.
     */
    public int listClickedPos = 0;
    /**
     * Holds the items of every page loaded since the last clear; it is the same list object passed
     * to each new FeedViewAdapter.
     */
    private ArrayList<Datum> notificationList;
    private FeedViewAdapter mFeedViewAdapter;
    private NewsFeedModel newsFeedModel;
    private String TAG_REQ = "request";
    /**
     * Taken from the "dogID" extra and sent as filter[dog_id] to select whose notifications are
     * listed.
     */
    private String dogId = "";
    private String TAG_VOLLEY = "Calvavex_Notify";
    /**
     * Taken from the "isFrom" extra; only the value "BottomFragment" changes where back navigation
     * goes.
     */
    private String isFrom = "";
    /**
     * Set true when a page returns fewer than 30 items, and reset to false by resetData before
     * each load.
     */
    public Boolean isLastPage = false;
    public RecyclerView recyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Assigned in onCreate, so defaultHandler returns null until the first instance has been
     * created.
     */
    public static BWdailyBarkFeedActivity instance;

    public static BWdailyBarkFeedActivity defaultHandler() {
        return instance;
    }

    void vDebug(String aString) {
        Log.v("BW", aString + "\n");
    }

    void eDebug(String aString) {
        Log.e("BW", aString + "\n");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bw_dailybark_feed_activity);
        instance = this;
        // Applies the app font to every view under the window's root view.
        ViewGroup theView = (ViewGroup) findViewById(android.R.id.content).getRootView();
        global.setAppFont(theView, global.FONT_MULI, true);

        LinearLayout hv = findViewById(R.id.title_bar);
        // Title bar height is 5/32 of global.wid using integer division, e.g. a width of 1080
        // gives 5400 / 32 = 168.
        hv.getLayoutParams().height = (global.wid * 5 / 32);

        Intent intent = getIntent();
        dogId = intent.getStringExtra("dogID");
        isFrom = intent.getStringExtra("isFrom");

        notificationList = new ArrayList<>();

        mFeedViewAdapter = new FeedViewAdapter(BWdailyBarkFeedActivity.this);

        tvEmptyMsg = findViewById(R.id.tv_empty_list_msg);

        ImageButton backbutton = findViewById(R.id.backButton);
        backbutton.setOnTouchListener(new TouchOnHighlight(backbutton));
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFrom is null when the extra is absent, so TextUtils.isEmpty guards the equals
                // call.
                if (!TextUtils.isEmpty(isFrom)) {
                    if (isFrom.equals("BottomFragment")) {
                        Intent intent = new Intent(BWdailyBarkFeedActivity.this, BWdailyBarkAccountActivity.class);
                        intent.putExtra(User.OBJECT_ID_KEY, global.myDogId);
                        intent.putExtra("thumbnail", global.myThumbnail);
                        intent.putExtra("dog_name", global.myDog.getName());
                        intent.putExtra("isFrom", "DogFeed");
                        // CLEAR_TOP closes any activities above an existing account screen in the
                        // task instead of stacking another copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                // This activity finishes whichever way the check goes.
                finish();
            }
        });

        recyclerView = findViewById(R.id.listOfRequest);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager llm = new LinearLayoutManager(BWdailyBarkFeedActivity.this);
        recyclerView.setLayoutManager(llm);

        if (global.thereNotify) {
            global.thereNotify = false;
        }

        // Online: show the list and load page 1 with a clear; offline: show the network message
        // and stop any running spinner.
        if (global.isNetworkAvailable(BWdailyBarkFeedActivity.this)) {
            recyclerView.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText("");
            tvEmptyMsg.setVisibility(View.GONE);
            resetData(1, false);
        } else {
            tvEmptyMsg.setText(getResources().getString(R.string.network_not_available_message));
            tvEmptyMsg.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (global.isNetworkAvailable(BWdailyBarkFeedActivity.this)) {
                    // Blocks all touches while the refresh runs; the success path lifts the block
                    // 800 ms after the response, the error path lifts it at once.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // The list stays hidden until setRecyclerAdapter or the error handler decides
                    // what to show.
                    recyclerView.setVisibility(View.GONE);
                    tvEmptyMsg.setText("");
                    tvEmptyMsg.setVisibility(View.GONE);
                    resetData(1, false);
                } else {
                    tvEmptyMsg.setText(getResources().getString(R.string.network_not_available_message));
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        if (global.thereNotify) {
            Intent intent1 = new Intent(mContext, BWdailyBarkFeedActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent1);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request queued under TAG_VOLLEY so no callback updates the views of a
        // destroyed activity.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }

    /**
     * Starts a load of the given page; callers here always pass isPull false, which replaces the
     * list contents.
     */
    public void resetData(int page, boolean isPull) {
        // With isPull true the existing items are kept and the new page is appended to them.
        if (!isPull) {
            notificationList.clear();
        }

        this.isLastPage = false;
        this.currentPage = page;
        // The dialog is shown only when the swipe spinner is not already running, so the user sees
        // one indicator; the response handlers hide whichever one was used.
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            ProgressDialog.defaultHandler().showProgressDialog(BWdailyBarkFeedActivity.this);
        }
        getNotificationList(isPull);

    }

    public void getNotificationList(final boolean isPull) {
        Log.e("Selected Language", "=========" + global.userlanguage);
        // Newest first (sort=-created_at), 30 items per page; for page 2 the query ends with
        // page[number]=2&page[size]=30.
        String url = global.urlhost + "/" + global.userlanguage + "/api/v2/daily_bark_notifications?sort=-created_at&filter[dog_id]=" + dogId + "&page[number]=" + currentPage + "&page[size]=30";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Re-decode the response body as UTF-8
                    byte[] source = response.getBytes("ISO-8859-1");
                    // Volley's StringRequest decodes the body with the charset named in the
                    // response headers, falling back to ISO-8859-1; encoding back to ISO-8859-1
                    // restores the raw bytes in that fallback case so they can be read as UTF-8.
                    String utf8EncodeStr = new String(source, "UTF-8");
                    Log.e("DailyP Response", utf8EncodeStr);
                    final Gson gson = new Gson();
                    newsFeedModel = gson.fromJson(utf8EncodeStr, NewsFeedModel.class);

                    // A short page marks the end, e.g. 12 items sets isLastPage; a full page of
                    // exactly 30 leaves it false even if nothing follows.
                    if (newsFeedModel.getData().size() < 30) {
                        isLastPage = true;
                    }
                    // After a clearing load the list holds only this page; after a pull it grows
                    // by up to 30 items.
                    notificationList.addAll(newsFeedModel.getData());
                    // Both branches rebuild the adapter; isPull only adds a log line here.
                    if (isPull) {
                        if (mFeedViewAdapter != null && notificationList.size() > 0) {
                            Log.e("LastClickedPos", "============ " + listClickedPos);
                        }

                        setRecyclerAdapter();
                    } else {
                        setRecyclerAdapter();
                    }
                } catch (Exception e) {
                    Log.e("Daily Bark Exception", " Caught");
                    e.printStackTrace();
                    setRecyclerAdapter();
                }

                // Stops whichever indicator resetData started: the swipe spinner if it was
                // refreshing, the progress dialog otherwise.
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    ProgressDialog.defaultHandler().hideProgressDialog();
                }

                // Touches blocked by onRefresh are re-enabled 800 ms later; the Handler posts to
                // the thread Volley delivers responses on.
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
                // Touches are unblocked at once and the list is replaced by the no-results
                // message, whatever items were loaded before.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                recyclerView.setVisibility(View.GONE);
                tvEmptyMsg.setText(getResources().getString(R.string.no_results_msg));
                tvEmptyMsg.setVisibility(View.VISIBLE);
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    ProgressDialog.defaultHandler().hideProgressDialog();
                }
                // A 401 status ends the session: after a toast, resetVariables runs 1000 ms later
                // so the toast is visible first.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            resetVariables();
                        }
                    }, 1000);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request carries the stored email and token as login headers and declares
                // the JSON:API media type.
                Map<String, String> params = new HashMap<>();
                params.put("X-User-Login", global.email);
                params.put("X-User-Token", global.myToken);
                params.put("Content-Type", "application/vnd.api+json");
                params.put("Accept", "application/vnd.api+json");
                return params;
            }
        };

        Log.e("Comment List request", stringRequest.getUrl());
        // Timeout and retry count come from global settings; backoff uses Volley's default
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The TAG_VOLLEY tag lets onDestroy cancel this request.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, TAG_VOLLEY);
    }

    @Override
    public void onBackPressed() {
        // Same navigation as the title bar back button: account screen when opened from
        // "BottomFragment", then finish.
        if (!TextUtils.isEmpty(isFrom)) {
            if (isFrom.equals("BottomFragment")) {
                Intent intent = new Intent(BWdailyBarkFeedActivity.this, BWdailyBarkAccountActivity.class);
                intent.putExtra(User.OBJECT_ID_KEY, global.myDogId);
                intent.putExtra("thumbnail", global.myThumbnail);
                intent.putExtra("dog_name", global.myDog.getName());
                intent.putExtra("isFrom", "DogFeed");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        finish();
    }


    /**
     * Builds a new adapter over the shared list on every call; with no items it hides the list and
     * shows the empty message instead.
     */
    private void setRecyclerAdapter() {
        if (notificationList != null && notificationList.size() > 0) {
            mFeedViewAdapter = new FeedViewAdapter(BWdailyBarkFeedActivity.this, notificationList);
            recyclerView.setAdapter(mFeedViewAdapter);
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(listClickedPos, notificationList.size());
            recyclerView.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText("");
            tvEmptyMsg.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.GONE);
            // This text is a literal, unlike the resource string shown by the error handler.
            tvEmptyMsg.setText("No results found !");
            tvEmptyMsg.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens the account activity as the root of a fresh task, so back cannot return to earlier
     * screens, then finishes this one.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(BWdailyBarkFeedActivity.this, BWbauwowAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // FLAG_ACTIVITY_CLEAR_TASK exists from API 11 (Honeycomb) and only has effect together
            // with NEW_TASK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
        finish();
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Runs once the Google client built in resetVariables connects; it signs out of Google and,
     * for a Google login, finishes the logout by opening the main menu in a cleared task.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            // resetVariables skips navigation for "googleLogin", so this callback
                            // is where that case reaches the main menu; loginType is cleared
                            // first.
                            if (global.loginType.equals("googleLogin")) {
                                global.loginType = "";
                                Intent intent = new Intent(BWdailyBarkFeedActivity.this.getApplicationContext(), BWmainMenuActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            }
                        }
                    });
        }
    }

    /**
     * Logs the user out: clears the stored password, resets session globals, empties ArrayHelper,
     * logs out of Facebook, deletes cached Parse files and returns to the main menu.
     */
    public void resetVariables() {
        SharedPreferences prefs = getSharedPreferences(
                global.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("password", "");
        // commit writes the preference synchronously before the rest of the reset proceeds.
        editor.commit();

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

        new ArrayHelper(this).clear();

        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        // The Google client is built once and reused on later calls; with auto-manage it connects
        // on its own and then calls onConnected.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                    .addApi(Auth.GOOGLE_SIGN_IN_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        // getDir creates the directory if it does not exist; only top-level files are deleted,
        // subdirectories stay.
        File parseDir = mContext.getDir("Parse", Context.MODE_PRIVATE);
        boolean isDirectoryExistent = parseDir.exists();
        File[] filesInFolder = parseDir.listFiles();
        if (isDirectoryExistent && parseDir.length() > 0) {
            for (File toBeDeleted : filesInFolder) {
                if (toBeDeleted.isFile()) {
                    toBeDeleted.delete();
                }
            }
        }

        // For a Google login, navigation waits for the sign-out result in onConnected, so nothing
        // happens here.
        if (global.loginType.equals("googleLogin")) {

        } else {
            // Every other login type goes straight to the main menu in a cleared task with
            // loginType emptied.
            global.loginType = "";
            Intent intent = new Intent(BWdailyBarkFeedActivity.this.getApplicationContext(), BWmainMenuActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }

}
