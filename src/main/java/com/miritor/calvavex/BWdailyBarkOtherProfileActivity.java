/*
 * Shows the profile of the dog whose id arrives in the launching intent, and lets the signed-in
 * user act on it. onCreate binds the views and their listeners, then getProfileWithId POSTs to the
 * server; its response fills otherDog and isFriend and calls populateProfile, which loads the main
 * photo and the gallery thumbnails. A tab panel switches between info, friends, gallery and notes
 * views using TAG_BTN, tempViewPanelCenter and isOpen. Join, leave, barks, notes and message
 * actions each POST with the session fields and branch on the string status "101", "400" or any
 * other. Friends are fetched only after the profile response has set isFriend.
 */
package com.miritor.calvavex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.miritor.pinchzoom.ImageAttacher;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.ProgressHUD;
import com.miritor.utility.ResizeAnimation;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getLayoutResId names the layout whose views onCreate looks up by id; every later method reads
 * fields bound there, so they assume onCreate reached its logged-in branch.
 */
public class BWdailyBarkOtherProfileActivity extends BWbaseActivity {

    /**
     * Verbose log under the tag "BW", with a newline appended to each message.
     */
    void vDebug(String st) {
        Log.v("BW", st + "\n");
    }

    /**
     * Error-level counterpart of vDebug, with the same tag and newline.
     */
    void eDebug(String st) {
        Log.e("BW", st + "\n");
    }

    /**
     * mActivity and mContext alias this, so anonymous listeners and Volley callbacks can reach the
     * activity, where a bare this would mean the listener object.
     */
    Activity mActivity = this;
    Context mContext = this;
    /**
     * Taken once when the instance is built and reused for every MavAlertDialog and for the global
     * helpers that need a fragment manager.
     */
    FragmentManager fm = getSupportFragmentManager();
    /**
     * Holds the viewed profile: onCreate sets only its id, the profile response fills the other
     * fields, and every request reads its id as other_dogid (or as dogid in getFriends).
     */
    BWprofileDog otherDog = new BWprofileDog();
    /**
     * Only two places change it: the profile response sets it when "friend" is "yes", and a
     * successful leaveMyPack clears it. It picks join or leave and the pack icon, and it gates
     * getFriends.
     */
    boolean isFriend = false;

    TextView txtTitle;
    ImageView mainPhoto;
    ProgressBar pbMainPhoto;
    /**
     * The center panel now shown inside the expanded tab. viewPanel* and crossfadeGridView set it,
     * and closePanelTAB hides it once its slide-out ends. Each collapsed tab button sets it before
     * calling openPanelTAB, so it is not null by the time an expanded button passes it to
     * crossfadeGridView.
     */
    RelativeLayout tempViewPanelCenter;

    RelativeLayout viewPanelCenterInfo;
    RelativeLayout viewPanelCenterFriends;
    RelativeLayout viewPanelCenterGallery;
    RelativeLayout viewPanelCenterNotes;

    RelativeLayout viewPanelMaster;
    RelativeLayout viewPanelTABExpanded;
    LinearLayout viewBarExpanded;
    LinearLayout viewBtnPanel;

    ScrollView scrollViewInfo;
    TextView txtDogName;
    TextView txtDogBreed;
    TextView txtDogGender;
    TextView txtDogDob;
    TextView txtDogCity;
    TextView txtDogPersonality;
    TextView txtDogNameExt;
    TextView txtDogBreedExt;
    TextView txtDogGenderExt;
    TextView txtDogDobExt;
    TextView txtDogCityExt;
    TextView txtDogPersonalityExt;

    TextView txtSpecies;

    /**
     * Flipped on each tap of linearScollView; true means scrollViewInfo has been grown to
     * viewPanel's height.
     */
    private boolean isInfoPanelExpanded;
    /**
     * Flipped on each tap of the main photo; true means viewPanel is faded out and zooming is
     * unlocked.
     */
    private boolean isInfoPanelHidden;
    LinearLayout viewPanel;

    ImageButton btRequestProfile;
    ImageButton btSendBarks;
    ImageButton btSendMessage;

    /**
     * True from openPanelTAB until closePanelTAB. While it is true, back closes the tab panel
     * instead of finishing the activity.
     */
    Boolean isOpen = false;
    /**
     * Tag of the button whose center panel is showing. It starts as "", which matches no button
     * tag, so the first expanded-button tap always crossfades. closePanelTAB leaves it unchanged,
     * and the next collapsed-button tap overwrites it.
     */
    String TAG_BTN = "";
    String TAG_INFO = "btnInfo";
    String TAG_FRIENDS = "btnFriends";
    String TAG_GALLERY = "btnGallery";
    String TAG_NOTES = "btnNotes";

    GridView galleryGridView;
    private GridPhotoAdapter galleryAdapter;
    /**
     * Thumbnail URLs backing galleryAdapter. populateProfile and setupPhotoGallery append to this
     * same list and then notify the adapter, so the adapter must keep this list instance.
     */
    List<String> photo = new ArrayList<String>();

    GridView friendsGridView;
    private GridViewAdapter friendsAdapter;
    /**
     * Backs friendsAdapter. The getFriends response appends to it and a successful leaveMyPack
     * empties it.
     */
    private List<BWdog> friendsDogs = new ArrayList<BWdog>();
    /**
     * Set once any friends response has been handled, even an error status or a parse failure, so
     * later tab opens send no new request. A Volley network error leaves it false, so the next
     * open tries again.
     */
    boolean isLoadFriends = false;
    /**
     * The friends request is queued under this tag, which is the only tag onDestroy cancels.
     */
    String TAG_VOLLEY = "getFriends";
    String TAG_MAINPHOTO = "mainphoto";

    EditText editNotesDog;

    RelativeLayout viewPanelMessage;
    EditText editTextMessage;

    // Image Loader
    ImageLoader mImageLoader = null;

    @Override
    public int getLayoutResId() {
        // Layout holding every id looked up in onCreate and in the other methods.
        return R.layout.bw_dailybark_otherprofile_activity;
    }


    /**
     * With no stored id or token, onCreate only calls checkLogged and binds no views. Otherwise it
     * resolves the target dog, sizes and wires the views, and starts the profile request partway
     * through, so the remaining bindings finish before its response runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen width drives all the sizes below through integer division. For a width of 1080
        // the title bar is 1080*5/32 = 168 (from 168.75), the expanded bar 135, and the button
        // panel and info scroll 506 each.
        global.wid = getResources().getDisplayMetrics().widthPixels;

        // An empty id or an empty token counts as logged out; either one alone sends the user to
        // the login check.
        if (global.myId.equals("") || global.myToken.equals(""))
            global.checkLogged(this);
        else {
            // ---- GET IMAGE LOADER ----
            mImageLoader = VolleySingleton.getInstance(BWdailyBarkOtherProfileActivity.this)
                    .getImageLoader();

            // The extra key is the package name plus ".dogid", the same key the friends grid uses
            // to open a friend. Callers must supply it, because dogId is dereferenced a few lines
            // down.
            final String dogId = getIntent().getStringExtra(getPackageName() + ".dogid");
            vDebug("DOGID: " + dogId);

            // Set before the own-dog check so that getProfileWithId can send it as other_dogid.
            otherDog.setDogid(dogId);
            // Own dog: show the own profile instead
            if (dogId.equals(global.myDog.getDogid())) {
                // Opening your own dog swaps this screen for BWprofileActivity; finish runs first,
                // and the return skips all view setup below.
                finish();
                Intent i = new Intent(mContext, BWprofileActivity.class);
                mContext.startActivity(i);
                return;
            }

            // Applies the app font to the whole view tree before individual views are sized and
            // filled.
            global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);
            ((LinearLayout) findViewById(R.id.title_bar)).getLayoutParams().height = global.wid * 5 / 32;
            txtTitle = (TextView) findViewById(R.id.txtTitle);
            // Stays blank until populateProfile writes the fetched name.
            txtTitle.setText("");

            mainPhoto = (ImageView) findViewById(R.id.mainPhoto);
            // Kept hidden until the fade-in set up in setupMainPhoto ends, so the progress bar
            // shows alone while the image loads.
            mainPhoto.setVisibility(View.INVISIBLE);

            viewPanelMaster = (RelativeLayout) findViewById(R.id.viewPanelMaster);

            viewPanelTABExpanded = (RelativeLayout) findViewById(R.id.viewPanelTABExpanded);
            // Hidden until openPanelTAB slides it in.
            viewPanelTABExpanded.setVisibility(View.INVISIBLE);

            viewBarExpanded = (LinearLayout) findViewById(R.id.viewBarExpanded);
            viewBarExpanded.getLayoutParams().height = global.wid * 4 / 32;

            txtDogName = (TextView) findViewById(R.id.txtDogName);
            txtDogBreed = (TextView) findViewById(R.id.txtDogBreed);
            txtSpecies = (TextView) findViewById(R.id.txtSpecies);
            txtDogGender = (TextView) findViewById(R.id.txtDogGender);
            txtDogDob = (TextView) findViewById(R.id.txtDogDob);
            txtDogCity = (TextView) findViewById(R.id.txtDogCity);
            txtDogPersonality = (TextView) findViewById(R.id.txtDogPersonality);
            txtDogNameExt = (TextView) findViewById(R.id.txtDogNameExt);
            txtDogBreedExt = (TextView) findViewById(R.id.txtDogBreedExt);
            txtDogGenderExt = (TextView) findViewById(R.id.txtDogGenderExt);
            txtDogDobExt = (TextView) findViewById(R.id.txtDogDobExt);
            txtDogCityExt = (TextView) findViewById(R.id.txtDogCityExt);
            txtDogPersonalityExt = (TextView) findViewById(R.id.txtDogPersonalityExt);

            // ---- SEND REQUEST FOR JOIN PACK ----
            btRequestProfile = (ImageButton) findViewById(R.id.btRequestProfile);
            btRequestProfile.setOnTouchListener(new TouchOnHighlight(btRequestProfile));
            btRequestProfile.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Without a dog of your own, the helper dialog is shown instead and no
                    // confirmation is offered.
                    if (!global.haveDogs) {
                        global.dontHaveDogs(mActivity, fm);
                        return;
                    }
                    String message = getString(R.string.otherdog_joinmypack_message);

                    // Message and action follow isFriend. The Runnable reads isFriend again, so
                    // the choice uses its value at confirm time.
                    if (isFriend)
                        message = getString(R.string.otherdog_leavemypack_message);

                    // The join or leave call is wrapped in a Runnable handed to the dialog, shown
                    // under the fragment tag "packrequest".
                    new MavAlertDialog(message, new Runnable() {
                        public void run() {
                            if (isFriend)
                                leaveMyPack();
                            else
                                joinMyPack();
                        }
                    }).show(fm, "packrequest");
                }
            });

            // ---- SEND BARKS ----
            btSendBarks = (ImageButton) findViewById(R.id.btSendBarks);
            btSendBarks.setOnTouchListener(new TouchOnHighlight(btSendBarks));
            btSendBarks.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // No dog check here; sendBarks does it after the user confirms.
                    String message = getString(R.string.otherdog_sendbarks_message);
                    new MavAlertDialog(message, new Runnable() {
                        public void run() {
                            sendBarks();
                        }
                    }).show(fm, "sendBarks");
                }
            });

            // ---- SEND MESSAGGE ----
            btSendMessage = (ImageButton) findViewById(R.id.btSendMessage);
            btSendMessage.setOnTouchListener(new TouchOnHighlight(btSendMessage));
            btSendMessage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // The message panel slides in from the bottom while the master panel fades out
                    // after a 200 ms offset. Each setVisibility right after startAnimation sets
                    // the state the view keeps once its animation ends.
                    Animation push_in_from_bottom = AnimationUtils.loadAnimation(mContext, R.anim.push_in_from_bottom);
                    viewPanelMessage.startAnimation(push_in_from_bottom);
                    viewPanelMessage.setVisibility(View.VISIBLE);

                    Animation fade_out = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
                    fade_out.setStartOffset(200);
                    viewPanelMaster.startAnimation(fade_out);
                    viewPanelMaster.setVisibility(View.INVISIBLE);
                }
            });

            // Its height is the target when the info scroll expands, and the vertical bound for
            // fitting the main photo.
            viewPanel = (LinearLayout) findViewById(R.id.viewPanel);

            viewBtnPanel = (LinearLayout) findViewById(R.id.viewBtnPanel);
            // The button panel and the info scroll share the collapsed height wid*15/32, which the
            // collapse animation returns to.
            viewBtnPanel.getLayoutParams().height = global.wid * 15 / 32;

            scrollViewInfo = (ScrollView) findViewById(R.id.scrollViewInfo);
            scrollViewInfo.getLayoutParams().height = global.wid * 15 / 32;

            final LinearLayout linearScollView = (LinearLayout) findViewById(R.id.linearScollView);
            // Each tap flips isInfoPanelExpanded and animates scrollViewInfo over 400 ms: grow
            // from its current height to viewPanel's height, or shrink from viewPanel's height
            // back to wid*15/32. The minimum height makes the inner content fill the grown area.
            linearScollView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    vDebug("CLICK");
                    isInfoPanelExpanded = !isInfoPanelExpanded;
                    if (isInfoPanelExpanded) {
                        linearScollView.setMinimumHeight(viewPanel.getHeight());
                        ResizeAnimation a = new ResizeAnimation(scrollViewInfo,
                                scrollViewInfo.getWidth(), scrollViewInfo.getHeight(),
                                scrollViewInfo.getWidth(), viewPanel.getHeight());
                        a.setDuration(400);
                        scrollViewInfo.startAnimation(a);
                    } else {
                        ResizeAnimation a = new ResizeAnimation(scrollViewInfo,
                                scrollViewInfo.getWidth(), viewPanel.getHeight(),
                                scrollViewInfo.getWidth(), global.wid * 15 / 32);
                        a.setDuration(400);
                        scrollViewInfo.startAnimation(a);
                    }
                }
            });


            // ---- OPEN VIEW FRIENDS ----
            Button btnFriends = (Button) findViewById(R.id.btnFriends);
            // The collapsed and expanded buttons of one section share a tag, so after opening
            // Friends here, tapping btnFriendsExpanded matches TAG_BTN and closes the panel.
            // viewPanelFriends runs before openPanelTAB so tempViewPanelCenter is set when the tab
            // appears.
            btnFriends.setTag(TAG_FRIENDS);
            btnFriends.setOnTouchListener(new TouchOnHighlight(btnFriends));
            btnFriends.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TAG_BTN = (String) v.getTag();
                    viewPanelFriends();
                    openPanelTAB();
                }
            });

            // ---- OPEN VIEW GALLERY ----
            Button btnGallery = (Button) findViewById(R.id.btnGallery);
            // Same pattern as Friends: record the tag, show the gallery center panel, then open
            // the tab.
            btnGallery.setTag(TAG_GALLERY);
            btnGallery.setOnTouchListener(new TouchOnHighlight(btnGallery));
            btnGallery.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TAG_BTN = (String) v.getTag();
                    viewPanelGallery();
                    openPanelTAB();
                }
            });

            // ---- EDIT NOTES ----
            Button btnNotes = (Button) findViewById(R.id.btnNotes);
            // Same pattern for the notes editor panel.
            btnNotes.setTag(TAG_NOTES);
            btnNotes.setOnTouchListener(new TouchOnHighlight(btnNotes));
            btnNotes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TAG_BTN = (String) v.getTag();
                    viewPanelNotes();
                    openPanelTAB();
                }
            });

            // All four center panels start hidden; only the one referenced by tempViewPanelCenter
            // is made visible.
            viewPanelCenterInfo = (RelativeLayout) findViewById(R.id.viewPanelCenterInfo);
            viewPanelCenterInfo.setVisibility(View.INVISIBLE);
            viewPanelCenterFriends = (RelativeLayout) findViewById(R.id.viewPanelCenterFriends);
            viewPanelCenterFriends.setVisibility(View.INVISIBLE);
            viewPanelCenterGallery = (RelativeLayout) findViewById(R.id.viewPanelCenterGallery);
            viewPanelCenterGallery.setVisibility(View.INVISIBLE);
            viewPanelCenterNotes = (RelativeLayout) findViewById(R.id.viewPanelCenterNotes);
            viewPanelCenterNotes.setVisibility(View.INVISIBLE);

            // ---- OPEN VIEW INFO ----
            Button btnInfoExpanded = (Button) findViewById(R.id.btnInfoExpanded);
            btnInfoExpanded.setTag(TAG_INFO);
            btnInfoExpanded.setOnTouchListener(new TouchOnHighlight(btnInfoExpanded));
            btnInfoExpanded.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping the tab already showing closes the whole panel. Any other tab
                    // crossfades from the current center panel to this one, then records the new
                    // tag. The info panel is reachable only from this expanded button.
                    if (TAG_BTN.equals(v.getTag()))
                        closePanelTAB();
                    else {
                        crossfadeGridView(tempViewPanelCenter, viewPanelCenterInfo);
                        TAG_BTN = (String) v.getTag();
                    }
                }
            });

            // ---- OPEN VIEW FRIENDS ----
            Button btnFriendsExpanded = (Button) findViewById(R.id.btnFriendsExpanded);
            btnFriendsExpanded.setTag(TAG_FRIENDS);
            btnFriendsExpanded.setOnTouchListener(new TouchOnHighlight(btnFriendsExpanded));
            btnFriendsExpanded.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (TAG_BTN.equals(v.getTag()))
                        closePanelTAB();
                    else {
                        // getFriends runs before the crossfade. For a non-friend it only shows a
                        // join prompt, and the empty friends panel still crossfades in behind it.
                        getFriends();
                        crossfadeGridView(tempViewPanelCenter, viewPanelCenterFriends);
                        TAG_BTN = (String) v.getTag();
                    }
                }
            });

            // ---- OPEN VIEW GALLERY ----
            Button btnGalleryExpanded = (Button) findViewById(R.id.btnGalleryExpanded);
            btnGalleryExpanded.setTag(TAG_GALLERY);
            btnGalleryExpanded.setOnTouchListener(new TouchOnHighlight(btnGalleryExpanded));
            btnGalleryExpanded.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (TAG_BTN.equals(v.getTag()))
                        closePanelTAB();
                    else {
                        crossfadeGridView(tempViewPanelCenter, viewPanelCenterGallery);
                        TAG_BTN = (String) v.getTag();
                    }
                }
            });

            // ---- EDIT NOTES ----
            Button btnNotesExpanded = (Button) findViewById(R.id.btnNotesExpanded);
            btnNotesExpanded.setTag(TAG_NOTES);
            btnNotesExpanded.setOnTouchListener(new TouchOnHighlight(btnNotesExpanded));
            btnNotesExpanded.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (TAG_BTN.equals(v.getTag()))
                        closePanelTAB();
                    else {
                        crossfadeGridView(tempViewPanelCenter, viewPanelCenterNotes);
                        TAG_BTN = (String) v.getTag();
                    }
                }
            });

            // Gallery start

            galleryGridView = (GridView) findViewById(R.id.galleryGridView);
            // The adapter holds the photo list itself, so the later addAll calls plus
            // notifyDataSetChanged are enough to refresh the grid.
            galleryAdapter = new GridPhotoAdapter(this, R.layout.bw_photo_gridview_item, photo, R.drawable.bt_add_dog);
            galleryGridView.setAdapter(galleryAdapter);
            galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Convert Array list to String Array
                    String[] images = otherDog.getGalleryFull().toArray(new String[0]);
                    // Start the gallery activity with the full-size images
                    Intent intent = new Intent(getApplicationContext(), BWgalleryActivity.class);
                    intent.putExtra("IMAGES", images);
                    intent.putExtra("POSITION", position);
                    startActivity(intent);
                }
            });
            // Called once the action buttons it hides and galleryAdapter exist. editNotesDog and
            // friendsGridView are bound further down, which is enough because Volley delivers the
            // response on the main thread after onCreate returns.
            getProfileWithId();

            // My Pack start

            friendsGridView = (GridView) findViewById(R.id.friendsGridView);
            friendsAdapter = new GridViewAdapter(this, R.layout.bw_mypack_gridview_item, friendsDogs);
            friendsGridView.setAdapter(friendsAdapter);
            friendsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Tapping a friend opens another instance of this activity for that dog; if
                    // that dog is your own, onCreate redirects to your own profile.
                    String pkg = getPackageName();
                    Intent intent = new Intent(mContext, BWdailyBarkOtherProfileActivity.class);
                    intent.putExtra(pkg + ".dogid", friendsDogs.get(position).getDogid().toString());
                    startActivity(intent);
                }
            });

            editNotesDog = (EditText) findViewById(R.id.editNotesDog);
            // Keeps the notes editor from taking focus when the screen opens.
            editNotesDog.clearFocus();

            Button btnSaveNotes = (Button) findViewById(R.id.btnSaveNotes);
            btnSaveNotes.setOnTouchListener(new TouchOnHighlight(btnSaveNotes));
            btnSaveNotes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The keyboard is closed first; saveNotes itself skips an empty note.
                    global.hideKeyboard(mActivity);
                    saveNotes();
                }
            });

            // ---- VIEW MESSAGE ----
            viewPanelMessage = (RelativeLayout) findViewById(R.id.viewPanelMessage);

            editTextMessage = (EditText) findViewById(R.id.editTextMessage);
            editTextMessage.clearFocus();

            Button btnSaveMessage = (Button) findViewById(R.id.btnSaveMessage);
            btnSaveMessage.setOnTouchListener(new TouchOnHighlight(btnSaveMessage));
            btnSaveMessage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    global.hideKeyboard(mActivity);
                    // An empty message shows an error on the field and sends nothing. sendMessage
                    // repeats the empty check.
                    if (editTextMessage.getText().toString().equals("") || editTextMessage.getText() == null) {
                        editTextMessage.setError(getString(R.string.otherdog_sendmessage_error));
                    } else
                        sendMessage();
                }
            });

            Button btnCancelMessage = (Button) findViewById(R.id.btnCancelMessage);
            btnCancelMessage.setOnTouchListener(new TouchOnHighlight(btnCancelMessage));
            btnCancelMessage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closes the keyboard, then slides the message panel out and fades the master
                    // panel back in.
                    global.hideKeyboard(mActivity);
                    closeMessage();
                }
            });
        }
    }


    /**
     * super.onBackPressed runs first; then an open tab panel is closed, or else finish is called.
     * onKeyDown below applies the same isOpen choice to KEYCODE_BACK.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isOpen)
            closePanelTAB();
        else
            finish();
    }

    /**
     * Appends the thumbnails to the adapter's list and refreshes it, the same two steps
     * populateProfile runs at its end.
     */
    public void setupPhotoGallery() {
        photo.addAll(otherDog.getGalleryThumb());
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * The three action buttons stay hidden until a successful response calls populateProfile, so
     * they never act on an unfilled otherDog. Any other status shows error_message, and a parse
     * failure is only printed; in both cases the buttons stay hidden.
     */
    public void getProfileWithId() {
        btSendBarks.setVisibility(View.INVISIBLE);
        btSendMessage.setVisibility(View.INVISIBLE);
        btRequestProfile.setVisibility(View.INVISIBLE);

        String url = global.urlserver + "bwDogDetails.php";

        final ProgressDialog pDialog = new ProgressDialog(BWdailyBarkOtherProfileActivity.this);
        // The dialog cannot be cancelled, so the screen is blocked until the response or error
        // listener dismisses it.
        pDialog.setCancelable(false);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();

        // Use Post Method
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject objRoot = new JSONObject(response);

                    // The status is read as a string and compared as text. A response without
                    // "success" throws and goes to the catch block.
                    final String success = objRoot.getString("success");

                    // success == 101
                    if (success.equals("101")) {
                        // Any value other than "yes" leaves isFriend as it was, false unless
                        // already set.
                        String fr = objRoot.getString("friend");
                        if (fr.equals("yes"))
                            isFriend = true;

                        JSONObject objDog = objRoot.getJSONObject("dog");

                        // Each getString throws if its key is missing, which abandons the rest of
                        // the fill and skips populateProfile.
                        otherDog.setDogid(objDog.getString("id"));
                        otherDog.setName(objDog.getString("name"));
                        otherDog.setSpecies(objDog.getString("species"));
                        otherDog.setBreed(objDog.getString("breed"));
                        otherDog.setGender(objDog.getString("gender"));
                        otherDog.setCity(objDog.getString("city"));
                        otherDog.setBirthday(objDog.getString("dob"));
                        otherDog.setPersonality(objDog.getString("text"));
                        otherDog.setMainPhoto(objDog.getString("imgUrl"));
                        otherDog.setNotes(objDog.getString("notes"));

                        // Every gallery entry adds one full and one thumbnail URL at the same
                        // index; three entries give two lists of three.
                        JSONArray objImg = objDog.getJSONArray("gallery");

                        List<String> galleryFull = new ArrayList<String>();
                        List<String> galleryThumb = new ArrayList<String>();
                        for (int i = 0; i < objImg.length(); i++) {
                            JSONObject o = objImg.getJSONObject(i);

                            galleryFull.add(o.getString("full_img"));
                            galleryThumb.add(o.getString("thumb_img"));
                        }
                        otherDog.setGalleryFull(galleryFull);
                        otherDog.setGalleryThumb(galleryThumb);

                        populateProfile();

                    }
                    // success == 400
                    else if (success.equals("400")) {
                        // Status "400" and any other status are handled alike: the server's
                        // error_message is shown as a long toast.
                        String error_message = objRoot.getString("error_message");
                        Toast toast = Toast.makeText(mContext,
                                error_message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    // Other success
                    else {
                        String error_message = objRoot.getString("error_message");
                        Toast toast = Toast.makeText(mContext,
                                error_message, Toast.LENGTH_LONG);
                        toast.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sits after the try/catch, so the dialog closes on success, on an error status
                // and on a parse failure.
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                Log.d("ERROR", "error => " + error.toString());

                // Network failures show Volley's error text directly.
                Toast toast = Toast.makeText(mContext,
                        error.toString(), Toast.LENGTH_LONG);
                toast.show();
                pDialog.dismiss();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Sends the session id and token, the api_key, your own dog's id as dogid and the
                // viewed dog as other_dogid. getParams runs when the request is sent, so current
                // globals are used.
                Map<String, String> req = new HashMap<String, String>();
                req.put("myId", global.myId);
                req.put("myToken", global.myToken);
                req.put("api_key", "YOUR_DOG_DETAILS_API_KEY");
                req.put("dogid", global.myDog.getDogid());
                req.put("other_dogid", otherDog.getDogid());
                return req;
            }
        };

        // Uses the app's default timeout and retry count, the same as the other requests, since
        // the dialog cannot be cancelled.
        sr.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued under "getProfile", a tag onDestroy does not cancel.
        VolleySingleton.getInstance(
                getApplicationContext()).addToRequestQueue(
                sr, "getProfile");

    }

    /**
     * Starts the main photo load first, then fills both text sets. The Ext set has no species
     * field. It also reveals the buttons that getProfileWithId hid.
     */
    public void populateProfile() {
        setupMainPhoto();
        txtTitle.setText(otherDog.getName());
        btSendBarks.setVisibility(View.VISIBLE);
        btSendMessage.setVisibility(View.VISIBLE);
        btRequestProfile.setVisibility(View.VISIBLE);
        txtDogName.setText(otherDog.getName());
        txtDogBreed.setText(otherDog.getBreed());
        txtSpecies.setText(otherDog.getSpecies());
        txtDogGender.setText(otherDog.getGender());
        txtDogDob.setText(otherDog.getBirthday());
        txtDogCity.setText(otherDog.getCity());
        txtDogPersonality.setText(otherDog.getPersonality());

        txtDogNameExt.setText(otherDog.getName());
        txtDogBreedExt.setText(otherDog.getBreed());
        txtDogGenderExt.setText(otherDog.getGender());
        txtDogDobExt.setText(otherDog.getBirthday());
        txtDogCityExt.setText(otherDog.getCity());
        txtDogPersonalityExt.setText(otherDog.getPersonality());

        // Shows the notes string the server returned for this dog.
        editNotesDog.setText(otherDog.getNotes());

        // The pack button's image reflects the friend state the server reported.
        if (isFriend) {
            btRequestProfile.setImageResource(R.drawable.bt_leave_pack_request);
        } else {
            btRequestProfile.setImageResource(R.drawable.bt_send_pack_request);
        }

        // Update gallery view
        photo.addAll(otherDog.getGalleryThumb());
        // photo is appended to, not replaced, so each call adds the thumbnails again.
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * Requests otherDog's main photo through the shared image loader, so mImageLoader must already
     * be set, as onCreate and onResume do. Each call builds a new ImageAttacher and sets the
     * class-wide zoom limits again.
     */
    public void setupMainPhoto() {
        // ---- MAIN PHOTO ----
        pbMainPhoto = (ProgressBar) findViewById(R.id.pbMainPhoto);
        // A load error is only logged, so the progress bar keeps showing and the photo stays
        // hidden.
        mImageLoader.get(otherDog.getMainPhoto(),
                new ImageLoader.ImageListener() {

                    public void onErrorResponse(VolleyError error) {
                        Log.e("IMAGE", "Image Load Error: "
                                + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response,
                                           boolean arg1) {
                        // Volley's ImageLoader calls onResponse at once with a null bitmap when
                        // the image is not cached, then again with the bitmap, so the null check
                        // skips that first call.
                        if (response.getBitmap() != null) {
                            // load image into imageview
                            Bitmap bitmap = response.getBitmap();
                            mainPhoto.setImageBitmap(bitmap);

                            //From bitmap width/height to imageview width/height
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            vDebug("BITMAP W: " + width);
                            // Bounds are the screen width and viewPanel's current height, which is
                            // 0 if viewPanel has not been laid out yet.
                            final int bounding_x = global.wid;
                            final int bounding_y = viewPanel.getHeight();
                            vDebug("BOUNDING W: " + bounding_x);
                            // The larger of the two ratios is kept so the image covers both
                            // bounds. With bounds 1080 by 1200 and a 720 by 960 bitmap, scale is
                            // 1.5 and scaleb 1.25, so 1.5 is used and the height overflows.
                            float scale = (float) bounding_x / (float) width;
                            float scaleb = (float) bounding_y / (float) height;
                            vDebug("SCALE X: " + scale);
                            if (scale > scaleb)
                                scaleb = scale;

                            ImageAttacher attacher = new ImageAttacher(mainPhoto);

                            // now zoom to fit
                            ImageAttacher.zoomTo(scaleb,
                                    bounding_x / 2,
                                    bounding_y / 2);

                            // Equal minimum and maximum lock the zoom at the cover scale while the
                            // info panel is showing. These are static fields, so the values apply
                            // class-wide.
                            ImageAttacher.MIN_ZOOM = ImageAttacher.MAX_ZOOM = scaleb;
                            attacher.setOnMatrixChangeListener(new MatrixChangeListener());

                            // Final copy of the scale so the tap listener can use it.
                            final float fScale = scaleb;
                            attacher.setOnPhotoTapListener(new ImageAttacher.OnPhotoTapListener() {

                                @Override
                                public void onPhotoTap(View view, float x, float y) {
                                    // Each tap first restores the cover scale, so hiding or
                                    // showing the panel always starts from the fitted view.
                                    ImageAttacher.zoomTo(fScale,
                                            bounding_x / 2,
                                            bounding_y / 2);

                                    isInfoPanelHidden = !isInfoPanelHidden;

                                    // Only while the panel is hidden
                                    // may the user zoom, from half to double the fit scale, e.g.
                                    // 0.75 to 3.0 for a fit scale of 1.5.
                                    if (isInfoPanelHidden) {
                                        // Allow zooming while the panel is hidden
                                        ImageAttacher.MAX_ZOOM = fScale * 2;
                                        ImageAttacher.MIN_ZOOM = fScale / 2;

                                        // ---- FADE OUT ----
                                        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                                        // fillAfter is false, so the view's alpha snaps back when
                                        // the animation ends; setting it INVISIBLE in
                                        // onAnimationEnd keeps it hidden.
                                        aa.setDuration(300);
                                        aa.setFillAfter(false);
                                        aa.setAnimationListener(new Animation.AnimationListener() {

                                            public void onAnimationStart(Animation animation) {
                                            }

                                            public void onAnimationRepeat(Animation a) {
                                            }

                                            public void onAnimationEnd(Animation a) {
                                                viewPanel.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                        viewPanel.startAnimation(aa);
                                    } else {
                                        // Shows the panel again and relocks the zoom to exactly
                                        // the cover scale.
                                        Animation fade_in = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                                        viewPanel.startAnimation(fade_in);
                                        viewPanel.setVisibility(View.VISIBLE);

                                        ImageAttacher.MIN_ZOOM = ImageAttacher.MAX_ZOOM = fScale;
                                    }
                                }
                            });

                            // ---- FADE IN ----
                            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                            // The fade-in waits 1000 ms, runs for 300 ms, and at its end swaps the
                            // progress bar for the photo.
                            aa.setStartOffset(1000);
                            aa.setDuration(300);
                            aa.setFillAfter(false);
                            aa.setAnimationListener(new Animation.AnimationListener() {

                                public void onAnimationStart(Animation animation) {
                                }

                                public void onAnimationRepeat(Animation a) {
                                }

                                public void onAnimationEnd(Animation a) {
                                    pbMainPhoto.setVisibility(View.INVISIBLE);
                                    mainPhoto.setVisibility(View.VISIBLE);
                                }
                            });
                            mainPhoto.startAnimation(aa);
                        }
                    }
                });
    }

    /**
     * A listener with no action, set on each attacher in setupMainPhoto and usingSimpleImage.
     */
    private class MatrixChangeListener implements ImageAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {
        }
    }

    /**
     * Reverses the open step of the send-message button: the message panel slides out, and the
     * master panel fades in after a 200 ms offset.
     */
    public void closeMessage() {
        Animation push_out_to_bottom = AnimationUtils.loadAnimation(mContext, R.anim.push_out_to_bottom);
        viewPanelMessage.startAnimation(push_out_to_bottom);
        viewPanelMessage.setVisibility(View.INVISIBLE);

        Animation fade_in = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        fade_in.setStartOffset(200);
        viewPanelMaster.startAnimation(fade_in);
        viewPanelMaster.setVisibility(View.VISIBLE);
    }

    /**
     * Records b as the current panel before animating, so a later closePanelTAB hides b. Both
     * views fade over 300 ms at once, and a must not be null.
     */
    public void crossfadeGridView(View a, View b) {
        tempViewPanelCenter = ((RelativeLayout) b);
        // ---- FADE OUT ----
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(300);
        a.startAnimation(aa);
        a.setVisibility(View.INVISIBLE);
        // ---- FADE IN ----
        AlphaAnimation bb = new AlphaAnimation(0.0f, 1.0f);
        bb.setDuration(300);
        b.startAnimation(bb);
        b.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the tab panel in from bottom to top while the master panel fades out after 200 ms,
     * then marks the panel open for the back handling.
     */
    public void openPanelTAB() {
        Animation open_panel_tab = AnimationUtils.loadAnimation(mContext, R.anim.push_b2t_fade_in);
        viewPanelTABExpanded.startAnimation(open_panel_tab);
        viewPanelTABExpanded.setVisibility(View.VISIBLE);

        Animation close_panel_center = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        close_panel_center.setStartOffset(200);
        viewPanelMaster.startAnimation(close_panel_center);
        viewPanelMaster.setVisibility(View.INVISIBLE);
        isOpen = true;
    }

    /**
     * Slides the tab panel out and fades the master panel back in after 200 ms. The current center
     * panel is hidden only when the slide-out ends, so it stays visible while the tab animates
     * away.
     */
    public void closePanelTAB() {
        Animation close_panel_tab = AnimationUtils.loadAnimation(mContext, R.anim.push_b2t_fade_out);
        close_panel_tab.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tempViewPanelCenter.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewPanelTABExpanded.startAnimation(close_panel_tab);
        viewPanelTABExpanded.setVisibility(View.INVISIBLE);

        Animation open_panel_center = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        open_panel_center.setStartOffset(200);
        viewPanelMaster.startAnimation(open_panel_center);
        viewPanelMaster.setVisibility(View.VISIBLE);
        isOpen = false;
    }

    public void viewPanelInfo() {
        // Each viewPanel* method makes its center panel current and visible. Callers then open the
        // tab panel around it.
        tempViewPanelCenter = viewPanelCenterInfo;
        tempViewPanelCenter.setVisibility(View.VISIBLE);
    }

    public void viewPanelFriends() {
        // Starts the friends load or the join prompt before the panel is shown.
        getFriends();
        tempViewPanelCenter = viewPanelCenterFriends;
        tempViewPanelCenter.setVisibility(View.VISIBLE);
    }

    public void viewPanelGallery() {
        tempViewPanelCenter = viewPanelCenterGallery;
        tempViewPanelCenter.setVisibility(View.VISIBLE);
    }

    public void viewPanelNotes() {
        tempViewPanelCenter = viewPanelCenterNotes;
        tempViewPanelCenter.setVisibility(View.VISIBLE);
    }


    /**
     * Sets class-wide zoom bounds from 0.5 to 4.0 and makes a tap zoom back to 1.0 around the
     * tapped point.
     */
    public void usingSimpleImage(ImageView imageView) {
        ImageAttacher mAttacher = new ImageAttacher(imageView);
        ImageAttacher.MAX_ZOOM = 4.0f; // Double the current Size
        ImageAttacher.MIN_ZOOM = 0.5f; // Half the current Size

        MatrixChangeListener mMaListener = new MatrixChangeListener();
        mAttacher.setOnMatrixChangeListener(mMaListener);
        mAttacher.setOnPhotoTapListener(new ImageAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                ImageAttacher.zoomTo(1.00f, x, y);
            }
        });
    }

    // ------------------------------------------------------ FRIENDS ---------------------------------------------------

    // Friends
    public void getFriends() {
        // Three cases. A non-friend gets a join prompt. A friend whose list was already handled
        // gets nothing new. Otherwise one request fetches the list.
        if (isFriend) {
            if (!isLoadFriends) {
                String url = global.urlserver + "bwFriendsFriends.php";
                // Without a stored session, a toast is shown and the spinner is never displayed.
                if (global.myId.equals("") || global.myToken.equals("")) {
                    Toast toast = Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // The spinner is found through the activity cast of mContext and is hidden on
                    // both response and network error.
                    final ProgressBar pbLoading = (ProgressBar) ((Activity) mContext).findViewById(R.id.pbLoadingFriends);
                    pbLoading.setVisibility(View.VISIBLE);
                    // Use Post Method
                    StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject objRoot = new JSONObject(response);
                                Log.d("Response", objRoot.toString());

                                final String success = objRoot.getString("success");
                                Log.d("success", success);

                                // success == 101
                                if (success.equals("101")) {
                                    vDebug("yes");

                                    // Each friend becomes a BWdog with id, name and image URL;
                                    // distance is set to an empty string.
                                    JSONArray objFriends = objRoot.getJSONArray("friends");

                                    for (int i = 0; i < objFriends.length(); i++) {
                                        BWdog dog = new BWdog();

                                        JSONObject o = objFriends.getJSONObject(i);

                                        dog.setDogid(o.getString("id"));
                                        dog.setName(o.getString("name"));
                                        dog.setImage(o.getString("imgUrl"));
                                        dog.setDistance("");

                                        friendsDogs.add(dog);
                                    }

                                }
                                // success == 400
                                else if (success.equals("400")) {
                                    String error_message = objRoot.getString("error_message");
                                    Toast toast = Toast.makeText(mContext,
                                            error_message, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                                // Other success
                                else {
                                    String error_message = objRoot.getString("error_message");
                                    Toast toast = Toast.makeText(mContext,
                                            error_message, Toast.LENGTH_LONG);
                                    toast.show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Set after any handled response, including error statuses and parse
                            // failures, so no further friends request follows.
                            isLoadFriends = true;

                            // Hides the spinner, fades the grid in and refreshes the adapter, so
                            // the grid shows even when the list is empty.
                            pbLoading.setVisibility(View.INVISIBLE);
                            Animation fade_in = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                            friendsGridView.startAnimation(fade_in);
                            friendsGridView.setVisibility(View.VISIBLE);
                            friendsAdapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            Log.d("ERROR", "error => " + error.toString());
                            // The error path hides the spinner but leaves isLoadFriends false and
                            // the grid unchanged.
                            pbLoading.setVisibility(View.INVISIBLE);
                        }
                    }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> req = new HashMap<String, String>();
                            req.put("myId", global.myId);
                            req.put("myToken", global.myToken);
                            req.put("api_key", "YOUR_FRIENDS_API_KEY");
                            // Unlike the other requests, dogid here is the viewed dog, whose
                            // friends are listed.
                            req.put("dogid", otherDog.getDogid());
                            return req;
                        }
                    };

                    // 5000 ms timeout with zero retries, so there is exactly one attempt.
                    sr.setRetryPolicy(new DefaultRetryPolicy(5000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    // Queued under TAG_VOLLEY so onDestroy can cancel it if the activity goes away
                    // first.
                    VolleySingleton.getInstance(
                            getApplicationContext()).addToRequestQueue(
                            sr, TAG_VOLLEY);
                }
            }
        } else {
            // For a non-friend, the prompt's confirm action is joinMyPack.
            String message = getString(R.string.otherdog_seefriends_message);
            new MavAlertDialog(message, new Runnable() {
                public void run() {
                    joinMyPack();
                }
            }).show(fm, "joinMyPack");
        }
    }

    /**
     * Sends a pack request with type "1" for your own dog and the viewed dog. Success shows the
     * HUD's success state; status "500" opens the purchase popup. isFriend and the button image
     * are not changed here.
     */
    public void joinMyPack() {
        if (!global.haveDogs)
            global.dontHaveDogs(mActivity, fm);
        else {
            String url = global.urlserver + "bwMyPack_request.php";

            // Every outcome dismisses this HUD: successHUD after its delay, or the dismiss after
            // the try/catch, or the error listener.
            final ProgressHUD mProgressHUD = ProgressHUD.show(mContext,
                    null, true, false, null);

            // Use Post Method
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject objRoot = new JSONObject(response);

                        final String success = objRoot.getString("success");

                        // success == 101
                        if (success.equals("101")) {
                            // The return skips the dismiss below so the success state stays up
                            // until successHUD's delayed dismiss.
                            successHUD(mProgressHUD, null);
                            return;
                        }
                        // success == 400
                        else if (success.equals("400")) {
                            String error_message = objRoot.getString("error_message");
                            Toast toast = Toast.makeText(mContext,
                                    error_message, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        // success == 500
                        else if (success.equals("500")) {
                            // Status "500" opens the purchase popup instead of a toast.
                            global.popupPurchase(mActivity, fm);
                        }
                        // Other success
                        else {
                            String error_message = objRoot.getString("error_message");
                            Toast toast = Toast.makeText(mContext,
                                    error_message, Toast.LENGTH_LONG);
                            toast.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached for every non-success status and for parse failures.
                    mProgressHUD.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    Log.d("ERROR", "error => " + error.toString());
                    Toast toast = Toast.makeText(mContext,
                            error.toString(), Toast.LENGTH_LONG);
                    toast.show();
                    // Network errors show Volley's error text and close the HUD.
                    mProgressHUD.dismiss();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> req = new HashMap<String, String>();
                    req.put("myId", global.myId);
                    req.put("myToken", global.myToken);
                    req.put("api_key", "YOUR_PACK_REQUEST_API_KEY");
                    req.put("dogid", global.myDog.getDogid());
                    req.put("other_dogid", otherDog.getDogid());
                    // Type "1" is sent here; leaveMyPack sends "4" to the same endpoint.
                    req.put("type", "1");
                    return req;
                }
            };

            sr.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                    global.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(
                    getApplicationContext()).addToRequestQueue(
                    sr, "join");
        }
    }

    /**
     * Same endpoint as joinMyPack with type "4", and with no own-dog check. Success sets isFriend
     * to false, switches the icon to send-request and empties the friends grid.
     */
    public void leaveMyPack() {
        String url = global.urlserver + "bwMyPack_request.php";

        final ProgressHUD mProgressHUD = ProgressHUD.show(mContext,
                null, true, false, null);

        // Use Post Method
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject objRoot = new JSONObject(response);

                    final String success = objRoot.getString("success");

                    // success == 101
                    if (success.equals("101")) {
                        String error_message = objRoot.optString("error_message");

                        successHUD(mProgressHUD, null);

                        // Later taps of the pack button now offer joining, and getFriends shows
                        // the join prompt.
                        isFriend = false;
                        btRequestProfile.setImageResource(R.drawable.bt_send_pack_request);

                        // Clearing the list and notifying the adapter empties the friends grid.
                        // isLoadFriends keeps its value.
                        friendsDogs.clear();
                        friendsAdapter.notifyDataSetChanged();
                        return;
                    }
                    // success == 400
                    else if (success.equals("400")) {
                        String error_message = objRoot.getString("error_message");
                        Toast toast = Toast.makeText(mContext,
                                error_message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    // Other success
                    else {
                        String error_message = objRoot.getString("error_message");
                        Toast toast = Toast.makeText(mContext,
                                error_message, Toast.LENGTH_LONG);
                        toast.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                mProgressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                Log.d("ERROR", "error => " + error.toString());

                Toast toast = Toast.makeText(mContext,
                        error.toString(), Toast.LENGTH_LONG);
                toast.show();
                mProgressHUD.dismiss();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> req = new HashMap<String, String>();
                req.put("myId", global.myId);
                req.put("myToken", global.myToken);
                req.put("api_key", "YOUR_PACK_REQUEST_API_KEY");
                req.put("dogid", global.myDog.getDogid());
                req.put("other_dogid", otherDog.getDogid());
                req.put("type", "4");
                return req;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(
                getApplicationContext()).addToRequestQueue(
                sr, "leave");
    }

    /**
     * Sends barks with type "1" after the own-dog check. On success the HUD shows its success
     * state; every other status toasts the server's error_message.
     */
    public void sendBarks() {
        if (!global.haveDogs)
            global.dontHaveDogs(mActivity, fm);
        else {
            String url = global.urlserver + "bwMyPack_barks_request.php";

            final ProgressHUD mProgressHUD = ProgressHUD.show(mContext,
                    null, true, false, null);

            // Use Post Method
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject objRoot = new JSONObject(response);

                        final String success = objRoot.getString("success");

                        // success == 101
                        if (success.equals("101")) {
                            String error_message = objRoot.optString("error_message");

                            // The return keeps the HUD for successHUD's delayed dismiss.
                            successHUD(mProgressHUD, null);
                            return;
                        }
                        // success == 400
                        else if (success.equals("400")) {
                            String error_message = objRoot.getString("error_message");
                            Toast toast = Toast.makeText(mContext,
                                    error_message, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        // Other success
                        else {
                            String error_message = objRoot.getString("error_message");
                            Toast toast = Toast.makeText(mContext,
                                    error_message, Toast.LENGTH_LONG);
                            toast.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mProgressHUD.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    Log.d("ERROR", "error => " + error.toString());

                    // Network errors show the generic retry string instead of Volley's error text.
                    String error_message = getString(R.string.error_retry);
                    Toast toast = Toast.makeText(mContext,
                            error_message, Toast.LENGTH_LONG);
                    toast.show();
                    mProgressHUD.dismiss();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> req = new HashMap<String, String>();
                    req.put("myId", global.myId);
                    req.put("myToken", global.myToken);
                    req.put("api_key", "YOUR_BARKS_API_KEY");
                    req.put("dogid", global.myDog.getDogid());
                    req.put("other_dogid", otherDog.getDogid());
                    // Type "1" for the barks endpoint.
                    req.put("type", "1");
                    return req;
                }
            };

            sr.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                    global.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(
                    getApplicationContext()).addToRequestQueue(
                    sr, "barks");
        }
    }

	/**
	 * An empty editor sends nothing and shows nothing.
	 */
	public void saveNotes() {
		if (editNotesDog.getText().toString().equals("")) {
			// Nothing to save
		} else {
			// Captured now so getParams sends the text as it was when the button was pressed.
			final String notes = editNotesDog.getText().toString();

			String url = global.urlserver + "bwDogNotes.php";
			final ProgressDialog pDialog = new ProgressDialog(BWdailyBarkOtherProfileActivity.this);
			// Only touches outside are blocked; the dialog keeps the default cancelable setting,
			// so back can still close it.
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setMessage(getString(R.string.saving));
			pDialog.show();

			// Use Post Method
			StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

					try {
						JSONObject objRoot = new JSONObject(response);

						final String success = objRoot.getString("success");

						// success == 101
						if (success.equals("101")) {
							// On success the server's notes replace otherDog's copy; the editor
							// text is left as typed.
							otherDog.setNotes(objRoot.getString("notes"));
						}
						// success == 400
						else if (success.equals("400")) {
							String error_message = objRoot.getString("error_message");
							Toast toast = Toast.makeText(mContext,
									error_message, Toast.LENGTH_LONG);
							toast.show();
						}
						// Other success
						else {
							String error_message = objRoot.getString("error_message");
							Toast toast = Toast.makeText(mContext,
									error_message, Toast.LENGTH_LONG);
							toast.show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// On any handled response the dialog closes, then setupMainPhoto runs again,
					// reloading the main photo and resetting its zoom.
					pDialog.dismiss();
					// Refresh views
					setupMainPhoto();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// error
					Log.d("ERROR", "error => " + error.toString());
					// Network errors show the generic retry string.
					String error_message = getString(R.string.error_retry);
					Toast toast = Toast.makeText(mContext,
							error_message, Toast.LENGTH_LONG);
					toast.show();
					pDialog.dismiss();
				}
			}
			) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> req = new HashMap<String, String>();
					req.put("myId", global.myId);
					req.put("myToken", global.myToken);
					req.put("api_key", "YOUR_NOTES_API_KEY");
					req.put("dogid", global.myDog.getDogid());
					req.put("other_dogid", otherDog.getDogid());
					// The note text is posted along with both dog ids.
					req.put("notes", notes);
					return req;
				}
			};

			sr.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
					global.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			VolleySingleton.getInstance(
					getApplicationContext()).addToRequestQueue(
					sr, "notes");
		}
	}

    /**
     * Sends the typed text to the viewed dog. On success the message panel closes and the HUD
     * shows success; the text field is not cleared.
     */
    public void sendMessage() {
        if (editTextMessage.getText().toString().equals("")) {
            // Nothing to send
        } else {
            // Captured before the request so getParams sends the text as it was when the button
            // was pressed.
            final String text = editTextMessage.getText().toString();

            String url = global.urlserver + "bwMyPack_messages_send.php";
            final ProgressHUD mProgressHUD = ProgressHUD.show(mContext,
                    null, true, false, null);

            // Use Post Method
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject objRoot = new JSONObject(response);

                        final String success = objRoot.getString("success");

                        // success == 101
                        if (success.equals("101")) {
                            // The panel starts closing before the success state, so both animate
                            // together.
                            closeMessage();
                            successHUD(mProgressHUD, null);
                            return;
                        }
                        // success == 400
                        else if (success.equals("400")) {
                            String error_message = objRoot.getString("error_message");
                            Toast toast = Toast.makeText(mContext,
                                    error_message, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        // Other success
                        else {
                            String error_message = objRoot.getString("error_message");
                            Toast toast = Toast.makeText(mContext,
                                    error_message, Toast.LENGTH_LONG);
                            toast.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mProgressHUD.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    Log.d("ERROR", "error => " + error.toString());

                    // Network errors show the generic retry string and leave the message panel
                    // open for another try.
                    String error_message = getString(R.string.error_retry);
                    Toast toast = Toast.makeText(mContext,
                            error_message, Toast.LENGTH_LONG);
                    toast.show();
                    mProgressHUD.dismiss();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> req = new HashMap<String, String>();
                    req.put("myId", global.myId);
                    req.put("myToken", global.myToken);
                    req.put("api_key", "YOUR_MESSAGES_API_KEY");
                    req.put("dogid", global.myDog.getDogid());
                    req.put("other_dogid", otherDog.getDogid());
                    req.put("text", text);
                    return req;
                }
            };

            sr.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                    global.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Queued under "notes", the same tag saveNotes uses.
            VolleySingleton.getInstance(
                    getApplicationContext()).addToRequestQueue(
                    sr, "notes");
        }
    }

    /**
     * Checks the session again on every resume and refreshes mImageLoader when logged in. On first
     * start this repeats the fetch onCreate already made.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (global.myId.equals("") || global.myToken.equals(""))
            global.checkLogged(this);
        else {
            // ---- GET IMAGE LOADER ----
            mImageLoader = VolleySingleton.getInstance(BWdailyBarkOtherProfileActivity.this)
                    .getImageLoader();
        }
    }

    /**
     * Cancels only requests tagged TAG_VOLLEY, which means the friends request.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleySingleton.getInstance(getApplicationContext())
                .cancelPendingRequests(TAG_VOLLEY);
    }

    /**
     * KEYCODE_BACK is consumed (returns true): an open tab panel is closed, otherwise the activity
     * finishes. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isOpen)
                closePanelTAB();
            else
                finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }


    // ---------------------------------------------------------  SUCCESS / FAILED ------------------------------------------------------
    protected void successHUD(final ProgressHUD mProgressHUD, String str_message) {

        // Every caller here passes null as the message. The HUD switches to its success state and
        // then closes.
        mProgressHUD.setMessage(str_message);
        mProgressHUD.setSuccess();

        // The Handler uses the calling thread's looper, which for these Volley callbacks is the
        // main thread, and dismisses the HUD after 1200 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressHUD.dismiss();
            }
        }, 1200);
    }
}
