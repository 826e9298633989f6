/*
 * Robolectric tests of account handling: sign-up, log-out through main menu item 13, log-in with
 * stored or typed credentials, field errors, and the forced log-out after the server refuses a
 * token. They check the global session fields and the email and password saved in the app's shared
 * preferences, which together hold the login state.
 */
package com.miritor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.miritor.calvavex.BWbauwowAccountActivity;
import com.miritor.calvavex.BWmainMenuActivity;
import com.miritor.utility.global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.CoreHost;
import org.robolectric.RobolectricTestRunner;
import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CoreAccountTest {

    /**
     * Opens the preferences file named by global.PREFERENCE_NAME, so the asserts read exactly what
     * the app saved.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(global.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void signUpLogsInAndAsksForAFirstDog() throws Exception {
        Device d = CoreHost.boot();
        String email = CoreHost.signUp(d);
        assertTrue(d.activity() instanceof BWmainMenuActivity);
        assertTrue(global.isLogin);
        assertEquals(email, global.email);
        assertFalse(global.myToken.isEmpty());
        // Sign-up saves the email and the password just used. The menu then asks for a first dog,
        // since the new account has none.
        assertEquals(email, prefs().getString("email", ""));
        assertEquals("secret1", prefs().getString("password", ""));
        assertTrue(d.texts().contains("Please add a dog to your profile first."));
    }

    @Test
    public void logOutThenLogInAgain() throws Exception {
        Device d = CoreHost.bootWithDog("Rex");
        String email = global.email;
        // Log-out must clear the token and the saved password and leave the user on the account
        // screen.
        d.item("recycler_view", 13, false).tap("btnLogout").tap("btnPopupYes");
        assertTrue(d.activity() instanceof BWbauwowAccountActivity);
        assertFalse(global.isLogin);
        assertEquals("", global.myToken);
        assertEquals("", prefs().getString("password", ""));

        d.type("editEmail", email).type("editPassword", "secret1").tap("btnLogin");
        assertTrue(d.activity() instanceof BWmainMenuActivity);
        assertTrue(global.isLogin);
        assertEquals("Rex", global.myDog.getName());
        assertTrue(d.texts().contains("Rex"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsGiveTheirMessages() throws Exception {
        Device d = CoreHost.boot();
        String email = CoreHost.signUp(d);
        d.back().item("recycler_view", 13, false).tap("btnLogout").tap("btnPopupYes");
        // Each empty field gets its own error on the EditText itself, checked one field at a time.
        // A wrong password instead keeps the account screen, shows a message and does not log in.
        d.type("editEmail", "").tap("btnLogin");
        assertEquals("Please fill in this field.", String.valueOf(((EditText) d.find("editEmail")).getError()));
        d.type("editEmail", email).type("editPassword", "").tap("btnLogin");
        assertEquals("Please fill in this field.", String.valueOf(((EditText) d.find("editPassword")).getError()));
        d.type("editPassword", "wrong").tap("btnLogin");
        assertTrue(d.activity() instanceof BWbauwowAccountActivity);
        assertTrue(d.texts().contains("Wrong e-mail or password"));
        assertFalse(global.isLogin);
    }

    @Test
    public void storedCredentialsLogInAtStart() throws Exception {
        Device d = CoreHost.bootWithDog("Bella");
        String email = global.email;
        // After CoreHost.fresh() and a new boot, the app must be back on the main menu with the
        // same email and dog, without any typing.
        CoreHost.fresh();
        Device again = Device.boot();
        again.settle();
        assertTrue(again.activity() instanceof BWmainMenuActivity);
        assertTrue(global.isLogin);
        assertEquals(email, global.email);
        assertEquals("Bella", global.myDog.getName());
    }

    @Test
    public void a401AnswerLogsOutToTheMenu() throws Exception {
        Device d = CoreHost.bootWithDog("Max");
        // Appending a character spoils the token, so the request behind menu item 1 is expected to
        // be refused. The app must then log out, clear the token and the saved password, and show
        // the main menu.
        global.myToken = global.myToken + "x";
        d.item("recycler_view", 1, false);
        d.settle(2500);
        assertTrue(d.activity() instanceof BWmainMenuActivity);
        assertFalse(global.isLogin);
        assertEquals("", global.myToken);
        assertEquals("", prefs().getString("password", ""));
    }
}
