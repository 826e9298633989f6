/*
 * Shows the pending pack requests for the user's dog as a paged list, fetched 30 at a time from a
 * JSON:API endpoint through the shared Volley queue. resetData restarts at page 1 and replaces the
 * list. Scrolling to the last row appends the next page. Swipe-to-refresh, the onResume check and
 * a push-notification broadcast all reload through resetData. Approve sends a PATCH and deny sends
 * a DELETE; on success the row is removed and the count listener is notified. The shared state is
 * the requests list, currentPage, isLastPage and the canRequestFriends guard, which allows one
 * list fetch at a time.
 */
package com.miritor.ui.activity.notification.pack_request;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackRequestFragment extends ViewPagerFragment {
    /**
     * Page number of the most recent list fetch. It starts at 1, is reset by resetData and is
     * advanced by the scroll listener before each next-page fetch.
     */
    private int currentPage = 1;
    /**
     * Size of requests before a fetch. The append path compares it with the size after the
     * response, so the adapter is not refreshed when a page added nothing.
     */
    private int lastSize = 30;
    public TextView tvEmptyMsg;
    /**
     * Set when a page returns fewer than 30 items. It stops the scroll listener from requesting
     * further pages until resetData clears it.
     */
    public boolean isLastPage = false;

    /**
     * Verbose log under tag "BW" with a trailing newline.
     */
    void vDebug(String msg) {
        Log.v("BW", msg + "\n");
    }

    void eDebug(String msg) {
        Log.e("BW", msg + "\n");
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Volley tag put on every request this fragment queues, so onDestroyView can cancel them
     * together.
     */
    String TAG_REQ = "request";
    private static final String TAG = "PackRequestFragment";
    private static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    private RecyclerView recyclerView;
    PackRequestAdapter requestAdapter;
    /**
     * Backing list passed to each PackRequestAdapter. It is cleared on a fresh load and appended
     * to on a next-page load.
     */
    private List<BWdog> requests = new ArrayList<>();

    /**
     * Acts only when global.isPackUpdate is set. It is registered in onResume and unregistered in
     * onPause, so it reloads the list only while the fragment is resumed.
     */
    private BroadcastReceiver pushNotifReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (global.isPackUpdate) {
                // The window ignores touches while the list reloads. The response listeners of
                // getRequest clear this flag.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                resetData();
            }
        }
    };

    /**
     * Callbacks the adapter calls from a row's buttons. The view's tag carries the request id.
     */
    interface ActionPackRequest {
        void confirmAction(View v);

        void notnowAction(View v);
    }

    private PackRequestsCountChangeListener packRequestsCountChangeListener;

    /**
     * Lets the host react when a request is approved or denied and its row is removed.
     */
    public interface PackRequestsCountChangeListener {
        void onPackRequestsCountChange();
    }

    /**
     * Sets the listener through the private constructor. A fragment rebuilt by the framework
     * through the no-arg constructor has a null listener, which updatePackRequestsList checks for.
     */
    public static PackRequestFragment newInstance(final int pageNumber, PackRequestsCountChangeListener packRequestsCountChangeListener) {
        PackRequestFragment fragment = new PackRequestFragment(packRequestsCountChangeListener);
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_PAGE_NUMBER, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private PackRequestFragment(PackRequestsCountChangeListener packRequestsCountChangeListener) {
        this.packRequestsCountChangeListener = packRequestsCountChangeListener;
    }

    // Required constructor
    public PackRequestFragment() {
    }

    /**
     * Builds the fragment without a count listener. The page number is stored in the arguments
     * bundle.
     */
    public static PackRequestFragment newInstance(final int pageNumber) {
        PackRequestFragment fragment = new PackRequestFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_PAGE_NUMBER, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no stored user id or token, control goes to global.checkLogged instead of
        // continuing setup.
        if(global.myId.equals("") || global.myToken.equals("")){
            global.checkLogged(getContext());
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.packrequest_page_layout, null);

        tvEmptyMsg = rootview.findViewById(R.id.tv_empty_list_msg);
        // Applies the Muli font to the whole activity view tree, not only this fragment's layout.
        global.setAppFont((ViewGroup) getActivity().findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);
         mSwipeRefreshLayout = (SwipeRefreshLayout) rootview.findViewById(R.id.swipeRefreshLayout);
        // This adapter is not attached to the RecyclerView here. setRecyclerAdapter later builds
        // the attached adapter, whose callbacks call approveFriendRequest and denyFriendRequest.
        requestAdapter = new PackRequestAdapter(getContext(), requests, new ActionPackRequest() {
            @Override
            public void confirmAction(View v) {
                String requestId = v.getTag().toString();


            }

            @Override
            public void notnowAction(View v) {
                String requestId = v.getTag().toString();


            }
        });


        final RecyclerView.OnScrollListener scrollListener;
        recyclerView = rootview.findViewById(R.id.listOfRequest);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 30 requests loaded, when row 29 becomes fully visible the next
                // page is requested. The canRequestFriends check stops currentPage from advancing
                // while a fetch is in flight, because getRequest would drop that call and the page
                // would be skipped.
                final int lastItemIndexOnScreen = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastItemIndexOnScreen == requests.size() - 1 && !isLastPage && canRequestFriends) {
                    currentPage++;
                    getRequest(currentPage, true);
                } else if (lastItemIndexOnScreen == requests.size()) {
                    requestAdapter.hideSpinner();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When online, the window ignores touches and the list is hidden during the
                // reload. The getRequest listeners clear the touch flag and stop the refresh
                // spinner.
                if (global.isNetworkAvailable(getContext())) {
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    recyclerView.setVisibility(View.GONE);
                    resetData();

                } else {
                    // When offline, no request is made, so the refresh spinner has to be stopped
                    // here or it would keep spinning.
                    recyclerView.setVisibility(View.GONE);
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });


        // Logs an analytics event each time the view is created.
        FlurryAgent.logEvent("Pack Request View");
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers and unregisters on the same application context from the Facebook SDK, so the
        // receiver stays paired across onResume and onPause.
        FacebookSdk.getApplicationContext().registerReceiver(pushNotifReceiver, new IntentFilter("com.miritor.action.NEW_NOTIF"));

        // isVisible is inherited from ViewPagerFragment. The list is reloaded on resume only when
        // it is set.
        if (isVisible) {
            resetData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing global.isPackUpdate means a broadcast that arrives after the next onResume
        // reloads only if something sets the flag again.
        FacebookSdk.getApplicationContext().unregisterReceiver(pushNotifReceiver);
        global.isPackUpdate = false;
    }

    @Override
    protected void init() {
        // Base-class hook. It makes the list visible and reloads it when online; otherwise it
        // hides the list and stops any refresh spinner.
        if (global.isNetworkAvailable(getContext())) {
            recyclerView.setVisibility(View.VISIBLE);
            resetData();
        } else {
            recyclerView.setVisibility(View.GONE);
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * A fresh load is page 1 with isSwiped false, so the response clears requests and rebuilds the
     * adapter instead of appending.
     */
    public void resetData() {
        currentPage = 1;
        isLastPage = false;
        getRequest(1, false);
    }

    public void getRequest(final int currentPage, final boolean isSwiped) {
        // canRequestFriends lets only one list fetch run at a time. It is cleared here and set back
        // to true in both the success and error listeners, so calls made while a fetch is in
        // flight are dropped without queuing.
        if (canRequestFriends) {
            canRequestFriends = false;
            // Records the size before this fetch so the append path can tell whether the page
            // added any rows.
            lastSize = requests.size();
            recyclerView.setVisibility(View.VISIBLE);
            // Example: currentPage 2 gives page[number]=2&page[size]=30. The size must stay in
            // step with the < 30 check that sets isLastPage.
            String url = global.urlhost+"/"+global.userlanguage+"/api/v2/dogs/" + global.myDogId + "/friend_requests?page[number]=" + currentPage + "&page[size]=30";

            // The guard is restored before returning; otherwise every later fetch would be
            // dropped.
            if (global.myId.equals("") || global.myToken.equals("")) {
                canRequestFriends = true;
                global.checkLogged(getContext());
                return;
            }

            StringRequest jsonReq = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                canRequestFriends = true;
                                // Volley's StringRequest decodes as ISO-8859-1 when the response
                                // names no charset. Taking those bytes back and decoding them as
                                // UTF-8 restores UTF-8 text such as accented names.
                                byte[] byteresponse = response.getBytes("ISO-8859-1");
                                response = new String(byteresponse, "UTF-8");
                                final JSONObject obj = new JSONObject(response);

                                // For a fresh load, old rows are cleared only when the response
                                // arrives, so they stay on screen until then.
                                if(!isSwiped) {
                                    requests.clear();
                                }
                                JSONArray records = obj.getJSONArray("data");

                                List<BWdog> new_list = new ArrayList<BWdog>();
                                for (int i = 0; i < records.length(); i++) {
                                    BWdog item = new BWdog();
                                    JSONObject jsonObject = records.getJSONObject(i);
                                    item.setId(jsonObject.getString("id"));
                                    // friend_id is read as a JSON number and stored as its decimal
                                    // string.
                                    item.setDogid(String.valueOf(jsonObject.getJSONObject("attributes").getLong("friend_id")));
                                    item.setName(jsonObject.getJSONObject("attributes").getString("friend_name"));
                                    item.setImage(jsonObject.getJSONObject("attributes").getString("friend_thumbnail"));
                                    item.setTime(jsonObject.getJSONObject("attributes").getString("created_at"));

                                    new_list.add(item);
                                }

                                requests.addAll(new_list);

                                // Example: a page with 12 items sets isLastPage; a full page of 30
                                // leaves it false, so one more fetch can still return an empty
                                // page.
                                if (new_list.size() < 30) {
                                    isLastPage = true;
                                }

                                // global.thereRequest tracks whether any requests are loaded after
                                // this response.
                                if (requests.size() > 0)
                                    global.thereRequest = true;
                                else
                                    global.thereRequest = false;
                            } catch (Exception e) {
                                // A parse failure leaves whatever rows were added before the
                                // error. The adapter update, spinner stop and touch unlock below
                                // still run.
                                e.printStackTrace();
                            }

                            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                            anim.setDuration(200);

                            if (isSwiped) {
                                // On the append path the current adapter is refreshed only when
                                // the size changed. Example: lastSize 30 and an empty page leave
                                // 30, so no refresh.
                                if (requestAdapter != null && requests.size() > 0 && lastSize != requests.size()) {

                                    requestAdapter.notifyDataSetChanged();
                                }
                                lastSize = requests.size();
                            } else {
                                // A fresh load builds a new adapter or shows the empty message.
                                setRecyclerAdapter();
                            }
                            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            // Touches are restored 800 ms after a successful load, against the
                            // window that onRefresh or the broadcast receiver made untouchable.
                            // The getActivity check covers a fragment that has already detached.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(getActivity()!=null) {
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    }
                                }
                            }, 800);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the list is left unchanged. Only the guard, the touch flag and
                    // the refresh spinner are reset.
                    Log.d("ERROR", "error => " + error.toString());
                    canRequestFriends = true;
                    if (getActivity() != null) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("X-User-Login", global.email);
                    params.put("X-User-Token", global.myToken);
                    params.put("Content-Type", "application/vnd.api+json");
                    params.put("Accept", "application/vnd.api+json");
                    return params;
                }
            };

            // Timeout and retry count come from global, unlike requestWith, which uses a fixed
            // 5000 ms.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonReq.setShouldCache(false);
            // Adding request to request queue
            VolleySingleton.getInstance(FacebookSdk.getApplicationContext()).addToRequestQueue(jsonReq, TAG_REQ);
        }
    }

    /**
     * Starts true. onDestroyView sets it back to true because Volley does not call the listeners
     * of a cancelled request, which would otherwise leave it false.
     */
    private boolean canRequestFriends = true;

    /**
     * Approves one request by id with a PATCH. A non-cancelable progress dialog stays up until
     * either listener closes it.
     */
    public void approveFriendRequest(String requestid) {

        final ProgressDialog pDialog = new ProgressDialog(getContext());
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        final String requestId = requestid;
        String url = global.urlhost+"/"+global.userlanguage+"/api/v2/dogs/" + global.myDogId + "/friend_requests/" + requestId;

        if (global.myId.equals("") || global.myToken.equals("")) {
            pDialog.dismiss();
            global.checkLogged(getContext());
            return;
        }

        final JSONObject jsonParams = new JSONObject();
        JSONObject attributes = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            // Builds the body {"data":{"attributes":{"approve":true}}}, which getBody sends with
            // the JSON:API content type.
            attributes.put("approve", true);
            data.put("attributes", attributes);
            jsonParams.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest jsonReq = new StringRequest(Request.Method.PATCH, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ((NotificationActivity) getActivity()).getNotificationCounts();
                        // The row is removed only on success. On error the counts are refreshed
                        // but the row stays.
                        updatePackRequestsList(requestId);
                        pDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((NotificationActivity) getActivity()).getNotificationCounts();
                pDialog.cancel();
                Log.d("ERROR", "error => " + error.toString());
            }
        }) {
            @Override
            public byte[] getBody() {
                return jsonParams.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("X-User-Login", global.email);
                params.put("X-User-Token", global.myToken);
                params.put("Content-Type", "application/vnd.api+json");
                params.put("Accept", "application/vnd.api+json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/vnd.api+json";
            }

        };

        jsonReq.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonReq.setShouldCache(false);
        // Adding request to request queue
        VolleySingleton.getInstance(FacebookSdk.getApplicationContext()).addToRequestQueue(jsonReq, TAG_REQ);
    }

    /**
     * Rejects one request by id with a DELETE to the same per-request URL that approve uses. The
     * dialog and the success and error handling match approveFriendRequest.
     */
    public void denyFriendRequest(String requestid) {
        final ProgressDialog pDialog = new ProgressDialog(getContext());
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        final String requestId = requestid;
        String url = global.urlhost+"/"+global.userlanguage+"/api/v2/dogs/" + global.myDogId + "/friend_requests/"+ requestId;

        if (global.myId.equals("") || global.myToken.equals("")) {
            pDialog.dismiss();
            global.checkLogged(getContext());
            return;
        }

        final JSONObject jsonParams = new JSONObject();
        JSONObject attributes = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            attributes.put("approve", true);
            data.put("attributes",data);
            jsonParams.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest jsonReq = new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ((NotificationActivity) getActivity()).getNotificationCounts();
                        // On success the row is removed and the count listener is notified, the
                        // same as after an approve.
                        updatePackRequestsList(requestId);
                        pDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((NotificationActivity) getActivity()).getNotificationCounts();
                Log.d("ERROR", "error => " + error.toString());
                pDialog.cancel();
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("X-User-Login", global.email);
                params.put("X-User-Token", global.myToken);
                params.put("Content-Type", "application/vnd.api+json");
                params.put("Accept", "application/vnd.api+json");
                return params;
            }

        };

        jsonReq.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonReq.setShouldCache(false);
        // Adding request to request queue
        VolleySingleton.getInstance(FacebookSdk.getApplicationContext()).addToRequestQueue(jsonReq, TAG_REQ);
    }

    /**
     * Removes the row by id from the current adapter, notifies the count listener if there is one,
     * and hides the RecyclerView once the adapter reports zero items.
     */
    public void updatePackRequestsList(String requestId) {
        if (requestAdapter != null) {
            requestAdapter.removeRequest(requestId);

            if (packRequestsCountChangeListener != null) {
                packRequestsCountChangeListener.onPackRequestsCountChange();
            }

            if (requestAdapter.getCount() == 0) {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts form fields to a separate PHP endpoint with the other dog's id and a type. The reply's
     * "success" field is compared as a string.
     */
    public void requestWith(final String dogid, final String type) {
        String url = global.urlserver+"bwMyPack_request.php";

        if (global.myId.equals("") || global.myToken.equals("")) {
            global.checkLogged(getContext());
            return;
        }

        // The HUD is dismissed at the end of onResponse or in onErrorResponse, except on the early
        // return below.
        final ProgressHUD mProgressHUD = ProgressHUD.show(getContext(), null, true, true, null);
        StringRequest jsonReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        try {
                            final JSONObject obj = new JSONObject(s);

                            String success = obj.getString("success");
                            // For success "101" with type "2", successHUD takes over and dismisses
                            // the HUD after a delay. The return skips the immediate dismiss.
                            if (success.equals("101")) {
                                String error_message = obj.getString("error_message");
                                if (type.equals("2")) {
                                    // the success HUD dismisses itself after a delay
                                    successHUD(mProgressHUD, " ");
                                    return;
                                }

                            } else if (success.equals("151")) {

                            } else if (success.equals("400")) {
                                // For "400" and any unlisted success value, the server's
                                // error_message is shown as a toast. "151" and "500" only dismiss
                                // the HUD.
                                String error_message = obj.getString("error_message");
                                Toast.makeText(getContext(), error_message, Toast.LENGTH_LONG).show();
                            } else if (success.equals("500")) {

                            } else {
                                String error_message = obj.getString("error_message");
                                Toast.makeText(getContext(), error_message, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mProgressHUD.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                mProgressHUD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields are sent as the POST body: the user's id and token, the own dog id
                // from global.myDog, the other dog's id and the type.
                Map<String, String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key", "YOUR_API_KEY");
                params.put("dogid", global.myDog.getDogid());
                params.put("other_dogid", dogid);
                params.put("type", type);

                return params;
            }

        };

        // Fixed 5000 ms timeout, with the retry count taken from global.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(5000, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonReq.setShouldCache(false);
        // Adding request to request queue
        VolleySingleton.getInstance(FacebookSdk.getApplicationContext()).addToRequestQueue(jsonReq, TAG_REQ);
    }

    private void setRecyclerAdapter() {
        // Data present: a new adapter wired to approve and deny is attached and the empty message
        // is hidden. Data empty: the list is hidden and the no-results text is shown.
        if (requests != null && requests.size() > 0) {

            requestAdapter = new PackRequestAdapter(getContext(), requests, new ActionPackRequest() {
                @Override
                public void confirmAction(View v) {
                    String requestId = v.getTag().toString();
                    approveFriendRequest(requestId);
                }

                @Override
                public void notnowAction(View v) {
                    String requestId = v.getTag().toString();
                    denyFriendRequest(requestId);
                }
            });
            recyclerView.setAdapter(requestAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText("");
            tvEmptyMsg.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            tvEmptyMsg.setText(getString(R.string.no_results_found));
            tvEmptyMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    public void onDestroyView() {
        // Cancels every queued request tagged TAG_REQ, so no response handler touches views after
        // this fragment's view is destroyed.
        VolleySingleton.getInstance(
                FacebookSdk.getApplicationContext()).cancelPendingRequests(TAG_REQ);
        canRequestFriends = true;
        super.onDestroyView();
    }

    /**
     * Switches the HUD to its success state with the given message and dismisses it 1200 ms later
     * on a Handler.
     */
    protected void successHUD(final ProgressHUD mProgressHUD, String message) {
        mProgressHUD.setMessage(message);
        mProgressHUD.setSuccess();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { // This method will be executed once the timer is over
                mProgressHUD.dismiss();
            }
        }, 1200);
    }
}
