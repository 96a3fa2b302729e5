package com.talrivex.magnifier;

import static com.talrivex.magnifier.AppLauncher.idle;
import static com.talrivex.magnifier.AppLauncher.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.github.mikephil.charting.data.LineData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.activity.trade.ScoreDetailActivity;
import com.talrivex.magnifier.chart.KLineView;
import com.talrivex.magnifier.chart.TrendView;
import com.talrivex.magnifier.fragment.NewHallFragment;
import com.talrivex.magnifier.fragment.QuotationHomeFragment;
import com.talrivex.magnifier.fragment.SimulationPracticeFragment;
import com.talrivex.magnifier.fragment.quotation.QuotationMainFragment;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.widget.chart.ChartSelectWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import standin.quote.QuoteStandIn;
import unnamed.DateFormatter;
import unnamed.PriceFormatter;
import unnamed.QuotaManager;
import unnamed.UserSession;

/**
 * Tab 0's jobs: the lobby with prices, the watchlist, a product's quote page with live ticks and
 * charts, and simulation trading with the score account.
 */
@RunWith(RobolectricTestRunner.class)
public class HallJobsTest {

    @org.junit.After
    public void shutDownQuotes() {
        QuotaManager.getInstance().shutdown();
    }

    @Test
    public void lobbyListsProductsWithPricesNoticesAndBanners() throws Exception {
        // The "demo" user starts the app directly as demo and skips login.
        NewHallFragment hall = openHall("demo");

        RecyclerView grid = hall.getView().findViewById(R.id.rv_futures);
        ViewGroup notices = hall.getView().findViewById(R.id.platform_notice_parent);
        ConvenientBanner<?> ads = hall.getView().findViewById(R.id.pager_ads);
        // Position 1 is treated as the first product row here and in openFirstProduct, so a holder
        // at that position means product rows have been bound.
        until(() -> grid.findViewHolderForAdapterPosition(1) != null && notices.getChildCount() > 0
                && ads.getViewPager().getAdapter() != null && ads.getViewPager().getAdapter().getCount() > 0);
        TextView name = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.product_name);
        TextView price = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.last_price);
        assertFalse(name.getText().toString().isEmpty());
        // The price text must parse as a number above zero; text that is not numeric throws
        // NumberFormatException and fails the test.
        assertTrue(Double.parseDouble(price.getText().toString()) > 0);
        assertTrue(notices.getChildCount() > 0);
        assertTrue(ads.getViewPager().getAdapter().getCount() > 0);
    }

    @Test
    public void watchlistFollowsAndUnfollowsPerUser() throws Exception {
        // The phone number is "138" plus the current milliseconds modulo 100,000,000, zero-padded
        // to 8 digits, giving a fresh user on each run; for example, millis 1234567890123 gives
        // "13867890123".
        String tele = String.format("138%08d", System.currentTimeMillis() % 100000000);
        register(tele, "pass1234");
        NewHallFragment hall = openHall(tele);
        hall.getView().findViewById(R.id.more).performClick();
        // The "more" click started the market list activity, which next() builds and lets settle.
        Activity market = next();
        RecyclerView list = market.findViewById(R.id.recyclerView);
        until(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;

        String name = ((TextView) row.findViewById(R.id.product_name)).getText().toString();
        // The token comes from the session set by the login in openHall, so the list belongs to
        // this user.
        String watchlist = "/lt-interface/api/user/getAttentionProductList?token=" + UserSession.getInstance().getToken();
        // The starting state is read from the raw response text rather than assumed, so the test
        // works whether or not the product already starts out followed.
        boolean followed = get(watchlist).contains(name);

        row.findViewById(R.id.attention_status).performClick();
        // The first tap flips the follow state; the wait polls the server until the product's
        // presence in the list changes.
        until(() -> get(watchlist).contains(name) != followed);
        assertEquals(!followed, get(watchlist).contains(name));

        row.findViewById(R.id.attention_status).performClick();
        // A second tap must put the server back to the starting state, proving unfollow as well as
        // follow.
        until(() -> get(watchlist).contains(name) == followed);
        assertEquals(followed, get(watchlist).contains(name));
    }

    @Test
    public void quotePageShowsLiveTicksAndSwitchesCharts() throws Exception {
        TestBackend.get();
        QuoteStandIn quotes = new QuoteStandIn(1, 100);
        quotes.start(0, 0);
        // setProperty returns the previous value, which is kept in shared so that the finally
        // block can restore it.
        String shared = System.setProperty("standin.quotePorts", quotes.port(0) + "," + quotes.port(1));
        try {
            NewHallFragment hall = openHall("demo");
            for (int i = 0; i < 50 && quotes.received().stream().noneMatch(c -> c.endsWith(":1002")); i++) {
                AppLauncher.idle();
            }
            QuotationMainFragment page = openFirstProduct(hall);
            TextView last = page.getView().findViewById(R.id.tv_gold_price);
            // The loop waits up to 30 rounds for the first price to appear, then the next loop
            // waits for that text to change, which shows that ticks keep arriving.
            for (int i = 0; i < 30 && last.getText().length() == 0; i++) {
                AppLauncher.idle();
            }
            String first = last.getText().toString();
            for (int i = 0; i < 30 && last.getText().toString().equals(first); i++) {
                AppLauncher.idle();
            }
            assertNotEquals(first, last.getText().toString());
            assertTrue(AppLauncher.inWindow(last));

            ChartSelectWidget charts = page.getView().findViewById(R.id.widget_charts);
            // The trend chart is the first child of the chart container until another chart type
            // is picked.
            TrendView trend = (TrendView) charts.getContainer().getChildAt(0);
            until(() -> trend.getData() != null && trend.getData().getYValCount() > 0);
            assertTrue(trend.getData().getYValCount() > 0);
            ((ViewGroup) charts.getChartSwitchView()).getChildAt(1).performClick();
            // Tapping the second switch child opens a period popup, and the latest popup window's
            // content is the list of periods, from which item 1 is picked.
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView periods = (ListView) menu.getContentView();
            periods.performItemClick(null, 1, 1);
            // The container's first child is replaced by a KLineView, so the wait checks the type
            // before reading its data.
            until(() -> charts.getContainer().getChildAt(0) instanceof KLineView
                    && ((KLineView) charts.getContainer().getChildAt(0)).getData() != null
                    && ((KLineView) charts.getContainer().getChildAt(0)).getYValCount() > 0);
            KLineView kLine = (KLineView) charts.getContainer().getChildAt(0);
            assertTrue(kLine.getYValCount() > 0);
            assertEquals(5, kLine.getKLineModel(0).type);

            // the page stops its pushes when the user leaves the hall's tab
            int before = quotes.received().size();
            // Only commands after index before are examined, so a ":1006" command sent before the
            // tab switch cannot satisfy the check.
            page.getActivity().findViewById(R.id.tab_position).performClick();
            until(() -> quotes.received().stream().skip(before).anyMatch(c -> c.endsWith(":1006")));
            assertTrue(quotes.received().subList(before, quotes.received().size()).stream().anyMatch(c -> c.endsWith(":1006")));
        } finally {
            QuotaManager.getInstance().shutdown();
            quotes.stop();
            System.setProperty("standin.quotePorts", shared);
        }
    }

    @Test
    public void simulationShowsScoreLobbyAndStatement() throws Exception {
        // The "137" prefix keeps these numbers apart from the "138" numbers made by the watchlist
        // test.
        String tele = String.format("137%08d", System.currentTimeMillis() % 100000000);
        register(tele, "pass1234");
        NewHallFragment hall = openHall(tele);
        hall.getView().findViewById(R.id.simulated_practice).performClick();
        Activity practice = next();
        ListView lobby = practice.findViewById(android.R.id.list);
        // The expected header text is built from the backend's stored score for this user,
        // formatted the same way the screen is expected to format it.
        String score = PriceFormatter.formatGroupedTruncated(TestBackend.get().state().byTele(tele).scoreAmt);
        until(() -> lobby.getCount() > 1
                && score.equals(((TextView) practice.findViewById(R.id.tv_available_score)).getText().toString()));
        assertTrue(lobby.getCount() > 1);
        assertEquals(score, ((TextView) practice.findViewById(R.id.tv_available_score)).getText().toString());
        // under the score header, the first section's title: its first product's category
        shadowOf(lobby).populateItems();
        // Adapter position 2 holds the first product, under the score header and the section
        // title.
        String category = ((ProductListItem) lobby.getItemAtPosition(2)).getProduct().getCategoryName();
        assertFalse(category.isEmpty());
        assertEquals(category, ((TextView) lobby.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        // a score order moves score into the statement
        get("/lt-interface/api/order/buy?fundType=1&productCode=CL1709&tradeType=1&count=1&stopLoss=100&stopProfit=100"
                + "&externalId=" + tele + "&token=" + UserSession.getInstance().getToken());
        ((ListView) hall.getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Tapping the first row of the hall's list started the score statement screen.
        Activity statement = next();
        assertEquals(ScoreDetailActivity.class, statement.getClass());
        // The pull-to-refresh wrapper holds the real ListView whose rows are counted.
        ListView statementList = ((PullToRefreshListView) statement.findViewById(R.id.listview_score)).getRefreshableView();
        until(() -> statementList.getCount() > 0);
        assertTrue(statementList.getCount() > 0);
    }

    @Test
    public void simulationLobbyComesBackOnceWhenTheScreenIsRebuilt() throws Exception {
        NewHallFragment hall = openHall("demo");
        hall.getView().findViewById(R.id.simulated_practice).performClick();
        // The intent is taken directly instead of through next(), so the test keeps the controller
        // needed for recreate.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<NewSimulationPracticeActivity> screen =
                Robolectric.buildActivity(NewSimulationPracticeActivity.class, intent).setup();
        idle(10);

        // the user turns the phone: the screen is rebuilt from its saved state
        screen.recreate();
        // After recreation, fragments restored from saved state sit alongside any that the
        // activity adds again, so the counts below must each be exactly one.
        idle(10);
        NewSimulationPracticeActivity practice = screen.get();
        int homes = 0;
        for (Fragment fragment : practice.getSupportFragmentManager().getFragments()) {
            homes += fragment instanceof QuotationHomeFragment ? 1 : 0;
        }
        assertEquals(1, homes);
        QuotationHomeFragment home = practice.getQuotationFragment();
        int lobbies = 0;
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            lobbies += fragment instanceof SimulationPracticeFragment ? 1 : 0;
        }
        assertEquals(1, lobbies);
        // The fragment the activity hands out must be the attached one, not a detached copy.
        assertTrue(home.getSimulationFragment().isAdded());
        ListView lobby = home.getSimulationFragment().getView().findViewById(android.R.id.list);
        until(() -> lobby.getCount() > 1);
        assertTrue(AppLauncher.inWindow(lobby));
    }

    @Test
    public void trendChartGainsAPointForEachNewMinute() throws Exception {
        TestBackend.get();
        QuoteStandIn quotes = new QuoteStandIn(1, 3600000);
        quotes.start(0, 0);
        String shared = System.setProperty("standin.quotePorts", quotes.port(0) + "," + quotes.port(1));
        try {
            NewHallFragment hall = openHall("demo");
            ChartSelectWidget charts = openFirstProduct(hall).getView().findViewById(R.id.widget_charts);
            TrendView trend = (TrendView) charts.getContainer().getChildAt(0);
            until(() -> trend.getData() != null && trend.getData().getYValCount() > 0);
            LineData data = trend.getLineData();
            int points = data.getDataSetByIndex(0).getEntryCount();
            // X labels are "HH:mm" text, so characters 0–1 give the hour and 3–4 give the minute.
            // For example, "09:58" sets 09:58 today, and adding one minute gives "09:59".
            String lastMinute = data.getXVals().get(points - 1);

            // live prices of the next two minutes, as the quote feed hands them to the chart
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(lastMinute.substring(0, 2)));
            at.set(Calendar.MINUTE, Integer.parseInt(lastMinute.substring(3, 5)));
            at.add(Calendar.MINUTE, 1);
            String nextMinute = DateFormatter.formatDate(at.getTimeInMillis(), "HH:mm");
            // The midpoint of the chart's Y range keeps the new prices inside the plotted range.
            float price = (data.getYMin() + data.getYMax()) / 2;
            trend.setFloatingPrice(price, at.getTimeInMillis());
            at.add(Calendar.MINUTE, 1);
            // The second price lands one minute later. Starting from "09:58", the labels appended
            // at points and points+1 are "09:59" and "10:00".
            trend.setFloatingPrice(price, at.getTimeInMillis());

            assertEquals(points + 2, data.getDataSetByIndex(0).getEntryCount());
            // The earlier last label must be unchanged, so new minutes are appended rather than
            // overwriting the last point.
            assertEquals(lastMinute, data.getXVals().get(points - 1));
            assertEquals(nextMinute, data.getXVals().get(points));
            assertEquals(DateFormatter.formatDate(at.getTimeInMillis(), "HH:mm"), data.getXVals().get(points + 1));
        } finally {
            QuotaManager.getInstance().shutdown();
            quotes.stop();
            System.setProperty("standin.quotePorts", shared);
        }
    }

    /** Taps the lobby's first product and returns its quote page once shown. */
    private static QuotationMainFragment openFirstProduct(NewHallFragment hall) throws Exception {
        RecyclerView grid = hall.getView().findViewById(R.id.rv_futures);
        // The method waits for the first product row before tapping it.
        until(() -> grid.findViewHolderForAdapterPosition(1) != null);
        AccountJobsTest.pause();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The hall lives inside a QuotationHomeFragment, which opens the quote page as its own
        // child, so the test waits there until that page has a view.
        QuotationHomeFragment home = (QuotationHomeFragment) hall.getParentFragment();
        until(() -> home.getQuotationMainFragment() != null && home.getQuotationMainFragment().getView() != null);
        return home.getQuotationMainFragment();
    }

    private static NewHallFragment openHall(String user) throws Exception {
        // Users other than "demo" start as "guest" and then log in with the fixed password
        // "pass1234", so they must have been registered with that password.
        Activity first = AppLauncher.start("demo".equals(user) ? user : "guest");
        if (!"demo".equals(user)) {
            AppLauncher.login(user, "pass1234");
        }
        MainActivity main = "demo".equals(user) ? (MainActivity) first
                : (MainActivity) AppLauncher.follow(new Intent(first, MainActivity.class));
        // The hall tab is tapped and given 10 idle rounds before tab 0's hall fragment is read.
        main.findViewById(R.id.tab_hall).performClick();
        idle(10);
        return ((QuotationHomeFragment) main.getTabFragment(0)).getHallFragment();
    }

    /** The activity the last click started, once its requests are answered. */
    private static Activity next() throws Exception {
        // Each call removes the next recorded started intent, so calls must follow the clicks in
        // order. The activity class is loaded by name and run through setup.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle(10);
        return activity;
    }

    /** A new user, registered with the code the stand-in's SMS hook hands out. */
    private static void register(String tele, String password) throws Exception {
        get("/lt-interface/api/user/sendRegisterMessage?msg_type=100&tele=" + tele);
        // The code is requested with the same message type, 100, used in the registration request
        // above.
        String code = TestBackend.get().smsCode(tele, 100);
        get("/lt-interface/api/user/register?tele=" + tele + "&password=" + password + "&reg_code=" + code);
    }

    private static String get(String path) throws Exception {
        // The path is fetched from the backend's local port and the whole body is read as UTF-8;
        // an HTTP error status makes openStream throw, which fails the calling test.
        try (InputStream in = new URL("http://127.0.0.1:" + TestBackend.get().port() + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
