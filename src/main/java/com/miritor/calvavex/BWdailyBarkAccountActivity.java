/*
 * Shows one dog's daily bark posts in a paged RecyclerView and lets the user message that dog,
 * send it barks, join or leave its pack, and share a post as text or as an image. onCreate and
 * onResume copy the dog id from the launching intent into the static mUserID, which the feed GET
 * uses as its filter and every POST sends as other_dogid. resetData either clears the lists or
 * keeps them, then calls getDailyBarkPostsList; a full reload builds a new adapter and a paged
 * load notifies the existing one. onResume also applies like, comment and delete results that
 * other screens leave in shared global fields, then resets those fields. A request that fails with
 * HTTP 401 calls resetVariables one second later, which ends the session and returns to the main
 * menu, through a Google sign-out callback when the login type is Google.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.calvavex.parse.User;
import com.miritor.calvavex.DailyBarkModels.Attributes;
import com.miritor.calvavex.DailyBarkModels.Datum;
import com.miritor.calvavex.DailyBarkModels.NewsFeedModel;
import com.miritor.petlog.ArrayHelper;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.ProgressDialog;
import com.miritor.utility.ProgressHUD;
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
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class BWdailyBarkAccountActivity extends BWbaseActivity implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Field initializers run when the activity is constructed, before onCreate, so these aliases
     * of this are ready for the anonymous listeners below, which use them as their context.
     */
    Activity mActivity = this;
    /**
     * Taken at construction time and reused to show the no-dogs, purchase and pack confirmation
     * dialogs.
     */
    FragmentManager fm = getSupportFragmentManager();
    Context mContext = this;
    /**
     * Refreshed from the first "dogs" record in each feed response's included list.
     * requestProfileAction reads it to choose between leaving and joining the pack, and a
     * successful leave sets it to false.
     */
    public boolean isFriend = false;
    boolean isLoaded = false;
    /**
     * Request code for the storage permission prompt; onActivityResult and
     * onRequestPermissionsResult both match against it.
     */
    private final static int REQUEST_PHOTO_LIBRARY = 111;
    TextView txtTitle;
    EditText editTextMessage;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RelativeLayout viewPanelMaster, viewPanelMessage;
    /**
     * Tag on the feed GETs only, so onDestroy cancels those requests. The message, bark, join and
     * leave requests are queued under their own tags.
     */
    private String TAG_VOLLEY = "petlog_lost";
    private static final String TAG = "Calvavex";
    /**
     * newsFeedModelList holds the posts of every page loaded so far, in server order, and is the
     * same list object the adapter is built over. includeFeedModelList gathers the included photo
     * and dog records. A full reload clears both.
     */
    public ArrayList<Datum> newsFeedModelList, includeFeedModelList;
    LinearLayoutManager linearLayoutManager;
    /**
     * Set to true when a page comes back with fewer than 30 posts; only resetData sets it back to
     * false.
     */
    public boolean isLastPage = false;
    public RecyclerView listOfRequest;
    private String email = "";
    private static final int ACTION_SHARE = 111;
    private NewsFeedModel newsFeedModel;
    /**
     * Page number sent as page[number]. resetData writes it before each request.
     */
    public int currentPage = 1;
    ParseUser mUser;
    /**
     * Static, so it holds the id of the most recently opened or resumed account screen. It is what the pack,
     * bark and message requests send as other_dogid.
     */
    public static String mUserID;
    /**
     * Both come from the launching intent. setRecyclerAdapter replaces thumbnail with the first
     * post's dog thumbnail, and dogName is the fallback title when a response has no posts.
     */
    public static String thumbnail = "";
    public static String dogName = "";
    public TextView tvEmptyMsg;
    /**
     * Adapter position that a full reload scrolls back to, and the post that is shared again after
     * storage permission is granted. A pull to refresh or a reload from onResume resets it to 0.
     */
    public int listClickedPos = 0;

    public Map<String, String> map = new HashMap<String, String>();
    public List<Integer> listPosition = new ArrayList<Integer>();
    public List<Integer> likedCount = new ArrayList<Integer>();
    public List<Boolean> likeStatus = new ArrayList<Boolean>();
    public List<Intent> intentlist = new ArrayList<Intent>();

    public static final int ACTION_POST = 100;
    /**
     * onCreate creates it with only the activity; every full reload in setRecyclerAdapter replaces
     * it with an adapter over newsFeedModelList.
     */
    private NewsViewAdapter mNewsViewAdapter;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Deleted in onActivityResult when a result arrives for REQUEST_PHOTO_LIBRARY and the field is
     * not null.
     */
    File fileToShare;
    private View shareView;
    public static BWdailyBarkAccountActivity instance;
    /**
     * Returns the instance set in onCreate and onResume. This class never clears it, so it still
     * points at the last resumed screen after that screen is destroyed.
     */
    public static BWdailyBarkAccountActivity defaultInstance() {
        return instance;
    }

    /**
     * vDebug and eDebug log under the tag "BW" with a trailing newline, at verbose and error
     * level.
     */
    void vDebug(String item) { Log.v("BW", item + "\n"); }

    void eDebug(String item) { Log.e("BW", item + "\n"); }

    /**
     * URL of the image that imageShare downloads. When it is null, btnShareClick shares every post
     * as text.
     */
    public String watermarkImage;

    /**
     * Dog's post count from the included dog record. A delete decrements it with a floor of 0, and
     * an empty feed sets it to 0.
     */
    public int postCount;

    /**
     * Built on demand in resetVariables and used only to sign out of Google.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public int getLayoutResId() {
        return R.layout.bw_dailybark_account_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onResume so that defaultInstance hands out this screen.
        instance = this;
        View content = ((ViewGroup) findViewById(android.R.id.content)).getRootView();
        global.setAppFont((ViewGroup) content, global.FONT_MULI, true);
        // Set to true so that the first onResume does a full load through resetData(1, false).
        // onResume clears the flag, so a later resume reloads only if something sets it again.
        global.isPostCreated = true;
        newsFeedModelList = new ArrayList<>();
        includeFeedModelList = new ArrayList<>();
        LinearLayout linear = (LinearLayout) findViewById(R.id.title_bar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvEmptyMsg = (TextView) findViewById(R.id.tv_empty_list_msg);
        viewPanelMaster = (RelativeLayout) findViewById(R.id.viewPanelMaster);
        listOfRequest = (RecyclerView) findViewById(R.id.listOfRequest);
        // The title bar is 5/32 of global.wid in height, using integer division. For example, a
        // width of 1080 gives 5400 / 32 = 168.
        linear.getLayoutParams().height = (global.wid * 5) / 32;
        // The intent must carry this extra, because the equals call below is made on the value.
        mUserID = getIntent().getStringExtra(User.OBJECT_ID_KEY);
        thumbnail = getIntent().getStringExtra("thumbnail");
        dogName = getIntent().getStringExtra("dog_name");
        linearLayoutManager =new LinearLayoutManager(this);
        mNewsViewAdapter = new NewsViewAdapter(BWdailyBarkAccountActivity.this);
        listOfRequest.setLayoutManager(linearLayoutManager);
        txtTitle.setText(dogName);
        // Viewing your own dog hides the back button; any other dog shows it.
        if (mUserID.equals(global.myDogId))
            backButton.setVisibility(View.INVISIBLE);
        else
            backButton.setVisibility(View.VISIBLE);
        setupButton();
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        // Pull to refresh reloads page 1 from scratch. Online, it blocks touches with
        // FLAG_NOT_TOUCHABLE, blacks out the panel and hides the list until the response arrives.
        // Offline, it shows the network message and stops the spinner, because no request will
        // stop it.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listClickedPos = 0;
                if (global.isNetworkAvailable(BWdailyBarkAccountActivity.this)) {
                    // getDailyBarkPostsList clears this block: 800 ms after a response, or at once
                    // on an error.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    viewPanelMaster.setBackgroundColor(ContextCompat.getColor(BWdailyBarkAccountActivity.this, R.color.black));
                    listOfRequest.setVisibility(View.GONE);
                    tvEmptyMsg.setText("");
                    tvEmptyMsg.setVisibility(View.GONE);
                    // The refresh spinner is already showing, so resetData skips the progress
                    // dialog.
                    resetData(1,false);
                } else {
                    tvEmptyMsg.setText(getResources().getString(R.string.network_not_available_message));
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                    listOfRequest.setVisibility(View.GONE);
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Starts loading the given page. With isPagination false, it clears the posts, the included
     * records and the map, so the response replaces the whole feed. With true, it keeps them so
     * the new page is appended. The progress dialog appears only for a full load that the swipe
     * spinner is not already covering. It always requests 30 posts per page, the same number the
     * response handler tests against.
     */
    public void resetData(int currentPage, boolean isPagination) {
        // Cleared so that the coming response decides again whether this is the last page.
        isLastPage = false;
        this.currentPage = currentPage;
        if (!isPagination) {
            newsFeedModelList.clear();
            includeFeedModelList.clear();
            map.clear();
        }
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing() && !isPagination) {
            ProgressDialog.defaultHandler().showProgressDialog(this);
        }
        getDailyBarkPostsList(isPagination,false,30);
    }

    /**
     * Fetches one page of the dog's posts as JSON:API and merges it into the lists. It then sets
     * the title, isFriend and postCount, and shows the result through setRecyclerAdapter or
     * notifyDataSetChanged. Last, it stops the spinner or dialog and lifts the touch block.
     * authRetried is accepted but not read in this method.
     */
    public void getDailyBarkPostsList(final boolean isPagination , final boolean authRetried, final int perPage) {
        Log.e("Selected Language" , "========="+ global.userlanguage);
        // For example, page 2 with 30 per page and dog id X ends in
        // "&page[number]=2&page[size]=30&filter[dog_id]=X". The include and fields parameters ask
        // for the photo and dog records, with only the photo dimensions and the dog's friend flag
        // and post count.
        String url = global.urlhost + "/"+global.userlanguage+"/api/v2/daily_bark_posts/" +
                "?&include=photo,dog&fields[photos]=original,original_x,original_y&fields[dogs]=friend,daily_bark_posts_count" +
                "&page[number]=" + currentPage +
                "&page[size]=" + perPage+
                "&filter[dog_id]="+mUserID;
        StringRequest sr = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("Daily Bark Posts List Response", response);
                    Gson gson = new Gson();
                    // re-decode the response text as UTF-8
                    byte ptext[] = response.getBytes("ISO-8859-1");
                    String value = new String(ptext, "UTF-8");
                    // Gson maps the document onto NewsFeedModel; getData holds the posts and
                    // getIncluded holds the related records.
                    newsFeedModel = gson.fromJson(value, NewsFeedModel.class);
                    newsFeedModelList.addAll(newsFeedModel.getData());
                    if (newsFeedModel.getIncluded() != null && newsFeedModel.getIncluded().size() > 0) {
                        includeFeedModelList.addAll(newsFeedModel.getIncluded());
                    }
                    // The threshold matches the 30 per page that resetData requests. For example,
                    // 30 posts leave paging open and 29 mark the last page, both here and in the
                    // adapter.
                    if (newsFeedModel.getData().size() < 30){
                        isLastPage = true;
                        mNewsViewAdapter.setLastPage(true);
                    }
                    // The title takes the dog name from the first post in this page. When the page
                    // is empty, it falls back to the name from the intent.
                    if (newsFeedModel.getData()!=null && newsFeedModel.getData().size()>0){
                        txtTitle.setText(newsFeedModel.getData().get(0).getAttributes().getdog_name());
                    } else {
                        txtTitle.setText(dogName);
                    }
                    Log.e("BarkFeedModelList Size", "======= " +newsFeedModelList.size());
                    // Only the first included record of type "dogs" is read; any later dog records
                    // are ignored.
                    if (newsFeedModel.getIncluded() != null && newsFeedModel.getIncluded().size() > 0) {
                        for (int i = 0;i<newsFeedModel.getIncluded().size();i++) {
                            if (newsFeedModel.getIncluded().get(i).getType().equals("dogs")) {
                                isFriend = newsFeedModel.getIncluded().get(i).getAttributes().getFriend();
                                postCount = newsFeedModel.getIncluded().get(i).getAttributes().getDaily_bark_posts_count();
                                break;
                            }
                        }
                    }
                    if (isPagination) {
                        if (mNewsViewAdapter != null && newsFeedModelList.size() > 0) {
                            Log.e("LastClickedPos" , "============ "+listClickedPos);
                            // Pagination keeps the existing adapter and tells it the rows and the
                            // footer changed. A full reload builds a new adapter instead.
                            mNewsViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        setRecyclerAdapter();
                    }
                } catch (Exception e) {
                    Log.e("Daily Bark Exception" , " Caught");
                    e.printStackTrace();
                    if (!isPagination) setRecyclerAdapter();
                }
                // Stops whichever indicator this load showed: the swipe spinner if it is running,
                // otherwise the progress dialog.
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    ProgressDialog.defaultHandler().hideProgressDialog();
                }
                // Lifts the touch block from onRefresh 800 ms after the response. Clearing the
                // flag when it was never set changes nothing.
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
                Log.d("ERROR","error => "+error.toString());
                listOfRequest.setVisibility(View.GONE);
                tvEmptyMsg.setText(getResources().getString(R.string.no_results_msg));
                tvEmptyMsg.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    ProgressDialog.defaultHandler().hideProgressDialog();
                }
                if(error.networkResponse!=null  && error.networkResponse.statusCode == 401) {
                    Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetVariables();
                        }
                    }, 1000);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("X-User-Login", global.email);
                params.put("X-User-Token", global.myToken);
                params.put("Content-Type", "application/vnd.api+json");
                params.put("Accept", "application/vnd.api+json");
                return params;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        Log.e("dog warden request",sr.getUrl());
        // Uses the app's shared timeout and retry count with Volley's default backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, TAG_VOLLEY);
    }

    /**
     * Builds a fresh adapter over the same newsFeedModelList object. Later pages are therefore
     * appended into the list this adapter already holds, which is why a paged load only needs
     * notifyDataSetChanged. It also turns the panel background white again after the black used
     * during reloads.
     */
    private void setRecyclerAdapter() {
        viewPanelMaster.setBackgroundColor(ContextCompat.getColor(BWdailyBarkAccountActivity.this, R.color.white));
        if (newsFeedModelList!=null && newsFeedModelList.size()>0) {
            // The thumbnail shown for the dog is taken from the first post, replacing the value
            // from the intent.
            thumbnail = newsFeedModelList.get(0).getAttributes().getdog_thumbnail();
            mNewsViewAdapter = new NewsViewAdapter(BWdailyBarkAccountActivity.this, newsFeedModelList, true,isLastPage,"PersonalFeed");
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) listOfRequest.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(listClickedPos,newsFeedModelList.size());
            listOfRequest.setAdapter(mNewsViewAdapter);
            listOfRequest.setVisibility(View.VISIBLE);
            // With no remembered position, the list jumps to the top.
            if (listClickedPos==0) {
                listOfRequest.scrollToPosition(0);
            }
            tvEmptyMsg.setText("");
            tvEmptyMsg.setVisibility(View.GONE);
        } else {
            postCount = 0;
            mNewsViewAdapter = new NewsViewAdapter(BWdailyBarkAccountActivity.this, newsFeedModelList,true,isLastPage,"PersonalFeed");
            listOfRequest.setAdapter(mNewsViewAdapter);
            listOfRequest.setVisibility(View.VISIBLE);
            tvEmptyMsg.setText(getResources().getText(R.string.no_results_msg));
            tvEmptyMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the message panel. Save hides the keyboard and rejects empty text with an error on the
     * field. It then sends if the network is up, or shows an alert if not. Cancel hides the
     * keyboard and slides the panel away.
     */
    private void setupButton() {
        viewPanelMessage = (RelativeLayout)findViewById(R.id.viewPanelMessage);
        editTextMessage = (EditText)findViewById(R.id.editTextMessage);
        editTextMessage.clearFocus();
        Button btnSave = (Button)findViewById(R.id.btnSaveMessage);
        btnSave.setOnTouchListener(new TouchOnHighlight(btnSave));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                global.hideKeyboard(mActivity);
                if (editTextMessage.getText().toString().equals("") || editTextMessage.getText() == null) {
                    editTextMessage.setError(getString(R.string.otherdog_sendmessage_error));
                    return;
                }
                if (global.isNetworkAvailable(BWdailyBarkAccountActivity.this)) {
                    sendMessage();
                } else {
                    MavAlertDialog alertDialog = new MavAlertDialog(true, "",
                            getResources().getString(R.string.network_not_available_message),
                            new Runnable() {
                                // The empty Runnable means confirming the alert only closes it.
                                @Override
                                public void run() {

                                }
                            });
                    alertDialog.show(getSupportFragmentManager(), "NoInternetConnection");
                }
            }
        });

        Button btnCancel = (Button)findViewById(R.id.btnCancelMessage);
        btnCancel.setOnTouchListener(new TouchOnHighlight(btnCancel));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                global.hideKeyboard(mActivity);
                closeMessage();
            }
        });
    }

    /**
     * Opens the dog's profile screen and passes mUserID under a key made of the app's package name
     * followed by ".dogid".
     */
    public void imageViewClickAction() {
        String PACKAGE_NAME = getPackageName();
        Intent i = new Intent(mContext, BWdailyBarkOtherProfileActivity.class);
        i.putExtra(PACKAGE_NAME +".dogid", mUserID);
        startActivity(i);
    }

    /**
     * Slides the message panel up from the bottom while the main panel fades out after a 200 ms
     * offset and is left INVISIBLE. closeMessage plays the reverse.
     */
    public void messageAction() {
        Animation pushUp = AnimationUtils.loadAnimation(mContext, R.anim.push_in_from_bottom);
        viewPanelMessage.startAnimation(pushUp);
        viewPanelMessage.setVisibility(View.VISIBLE);

        Animation fade = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        fade.setStartOffset(200);
        viewPanelMaster.startAnimation(fade);
        viewPanelMaster.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the feed requests tagged TAG_VOLLEY are cancelled here.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        // Read again on every resume because mUserID is static. Another instance of this screen
        // may have overwritten it, and the POST requests must name this screen's dog.
        mUserID = getIntent().getStringExtra(User.OBJECT_ID_KEY);
        // Marks the daily bark button as selected and passes a click handler that scrolls this
        // list to the top.
        NewBottomBarFragment bottombar = (NewBottomBarFragment)getSupportFragmentManager().findFragmentById(R.id.bottombar_fragment);
        if (bottombar != null) {
            bottombar.setButtonSelected(NewBottomBarFragment.BUTTON_MY_DAILY_BARK);
            bottombar.overrideButtonClick(NewBottomBarFragment.BUTTON_MY_DAILY_BARK, v -> {
                listOfRequest.scrollToPosition(0);
            });
        }
        // Setting global.isPostCreated asks for a full reload on the next resume. The flag and the
        // per-post action fields are reset first, so nothing is applied twice.
        if (global.isPostCreated) {
            global.isPostCreated = false;
            global.likesCount = -1;
            global.commentCount = -1;
            global.actionDone = "";
            global.pos = -1;
            if (global.isNetworkAvailable(this)) {
                listClickedPos = 0;
                viewPanelMaster.setBackgroundColor(ContextCompat.getColor(BWdailyBarkAccountActivity.this, R.color.black));
                listOfRequest.setVisibility(View.VISIBLE);
                tvEmptyMsg.setText("");
                tvEmptyMsg.setVisibility(View.GONE);
                resetData(1, false);
            } else {
                listOfRequest.setVisibility(View.GONE);
                tvEmptyMsg.setText(getResources().getString(R.string.network_not_available_message));
                tvEmptyMsg.setVisibility(View.VISIBLE);
            }
        } else if (!TextUtils.isEmpty(global.actionDone)) {
            if (newsFeedModelList!=null && newsFeedModelList.size()>0 && global.pos != -1) {
                if (global.commentCount != -1) {
                    newsFeedModelList.get(global.pos).getAttributes().setdaily_bark_comments_count(global.commentCount);
                    mNewsViewAdapter.notifyItemChanged(global.pos + 1, newsFeedModelList.size() + 2);
                }
                // The liked flag changes only when a likes count came back and the action is
                // "liked" or "unliked".
                if (global.likesCount != -1 && global.actionDone.equals("liked")) {
                    newsFeedModelList.get(global.pos).getAttributes().setLiked(true);
                }
                else if (global.likesCount != -1 && global.actionDone.equals("unliked")) {
                    newsFeedModelList.get(global.pos).getAttributes().setLiked(false);
                }
                // The likes count is written only when it is not -1.
                if (global.likesCount != -1) {
                    newsFeedModelList.get(global.pos).getAttributes().setdaily_bark_likes_count(global.likesCount);
                }
                mNewsViewAdapter.notifyItemChanged(global.pos + 1, newsFeedModelList.size() + 2);
                Log.e("Global Posiition" , " ==== "+global.pos);
                Log.e("Global LikesCount" , "===== "+global.likesCount);
                Log.e("Global CommentCount", "===== "+global.commentCount);
                // A deleted post is removed from the list. If none are left, the adapter is
                // rebuilt to show the empty message. Otherwise its row is removed and the rows
                // after it are rebound. For example, with 5 posts and pos 2, row 3 is removed and
                // 4 - 2 = 2 rows from row 3 are rebound.
                if (global.actionDone.equals("Deleted")) {
                    newsFeedModelList.remove(global.pos);
                    if (newsFeedModelList.size() == 0) {
                        setRecyclerAdapter();
                    } else {
                        mNewsViewAdapter.notifyItemRemoved(global.pos + 1);
                        mNewsViewAdapter.notifyItemRangeChanged(global.pos + 1,newsFeedModelList.size() - global.pos);
                    }
                    // Decrements the post count on the first dog record of the last response, with
                    // a floor of 0, and writes it back into that record.
                    if (newsFeedModel.getIncluded() != null && newsFeedModel.getIncluded().size() > 0) {
                        for (int i = 0;i<newsFeedModel.getIncluded().size();i++) {
                            if (newsFeedModel.getIncluded().get(i).getType().equals("dogs")) {
                                isFriend = newsFeedModel.getIncluded().get(i).getAttributes().getFriend();
                                postCount -= 1;
                                try {
                                    if (postCount < 0) {
                                        postCount = 0;
                                    }
                                    newsFeedModel.getIncluded().get(i).getAttributes().setDaily_bark_posts_count(postCount);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // Cleared so that the next resume does not apply the same action again.
            global.likesCount = -1;
            global.commentCount = -1;
            global.actionDone = "";
            global.pos = -1;
        }
    }

    /**
     * Slides the message panel down, fades the main panel back in after 200 ms, and returns the
     * list to the top.
     */
    public void closeMessage() {
        Animation pushUp = AnimationUtils.loadAnimation(mContext, R.anim.push_out_to_bottom);
        viewPanelMessage.startAnimation(pushUp);
        viewPanelMessage.setVisibility(View.INVISIBLE);

        Animation fade = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        fade.setStartOffset(200);
        viewPanelMaster.startAnimation(fade);
        viewPanelMaster.setVisibility(View.VISIBLE);
        listOfRequest.scrollToPosition(0);
    }

    /**
     * Posts the typed text as a message from the user's dog to the dog in mUserID. A "101" reply
     * closes the panel and shows the success HUD. Any other code shows the server's error_message.
     * A network failure shows a retry message and, on 401, starts the delayed logout.
     */
    public void sendMessage() {
        // Checked again because this method is public and can be called without going through the
        // Save button.
        if (editTextMessage.getText().toString().equals("")) return;
        final String message = editTextMessage.getText().toString();
        String url = global.urlserver + "bwMyPack_messages_send.php";
        final com.miritor.utility.ProgressHUD mProgressHUD = ProgressHUD.show(mContext, "", true, false, null);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String success = object.getString("success");
                    if (success.equals("101")) {
                        closeMessage();
                        successHUD(mProgressHUD, null);
                        // Returning skips the dismiss below, so the success state stays up until
                        // successHUD dismisses it 1200 ms later.
                        return;
                    }else if (success.equals("400")) {
                        String error = object.getString("error_message");
                        Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                    } else{
                        String err = object.getString("error_message");
                        Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // If the reply is not JSON or lacks a field, nothing is shown to the user. The
                    // HUD is still dismissed below.
                    e.printStackTrace();
                }
                mProgressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR","error => "+error.toString());
                String err = getString(R.string.error_retry);
                Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
                mProgressHUD.dismiss();
                if(error.networkResponse!=null  && error.networkResponse.statusCode == 401) {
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key", "YOUR_MESSAGE_API_KEY");
                // dogid is the sender, the user's own dog; other_dogid is the dog this screen
                // shows.
                params.put("dogid", global.myDog.getDogid());
                params.put("other_dogid", mUserID);
                params.put("text", message);return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr,"message");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for REQUEST_PHOTO_LIBRARY deletes fileToShare if it is set, whatever the
        // result code.
        switch(requestCode) {
            case REQUEST_PHOTO_LIBRARY:
                if (fileToShare != null) {
                    fileToShare.delete();
                    vDebug("CANCEL PHOTO");
                }
                break;
        }
    }

    /**
     * On API 23 and later, this checks the storage write permission at run time. If it is missing,
     * it prompts and returns false, so btnShareClick does nothing now and
     * onRequestPermissionsResult carries on after the answer. Earlier versions grant it at install
     * time, so it returns true.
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
        } else {
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the user grants storage access and the network is up, the share runs again for
        // listClickedPos, not for the position first passed to btnShareClick. A denial does
        // nothing.
        if (requestCode == REQUEST_PHOTO_LIBRARY) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (global.isNetworkAvailable(BWdailyBarkAccountActivity.this)) {
                    btnShareClick(listClickedPos);
                } else {
                    MavAlertDialog alertDialog = new MavAlertDialog(true, "",
                            getResources().getString(R.string.network_not_available_message),
                            new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                    alertDialog.show(getSupportFragmentManager(), "NoInternetConnection");
                }
            }
        }
    }

    public void btnShareClick(int position) {
        if (permissionStorage()) {
            final Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            android.app.ProgressDialog pDialog = new android.app.ProgressDialog(this);
            pDialog.setMessage(getResources().getText(R.string.db_menu_share_title));
            // The dialog cannot be cancelled, so it stays up until the text chooser opens or
            // imageShare finishes.
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
            String postType = newsFeedModelList.get(position).getAttributes().getpost_type();
            Attributes attributes = newsFeedModelList.get(position).getAttributes();
            // This local copy hides the field, so the whole share uses the URL as it was when the
            // share began.
            String watermarkImage = this.watermarkImage;
            if (postType != null) {
                if (postType.equals("text") || watermarkImage == null){
                    sendIntent.putExtra(Intent.EXTRA_TEXT, attributes.getdog_name()+": "+attributes.getText() + " #DogsOfCalvavex #TheDailyBark");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.db_menu_share_title)));
                    pDialog.dismiss();
                } else {
                    sendIntent.setType("image/*");
                    // A photo_and_text post keeps its text in the caption; any other photo post is
                    // captioned with the dog's name and hashtags only.
                    if (postType.equals("photo_and_text")) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, attributes.getdog_name()+": "+attributes.getText() + " #DogsOfCalvavex #TheDailyBark");
                    } else {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, attributes.getdog_name() + " #DogsOfCalvavex #TheDailyBark");
                    }
                    new imageShare(BWdailyBarkAccountActivity.this,postType,watermarkImage,attributes,sendIntent,position, pDialog).execute(null, null, null);
                }
            } else {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Returns a file in the public Pictures/Calvavex folder named IMG_ or VID_ plus a
     * yyyyMMdd_HHmmss stamp. Two calls in the same second give the same name. Returns null if the
     * folder cannot be made or the type is neither constant.
     */
    private static File getOutputMediaFile(int type){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Calvavex");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.d("Calvavex", "failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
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

    /**
     * Downloads the image for a share off the main thread and opens the chooser with it attached;
     * the progress dialog is closed afterwards on the main thread. It reads the outer activity's
     * newsFeedModelList and content resolver, so it depends on the screen still holding the same
     * list.
     */
    public class imageShare extends AsyncTask<Void, Void, Void[]> {
        private int position;
        private Attributes attributes;
        private Intent sendIntent;
        private String type;
        private String watermarkImage;
        private Context context;
        private android.app.ProgressDialog pDialog;


        public imageShare(Context context,String type,String watermarkImage,Attributes attributes,Intent intent, int postion,android.app.ProgressDialog  dialog){
            this.position = postion;
            this.attributes = attributes;
            this.type =type;
            this.watermarkImage = watermarkImage;
            this.sendIntent = intent;
            this.context = context;
            this.pDialog = dialog;
        }
        @Override
        protected Void[] doInBackground(Void... voids) {
            // Runs on any version above Froyo; otherwise nothing is shared and the dialog just
            // closes.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
                try {
                    URL url = new URL(watermarkImage);
                    InputStream in = url.openConnection().getInputStream();
                    Bitmap bitmap;
                    try {
                        // The decoded bitmap is copied into a mutable ARGB_8888 bitmap.
                        // decodeStream returns null for data it cannot decode, and the copy call
                        // then throws a NullPointerException, which is caught below.
                        bitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
                    } finally {
                        in.close();
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // The saved image is titled "calvavex_dailybark_" plus the dog id of the post at
                    // this position.
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "calvavex_dailybark_"+ newsFeedModelList.get(position).getAttributes().getdog_id(), null);
                    // insertImage returns null when the insert fails, and parsing that throws a
                    // NullPointerException, which ends up in the same catch.
                    Uri imageUri = Uri.parse(path);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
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
            // Runs whether or not the share succeeded, closing the dialog that btnShareClick
            // opened.
            pDialog.dismiss();
        }
    }

    /**
     * Requires the user to have a dog. It asks for confirmation with a join or leave message
     * chosen by isFriend. On confirm, it calls leaveMyPack or joinMyPack if online, or shows the
     * network alert if not.
     */
    public void requestProfileAction() {
        if (!global.haveDogs) {
            global.dontHaveDogs(this, fm);
            return;
        }

        String message = getResources().getString(R.string.otherdog_joinmypack_message);
        if (isFriend) message = getResources().getString(R.string.otherdog_leavemypack_message);
        MavAlertDialog alert = new MavAlertDialog(message, new Runnable() {
            @Override
            public void run() {
                if (global.isNetworkAvailable(BWdailyBarkAccountActivity.this)) {
                    if (isFriend) {
                        leaveMyPack();
                    } else {
                        joinMyPack();
                    }
                } else {
                    MavAlertDialog alertDialog = new MavAlertDialog(true, "",
                            getResources().getString(R.string.network_not_available_message),
                            new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                    alertDialog.show(getSupportFragmentManager(), "NoInternetConnection");
                }
            }
        });
        alert.show(fm, "packrequest");
    }

    /**
     * Sends barks from the user's dog to this dog with type "1". A "101" reply shows the success
     * HUD. Other codes show the server's error_message. A reply that cannot be parsed shows the
     * invalid request message. The error path matches sendMessage, including the delayed logout on
     * 401.
     */
    public void sendBarks() {
        if (!global.haveDogs) {
            global.dontHaveDogs(this, fm);
            return;
        }
        String url = global.urlserver + "bwMyPack_barks_request.php";
        final com.miritor.utility.ProgressHUD  mProgressHUD =  ProgressHUD.show(this, "", true, false, null);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    Log.d("Response", object.toString());
                    String success = object.getString("success");
                    Log.d("success", success);
                    if (success.equals("101")) {
                        successHUD(mProgressHUD, null);
                        return;
                    }else if (success.equals("400")) {
                        String error = object.getString("error_message");
                        Toast.makeText(BWdailyBarkAccountActivity.this, error, Toast.LENGTH_LONG).show();
                    } else {
                        String err = object.getString("error_message");
                        Toast.makeText(BWdailyBarkAccountActivity.this, err, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String err = getString(R.string.invalid_request);
                    Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
                }
                mProgressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR","error => "+error.toString());
                String err = getResources().getString(R.string.error_retry);
                Toast.makeText(BWdailyBarkAccountActivity.this, err, Toast.LENGTH_LONG).show();
                mProgressHUD.dismiss();
                if(error.networkResponse!=null  && error.networkResponse.statusCode == 401) {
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
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key","YOUR_BARKS_API_KEY");
                params.put("dogid",  global.myDog.getDogid());
                params.put("other_dogid", mUserID);
                params.put("type", "1");
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(BWdailyBarkAccountActivity.this).addToRequestQueue(sr,"barks");
    }

    /**
     * Asks for the user's dog to join this dog's pack, with type "1". A "500" reply opens the
     * purchase popup instead of a message. A success leaves isFriend as it is; the next feed load
     * reads it again from the dog record.
     */
    public void joinMyPack() {
        if (!global.haveDogs) {
            global.dontHaveDogs(this, fm);
            return;
        }
        String url = global.urlserver + "bwMyPack_request.php";
        final com.miritor.utility.ProgressHUD  mProgressHUD =  ProgressHUD.show(this, "", true, false, null);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    Log.d("Response Join", object.toString());
                    String success = object.getString("success");
                    Log.d("success", success);
                    if (success.equals("101")) {
                        object.optString("error_message");
                        successHUD(mProgressHUD, null);
                        return;
                    }else if (success.equals("400")) {
                        String error = object.getString("error_message");
                        Toast.makeText(BWdailyBarkAccountActivity.this, error, Toast.LENGTH_LONG).show();
                    } else if (success.equals("500")){
                        global.popupPurchase(BWdailyBarkAccountActivity.this, fm);
                    } else {
                        String err = object.getString("error_message");
                        Toast.makeText(BWdailyBarkAccountActivity.this, err, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String err = getString(R.string.invalid_request);
                    Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
                }
                mProgressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR","error => "+error.toString());
                // The error toast shows the Volley error text itself, not the retry string that
                // sendMessage and sendBarks use.
                Toast.makeText(BWdailyBarkAccountActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                mProgressHUD.dismiss();
                if(error.networkResponse!=null  && error.networkResponse.statusCode == 401) {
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
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key","YOUR_MYPACK_API_KEY");
                params.put("dogid",  global.myDog.getDogid());
                params.put("other_dogid",  mUserID);
                params.put("type", "1");
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(sr,"join");
    }

    /**
     * Sends the same pack request with type "4" to leave, without the haveDogs check that
     * joinMyPack makes. A success sets isFriend to false and rebinds adapter row 0, the row before
     * the first post.
     */
    public void leaveMyPack() {
        String url = global.urlserver + "bwMyPack_request.php";
        final com.miritor.utility.ProgressHUD  mProgressHUD =  ProgressHUD.show(this, "", true, false, null);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    Log.d("Response Leave", object.toString());
                    String success = object.getString("success");
                    Log.d("success", success);
                    if (success.equals("101")) {
                        successHUD(mProgressHUD, null);
                        isFriend = false;
                        mNewsViewAdapter.notifyItemChanged(0);
                        return;
                    }else if (success.equals("400")) {
                        String error = object.getString("error_message");
                        Toast.makeText(BWdailyBarkAccountActivity.this, error, Toast.LENGTH_LONG).show();
                    } else{
                        String err = object.getString("error_message");
                        Toast.makeText(BWdailyBarkAccountActivity.this, err, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String err = getString(R.string.invalid_request);
                    Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
                }
                mProgressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR","error => "+error.toString());
                Toast.makeText(BWdailyBarkAccountActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                mProgressHUD.dismiss();
                if(error.networkResponse!=null  && error.networkResponse.statusCode == 401) {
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
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key","YOUR_MYPACK_API_KEY");
                params.put("dogid",  global.myDog.getDogid());
                params.put("other_dogid",  mUserID);
                params.put("type", "4");
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(sr,"leave");
    }

    /**
     * Shows the HUD's success state with msg (null from every caller here) and dismisses it 1200
     * ms later. Callers return straight after calling it, so their own dismiss does not cut the
     * success state short.
     */
    protected void successHUD(com.miritor.utility.ProgressHUD mProgressHUD, String msg) {
        mProgressHUD.setMessage(msg);
        mProgressHUD.setSuccess();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressHUD.dismiss();
            }
        }, 1200);
    }

    /**
     * Ends the session. It blanks the stored password and the session fields in global, clears
     * ArrayHelper's data and logs out of Facebook if a token exists. It builds the Google client
     * and deletes the top-level files in the app's private Parse folder. For any login type other
     * than Google, it then opens the main menu as a fresh task. For Google logins, that step waits
     * for the sign-out in onConnected.
     */
    public void resetVariables() {
        SharedPreferences preferences = getSharedPreferences(global.PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("password", "");
        // commit writes synchronously, so the cleared password is saved before the main menu
        // starts.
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
        // force to unlink with facebook
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        // enableAutoManage ties the client's connection to this activity's lifecycle, and
        // connecting leads to onConnected. An activity may auto-manage only one client per id, so
        // the client is built only once per activity.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        /*clear the Parse folder*/
        File f = mContext.getDir("Parse", Context.MODE_PRIVATE);
        boolean parseDirExists = f.exists();
        File[] children  = f.listFiles();
        // Only plain files directly in the folder are deleted; subfolders and their contents are
        // kept.
        if (parseDirExists) if (f.length() > 0) {
            for (File file:children) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        // A Google login is left for onConnected, which opens the main menu once the Google
        // sign-out result arrives.
        if (!global.loginType.equals("googleLogin")) {
            global.loginType = "";
            Intent intent = new Intent(getApplicationContext(), BWmainMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // CLEAR_TASK together with NEW_TASK starts the main menu as the root of a new
                // task, so Back cannot return to screens from the ended session.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            startActivity(intent);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if (global.loginType.equals("googleLogin")) {
                                global.loginType = "";
                                Intent intent = new Intent(getApplicationContext(), BWmainMenuActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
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

    /**
     * Left empty, so a failed connection means no Google sign-out and, for a Google login, no move
     * to the main menu.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
