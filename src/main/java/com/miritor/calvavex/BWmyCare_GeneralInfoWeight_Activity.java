/*
 * Lists the recorded weights for the dog in global.myDog and lets the user add, edit or delete
 * entries. The weights list is shared with MyCareCell_WeightAdapter, so each change to it is
 * followed by notifyDataSetChanged. getWeight empties the list and reloads it from the server; it
 * runs at start and whenever the add/edit form returns RESULT_OK. A tap opens that form prefilled
 * for editing and the add button opens it empty. A long press asks for confirmation before
 * delAtPosition deletes the entry on the server and removes the row locally. Requests go to the
 * shared Volley queue under TAG_VOLLEY, and onDestroy cancels them.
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

public class BWmyCare_GeneralInfoWeight_Activity extends FragmentActivity {

    /**
     * Fragment manager used to show the delete confirmation dialog.
     */
    FragmentManager fm = getSupportFragmentManager();
    ListView listOfWeight;
    MyCareCell_WeightAdapter adapter;
    Context mContext = this;
    Activity mActivity = this;
    /**
     * Tag shared by the list and delete requests, so onDestroy cancels both together.
     */
    String TAG_VOLLEY = "weight";

    void vDebug(String sMsg) { Log.v("BW", sMsg + "\n");  }
    void eDebug(String sMsg) { Log.e("BW", sMsg + "\n");  }

    /**
     * Backing list handed to the adapter by reference; getWeight refills it and delAtPosition
     * shrinks it, both from Volley response callbacks.
     */
    private List<BWclassWeight> weights = new ArrayList<BWclassWeight>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_mycare_generalinfo_weight_activity);

        // Without a stored id and token, global.checkLogged takes over and onCreate returns before
        // the adapter exists or any load starts.
        if (global.myId.equals("") || global.myToken.equals("")){
            global.checkLogged(this);
            return;
        }


        global.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);


        // title's height = wid * 5 / 32;
        LinearLayout llTitle = (LinearLayout)findViewById(R.id.title_bar);
        llTitle.getLayoutParams().height = global.wid * 5 / 32;

        listOfWeight = (ListView)findViewById(R.id.listOfWeight);
        // The adapter receives the weights list itself, so it shows whatever that list holds after
        // each notifyDataSetChanged.
        adapter = new MyCareCell_WeightAdapter(mContext, R.layout.bw_mycare_cell, weights);
        listOfWeight.setAdapter(adapter);
        listOfWeight.setDivider(null);
        listOfWeight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                BWclassWeight weight = new BWclassWeight();
                // The row is read from weights at the tapped position; its id, weight and date
                // become the extras the form reads on start.
                weight = weights.get(position);

                String tmp = getPackageName();
                Intent intent = new Intent(mContext, BWmyCare_GeneralInfoWeightAdd_Activity.class);
                // These are the same package-prefixed keys the add form reads. Request code 1 is
                // not checked by onActivityResult, which looks only at the result code.
                intent.putExtra(tmp + ".isEditMode", true);
                intent.putExtra(tmp + ".weight", weight.getWeight());
                intent.putExtra(tmp + ".date", weight.getDate());
                intent.putExtra(tmp + ".weid", weight.getWeid());
                startActivityForResult(intent, 1);
            }
        });

        listOfWeight.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {

                String message = getString(R.string.mycare_generalinfo_weight_remove_message);

                MavAlertDialog dialog = new MavAlertDialog(message, new Runnable() {
                    @Override
                    public void run() {
                        delAtPosition(position);
                    }
                });

                // The dialog carries a Runnable that captured the long-pressed position and calls
                // delAtPosition with it; it is shown through this Activity's fragment manager
                // under the tag "mycare".
                dialog.show(fm, "mycare");

                // Returning true consumes the long press, so the item click listener does not also
                // open the edit form.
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
                Intent intent = new Intent(mContext, BWmyCare_GeneralInfoWeightAdd_Activity.class);
                // Empty extras and isEditMode false make the form start blank and send no entry
                // id.
                intent.putExtra(tmp + ".weight", "");
                intent.putExtra(tmp + ".date", "");
                intent.putExtra(tmp + ".weid", "");
                intent.putExtra(tmp + ".isEditMode", false);
                startActivityForResult(intent, 1);
            }
        });

        // The first load runs only after the adapter and listeners exist, since getWeight clears
        // the list and notifies the adapter.
        getWeight();


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result leaves the list as it is; that includes the form's cancel button and
        // the back key, which both give RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            vDebug("RESULT_OK");

            getWeight();

        } else {
            vDebug("RESULT_CANCELED");
        }

    }

    /**
     * Replaces the list contents with the server's copy. The list is emptied right away and the
     * progress bar shown; on a "101" reply one BWclassWeight is appended per element of the weight
     * array, in the order the server sends them.
     */
    public void getWeight() {

        String url=global.urlserver + "bwMyCare_geninfo_weight.php";
        // The session check comes before clearing, so without credentials the current rows stay on
        // screen.
        if (global.myId.equals("") || global.myToken.equals("")){
            Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG).show();
            return;
        }
        // Clearing and notifying before the request makes stale rows disappear while loading; if
        // the request fails, the list stays empty.
        weights.clear();
        adapter.notifyDataSetChanged();

        final ProgressBar pbLoading = (ProgressBar)((Activity)mContext).findViewById(R.id.progressBar);
        pbLoading.setVisibility(View.VISIBLE);

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String> () {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            String success = jsonRootObject.getString("success");
                            if(success.equals("101")){
                                vDebug("yes");
                                JSONArray arr = jsonRootObject.getJSONArray("weight");
                                for(int i = 0; i < arr.length(); i++){
                                    BWclassWeight obj = new BWclassWeight();
                                    JSONObject jObj = arr.getJSONObject(i);
                                    // The server's id field is stored as the weid, which later
                                    // identifies the row for editing and deletion.
                                    obj.setWeid(jObj.getString("id"));
                                    obj.setWeight(jObj.getString("weight"));
                                    obj.setDate(jObj.getString("date"));
                                    weights.add(obj);
                                }
                            }
                            else if(success.equals("400")){
                                // Any value other than "101" shows error_message; if that key is
                                // missing, the JSON exception is caught below and no toast
                                // appears.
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
                        }

                        // Whatever the outcome, including a parse failure, the progress bar is
                        // hidden, the list fades in, and the adapter is notified of any rows
                        // appended above.
                        pbLoading.setVisibility(ProgressBar.INVISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                        listOfWeight.startAnimation(anim);
                        listOfWeight.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR","error => "+error.toString());
                        // On a network error only the progress bar is hidden; the list keeps the
                        // empty state set before the request.
                        pbLoading.setVisibility(ProgressBar.INVISIBLE);
                    }
                })
        {

            @Override
            protected Map<String,String> getParams(){
                // Sends the same session and dog fields as the save and delete requests.
                Map<String,String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key", "YOUR_WEIGHT_LIST_API_KEY");
                params.put("dogid", global.myDog.getDogid());

                return params;
            }
        };
        
        int socketTimeout = global.DEFAULT_TIMEOUT;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, global.DEFAULT_MAX_RETRIES,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest, TAG_VOLLEY);
    }

    /**
     * Deletes the entry at position on the server and, only when the reply is "101", removes it
     * from the local list without reloading. The weid is captured now and sent with the request,
     * while the local removal uses the index.
     */
    public void delAtPosition(final int position) {

        String weid = weights.get(position).getWeid();

        String url=global.urlserver + "bwMyCare_geninfo_weight_delete.php";
        final ProgressDialog pDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled by the user; it stays until a callback or the session
        // check below dismisses it.
        pDialog.setCancelable(false);
        pDialog.setMessage("Deleting...");
        pDialog.show();

        // This check runs after the dialog is shown, so it must dismiss the dialog itself before
        // returning.
        if (global.myId.equals("") || global.myToken.equals("")){
            Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG).show();
            pDialog.dismiss();
            return;
        }
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String> () {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            String success = jsonRootObject.getString("success");
                            if(success.equals("101")){
                                // The row is removed by index, so the list changes without another
                                // round trip to the server.
                                weights.remove(position);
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
                params.put("api_key", "YOUR_WEIGHT_DELETE_API_KEY");
                params.put("dogid", global.myDog.getDogid());
                // The row id is sent under the key weid, as captured when delAtPosition was
                // called.
                params.put("weid", weid);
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
        // Cancels any list or delete request still queued under TAG_VOLLEY, so a late reply is not
        // delivered to this closed Activity.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
     
    }
}
