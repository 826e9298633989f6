/*
 * Drives a RecyclerView of main-menu tiles. updateMenuItems supplies an ordered list of
 * string-resource ids and a map from each id to its MainMenuModel. It has to run before the list
 * is counted or bound, since both fields start null. onBindViewHolder styles each tile from its
 * model and attaches a click listener that switches on the id to open a screen. Some screens open
 * only after a global.canAccess check, a network check or a location-permission check. Intents are
 * built on the Facebook SDK application context but started through the tile's own context.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.suggest.BWsuggestActivity;
import com.miritor.petlog.LostAndFound;
import com.miritor.slidingup.CategoryType;
import com.miritor.utility.QuadSquareImageView;
import com.miritor.utility.global;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MainMenuViewHolder> {

    private String TAG = MainMenuAdapter.class.getCanonicalName();
    private FragmentActivity activity;
    private List<Integer> menuItemsList;
    private Map<Integer, MainMenuModel> menuModelMap;
    /**
     * Passed to each tile image's initQuadSize on every bind and set only in the constructor.
     */
    private int windowWidth;
    private boolean cannotAccess;

    /**
     * Request code sent with the location permission request, which the activity's
     * permission-result callback receives back.
     */
    private static final int REQUEST_PERMISSION = 112;

    MainMenuAdapter(int windowWidth, FragmentActivity activity) {
        this.windowWidth = windowWidth;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MainMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View menuItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_menu_item, parent, false);
        return new MainMenuViewHolder(menuItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MainMenuViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        // The position indexes the ordered id list, and that id keys the model map. An id with no
        // map entry gives a null model, and the getters below then throw.
        int menuId = menuItemsList.get(position);
        MainMenuModel menuModel = menuModelMap.get(menuId);

        holder.menuImage.initQuadSize(windowWidth);
        holder.menuImage.setBackgroundColor(ContextCompat.getColor(context, menuModel.getImageBackgroundColor()));
        // Glide.with(view) scopes the load to the view, and into() replaces any earlier request on
        // this recycled image view.
        Glide.with(holder.menuImage)
                .load(menuModel.getImage())
                .into(holder.menuImage);
        holder.textHolder.setBackgroundColor(ContextCompat.getColor(context, menuModel.getBackgroundColor()));
        holder.itemName.setText(menuModel.getTitle());
        holder.itemName.setTextColor(ContextCompat.getColor(context, menuModel.getTitleColor()));
        // The subtitle is a string-resource id, resolved through getString.
        holder.itemDesc.setText(context.getString(menuModel.getSubtitle()));
        holder.itemDesc.setTextColor(ContextCompat.getColor(context, menuModel.getSubtitleColor()));

        // A new listener is set on each bind, so a recycled holder acts on its current position.
        // The case labels are string-resource ids, and an id not listed here makes the tap do
        // nothing.
        holder.itemView.setOnClickListener(view -> {
            switch (menuItemsList.get(position)) {
                case R.string.menu_aroundme:
                    // Around me needs access, then triggers a location fetch, then checks the
                    // network. With no network it shows an alert instead of opening the screen.
                    if (global.canAccess(context, activity, activity.getSupportFragmentManager())) {
                        try {
                            // Any exception from the location call or the activity start is
                            // logged, and the tap then has no visible effect.
                            global.gps.getLocation();
                            if (global.isNetworkAvailable(context))
                                context.startActivity(new Intent(FacebookSdk.getApplicationContext(), BWaroundmeActivity.class));
                            else
                                global.showAlertNetwork(context);
                        } catch (Exception e) {
                            Log.e(TAG, "Could not open around me", e);
                        }
                    }
                    break;
                case R.string.menu_artists:
                    context.startActivity(new Intent(FacebookSdk.getApplicationContext(), BWartistsActivity.class));
                    break;
                case R.string.menu_blog:
                    context.startActivity(new Intent(FacebookSdk.getApplicationContext(), BlogActivity.class));
                    break;
                case R.string.menu_dailybark:
                    if (global.canAccess(context, activity, activity.getSupportFragmentManager())) {
                        context.startActivity(new Intent(FacebookSdk.getApplicationContext(), BWdailyBarkNewsActivity.class));
                    }
                    break;
                case R.string.menu_events:
                    context.startActivity(new Intent(FacebookSdk.getApplicationContext(), EventsActivity.class));
                    break;
                case R.string.menu_help_and_settings:
                    context.startActivity(new Intent(FacebookSdk.getApplicationContext(), BWsettingsActivity.class));
                    break;
                case R.string.menu_lostandfound:
                    // Extras use the package name plus a suffix as the key, as in
                    // "<package>.title", so the receiving screen must build the same key.
                    String packageName = context.getPackageName();
                    Intent lFNFintent = new Intent(FacebookSdk.getApplicationContext(), LostAndFound.class);
                    lFNFintent.putExtra("catType", CategoryType.VETS_AND_RESCUES);
                    lFNFintent.putExtra(packageName + ".title", context.getString(R.string.lost_found_title));
                    context.startActivity(lFNFintent);
                    break;
                case R.string.menu_myareas:
                    if (global.isNetworkAvailable(context)) {
                        // The flag is set before the permission check, so it stays set even when
                        // the permission prompt stops the launch.
                        global.strWhichActivity = "15";
                        // When permission is not yet granted, setPermissionsAndroid shows the
                        // system prompt and returns false. The tap then does nothing further, and
                        // the user must tap again after granting.
                        if (setPermissionsAndroid()) {
                            packageName = context.getPackageName();
                            Intent myAreasintent =
                                    new Intent(FacebookSdk.getApplicationContext(), BWactivitiesNewMapList_Activity.class);
                            myAreasintent.putExtra("catType", CategoryType.AEREAS);
                            myAreasintent.putExtra(packageName + ".title", context.getString(R.string.menu_myareas));
                            context.startActivity(myAreasintent);
                        }
                    } else {
                        global.showAlertNetwork(context);
                    }
                    break;
                case R.string.menu_mycare:
                    if (global.canAccess(context, activity, activity.getSupportFragmentManager())) {
                        context.startActivity(new Intent(FacebookSdk.getApplicationContext(), BWmyCare_Activity.class));
                    }
                    break;
                case R.string.menu_myneeds:
                    // My needs and where-we-can-go open the same map-list screen as my areas,
                    // differing only in the catType and title extras. Unlike my areas, they skip
                    // the network check.
                    if (setPermissionsAndroid()) {
                        packageName = context.getPackageName();
                        Intent myNeedsintent =
                                new Intent(FacebookSdk.getApplicationContext(), BWactivitiesNewMapList_Activity.class);
                        myNeedsintent.putExtra("catType", CategoryType.MYNEEDS);
                        myNeedsintent.putExtra(packageName + ".title", context.getString(R.string.menu_myneeds));
                        context.startActivity(myNeedsintent);
                    }
                    break;
                case R.string.menu_mypack:
                    // My pack checks access first and the network second, so a user without access
                    // never sees the network alert.
                    if (global.canAccess(context, activity, activity.getSupportFragmentManager())) {
                        if (!global.isNetworkAvailable(context)) {
                            global.showAlertNetwork(context);
                        } else {
                            context.startActivity(new Intent(FacebookSdk.getApplicationContext(), BWmyPackActivity.class));
                        }
                    }
                    break;
                case R.string.menu_profile:
                    if (global.canAccess(context, activity, activity.getSupportFragmentManager())) {
                        context.startActivity(new Intent(FacebookSdk.getApplicationContext(), BWprofileActivity.class));
                    }
                    break;
                case R.string.menu_suggest:
                    // Suggest checks global.isLogin directly rather than canAccess. Before the
                    // screen opens, it resets the shared upload state, setting the path to empty
                    // and the flag to false.
                    if (global.isLogin) {
                        Intent i = new Intent(FacebookSdk.getApplicationContext(), BWsuggestActivity.class);
                        global.uploadedPhotoPath = "";
                        global.isStartUploadImage = false;
                        context.startActivity(i);
                    } else {
                        // Go to Login page
                        context.startActivity(new Intent(FacebookSdk.getApplicationContext(), BWbauwowAccountActivity.class));
                    }
                    break;
                case R.string.menu_where_we_can_go:
                    if (setPermissionsAndroid()) {
                        packageName = context.getPackageName();
                        Intent travelsIntent =
                                new Intent(FacebookSdk.getApplicationContext(), BWactivitiesNewMapList_Activity.class);
                        travelsIntent.putExtra("catType", CategoryType.MYTRAVELS);
                        travelsIntent.putExtra(packageName + ".title", context.getString(R.string.menu_where_we_can_go));
                        context.startActivity(travelsIntent);
                    }
                    break;
            }
        });
    }

    /**
     * Returns whether fine location is granted. On API 23 and above, a missing grant starts the
     * request dialog through the activity and returns false at once, without waiting for the
     * answer. Below API 23 it returns true, because permissions are granted at install.
     */
    private boolean setPermissionsAndroid() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // android.Manifest is written out in full because the simple name Manifest in this
            // package resolves to the app's own Manifest class, which has no ACCESS_FINE_LOCATION.
            if (ActivityCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return menuItemsList.size();
    }

    /**
     * Stores the given list and map themselves, not copies, so later changes by the caller appear
     * only at the next rebind. notifyDataSetChanged rebinds every tile.
     */
    public void updateMenuItems(List<Integer> menuItemsList, HashMap<Integer, MainMenuModel> menuModelMap) {
        this.menuItemsList = menuItemsList;
        this.menuModelMap = menuModelMap;
        notifyDataSetChanged();
    }

    /**
     * Looks up the four child views once per inflated tile, so binds do not search the hierarchy
     * again.
     */
    class MainMenuViewHolder extends RecyclerView.ViewHolder {

        QuadSquareImageView menuImage;
        View textHolder;
        AppCompatTextView itemName, itemDesc;

        public MainMenuViewHolder(@NonNull View itemView) {
            super(itemView);
            menuImage = itemView.findViewById(R.id.menu_image);
            textHolder = itemView.findViewById(R.id.menu_item_text_holder);
            itemName = itemView.findViewById(R.id.item_name);
            itemDesc = itemView.findViewById(R.id.item_desc);
        }
    }

}
