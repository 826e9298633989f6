/*
 * Checks that the app records in shared preferences whether it is in the foreground, and where a
 * pushed alert text appears. After sign-up the state must read foreground, and a push shows its
 * text in a dialog over the main menu. After the home key the state flips to background, and the
 * next push opens BWmyAlertActivity instead, which sets the state back to foreground.
 */
package com.miritor.calvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.parse.Parse;
import com.parse.ParseUser;
import com.miritor.utility.global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.CoreHost;
import host.Device;

/** The app's foreground/background state, and a pushed text shown in a dialog: by the menu in front, else by BWmyAlertActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PushAlertTest {

    @Test
    public void appStateAndThePushedTextInADialog() throws Exception {
        Device d = CoreHost.boot();
        CoreHost.signUp(d);
        // Dismisses the popup left after sign-up so the main menu is in front.
        d.tap("btnPopupNo");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences state = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // The default of true makes a missing key fail this check; the later reads use the
        // opposite default for the same reason.
        assertFalse(state.getBoolean("isAppInBackground", true));
        // A device with the Parse push service has a Parse user.
        Parse.initialize(new Parse.Configuration.Builder(app).applicationId("calvavex").server(global.urlhost + "/parse/").build());
        ParseUser.enableAutomaticUser();

        // With the menu in front, the pushed text must appear in a dialog over it.
        push(app, d, "Pack walk at five");
        assertTrue(d.activity() instanceof BWmainMenuActivity);
        assertTrue(d.texts().contains("Pack walk at five"));

        d.tapText("OK").home();
        assertTrue(state.getBoolean("isAppInBackground", false));
        push(app, d, "Vet reminder tomorrow");
        assertTrue(d.activity() instanceof BWmyAlertActivity);
        assertTrue(d.texts().contains("Vet reminder tomorrow"));
        // Opening the alert screen puts the app back in the foreground; closing it must return to
        // the main menu.
        assertFalse(state.getBoolean("isAppInBackground", true));
        d.tapText("Close");
        assertTrue(d.activity() instanceof BWmainMenuActivity);
    }

    /**
     * Builds the push the way the receiver reads it, with the JSON payload under com.parse.Data,
     * and calls onReceive directly. The alert is placed into the JSON unescaped, so it must
     * contain no quotes or backslashes.
     */
    private static void push(Context app, Device d, String alert) {
        Intent push = new Intent(PushReceiverNew.ACTION).putExtra("com.parse.Data", "{\"alert\":\"" + alert + "\",\"type\":\"other\"}");
        new PushReceiverNew().onReceive(app, push);
        d.settle();
    }
}
