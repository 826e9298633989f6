/*
 * A login screen that turns four typed fields into a Petlog lookup. onCreate lays out the views.
 * The login button runs getPetlogLogin, which checks and parses the fields and queues a Volley GET
 * tagged with TAG_VOLLEY. A "FOUND" answer goes to saveLogin, which stores it, opens
 * PetlogCurrentUser and closes this screen. Any other answer shows the server's text. onDestroy
 * cancels whatever is still queued under the same tag.
 */
package com.miritor.petlog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.PetlogLoginModel;
import com.miritor.calvavex.R;
import com.miritor.utility.CommonMethods;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Logs a pet in to Petlog with its Petlog id and microchip. The answer is saved with ArrayHelper (a
 * microchip saved before replaces its entry) and becomes the current pet. The Petlog id, microchip,
 * contact name and phone are kept per animal id in "Petlog_Credentials" for the lost and found notices.
 */
public class PetlogLogin extends FragmentActivity implements View.OnClickListener {

    /**
     * Bound in initViews and read in getPetlogLogin, so initViews must run before any click.
     */
    private EditText edtPetlogId, edtMicrochip, edtContactName, edtContactNumber;
    /**
     * The same tag queues the request and cancels it in onDestroy; both uses must match for the
     * cancel to work.
     */
    private String TAG_VOLLEY = "petlog_login";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.petlog_login_layout);
        // Must follow setContentView, because the findViewById calls look inside that layout.
        initViews();
    }

    private void initViews() {
        // Loaded from assets on every creation and applied to the title, the button and all four
        // fields.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        TextView tvLoginBtn = (TextView) findViewById(R.id.tv_login_btn);
        edtPetlogId = (EditText) findViewById(R.id.edt_petlog_id);
        edtMicrochip = (EditText) findViewById(R.id.edt_microchip);
        edtContactName = (EditText) findViewById(R.id.edt_contact_name);
        edtContactNumber = (EditText) findViewById(R.id.edt_contact_number);
        txtTitle.setTypeface(face);
        tvLoginBtn.setTypeface(face);
        edtPetlogId.setTypeface(face);
        edtMicrochip.setTypeface(face);
        edtContactName.setTypeface(face);
        edtContactNumber.setTypeface(face);
        backButton.setOnClickListener(this);
        tvLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back and login ids are handled; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.tv_login_btn:
                getPetlogLogin();
                break;
        }
    }

    /**
     * Checks the four fields, then asks the Petlog server for the pet. The readers keep the id and
     * the phone as int and the microchip as long, so they must parse as such.
     */
    public void getPetlogLogin() {
        // Kept trimmed and stored exactly as typed; it is never parsed.
        final String contactName = edtContactName.getText().toString().trim();
        final int petlogId, contactNumber;
        final long microchip;
        // Each field is checked after trimming, so a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(edtPetlogId.getText().toString().trim()) || TextUtils.isEmpty(edtMicrochip.getText().toString().trim())
                || TextUtils.isEmpty(contactName) || TextUtils.isEmpty(edtContactNumber.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.petlog_login_fields), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // A value that is not a number, or that does not fit its type, ends in the numbers
            // message below. A phone above Integer.MAX_VALUE is one such case.
            petlogId = Integer.parseInt(edtPetlogId.getText().toString().trim());
            microchip = Long.parseLong(edtMicrochip.getText().toString().trim());
            // All spaces are removed rather than only trimmed, so "087 1234" parses as 871234; the
            // leading zero is not kept in an int.
            contactNumber = Integer.parseInt(edtContactNumber.getText().toString().replace(" ", ""));
        } catch (NumberFormatException e) {
            Toast.makeText(this, getResources().getString(R.string.petlog_login_numbers), Toast.LENGTH_SHORT).show();
            return;
        }
        // Built from the parsed numbers, so a chip typed as "0098" is sent as 98.
        String url = global.urlPetlogServer + "?id=" + petlogId + "&chip=" + microchip;
        final ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
        // Shown here and hidden again in both the success and the error callback.
        pb.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pb.setVisibility(View.GONE);
                // Only the status "FOUND" leads to a save; any other status shows the server's
                // message instead.
                PetlogLoginModel model = CommonMethods.defaultHandler().getLoginResponse(response);
                if (model.getStatus().equals("FOUND")) {
                    saveLogin(response, model, petlogId, microchip, contactName, contactNumber);
                } else {
                    try {
                        // If the body is not JSON or has no "text" key, the exception is caught
                        // and printed, and the user sees no message.
                        Toast.makeText(PetlogLogin.this, new JSONObject(response).getString("text"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged; the bar disappears and no toast is shown.
                Log.d("ERROR", "error => " + error.toString());
                pb.setVisibility(View.GONE);
            }
        });
        // The timeout and retry count come from the shared constants in global, and backoff uses
        // Volley's default multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under TAG_VOLLEY so that onDestroy can cancel it.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, TAG_VOLLEY);
    }

    /**
     * A microchip already saved keeps its place and gets the new answer; a new one is appended. The
     * saved pet becomes the current one, and a pet the server reports lost opens with recall enabled.
     */
    private void saveLogin(String response, PetlogLoginModel model, int petlogId, long microchip, String contactName, int contactNumber) {
        ArrayHelper arrayHelper = new ArrayHelper(this);
        ArrayList<String> savedResponse = arrayHelper.getArray();
        // Element 1 equal to 200 means this microchip is already saved, and element 0 is then its
        // index. For example, {2, 200} replaces the third entry and sets indexPos to 2. Otherwise
        // the answer is appended, so with three saved entries it lands at index 3.
        int[] duplicate = CommonMethods.defaultHandler().validateDuplicateResponse(this, model.getAnimal_details().getMicrochip_number());
        int indexPos;
        if (duplicate[1] == 200) {
            indexPos = duplicate[0];
            savedResponse.set(indexPos, response);
        } else {
            savedResponse.add(response);
            indexPos = savedResponse.size() - 1;
        }
        // Passes the position of the entry just written along with the whole list.
        arrayHelper.saveArray(savedResponse, indexPos);
        String animalId = model.getAnimal_details().getAnimal_id();
        // Keys end with the animal id, so several pets keep separate credentials, and a later
        // login of the same animal overwrites its four values.
        SharedPreferences.Editor editor = getSharedPreferences("Petlog_Credentials", MODE_PRIVATE).edit();
        editor.putInt("PetlogId_" + animalId, petlogId);
        editor.putLong("Microchip_" + animalId, microchip);
        editor.putString("ContactName_" + animalId, contactName);
        editor.putInt("ContactNumber_" + animalId, contactNumber);
        // commit writes synchronously, so the values are stored before the next screen starts.
        editor.commit();
        // isYellowClicked is true only when the additional status equals "LOST".
        startActivity(new Intent(this, PetlogCurrentUser.class).putExtra("isYellowClicked", model.getAdditional_status().equals("LOST")));
        // Closing the login screen means Back from the next screen does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled requests deliver no callback, so nothing touches this activity's views after
        // it is gone.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }
}
