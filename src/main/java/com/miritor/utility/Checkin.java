/*
 * Runs the check-in flow against the server for the current user and dog. findCheckin and
 * findCheckinWithId ask the server what the user may do at the current location, then offer a
 * MavAlertDialog whose Runnable calls checkinTo or checkoutFrom. Each step is a Volley form POST
 * that shows a ProgressDialog, branches on the reply's "success" string, and dismisses the dialog
 * in both the success and error listeners. A successful check-in sets global.isCheckin, opens
 * BWactivityActivity and schedules a one-shot AlarmManager broadcast through notifyCheckin. A
 * successful checkout clears the flag, sends a broadcast and cancels that alarm.
 */
package com.miritor.utility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.BWactivityActivity;
import com.miritor.calvavex.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Methods are static and take the caller's Context, Activity and FragmentManager. The response
 * listeners keep these and use them for toasts, strings and dialogs after the request returns.
 */
public class Checkin {
    /**
     * Shared by notifyCheckin and checkoutFrom. Each of them reassigns it from the context's
     * system service before use, so within a call it is never read before being set.
     */
    static AlarmManager alarmManager;
    /**
     * Keys under which notifyCheckin stores the activity title and id in the AlarmReceiver intent.
     */
    public static String TITLE_ACTIVITY = "name_activity";
    public static String ID_ACTIVITY = "id_actitivity";
    public Checkin(){

    }
    /**
     * Used as both the extra key and its value in the checkout broadcast.
     */
    public static String IS_CHECKIN_MESSAGE = "ischeckinmessage";
    /**
     * Looks up whether a check-in or checkout is available near the user's position. It returns
     * without sending anything when global.canAccess refuses, when location is off (after showing
     * the settings alert) or when the stored id or token is empty. Otherwise the reply is handled
     * in onResponse: one success code prompts a check-in to the id and title the server returned,
     * another prompts a checkout from them, and any other code shows the server's error_message.
     */
    public static void findCheckin(final Context mContext, final Activity mActivity, final FragmentManager fm) {
        if(!global.canAccess(mContext,mActivity,fm)){
            return;
        }
        // Location must be available before the request is built, since getParams sends
        // global.userlat and global.userlon. When it is not, the settings alert is the only
        // feedback.
        if (!global.gps.canGetLocation())
        {
            global.gps.showSettingsAlert(mContext);

            return;
        }
        else
        {
            global.gps.getLocation();
        }
        String STR_REQUEST = global.urlserver+"bwMyAreas_find_checkin.php";
        // An empty id or token stops here with a toast; no progress dialog exists yet, so nothing
        // needs dismissing.
        if (global.myId.equals("") || global.myToken.equals("")){
            Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG).show();
            return;
        }
        // Shown before queueing and dismissed by whichever listener Volley calls, so every path
        // through onResponse and onErrorResponse ends with dismiss.
        final ProgressDialog pDialog = new ProgressDialog(mContext);

        // Strings come from mActivity here and again when the reply arrives, so the activity is
        // used after the request returns.
        pDialog.setMessage(mActivity.getString(R.string.searching));
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, STR_REQUEST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body that is not JSON, or one that lacks the success key, throws
                            // here and lands in the catch below.
                            JSONObject result = new JSONObject(response);
                            Log.d("Response",result.toString());

                            String success = result.getString("success");
                            // The id and title are final so the dialog's Runnable can capture
                            // them; the check-in targets what the server returned, not anything
                            // the caller passed.
                            if (success.equals("101")){
                                final String id_activity = result.getString("id");
                                final String name_activity = result.getString("title");
                                final String string_tobe_displayed = mActivity.getString(R.string.popup_checkin_to);
                                MavAlertDialog mDialog = new MavAlertDialog(string_tobe_displayed, name_activity,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Checkin.checkinTo(id_activity,name_activity,mContext,mActivity,fm);
                                            }
                                        });
                                mDialog.show(fm,"checkin");
                            }
                            else if (success.equals("125")){
                                final String id_activity = result.getString("id");
                                final String name_activity = result.getString("title");
                                final String string_tobe_displayed = mActivity.getString(R.string.popup_checkout);
                                MavAlertDialog mDialog = new MavAlertDialog( string_tobe_displayed, name_activity,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Checkin.checkoutFrom(id_activity,mContext,mActivity,fm);
                                            }
                                        });
                                mDialog.show(fm,"checkout");
                            }
                            else if (success.equals("400")){
                                String errormsg = result.getString("error_message");
                                Toast.makeText(mContext, errormsg, Toast.LENGTH_LONG).show();
                            }else{
                                String errormsg = result.getString("error_message");
                                Toast.makeText(mContext, errormsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached for any exception in parsing or in the branches, including a
                            // reply that lacks id or title.
                            Toast.makeText(mContext, "Unexpected server response", Toast.LENGTH_LONG).show();
                        }
                        // This runs after the try/catch, so the dialog closes even when the body
                        // is not JSON or a key is missing. In those cases getString throws, the
                        // catch logs it and shows a short message to the user.
                        pDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and timeouts end here once the retries set below are
                        // used up. Only the log records them, and the user just sees the dialog
                        // close.
                        Log.d("ERROR","error => "+error.toString());
                        pDialog.dismiss();
                    }
                }
        ) { @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("myId", global.myId);
            params.put("myToken", global.myToken);
            params.put("api_key", "API_KEY_PLACEHOLDER");
            params.put("dogid", global.myDog.getDogid());
            params.put("userlat",global.userlat);
            params.put("userlon",global.userlon);
            return params;
        }
        };

        // Timeout and retry count come from global. With retries above zero, a timed-out POST may
        // be sent again, so the server can see the same request more than once.
        req.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to volley request queue
        VolleySingleton.getInstance(mContext).addToRequestQueue(req,
                "findcheckin");
    }

    /**
     * Sends the check-in for id_activity, the id chosen in a prompt from one of the find methods.
     * Unlike them, it checks neither location nor canAccess, only that a session id and token
     * exist. On success it marks the user checked in, opens BWactivityActivity and schedules the
     * alarm with name_activity. If the server answers with the other handled code, it offers a
     * checkout from the id and title in the reply instead.
     */
    public static void checkinTo(final String id_activity, final String name_activity,
                                  final Context mContext, final Activity activity,
                                  final FragmentManager fm) {
        String STR_REQUEST = global.urlserver+"bwMyAreas_checkin.php";
        if (global.myId.equals("") || global.myToken.equals("")){
            Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG).show();
            return;
        }
        final ProgressDialog pDialog = new ProgressDialog(mContext);

        pDialog.setMessage(activity.getString(R.string.searching));
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, STR_REQUEST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            Log.d("Response",result.toString());

                            String success = result.getString("success");
                            if (success.equals("101")){
                                // The global fields are set before startActivity, so they are in
                                // place by the time the launched activity is created.
                                global.isCheckin = true;
                                Intent checkinintent = new Intent(mContext, BWactivityActivity.class);
                                global.strWhichActivity = "15";
                                global.strWhichActivityId = id_activity;
                                mContext.startActivity(checkinintent);
                                // Uses name_activity from the caller, not from the reply, so the
                                // alarm carries the title that was shown in the prompt.
                                notifyCheckin(mContext,name_activity,id_activity);
                            }
                            else if (success.equals("125")){
                                // Here the id and title come from the reply and can differ from
                                // id_activity; the checkout runs against the server's id.
                                final String id = result.getString("id");
                                final String title = result.getString("title");
                                final String string_tobe_displayed2 = activity.getString(R.string.popup_checkout);
                                MavAlertDialog mDialog = new MavAlertDialog(string_tobe_displayed2, title,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Checkin.checkoutFrom(id,mContext,activity,fm);
                                            }
                                        });
                                mDialog.show(fm,"checkin");
                            }
                            else if (success.equals("400")){
                                String errormsg = result.getString("error_message");
                                Toast.makeText(mContext, errormsg, Toast.LENGTH_LONG).show();
                            }else{
                                String errormsg = result.getString("error_message");
                                Toast.makeText(mContext, errormsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "Unexpected server response", Toast.LENGTH_LONG).show();
                        }
                        // Placed after the try/catch for the same reason as in findCheckin: a
                        // parse failure must still close the dialog.
                        pDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR","error => "+error.toString());
                        pDialog.dismiss();
                    }
                }
        ) { @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("myId", global.myId);
            params.put("myToken", global.myToken);
            params.put("api_key", "API_KEY_PLACEHOLDER_2");
            params.put("dogid", global.myDog.getDogid());
            // Besides the session and dog, this is the only field sent; no coordinates go with the
            // check-in itself.
            params.put("activity_id",id_activity);
            return params;
        }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to volley request queue
        VolleySingleton.getInstance(mContext).addToRequestQueue(req,
                "checkinto");

    }

    /**
     * Ends the check-in for id_activity. Only one success code is handled, and every other value
     * shows error_message. On success it clears global.isCheckin, announces the change with a
     * broadcast and cancels the alarm that notifyCheckin scheduled.
     */
    public static void checkoutFrom(final String id_activity,
                                     final Context mContext, final Activity activity,
                                     final FragmentManager fm) {
        String STR_REQUEST = global.urlserver+"bwMyAreas_checkout.php";
        if (global.myId.equals("") || global.myToken.equals("")){
            Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG).show();
            return;
        }
        final ProgressDialog pDialog = new ProgressDialog(mContext);

        pDialog.setMessage(activity.getString(R.string.searching));
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, STR_REQUEST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            Log.d("Response",result.toString());

                            String success = result.getString("success");
                            if (success.equals("101")){
                                global.isCheckin = false;

                                // Any receiver registered for this action gets the extra, whose
                                // key and value are both the IS_CHECKIN_MESSAGE string.
                                Intent intent = new Intent("com.calvavex.miritor.DISPLAY_MESSAGE");
                                intent.putExtra(IS_CHECKIN_MESSAGE, IS_CHECKIN_MESSAGE);
                                mContext.sendBroadcast(intent);
                                // Has its own try/catch so a failure while cancelling the alarm is
                                // only logged. Without it, the outer "Unexpected server response"
                                // toast would appear after a checkout that did succeed.
                                try {
                                    alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                                    Intent intent1 = new Intent(mContext, AlarmReceiver.class);
                                    // Request code 0 and the AlarmReceiver target match the
                                    // PendingIntent from notifyCheckin. Extras are not part of
                                    // that match, so this finds the alarm without knowing its
                                    // title or id.
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent1, 0);
                                    alarmManager.cancel(pendingIntent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }else{
                                String errormsg = result.getString("error_message");
                                Toast.makeText(mContext, errormsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "Unexpected server response", Toast.LENGTH_LONG).show();
                        }
                        pDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR","error => "+error.toString());
                        pDialog.dismiss();
                    }
                }
        ) { @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("myId", global.myId);
            params.put("myToken", global.myToken);
            params.put("api_key", "API_KEY_PLACEHOLDER_2");
            params.put("dogid", global.myDog.getDogid());
            params.put("activity_id",id_activity);
            return params;
        }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to volley request queue
        VolleySingleton.getInstance(mContext).addToRequestQueue(req,
                "checkinto");
    }

    /**
     * Does the same lookup as findCheckin, but for an activity the caller already knows, and sends
     * its id along with the position. It is gated by global.haveDogs rather than canAccess. When
     * the server allows a check-in, the prompt and the checkinTo call use the caller's id_activity
     * and name_activity. When it offers a checkout, the id and title come from the reply and may
     * belong to another activity.
     */
    public static void findCheckinWithId(final String id_activity,
                                         final String name_activity,
                                         final Context mContext,
                                         final Activity mActivity,
                                         final FragmentManager fm) {
        // With no dog, global.dontHaveDogs gives the user feedback and no request is built.
        if (!global.haveDogs){
            global.dontHaveDogs(mActivity, fm);
            return;
        }
        if (!global.gps.canGetLocation())
        {
            global.gps.showSettingsAlert(mContext);

            return;
        }
        else
        {
            global.gps.getLocation();
        }
        String STR_REQUEST = global.urlserver+"bwMyAreas_find_checkin.php";
        if (global.myId.equals("") || global.myToken.equals("")){
            Toast.makeText(mContext, "Try to login again", Toast.LENGTH_LONG).show();
            return;
        }
        final ProgressDialog pDialog = new ProgressDialog(mContext);

        pDialog.setMessage(mActivity.getString(R.string.searching));
        pDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, STR_REQUEST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            Log.d("Response",result.toString());

                            String success = result.getString("success");
                            // Nothing is read from the reply in this branch, so a reply carrying
                            // only the success code is enough.
                            if (success.equals("101")){
                                final String string_tobe_displayed = mActivity.getString(R.string.popup_checkin_to);
                                MavAlertDialog mDialog = new MavAlertDialog(string_tobe_displayed, name_activity,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Checkin.checkinTo(id_activity,name_activity,mContext,mActivity,fm);
                                            }
                                        });
                                mDialog.show(fm,"checkin");
                            }
                            else if (success.equals("125")){
                                final String id = result.getString("id");
                                final String title = result.getString("title");
                                final String string_tobe_displayed2 = mActivity.getString(R.string.popup_checkout);
                                MavAlertDialog mDialog = new MavAlertDialog( string_tobe_displayed2, title,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Checkin.checkoutFrom(id,mContext,mActivity,fm);
                                            }
                                        });
                                mDialog.show(fm,"checkin");
                            }
                            else if (success.equals("400")){
                                String errormsg = result.getString("error_message");
                                Toast.makeText(mContext, errormsg, Toast.LENGTH_LONG).show();
                            }else{
                                String errormsg = result.getString("error_message");
                                Toast.makeText(mContext, errormsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "Unexpected server response", Toast.LENGTH_LONG).show();
                        }
                        pDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR","error => "+error.toString());
                        pDialog.dismiss();
                    }
                }
        ) { @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("myId", global.myId);
            params.put("myToken", global.myToken);
            params.put("api_key", "API_KEY_PLACEHOLDER");
            params.put("dogid", global.myDog.getDogid());
            // Unlike findCheckin, the body includes activity_id alongside the coordinates.
            params.put("activity_id", id_activity);
            params.put("userlat",global.userlat);
            params.put("userlon",global.userlon);
            return params;
        }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to volley request queue
        VolleySingleton.getInstance(mContext).addToRequestQueue(req,
                "checkinto");
    }

    /**
     * Schedules one AlarmReceiver broadcast carrying the activity title and id under
     * TITLE_ACTIVITY and ID_ACTIVITY. Any exception is printed and swallowed, so the check-in flow
     * in checkinTo goes on even if the alarm cannot be set.
     */
    public static void notifyCheckin(Context mContext,String title,String id_activity){
        try {
            Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
            alarmIntent.putExtra(TITLE_ACTIVITY,title);
            alarmIntent.putExtra(ID_ACTIVITY,id_activity);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and
            // set with that same PendingIntent replaces any earlier alarm. A second check-in
            // therefore leaves one alarm with the newest title and id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The delay is 1000*60*19 = 1,140,000 ms. RTC uses wall-clock time and does not wake a
            // sleeping device, so the broadcast can arrive after the device next wakes.
            alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // Fires once, 19 minutes from now
            alarmManager.set(AlarmManager.RTC,System.currentTimeMillis() + 1000*60*19,pendingIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
