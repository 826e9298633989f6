/*
 * Form for adding or editing one heat period of the current dog, with start and end dates picked
 * through date dialogs. onCreate checks login and reads the edit-mode extras (heid, startDate,
 * endDate). It sizes the title, the date rows and the button row from global.wid, wires the
 * listeners, and fills both fields in edit mode. saveHeatPeriod requires both dates, then POSTs
 * them with the login values and, in edit mode, the heid. On "101" it finishes with RESULT_OK;
 * cancel finishes with RESULT_CANCELED. progressDialog keeps the latest save dialog so onDestroy
 * can close it along with any pending request.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BWmyCare_GeneralInfoHeatPeriodAdd_Activity extends Activity {
    Activity activity = this;
    Context mContext = this;
    String TAG_VOLLEY = "heatPeriodAdd";
    BWclassMedical med = new BWclassMedical();
    private EditText editStartDate, editEndDate;
    /**
     * In edit mode these come from the intent, and getStringExtra returns null for an absent
     * extra; saveHeatPeriod later overwrites startDate and endDate with the field text.
     */
    String heid = "", startDate = "", endDate = "";
    Boolean isEditMode = false;
    /**
     * Holds the save dialog beyond saveHeatPeriod so onDestroy can dismiss it.
     */
    private ProgressDialog progressDialog;

    void vDebug(String msg) {
        Log.v("BW", msg + "\n");
    }

    void eDebug(String msg) {
        Log.e("BW", msg + "\n");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_mycare_generalinfo_heatperiod_add_activity);

        if (global.myId.equals("") || global.myToken.equals("")) {
            global.checkLogged(this);
            return;
        }

        ViewGroup group = (ViewGroup) this.findViewById(android.R.id.content).getRootView();
        global.setAppFont(group, global.FONT_MULI, true);



        Intent intent = getIntent();
        String packname = getPackageName();
        try {
            // A missing isEditMode extra defaults to false, so a plain start opens the screen in
            // add mode.
            isEditMode = intent.getBooleanExtra(packname + ".isEditMode", false);
            startDate = intent.getStringExtra(packname + ".startDate");
            heid = intent.getStringExtra(packname + ".heid");
            endDate = intent.getStringExtra(packname + ".endDate");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        //  adjust layout size
        ViewGroup.LayoutParams ltpTitle = ((LinearLayout)findViewById(R.id.title_bar)).getLayoutParams();
        ltpTitle.height = global.wid*5/32;
        //      START DATE
        int top_width = global.wid * 26 / 32, view_height;
        ViewGroup.LayoutParams ltp_topspace;
        view_height = (int) (global.wid * 4.6 / 32);
        LinearLayout fSDate = (LinearLayout) findViewById(R.id.viewStartDate);
        ltp_topspace = fSDate.getLayoutParams();
        ltp_topspace.width = top_width;
        ltp_topspace.height = view_height;
        editStartDate = (EditText) findViewById(R.id.editStartDate);
        // The picker opens when the field gains focus, and its text is set only through the picker
        // listeners, not by typing.
        editStartDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //          HIDE KEYBOARD
                    global.hideKeyboard(activity);
                    //          OPEN DATE PICKER DIALOG
                    showStartDate();
                }
            }
        });
        // add onclick listener to editText, so the picker opens again while the field already has focus
        editStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //          HIDE KEYBOARD
                global.hideKeyboard(activity);
                //          OPEN DATE PICKER DIALOG
                showStartDate();
            }
        });
        //      END DATE
        LinearLayout fEDate = (LinearLayout) findViewById(R.id.viewEndDate);
        ltp_topspace = fEDate.getLayoutParams();
        ltp_topspace.width = top_width;
        ltp_topspace.height = view_height;
        editEndDate = (EditText) findViewById(R.id.editEndDate);
        editEndDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //          HIDE KEYBOARD
                    global.hideKeyboard(activity);
                    //          OPEN DATE PICKER DIALOG
                    showEndDate();
                }
            }
        });
        // add onclick listener to editText, so the picker opens again while the field already has focus
        editEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //          HIDE KEYBOARD
                global.hideKeyboard(activity);
                //          OPEN DATE PICKER DIALOG
                showEndDate();
            }
        });
        //      BUTTON - SAVE || CANCEL
        LinearLayout fBtn = (LinearLayout) findViewById(R.id.viewButton);
        // The button row is 26/32 wide and 3.5/32 tall, e.g. 1080 px gives 877 by 118 px (118.125
        // cast to int).
        fBtn.getLayoutParams().width = global.wid * 26 / 32;
        view_height = (int) (global.wid * 3.5 / 32);
        fBtn.getLayoutParams().height = view_height;
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnTouchListener(new TouchOnHighlight(btnCancel));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                global.hideKeyboard(activity);
                // Cancel returns RESULT_CANCELED with an empty intent, so the caller receives no
                // data.
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);

                finish();
            }
        });
        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnTouchListener(new TouchOnHighlight(btnSave));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveHeatPeriod();
            }
        });

        vDebug("EDIT MODE: " + isEditMode.toString());
        // Edit mode pre-fills both fields with the dates passed in; in add mode they stay empty
        // until picked.
        if (isEditMode == true) {
            populate();
        }
    }

    public void populate() {
        editStartDate.setText(startDate);
        editEndDate.setText(endDate);
    }

    /**
     * The picker always opens on today's date, not on the date already in the field.
     */
    public void showStartDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog pickerDialog = new DatePickerDialog(this,
                editStartDateListener, year, month, day);
        pickerDialog.show();

        // The negative button only dismisses the dialog without calling editStartDateListener, so
        // the field keeps its previous text.
        pickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Same as showStartDate, but a picked date goes to the end date field through
     * editEndDateListener.
     */
    public void showEndDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog pickerDialog = new DatePickerDialog(this,
                editEndDateListener, year, month, day);
        pickerDialog.show();

        pickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    // Start Date Picker
    private DatePickerDialog.OnDateSetListener editStartDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker months start at 0, hence the +1: March arrives as 2 and is written as 3.
            // The text is day-month-year, and saveHeatPeriod sends it as shown.
            editStartDate.setText(global.checkDigit(dayOfMonth) + "-" + global
                    .checkDigit(monthOfYear + 1) + "-" + year);
        }
    };
    // End Date Picker
    private DatePickerDialog.OnDateSetListener editEndDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Same day-month-year text as the start date, with the month shifted from 0-based to
            // 1-based.
            editEndDate.setText(global.checkDigit(dayOfMonth) + "-" + global
                    .checkDigit(monthOfYear + 1) + "-" + year);
        }
    };

    /**
     * Copies the field text into startDate and endDate, which getParams reads when the request is
     * sent. It then POSTs them to the heat period endpoint.
     */
    public void saveHeatPeriod() {
        startDate = editStartDate.getText().toString();
        endDate = editEndDate.getText().toString();

        // Both fields are checked before returning, so both can show an error at the same time.
        if (startDate.equals("") || endDate.equals("")) {
            if (startDate.equals(""))
                editStartDate.setError(getString(R.string.fill_error));

            if (endDate.equals(""))
                editEndDate.setError(getString(R.string.fill_error));
            return;
        }

        String url = global.urlserver + "bwMyCare_geninfo_heatperiod_manage.php";

        // Unlike onCreate, this check only shows a toast and leaves the form open.
        if (global.myId.equals("") || global.myToken.equals("")) {
            Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG).show();
            return;
        }

        final ProgressDialog pDialog;
        pDialog = new ProgressDialog(this);
        // This only blocks taps outside the dialog; the back key can still dismiss it while the
        // request runs.
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("saving...");
        pDialog.show();
        // Only the latest dialog is kept, so onDestroy can dismiss it if the screen closes first.
        progressDialog = pDialog;

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String strSuccess = jObj.getString("success");
                    String strError = "";

                    switch (strSuccess) {
                        // On "101" the screen sets RESULT_OK and finishes; the dismiss after the
                        // switch still runs for this dialog.
                        case "101": //    YES
                            vDebug("yes");
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                            finish();
                            break;

                        // On error codes the form stays open with its entries, so the user can
                        // correct them and save again.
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
                    Toast.makeText(mContext, "Unable to read the server response", Toast.LENGTH_LONG).show();
                }
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                // Without edit mode no heid key is sent at all, so the request carries only the
                // login values, the dog id and the dates.
                if (isEditMode == true)
                    params.put("heid", heid);
                // The dates are sent exactly as shown in the fields, in the picker's
                // day-month-year text.
                params.put("startdate", startDate);
                params.put("enddate", endDate);

                return params;
            }
        };

        // Timeout and retry count come from global; the backoff multiplier is Volley's default.
        request.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, TAG_VOLLEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a save still pending under TAG_VOLLEY, so its callback does not call setResult
        // or finish on the destroyed screen.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
