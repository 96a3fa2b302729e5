/*
 * Robolectric tests that drive the real account screens against TestBackend and check both the UI
 * and the backend's State. Each test starts the app through AppLauncher as guest or demo, or
 * registers a fresh user with register(). It then moves from screen to screen with next(), which
 * idles until an activity is started and returns its intent for Robolectric.buildActivity. Input
 * is typed straight into EditTexts, and guarded taps are preceded by pause(). Dialogs and pages
 * are read as text(), and SMS codes come from TestBackend.smsCode by phone number and message
 * type.
 */
package com.talrivex.magnifier;

import static com.talrivex.magnifier.AppLauncher.idle;
import static com.talrivex.magnifier.AppLauncher.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.AccOpenActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.account.SetPasswordActivity;
import com.talrivex.magnifier.activity.account.ValidateCodeActivity;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenBankCardActivity;
import com.talrivex.magnifier.activity.account.accOpenNew.IdInfoVerifyActivity;
import com.talrivex.magnifier.activity.account.profile.ChangeNicknameActivity;
import com.talrivex.magnifier.activity.account.profile.ChangePwdActivity;
import com.talrivex.magnifier.activity.account.profile.ChangeSignatureActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.model.account.IdCardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;

import standin.backend.State;
import unnamed.ClickGuard;
import unnamed.JsBridge;
import unnamed.PriceFormatter;
import unnamed.UserSession;

/**
 * The account jobs: log in, register with an SMS code, reset a password, bind a phone, the account
 * home, the profile edits, and the web pages with their JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Random phone numbers make a clash with an earlier registration unlikely.
     */
    private static final Random RANDOM = new Random();

    @Test
    public void loginWithPhoneAndPasswordOpensTheMainShell() throws Exception {
        AppLauncher.start("guest");
        LoginActivity login = loginPage();
        assertFalse(login.findViewById(R.id.login).isEnabled()); // nothing typed yet
        type(login, R.id.et_phone_number, AppLauncher.DEMO_TELE);
        type(login, R.id.et_password, AppLauncher.DEMO_PASSWORD);
        AppLauncher.tap(login.findViewById(R.id.login));

        Intent main = next(MainActivity.class);
        // A login starts the main shell on its first tab.
        assertEquals(0, main.getIntExtra("position", -1));
        assertTrue(UserSession.getInstance().isLoggedIn());
        // The session token belongs to the demo user in the backend.
        assertEquals(TestBackend.get().state().byTele(AppLauncher.DEMO_TELE),
                TestBackend.get().state().userForToken(UserSession.getInstance().getToken()));
    }

    @Test
    public void wrongPasswordShowsTheTriesLeft() throws Exception {
        String tele = register("pass1234");
        // register() logged the new user in; the test logs out and logs in again from the login
        // page.
        UserSession.getInstance().clearSession();
        LoginActivity login = loginPage();
        type(login, R.id.et_phone_number, tele);
        type(login, R.id.et_password, "wrong99");
        login.findViewById(R.id.login).performClick();
        // dialogWith idles until the expected text shows or its tries run out, so the second tap
        // follows the first answer.
        String first = dialogWith(login.getString(R.string.pwd_error_re_input));
        login.findViewById(R.id.login).performClick();
        String second = dialogWith(login.getString(R.string.pwd_error_times_left, 3));

        // five tries (seed.json): the first wrong one only asks again, the second tells the three left
        assertTrue(first, first.contains(login.getString(R.string.pwd_error_re_input)));
        assertTrue(second, second.contains(login.getString(R.string.pwd_error_times_left, 3)));
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void registerWithAnSmsCode() throws Exception {
        String tele = register("pass1234");

        // Registration leaves a user under the new number in the backend's State.
        State.User user = TestBackend.get().state().byTele(tele);
        assertNotNull(user);
        // The backend stores State.hash of the password chosen on SetPasswordActivity, and the
        // session token maps to that user.
        assertEquals(State.hash("pass1234"), user.pwdHash);
        assertEquals(user, TestBackend.get().state().userForToken(UserSession.getInstance().getToken()));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        String tele = register("pass1234");
        UserSession.getInstance().clearSession();
        LoginActivity login = loginPage();
        type(login, R.id.et_phone_number, tele);
        // The forgotten-password link starts RegisterActivity, which is driven here with message
        // type 102.
        login.findViewById(R.id.forget_password_new).performClick();
        // The RegisterActivity is built from the intent the link started, so that intent's extras
        // carry over.
        codeAndPassword(Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup().get(),
                tele, 102, "reset567");
        // The success dialog is found by its positive-button text, which text() includes because a
        // Button is a TextView.
        dialogWith(RuntimeEnvironment.getApplication().getString(R.string.positive));
        // Closing the dialog with its first button leads on to the main shell.
        clickButton(ShadowDialog.getLatestDialog());

        assertTrue(next(MainActivity.class).getBooleanExtra("RESET_PASSWORD_SUCCESS", false));
        // The backend's hash for the number is now that of the reset password.
        assertEquals(State.hash("reset567"), TestBackend.get().state().byTele(tele).pwdHash);
    }

    @Test
    public void bindAPhoneToTheSignedInAccount() throws Exception {
        State.User user = TestBackend.get().state().byTele(register("pass1234"));
        String tele = freshTele();
        // Binding starts from a plain activity while register()'s user is still logged in.
        RegisterActivity.startBindPhone(Robolectric.buildActivity(Activity.class).setup().get());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class))
                .setup().get();
        type(register, R.id.et_phone_number, tele);
        // Binding uses message type 101. The bound user keeps his account and takes the new phone
        // number and password.
        codeAndPassword(register, tele, 101, "bind7890");

        Intent profile = next(ProfileActivity.class);
        assertEquals(user, TestBackend.get().state().byTele(tele));
        assertEquals(State.hash("bind7890"), user.pwdHash);

        // the profile it returns to opens the account opening from its row
        Robolectric.buildActivity(ProfileActivity.class, profile).setup().get()
                .findViewById(R.id.open_account).performClick();
        // next() only checks that the account-opening screen was started.
        next(AccOpenActivity.class);
    }

    @Test
    public void accountHomeShowsTheBalancesAndOpensItsWebPages() throws Exception {
        MainActivity main = (MainActivity) AppLauncher.start("demo");
        // Tab 3 is the account page.
        View page = main.getTabFragment(3).getView();
        State.User demo = TestBackend.get().state().byTele(AppLauncher.DEMO_TELE);
        String cash = PriceFormatter.formatGroupedTruncated(demo.cashAmt);
        // until() waits for the cash figure formatted by PriceFormatter.formatGroupedTruncated.
        until(() -> text(page.findViewById(R.id.tv_account)).trim().equals(cash));
        assertEquals(cash, text(page.findViewById(R.id.tv_account)).trim());
        // The simulated-practice figure shows scoreAmt formatted the same way.
        assertEquals(PriceFormatter.formatGroupedTruncated(demo.scoreAmt),
                text(page.findViewById(R.id.tv_simulated_practice)).trim());

        AppLauncher.tap(page.findViewById(R.id.capital_detail));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next(WebActivity.class)).setup().get();
        // The page's WebView is the container's first child.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.container)).getChildAt(0);
        // The last loaded URL is the fund detail page with its query.
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.contains("/m/fund_d?"));
        // The page is fetched again over HTTP to check that it belongs to the demo user.
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("demo"));

        // the page's script calls AppJs.gotoHall(): the main shell on the hall tab, the page closes
        ((JsBridge) shadowOf(view).getJavascriptInterface("AppJs")).gotoHall();
        assertEquals(0, next(MainActivity.class).getIntExtra("position", -1));
        assertTrue(web.isFinishing());
    }

    @Test
    public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
        State.User user = TestBackend.get().state().byTele(register("pass1234"));
        // mainShell() relaunches the app for the registered user.
        MainActivity main = mainShell();
        // The account tab's empty-avatar view starts the album and crop flow.
        cropFromAlbumTwice(main, main.getTabFragment(3).getView().findViewById(R.id.iv_head_picture_empty));
        awaitUploadedHeadPicture(user);

        // The stored picture URL is on 127.0.0.1.
        assertTrue(user.headPicture.startsWith("http://127.0.0.1:"));
        // The session holds the same URL that the backend stored.
        assertEquals(user.headPicture, UserSession.getInstance().getHeadPicture());
    }

    @Test
    public void profileAvatarIsSavedAfterTheUserLeavesDuringTheUpload() throws Exception {
        State.User user = TestBackend.get().state().byTele(register("pass1234"));
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        // the user leaves while it uploads (the stand-in answers once its state is free again)
        synchronized (TestBackend.get().state()) {
            cropFromAlbumTwice(profile, profile.findViewById(R.id.head_portrait));
            // The screen is destroyed inside the lock, before any answer can come back.
            controller.pause().stop().destroy();
        }
        // Leaving the block lets the answer through; the test then waits for the picture.
        awaitUploadedHeadPicture(user);
        AppLauncher.idle(5); // the screen's handler gets the answer

        // The session still takes the new picture after the screen is gone.
        assertEquals(user.headPicture, UserSession.getInstance().getHeadPicture());
        assertFalse(user.headPicture.isEmpty());
    }

    @Test
    public void nicknameChangesOnceOnlyAndSignatureFreely() throws Exception {
        State.User user = TestBackend.get().state().byTele(register("pass1234"));
        View account = mainShell().getTabFragment(3).getView();
        account.findViewById(R.id.nickname).performClick();
        Activity nickname = Robolectric.buildActivity(ChangeNicknameActivity.class,
                next(ChangeNicknameActivity.class)).setup().get();
        type(nickname, R.id.editText_nick, "Trader42");
        nickname.findViewById(R.id.btn_save).performClick();
        // Finishing marks the save as answered.
        until(nickname::isFinishing);
        account.findViewById(R.id.signature).performClick();
        Activity signature = Robolectric.buildActivity(ChangeSignatureActivity.class,
                next(ChangeSignatureActivity.class)).setup().get();
        type(signature, R.id.editText_signature, "Steady gains");
        signature.findViewById(R.id.btn_save).performClick();
        until(signature::isFinishing);

        assertEquals("Trader42", user.nick);
        // Both texts reach the backend's user.
        assertEquals("Steady gains", user.personSign);
        assertTrue(nickname.isFinishing() && signature.isFinishing());
        // a second visit shows the notice instead of the form
        account.findViewById(R.id.nickname).performClick();
        Activity again = Robolectric.buildActivity(ChangeNicknameActivity.class,
                next(ChangeNicknameActivity.class)).setup().get();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.layout_change).getVisibility());
    }

    @Test
    public void passwordChangeEndsTheOldSessionAndReturnsToLogin() throws Exception {
        String tele = register("pass1234");
        // The token from registration, checked later to be dead.
        String oldToken = UserSession.getInstance().getToken();
        AppLauncher.login(tele, "pass1234");
        mainShell().getTabFragment(3).getView().findViewById(R.id.modify_password).performClick();
        Activity change = Robolectric.buildActivity(ChangePwdActivity.class, next(ChangePwdActivity.class))
                .setup().get();
        type(change, R.id.edittext_old_pwd, "pass1234");
        type(change, R.id.edittext_new_pwd, "newpw123");
        type(change, R.id.edittext_confirm_pwd, "newpw123");
        // A successful change sends the user to the login page and ends the session.
        change.findViewById(R.id.btn_confirm).performClick();

        next(LoginActivity.class);
        State.User user = TestBackend.get().state().byTele(tele);
        assertEquals(State.hash("newpw123"), user.pwdHash);
        // The token from registration no longer maps to any user.
        assertNull(TestBackend.get().state().userForToken(oldToken));
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void wrongOldPasswordChangesNothing() throws Exception {
        String tele = register("pass1234");
        mainShell().getTabFragment(3).getView().findViewById(R.id.modify_password).performClick();
        Activity change = Robolectric.buildActivity(ChangePwdActivity.class, next(ChangePwdActivity.class))
                .setup().get();
        type(change, R.id.edittext_old_pwd, "nope1234");
        type(change, R.id.edittext_new_pwd, "newpw123");
        type(change, R.id.edittext_confirm_pwd, "newpw123");
        change.findViewById(R.id.btn_confirm).performClick();
        // the button is off while the request runs, on again after the answer
        until(change.findViewById(R.id.btn_confirm)::isEnabled);

        assertFalse(change.isFinishing());
        assertTrue(change.findViewById(R.id.btn_confirm).isEnabled());
        // The old hash and the session are both kept.
        assertEquals(State.hash("pass1234"), TestBackend.get().state().byTele(tele).pwdHash);
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void wrongSmsCodeGoesNoFurther() throws Exception {
        AppLauncher.start("guest");
        String tele = freshTele();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        type(register, R.id.et_phone_number, tele);
        // pause() so that ClickGuard does not drop the next-step tap.
        pause();
        register.findViewById(R.id.bt_next_step).performClick();
        Activity validate = Robolectric.buildActivity(ValidateCodeActivity.class, next(ValidateCodeActivity.class))
                .setup().get();
        // The code the backend recorded for this number and message type 100.
        String code = TestBackend.get().smsCode(tele, 100);
        // A code certain to differ from the one sent: "0000", or "1111" when "0000" was the code
        // sent.
        type(validate, R.id.et_verification_code, code.equals("0000") ? "1111" : "0000");
        idle(5);

        // Nothing opens after the wrong code, and no user exists for the number.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(TestBackend.get().state().byTele(tele));
    }

    @Test
    public void clearedNicknameCannotBeSaved() throws Exception {
        register("pass1234");
        mainShell().getTabFragment(3).getView().findViewById(R.id.nickname).performClick();
        Activity nickname = Robolectric.buildActivity(ChangeNicknameActivity.class,
                next(ChangeNicknameActivity.class)).setup().get();
        type(nickname, R.id.editText_nick, "Trader42");
        // Typing and then clearing checks that the button follows the text back to empty.
        type(nickname, R.id.editText_nick, "");

        // an empty nickname would use up the one change
        assertFalse(nickname.findViewById(R.id.btn_save).isEnabled());
    }

    @Test
    public void bankCardNumberTypedBeforeTheBankIsChosenCanBeConfirmed() throws Exception {
        // register() gives a logged-in user for the card screen.
        register("pass1234");
        Activity card = Robolectric.buildActivity(AccOpenBankCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccOpenBankCardActivity.class)
                        .putExtra("realName", "\u8d75\u516d")).setup().get();
        // The card number is typed before any bank is picked.
        type(card, R.id.bank_number, "6222000011116666777");
        View select = card.findViewById(R.id.rl_select_bank);
        // the row opens the popup with the banks loaded so far; closed again until they came
        until(() -> {
            // Opens the popup and looks at its bank list; an empty list is closed by the second
            // click, so the next try reopens it.
            select.performClick();
            ListView banks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.bank_listView);
            if (banks.getAdapter() != null && banks.getAdapter().getCount() > 0) {
                return true;
            }
            select.performClick();
            return false;
        });
        // The first bank is chosen after the number was typed.
        shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bank_listView)).performItemClick(0);

        assertTrue(card.findViewById(R.id.confirm).isEnabled());
    }

    @Test
    public void recognizedNameCorrectedShorterThenChangeNameTapped() throws Exception {
        register("pass1234");
        // the identity SDK's answer, as NewAccOpenActivity passes it on
        IdCardModel idCard = new Gson().fromJson("{\"ret_code\":\"000000\",\"id_name\":\"\u738b\u4e94\","
                + "\"id_no\":\"110101198001011234\",\"start_card\":\"2010.01.01-2030.01.01\"}", IdCardModel.class);
        // launch() starts the verify screen from a plain activity, and the intent it started is
        // then built into the activity.
        IdInfoVerifyActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), idCard);
        Activity verify = Robolectric.buildActivity(IdInfoVerifyActivity.class, next(IdInfoVerifyActivity.class))
                .setup().get();
        // The recognized name is shortened to one character before the change-name tap.
        type(verify, R.id.et_name, "\u738b");
        verify.findViewById(R.id.tv_change_name).performClick();

        // The tap keeps the shortened name and stays on the screen.
        assertEquals("\u738b", text(verify.findViewById(R.id.et_name)).trim());
        assertFalse(verify.isFinishing());
    }

    /**
     * The avatar row's album and crop, first with a crop app that returns no picture, which
     * changes nothing, then with one that does.
     */
    private static void cropFromAlbumTwice(Activity host, View avatar) {
        // The first crop result has no "data" extra; the second carries a 300 by 300 bitmap.
        for (Intent cropped : new Intent[]{new Intent(),
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888))}) {
            avatar.performClick();
            // The popup's album row starts a pick for a result on the host.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.rl_album).performClick();
            // The album pick must come first, then the crop started from its result.
            ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // The album answers with a media content Uri.
            shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/1")));
            ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
            assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
            shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        }
    }

    /** The upload runs on its own thread (HttpUtil: slow to load the first time). */
    private static void awaitUploadedHeadPicture(State.User user) throws Exception {
        // At most 250 idles until the backend's picture is set and equals the session's. On
        // timeout it returns quietly, and the caller's asserts fail.
        for (int i = 0; i < 250 && (user.headPicture.isEmpty() || !user.headPicture.equals(UserSession.getInstance().getHeadPicture())); i++) {
            AppLauncher.idle();
        }
    }

    /** A new user through Register, ValidateCode and SetPassword; he is logged in on the main shell. */
    static String register(String password) throws Exception {
        AppLauncher.start("guest");
        String tele = freshTele();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        type(register, R.id.et_phone_number, tele);
        codeAndPassword(register, tele, 100, password);
        next(MainActivity.class);
        return tele;
    }

    /** From the phone page: the code the stand-in sent (msgType), then the password. */
    static void codeAndPassword(RegisterActivity register, String tele, int msgType, String password) throws Exception {
        pause();
        register.findViewById(R.id.bt_next_step).performClick();
        Activity validate = Robolectric.buildActivity(ValidateCodeActivity.class, next(ValidateCodeActivity.class))
                .setup().get();
        // Typing the code is enough: no tap follows, and next() then expects SetPasswordActivity.
        type(validate, R.id.et_verification_code, TestBackend.get().smsCode(tele, msgType));
        Activity setPassword = Robolectric.buildActivity(SetPasswordActivity.class, next(SetPasswordActivity.class))
                .setup().get();
        type(setPassword, R.id.et_password, password);
        setPassword.findViewById(R.id.confirm).performClick();
    }

    /**
     * A login page built directly, not started by the app.
     */
    static LoginActivity loginPage() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
    }

    /** The app launched again for the logged-in user: the main shell on the account tab. */
    static MainActivity mainShell() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Launching again follows the app's launch intent through AppLauncher.follow.
        return (MainActivity) AppLauncher.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static String freshTele() {
        // Eleven digits: "1", a digit from 3 to 8, then nine zero-padded digits. nextInt(6) = 2
        // and 123456 give "15000123456".
        return "1" + (3 + RANDOM.nextInt(6)) + String.format("%09d", RANDOM.nextInt(1000000000));
    }

    /**
     * A user's pause before a guarded tap. ClickGuard drops a tap within 500 ms after the last one,
     * which may come from another test (each test's clock starts anew).
     */
    static void pause() {
        // Waits in 100 ms steps while a tap would still count as fast, then 600 ms more, past the
        // 500 ms window.
        while (ClickGuard.isFastClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Idles until the app starts an activity, which must be of the given type. */
    static Intent next(Class<? extends Activity> type) throws Exception {
        // Up to 50 idles; the first started activity must be of the given type, or the assert
        // fails.
        for (int i = 0; i < 50; i++) {
            AppLauncher.idle();
            // Robolectric hands out started intents one at a time, so each intent is consumed
            // once.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                assertEquals(type.getName(), intent.getComponent().getClassName());
                return intent;
            }
        }
        // The failure message carries the latest toast and the text of the latest dialog.
        throw new AssertionError("no " + type.getSimpleName() + " started; toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() +  " dialog " + text(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** The text of the latest dialog once it holds part (or after 6 s). */
    static String dialogWith(String part) throws Exception {
        String shown = "";
        // Up to 50 idles. The last text is returned even if part never shows, so callers assert on
        // the result.
        for (int i = 0; i < 50 && !shown.contains(part); i++) {
            AppLauncher.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A missing dialog reads as empty text.
            shown = dialog == null ? "" : text(dialog.getWindow().getDecorView());
        }
        return shown;
    }

    /** Taps the dialog's first button. */
    static void clickButton(Dialog dialog) {
        button(dialog.getWindow().getDecorView()).performClick();
    }

    /**
     * Searches depth-first in child order and returns the first Button found, or null.
     */
    private static View button(View view) {
        if (view instanceof Button) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects every TextView's text in depth-first order, one per line; Buttons count because
     * they are TextViews.
     */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
