/*
 * Shows the current dog's allergies in a list loaded from the server, and lets the user open, add
 * or delete entries. onCreate checks the login fields in global and sizes the title bar from the
 * screen width. It then binds the adapter to the shared allergies list, wires the handlers and
 * calls getAllergies. Tapping a row or the add button starts the add/edit screen for a result, and
 * a RESULT_OK reply reloads the whole list. A long press asks for confirmation through
 * MavAlertDialog and then calls delAtPosition, which removes the row locally only after the server
 * answers "101".
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

public class BWmyCare_GeneralInfoAllergies_Activity extends FragmentActivity {
    /**
     * Used by the long-press handler to show the delete confirmation dialog.
     */
    FragmentManager fm = getSupportFragmentManager();
    /**
     * mContext and activity both hold this instance, so the anonymous listeners can use it without
     * writing the outer class name.
     */
    Context mContext = this;
    Activity activity = this;
    /**
     * Every request sent from this screen is tagged with this value, so onDestroy can cancel all
     * of them at once.
     */
    String TAG_VOLLEY = "allergies";

    //	Declare Listview and its adapter
    ListView listOfAllergies;
    /**
     * The adapter reads straight from the allergies list, so that list must be changed in place
     * (clear, add, remove) and each change followed by notifyDataSetChanged.
     */
    MyCareCell_AllergyAdapter adapter;

    void vDebug(String msg) {
        Log.v("BW", msg + "\n");
    }

    void eDebug(String msg) {
        Log.e("BW", msg + "\n");
    }
    /**
     * Backing list shared with the adapter; the click handlers and delAtPosition index it by list
     * position.
     */
    private List<BWclassAllergy> allergies = new ArrayList<BWclassAllergy>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_mycare_generalinfo_allergies_activity);

        // The screen width goes into global.wid and drives the sizes below, e.g. 1080 px wide
        // gives a title height of 1080*5/32 = 168 px (168.75, truncated by integer division).
        DisplayMetrics displaymetrics = this.getResources().getDisplayMetrics();
        global.wid = displaymetrics.widthPixels;

        // Without a stored id and token, control passes to global.checkLogged and onCreate returns
        // before any view is wired or any data is requested.
        if (global.myId.equals("") || global.myToken.equals("")) {
            global.checkLogged(this);
            return;
        }

        ViewGroup group = (ViewGroup) this.findViewById(android.R.id.content).getRootView();
        global.setAppFont(group, global.FONT_MULI, true);
        //	Call other object by connecting to its view id
        ViewGroup.LayoutParams ltpTitle = ((LinearLayout)findViewById(R.id.title_bar)).getLayoutParams();
        ltpTitle.height = global.wid*5/32;

        //        GET THE LISTVIEW AND ADAPTER
        listOfAllergies = (ListView) findViewById(R.id.listOfAllergies);
        // The adapter gets this.allergies itself, not a copy, so rows appear as soon as
        // getAllergies fills the list and notifies.
        adapter = new MyCareCell_AllergyAdapter(mContext, R.layout.bw_mycare_cell, this.allergies);
        listOfAllergies.setAdapter(adapter);
        listOfAllergies.setDivider(null); // we don't want divider

        //        DETECT ITEM CLICKED EVENT
        listOfAllergies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The new instance is replaced at once by the list entry; position indexes
                // allergies directly because the adapter is built on that list.
                BWclassAllergy ds = new BWclassAllergy();
                ds = allergies.get(position);

                String packname = getPackageName();
                Intent intent = new Intent(mContext, BWmyCare_GeneralInfoAllergiesAdd_Activity.class);
                // Extras are keyed with the package name as prefix, and the add screen must read
                // the same keys; request code 1 serves both add and edit, because onActivityResult
                // checks only the result code.
                intent.putExtra(packname + ".isEditMode", true);
                intent.putExtra(packname + ".reaction", ds.getReaction());
                intent.putExtra(packname + ".allergy", ds.getAllergy());
                intent.putExtra(packname + ".allid", ds.getAllid());
                intent.putExtra(packname + ".notes", ds.getNotes());
                startActivityForResult(intent, 1);
            }
        });

        //        DETECT ITEM LONG CLICKED EVENT
        listOfAllergies.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                String msg = getString(R.string.mycare_generalinfo_allergies_remove_message);

                // The delete runs only inside the dialog's Runnable, so nothing is sent unless the
                // user confirms; position is final so the Runnable keeps the row index from the
                // press.
                new MavAlertDialog(msg, new Runnable() {
                    @Override
                    public void run() {
                        delAtPosition(position);
                    }
                }).show(fm, "mycare");

                // Returning true consumes the long press, so no ordinary item click fires after
                // it.
                return true;
            }
        });

        final ImageButton btnBack = (ImageButton) findViewById(R.id.backButton);
        btnBack.setOnTouchListener(new TouchOnHighlight(btnBack));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        ImageButton btnAdd = (ImageButton) findViewById(R.id.btAdd);
        btnAdd.setOnTouchListener(new TouchOnHighlight(btnAdd));
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String packname = getPackageName();
                Intent intent = new Intent(mContext, BWmyCare_GeneralInfoAllergiesAdd_Activity.class);
                // Add mode sends empty strings for every field and isEditMode false, so the next
                // screen opens blank.
                intent.putExtra(packname + ".reaction", "");
                intent.putExtra(packname + ".allergy", "");
                intent.putExtra(packname + ".allid", "");
                intent.putExtra(packname + ".notes", "");
                intent.putExtra(packname + ".isEditMode", false);
                startActivityForResult(intent, 1);
            }
        });

        //        CALL TO GET Allergies
        getAllergies();
    }

    /**
     * Any RESULT_OK from the child screen reloads the whole list from the server instead of
     * patching it locally; a cancel leaves the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            vDebug("RESULT_OK");
            getAllergies();
        } else {
            vDebug("RESULT_CANCELED");
        }
    }

    /**
     * Reloads the list: it clears the rows, shows the progress bar and POSTs the login values with
     * the dog id. On "101" it rebuilds the entries from the "allergy" array. It runs from onCreate
     * and after each successful add or edit.
     */
    public void getAllergies() {
        String url = global.urlserver + "bwMyCare_geninfo_allergies.php";

        if (global.myId.equals("") || global.myToken.equals("")) {
            global.checkLogged(this);
            return;
        }

        // The list is cleared before the request, so it stays empty if the request fails.
        allergies.clear();
        adapter.notifyDataSetChanged();
        // The progress bar is looked up on every call through mContext, which is cast back to the
        // Activity.
        final ProgressBar pbLoading = (ProgressBar) ((Activity) mContext).findViewById(R.id.progressBar);
        pbLoading.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String strSuccess = jObj.getString("success");
                    String strError = "";

                    // Only "101" fills the list; "400" and any other code show the server's
                    // error_message as a toast, and if that key is missing getString throws and
                    // the catch only logs.
                    switch (strSuccess) {
                        case "101": //    YES
                            vDebug("yes");

                            JSONArray jA = jObj.getJSONArray("allergy");

                            // Each element needs id, allergy, reaction and notes. A missing key
                            // throws a JSONException, so entries already added stay in the list
                            // and the rest are skipped.
                            for (int k = 0; k < jA.length(); k++) {
                                BWclassAllergy allergy = new BWclassAllergy();
                                JSONObject jAllergy = jA.getJSONObject(k);

                                allergy.setAllid(jAllergy.getString("id"));
                                allergy.setAllergy(jAllergy.getString("allergy"));
                                allergy.setReaction(jAllergy.getString("reaction"));
                                allergy.setNotes(jAllergy.getString("notes"));

                                allergies.add(allergy);
                            }
                            break;

                        case "400": //    ERROR 400
                            strError = jObj.getString("error_message");
                            Toast.makeText(mContext, strError, Toast.LENGTH_LONG).show();
                            break;

                        default: //    NO
                            strError = jObj.getString("error_message");
                            Toast.makeText(mContext, strError, Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //        STOP LOADING ANIMATION
                pbLoading.setVisibility(View.INVISIBLE);
                Animation aniFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                listOfAllergies.startAnimation(aniFadeIn);
                listOfAllergies.setVisibility(View.VISIBLE);
                //        BIND TO LIST VIEW
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or timeout error the spinner stops, but the list stays cleared and
                // no toast is shown.
                Log.d("ERROR", "error => " + error.toString());

                //        STOP LOADING ANIMATION
                pbLoading.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key", "YOUR_API_KEY");
                // The dog id comes from global.myDog, so the list belongs to whichever dog is
                // selected globally.
                params.put("dogid", global.myDog.getDogid());

                return params;
            }
        };

        // Timeout and retry count come from global; the backoff multiplier is Volley's default.
        request.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, TAG_VOLLEY);
    }

    //    CALL TO DELETE Allergy
    public void delAtPosition(final int position) {
        // allid is captured before the request is built, so getParams sends the id of the row that
        // was long-pressed.
        final String allid = allergies.get(position).getAllid();
        String url = global.urlserver + "bwMyCare_geninfo_allergies_delete.php";
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("Deleting...");
        pDialog.show();

        // This login check comes after the dialog is shown, so the dialog must be dismissed before
        // returning.
        if (global.myId.equals("") || global.myToken.equals("")) {
            Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG).show();
            pDialog.dismiss();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String strSuccess = jObj.getString("success");
                    String strError = "";

                    switch (strSuccess) {
                        case "101": //    YES
                            // Removes the index taken at the long press; for this to hit the same
                            // entry, the list must not be reloaded between the press and the
                            // reply.
                            allergies.remove(position);
                            adapter.notifyDataSetChanged();
                            break;

                        case "400": //    ERROR 400
                            strError = jObj.getString("error_message");
                            Toast.makeText(mContext, strError, Toast.LENGTH_LONG).show();
                            break;

                        default: //    ERROR
                            strError = jObj.getString("error_message");
                            Toast.makeText(mContext, strError, Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Unable to confirm deletion", Toast.LENGTH_LONG).show();
                }
                // Reached on every reply that arrives, parsed or not, so the blocking dialog
                // always closes.
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only a log line is written; the row stays in the list.
                Log.d("ERROR", "error => " + error.toString());
                // hide the progress dialog
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key", "YOUR_API_KEY");
                params.put("dogid", global.myDog.getDogid());
                params.put("allid", allid);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, TAG_VOLLEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any list or delete request still queued under TAG_VOLLEY, so their callbacks are
        // not delivered to this destroyed screen.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }

}
