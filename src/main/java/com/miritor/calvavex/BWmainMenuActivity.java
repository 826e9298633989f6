/*
 * Runs the app's home screen. On creation it may send the user to the account screen when saved
 * credentials or a Facebook or Google session exist. It also asks for fine location, sizes the top
 * and bottom bars from the screen width, and fills a RecyclerView menu from a fixed order of
 * entries. A profile-switch overlay loads the user's dog profiles into a horizontal grid: tapping
 * a tile loads that profile into shared global state and restarts this screen, and a long press
 * asks to delete it. Each resume re-checks the notification badge, reloads an advertising banner,
 * re-registers a local notification receiver and restarts GPS tracking, and onPause undoes the
 * receiver and GPS parts. Server calls go through the shared Volley queue as form POSTs carrying
 * the user id and token, except the banner, which is a GET with JSON:API headers, and most state
 * lives in the static fields of global, which these methods read and overwrite.
 */
package com.miritor.calvavex;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.DailyBarkModels.NotificationCounts;
import com.miritor.ui.activity.notification.NotificationActivity;
import com.miritor.utility.Checkin;
import com.miritor.utility.GPSTracker;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.facebook.AccessToken;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends FragmentActivity, whose support FragmentManager backs every dialog shown through fm.
 */
public class BWmainMenuActivity extends FragmentActivity {

    /**
     * Taken when the activity is constructed and passed to global.canAccess, Checkin,
     * global.dontHaveDogs and each MavAlertDialog, so all dialogs from this screen share one
     * manager.
     */
    FragmentManager fm = getSupportFragmentManager();
    /**
     * Both fields point at this activity, so anonymous listeners and Volley callbacks can use it
     * as a Context or an Activity without qualifying this.
     */
    Context mContext = this;
    Activity mActivity = this;
    ImageButton btnNewBarks;
    ImageButton btnNotification;
    ImageButton btnChat;
    ImageButton ico_mypack;
    ImageButton ico_dailybark;
    TextView txt_menu_profile;
    ImageButton btnCheckin;
    ImageButton bottom_menu;
    View bottomLayout;
    RelativeLayout relativeGridView;
    RelativeLayout relativeBgPopup;
    private TwoWayGridView gridView;
    RecyclerView recyclerView;
    private MainMenuAdapter mainMenuAdapter;

    ProgressDialog pDialog;
    /**
     * Tag for the profile-list request. onDestroy cancels pending requests by this field's value,
     * which is not the literal text TAG_VOLLEY used when queueing the other POST calls.
     */
    String TAG_VOLLEY = "profile";
    /**
     * Separate tag for the banner request, so onDestroy's cancellation does not include it.
     */
    String TAG_VOLLEY_BANNER = "BANNER";

    /**
     * Backing list for the profile-switch grid: one BWdog per profile plus a trailing tile whose
     * id is addProfile. The code refills this list in place and then notifies the adapter built
     * over it.
     */
    private List<BWdog> dogs = new ArrayList<BWdog>();
    private GridViewPlusAdapter switchingProfilesAdapter;

    private static final String TAG = "Calvavex";

    // debugging purposes
    void vDebug(String txt){Log.v("BW", txt+"\n");}
    void eDebug(String txt){Log.e("BW", txt+"\n");}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before every findViewById below and before the font pass, which
        // starts from the root of the content view.
        setContentView(R.layout.main_menu_activity);

        pDialog = new ProgressDialog(this);

        global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(),
                global.FONT_MULI, true);

        getPackageName();

        // global.wid is the screen width in pixels and drives every size set later in onCreate, so
        // it has to be assigned before those lines.
        global.wid = this.getResources().getDisplayMetrics().widthPixels;

        //recover the user information
        SharedPreferences sharedPreferences = getSharedPreferences(global.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // When nothing is stored, both values default to empty, which fails isValidEmail and the
        // non-empty password test.
        String email = sharedPreferences.getString("email", "");
        String pass = sharedPreferences.getString("password", "");

        AccessToken loginAccessToken = AccessToken.getCurrentAccessToken();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);

        // While global.isLogin is false, any one of three signs of an earlier session opens
        // BWbauwowAccountActivity: a well-formed stored email with a non-empty password, a current
        // Facebook access token, or a last signed-in Google account. onCreate keeps running
        // afterwards, so this screen is still built underneath.
        if (!global.isLogin) {
            if (((isValidEmail(email) && !pass.isEmpty()) || (loginAccessToken != null) || (account != null))) {
                Intent intent = new Intent(getApplicationContext(), BWbauwowAccountActivity.class);
                startActivity(intent);
            }
        }

        // Starts the runtime prompt for fine location on API 23 and above when it is not yet
        // granted. The boolean result is ignored here, and the user's answer arrives later in
        // onRequestPermissionsResult.
        setPermissionsAndroid();

        relativeGridView = (RelativeLayout) findViewById(R.id.relativeGridView);
        relativeBgPopup = (RelativeLayout) findViewById(R.id.relativeBgPopup);
        // The switch-profile overlay starts hidden. btSwitchProfile shows it, and a tap on the
        // dark background hides it again.
        relativeBgPopup.setVisibility(View.GONE);
        relativeBgPopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When global.canAccess returns false, both overlay handlers return early and
                // leave the overlay unchanged.
                if (!global.canAccess(mContext, mActivity, fm)) return;

                // Fades the background out over 150 ms, hides it, and shrinks the profile grid
                // from full size to 30% with scaleView. This is the reverse of the btSwitchProfile
                // handler.
                AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
                animation1.setDuration(150);
                relativeBgPopup.startAnimation(animation1);
                relativeBgPopup.setVisibility(View.GONE);
                scaleView(relativeGridView, 1f, 0.3f);
            }
        });

        gridView = (TwoWayGridView) findViewById(R.id.gridview);
        // Init Adapter
        switchingProfilesAdapter = new GridViewPlusAdapter(this, R.layout.bw_mypack_switchgridview_item, dogs, R.drawable.ic_add_profile, getWindowManager().getDefaultDisplay().getWidth());
        gridView.initFifthSize(getWindowManager().getDefaultDisplay().getWidth());
        gridView.setAdapter(switchingProfilesAdapter);
        gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // The addProfile sentinel tile opens BWprofileAddDogActivity in create mode with
                // request code 1. Any other tile fetches that profile's details, and a successful
                // reply makes it the active profile.
                if (dogs.get(position).getDogid().equals("addProfile")) {
                    Intent i = new Intent(getApplicationContext(), BWprofileAddDogActivity.class);
                    i.putExtra("isEditMode", false);
                    mActivity.startActivityForResult(i, 1);
                } else {
                    getProfileDogWithId(dogs.get(position).getDogid());
                }
            }
        });
        // Rows are one fifth of the display width, so a 1080-pixel display gives 1080 / 5 =
        // 216-pixel rows.
        gridView.setRowHeight(getWindowManager().getDefaultDisplay().getWidth() / 5);
        gridView.setOnItemLongClickListener(new TwoWayAdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(TwoWayAdapterView<?> parent, View view, final int position, long id) {
                // The add tile has no delete action and the active profile cannot be deleted;
                // every other tile asks for confirmation first.
                if (dogs.get(position).getDogid().equals("addProfile")) {
                    return true;
                }
                // The tile is compared with global.myDog's id, so the profile in use gets an alert
                // and no delete request.
                if (dogs.get(position).getDogid().equals(global.myDog.getDogid())) {
                    global.alertStatus(mContext, getString(R.string.profile_manage_cannot_delete), getString(R.string.generic_attention));
                } else {
                    String txt = getString(R.string.profile_delete_profile_message);

                    // The Runnable given to MavAlertDialog calls deleteMyDogWithId with the
                    // position captured at long-press time. That same index is used again when the
                    // server's reply arrives.
                    MavAlertDialog alert = new MavAlertDialog(txt, new Runnable() {
                        @Override
                        public void run() {
                            deleteMyDogWithId(position);
                        }
                    });
                    alert.show(fm, "deleteProfile");
                }
                return true;
            }
        });

        // The GPS tracker is shared through global and is created here only if none exists yet.
        // onResume restarts or creates it, and onPause and onDestroy stop it.
        if (global.gps == null) {
            global.gps = new GPSTracker(BWmainMenuActivity.this);
        }

        //Initialize Broadcasts
        if (global.isLogin) {
            // Registering BroadcastReceiver
            ContextCompat.registerReceiver(this, mHandleMessageReceiver,
                    new IntentFilter("com.calvavex.miritor.DISPLAY_MESSAGE"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // The top bar and the popup bar both get a height of 7/40 of the screen width. With 1080
        // pixels that is 7560 / 40 = 189 pixels.
        RelativeLayout topbar = (RelativeLayout) findViewById(R.id.viewTopBar);
        ViewGroup.LayoutParams layoutParams = topbar.getLayoutParams();
        layoutParams.height = (global.wid * 7) / 40;

        RelativeLayout relativePopup = (RelativeLayout) findViewById(R.id.relativePopup);
        ViewGroup.LayoutParams layoutParamsPopup = relativePopup.getLayoutParams();
        layoutParamsPopup.height = (global.wid * 7) / 40;

        bottom_menu = (ImageButton) findViewById(R.id.bottom_menu);
        bottomLayout = findViewById(R.id.bottomLayout);
        ViewGroup.LayoutParams layoutBottomParams = bottom_menu.getLayoutParams();
        // The banner button height is 8/31 of the width using integer division: 1080 * 8 = 8640,
        // and 8640 / 31 gives 278 pixels.
        layoutBottomParams.height = (global.wid * 8) / 31;

        bottom_menu.setOnTouchListener(new TouchOnHighlight(bottom_menu));

        btnCheckin = (ImageButton) findViewById(R.id.btnCheckin);
        ViewGroup.LayoutParams lllp = btnCheckin
                .getLayoutParams();
        // Each top-bar button is one eighth of the screen width, which is 135 pixels on a
        // 1080-pixel display.
        lllp.width = global.wid / 8;
        btnCheckin.setOnTouchListener(new TouchOnHighlight(btnCheckin));
        btnCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check-in search is left entirely to Checkin.findCheckin. The icon that
                // reflects global.isCheckin is refreshed in onResume and when
                // mHandleMessageReceiver fires.
                Checkin.findCheckin(mContext, mActivity, fm);
            }
        });

        ImageButton btnPref = (ImageButton) findViewById(R.id.btnPref);
        ViewGroup.LayoutParams lllp2 = btnPref
                .getLayoutParams();
        lllp2.width = global.wid / 8;
        btnPref.setOnTouchListener(new TouchOnHighlight(btnPref));
        btnPref.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!global.canAccess(mContext, mActivity, fm)) return;

                Intent intent = new Intent(getApplicationContext(), BWfavouritesActivity.class);
                startActivity(intent);
            }
        });

        ImageButton btSwitchProfile = (ImageButton) findViewById(R.id.btSwitchProfile);
        btSwitchProfile.setOnTouchListener(new TouchOnHighlight(btSwitchProfile));
        btSwitchProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!global.canAccess(mContext, mActivity, fm)) return;

                // Opens the overlay: fades the background in, grows the grid from 30% to full
                // size, and then requests the profile list, so the grid is reloaded each time it
                // opens.
                AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
                animation1.setDuration(150);
                relativeBgPopup.startAnimation(animation1);
                relativeBgPopup.setVisibility(View.VISIBLE);
                scaleView(relativeGridView, 0.3f, 1f);
                getProfiles();
            }
        });

        btnNotification = (ImageButton) findViewById(R.id.btnNotification);
        btnNotification.setOnTouchListener(new TouchOnHighlight(btnNotification));
        lllp2 = btnNotification.getLayoutParams();
        lllp2.width = global.wid / 8;
        btnNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clickability is turned off before the checks, and only onResume turns it back
                // on. After the network or access check returns early, the button therefore stays
                // inert until the activity resumes again.
                btnNotification.setClickable(false);
                if (!global.isNetworkAvailable(mContext)) {
                    global.showAlertNetwork(mContext);
                    return;
                }
                if (!global.canAccess(mContext, mActivity, fm)) return;

                Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
                startActivity(intent);
            }
        });

        // initMainMenu reads global.haveDogs and, when that is true, global.myDog for the title of
        // the first entry.
        initMainMenu();

        // A logged-in user with no profiles is handed to global.dontHaveDogs right after the menu
        // is built.
        if (global.isLogin && !global.haveDogs) {
            global.dontHaveDogs(mActivity, fm);
        }
    }

    /**
     * Creates the adapter once with the display width and fills it. Later refreshes go through
     * updateMainMenu alone and reuse this adapter.
     */
    private void initMainMenu() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mainMenuAdapter = new MainMenuAdapter(getWindowManager().getDefaultDisplay().getWidth(), this);
        recyclerView.setAdapter(mainMenuAdapter);
        updateMainMenu();
    }

    /**
     * Rebuilds all fourteen entries on every call, so the profile title picks up changes to
     * global.myDog. It is called on creation, from onResume when global.haveDogs is true, and
     * after each parsed profile-detail reply.
     */
    private void updateMainMenu() {
        // Display order of the entries, as string resource ids. Each id is also the key of its
        // MainMenuModel in menuItems, so adding or moving an entry needs the same id in both this
        // list and the map.
        LinkedList<Integer> menuOrder = new LinkedList<>();
        menuOrder.add(R.string.menu_profile);
        menuOrder.add(R.string.menu_dailybark);
        menuOrder.add(R.string.menu_myareas);
        menuOrder.add(R.string.menu_blog);
        menuOrder.add(R.string.menu_artists);
        menuOrder.add(R.string.menu_events);
        menuOrder.add(R.string.menu_where_we_can_go);
        menuOrder.add(R.string.menu_aroundme);
        menuOrder.add(R.string.menu_myneeds);
        menuOrder.add(R.string.menu_suggest);
        menuOrder.add(R.string.menu_mypack);
        menuOrder.add(R.string.menu_lostandfound);
        menuOrder.add(R.string.menu_mycare);
        menuOrder.add(R.string.menu_help_and_settings);

        MainMenuModel obj1 = new MainMenuModel();
        // Only the profile entry varies: its title is the active dog's name when global.haveDogs
        // is true, and the generic profile label otherwise. Titles are resolved strings, while
        // subtitles, images and colours stay as resource ids.
        if (global.haveDogs) {
            obj1.setTitle(global.myDog.getName());
        } else {
            obj1.setTitle(getString(R.string.menu_profile));
        }
        obj1.setSubtitle(R.string.menu_profile_subtitle);
        obj1.setImage(R.drawable.ic_profile);
        obj1.setBackgroundColor(R.color.profile_text_section);
        obj1.setSubtitleColor(R.color.profile_subtitle);
        obj1.setTitleColor(R.color.profile_title);
        obj1.setImageBackgroundColor(R.color.profile_icon_section);

        MainMenuModel obj2 = new MainMenuModel();
        obj2.setTitle(getString(R.string.menu_dailybark));
        obj2.setSubtitle(R.string.menu_dailybark_subtitle);
        obj2.setImage(R.drawable.ic_news);
        obj2.setBackgroundColor(R.color.dailybark_text_section);
        obj2.setSubtitleColor(R.color.dailybark_subtitle);
        obj2.setTitleColor(R.color.dailybark_title);
        obj2.setImageBackgroundColor(R.color.dailybark_icon_section);

        MainMenuModel obj3 = new MainMenuModel();
        obj3.setTitle(getString(R.string.menu_myareas));
        obj3.setSubtitle(R.string.menu_myareas_subtitle);
        obj3.setImage(R.drawable.ic_myareas);
        obj3.setBackgroundColor(R.color.myareas_text_section);
        obj3.setSubtitleColor(R.color.myareas_subtitle);
        obj3.setTitleColor(R.color.myareas_title);
        obj3.setImageBackgroundColor(R.color.myareas_icon_section);

        MainMenuModel obj4 = new MainMenuModel();
        obj4.setTitle(getString(R.string.menu_blog));
        obj4.setSubtitle(R.string.menu_blog_subtitle);
        obj4.setImage(R.drawable.ic_blog);
        obj4.setBackgroundColor(R.color.blog_text_section);
        obj4.setSubtitleColor(R.color.blog_subtitle);
        obj4.setTitleColor(R.color.blog_title);
        obj4.setImageBackgroundColor(R.color.blog_icon_section);

        MainMenuModel obj5 = new MainMenuModel();
        obj5.setTitle(getString(R.string.menu_artists));
        obj5.setSubtitle(R.string.menu_artists_subtitle);
        obj5.setImage(R.drawable.ic_artists);
        obj5.setBackgroundColor(R.color.artists_text_section);
        obj5.setSubtitleColor(R.color.artists_subtitle);
        obj5.setTitleColor(R.color.artists_title);
        obj5.setImageBackgroundColor(R.color.artists_icon_section);

        MainMenuModel obj6 = new MainMenuModel();
        obj6.setTitle(getString(R.string.menu_events));
        obj6.setSubtitle(R.string.menu_events_subtitle);
        obj6.setImage(R.drawable.ic_events);
        obj6.setBackgroundColor(R.color.events_text_section);
        obj6.setSubtitleColor(R.color.events_subtitle);
        obj6.setTitleColor(R.color.events_title);
        obj6.setImageBackgroundColor(R.color.events_icon_section);

        MainMenuModel obj7 = new MainMenuModel();
        obj7.setTitle(getString(R.string.menu_where_we_can_go));
        obj7.setSubtitle(R.string.menu_where_we_can_go_subtitle);
        obj7.setImage(R.drawable.ic_wherewecango);
        obj7.setBackgroundColor(R.color.where_we_can_go_text_section);
        obj7.setSubtitleColor(R.color.where_we_can_go_subtitle);
        obj7.setTitleColor(R.color.where_we_can_go_title);
        obj7.setImageBackgroundColor(R.color.where_we_can_go_icon_section);

        MainMenuModel obj8 = new MainMenuModel();
        obj8.setTitle(getString(R.string.menu_aroundme));
        obj8.setSubtitle(R.string.menu_aroundme_subtitle);
        obj8.setImage(R.drawable.ic_aroundme);
        obj8.setBackgroundColor(R.color.aroundme_text_section);
        obj8.setSubtitleColor(R.color.aroundme_subtitle);
        obj8.setTitleColor(R.color.aroundme_title);
        obj8.setImageBackgroundColor(R.color.aroundme_icon_section);

        MainMenuModel obj9 = new MainMenuModel();
        obj9.setTitle(getString(R.string.menu_myneeds));
        obj9.setSubtitle(R.string.menu_myneeds_subtitle);
        obj9.setImage(R.drawable.ic_myneeds);
        obj9.setBackgroundColor(R.color.myneeds_text_section);
        obj9.setSubtitleColor(R.color.myneeds_subtitle);
        obj9.setTitleColor(R.color.myneeds_title);
        obj9.setImageBackgroundColor(R.color.myneeds_icon_section);

        MainMenuModel obj10 = new MainMenuModel();
        obj10.setTitle(getString(R.string.menu_suggest));
        obj10.setSubtitle(R.string.menu_suggest_subtitle);
        obj10.setImage(R.drawable.ic_suggest);
        obj10.setBackgroundColor(R.color.suggest_text_section);
        obj10.setSubtitleColor(R.color.suggest_subtitle);
        obj10.setTitleColor(R.color.suggest_title);
        obj10.setImageBackgroundColor(R.color.suggest_icon_section);

        MainMenuModel obj11 = new MainMenuModel();
        obj11.setTitle(getString(R.string.menu_mypack));
        obj11.setSubtitle(R.string.menu_mypack_subtitle);
        obj11.setImage(R.drawable.ic_mypack);
        obj11.setBackgroundColor(R.color.mypack_text_section);
        obj11.setSubtitleColor(R.color.mypack_subtitle);
        obj11.setTitleColor(R.color.mypack_title);
        obj11.setImageBackgroundColor(R.color.mypack_icon_section);

        MainMenuModel obj12 = new MainMenuModel();
        obj12.setTitle(getString(R.string.menu_lostandfound));
        obj12.setSubtitle(R.string.menu_lostandfound_subtitle);
        obj12.setImage(R.drawable.ic_lostandfound);
        obj12.setBackgroundColor(R.color.lostandfound_text_section);
        obj12.setSubtitleColor(R.color.lostandfound_subtitle);
        obj12.setTitleColor(R.color.lostandfound_title);
        obj12.setImageBackgroundColor(R.color.lostandfound_icon_section);

        MainMenuModel obj13 = new MainMenuModel();
        obj13.setTitle(getString(R.string.menu_mycare));
        obj13.setSubtitle(R.string.menu_mycare_subtitle);
        obj13.setImage(R.drawable.ic_mycare);
        obj13.setBackgroundColor(R.color.mycare_text_section);
        obj13.setSubtitleColor(R.color.mycare_subtitle);
        obj13.setTitleColor(R.color.mycare_title);
        obj13.setImageBackgroundColor(R.color.mycare_icon_section);

        MainMenuModel obj14 = new MainMenuModel();
        obj14.setTitle(getString(R.string.menu_help_and_settings));
        obj14.setSubtitle(R.string.menu_help_and_settings_subtitle);
        obj14.setImage(R.drawable.ic_help_and_settings);
        obj14.setBackgroundColor(R.color.help_and_settings_text_section);
        obj14.setSubtitleColor(R.color.help_and_settings_subtitle);
        obj14.setTitleColor(R.color.help_and_settings_title);
        obj14.setImageBackgroundColor(R.color.help_and_settings_icon_section);

        // Keyed by the same string resource ids as menuOrder. A HashMap keeps no order, so
        // menuOrder is what carries the sequence to the adapter.
        HashMap<Integer,MainMenuModel> menuItems = new HashMap<>();
        menuItems.put(R.string.menu_profile, obj1);
        menuItems.put(R.string.menu_dailybark, obj2);
        menuItems.put(R.string.menu_myareas, obj3);
        menuItems.put(R.string.menu_blog, obj4);
        menuItems.put(R.string.menu_artists, obj5);
        menuItems.put(R.string.menu_events, obj6);
        menuItems.put(R.string.menu_where_we_can_go, obj7);
        menuItems.put(R.string.menu_aroundme, obj8);
        menuItems.put(R.string.menu_myneeds, obj9);
        menuItems.put(R.string.menu_suggest, obj10);
        menuItems.put(R.string.menu_mypack, obj11);
        menuItems.put(R.string.menu_lostandfound, obj12);
        menuItems.put(R.string.menu_mycare, obj13);
        menuItems.put(R.string.menu_help_and_settings, obj14);

        // The order and the models go to the adapter in a single call that replaces the whole
        // menu.
        mainMenuAdapter.updateMenuItems(menuOrder, menuItems);
    }

    /**
     * Registered in onResume for the NEW_NOTIF action and unregistered in onPause, so it only
     * fires while this screen is in the foreground. Each broadcast re-evaluates the badge.
     */
    public BroadcastReceiver notifReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkNotificationStatus();
        }
    };

    /**
     * If any of the four global flags is already set, the badge turns red with no request. Only
     * when all four are false does it ask the server, whose counts then choose red or white.
     */
    private void checkNotificationStatus() {
        if (global.thereMessages || global.thereBarks || global.thereNotify || global.thereRequest) {
            btnNotification.setImageResource(R.drawable.notification_red_icon);
        } else {
            getNotificationsCount();
        }
    }

    /**
     * Posts the user id, token and global.myDogId to the dog-detail endpoint and reads only its
     * notification_counts object, mapped with Gson.
     */
    private void getNotificationsCount() {
        String url = global.urlserver + "bwMyDogDetail.php";
        StringRequest sendDataReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    String resultCode = res.getString("success");

                    // Only a success value of 1 changes the icon. Any other code leaves the icon
                    // as it was and shows nothing.
                    if (resultCode.equals("1")) {

                        JSONObject jsn_notification_counts = res.getJSONObject("notification_counts");
                        NotificationCounts notification_counts = new Gson().fromJson(jsn_notification_counts.toString(), NotificationCounts.class);

                        // Sums barks, daily barks, friend requests and messages. For example, 0 +
                        // 2 + 0 + 0 = 2 gives the red icon; only a total of 0 gives white.
                        if((notification_counts.getBarks() + notification_counts.getDaily_bark() + notification_counts.getFriend_requests() + notification_counts.getMessages()) > 0){
                            btnNotification.setImageResource(R.drawable.notification_red_icon);
                        } else {
                            btnNotification.setImageResource(R.drawable.notification_white_icon);
                        }
                    }
                } catch (Exception ex) {
                    // A malformed reply, a missing key or a failed Gson mapping all end here with
                    // the generic retry toast.
                    String gen_error = getString(R.string.error_retry);
                    Toast.makeText(BWmainMenuActivity.this, gen_error, Toast.LENGTH_LONG).show();

                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR","error => "+error.toString());
                String err = getString(R.string.error_retry);
                Toast.makeText(BWmainMenuActivity.this, err, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key","API_KEY_PLACEHOLDER");
                params.put("dogid", global.myDogId);
                return params;
            }
        };

        //Se envía la petición
        sendDataReq.setRetryPolicy(new DefaultRetryPolicy(
                global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The Volley cache is turned off so each call reaches the server. Every request in this
        // screen uses the same timeout and retry count from global.
        sendDataReq.setShouldCache(false);

        // Queued with the literal tag string TAG_VOLLEY, which differs from the field's value, so
        // onDestroy does not cancel this request.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sendDataReq, "TAG_VOLLEY");
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise the location prompt.
     */
    private static final int REQUEST_PERMISSION = 112;
    private boolean setPermissionsAndroid() {
        // On API 23 and above the permission is granted at runtime. The method returns true only
        // when fine location is already granted; otherwise it starts the system prompt and returns
        // false before the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // The result arrays can be empty when the request is interrupted, so the length is
                // checked before the first entry is read.
                if (grantResults.length > 0){
                    if (grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    }
                }
                break;
        }
    }

    /**
     * Compiles the pattern on every call and requires the whole string to match, not just a part
     * of it.
     */
    private boolean isValidEmail(String email) {
        // The local part allows letters, digits, underscore, hyphen and plus, with plus allowed
        // only before the first dot. The domain needs at least one dot and must end with a label
        // of two or more letters. A domain with no dot, or ending in a one-letter label or a label
        // with a digit, fails, and so does the empty preference default.
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern1 = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher1 = pattern1.matcher(email);
        return matcher1.matches();
    }

    /**
     * Scales both axes from startScale to endScale over 150 ms around the top centre of the view
     * (x pivot at half its width, y pivot at its top edge), so the view grows and shrinks from its
     * top edge.
     */
    public void scaleView(View v, float startScale, float endScale) {
        Animation anim = new ScaleAnimation(
                startScale, endScale, // Start and end values for the X axis scaling
                startScale, endScale, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0f); // Pivot point of Y scaling

        // setFillAfter keeps the final scale once the animation ends; without it the view would
        // jump back to its layout size.
        anim.setFillAfter(true);
        anim.setDuration(150);
        v.startAnimation(anim);
    }

    /**
     * Loads the user's profiles into the switch grid. On success code 101 each entry becomes a
     * BWdog, and the addProfile tile is appended. On an error code or an unparseable reply, the
     * grid is still replaced by whatever was parsed plus that tile, so it can end up holding only
     * the add tile; a network error leaves the grid as it was.
     */
    public void getProfiles() {
        String url = global.urlserver + "bwMyDogProfiles.php";
        // The spinner is shown only when the grid is empty, so reopening the overlay keeps the old
        // tiles on screen while the refresh is in flight.
        final ProgressBar pbLoading = ((Activity) mContext).findViewById(R.id.pbLoading);

        if (dogs == null || dogs.size() == 0) {
            pbLoading.setVisibility(View.VISIBLE);
        }

        StringRequest sendDataReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // This local list shadows the field. It is filled first and copied into the field
                // only at the end, so the grid is not shown a half-built list.
                List<BWdog> dogs = new ArrayList<>();
                try {
                    JSONObject res = new JSONObject(response);
                    String resultCode = res.getString("success");

                    // This endpoint reports success as 101, while the detail endpoint uses 1.
                    if (resultCode.equals("101")) {
                        vDebug("yes");

                        JSONArray jsn_profiles = res.getJSONArray("profiles");
                        for (int i = 0; i < jsn_profiles.length(); i++) {
                            BWdog dog = new BWdog();
                            JSONObject jsn_profiles_item = jsn_profiles.getJSONObject(i);
                            dog.setDogid(jsn_profiles_item.getString("dog_id"));
                            dog.setName(jsn_profiles_item.getString("name"));
                            dog.setImage(jsn_profiles_item.getString("imgUrl"));
                            dog.setDistance("");

                            dogs.add(dog);
                        }
                    } else if (resultCode.equals("400")) {
                        String error_message = res.getString("error_message");
                        Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                    } else {
                        String error_message = res.getString("error_message");
                        Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    String gen_error = getString(R.string.error_retry);
                    Toast.makeText(mContext, gen_error, Toast.LENGTH_LONG).show();

                    ex.printStackTrace();
                }
                // Reached on every reply path, including parse failures, so the spinner is hidden
                // once any reply has been handled.
                pbLoading.setVisibility(View.GONE);

                // The add tile is appended last on every reply, so it is always the final grid
                // position. Its id addProfile is what the click and long-click handlers test for,
                // and its image value plus is passed on to the adapter.
                BWdog dog = new BWdog();
                dog.setDogid("addProfile");
                dog.setName("");
                dog.setImage("plus");
                dog.setDistance("");
                dogs.add(dog);

                // The field is refilled in place rather than reassigned, and the adapter is then
                // told that the data changed.
                BWmainMenuActivity.this.dogs.clear();
                BWmainMenuActivity.this.dogs.addAll(dogs);
                switchingProfilesAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR","error => "+error.toString());
                String err = getString(R.string.error_retry);
                Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
                // On a network error the spinner is hidden, but the list and the grid keep their
                // previous contents.
                pbLoading.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key","PROFILES_API_KEY_PLACEHOLDER");
                // Sends the active profile's id from global.myDog, so global.myDog must be set
                // before the overlay is opened.
                params.put("dogid", global.myDog.getDogid());
                return params;
            }
        };

        //Se envía la petición
        sendDataReq.setRetryPolicy(new DefaultRetryPolicy(
                global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sendDataReq.setShouldCache(false);
        // Tagged with TAG_VOLLEY's value, which is the only tag onDestroy cancels.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sendDataReq, TAG_VOLLEY);

    }

    /**
     * Fetches the full details of the chosen profile. On code 1 with havedogs yes, it rebuilds
     * global.myDog from the reply, updates several global fields, reports RESULT_OK and finishes.
     * For code 1 in either havedogs case, it then clears the notification flags and starts a fresh
     * main menu on a cleared task. Other codes show the server's error_message.
     */
    public void getProfileDogWithId(final String dog_id) {
        String url = global.urlserver + "bwMyDogDetail.php";
        // This call uses its own non-cancelable dialog rather than the pDialog field, so the
        // screen is blocked until a reply or an error dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        StringRequest sendDataReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first, so the dialog goes away whether or not the reply parses.
                pDialog.dismiss();

                try {
                    JSONObject res = new JSONObject(response);
                    String resultCode = res.getString("success");

                    if (resultCode.equals("1")) {
                        global.sendedposition = false;
                        global.sendPosition(mContext);

                        String haveDogs = res.getString("havedogs");

                        if (haveDogs.equals("yes")) {
                            global.haveDogs = true;

                            // myDogId and myThumbnail come from the same dog object that fills the
                            // BWprofileDog below. getNotificationsCount later sends this myDogId.
                            JSONObject jsn_dog = res.getJSONObject("dog");
                            global.myDogId = jsn_dog.getString("id");
                            global.myThumbnail = jsn_dog.getString("imgUrl");

                            BWprofileDog dog = new BWprofileDog();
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

                            //getting lost id if exists
                            dog.setLost_id(jsn_dog.getString("lost_id"));

                            //now handle values for galleries
                            JSONArray jsn_gallery = jsn_dog.getJSONArray("gallery");
                            // Full and thumbnail URLs are appended in the same loop, so index i in
                            // both lists refers to the same gallery item.
                            List<String> gallery_full = new ArrayList<String>();
                            List<String> gallery_thumb = new ArrayList<String>();
                            for (int i = 0; i < jsn_gallery.length(); i++) {
                                JSONObject item_gallery = jsn_gallery.getJSONObject(i);
                                gallery_full.add(item_gallery.getString("full_img"));
                                gallery_thumb.add(item_gallery.getString("thumb_img"));
                            }
                            dog.setGalleryFull(gallery_full);
                            dog.setGalleryThumb(gallery_thumb);

                            JSONArray jsn_document = jsn_dog.getJSONArray("documents");
                            List<String> dreg_f = new ArrayList<String>();
                            List<String> dreg_t = new ArrayList<String>();
                            List<String> dmed_f = new ArrayList<String>();
                            List<String> dmed_t = new ArrayList<String>();
                            List<String> dpas_f = new ArrayList<String>();
                            List<String> dpas_t = new ArrayList<String>();
                            List<String> dins_f = new ArrayList<String>();
                            List<String> dins_t = new ArrayList<String>();

                            // Documents are sorted by their type string: 1 goes to the dreg lists,
                            // 2 to dpas, 3 to dmed and 4 to dins, and any other type is dropped.
                            // As with the gallery, each full list lines up with its thumb list by
                            // index.
                            for (int i = 0; i < jsn_document.length(); i++) {
                                JSONObject item_doc = jsn_document.getJSONObject(i);
                                String document_type = item_doc.getString("type");
                                if (document_type.equals("1")) {
                                    dreg_f.add(item_doc.getString("full_img"));
                                    dreg_t.add(item_doc.getString("thumb_img"));
                                } else if (document_type.equals("2")) {
                                    dpas_f.add(item_doc.getString("full_img"));
                                    dpas_t.add(item_doc.getString("thumb_img"));
                                } else if (document_type.equals("3")) {
                                    dmed_f.add(item_doc.getString("full_img"));
                                    dmed_t.add(item_doc.getString("thumb_img"));
                                } else if (document_type.equals("4")) {
                                    dins_f.add(item_doc.getString("full_img"));
                                    dins_t.add(item_doc.getString("thumb_img"));
                                }
                            }
                            dog.setDocRegFull(dreg_f);
                            dog.setDocRegThumb(dreg_t);
                            dog.setDocMedFull(dmed_f);
                            dog.setDocMedThumb(dmed_t);
                            dog.setDocPasFull(dpas_f);
                            dog.setDocPasThumb(dpas_t);
                            dog.setDocInsFull(dins_f);
                            dog.setDocInsThumb(dins_t);

                            // Replaces the shared active profile, which the menu title, the
                            // long-click guard and getProfiles all read.
                            global.myDog = new BWprofileDog();
                            global.myDog = dog;

                            // Each yes/no string sets its global flag, and only the exact text yes
                            // makes a flag true.
                            String thereRequest = res.getString("thererequest");
                            if (thereRequest.equals("yes")) {
                                global.thereRequest = true;
                            } else {
                                global.thereRequest = false;
                            }
                            String thereMessages = res.getString("theremessages");
                            if (thereMessages.equals("yes")) {
                                global.thereMessages = true;
                            } else {
                                global.thereMessages = false;
                            }
                            String thereBarks = res.getString("therebarks");
                            if (thereBarks.equals("yes")) {
                                global.thereBarks = true;
                            } else {
                                global.thereBarks = false;
                            }

                            // Records the switch with Flurry, returns RESULT_OK to a caller that
                            // started this instance for a result, and finishes it. The code below
                            // still runs and starts the replacement screen.
                            FlurryAgent.logEvent("Switch Profile");
                            Intent i = new Intent();
                            setResult(RESULT_OK, i);
                            finish();
                        } else {
                            // When havedogs is anything other than yes, only global.haveDogs is
                            // cleared; global.myDog keeps its previous value.
                            global.haveDogs = false;
                        }
                        // Runs in both havedogs cases and after the flags above were set, so all
                        // four notification flags are false when the new main menu starts.
                        global.thereBarks = false;
                        global.thereMessages = false;
                        global.thereNotify = false;
                        global.thereRequest = false;

                        // NEW_TASK together with CLEAR_TASK makes the new main menu the only
                        // activity in its task, and CLEAR_TOP also removes any activities above an
                        // existing instance.
                        Intent intent = new Intent(getApplicationContext(), BWmainMenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11 on, which is why it
                            // sits behind the version check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        startActivity(intent);
                    } else if (resultCode.equals("400")) {
                        String error_message = res.getString("error_message");
                        Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                    } else {
                        String error_message = res.getString("error_message");
                        Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                    }
                    // Reached after any parsed reply, whatever its code, so the menu title follows
                    // global.myDog. A parse failure skips straight to the catch instead.
                    updateMainMenu();
                } catch (Exception ex) {
                    String gen_error = getString(R.string.error_retry);
                    Toast.makeText(mContext, gen_error, Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR","error => "+error.toString());
                String err = getString(R.string.error_retry);
                Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
                // On a network error no global state changes: the dialog is dismissed and the
                // current profile stays active.
                pDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key","API_KEY_PLACEHOLDER");
                // Sends the id of the tapped tile, not the active profile's id.
                params.put("dogid", dog_id);

                return params;
            }
        };

        //Se envía la petición
        sendDataReq.setRetryPolicy(new DefaultRetryPolicy(
                global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sendDataReq.setShouldCache(false);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sendDataReq, "TAG_VOLLEY");

    }

    /**
     * Deletes the profile at a grid position after confirmation. On success code 101 the tile at
     * that same index is removed from dogs and the grid is refreshed. Other codes and parse
     * failures show a toast and leave the list unchanged.
     */
    public void deleteMyDogWithId(int position) {
        final String dog_id = dogs.get(position).getDogid();
        String Url = global.urlserver + "bwMyDogProfile_delete.php";

        // A tile with an empty id is ignored: no dialog is shown and no request is sent.
        if (dog_id.equals(""))
            return;

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        StringRequest sendDataReq = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    String resultCode = res.getString("success");

                    if (resultCode.equals("101")) {
                        BWmainMenuActivity.this.dogs.remove(position);
                        switchingProfilesAdapter.notifyDataSetChanged();
                    } else if (resultCode.equals("400")) {
                        String error_message = res.getString("error_message");
                        Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                    } else {
                        String error_message = res.getString("error_message");
                        Toast.makeText(mContext, error_message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    String gen_error = getString(R.string.error_retry);
                    Toast.makeText(mContext, gen_error, Toast.LENGTH_LONG).show();

                    ex.printStackTrace();
                }
                // Dismissed after the try so that every reply path closes the dialog; the error
                // listener dismisses it on a network failure.
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR","error => "+error.toString());
                String err = getString(R.string.error_retry);
                Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key","DELETE_API_KEY_PLACEHOLDER");
                params.put("dogid", dog_id);
                return params;
            }
        };

        //Se envía la petición
        sendDataReq.setRetryPolicy(new DefaultRetryPolicy(
                global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sendDataReq.setShouldCache(false);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sendDataReq, "TAG_VOLLEY");

    }

    /**
     * Stops the shared GPS tracker, drops the message receiver and cancels the pending
     * profile-list request. The receiver is registered in onCreate only for a logged-in user, so
     * unregisterReceiver can throw IllegalArgumentException here, which is why it is wrapped in a
     * try.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (global.gps != null) {
                global.gps.stopUsingGPS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception de) {
            de.printStackTrace();
        }
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }

    /**
     * Unregisters notifReceiver before super.onPause. This pairs with the registration in
     * onResume, which the lifecycle always runs before onPause.
     */
    @Override
    public void onPause() {
        mContext.unregisterReceiver(notifReceiver);
        super.onPause();
        // GPS is stopped while the screen is not in the foreground and restarted by onResume.
        try {
            if (global.gps != null) {
                global.gps.stopUsingGPS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes what may have changed while the screen was away: the notification badge, the
     * banner, the profile grid if the overlay is still open, the menu title and the check-in icon.
     * It also re-enables the notification button, registers notifReceiver and restarts location.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkNotificationStatus();
        getBanner();
        if (relativeBgPopup.getVisibility() == View.VISIBLE) {
            getProfiles();
        }
        btnNotification.setClickable(true);
        ContextCompat.registerReceiver(mContext, notifReceiver, new IntentFilter("com.miritor.action.NEW_NOTIF"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        try {
            // An existing tracker is asked for a fresh location, and a missing one is created as
            // in onCreate.
            if (global.gps != null) {
                global.gps.getLocation();
            } else {
                global.gps = new GPSTracker(BWmainMenuActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The menu is rebuilt only when there are profiles, because its first title then comes
        // from global.myDog.
        if (global.haveDogs) {
            updateMainMenu();
        }
        if (global.isCheckin) {
            btnCheckin.setImageResource(R.drawable.menu_top_bar_is_checkin);
        } else {
            btnCheckin.setImageResource(R.drawable.menu_top_bar_checkin_bt);
        }
    }

    // Create a broadcast receiver to get message and show on screen
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // A check-in prompt is recognised by the IS_CHECKIN_MESSAGE extra and is shown
                // only when a TITLE_ACTIVITY extra names the place. Confirming the prompt checks
                // in to that activity id through Checkin.checkinTo.
                if (intent.hasExtra(Checkin.IS_CHECKIN_MESSAGE)) {
                    //process the message for checkin
                    final String introMessage = context.getString(R.string.popup_areyoustill);
                    if (intent.hasExtra(Checkin.TITLE_ACTIVITY)) {
                        final String name_activity = intent.getExtras().getString(Checkin.TITLE_ACTIVITY);
                        final String id_activity = intent.getExtras().getString(Checkin.ID_ACTIVITY);

                        MavAlertDialog alert = new MavAlertDialog(introMessage, name_activity, new Runnable() {
                            @Override
                            public void run() {
                                Checkin.checkinTo(id_activity, name_activity, mContext, mActivity, fm);
                            }
                        });
                        alert.show(fm, "checkinto");
                    }
                } else {
                    // Any other broadcast is expected to carry a message extra. A missing bundle
                    // or message throws and is caught below, after which only the icon refresh
                    // still runs. An empty message shows no alert.
                    String newMessage = intent.getExtras().getString("message");
                    if (!newMessage.isEmpty()) {
                        global.alertStatus(mContext, newMessage, "");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Runs after every broadcast, whichever branch was taken, so the check-in and badge
            // icons follow the global flags.
            if (global.isCheckin) {
                btnCheckin.setImageResource(R.drawable.menu_top_bar_is_checkin);
            } else {
                btnCheckin.setImageResource(R.drawable.menu_top_bar_checkin_bt);
            }

            // Unlike checkNotificationStatus, this sets the white icon directly when all flags are
            // false, without asking the server.
            if (global.thereMessages || global.thereBarks || global.thereNotify || global.thereRequest) {
                btnNotification.setImageResource(R.drawable.notification_red_icon);
            } else {
                btnNotification.setImageResource(R.drawable.notification_white_icon);
            }

        }
    };


    /**
     * Fetches one advertising banner as a JSON:API document and shows, in bottom_menu, the size
     * variant that best fits the screen width; bottom_menu then opens the banner's url when
     * tapped. A missing field or a parse failure hides the banner area, while a network error is
     * only logged.
     */
    public void getBanner() {
        String url = global.urlhost +"/en/api/v2/advertising_app_banner";

        StringRequest sendDataReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Reads data.attributes. Each image key and each _x width must be present, or
                    // the whole banner area is hidden.
                    JSONObject res = new JSONObject(response).getJSONObject("data").getJSONObject("attributes");

                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    final String bannerOutUrl = res.getString("url");
                    final String large = res.getString("large");
                    final int large_x = res.getInt("large_x");

                    final String medium = res.getString("medium");
                    final int medium_x = res.getInt("medium_x");
                    final String original = res.getString("original");

                    final String small = res.getString("small");
                    final int small_x = res.getInt("small_x");

                    // Starts from large. With a 1080-pixel screen: small_x 720 and medium_x 1280
                    // pick medium; small_x 1200 picks small; small_x 480, medium_x 800 and large_x
                    // 1000 are all below 1080, so original is used; large_x 1440 with smaller
                    // small and medium keeps large.
                    String banner = large;

                    // pick the smallest image that still covers the screen width
                    if (small_x >= width) {
                        banner = small;
                    } else if (medium_x >= width) {
                        banner = medium;
                    } else if (large_x < width) {
                        banner = original;
                    }
                    // The area is made visible before Picasso starts loading, so it appears while
                    // the image is still downloading.
                    bottomLayout.setVisibility(View.VISIBLE);
                    // fit() scales the download to the measured size of bottom_menu.
                    Picasso.get().load(banner).fit().noPlaceholder().into(bottom_menu);

                    // The click listener is replaced on each successful load, so it opens the url
                    // from the latest reply.
                    bottom_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Wrapped because startActivity throws when no app can handle the
                                // parsed URL.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerOutUrl)));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    bottomLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves bottomLayout as it was, so a banner from an earlier load
                // stays visible.
                Log.d("ERROR","error => "+error.toString());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The login and token headers are added only for a logged-in user; the banner is
                // requested either way.
                if (global.isLogin) {
                    headers.put("X-User-Login", global.email);
                    headers.put("X-User-Token", global.myToken);
                }
                // Both headers use the JSON:API media type, which the reply's data/attributes
                // shape follows.
                headers.put("Content-Type","application/vnd.api+json");
                headers.put("Accept","application/vnd.api+json");
                return headers;
            }
        };

        //Se envía la petición
        sendDataReq.setRetryPolicy(new DefaultRetryPolicy(
                global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sendDataReq.setShouldCache(false);
        // Queued under its own banner tag, so onDestroy's cancellation does not reach it.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sendDataReq, TAG_VOLLEY_BANNER);

    }

}
