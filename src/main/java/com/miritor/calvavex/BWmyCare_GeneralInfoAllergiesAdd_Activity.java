/*
 * Presents a form to add or edit one allergy record for the current dog and posts it to the
 * server. The caller passes the edit flag and the existing values as intent extras keyed by the
 * package name, and in edit mode populate copies them into the fields. saveAllergy re-reads the
 * fields into the same String fields that getParams later sends, checks the two required ones, and
 * queues a Volley POST tagged TAG_VOLLEY. A success code closes the screen with RESULT_OK, and
 * cancel closes it with RESULT_CANCELED. onDestroy cancels any request still queued under the tag
 * and dismisses the dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BWmyCare_GeneralInfoAllergiesAdd_Activity extends Activity{
    Activity activity = this;
    Context              mContext         = this;
    /**
     * The queued request and the cancel call in onDestroy must use this same tag.
     */
    String TAG_VOLLEY   =   "allergiesAdd";

    BWclassMedical med  = new BWclassMedical();

    //edit text
    private EditText editAllergy, editReaction, editNotes;
    /**
     * These fields are shared by populate, saveAllergy and getParams: saveAllergy overwrites them
     * from the fields, and getParams reads them when the request body is built. allid comes only
     * from the intent.
     */
    String  allid = "",allergy = "", reaction = "", notes = "";

    /**
     * getBooleanExtra leaves this false when the extra is absent, which selects add mode.
     */
    Boolean             isEditMode      = false;

    /**
     * Holds the latest saving dialog so onDestroy can dismiss it if the screen closes mid-request.
     */
    ProgressDialog      progressDialog;

    // for debugging
    void vDebug(String str) {
        Log.v("BW", str + "\n");
    }
    void eDebug(String str) {
        Log.e("BW", str + "\n");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_mycare_generalinfo_allergies_add_activity);
        if (global.myId.equals("") || global.myToken.equals("")) { global.checkLogged(this); return; }

        // setAppFont is handed the root of the whole view tree rather than a single view.
        ViewGroup vg = (ViewGroup) findViewById(android.R.id.content).getRootView();
        global.setAppFont(vg, global.FONT_MULI, true);


        Intent intent = getIntent();
        // Extra keys are the package name plus a suffix, such as the package followed by
        // ".allergy"; the starting screen must use the same keys, or getStringExtra returns null.
        String pack = getPackageName();

        //get medical values:
        try {
            isEditMode    = intent.getBooleanExtra(pack+".isEditMode", false);
            allergy         = intent.getStringExtra(pack+".allergy");
            allid           = intent.getStringExtra(pack+".allid");
            reaction         = intent.getStringExtra(pack+".reaction");
            notes       = intent.getStringExtra(pack+".notes");

        }
        catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        //title
        LinearLayout btnBar = (LinearLayout) findViewById(R.id.title_bar);
        // global.wid is read here but not set by this screen, so it relies on an earlier screen
        // having stored it.
        btnBar.getLayoutParams().height =(global.wid* 5) /32;

        // Single-line rows are 26/32 of the width and 4.6/32 high: on a 1080-pixel screen 28080/32
        // = 877 wide and 4968/32 = 155 high, both truncated.
        int itemHeight = 0, itemWidth = global.wid * 26/32;
        itemHeight = (int)(global.wid*4.6/32);

        //allergy
        LinearLayout linAllergy = (LinearLayout)findViewById(R.id.viewAllergy);
        linAllergy.getLayoutParams().width = itemWidth;
        linAllergy.getLayoutParams().height = itemHeight;

        //reaction
        LinearLayout linReaction = (LinearLayout)findViewById(R.id.viewReaction);
        linReaction.getLayoutParams().width = itemWidth;
        linReaction.getLayoutParams().height = itemHeight;

        //notes
        LinearLayout linNotes = (LinearLayout)findViewById(R.id.viewNotes);
        linNotes.getLayoutParams().width = itemWidth;
        // The notes box is taller: 1080*13 = 14040, and 14040/32 = 438 pixels.
        linNotes.getLayoutParams().height = global.wid*13/32;

        // initiate objects
        editAllergy     = (EditText)findViewById(R.id.editAllergy);
        editReaction    = (EditText)findViewById(R.id.editReaction);
        editNotes       = (EditText)findViewById(R.id.editNotes);

        //button
        LinearLayout viewButton = (LinearLayout)findViewById(R.id.viewButton);
        viewButton.getLayoutParams().width = global.wid*26/32;
        // The button row is 1080*3.5/32 = 118 pixels high on a 1080-pixel screen.
        viewButton.getLayoutParams().height = (int)(global.wid*3.5/32);

        //btn cancel
        Button btnCancel    = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnTouchListener(new TouchOnHighlight(btnCancel));
        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                global.hideKeyboard(activity);
                Intent itn = new Intent();
                // An empty intent with RESULT_CANCELED tells the caller nothing was saved.
                setResult(Activity.RESULT_CANCELED, itn);
                finish();
            }
        });

        //save
        Button btnSave  = (Button) findViewById(R.id.btnSave);
        btnSave.setOnTouchListener(new TouchOnHighlight(btnSave));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAllergy();
            }
        });


        vDebug("EDIT MODE: "+isEditMode.toString());
        // In add mode the fields keep whatever the layout gives them.
        if(isEditMode == true){
            populate();
        }

    }

    /**
     * Copies the intent values into the three fields; it depends on onCreate having looked those
     * views up first.
     */
    public void populate(){

        editAllergy.setText(allergy);
        editReaction.setText(reaction);
        editNotes.setText(notes);

    }
    //send to server
    public void saveAllergy(){

        // The fields are re-read here so that getParams, which runs later, sends what is on screen
        // at save time.
        allergy     = editAllergy.getText().toString();
        reaction    = editReaction.getText().toString();
        notes       = editNotes.getText().toString();

        // Allergy and reaction are required. Each empty one gets its own error mark and nothing is
        // sent; notes may be empty.
        if(allergy.equals("") || reaction.equals("")){
            if(allergy.equals("")){ editAllergy.setError(getString(R.string.fill_error)); }
            if(reaction.equals("")){ editReaction.setError(getString(R.string.fill_error)); }
            return;
        }

        // An empty notes value is replaced by a single space before sending.
        if (notes.equals("")) { notes = " "; } //if no notes, send a blank

        String urlSuffix = "bwMyCare_geninfo_allergies_manage.php";
        String sendURL = global.urlserver + urlSuffix;

        // The session is checked again at save time; without one, only a toast is shown and
        // nothing is queued.
        if (global.myId.equals("") || global.myToken.equals("")) { //if no session

            Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG).show();

        } else {

            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setMessage("saving...");
            pDialog.show();
            progressDialog = pDialog;

            // HTTP method POST
            StringRequest sr = new StringRequest(Request.Method.POST, sendURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject j = new JSONObject(response);
                        String success = j.getString("success");
                        // Only the code "101" closes the screen with RESULT_OK. Any other code
                        // shows the server's error_message in a toast and leaves the form open for
                        // another try.
                        if (success.equals("101")){
                            vDebug("yes");
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK,intent);
                            finish();
                        } else if(success.equals("400")) {
                            String error = j.getString("error_message");
                            Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                        }  else{
                            String error = j.getString("error_message");
                            Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dismiss sits after the try block, so the dialog closes even when the
                    // response is not valid JSON.
                    pDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("ERROR", "error => " + error.toString());
                    // Network failures and timeouts land here and leave the form filled in.
                    Toast.makeText(mContext, "Could not save, please try again", Toast.LENGTH_LONG).show();
                    pDialog.dismiss();
                }
            }){
                // Volley calls this when it builds the body, so it sends the values read in
                // saveAllergy.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();

                    //session and auth keys
                    params.put("myId", global.myId);
                    params.put("myToken", global.myToken);
                    //api key
                    params.put("api_key","YOUR_API_KEY");
                    //dog key
                    params.put("dogid", global.myDog.getDogid());
                    //allergy fields

                    if(isEditMode == true){
                        // In add mode the allid key is left out of the body altogether.
                        params.put("allid", allid);
                    }

                    params.put("allergy", allergy);
                    params.put("reaction", reaction);
                    params.put("notes", notes);
                    return params;
                }
            };

            // A 5000 ms timeout with zero retries means the POST is sent at most once, and a slow
            // server brings the error toast after about five seconds.
            sr.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, TAG_VOLLEY);
        }

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancelling by tag keeps Volley from delivering a late response to this finished
        // activity, and the dialog is dismissed so it does not outlive the window.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        if (progressDialog != null && progressDialog.isShowing()) { progressDialog.dismiss(); }
    }
}
