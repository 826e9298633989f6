/*
 * Shows, in a three-column grid, the users who liked one daily-bark post. The post id arrives as
 * the Photo.OBJECT_ID intent extra, and the likers are fetched from the REST API with Volley, 30
 * per page. onCreate and the swipe-to-refresh listener both call resetData, which clears or keeps
 * the list, shows a progress indicator and calls getLikedUserList. Its response handler appends
 * the page, sets isLastPage, and then either rebuilds the adapter through setRecyclerAdapter or
 * notifies the existing one. A 401 reply leads to resetVariables, which wipes the login state held
 * in global, signs out of Facebook and Google, deletes Parse cache files and returns to the main
 * menu.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvavex.parse.LikersViewAdapter;
import com.calvavex.parse.Photo;
import com.miritor.calvavex.DailyBarkModels.Datum;
import com.miritor.calvavex.DailyBarkModels.NewsFeedModel;
import com.miritor.petlog.ArrayHelper;
import com.miritor.utility.GridItemDecoration;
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
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The Google API client callbacks are implemented here so that the client built in resetVariables
 * reports its connection to this activity, where the Google sign-out is carried out.
 */
public class BWdailyBarkLikersActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    BWdailyBarkLikersActivity mActivity = BWdailyBarkLikersActivity.this;
    FragmentManager fm = getSupportFragmentManager();
    Context mContext = this;

    public RecyclerView gridView;
    private LikersViewAdapter mLikersViewAdapter;
    private GoogleApiClient mGoogleApiClient;

    SwipeRefreshLayout mSwipeRefreshLayout;
    public TextView tvEmptyMsg;
    /**
     * Liker entries from every page loaded so far; a full reload clears the list and each further
     * page is appended to it.
     */
    private ArrayList<Datum> likersList;

    private String postId;
    private NewsFeedModel newsFeedModel = new NewsFeedModel();
    /**
     * Set to true once a page returns fewer than 30 entries, and reset to false at the start of
     * every resetData call.
     */
    public boolean isLastPage = false;
    /**
     * One-based page number written into the request URL.
     */
    public int currentPage = 1;
    /**
     * Position that setRecyclerAdapter scrolls to after rebuilding the adapter; swipe refresh sets
     * it back to 0.
     */
    public int listClickedPos;
    Photo mPhoto;
    /**
     * Tag passed along with every request this activity adds to the Volley queue.
     */
    private String TAG_VOLLEY = "Calvavex_Tag";

    void vDebug(String p) {
        Log.v("BW", p+ "\n");
    }

    void eDebug(String p) {
        Log.e("BW", p+ "\n");
    }

    /**
     * Returns the most recently created instance, or null before any is created or after that
     * instance is destroyed.
     */
    public static BWdailyBarkLikersActivity defaultHandler() {
        return instance;
    }

    public static BWdailyBarkLikersActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_dailybark_likers_activity);

        // The static instance is set before the login check, so defaultHandler returns this
        // activity even when onCreate stops early. It holds the most recently created instance
        // until that instance is destroyed.
        instance = this;
        // Without a stored id and token, global.checkLogged deals with the user and onCreate
        // returns, so no views are bound and no request is sent.
        if (global.myId.equals("") || global.myToken.equals("")) {
            global.checkLogged(mActivity);
            return;
        }

        tvEmptyMsg = (TextView) findViewById(R.id.tv_empty_list_msg);
        likersList = new ArrayList<Datum>();
        // If the extra is absent, postId is null and string concatenation puts the text null into
        // the request path.
        postId = getIntent().getStringExtra(Photo.OBJECT_ID);

        View rootView = findViewById(android.R.id.content).getRootView();
        global.setAppFont((ViewGroup) rootView, global.FONT_MULI, true);
        LinearLayout llContent = (LinearLayout) findViewById(R.id.title_bar);
        android.view.ViewGroup.LayoutParams params = llContent.getLayoutParams();
        // Multiplying before dividing keeps the integer math from collapsing, because 5 / 32 alone
        // would be 0; for example, a global.wid of 1080 gives 5400 / 32 = 168.
        params.height = global.wid * 5 / 32;
        final ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnTouchListener(new TouchOnHighlight(backButton));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gridView = (RecyclerView) findViewById(R.id.rvGrid);
        mLikersViewAdapter = new LikersViewAdapter(mActivity);
        gridView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        gridView.addItemDecoration(new GridItemDecoration(15, 3));

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listClickedPos = 0;
                if (global.isNetworkAvailable(mActivity)) {
                    // Blocks touches on the whole window while the list reloads; the response
                    // handler clears the flag 800 ms after a reply, and the error handler clears
                    // it at once.
                    mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    gridView.setVisibility(View.GONE);
                    tvEmptyMsg.setText("");
                    tvEmptyMsg.setVisibility(View.GONE);
                    resetData(1, false);
                } else {
                    tvEmptyMsg.setText(getResources().getString(R.string.network_not_available_message));
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    // No request is sent offline, so the spinner has to be stopped here, since no
                    // response will stop it.
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        // First load of page 1; offline, the message is shown instead, and a swipe refresh can
        // retry later.
        if (global.isNetworkAvailable(mActivity)) {
            gridView.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText("");
            tvEmptyMsg.setVisibility(View.GONE);
            resetData(1, false);
        } else {
            gridView.setVisibility(View.GONE);
            tvEmptyMsg.setText(getResources().getString(R.string.network_not_available_message));
            tvEmptyMsg.setVisibility(View.VISIBLE);
        }
    }


    private void loadUser() {
        ParseQueryAdapter.QueryFactory<com.calvavex.parse.Activity> factory =
                new ParseQueryAdapter.QueryFactory<com.calvavex.parse.Activity>() {
                    // Selects LIKE-type Activity rows for mPhoto with the liking user included,
                    // oldest first, answering from the cache and then from the network.
                    public ParseQuery<com.calvavex.parse.Activity> create() {
                        ParseQuery Timelines = new ParseQuery("Activity");
                        Timelines.whereEqualTo(com.calvavex.parse.Activity.PHOTO_KEY, mPhoto);
                        Timelines.whereEqualTo(com.calvavex.parse.Activity.TYPE_KEY, com.calvavex.parse.Activity.LIKE);
                        Timelines.include(com.calvavex.parse.Activity.FROM_USER_KEY);
                        Timelines.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                        Timelines.orderByAscending("createdAt");
                        return Timelines;
                    }
                };
        gridView.setAdapter(mLikersViewAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static field only while it still points at this activity, so a newer instance
        // that has already registered itself is not lost.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The bottom bar fragment may be absent from the layout; when present, its daily-bark
        // button is marked as selected.
        NewBottomBarFragment barFragment = (NewBottomBarFragment) getSupportFragmentManager().findFragmentById(R.id.bottombar_fragment);
        if (barFragment!=null)
            barFragment.setButtonSelected(NewBottomBarFragment.BUTTON_DAILY_BARK);

        // Login is checked on every resume, not only in onCreate; when logged in, the global
        // isPostCreated flag is cleared.
        if (global.myId.equals("") || global.myToken.equals(""))
            global.checkLogged(mActivity);
        else {
            global.isPostCreated = false;
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, BWbauwowAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // FLAG_ACTIVITY_CLEAR_TASK exists from API 11, and together with NEW_TASK it empties
            // the task, so the back button cannot return to this screen.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
        finish();
    }

    /**
     * Passing page 1 with isPagination false reloads from scratch; for example, resetData(2, true)
     * keeps the current 30 entries and asks for entries 31 to 60.
     */
    public void resetData(int page, final boolean isPagination) {
        isLastPage = false;
        currentPage = page;
        if (!isPagination) {
            likersList.clear();
        }
        // The progress dialog appears only for a full load that is not already showing the swipe
        // spinner; pagination shows neither indicator.
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing() && !isPagination) {
            ProgressDialog.defaultHandler().showProgressDialog(mActivity);
        }
        getLikedUserList(isPagination);
    }

    public void getLikedUserList(final boolean isPagination) {
        Log.e("Selected Language", "=========" + global.userlanguage);
        // For page 2 the path ends in
        // /daily_bark_posts/<postId>/daily_bark_likes/?page[number]=2&page[size]=30, with the user
        // language as the first path segment.
        String URL = global.urlhost + "/" + global.userlanguage + "/api/v2/daily_bark_posts/" + postId + "/daily_bark_likes/?page[number]=" + currentPage + "&page[size]=30";
        StringRequest myReq = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley's StringRequest decodes the body with ISO-8859-1 when the
                            // response names no charset; re-encoding with ISO-8859-1 recovers the
                            // raw bytes, which are then decoded as UTF-8.
                            byte b2[] = response.getBytes(
                                    "ISO-8859-1");
                            String responseString = new String(b2, "UTF-8");
                            Log.e("Daily Bark Posts Detail Response", responseString);
                            Gson gson = new Gson();
                            newsFeedModel = gson.fromJson(responseString, NewsFeedModel.class);
                            // A short page ends paging; when the final page holds exactly 30
                            // entries, isLastPage stays false and the next request, returning 0
                            // entries, sets it.
                            if (newsFeedModel.getData().size() < 30) {
                                isLastPage = true;
                                mLikersViewAdapter.setLastPage(true);
                            }

                            likersList.addAll(newsFeedModel.getData());
                            if (isPagination) {
                                if (mLikersViewAdapter != null) {
                                    if (likersList != null && likersList.size() > 0) {
                                        Log.e("LastClickedPos", "============ " + listClickedPos);
                                        // The insertion starts where the old entries end: 30
                                        // entries plus a page of 12 gives a list of 42, so 12
                                        // items are inserted from position 30.
                                        mLikersViewAdapter.notifyItemRangeInserted(likersList.size() - newsFeedModel.getData().size(), newsFeedModel.getData().size());
                                        // On the last page the adapter drops its trailing slot.
                                        if (isLastPage) {
                                            mLikersViewAdapter.notifyItemRemoved(likersList.size());
                                        }
                                    }
                                }
                            } else {
                                setRecyclerAdapter();
                            }
                        } catch (Exception e) {
                            Log.e("Daily Bark Exception", " Caught");
                            e.printStackTrace();
                            if (!isPagination) {
                                setRecyclerAdapter();
                            }
                        }

                        // Stops whichever indicator resetData started: the swipe spinner if a
                        // refresh was running, otherwise the progress dialog.
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            ProgressDialog.defaultHandler().hideProgressDialog();
                        }

                        // The touch block set by onRefresh is lifted only after 800 ms, giving the
                        // new adapter time to lay out before the user can tap it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }
                        }, 800);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // A failed page request keeps the grid visible when entries are already shown; the
                // no-results message appears only for a full load or an empty list.
                if (!isPagination || likersList.isEmpty()) {
                    gridView.setVisibility(View.GONE);
                    tvEmptyMsg.setText(getResources().getString(R.string.no_results_msg));
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                }

                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    ProgressDialog.defaultHandler().hideProgressDialog();
                }
                // A 401 means the session token was rejected; resetVariables runs 1000 ms later,
                // after the toast has appeared.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetVariables();
                        }
                    }, 1000);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The email and token identify the session, and both the request body and the
                // reply use the JSON:API media type.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type", "application/vnd.api+json");
                headers.put("Accept", "application/vnd.api+json");
                return headers;
            }
        };

        Log.e("Comment List request", myReq.getUrl());
        int socketTimeout = global.DEFAULT_TIMEOUT;
        // With Volley's DefaultRetryPolicy, each retry grows the timeout by timeout times the
        // backoff multiplier, so with the default multiplier of 1 each attempt doubles the
        // previous timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        myReq.setRetryPolicy(policy);
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myReq, TAG_VOLLEY);
    }

    /***
     * Set RecyclerView adapter
     */
    private void setRecyclerAdapter() {
        // A full load with no entries shows the no-results message in place of the grid.
        if (likersList != null && likersList.size() > 0) {
            // A fresh adapter is built on each full load so that it starts with the current list
            // and last-page flag.
            mLikersViewAdapter = new LikersViewAdapter(mActivity, likersList, isLastPage, "LikedUsers");
            gridView.setAdapter(mLikersViewAdapter);
            ((LinearLayoutManager) gridView.getLayoutManager()).scrollToPositionWithOffset(listClickedPos, likersList.size());
            gridView.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText("");
            tvEmptyMsg.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.GONE);
            tvEmptyMsg.setText(getResources().getString(R.string.no_results_msg));
            tvEmptyMsg.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs after the client built in resetVariables connects; it signs out of Google, then
        // redirects only when the login type was Google.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            // The login type is cleared before the main menu opens with the task
                            // emptied, so this redirect happens only once.
                            if (global.loginType.equals("googleLogin")) {
                                global.loginType = "";
                                Intent intent = new Intent(getApplicationContext(),BWmainMenuActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                try {
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public void resetVariables() {

        // commit writes synchronously, so the saved password is blank before any redirect starts.
        SharedPreferences pref = getSharedPreferences(
                global.PREFERENCE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("password", "");
        editor.commit();
        // With the id and token blank, every later login check in onCreate and onResume treats the
        // user as logged out.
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

        new ArrayHelper(mActivity).clear();

        // Facebook logout is called only when an access token is present.
        boolean isFacebookLogin = (AccessToken.getCurrentAccessToken() != null) ? true : false;
        if (isFacebookLogin) {
            LoginManager.getInstance().logOut();
        }

        // The client is built once; enableAutoManage connects it automatically and ties it to this
        // activity's lifecycle, which leads to onConnected.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .enableAutoManage(mActivity, BWdailyBarkLikersActivity.this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API)
                    .addConnectionCallbacks(BWdailyBarkLikersActivity.this)
                    .addOnConnectionFailedListener(BWdailyBarkLikersActivity.this)
                    .build();
        }

        //Clear Parse local data store
        // For internal Storage
        File parseDir = mContext.getDir("Parse", Context.MODE_PRIVATE);
        // getDir creates the directory when missing; only plain files directly inside it are
        // deleted, and subdirectories are left in place.
        if (parseDir != null) {
            boolean exists = (parseDir.exists());
            File[] cacheFiles = parseDir.listFiles();
            if (exists && parseDir.length() > 0) {
                for (File cacheFile : cacheFiles) {
                    if (cacheFile.isFile())
                        cacheFile.delete();
                }
            }
        }

        // Google sign-in redirects from onConnected after sign-out instead
        if (!global.loginType.equals("googleLogin")) {
            global.loginType = "";
            Intent intent = new Intent(getApplicationContext(),BWmainMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }
}
