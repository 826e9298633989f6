/*
 * Exercises the social feed against the in-process stub server: news and dog feeds, profiles,
 * likes, hashtags, notifications, search, messages, barks and pack requests. Each test seeds Store
 * and Social through SocialHost, logs a dog in, boots the app and drives it. Results are read back
 * from the stub's collections or by posting to its endpoints through MessagesHost.
 * SocialHost.login switches which dog the app acts as mid-test, and StubServer.paid gates pack
 * requests, so it is reset after every test.
 */
package com.miritor.calvavex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.BWdailyBarkAccountActivity;
import com.miritor.calvavex.BWdailyBarkFeedActivity;
import com.miritor.calvavex.BWdailyBarkHashtagActivity;
import com.miritor.calvavex.BWdailyBarkNewsActivity;
import com.miritor.calvavex.BWdailyBarkOtherProfileActivity;
import com.miritor.calvavex.BWdailyBarkUserActivity;
import com.miritor.calvavex.BWgalleryActivity;
import com.miritor.utility.global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import host.Device;
import host.MessagesHost;
import host.SocialHost;
import stubserver.Social;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialFeedTest {

    @Before
    public void reset() {
        // Clears the social store so each test's dogs, posts and events start empty.
        SocialHost.reset();
    }

    @org.junit.After
    public void unpaid() {
        // Switches paid off after each test, so a subscription set in one test doesn't unlock
        // requests in the next.
        StubServer.paid = false;
    }

    @Test
    public void newsFeedThenDogFeedThenProfile() throws Exception {
        Store.Dog bella = SocialHost.dog("Bella");
        SocialHost.post(bella, "Hello from the park", "everyone");
        SocialHost.post(bella, "Only for my pack", "friends");
        Store.Dog rex = SocialHost.loginNew("Rex");
        Device d = Device.boot();
        d.tapText("Daily Bark");
        assertTrue(d.activity() instanceof BWdailyBarkNewsActivity);
        assertTrue(d.texts().contains("Hello from the park"));
        // Rex is not in Bella's pack, so only her public post shows.
        assertFalse(d.texts().contains("Only for my pack"));

        d.tap("user_thumbnail");
        assertTrue(d.activity() instanceof BWdailyBarkAccountActivity);
        assertTrue(d.texts().contains("Bella"));

        d.tap("avatarImageView");
        assertTrue(d.activity() instanceof BWdailyBarkOtherProfileActivity);
        assertTrue(d.texts().contains("Beagle"));
        d.type("editNotesDog", "Friendly with cats");
        d.tap("btnSaveNotes");
        // Notes about another dog are stored under the viewer|subject ids and must not be written
        // onto Rex's own dog.
        assertEquals("Friendly with cats", Social.notes.get(rex.id + "|" + bella.id));
        assertFalse("Friendly with cats".equals(global.myDog.getNotes()));

        d.tap("btRequestProfile");
        d.tap("btnPopupYes");
        // Without a subscription the request stops at the subscription message, and nothing
        // reaches Bella.
        assertTrue(d.texts().contains("This feature needs a subscription."));
        assertFalse(MessagesHost.post(bella.id, "bwMyPack_request_received.php").contains("Rex"));
    }

    @Test
    public void likeThenUnlikeFromFeed() throws Exception {
        Store.Dog bella = SocialHost.dog("Bella");
        Social.Post p = SocialHost.post(bella, "Like me", "everyone");
        Store.Dog rex = SocialHost.loginNew("Rex");
        Device d = Device.boot();
        d.tapText("Daily Bark");
        d.tap("btnLike");
        assertTrue(p.likes.contains(rex.id));
        // A like shows a count of 1; unliking must clear both the stored like and the count.
        assertTrue(d.texts().contains("1"));
        d.tap("btnLike");
        assertTrue(p.likes.isEmpty());
        assertFalse(d.texts().contains("1"));
    }

    @Test
    public void failedLikeAndUnlikeAreReportedAsUndone() throws Exception {
        Store.Dog bella = SocialHost.dog("Bella");
        Social.Post p = SocialHost.post(bella, "Soon gone", "everyone");
        Store.Dog rex = SocialHost.loginNew("Rex");
        // Rex already likes the post, so the first tap below is an unlike.
        p.likes.add(rex.id);
        List<Intent> reports = new ArrayList<>();
        // Collects the TRIGGER_API broadcasts the feed sends after a like or unlike.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent);
            }
        }, new IntentFilter("com.calvavex.miritor.TRIGGER_API"));
        Device d = Device.boot();
        d.tapText("Daily Bark");
        // The post is removed from the server after the feed has loaded, so both requests fail.
        // The reports must carry 1 and liked after the first tap, and 0 and not liked after the
        // second.
        Social.posts.remove(p.id);
        d.tap("btnLike");
        assertEquals(1, reports.get(0).getIntExtra("likesCount", -1));
        assertTrue(reports.get(0).getBooleanExtra("isLiked", false));
        d.tap("btnLike");
        assertEquals(0, reports.get(1).getIntExtra("likesCount", -1));
        assertFalse(reports.get(1).getBooleanExtra("isLiked", true));
    }

    @Test
    public void dogFeedLoadsMoreFromItsFooter() throws Exception {
        Store.Dog rex = SocialHost.loginNew("Rex");
        Social.Post p = SocialHost.post(rex, "Walk #beach", "everyone");
        Store.Dog bella = SocialHost.dog("Bella");
        Store.Dog max = SocialHost.dog("Max");
        // Adds 31 comments to Rex's post, more than the 30 rows the list loads: the first one
        // added is Max's and the other 30 are Bella's.
        for (int i = 0; i < 31; i++) {
            Social.Event e = new Social.Event();
            e.id = Store.nextId();
            e.postId = p.id;
            e.dogId = i == 0 ? max.id : bella.id;
            e.type = "comment";
            e.text = "";
            Social.events.add(e);
        }
        Device d = Device.boot();
        d.tapText("Daily Bark").tap("btHashtag").type("searchField", "#beach").enter("searchField").tap("btNotify");
        RecyclerView list = (RecyclerView) d.find("listOfRequest");
        // Position 30 lies just past the 30 loaded rows and brings the footer into view; Max must
        // show only after Load more posts is tapped.
        list.scrollToPosition(30);
        d.settle();
        assertFalse(d.texts().contains("Max"));
        d.tapText("Load more posts");
        assertTrue(d.texts().contains("Max"));
    }

    @Test
    public void hashtagSearchAndNotifications() throws Exception {
        Store.Dog rex = SocialHost.loginNew("Rex");
        SocialHost.post(rex, "Sunny walk #beach", "everyone");
        SocialHost.post(rex, "Rainy day", "everyone");
        Store.Dog bella = SocialHost.loginNew("Bella");
        Device d = Device.boot();
        d.tapText("Daily Bark");
        // Bella, logged in last, likes Rex's post; switching back to Rex should then make that
        // like show in his notifications.
        d.tap("btnLike");
        SocialHost.login(rex);
        d.tap("btHashtag");
        assertTrue(d.activity() instanceof BWdailyBarkHashtagActivity);
        d.type("searchField", "#beach");
        d.enter("searchField");
        // The hashtag search must return only posts that contain the tag.
        assertTrue(d.texts().contains("Sunny walk #beach"));
        assertFalse(d.texts().contains("Rainy day"));

        d.tap("btNotify");
        assertTrue(d.activity() instanceof BWdailyBarkFeedActivity);
        assertTrue(d.texts().contains("Bella"));
    }

    @Test
    public void shareMessageBarkAndJoinFromDogFeed() throws Exception {
        Store.Dog bella = SocialHost.dog("Bella");
        SocialHost.post(bella, "Share me", "everyone");
        Store.Dog rex = SocialHost.loginNew("Rex");
        Device d = Device.boot();
        d.tapText("Daily Bark");
        d.tap("btnShare");
        // The last outside intent is the chooser; its EXTRA_INTENT holds the send intent, whose
        // text is author, post and the two hashtags.
        Intent chooser = d.outside().get(d.outside().size() - 1);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Bella: Share me #DogsOfCalvavex #TheDailyBark", send.getStringExtra(Intent.EXTRA_TEXT));

        d.tap("user_thumbnail");
        d.tap("btSendMessage");
        d.type("editTextMessage", "Play tomorrow?");
        d.tap("btnSaveMessage");
        String inbox = MessagesHost.post(bella.id, "bwMyPack_messages.php");
        // Bella's inbox must hold the message with Rex as the sender.
        assertTrue(inbox.contains("\"dogid\":\"" + rex.id + "\"") && inbox.contains("Play tomorrow?"));

        d.tap("btSendBarks");
        d.tap("btnPopupYes");
        // Confirming the bark must record Rex among Bella's barks.
        assertTrue(MessagesHost.post(bella.id, "bwMyPack_barks.php").contains("Rex"));

        // With paid on, the same request must now reach Bella.
        StubServer.paid = true;
        d.tap("btRequestProfile");
        d.tap("btnPopupYes");
        assertTrue(MessagesHost.post(bella.id, "bwMyPack_request_received.php").contains("Rex"));
    }

    @Test
    public void leavePackFromDogFeed() throws Exception {
        Store.Dog bella = SocialHost.dog("Bella");
        SocialHost.post(bella, "Pack only", "friends");
        Store.Dog rex = SocialHost.loginNew("Rex");
        Device d = Device.boot();
        // Befriending after boot but before the feed opens makes Bella's pack-only post visible.
        SocialHost.befriend(rex, bella);
        d.tapText("Daily Bark");
        assertTrue(d.texts().contains("Pack only"));
        d.tap("user_thumbnail");
        d.tap("btRequestProfile");
        // For a pack mate the request button offers removal; confirming must drop Bella from Rex's
        // friends.
        assertTrue(d.texts().contains("Remove this dog from your pack?"));
        d.tap("btnPopupYes");
        assertFalse(MessagesHost.post(rex.id, "bwMyDogFriends.php").contains("Bella"));
    }

    @Test
    public void packMateProfileShowsFriendsAndGallery() throws Exception {
        Store.Dog bella = SocialHost.dog("Bella");
        Store.Dog max = SocialHost.dog("Max");
        Store.Image img = new Store.Image();
        // A type 10 image whose full and thumb entries point to the same saved bytes is added to
        // Bella's gallery.
        img.type = "10";
        img.full = img.thumb = Store.saveFile(new byte[]{1, 2, 3}, "jpg");
        bella.images.add(img);
        SocialHost.post(bella, "Pack news", "friends");
        Store.Dog rex = SocialHost.loginNew("Rex");
        Device d = Device.boot();
        SocialHost.befriend(rex, bella);
        SocialHost.befriend(bella, max);
        d.tapText("Daily Bark");
        d.tap("user_thumbnail");
        d.tap("avatarImageView");
        d.tap("btnFriends");
        // Bella's friends list must include Rex, befriended above.
        assertTrue(d.texts().contains("Rex"));
        d.tap("btnGalleryExpanded");
        // Tapping the first gallery cell must open the full gallery screen.
        d.item("galleryGridView", 0, false);
        assertTrue(d.activity() instanceof BWgalleryActivity);
    }

    @Test
    public void searchDogsByName() throws Exception {
        SocialHost.post(SocialHost.dog("Bella"), "Hi", "everyone");
        SocialHost.post(SocialHost.loginNew("Rex"), "Woof", "everyone");
        Device d = Device.boot();
        d.tapText("Daily Bark");
        d.tap("btSearch");
        assertTrue(d.activity() instanceof BWdailyBarkUserActivity);
        assertTrue(d.texts().contains("Bella"));
        d.type("searchField", "rex");
        d.enter("searchField");
        assertTrue(d.texts().contains("Rex"));
        assertFalse(d.texts().contains("Bella"));
        d.tap("userImageView");
        assertTrue(d.activity() instanceof BWdailyBarkAccountActivity);
    }

    @Test
    public void messageGoesToTheDogWhoseAccountIsShownAgain() throws Exception {
        Store.Dog bella = SocialHost.dog("Bella");
        SocialHost.post(bella, "Hello", "everyone");
        Store.Dog max = SocialHost.loginNew("Max");
        Store.Dog rex = SocialHost.dog("Rex");
        Device d = Device.boot();
        d.tapText("Daily Bark");
        // Max, who is logged in, comments on Bella's post before the app is switched to Rex.
        d.tap("btnComment");
        d.type("messageInput", "Nice");
        d.tap("send");
        d.back();
        SocialHost.login(rex);
        d.tap("user_thumbnail");
        d.tap("btnComment");
        // After tapping Max's name in the comments and backing out twice, the app must be on
        // Bella's account again.
        SocialPostTest.inRow(d, "listOfComment", "Max", "commentUserName").performClick();
        d.settle();
        d.back();
        d.back();
        assertTrue(d.activity() instanceof BWdailyBarkAccountActivity);
        d.tap("btSendMessage");
        d.type("editTextMessage", "Hi Bella");
        d.tap("btnSaveMessage");
        assertTrue(MessagesHost.post(bella.id, "bwMyPack_messages.php").contains("Hi Bella"));
        // The message must land in Bella's inbox and not in Max's, even though Max's name was
        // tapped in between.
        assertFalse(MessagesHost.post(max.id, "bwMyPack_messages.php").contains("Hi Bella"));
    }
}
