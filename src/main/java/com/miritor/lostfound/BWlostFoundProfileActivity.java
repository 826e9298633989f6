/*
 * Shows one lost-or-found dog report fetched from the server and lets the report's owner close it.
 * onCreate reads the report id and a lost flag from the launching intent, wires up the views and
 * buttons, then calls getProfileWithId. That method parses the GET response into reportDog and
 * hands it to populateProfile, which fills the text fields, picks the owner buttons and starts
 * setupMainPhoto to load and scale the photo. The reunited and remove buttons confirm through a
 * dialog before reunitedOrRemove posts to the server and, on success, finishes the activity. Both
 * network requests share one Volley tag, so onDestroy can cancel them together.
 */
package com.miritor.lostfound;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.R;
import com.miritor.pinchzoom.ImageAttacher;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.ProgressHUD;
import com.miritor.utility.ResizeAnimation;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BWlostFoundProfileActivity extends FragmentActivity {

    /**
     * Both fields alias this activity, so the anonymous listeners below can start activities and
     * build dialogs and toasts without qualifying the outer class.
     */
    Activity mActivity = this;
    Context mContext = this;
    /**
     * Fragment manager that the confirmation dialogs are shown through; it is read once, when the
     * field is initialised.
     */
    FragmentManager fm = getSupportFragmentManager();

    /**
     * Tag for every request this activity queues (the profile fetch and the reunited/remove post),
     * so one cancel call in onDestroy covers both.
     */
    String TAG_VOLLEY = "getProfile";

    /**
     * Holds the report being shown: onCreate replaces it with one carrying only the id from the
     * intent, and a successful fetch swaps in the fully parsed report.
     */
    LostFoundReport reportDog = new LostFoundReport();

    /**
     * isInfoPanelExpanded flips on each tap of the info panel and decides whether the next resize
     * grows or shrinks the scroll view.
     */
    Boolean isOpen = false, isInfoPanelExpanded = false;


    /**
     * Verbose log under the tag "BW", with a newline appended to the message.
     */
    void vDebug(String message) {
        Log.v("BW", message + "\n");
    }

    /**
     * Error-level counterpart of vDebug, using the same tag and trailing newline.
     */
    void eDebug(String message) {
        Log.e("BW", message + "\n");
    }

    RelativeLayout viewContainer;

    ImageView mainPhoto;
    LinearLayout viewPanel;
    ScrollView scrollViewInfo;

    RelativeLayout viewPanelMaster;
    ProgressBar pbMainPhoto;
    Button btSharePoster, btReunited, btRemoveLost, btRemoveFound;


    /**
     * dialog is the spinner for reunitedOrRemove; profileDialog keeps the fetch spinner so
     * onDestroy can dismiss it if the activity dies mid-request.
     */
    ProgressDialog dialog, profileDialog;

    TextView txtTitle, txtDogName, txtDogBreed, txtDogGender,
            txtMissingFound, txtLastSeenAt, txtMessage, txtPhone, txtEmail;


    /**
     * Shared Volley image loader; onResume fetches it again once the user has credentials.
     */
    ImageLoader mImageLoader = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bw_lostfound_profile_activity);

        // Screen width in pixels, stored globally; the title bar, the scroll view and the photo
        // scaling are all sized from it.
        global.wid = this.getResources().getDisplayMetrics().widthPixels;

        mImageLoader = VolleySingleton.getInstance(this).getImageLoader();

        viewContainer = (RelativeLayout) findViewById(R.id.viewContainer);

        Intent i = getIntent();
        String reportID_from_notification;
        boolean isLost;

        reportID_from_notification = i.getStringExtra("reportID");
        // A missing extra counts as lost. This flag only picks colours and labels; populateProfile
        // later decides lost or found again from the fetched data.
        isLost = i.getBooleanExtra("isLost", true);

        if (isLost) {
            viewContainer.setBackgroundColor(getResources().getColor(R.color.bg_lostfound_lost));
        } else {
            viewContainer.setBackgroundColor(getResources().getColor(R.color.bg_lostfound_found));
        }

        vDebug("DOGID: " + reportID_from_notification);


        reportDog = new LostFoundReport();
        // Only the id is known at this point; getProfileWithId reads it back from here to build
        // its URL.
        reportDog.setReportID(reportID_from_notification);


        ViewGroup mcontainer = (ViewGroup) findViewById(android.R.id.content).getRootView();
        // Applies the app font to the view tree starting at the window's root view, so every text
        // view in the layout gets it.
        global.setAppFont(mcontainer, global.FONT_MULI, true);


        LinearLayout lh = (LinearLayout) findViewById(R.id.title_bar);
        // Title bar height is 5/32 of the screen width: on a 1080 px screen, 1080 * 5 / 32 = 168
        // after integer division.
        lh.getLayoutParams().height = global.wid * 5 / 32;

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("");

        mainPhoto = (ImageView) findViewById(R.id.mainPhoto);
        // Kept hidden until the loaded photo has been scaled and faded in; the fade-in listener in
        // setupMainPhoto makes it visible.
        mainPhoto.setVisibility(View.INVISIBLE);

        viewPanelMaster = (RelativeLayout) findViewById(R.id.viewPanelMaster);

        txtDogName = (TextView) findViewById(R.id.txtDogName);
        txtDogBreed = (TextView) findViewById(R.id.txtDogBreed);
        txtDogGender = (TextView) findViewById(R.id.txtDogGender);
        txtMissingFound = (TextView) findViewById(R.id.txtMissingFound);
        TextView txtLabelMissingFound = (TextView) findViewById(R.id.labelMissingFound);
        txtLastSeenAt = (TextView) findViewById(R.id.txtLastSeenAt);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtEmail = (TextView) findViewById(R.id.txtEmail);


        // The label above the date field switches between a missing-since and a found-at wording,
        // matching which date populateProfile puts in txtMissingFound.
        if (isLost){
            // LOST
            viewContainer.setBackgroundColor(getResources().getColor(R.color.bg_lostfound_lost));
            txtLabelMissingFound.setText(getResources().getText(R.string.lf_missing_since));

        } else {
            // FOUND
            viewContainer.setBackgroundColor(getResources().getColor(R.color.bg_lostfound_found));
            txtLabelMissingFound.setText(getResources().getText(R.string.lf_found_at));
        }

        btSharePoster = (Button) findViewById(R.id.btSharePoster);
        btSharePoster.setOnTouchListener(new TouchOnHighlight(btSharePoster));
        btSharePoster.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The poster screen receives only the report id.
                mActivity.startActivity(new Intent(mContext, BWlostFoundSharePosterActivity.class)
                        .putExtra("reportID", reportDog.getReportID()));
            }
        });

        btReunited = (Button) findViewById(R.id.btReunited);
        btReunited.setOnTouchListener(new TouchOnHighlight(btReunited));
        btReunited.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Runnable runs only when the user confirms, so nothing is posted until then.
                new MavAlertDialog(false, getResources().getString(R.string.lf_popup_reunited_title), getResources().getString(R.string.lf_popup_reunited_body)
                        ,
                        new Runnable() {
                            @Override
                            public void run() {
                                reunitedOrRemove("reunited");
                            }
                        })
                        .show(fm, "reunited");
            }
        });


        btRemoveLost = (Button) findViewById(R.id.btRemoveLost);
        btRemoveLost.setOnTouchListener(new TouchOnHighlight(btRemoveLost));
        btRemoveLost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // btRemoveLost and btRemoveFound send the same "remove" action; they differ only
                // in the dialog tag, and populateProfile shows at most one of them.
                new MavAlertDialog(
                        false,
                        getResources().getString(R.string.lf_popup_remove_title),
                        getResources().getString(R.string.lf_popup_remove_body),
                        new Runnable() {
                            @Override
                            public void run() {
                                reunitedOrRemove("remove");
                            }
                        })
                        .show(fm, "removelost");
            }
        });


        btRemoveFound = (Button) findViewById(R.id.btRemoveFound);
        btRemoveFound.setOnTouchListener(new TouchOnHighlight(btRemoveFound));
        btRemoveFound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new MavAlertDialog(
                        false,
                        getResources().getString(R.string.lf_popup_remove_title),
                        getResources().getString(R.string.lf_popup_remove_body),
                        new Runnable() {
                            @Override
                            public void run() {
                                reunitedOrRemove("remove");
                            }
                        })
                        .show(fm, "removefound");
            }
        });


        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnTouchListener(new TouchOnHighlight(backButton));
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        viewPanel = (LinearLayout) findViewById(R.id.viewPanel);
        scrollViewInfo = (ScrollView) findViewById(R.id.scrollViewInfo);

        // Collapsed height of the info scroll view, 15/32 of the screen width (506 px on a 1080 px
        // screen); the collapse branch below animates back to this same value.
        scrollViewInfo.getLayoutParams().height = global.wid * 15 / 32;

        final LinearLayout linearScollView = (LinearLayout) findViewById(R.id.linearScollView);
        linearScollView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vDebug("CLICK");
                // Expanding grows the scroll view from its current height to the full height of
                // viewPanel and raises the inner layout's minimum height to match, so the tap
                // target fills the expanded area. Collapsing animates from viewPanel's height back
                // to the fixed 15/32 width value, both over 400 ms.
                isInfoPanelExpanded = !isInfoPanelExpanded;
                if (isInfoPanelExpanded) {
                    linearScollView.setMinimumHeight(viewPanel.getHeight());
                    ResizeAnimation a = new ResizeAnimation(scrollViewInfo, scrollViewInfo.getWidth(), scrollViewInfo.getHeight(), scrollViewInfo.getWidth(), viewPanel.getHeight());
                    a.setDuration(400);
                    scrollViewInfo.startAnimation(a);
                } else {
                    ResizeAnimation a = new ResizeAnimation(scrollViewInfo, scrollViewInfo.getWidth(), viewPanel.getHeight(), scrollViewInfo.getWidth(), global.wid * 15 / 32);
                    a.setDuration(400);
                    scrollViewInfo.startAnimation(a);
                }

            }
        });


        // The intent's id is passed, but the method builds its URL from reportDog, which already
        // carries the same id.
        getProfileWithId(reportID_from_notification);
    }


    //**************************************************
    // CALVAVEX GET PROFILE
    //**************************************************
    public void getProfileWithId(final String reportId) {

        // The URL id comes from reportDog, which onCreate sets before calling this. The request is
        // queued under TAG_VOLLEY so that onDestroy can cancel it.
        final String id = reportDog.getReportID();
        // For id 42 the URL becomes urlhost + "/calvavex/lost_found_reports/42.json", followed by
        // a query string built from myId and myToken.
        String url = global.urlhost + "/calvavex/lost_found_reports/" + id + ".json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("myId", global.myId);
        params.put("myToken", global.myToken);
        url += "?" + global.builderToString(params);

        final ProgressDialog pDialog = new ProgressDialog(this);
        // The spinner cannot be cancelled by the user; only the success path, the error path or
        // onDestroy closes it.
        pDialog.setCancelable(false);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();
        profileDialog = pDialog;

        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObj = (JSONObject) json;

                                // An "errors" key wins over everything else and is shown as a
                                // toast. Without "id" the response is ignored and the spinner
                                // simply closes.
                                if (jsonObj.has("errors")) {
                                    String errorMessage = jsonObj.getString("errors");

                                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();

                                } else if (jsonObj.has("id")) {

                                    LostFoundReport mReport = new LostFoundReport();
                                    mReport.setReportID(jsonObj.getString("id"));
                                    // getString throws JSONException on a missing key, which drops
                                    // the whole parse into the catch below and leaves the screen
                                    // unfilled. found_at alone uses optString, which yields an
                                    // empty string when the key is absent.
                                    mReport.setLast_seen_at(jsonObj.getString("last_seen_at"));
                                    mReport.setFound_at(jsonObj.optString("found_at"));
                                    mReport.setMessage(jsonObj.getString("message"));

                                    // The nested contact, dog, poster and user objects are all
                                    // required in the same way.
                                    JSONObject jsonContact = jsonObj.getJSONObject("contact");
                                    mReport.setContact_phone(jsonContact.getString("phone"));
                                    mReport.setContact_display_address(jsonContact.getString("display_address"));
                                    mReport.setContact_email(jsonContact.getString("email"));

                                    JSONObject jsonDog = jsonObj.getJSONObject("dog");
                                    mReport.setDog_name(jsonDog.getString("name"));
                                    mReport.setDog_breed(jsonDog.getString("breed"));
                                    mReport.setDog_gender(jsonDog.getString("gender"));
                                    mReport.setDog_thumbnail(jsonDog.getString("thumbnail"));
                                    mReport.setDog_background(jsonDog.getString("background"));

                                    JSONObject jsonPoster = jsonObj.getJSONObject("poster");

                                    mReport.setPoster_image(jsonPoster.getString("image"));
                                    mReport.setPoster_pdf(jsonPoster.getString("pdf"));

                                    JSONObject jsonUser = jsonObj.getJSONObject("user");

                                    mReport.setUser_id(jsonUser.getString("id"));

                                    // The old reportDog is replaced only after every field parsed,
                                    // so a failed parse never leaves a half-filled report behind.
                                    reportDog = mReport;
                                    populateProfile();

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached after parsing, a JSON error or a non-object body, so the spinner
                        // closes in each of those cases.
                        pDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        // Network and HTTP failures show the Volley error text in a toast.
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_LONG).show();
                        pDialog.dismiss();
                    }
                }
        ) {
        };
        //this is where you can add a RetryPolicy
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                        global.DEFAULT_TIMEOUT,
                        5,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        //TURN OFF CACHE
        postRequest.setShouldCache(false);
        // Caching is off, so every visit to the screen fetches fresh data. Up to five retries are
        // allowed with the global timeout and Volley's default backoff multiplier.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest, TAG_VOLLEY);

    }

    /**
     * Called only after a successful fetch. It sets up the photo, fills the text views from
     * reportDog and shows or hides the action buttons by ownership.
     */
    public void populateProfile() {

        setupMainPhoto();

        boolean isLost;

        // Lost or found is inferred from the data: a non-empty last_seen_at means lost, otherwise
        // the report is treated as found and the found_at date is shown.
        if (reportDog.getLast_seen_at().isEmpty()) {
            isLost = false;
        } else {
            isLost = true;
        }

        txtTitle.setText(reportDog.getDog_name());
        txtDogName.setText(reportDog.getDog_name());
        txtDogBreed.setText(reportDog.getDog_breed());
        txtDogGender.setText(reportDog.getDog_gender());
        // The field labelled as the last-seen place shows the contact's display address.
        txtLastSeenAt.setText(reportDog.getContact_display_address());
        txtMessage.setText(reportDog.getMessage());

        txtPhone.setText(reportDog.getContact_phone());
        // Phone and email are tappable only when non-empty; an empty value leaves the text view
        // without a click listener.
        if (!reportDog.getContact_phone().equals("") && reportDog.getContact_phone() != null) {
            txtPhone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCall(v);
                }
            });
        }

        txtEmail.setText(reportDog.getContact_email());
        if (!reportDog.getContact_email().equals("") && reportDog.getContact_email() != null) {
            txtEmail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmail(v);
                }
            });
        }


        if (isLost) {
            txtMissingFound.setText(reportDog.getLast_seen_at());
        } else {
            txtMissingFound.setText(reportDog.getFound_at());
        }


        // SUB Buttons
        if (reportDog.getUser_id().equals(global.myId)) {
            if (isLost) {
                btRemoveLost.setVisibility(View.VISIBLE);
                btRemoveFound.setVisibility(View.GONE);
            } else {
                btRemoveLost.setVisibility(View.GONE);
                btRemoveFound.setVisibility(View.VISIBLE);
            }

        } else {
            btRemoveFound.setVisibility(View.GONE);
            btRemoveLost.setVisibility(View.GONE);
            btReunited.setVisibility(View.GONE);
        }

    }


    /**
     * Loads the dog's background image through the shared loader, scales it to cover the panel,
     * and wires taps that toggle between a viewing mode and a pan/zoom mode.
     */
    public void setupMainPhoto() {

        pbMainPhoto = (ProgressBar) findViewById(R.id.pbMainPhoto);

        // Failures are only logged, so the progress bar keeps showing and the photo stays
        // invisible.
        mImageLoader.get(reportDog.getDog_background(), new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("IMAGE", "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                // The listener can be called with a null bitmap, for example while the image is
                // still loading; only a call that carries a bitmap sets anything up.
                if (response.getBitmap() != null) {
                    Bitmap b = response.getBitmap();
                    mainPhoto.setImageBitmap(b);

                    // BITMAP CONVERT
                    final int b_width = b.getWidth();
                    final int b_height = b.getHeight();


                    vDebug("BITMAP W: " + b_width);

                    final int container_width = global.wid;
                    final int container_height = viewPanel.getHeight();

                    vDebug("BOUNDING W: " + container_width);


                    float scale_x = (float) container_width / (float) b_width;
                    float scale_y = (float) container_height / (float) b_height;

                    vDebug("SCALE X: " + scale_x);


                    // Taking the larger ratio makes the image cover the container in both
                    // directions. For a 1080x1200 container and a 540x800 bitmap, scale_x = 2.0
                    // and scale_y = 1.5, so fScale = 2.0 and the image fills 1080x1600, cropped
                    // vertically.
                    final float fScale = (scale_x > scale_y) ? scale_x : scale_y;

                    final ImageAttacher mAttacher = new ImageAttacher(mainPhoto);

                    // zoomTo and the zoom limits are static on ImageAttacher and centred on the
                    // container. With MAX_ZOOM and MIN_ZOOM both set to fScale, the zoom bounds
                    // coincide while the info panel is shown.
                    ImageAttacher.zoomTo(fScale, container_width / 2, container_height / 2);
                    ImageAttacher.MAX_ZOOM = fScale;
                    ImageAttacher.MIN_ZOOM = fScale;


                    MatrixChangeListener mMaListener = new MatrixChangeListener();
                    mAttacher.setOnMatrixChangeListener(mMaListener);

                    mAttacher.setOnPhotoTapListener(new ImageAttacher.OnPhotoTapListener() {

                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            ImageAttacher.zoomTo(fScale, container_width / 2, container_height / 2);
                            isInfoPanelHidden = !isInfoPanelHidden;
                            if (isInfoPanelHidden) {
                                ImageAttacher.MAX_ZOOM = fScale * 2;
                                ImageAttacher.MIN_ZOOM = fScale / 2;
                                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                                fadeOut.setDuration(300);
                                fadeOut.setFillAfter(false);
                                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // fillAfter is false, so the panel would reappear when the
                                        // fade ends; marking it INVISIBLE here keeps it hidden.
                                        viewPanel.setVisibility(View.INVISIBLE);
                                    }
                                });
                                viewPanel.startAnimation(fadeOut);
                            } else {
                                Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                                viewPanel.startAnimation(fadeIn);
                                viewPanel.setVisibility(View.VISIBLE);
                                ImageAttacher.MAX_ZOOM = fScale;
                                ImageAttacher.MIN_ZOOM = fScale;
                            }
                        }

                    });


                    // This is a 0 to 1 fade-in of the photo after a 1 s delay.
                    // The photo was made INVISIBLE in onCreate and becomes visible only at the
                    // end, together with hiding the progress bar.
                    AlphaAnimation photoFadeIn = new AlphaAnimation(0, 1);
                    photoFadeIn.setStartOffset(1000);
                    photoFadeIn.setDuration(300);
                    photoFadeIn.setFillAfter(false);
                    photoFadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The progress bar is hidden only when the fade finishes, so the
                            // spinner keeps covering the gap during the one-second offset.
                            pbMainPhoto.setVisibility(View.INVISIBLE);
                            mainPhoto.setVisibility(View.VISIBLE);
                        }
                    });
                    mainPhoto.startAnimation(photoFadeIn);


                }
            }
        });


    }


    /**
     * Starts false, meaning the info panel is shown; only the photo-tap listener flips it.
     */
    private boolean isInfoPanelHidden;

    /**
     * Registered on the attacher in setupMainPhoto; its callback body is empty, so matrix changes
     * have no effect here.
     */
    private class MatrixChangeListener implements ImageAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {
        }


    }

    /**
     * Opens a chooser for an ACTION_SEND intent addressed to the report's contact email, with an
     * empty subject, body and chooser title. Any exception is caught and ignored.
     */
    public void sendEmail(View v) {
        try {

            // EXTRA_EMAIL takes an array, so the single address is wrapped in one.
            String recipients[] = new String[]{reportDog.getContact_email()};

            Intent SendMail = new Intent(
                    android.content.Intent.ACTION_SEND);

            SendMail.setData(Uri.parse("mailto:"));

            SendMail.setType("message/rfc822");

            String subject, body;

            subject = "";
            body = "";

            SendMail.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            SendMail.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
            SendMail.putExtra(android.content.Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(SendMail, ""));

        } catch (Exception e) {

        }
    }


    /**
     * Shows the contact number in a non-cancelable dialog; the call button places the call, and
     * cancel just closes the dialog.
     */
    public void startCall(View v) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
        builder1.setMessage(reportDog.getContact_phone());
        builder1.setCancelable(false);
        builder1.setPositiveButton(getString(R.string.btn_call),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // With the CALL_PHONE permission missing the handler returns before
                            // dialing and does not ask for it, so the tap has no effect.
                            String phNumberToCall = "tel://" + reportDog.getContact_phone();

                            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(mContext,
                                    Manifest.permission.CALL_PHONE)) {
                                return;
                            }

                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(phNumberToCall)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
        builder1.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    //**************************************************
    // CALVAVEX LOST OR FOUND
    //**************************************************
    private void reunitedOrRemove(final String type) {

        // type is "reunited" or "remove" and becomes the last path segment: for report 42 and
        // "remove" the URL ends in "/lost_found_reports/42/remove.json".
        String url = global.urlhost + "/calvavex/lost_found_reports/" + reportDog.getReportID() + "/" + type + ".json";

        // Spinner with empty title and message; it stays up until one of the listeners below
        // dismisses it.
        dialog = ProgressDialog.show(mContext, "", "", true);
        dialog.setCanceledOnTouchOutside(false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("RESPONSE", response);

                        // The spinner is dismissed before parsing, so every outcome below leaves
                        // it closed.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        try {
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObj = (JSONObject) json;

                                if (jsonObj.has("errors")) {
                                    String errorMessage = jsonObj.getString("errors");

                                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } else {
                                // A body that parses to something other than a JSON object, or
                                // fails to parse, returns without a message and leaves the
                                // activity open.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Only a JSON object without an "errors" key counts as success. The cached
                        // lost id of the user's dog is cleared only when it is this report.
                        if (reportDog.getReportID().equals(global.myDog.getLost_id())) {
                            global.myDog.setLost_id("");
                        }

                        // Closing the screen is the only success feedback.
                        finish();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network or HTTP failure only closes the spinner; no message is shown
                        // and the screen stays open.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                //Posting parameters here
                Map<String, String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);

                return params;
            }
        };

        // 5000 ms timeout and zero retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, TAG_VOLLEY);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // An empty id or token hands control to the global login check; otherwise the image loader
        // is fetched again.
        if (global.myId.equals("") || global.myToken.equals("")) {
            global.checkLogged(this);
        } else {
            mImageLoader = VolleySingleton.getInstance(this).getImageLoader();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This cancels requests tagged TAG_VOLLEY, which include the profile fetch, so its
        // dialog is dismissed here.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
        if (profileDialog != null && profileDialog.isShowing()) profileDialog.dismiss();
    }


    /**
     * *********************
     * PROGRESS HUD FUNTIONS
     * *********************
     */
    protected void successHUD(final ProgressHUD mProgressHUD, String message) {

        mProgressHUD.setMessage(message);
        mProgressHUD.setSuccess();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                mProgressHUD.dismiss();
            }
        }, 1200);

    }


}
