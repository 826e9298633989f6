/*
 * Loads Daily Bark posts page by page from the v2 API into newsFeedModelList and
 * includeFeedModelList and shows them through a NewsViewAdapter in a RecyclerView. onCreate sets
 * global.isPostCreated so the first onResume does a full reload of page 1; later resumes instead
 * apply a like, comment count or deletion left in the global hand-off fields, then clear them.
 * Pull-to-refresh also reloads page 1, while a paginated call to resetData appends the next page
 * and notifies only the inserted rows. A 401 reply logs the user out locally, signs out of
 * Facebook and Google, and returns to the main menu; sharing asks for storage permission first and
 * downloads the watermark image on a background thread.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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
import androidx.core.app.ActivityCompat;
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
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Daily Bark news feed: every post the server lets this dog see, newest first, a page of 30 at
 * a time. NewsViewAdapter ("News") reads and writes the public members through defaultInstance(),
 * as it does for the account and hashtag screens.
 */
public class BWdailyBarkNewsActivity extends BWbaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onCreate and never cleared in this class, so defaultInstance returns the most
     * recently created screen, or null before the first one.
     */
    public static BWdailyBarkNewsActivity instance;

    public static BWdailyBarkNewsActivity defaultInstance() {
        return instance;
    }

    /**
     * Request code that onRequestPermissionsResult matches to resume a share that was waiting for
     * permission.
     */
    private static final int REQUEST_PHOTO_LIBRARY = 111;
    /**
     * Page size sent to the server; a response with fewer than 30 posts marks the last page.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Tag put on every Volley request here, so onDestroy can cancel them all together.
     */
    private String TAG_VOLLEY = "Calvavex_News";

    Context mContext = this;
    /**
     * newsFeedModelList holds the posts in display order; includeFeedModelList collects the
     * included photo records from the same responses. A full reload clears both together, and each
     * page appends to both.
     */
    public ArrayList<Datum> newsFeedModelList, includeFeedModelList;
    public RecyclerView listOfRequest;
    public TextView tvEmptyMsg;
    /**
     * One-based page number written into the request URL; resetData sets it before each load.
     */
    public int currentPage = 1;
    /**
     * Row to scroll back to after a full reload, and the row shared once permission is granted; a
     * refresh and a new post reset it to 0.
     */
    public int listClickedPos = 0;
    public boolean isLastPage = false;
    /**
     * Watermark image address read by btnShareClick; while it is null, photo posts are shared as
     * text only.
     */
    public String watermarkImage;
    /**
     * Emptied on every full reload along with the two lists.
     */
    public Map<String, String> map = new HashMap<>();
    public List<Integer> listPosition = new ArrayList<>();
    public List<Integer> likedCount = new ArrayList<>();
    public List<Boolean> likeStatus = new ArrayList<>();
    public List<Intent> intentlist = new ArrayList<>();

    private NewsViewAdapter mNewsViewAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GoogleApiClient mGoogleApiClient;

    @Override
    public int getLayoutResId() {
        return R.layout.bw_dailybark_news_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);
        // The first onResume takes the full-reload branch and loads page 1.
        global.isPostCreated = true;
        newsFeedModelList = new ArrayList<>();
        includeFeedModelList = new ArrayList<>();

        LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar);
        // Title bar height is five thirty-seconds of global.wid, in integer division; a width of
        // 1080 gives 168.
        titleBar.getLayoutParams().height = global.wid * 5 / 32;
        tvEmptyMsg = (TextView) findViewById(R.id.tv_empty_list_msg);
        listOfRequest = (RecyclerView) findViewById(R.id.listOfRequest);
        listOfRequest.setLayoutManager(new LinearLayoutManager(this));
        // A first adapter exists before any response arrives, since the success callback calls
        // setLastPage on it; setRecyclerAdapter replaces it after a full load.
        mNewsViewAdapter = new NewsViewAdapter(this);

        ImageButton btHashtag = (ImageButton) findViewById(R.id.btHashtag);
        btHashtag.setOnTouchListener(new TouchOnHighlight(btHashtag));
        btHashtag.setOnClickListener(v -> startActivity(new Intent(mContext, BWdailyBarkHashtagActivity.class)));
        ImageButton btSearch = (ImageButton) findViewById(R.id.btSearch);
        btSearch.setOnTouchListener(new TouchOnHighlight(btSearch));
        btSearch.setOnClickListener(v -> startActivity(new Intent(mContext, BWdailyBarkUserActivity.class)));

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh rebuilds the list from the top, so the remembered row goes back to 0.
            listClickedPos = 0;
            if (global.isNetworkAvailable(mContext)) {
                // Touches are blocked while the list reloads; the request callbacks clear the flag.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Hides the list while reloading; resetData skips the progress dialog here because
                // the swipe spinner is already showing.
                showList(false, "");
                resetData(1, false);
            } else {
                showList(false, getString(R.string.network_not_available_message));
                // Without a network no request is sent, so the spinner is stopped here since no
                // callback will stop it.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /** Hides or shows the list; a non-empty message is shown in its place. */
    private void showList(boolean visible, String message) {
        listOfRequest.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvEmptyMsg.setText(message);
        tvEmptyMsg.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * A full reload (isPagination false) empties the lists and the map first; a paginated load
     * appends page currentPage to them.
     */
    public void resetData(int currentPage, boolean isPagination) {
        // Cleared before each load; the response sets it again if fewer than PAGE_SIZE posts
        // arrive.
        isLastPage = false;
        this.currentPage = currentPage;
        if (!isPagination) {
            newsFeedModelList.clear();
            includeFeedModelList.clear();
            map.clear();
            // Only one indicator runs at a time: the swipe spinner during a pull, the progress
            // dialog otherwise.
            if (!mSwipeRefreshLayout.isRefreshing()) {
                ProgressDialog.defaultHandler().showProgressDialog(this);
            }
        }
        getDailyBarkPostsList(isPagination);
    }

    /**
     * Hides the same indicator resetData chose: the swipe spinner if it is refreshing, else the
     * progress dialog.
     */
    private void stopProgress() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            ProgressDialog.defaultHandler().hideProgressDialog();
        }
    }

    public void getDailyBarkPostsList(final boolean isPagination) {
        // The page number and size go into the query; page 2 asks for the second block of 30, and
        // include=photo adds the photo records to the included list.
        String url = global.urlhost + "/" + global.userlanguage + "/api/v2/daily_bark_posts/" +
                "?&include=photo&fields[photos]=original,original_x,original_y,watermark" +
                "&page[number]=" + currentPage + "&page[size]=" + PAGE_SIZE;
        StringRequest sr = new StringRequest(Request.Method.GET, url, response -> {
            try {
                // re-decode the response text as UTF-8
                String value = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                NewsFeedModel newsFeedModel = new Gson().fromJson(value, NewsFeedModel.class);
                // Index of the first new row, so only the appended range is notified; with 30
                // posts shown and 12 arriving, rows 30 to 41 are reported as inserted.
                int insertStart = newsFeedModelList.size();
                newsFeedModelList.addAll(newsFeedModel.getData());
                if (newsFeedModel.getIncluded() != null) {
                    includeFeedModelList.addAll(newsFeedModel.getIncluded());
                }
                // A short page ends paging; a page of exactly 30 leaves isLastPage false, so one
                // more request is made, and its shorter page ends it.
                if (newsFeedModel.getData().size() < PAGE_SIZE) {
                    isLastPage = true;
                    mNewsViewAdapter.setLastPage(true);
                }
                if (isPagination) {
                    mNewsViewAdapter.notifyItemRangeInserted(insertStart, newsFeedModelList.size() - insertStart);
                    // On the last page the adapter drops its footer row.
                    if (isLastPage) {
                        // The footer sat after the old rows plus the new ones, which is the new
                        // size; with 42 posts it is removed at index 42.
                        mNewsViewAdapter.notifyItemRemoved(newsFeedModelList.size());
                    }
                } else {
                    // A full reload rebuilds the adapter instead of notifying, because the lists
                    // were emptied before the request.
                    setRecyclerAdapter();
                }
            } catch (Exception e) {
                Log.e("Daily Bark Exception", " Caught");
                e.printStackTrace();
                // A parse failure on a paged load keeps the rows already shown; only a full reload
                // swaps the list for the no-results message.
                if (!isPagination) {
                    showList(false, getString(R.string.no_results_msg));
                }
            }
            // Runs after success and after a parse failure alike, so the indicator always stops.
            stopProgress();
            // Touches blocked during a refresh are restored 800 ms after the response rather than
            // at once.
            new Handler().postDelayed(() -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE), 800);
        }, error -> {
            Log.d("ERROR", "error => " + error.toString());
            // On a network error touches return at once and the list is hidden, on paged loads as
            // well as full ones.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            showList(false, getString(R.string.no_results_msg));
            stopProgress();
            // A 401 shows the session-expired message and logs the user out one second later.
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                Toast.makeText(getApplicationContext(), "Session expired! Please login again.", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(this::resetVariables, 1000);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type", "application/vnd.api+json");
                headers.put("Accept", "application/vnd.api+json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Timeout and retry count come from global, with Volley's default backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, TAG_VOLLEY);
    }

    /** Builds a new adapter over the accumulated list, or shows the no-results message. */
    private void setRecyclerAdapter() {
        // The adapter gets the accumulated list itself, so later appends, edits and removals only
        // need notify calls.
        mNewsViewAdapter = new NewsViewAdapter(this, newsFeedModelList, false, isLastPage, "News");
        listOfRequest.setAdapter(mNewsViewAdapter);
        if (newsFeedModelList.size() > 0) {
            ((LinearLayoutManager) listOfRequest.getLayoutManager()).scrollToPositionWithOffset(listClickedPos, 0);
            showList(true, "");
        } else {
            showList(false, getString(R.string.no_results_msg));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tapping the Daily Bark tab while here scrolls back to the newest post.
        NewBottomBarFragment bottombar = (NewBottomBarFragment) getSupportFragmentManager().findFragmentById(R.id.bottombar_fragment);
        if (bottombar != null) {
            bottombar.setButtonSelected(NewBottomBarFragment.BUTTON_DAILY_BARK);
            bottombar.overrideButtonClick(NewBottomBarFragment.BUTTON_DAILY_BARK, v -> listOfRequest.scrollToPosition(0));
        }
        // Set by onCreate; when it is set, any pending action from the details screen is discarded
        // and page 1 is loaded again.
        if (global.isPostCreated) {
            global.isPostCreated = false;
            clearPendingAction();
            listClickedPos = 0;
            if (global.isNetworkAvailable(this)) {
                showList(true, "");
                resetData(1, false);
            } else {
                showList(false, getString(R.string.network_not_available_message));
            }
        } else if (!TextUtils.isEmpty(global.actionDone)) {
            // Applies the like, comment or delete done on the post details screen to row global.pos.
            int pos = global.pos;
            // A pos of -1 or one beyond the list is ignored, but the pending action is still
            // cleared below.
            if (pos >= 0 && pos < newsFeedModelList.size()) {
                Attributes attributes = newsFeedModelList.get(pos).getAttributes();
                // A value of -1 in commentCount or likesCount means that value did not change;
                // clearPendingAction resets both to -1.
                if (global.commentCount != -1) {
                    attributes.setdaily_bark_comments_count(global.commentCount);
                }
                if (global.likesCount != -1) {
                    // The post counts as liked only when actionDone is "liked"; any other action
                    // that comes with a like count marks it unliked.
                    attributes.setLiked(global.actionDone.equals("liked"));
                    attributes.setdaily_bark_likes_count(global.likesCount);
                }
                if (global.actionDone.equals("Deleted")) {
                    newsFeedModelList.remove(pos);
                    // Removing the only post rebuilds the adapter so the no-results message shows;
                    // otherwise only that row is removed.
                    if (newsFeedModelList.size() == 0) {
                        setRecyclerAdapter();
                    } else {
                        mNewsViewAdapter.notifyItemRemoved(pos);
                    }
                } else {
                    mNewsViewAdapter.notifyItemChanged(pos);
                }
            }
            clearPendingAction();
        }
    }

    /**
     * Resets every hand-off field: both counts and pos to -1, actionDone to "".
     */
    private void clearPendingAction() {
        global.likesCount = -1;
        global.commentCount = -1;
        global.actionDone = "";
        global.pos = -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged here so no callback runs against a destroyed screen.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }

    /** True when sharing may go ahead now; otherwise asks for the permission and resumes later. */
    private boolean permissionStorage() {
        // Runtime permission checks apply from Android M onward; on older versions the manifest
        // grant is enough and sharing goes ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PHOTO_LIBRARY);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for the share request resumes it, sharing the row at listClickedPos; a
        // denial does nothing.
        if (requestCode == REQUEST_PHOTO_LIBRARY && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (global.isNetworkAvailable(mContext)) {
                btnShareClick(listClickedPos);
            } else {
                new MavAlertDialog(true, "", getString(R.string.network_not_available_message), () -> {
                }).show(getSupportFragmentManager(), "NoInternetConnection");
            }
        }
    }

    /**
     * Shares the post at position: text posts (or posts without a watermark image) as text, photo
     * posts with the downloaded watermark image attached.
     */
    public void btnShareClick(int position) {
        // Stops if permission is still pending or position is outside the list; after a grant,
        // onRequestPermissionsResult calls back in.
        if (!permissionStorage() || position < 0 || position >= newsFeedModelList.size()) return;
        final Attributes attributes = newsFeedModelList.get(position).getAttributes();
        final String postType = attributes.getpost_type();
        final String imageUrl = watermarkImage;
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // Caption is the dog name, a colon, the post text and two hashtags.
        String caption = attributes.getdog_name() + ": " + attributes.getText() + " #DogsOfCalvavex #TheDailyBark";
        // Text posts, and any post while no watermark image is known, are shared as plain text
        // right away.
        if ("text".equals(postType) || imageUrl == null) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, caption);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.db_menu_share_title)));
            return;
        }
        // photo_and_text posts keep the full caption; other photo posts send only the dog name and
        // hashtags with the image.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "photo_and_text".equals(postType) ? caption : attributes.getdog_name() + " #DogsOfCalvavex #TheDailyBark");
        sendIntent.setType("image/jpeg");
        final android.app.ProgressDialog pDialog = new android.app.ProgressDialog(this);
        pDialog.setMessage(getResources().getText(R.string.db_menu_share_title));
        pDialog.setCancelable(false);
        pDialog.show();
        // The download runs off the main thread because Android forbids network access there; the
        // non-cancelable dialog holds the screen meanwhile.
        new Thread(() -> {
            Uri uri = null;
            try (InputStream in = new URL(imageUrl).openConnection().getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // The image goes to the media store so it can be attached to the share.
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "calvavex_dailybark_" + attributes.getdog_id(), null);
                // insertImage returns null when saving fails, which leaves uri null.
                if (path != null) uri = Uri.parse(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Uri imageUri = uri;
            // Back on the UI thread the share starts either way: with the image attached, or as
            // plain text if the download or save failed.
            runOnUiThread(() -> {
                pDialog.dismiss();
                if (imageUri != null) {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                } else {
                    sendIntent.setType("text/plain");
                }
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.db_menu_share_title)));
            });
        }).start();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Signs out of Google once the client built in resetVariables connects; for a Google login
        // the main menu opens only after that sign-out completes.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(status -> {
                if (global.loginType.equals("googleLogin")) {
                    global.loginType = "";
                    openMainMenu();
                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}

    private void openMainMenu() {
        Intent in = new Intent(getApplicationContext(), BWmainMenuActivity.class);
        // Clearing the task means Back cannot return to screens of the logged-out session.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
    }

    /** Logs the user out locally (as the other Daily Bark screens do) and returns to the main menu. */
    public void resetVariables() {
        // Only the saved password is cleared from preferences; commit writes it before the method
        // goes on.
        SharedPreferences.Editor editor = getSharedPreferences(global.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("password", "");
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
        // Facebook logout runs only when a Facebook access token is present.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        // An auto-managed client connects with this activity, and its onConnected callback
        // performs the Google sign-out.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Deletes plain files in the app's private Parse directory; subdirectories are left, and a
        // null from listFiles skips the loop.
        File[] files = getDir("Parse", Context.MODE_PRIVATE).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) file.delete();
            }
        }
        // A Google login waits for onConnected to open the main menu; every other login type opens
        // it here at once.
        if (!global.loginType.equals("googleLogin")) {
            global.loginType = "";
            openMainMenu();
        }
    }
}
