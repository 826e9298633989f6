package com.miritor.calvavex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miritor.calvavex.BWdailyBarkLikersActivity;
import com.miritor.calvavex.BWdailyBarkNewsActivity;
import com.miritor.calvavex.BWdailyBarkPostDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import host.Device;
import host.SocialHost;
import stubserver.Social;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialPostTest {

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
        System.out.println(d.texts());
        d.tapText("Take a photo");
        d.image(photo());
        System.out.println(d.activity() + " " + d.texts());
        d.tap("btnSave");
        System.out.println(d.activity() + " " + d.texts());
        d.tap("btnPublish");
        d.settle(2000);
        System.out.println(d.activity() + " " + d.texts());
        assertTrue(d.activity() instanceof BWdailyBarkNewsActivity);
        Social.Post p = Social.posts.values().stream().filter(x -> x.dogId.equals(rex.id)).findFirst().get();
        assertEquals("photo_and_text", p.type);
        d.tap("btnLike");
        d.settle(1000);
        System.out.println(d.activity() + " " + d.texts());
        assertTrue(p.likes.contains(rex.id));
        d.tap("btnComment");
        d.settle(2000);
        assertTrue(d.activity() instanceof BWdailyBarkPostDetailsActivity);
        d.type("messageInput", "Good boy");
        d.tap("send");
        d.settle(2000);
        System.out.println(d.activity() + " " + d.texts());
        d.tap("txtLike");
        d.settle(2000);
        System.out.println(d.activity() + " " + d.texts());
        assertTrue(d.activity() instanceof BWdailyBarkLikersActivity);
    }
}
