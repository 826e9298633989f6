/*
 * Shows one daily-bark post with its threaded comments and lets the user comment, reply, like,
 * unlike, delete the post and pull to refresh, all through Volley requests that carry the login
 * headers from global. Loading is a chain: onResume calls resetData, which calls getPhoto for the
 * post's counts and image, which calls getDailyBarkCommentList for the first 30 comments. Later
 * pages go through the same method, with a null placeholder row while they load. includedDataList
 * holds the comments in display order, each reply after its parent, and is handed to
 * CommentsViewAdapter with the dogs map of id to name. Posting a comment either inserts it into
 * that list or, when not all comments are loaded yet, refetches pages of 100 through
 * getDailyBarkCommentListNewComment. A 401 on any request shows a toast and a second later calls
 * resetVariables, which clears the session and signs out.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.azimolabs.keyboardwatcher.KeyboardWatcher;
import com.calvavex.parse.CommentsViewAdapter;
import com.miritor.calvavex.DailyBarkModels.Datum;
import com.miritor.calvavex.DailyBarkModels.NewsFeedModel;
import com.miritor.calvavex.DailyBarkModels.PostDetailModel;
import com.miritor.petlog.ArrayHelper;
import com.miritor.ui.activity.notification.KeyboardUtils;
import com.miritor.utility.MavAlertDialog;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the sign-in client callbacks so the sign-out started in resetVariables can finish in
 * onConnected, and the keyboard listener so the comment list can scroll the reply target into view
 * once the keyboard has opened.
 */
public class BWdailyBarkPostDetailsActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,KeyboardWatcher.OnKeyboardToggleListener {

    public String commentMsg = "";
    /**
     * Set in onCreate to the newest instance of this activity. defaultHandler returns it, and the
     * comment callbacks read postId and commentCount through it rather than through the enclosing
     * instance.
     */
    public static BWdailyBarkPostDetailsActivity instance;
    View rootView;

    public Long dogId = 0l;
    ImageButton btRecycle;
    private NewsFeedModel newsFeedModel;
    private PostDetailModel postDetailModel;

    TextView txtTitle;
    /**
     * Post header values. onCreate seeds them from intent extras, and getPhoto overwrites them
     * with the server's copy on every load.
     */
    public String postId = "",thumbnail = "",originalImage = "",dogName="",createdAt="",commentMessage="",isFrom="", personalId, personalThumb;
    public String likeId;
    public static int mImageHeight;
    public static Double mImageRatio =  0.0;

    public int mImagePhotoHeight = 0;
    public int mImagePhotoWidth = 0;
    /**
     * currentPage is the page getDailyBarkCommentList asks for and is set only through resetData.
     * listClickedPos is reset to 0 on pull to refresh and is only logged in this class.
     */
    public int currentPage = 1, likesCount, listClickedPos = 0;
    /**
     * List size at the last adapter rebuild during pagination. It starts at 30, the size of the
     * first page, so a first page of exactly 30 does not count as a change.
     */
    private int lastSize = 30;
    /**
     * isLastPage becomes true when a later page returns fewer than 30 items or the post has fewer
     * than 30 comments in total. It is passed to the adapter when one is built.
     */
    public boolean isLastPage = false, isLiked;
    public int commentCount = 0, likeCount = 0;
    /**
     * Row the comment list scrolls to when the keyboard opens. reply and setPosition set it, and
     * onKeyboardShown reads it.
     */
    private int position = 0;
    /**
     * Id of the comment being replied to, or empty for a top-level comment. It is sent as
     * reply_to_id, and it is cleared only after a local insert or by getReplyPositionByComment,
     * not by the send button.
     */
    private String replyId = "";
    /**
     * Dog id to mention in a reply. A value of 0 means no mention, so the send button skips the
     * name-to-id swap.
     */
    private Long replyDogId = 0l;
    private String repliedDogName = "";
    public List<Integer> listPosition = new ArrayList<>();
    public List<Integer> likedCount = new ArrayList<>();
    public List<Boolean> likeStatus = new ArrayList<>();
    public List<Intent> intentlist = new ArrayList<>();
    RecyclerView listOfComment;
    EditText commentField;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ImageView commentButton;
    private CommentsViewAdapter mCommentsViewAdapter;
    /**
     * Dog id to name lookup built from the included section of the comment responses. The adapter
     * uses it when it is constructed.
     */
    private Map<String, String> dogs;

    /**
     * @Name defaultHandler
     * @desc return current instance object
     * @return BWdailyBarkPostDetailsActivity instance
     */
    public static BWdailyBarkPostDetailsActivity defaultHandler() {
        // Returns whatever instance onCreate stored last. The value may be null before any
        // onCreate has run.
        return instance;
    }

    /**
     * @Name vDebug
     * @param strMsg String
     * @Desc set Log output
     */
    void vDebug(String strMsg){
        Log.v("BW", strMsg + "\n");
    }

    /**
     * @Name eDebug
     * @param strMsg String
     * @Desc set Error Log output
     */
    void eDebug(String strMsg){
        Log.e("BW", strMsg + "\n");
    }

    BWdailyBarkPostDetailsActivity mActivity = this;
    FragmentManager fm = getSupportFragmentManager();
    Context mContext = this;
    int numOfLikers = 0;
    /**
     * Comments in display order, each reply placed after its parent. During paging a trailing null
     * entry stands for the loading row. The same list object is passed to the adapter, so edits
     * here show after a notify call.
     */
    private ArrayList<com.miritor.calvavex.DailyBarkModels.Datum> includedDataList;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Tag attached to every request queued in this class, so onDestroy can cancel them together.
     */
    private String TAG_VOLLEY = "petlog_lost";
    public boolean getAllList = false;
    /**
     * Copy of global.pos taken in onCreate and written back in onResume.
     */
    private int clickedFromPos = 0;
    private KeyboardWatcher keyboardWatcher;
    private boolean isKeyBoardVisible;
    /**
     * Total comment count reported by getPhoto, incremented after each successful post.
     * postCommentAPI compares it with includedDataList.size() to tell whether every comment is
     * already loaded.
     */
    private int clickCount= 0, receiverHitCount= 0, commentListFullSize = 0;

    public int getCommentListFullSize() {
        // A non-positive total means getPhoto has not filled it yet, so the loaded list size is
        // returned instead. For example, 0 with 12 loaded comments gives 12, while a total of 45
        // gives 45.
        if(this.commentListFullSize<= 0) {
            return this.includedDataList.size();
        }
        else {
            return this.commentListFullSize;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_dailybark_postdetails_activity);
        // Must be set before any request is queued, because the response handlers reach fields
        // through defaultHandler.
        instance = this;
        // Set so the first onResume after creation runs the initial load. onResume clears the flag
        // again.
        global.isPostCreated = true;
        // Seeded from global, but replaced just below by the likesCounter extra, which falls back
        // to 123 when the extra is absent.
        likesCount = global.likesCount;
        clickedFromPos = global.pos;
        keyboardWatcher = new KeyboardWatcher(this);
        keyboardWatcher.setListener(this);
        includedDataList = new ArrayList<>();

        /*
        ** GET ALL INTENT VALUES HERE
         */
        postId = getIntent().getStringExtra("postID");
        dogName = getIntent().getStringExtra("name");
        likesCount = getIntent().getIntExtra("likesCounter", 123);
        isLiked = getIntent().getBooleanExtra("isLiked", false);
        originalImage = getIntent().getStringExtra("originalImage");
        createdAt = getIntent().getStringExtra("timeStamp");
        thumbnail = getIntent().getStringExtra("thumbnail");
        commentMessage = getIntent().getStringExtra("commentMsg");
        commentCount = getIntent().getIntExtra("commentCount", 0);
        // Image height and ratio from the list screen are used until setHeader or getPhoto replace
        // them with the server values.
        mImagePhotoHeight = getIntent().getIntExtra("height", 0);
        mImageRatio = getIntent().getDoubleExtra("HeightRatio", 0.0);

        Log.e("PostDeatil PostID","======= "+ postId );
        Log.e("PostDeatil name","======= "+ dogName );
        Log.e("PostDeatil likesCounter","======= "+ likesCount );
        Log.e("PostDeatil isLiked","======= "+ isLiked );
        Log.e("PImage","======= "+ originalImage );

        global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);

        final LinearLayout layoutTitlebar = (LinearLayout)findViewById(R.id.title_bar);

        // The title bar height is 5/32 of global.wid in integer arithmetic. A width of 1080 gives
        // 5400 / 32 = 168 pixels.
        layoutTitlebar.getLayoutParams().height = global.wid * 5 / 32;  // 5:32

        rootView = findViewById(R.id.rootView);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        final ImageButton backButton = (ImageButton)findViewById(R.id.backButton);

        backButton.setOnTouchListener(new TouchOnHighlight(backButton));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the soft keyboard before finishing so it is not left open over the
                // previous screen.
                KeyboardUtils.forceCloseKeyboard(commentField);
                finish();
            }
        });

        btRecycle = (ImageButton) findViewById(R.id.btRecycle);
        btRecycle.setOnTouchListener(new TouchOnHighlight(btRecycle));
        btRecycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Asks for confirmation first. The network check and deletePhoto run only from
                    // the dialog's confirm action.
                    String  delString = getString(R.string.db_post_delete);
                    new MavAlertDialog(delString, new Runnable() {
                        @Override
                        public void run() {
                            if (global.isNetworkAvailable(BWdailyBarkPostDetailsActivity.this)) {
                                deletePhoto();
                            } else {
                                new MavAlertDialog(true, "", getResources().getString(R.string.network_not_available_message), new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }).show(getSupportFragmentManager(), "NoInternetConnection");
                            }
                        }
                    }).show(fm, "comment");

            }
        });

        listOfComment = (RecyclerView) findViewById(R.id.listOfComment);
        // Built with only the activity and never attached. The first setRecyclerAdapter call sees
        // that the RecyclerView has no adapter and replaces this one with an adapter bound to
        // includedDataList.
        mCommentsViewAdapter = new CommentsViewAdapter(mActivity);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(BWdailyBarkPostDetailsActivity.this);
        mLayoutManager.setStackFromEnd(false);
        // No adapter is set yet, so the child count is 0. This queues a scroll to position 0 with
        // a 10-pixel offset for the first layout.
        mLayoutManager.scrollToPositionWithOffset(listOfComment.getChildCount(), 10);

        listOfComment.setLayoutManager(mLayoutManager);
        // With no item animator, the frequent notify calls redraw rows in place instead of
        // animating inserts and changes.
        listOfComment.setItemAnimator(null);

        commentButton = (ImageView) findViewById(R.id.send);
        commentField = (EditText) findViewById(R.id.messageInput);


        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                commentMsg = commentField.getText().toString();
                // Swaps the visible dog name that reply put into the field for an @id mention.
                // With dog 42 named Rex, "Rex hi" becomes "@42 hi".
                if(replyDogId != 0l) {
                    commentMsg =  commentMsg.replace(repliedDogName, "@"+replyDogId);
                }
                KeyboardUtils.forceCloseKeyboard(commentField);
                Log.v("COMMENT","clicked");
                if (global.isNetworkAvailable(getApplicationContext())) {
                    // Makes sure a space follows a leading mention. With replyDogId 42 and text
                    // "@42hi", s = "42" matches the id, so the text becomes "@42 " + "hi" = "@42
                    // hi". Text not starting with that id is left as it is.
                    if(commentMsg.indexOf("@") == 0 && commentMsg.length() > replyDogId.toString().length()) {
                        String s = commentMsg.substring(1, replyDogId.toString().length()+1);
                        if(s.equals(replyDogId.toString())) {
                            commentMsg = "@"+s +" "+commentMsg.substring(replyDogId.toString().length()+1);
                        }

                    }

                    // An empty message sends nothing, but the reply state below is still reset.
                    if (!TextUtils.isEmpty(commentMsg)) {
                        postCommentAPI(replyId);
                    }
                } else {
                    new MavAlertDialog(true, "", getApplicationContext().getResources().getString(R.string.network_not_available_message), new Runnable() {
                        @Override
                        public void run() {

                        }
                    }).show(getSupportFragmentManager(), "NoInternetConnection");
                }
                // The mention state and input field are reset whatever the network check decided.
                // replyId stays set, so a pending reply can still place its result.
                replyDogId = 0l;
                repliedDogName = "";
                commentField.getText().clear();
            }
        });

        // Pull to refresh action
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads from page 1 with a full clear. Touches are blocked until the
                // load chain clears FLAG_NOT_TOUCHABLE, either on success after an 800 ms delay or
                // on error.
                listClickedPos = 0;
                if (global.isNetworkAvailable(BWdailyBarkPostDetailsActivity.this)) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    resetData(1, false, 30, false);
                } else {
                    // Offline, the spinner must be stopped here, since no request will ever finish
                    // to stop it.
                    if (mSwipeRefreshLayout != null) {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    new MavAlertDialog(true, "", getResources().getString(R.string.network_not_available_message), new Runnable() {
                        @Override
                        public void run() {

                        }
                    }).show(getSupportFragmentManager(), "NoInternetConnection");
                }
            }
        });

    }

    /**
     * Reply action
     * @param name Dog name
     * @param position Selected item position
     * @param replyId Comment Id
     * @param replyDogId Dog Id
     */
    public void reply(String name, int position, String replyId, Long replyDogId) {

        // Puts the dog's name into the field as a coloured span and moves the cursor after it. The
        // send button later finds that same name text and swaps it for the id.
        String htmlString = "<font color=\"#34A7DF\">"+name+"</font> ";
        commentField.setText(Html.fromHtml(htmlString));
        commentField.setSelection(commentField.getText().length());
        repliedDogName = name;
        commentField.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open, because requestFocus alone does not always show it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Stored before the keyboard finishes opening, so onKeyboardShown scrolls to this row.
        this.position = position;
        this.replyDogId = replyDogId;
        this.replyId = replyId;

        // If the keyboard is already up, onKeyboardShown will not fire again, so the scroll is
        // done here. For first 5, last 10 and position 7, scrollTo = 5 - (10 - 7) = 2, which is
        // positive, so the list smooth-scrolls to row 2. A result of 0 or less jumps straight to
        // position.
        if (isKeyBoardVisible) {
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) listOfComment.getLayoutManager();
            int lastPosition = mLayoutManager.findLastVisibleItemPosition();
            int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
            if (lastPosition > position) {
                int scrollTo = firstPosition - (lastPosition - position);
                if (scrollTo > 0) {
                    listOfComment.smoothScrollToPosition(scrollTo);
                } else {
                    listOfComment.scrollToPosition(position);
                }

            } else {
                listOfComment.smoothScrollToPosition(position);
            }
        }

    }

    /**
     * Post comment API
     * @param replyId Comment Id
     */
    private void postCommentAPI(final String replyId) {
        // Snapshot of the message, so getBody sends this text even if commentMsg changes before
        // Volley builds the request.
        final String commentText = commentMsg;
        Log.e("Selected Language","========="+global.userlanguage);
        // The include=photo parameter makes the response carry the new comment under data, which
        // the local-insert path parses as a Datum.
        String url = global.urlhost +"/"+global.userlanguage+"/api/v2/daily_bark_comments?include=photo";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Counts go up on any successful response, even if parsing below
                            // fails. global.commentCount mirrors the value for other screens.
                            defaultHandler().commentCount++;
                            global.commentCount = defaultHandler().commentCount;
                            Log.e("Daily Bark Posts Detail Response", response);
                            global.hideKeyboard(defaultHandler());
                            // Volley decodes a response with no declared charset as ISO-8859-1.
                            // Re-encoding it that way gives back the original bytes, which are
                            // then decoded as UTF-8 so non-Latin text comes out intact.
                            final byte[] bytes = response.getBytes("ISO-8859-1");
                            String ResponseStr = new String(bytes, "UTF-8");

                            // whole list already loaded: insert the new comment locally
                            if(commentListFullSize == includedDataList.size()) {
                                // Taken only when the loaded list matches the server total, so the
                                // comment can be inserted locally without a refetch. For example,
                                // a total of 12 with 12 loaded rows inserts here, while 45 with 30
                                // loaded goes to the reload branch.
                                getAllList = true;
                                Gson gson = new Gson();
                                JSONObject jsonObject = new JSONObject(ResponseStr);
                                Datum e = gson.fromJson(jsonObject.getJSONObject("data").toString(), Datum.class);
                                int pos = 0;
                                if(!replyId.isEmpty()) { // if normal comment, replyId will be empty
                                    for(int i=0; i<includedDataList.size(); i++) {
                                        if(includedDataList.get(i).getId().equals(replyId)) {

                                            // When the parent is not the last row, the loop looks
                                            // for the end of its reply run and inserts there,
                                            // keeping replies grouped under their parent.
                                            if(i != includedDataList.size()-1) {
                                                // insert after the last reply of this comment
                                                for(int j= i+1; j<includedDataList.size(); j++) {
                                                    // Walking the rows after the parent: a top-level row
                                                    // at j inserts before it, a reply followed by a
                                                    // top-level row inserts after that reply, and a
                                                    // reply in the last row appends. For [A, r1, r2, B]
                                                    // and a reply to A, r1 is followed by r2 and is
                                                    // skipped, then r2 is followed by B, so the new
                                                    // reply goes to index 3, giving [A, r1, r2, new, B].
                                                    if(includedDataList.get(j).getAttributes().getReply_to_id() != null && j==includedDataList.size()-1) {
                                                        includedDataList.add(e);
                                                        pos = includedDataList.size()-1;
                                                        break;
                                                    }

                                                    else if(includedDataList.get(j).getAttributes().getReply_to_id()==null) {
                                                        includedDataList.add(j , e);
                                                        pos = j;
                                                        break;
                                                    }
                                                    else if(includedDataList.get(j).getAttributes().getReply_to_id() != null) {
                                                        if(includedDataList.get(j+1).getAttributes().getReply_to_id() == null) {
                                                            includedDataList.add(j+1, e);
                                                            pos = j+1;
                                                            break;
                                                        }
                                                    }
                                                }
                                                // Ends the search once the parent's block has been
                                                // handled, so no later row with the same id is
                                                // checked.
                                                break;
                                            }
                                            else {
                                                // The parent is the last row, so the reply simply
                                                // goes at the end.
                                                includedDataList.add(e);
                                                pos = includedDataList.size()-1;
                                            }

                                        }
                                    }
                                    // Clears the field, not the parameter, so the next comment
                                    // from the send button goes out as top-level.
                                    BWdailyBarkPostDetailsActivity.this.replyId = "";
                                } else {
                                    includedDataList.add(e);
                                    pos = includedDataList.size()-1;
                                }


                                // Adapter positions here run one ahead of list indices, so the row
                                // is notified and scrolled to at pos + 1.
                                mCommentsViewAdapter.notifyItemInserted(pos+1);
                                listOfComment.scrollToPosition(pos+1);
                            }
                            else if (global.isNetworkAvailable(getApplicationContext())) {
                                // Not every comment is loaded, so the list is cleared and
                                // refetched in pages of 100 up to the one holding the new comment.
                                // Touches stay blocked until the last page arrives.
                                ProgressDialog.defaultHandler().showProgressDialog(mActivity);
                                isLastPage   = false;
                                getAllList = true;
                                mCommentsViewAdapter.clear();
                                // The page count covers the total plus the new comment. A total of
                                // 250 gives (251 / 100) + 1 = 3 pages, and a total of 99 gives
                                // (100 / 100) + 1 = 2.
                                int endPage = ((defaultHandler().getCommentListFullSize() + 1) / 100) + 1;
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                defaultHandler().getDailyBarkCommentListNewComment(1, 100, true, endPage);
                            }else {
                                new MavAlertDialog(true, "", getApplicationContext().getResources().getString(R.string.network_not_available_message), new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }).show(getSupportFragmentManager(), "NoInternetConnection");
                            }
                            // Runs on both paths. After a local insert the list and the total each
                            // grow by one, so they stay equal and the next post also inserts
                            // locally.
                            commentListFullSize++;
                        } catch (Exception e) {
                            Log.e("Daily Bark Exception", " Caught");
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        ProgressDialog.defaultHandler().hideProgressDialog();
                        // Only a 401 is acted on. Other failures are just logged and the progress
                        // dialog is hidden.
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 401) {
                                Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        defaultHandler().resetVariables();
                                    }
                                }, 1000);
                            }
                        }
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Builds a JSON:API-style document of the form
                // {"data":{"type":"daily_bark_comments","attributes":{...}}}. On a JSONException
                // the body is empty.
                JSONObject params = new JSONObject();
                String st = "";
                try {
                    JSONObject data = new JSONObject();
                    JSONObject attribute = new JSONObject();
                    data.put("type", "daily_bark_comments");
                    data.put("attributes", attribute);
                    attribute.put("daily_bark_post_id", defaultHandler().postId);
                    // reply_to_id is sent only for replies. Its presence is what makes the server
                    // store the comment as a reply.
                    if(!replyId.isEmpty()) {
                        attribute.put("reply_to_id", replyId);
                    }
                    attribute.put("dog_id", global.myDogId);
                    attribute.put("text", commentText);
                    params.put("data", data);
                    Log.e("Like Params", params.toString());
                    st = params.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Encodes with the platform default charset, which is UTF-8 on Android.
                return st.getBytes();
            }


            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this class authenticates with the same two headers taken from
                // global, so clearing global.myToken in resetVariables ends the session for them
                // all.
                Map<String, String> headers = new HashMap<>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type","application/vnd.api+json");
                headers.put("Accept","application/vnd.api+json");
                return headers;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }
        };
        Log.e("dog warden request", postRequest.getUrl());
        // Timeout and retry count come from global, so a slow POST may be sent more than once.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,global.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest, TAG_VOLLEY);
    }

    /**
     * Split the header related data from the main response
     *
     * @param headerObject parsed post detail response
     */
    private void setHeader(PostDetailModel headerObject) {

        // Takes image size, owner dog and comment count from the first entry of type "photos" in
        // data and ignores the rest. It then publishes the like state to global and shows the
        // delete button only to the post's owner.
        if (headerObject.getData() != null) {

            if(headerObject.getData() != null && headerObject.getData().size() > 0) {
                for(int i=0; i<headerObject.getData().size(); i++) {
                    if(headerObject.getData().get(i).getType().equals("photos")) {

                        if (headerObject.getData().get(i).getAttributes() != null) {
                            if (headerObject.getData().get(i).getAttributes().getOriginal() != null) {
                                originalImage = headerObject.getData().get(i).getAttributes().getOriginal();
                                double imageHeight = headerObject.getData().get(i).getAttributes().getOriginal_y();
                                double imageWidth = headerObject.getData().get(i).getAttributes().getOriginal_x();
                                // The ratio is height over width, and the display height scales it
                                // to the full screen width. An 800 by 600 original on a 1080-pixel
                                // screen gives 600 / 800 = 0.75 and a height of 810.
                                double ratio =  imageHeight/imageWidth;
                                mImagePhotoHeight = getHeight(this, ratio);
                                mImageRatio = ratio;
                            }

                            if (headerObject.getData().get(i).getAttributes() != null) {
                                if (headerObject.getData().get(i).getAttributes().getdog_id() != null) {
                                    dogId = headerObject.getData().get(i).getAttributes().getdog_id();
                                }
                                // The comment count is read from the photo entry and mirrored into
                                // global.commentCount.
                                commentCount = headerObject.getData().get(i).getAttributes().getdaily_bark_comments_count();
                                global.commentCount = commentCount;

                            }
                        }
                        break;
                    }

                }
            }

        }

        // Publishes the current like state into global so it can be read after this screen.
        global.likesCount = likesCount;
        if (isLiked) {
            global.actionDone = "liked";
        } else {
            global.actionDone = "unliked";

        }
        if(!TextUtils.isEmpty(dogId+"")) {
            // The delete button is shown only when the post's dog id, as text, equals
            // global.myDogId. It stays invisible but still takes space for everyone else.
            if ((dogId+"").equals(global.myDogId)) {
                btRecycle.setVisibility(View.VISIBLE);
            } else {
                btRecycle.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * @Name getHeight
     * @param context Context used to read the display metrics
     * @param ratio Image height to width ratio
     * @return Image height in pixels for the full screen width
     */
    public int getHeight(Context context, double ratio){
        try {
            // The result is truncated to int. Any exception, such as a missing display, gives 0.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

            return (int) (screenWidth * ratio);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Make post as liked
     */
    public void getPostlikes() {
        Log.e("Selected Language","========="+global.userlanguage);
        String url = global.urlhost +"/api/v2/daily_bark_likes";
        // The progress dialog is shown before queuing and hidden in both callbacks.
        ProgressDialog.defaultHandler().showProgressDialog(BWdailyBarkPostDetailsActivity.this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A count of -1 is treated as no likes yet, so the first like makes it
                            // 1. Any other value is incremented.
                            if (global.likesCount == -1) {
                                global.likesCount = 1;
                                likesCount = global.likesCount;
                            } else {
                                global.likesCount++;
                                likesCount = global.likesCount;
                            }
                            isLiked = true;
                            global.actionDone = "liked";
                            Log.e("DPosts Like Response", response);
                        } catch (Exception e) {
                            Log.e("Daily Bark Exception", " Caught");
                            e.printStackTrace();
                        }
                        ProgressDialog.defaultHandler().hideProgressDialog();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        ProgressDialog.defaultHandler().hideProgressDialog();
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 401) {
                                Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetVariables();

                                    }
                                }, 1000);
                            }
                        }

                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject params = new JSONObject();
                String st = "";
                try {
                    JSONObject data = new JSONObject();
                    JSONObject attribute = new JSONObject();
                    data.put("type", "daily_bark_likes");
                    data.put("attributes", attribute);
                    attribute.put("daily_bark_post_id", defaultHandler().postId);
                    attribute.put("dog_id", global.myDogId);

                    params.put("data", data);
                    Log.e("Like Params", params.toString());
                    st = params.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return st.getBytes();
            }
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type","application/vnd.api+json");
                headers.put("Accept","application/vnd.api+json");
                return headers;
            }


            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }
        };
        Log.e("Like request", postRequest.getUrl());
        postRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,global.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(BWdailyBarkPostDetailsActivity.this).addToRequestQueue(postRequest, TAG_VOLLEY);

    }

    /**
     * Make post as un-liked
     */
    public void getPostUnlike() {
        Log.e("Selected Language","========="+global.userlanguage);
        String url = global.urlhost +"/api/v2/daily_bark_posts/"+postId+"/unlike";
        ProgressDialog.defaultHandler().showProgressDialog(BWdailyBarkPostDetailsActivity.this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Unliking never takes the count below 0. Both 0 and -1 become 0.
                            if (global.likesCount == 0 || global.likesCount == -1) {
                                global.likesCount = 0;
                                likesCount = global.likesCount;
                            } else {
                                global.likesCount--;
                                likesCount = global.likesCount;
                            }
                            isLiked = false;
                            global.actionDone = "unliked";

                            Log.e("DUnlike Response", response);
                        } catch (Exception e) {
                            Log.e("Daily Bark Exception", " Caught");
                            e.printStackTrace();
                        }
                        ProgressDialog.defaultHandler().hideProgressDialog();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        ProgressDialog.defaultHandler().hideProgressDialog();
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 401) {
                                Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetVariables();

                                    }
                                }, 1000);
                            }
                        }
                    }
                }
        ){
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type","application/vnd.api+json");
                headers.put("Accept","application/vnd.api+json");
                return headers;
            }
        };
        Log.e("Unlike request", postRequest.getUrl());
        postRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,global.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(BWdailyBarkPostDetailsActivity.this).addToRequestQueue(postRequest, TAG_VOLLEY);
    }

    /**
     * Reset previous data
     * @param page Page Number
     * @param fromPagination Is From Pagination
     * @param pageSize Page Size
     * @param isCommentPosted Flag if comment posted
     */
    public void resetData(int page, boolean fromPagination, int pageSize, boolean isCommentPosted) {
        // Resets paging and completeness flags before loading. Only a non-pagination load clears
        // the adapter, so paging keeps the rows it has.
        currentPage = page;
        isLastPage = false;
        getAllList = false;
        if(!fromPagination) {
            mCommentsViewAdapter.clear();
        }
        // The spinner already shows progress during a pull to refresh, so the dialog is shown only
        // for other loads.
        if(mSwipeRefreshLayout != null) {
            if (!mSwipeRefreshLayout.isRefreshing()) {
                ProgressDialog.defaultHandler().showProgressDialog(this);
            }
        }
        getPhoto(fromPagination, pageSize, isCommentPosted);
    }

    /**
     * Add progress item
     */
    public void addProgressItem() {
        // A null entry is the loading row for the next page. removeProgressItem removes it when
        // the page arrives.
        includedDataList.add(null);
        listOfComment.post(new Runnable() {
            @Override
            public void run() {
                // The notify is deferred with post so it does not reach RecyclerView while it is
                // in a layout or scroll callback, where adapter changes are refused.
                mCommentsViewAdapter.notifyItemInserted(includedDataList.size() - 1);
            }
        });
    }

    /**
     * Remove progress item
     */
    public void removeProgressItem() {
        // Assumes the last entry is the placeholder added by addProgressItem. The index is
        // captured before removal so the deferred notify uses the right position.
        final int removedPos = includedDataList.size() - 1;
        includedDataList.remove(removedPos);
        listOfComment.post(new Runnable() {
            @Override
            public void run() {
                mCommentsViewAdapter.notifyItemRemoved(removedPos);
            }
        });
    }

    /**
     * get comment list for specific post
     * @param currentPage currentPage
     * @param pageSize Page Size
     * @param getCommentPosted Flag to show if comment is posted
     * @param endPage Last Page
     */
    public void getDailyBarkCommentListNewComment(final int currentPage, int pageSize, final boolean getCommentPosted, final int endPage) {
        Log.e("Selected Language","========="+global.userlanguage);
        // Same comment endpoint as getDailyBarkCommentList, asking for each mentioned dog's name
        // and a given page number and size.
        String url = String.format(global.urlhost +"/%s/api/v2/daily_bark_posts/%s/daily_bark_comments/?include=mentioned_dogs&fields[dogs]=name&page[number]=%s&page[size]=%s",
                global.userlanguage, postId, currentPage, pageSize);

        StringRequest commentsRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Daily Bark Response", response);
                            Gson gson = new Gson();
                            final byte[] bytes = response.getBytes("ISO-8859-1");
                            String ResponseStr = new String(bytes, "UTF-8");

                            // Page 1 is parsed as PostDetailModel, so it also refreshes the header
                            // and starts a new dogs map. Later pages are appended from
                            // NewsFeedModel.
                            if(currentPage == 1) {
                                postDetailModel =  gson.fromJson(ResponseStr, PostDetailModel.class);
                                if(postDetailModel.getData() != null)
                                {
                                    setHeader(postDetailModel);
                                }

                                if(postDetailModel.getData() != null) {
                                    for(int i=0; i<postDetailModel.getData().size(); i++) {
                                        if (postDetailModel.getData().get(i).getType().equals("daily_bark_comments")) {
                                            includedDataList.add(postDetailModel.getData().get(i));
                                        }
                                    }
                                }

                                if (postDetailModel.getIncluded() != null) {
                                    dogs = new HashMap<>(postDetailModel.getIncluded().size());
                                    for (int i=0; i< postDetailModel.getIncluded().size(); i++) {
                                        dogs.put(postDetailModel.getIncluded().get(i).getId(), postDetailModel.getIncluded().get(i).getAttributes().getName());
                                    }

                                }
                            } else {
                                newsFeedModel = gson.fromJson(ResponseStr, NewsFeedModel.class);
                                if (newsFeedModel.getData() != null) {
                                    includedDataList.addAll(newsFeedModel.getData());
                                }
                                // The cut-off stays at 30 even though this method is called with
                                // pages of 100, so a page of 30 to 99 items does not mark the end.
                                if(newsFeedModel.getData().size() < 30) {
                                    isLastPage = true;
                                }
                                if (postDetailModel.getIncluded() != null) {
                                    if (dogs != null) {
                                        dogs.putAll(dogs);

                                    }
                                    postDetailModel = gson.fromJson(ResponseStr, PostDetailModel.class);
                                    if (postDetailModel.getIncluded() != null) {
                                        for (int i=0; i< postDetailModel.getIncluded().size(); i++) {
                                            dogs.put(postDetailModel.getIncluded().get(i).getId(), postDetailModel.getIncluded().get(i).getAttributes().getName());
                                        }
                                    }
                                }

                            }
                            // Pages load one after another, each request queued from the previous
                            // response, until endPage. For endPage 3 that is pages 1, 2 and 3, and
                            // only the third builds the adapter and unblocks touches.
                            if(currentPage != endPage) {
                                int nextPage = currentPage + 1;
                                getDailyBarkCommentListNewComment(nextPage, pageSize, getCommentPosted, endPage);

                            } else {
                                setRecyclerAdapter(getCommentPosted);

                                // Touches are unblocked 800 ms after the progress dialog is
                                // hidden.
                                ProgressDialog.defaultHandler().hideProgressDialog();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    }
                                }, 800);
                            }
                            // Runs after every page, so rows appear as each page arrives.
                            mCommentsViewAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            Log.e("Daily Bark Exception", " Caught");
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        // Even on failure the adapter is built from what has loaded, and the touch
                        // block and progress indicators are removed so the screen stays usable.
                        setRecyclerAdapter(getCommentPosted);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if(mSwipeRefreshLayout != null) {
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            } else {
                                ProgressDialog.defaultHandler().hideProgressDialog();
                            }
                        } else {
                            ProgressDialog.defaultHandler().hideProgressDialog();
                        }
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 401) {
                                Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetVariables();

                                    }
                                }, 1000);
                            }
                        }

                    }
                }
        ) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type","application/vnd.api+json");
                headers.put("Accept","application/vnd.api+json");
                return headers;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }
        };
        Log.e("Comment List request", commentsRequest.getUrl());
        commentsRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,global.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(commentsRequest, TAG_VOLLEY);
    }
    /**
     * get comment list for specific post
     * @param isPagination Flag to check if it is from pagination
     * @param pageSize Pagesize
     * @param getCommentPosted Flag to show if comment is posted
     * @param fullSize Total comment count of the post
     */
    public void getDailyBarkCommentList(boolean isPagination, int pageSize,  final boolean getCommentPosted, final int fullSize) {
        Log.e("Selected Language","========="+global.userlanguage);
        String url;
        // Both branches build the same URL. Pages after the first also add the placeholder row
        // before the request goes out.
        if(currentPage != 1) {
            url = global.urlhost + "/" + global.userlanguage+"/api/v2/daily_bark_posts/"+postId+"/daily_bark_comments/?include=mentioned_dogs&fields[dogs]=name&page[number]="+currentPage+"&page[size]="+pageSize;
            addProgressItem();
        }
        else {
            url = String.format(global.urlhost +"/%s/api/v2/daily_bark_posts/%s/daily_bark_comments/?include=mentioned_dogs&fields[dogs]=name&page[number]=%s&page[size]=%s",
                    global.userlanguage, postId, currentPage, pageSize);
        }
        StringRequest commentsRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Daily Bark Response", response);
                            Gson gson = new Gson();
                            final byte[] bytes = response.getBytes("ISO-8859-1");
                            String ResponseStr = new String(bytes, "UTF-8");

                            if(currentPage == 1) {
                                postDetailModel =  gson.fromJson(ResponseStr, PostDetailModel.class);
                                if(postDetailModel.getData() != null)
                                {
                                    setHeader(postDetailModel);
                                }

                                if(postDetailModel.getData() != null) {
                                    for(int i=0; i<postDetailModel.getData().size(); i++) {
                                        if (postDetailModel.getData().get(i).getType().equals("daily_bark_comments")) {
                                            includedDataList.add(postDetailModel.getData().get(i));

                                        }
                                        // The first page keeps at most 30 comment entries,
                                        // counting the whole list, to match the page size used
                                        // elsewhere.
                                        if(includedDataList.size() == 30)
                                            break;
                                    }
                                    // A post with fewer than 30 comments fits on the first page,
                                    // so paging is marked finished at once.
                                    if(fullSize < 30) {
                                        isLastPage = true;
                                    }


                                }

                                if (postDetailModel.getIncluded() != null) {
                                    dogs = new HashMap<>(postDetailModel.getIncluded().size());
                                    for (int i=0; i< postDetailModel.getIncluded().size(); i++) {
                                        dogs.put(postDetailModel.getIncluded().get(i).getId(), postDetailModel.getIncluded().get(i).getAttributes().getName());
                                    }

                                }
                            } else {
                                newsFeedModel = gson.fromJson(ResponseStr, NewsFeedModel.class);
                                if (newsFeedModel.getData() != null) {
                                    // The placeholder is removed before the new page is appended,
                                    // so the page lands where the loading row was.
                                    removeProgressItem();
                                    includedDataList.addAll(newsFeedModel.getData());
                                }
                                if(newsFeedModel.getData().size() < 30) {
                                    isLastPage = true;
                                }
                                // Dog names from this page's included section are added to the map
                                // built on page 1. postDetailModel is replaced by this page's
                                // parse only to read them.
                                if (postDetailModel.getIncluded() != null) {

                                    if (dogs != null) {
                                        dogs.putAll(dogs);
                                    }
                                    postDetailModel = gson.fromJson(ResponseStr, PostDetailModel.class);
                                    if (postDetailModel.getIncluded() != null) {
                                        for (int i=0; i< postDetailModel.getIncluded().size(); i++) {
                                            dogs.put(postDetailModel.getIncluded().get(i).getId(), postDetailModel.getIncluded().get(i).getAttributes().getName());

                                        }

                                    }
                                }


                            }
                            if (isPagination) {
                                if (mCommentsViewAdapter != null) {
                                    if (includedDataList.size() > 0) {
                                        // During paging the adapter is refreshed only when the
                                        // list has grown since the last rebuild. For example,
                                        // after a page of 30 to a list of 30 the size is 60, so it
                                        // refreshes and lastSize becomes 60.
                                        if(lastSize != includedDataList.size()) {
                                            setRecyclerAdapter(getCommentPosted);
                                            lastSize = includedDataList.size();
                                        }
                                    }
                                }
                            }
                            // Called on every successful response, so the adapter is created on
                            // first use or notified afterwards.
                            setRecyclerAdapter(getCommentPosted);
                            mCommentsViewAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            Log.e("Daily Bark Exception", " Caught");
                            e.printStackTrace();
                        }
                        // Runs after the try block, so a parse failure still stops the spinner or
                        // dialog and unblocks touches.
                        if(mSwipeRefreshLayout != null) {
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            } else {
                                ProgressDialog.defaultHandler().hideProgressDialog();
                            }
                        } else {
                            ProgressDialog.defaultHandler().hideProgressDialog();
                        }
                        // The 800 ms delay keeps touches blocked briefly while the list settles
                        // after the data change.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }
                        }, 800);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        // Failure handling matches getDailyBarkCommentListNewComment: the adapter
                        // is built from what has loaded and the indicators are cleared.
                        setRecyclerAdapter(getCommentPosted);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if(mSwipeRefreshLayout != null) {
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            } else {
                                ProgressDialog.defaultHandler().hideProgressDialog();
                            }
                        } else {
                            ProgressDialog.defaultHandler().hideProgressDialog();
                        }
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 401) {
                                Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetVariables();

                                    }
                                }, 1000);
                            }
                        }

                    }
                }
        ) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type","application/vnd.api+json");
                headers.put("Accept","application/vnd.api+json");
                return headers;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }
        };
        Log.e("Comment List request", commentsRequest.getUrl());
        commentsRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,global.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(commentsRequest, TAG_VOLLEY);
    }

    /**
     * Set data in adapter
     * @param isCommentPosted Flag to show if comment is posted
     */
    public void setRecyclerAdapter(boolean isCommentPosted) {
        // With data, a posted comment only notifies and scrolls, and a first load creates the
        // adapter if none is attached. With an empty list, a new adapter is attached every time.
        if (includedDataList != null && includedDataList.size() > 0) {
            Log.e("includedDataList Size", "=============" + includedDataList.size() );
            Log.e("includedDataList thumb", "=============" + thumbnail);
            Log.e("includedDataList dog_id", "=============" + dogId);
            Log.e("AdapterLastVisible","====== "+listClickedPos);

            if(isCommentPosted) {
                mCommentsViewAdapter.notifyDataSetChanged();
                if(replyId.isEmpty()) {  // if comment is being posted
                    // The scroll goes to list size, one past the last index, which matches the
                    // adapter's offset of one and lands on the newest row.
                    listOfComment.scrollToPosition(includedDataList.size());

                } else {
                    listOfComment.scrollToPosition(getReplyPositionByComment());
                }
            }
            else {
                // getAdapter is null only until the first build. After that the same adapter is
                // notified, because it shares includedDataList.
                if (listOfComment.getAdapter() == null) {
                    mCommentsViewAdapter = new CommentsViewAdapter(BWdailyBarkPostDetailsActivity.this,includedDataList,
                            isLastPage, listOfComment, mImagePhotoWidth, mImagePhotoHeight,dogs);
                    listOfComment.setAdapter(mCommentsViewAdapter);

                } else {
                    mCommentsViewAdapter.notifyDataSetChanged();
                }
            }

        }else {
            // An empty list still gets an attached adapter, built with the current isLastPage and
            // dogs values.
            mCommentsViewAdapter = new CommentsViewAdapter(BWdailyBarkPostDetailsActivity.this,includedDataList,
                    isLastPage, listOfComment, mImagePhotoWidth, mImagePhotoHeight,dogs);
            listOfComment.setAdapter(mCommentsViewAdapter);

        }
    }

    /**
     * Get position of the comment for which reply is added
     * @return Position of comment for which reply added
     */
    private int getReplyPositionByComment() {
        // Returns one past the index of the last reply whose reply_to_id matches replyId, or 0 if
        // none match. For [A, r1, r2, B] with replies to A, the result is 2 + 1 = 3. replyId is
        // cleared as a side effect.
        int position = 0;
        for( int i=0;i<includedDataList.size(); i++ ) {
            if(includedDataList.get(i).getAttributes().getReply_to_id() != null)
                if (replyId.equals(includedDataList.get(i).getAttributes().getReply_to_id().toString())) {
                    position = i + 1;
                }
        }
        replyId = "";
        return position;
    }


    /**
     * Delete Photo API
     */
    private void deletePhoto() {
        // Uses the platform progress dialog, not the app's ProgressDialog helper. It is local so
        // each callback dismisses the dialog it opened.
        final android.app.ProgressDialog pDialog = new android.app.ProgressDialog(BWdailyBarkPostDetailsActivity.this);
        pDialog.setMessage(getResources().getString(R.string.deleting));

        pDialog.show();

        Log.e("Selected Language","========="+global.userlanguage);
        String url = global.urlhost +"/api/v2/daily_bark_posts/"+postId;
        StringRequest deleteRequest = new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try {

                            Log.e("DPosts Detail Response", response);
                            // Sets the flag that other screens can read to learn the post is gone.
                            // The activity then finishes, on this path only.
                            global.actionDone = "Deleted";

                        } catch (Exception e) {
                            Log.e("Daily Bark Exception", " Caught");
                            e.printStackTrace();
                        }

                        if(pDialog!= null)
                            if(pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        finish();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        if(pDialog!= null)
                            if(pDialog.isShowing())
                                pDialog.dismiss();

                            // With the network up and no 401, the Volley error text is shown.
                            // Otherwise the 401 check below runs.
                            if (global.isNetworkAvailable(BWdailyBarkPostDetailsActivity.this)
                                    && (error.networkResponse == null || error.networkResponse.statusCode != 401)) {
                                new MavAlertDialog(true, "", error.toString(), new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }).show(getSupportFragmentManager(), "NoInternetConnection");

                            } else {
                                if (error.networkResponse != null) {
                                    if (error.networkResponse.statusCode == 401) {
                                        Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                resetVariables();
                                            }
                                        }, 1000);
                                    }
                                }
                            }

                    }
                }
        ) {


            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type","application/vnd.api+json");
                headers.put("Accept","application/vnd.api+json");
                return headers;
            }
        };
        Log.e("Comment List request", deleteRequest.getUrl());
        deleteRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,global.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(deleteRequest, TAG_VOLLEY);
    }

    /**
     * get post details
     * @param isPagination Flag to check if it is from pagination
     * @param pageSize Pagesize
     * @param getCommentPosted Flag to show if comment is posted
     */
    private void getPhoto(boolean isPagination, int pageSize,  final boolean getCommentPosted) {

        Log.e("Selected Language","========="+global.userlanguage);
        // Fetches the post with its photo. The response feeds the header fields and the total
        // comment count, and then starts the comment load.
        String url = global.urlhost +  "/" + global.userlanguage+"/api/v2/daily_bark_posts/"+postId+"?include=photo";
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try {

                            final byte[] bytes = response.getBytes("ISO-8859-1");
                            String ResponseStr = new String(bytes, "UTF-8");
                            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

                            JSONObject jsonObject = new JSONObject(ResponseStr);
                            JSONObject data_attributes = jsonObject.getJSONObject("data").getJSONObject("attributes");

                            // Every header field is replaced from the server, so intent extras
                            // only matter until this response arrives.
                            likesCount = data_attributes.getInt("daily_bark_likes_count");
                            dogId = data_attributes.getLong("dog_id");
                            isLiked = data_attributes.getBoolean("liked");
                            createdAt = data_attributes.getString("created_at");

                            thumbnail = data_attributes.getString("dog_thumbnail");
                            dogName = data_attributes.getString("dog_name");

                            String postType = data_attributes.getString("post_type");
                          if (data_attributes.getString("text") != null) {
                                commentMessage = data_attributes.getString("text");
                            } else {
                                commentMessage = "";
                            }

                            JSONArray array = jsonObject.getJSONArray("included");
                            // Only non-text posts have a photo. Its size comes from the first
                            // element of included, parsed from strings to ints.
                            if (!postType.equals("text")){
                                JSONObject photo_attributes = array.getJSONObject(0).getJSONObject("attributes");
                                originalImage = photo_attributes.getString("original");
                                mImagePhotoHeight =  Integer.valueOf(photo_attributes.getString("original_y"));
                                mImagePhotoWidth =  Integer.valueOf(photo_attributes.getString("original_x"));
                            }
                            // Touches stay blocked from here until getDailyBarkCommentList
                            // finishes or fails.
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // Sets the total that postCommentAPI compares with the loaded list,
                            // before the comment load starts.
                            commentListFullSize = data_attributes.getInt("daily_bark_comments_count");
                            getDailyBarkCommentList(isPagination, pageSize, getCommentPosted, commentListFullSize);

                        } catch (Exception e) {
                            Log.e("Daily Bark Exception", " Caught");
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        // The post could not be loaded, so the touch block and progress indicators
                        // are cleared here, because no comment request will follow.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            ProgressDialog.defaultHandler().hideProgressDialog();
                        }


                        // Same split as in deletePhoto: online and not a 401 shows the Volley
                        // error text, and a 401 ends the session.
                        if (global.isNetworkAvailable(BWdailyBarkPostDetailsActivity.this)
                                && (error.networkResponse == null || error.networkResponse.statusCode != 401)) {
                            new MavAlertDialog(true, "", error.toString(), new Runnable() {
                                @Override
                                public void run() {

                                }
                            }).show(getSupportFragmentManager(), "NoInternetConnection");

                        } else {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.statusCode == 401) {
                                    Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetVariables();
                                        }
                                    }, 1000);
                                }
                            }
                        }

                    }
                }
        ) {


            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type","application/vnd.api+json");
                headers.put("Accept","application/vnd.api+json");
                return headers;
            }
        };
        Log.e("Comment List request", getRequest.getUrl());
        getRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,global.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(getRequest, TAG_VOLLEY);
    }

    @Override
    protected void onDestroy() {
        // The keyboard watcher is released before the activity is torn down.
        keyboardWatcher.destroy();

        super.onDestroy();
        // Cancels every request queued under TAG_VOLLEY, so callbacks that touch this activity's
        // views do not run after it is gone.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);

    }

    @Override
    public void onResume() {

        super.onResume();
        // Writes this screen's position, counts and like state back into global on every resume,
        // so readers of global see this post's latest values.
        global.pos = clickedFromPos;
        global.likesCount = likesCount;
        global.commentCount = commentCount;
        if (isLiked) {
            global.actionDone = "liked";
        } else {
            global.actionDone = "unliked";

        }
        // The flag set in onCreate makes the full load run once per creation. Later resumes skip
        // the load unless the flag is set again.
        if (global.isPostCreated) {
            global.isPostCreated = false;

            if (global.isNetworkAvailable(this)) {
                resetData(1, false, 30, false);
            } else {
                // Offline, the pending action is cleared instead of reporting liked or unliked.
                global.actionDone = "";

                new MavAlertDialog(true, "", getResources().getString(R.string.network_not_available_message), new Runnable() {
                    @Override
                    public void run() {

                    }
                }).show(getSupportFragmentManager(), "NoInternetConnection");

            }

        }
    }

    /**
     * Open login screen
     */
    private void startLoginActivity() {
        // Opens the account screen as the only task. FLAG_ACTIVITY_CLEAR_TASK needs API 11, hence
        // the version check.
        Intent intent = new Intent(this, BWbauwowAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Reached after resetVariables builds the auto-managed client. The Google sign-out runs
        // only once the client has connected.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {

                            // For Google logins the main menu is opened here, after sign-out.
                            // resetVariables opens it directly for every other login type.
                            if (global.loginType.equals("googleLogin")) {
                                global.loginType = "";
                                Intent intent = new Intent(getApplicationContext(), BWmainMenuActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            }

                        }
                    });
        }

    }

    public void resetVariables() {

        // Clears the stored password and the session fields in global, so later requests no longer
        // carry a valid token.
        SharedPreferences prefs = getSharedPreferences(global.PREFERENCE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("password","");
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

        ArrayHelper thePetSlogHelper = new ArrayHelper(this);
        thePetSlogHelper.clear();
        // Logs out of Facebook only when a Facebook access token exists.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        // Built once. enableAutoManage ties the connection to this activity's lifecycle, and its
        // connection triggers onConnected, which signs out.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        // Deletes the plain files in the app-private directory opened here. Subdirectories are
        // left in place.
        File directory = mContext.getDir("Parse", Context.MODE_PRIVATE);
        boolean exists = directory.exists();
        File files[] = directory.listFiles();
        if (exists && directory.length() > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        // Non-Google logins go straight to the main menu, with the task cleared so the back stack
        // does not return to signed-in screens.
        if (!global.loginType.equals("googleLogin")) {
            global.loginType = "";
            Intent intent = new Intent(getApplicationContext(), BWmainMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }

    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // Scrolls so the reply target stays visible above the keyboard, using the position stored
        // by reply or setPosition. For first 5, last 10 and position 7 the target is 2. A
        // non-positive result scrolls to position itself.
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) listOfComment.getLayoutManager();
        int lastPosition = mLayoutManager.findLastVisibleItemPosition();
        int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
        if(lastPosition > position) {
            int scrollTo =firstPosition- (lastPosition - position);
            if(scrollTo > 0) {
                listOfComment.smoothScrollToPosition(scrollTo);
            } else {
                listOfComment.smoothScrollToPosition(position);
            }
        }
        else {
            listOfComment.smoothScrollToPosition(position);
        }

        // Lets reply know the keyboard is already up, so it scrolls on its own instead of waiting
        // for this callback.
        isKeyBoardVisible = true;
    }

    @Override
    public void onKeyboardClosed() {
        isKeyBoardVisible = false;
    }

    /**
     * Set the position of the comment for which a reply is being added
     * @param position Position of the comment for which reply is being added
     */
    public void setPosition(int position) {
        // Sets the row that onKeyboardShown and reply scroll to, without touching the reply id or
        // the input field.
        this.position = position;
    }

}
