/*
 * Checks the rules beneath the messages screens, mostly by posting to StubServer endpoints and
 * reading JSON rather than through screens. The rules cover answer codes, counters, paging,
 * websocket frames and session expiry. threeDogs creates Max, Rex and Bella in that order, with
 * the run suffix and payment off. code reads an answer's "success" field, and waitFor polls until
 * a condition holds or time runs out. The socket and token tests register listeners on the
 * MessagesWebSocket and NetworkService singletons and unregister them in finally. This keeps the
 * listeners from reaching later tests.
 */
package com.miritor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miritor.network.core.NetworkService;
import com.miritor.network.socket.MessagesWebSocket;
import com.miritor.utility.global;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import host.Device;
import host.MessagesHost;
import stubserver.StubServer;

/** The rules the messages jobs rest on: answer codes, counters, the websocket's frames, session expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MessagesRulesTest {
    private static int run;
    private String rexDog;
    private String bellaDog;
    private String maxDog;

    @Before
    public void threeDogs() throws Exception {
        run++;
        // Called before any dog is created.
        MessagesHost.host();
        StubServer.paid = false;
        maxDog = MessagesHost.user("Max" + run);
        rexDog = MessagesHost.user("Rex" + run);
        bellaDog = MessagesHost.user("Bella" + run);
    }

    @Test
    public void packRequestCodesFollowTheFriendshipState() throws Exception {
        // The answers follow the friendship state step by step. A request to oneself gives "400",
        // and an unpaid request gives "500". Accepting with nothing pending gives "400", while a
        // paid request gives "101". A request back while one is pending gives "151", and accepting
        // unpaid gives "500".
        assertEquals("400", code(MessagesHost.post(rexDog, "bwMyPack_request.php", "other_dogid", rexDog, "type", "1")));
        assertEquals("500", code(MessagesHost.post(rexDog, "bwMyPack_request.php", "other_dogid", bellaDog, "type", "1")));
        StubServer.paid = true;
        assertEquals("400", code(MessagesHost.post(bellaDog, "bwMyPack_request.php", "other_dogid", rexDog, "type", "2")));
        assertEquals("101", code(MessagesHost.post(rexDog, "bwMyPack_request.php", "other_dogid", bellaDog, "type", "1")));
        assertEquals("151", code(MessagesHost.post(bellaDog, "bwMyPack_request.php", "other_dogid", rexDog, "type", "1")));
        StubServer.paid = false;
        assertEquals("500", code(MessagesHost.post(bellaDog, "bwMyPack_request.php", "other_dogid", rexDog, "type", "2")));
        StubServer.paid = true;
        // Paid, the accept answers "101". Rex's next type "1" then gives "151", and the two are
        // friends.
        assertEquals("101", code(MessagesHost.post(bellaDog, "bwMyPack_request.php", "other_dogid", rexDog, "type", "2")));
        assertEquals("151", code(MessagesHost.post(rexDog, "bwMyPack_request.php", "other_dogid", bellaDog, "type", "1")));
        assertTrue(MessagesHost.post(rexDog, "bwMyDogFriends.php").contains("Bella" + run));
        // Type "4" answers "101" once and ends the friendship. Repeating it answers "400".
        assertEquals("101", code(MessagesHost.post(bellaDog, "bwMyPack_request.php", "other_dogid", rexDog, "type", "4")));
        assertEquals("400", code(MessagesHost.post(bellaDog, "bwMyPack_request.php", "other_dogid", rexDog, "type", "4")));
        assertFalse(MessagesHost.post(rexDog, "bwMyDogFriends.php").contains("Bella" + run));
    }

    @Test
    public void packListsArePagedInNameOrder() throws Exception {
        StubServer.paid = true;
        // Creates 23 pups from w down to a, so creation order is the reverse of name order.
        for (char c = 'w'; c >= 'a'; c--) {
            String pup = MessagesHost.user("Pup" + run + c);
            MessagesHost.post(pup, "bwMyPack_request.php", "other_dogid", bellaDog, "type", "1");
            MessagesHost.post(bellaDog, "bwMyPack_request.php", "other_dogid", pup, "type", "2");
        }
        JSONObject first = new JSONObject(MessagesHost.post(bellaDog, "bwMyDogFriendsWithTab.php", "order", "name", "pag", "1"));
        // Page 1 holds 21 friends starting with "a", page 2 holds the remaining 2, and page 3 is
        // empty. 21 + 2 = 23, the unpaged total.
        assertEquals(21, first.getJSONArray("friends").length());
        assertEquals("Pup" + run + "a", first.getJSONArray("friends").getJSONObject(0).getString("name"));
        assertEquals(2, new JSONObject(MessagesHost.post(bellaDog, "bwMyDogFriendsWithTab.php", "order", "name", "pag", "2")).getJSONArray("friends").length());
        assertEquals(0, new JSONObject(MessagesHost.post(bellaDog, "bwMyDogFriendsWithTab.php", "order", "name", "pag", "3")).getJSONArray("friends").length());
        assertEquals(23, new JSONObject(MessagesHost.post(bellaDog, "bwMyDogFriends.php")).getJSONArray("friends").length());
    }

    @Test
    public void countersFollowUnreadMessagesBarksAndRequests() throws Exception {
        StubServer.paid = true;
        MessagesHost.post(rexDog, "bwMyPack_messages_send.php", "other_dogid", bellaDog, "text", "one");
        MessagesHost.post(rexDog, "bwMyPack_messages_send.php", "other_dogid", bellaDog, "text", "two");
        MessagesHost.post(maxDog, "bwMyPack_barks_request.php", "other_dogid", bellaDog, "type", "1");
        // A second bark from Max answers "151" and is not counted again, so barks stays 1.
        assertEquals("151", code(MessagesHost.post(maxDog, "bwMyPack_barks_request.php", "other_dogid", bellaDog, "type", "1")));
        MessagesHost.post(maxDog, "bwMyPack_request.php", "other_dogid", bellaDog, "type", "1");
        JSONObject counts = new JSONObject(MessagesHost.post(bellaDog, "bwMyUpdate.php")).getJSONObject("notification_counts");
        assertEquals(2, counts.getInt("messages"));
        assertEquals(1, counts.getInt("barks"));
        assertEquals(1, counts.getInt("friend_requests"));
        // Sending does not raise the sender's own message counter.
        assertEquals(0, new JSONObject(MessagesHost.post(rexDog, "bwMyUpdate.php")).getJSONObject("notification_counts").getInt("messages"));

        // Type "3" on a bark and on a request clears both counters. The bark still reaches Max as
        // one from Bella.
        MessagesHost.post(bellaDog, "bwMyPack_barks_request.php", "other_dogid", maxDog, "type", "3");
        MessagesHost.post(bellaDog, "bwMyPack_request.php", "other_dogid", maxDog, "type", "3");
        counts = new JSONObject(MessagesHost.post(bellaDog, "bwMyUpdate.php")).getJSONObject("notification_counts");
        assertEquals(0, counts.getInt("barks") + counts.getInt("friend_requests"));
        assertTrue(MessagesHost.post(maxDog, "bwMyPack_barks.php").contains("Bella" + run));
    }

    @Test
    public void barkBackAlreadySentIsToldAndTheRowGoes() throws Exception {
        MessagesHost.post(bellaDog, "bwMyPack_barks_request.php", "other_dogid", rexDog, "type", "1");
        // Bella has already barked at Rex, so barking back at his bark is refused with a toast,
        // and the row still leaves the list.
        MessagesHost.post(rexDog, "bwMyPack_barks_request.php", "other_dogid", bellaDog, "type", "1");
        MessagesHost.user("Bella" + run);
        Device d = MessagesHost.boot();
        d.tap("btnNotification");
        assertTrue(d.texts().contains("Rex" + run));
        d.tap("btnBarkBack");
        assertEquals("Bark already sent.", ShadowToast.getTextOfLatestToast());
        assertFalse(d.texts().contains("Rex" + run));
    }

    @Test
    public void socketTellsOnlyTheSubscribedDogsListeners() throws Exception {
        AtomicInteger conversations = new AtomicInteger();
        AtomicInteger messages = new AtomicInteger();
        MessagesWebSocket socket = MessagesWebSocket.getInstance();
        MessagesWebSocket.ConversationsListener listListener = conversations::incrementAndGet;
        MessagesWebSocket.ConversationListener messageListener = messages::incrementAndGet;
        socket.registerConversationsListener(listListener);
        socket.registerConversationListener(messageListener);
        try {
            MessagesHost.post(rexDog, "bwMyPack_messages_send.php", "other_dogid", bellaDog, "text", "first");
            // waitFor with a condition that is never true is a plain wait. It gives the
            // subscription time to connect before the second channel is subscribed.
            socket.subscribeOnConversationsChannel(bellaDog);
            waitFor(() -> false, 1500);
            socket.subscribeOnConversationsChannel(rexDog);
            waitFor(() -> false, 500);
            // "first" was sent before any subscription, and the frames that arrive on connecting
            // must not reach either listener.
            assertEquals("welcome, ping and confirm frames tell nobody", 0, conversations.get());

            MessagesHost.post(maxDog, "bwMyPack_messages_send.php", "other_dogid", rexDog, "text", "not for Bella");
            MessagesHost.post(rexDog, "bwMyPack_messages_send.php", "other_dogid", bellaDog, "text", "for Bella");
            // Waits up to 3 s for the first call, then 500 ms more, so a second call would also be
            // counted. Of the two sends, exactly one must reach the conversations listener and
            // none the single-conversation listener.
            waitFor(() -> conversations.get() > 0, 3000);
            waitFor(() -> false, 500);
            assertEquals(1, conversations.get());
            assertEquals(0, messages.get());
        } finally {
            socket.unregisterConversationsListener(listListener);
            socket.unregisterConversationListener(messageListener);
            // Destroying the singleton socket leaves no connection open for later tests.
            socket.destroy();
        }
    }

    @Test
    public void wrongTokenExpiresTheSession() throws Exception {
        AtomicInteger expired = new AtomicInteger();
        NetworkService.ResponseListener listener = expired::incrementAndGet;
        NetworkService.getInstance().registerResponseListener(listener);
        global.myToken = "stale";
        try {
            // A stale token gets 401 on a Retrofit call, and the registered response listener
            // fires exactly once.
            int code = NetworkService.getInstance().getApiCaller().getConversationsByDogId(Long.parseLong(bellaDog), 1, 30).execute().code();
            assertEquals(401, code);
            assertEquals(1, expired.get());
        } finally {
            NetworkService.getInstance().unregisterResponseListener(listener);
        }
    }

    private static String code(String answer) throws Exception {
        return new JSONObject(answer).getString("success");
    }

    private static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        // Polls every 50 ms until the condition holds or the deadline passes. It returns silently
        // on timeout, so the caller's assertions report the failure.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }
}
