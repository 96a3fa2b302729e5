package com.talrivex.magnifier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.presenter.LoginPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import unnamed.AppConfig;
import unnamed.UserSession;

/**
 * The start command (README): starts the backend stand-in in this JVM, launches the manifest's
 * launcher activity, follows the activities it starts and prints the screen it lands on.
 * {@code mvn -B test -Dtest=AppLauncher -Dstart.user=demo} (the seeded demo user, logged in) or
 * {@code -Dstart.user=guest}. Left out of the plain {@code mvn -B test} (pom: surefire excludes).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    static final String DEMO_TELE = "13900001234";
    static final String DEMO_PASSWORD = "demo1234";

    @Test
    public void launch() throws Exception {
        Activity screen = start(System.getProperty("start.user", "guest"));
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
        printTexts(screen.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    /** The screen a guest ("guest") or the logged-in demo user ("demo") lands on. */
    static Activity start(String user) throws Exception {
        TestBackend.get();
        UserSession.getInstance().clearSession();
        if ("demo".equals(user)) {
            login(DEMO_TELE, DEMO_PASSWORD);
        }
        Context app = RuntimeEnvironment.getApplication();
        // the user allows what every screen asks for (BaseActivity.loadPermission)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * One external-storage root for the whole run, as on a device: AppConfig keeps the first
     * test's, and the FileProvider caches the root it first sees. Returns that root.
     */
    static File oneStorageRoot() {
        File root = new File(AppConfig.IMAGE_DIR).getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    /** Starts the intent's activity, then each one it starts, until none starts within 3 s. */
    static Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = null;
            for (int i = 0; i < 30 && intent == null; i++) {
                idle();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        return activity;
    }

    /** Lets the main looper run 100 ms of tasks and answers from the stand-in. */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            idle();
        }
    }

    /** The view lies on screen as a user sees it: shown, with a size, inside the window. */
    static boolean inWindow(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /**
     * Taps the view as a user would: scrolled into the window, it lies there with a word or an
     * image.
     */
    static void tap(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        assertTrue(view + " is not on the screen", inWindow(view) && shows(view));
        view.performClick();
    }

    private static boolean shows(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Idles until the check holds, for at most 30 s; the assertions that follow tell what did not come. */
    static void until(Check check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok() && System.currentTimeMillis() < end) {
            idle(1);
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Logs in through the app's own LoginPresenter and keeps the session as the login page does. */
    static void login(String tele, String password) throws Exception {
        final Response<LoginModel>[] answer = new Response[1];
        final VolleyError[] error = new VolleyError[1];
        new LoginPresenter(tele, password).login(new LoginPresenter.LoginCallback() {
            @Override
            public void onRequest(Request<Response<LoginModel>> request) {
            }

            @Override
            public void onSuccess(Response<LoginModel> response) {
                answer[0] = response;
            }

            @Override
            public void onError(VolleyError e) {
                error[0] = e;
            }
        });
        for (int i = 0; i < 100 && answer[0] == null && error[0] == null; i++) {
            idle();
        }
        if (answer[0] == null) {
            throw new IllegalStateException("login failed", error[0]);
        }
        LoginPresenter.saveLoginModel(answer[0].getData());
    }

    private static void printTexts(View view, StringBuilder out) {
        if (!inWindow(view)) {
            return;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
