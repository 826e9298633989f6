/*
 * Lets the user edit the postal address, email and mobile number of the selected pet record and
 * sends them to the Petlog server. getBundle parses the stored JSON record at the ArrayHelper
 * index into a PetlogLoginModel and reads the record's Petlog id and microchip from
 * SharedPreferences. initViews then binds and fills the form. Save calls getPetlogUpdate, which
 * posts the edited fields with Volley. Only a server status of "OK" makes updateStringResponse
 * write those edits back into the stored JSON, after which a dialog leads to PetlogCurrentUser.
 * Requests still queued under TAG_VOLLEY are cancelled in onDestroy.
 */
package com.miritor.petlog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.PetlogLoginModel;
import com.miritor.calvavex.R;
import com.miritor.utility.CommonMethods;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDetailPetlog extends FragmentActivity implements View.OnClickListener {

    private TextView tvRegisterNameValue;
    /**
     * These edit texts are read both by getParams and by updateStringResponse, so the request and
     * the local copy carry the same text.
     */
    private EditText edtAddressOneValue,edtAddressTwoValue,edtAddressThreeValue,edtTownValue,edtCountyValue,edtPostcodeValue,edtCountryValue,edtEmailValue,edtMobileNoValue;
    /**
     * Stays -1 when ArrayHelper reports no selected record. getBundle then skips parsing and
     * leaves the model empty.
     */
    private int indexPos = -1;
    /**
     * Holds one raw JSON string per saved record. Only the entry at indexPos is parsed here and
     * later replaced.
     */
    private ArrayList<String> savedResponse = new ArrayList<>();
    private PetlogLoginModel petlogLoginModel;
    /**
     * Both values are kept as strings because getParams sends them as form fields. A missing
     * preference gives "0".
     */
    private String petlogId = "";
    private String microchip = "";
    private FragmentManager fm = getSupportFragmentManager();
    private ArrayHelper arrayHelper;
    /**
     * Read from the launching Intent and passed on, unchanged, to PetlogCurrentUser after a
     * successful save.
     */
    private boolean isYellowBtnClicked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_details_layout);
        getBundle();
        initViews();
    }

    private void getBundle(){
        SharedPreferences mPref = getSharedPreferences("Petlog_Credentials",MODE_PRIVATE);
        arrayHelper = new ArrayHelper(UpdateDetailPetlog.this);
        indexPos = arrayHelper.getIndexPosition();
        isYellowBtnClicked = getIntent().getExtras().getBoolean("isYellowClicked");
        petlogLoginModel = new PetlogLoginModel();
        savedResponse = arrayHelper.getArray();
        // Parsing happens only for a real selection. With -1, petlogLoginModel stays the blank
        // model created just above.
        if(indexPos!=-1){
            Log.e("Petlog","indexPos : "+indexPos+"   "+savedResponse.get(indexPos).toString());
            petlogLoginModel = CommonMethods.defaultHandler().getLoginResponse(savedResponse.get(indexPos));
            // The key is built from the animal id, so an id of 42 reads "PetlogId_42". With no
            // stored value the default 0 becomes the string "0".
            petlogId = String.valueOf(mPref.getInt("PetlogId" + "_" + petlogLoginModel.getAnimal_details().getAnimal_id(), 0));
            // The microchip is stored as a long under "Microchip_" plus the same animal id, so a
            // plain getInt here would not match.
            microchip = String.valueOf(mPref.getLong("Microchip"+ "_" + petlogLoginModel.getAnimal_details().getAnimal_id(), 0));
        }else {
            Log.e("User Index","...."+indexPos);
        }
    }

    private void initViews(){
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvRegisterNameValue = (TextView) findViewById(R.id.tv_register_name_value);
        TextView tvAmendDetailValue = (TextView) findViewById(R.id.tv_amend_details);
        TextView tvAddressOneLabel = (TextView) findViewById(R.id.tv_address_one_label);
        TextView tvAddressTwoLabel = (TextView) findViewById(R.id.tv_address_two_label);
        TextView tvAddressThreeLabel = (TextView) findViewById(R.id.tv_address_three_label);
        TextView tvTownLabel = (TextView) findViewById(R.id.tv_town_label);
        TextView tvCountyLabel = (TextView) findViewById(R.id.tv_county_label);
        TextView tvPostcodeLabel = (TextView) findViewById(R.id.tv_postcode_label);
        TextView tvCountryLabel = (TextView) findViewById(R.id.tv_country_label);
        TextView tvEmailLabel = (TextView) findViewById(R.id.tv_email_label);
        TextView tvMobileNoLabel = (TextView) findViewById(R.id.tv_mobile_no_label);
        TextView tvSaveBtn = (TextView) findViewById(R.id.tv_save_btn);

        edtAddressOneValue = (EditText) findViewById(R.id.edt_address_one_value);
        edtAddressTwoValue = (EditText) findViewById(R.id.edt_address_two_value);
        edtAddressThreeValue = (EditText) findViewById(R.id.edt_address_three_value);
        edtTownValue = (EditText) findViewById(R.id.edt_town_value);
        edtCountyValue = (EditText) findViewById(R.id.edt_county_value);
        edtPostcodeValue = (EditText) findViewById(R.id.edt_postcode_value);
        edtCountryValue = (EditText) findViewById(R.id.edt_country_value);
        edtEmailValue = (EditText) findViewById(R.id.edt_email_value);
        edtMobileNoValue = (EditText) findViewById(R.id.edt_mobile_no_value);


        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        // Wrapping the resource text in a SpannableString lets one character range of it become
        // tappable.
        SpannableString ss1 = new SpannableString(getResources().getString(R.string.amend_details));

        // The phone number inside the amend text opens a call dialog
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // The dialog text and the dialed number take the same character range, 52 up to
                // but not including 64, as the span set below. The resource text must keep its
                // number at exactly those 12 positions.
                new MavAlertDialog(false, "Phone", getResources().getString(R.string.amend_details).substring(52,64), new Runnable() {
                    @Override
                    public void run() {
                        // ACTION_CALL places the call directly instead of opening the dialer, so
                        // it needs the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:"+getResources().getString(R.string.amend_details).substring(52,64)));
                        // Without that permission the runnable returns and nothing further
                        // happens.
                        if (ActivityCompat.checkSelfPermission(UpdateDetailPetlog.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);
                    }
                }).show(fm,"Update Petlog");

            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span. The 52 to
        // 64 range must match the substrings used in onClick.
        ss1.setSpan(clickableSpan, 52, 64, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAmendDetailValue.setText(ss1);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        tvAmendDetailValue.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the coloured box that LinkMovementMethod would draw while
        // the span is pressed.
        tvAmendDetailValue.setHighlightColor(Color.TRANSPARENT);
        tvSaveBtn.setTypeface(face);
        txtTitle.setTypeface(face);
        tvRegisterNameValue.setTypeface(face);
        tvAmendDetailValue.setTypeface(face);
        tvAddressOneLabel.setTypeface(face);
        tvAddressTwoLabel.setTypeface(face);
        tvAddressThreeLabel.setTypeface(face);
        tvTownLabel.setTypeface(face);
        tvCountyLabel.setTypeface(face);
        tvPostcodeLabel.setTypeface(face);
        tvCountryLabel.setTypeface(face);
        tvEmailLabel.setTypeface(face);
        tvMobileNoLabel.setTypeface(face);
        edtAddressOneValue.setTypeface(face);
        edtAddressTwoValue.setTypeface(face);
        edtAddressThreeValue.setTypeface(face);
        edtTownValue.setTypeface(face);
        edtCountyValue.setTypeface(face);
        edtPostcodeValue.setTypeface(face);
        edtCountryValue.setTypeface(face);
        edtEmailValue.setTypeface(face);
        edtMobileNoValue.setTypeface(face);

        backButton.setOnClickListener(this);
        tvSaveBtn.setOnClickListener(this);

        // This must run after every view above is bound, since it writes into those fields.
        setPopulateFields();

    }

    /**
     * Copies the parsed record into the form. Each field is set only when its value is non-null
     * and non-empty, so blank values leave the layout's default text in place. The town field is
     * filled from addr4, matching the addr4 key used when saving.
     */
    private void setPopulateFields(){
        if(petlogLoginModel!=null){
            if(petlogLoginModel.getAnimal_details().getAnimal_name()!=null&&!TextUtils.isEmpty(petlogLoginModel.getAnimal_details().getAnimal_name())) {
                tvRegisterNameValue.setText(petlogLoginModel.getAnimal_details().getAnimal_name());
            }
            if(petlogLoginModel.getContacts().getContact().getAddr1()!=null&&!TextUtils.isEmpty(petlogLoginModel.getContacts().getContact().getAddr1()))
                edtAddressOneValue.setText(petlogLoginModel.getContacts().getContact().getAddr1());
            if(petlogLoginModel.getContacts().getContact().getAddr2()!=null&&!TextUtils.isEmpty(petlogLoginModel.getContacts().getContact().getAddr2()))
                edtAddressTwoValue.setText(petlogLoginModel.getContacts().getContact().getAddr2());
            if(petlogLoginModel.getContacts().getContact().getAddr3()!=null&&!TextUtils.isEmpty(petlogLoginModel.getContacts().getContact().getAddr3()))
                edtAddressThreeValue.setText(petlogLoginModel.getContacts().getContact().getAddr3());
            if(petlogLoginModel.getContacts().getContact().getAddr4()!=null&&!TextUtils.isEmpty(petlogLoginModel.getContacts().getContact().getAddr4()))
                edtTownValue.setText(petlogLoginModel.getContacts().getContact().getAddr4());
            if(petlogLoginModel.getContacts().getContact().getCounty()!=null&&!TextUtils.isEmpty(petlogLoginModel.getContacts().getContact().getCounty()))
                edtCountyValue.setText(petlogLoginModel.getContacts().getContact().getCounty());
            if(petlogLoginModel.getContacts().getContact().getPost_code()!=null&&!TextUtils.isEmpty(petlogLoginModel.getContacts().getContact().getPost_code()))
                edtPostcodeValue.setText(petlogLoginModel.getContacts().getContact().getPost_code());
            if(petlogLoginModel.getContacts().getContact().getCountry()!=null&&!TextUtils.isEmpty(petlogLoginModel.getContacts().getContact().getCountry()))
                edtCountryValue.setText(petlogLoginModel.getContacts().getContact().getCountry());
            if(petlogLoginModel.getContacts().getContact().getEmail_address()!=null&&!TextUtils.isEmpty(petlogLoginModel.getContacts().getContact().getEmail_address()))
                edtEmailValue.setText(petlogLoginModel.getContacts().getContact().getEmail_address());
            if(petlogLoginModel.getContacts().getContact().getTel_mobile()!=null&&!TextUtils.isEmpty(petlogLoginModel.getContacts().getContact().getTel_mobile()))
                edtMobileNoValue.setText(petlogLoginModel.getContacts().getContact().getTel_mobile());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the save button register this listener, so other ids fall
        // through with no action.
        switch (v.getId()){
            case R.id.backButton:
                onBackPressed();
                break;
            case R.id.tv_save_btn:
                getPetlogUpdate();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the message as a toast built from the custom alert_layout view, centred vertically and
     * shown for the short duration. It is used for a server FAIL text and for network errors.
     */
    private void showAlertMessages(String text){
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("ResourceType")
        View toastView = inflater.inflate(R.layout.alert_layout,
                (ViewGroup) findViewById(R.id.rlt_toast_layout));
        TextView tvMessage = (TextView) toastView.findViewById(R.id.tv_message);
        tvMessage.setText(text);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Rebuilds the stored JSON for the selected record after a successful save. It starts from the
     * stored string, so keys not named here survive. Top-level and animal_details values are
     * rewritten from the parsed model, and the contact's address, county, post code, country,
     * mobile and email are taken from the form. The org.json put removes a key whose value is
     * null, so a model field that is null drops that key from the stored record. A missing
     * "animal_details", "contacts" or "contact" object throws JSONException, which is caught, and
     * then nothing is saved.
     */
    private void updateStringResponse(){
        try {
            JSONObject jsonObject = new JSONObject(savedResponse.get(indexPos));
            jsonObject.put("status",petlogLoginModel.getStatus());
            jsonObject.put("additional_status",petlogLoginModel.getAdditional_status());
            jsonObject.put("premium",petlogLoginModel.getPremium());
            jsonObject.put("temp_tel_no",petlogLoginModel.getTemp_tel_no());
            jsonObject.put("tag_notes_present",petlogLoginModel.getTag_notes_present());
            jsonObject.put("product",petlogLoginModel.getProduct());
            jsonObject.put("ok_deceased",petlogLoginModel.getOk_deceased());

            JSONObject  jsonObject2 = jsonObject.getJSONObject("animal_details");
            jsonObject2.put("animal_name",petlogLoginModel.getAnimal_details().getAnimal_name());
            jsonObject2.put("species_name",petlogLoginModel.getAnimal_details().getSpecies_name());
            jsonObject2.put("breed_desc",petlogLoginModel.getAnimal_details().getBreed_desc());
            jsonObject2.put("sex",petlogLoginModel.getAnimal_details().getSex());
            jsonObject2.put("features",petlogLoginModel.getAnimal_details().getFeatures());
            jsonObject2.put("colour",petlogLoginModel.getAnimal_details().getColour());
            jsonObject2.put("chip_type",petlogLoginModel.getAnimal_details().getChip_type());
            jsonObject2.put("microchip_number",petlogLoginModel.getAnimal_details().getMicrochip_number());
            jsonObject2.put("implant_date",petlogLoginModel.getAnimal_details().getImplant_date());
            jsonObject2.put("birth_year",petlogLoginModel.getAnimal_details().getBirth_year());
            jsonObject2.put("animal_dob",petlogLoginModel.getAnimal_details().getAnimal_dob());
            jsonObject2.put("neutered",petlogLoginModel.getAnimal_details().getNeutered());
            jsonObject2.put("animal_id",petlogLoginModel.getAnimal_details().getAnimal_id());
            jsonObject2.put("animal_deceased",petlogLoginModel.getAnimal_details().getAnimal_deceased());

            JSONObject  jsonObject3 = jsonObject.getJSONObject("contacts");
            JSONObject  jsonObject4 = jsonObject3.getJSONObject("contact");
            jsonObject4.put("type",petlogLoginModel.getContacts().getContact().getType());
            jsonObject4.put("addr_source",petlogLoginModel.getContacts().getContact().getAddr_source());
            jsonObject4.put("title_id",petlogLoginModel.getContacts().getContact().getTitle_id());
            jsonObject4.put("gender",petlogLoginModel.getContacts().getContact().getGender());
            jsonObject4.put("initials",petlogLoginModel.getContacts().getContact().getInitials());
            jsonObject4.put("forename",petlogLoginModel.getContacts().getContact().getForename());
            jsonObject4.put("surname",petlogLoginModel.getContacts().getContact().getSurname());
            // Here the form text replaces the stored address, while name and phone fields other
            // than mobile keep the model's values.
            jsonObject4.put("addr1",edtAddressOneValue.getText().toString());
            jsonObject4.put("addr2",edtAddressTwoValue.getText().toString());
            jsonObject4.put("addr3",edtAddressThreeValue.getText().toString());
            jsonObject4.put("addr4",edtTownValue.getText().toString());
            jsonObject4.put("county",edtCountyValue.getText().toString());
            jsonObject4.put("post_code",edtPostcodeValue.getText().toString());
            jsonObject4.put("country",edtCountryValue.getText().toString());
            jsonObject4.put("tel_day",petlogLoginModel.getContacts().getContact().getTel_day());
            jsonObject4.put("tel_evening",petlogLoginModel.getContacts().getContact().getTel_evening());
            jsonObject4.put("tel_emergency",petlogLoginModel.getContacts().getContact().getTel_emergency());
            jsonObject4.put("tel_mobile",edtMobileNoValue.getText().toString());
            jsonObject4.put("tel_fax",petlogLoginModel.getContacts().getContact().getTel_fax());
            jsonObject4.put("email_address",edtEmailValue.getText().toString());
            jsonObject4.put("temp_tel_no",petlogLoginModel.getContacts().getContact().getTemp_tel_no());

            // The in-memory list is updated first, and the whole list is then persisted through
            // ArrayHelper together with the index.
            savedResponse.set(indexPos,jsonObject.toString());
            arrayHelper.saveArray(savedResponse,indexPos);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every request from this screen is queued under this tag, so onDestroy can cancel them as a
     * group.
     */
    String TAG_VOLLEY = "petlog_update";
    /**
     * Sends the edited contact fields to global.urlPetlogServer and shows the progress bar until a
     * response or an error arrives. The Flurry event is logged on each save tap, before the
     * request is sent.
     */
    public void getPetlogUpdate() {
        String url = global.urlPetlogServer;
        FlurryAgent.logEvent("Petlog.UpdateDetails.Save");
        final ProgressBar pbLoading = (ProgressBar) findViewById(R.id.progressBar);
        pbLoading.setVisibility(View.VISIBLE);
        // The request uses the PATCH method with form parameters from getParams, and also names
        // PATCH in the X-HTTP-Method-Override header below.
        StringRequest strReq = new StringRequest(Request.Method.PATCH, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String text;
                try {
                    // A body that is not JSON, or one without "status", throws here. The catch
                    // only prints it, and the progress bar is still hidden below.
                    final JSONObject jsonObject = new JSONObject(response);
                    Log.e("Petlog Update Response",jsonObject.toString());
                    String status = jsonObject.getString("status");
                    // On "OK" the local record is updated before the dialog appears, so
                    // PetlogCurrentUser reads the new values. "FAIL" shows the server's "text"
                    // field in the custom toast. Any other status only hides the progress bar.
                    if(status.equals("OK")){
                        updateStringResponse();
                        String message = getResources().getString(R.string.update_detail_success_msg);
                        new MavAlertDialog(true,"Update your detail", message, new Runnable() {
                            @Override
                            public void run() {
                                // Starting PetlogCurrentUser happens only when the user confirms
                                // the dialog, and the yellow-button flag goes along with it.
                                startActivity(new Intent(UpdateDetailPetlog.this, PetlogCurrentUser.class).putExtra("isYellowClicked",isYellowBtnClicked));
                            }
                        }).show(fm,"UpdateDetail");

                    }else if(status.equals("FAIL")){
                        text = jsonObject.getString("text");
                        showAlertMessages(text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after either branch or a caught exception, so the spinner never stays
                // visible after a reply.
                pbLoading.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                pbLoading.setVisibility(View.INVISIBLE);
                showAlertMessages("Unable to update your details. Please try again.");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id",petlogId);
                params.put("chip",microchip);
                params.put("title",petlogLoginModel.getContacts().getContact().getTitle_id());
                params.put("initials", petlogLoginModel.getContacts().getContact().getInitials());
                params.put("forename", petlogLoginModel.getContacts().getContact().getForename());
                params.put("surname", petlogLoginModel.getContacts().getContact().getSurname());
                params.put("addr1", edtAddressOneValue.getText().toString());
                params.put("addr2", edtAddressTwoValue.getText().toString());
                params.put("addr3", edtAddressThreeValue.getText().toString());
                params.put("addr4", edtTownValue.getText().toString());
                params.put("county", edtCountyValue.getText().toString());
                params.put("email", edtEmailValue.getText().toString());
                params.put("post_code", edtPostcodeValue.getText().toString());
                params.put("country", edtCountryValue.getText().toString());
                params.put("day", petlogLoginModel.getContacts().getContact().getTel_day());
                params.put("evening", petlogLoginModel.getContacts().getContact().getTel_evening());
                params.put("emergency", petlogLoginModel.getContacts().getContact().getTel_emergency());
                params.put("mobile", edtMobileNoValue.getText().toString());
                // Volley refuses null values. A field the saved contact lacks is left out, so the
                // server keeps what it has.
                params.values().removeAll(Collections.singleton(null));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-HTTP-Method-Override", "PATCH");

                return headers;
            }
        };
        // The timeout and retry count come from global. DefaultRetryPolicy grows the timeout by
        // the default backoff multiplier on each retry.
        int socketTimeout = global.DEFAULT_TIMEOUT;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        // The application context is used for the shared queue, so the queue does not hold on to
        // this activity.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq,TAG_VOLLEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops the listeners above from running on views of an activity that
        // has been destroyed.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }
}
