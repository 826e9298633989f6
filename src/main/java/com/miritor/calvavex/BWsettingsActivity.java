/*
 * Runs the help and settings screen: a single-choice language list, a help dialog and one button
 * that either logs out or opens the account screen. A chosen language is saved in preferences
 * named after the package and also set in global.userlanguage, where "" is resolved to the device
 * language. Log-out is confirmed first, and then resetVariables clears the session state and
 * starts the account screen in a fresh task.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.miritor.petlog.ArrayHelper;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * Help and settings: the language (prefs of the package name, key "language", "" = device
 * language), a help text, and log in / log out.
 */
public class BWsettingsActivity extends FragmentActivity {

    FragmentManager fm = getSupportFragmentManager();
    Context mContext = this;

    // Same order as R.array.settings_languages.
    static final String[] LANGUAGES = {"", "en", "it", "es", "pt", "fr", "de"};

    Button btnLogout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_settings_activity);

        global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(),
                global.FONT_MULI, true);

        LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
        // The title bar height is 5/32 of global.wid. Multiplying first loses less to integer
        // division: a width of 1080 gives 5400 / 32 = 168.
        title_bar.getLayoutParams().height = global.wid * 5 / 32;

        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnTouchListener(new TouchOnHighlight(backButton));
        backButton.setOnClickListener(v -> finish());

        final SharedPreferences lang = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        ListView languageList = (ListView) findViewById(R.id.languageList);
        languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        languageList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.settings_languages)));
        // An unknown stored code makes indexOf return -1, which Math.max turns into row 0 (device
        // language). For example, "it" checks row 2 and "nl" checks row 0.
        languageList.setItemChecked(Math.max(0, Arrays.asList(LANGUAGES).indexOf(lang.getString("language", ""))), true);
        languageList.setOnItemClickListener((parent, view, position, id) -> {
            // The clicked row is used directly as an index into LANGUAGES, so the string array
            // must match this table in length and order.
            String language = LANGUAGES[position];
            // The raw choice is saved before it is resolved, so a stored "" keeps meaning the
            // device language and not the code worked out below.
            lang.edit().putString("language", language).apply();
            if (language.equals("")) {
                // The device language when supported, else English (as loadLocale does).
                language = Locale.getDefault().getLanguage();
                // For example, a device language of "fr" is kept, while "ja", which is not in the
                // table, falls back to "en".
                if (language.equals("") || !Arrays.asList(LANGUAGES).contains(language)) {
                    language = "en";
                }
            }
            global.userlanguage = language;
        });

        Button btnHelp = (Button) findViewById(R.id.btnHelp);
        btnHelp.setOnTouchListener(new TouchOnHighlight(btnHelp));
        btnHelp.setOnClickListener(v -> global.alertStatus(mContext,
                getString(R.string.settings_help_text, getString(R.string.sp_email)), getString(R.string.settings_help)));

        btnLogout = (Button) findViewById(R.id.btnLogout);
        btnLogout.setOnTouchListener(new TouchOnHighlight(btnLogout));
        btnLogout.setOnClickListener(v -> {
            // When logged in, log-out happens only through the Runnable given to the confirmation
            // dialog. When logged out, the account screen opens without asking.
            if (global.isLogin) {
                MavAlertDialog dialog = new MavAlertDialog(getString(R.string.settings_logout_message), new Runnable() {
                    public void run() {
                        resetVariables();
                    }
                });
                dialog.show(fm, "logout");
            } else {
                startActivity(new Intent(getApplicationContext(), BWbauwowAccountActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is set here and not in onCreate so it follows global.isLogin after the user
        // returns from the account screen.
        btnLogout.setText(global.isLogin ? R.string.settings_logout : R.string.settings_login);
    }

    /**
     * Log-out: clears the stored password and the session, unlinks Facebook, removes the cached
     * Parse files and opens the log-in screen as a new task.
     */
    private void resetVariables() {
        SharedPreferences.Editor editor = getSharedPreferences(global.PREFERENCE_NAME, MODE_PRIVATE).edit();
        editor.putString("password", "");
        editor.apply();
        global.myId = "";
        global.myToken = "";
        // A new empty profile is stored rather than null, so code reading global.myDog after
        // log-out still finds "" fields and empty lists.
        global.myDog = new BWprofileDog();
        global.myDogId = "";
        global.myThumbnail = "";
        global.isLogin = false;
        global.haveDogs = false;
        global.isCheckin = false;
        global.purchased = false;
        global.thereBarks = false;
        global.thereMessages = false;
        global.thereRequest = false;
        global.thereNotify = false;
        global.leaved = false;
        global.haveposition = false;
        global.sendedposition = false;
        global.txtsearch = "";
        global.strWhichActivity = "";
        new ArrayHelper(this).clear();
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        // getDir creates the "Parse" directory if it is missing, and listFiles can still return
        // null, hence the check. Only plain files are deleted, so subdirectories stay.
        File[] filesParse = getDir("Parse", Context.MODE_PRIVATE).listFiles();
        if (filesParse != null) {
            for (File file : filesParse) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        global.loginType = "";

        Intent i = new Intent(getApplicationContext(), BWbauwowAccountActivity.class);
        // CLEAR_TASK together with NEW_TASK drops every activity of the old task, so Back from the
        // account screen cannot return here.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
