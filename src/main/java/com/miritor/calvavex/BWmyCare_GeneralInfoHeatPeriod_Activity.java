/*
 * Mirrors the server's heat periods for the current dog in one in-memory list that the adapter
 * renders and the network callbacks change. getHeatPeriod empties that list, posts the login pair
 * and the dog id, and refills it from the JSON reply. delAtPosition posts one period's heid and
 * removes that row only after the server answers with success, without reloading. Both requests
 * carry one Volley tag, so onDestroy can cancel whatever is still queued or in flight.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of heat periods for global.myDog, built like the weight list. A tap opens the period for
 * editing, a long press asks to delete it, and the add button opens an empty form. Both forms start
 * with request code 1, and any RESULT_OK reloads the list.
 */
public class BWmyCare_GeneralInfoHeatPeriod_Activity extends FragmentActivity {

    /**
     * Used only to show the delete confirmation dialog.
     */
    FragmentManager fm = getSupportFragmentManager();
    ListView listOfHeatPeriod;
    MyCareCell_HeatPeriodAdapter adapter;
    /**
     * The activity itself, kept as a Context for the anonymous listeners and network callbacks.
     */
    Context mContext = this;
    Activity mActivity = this;
    /**
     * One tag for both loads and deletes, so onDestroy cancels either kind.
     */
    String TAG_VOLLEY = "heatPeriod";

    void vDebug(String sMsg) { Log.v("BW", sMsg + "\n");  }
    void eDebug(String sMsg) { Log.e("BW", sMsg + "\n");  }

    /**
     * Shared by reference with the adapter, so every change here must be followed by
     * notifyDataSetChanged. Volley delivers responses on the main thread, so the list is only
     * changed there.
     */
    private List<BWclassHeatPeriod> heatperiods = new ArrayList<BWclassHeatPeriod>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_mycare_generalinfo_heatperiod_activity);

        // Without a stored id and token, control passes to global.checkLogged and the rest of
        // setup is skipped: no adapter, no listeners, no load.
        if (global.myId.equals("") || global.myToken.equals("")){
            global.checkLogged(this);
            return;
        }


        global.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);


        // title's height = wid * 5 / 32;
        LinearLayout llTitle = (LinearLayout)findViewById(R.id.title_bar);
        // Integer division truncates: with wid 1080 the bar gets 168, because 5400 / 32 is 168.75.
        llTitle.getLayoutParams().height = global.wid * 5 / 32;

        listOfHeatPeriod = (ListView)findViewById(R.id.listOfHeatPeriod);
        // The adapter holds the same list object the callbacks fill, not a copy of it.
        adapter = new MyCareCell_HeatPeriodAdapter(mContext, R.layout.bw_mycare_cell, heatperiods);
        listOfHeatPeriod.setAdapter(adapter);
        // A null divider removes the separator lines between rows.
        listOfHeatPeriod.setDivider(null);
        listOfHeatPeriod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The list has no header rows, so position indexes heatperiods directly.
                BWclassHeatPeriod heat = heatperiods.get(position);

                // These keys must match the package-prefixed names the add screen reads. The heid
                // is what lets the save be sent as an edit of this entry.
                String tmp = getPackageName();
                Intent intent = new Intent(mContext, BWmyCare_GeneralInfoHeatPeriodAdd_Activity.class);
                intent.putExtra(tmp + ".isEditMode", true);
                intent.putExtra(tmp + ".startDate", heat.getStartDate());
                intent.putExtra(tmp + ".endDate", heat.getEndDate());
                intent.putExtra(tmp + ".heid", heat.getHeid());
                startActivityForResult(intent, 1);
            }
        });

        listOfHeatPeriod.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {

                String message = getString(R.string.mycare_generalinfo_heatperiod_remove_message);

                // The delete starts only from the dialog's confirm action. position is final so
                // this Runnable can capture it.
                MavAlertDialog dialog = new MavAlertDialog(message, new Runnable() {
                    @Override
                    public void run() {
                        delAtPosition(position);
                    }
                });

                dialog.show(fm, "mycare");

                // Returning true consumes the long press, so onItemClick does not also fire for
                // the same touch.
                return true;
            }
        });



        // back button
        ImageButton ibBack = (ImageButton)findViewById(R.id.backButton);
        ibBack.setOnTouchListener(new TouchOnHighlight(ibBack));
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });

        // add button
        ImageButton btAdd = (ImageButton)findViewById(R.id.btAdd);
        btAdd.setOnTouchListener(new TouchOnHighlight(btAdd));
        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                String tmp = getPackageName();
                Intent intent = new Intent(mContext, BWmyCare_GeneralInfoHeatPeriodAdd_Activity.class);
                // Sends the same four keys as the edit path, but with empty values and isEditMode
                // false.
                intent.putExtra(tmp + ".startDate", "");
                intent.putExtra(tmp + ".endDate", "");
                intent.putExtra(tmp + ".heid", "");
                intent.putExtra(tmp + ".isEditMode", false);
                // Same request code as the edit path. onActivityResult never checks it, so both
                // paths end in the same reload.
                startActivityForResult(intent, 1);
            }
        });

        getHeatPeriod();


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code matters: requestCode and data are ignored, and a cancelled form
        // leaves the current rows as they are.
        if (resultCode == RESULT_OK) {
            vDebug("RESULT_OK");

            getHeatPeriod();

        } else {
            vDebug("RESULT_CANCELED");
        }

    }

    public void getHeatPeriod() {

        String url=global.urlserver + "bwMyCare_geninfo_heatperiod.php";
        // Checked again here because reloads also come from onActivityResult. Without credentials,
        // the rows already shown stay in place.
        if (global.myId.equals("") || global.myToken.equals("")){
            Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG).show();
            return;
        }
        // Emptying first means the loop below rebuilds the list from scratch instead of appending
        // duplicates, and the list shows empty while loading.
        heatperiods.clear();
        adapter.notifyDataSetChanged();

        // The cast holds because mContext is this activity.
        final ProgressBar pbLoading = (ProgressBar)((Activity)mContext).findViewById(R.id.progressBar);
        pbLoading.setVisibility(View.VISIBLE);

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String> () {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            String success = jsonRootObject.getString("success");
                            // Only "101" fills the list. Any other code shows the server's
                            // error_message, and a reply that lacks that key falls into the catch.
                            // For example, an array of two objects with ids "7" and "9" gives two
                            // rows in that order.
                            if(success.equals("101")){
                                vDebug("yes");
                                JSONArray arr = jsonRootObject.getJSONArray("heatperiod");
                                // Every item needs "id", "startdate" and "enddate" (the names the
                                // add screen posts). A missing key throws into the catch below.
                                for(int i = 0; i < arr.length(); i++){
                                    BWclassHeatPeriod obj = new BWclassHeatPeriod();
                                    JSONObject jObj = arr.getJSONObject(i);
                                    obj.setHeid(jObj.getString("id"));
                                    obj.setStartDate(jObj.getString("startdate"));
                                    obj.setEndDate(jObj.getString("enddate"));
                                    heatperiods.add(obj);
                                }
                            }
                            else if(success.equals("400")){
                                String message=jsonRootObject.getString("error_message");
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            }
                            else{
                                String message=jsonRootObject.getString("error_message");
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                            Toast.makeText(mContext, "Could not load heat periods", Toast.LENGTH_LONG).show();
                        }

                        // Runs after any reply that reaches onResponse, parsed or not, so the
                        // spinner hides and the list fades in even when it is empty.
                        pbLoading.setVisibility(ProgressBar.INVISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                        listOfHeatPeriod.startAnimation(anim);
                        listOfHeatPeriod.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the spinner is hidden. The list stays empty from
                        // the clear above, and the user sees no message.
                        Log.d("ERROR","error => "+error.toString());
                        pbLoading.setVisibility(ProgressBar.INVISIBLE);
                    }
                })
        {

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key", "YOUR_API_KEY");
                // Volley reads getParams when it builds the body, so these values are the ones
                // current at send time. global.myDog must be set by then.
                params.put("dogid", global.myDog.getDogid());

                return params;
            }
        };
        
        // The timeout and the retry count come from global. With the default backoff multiplier of
        // 1, each retry waits twice as long as the last one: a 5000 ms timeout would become 10000
        // and then 20000.
        int socketTimeout = global.DEFAULT_TIMEOUT;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, global.DEFAULT_MAX_RETRIES,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest, TAG_VOLLEY);
    }

    public void delAtPosition(final int position) {

        // The heid is read now, at the tapped position, and captured for getParams.
        String heid = heatperiods.get(position).getHeid();

        String url=global.urlserver + "bwMyCare_geninfo_heatperiod_delete.php";
        if (global.myId.equals("") || global.myToken.equals("")){
            Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG).show();
            return;
        }
        final ProgressDialog pDialog = new ProgressDialog(this);
        // Not cancellable, so the user cannot touch the list while the delete is pending and the
        // position stays meaningful.
        pDialog.setCancelable(false);
        pDialog.setMessage("Deleting...");
        pDialog.show();
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String> () {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            String success = jsonRootObject.getString("success");
                            if(success.equals("101")){
                                // Removes by the position captured at the long press. The server
                                // is not asked for the list again.
                                heatperiods.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                            else if(success.equals("400")){
                                // alert error message
                                String message=jsonRootObject.getString("error_message");
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            }
                            else{
                                // alert error message
                                String message=jsonRootObject.getString("error_message");
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            }
                        }
                        catch(Exception e){
                            // A reply that cannot be parsed gives no toast. The dialog is still
                            // dismissed below.
                            e.printStackTrace();
                        }

                        pDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR","error => "+error.toString());
                        pDialog.dismiss();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key", "YOUR_API_KEY");
                params.put("dogid", global.myDog.getDogid());
                // The heid picks the period to delete, and the dogid is sent along with it.
                params.put("heid", heid);
                return params;
            }
        };
        
        int socketTimeout = global.DEFAULT_TIMEOUT;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, global.DEFAULT_MAX_RETRIES,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest, TAG_VOLLEY);
    }
    
    @Override
    protected void onDestroy () {
        
        super.onDestroy();
        // Cancelling by tag stops Volley from delivering any pending response, so no callback runs
        // against this finished activity, its list or its dialog.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
     
    }
}
