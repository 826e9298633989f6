/*
 * Loads the notifications for the current dog from the server's daily_bark_notifications endpoint,
 * 30 at a time and newest first, and shows them in a scrolling list with an empty-list message.
 * Loads start on init, swipe-to-refresh, resume while visible, and a matching broadcast, each
 * through updateData; scrolling to the end fetches the next page through getNotificationList. Each
 * response is parsed with Gson and appended to the adapter, and the list or the empty message is
 * then shown. Login, token, language and dog id are read from the shared global fields. A 401
 * answer clears the stored session, logs out of Facebook and Google, and restarts the main menu
 * activity.
 */
package com.miritor.ui.activity.notification.likes_comments_page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.BWmainMenuActivity;
import com.miritor.calvavex.BWprofileDog;
import com.miritor.calvavex.DailyBarkModels.NewsFeedModel;
import com.miritor.petlog.ArrayHelper;
import com.miritor.ui.fragment.base.ViewPagerFragment;
import com.miritor.utility.ProgressDialog;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LikesCommentsFragment extends ViewPagerFragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = "LikesCommentsFragment";

    /**
     * Tag given to every request this fragment queues, so onDestroyView can cancel all of them at
     * once.
     */
    private String TAG_VOLLEY = "mypack";

    private static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";

    SwipeRefreshLayout mSwipeRefreshLayout;
    private LikesCommentsAdapter likesCommentsAdapter;
    public RecyclerView recyclerView;
    /**
     * Holds only the last parsed page, and each response replaces it; the adapter keeps the items
     * across pages.
     */
    private NewsFeedModel newsFeedModel;
    public TextView tvEmptyMsg;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Pages are numbered from 1, and the number goes straight into the page[number] query
     * parameter.
     */
    public int currentPage = 1;
    public int listClickedPos = 0;
    public Boolean isLastPage = false;
    /**
     * Set while a request is in flight, so scrolling can't start a second page load at the same
     * time.
     */
    private boolean isLoadingPage = false;


    /**
     * Stores the page number in the arguments under ARGUMENT_PAGE_NUMBER, so it survives
     * recreation of the fragment.
     */
    public static LikesCommentsFragment newInstance(int page) {
        LikesCommentsFragment fragment = new LikesCommentsFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_PAGE_NUMBER, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set each time a view is created, so defaultHandler returns the most recently created
     * fragment, or null before any view exists.
     */
    public static LikesCommentsFragment instance;

    public static LikesCommentsFragment defaultHandler() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.miritor.calvavex.R.layout.likes_comments_page_layout
                , null);

        // Publishes this fragment through defaultHandler as soon as the view exists.
        instance = this;


        mSwipeRefreshLayout = rootView.findViewById(com.miritor.calvavex.R.id.swipeRefreshLayout);

        likesCommentsAdapter = new LikesCommentsAdapter(getContext());

        recyclerView = rootView.findViewById(com.miritor.calvavex.R.id.listOfRequest);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(likesCommentsAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                // The next page is requested only when the last item is fully visible, paging
                // has not ended and no page is still loading.
                if ((likesCommentsAdapter.getItemCount() - 1) == lastVisibleItemPosition) {
                    if (!isLastPage && !isLoadingPage) {
                        currentPage = currentPage + 1;
                        // Only a list holding at least one full page of 30 items asks for more, so
                        // a short first page never triggers another request.
                        if (likesCommentsAdapter.getItemCount() >= 30) {
                            getNotificationList();
                        }
                    }
                }
            }
        });

        tvEmptyMsg = rootView.findViewById(com.miritor.calvavex.R.id.tv_empty_list_msg);

        // Without a network the list is hidden and any refresh spinner is stopped; no request is
        // made here.
        if (global.isNetworkAvailable(getContext())) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);

            if (mSwipeRefreshLayout != null) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }


        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (global.isNetworkAvailable(getContext())) {
                            // The list stays hidden during the reload, and updateVisibility or the
                            // error handler decides what is shown once the answer arrives.
                            recyclerView.setVisibility(View.GONE);
                            updateData(1);
                        } else {
                            recyclerView.setVisibility(View.GONE);

                            if (mSwipeRefreshLayout != null) {
                                if (mSwipeRefreshLayout.isRefreshing()) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        }
                    }
                }
        );

        return rootView;
    }


    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected void init() {
        // Always restarts from page 1, so the adapter is cleared before the first load.
        updateData(1);
    }

    /**
     * Page 1 clears the adapter, so refresh replaces the list while later pages append to it.
     * isLastPage is reset so paging works again after a list that had ended.
     */
    public void updateData(int page) {
        if (page == 1) {
            likesCommentsAdapter.clear();
        }
        isLastPage = false;
        currentPage = page;
        getNotificationList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on the application context and removed again in onPause, so broadcasts are
        // only handled while the fragment is resumed.
        FacebookSdk.getApplicationContext().registerReceiver(pushNotifReceiver, new IntentFilter("com.miritor.action.NEW_NOTIF"));

        if (isVisible) {
            updateData(1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FacebookSdk.getApplicationContext().unregisterReceiver(pushNotifReceiver);
        // Clearing this flag means a broadcast arriving after the next resume is ignored until the
        // flag is set again.
        global.isLikesUpdate = false;
    }

    private BroadcastReceiver pushNotifReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Touch input on the whole window is blocked for the reload; the success handler
            // unblocks it 800 ms after the answer, and the error handler unblocks it at once.
            if (global.isLikesUpdate && isVisible) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                updateData(1);
            }

        }
    };

    public void getNotificationList() {
        String selectedLanguage = global.userlanguage;

        Log.e("Selected Language", "=========" + selectedLanguage);

        // The query sorts by created_at descending, filters by the dog id, and uses the same page
        // size of 30 that the last-page check and the scroll check rely on.
        String myUrl = global.urlhost + "/" + selectedLanguage + "/api/v3/daily_bark_notifications?sort=-created_at&filter[dog_id]=" + global.myDogId + "&page[number]=" + currentPage + "&page[size]=30";
        isLoadingPage = true;

        StringRequest jsonreq = new StringRequest(Request.Method.GET, myUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        isLoadingPage = false;
                        try {
                            // Volley's StringRequest decodes the body as ISO-8859-1 when the
                            // server names no charset, one char per byte. Encoding back to
                            // ISO-8859-1 recovers the raw bytes, which are then decoded as UTF-8
                            // so accented or multi-byte text shows correctly.
                            byte[] bytesUTF8 = response.getBytes("ISO-8859-1");
                            String utf8string = new String(bytesUTF8, "UTF-8");
                            Log.e("DailyP Response", utf8string);
                            Gson gson = new Gson();
                            newsFeedModel = gson.fromJson(utf8string, NewsFeedModel.class);

                            // A short page marks the end. For example, 30 items leave paging open,
                            // while 12 set isLastPage, and the scroll listener stops asking.
                            if (newsFeedModel.getData().size() < 30) {
                                isLastPage = true;
                            }

                            // Items are appended; updateData cleared the adapter beforehand when
                            // page 1 was requested.
                            likesCommentsAdapter.addItems(newsFeedModel.getData());


                            global.thereNotify = false;

                            updateVisibility();


                        } catch (Exception e) {

                            Log.e("Daily Bark Exception", " Caught");
                            e.printStackTrace();
                        }

                        // A refresh started by swiping is closed by stopping its spinner; any
                        // other load closes the shared progress dialog instead.
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            ProgressDialog.defaultHandler().hideProgressDialog();
                        }
                        // The delay gives the new rows time to appear before the window accepts
                        // touches again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                }
                            }
                        }, 800);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        // Cleared first so that a failed page doesn't block later scroll loads.
                        isLoadingPage = false;
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Any failure hides the whole list, including items already loaded, and
                        // shows the no-results message.
                        recyclerView.setVisibility(View.GONE);
                        tvEmptyMsg.setText(getResources().getString(com.miritor.calvavex.R.string.no_results_msg));
                        tvEmptyMsg.setVisibility(View.VISIBLE);

                        if (mSwipeRefreshLayout != null) {
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        // Only an HTTP 401 answer ends the session; other errors just leave the
                        // message showing.
                        if ((error.networkResponse != null) &&
                                (error.networkResponse.statusCode == 401)) {
                            Toast.makeText(FacebookSdk.getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();

                            // resetVariables runs one second later, after the toast has appeared.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resetVariables();
                                }
                            }, 1000);
                        }

                    }
                }
        ) {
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

        Log.e("Comment List request", jsonreq.getUrl());

        // Timeout and retry count come from the shared global settings, with Volley's default
        // backoff multiplier.
        jsonreq.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(FacebookSdk.getApplicationContext()).addToRequestQueue(jsonreq, TAG_VOLLEY);
    }

    /**
     * Decides from the adapter's item count alone, so it must run after addItems to reflect the
     * new page.
     */
    private void updateVisibility() {
        if (likesCommentsAdapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText("");
            tvEmptyMsg.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            tvEmptyMsg.setText(getString(com.miritor.calvavex.R.string.no_results_found));
            tvEmptyMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs once the client built in resetVariables connects. It signs out of Google and then
     * restarts the main menu activity; resetVariables leaves the restart to this method for Google
     * logins.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {

                            if (global.loginType.equals("googleLogin")) {
                                global.loginType = "";
                                Intent intent = new Intent(FacebookSdk.getApplicationContext(), BWmainMenuActivity.class);
                                // CLEAR_TOP, NEW_TASK and CLEAR_TASK together start the main menu
                                // in a fresh task, so Back can't return to the logged-out screens.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        // honeycomb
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
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
    }

    /**
     * The map, connection-suspended and location callbacks exist only to meet the implemented
     * interfaces, and they do nothing.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onDestroyView() {
        // Pending requests are cancelled with the view, so no callback reaches a page that is
        // gone. init() loads the list again when a new view is shown.
        VolleySingleton.getInstance(FacebookSdk.getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        // Reset because the cancelled request will never call back to clear the flag itself.
        isLoadingPage = false;
        super.onDestroyView();
    }

    /**
     * Clears the session in the stored preferences, the global fields and ArrayHelper's data, then
     * logs out of Facebook if a token exists. The Google client it builds signs out in
     * onConnected. It needs an attached activity, because it uses getActivity and getContext.
     */
    public void resetVariables() {
        // The stored password is emptied rather than removed.
        FacebookSdk.getApplicationContext().getSharedPreferences(global.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString("password", "").commit();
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
        new ArrayHelper(getContext()).clear();

        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        // enableAutoManage ties the client to the activity, which connects it automatically; the
        // connection then leads to onConnected.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Deletes only plain files directly inside the app's private Parse directory;
        // subdirectories and their contents are left in place.
        final File parseDir = getActivity().getDir("Parse", Context.MODE_PRIVATE);
        final boolean parseDirExists = parseDir.exists();
        File[] files = parseDir.listFiles();
        if (parseDirExists && parseDir.length() > 0) {
            for (final File f : files) {
                if (f.isFile())
                    f.delete();
            }
        }

        // For a Google login the restart happens in onConnected after sign-out, so this branch
        // covers every other login type.
        if (!global.loginType.equals("googleLogin")) {
            global.loginType = "";
            Intent intent = new Intent(FacebookSdk.getApplicationContext(), BWmainMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // honeycomb
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }
}
