/*
 * Shows a four-tab pager of notification pages, each tab carrying a count badge. Counts come from
 * two sources. Each onResume sends a POST to bwMyUpdate.php and parses its "notification_counts"
 * object with Gson. A broadcast with ACTION_PUSH_NOTIFICATION is routed through
 * NotificationsViewModel's LiveData. Both sources end in setNotificationsCount, which updates the
 * badges and several global flags. The activity also listens for connectivity changes to open or
 * close the messages web socket, and it keeps its receivers registered only between onResume and
 * onPause.
 */
package com.miritor.ui.activity.notification;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.BWmainMenuActivity;
import com.miritor.calvavex.DailyBarkModels.NotificationCounts;
import com.miritor.calvavex.NewBottomBarFragment;
import com.miritor.calvavex.R;
import com.miritor.dto.NotificationDto;
import com.miritor.network.NetworkStateReceiver;
import com.miritor.network.socket.MessagesWebSocket;
import com.miritor.ui.activity.notification.bark_page.BarkPageFragment;
import com.miritor.ui.activity.notification.likes_comments_page.LikesCommentsFragment;
import com.miritor.ui.activity.notification.pack_request.PackRequestFragment;
import com.miritor.ui.livedata.NotificationsViewModel;
import com.miritor.utility.SquareImageButton;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationActivity extends FragmentActivity implements NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * Broadcasts sent with this action reach pushNotifReceiver. They carry the extras "barks",
     * "daily_bark", "messages" and "friend_requests".
     */
    public static final String ACTION_PUSH_NOTIFICATION = "com.miritor.action.NEW_NOTIF";

    static final String TAG = "NotificationActivity";

    /**
     * The adapter reports this count. initViews calls getTabAt for indexes 0 to 3 and assumes each
     * tab exists, so the count and the four index constants must stay in step.
     */
    static final int NOTIFICATION_PAGE_COUNT = 4;
    static final int BARK_PAGE_INDEX = 0;
    static final int LIKES_COMMENTS_INDEX = 1;
    static final int PAGE_NOTIFICATION_INDEX = 2;
    static final int PACK_REQUEST_INDEX = 3;

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private SquareImageButton backBtn;

    TabLayout.Tab tabBark;
    TabLayout.Tab tabNotification;
    TabLayout.Tab tabMessage;
    TabLayout.Tab tabPack;
    View customViewBark;
    View customViewLikesComments;
    View customViewPageNotification;
    View customViewPackRequest;

    private NotificationsViewModel notificationsViewModel;

    /**
     * Does not touch views directly. It reads the four extras as strings, hands them unchanged to
     * NotificationDto and posts that to the view model, whose observer updates the badges.
     */
    private BroadcastReceiver pushNotifReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String barks = intent.getStringExtra("barks");
            String dailyBark = intent.getStringExtra("daily_bark");
            String messages = intent.getStringExtra("messages");
            String friendRequests = intent.getStringExtra("friend_requests");

            notificationsViewModel.setNotification(new NotificationDto(barks, dailyBark, messages, friendRequests));

        }
    };
    /**
     * Set only when the activity was brought forward with FLAG_ACTIVITY_REORDER_TO_FRONT; finish()
     * reads it.
     */
    private boolean isRestoredToTop = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            this.isRestoredToTop = true;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // When this activity is not the task root and was reordered to the front, the task is
        // moved to the front again after finishing, so this task stays in the foreground.
        if (!isTaskRoot() && isRestoredToTop) {// bring the task back to front
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.notification_activity);


        initViews();
        // Must run after initViews: the observer calls setNotificationsCount, which reads pager
        // and the tab custom views.
        initViewModels();
        // The listener is removed in onPause while finishing or in onDestroy, so it stays attached
        // across ordinary pause and resume.
        NetworkStateReceiver.getInstance().addListener(this);// for socket & activity lifecycle
    }

    private void initViews() {
        backListener();
        // Instantiate a ViewPager and a PagerAdapter.
        pager = findViewById(R.id.pager);
        pagerAdapter = new NotificationPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        // setupWithViewPager creates one tab per adapter page. The getTabAt calls below return
        // tabs only because the adapter reports four pages.
        tabLayout.setupWithViewPager(pager);

        // tab icons
        tabBark = tabLayout.getTabAt(BARK_PAGE_INDEX).setCustomView(R.layout.tab_bark);
        tabNotification = tabLayout.getTabAt(LIKES_COMMENTS_INDEX).setCustomView(R.layout.tab_notification);
        tabMessage = tabLayout.getTabAt(PAGE_NOTIFICATION_INDEX).setCustomView(R.layout.tab_message);
        tabPack = tabLayout.getTabAt(PACK_REQUEST_INDEX).setCustomView(R.layout.tab_pack);

        customViewBark = tabLayout.getTabAt(BARK_PAGE_INDEX).getCustomView();
        customViewLikesComments = tabLayout.getTabAt(LIKES_COMMENTS_INDEX).getCustomView();
        customViewPageNotification = tabLayout.getTabAt(PAGE_NOTIFICATION_INDEX).getCustomView();
        customViewPackRequest = tabLayout.getTabAt(PACK_REQUEST_INDEX).getCustomView();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Opening the likes and comments page clears its badge.
                if (position == LIKES_COMMENTS_INDEX) {
                    // Clears the badge as soon as the page opens. setNotificationsCount also
                    // forces zero while this page is current, so a later refresh cannot bring the
                    // badge back.
                    setLikesComments(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    private void initViewModels(){
        // The model is scoped to this activity and survives configuration changes. The observer is
        // tied to this lifecycle and gets values only while the activity is started.
        notificationsViewModel = ViewModelProviders.of(this).get(NotificationsViewModel.class);
        notificationsViewModel.getNotificationsViewModel().observe(this, notificationDto -> {
            setNotificationsCount(notificationDto.getBarks(), notificationDto.getDailyBarks(), notificationDto.getMessages(), notificationDto.getFriendRequests());
        });
    }

    /**
     * The single View parameter matches the signature that an android:onClick layout attribute
     * requires.
     */
    public void openTabBark(View view){
        tabBark.select();
    }

    public void openTabNotification(View view){
        tabNotification.select();
    }

    public void openTabMessage(View view){
        tabMessage.select();
    }

    public void openTabPack(View view){
        tabPack.select();
    }

    /**
     * A positive count shows the number and sets global.thereBarks. Zero or a negative count hides
     * the badge with INVISIBLE, which keeps its layout space, and clears the flag.
     */
    private void setTabBark(int number) {
        TextView firstDigit = customViewBark.findViewById(R.id.notification_first);

        if (number > 0) {
            global.thereBarks = true;
            firstDigit.setVisibility(View.VISIBLE);
            firstDigit.setText(String.valueOf(number));
        } else {
            global.thereBarks = false;
            firstDigit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike the other badge setters, this one is public and does not touch a global flag.
     */
    public void setLikesComments(int number) {
        TextView firstDigit = customViewLikesComments.findViewById(R.id.notification_first);


        if (number > 0) {
            firstDigit.setVisibility(View.VISIBLE);
            firstDigit.setText(String.valueOf(number));
        } else {
            firstDigit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same show and hide rule as setTabBark, mirrored into global.thereMessages.
     */
    private void setPageNotification(int number) {
        TextView firstDigit = customViewPageNotification.findViewById(R.id.notification_first);


        if (number > 0) {
            global.thereMessages = true;
            firstDigit.setVisibility(View.VISIBLE);
            firstDigit.setText(String.valueOf(number));
        } else {
            global.thereMessages = false;
            firstDigit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same show and hide rule, mirrored into global.thereRequest.
     */
    private void setPackRequest(int number) {
        TextView firstDigit = customViewPackRequest.findViewById(R.id.notification_first);

        if (number > 0) {
            firstDigit.setVisibility(View.VISIBLE);
            firstDigit.setText(String.valueOf(number));
            global.thereRequest = true;
        } else {
            global.thereRequest = false;
            firstDigit.setVisibility(View.INVISIBLE);
        }
    }


    private void backListener() {
        backBtn = findViewById(R.id.backButton);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this activity; it launches BWmainMenuActivity with a plain intent
        // instead.
        back();
    }

    private void back() {
        Intent intent = new Intent(this, BWmainMenuActivity.class);
        startActivity(intent);
    }

    @Override
    public void networkAvailable() {
        // The socket is opened before subscribing, and the conversations channel is keyed by
        // global.myDogId.
        MessagesWebSocket.getInstance().open();
        MessagesWebSocket.getInstance().subscribeOnConversationsChannel(global.myDogId);
    }

    @Override
    public void networkUnavailable() {
        MessagesWebSocket.getInstance().close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        global.notifBottom = false;
        // The bottom bar fragment may be missing from the layout, so it is highlighted only when
        // found.
        NewBottomBarFragment bottomBarFragment = (NewBottomBarFragment) getSupportFragmentManager().findFragmentById(R.id.bottombar_fragment);
        if (bottomBarFragment != null) {
            bottomBarFragment.setButtonSelected(NewBottomBarFragment.BUTTON_NOTIFICATIONS);
        }
        // Both receivers are registered here and unregistered in onPause, so each resume and pause
        // pair stays balanced. Pushes sent while paused are missed, which is why the counts are
        // fetched again on every resume.
        registerReceiver(pushNotifReceiver, new IntentFilter(ACTION_PUSH_NOTIFICATION));
        registerReceiver(NetworkStateReceiver.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        getNotificationCounts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        global.notifBottom = false;
        unregisterReceiver(pushNotifReceiver);
        unregisterReceiver(NetworkStateReceiver.getInstance());
        // Only a finishing pause removes the listener and destroys the socket; an ordinary pause
        // keeps both for the next resume. onDestroy removes the listener again in case destruction
        // comes another way.
        if (isFinishing()) {
            NetworkStateReceiver.getInstance().removeListener(this);
            MessagesWebSocket.getInstance().destroy();
        }
    }

    @Override
    protected void onDestroy() {
        NetworkStateReceiver.getInstance().removeListener(this);
        super.onDestroy();
    }

    // WEBSERVICE
    public void getNotificationCounts() {
        // The request goes to the configured server base URL plus this endpoint name.
        String myUrl = global.urlserver +

                "bwMyUpdate.php";

        StringRequest myReq = new StringRequest(
                Request.Method.POST,
                myUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject json = new JSONObject(response);
                            // Only the string "101" counts as success; other codes are dropped
                            // without a message. A missing "success" key throws and is reported by
                            // the catch below.
                            if (json.getString("success").equals("101")) {

                                JSONObject data = json.getJSONObject ("notification_counts");
                                Gson gson = new Gson();
                                // Gson maps the nested "notification_counts" object onto
                                // NotificationCounts, whose getters feed the four badge counts.
                                NotificationCounts notifEntries = gson.fromJson(data.toString(), NotificationCounts.class);

                                setNotificationsCount(notifEntries.getBarks(), notifEntries.getDaily_bark(),
                                        notifEntries.getMessages(), notifEntries.getFriend_requests());
                            }

                        } catch (Exception e) {
                            // Any parsing failure, including a missing key, shows the same retry
                            // toast as a network error.
                            String errorMsg = getString(R.string.error_retry);
                            Toast toast = Toast.makeText(NotificationActivity.this, errorMsg, Toast.LENGTH_LONG);
                            toast.show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        String errorMsg = getString(R.string.error_retry);
                        Toast toast = Toast.makeText(NotificationActivity.this, errorMsg, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                String APi_key = "YOUR_API_KEY";
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("myId", global.myId);
                params.put("myToken", global.myToken);
                params.put("api_key", APi_key);
                params.put("dogid", global.myDogId);
                return params;
            }
        };

        int socketTimeout = global.DEFAULT_TIMEOUT;
        // Timeout and retry count come from global, with Volley's default backoff multiplier.
        // Caching is off, so each resume reaches the server.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, global.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        myReq.setRetryPolicy(policy);
        myReq.setShouldCache(false);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myReq, "TAG_VOLLEY");
    }

    /**
     * The likes-and-comments badge is forced to zero while its page is current. For example, with
     * the pager on index 1 and dailyBarkNums 5 the badge stays hidden, but on index 0 it shows 5.
     * The other three counts pass through unchanged.
     */
    private void setNotificationsCount(int barkNums, int dailyBarkNums, int messageNums, int friendRequestNums){
        setTabBark(barkNums);
        int likeCommentCounts = (pager.getCurrentItem() == LIKES_COMMENTS_INDEX) ? 0 : dailyBarkNums;
        setLikesComments(likeCommentCounts);
        setPageNotification(messageNums);
        setPackRequest(friendRequestNums);
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs only
     * when a page's fragment does not exist yet.
     */
    private class NotificationPagerAdapter extends FragmentPagerAdapter {

        NotificationPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // order and number of pages is defined by the index constants at the top of the class
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case BARK_PAGE_INDEX:
                    return BarkPageFragment.newInstance(position);

                case LIKES_COMMENTS_INDEX:
                    return LikesCommentsFragment.newInstance(position);

                case PAGE_NOTIFICATION_INDEX:
                    return PageNotificationFragment.newInstance(position);

                case PACK_REQUEST_INDEX:
                    return PackRequestFragment.newInstance(position);
                default:
                    // Any position outside the four indexes falls back to a bark page.
                    return BarkPageFragment.newInstance(position);

            }

        }

        @Override
        public int getCount() {
            return NOTIFICATION_PAGE_COUNT;
        }

    }


}
