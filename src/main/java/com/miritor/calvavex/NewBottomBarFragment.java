/*
 * Draws a five-button bottom navigation bar, and each button opens its own screen. Four of the
 * buttons first check global.canAccess and stop if it refuses; only Home skips that check. The
 * host screen calls setButtonSelected to mark where the user is: it resets every button, then
 * tints or swaps the icon of the current one and disables it. While the fragment is resumed, a
 * receiver for the NEW_NOTIF action recolors the notifications button from global.notifBottom
 * through checkNotificationsStatus. Every button method reads the button fields, so onCreateView
 * must have run first.
 */
package com.miritor.calvavex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvavex.parse.User;
import com.miritor.ui.activity.notification.NotificationActivity;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;

public class NewBottomBarFragment extends Fragment {

    /**
     * These are the ids accepted by setButtonSelected and overrideButtonClick. With any other
     * value, setButtonSelected only resets the bar and overrideButtonClick changes nothing.
     */
    public static final int BUTTON_HOME = 0;
    public static final int BUTTON_DAILY_BARK = 1;
    public static final int BUTTON_CREATE_POST = 2;
    public static final int BUTTON_NOTIFICATIONS = 3;
    public static final int BUTTON_MY_DAILY_BARK = 4;

    /**
     * True only while the notifications button is the selected one. checkNotificationsStatus reads
     * it to choose grey_dark over white, so a recolor keeps the selected look.
     */
    private boolean isSelectedNotify = false;

    /**
     * Set in onCreateView and replaced by setFragment. onResume registers the receiver on it and
     * onPause unregisters from it.
     */
    Context mContext = null;
    FragmentManager fm = null;

    ImageButton btnBottomHome, btnBottomDailyBark, btnBottomCreatePost, btnBottomNotification, btnBottomMyDailyBark;
    private LinearLayout barContainer;

    /**
     * Each NEW_NOTIF broadcast only recolors the notifications button. It does not change which
     * button is selected or enabled.
     */
    private BroadcastReceiver notifReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNotificationsStatus();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.newbottombar, container, false);

        mContext = getContext();

        // setVisible shows or hides this container, which holds the whole bar.
        barContainer = (LinearLayout) view.findViewById(R.id.linearBottomBar);

        btnBottomHome = (ImageButton)view.findViewById(R.id.btnBottomHome);
        btnBottomHome.setOnTouchListener(new TouchOnHighlight(btnBottomHome));
        btnBottomHome.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent myMenuIntent = new Intent(getActivity(), BWmainMenuActivity.class);
                        // CLEAR_TOP together with NEW_TASK and CLEAR_TASK clears the task, so the
                        // main menu becomes its only activity instead of another copy being
                        // stacked on top.
                        myMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                myMenuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        startActivity(myMenuIntent);
                    }
                });

        btnBottomDailyBark = (ImageButton)view.findViewById(R.id.btnBottomDailyBark);
        btnBottomDailyBark.setOnTouchListener(new TouchOnHighlight(btnBottomDailyBark));
        btnBottomDailyBark.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If access is refused, the click does nothing here. The same check guards
                        // the daily bark, create post, notifications and my daily bark buttons.
                        if (!global.canAccess(getContext(), getActivity(), getChildFragmentManager())) {
                            return;
                        }
                        Intent dailyBarkintent = new Intent(getActivity(), BWdailyBarkNewsActivity.class);
                        // REORDER_TO_FRONT brings an existing instance of the screen forward
                        // instead of creating a second one.
                        dailyBarkintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(dailyBarkintent);

                    }
                });

        btnBottomCreatePost = (ImageButton)view.findViewById(R.id.btnBottomCreatePost);
        btnBottomCreatePost.setOnTouchListener(new TouchOnHighlight(btnBottomCreatePost));
        btnBottomCreatePost.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!global.canAccess(getContext(), getActivity(), getChildFragmentManager())) {
                            return;
                        }

                        Intent createPostintent = new Intent(getActivity(), BWdailyBarkCreatePostActivity.class);
                        createPostintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        // The activity is started through the fragment, so the result for request
                        // code 100 is routed back to this fragment.
                        NewBottomBarFragment.this.startActivityForResult(createPostintent, 100);
                    }
                });

        // Set up the notification button
        btnBottomNotification = (ImageButton)view.findViewById(R.id.btnBottomNotification);
        btnBottomNotification.setOnTouchListener(new TouchOnHighlight(btnBottomNotification));
        btnBottomNotification.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!global.canAccess(getContext(), getActivity(), getChildFragmentManager())) {
                            return;
                        }

                        Intent notificationIntent = new Intent(getActivity(), NotificationActivity.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(notificationIntent);

                    }
                });

        btnBottomMyDailyBark = (ImageButton)view.findViewById(R.id.btnBottomMyDailyBark);
        btnBottomMyDailyBark.setOnTouchListener(new TouchOnHighlight(btnBottomMyDailyBark));
        btnBottomMyDailyBark.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!global.canAccess(getContext(), getActivity(), getChildFragmentManager())) {
                            return;
                        }

                        Intent myintent = new Intent(getActivity(), BWdailyBarkAccountActivity.class);

                        // The account screen gets the id and name of global.myDog, the global
                        // thumbnail, and an isFrom tag of DogFeed. Because the id and name are
                        // read straight from global.myDog, it has to be set before this click.
                        myintent.putExtra(User.OBJECT_ID_KEY, global.myDog.getDogid());
                        myintent.putExtra("thumbnail", global.myThumbnail);
                        myintent.putExtra("dog_name", global.myDog.getName());
                        myintent.putExtra("isFrom", "DogFeed");

                        // CLEAR_TOP finishes any activities that sit above an existing account
                        // screen in the stack.
                        myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myintent);

                    }
                });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and removed in onPause, so tint updates arrive only
        // while the bar is on screen. RECEIVER_NOT_EXPORTED limits it to broadcasts sent from
        // inside this app.
        ContextCompat.registerReceiver(mContext, notifReceiver,
                new IntentFilter("com.miritor.action.NEW_NOTIF"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        // This is the counterpart of the registration in onResume. Unregistering a receiver that
        // is not registered on that context throws IllegalArgumentException.
        mContext.unregisterReceiver(notifReceiver);
        super.onPause();
    }


    /**
     * Red wins whenever global.notifBottom is set, whatever is selected. Otherwise the button is
     * grey_dark when selected and white when not. The method returns early while detached, because
     * getColor needs a context.
     */
    private void checkNotificationsStatus() {
        if (getContext() == null) {
            return;
        }

        if (global.notifBottom) {
            btnBottomNotification.setColorFilter(ContextCompat.getColor(getContext(), R.color.red));
        }
        else {
            btnBottomNotification.setColorFilter(ContextCompat.getColor(getContext(), isSelectedNotify? R.color.grey_dark : R.color.white));
        }
    }

    /**
     * Replaces mContext, which onResume and onPause then use for the receiver.
     */
    public void setFragment(FragmentManager fragmentManager, Context context) {
        fm = fragmentManager;
        mContext = context;
    }

    /**
     * Example: for BUTTON_NOTIFICATIONS, every button is first reset to white and enabled. Then
     * isSelectedNotify becomes true, the notifications button is tinted grey_dark and disabled,
     * and checkNotificationsStatus turns it red if global.notifBottom is set. A disabled button
     * ignores clicks, so the current screen cannot reopen itself.
     */
    public void setButtonSelected(int buttonId) {
        // The reset runs before the context check, so icons and enabled states are reset even
        // while the fragment is detached.
        deselectAllButtons();
        if (getContext() == null) {
            return;
        }

        switch (buttonId) {
            case BUTTON_HOME:
                btnBottomHome.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_dark));
                btnBottomHome.setEnabled(false);
                checkNotificationsStatus();
                break;

            case BUTTON_DAILY_BARK:
                // Daily bark and my daily bark show selection by swapping the drawable rather than
                // applying a tint.
                btnBottomDailyBark.setImageResource(R.drawable.tabbar_news_selected);
                btnBottomDailyBark.setEnabled(false);
                checkNotificationsStatus();
                break;

            case BUTTON_CREATE_POST:
                btnBottomCreatePost.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_dark));
                btnBottomCreatePost.setEnabled(false);
                checkNotificationsStatus();
                break;

            case BUTTON_NOTIFICATIONS:
                isSelectedNotify = true;
                btnBottomNotification.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_dark));
                btnBottomNotification.setEnabled(false);
                checkNotificationsStatus();
                break;

            case BUTTON_MY_DAILY_BARK:
                btnBottomMyDailyBark.setImageResource(R.drawable.tabbar_profile_selected);
                btnBottomMyDailyBark.setEnabled(false);

                checkNotificationsStatus();
                break;

            default:
                break;
        }
    }

    /**
     * Swaps in the host's click listener and re-enables the button, so a selected button can act
     * again. Call it after setButtonSelected, since that call would disable the button again. An
     * unknown id leaves the bar unchanged. The checkNotificationsStatus calls here only refresh
     * the tint.
     */
    public void overrideButtonClick(int buttonId, View.OnClickListener onClickListener) {
        ImageButton button = null;
        switch (buttonId) {
            case BUTTON_HOME:
                button = btnBottomHome;
                break;

            case BUTTON_DAILY_BARK:
                button = btnBottomDailyBark;
                checkNotificationsStatus();
                break;

            case BUTTON_CREATE_POST:
                button = btnBottomCreatePost;
                break;

            case BUTTON_NOTIFICATIONS:
                button = btnBottomNotification;
                checkNotificationsStatus();
                break;

            case BUTTON_MY_DAILY_BARK:
                button = btnBottomMyDailyBark;

                checkNotificationsStatus();
                break;

            default:
                break;
        }

        if (button != null) {
            button.setEnabled(true);
            button.setOnClickListener(onClickListener);
        }
    }

    /**
     * Tinting needs a context and is skipped while detached. The drawable swaps, the enabling and
     * the clearing of isSelectedNotify always run.
     */
    private void deselectAllButtons() {
        isSelectedNotify = false;

        if (getContext() != null) {
            btnBottomHome.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
            btnBottomCreatePost.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
            btnBottomNotification.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
        }

        btnBottomDailyBark.setImageResource(R.drawable.tabbar_news);
        btnBottomMyDailyBark.setImageResource(R.drawable.tabbar_profile);

        btnBottomHome.setEnabled(true);
        btnBottomDailyBark.setEnabled(true);
        btnBottomCreatePost.setEnabled(true);
        btnBottomNotification.setEnabled(true);
        btnBottomMyDailyBark.setEnabled(true);
    }

    /**
     * GONE removes the bar from the layout rather than just hiding it. Before onCreateView runs,
     * the call does nothing.
     */
    public void setVisible(boolean isVisible) {
        if (barContainer != null) {
            barContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
