/*
 * Shows the barks received by the user's dog as a paged, pull-to-refresh list and lets the user
 * reply to or dismiss each one. getBarks fetches pages of 30 from the REST API through Volley. A
 * full load through resetData clears the list and builds a fresh adapter, while scrolling to the
 * last row appends the next page. Row actions call replyToBark or close, which send a POST or
 * DELETE, ask the host NotificationActivity to refresh its counts and drop the bark locally.
 * Loading state lives in currentPage, isLastPage and isLoadingPage, and every request shares one
 * queue tag so onDestroyView can cancel them together.
 */
package com.miritor.ui.activity.notification.bark_page;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.BWdog;
import com.miritor.calvavex.R;
import com.miritor.ui.activity.notification.NotificationActivity;
import com.miritor.ui.fragment.base.ViewPagerFragment;
import com.miritor.utility.ProgressHUD;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarkPageFragment extends ViewPagerFragment {

    private static final String TAG = "BarkPageFragment";
    RelativeLayout viewPanel, viewPanelBarks;
    public TextView tvEmptyMsg;
    TextView txtTitleActivity;
    /**
     * Page index read from the arguments bundle in onCreate.
     */
    private int pageNumber;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    BarkAdapter barksAdapter;
    public RecyclerView recyclerView;
    /**
     * 1-based number of the page last requested; resetData sets it back to 1 and the scroll
     * listener increments it.
     */
    public int currentPage = 1;
    public int listClickedPos = 0;
    /**
     * Set once a response returns fewer than 30 barks, which stops the scroll listener from asking
     * for more until resetData clears it.
     */
    public boolean isLastPage = false;
    /**
     * True from the start of getBarks until its response or error arrives, so scrolling cannot
     * queue a second request while one is pending.
     */
    private boolean isLoadingPage = false;
    /**
     * Bark count before the current request; the pagination branch compares it with the new count
     * and skips notifyDataSetChanged when a page added nothing.
     */
    private int lastSize = 30;
    LinearLayout viewBarButton;
    Button btnBarks;
    String dogidToSend = "";
    /**
     * Backing list shared with every adapter built here; full loads clear it and pagination
     * appends to it.
     */
    private List<BWdog> barks = new ArrayList<>();
    String TAG_BTN = "";
    private List<BWdog> dogs = new ArrayList<>();
    /**
     * Null when the fragment was built with the no-argument constructor, including when the
     * framework recreates it; removeBarkFromBarkList checks for that.
     */
    private BarksCountChangeListener barksCountChangeListener;
    private static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    private int backColor;
    /**
     * Queue tag shared by the list, reply and delete requests.
     */
    String TAG_BARKS = "barks";

    // A particular instance of our page-fragment.
    public static BarkPageFragment newInstance(int page,BarksCountChangeListener barksCountChangeListener) {
        // Only the page number goes into the arguments bundle; the listener is passed through the
        // constructor and is not kept across recreation.
        BarkPageFragment pageFragment = new BarkPageFragment(barksCountChangeListener);
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    public static BarkPageFragment newInstance(int page) {
        // Same as the overload above, but without a count listener.
        BarkPageFragment pageFragment = new BarkPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    /**
     * No-argument constructor that the framework uses to recreate the fragment.
     */
    public BarkPageFragment(){

    }
    public BarkPageFragment(BarksCountChangeListener barksCountChangeListener){
        this.barksCountChangeListener = barksCountChangeListener;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, which holds when the fragment comes from one of
        // the newInstance methods.
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);

        // Declare another random color
        Random rnd = new Random();
        // An alpha of 40 out of 255 gives a faint tint, and each RGB channel is drawn from 0 to
        // 255.
        backColor = Color.argb(40, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.bark_page_layout, null);

        // Static reference returned by defaultHandler; it points to whichever instance last
        // created its view.
        instance = this;
        // Stores the screen width in pixels in shared global state.
        global.wid = getResources().getDisplayMetrics().widthPixels;
        // The font is applied from the activity's root view, so it reaches every view in the
        // window, not only this fragment's.
        global.setAppFont((ViewGroup) getActivity().findViewById(android.R.id.content).getRootView(),
                global.FONT_MULI, true);


        txtTitleActivity = (TextView) rootView.findViewById(R.id.txtTitleActivity);
        viewPanel = (RelativeLayout) rootView.findViewById(R.id.viewPanel);
        viewPanelBarks = (RelativeLayout) rootView.findViewById(R.id.viewPanelBarks);
        tvEmptyMsg = rootView.findViewById(R.id.tv_empty_list_msg);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // This adapter is not attached to the RecyclerView; the list gets its adapter only in
        // setRecyclerAdapter after a full load.
        barksAdapter = new BarkAdapter(getContext(), R.layout.item_bark, barks, new ActionBark() {
            @Override
            public void barkBack(BWdog sender) {
                replyToBark(sender);
            }

            @Override
            public void closeBark(BWdog sender) {
                close(sender);

            }
        });
        recyclerView = rootView.findViewById(R.id.listOfRequest);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 30 barks loaded, index 29 becoming fully visible requests page 2
                // with pagination on, so the results are appended. With an empty list the call
                // returns RecyclerView.NO_POSITION, which is -1 and equals barks.size() - 1, so
                // the first branch can also fire there unless isLastPage is set.
                int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItem == barks.size() - 1 && !isLastPage && !isLoadingPage) {
                    currentPage = currentPage + 1;
                    getBarks(currentPage, true);

                } else if (lastVisibleItem == barks.size()) {
                    // A position equal to barks.size() lies one past the last bark, so the adapter
                    // must hold an extra row there; reaching it hides the adapter's spinner.
                    barksAdapter.hideSpinner();
                }

            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (global.isNetworkAvailable(getContext())) {
                    // Blocks touches on the whole window during the reload; getBarks clears the
                    // flag 800 ms after a response, or at once on error.
                    getActivity().getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    );
                    // The list stays hidden until the response shows it again through barksMessage
                    // or setRecyclerAdapter.
                    recyclerView.setVisibility(View.GONE);
                    resetData();

                } else {
                    // Offline: the list is hidden and the refresh indicator is stopped, and no
                    // request is sent.
                    recyclerView.setVisibility(View.GONE);
                    if (mSwipeRefreshLayout != null)
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                }
            }
        });

        FlurryAgent.logEvent("Barks Received View");
        return rootView;

    }
    void vDebug(String strLog) {
        Log.v("BW", strLog + "\n");
    }

    void eDebug(String strLog) {
        Log.e("BW", strLog + "\n");
    }

    /**
     * Reloads the list when a broadcast arrives, but only if global.isBarkUpdate is set; otherwise
     * the broadcast is ignored.
     */
    private BroadcastReceiver pushNotifReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (global.isBarkUpdate) {
                // Reload Barks content
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                resetData();

            }
        }
    };

    /**
     * Returns the static instance, or null before any instance has created its view.
     */
    public static BarkPageFragment defaultHandler() {
        return instance;
    }

    public static BarkPageFragment instance;

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter iff = new IntentFilter(
                "com.miritor.action.NEW_NOTIF");
        // Registered on the application context for the NEW_NOTIF action and unregistered in
        // onPause, so broadcasts are handled only while the fragment is resumed.
        FacebookSdk.getApplicationContext().registerReceiver(pushNotifReceiver, iff);

        // isVisible comes from the base class; a resume while the page is not shown does not
        // reload.
        if (isVisible) {
            resetData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FacebookSdk.getApplicationContext().unregisterReceiver(pushNotifReceiver);
        // Clears the update flag, so a later broadcast reloads only if the flag is set again.
        global.isBarkUpdate = false;

    }

    @Override
    protected void init() {
        // Uses the same online and offline split as the refresh listener, but shows the list at
        // once and does not block touches.
        if (global.isNetworkAvailable(getContext())) {
            recyclerView.setVisibility(View.VISIBLE);
            resetData();

        } else {
            recyclerView.setVisibility(View.GONE);
            if (mSwipeRefreshLayout != null)
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
        }
    }

    /**
     * Starts over from page 1 with pagination off, so the response clears barks and replaces the
     * adapter.
     */
    public void resetData() {
        currentPage = 1;
        isLastPage = false;
        getBarks(currentPage, false);

    }

    public void getBarks(final int pageNumber, boolean isPagination) {
        lastSize = barks.size();
        isLoadingPage = true;
        // Asks for pages of 30 through page[number] and page[size]; the 30 must match the
        // threshold below that detects the last page.
        String url = global.urlhost + "/" + global.userlanguage + "/api/v2/dogs/" + global.myDogId + "/barks?page[number]=" + pageNumber + "&page[size]=30";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        isLoadingPage = false;
                        try {
                            // Volley decodes the body with the charset from the response headers
                            // and falls back to ISO-8859-1. Turning the text back into ISO-8859-1
                            // bytes and decoding them as UTF-8 restores multi-byte characters when
                            // that fallback was used.
                            byte[] bytes = response.getBytes("ISO-8859-1");
                            String utf8 = new String(bytes, "UTF-8");
                            // The list is cleared before parsing, so a full load whose JSON fails
                            // to parse leaves the list empty.
                            if (!isPagination) {
                                barks.clear();
                            }
                            JSONObject fullBarksObject = new JSONObject(utf8);

                            // A missing data array throws a JSONException before any bark is
                            // added.
                            JSONArray jsonArray = fullBarksObject.getJSONArray("data");
                            List<BWdog> newBarks = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                BWdog sender = new BWdog();
                                JSONObject item = jsonArray.getJSONObject(i);
                                sender.setId(item.getString("id"));
                                // sender_id is read with get().toString(), so a numeric id becomes
                                // its decimal string. The bark's own id goes to setId, and that id
                                // is what close() deletes.
                                sender.setDogid(item.getJSONObject("attributes").get("sender_id").toString());
                                // A JSON null name or thumbnail is kept as null. Any other error
                                // goes to the catch below. The code after the catch still runs, so
                                // the adapter refreshes and touches are unlocked either way.
                                JSONObject attributes = item.getJSONObject("attributes");
                                sender.setName(attributes.isNull("sender_name") ? null : attributes.getString("sender_name"));
                                // The cast requires created_at to be a JSON string; any other type
                                // throws a ClassCastException, which the catch below handles.
                                sender.setTime((String) item.getJSONObject("attributes").get("created_at"));
                                sender.setImage(attributes.isNull("sender_thumbnail") ? null : attributes.getString("sender_thumbnail"));
                                newBarks.add(sender);
                            }

                            // Example: pages of 30, 30 and 12 mark the end after page 3. A total
                            // of exactly 60 needs a fourth request that returns 0 before the end
                            // is seen.
                            if (newBarks.size() < 30) {
                                isLastPage = true;
                            }
                            barks.addAll(newBarks);
                            if (barks.size() > 0) {
                                // The shared flag records whether any bark is loaded.
                                global.thereBarks = true;
                                barksMessage(false);
                            } else {
                                global.thereBarks = false;
                                barksMessage(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(200);


                        // Pagination only notifies the existing adapter, and lastSize is updated
                        // so the next comparison starts from the current count.
                        if (isPagination) {
                            if (barksAdapter != null && barks.size() > 0) {
                                if (lastSize != barks.size()) {
                                    barksAdapter.notifyDataSetChanged();
                                }
                            }
                            lastSize = barks.size();

                        } else {
                            // A full load replaces the adapter rather than notifying the old one.
                            setRecyclerAdapter();
                        }

                        if (mSwipeRefreshLayout != null)
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);

                            }
                        // Handler() binds to the current thread's looper; Volley delivers
                        // listeners on the main thread, so the flag is cleared there.
                        // getActivity() is checked because the fragment may be detached by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }
                        }, 800);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("ERROR", "error => " + error.toString());
                        // Clearing the loading flag lets a later scroll send a new request.
                        isLoadingPage = false;
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                            mSwipeRefreshLayout.setRefreshing(false);
                        if (getActivity() != null)
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Authentication goes in custom headers taken from global state, and the JSON:API
                // media type is used for both content and accept.
                Map<String, String> params = new HashMap<String, String>();


                params.put(
                        "X-User-Login",
                        global.email);

                params.put(
                        "X-User-Token",
                        global.myToken);
                params.put(
                        "Content-Type", "application/vnd.api+json");
                params.put(
                        "Accept", "application/vnd.api+json");

                return params;

            }

        };

        // A 5000 ms timeout with 0 retries means a failed request is reported once and not sent
        // again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        // Tagged with TAG_BARKS so onDestroyView can cancel it.
        VolleySingleton.getInstance(FacebookSdk.getApplicationContext()).addToRequestQueue(stringRequest, TAG_BARKS);
    }

    public void close(BWdog sender) {
        // The non-cancelable dialog blocks the screen until the request ends; both listeners
        // cancel it.
        ProgressDialog pDialog = new ProgressDialog(getContext());
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading...");
        pDialog.show();
        // The DELETE targets the bark id, while the local removal after it uses the sender's dog
        // id.
        String url = global.urlhost + "/" + global.userlanguage + "/api/v2/dogs/" + global.myDogId + "/barks/" + sender.getId();
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ((NotificationActivity) getActivity()).getNotificationCounts();
                        // The host must be a NotificationActivity or the cast above throws; the
                        // bark is removed locally only on success.
                        removeBarkFromBarkList(sender.getDogid());
                        pDialog.cancel();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((NotificationActivity)getActivity()).getNotificationCounts();
                        // On failure the counts are still refreshed, but the bark stays in the
                        // list.
                        pDialog.cancel();
                        Log.d("ERROR", "error => " + error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();


                params.put(
                        "X-User-Login",
                        global.email);

                params.put(
                        "X-User-Token",
                        global.myToken);
                params.put(
                        "Content-Type", "application/vnd.api+json");
                params.put(
                        "Accept", "application/vnd.api+json");

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        VolleySingleton.getInstance(FacebookSdk.getApplicationContext()).addToRequestQueue(stringRequest, TAG_BARKS);
    }

    /**
     * Builds a new adapter over the same barks list on every full load and attaches it. An empty
     * list shows the no-results message instead and leaves the previous adapter in place.
     */
    private void setRecyclerAdapter() {
        if (barks != null && barks.size() > 0) {
            barksAdapter = new BarkAdapter(getContext(), barks, new ActionBark() {
                @Override
                public void barkBack(BWdog sender) {
                    replyToBark(sender);
                }

                @Override
                public void closeBark(BWdog sender) {
                    close(sender);

                }
            });
            recyclerView.setAdapter(barksAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            barksMessage(false);
        } else
            barksMessage(true);
    }

    /**
     * Switches between the list and the empty-state text, and clears the text when it is hidden.
     */
    private void barksMessage(boolean showMessage) {
        if (showMessage) {
            recyclerView.setVisibility(View.GONE);
            tvEmptyMsg.setText(getString(R.string.no_results_found));
            tvEmptyMsg.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText("");
            tvEmptyMsg.setVisibility(View.GONE);
        }
    }

    public void replyToBark(BWdog sender) {
        ProgressDialog pDialog = new ProgressDialog(getContext());
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading...");
        pDialog.show();
        // Posting to the barks collection with reply set to true and a receiver_id sends a bark
        // back to the sender's dog.
        String url = global.urlhost + "/" + global.userlanguage + "/api/v2/dogs/" + global.myDogId + "/barks";
        JSONObject object = new JSONObject();
        JSONObject dataObj = new JSONObject();
        JSONObject attributesObj = new JSONObject();
        // Builds the JSON:API body
        // {"data":{"type":"barks","attributes":{"reply":true,"receiver_id":...}}}; a JSONException
        // here is only logged.
        try {
            attributesObj.put("reply", true);
            attributesObj.put("receiver_id", sender.getDogid());
            dataObj.put("attributes", attributesObj);
            dataObj.put("type", "barks");
            object.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ((NotificationActivity) getActivity()).getNotificationCounts();
                        // On success the original bark is removed locally, keyed by the sender's
                        // dog id.
                        removeBarkFromBarkList(sender.getDogid());
                        pDialog.cancel();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((NotificationActivity) getActivity()).getNotificationCounts();
                        // networkResponse is null for failures without an HTTP response, such as
                        // timeouts, so only server replies are parsed.
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            String data = new String(response.data);
                            try {
                                JSONObject errorObj = new JSONObject(data);
                                JSONArray array = errorObj.getJSONArray("errors");
                                // Reads the detail of the first error. If it equals the localized
                                // bark_already_sent string, the bark counts as answered and is
                                // removed with a toast. Any other detail, or a body without
                                // errors, leaves the list unchanged.
                                String str = array.getJSONObject(0).getString("detail");
                                String barkSend = getString(R.string.bark_already_sent);
                                if (str.equals(barkSend)) {
                                    Toast.makeText(getContext(), barkSend, Toast.LENGTH_SHORT).show();
                                    removeBarkFromBarkList(sender.getDogid());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        Log.d("ERROR", "error => " + error.toString());
                        pDialog.cancel();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put(
                        "X-User-Login",
                        global.email);

                params.put(
                        "X-User-Token",
                        global.myToken);
                params.put(
                        "Content-Type", "application/vnd.api+json");
                params.put(
                        "Accept", "application/vnd.api+json");

                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes() with no argument uses the platform default charset.
                return object.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                // Replaces Volley's default body type so the POST is sent as JSON:API.
                return "application/vnd.api+json";
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        VolleySingleton.getInstance(FacebookSdk.getApplicationContext()).addToRequestQueue(stringRequest, TAG_BARKS);
    }

    /**
     * Hands the removal to the adapter by sender dog id, then fires the count listener and sets
     * the empty message from the adapter's remaining item count. Nothing happens when no adapter
     * exists.
     */
    private void removeBarkFromBarkList(String dogId) {
        if (barksAdapter != null) {
            barksAdapter.removeBark(dogId);
            if (barksCountChangeListener != null)
                barksCountChangeListener.onBarksCountChange();
            if (barksAdapter.getItemCount() > 0) {
                barksMessage(false);
            } else {
                barksMessage(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels every request tagged TAG_BARKS, including pending reply and delete calls, so
        // their listeners do not run against a destroyed view. isLoadingPage is reset because a
        // cancelled request never calls back.
        VolleySingleton.getInstance(FacebookSdk.getApplicationContext()).cancelPendingRequests(TAG_BARKS);
        isLoadingPage = false;
        super.onDestroyView();
    }

    //Bark Call Back Action
    interface ActionBark {
        /**
         * Row callbacks, wired to replyToBark and close by both adapters built here.
         */
        void barkBack(BWdog sender);

        void closeBark(BWdog sender);
    }

    /**
     * Shows the HUD's success state, then dismisses it 1200 ms later on the calling thread's
     * looper.
     */
    protected void successHUD(final ProgressHUD mProgressHUD) {
        mProgressHUD.setSuccess();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressHUD.dismiss();
            }
        }, 1200);
    }

    /**
     * Called after a bark is removed locally, whether by a reply, a delete or an already-sent
     * reply, so the holder can update a count.
     */
    public interface BarksCountChangeListener {
        public void onBarksCountChange();
    }
}
