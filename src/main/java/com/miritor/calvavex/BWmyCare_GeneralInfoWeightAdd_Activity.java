/*
 * Provides the form for adding a weight entry, or editing an existing one, for the dog held in
 * global.myDog. onCreate reads the mode and initial values from Intent extras keyed by the package
 * name, sizes the form from global.wid, and fills the fields only in edit mode; the date field
 * opens a DatePickerDialog whenever it gains focus. saveWeight validates both fields and posts
 * them through the shared Volley queue under TAG_VOLLEY. On a "101" success code it returns
 * RESULT_OK to the caller and finishes, while Cancel returns RESULT_CANCELED. onDestroy cancels
 * any request still queued under that tag.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BWmyCare_GeneralInfoWeightAdd_Activity extends Activity {
    
    Activity activity = this;
    Context mContext = this;
    /**
     * Tag under which the save request is queued and which onDestroy uses to cancel it; both
     * places must use the same value.
     */
    String TAG_VOLLEY = "weightAdd";
    
    void vDebug(String sMsg) { Log.v("BW", sMsg + "\n");  } 
    void eDebug(String sMsg) { Log.e("BW", sMsg + "\n");  } 

    /**
     * Values received from the launching Intent; weight and date are later overwritten with the
     * field text by saveWeight, and weid is only sent when isEditMode is true.
     */
    String weid = "";
    String weight = "";
    String date = "";

    /**
     * Read from the Intent with a default of false, which means a new entry is created.
     */
    Boolean isEditMode = false;

    private EditText editWeight;
    private EditText editDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_mycare_generalinfo_weight_add_activity);
        
        // Without a stored id and token, global.checkLogged takes over and onCreate returns before
        // any field or button is set up.
        if (global.myId.equals("") || global.myToken.equals("")){
            global.checkLogged(this);
            return;
        }

        global.setAppFont((ViewGroup)findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);

        final Intent intent = getIntent();
        final String tmp = this.getPackageName();
        try{
            // Extras keys are the package name plus a suffix, matching the keys the weight list
            // screen writes when it starts this form. getStringExtra yields null for an absent
            // key, so weight, weid and date can become null here.
            isEditMode = intent.getBooleanExtra(tmp + ".isEditMode", false);
            weight = intent.getStringExtra(tmp + ".weight");
            weid = intent.getStringExtra(tmp + ".weid");
            date = intent.getStringExtra(tmp + ".date");
        }
        catch(Exception e){
            e.printStackTrace();
            // finish() does not stop onCreate; the view setup below still runs and the Activity
            // closes afterwards.
            finish();
        }

        // title's height = wid * 5 / 32;
        LinearLayout llTitle = (LinearLayout)findViewById(R.id.title_bar);
        llTitle.getLayoutParams().height = global.wid * 5 / 32;

        // Both input rows share one size: with global.wid at 1080 the width is 1080 * 26 / 32 =
        // 877 and the height is 1080 * 4.6 / 32 = 155.25, truncated to 155 by the int cast.
        int wEditText = global.wid * 26 / 32;
        int hEditText = (int)((double)global.wid * 4.6 / 32.0);
        // weight
        LinearLayout viewWeight = (LinearLayout)findViewById(R.id.viewWeight);
        viewWeight.getLayoutParams().width = wEditText;
        viewWeight.getLayoutParams().height = hEditText;
        LinearLayout viewDate = (LinearLayout)findViewById(R.id.viewDate);
        viewDate.getLayoutParams().width = wEditText;
        viewDate.getLayoutParams().height = hEditText;

        editWeight = (EditText)findViewById(R.id.editWeight);
        editDate = (EditText)findViewById(R.id.editDate);
        // The date is picked rather than typed: gaining focus hides the keyboard and opens the
        // picker. Because only gaining focus triggers this, the picker callbacks clear the field's
        // focus so a later tap can fire the listener again.
        editDate.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            global.hideKeyboard(activity);
                            showDate();
                        }
                    }
                });


        // buttons: cancel & save
        LinearLayout llButton = (LinearLayout)findViewById(R.id.viewButton);
        llButton.getLayoutParams().width = global.wid * 26 / 32;
        // With global.wid at 1080 the button row is 877 wide and 1080 * 3.5 / 32 = 118.125, so 118
        // high.
        llButton.getLayoutParams().height = (int)((double)global.wid * 3.5 / 32.0);

        // cancel button
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnTouchListener(new TouchOnHighlight(btnCancel));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                global.hideKeyboard(activity);
                Intent returnIntent = new Intent();
                // RESULT_CANCELED tells the list screen's onActivityResult not to reload.
                setResult(RESULT_CANCELED, returnIntent);

                finish();
            }
        });

        // save button
        Button btnSave = (Button)findViewById(R.id.btnSave);
        btnSave.setOnTouchListener(new TouchOnHighlight(btnSave));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWeight();
            }
        });
        
        // In add mode the fields are left as laid out, since the list screen passes empty strings
        // for a new entry.
        if(isEditMode) populate();

    }

    /**
     * Copies the values received from the Intent into the two fields; called only from onCreate in
     * edit mode.
     */
    public void populate(){
        editWeight.setText(weight);
        editDate.setText(date);
    }
    
    public void showDate(){

        // The picker opens on today's date from the device calendar, not on the date already in
        // the field.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpDate = new DatePickerDialog(this, myDateListener, mYear, mMonth,  mDay);
        dpDate.show();

        // The negative button is replaced so that cancelling also clears focus from the date
        // field, letting the focus listener reopen the picker on the next tap.
        dpDate.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        editDate.clearFocus();
                    }
                }
            }
        );
}

    private DatePickerDialog.OnDateSetListener myDateListener
            = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


            // DatePicker months are zero-based, so monthOfYear 0 for January becomes 1. Day, month
            // and year are joined with hyphens in day-month-year order, with the day and month
            // each passed through global.checkDigit.
            editDate.setText(global.checkDigit(dayOfMonth) + "-"
                    + global.checkDigit(monthOfYear + 1) + "-" + year);
            editDate.clearFocus();
        }
    };

    /**
     * Reads both fields and refuses to send if either is empty, then re-checks the session and
     * posts the entry while a progress dialog is shown; the dialog is dismissed in both the
     * response callback and the error callback.
     */
    public void saveWeight() {

        weight = editWeight.getText().toString();
        date = editDate.getText().toString();


        // Each empty field gets its own error marker, so both can be flagged at once before
        // returning without a request.
        if(weight.equals("") || date.equals("")) {

            if(weight.equals("")) editWeight.setError(getString(R.string.fill_error));
            if(date.equals("")) editDate.setError(getString(R.string.fill_error));

            return;
        }


        String url=global.urlserver + "bwMyCare_geninfo_weight_manage.php";
        if (global.myId.equals("") || global.myToken.equals("")){
            Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG).show();
            return;
        }
        final ProgressDialog pDialog = new ProgressDialog(this);
        // Touching outside does not close the progress dialog; only the callbacks below dismiss
        // it.
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("saving...");
        pDialog.show();

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String> () {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(response);
                        String success = jsonRootObject.getString("success");
                        // Only the value "101" in success counts as saved: the caller gets
                        // RESULT_OK and this form closes. Any other value shows the server's
                        // error_message in a toast and keeps the form open with the user's input.
                        if(success.equals("101")){
                            vDebug("yes");
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                            finish();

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
                        // A body that is not JSON, or that lacks an expected key, lands here and
                        // is only logged; the dialog is still dismissed just below.
                        e.printStackTrace();
                    }
                    pDialog.dismiss();
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("ERROR","error => "+error.toString());
                    // Network or server errors are only logged; the form stays open with the
                    // user's input.
                    pDialog.dismiss();
                }
            })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key", "YOUR_WEIGHT_MANAGE_API_KEY");
                params.put("dogid", global.myDog.getDogid());
                if(isEditMode) {
                    params.put("allid", weid);
                }
                params.put("weight", weight);
                params.put("date", date);

                return params;
            }
        };
        
        int socketTimeout = global.DEFAULT_TIMEOUT;
        // Volley's DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff
        // multiplier; the first two come from global, so a timed-out save can be posted again.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, global.DEFAULT_MAX_RETRIES,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest, TAG_VOLLEY);
    }

    @Override
    protected void onDestroy () {
        
        super.onDestroy();
        // Cancels whatever is still queued under TAG_VOLLEY, so a late reply is not delivered to
        // this closed Activity.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
     
    }

}
