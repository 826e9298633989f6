/*
 * Lets the user pick up to ten friends' dogs from a grid and send them the message passed in the
 * launching intent. onCreate reads the "message" extra, sizes views from global.wid, wires grid
 * taps and the Cancel and Send buttons, then starts getFriends. The dogs list is shared state:
 * getFriends appends to it, the grid listener toggles each dog's selected flag, and Send collects
 * selected, enabled ids for send. After a successful send, resetSelectedCells disables the sent
 * dogs so they cannot be picked or sent again. Both requests carry TAG_VOLLEY so onDestroy can
 * cancel any still pending.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.ProgressHUD;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BWbarksSendActivity extends FragmentActivity {
    FragmentManager fm = getSupportFragmentManager();

    Context mContext = this;
    GridView gridView;
    private GridViewSelectAdapter adapter;
    /**
     * Backing list for the grid; the adapter is built on this same instance, so items added later
     * show up after notifyDataSetChanged.
     */
    private List<BWdog> dogs = new ArrayList<BWdog>();
    /**
     * Stays empty unless the intent carries a "message" extra; its value at send time is posted as
     * the "message" parameter.
     */
    String message = "";
    /**
     * Tag put on every request queued here, so onDestroy can cancel them all together.
     */
    String TAG_VOLLEY = "mypack";

    void vDebug(String msg) {
        Log.v("BW", msg + "\n");
    }

    void eDebug(String msg) {
        Log.e("BW", msg + "\n");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_barks_send_activity);

        /**
         *Parsing parameters from intent
         */
        Intent intent = getIntent();
        if (intent.hasExtra("message")) {
            message = intent.getStringExtra("message");
        }

        ViewGroup root = (ViewGroup) findViewById(android.R.id.content).getRootView();
        global.setAppFont(root, global.FONT_MULI, true);

        LinearLayout title_bar = (LinearLayout)findViewById(R.id.title_bar);
        // Height is 5/32 of global.wid using integer division; for a width of 1080 that is 5400 /
        // 32 = 168.
        title_bar.getLayoutParams().height = global.wid * 5 / 32;

        // When global.thereBarks is set, BWbarksActivity is started on top, while this activity
        // still finishes its own setup underneath.
        if (global.thereBarks) {
            Intent intent2 = new Intent(mContext, BWbarksActivity.class);
            startActivity(intent2);
        }

        LinearLayout viewButton = (LinearLayout) findViewById(R.id.viewButton);
        viewButton.getLayoutParams().width = global.wid * 26 / 32;
        // Width 26/32 of global.wid and height 3.5/32 computed in double then truncated; for 1080
        // that gives 877 and 118.
        viewButton.getLayoutParams().height = (int)((double)global.wid * 3.5 / 32);

        /**
         *Loading gridview
         */
        gridView = (GridView) findViewById(R.id.gridview);
        // Kept hidden until the friends response arrives, when it is faded in.
        gridView.setVisibility(View.INVISIBLE);
        adapter = new GridViewSelectAdapter(this, R.layout.bw_mypack_gridview_select_item, dogs);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                vDebug("DOGID: " + dogs.get(position).getDogid().toString());
                // Dogs disabled by a previous send ignore taps entirely.
                if (dogs.get(position).isDisabled()) {
                    return;
                }
                ArrayList<String> idx = new ArrayList<String>();

                // Counts dogs currently selected and still enabled, before this tap's toggle is
                // applied.
                for (int i = 0; i < dogs.size(); i++) {
                    if (dogs.get(i).getSelected() == 1 && !dogs.get(i).isDisabled()) {//if type 1 --> selected
                        idx.add(dogs.get(i).getDogid().toString());
                    }
                }

                if (dogs.get(position).getSelected() == 0) {//if type 0 --> not selected
                    // Selecting is allowed only while fewer than ten are selected: with ten
                    // already chosen, the eleventh tap shows a toast and changes nothing.
                    // Deselecting is never limited.
                    if (idx.size() < 10) {
                        dogs.get(position).setSelected(1);
                    } else {
                        String message = getString(R.string.mypack_max_select);
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    dogs.get(position).setSelected(0);
                }
                adapter.notifyDataSetChanged();
            }
        });


        /**
         *Check if any button is pushed
         */
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnTouchListener(new TouchOnHighlight(btnCancel));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishes with RESULT_CANCELED and an empty result intent.
                Intent intent = new Intent();
                BWbarksSendActivity.this.setResult(RESULT_CANCELED, intent);
                BWbarksSendActivity.this.finish();
            }
        });

        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnTouchListener(new TouchOnHighlight(btnSend));
        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ArrayList<String> idx = new ArrayList<String>();
                // Uses the same rule as the grid listener, so dogs disabled after an earlier send
                // are skipped even though their selected flag is still 1.
                for (int i = 0; i < dogs.size(); i++) {
                    if (dogs.get(i).getSelected() == 1 && !dogs.get(i).isDisabled()) {
                        idx.add(dogs.get(i).getDogid().toString());
                    }
                }
                // An empty selection sends no request and only shows a toast.
                if (idx.size() > 0) {
                    send(idx);
                } else {
                    String message = getString(R.string.mypack_must_select);
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
            }
        });

        /**
         *Loading friends
         */
        getFriends();

        //Flurry
        FlurryAgent.logEvent("Barks Send View");
    }

    /**
     * Loading friends by API
     */
    public void getFriends(){
        String url = global.urlserver + "bwMyDogFriends.php";

        // Both login values must be non-empty; otherwise no request is made, the spinner is never
        // shown and the grid stays invisible.
        if (global.myId.equals("") || global.myToken.equals("")) {
            Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG).show();
            return;
        }
        // The cast holds because mContext is this activity.
        final ProgressBar pbLoading = (ProgressBar) ((Activity)mContext).findViewById(R.id.pbLoading);
        pbLoading.setVisibility(View.VISIBLE);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    JSONObject objSend = new JSONObject(response);
                    int i;
                    String success = objSend.getString("success");
                    // "101" means success; each friend is appended to dogs. A missing "id", "name"
                    // or "imgUrl" throws and ends the loop, and friends added before that stay in
                    // the list.
                    if (success.equals("101")) {//YES
                        vDebug("yes");
                        JSONArray arrDogs = objSend.getJSONArray("friends");
                        for (i = 0; i < arrDogs.length(); i++) {
                            BWdog newdog = new BWdog();
                            JSONObject objDog = arrDogs.getJSONObject(i);

                            newdog.setDogid(objDog.getString("id"));
                            newdog.setName(objDog.getString("name"));
                            newdog.setImage(objDog.getString("imgUrl"));
                            newdog.setDistance("");
                            dogs.add(newdog);
                        }
                    } else if (success.equals("400")) {//NO
                        String message = objSend.getString("error_message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } else {//NO
                        String message = objSend.getString("error_message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after any outcome of the parse, including an exception, so the spinner is
                // hidden and the grid revealed even when it is empty.
                pbLoading.setVisibility(View.INVISIBLE);
                Animation animFadein = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                gridView.startAnimation(animFadein);
                gridView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR","error => "+error.toString());
                // On a network error only the spinner is hidden, so the grid stays invisible.
                pbLoading.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form parameters are built when Volley sends the request, reading the global
                // login values and the current dog at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key", "YOUR_API_KEY");
                params.put("dogid", global.myDog.getDogid());
                return params;
            }
        };

        // Timeout and retry count come from global; backoff uses Volley's default multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy( global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add a request (in this example, called stringRequest) to your RequestQueue.

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest,TAG_VOLLEY);
        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels every request tagged TAG_VOLLEY so their callbacks do not run against a
        // destroyed activity.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }

    /**
     * sending by API**/
    public void send(final ArrayList<String> idx){
        // Expects a non-empty idx; the Send button checks this before calling.
        String url = global.urlserver + "bwMyPack_barks_send_to_selected.php";

        // The ids are posted as one JSON array string, e.g. ids 12 and 7 become ["12","7"].
        final JSONArray idxjson = new JSONArray(idx);
        if (global.myId.equals("") || global.myToken.equals("")) {
            String message = getString(R.string.try_relogin);
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            return;
        }
        // The progress HUD stays up until the response or error handler dismisses it.
        final ProgressHUD mProgressHUD = ProgressHUD.show(mContext, "", true,true, null);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    JSONObject objSend = new JSONObject(response);
                     String success = objSend.getString("success");
                    // On success the early return skips the dismiss at the end, so the HUD can
                    // show its success state until successHUD's delayed dismiss.
                    if (success.equals("101")) {//YES
                        String message = objSend.getString("error_message");
                        successHUD(mProgressHUD);
                        resetSelectedCells();
                        return;
                    } else if (success.equals("400")) {//NO
                        String message = objSend.getString("error_message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } else {//NO
                        String message = objSend.getString("error_message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = getString(R.string.error_retry);
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }

               mProgressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR","error => "+error.toString());
                String message = getString(R.string.error_retry);
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                mProgressHUD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key", "YOUR_SEND_API_KEY");
                params.put("dogid", global.myDog.getDogid());
                params.put("message", message);
                params.put("idx", idxjson.toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest,TAG_VOLLEY);
        return;
    }

    /**
     * Sent dogs keep their selected flag of 1 but become disabled, which every selection check
     * here treats as not selected.
     */
    protected void resetSelectedCells() {
        for (int i = 0; i < dogs.size(); i++) {
            if (dogs.get(i).getSelected() == 1 && !dogs.get(i).isDisabled()) {
                dogs.get(i).setDisabled(true);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Switches the HUD to its success state, then dismisses it 1200 ms later through a Handler
     * bound to the calling thread's looper.
     */
    protected void successHUD(final ProgressHUD mProgressHUD) {
        mProgressHUD.setSuccess();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                mProgressHUD.dismiss();
            }
        }, 1200);
    }




}
