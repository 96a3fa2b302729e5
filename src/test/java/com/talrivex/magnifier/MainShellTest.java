/*
 * Drives the main shell for the demo user, whom the @Before method starts afresh for each test.
 * One test clicks each tab in turn and checks that only that tab's fragment is visible. Another
 * logs out from the account fragment and checks the next started activity, the finishing shell and
 * the cleared session. A third taps ll_0 on the shell and checks that the web page it opens shows
 * the task-centre title exactly once, inside the window.
 */
package com.talrivex.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.fragment.NewAccountFragment;
import com.talrivex.magnifier.fragment.NewsHomeFragment;
import com.talrivex.magnifier.fragment.PositionHomeFragment;
import com.talrivex.magnifier.fragment.QuotationHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import unnamed.UserSession;

/**
 * The main shell: its tab bar shows each tab's page, and logging out closes it for the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    private MainActivity main;

    @Before
    public void logInAndLaunch() throws Exception {
        main = (MainActivity) AppLauncher.start("demo");
    }

    @Test
    public void tabBarShowsEachTabsPage() throws Exception {
        // tabs and pages are parallel arrays. Position i is both the tab index the shell reports
        // and the fragment class expected there: hall, position, news, account.
        int[] tabs = {R.id.tab_hall, R.id.tab_position, R.id.tab_news, R.id.tab_account};
        Class<?>[] pages = {QuotationHomeFragment.class, PositionHomeFragment.class, NewsHomeFragment.class,
                NewAccountFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Idling lets the fragment work posted by the click run before the tab's state and
            // visibility are checked.
            AppLauncher.idle();

            assertEquals(i, main.getCurrentTabIndex());
            Fragment page = main.getTabFragment(i);
            assertEquals(pages[i], page.getClass());
            assertTrue(page.getView().getGlobalVisibleRect(new Rect()));
            // Every other tab's fragment must still exist but report no visible rect. A switch
            // that shows the new page without hiding the earlier ones fails here.
            for (int other = 0; other < tabs.length; other++) {
                if (other != i) {
                    assertFalse(main.getTabFragment(other).getView().getGlobalVisibleRect(new Rect()));
                }
            }
        }
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        ((NewAccountFragment) main.getTabFragment(3)).logout(main, false);
        AppLauncher.idle();

        // getNextStartedActivity hands back the earliest start Robolectric recorded and not yet
        // taken, so the login intent must be the first start since the shell came up.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void taskCenterOpensUnderItsTitle() throws Exception {
        AppLauncher.tap(main.findViewById(R.id.ll_0));
        AppLauncher.idle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        ArrayList<View> titles = new ArrayList<>();
        // The search is limited to the title bar, so one match means the title text appears once
        // there, not merely somewhere on the page.
        web.findViewById(R.id.title_bar).findViewsWithText(titles, web.getString(R.string.task_center_title),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        assertTrue(AppLauncher.inWindow(titles.get(0)));
    }
}
