/*
 * Checks where AppLauncher.start lands for each account name. "guest" must give a WelcomeActivity.
 * "demo" must give a MainActivity whose current tab is index 3, with a NewAccountFragment in that
 * slot that is laid out and visible on screen.
 */
package com.talrivex.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;

import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.WelcomeActivity;
import com.talrivex.magnifier.fragment.NewAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launch job: the launcher activity routes a guest to Welcome and a logged-in user to the main
 * shell's account tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void guestLandsOnWelcome() throws Exception {
        assertEquals(WelcomeActivity.class, AppLauncher.start("guest").getClass());
    }

    @Test
    public void loggedInUserLandsOnTheAccountTab() throws Exception {
        Activity screen = AppLauncher.start("demo");

        assertEquals(MainActivity.class, screen.getClass());
        MainActivity main = (MainActivity) screen;
        // Index 3 is the fourth tab, the account tab. The check that follows, on
        // getGlobalVisibleRect, shows the fragment's view is really visible and not only created.
        assertEquals(3, main.getCurrentTabIndex());
        assertTrue(main.getTabFragment(3) instanceof NewAccountFragment);
        assertTrue(main.getTabFragment(3).getView().getGlobalVisibleRect(new Rect()));
    }
}
