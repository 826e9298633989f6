/*
 * Shows the poster image for one lost-and-found report and lets the user share it as an image
 * through the system chooser. onCreate reads the "reportID" extra, sets up the title bar and
 * buttons, then calls getPoster, which fetches a JSON record with Volley and passes a non-empty
 * "poster_image" value to downloadPhoto. downloadPhoto loads the bitmap through the shared
 * ImageLoader, stores it in the bitmap field and only then enables the share button, whose click
 * handler depends on that field. The lifecycle callbacks stop and restart the shared GPS tracker
 * held in global, and onDestroy cancels requests tagged TAG_VOLLEY.
 */
package com.miritor.lostfound;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.R;
import com.miritor.utility.GPSTracker;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BWlostFoundSharePosterActivity extends FragmentActivity {
    FragmentManager fm = getSupportFragmentManager();
    Activity mActivity = this;
    Context mContext = this;

    /**
     * Built during field initialisation, before onCreate runs, using the activity itself as the
     * context.
     */
    ImageLoader mImageLoader
            = VolleySingleton.getInstance(mContext).getImageLoader();
    NetworkImageView posterImage;
    /**
     * Assigned only in downloadPhoto's success callback and null until then, which is why the
     * share button starts disabled.
     */
    Bitmap bitmap;
    Button btnShare;

    /**
     * Tag attached to the poster request so onDestroy can cancel it if it is still pending.
     */
    String TAG_VOLLEY = "shareposter";

    void vDebug(String m) {
    }

    void eDebug(String m) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_lostfound_shareposter_activity);
        // Screen width in pixels, kept in shared global state and used just below to size the
        // title bar.
        global.wid = this.getResources().getDisplayMetrics().widthPixels;
        String reportID = getIntent().getStringExtra("reportID");
        final ViewGroup layout = (ViewGroup) findViewById(android.R.id.content).getRootView();
        global.setAppFont(layout, global.FONT_MULI, true);

        LinearLayout title_bar_tools = (LinearLayout) findViewById(R.id.title_bar);
        // Set tool bar size here..........
        ViewGroup.LayoutParams tool_box_params = title_bar_tools.getLayoutParams();
        // Title bar height is 5/32 of the screen width. For example, a 1080 px wide screen gives
        // 1080*5/32 = 168 px, because integer division drops the .75.
        tool_box_params.height = global.wid * 5 / 32;

        final ImageButton UIBback = (ImageButton) findViewById(R.id.backButton);
        UIBback.setOnTouchListener(new TouchOnHighlight(UIBback));
        UIBback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View innerView) {
                finish();
            }
        });
        this.btnShare = (Button) findViewById(R.id.btnShare);
        // Stays disabled until downloadPhoto has a bitmap, because the click handler compresses
        // and stores that bitmap.
        this.btnShare.setEnabled(false);
        this.btnShare.setOnTouchListener(new TouchOnHighlight(btnShare));
        this.btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("image/*");
                // insertImage writes the bitmap into the device's MediaStore images under the
                // title "poster_<reportID>" and returns a content URI string, or null if the write
                // fails. EXTRA_STREAM needs that URI, since the share intent carries a reference
                // to the image rather than its pixels.
                String path = MediaStore.Images.Media.insertImage(
                                getContentResolver(),
                                bitmap,
                                "poster_" + reportID,
                                null
                        );
                // If the image could not be stored there is nothing to attach, so the tap does
                // nothing.
                if (path == null) {
                    return;
                }
                Uri uri = Uri.parse(path);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, getResources().getText(R.string.db_menu_share_title)));
            }
        });

        this.posterImage = (NetworkImageView) findViewById(R.id.posterImage);

        getPoster(reportID);
    }
    /**
     * Opens a chooser for a plain-text send that carries only a fixed subject.
     * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the receiving activity to be cleared if the task
     * is later reset from the launcher.
     */
    private void shareTextUrl() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");

        startActivity(Intent.createChooser(share, "Share text to..."));
    }

    /**
     * Adds the caller's id and token to the report's poster URL as a query string, shows the
     * progress bar and queues a GET. A JSON object with an "errors" key shows that message as a
     * toast and stops. Otherwise a non-empty poster_image starts downloadPhoto. A response that is
     * not a JSON object only hides the progress bar.
     */
    public void getPoster(String reportID) {
        String url = global.urlhost + "/calvavex/lost_found_reports/" + reportID + "/poster.json";
        Map<String, String> params = new HashMap<>();
        params.put("myId", global.myId);
        params.put("myToken", global.myToken);
        url = url + "?" + global.builderToString(params);
        Log.v("URL", url);
        final ProgressBar pbLoading = (ProgressBar)(((android.app.Activity) mContext).findViewById(R.id.pbLoading));
        pbLoading.setVisibility(View.VISIBLE);

        StringRequest postQuestionRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        try {
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject ) {
                                JSONObject jsonObj = (JSONObject) json;
                                if (jsonObj.has("errors")) {
                                    String errMsg = jsonObj.getString("errors");
                                    Toast.makeText(BWlostFoundSharePosterActivity.this.mContext, errMsg, Toast.LENGTH_LONG).show();
                                    pbLoading.setVisibility(View.INVISIBLE);
                                    return;
                                }
                                // getString throws JSONException when poster_image is absent. The
                                // catch below handles it, so the only visible effect is that the
                                // progress bar is hidden.
                                if (!jsonObj.getString("poster_image").isEmpty())
                                    downloadPhoto(jsonObj.getString("poster_image"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after a success and after a parse error. The "errors" branch
                        // hides the bar itself before returning.
                        pbLoading.setVisibility(View.INVISIBLE);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR","error => "+error.toString());
                        pbLoading.setVisibility(View.INVISIBLE);
                    }
                }
        );

        // Uses a 5000 ms timeout with zero retries, so a single slow attempt goes straight to
        // onErrorResponse after 5 seconds.
        postQuestionRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postQuestionRequest, TAG_VOLLEY);
    }

    /**
     * Loads the image at url, and once a bitmap arrives keeps it, shows it in posterImage and
     * enables sharing. On failure it only logs, so the share button stays disabled.
     */
    public void downloadPhoto(final String url) {
        mImageLoader.get(url, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("IMAGE", "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                // ImageLoader can call onResponse first with a null bitmap while the load is still
                // pending, then again with the image, so only a real bitmap is used.
                if (response.getBitmap() != null) {
                    bitmap = response.getBitmap();
                    // NetworkImageView asks the same loader for the same URL, so it can be served
                    // from the loader's cache instead of downloading again.
                    BWlostFoundSharePosterActivity.this.posterImage.setImageUrl(url, BWlostFoundSharePosterActivity.this.mImageLoader);
                    BWlostFoundSharePosterActivity.this.btnShare.setEnabled(true);
                }
            }
        });

    }
    /**
     * Cancels any poster request still queued so its callbacks don't touch this finished screen,
     * then stops location updates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        try {
            if(global.gps != null){
                global.gps.stopUsingGPS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops location updates on the shared tracker while this screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            if(global.gps != null){
                global.gps.stopUsingGPS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts location updates on the shared tracker, or creates the tracker if none exists yet.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if(global.gps != null){
                global.gps.getLocation();
            }else{
                global.gps = new GPSTracker(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
