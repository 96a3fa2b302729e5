package com.talrivex.magnifier;

import static com.talrivex.magnifier.AppLauncher.idle;
import static com.talrivex.magnifier.AppLauncher.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.AccOpenActivity;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenBankCardActivity;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenIdCardPhotoActivity;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenProtocolActivity;
import com.talrivex.magnifier.activity.account.accOpenNew.LandscapeActivity;
import com.talrivex.magnifier.activity.account.accOpenNew.NewAccOpenActivity;
import com.talrivex.magnifier.activity.account.accOpenNew.NewAccOpenBankCardActivity;
import com.talrivex.magnifier.activity.account.accOpenNew.NewAccOpenProtocolActivity;
import com.talrivex.magnifier.activity.account.accOpenNew.ShowHandWriteImageActivity;
import com.talrivex.magnifier.activity.account.finance.BalanceActivity;
import com.talrivex.magnifier.activity.account.finance.BankCardManagerActivity;
import com.talrivex.magnifier.activity.account.finance.BankChooseActivity;
import com.talrivex.magnifier.activity.account.finance.BankTransferIntroActivity;
import com.talrivex.magnifier.activity.account.finance.RechargeActivity;
import com.talrivex.magnifier.activity.account.finance.RechargeWayActivity;
import com.talrivex.magnifier.activity.account.finance.TransferActivity;
import com.talrivex.magnifier.activity.account.finance.WithdrawActivity;
import com.talrivex.magnifier.activity.account.finance.WithdrawDetailActivity;
import com.talrivex.magnifier.activity.account.finance.WithdrawRecordActivity;
import com.talrivex.magnifier.activity.account.finance.WithdrawResultActivity;
import com.talrivex.magnifier.activity.account.finance.ZfbTransferIntroActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.activity.account.profile.AuthIdentityActivity;
import com.talrivex.magnifier.activity.account.profile.VerifyRealnameActivity;
import com.talrivex.magnifier.service.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.State;
import unnamed.AppConfig;
import unnamed.ClickGuard;
import unnamed.UserSession;

/**
 * Funds: the withdraw gate, balance and money flow, recharge and transfers, the bank card, the real
 * name, withdrawals, ID photos and account opening.
 */
@RunWith(RobolectricTestRunner.class)
public class FundsJobsTest {

    /**
     * The password every fresh user registers with and the withdraw gate's dialog is given.
     */
    private static final String PASSWORD = "pass1234";
    /**
     * Source of the phone numbers' last seven digits: the start lies in 0..8999999 and each call
     * adds one, so numbers within a run never repeat; e.g. a value of 42 gives "13580000042".
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() / 1000 % 9000000));

    @Before
    public void laterThanEarlierTestsClicks() {
        // ClickGuard keeps the last tap's time across tests while each test's clock starts over:
        // one guarded tap a second ago leaves the next one free
        ClickGuard.isFastClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void withdrawGateLeadsToEachMissingStepThenToWithdrawal() throws Exception {
        // The user's fields are read straight from the backend's state, so a refused step can be
        // seen as a field left null.
        State.User user = freshUser();
        BalanceActivity balance = (BalanceActivity) open(new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class));

        // A fresh user has no real name yet, so the gate sends him to the real-name page first.
        Intent next = passGate(balance);
        assertEquals(VerifyRealnameActivity.class.getName(), next.getComponent().getClassName());
        VerifyRealnameActivity verify = (VerifyRealnameActivity) open(next);
        type(verify, R.id.edittext_realname, "\u5f20\u4e09");
        type(verify, R.id.edittext_id, "110101199913451234"); // no 13th month
        verify.findViewById(R.id.btn_confirm).performClick();
        until(() -> ShadowToast.getLatestToast() != null && toast().contains("\u8eab\u4efd\u8bc1"));
        // The refused ID number must not have stored any name.
        assertNull(user.name);
        assertTrue(toast().contains("\u8eab\u4efd\u8bc1")); // refused: "... ID number ..."
        type(verify, R.id.edittext_id, "11010119900307123X");
        verify.findViewById(R.id.btn_confirm).performClick();
        // The verification answers asynchronously, so the test waits until the backend holds the
        // name.
        until(() -> "\u5f20\u4e09".equals(user.name));
        assertEquals("\u5f20\u4e09", user.name);

        next = awaitStarted(); // the real name done, the page goes on to the bank card
        assertEquals(BankCardManagerActivity.class.getName(), next.getComponent().getClassName());
        BankCardManagerActivity manager = (BankCardManagerActivity) open(next);
        manager.findViewById(R.id.tv_bank).performClick();
        // The chooser is started for a result; its result has to be handed back to the manager by
        // hand with receiveResult.
        Intent choose = shadowOf(manager).getNextStartedActivityForResult().intent;
        BankChooseActivity chooser = (BankChooseActivity) open(choose);
        ListView banks = chooser.findViewById(R.id.listView);
        // Position 1 selects the second bank of the list; the card number is typed after the bank,
        // once the chooser's result is delivered.
        shadowOf(banks).performItemClick(1);
        shadowOf(manager).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        type(manager, R.id.edittext_bankcard, "6217000010001234567");
        // Empties the queue of started activities so the awaitStarted after the add button returns
        // the withdraw screen and not an older start.
        while (started() != null) {
            // the bank chooser's start, already followed above
        }
        manager.findViewById(R.id.btn_add).performClick();
        next = awaitStarted();
        assertEquals(WithdrawActivity.class.getName(), next.getComponent().getClassName());
        // The regex keeps only the digits of bankNum; if the field is missing, replaceAll returns
        // the whole body and the assertion fails.
        assertEquals("6217000010001234567", post("/user/user/checkBankCard", "token", UserSession.getInstance().getToken())
                .replaceAll(".*\"bankNum\":\"(\\d+)\".*", "$1"));

        // With both steps done, the same gate now leads straight to the withdraw screen.
        assertEquals(WithdrawActivity.class.getName(), passGate(balance).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStopsTheGate() throws Exception {
        freshUser();
        BalanceActivity balance = (BalanceActivity) open(new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class));
        balance.findViewById(R.id.withdraw).performClick();
        AppLauncher.idle();
        Dialog dialog = passwordDialog();
        ((EditText) dialog.findViewById(R.id.edit_pwd)).setText("wrong-password");
        clickText(dialog.getWindow().getDecorView(), balance.getString(R.string.verify));
        // The error has to appear in a new dialog, not in the password dialog that is still on
        // top.
        until(() -> ShadowDialog.getLatestDialog() != dialog && dialogText().contains("\u5bc6\u7801\u9519\u8bef")); // "wrong password"

        assertTrue(dialogText().contains("\u5bc6\u7801\u9519\u8bef"));
        // A refused password must start no screen at all.
        assertNull(started());
    }

    @Test
    public void withdrawalFreezesTheAmountAndCancellingGivesItBack() throws Exception {
        State.User user = verifiedUserWithCard();
        // The balance is set on the backend's state directly; a withdrawal of 100 must bring it to
        // 900 and a cancel back to 1000.
        user.cashAmt = 1000;
        State.Flow settled = new State.Flow(1, "settled", 0); // a settled order lets him withdraw without ID photos
        settled.orderId = "O1";
        user.flows.add(settled);
        WithdrawActivity withdraw = (WithdrawActivity) open(new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class));
        // Confirming before the limits arrive would check the amount against nothing.
        until(() -> UserSession.getInstance().getWithdrawLimited() != null); // the limits the amount is checked against
        until(() -> text(withdraw, R.id.tv_rate).length() > 0);
        assertTrue(text(withdraw, R.id.tv_rate).startsWith("(\u6c47\u7387")); // "(exchange rate", not a fee

        type(withdraw, R.id.withdraw_amount, "100");
        withdraw.findViewById(R.id.confirm).performClick();
        Intent next = awaitStarted();
        assertEquals(WithdrawResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(900, user.cashAmt, 0.001);
        WithdrawResultActivity result = (WithdrawResultActivity) open(next);
        assertTrue(text(result, R.id.withdraw_amount).startsWith("$100.00"));
        // The result page fills its date later, as yyyy-MM-dd HH:mm.
        until(() -> text(result, R.id.tv_date_and_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(text(result, R.id.tv_date_and_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        clickText(result.findViewById(R.id.title_bar), "\u63d0\u73b0\u8bb0\u5f55"); // "withdrawal records"
        WithdrawRecordActivity records = (WithdrawRecordActivity) open(awaitStarted());
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.pull_withdrawals_record)).getRefreshableView();
        // Waits for at least one data row besides the list's header and footer views.
        until(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Creates the rows so the item click below has a view to click.
        shadowOf(list).populateItems();
        // The first data row sits right after the header views.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        WithdrawDetailActivity detail = (WithdrawDetailActivity) open(awaitStarted());
        until(() -> text(detail, R.id.tv_withdrawals_money).startsWith("$100"));
        detail.findViewById(R.id.iv_withdraw).performClick();
        // Both the refund and the hidden cancel button have to be seen before the status text is
        // read.
        until(() -> user.cashAmt == 1000 && !detail.findViewById(R.id.iv_withdraw).isShown());
        assertEquals(1000, user.cashAmt, 0.001);
        assertEquals("\u5df2\u64a4\u56de", text(detail, R.id.tv_withdrawals_result_status)); // "withdrawn"
    }

    @Test
    public void withdrawalAsksForIdPhotosThatUploadThroughTheService() throws Exception {
        // No settled order this time, so the withdrawal asks for ID photos before going on.
        State.User user = verifiedUserWithCard();
        user.cashAmt = 1000;
        WithdrawActivity withdraw = (WithdrawActivity) open(new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class));
        until(() -> UserSession.getInstance().getWithdrawLimited() != null); // the limits the amount is checked against
        type(withdraw, R.id.withdraw_amount, "100");
        withdraw.findViewById(R.id.confirm).performClick();
        String notYet = withdraw.getString(R.string.identity_auth_not_yet);
        until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains(notYet));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), withdraw.getString(android.R.string.ok));
        Intent next = awaitStarted();
        assertEquals(AuthIdentityActivity.class.getName(), next.getComponent().getClassName());

        AuthIdentityActivity auth = (AuthIdentityActivity) open(next);
        // The two ID images are picked from the album: each pick's result is a Uri of a small PNG
        // written to a temporary file.
        for (int image : new int[]{R.id.image1, R.id.image2}) {
            auth.findViewById(image).performClick();
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "\u76f8\u518c"); // "album"
            ShadowActivity.IntentForResult pick = shadowOf(auth).getNextStartedActivityForResult();
            File photo = File.createTempFile("photo", ".png");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try (OutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(auth).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        // the bank card by camera: it writes through the app's FileProvider and returns an Intent without a Uri
        File root = AppLauncher.oneStorageRoot();
        auth.findViewById(R.id.image3).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "\u62cd\u7167"); // "camera"
        ShadowActivity.IntentForResult camera = shadowOf(auth).getNextStartedActivityForResult();
        // The camera is given a content URI to write to; its path after "/external/" is the file's
        // place under the storage root, where the test writes the picture itself.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream out = new FileOutputStream(new File(root, output.getPath().substring("/external/".length())))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty result Intent, as the camera returns when it was given an output Uri, so the
        // screen must read the file it named.
        shadowOf(auth).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The confirm button is enabled only once all three images are in.
        assertTrue(auth.findViewById(R.id.confirm).isEnabled());
        auth.findViewById(R.id.confirm).performClick();
        // Runs the upload service the confirm button started, synchronously on this thread, so the
        // completion dialog can follow.
        Robolectric.buildIntentService(UploadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .handleIntent();
        String complete = auth.getString(R.string.upload_complete_message);
        until(() -> ShadowDialog.getLatestDialog() != null && dialogText().startsWith(complete));
        assertTrue(dialogText().startsWith(auth.getString(R.string.upload_complete_message)));
        // After the upload the backend's withdraw-apply check must report useStatus 2.
        assertTrue(post("/lt-interface/api/fund/checkWithdrawApply", "token", UserSession.getInstance().getToken())
                .contains("\"useStatus\":2"));
    }

    @Test
    public void topUpAnswersUnpaidAndATransferNoticeIsTaken() throws Exception {
        State.User user = freshUser();
        RechargeWayActivity ways = (RechargeWayActivity) open(new Intent(RuntimeEnvironment.getApplication(), RechargeWayActivity.class));

        RechargeActivity recharge = (RechargeActivity) open(chooseWay(ways, "\u94f6\u884c\u5361\u652f\u4ed8")); // "bank card"
        // The agreement box has to be ticked as well, or the top-up is not sent.
        type(recharge, R.id.recharge_amount, "100");
        ((CheckBox) recharge.findViewById(R.id.cb_agreement)).setChecked(true);
        recharge.findViewById(R.id.confirm).performClick();
        until(() -> ShadowToast.getLatestToast() != null && toast().contains("\u672a\u652f\u4ed8")); // "unpaid"
        assertTrue(toast().contains("\u672a\u652f\u4ed8"));
        // An unpaid top-up must add nothing to the balance.
        assertEquals(0, user.cashAmt, 0.001);

        TransferActivity transfer = (TransferActivity) open(chooseWay(ways, "\u8f6c\u8d26\u6c47\u6b3e")); // "bank transfer"
        type(transfer, R.id.et_transfer_account, "6222000011112222333");
        type(transfer, R.id.recharge_amount, "200");
        transfer.findViewById(R.id.bt_next_step).performClick();
        assertEquals(BankTransferIntroActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The transfer only leads to the bank's instructions; it adds nothing to the balance
        // either.
        assertEquals(0, user.cashAmt, 0.001);
    }

    @Test
    public void balanceShowsTheCashAndItsFlow() throws Exception {
        State.User user = freshUser();
        user.cashAmt = 321.5;
        user.flows.add(new State.Flow(1, "\u5165\u91d1", 321.5)); // "money in"
        BalanceActivity balance = (BalanceActivity) open(new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class));
        ListView flows = ((PullToRefreshListView) balance.findViewById(R.id.listview)).getRefreshableView();
        until(() -> flows.getAdapter().getCount() > flows.getHeaderViewsCount() + flows.getFooterViewsCount());

        // The header shows the cash with two decimals: 321.5 becomes "321.50".
        assertEquals("321.50", text(balance, R.id.allow_withdraw_amount));
        // The first data row is built straight from the adapter, at the index just past the
        // headers.
        View row = flows.getAdapter().getView(flows.getHeaderViewsCount(), null, flows);
        StringBuilder shown = new StringBuilder();
        texts(row, shown);
        // The row shows the amount as a signed whole number, so 321.5 must appear as "+322".
        assertTrue(shown.toString(), shown.toString().contains("\u5165\u91d1") && shown.toString().contains("+322"));
    }

    @Test
    public void oldOpeningWalksIdentityBankCardAndAgreement() throws Exception {
        State.User user = freshUser();
        open(new Intent(RuntimeEnvironment.getApplication(), AccOpenActivity.class));
        // The opening screen goes on by itself to the ID photo step.
        Activity photo = open(awaitStarted());
        assertEquals(AccOpenIdCardPhotoActivity.class, photo.getClass());
        photo.findViewById(R.id.confirm).performClick();

        Activity identity = open(awaitStarted());
        type(identity, R.id.real_nme, "\u8d75\u516d");
        type(identity, R.id.id_card, "11010119750505123X");
        identity.findViewById(R.id.confirm).performClick();
        // Identity done, the photo step is shown again; by then the backend already holds the
        // name.
        photo = open(awaitStarted());
        assertEquals("\u8d75\u516d", user.name);
        photo.findViewById(R.id.confirm).performClick();

        Activity card = open(awaitStarted());
        assertEquals(AccOpenBankCardActivity.class, card.getClass());
        card.findViewById(R.id.rl_select_bank).performClick();
        // The bank list is shown in a popup window, not a new screen, so it is found through the
        // latest popup.
        ListView banks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bank_listView);
        shadowOf(banks).performItemClick(0);
        type(card, R.id.bank_number, "6222000011116666777");
        card.findViewById(R.id.confirm).performClick();

        Activity agreement = open(awaitStarted());
        assertEquals(AccOpenProtocolActivity.class, agreement.getClass());
        agreement.findViewById(R.id.confirm).performClick();
        Intent main = awaitStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is reached with the flag telling it an account was just opened, and the
        // backend marks cash as open.
        assertTrue(main.getBooleanExtra("ACC_OPEN_SUCCESS", false));
        assertTrue(user.cashOpen);
    }

    @Test
    public void newOpeningWalksIdentityBankCardAgreementsAndSignature() throws Exception {
        State.User user = freshUser();
        System.setProperty("authreal.idName", "\u738b\u4e94"); // the card before the SDK's camera
        System.setProperty("authreal.idNo", "110101198001011234");
        try {
            // Tab 3 of the main screen holds the open-account button.
            AccountJobsTest.mainShell().getTabFragment(3).getView().findViewById(R.id.open_account).performClick();
            Activity identification = open(awaitStarted());
            // The identification page's WebView holds the button that goes on; tapPageButton calls
            // its bridge method the way the page's onclick would.
            tapPageButton((WebView) ((ViewGroup) identification.findViewById(R.id.container)).getChildAt(0));
            NewAccOpenActivity steps = (NewAccOpenActivity) open(awaitStarted());
            steps.findViewById(R.id.confirm).performClick();

            Activity verify = open(awaitStarted());
            // The name field is filled from the idName property.
            assertEquals("\u738b\u4e94", text(verify, R.id.et_name));
            verify.findViewById(R.id.tv_next_step).performClick();
            Activity card = open(awaitStarted());
            assertEquals(NewAccOpenBankCardActivity.class, card.getClass());
            assertEquals("\u738b\u4e94", user.name);
            card.findViewById(R.id.rl_select_bank).performClick();
            shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.bank_listView)).performItemClick(0);
            type(card, R.id.bank_number, "6222000011114444555");
            assertTrue(card.findViewById(R.id.confirm).isEnabled());
            card.findViewById(R.id.confirm).performClick();

            tapPageButton((WebView) open(awaitStarted()).findViewById(R.id.wb)); // the risk test
            Activity agreements = open(awaitStarted());
            assertEquals(NewAccOpenProtocolActivity.class, agreements.getClass());
            assertEquals(2, ((ListView) agreements.findViewById(R.id.listView)).getAdapter().getCount());
            agreements.findViewById(R.id.confirm).performClick();
            tapPageButton((WebView) open(awaitStarted()).findViewById(R.id.wb)); // the agreement
        } finally {
            // Cleared even when a step fails, so a later test sees no ID card set.
            System.clearProperty("authreal.idName");
            System.clearProperty("authreal.idNo");
        }
        LandscapeActivity sign = (LandscapeActivity) open(awaitStarted());
        View pad = sign.findViewById(R.id.view);
        // Down at (5,5), a move to (40,20) and up there draw one stroke, so the pad has a
        // signature to save.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 20, 0));
        // a signature that can't be saved (a folder stands where its file goes) opens no preview
        File saved = new File(AppConfig.IMAGE_DIR + "0handwrite.jpg");
        // Removes anything left from an earlier run so mkdirs below creates the folder and returns
        // true.
        saved.delete();
        assertTrue(saved.mkdirs());
        sign.findViewById(R.id.save1).performClick();
        // Gives the failed save time to start something, if it would.
        idle(2);
        assertNull(started());
        // Removing the empty folder lets the second save write its file.
        assertTrue(saved.delete());
        sign.findViewById(R.id.save1).performClick();
        ShowHandWriteImageActivity signature = (ShowHandWriteImageActivity) open(awaitStarted());
        signature.findViewById(R.id.bt_next_step).performClick();
        Intent main = awaitStarted();

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("ACC_OPEN_SUCCESS", false));
        assertTrue(user.cashOpen);
        // The bound card's number ends in 4555, the last digits of the number typed above.
        assertTrue(post("/user/user/checkBankCard", "token", UserSession.getInstance().getToken()).contains("4555"));
    }

    @Test
    public void withoutTheIdentitySettingsTheSdksFailureIsShown() throws Exception {
        State.User user = freshUser();
        // No authreal properties are set here, so the identity step has no card to recognize.
        NewAccOpenActivity steps = (NewAccOpenActivity) open(new Intent(RuntimeEnvironment.getApplication(), NewAccOpenActivity.class));
        steps.findViewById(R.id.confirm).performClick();
        until(() -> ShadowToast.getLatestToast() != null);

        assertTrue(toast().contains("\u672a\u8bc6\u522b\u5230\u8eab\u4efd\u8bc1")); // "no ID card recognized"
        assertNull(started());
        // The failed recognition must neither start a screen nor store a name.
        assertNull(user.name);
    }

    @Test
    public void alipayRowFromTheStartsSwitchesOpensTheAlipayTransfer() throws Exception {
        freshUser();
        AccountJobsTest.mainShell(); // the app's start loads the display switches
        BalanceActivity balance = (BalanceActivity) open(new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class));
        balance.findViewById(R.id.recharge).performClick();
        RechargeWayActivity ways = (RechargeWayActivity) open(awaitStarted());

        TransferActivity transfer = (TransferActivity) open(chooseWay(ways, "\u652f\u4ed8\u5b9d")); // "Alipay"
        type(transfer, R.id.et_transfer_account, "13800001111");
        type(transfer, R.id.recharge_amount, "200");
        transfer.findViewById(R.id.bt_next_step).performClick();
        assertEquals(ZfbTransferIntroActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    /**
     * Clicks every row whose map of values contains the title, then returns the next started
     * screen; if no row matches, awaitStarted gives null after its 50 rounds.
     */
    private static Intent chooseWay(RechargeWayActivity ways, String title) throws Exception {
        ListView list = ways.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Map<?, ?>) list.getAdapter().getItem(i)).containsValue(title)) {
                shadowOf(list).performItemClick(i);
            }
        }
        return awaitStarted();
    }

    @Test
    public void accountTabsWithdrawAsksTheDemoUserForHisRealName() throws Exception {
        // The demo login needs no registration; tab 3's third row is the withdraw entry.
        MainActivity main = (MainActivity) AppLauncher.start("demo");
        main.findViewById(R.id.tab_account).performClick();
        AppLauncher.idle();
        main.getTabFragment(3).getView().findViewById(R.id.rl_3).performClick();

        Intent next = awaitStarted();
        assertEquals(VerifyRealnameActivity.class.getName(), next.getComponent().getClassName());
        // Status "0" is what the real-name page receives for this user.
        assertEquals("0", next.getStringExtra("status"));
    }

    @Test
    public void bankCardStepShowsTheIdNumberOfANameVerifiedBefore() throws Exception {
        freshUser();
        // Posted straight to the backend so the app's session starts with a verified name but no
        // card.
        post("/user/user/authUser", "token", UserSession.getInstance().getToken(), "realName", "\u674e\u56db",
                "idCard", "110101198501011234"); // verified before this session, no card yet
        BalanceActivity balance = (BalanceActivity) open(new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class));

        Intent next = passGate(balance);
        assertEquals(BankCardManagerActivity.class.getName(), next.getComponent().getClassName());
        BankCardManagerActivity manager = (BankCardManagerActivity) open(next);
        // The 18-character ID is shown with only its first and last characters kept:
        // "110101198501011234" becomes "1" + 16 stars + "4".
        until(() -> "1****************4".equals(text(manager, R.id.textview_id)));
        assertEquals("\u674e\u56db", text(manager, R.id.textview_realname));
        assertEquals("1****************4", text(manager, R.id.textview_id));
    }

    @Test
    public void withdrawAmountTypedBeforeTheScreensAnswersIsKept() throws Exception {
        State.User user = verifiedUserWithCard();
        user.cashAmt = 1000;
        // Only created, not started, so the amount can be typed before the screen's first answers
        // arrive.
        ActivityController<WithdrawActivity> controller = Robolectric.buildActivity(WithdrawActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class)).create();
        WithdrawActivity withdraw = controller.get();
        type(withdraw, R.id.withdraw_amount, "100"); // as the screen opens: the balance and the limits are on their way
        controller.start().postCreate(null).resume().visible();
        until(() -> UserSession.getInstance().getWithdrawLimited() != null
                && text(withdraw, R.id.tv_allow_withdraw_amount).contains("1000.00"));

        // The answers that filled in the balance must not have wiped the typed amount.
        assertEquals("100", text(withdraw, R.id.withdraw_amount));
        type(withdraw, R.id.withdraw_amount, "120");
        // A new amount within the balance and limits keeps confirm enabled.
        assertTrue(withdraw.findViewById(R.id.confirm).isEnabled());
    }

    @Test
    public void rechargeOfALonePointAsksForTheMinimum() throws Exception {
        State.User user = freshUser();
        RechargeActivity recharge = (RechargeActivity) open(new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class));
        type(recharge, R.id.recharge_amount, ".");
        ((CheckBox) recharge.findViewById(R.id.cb_agreement)).setChecked(true);
        recharge.findViewById(R.id.confirm).performClick();

        // Read right after the click with no wait, so the refusal comes before any request is
        // answered.
        assertTrue(dialogText().contains(recharge.getString(R.string.recharge_amount_least)));
        assertEquals(0, user.cashAmt, 0.001);
    }

    /**
     * Drains earlier starts, taps withdraw, gives the password dialog the registered password and
     * returns the screen the gate opens next.
     */
    private Intent passGate(BalanceActivity balance) throws Exception {
        while (started() != null) {
            // earlier screens' starts are done with
        }
        balance.findViewById(R.id.withdraw).performClick();
        AppLauncher.idle();
        Dialog dialog = passwordDialog();
        ((EditText) dialog.findViewById(R.id.edit_pwd)).setText(PASSWORD);
        clickText(dialog.getWindow().getDecorView(), balance.getString(R.string.verify));
        return awaitStarted();
    }

    // --- helpers ---

    /** The gate's password dialog: the screen's own loading may show its progress dialog after it. */
    private static Dialog passwordDialog() {
        // Takes the last shown dialog that has a password field; get() throws if no such dialog
        // was shown.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(R.id.edit_pwd) != null)
                .reduce((first, last) -> last).get();
    }

    /** Registers a new phone number through the SMS hook and logs it in. */
    private static State.User freshUser() throws Exception {
        // Fetched again before the session is cleared and the new number registered.
        TestBackend.get();
        UserSession.getInstance().clearSession();
        // "1358" plus seven zero-padded digits gives an eleven-digit number.
        String tele = "1358" + String.format("%07d", NEXT.incrementAndGet());
        post("/lt-interface/api/user/sendRegisterMessage", "tele", tele, "msg_type", "100");
        // The registration code is read from the backend for the same message type, 100, the send
        // above asked for.
        post("/lt-interface/api/user/register", "tele", tele, "password", PASSWORD,
                "reg_code", TestBackend.get().smsCode(tele, 100));
        AppLauncher.login(tele, PASSWORD);
        // Granted up front so the photo, camera and signature screens don't stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        return TestBackend.get().state().byTele(tele);
    }

    /** A new user whose real name is verified and whose card is bound, through the stand-in. */
    private static State.User verifiedUserWithCard() throws Exception {
        State.User user = freshUser();
        String token = UserSession.getInstance().getToken();
        post("/user/user/authUser", "token", token, "realName", "\u674e\u56db", "idCard", "110101198501011234");
        // Bound after the name is verified, as the order of the verify and bank-card steps in the
        // app.
        post("/user/user/bindBank", "token", token, "bankName", "\u5de5\u5546\u94f6\u884c", "bankNum", "6222000011112222333");
        return user;
    }

    /** Taps the web page's button: the WebView calls the bridge method that its onclick names. */
    private static void tapPageButton(WebView web) throws Exception {
        // The WebView doesn't run the page here, so its HTML is fetched from the last loaded URL
        // and read directly.
        String html = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Only the first onclick="AppJs.name()" in the page is used.
        Matcher button = Pattern.compile("onclick=\"AppJs\\.(\\w+)\\(\\)\"").matcher(html);
        assertTrue(html, button.find());
        Object bridge = shadowOf(web).getJavascriptInterface("AppJs");
        // The bridge object the page was given under the name "AppJs"; getMethod finds only a
        // public method with no arguments.
        bridge.getClass().getMethod(button.group(1)).invoke(bridge);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends the key-value pairs as a form POST and returns the body; e.g. ("tele", "123",
     * "msg_type", "100") sends "tele=123&msg_type=100".
     */
    private static String post(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments come in pairs; only values are URL-encoded, keys are sent as they are.
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestBackend.get().port() + path).openConnection();
        // Having a request body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, which fails the test there.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // The activity class is taken from the Intent's component, so an Intent with no component
        // throws here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the screen through create, start, resume and visible before it is returned.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(5); // the screen's first answers
        return activity;
    }

    /**
     * Takes the next started activity off the application's queue, or null when it is empty.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent awaitStarted() throws Exception {
        Intent intent = null;
        // Up to 50 rounds of idling; returns null if nothing was started by then.
        for (int i = 0; i < 50 && intent == null; i++) {
            AppLauncher.idle();
            intent = started();
        }
        return intent;
    }

    /** The text of the latest toast (ToastHelper shows its own view). */
    private static String toast() {
        // The text of every TextView in the toast's view, one per line.
        StringBuilder text = new StringBuilder();
        texts(ShadowToast.getLatestToast().getView(), text);
        return text.toString();
    }

    /**
     * Depth-first: a view's own text, then its children's in order; buttons and edit fields are
     * TextViews too, so their text is included.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String dialogText() {
        StringBuilder text = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks the first view, depth-first, whose whole text equals the given one; returns false
     * when no view matches, which the callers don't check.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
