package com.talrivex.magnifier;

import static com.talrivex.magnifier.AppLauncher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.MsgCenterActivity;
import com.talrivex.magnifier.activity.PushPopupActivity;
import com.talrivex.magnifier.activity.account.CouponListActivity;
import com.talrivex.magnifier.activity.account.ExchangeCouponActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.discover.SysMsgInfoActivity;
import com.talrivex.magnifier.activity.discover.TradingToRemindActivity;
import com.talrivex.magnifier.activity.promoter.PromoteSharingActivity;
import com.talrivex.magnifier.activity.promoter.PromoterApplyActivity;
import com.talrivex.magnifier.activity.promoter.WithdrawalCommissionActivity;
import com.talrivex.magnifier.activity.setting.AboutActivity;
import com.talrivex.magnifier.activity.setting.FeedbackActivity;
import com.talrivex.magnifier.activity.setting.FeedbackDetailActivity;
import com.talrivex.magnifier.activity.setting.FeedbackListActivity;
import com.talrivex.magnifier.activity.setting.HelpActivity;
import com.talrivex.magnifier.activity.setting.SettingsActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.model.newmodel.account.FeedBackDetailModel;
import com.talrivex.magnifier.model.newmodel.account.FeedBackModel;
import com.talrivex.magnifier.utils.imagepicker.PhotoPickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.backend.State;
import unnamed.UserSession;

/**
 * Messages, the promoter programme, coupons, settings, feedback and the version check, each run
 * as a user would from its screen, with the result checked on screen and in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

    /**
     * Counter shared by every freshUser call in this class, mixed into the phone number so two
     * calls in the same microsecond still differ.
     */
    private static int lastTele;

    @Test
    public void systemAndTradeMessagesOpenFromTheCentreAndFromAPush() throws Exception {
        // The demo user lands on the main shell, so the cast holds only as long as login leads
        // there.
        MainActivity main = (MainActivity) AppLauncher.start("demo");
        // the centre's entries on the account tab and on the positions tab
        AppLauncher.tap(main.getTabFragment(3).getView().findViewById(R.id.rl_about_us));
        MsgCenterActivity centre = (MsgCenterActivity) next();
        AppLauncher.tap(main.findViewById(R.id.tab_position));
        // The positions tab's entry only has its intent checked; the centre already opened from
        // the account tab is the one used below.
        AppLauncher.tap(main.getTabFragment(1).getView().findViewById(R.id.msg_center));
        assertEquals(MsgCenterActivity.class.getName(), nextIntent().getComponent().getClassName());
        centre.findViewById(R.id.system_message).performClick();
        Activity list = next();
        ListView messages = listOf(list, R.id.pulllist_system_message);
        // Header and footer views of the pull-to-refresh list count in the adapter, so they are
        // subtracted to get the message rows; the demo user is expected to have exactly two.
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount()
                - messages.getHeaderViewsCount() - messages.getFooterViewsCount() == 2);
        assertEquals(2, messages.getAdapter().getCount() - messages.getHeaderViewsCount() - messages.getFooterViewsCount());
        clickRow(messages, 0);
        Activity info = next();
        assertEquals(SysMsgInfoActivity.class, info.getClass());
        waitFor(() -> "节假日交易安排".equals(text(info, R.id.tv_title)));

        centre.findViewById(R.id.trade_message).performClick();
        Activity trades = next();
        assertEquals(TradingToRemindActivity.class, trades.getClass());
        waitFor(() -> screenText(trades).contains("您的美原油持仓已触发止盈平仓。"));

        // Builds the intent a push notification would carry; message_type and messageId choose
        // which message the popup opens.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushPopupActivity.class)
                .putExtra("message_type", "1").putExtra("messageId", "1").putExtra("title", "t").putExtra("message", "m");
        PushPopupActivity popup = Robolectric.buildActivity(PushPopupActivity.class, push).setup().get();
        // Pressing the popup's negative button is what opens the message here, and next() starts
        // whatever it queued.
        popup.findViewById(R.id.btn_negative).performClick();
        Activity notice = next();
        waitFor(() -> "系统维护通知".equals(text(notice, R.id.tv_title)));
    }

    @Test
    public void promoterMovesCommissionIntoCashAndSeesHistoryAndUsers() throws Exception {
        AppLauncher.start("guest");
        AppLauncher.login("13900005678", "partner1234");
        State.User partner = TestBackend.get().state().byTele("13900005678");
        double cash = partner.cashAmt;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PromoteSharingActivity.class)
                .putExtra(PromoteSharingActivity.isPromoteExtra, 3);
        Activity sharing = Robolectric.buildActivity(PromoteSharingActivity.class, open).setup().get();
        // Waits for the partner's commission from the detail request before using the transfer
        // button.
        waitFor(() -> text(sharing, R.id.tv_commission).contains("145.5")); // the partner's detail
        assertTrue(sharing.findViewById(R.id.btn_transfers).isEnabled());

        sharing.findViewById(R.id.btn_transfers).performClick();
        Activity withdraw = next();
        assertEquals(WithdrawalCommissionActivity.class, withdraw.getClass());
        ((EditText) withdraw.findViewById(R.id.tv_withdrawal_amount)).setText("100");
        // Snapshot taken before the click so newDialogWith picks only the confirmation dialog this
        // click shows.
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        withdraw.findViewById(R.id.btn_confirm).performClick();
        clickDialogButton(newDialogWith(before, withdraw.getString(R.string.positive)), withdraw.getString(R.string.positive));
        assertTrue(withdraw.isFinishing());
        // Moving 100 of commission should raise the backend's cash balance by exactly 100; 1e-6
        // absorbs double rounding.
        assertEquals(cash + 100, partner.cashAmt, 1e-6);
        sharing.findViewById(R.id.layout_withdrawal_commission).performClick();
        Activity history = next();
        waitFor(() -> screenText(history).contains("-100.00"));
        sharing.findViewById(R.id.relayout_registered_user).performClick();
        Activity users = next();
        waitFor(() -> screenText(users).contains("139****0003"));
        PromoterApplyActivity apply = Robolectric.buildActivity(PromoterApplyActivity.class).setup().get();
        // For an existing partner the apply page turns its button into a disabled success label
        // instead of an apply action.
        waitFor(() -> "申请推广员成功".equals(text(apply, R.id.btn_promote_partner)));
        assertFalse(apply.findViewById(R.id.btn_promote_partner).isEnabled()); // a partner applies no more
        assertEquals("申请推广员成功", text(apply, R.id.btn_promote_partner));
    }

    @Test
    public void boundCouponShowsInTheList() throws Exception {
        freshUser();
        CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        // Ten idles, about a second of looper time, let the first coupon request answer before the
        // title bar is searched.
        idle(10);
        AppLauncher.tap(find(coupons.findViewById(R.id.title_bar), coupons.getString(R.string.exchange_coupon)));
        Intent bind = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ExchangeCouponActivity exchange = Robolectric.buildActivity(ExchangeCouponActivity.class, bind).setup().get();
        ((EditText) exchange.findViewById(R.id.edit_text)).setText("CPN9999ZZZZ");
        exchange.findViewById(R.id.confirm).performClick();
        idle(10);
        assertFalse(exchange.isFinishing()); // an unknown code keeps the page open
        ((EditText) exchange.findViewById(R.id.edit_text)).setText("CPN0002BBBB");
        exchange.findViewById(R.id.confirm).performClick();
        waitFor(exchange::isFinishing);
        // Hands the finished exchange page's OK result back to the list, which is what makes it
        // load the newly bound coupon.
        shadowOf(coupons).receiveResult(bind, Activity.RESULT_OK, null);
        View list = coupons.findViewById(R.id.list_view);
        // RecyclerView items exist only after measure and layout, hence laidOutText rather than
        // screenText.
        waitFor(() -> laidOutText(list).contains("20元代金券"));
        // scrolled to its end, the list shows its footer
        ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
        // Scrolls to the last adapter position so the footer with the history link is laid out and
        // its text readable.
        assertTrue(laidOutText(list).contains(coupons.getString(R.string.view_history_coupons)));

        // A new list page showing the same coupon proves the binding was stored by the backend,
        // not only held in the first page.
        CouponListActivity again = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        View listAgain = again.findViewById(R.id.list_view);
        waitFor(() -> laidOutText(listAgain).contains("20元代金券"));
    }

    @Test
    public void settingsCheckTheVersionOpenHelpAndAboutAndLogOut() throws Exception {
        AppLauncher.start("demo");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle(10);
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        // The area switch stays hidden for the demo account.
        assertFalse(settings.findViewById(R.id.area_choice).isShown()); // the area switch is for staff only
        AppLauncher.tap(settings.findViewById(R.id.version_detection));
        // The version check's answer shows as a dialog; waiting for its release-note text is the
        // assertion.
        newDialogWith(before, "修复已知问题");

        AppLauncher.tap(settings.findViewById(R.id.layout_help));
        assertEquals(WebActivity.class.getName(), nextIntent().getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertTrue(shadowOf((WebView) help.findViewById(R.id.help_webView)).getLastLoadedUrl().endsWith("/m/center"));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor(() -> about.getString(R.string.version_old).equals(((TextView) about
                .findViewById(R.id.about_item_version).findViewById(R.id.tv_content_about)).getText().toString()));
        assertEquals("V1.0", text(about, R.id.tv_version));
        assertEquals(about.getString(R.string.version_old),
                ((TextView) about.findViewById(R.id.about_item_version).findViewById(R.id.tv_content_about)).getText().toString());

        // A second snapshot, because the version dialog from above may still be showing and
        // contains no logout text.
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        settings.findViewById(R.id.btn_logout).performClick();
        clickDialogButton(newDialogWith(shown, settings.getString(R.string.quest_remove_login)), settings.getString(R.string.positive));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void feedbackWithAPhotoGetsItsReplyRead() throws Exception {
        String tele = freshUser();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.ed_feedback)).setText("行情刷新太慢");
        feedback.findViewById(R.id.iv_first_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rl_album).performClick();
        // Only the intent is checked; the picker is never started and its result is faked below.
        Intent pick = nextIntent();
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // Seven bytes, so the uploaded photo's length can be checked later against the
            // downloaded one.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // Delivers the picked path under the extra key the feedback page reads, as the picker
        // would return it.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_photo_list", picked));
        ((GridView) feedback.findViewById(R.id.gv_photo)).performItemClick(null, 0, 0);
        assertEquals("1/1", text(next(), R.id.img_page));
        AppLauncher.tap(feedback.findViewById(R.id.feedback_list));
        assertEquals(FeedbackListActivity.class.getName(), nextIntent().getComponent().getClassName());
        feedback.findViewById(R.id.btn_submit_comments).performClick();
        waitFor(feedback::isFinishing);

        FeedbackListActivity threads = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        ListView rows = listOf(threads, R.id.information_list);
        waitFor(() -> rows.getAdapter() != null
                && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        // The first data row, after any header views, is the newest thread; its id addresses the
        // reply.
        String id = ((FeedBackModel) rows.getItemAtPosition(rows.getHeaderViewsCount())).getFeedbackId();
        http("http://127.0.0.1:" + TestBackend.get().port() + "/standin/feedbackReply", "tele=" + tele + "&feedbackId=" + id + "&replyContent=" + URLEncoder.encode("已优化", "UTF-8"));
        // An unread reply should light the dot on a newly opened feedback page.
        replyTip(View.VISIBLE);
        clickRow(rows, 0);
        Activity detail = next();
        assertEquals(FeedbackDetailActivity.class, detail.getClass());
        waitFor(() -> screenText(detail).contains("已优化"));
        assertTrue(screenText(detail).contains("行情刷新太慢"));
        ListView messages = listOf(detail, R.id.informationList);
        FeedBackDetailModel message = (FeedBackDetailModel) messages.getItemAtPosition(messages.getHeaderViewsCount());
        // ISO-8859-1 maps each byte to one character, so the 7 bytes written above read back as a
        // 7-character string.
        assertEquals(7, http(message.getImageUrl().get(0), null).length()); // the uploaded photo
        // Opening the detail marks the reply read, so the dot goes away.
        replyTip(View.GONE);
    }

    @Test
    public void couponListOfAUserWithoutCouponsIsNotLeftBehindTheLoadingDialog() throws Exception {
        freshUser();
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        // A user with no coupons gets the empty view; waiting for it means the list request has
        // answered.
        waitFor(() -> coupons.findViewById(R.id.empty_container).isShown());
        idle(10);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any dialog this page showed, such as its loading dialog, must be dismissed once the
            // empty result arrives.
            assertFalse(!before.contains(dialog) && dialog.isShowing());
        }
        assertEquals(coupons.getString(R.string.no_got_any_coupons), text(coupons, R.id.tv_empty));

        coupons.onBackPressed(); // goes up to its parent, the main shell's account tab
        // Checks the declared parent rather than a started intent, since going up does not queue
        // an activity in the shadow.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(coupons).getComponent().getClassName());
    }

    /** Waits until the unread-reply dot on a newly opened feedback page shows (VISIBLE) or not (GONE). */
    private static void replyTip(int visibility) throws Exception {
        // A new page each call, so the dot reflects a fresh request rather than a cached state.
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        waitFor(() -> page.findViewById(R.id.btn_msg_tip).getVisibility() == visibility);
    }

    // ---- helpers ----

    interface Check {
        /**
         * May throw, so checks can call code that throws checked exceptions; waitFor passes the
         * exception on.
         */
        boolean ok() throws Exception;
    }

    private static String freshUser() throws Exception {
        // Example: nanoTime/1000 of 123456789012 plus lastTele 1 gives 123456789013, modulo 10^7
        // is 6789013, so the number is 13706789013. Only seven digits vary, so a repeat is
        // unlikely but not ruled out.
        String tele = String.format("1370%07d", (System.nanoTime() / 1000 + ++lastTele) % 10000000);
        TestBackend.get().state().addUser(tele, "pass1234");
        // Starting as a guest clears any session left by an earlier test before logging in as the
        // new user.
        AppLauncher.start("guest");
        AppLauncher.login(tele, "pass1234");
        return tele;
    }

    private static void waitFor(Check check) throws Exception {
        // At most 50 rounds of AppLauncher.idle, about five seconds of looper time; the check runs
        // before each round.
        for (int i = 0; i < 50 && !check.ok(); i++) {
            AppLauncher.idle();
        }
        // Unlike AppLauncher.until, a check that never holds fails the test here.
        assertTrue(check.ok());
    }

    private static Intent nextIntent() throws Exception {
        Intent[] intent = new Intent[1];
        // Once an intent is found the first clause short-circuits, so waitFor's closing re-check
        // does not pop a second started activity.
        waitFor(() -> intent[0] != null
                || (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Starts the activity the last click asked for and lets its requests answer. */
    private static Activity next() throws Exception {
        Intent intent = nextIntent();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(10);
        return activity;
    }

    private static ListView listOf(Activity activity, int id) {
        // The ids name the pull-to-refresh wrapper; the inner ListView holds the adapter and
        // header counts.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private static void clickRow(ListView list, int row) {
        // Rows are counted from the first data row; with one header view, row 0 clicks position 1.
        // No view or id is passed.
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
    }

    private static String text(Activity activity, int id) {
        // Fails with a cast error if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    /** The view's text once it is laid out on a 1080 x 1920 screen. */
    private static String laidOutText(View view) {
        // An exact 1080 by 1920 measure and layout forces child views into existence for lists
        // that only create them during layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return screenText(view);
    }

    /**
     * Walks every view with no visibility check, so hidden or off-screen text is included and each
     * TextView, even an empty one, adds a line.
     */
    private static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Waits for a dialog shown after the given ones, showing the text. */
    private static Dialog newDialogWith(List<Dialog> before, String text) throws Exception {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // A dialog in the snapshot is skipped even if still showing; when several new
                // dialogs match, the last in the shown list wins.
                if (!before.contains(dialog) && dialog.isShowing()
                        && screenText(dialog.getWindow().getDecorView()).contains(text)) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void clickDialogButton(Dialog dialog, String label) {
        View button = find(dialog.getWindow().getDecorView(), label);
        // A missing button fails with its label as the message.
        assertNotNull(label, button);
        button.performClick();
    }

    private static View find(View view, String label) {
        // contentEquals compares against any CharSequence, so styled text still matches; the
        // search is depth-first and returns the first match in child order.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** GET, or POST when a form is given; the answer as ISO-8859-1 text. */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            // Writing a body switches the request to POST; with no form it stays a GET.
            http.setDoOutput(true);
            http.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "ISO-8859-1")) {
            // The \A delimiter makes the whole response one token; an empty body makes next()
            // throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
