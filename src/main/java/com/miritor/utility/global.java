/*
 * Holds the app's mutable session, position and notification state as public static fields that
 * screens read and write directly, with no synchronization. Alongside them are static helpers.
 * canAccess gates actions by sending the user to checkLogged or dontHaveDogs. alertStatus re-posts
 * itself to the main thread before showing anything. sendPosition uploads the position once
 * through the shared VolleySingleton queue, and the remaining helpers cover bitmap decoding, album
 * files, URL encoding and relative-time text.
 */
package com.miritor.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.BWbauwowAccountActivity;
import com.miritor.calvavex.BWprofileAddDogActivity;
import com.miritor.calvavex.BWprofileDog;
import com.miritor.calvavex.R;
import com.miritor.camera.AlbumStorageDirFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Application-wide session state, server addresses and small helpers shared by every screen.
 * All server addresses derive from the one system property "calvavex.server".
 */
public class global {

    /**
     * The property is read once when the class loads, and trailing slashes are stripped so the
     * joins below produce a single "/" whether the value ended in none, one or several.
     */
    public static final String urlhost = System.getProperty("calvavex.server", "https://localhost").replaceAll("/+$", "");
    /**
     * urlserver ends with a slash, so endpoints are appended as bare names such as
     * bwSendPosition.php; the petlog URLs do not end with one.
     */
    public static final String urlserver = urlhost + "/bauwow/";
    public static final String urlPetlogServer = urlhost + "/petlog";
    public static final String urlDogWardenServer = urlhost + "/petlog/dog_wardens";
    public static final String howToUsePageUrl = urlhost + "/petlog/how_to_use";
    public static final String upgradeToPremiumUrl = urlhost + "/petlog/premium";
    public static final String APP_NAME = "Calvavex";

    /**
     * Used together as a 10-second initial timeout with one retry in the retry policy of requests
     * built here.
     */
    public static final int DEFAULT_TIMEOUT = 10000;
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final String PREFERENCE_NAME = "calvavex_preferences";
    /**
     * It starts as the platform default; ProgressHUD reads it when it is constructed, so replacing
     * it affects only HUDs built afterwards.
     */
    public static Typeface FONT_MULI = Typeface.DEFAULT;

    /**
     * This is read from system resources once, when the class loads, and nothing in this class
     * refreshes it.
     */
    public static int wid = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static GPSTracker gps;

    // Session
    public static String myId = "";
    /**
     * An empty myId or myToken means there is no session; canAccess, checkLogged and sendPosition
     * all test these against "".
     */
    public static String myToken = "";
    public static String email = "";
    public static String loginType = "";
    public static String userlanguage = "en";
    public static boolean isLogin = false;
    /**
     * It starts as a default-constructed profile, so it is never null until a screen assigns it.
     */
    public static BWprofileDog myDog = new BWprofileDog();
    public static String myDogId = "";
    public static String myThumbnail = "";
    public static boolean haveDogs = false;

    // Position
    public static String userlat = "0";
    /**
     * Coordinates are stored as strings and sent unchanged by sendPosition; "0" is the starting
     * value.
     */
    public static String userlon = "0";
    public static String searchlat = "";
    public static String searchlon = "";
    public static boolean haveposition = false;
    /**
     * This flag guards sendPosition. It is set before the request is queued and cleared only by a
     * failed request, so one success blocks later sends until other code resets it.
     */
    public static boolean sendedposition = false;

    // Notifications
    public static boolean thereBarks = false;
    public static boolean thereMessages = false;
    public static boolean thereRequest = false;
    public static boolean thereNotify = false;
    public static boolean notifBottom = false;
    public static boolean isLikesUpdate = false;
    public static boolean isBarkUpdate = false;
    public static boolean isPackUpdate = false;

    public static boolean isCheckin = false;
    public static boolean leaved = false;
    public static boolean purchased = false;
    public static String strWhichActivity = "";
    public static String strWhichActivityId = "";
    public static String txtsearch = "";

    // Daily bark
    public static boolean isPostCreated = false;
    public static int pos = -1;
    public static int likesCount = -1;
    public static int commentCount = -1;
    public static String actionDone = "";
    public static Bitmap bmp = null;

    // Suggest
    public static String activityTypeId = "0";
    public static String activityTypeName = "-";
    public static boolean isFirst = false;
    public static boolean isStartUploadImage = false;
    public static int countRequestImageUpload = 0;
    public static String uploadedPhotoPath = "";
    public static String uploadFileKey = null;

    /**
     * True when the user is logged in and has a dog. Otherwise it prompts for login or for a first
     * dog and returns false.
     */
    public static boolean canAccess(Context context, Activity activity, FragmentManager fm) {
        // The activity is preferred when given, so both the dialog text and the login fallback use
        // a screen context.
        final Context ctx = activity != null ? activity : context;
        if (myId.equals("") || myToken.equals("")) {
            try {
                // If building or showing the dialog throws, the login screen opens directly
                // instead; with a null ctx that fallback does nothing, because checkLogged ignores
                // null.
                MavAlertDialog dialog = new MavAlertDialog(ctx.getString(R.string.popup_login_required), () -> checkLogged(ctx));
                dialog.show(fm, "login");
            } catch (Exception e) {
                checkLogged(ctx);
            }
            // This returns at once; the dialog's action runs later, when the user confirms.
            return false;
        }
        if (!haveDogs) {
            // dontHaveDogs needs the activity itself; when only a context was passed, nothing is
            // shown, but access is still denied.
            dontHaveDogs(activity, fm);
            return false;
        }
        return true;
    }

    /**
     * Opens the login screen as a new task when there is no session.
     */
    public static void checkLogged(Context context) {
        // The session is checked again here, so if the dialog action runs after a session has been
        // set, no login screen opens.
        if (context == null || !(myId.equals("") || myToken.equals(""))) return;
        Intent i = new Intent(context, BWbauwowAccountActivity.class);
        // NEW_TASK allows starting from a non-activity context, and together with CLEAR_TASK it
        // empties the existing task, so Back cannot return to the screen that required login.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    /**
     * Offers to add the first dog.
     */
    public static void dontHaveDogs(final Activity activity, FragmentManager fm) {
        if (activity == null || fm == null) return;
        MavAlertDialog dialog = new MavAlertDialog(activity.getString(R.string.popup_no_dogs), () -> {
            Intent i = new Intent(activity, BWprofileAddDogActivity.class);
            i.putExtra("isEditMode", false);
            i.putExtra("isFirstDog", true);
            activity.startActivity(i);
        });
        try {
            // Showing a DialogFragment after its manager has saved state throws
            // IllegalStateException; it is caught here, so the prompt is simply not shown.
            dialog.show(fm, "noDogs");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user that this action needs a premium account. Nothing can be bought here.
     */
    public static void popupPurchase(Activity activity, FragmentManager fm) {
        if (activity == null || fm == null) return;
        // The empty action means confirming only closes the dialog.
        MavAlertDialog dialog = new MavAlertDialog(true, "", activity.getString(R.string.popup_purchase_message), () -> { });
        dialog.setTitle(activity.getString(R.string.upgrade_premium));
        try {
            dialog.show(fm, "purchase");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message in a dialog on a live activity, otherwise (service, application context) as a
     * toast.
     */
    public static void alertStatus(final Context context, final String message, final String title) {
        if (context == null) return;
        // Dialogs and toasts must be made on the main thread, so a call from another thread
        // re-posts itself there, and the second call takes the branches below.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> alertStatus(context, message, title));
            return;
        }
        // A finishing activity falls through to the toast, which is built from the application
        // context rather than the dying screen.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (title != null && !title.isEmpty()) builder.setTitle(title);
            builder.setMessage(message);
            // With a null listener, the OK button only dismisses the dialog.
            builder.setPositiveButton(context.getString(R.string.ok_btn), null);
            builder.show();
        } else {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context or a missing connectivity service both count as offline.
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        // With no default network, getActiveNetworkInfo gives null; a network that is still
        // connecting counts as unavailable because isConnected is false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showAlertNetwork(Context context) {
        if (context == null) return;
        // The empty title makes alertStatus skip setTitle.
        alertStatus(context, context.getString(R.string.network_not_available_message), "");
    }

    /**
     * Sets the typeface on every TextView of the group, and of nested groups when manageChild is set.
     */
    public static void setAppFont(ViewGroup group, Typeface font, boolean manageChild) {
        if (group == null || font == null) return;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                // The view's bold or italic style is kept while the family changes, so a bold
                // label stays bold in the new font; a view with no typeface gets NORMAL.
                tv.setTypeface(font, tv.getTypeface() != null ? tv.getTypeface().getStyle() : Typeface.NORMAL);
            } else if (child instanceof ViewGroup && manageChild) {
                setAppFont((ViewGroup) child, font, true);
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // The input method is closed by window token, so the decor view supplies a token when
        // nothing has focus.
        if (view == null) view = activity.getWindow().getDecorView();
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Posts the user's position for the current dog once per session (until sendedposition is
     * cleared). The credentials are taken now; the dog id and position when the request is queued,
     * after the caller has finished updating them.
     */
    public static void sendPosition(Context context) {
        if (sendedposition || context == null) return;
        final String id = myId;
        final String token = myToken;
        if (id.equals("") || token.equals("")) return;
        // Setting the flag before posting makes a second call, arriving before the request runs,
        // return early; the error listener clears it so a later call can retry after a failure.
        sendedposition = true;
        final Context appContext = context.getApplicationContext();
        // Posting defers the rest until the caller's current main-thread work returns, even when
        // sendPosition is called on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Location is requested before the fields are read, and whatever userlat and userlon
            // hold afterwards is what gets sent.
            if (gps != null) gps.getLocation();
            final Map<String, String> params = new HashMap<>();
            params.put("myId", id);
            params.put("myToken", token);
            params.put("dogid", myDogId);
            params.put("lat", userlat);
            params.put("lon", userlon);
            StringRequest request = new StringRequest(Request.Method.POST, urlserver + "bwSendPosition.php",
                    response -> Log.d("sendPosition", response),
                    error -> sendedposition = false) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The "sendPosition" tag lets cancelPendingRequests("sendPosition") drop this request
            // while it is still pending.
            VolleySingleton.getInstance(appContext).addToRequestQueue(request, "sendPosition");
        });
    }

    public static String checkDigit(int number) {
        // Single digits are zero-padded, so 7 becomes "07" and 12 stays "12".
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * Decodes the file sampled down by powers of two to about the requested size; a size of 0
     * decodes at full size.
     */
    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass fills outWidth and outHeight without allocating pixels; for an
        // unreadable file both are -1, so the loop never runs.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // The sample doubles only while halving again still meets both targets. For a
            // 4000×3000 file and a 1000×1000 request: at 1, 2000≥1000 and 1500≥1000, so it becomes
            // 2; at 2, 3000/4=750<1000, so it stops at 2 and decodes 2000×1500.
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns null when external storage is not mounted or the directory cannot be created.
     */
    public static File getAlbumDir(Context context, AlbumStorageDirFactory factory) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || factory == null) {
            return null;
        }
        File storageDir = factory.getAlbumStorageDir(context.getString(R.string.app_name));
        // mkdirs returns false when the directory already exists, so exists() is checked before
        // treating that result as a failure.
        if (storageDir != null && !storageDir.mkdirs() && !storageDir.exists()) {
            Log.d("CameraSample", "failed to create directory");
            return null;
        }
        return storageDir;
    }

    /**
     * The file path behind a media URI, or the URI's own path when the provider has none.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        if (contentUri == null) return null;
        String[] proj = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor on every path, including the early return below.
        try (Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // A row whose DATA value is null falls through to the URI path.
                if (path != null) return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URI's own path is also returned after a failed query, so for a content URI the
        // result may not be a file-system path.
        return contentUri.getPath();
    }

    /**
     * URL-encoded key=value pairs joined by '&'.
     */
    public static String builderToString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes only between pairs, so an empty map gives "".
                if (sb.length() > 0) sb.append('&');
                // A null value is encoded as empty, so key a with a null value gives "a=";
                // URLEncoder turns spaces into "+".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this wrap only satisfies the
            // checked exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * How long ago the date was: just now, minutes, hours or days.
     */
    public static String getDifferenceTime(Date date, Context context) {
        // Dates in the future are clamped to 0 seconds and read as "just now"; a null date throws.
        long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
        if (seconds < 60) return context.getString(R.string.just_now);
        // Integer division picks the unit value; for example, 7500 s is at least 3600 and under
        // 86400, so it gives 7500/3600 = 2 hours.
        if (seconds < 3600) return countedName(context, seconds / 60, R.string.minute_name, R.string.minutes_name);
        if (seconds < 86400) return countedName(context, seconds / 3600, R.string.hour_name, R.string.hours_name);
        return countedName(context, seconds / 86400, R.string.day_name, R.string.days_name);
    }

    private static String countedName(Context context, long value, int singular, int plural) {
        // The count is passed as a format argument: the singular string gets a literal 1, and the
        // plural gets the long value.
        return value == 1 ? context.getString(singular, 1) : context.getString(plural, value);
    }

    public static String getCurrentDate() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Fades the view from one alpha to another and keeps the end value.
     */
    public static void setAlphaToView(View view, float from, float to) {
        if (view == null) return;
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(200);
        // fillAfter keeps the end alpha drawn after the 200 ms run, but the view's own alpha
        // property is left unchanged.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
