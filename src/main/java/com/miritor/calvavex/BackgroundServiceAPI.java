/*
 * Sends one like or unlike request for a post through the shared Volley queue and reports the
 * result to the app by broadcast. A like is a POST with a JSON:API body naming the post and
 * global.myDogId, while an unlike is a POST to a URL that carries the post id. On success, the
 * handler reads the first entries of the calling screen's pending lists (listPosition, likedCount,
 * likeStatus), writes them into that screen's feed item and broadcasts statusCode 200. On error, a
 * like ends as not liked with one fewer like, an unlike ends as liked with one more, and the
 * server's status code is sent when there is one. With no network, nothing is queued and
 * statusCode 400 is broadcast at once.
 */
package com.miritor.calvavex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that sends one like or unlike request per start and reports the outcome by
 * broadcasting "com.calvavex.miritor.TRIGGER_API". The fields hold the state of the latest
 * start, so a later start overwrites them while an earlier request may still be in flight.
 */
public class BackgroundServiceAPI extends Service {
    /**
     * Tag given to every request this service adds to the shared Volley queue, for both likes and
     * unlikes.
     */
    private String TAG_VOLLEY = "Calvavex_API_tag";

    /**
     * Never read from the intent; only the response and error handlers set it, from the screen's
     * listPosition, so the offline broadcast sends whatever an earlier handler left, or 0 before
     * any handler has run.
     */
    private int currentPosition;
    /**
     * type picks the request ("Liked" means like, any other value means unlike), fromName picks
     * which screen's singleton the handlers read and update, and postId goes into the body or the
     * URL.
     */
    private String type, fromName, postId;
    /**
     * likesCount and isLiked start as the intent's values, but the handlers overwrite them from
     * the screen's lists when fromName matches a known screen.
     */
    private int likesCount;
    private boolean isLiked;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent queues nothing and sends no broadcast.
        if (intent != null) {
            // Each start overwrites these fields, so a request still in flight from an earlier
            // start sees the newer values when its handler runs.
            type = intent.getStringExtra("Type");
            postId = intent.getStringExtra("postId");
            likesCount = intent.getIntExtra("likesCount",0);
            isLiked = intent.getBooleanExtra("isLiked",false);
            fromName = intent.getStringExtra("fromName");
            // Connectivity is checked before any request is built, so the offline branch below is
            // the only path that broadcasts without a server reply.
            if (global.isNetworkAvailable(BackgroundServiceAPI.this)) {
            // Only an exact "Liked" sends a like; every other value, including null-safe
            // alternatives the caller may pass, goes to the unlike request.
            if (type.equals("Liked")) {
                getPostlikes();
            } else {
                getPostUnlike();
            }
            }
            else{
                // Shows the user an alert, then replies with statusCode 400 and the intent's own
                // likesCount and isLiked, unchanged.
                global.alertStatus(BackgroundServiceAPI.this, getResources().getString(R.string.network_not_available_message), "No Internet Connection");
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.calvavex.miritor.TRIGGER_API");
                broadcastIntent.putExtra("CurrentPosition",currentPosition);
                broadcastIntent.putExtra("Type",type);
                broadcastIntent.putExtra("postId",postId);
                broadcastIntent.putExtra("likesCount",likesCount);
                broadcastIntent.putExtra("isLiked",isLiked);
                broadcastIntent.putExtra("statusCode",400);
                sendBroadcast(broadcastIntent);
            }
        }
        // If the process is killed, the system does not restart the service to redeliver this
        // intent, so a queued request is simply lost.
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works through startService and replies by
        // broadcast.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The server response body is never parsed; only whether Volley calls the success or the error
     * listener decides what is written and broadcast.
     */
    public void getPostlikes(){
        Log.e("Selected Language","========="+global.userlanguage);
        String url = global.urlhost+ "/api/v2/daily_bark_likes";
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // With an empty fromName, or one matching no known screen, no screen is
                    // touched and the broadcast carries the intent's values with currentPosition
                    // as last set.
                    if(!TextUtils.isEmpty(fromName)) {
                        if (fromName.equals("PersonalFeed")) {
                            // Index 0 of each list is read, so the screen is expected to hold the
                            // pending change at the front. Example: listPosition.get(0) = 3 and
                            // likedCount.get(0) = 12 set item 3 to 12 likes and to that screen's
                            // likeStatus.get(0).
                            currentPosition = BWdailyBarkAccountActivity.defaultInstance().listPosition.get(0);
                            likesCount = BWdailyBarkAccountActivity.defaultInstance().likedCount.get(0);
                            isLiked = BWdailyBarkAccountActivity.defaultInstance().likeStatus.get(0);
                            BWdailyBarkAccountActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setdaily_bark_likes_count(likesCount);
                            BWdailyBarkAccountActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setLiked(isLiked);
                        } else if (fromName.equals("News")) {
                            currentPosition = BWdailyBarkNewsActivity.defaultInstance().listPosition.get(0);
                            likesCount = BWdailyBarkNewsActivity.defaultInstance().likedCount.get(0);
                            isLiked = BWdailyBarkNewsActivity.defaultInstance().likeStatus.get(0);
                            BWdailyBarkNewsActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setdaily_bark_likes_count(likesCount);
                            BWdailyBarkNewsActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setLiked(isLiked);
                        } else if (fromName.equals("HashTag")) {
                            currentPosition = BWdailyBarkHashtagActivity.defaultInstance().listPosition.get(0);
                            likesCount = BWdailyBarkHashtagActivity.defaultInstance().likedCount.get(0);
                            isLiked = BWdailyBarkHashtagActivity.defaultInstance().likeStatus.get(0);
                            BWdailyBarkHashtagActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setdaily_bark_likes_count(likesCount);
                            BWdailyBarkHashtagActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setLiked(isLiked);
                        }
                    }
                    // The broadcast is sent only after the screen's item has been updated, so a
                    // receiver that redraws from newsFeedModelList sees the new values.
                    Log.e("ServiceCurrentPosLike","========"+currentPosition);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.calvavex.miritor.TRIGGER_API");
                    broadcastIntent.putExtra("CurrentPosition",currentPosition);
                    broadcastIntent.putExtra("Type",type);
                    broadcastIntent.putExtra("postId",postId);
                    broadcastIntent.putExtra("likesCount",likesCount);
                    broadcastIntent.putExtra("isLiked",isLiked);
                    broadcastIntent.putExtra("statusCode",200);
                    sendBroadcast(broadcastIntent);
                }catch (Exception e){
                   Log.e("Daily Bark Exception"," Caught");
                   e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed like leaves the post not liked and lowers the screen's count by one.
                Log.d("ERROR","error => "+error.toString());
                try {
                    if (!TextUtils.isEmpty(fromName)) {
                        if (fromName.equals("PersonalFeed")) {
                            currentPosition = BWdailyBarkAccountActivity.defaultInstance().listPosition.get(0);
                            likesCount = BWdailyBarkAccountActivity.defaultInstance().likedCount.get(0);
                            isLiked = false;
                            // The count never goes below zero: likedCount.get(0) = 5 gives 4,
                            // while 0 stays 0.
                            if(likesCount!=0){
                                likesCount = likesCount - 1;
                            }
                            BWdailyBarkAccountActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setdaily_bark_likes_count(likesCount);
                            BWdailyBarkAccountActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setLiked(false);
                        } else if (fromName.equals("News")) {
                            // The count is read before the position here, unlike the other
                            // branches; the order does not change the result because both come
                            // from index 0.
                            likesCount = BWdailyBarkNewsActivity.defaultInstance().likedCount.get(0);
                            isLiked = false;
                            currentPosition = BWdailyBarkNewsActivity.defaultInstance().listPosition.get(0);
                            if(likesCount!=0) {
                                likesCount = likesCount - 1;
                            }
                            BWdailyBarkNewsActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setdaily_bark_likes_count(likesCount);
                            BWdailyBarkNewsActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setLiked(false);
                        } else if (fromName.equals("HashTag")) {
                            currentPosition = BWdailyBarkHashtagActivity.defaultInstance().listPosition.get(0);
                            likesCount = BWdailyBarkHashtagActivity.defaultInstance().likedCount.get(0);
                            isLiked = false;
                            if(likesCount!=0) {
                                likesCount = likesCount - 1;
                            }
                            BWdailyBarkHashtagActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setdaily_bark_likes_count(likesCount);
                            BWdailyBarkHashtagActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setLiked(false);
                        }
                    }
                    else{
                        // Without fromName, the intent's likesCount is lowered instead, with the
                        // same floor at zero.
                        if(likesCount!=0) {
                            likesCount = likesCount - 1;
                        }
                        isLiked = false;
                    }
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.calvavex.miritor.TRIGGER_API");
                    broadcastIntent.putExtra("CurrentPosition",currentPosition);
                    broadcastIntent.putExtra("Type",type);
                    broadcastIntent.putExtra("postId",postId);
                    broadcastIntent.putExtra("likesCount",likesCount);
                    broadcastIntent.putExtra("isLiked",isLiked);
                    // Errors such as a timeout or no connection carry no networkResponse, so the
                    // broadcast can arrive with no statusCode extra at all.
                    if(error.networkResponse!=null){
                        broadcastIntent.putExtra("statusCode",error.networkResponse.statusCode);
                    }
                    sendBroadcast(broadcastIntent);
                }catch (Exception e){

                    // If reading the screen's lists throws, no broadcast is sent for this failure.
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = "";
                try {
                    final JSONObject jsonBody = new JSONObject();
                    JSONObject dataObj = new JSONObject();
                    JSONObject attributeObj = new JSONObject();
                    dataObj.put("type", "daily_bark_likes");
                    dataObj.put("attributes", attributeObj);
                    attributeObj.put("daily_bark_post_id", postId);
                    attributeObj.put("dog_id", global.myDogId);
                    jsonBody.put("data", dataObj);
                    Log.e("Like Params", jsonBody.toString());
                    requestBody = jsonBody.toString();
                } catch (JSONException e) {
                    // If building the JSON fails, requestBody stays empty and the POST goes out
                    // with a zero-length body.
                    e.printStackTrace();
                }
                // No charset is passed, so the platform default charset encodes the string.
                return requestBody.getBytes();
            }

            @Override
            public String getBodyContentType() {
                // Both this and the Content-Type header below name a media type for the body; the
                // two values differ.
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The user's login and token from global authenticate the call; only the header
                // names are logged, not their values.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type", "application/vnd.api+json");
                headers.put("Accept", "application/vnd.api+json");
                Log.e("API Headers", headers.keySet().toString());
                return headers;
            }
        };
        Log.e("Like request",stringRequest.getUrl());
        // Timeout and retry count come from global, with Volley's default backoff multiplier
        // between attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to volley request queue
        VolleySingleton.getInstance(BackgroundServiceAPI.this).addToRequestQueue(stringRequest,TAG_VOLLEY);
    }

    /**
     * The post id goes into the URL path, and getBody is not overridden, so Volley sends its
     * default body for a POST.
     */
    public void getPostUnlike(){
        Log.e("Selected Language","========="+global.userlanguage);
        String url = global.urlhost+ "/api/v2/daily_bark_posts/" + postId + "/unlike";
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Same rules as the like success path: index 0 of the chosen screen's lists
                    // decides the position, count and liked flag written back and broadcast.
                    if(!TextUtils.isEmpty(fromName))
                    {
                        if(fromName.equals("PersonalFeed")) {
                            currentPosition = BWdailyBarkAccountActivity.defaultInstance().listPosition.get(0);
                            likesCount = BWdailyBarkAccountActivity.defaultInstance().likedCount.get(0);
                            isLiked = BWdailyBarkAccountActivity.defaultInstance().likeStatus.get(0);
                            BWdailyBarkAccountActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setdaily_bark_likes_count(likesCount);
                            BWdailyBarkAccountActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setLiked(isLiked);
                        }
                        else if(fromName.equals("News")){
                            currentPosition = BWdailyBarkNewsActivity.defaultInstance().listPosition.get(0);
                            likesCount = BWdailyBarkNewsActivity.defaultInstance().likedCount.get(0);
                            isLiked = BWdailyBarkNewsActivity.defaultInstance().likeStatus.get(0);
                            BWdailyBarkNewsActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setdaily_bark_likes_count(likesCount);
                            BWdailyBarkNewsActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setLiked(isLiked);

                        }
                        else if(fromName.equals("HashTag")){
                            currentPosition = BWdailyBarkHashtagActivity.defaultInstance().listPosition.get(0);
                            likesCount = BWdailyBarkHashtagActivity.defaultInstance().likedCount.get(0);
                            isLiked = BWdailyBarkHashtagActivity.defaultInstance().likeStatus.get(0);
                            BWdailyBarkHashtagActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setdaily_bark_likes_count(likesCount);
                            BWdailyBarkHashtagActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setLiked(isLiked);

                        }
                    }
                    Log.e("ServiceCurrentPosUnLike","========"+currentPosition);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.calvavex.miritor.TRIGGER_API");
                    broadcastIntent.putExtra("CurrentPosition",currentPosition);
                    broadcastIntent.putExtra("Type",type);
                    broadcastIntent.putExtra("postId",postId);
                    broadcastIntent.putExtra("likesCount",likesCount);
                    broadcastIntent.putExtra("isLiked",isLiked);
                    broadcastIntent.putExtra("statusCode",200);
                    sendBroadcast(broadcastIntent);
                }catch (Exception e){
                    Log.e("Daily Bark Exception"," Caught");
                   e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed unlike leaves the post liked and raises the screen's count by one.
                Log.d("ERROR","error => "+error.toString());
                try {
                    if (!TextUtils.isEmpty(fromName)) {
                        if (fromName.equals("PersonalFeed")) {
                            currentPosition = BWdailyBarkAccountActivity.defaultInstance().listPosition.get(0);
                            // Example: likedCount.get(0) = 7 writes 8 to the item and sets it
                            // liked; unlike the like error path, there is no upper bound.
                            likesCount = BWdailyBarkAccountActivity.defaultInstance().likedCount.get(0) + 1;
                            isLiked = true;
                            BWdailyBarkAccountActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setdaily_bark_likes_count(likesCount);
                            BWdailyBarkAccountActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setLiked(true);
                        } else if (fromName.equals("News")) {
                            currentPosition = BWdailyBarkNewsActivity.defaultInstance().listPosition.get(0);
                            likesCount = BWdailyBarkNewsActivity.defaultInstance().likedCount.get(0) + 1;
                            isLiked = true;
                            BWdailyBarkNewsActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setdaily_bark_likes_count(likesCount);
                            BWdailyBarkNewsActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setLiked(true);
                        } else if (fromName.equals("HashTag")) {
                            currentPosition = BWdailyBarkHashtagActivity.defaultInstance().listPosition.get(0);
                            likesCount = BWdailyBarkHashtagActivity.defaultInstance().likedCount.get(0) + 1;
                            isLiked = true;
                            BWdailyBarkHashtagActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setdaily_bark_likes_count(likesCount);
                            BWdailyBarkHashtagActivity.defaultInstance().newsFeedModelList.get(currentPosition).getAttributes().setLiked(true);
                        }
                    } else {
                        // Without fromName, the intent's likesCount is raised by one instead.
                        likesCount = likesCount + 1;
                        isLiked = true;
                    }
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.calvavex.miritor.TRIGGER_API");
                    broadcastIntent.putExtra("CurrentPosition", currentPosition);
                    broadcastIntent.putExtra("Type", type);
                    broadcastIntent.putExtra("postId", postId);
                    broadcastIntent.putExtra("likesCount", likesCount);
                    broadcastIntent.putExtra("isLiked", isLiked);
                    // As with likes, no statusCode extra is added when the error has no network
                    // response.
                    if (error.networkResponse != null) {
                        broadcastIntent.putExtra("statusCode",error.networkResponse.statusCode);
                    }
                    sendBroadcast(broadcastIntent);
                }catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }) {

            // Same authentication and JSON:API headers as the like request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);
                headers.put("Content-Type", "application/vnd.api+json");
                headers.put("Accept", "application/vnd.api+json");
                Log.e("API Headers", headers.keySet().toString());
                return headers;
            }
        };
        Log.e("Unlike request",stringRequest.getUrl());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to volley request queue
        VolleySingleton.getInstance(BackgroundServiceAPI.this).addToRequestQueue(stringRequest,TAG_VOLLEY);
    }
}
