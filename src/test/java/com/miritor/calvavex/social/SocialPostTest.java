/*
 * Robolectric UI tests of the Daily Bark feed. They drive screens through the Device helper by
 * view id name and check both what is shown and what the stub server's Social maps hold. Each test
 * starts from SocialHost.reset(), sets up dogs and posts through SocialHost, boots the app, and
 * walks from the feed into post details and the likers list. The inRow helper finds a view inside
 * one author's comment row, so later steps can act on that row alone.
 */
package com.miritor.calvavex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miritor.calvavex.BWdailyBarkLikersActivity;
import com.miritor.calvavex.BWdailyBarkNewsActivity;
import com.miritor.calvavex.BWdailyBarkPostDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.util.List;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import host.Device;
import host.SocialHost;
import stubserver.Social;
import stubserver.Store;

/**
 * The qualifiers fix a 360 by 640 dp screen at mdpi, and native graphics mode makes Robolectric
 * draw with real graphics, which the photo and sticker steps rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialPostTest {

    @Before
    public void reset() {
        // Runs before every test because the assertions search the whole static posts and comments
        // maps and would otherwise find entries left by earlier tests.
        SocialHost.reset();
    }

    /**
     * Writes a 320 by 240 solid orange JPEG to a new temp file, so the camera step has a real,
     * decodable image to return.
     */
    static File photo() throws Exception {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        File f = File.createTempFile("dog", ".jpg");
        ImageIO.write(img, "jpg", f);
        return f;
    }

    @Test
    public void photoPostLikedCommentedAndLikers() throws Exception {
        Store.Dog rex = SocialHost.loginNew("Rex");
        Device d = Device.boot();
        d.tapText("Daily Bark");
        d.tap("btnBottomCreatePost");
        d.type("commentField", "Walk in the park #sunny");
        d.tap("btnAddPhoto");
        d.tapText("Take a photo");
        d.image(photo());
        // Choosing sticker 0 must add a second child to photoContainer beside the photo. The last
        // assertion of the test expects that sticker's name, Heart, in the stickers JSON kept in
        // the Calvavex preferences.
        d.item("rv_stickers_recycler", 0, false);
        assertEquals(2, ((ViewGroup) d.find("photoContainer")).getChildCount());
        d.tap("btnSave");
        d.tap("btnPublish");
        d.settle(2000);
        assertTrue(d.activity() instanceof BWdailyBarkNewsActivity);
        // The post is found by author rather than by id because the test never learns the id. Text
        // plus a photo must be saved with type photo_and_text.
        Social.Post p = Social.posts.values().stream().filter(x -> x.dogId.equals(rex.id)).findFirst().get();
        assertEquals("photo_and_text", p.type);
        d.tap("btnLike");
        d.settle(1000);
        assertTrue(p.likes.contains(rex.id));
        d.tap("btnComment");
        d.settle(2000);
        assertTrue(d.activity() instanceof BWdailyBarkPostDetailsActivity);
        d.type("messageInput", "Good boy");
        d.tap("send");
        d.settle(2000);
        // In details, txtLike opens the likers screen, which must list Rex because of the like
        // made earlier from the feed.
        d.tap("txtLike");
        d.settle(2000);
        assertTrue(d.activity() instanceof BWdailyBarkLikersActivity);
        assertTrue(d.texts().contains("Rex"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Calvavex", Context.MODE_PRIVATE);
        assertTrue(prefs.getString("stickers", "").contains("\"name\":\"Heart\""));
    }

    /** The view of this id in the row of a list that shows the given text. */
    static View inRow(Device d, String list, String text, String id) {
        // Rows are matched by the text of their commentUserName view, so only rows currently laid
        // out are searched. Both ids are resolved by name at runtime from the list's package. The
        // first matching row wins, and an AssertionError is thrown when none matches.
        ViewGroup rv = (ViewGroup) d.find(list);
        int viewId = rv.getResources().getIdentifier(id, "id", rv.getContext().getPackageName());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView name = row.findViewById(rv.getResources().getIdentifier("commentUserName", "id", rv.getContext().getPackageName()));
            // contentEquals compares directly with the CharSequence from getText, and rows without
            // a name view are skipped.
            if (name != null && text.contentEquals(name.getText())) {
                return row.findViewById(viewId);
            }
        }
        throw new AssertionError("no row of " + text);
    }

    @Test
    public void replyLikeAndDeleteInPostDetails() throws Exception {
        Store.Dog bella = SocialHost.dog("Bella");
        Store.Dog rex = SocialHost.loginNew("Rex");
        Social.Post p = SocialHost.post(rex, "My post", "everyone");
        Device d = Device.boot();
        d.tapText("Daily Bark");
        d.tap("btnComment");
        d.type("messageInput", "Mine");
        d.tap("send");
        d.back();
        SocialHost.login(bella);
        d.tap("btnComment");
        d.type("messageInput", "Nice");
        d.tap("send");
        d.back();
        SocialHost.login(rex);
        d.tap("btnComment");
        // The reply starts from the reply button in Bella's row. The saved reply must read @ plus
        // her id plus " thanks", and its mentions must list her id alone.
        inRow(d, "listOfComment", "Bella", "reply").performClick();
        d.type("messageInput", "Bellathanks");
        d.tap("send");
        Social.Comment reply = Social.comments.values().stream().filter(c -> c.replyTo != null).findFirst().get();
        assertEquals("@" + bella.id + " thanks", reply.text);
        assertEquals(List.of(bella.id), reply.mentions);
        d.back();
        d.tap("btnComment");
        // On failure, the message lists every visible text, which shows how the reply row was
        // actually rendered.
        assertTrue(d.texts().toString(), d.texts().stream().anyMatch(t -> t.startsWith("Bella") && t.endsWith("thanks")));

        // The like button toggles. One tap adds Rex's id and shows the "1 bauwowers like this"
        // line; a second tap leaves likes empty.
        d.tap("likeButton");
        assertTrue(p.likes.contains(rex.id));
        assertTrue(d.texts().contains("1 bauwowers like this"));
        d.tap("likeButton");
        assertTrue(p.likes.isEmpty());

        // A long click on Rex's own comment, then a confirm, removes it from the server map and
        // from the list. btRecycle then deletes the whole post and returns to the feed without it.
        inRow(d, "listOfComment", "Rex", "commentTxtComment").performLongClick();
        d.settle();
        d.tap("btnPopupYes");
        assertFalse(Social.comments.values().stream().anyMatch(c -> c.text.equals("Mine")));
        assertFalse(d.texts().contains("Mine"));
        d.tap("btRecycle");
        d.tap("btnPopupYes");
        assertFalse(Social.posts.containsKey(p.id));
        assertTrue(d.activity() instanceof BWdailyBarkNewsActivity);
        assertFalse(d.texts().contains("My post"));
    }

    @Test
    public void commentOfJustAtSignIsPosted() throws Exception {
        Store.Dog rex = SocialHost.loginNew("Rex");
        Social.Post p = SocialHost.post(rex, "My post", "everyone");
        Device d = Device.boot();
        d.tapText("Daily Bark");
        d.tap("btnComment");
        // A comment made only of the at sign has no dog id after it, yet it must still be saved
        // for the post and keep the user on the details screen.
        d.type("messageInput", "@");
        d.tap("send");
        d.settle(2000);
        assertTrue(d.activity() instanceof BWdailyBarkPostDetailsActivity);
        assertTrue(Social.comments.values().stream().anyMatch(c -> c.postId.equals(p.id) && c.text.equals("@")));
    }
}
