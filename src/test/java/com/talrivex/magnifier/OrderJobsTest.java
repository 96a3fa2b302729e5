/*
 * Drives order placing, positions and settled-order records against the local test backend. It
 * checks both the screens and the backend's JSON answers and user fields. Each test first gets a
 * user from freshCashUser, which registers through the API with the SMS code, opens the cash
 * account with the cash field's amount and logs in. buy, call and positions then call the API
 * directly with the session token. Screens open through open so the @After method can pause and
 * stop them, and taps go through tap, which waits until ClickGuard accepts one. Quotes and lists
 * arrive asynchronously, so waits use until and idle.
 */
package com.talrivex.magnifier;

import static com.talrivex.magnifier.AppLauncher.idle;
import static com.talrivex.magnifier.AppLauncher.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.order.OrderConfigIntroActivity;
import com.talrivex.magnifier.activity.order.OrderConfigureActivity;
import com.talrivex.magnifier.activity.order.OrderRecordActivity;
import com.talrivex.magnifier.activity.position.PositionEditActivity;
import com.talrivex.magnifier.activity.order.QuickBuySettingActivity;
import com.talrivex.magnifier.fragment.QuotationHomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import standin.backend.BackendStandin;
import standin.backend.State;
import unnamed.ClickGuard;
import unnamed.HolidayPrefs;
import unnamed.QuotaManager;
import unnamed.UserSession;

/**
 * Orders, positions and order records: a market and a conditional order from the quote page, the
 * rule pages, quick-buy, the positions tab with close and edit, and the settled-order records.
 * Each test works for a new user with an opened cash account.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Seeded from the last eight digits of the wall clock, so numbers differ between runs.
     * incrementAndGet then gives each freshCashUser call the next value.
     */
    private static final AtomicLong TELES = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /**
     * The backend's record of this test's user. Assertions read its cashAmt and holdCashFund
     * fields directly.
     */
    private State.User user;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Stops the live quotes, and leaves ClickGuard's last tap (a static) where it drops no tap of
     * the next test, whether that test's clock starts afresh or runs on.
     */
    @After
    public void shutDownQuotesAndFreeTaps() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop();
        }
        // Shuts down QuotaManager's live quotes once every opened screen has been paused and
        // stopped.
        QuotaManager.getInstance().shutdown();
        ShadowSystemClock.advanceBy(Duration.ofDays(365));
        ClickGuard.isFastClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }
    /**
     * Starting cash for freshCashUser. A test lowers it before making its user, and JUnit's new
     * instance per test puts it back to 10000.
     */
    private double cash = 10000;

    @Test
    public void marketOrderOpensAPositionAtTheAsk() throws Exception {
        OrderConfigureActivity order = openOrderPage(true);

        tap(order.findViewById(R.id.lr_confirm_bt));
        Intent next = started();

        JsonObject position = positions().get(0).getAsJsonObject();
        assertEquals(1, position.get("tradeType").getAsInt());
        // margin: default stop loss 100 per lot at rate 6.8; fee: (2 + 1) per lot at rate 6.8
        assertEquals(680, position.get("holdFund").getAsDouble(), 1e-9);
        // Cash drops by a margin of 680 (100 × 6.8) and a fee of 20.4 (3 × 6.8): 10000 − 680 −
        // 20.4 = 9299.6.
        assertEquals(10000 - 680 - 20.4, user.cashAmt, 1e-9);
        assertEquals(680, user.holdCashFund, 1e-9);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The order page returns to MainActivity with a position extra of 1, the index of the
        // positions tab.
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void orderShortOfCashIsRefusedWithTheRechargePrompt() throws Exception {
        cash = 500; // less than the margin and fee, 700.4
        OrderConfigureActivity order = openOrderPage(false);

        tap(order.findViewById(R.id.lr_confirm_bt));
        String refused = order.getString(R.string.balance_is_not_enough);
        // The refusal arrives as a dialog, so the test waits for a dialog whose text equals the
        // not-enough-balance string.
        until(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, refused) != null);

        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(dialog, TextView.class, order.getString(R.string.balance_is_not_enough)));
        // A refused order leaves no position, and the 500 of cash stays untouched.
        assertEquals(0, positions().size());
        assertEquals(500, user.cashAmt, 1e-9);
    }

    @Test
    public void conditionalOrderIsKeptUntilTriggered() throws Exception {
        OrderConfigureActivity order = openOrderPage(true);
        // the page's own conditional tab snaps back ("coming soon"), so the pager is turned to the condition page
        ViewGroup tabs = order.findViewById(R.id.tab_switcher_order);
        AppLauncher.tap(tabs.getChildAt(1));
        assertTrue(tabs.getChildAt(0).isSelected());
        ((ViewPager) order.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle(2);
        tap(order.findViewById(R.id.layout_condition_set));
        until(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The value typed into net_less becomes the entrust buy price, checked as 1.0 below.
        find(dialog.findViewById(R.id.net_less), EditText.class).setText("1.00");
        tap(dialog.findViewById(R.id.btn_positive));
        tap(order.findViewById(R.id.lr_confirm_bt));
        // Polls the entrusted-orders API until the order is recorded, then waits for a showing
        // dialog with the success text.
        until(() -> call("order/findEntrustTheOrdersList", "fundType=0").size() > 0);
        String kept = order.getString(R.string.entrust_success);
        until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown.isShowing()
                && find(shown.getWindow().getDecorView(), TextView.class, kept) != null));
        // the progress spinner shown while the order was on its way is gone
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(shown -> shown.isShowing()
                && shown.findViewById(R.id.spinner) != null));

        JsonArray waiting = call("order/findEntrustTheOrdersList", "fundType=0");
        assertEquals(1, waiting.size());
        assertEquals(1.0, waiting.get(0).getAsJsonObject().get("entrustBuyPrice").getAsDouble(), 1e-9);
        // A kept conditional order opens no position and takes no cash, so cash stays at 10000.
        assertEquals(0, positions().size());
        assertEquals(10000, user.cashAmt, 1e-9);
    }

    @Test
    public void deferRulePageOpensFromTheOrderPage() throws Exception {
        OrderConfigureActivity order = openOrderPage(true);
        tap(order.findViewById(R.id.tv_defer_name));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity rules = open(OrderConfigIntroActivity.class, next);
        // The rule page's WebView sits inside vb_night_rule. Its last loaded URL is fetched
        // directly to show the backend serves an HTML page at that path.
        WebView web = find(rules.findViewById(R.id.vb_night_rule), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/m/defer_rule?productId="));
        assertTrue(get(url).contains("<html"));
    }

    @Test
    public void quickBuyPresetIsKept() throws Exception {
        View quote = openQuotePage();
        tap(quote.findViewById(R.id.btn_lightning));
        Intent next = started();
        Activity setting = open(QuickBuySettingActivity.class, next);
        // Twenty idle rounds let the setting page load before the agreement box is ticked.
        idle(20);
        tap(setting.findViewById(R.id.agree_protocol_cb));
        tap(setting.findViewById(R.id.ll_confirm_button));
        // The preset is looked up by fund type 0, the session's user secret and product code
        // CL1709.
        until(() -> HolidayPrefs.getInstance().getQuickBuyOrderData(0, UserSession.getInstance().getUserSecret(),
                "CL1709") != null);

        assertNotNull(HolidayPrefs.getInstance().getQuickBuyOrderData(0, UserSession.getInstance().getUserSecret(),
                "CL1709"));
    }

    @Test
    public void positionsTabListsPositionsAndClosesOneThenAll() throws Exception {
        freshCashUser();
        buy("CL1709", 1, 0);
        buy("CL1709", 2, 1); // deferred, as the order page sends it with 递延 ticked
        buy("GC1712", 1, 0);
        ListView list = positionList(launchMain());
        assertEquals(3 + 3, list.getAdapter().getCount()); // the fund header, then 日内 and 长线 (deferred) headers

        View row = list.getAdapter().getView(2, null, list); // after the fund header and the section header
        assertTrue(((TextView) row.findViewById(R.id.name)).getText().toString().startsWith("美原油 1"));
        assertTrue(((TextView) row.findViewById(R.id.points)).getText().toString().contains("→"));
        assertTrue(((TextView) row.findViewById(R.id.earnings)).getText().length() > 0);
        // Rows are: 0 fund header, 1 day header, 2 oil, 3 gold, 4 deferred header, 5 deferred oil.
        // A day row's deal time must read as a close-out time in MM/dd HH:mm:ss form.
        assertTrue(text(list, 3, R.id.dealTime), text(list, 3, R.id.dealTime).matches("清仓: \\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // the deferred row runs to the end of CL1709's last trading day (2017-08-22, trading until 24:00)
        assertTrue(text(list, 5, R.id.name).startsWith("美原油 2"));
        assertEquals("到期: 08/23 00:00:00", text(list, 5, R.id.dealTime));

        // the rows follow the live quotes: gold's price, which steps about every second, moves its row
        String gold = text(list, 3, R.id.points);
        // Waiting for gold's points text to change shows the row is redrawn from the live quote
        // feed.
        until(() -> !text(list, 3, R.id.points).equals(gold));
        assertNotEquals(gold, text(list, 3, R.id.points));

        double before = user.cashAmt;
        // The close button is clicked directly after awaitTap, not through tap, so no idle runs
        // between reading the shown profit and closing.
        awaitTap();
        // Keeps only the minus sign, digits and the point, so a label of -12.34 with currency text
        // around it parses as -12.34.
        double shown = Double.parseDouble(text(list, 2, R.id.earnings).replaceAll("[^-0-9.]", "")); // dollars
        list.getAdapter().getView(2, null, list).findViewById(R.id.tv_close_out).performClick();
        // Closing one leaves two positions, and the list shrinks to two position rows plus the
        // three headers.
        until(() -> positions().size() == 2 && list.getAdapter().getCount() == 2 + 3);
        JsonObject settled = call("order/findBalanceRecord", "fundType=0&page=1&rows=10").get(0).getAsJsonObject();
        double profit = settled.get("lossProfit").getAsDouble();
        // The 680 margin comes back together with the settled profit or loss.
        assertEquals(before + 680 + profit, user.cashAmt, 1e-6);
        // closing pays what the row showed, at rate 6.8, within one 0.01 step of the oil price (10 dollars)
        assertEquals(shown * 6.8, profit, 10 * 6.8);
        assertEquals(2, positions().size());
        assertEquals(2 + 3, list.getAdapter().getCount());

        // Row 1 is the day section header, which carries the close-all button.
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.tv_close_all));
        until(() -> positions().size() == 0 && user.holdCashFund == 0);
        assertEquals(0, positions().size());
        assertEquals(0, user.holdCashFund, 1e-9);
        // All three orders are now settled, so the balance record lists three.
        assertEquals(3, call("order/findBalanceRecord", "fundType=0&page=1&rows=10").size());
    }

    @Test
    public void positionEditWidensTheStopLoss() throws Exception {
        freshCashUser();
        buy("CL1709", 1, 0);
        ListView list = positionList(launchMain());
        // The edit button on the oil row at position 2 opens the position edit page.
        tap(list.getAdapter().getView(2, null, list).findViewById(R.id.lay_edit));
        Intent next = started();
        Activity edit = open(PositionEditActivity.class, next);
        idle(10);

        // The stop-loss value is typed into the tv_buy_amount field inside the oi_input_stop_lost
        // widget.
        View stopLoss = edit.findViewById(R.id.oi_input_stop_lost);
        ((EditText) stopLoss.findViewById(R.id.tv_buy_amount)).setText("300");
        tap(edit.findViewById(R.id.tv_confirm));
        until(() -> positions().get(0).getAsJsonObject().get("stopLoss").getAsDouble() == 300 && edit.isFinishing());

        JsonObject position = positions().get(0).getAsJsonObject();
        assertEquals(300, position.get("stopLoss").getAsDouble(), 1e-9);
        // holdFund follows the new stop loss: 300 × 6.8 = 2040. Cash is then 10000 − 20.4 − 2040 =
        // 7939.6.
        assertEquals(300 * 6.8, position.get("holdFund").getAsDouble(), 1e-9);
        assertEquals(10000 - 20.4 - 300 * 6.8, user.cashAmt, 1e-9);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void settledOrderShowsItsDetailAndMoneyFlow() throws Exception {
        freshCashUser();
        buy("CL1709", 1, 0);
        String orderId = positions().get(0).getAsJsonObject().get("orderId").getAsString();
        // Sells through the API before the shell opens, so the order is already settled when the
        // records page loads.
        call("order/sell", "fundType=0&orderId=" + orderId);
        MainActivity main = launchMain();
        tap(main.findViewById(R.id.tab_position));
        tap(main.getTabFragment(1).getView().findViewById(R.id.btn_orders));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OrderRecordActivity records = open(OrderRecordActivity.class, next);

        ListView list = find(records.findViewById(R.id.fragment_container), ListView.class);
        int row = list.getHeaderViewsCount();
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        // Passes the row's own view, with its position as both position and id, as a tap on the
        // row would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        until(() -> records.findViewById(R.id.tv_order_id) != null
                && orderId.equals(((TextView) records.findViewById(R.id.tv_order_id)).getText().toString()));
        assertEquals(orderId, ((TextView) records.findViewById(R.id.tv_order_id)).getText().toString());
        tap(records.findViewById(R.id.btn_flow_record));
        until(() -> records.getSupportFragmentManager().findFragmentByTag("OrderFlowRecordFragment") != null);
        RecyclerView flows = (RecyclerView) records.getSupportFragmentManager()
                .findFragmentByTag("OrderFlowRecordFragment").getView().findViewById(R.id.recyclerView);
        until(() -> flows.getAdapter() != null && flows.getAdapter().getItemCount() == 4);
        assertEquals(4, flows.getAdapter().getItemCount()); // margin and fee out; margin and profit back
    }

    /** The next activity the app starts, once it has started one (or null after 30 s). */
    private static Intent started() throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns. The one-element array keeps the
        // intent the lambda polled, which a second call would no longer see.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The main shell's positions tab, once it lists positions (it loads them on a timer thread's delay). */
    private ListView positionList(MainActivity main) throws Exception {
        tap(main.findViewById(R.id.tab_position));
        ListView list = (ListView) main.getTabFragment(1).getView().findViewById(R.id.listView_position);
        // Allows up to 100 idle rounds for the adapter to reach two items; the fund header alone
        // is one. The list is returned whether or not that count was reached.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            idle(1);
        }
        return list;
    }

    private OrderConfigureActivity openOrderPage(boolean buyLong) throws Exception {
        return openOrderPage(openQuotePage(), buyLong);
    }

    private OrderConfigureActivity openOrderPage(View quote, boolean buyLong) throws Exception {
        tap(quote.findViewById(buyLong ? R.id.buy_long_position : R.id.buy_short_position));
        Intent next = started();
        OrderConfigureActivity order = open(OrderConfigureActivity.class, next);
        // Ten idle rounds let the order page load before its buttons are tapped.
        idle(10);
        return order;
    }

    /** A new user on the main shell's hall, who taps its first product. */
    private View openQuotePage() throws Exception {
        freshCashUser();
        MainActivity main = launchMain();
        tap(main.findViewById(R.id.tab_hall));
        QuotationHomeFragment home = (QuotationHomeFragment) main.getTabFragment(0);
        // A view holder at adapter position 1 exists only once that row is bound and laid out, and
        // that row is the one tapped.
        until(() -> home.getHallFragment().getView() != null && ((RecyclerView) home.getHallFragment().getView()
                .findViewById(R.id.rv_futures)).findViewHolderForAdapterPosition(1) != null);
        RecyclerView list = home.getHallFragment().getView().findViewById(R.id.rv_futures);
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        idle(20);
        // The quotation main fragment's view holds the buy-long, buy-short and quick-buy buttons
        // that the callers tap.
        return home.getQuotationMainFragment().getView();
    }

    /** The main shell, as the launcher opens it for a logged-in user, once its live quotes have logged in. */
    private MainActivity launchMain() throws Exception {
        // Only commands received after this launch count, so a command ending in :1002 from an
        // earlier launch cannot end the wait.
        List<String> received = TestBackend.quotes().received();
        int before = received.size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = open(MainActivity.class, intent);
        until(() -> received.stream().skip(before).anyMatch(cmd -> cmd.endsWith(":1002")));
        return main;
    }

    /** Starts the activity; it is stopped after the test, so its timers stop ticking into later tests. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Added at the front, so the @After loop stops the most recently opened activity first.
        opened.add(0, controller);
        return controller.get();
    }

    /**
     * Taps the view once ClickGuard would take a tap: the guard's last accepted tap may come from
     * an earlier test, whose clock ran on from the same start.
     */
    private static void tap(View view) throws InterruptedException {
        awaitTap();
        view.performClick();
    }

    private static void awaitTap() throws InterruptedException {
        // Steps the looper one idle round at a time until ClickGuard no longer reports a fast
        // click, then idles six more rounds before the caller taps.
        while (ClickGuard.isFastClick()) {
            idle(1);
        }
        idle(6);
    }

    /** The text of a view in the list's row at that position, as the list shows it now. */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** The first view of the type (a TextView showing text, when text is given). */
    static <T extends View> T find(View view, Class<T> type, String text) {
        // Text is compared only when given, reading the view as a TextView. The tree is searched
        // depth first, so the first match in child order wins.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A new user registered through the SMS hook, with an opened cash account holding cash, logged in. */
    private void freshCashUser() throws Exception {
        BackendStandin backend = TestBackend.get();
        // The phone number is 137 plus the counter modulo 10^8, padded to eight digits. A counter
        // of 12345 gives 13700012345.
        String tele = "137" + String.format("%08d", TELES.incrementAndGet() % 100000000L);
        get(api("user/sendRegisterMessage?msg_type=100&tele=" + tele));
        get(api("user/register?password=order123&tele=" + tele + "&reg_code=" + backend.smsCode(tele, 100)));
        // The registration code came from backend.smsCode for this number and message type 100.
        // The registered user is then fetched from the backend state by phone number.
        user = backend.state().byTele(tele);
        // The cash account is opened and funded on the backend state directly, not through the
        // API.
        user.cashOpen = true;
        user.cashAmt = cash;
        // The app is started as a guest and then logged in with the new number.
        AppLauncher.start("guest");
        AppLauncher.login(tele, "order123");
    }

    private void buy(String productCode, int count, int deferStatus) throws Exception {
        // Every buy is long (tradeType 1), with stop loss 100 and stop profit 200. An externalId
        // from nanoTime makes each request distinct.
        call("order/buy", "fundType=0&tradeType=1&stopLoss=100&stopProfit=200&productCode=" + productCode
                + "&count=" + count + "&deferStatus=" + deferStatus + "&externalId=" + System.nanoTime());
    }

    private JsonArray positions() throws Exception {
        return call("order/findPositionOrder", "fundType=0");
    }

    /** The stand-in's answer data to the logged-in user's call. */
    private static JsonArray call(String path, String query) throws Exception {
        JsonObject answer = JsonParser.parseString(get(api(path + "?token=" + UserSession.getInstance().getToken()
                + "&" + query))).getAsJsonObject();
        // Any code other than 000000 fails, with the whole answer as the message. A data field
        // that is not an array yields an empty array.
        assertEquals(answer.toString(), "000000", answer.get("code").getAsString());
        return answer.get("data").isJsonArray() ? answer.getAsJsonArray("data") : new JsonArray();
    }

    private static String api(String path) throws Exception {
        // Every API call goes to the loopback port that TestBackend reports.
        return "http://127.0.0.1:" + TestBackend.get().port() + "/lt-interface/api/" + path;
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void settledOrderListShowsTheSaleDayAboveItsRows() throws Exception {
        freshCashUser();
        buy("CL1709", 1, 0);
        call("order/sell", "fundType=0&orderId=" + positions().get(0).getAsJsonObject().get("orderId").getAsString());
        long sold = call("order/findBalanceRecord", "fundType=0&page=1&rows=10").get(0).getAsJsonObject()
                .get("sysLastSellDate").getAsLong();
        OrderRecordActivity records = open(OrderRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderRecordActivity.class).putExtra("fundType", 0));

        ListView list = find(records.findViewById(R.id.fragment_container), ListView.class);
        int row = list.getHeaderViewsCount();
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        // The first row after the headers carries the pinned sale-day label.
        TextView day = list.getAdapter().getView(row, null, list).findViewById(R.id.tv_pinned_time);
        assertEquals(View.VISIBLE, day.getVisibility());
        // The expected label formats the sale time in milliseconds with the China locale and the
        // yyyy年MM月dd日 pattern.
        assertEquals(new java.text.SimpleDateFormat("yyyy年MM月dd日", java.util.Locale.CHINA).format(new java.util.Date(sold)),
                day.getText().toString());
    }

    @Test
    public void settledOrderListPulledDownWhileLoadingListsEachOrderOnce() throws Exception {
        freshCashUser();
        buy("CL1709", 1, 0);
        call("order/sell", "fundType=0&orderId=" + positions().get(0).getAsJsonObject().get("orderId").getAsString());
        // started only, so the list's first page is still on its way when the user pulls down
        ActivityController<OrderRecordActivity> controller = Robolectric.buildActivity(OrderRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderRecordActivity.class).putExtra("fundType", 0)).create().start();
        // The controller is registered by hand because open would run the full setup. Only create
        // and start have run, so the first page is still loading when the list is set refreshing.
        opened.add(0, controller);
        OrderRecordActivity records = controller.get();
        com.handmark.pulltorefresh.library.PullToRefreshListView pull = find(records.findViewById(R.id.fragment_container),
                com.handmark.pulltorefresh.library.PullToRefreshListView.class);
        // Setting REFRESHING by hand acts as the user's pull-down, so a refresh overlaps the first
        // page's load.
        pull.setState(com.handmark.pulltorefresh.library.PullToRefreshBase.State.REFRESHING);
        controller.postCreate(null).resume().visible();

        ListView list = pull.getRefreshableView();
        int row = list.getHeaderViewsCount();
        until(() -> list.getAdapter().getCount() > row && !pull.isRefreshing());
        idle(20);
        // One sold order must give exactly one row after the headers, even though the first load
        // and the refresh both fetched the list.
        assertEquals(1, list.getAdapter().getCount() - row);
    }
}
