/*
 * Gives activities a shared logout path for when the network layer reports an expired session.
 * Each instance registers itself with the NetworkService singleton in onCreate and unregisters in
 * onDestroy. An onSessionExpired callback moves to the UI thread, shows a toast, and one second
 * later clears the stored password, the global session fields, the ArrayHelper data, any Facebook
 * login and the files in the private "Parse" directory. It then starts BWmainMenuActivity in a
 * cleared task.
 */
package com.miritor.ui.activity.baseactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.miritor.calvavex.BWmainMenuActivity;
import com.miritor.calvavex.BWprofileDog;
import com.miritor.network.core.NetworkService;
import com.miritor.petlog.ArrayHelper;
import com.miritor.utility.global;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.io.File;

public abstract class BaseActivity extends FragmentActivity implements NetworkService.ResponseListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration holds until the matching unregister in onDestroy, so every subclass
        // that overrides onCreate must call super.
        NetworkService.getInstance().registerResponseListener(this);
    }


    @Override
    protected void onDestroy() {
        // Undoes the onCreate registration before the activity goes away, so the singleton stops
        // calling back into a dead instance.
        NetworkService.getInstance().unregisterResponseListener(this);
        super.onDestroy();
    }


    @Override
    public void onSessionExpired() {
        // The callback can arrive off the main thread, and logoutUser needs the main thread to
        // show a Toast and to create a Handler bound to the main Looper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logoutUser();
            }
        });
    }



    /**
     * The password is overwritten with an empty string rather than removed, and apply() writes it
     * to disk in the background.
     */
    protected void resetVariables() {
        // Reset password shared variable
        SharedPreferences settings = getSharedPreferences(global.PREFERENCE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("password", "");
        editor.apply();
        // Remove all information
        global.myId = "";
        global.myToken = "";
        global.myDog = new BWprofileDog();
        global.isLogin = false;
        global.haveDogs = false;
        global.isCheckin = false;
        global.purchased = false;
        global.thereBarks = false;
        global.thereMessages = false;
        global.thereRequest = false;
        global.leaved = false;
        global.haveposition = false;
        global.sendedposition = false;
        global.txtsearch = "";
        global.strWhichActivity = "";
        ArrayHelper arrayHelper = new ArrayHelper(BaseActivity.this);
        arrayHelper.clear();
        // Social
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        // Delete cached Parse files
        File folder = getDir("Parse", Context.MODE_PRIVATE);
        boolean success = folder.exists();
        File[] filesParse = folder.listFiles();
        // Only plain files are deleted; subdirectories and their contents stay.
        if (success && folder.length() > 0) {
            for (File fileDelete : filesParse) {
                if (fileDelete.isFile()) {
                    fileDelete.delete();
                }
            }
        }
        // Registration type
        global.loginType = "";
        // Set the final redirection
        Intent i = new Intent(getApplicationContext(), BWmainMenuActivity.class);
        // CLEAR_TOP and NEW_TASK, plus CLEAR_TASK on API 11 and above, drop the logged-in back
        // stack so Back cannot return to it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(i);
    }

    protected void logoutUser() {
        // Display message to user and then logout
        Toast.makeText(this, "Session expired! Please login again.", Toast.LENGTH_LONG).show();
        // The Handler uses the calling thread's Looper, which is the main thread when reached
        // through onSessionExpired. The 1000 ms delay lets the toast appear before the redirect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetVariables();
            }
        }, 1000);
    }

}
