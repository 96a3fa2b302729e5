/*
 * Tests the app's start-up, its login and its relogin broadcast under Robolectric, against the
 * test backend reached over HTTP on a loopback port. Each login goes through the private login
 * helper, which runs a real LoginPresenter request and then spins the main looper in waitFor until
 * a callback records the answer in a LoginResult. The backend's mutable state is reached through
 * standin.state(), both to create users and to check tokens. The relogin test also changes that
 * state's token lifetime and puts it back before the session is saved.
 */
package com.talrivex.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.activity.MsgCenterActivity;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.presenter.LoginPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendStandin;
import unnamed.ApiUrls;
import unnamed.ApkDownloader;
import unnamed.Callbacks;
import unnamed.RequestBuilder;
import unnamed.UserSession;

/**
 * The app's start, its login through LoginPresenter and RequestBuilder, and the relogin broadcast,
 * against the backend stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * The action that the relogin receiver filters on; the same string is sent from outside the
     * app to show it is ignored there.
     */
    private static final String RELOGIN = "com.magnifier.talrivex.action.relogin";

    /**
     * Fetched again before each test rather than once for the class.
     */
    private static BackendStandin standin;

    @Before
    public void startStandin() throws Exception {
        standin = TestBackend.get();
        // Clears any session left by an earlier test, so the logged-out assertions start from an
        // empty token.
        UserSession.getInstance().logout();
    }

    @Test
    public void applicationFromManifestStartsAndPointsAtTheSetting() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals(RuntimeEnvironment.getApplication(), App.getInstance());
        // The API base URL must resolve to the backend's loopback port, or every request in these
        // tests would go elsewhere.
        assertEquals("http://127.0.0.1:" + standin.port(), ApiUrls.getBaseUrl());
    }

    @Test
    public void loginFillsTheSession() {
        standin.state().addUser("13911110001", "secret1");
        LoginResult result = login("13911110001", "secret1");

        assertNull(result.error);
        // A successful answer alone doesn't fill the session; saveLoginModel has to be called with
        // its data.
        LoginPresenter.saveLoginModel(result.response.getData());
        assertTrue(UserSession.getInstance().isLoggedIn());
        String token = UserSession.getInstance().getToken();
        assertFalse(token.isEmpty());
        // The token the app stored must be one the backend itself issued.
        assertNotNull(standin.state().userForToken(token));
    }

    @Test
    public void wrongPasswordTellsTriesLeftAndStaysLoggedOut() {
        standin.state().addUser("13911110002", "secret2");
        LoginResult result = login("13911110002", "wrong");

        assertTrue(result.error instanceof LoginPresenter.PasswordError);
        // The backend's error code reaches the caller through PasswordError's getCode.
        assertEquals("US01109", ((LoginPresenter.PasswordError) result.error).getCode());
        assertTrue(((LoginPresenter.PasswordError) result.error).getErrorTimes() > 0);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals("", UserSession.getInstance().getToken());
    }

    @Test
    public void expiredTokenBroadcastsRelogin() {
        standin.state().addUser("13911110003", "secret3");
        long lifetime = standin.state().tokenMillis;
        // A negative lifetime makes the token expire the moment it is issued, so the first
        // authenticated request is refused.
        standin.state().tokenMillis = -1000;
        LoginResult result = login("13911110003", "secret3");
        // Restored before anything else so later logins get normal tokens again.
        standin.state().tokenMillis = lifetime;
        LoginPresenter.saveLoginModel(result.response.getData());

        final List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(RELOGIN));
        // a screen in front; the same action from another app is not heard
        Robolectric.buildActivity(MsgCenterActivity.class).setup();
        App.getInstance().sendBroadcast(new Intent(RELOGIN).putExtra("MESSAGE", "from outside"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserSession.getInstance().isLoggedIn());

        // A request carrying the expired token; its own listeners do nothing, because the outcome
        // checked is the relogin broadcast the refusal leads to.
        new RequestBuilder<ListResponse<AccountInfoListModel>>()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/getUserHomePage"))
                .addParam("token", UserSession.getInstance().getToken())
                .setType(new TypeToken<ListResponse<AccountInfoListModel>>() {
                }.getType())
                .setListener(new Callbacks.ResponseListener<ListResponse<AccountInfoListModel>>() {
                    @Override
                    public void onResponse(ListResponse<AccountInfoListModel> response) {
                    }
                })
                .setErrorListener(new Callbacks.ErrorListener() {
                })
                .build()
                .send("test");
        // The condition asks for exactly one broadcast, so the outside broadcast sent earlier must
        // not have been counted.
        waitFor(() -> broadcasts.size() == 1);

        assertFalse(broadcasts.get(0).getStringExtra("MESSAGE").isEmpty());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void downloadedApkGoesToTheInstallerThroughTheFileProvider() throws Exception {
        // The expected content URI ends in external/Download/update.apk, so a file under this
        // storage root maps to the provider's "external" path.
        File apk = new File(AppLauncher.oneStorageRoot(), "Download/update.apk");
        apk.getParentFile().mkdirs();
        // The single byte only makes the file exist; the assertions look at the path and flags,
        // not the contents.
        Files.write(apk.toPath(), new byte[]{7});
        assertTrue(ApkDownloader.installApk(App.getInstance(), apk.getPath()));

        Intent install = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals("content://com.talrivex.magnifier.fileprovider/external/Download/update.apk", install.getData().toString());
        // Without the read-grant flag the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Holds whichever callback answered; done stays false while the request is still on its way.
     */
    private static class LoginResult {
        Response<LoginModel> response;
        VolleyError error;
        boolean done;
    }

    /**
     * Waits until the presenter answers, so the caller always gets a finished result or a failed
     * assertion after the ten-second deadline.
     */
    private LoginResult login(String tele, String password) {
        final LoginResult result = new LoginResult();
        new LoginPresenter(tele, password).login(new LoginPresenter.LoginCallback() {
            @Override
            public void onRequest(Request<Response<LoginModel>> request) {
            }

            @Override
            public void onSuccess(Response<LoginModel> response) {
                result.response = response;
                result.done = true;
            }

            @Override
            public void onError(VolleyError error) {
                result.error = error;
                result.done = true;
            }
        });
        waitFor(() -> result.done);
        return result;
    }

    /** Volley delivers on the main looper: idle it while the answer travels. */
    private static void waitFor(BooleanSupplier condition) {
        // Ten seconds in all, checked between rounds of idling and 10 ms sleeps; the condition is
        // tested before each round, so one already true returns at once.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
