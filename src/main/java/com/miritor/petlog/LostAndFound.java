/*
 * Shows the lost-and-found menu and sends each tapped entry through onClick, which opens a screen,
 * shows a dialog or posts an SOS alert. Entries that act on the current lost report first pass
 * checkPermission. It allows them only when global.canAccess agrees and global.myDog holds a lost
 * report id. The SOS entries confirm through a MavAlertDialog and then call sendSOSnotification.
 * That method posts to the server through the shared Volley queue and keeps a progress dialog in a
 * field until its response or error callback dismisses it.
 */
package com.miritor.petlog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.R;
import com.miritor.lostfound.BWlostFoundImLostActivity;
import com.miritor.lostfound.BWlostFoundProfileActivity;
import com.miritor.lostfound.BWlostFoundSharePosterActivity;
import com.miritor.lostfound.BWlostFoundWhosFoundActivity;
import com.miritor.lostfound.BWlostFoundWhosLostActivity;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LostAndFound extends FragmentActivity implements View.OnClickListener {
    /**
     * Both alias the activity so the anonymous listeners and runnables below can reach it, since a
     * bare this inside them means the inner object.
     */
    Activity mActivity = this;
    Context mContext = this;
    /**
     * Fetched once when the activity is built and reused to host every MavAlertDialog this screen
     * shows.
     */
    FragmentManager fm = getSupportFragmentManager();
    /**
     * Set by each sendSOSnotification call and read by that request's callbacks, so a second send
     * replaces the reference the earlier callbacks will dismiss.
     */
    ProgressDialog dialog;
    /**
     * Tag attached to every SOS request added to the shared Volley queue.
     */
    String TAG_VOLLEY = "sosnotification";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lost_and_found_layout);
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content).getRootView();
        // The font is applied to the whole view tree before initViews, so the typeface set on the
        // title there replaces it for that one view.
        global.setAppFont(viewGroup, global.FONT_MULI, true);
        initViews();
    }
    private void initViews() {
        //add font muli for txtTitle
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        //set up main menu bar
        ImageButton btn = (ImageButton) findViewById(R.id.backButton);
        btn.setOnTouchListener(new TouchOnHighlight(btn));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

        //Declare menu entries
        TextView tvImLost = (TextView) findViewById(R.id.tv_iam_lost);
        TextView tvSosCommunity = (TextView) findViewById(R.id.tv_community);
        TextView tvSosMyPack = (TextView) findViewById(R.id.tv_my_pack);
        TextView tvPoster = (TextView) findViewById(R.id.tv_poster);
        TextView viewListWhosLost = (TextView) findViewById(R.id.tv_who_lost);
        TextView viewListWhosFound = (TextView) findViewById(R.id.tv_who_found);
        TextView helpandAdvice = (TextView) findViewById(R.id.tv_help_advice);

        txtTitle.setTypeface(face);
        //apply onclick listener
        tvImLost.setOnClickListener(this);
        tvSosCommunity.setOnClickListener(this);
        tvSosMyPack.setOnClickListener(this);
        tvPoster.setOnClickListener(this);
        viewListWhosLost.setOnClickListener(this);
        viewListWhosFound.setOnClickListener(this);
        helpandAdvice.setOnClickListener(this);
        // The Petlog entry is only wired for clicks and needs no other setup, so no local variable
        // is kept.
        findViewById(R.id.tv_petlog).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent;

        // Ids not listed below fall through the switch and do nothing.
        switch (v.getId()){
            case R.id.tv_iam_lost : {
                if (global.canAccess(mContext, mActivity, fm)){
                    //check if there's any report id
                    if (global.myDog.getLost_id().isEmpty()){
                        intent = new Intent(this, BWlostFoundImLostActivity.class);
                        startActivity(intent);
                    }
                    else {
                        intent = new Intent(this, BWlostFoundProfileActivity.class)
                                .putExtra("reportID", global.myDog.getLost_id())
                                .putExtra("isLost", true);
                        startActivity(intent);
                    }
                }
                break;
            }
            case R.id.tv_community: {
                if (checkPermission()){
                    // The alert is only sent if the user confirms and the runnable runs; this
                    // entry passes "true" for nearby, while the my-pack entry passes "false".
                    new MavAlertDialog(false, getResources().getString(R.string.lf_popup_sos_title),
                                getResources().getString(R.string.lf_popup_sos_community),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        sendSOSnotification("true");
                                    }
                                }
                            ).show(fm, "ShareLostLocation");
                }
                break;
            }
            case R.id.tv_my_pack: {
                if (checkPermission()){
                    new MavAlertDialog(false, getResources().getString(R.string.lf_popup_sos_title),
                            getResources().getString(R.string.lf_popup_sos_mypack),
                            new Runnable() {
                                @Override
                                public void run() {
                                    sendSOSnotification("false");
                                }
                            }
                    ).show(fm, "ShareLostLocation");
                }
                break;
            }
            case R.id.tv_poster: {
                if (checkPermission()) {
                    // checkPermission has already confirmed the lost id is non-empty, so the
                    // poster screen always receives a real report id here.
                    intent = new Intent(mContext, BWlostFoundSharePosterActivity.class).putExtra("reportID", global.myDog.getLost_id());
                    startActivity(intent);
                }
                break;
            }
            case R.id.tv_who_lost: {
                if (global.canAccess(mContext, mActivity, fm)) {
                    intent = new Intent(this, BWlostFoundWhosLostActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.tv_who_found: {
                if (global.canAccess(mContext, mActivity, fm)) {
                    intent = new Intent(this, BWlostFoundWhosFoundActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.tv_petlog: {
                // The current saved pet's Petlog home, or the Petlog log-in when none is saved.
                startActivity(new Intent(this, new ArrayHelper(this).getIndexPosition() == -1 ? PetlogLogin.class : PetlogCurrentUser.class).putExtra("isYellowClicked", false));
                break;
            }
            case R.id.tv_help_advice:{
                // If no installed app can handle the view intent, startActivity throws; the catch
                // only prints the stack trace, and the screen stays as it was.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.petcompanion.example/en/help_articles/how-to-use-lost-found")));
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }
        }
    }
    /**
     * Returns true only when access is granted and a lost report exists. When access is granted
     * but there is no report, it shows an informational dialog whose runnable does nothing and
     * returns false.
     */
    private boolean checkPermission(){
        if (global.canAccess(mContext, mActivity, fm)) {
            if (global.myDog.getLost_id().isEmpty()) {
                new MavAlertDialog(true, "", getResources().getString(R.string.lf_popup_active_section),
                        new Runnable() {
                            @Override
                            public void run() {

                            }
                        }
                ).show(fm, "ShareLostLocation");
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private void sendSOSnotification(final String nearby){
        String lostId = global.myDog.getLost_id();
        // The SOS endpoint is keyed by the current lost report id, which checkPermission
        // guaranteed non-empty before the confirm dialog was shown.
        String url = global.urlhost + "/calvavex/lost_found_reports/" + lostId + "/sos.json";
        // An indeterminate progress dialog stays up from now until one of the callbacks below
        // dismisses it; touches outside it cannot close it.
        dialog = ProgressDialog.show(mContext, "", "", true);
        dialog.setCanceledOnTouchOutside(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Log the response from server
                        Log.v("RESPONSE", response);
                        try {
                            // nextValue returns whichever JSON value the body starts with, so an
                            // object, an array or another value each take a different branch.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) json;
                                // A body such as {"errors":"..."} shows that text in a toast,
                                // dismisses the dialog and returns early, skipping the shared
                                // dismiss at the end.
                                if (jsonObject.has("errors")) {
                                    String strError = jsonObject.getString("errors");
                                    Toast.makeText(mContext, strError, Toast.LENGTH_LONG).show();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    return;
                                }
                            } else if (json instanceof JSONArray) {
                                // an array response needs no handling
                            }

                        } catch (JSONException e) {
                            // A parse failure is only printed, then execution falls through to the
                            // normal dismiss, so malformed bodies are treated like success.
                            e.printStackTrace();
                        }
                        //dismiss dialog
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //dismiss dialog
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.e("RESPONSE", "SOS request failed", error);
                        Toast.makeText(mContext, "The SOS alert could not be sent. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST; nearby carries the "true" or "false" string
                // chosen by the tapped menu entry.
                Map<String, String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("nearby", nearby);

                return params;
            }
        };
        // A 5000 ms timeout with zero retries means the POST is attempted once, so a slow server
        // yields an error toast rather than a repeated alert.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The application context is passed so the queue singleton does not hold onto this
        // activity.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, TAG_VOLLEY);
    }
}
