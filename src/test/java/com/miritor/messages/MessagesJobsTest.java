/*
 * Exercises the messages area with Robolectric: pack requests, barks, conversations, the likes
 * badge and push handling. The screens run against StubServer, while MessagesHost.post plays the
 * other dog by calling its PHP endpoints directly. twoUsers appends a static run counter to every
 * name. Tests usually create data as one dog, call MessagesHost.user again for the dog whose
 * screens should run, boot a Device, and check badges and texts. Server state is then confirmed
 * with further posts. StubServer.paid switches the subscription gate on and off, and befriend
 * saves and restores it around its own requests.
 */
package com.miritor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.miritor.calvavex.BWbarksActivity;
import com.miritor.calvavex.BWmainMenuActivity;
import com.miritor.calvavex.FirebaseMessagingServiceCustom;
import com.miritor.calvavex.PushReceiver;
import com.miritor.calvavex.R;
import com.miritor.utility.global;
import com.parse.Parse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.Map;

import host.Device;
import host.MessagesHost;
import host.SocialHost;
import stubserver.StubServer;

/** The messages area's jobs through the app's screens against the stand-in server, two users per test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MessagesJobsTest {
    /**
     * Index of the main-menu item that opens the user's pack.
     */
    private static final int MY_PACK = 10;
    private static int run;
    /**
     * Set once Parse has been initialized, so initParse initializes it only once per loaded class.
     */
    private static boolean parse;
    private String rex;
    private String bella;
    private String rexDog;
    private String bellaDog;

    @Before
    public void twoUsers() {
        // The counter makes every test's names distinct, for example Rex1 and Bella1, then Rex2
        // and Bella2.
        run++;
        rex = "Rex" + run;
        bella = "Bella" + run;
        // Unpaid by default, so the subscription popup appears unless a test turns payment on.
        StubServer.paid = false;
        bellaDog = MessagesHost.user(bella);
        // Rex is created last. A test that boots without calling MessagesHost.user again runs as
        // Rex, as packRequestPassesThePurchaseGateAndIsAccepted does.
        rexDog = MessagesHost.user(rex);
    }

    @Test
    public void packRequestPassesThePurchaseGateAndIsAccepted() throws Exception {
        Device d = MessagesHost.boot();
        d.item("recycler_view", MY_PACK, false).tap("btSearchFriends").type("editName", bella).tap("btnSearch");
        d.item("gridview", 3, false).tap("btRequestProfile").tap("btnPopupYes");
        // Unpaid, the request is stopped by the subscription popup and nothing is sent.
        assertTrue(d.texts().contains("This feature needs a subscription."));
        d.tap("btnPopupYes");
        StubServer.paid = true;
        d.tap("btRequestProfile").tap("btnPopupYes").back().back().back();

        // Switches the running device to Bella without rebooting it. Her bell then shows Rex's
        // request.
        MessagesHost.user(bella);
        d.tap("btnNotification");
        assertBadge(d, "Pack", "1");
        d.tapText("Pack");
        assertTrue(d.texts().contains(rex));
        // btnBarkBack accepts the request. The row and the Pack badge go away, and Rex appears in
        // her pack.
        d.tap("btnBarkBack");
        assertFalse(d.texts().contains(rex));
        assertBadge(d, "Pack", null);
        d.back().item("recycler_view", MY_PACK, false);
        assertTrue(d.texts().contains(rex));
    }

    @Test
    public void declinedRequestMakesNoFriends() throws Exception {
        StubServer.paid = true;
        MessagesHost.post(rexDog, "bwMyPack_request.php", "other_dogid", bellaDog, "type", "1");
        // A second identical request answers the code "151".
        assertTrue(MessagesHost.post(rexDog, "bwMyPack_request.php", "other_dogid", bellaDog, "type", "1").contains("\"151\""));
        MessagesHost.user(bella);
        Device d = MessagesHost.boot();
        // btnBarkClose declines the request. Afterwards it is gone for Bella, and neither dog
        // lists the other as a friend.
        d.tap("btnNotification").tapText("Pack").tap("btnBarkClose");
        assertFalse(d.texts().contains(rex));
        assertFalse(MessagesHost.post(bellaDog, "bwMyPack_request_received.php").contains(rex));
        assertFalse(MessagesHost.post(rexDog, "bwMyDogFriends.php").contains(bella));
    }

    @Test
    public void barksAreAnsweredOrDismissed() throws Exception {
        String max = "Max" + run;
        String maxDog = MessagesHost.user(max);
        // Rex barks first and Max second. The list below must put Max above Rex.
        MessagesHost.post(rexDog, "bwMyPack_barks_request.php", "other_dogid", bellaDog, "type", "1");
        MessagesHost.post(maxDog, "bwMyPack_barks_request.php", "other_dogid", bellaDog, "type", "1");
        MessagesHost.user(bella);
        Device d = MessagesHost.boot();
        d.tap("btnNotification");
        assertBadge(d, "Barks", "2");
        List<String> texts = d.texts();
        assertTrue(texts.toString(), texts.indexOf(max) >= 0 && texts.indexOf(max) < texts.indexOf(rex));
        // Answers the top row, Max's. Max then finds Bella in his barks.
        d.tap("btnBarkBack");
        assertFalse(d.texts().contains(max));
        assertTrue(MessagesHost.post(maxDog, "bwMyPack_barks.php").contains(bella));
        // Dismisses Rex's row. That sends nothing back, so Rex's barks do not contain Bella.
        d.tap("btnBarkClose");
        assertFalse(d.texts().contains(rex));
        assertBadge(d, "Barks", null);
        assertFalse(MessagesHost.post(rexDog, "bwMyPack_barks.php").contains(bella));
    }

    @Test
    public void conversationGetsLiveMessagesAndDeletes() throws Exception {
        MessagesHost.post(rexDog, "bwMyPack_messages_send.php", "other_dogid", bellaDog, "text", "Walk at five?");
        MessagesHost.user(bella);
        Device d = MessagesHost.boot();
        d.tap("btnNotification");
        assertBadge(d, "Messages", "1");
        d.tapText("Messages");
        assertTrue(d.texts().contains("Walk at five?"));
        MessagesHost.post(rexDog, "bwMyPack_messages_send.php", "other_dogid", bellaDog, "text", "On my way");
        // Rex's new message reaches the open list only over the websocket, so this waits for it.
        d.settle(2000);
        assertTrue("list live over the websocket", d.texts().contains("On my way"));
        d.item("conversationsList", 0, false);
        assertEquals(rex, text(d, "txtTitleActivity"));
        MessagesHost.post(rexDog, "bwMyPack_messages_send.php", "other_dogid", bellaDog, "text", "By the river");
        d.settle(2000);
        assertTrue("live over the websocket", d.texts().contains("By the river"));
        d.type("message_input", "Yes, see you").tap("send");
        assertTrue(d.texts().contains("Yes, see you"));
        assertTrue(MessagesHost.post(rexDog, "bwMyPack_messages.php").contains("Yes, see you"));

        // Long-pressing row 1 starts a selection, and rows 2 and 3 are added to it. These are
        // Rex's three messages; row 0, Bella's reply, stays. button1 is the dialog's positive
        // button.
        d.item("listOfMessages", 1, true).item("listOfMessages", 2, false).item("listOfMessages", 3, false).tap("delete").tap("button1");
        List<String> left = d.texts();
        assertTrue(left.contains("Yes, see you"));
        assertFalse(left.contains("By the river") || left.contains("On my way") || left.contains("Walk at five?"));

        d.back();
        // Reading the conversation clears the Messages badge.
        assertBadge(d, "Messages", null);
        d.item("conversationsList", 0, true).tap("delete").tap("button1");
        assertFalse(d.texts().contains("Yes, see you"));
        // Deleting the conversation removes it only on Bella's side; Rex still has her message.
        assertTrue(MessagesHost.post(rexDog, "bwMyPack_messages.php").contains("Yes, see you"));
    }

    @Test
    public void bellIsRedForABarkAndAMessageAndWhiteOnceRead() throws Exception {
        MessagesHost.post(rexDog, "bwMyPack_barks_request.php", "other_dogid", bellaDog, "type", "1");
        MessagesHost.post(rexDog, "bwMyPack_messages_send.php", "other_dogid", bellaDog, "text", "Walk at five?");
        MessagesHost.user(bella);
        Device d = MessagesHost.boot();
        // One unread bark and one unread message turn the bell red. Closing the bark and reading
        // the conversation turn it white again.
        assertEquals(R.drawable.notification_red_icon, bell(d));
        d.tap("btnNotification").tap("btnBarkClose").tapText("Messages");
        d.item("conversationsList", 0, false).back().back();
        assertEquals(R.drawable.notification_white_icon, bell(d));
    }

    @Test
    public void likesBadgeCountsNewLikesAndCommentsUntilTheTabIsOpened() throws Exception {
        SocialHost.post(stubserver.Store.dogs.get(rexDog), "Sunny walk", "everyone");
        MessagesHost.user(bella);
        Device d = MessagesHost.boot();
        d.tapText("Daily Bark");
        // One like and one comment on Rex's post make the Likes badge count 2 once the device
        // switches to Rex.
        d.tap("btnLike").tap("btnComment").type("messageInput", "Good boy").tap("send").back().back();
        MessagesHost.user(rex);
        d.tap("btnNotification");
        assertBadge(d, "Likes", "2");
        d.tapText("Likes");
        d.back().tap("btnNotification");
        // Opening the Likes tab once clears its badge.
        assertBadge(d, "Likes", null);
    }

    @Test
    public void myPackIsSortedLosesAFriendAndBarksAtSelected() throws Exception {
        String max = "Max" + run;
        String maxDog = MessagesHost.user(max);
        befriend(rexDog, bellaDog);
        befriend(maxDog, bellaDog);
        MessagesHost.user(bella);
        Device d = MessagesHost.boot();
        d.item("recycler_view", MY_PACK, false);
        List<String> texts = d.texts();
        // Max is listed before Rex, which is name order.
        assertTrue(texts.indexOf(max) >= 0 && texts.indexOf(max) < texts.indexOf(rex));
        // Long-pressing the top friend, Max, and confirming removes the friendship on both sides.
        // Max's own friend list then lacks Bella.
        d.item("gridview", 0, true).tap("btnPopupYes");
        assertFalse(d.texts().contains(max));
        // Bark at selected: Rex is now the first grid item, and he receives Bella's bark.
        d.tap("btnBark").item("gridview", 0, false).tap("btnSend");
        assertTrue(MessagesHost.post(rexDog, "bwMyPack_barks.php").contains(bella));
        assertFalse(MessagesHost.post(maxDog, "bwMyDogFriends.php").contains(bella));
    }

    @Test
    public void pushTapsOpenThePhpInboxes() throws Exception {
        StubServer.paid = false;
        befriend(rexDog, bellaDog);
        // This message is sent while unpaid, so it sits in the older PHP inbox that open(d,
        // "message") shows.
        MessagesHost.post(rexDog, "bwMyPack_messages_send.php", "other_dogid", bellaDog, "text", "Old inbox hello");
        String max = "Max" + run;
        String maxDog = MessagesHost.user(max);
        // Payment is turned on only for Max's request and then turned off again, so accepting it
        // below first meets the subscription popup.
        StubServer.paid = true;
        MessagesHost.post(maxDog, "bwMyPack_request.php", "other_dogid", bellaDog, "type", "1");
        StubServer.paid = false;
        MessagesHost.user(bella);
        Device d = MessagesHost.boot();

        open(d, "request");
        assertTrue(d.texts().contains(max));
        d.tap("btnBarkBack");
        assertTrue(d.texts().contains("This feature needs a subscription."));
        d.tap("btnPopupYes");
        StubServer.paid = true;
        d.tap("btnBarkBack");
        assertFalse(d.texts().contains(max));
        assertTrue(MessagesHost.post(maxDog, "bwMyDogFriends.php").contains(bella));
        d.back();

        open(d, "message");
        assertTrue(d.texts().contains("Old inbox hello"));
        // Tapping a message and confirming opens a reply form. The reply then reaches Rex.
        d.item("listOfMessages", 0, false).tap("btnPopupYes").type("editTextMessage", "Old inbox reply").tap("btnSaveMessage");
        assertTrue(MessagesHost.post(rexDog, "bwMyPack_messages.php").contains("Old inbox reply"));
        d.item("listOfMessages", 0, true).tap("btnPopupYes");
        assertFalse(d.texts().contains("Old inbox hello"));
    }

    @Test
    public void oldBarksScreenBarksBack() throws Exception {
        MessagesHost.post(rexDog, "bwMyPack_barks_request.php", "other_dogid", bellaDog, "type", "1");
        MessagesHost.user(bella);
        Device d = MessagesHost.boot();
        // Starts the barks activity directly by intent instead of through the menu.
        d.activity().startActivity(new Intent(d.activity(), BWbarksActivity.class));
        d.settle();
        assertTrue(d.texts().contains(rex));
        d.tap("btnBarkBack");
        assertFalse(d.texts().contains(rex));
        assertTrue(MessagesHost.post(rexDog, "bwMyPack_barks.php").contains(bella));
    }

    @Test
    public void pushMessageNotifiesWithItsChannelAndCounts() {
        // Gives every data source a duration of 800 and no preparation delay. Robolectric's
        // MediaPlayer shadow can then prepare any sound the service plays instead of failing on
        // unknown media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        Context app = RuntimeEnvironment.getApplication();
        // The service reads this flag from the package-named preferences, and here it sees the app
        // as in the background.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("isAppInBackground", true).apply();
        global.myDog.setDogid(bellaDog);
        // Reset so that the assertion below shows the message push is what set it.
        global.thereMessages = false;
        FirebaseMessagingServiceCustom service = Robolectric.buildService(FirebaseMessagingServiceCustom.class).create().get();
        service.onNewToken("token-1");
        service.onMessageReceived(new RemoteMessage(Map.of("body", "Rex wrote to you", "type", "message", "dog_id", bellaDog, "messages", "3")));
        service.onMessageReceived(new RemoteMessage(Map.of("body", "Max barked", "type", "bark", "dog_id", bellaDog, "barks", "1")));

        assertEquals("token-1", app.getSharedPreferences("FCM", Context.MODE_PRIVATE).getString("FCMToken", ""));
        assertTrue(global.thereMessages && global.thereBarks);
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One notification per push, two in all. Tapping the first opens the main menu.
        assertEquals(2, all.size());
        Intent tap = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals(BWmainMenuActivity.class.getName(), tap.getComponent().getClassName());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The first broadcast carries the message count taken from the push data.
        assertEquals("3", broadcasts.get(0).getStringExtra("messages"));
    }

    @Test
    public void parseBarkPushNotifiesAndItsTapOpensTheInbox() throws Exception {
        MessagesHost.post(rexDog, "bwMyPack_messages_send.php", "other_dogid", bellaDog, "text", "Woof from Rex");
        MessagesHost.user(bella);
        Device d = MessagesHost.boot();
        // PushReceiver needs Parse initialized, which the host does here.
        initParse();
        global.thereBarks = false;
        Intent push = new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", "{\"alert\":\"Rex barked\",\"type\":\"bark\"}");
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        assertTrue(global.thereBarks);
        Context app = RuntimeEnvironment.getApplication();
        Notification bark = null;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Picks the notification with the push's text and a tap intent. If several match, the
            // last one wins.
            if ("Rex barked".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT)) && n.contentIntent != null) {
                bark = n;
            }
        }
        // Sending its tap intent opens the inbox, which shows Rex's earlier message.
        bark.contentIntent.send();
        d.settle();
        assertTrue(d.texts().contains("Woof from Rex"));
    }

    private void befriend(String a, String b) throws Exception {
        // The paid flag is saved and restored, so calling befriend does not change a test's
        // subscription state.
        boolean paid = StubServer.paid;
        StubServer.paid = true;
        MessagesHost.post(a, "bwMyPack_request.php", "other_dogid", b, "type", "1");
        // Type "2" sent back from the other dog accepts type "1", as
        // packRequestCodesFollowTheFriendshipState shows.
        MessagesHost.post(b, "bwMyPack_request.php", "other_dogid", a, "type", "2");
        StubServer.paid = paid;
    }

    /** The push service's "open" of a Parse push of this type, as the notification tap delivers it. */
    private static void open(Device d, String type) {
        initParse();
        // Uses the OPEN action, the one a notification tap delivers, with JSON data whose type
        // picks the inbox.
        Intent push = new Intent("com.parse.push.intent.OPEN").putExtra("com.parse.Data", "{\"alert\":\"hi\",\"type\":\"" + type + "\"}");
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        d.settle();
    }

    /** The app never initializes Parse; the host does, as a device with the Parse push service would have it. */
    private static void initParse() {
        if (!parse) {
            parse = true;
            Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication()).applicationId("calvavex").server(global.urlhost + "/parse/").build());
        }
    }

    private static int bell(Device d) {
        // Returns the resource id the bell's drawable was created from, to compare with the red
        // and white icons.
        return shadowOf(((android.widget.ImageView) d.find("btnNotification")).getDrawable()).getCreatedFromResId();
    }

    private static String text(Device d, String id) {
        return ((android.widget.TextView) d.find(id)).getText().toString();
    }

    /** The badge after a tab's label: its count, or none when null. */
    private static void assertBadge(Device d, String tab, String count) {
        List<String> texts = d.texts();
        int i = texts.indexOf(tab);
        // If the tab label is missing, indexOf gives -1 and the first text is read instead. For
        // texts ["Pack", "1"], next is "1".
        String next = i + 1 < texts.size() ? texts.get(i + 1) : "";
        if (count == null) {
            // With no badge expected, the following text must not be all digits.
            assertFalse(tab + " badge", next.matches("\\d+"));
        } else {
            assertEquals(tab + " badge", count, next);
        }
    }
}
