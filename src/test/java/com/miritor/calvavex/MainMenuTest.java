package com.miritor.calvavex;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void startsMainMenu() {
        BWmainMenuActivity a = Robolectric.buildActivity(BWmainMenuActivity.class, new Intent()).setup().get();
        assertNotNull(a.findViewById(android.R.id.content));
    }
}
