/*
 * Searches posts by hashtag and shows the results in a paged list with pull-to-refresh. It also
 * shares a post and signs the user out when the server rejects the session. A search can start
 * from an intent extra, the keyboard Done/Enter action, swipe-to-refresh or a successful result
 * from another activity. Every one of these paths goes through resetData, which clears or keeps
 * the accumulated lists and calls getDailyBarkPostsList to queue a Volley GET; its response
 * appends to newsFeedModelList and includeFeedModelList. onResume applies like, comment and delete
 * changes that other screens leave in shared global fields, then resets those fields so they are
 * applied once.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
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
import com.calvavex.parse.NewsViewAdapter;
import com.miritor.calvavex.DailyBarkModels.Attributes;
import com.miritor.calvavex.DailyBarkModels.Datum;
import com.miritor.calvavex.DailyBarkModels.NewsFeedModel;
import com.miritor.petlog.ArrayHelper;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.ProgressDialog;
import com.miritor.utility.SquareImageButton;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BWdailyBarkHashtagActivity extends BWbaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    
    
    /**
     * Holds the most recently created instance. It is assigned in onCreate and never cleared here,
     * so after that activity finishes it still refers to the finished activity.
     */
    public static BWdailyBarkHashtagActivity instance;
    
    /**
     * Returns whatever onCreate last stored, or null if no instance has been created yet.
     */
    public static BWdailyBarkHashtagActivity defaultInstance() {
        return instance;
    }
    
    public static final int ACTION_POST = 100;
    
    @Override
    public int getLayoutResId() {
        return R.layout.bw_dailybark_hashtag_activity;
    }
    
    /**
     * Assigned during construction, so it refers to this same activity. Listeners and helpers use
     * it where an Activity or Context is needed.
     */
    Activity mActivity = this;
    FragmentManager fm = getSupportFragmentManager();
    private NewsViewAdapter mNewsViewAdapter;
    public RecyclerView rvHashTag;
    
    
    Context mContext = this;
    private static final String TAG = "Calvavex";
    
    /**
     * Holds the query in the form sent to the server: URL-encoded with a leading "%23", or empty
     * when the field has fewer than two characters. On a deep link it first holds the raw tag
     * taken from the URI.
     */
    String tagtext = "";
    
    /**
     * Volley tag for every request queued here, so onDestroy can cancel all of them at once.
     */
    private String TAG_VOLLEY = "Calvavex_HashTag";
    public TextView tvEmptyMsg;
    /**
     * Page number written into the request URL. resetData sets it, and onRefresh also sets it to 1
     * before calling resetData.
     */
    public int currentPage;
    public String watermarkImage;
    public ArrayList<Datum> includeFeedModelList;
    /**
     * Cleared together with the result lists whenever a new, non-paginated search starts.
     */
    public Map<String, String> map = new HashMap<>();
    /**
     * Becomes true once a page comes back with fewer than 30 posts, and is passed to the adapter
     * as its last-page flag. Every new search or refresh sets it back to false.
     */
    public boolean isLastPage = false;
    private String email = "";
    
    EditText searchField;
    public String searchMsg = "";
    SwipeRefreshLayout mSwipeRefreshLayout;
    
    public List<Integer> listPosition = new ArrayList<>();
    public List<Integer> likedCount = new ArrayList<>();
    public List<Boolean> likeStatus = new ArrayList<>();
    public List<Intent> intentlist = new ArrayList<>();
    
    
    
    /*Function for Debugging..*/
    void vDebug(String s){
        Log.v("BW", s+"\n");
    }
    
    void eDebug(String s){
        Log.e("BW", s+"\n");
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before any findViewById call below, because the base activity
        // inflates the layout from getLayoutResId.
        super.onCreate(savedInstanceState);
        
        instance = this;
        
        // Setting this flag makes the first onResume after creation discard any pending like,
        // comment or delete values in global instead of applying them to a list that has not
        // loaded yet.
        global.isPostCreated = true;
        
        ViewGroup vg = (ViewGroup) findViewById(android.R.id.content).getRootView();
        global.setAppFont(vg, global.FONT_MULI, true);
        
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.title_bar);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // The title bar height is 5/32 of the global width, using integer division: a width of
        // 1080 gives 5400 / 32 = 168 px.
        params.height = 5 * global.wid / 32;
        
        searchMsg = getIntent().getStringExtra("searchText");
        
        tvEmptyMsg = (TextView) findViewById(R.id.tv_empty_list_msg);
        rvHashTag = (RecyclerView)findViewById(R.id.rvHashTag);
        searchField = (EditText) findViewById(R.id.searchField);
        // Both lists must exist before hashTagClickAction runs, because resetData clears them
        // straight away.
        newsFeedModelList = new ArrayList<>();
        includeFeedModelList = new ArrayList<>();
        
        // Runs before the swipe layout and the adapter are looked up. In resetData,
        // mSwipeRefreshLayout is therefore still null, so no progress dialog is shown for this
        // first search. The request reads the field synchronously, so a later URI tag that only
        // fills the field does not change that search.
        hashTagClickAction();
        
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                tagtext = getIntent().getData().toString();
                
                tagtext = tagtext.split("/")[3];
                searchField.setText(tagtext);
            }
        }
        
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                global.hideKeyboard(mActivity);
                // IME_NULL covers a hardware Enter key and IME_ACTION_DONE covers the soft
                // keyboard's Done key. The keyboard is hidden for every editor action, even ones
                // that do not search.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    listClickedPos = 0;
                    isLastPage = false;
                    // At least two characters are required. A lone "#" shows the no-results
                    // message instead of sending a request.
                    if (searchField.getText().toString().length()>1) {
                        if (global.isNetworkAvailable(BWdailyBarkHashtagActivity.this)) {
                            rvHashTag.setVisibility(View.GONE);
                            tvEmptyMsg.setText("");
                            tvEmptyMsg.setVisibility(View.GONE);
                            resetData(1, false);
                        }else {
                            rvHashTag.setVisibility(View.GONE);
                            tvEmptyMsg.setText(getResources().getString(R.string.network_not_available_message));
                            tvEmptyMsg.setVisibility(View.VISIBLE);
                        }
                    }else {
                        rvHashTag.setVisibility(View.GONE);
                        tvEmptyMsg.setText(getResources().getString(R.string.no_results_msg));
                        tvEmptyMsg.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false lets the platform carry on with its default handling of the
                // action.
                return false;
            }
        });
        
        Log.v("TAG", tagtext);
        
        ImageButton btNotify = (ImageButton)findViewById(R.id.btNotify);
        btNotify.setOnTouchListener(new TouchOnHighlight(btNotify));
        btNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BWdailyBarkHashtagActivity.this.mContext, BWdailyBarkFeedActivity.class);
                intent.putExtra("dogID", global.myDogId);
                // REORDER_TO_FRONT brings an existing feed activity forward instead of stacking a
                // new copy, provided one is already in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        
        // A placeholder adapter, so the response handler can call setLastPage before
        // setRecyclerAdapter replaces it with one bound to the results.
        mNewsViewAdapter = new NewsViewAdapter(BWdailyBarkHashtagActivity.this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(BWdailyBarkHashtagActivity.this);
        rvHashTag.setLayoutManager(mLayoutManager);
        
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        
        // Reload the search results when the user swipes down to refresh.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listClickedPos = 0;
                if (searchField.getText().toString().length()>1) {
                    if (global.isNetworkAvailable(BWdailyBarkHashtagActivity.this)) {
                        // Blocks all touches on the window until the response or error handler
                        // clears the flag, so no second search can start while this one is
                        // loading.
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        rvHashTag.setVisibility(View.GONE);
                        isLastPage = false;
                        currentPage = 1;
                        tvEmptyMsg.setText("");
                        tvEmptyMsg.setVisibility(View.GONE);
                        resetData(1, false);
                    }else {
                        rvHashTag.setVisibility(View.GONE);
                        tvEmptyMsg.setText(getResources().getString(R.string.network_not_available_message));
                        tvEmptyMsg.setVisibility(View.VISIBLE);
                        // In the failure branches the spinner must be stopped here, because no
                        // request runs that would stop it later.
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }else {
                    rvHashTag.setVisibility(View.GONE);
                    tvEmptyMsg.setText(getResources().getString(R.string.no_results_msg));
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
        
        final SquareImageButton btnBottomHashtag = (SquareImageButton) findViewById(R.id.btHashtag);
        btnBottomHashtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives visual feedback on the tap, using the alpha values passed (1.0 and 0.3),
                // and then jumps the list back to its first item.
                global.setAlphaToView(btnBottomHashtag, 1.0f, 0.3f);
                rvHashTag.scrollToPosition(0);
            }
        });
        
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        // The finish call after super.onBackPressed covers the case where the base class does not
        // end the activity by itself.
        super.onBackPressed();
        finish();
    }
    
    
    /**
     * Runs a search for the searchText extra when there is one. With no network it shows the
     * offline message. A one-character extra fills the field but shows nothing and sends no
     * request.
     */
    public void hashTagClickAction() {
        if (searchMsg != null && !TextUtils.isEmpty(searchMsg)) {
            searchField.setText(searchMsg);
            if (searchField.getText().toString().length()>1) {
                if (global.isNetworkAvailable(this)) {
                    // Blocks touches until the response or error handler clears the flag.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    rvHashTag.setVisibility(View.GONE);
                    tvEmptyMsg.setText("");
                    tvEmptyMsg.setVisibility(View.GONE);
                    resetData(1, false);
                }else {
                    rvHashTag.setVisibility(View.GONE);
                    tvEmptyMsg.setText(getResources().getString(R.string.network_not_available_message));
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                }
            }

        }
    }
    
    
    /**
     * pageNo is stored in currentPage and becomes page[number] in the URL. When isPagination is
     * false, all results from earlier searches are dropped so the new search starts empty. When it
     * is true the lists are kept and the new page is appended to them.
     */
    public void resetData(int pageNo,boolean isPagination) {
        if (!isPagination) {
            rvHashTag.removeAllViews();
            newsFeedModelList.clear();
            includeFeedModelList.clear();
            
            map.clear();
        }
        isLastPage = false;
        currentPage = pageNo;
        // The progress dialog appears only for a new search that is not driven by the swipe
        // spinner. A refresh already shows its own spinner, and a pagination load keeps the list
        // on screen.
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            if (!isPagination) {
                ProgressDialog.defaultHandler().showProgressDialog(BWdailyBarkHashtagActivity.this);
            }
        }
        // The page size is fixed at 30 here. The response handler compares the number of returned
        // posts with 30 to decide whether this is the last page.
        getDailyBarkPostsList(isPagination, false, 30);
    }
    
    /**
     * Holds every post from page 1 up to the latest loaded page. Sharing and onResume use indexes
     * into this list, and the adapter is built over the same list object.
     */
    public ArrayList<Datum> newsFeedModelList;
    private NewsFeedModel newsFeedModel;
    /**
     * Position used to restore scrolling in setRecyclerAdapter and to pick the post when sharing
     * resumes after a permission grant. Each new search sets it back to 0.
     */
    public int listClickedPos;
    
    /**************************************************************************************************************
     * Method Name     	: getDailyBarkPostsList
     * Description	 	: This method is used to get the Daily Bark posts matching the searched hashtag
     * Parameters	 	: isPagination - true/false, isLiked - true/false, pageSize - number of posts per page
     * Return Value		: void
     ********************************************************************************************************************/
    public void getDailyBarkPostsList(final boolean isPagination, final boolean isLiked, final int pageSize) {
        Log.e("Selected Language", "========="+global.userlanguage);
        // The query is read from the field at call time, not from tagtext, so any text typed since
        // the last search is what gets sent.
        String tagtext2 = searchField.getText().toString();
        if (tagtext2.length()>1) {
            // Normalises the query to a URL-encoded hashtag. "#dog" becomes "%23dog". "dog"
            // becomes "%23dog", and the field is rewritten to "#dog". Every '#' is replaced, so
            // "#a#b" becomes "%23a%23b". Spaces and other reserved characters are encoded too.
            if (tagtext2.startsWith("#")) {
                tagtext = Uri.encode(tagtext2);
            }else {
                tagtext = "%23"+Uri.encode(tagtext2);
                searchField.setText("#"+tagtext2);
            }
            Log.v("TAG", tagtext);
        }else {
            // With fewer than two characters the search filter is sent empty. The callers in this
            // class only call this method for longer text.
            tagtext = "";
        }

        // Fills in the language path segment, the page number, the page size and the encoded tag,
        // in that order. For example, page 2 of "%23dog" with size 30 gives
        // page[number]=2&page[size]=30&filter[search]=%23dog.
        final String url = String.format(global.urlhost+"/%s/api/v2/daily_bark_posts/?" +
                        "&include=photo&fields[photos]=original&" +
                        "page[number]=%d&page[size]=%d&filter[search]=%s", global.userlanguage, currentPage, pageSize, tagtext);
        
        
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Daily Bark Posts List Response", response);
                            Gson gson = new Gson();
                            // Volley's StringRequest decodes the body using the charset from the
                            // response headers, and falls back to ISO-8859-1 when there is none.
                            // Converting back to the original bytes and decoding them as UTF-8
                            // recovers multi-byte characters in that fallback case.
                            byte[] bytes = response.getBytes("ISO-8859-1");
                            String utf8Response = new String(bytes, "UTF-8");
                            newsFeedModel = gson.fromJson(utf8Response, NewsFeedModel.class);
                            
                            // Appends instead of replacing, so a pagination call adds its page to
                            // the posts already loaded. If the parse fails, the exception handler
                            // below skips the rest of this block.
                            newsFeedModelList.addAll(newsFeedModel.getData());
                            
                            if (newsFeedModel.getIncluded() != null && newsFeedModel.getIncluded().size() > 0) {
                                includeFeedModelList.addAll(newsFeedModel.getIncluded());
                            }
                            
                            // A short page marks the end of the results. For example, 30 posts
                            // leave more pages possible, while 12 posts set isLastPage.
                            if (newsFeedModel.getData().size() < 30) {
                                isLastPage = true;
                                mNewsViewAdapter.setLastPage(isLastPage);
                            }
                            
                            global.hideKeyboard(BWdailyBarkHashtagActivity.this);
                            // For pagination the adapter already points at newsFeedModelList, so a
                            // notify is enough. A new search builds a new adapter so it picks up
                            // the current isLastPage and scroll position.
                            if (isPagination) {
                                if (mNewsViewAdapter != null) {
                                    if (newsFeedModelList.size() > 0) {
                                        Log.e("LastClickedPos", "============ "+listClickedPos);
                                        mNewsViewAdapter.notifyDataSetChanged();
                                    }
                                }
                            }else {
                                setRecyclerAdapter();
                            }
                            
                        } catch (Exception localException) {
                            Log.e("Daily Bark Exception", " Caught");
                            localException.printStackTrace();
                        }
                        
                        // resetData always passes false here. With true, both the hide step and
                        // the touch unblock wait 800 ms; otherwise the spinner or dialog is hidden
                        // at once and only the touch unblock waits 800 ms.
                        if (isLiked) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }else{
                                        ProgressDialog.defaultHandler().hideProgressDialog();
                                    }
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                }
                            }, 800);
                        }else {
                            // Whichever indicator started this load is the one closed: the swipe
                            // spinner if it is spinning, otherwise the progress dialog.
                            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }else{
                                ProgressDialog.defaultHandler().hideProgressDialog();
                            }
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                }
                            }, 800);
                        }
                    }

                    
                    
                    
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        // On error, touches are unblocked at once, unlike the success path, which
                        // waits 800 ms.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Any failure hides the list and shows the no-results message, even for a
                        // pagination request when earlier pages are on screen.
                        rvHashTag.setVisibility(View.GONE);
                        tvEmptyMsg.setText(getResources().getString(R.string.no_results_msg));
                        tvEmptyMsg.setVisibility(View.VISIBLE);
                        if (isLiked) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }else{
                                        ProgressDialog.defaultHandler().hideProgressDialog();
                                    }
                                }
                            }, 800);
                        }else {
                            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }else{
                                ProgressDialog.defaultHandler().hideProgressDialog();
                            }
                        }
                        if(error.networkResponse!=null){
                            // A 401 response shows a message and then signs out through
                            // resetVariables. The one-second delay leaves the toast on screen
                            // briefly before the main menu opens.
                            if(error.networkResponse.statusCode==401){
                                Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                                
                                Handler handler=new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetVariables();
                                    }
                                }, 1000);
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type", "application/vnd.api+json");
                headers.put("Accept", "application/vnd.api+json");
                Log.e("API Headers", headers.keySet().toString());
                return headers;
            }
            
            @Override
            public String getBodyContentType() {
                return ("application/json; charset=utf-8");
            }
        };
        
        Log.e("dog warden request",strReq.getUrl());
        // Timeout and retry count come from global. The backoff multiplier is Volley's default.
        strReq.setRetryPolicy(
                new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        // Tagging the request lets onDestroy cancel it. A cancelled Volley request delivers
        // neither its response nor its error to these listeners.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, TAG_VOLLEY);
    }
    
    /**************************************************************************************************************
     * Method Name          : setRecyclerAdapter - Here, Set RecyclerView Adapter.
     *************************************************************************************************************/
    private void setRecyclerAdapter() {
        if (newsFeedModelList != null && newsFeedModelList.size() > 0) {
            mNewsViewAdapter = new NewsViewAdapter(this, newsFeedModelList,false, isLastPage,"HashTag");
            LinearLayoutManager mLayoutManager = ((LinearLayoutManager)rvHashTag.getLayoutManager());
            // Scrolls to listClickedPos before the adapter is attached. After a fresh search that
            // position is 0, so the list opens at the top.
            mLayoutManager.scrollToPositionWithOffset(listClickedPos, newsFeedModelList.size());
            rvHashTag.setAdapter(mNewsViewAdapter);
            rvHashTag.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText("");
            tvEmptyMsg.setVisibility(View.GONE);
        }else{
            // An adapter is attached even when the list is empty, so the empty list and the
            // no-results message stay in step.
            mNewsViewAdapter = new NewsViewAdapter(this, newsFeedModelList,false, isLastPage,"HashTag");
            rvHashTag.setAdapter(mNewsViewAdapter);
            rvHashTag.setVisibility(View.GONE);
            tvEmptyMsg.setText(getResources().getString(R.string.no_results_msg));
            tvEmptyMsg.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Returns a new bitmap with bmp1's size and config, with bmp2 drawn so its bottom-right corner
     * meets bmp1's. For example, a 1000x800 base and a 200x100 overlay draw the overlay at (800,
     * 700). The x and y arguments do not affect the placement.
     */
    public static Bitmap bitmapOverlay(Bitmap bmp1, Bitmap bmp2, int x, int y) {
        Log.v("BMP", "Height: " + bmp1.getHeight() + " W: " + bmp1.getWidth());
        Log.v("OVERLAY", "Height: " + bmp2.getHeight() + " W: " + bmp2.getWidth());
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, 0f, 0f, null);
        canvas.drawBitmap(bmp2, bmp1.getWidth() - bmp2.getWidth(), bmp1.getHeight() - bmp2.getHeight(), null);
        return bmOverlay;
    }
    
    
    
    /**
     * From Android 6.0 (API 23) the storage permission is checked at runtime. If it is missing, a
     * request is made and false is returned, and the share continues in onRequestPermissionsResult
     * once the user grants it. Older versions always return true.
     */
    private boolean permissionStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PHOTO_LIBRARY);
                return false;
            }
        }else {
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHOTO_LIBRARY :
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (global.isNetworkAvailable(BWdailyBarkHashtagActivity.this)) {
                        btnShareClick(listClickedPos);
                    }else {
                        // The dialog's action is empty, so it only tells the user and closes.
                        final MavAlertDialog alert = new MavAlertDialog(true, "", getResources().getString(R.string.network_not_available_message), new Runnable() {
                            @Override
                            public void run() {}
                        });
                        alert.show(getSupportFragmentManager(), "NoInternetConnection");
                    }
                }
                break;
        }
    }
    
    /**
     * Downloads the share image off the main thread, saves it to the media store and opens a share
     * chooser with it attached. It dismisses the progress dialog it is given when it finishes,
     * whether the download worked or not.
     */
    public class imageShare extends AsyncTask<Void, Void, Void[]> {
        
        private int position;
        private Attributes attributes;
        private String watermarkImage;
        private Context context;
        private String type;
        private Intent sendIntent;
        private android.app.ProgressDialog pDialog;
        
        public imageShare(Context c, String post, String url, Attributes attributes,Intent intent, int position, android.app.ProgressDialog prsgDialog) {
            this.position = position;
            this.attributes = attributes;
            this.type = post;
            this.watermarkImage = url;
            this.sendIntent = intent;
            this.context = c;
            pDialog = prsgDialog;
        }
        
        @Override
        protected Void[] doInBackground(Void... voids) {
            // This check is true on every version newer than Android 2.2 (Froyo), so on any later
            // version the download always runs. On 2.2 or older, nothing is shared but the dialog
            // is still dismissed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                try {
                    URL imageUrl = new URL(watermarkImage);
                    
                    URLConnection connection = imageUrl.openConnection();
                    InputStream in = connection.getInputStream();
                    Bitmap bmp;
                    try {
                        // decodeStream returns null for data it cannot decode. The copy below then
                        // throws a NullPointerException, which the catch handles, so no chooser
                        // opens. The finally block closes the stream even if decoding throws.
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    
                    // Copying into a mutable ARGB_8888 bitmap gives the media store a uniform
                    // format whatever format the download decoded to.
                    bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    sendIntent.setType("image/jpeg");

                    // Store the image in the gallery so it can be attached to the share intent
                    Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "calvavex_dailybark_"+newsFeedModelList.get(position).getAttributes().getdog_id(), null));

                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    // The chooser is started from the background thread. Any failure to start it,
                    // or an earlier IO or null error, is only logged.
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.db_menu_share_title)));
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return voids;
        }
        
        @Override
        protected void onPostExecute(Void[] voids) {
            super.onPostExecute(voids);

            // The dialog is dismissed here and not in doInBackground, because this method runs on
            // the main thread.
            pDialog.dismiss();
        }
    }
    
    /**
     * position indexes newsFeedModelList. When the permission is missing, permissionStorage asks
     * for it and the share runs again from onRequestPermissionsResult.
     */
    public void btnShareClick(int position) {
        if (permissionStorage()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            android.app.ProgressDialog pDialog = new android.app.ProgressDialog(this);
            pDialog.setMessage(getResources().getText(R.string.db_menu_share_title));
            // With these two settings the dialog can only be closed by code: by
            // imageShare.onPostExecute on the image path, or straight after the chooser on the
            // text path.
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

            // position indexes the accumulated newsFeedModelList, not newsFeedModel, which holds
            // only the most recently received page.
            String postType = newsFeedModelList.get(position).getAttributes().getpost_type();
            Attributes attributes = newsFeedModelList.get(position).getAttributes();

            // The image URL is the activity's watermarkImage field, not a value from the post.
            // When that field is null, even a photo post is shared as text.
            String imageUrl = watermarkImage;

            if (postType != null) {
                // Any post type other than "text" with an image URL takes the image path. Only
                // "photo_and_text" adds the post text to the caption; other types get just the dog
                // name and the hashtags.
                if (!postType.equals("text") && imageUrl!=null) {
                intent.setType("image/*");
                if (postType.equals("photo_and_text")) {
                    intent.putExtra(Intent.EXTRA_TEXT, attributes.getdog_name() + ": " + attributes.getText() + " #DogsOfCalvavex #TheDailyBark");
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, attributes.getdog_name() + " #DogsOfCalvavex #TheDailyBark");
                }
                imageShare obj = new imageShare(this, postType, imageUrl, attributes, intent, position, pDialog);

                // The task dismisses pDialog in onPostExecute, so this method must not dismiss it
                // on this path.
                obj.execute(null,null,null);
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, attributes.getdog_name() + ": " + attributes.getText() + " #DogsOfCalvavex #TheDailyBark");
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.db_menu_share_title)));
                pDialog.dismiss();
            }

        } else {
            pDialog.dismiss();
        }
        }
    }
    
    File fileToShare;
    
    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Calvavex");
        
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("Calvavex", "failed to create directory");
                return null;
            }
        }
        
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }
        
        return mediaFile;
    }
    
    
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Request code for the storage permission request. It is also the case label in
     * onActivityResult and has the same value as ACTION_SHARE.
     */
    private static final int REQUEST_PHOTO_LIBRARY = 111;
    private static final int ACTION_SHARE = 111;
    
    private View shareView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PHOTO_LIBRARY:
                if (fileToShare != null) {
                    fileToShare.delete();
                    vDebug("CANCEL PHOTO");
                }
                break;
            default:
                if (resultCode == RESULT_OK) {
                    vDebug("RESULT_OK");
                    if (searchField.getText().toString().length()>1) {
                        // Starting the spinner first makes resetData skip the progress dialog; the
                        // response handler then stops the spinner instead.
                        mSwipeRefreshLayout.setRefreshing(true);
                        resetData(1, false);
                    }
                }else {
                    vDebug("RESULT_CANCELED");
                }
                break;
        }
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged TAG_VOLLEY, so no response handler runs against the
        // destroyed activity.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Marks the bottom bar's daily-bark button as selected each time the screen returns to the
        // foreground.
        NewBottomBarFragment botmBar = (NewBottomBarFragment) getSupportFragmentManager().findFragmentById(R.id.bottombar_fragment);
        if (botmBar != null) {
            botmBar.setButtonSelected(NewBottomBarFragment.BUTTON_DAILY_BARK);
        }
        // Right after onCreate the pending action values are discarded, because the list has not
        // loaded and global.pos would point at nothing.
        if (global.isPostCreated) {
            
            global.isPostCreated = false;
            global.likesCount=-1;
            global.commentCount=-1;
            global.actionDone="";
            global.pos = -1;
            
        }else if (!TextUtils.isEmpty(global.actionDone)){
            
            // Applies only when results are loaded and another screen left a valid global.pos. The
            // values -1 and "" mean no change.
            if (newsFeedModelList != null && newsFeedModelList.size() > 0 && global.pos != -1) {
                
                if (global.commentCount!=-1) {
                    newsFeedModelList.get(global.pos).getAttributes().setdaily_bark_comments_count(global.commentCount);
                    mNewsViewAdapter.notifyItemChanged(global.pos, newsFeedModelList.size());
                }
                
                // A like or unlike is applied only when a like count came with it. For example,
                // actionDone "liked" with likesCount 5 sets liked to true and the count to 5.
                if (global.likesCount != -1 && global.actionDone.equals("liked")) {
                    newsFeedModelList.get(global.pos).getAttributes().setLiked(true);
                } else if (global.likesCount != -1 && global.actionDone.equals("unliked")) {
                    newsFeedModelList.get(global.pos).getAttributes().setLiked(false);
                }
                if (global.likesCount != -1) {
                    newsFeedModelList.get(global.pos).getAttributes().setdaily_bark_likes_count(global.likesCount);
                }
                mNewsViewAdapter.notifyItemChanged(global.pos, newsFeedModelList.size());
                
                // The other entries are rebound so their positions stay right after the removal.
                // For example, with 10 items left and pos 3, items 3 to 9 (7 items) are refreshed.
                // If the list becomes empty, the adapter is rebuilt so the no-results message
                // shows.
                if (global.actionDone.equals("Deleted")) {
                    newsFeedModelList.remove(global.pos);
                    if (newsFeedModelList.size()==0) {
                        setRecyclerAdapter();
                    }else {
                        mNewsViewAdapter.notifyItemRemoved(global.pos);
                        mNewsViewAdapter.notifyItemRangeChanged(global.pos, newsFeedModelList.size() - global.pos);
                    }
                }
            }
            
            // Resetting these values makes sure the same action is not applied again on the next
            // resume.
            global.likesCount=-1;
            global.commentCount=-1;
            global.actionDone="";
            global.pos = -1;
            
            
        }
    }
    
    
    /**
     * Opens the account screen in a cleared task and finishes this activity. The CLEAR_TASK flag
     * is added only on Honeycomb or newer, where it exists.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(BWdailyBarkHashtagActivity.this, BWbauwowAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
        finish();
    }
    
    private GoogleApiClient mGoogleApiClient;
    
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if(global.loginType.equals("googleLogin")){
                                global.loginType = "";
                                Intent in = new Intent(getApplicationContext(), BWmainMenuActivity.class);
                                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivity(in);
                                return;
                            }
                        }
                    });
        }
        
    }
    
    @Override
    public void onConnectionSuspended(int i){}
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}
    
    /**
     * Signs the user out locally. It blanks the saved password, clears the session fields in
     * global, logs out of Facebook if a token is present, and builds a Google client whose
     * connection triggers the Google sign-out. It then deletes cached files and opens the main
     * menu unless the login type is Google.
     */
    public void resetVariables() {
        
        
        // Clear Password
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(global.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("password", "");
        // commit writes synchronously, so the blank password is saved before the activity changes.
        mSharedPreferencesEditor.commit();
        
        
        // CLEAR VARIABLES
        global.myId = "";
        // Blanking the token means later requests send an empty X-User-Token header.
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
        if (mGoogleApiClient == null) {
            // With enableAutoManage the client connects while this activity is started, which
            // leads to onConnected and the Google sign-out. It is only built once per activity
            // instance.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // Clear Cache
        File dir = mContext.getDir("Parse", Context.MODE_PRIVATE);
        boolean success = dir.exists();
        File[] filese = dir.listFiles();
        if (success && dir.length() > 0) {
            int filesCount = filese.length;
            for (int i = 0; i < filesCount; i++) {
                File file = filese[i];
                
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        
        // Return to the main menu
        if(!global.loginType.equals("googleLogin")){
            global.loginType = "";
            Intent in = new Intent(getApplicationContext(), BWmainMenuActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(in);
        }
    }

}
