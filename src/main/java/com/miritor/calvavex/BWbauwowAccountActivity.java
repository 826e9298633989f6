/*
 * Sends an e-mail and password to the login or signup endpoint. On success it keeps the session in
 * globals and the credentials in preferences, then asks for the account's current dog. The dog
 * reply fills global.myDog and the notification flags, and then the main menu is restarted as the
 * only screen and this one finishes. One progress dialog covers both requests. A single Volley tag
 * lets onDestroy cancel whichever request is pending.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Log in or sign up with e-mail and password. With an e-mail and password stored in the
 * preferences it logs in at once. After a log-in it loads the current dog and restarts the main
 * menu as a new task.
 */
public class BWbauwowAccountActivity extends FragmentActivity {

    Context mContext = this;
    Activity mActivity = this;
    /**
     * Both requests use this tag, so the cancel in onDestroy covers the login and the dog load.
     */
    String TAG_VOLLEY = "account";

    EditText editEmail;
    EditText editPassword;
    /**
     * Not cancelable, so the screen cannot be used while a request runs. It is dismissed on every
     * failure path and when the dog reply arrives.
     */
    ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_account_activity);

        global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(),
                global.FONT_MULI, true);

        global.wid = getResources().getDisplayMetrics().widthPixels;

        LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
        // Same sizing as the other screens: 5/32 of the width, so 1080 px gives a 168 px bar.
        title_bar.getLayoutParams().height = global.wid * 5 / 32;

        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnTouchListener(new TouchOnHighlight(backButton));
        backButton.setOnClickListener(v -> onBackPressed());

        editEmail = (EditText) findViewById(R.id.editEmail);
        editPassword = (EditText) findViewById(R.id.editPassword);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading...");

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnTouchListener(new TouchOnHighlight(btnLogin));
        // Login and signup share validation and flow and differ only in endpoint; a signup reply
        // with "101" is handled exactly like a login.
        btnLogin.setOnClickListener(v -> submit("bwLogin.php"));

        Button btnSignup = (Button) findViewById(R.id.btnSignup);
        btnSignup.setOnTouchListener(new TouchOnHighlight(btnSignup));
        btnSignup.setOnClickListener(v -> submit("bwSignup.php"));

        // Stored credentials log in without waiting for the user.
        SharedPreferences settings = getSharedPreferences(global.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The stored e-mail is filled in even without a password, so the user only types the
        // password.
        String email = settings.getString("email", "");
        String password = settings.getString("password", "");
        editEmail.setText(email);
        // Both values must be non-empty. stored=true makes a refusal clear the saved password.
        if (!email.equals("") && !password.equals("")) {
            sendCredentials("bwLogin.php", email, password, true);
        }
    }

    /**
     * Opened as the only screen of a task (the log-out and session paths clear the task), Back
     * goes to the main menu, which also works without a session.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            startActivity(new Intent(getApplicationContext(), BWmainMenuActivity.class));
        }
        // Runs in both cases, so this screen closes after the menu has been started.
        super.onBackPressed();
    }

    /**
     * Validates in order and stops at the first empty field, which gets the error and focus. The
     * e-mail is trimmed but the password is sent exactly as typed, spaces included.
     */
    private void submit(String page) {
        String email = editEmail.getText().toString().trim();
        String password = editPassword.getText().toString();

        if (email.equals("")) {
            editEmail.setError(getString(R.string.fill_error));
            editEmail.requestFocus();
            return;
        }
        if (password.equals("")) {
            editPassword.setError(getString(R.string.fill_error));
            editPassword.requestFocus();
            return;
        }
        global.hideKeyboard(mActivity);

        // With no network nothing is sent and the progress dialog is never shown.
        if (!global.isNetworkAvailable(mContext)) {
            global.showAlertNetwork(mContext);
            return;
        }
        sendCredentials(page, email, password, false);
    }

    // [POST] bwLogin.php / bwSignup.php --------------------------------------------------------
    private void sendCredentials(String page, final String email, final String password, final boolean stored) {
        String url = global.urlserver + page;
        // Stays up through a successful login and the following dog request; it is dismissed by a
        // failure here or by the dog reply.
        pDialog.show();

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    String success = res.getString("success");

                    // "101" is this endpoint's success code. Any other value is a refusal with an
                    // error_message.
                    if (success.equals("101")) {
                        global.isLogin = true;
                        global.myId = res.getString("myId");
                        global.myToken = res.getString("myToken");
                        global.email = res.getString("email");
                        global.loginType = "email";
                        // Cleared so no dog id from an earlier session remains unless getMyDog
                        // sets a new one.
                        global.myDogId = "";
                        // Read from a preferences file named after the package, not from
                        // PREFERENCE_NAME. An empty value keeps the current userlanguage.
                        String language = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("language", "");
                        if (!language.equals("")) {
                            global.userlanguage = language;
                        }

                        SharedPreferences.Editor editor = getSharedPreferences(global.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
                        editor.putString("email", email);
                        editor.putString("password", password);
                        // Both values are saved only after the server accepts them; apply writes
                        // in the background.
                        editor.apply();

                        // The dialog stays open and the return skips the dismiss below, because
                        // getMyDog closes it.
                        getMyDog();
                        return;
                    }
                    pDialog.dismiss();
                    // Stored credentials the server refuses are dropped, so the menu does not
                    // send the user back here on every start.
                    if (stored) {
                        // Only the password is cleared, so the e-mail stays prefilled on the next
                        // start.
                        getSharedPreferences(global.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString("password", "").apply();
                    }
                    global.alertStatus(mContext, res.getString("error_message"), getString(R.string.generic_attention));
                } catch (Exception e) {
                    // A reply that is not JSON or lacks a required key ends up here; the session
                    // globals may already be partly set.
                    pDialog.dismiss();
                    Toast.makeText(mContext, getString(R.string.error_retry), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                pDialog.dismiss();
                // On a network failure the user stays on this screen with the fields as they were.
                Toast.makeText(mContext, getString(R.string.error_retry), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);
                params.put("api_key", "API_KEY_PLACEHOLDER");
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Not cached, so every attempt reaches the server.
        sr.setShouldCache(false);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, TAG_VOLLEY);
    }

    // [POST] bwMyDogDetail.php with an empty dogid: the account's current dog ------------------
    private void getMyDog() {
        String url = global.urlserver + "bwMyDogDetail.php";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before anything else, so every later path, including parse errors,
                // leaves the dialog closed.
                pDialog.dismiss();
                try {
                    JSONObject res = new JSONObject(response);
                    String success = res.getString("success");

                    // This endpoint signals success with "1", not the "101" used by login.
                    if (!success.equals("1")) {
                        Toast.makeText(mContext, res.getString("error_message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    global.sendedposition = false;
                    // Called for accounts with and without dogs, before the havedogs check.
                    global.sendPosition(mContext);

                    // Only the exact text "yes" counts; any other value goes to the no-dog branch.
                    if (res.getString("havedogs").equals("yes")) {
                        JSONObject jsn_dog = res.getJSONObject("dog");
                        BWprofileDog dog = new BWprofileDog();
                        // Each getString throws on a missing key, so a partial dog jumps to the
                        // catch. The menu is then not started, and the login globals set earlier
                        // stay set.
                        dog.setDogid(jsn_dog.getString("id"));
                        dog.setName(jsn_dog.getString("name"));
                        dog.setBreed(jsn_dog.getString("breed"));
                        dog.setGender(jsn_dog.getString("gender"));
                        dog.setCity(jsn_dog.getString("city"));
                        dog.setSpecies(jsn_dog.getString("species"));
                        dog.setSpeciesId(jsn_dog.getString("species_id"));
                        dog.setBirthday(jsn_dog.getString("dob"));
                        dog.setPersonality(jsn_dog.getString("text"));
                        dog.setMainPhoto(jsn_dog.getString("imgUrl"));
                        dog.setLost_id(jsn_dog.getString("lost_id"));

                        List<String> gallery_full = new ArrayList<String>();
                        List<String> gallery_thumb = new ArrayList<String>();
                        JSONArray jsn_gallery = jsn_dog.getJSONArray("gallery");
                        // Full and thumbnail images are added in pairs, so the same index refers
                        // to the same picture in both lists.
                        for (int i = 0; i < jsn_gallery.length(); i++) {
                            JSONObject item = jsn_gallery.getJSONObject(i);
                            gallery_full.add(item.getString("full_img"));
                            gallery_thumb.add(item.getString("thumb_img"));
                        }
                        dog.setGalleryFull(gallery_full);
                        dog.setGalleryThumb(gallery_thumb);

                        // Document types: "1" registration, "2" passport, "3" medical, "4" insurance.
                        List<String> types = Arrays.asList("1", "2", "3", "4");
                        // One empty list per type, in the order of types, so index 0 always exists
                        // even when the account has no documents of that type.
                        List<List<String>> full = new ArrayList<>();
                        List<List<String>> thumb = new ArrayList<>();
                        for (int t = 0; t < types.size(); t++) {
                            full.add(new ArrayList<String>());
                            thumb.add(new ArrayList<String>());
                        }
                        JSONArray jsn_document = jsn_dog.getJSONArray("documents");
                        for (int i = 0; i < jsn_document.length(); i++) {
                            JSONObject item = jsn_document.getJSONObject(i);
                            // Type "3" gives index 2, the medical lists. An unknown type such as
                            // "5" gives -1 and is skipped.
                            int t = types.indexOf(item.getString("type"));
                            if (t >= 0) {
                                full.get(t).add(item.getString("full_img"));
                                thumb.get(t).add(item.getString("thumb_img"));
                            }
                        }
                        dog.setDocRegFull(full.get(0));
                        dog.setDocRegThumb(thumb.get(0));
                        dog.setDocPasFull(full.get(1));
                        dog.setDocPasThumb(thumb.get(1));
                        dog.setDocMedFull(full.get(2));
                        dog.setDocMedThumb(thumb.get(2));
                        dog.setDocInsFull(full.get(3));
                        dog.setDocInsThumb(thumb.get(3));

                        // Set only in the dog branch; without a dog these flags keep their earlier
                        // values.
                        global.thereRequest = res.getString("thererequest").equals("yes");
                        global.thereMessages = res.getString("theremessages").equals("yes");
                        global.thereBarks = res.getString("therebarks").equals("yes");

                        // baseParams on the place screen sends this dog's id as dogid from now on.
                        global.myDog = dog;
                        global.myDogId = dog.getDogid();
                        global.myThumbnail = dog.getMainPhoto();
                        global.haveDogs = true;
                    } else {
                        // myDogId stays "" from the login step.
                        global.haveDogs = false;
                    }

                    // The menu is rebuilt as the only screen; without a dog it asks for the first one.
                    Intent intent = new Intent(getApplicationContext(), BWmainMenuActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every screen in the task, so the menu
                    // becomes the root and Back will not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    // The user stays on this screen. The dialog was already dismissed at the top
                    // of onResponse.
                    Toast.makeText(mContext, getString(R.string.error_retry), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                pDialog.dismiss();
                Toast.makeText(mContext, getString(R.string.error_retry), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key", "API_KEY_PLACEHOLDER");
                params.put("dogid", "");
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, TAG_VOLLEY);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes, so its window is not left attached to a destroyed
        // activity.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // A reply arriving after this would otherwise try to use a finished screen.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        super.onDestroy();
    }
}
