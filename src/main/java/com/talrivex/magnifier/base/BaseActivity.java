/*
 * Base for the app's activities that ties shared behaviour to the activity lifecycle. onCreate
 * adds the activity as a NetworkStateManager listener, builds the home-key receiver and progress
 * HUD, and may request permissions. onResume registers the relogin and home-key receivers and may
 * clear the session and return to login. On a new launch it also sends two version requests, whose
 * replies pick an optional or a forced update dialog. onPause and onStop undo the receivers and
 * cancel tagged requests, and network changes reach change(), which fans out to overridable hooks,
 * while the showAlertDialog overloads all go through SimpleAlertDialog's builder.
 */
package com.talrivex.magnifier.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.model.newmodel.CheckVersion;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.UpgradeVersion;
import com.talrivex.magnifier.receiver.HomeKeyReceiver;
import com.talrivex.magnifier.receiver.NetworkChangeReceiver;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import unnamed.AppInfoUtils;
import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.IntentLauncher;
import unnamed.DisplayUtil;
import unnamed.HolidayPrefs;
import pub.devrel.easypermissions.AfterPermissionGranted;
import unnamed.ViewInitializer;
import unnamed.SoftKeyboardListener;
import unnamed.ProgressHud;
import unnamed.RequestBuilder;
import unnamed.RequestHelper;
import unnamed.VolleyErrorListener;
import unnamed.QuotaManager;
import unnamed.UserSession;
import unnamed.UmengHelper;
import unnamed.SharedPrefs;
import unnamed.LogUtil;
import unnamed.NetworkStateManager;
import unnamed.NetworkStateListener;

/**
 * Subclasses get the ViewInitializer, EasyPermissions and NetworkStateListener callbacks with
 * default bodies, so they override only what they need.
 */
public abstract class BaseActivity extends AppCompatActivity implements ViewInitializer, EasyPermissions.PermissionCallbacks, NetworkStateListener {

    /**
     * Shared NetworkStateManager instance; this activity is added as a listener in onCreate and
     * removed in onDestroy, so change() can arrive at any point between the two.
     */
    NetworkStateManager helper;


    private final int CODE_PERMISSION = 10001;

    /**
     * Holds at most one timer; startScheduleJob replaces it and onDestroy cancels it.
     */
    private Timer mTimer;

    /**
     * Sends an empty message with what 0 to handler after delay ms and then every period ms; for
     * example, delay 0 and period 1000 gives one message each second. Any earlier timer is
     * cancelled first, so a second call replaces the schedule rather than adding a second one. The
     * TimerTask runs on the timer's own thread, so the handler is what moves the work onto its
     * looper.
     */
    protected void startScheduleJob(final Handler handler, long delay, long period) {
        if (mTimer != null) {
            cancelTimer();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With a null handler the timer keeps running but sends nothing.
                if (handler != null)
                    handler.sendEmptyMessage(0);
            }
        }, delay, period);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initBaseWidget must run before onResume, because registerReceivers
        // passes mHomeKeyReceiver and showProgressDialog shows the HUD built there.
        super.onCreate(savedInstanceState);
        // 友盟统计
        UmengHelper.trackAppStart(this);
        // 网络帮助者
        initNetHelper();
        //初始化一些公用的小部件
        initBaseWidget();
        //加载权限请求
        loadPermission();
        setNotificationBar();
    }


    private void setNotificationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and up, the translucent-status flag is ORed into the existing window
            // flags, so flags already set are kept.
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
    }

    private void initBaseWidget() {
        // Created here but registered only while the activity is resumed, in registerReceivers.
        mHomeKeyReceiver = new HomeKeyReceiver();
        // This is the plain HUD; the HUD with text is built anew on each
        // showProgressDialog(String) call.
        mProgressDialog = ProgressHud.create(this);
    }

    /**
     * Set only by registerNetworkReceiver; subclasses that want connectivity broadcasts call it
     * and the matching unregisterNetworkReceiver themselves.
     */
    private NetworkChangeReceiver mNetworkReceiver;

    private void initNetHelper() {
        helper = NetworkStateManager.getInstance();
        helper.addListener(this);
    }

    protected void registerNetworkReceiver() {
        mNetworkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
    }

    protected void unregisterNetworkReceiver() {
        // Does nothing if registerNetworkReceiver was never called.
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        UmengHelper.trackResume(this);
        registerReceivers();

        // A logged-in session for which HolidayPrefs.isTimeout(24) reports true is cleared, and
        // reLogin then finishes this activity and opens LoginActivity.
        if (UserSession.getInstance().isLoggedIn() && HolidayPrefs.getInstance().isTimeout(24)) {
            UserSession.getInstance().clearSession();
            reLogin();
        }

        // Only when HolidayPrefs reports a new launch are both version requests sent and
        // QuotaManager told of the launch. Both requests carry getRequestTag, so onStop can cancel
        // them.
        if (HolidayPrefs.getInstance().isNewLaunch()) {
            requestUpgradeVersion();
            checkVersion();
            notifyLaunch();
        }
        String className = getClass().getName();
        // Records this class as resumed (flag false) with the current time; onStop reads this
        // entry back.
        HolidayPrefs.getInstance().updateActivityState(className, false, System.currentTimeMillis());
    }

    @Override
    protected void onPause() {
        // Dismissing both HUDs here keeps them from staying on screen after the activity leaves
        // the foreground.
        dismissProgressDialog();
        UmengHelper.trackPause(this);
        unregisterReceivers();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        String clsName = getClass().getName();
        String lastName = HolidayPrefs.getInstance().getLastActivityName();
        // Only the activity that onResume recorded last writes the stopped flag. When activity A
        // opens B, B's onResume runs before A's onStop, so A finds B's name and leaves B's entry
        // unchanged.
        if (lastName.equals(clsName)) {
            HolidayPrefs.getInstance().updateActivityState(clsName, true, System.currentTimeMillis());
        }

        // Cancels every queued request sent with this tag, including the two version requests.
        RequestHelper.cancelRequests(getRequestTag());
    }

    /**
     * Defaults to the simple class name, so two instances of one class share a tag. Overriding it
     * changes both the tag that send uses and the tag that onStop cancels.
     */
    protected String getRequestTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onDestroy() {
        // Releases what other methods set up: the keyboard layout listener, the schedule timer,
        // and the network listener added in onCreate.
        unRegisterSoftKeyboardListener();
        cancelTimer();
        helper.removeListener(this);
        super.onDestroy();
    }

    /**
     * Each overload returns early while the activity is finishing, so no dialog is shown on a
     * window that is going away. This one takes its message as a string resource and has two
     * buttons.
     */
    public void showAlertDialog(final int messageStringResId,
                                int positiveButtonStringResId,
                                int negativeButtonStringResId,
                                android.content.DialogInterface.OnClickListener positiveButtonClickListener,
                                android.content.DialogInterface.OnClickListener negativeButtonClickListener,
                                boolean cancelAble) {
        if (isFinishing())
            return;
        SimpleAlertDialog.SimpleAlertDialogBuilder builder = new SimpleAlertDialog.SimpleAlertDialogBuilder(this);
        builder.setMessageRes(messageStringResId)
                .setPositiveButtonRes(positiveButtonStringResId, positiveButtonClickListener)
                .setNegativeButtonRes(negativeButtonStringResId, negativeButtonClickListener)
                .setCancelable(cancelAble).create().show();
    }

    /**
     * String-message variant; a null or empty message shows nothing, since TextUtils.isEmpty
     * covers both cases.
     */
    protected void showAlertDialog(String message,
                                   int positiveButtonStringResId,
                                   int negativeButtonStringResId,
                                   DialogInterface.OnClickListener positiveButtonClickListener,
                                   DialogInterface.OnClickListener negativeButtonClickListener,
                                   boolean cancelAble) {
        if (isFinishing())
            return;
        if (TextUtils.isEmpty(message))
            return;
        SimpleAlertDialog.SimpleAlertDialogBuilder builder = new SimpleAlertDialog.SimpleAlertDialogBuilder(this);
        builder.setMessage(message)
                .setPositiveButtonRes(positiveButtonStringResId, positiveButtonClickListener)
                .setNegativeButtonRes(negativeButtonStringResId, negativeButtonClickListener)
                .setCancelable(cancelAble).create().show();
    }

    /**
     * Shows view in place of message text; no emptiness check applies to the view.
     */
    public void showAlertDialog(View view,
                                int positiveButtonStringResId,
                                int negativeButtonStringResId,
                                android.content.DialogInterface.OnClickListener positiveButtonClickListener,
                                android.content.DialogInterface.OnClickListener negativeButtonClickListener,
                                boolean cancelAble) {
        if (isFinishing())
            return;

        SimpleAlertDialog.SimpleAlertDialogBuilder builder = new SimpleAlertDialog.SimpleAlertDialogBuilder(this);
        builder.setCustomView(view)
                .setPositiveButtonRes(positiveButtonStringResId, positiveButtonClickListener)
                .setNegativeButtonRes(negativeButtonStringResId, negativeButtonClickListener)
                .setCancelable(cancelAble).create().show();
    }

    /**
     * Same as the six-argument form with cancelable set to true.
     */
    public void showAlertDialog(final int messageStringResId,
                                int positiveButtonStringResId,
                                int negativeButtonStringResId,
                                android.content.DialogInterface.OnClickListener positiveButtonClickListener,
                                android.content.DialogInterface.OnClickListener negativeButtonClickListener) {
        showAlertDialog(messageStringResId, positiveButtonStringResId, negativeButtonStringResId, positiveButtonClickListener, negativeButtonClickListener, true);
    }

    /**
     * Single-button form; enableBackKey is passed to setCancelable.
     */
    public void showAlertDialog(final int messageStringResId, int positiveButtonStringResId, DialogInterface.OnClickListener positiveButtonClickListener, boolean enableBackKey) {
        if (isFinishing())
            return;
        SimpleAlertDialog.SimpleAlertDialogBuilder builder = new SimpleAlertDialog.SimpleAlertDialogBuilder(this);
        builder.setMessageRes(messageStringResId).setPositiveButtonRes(positiveButtonStringResId, positiveButtonClickListener).setCancelable(enableBackKey).create().show();
    }

    public void showAlertDialog(final int messageStringResId, int positiveButtonStringResId, DialogInterface.OnClickListener positiveButtonClickListener) {
        showAlertDialog(messageStringResId, positiveButtonStringResId, positiveButtonClickListener, true);
    }

    /**
     * One-button dialog using R.string.positive, whose click only closes the dialog.
     */
    protected void showAlertDialog(int messageResId) {
        showAlertDialog(messageResId, R.string.positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }


    /**
     * String one-button form that the shorter string overloads lead into; an empty message shows
     * nothing.
     */
    protected void showAlertDialog(String message, int positiveButtonStringResId, DialogInterface.OnClickListener positiveButtonClickListener, boolean enableBackKey) {
        if (isFinishing())
            return;
        if (TextUtils.isEmpty(message))
            return;
        SimpleAlertDialog.SimpleAlertDialogBuilder builder = new SimpleAlertDialog.SimpleAlertDialogBuilder(this);
        builder.setMessage(message).setCancelable(enableBackKey).setPositiveButtonRes(positiveButtonStringResId, positiveButtonClickListener).create().show();
    }

    public void showAlertDialog(String message, int positiveButtonStringResId, DialogInterface.OnClickListener positiveButtonClickListener) {
        showAlertDialog(message, positiveButtonStringResId, positiveButtonClickListener, true);
    }

    protected void showAlertDialog(String message) {
        showAlertDialog(message, R.string.positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true);
    }

    protected void showAlertDialog(View view,
                                   int positiveButtonStringResId,
                                   int negativeButtonStringResId,
                                   android.content.DialogInterface.OnClickListener positiveButtonClickListener,
                                   android.content.DialogInterface.OnClickListener negativeButtonClickListener) {
        showAlertDialog(view, positiveButtonStringResId, negativeButtonStringResId, positiveButtonClickListener, negativeButtonClickListener, true);
    }

    /**
     * Unlike the four-argument form, this one never calls setCancelable, so the builder's default
     * applies.
     */
    protected void showAlertDialog(View view, int positiveButtonStringResId, DialogInterface.OnClickListener positiveButtonClickListener) {
        if (isFinishing())
            return;
        SimpleAlertDialog.SimpleAlertDialogBuilder builder = new SimpleAlertDialog.SimpleAlertDialogBuilder(this);
        builder.setCustomView(view).setPositiveButtonRes(positiveButtonStringResId, positiveButtonClickListener).create().show();
    }

    protected void showAlertDialog(View view, int positiveButtonStringResId, DialogInterface.OnClickListener positiveButtonClickListener, boolean enableBackKey) {
        if (isFinishing())
            return;
        SimpleAlertDialog.SimpleAlertDialogBuilder builder = new SimpleAlertDialog.SimpleAlertDialogBuilder(this);
        builder.setCustomView(view).setPositiveButtonRes(positiveButtonStringResId, positiveButtonClickListener).setCancelable(enableBackKey).create().show();
    }

    /**
     * One-button dialog with a custom view, whose button only dismisses it.
     */
    protected void showAlertDialog(View view) {
        showAlertDialog(view, R.string.positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 通用的Back按钮点击事件，有Back按钮的地方直接在xml里面指定onClick=”backBtnListener” 就可以处理按钮的点击事件,无需在每个界面单独实现
     */
    public void backBtnListener(View view) {
        finish();
    }

    /**
     * Holds only the most recently registered layout listener, which is the one
     * unRegisterSoftKeyboardListener removes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mViewGlobalLayoutListener;

    /**
     * Last keyboard state seen, so the listener callbacks fire only when the state changes and not
     * on every layout pass.
     */
    private boolean isSoftKeyboardOpened = false;

    /**
     * Infers keyboard visibility from global layouts of the content view, taking the gap between
     * the root view's height and the content height as the keyboard height. For example, a screen
     * height of 1920 gives a threshold of 384. With root 1920 and content 1100, the gap of 800
     * exceeds it, so onKeyboardShown fires once. Later layouts at that size fire nothing until the
     * gap drops to 384 or below, which fires onKeyboardHidden.
     */
    public final void registerSoftKeyboardListener(final SoftKeyboardListener softKeyboardListener) {
        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                mViewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();

                        //一般情况下，软键盘高度大于屏幕20%,即判定键盘弹出
                        if (heightDiff > DisplayUtil.getScreenHeight() * 0.2) {
                            if (!isSoftKeyboardOpened && softKeyboardListener != null) {
                                softKeyboardListener.onKeyboardShown();
                            }

                            // Set to true even when the listener is null, so state tracking
                            // carries on.
                            isSoftKeyboardOpened = true;
                        } else {
                            if (isSoftKeyboardOpened) {
                                if (softKeyboardListener != null) {
                                    softKeyboardListener.onKeyboardHidden();
                                }

                                isSoftKeyboardOpened = false;
                            }
                        }
                    }
                });
    }

    @TargetApi(16)
    private void unRegisterSoftKeyboardListener() {
        // removeOnGlobalLayoutListener exists only from API 16, so below that the listener stays
        // attached.
        if (AppInfoUtils.isSdkAtLeast(16) && mViewGlobalLayoutListener != null) {
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(mViewGlobalLayoutListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to UmengHelper.handleShareResult first; the 16061 branch only writes a
        // log line.
        UmengHelper.handleShareResult(this, requestCode, resultCode, data);
        if (requestCode == 16061) {
            LogUtil.info("Permission activity result = 16061");
        }
    }

    @Override
    public void change(int state) {
        switch (state) {
            case -1:
                onNetworkDisconnect();
                break;
            case 0:
                onNetworkConnected();
                break;
            case 1:
                onMobileNetworkSwitch();
                break;
            case 2:
                onWifiNetworkswitch();
                break;
            default:
                break;
        }
        notifyNetFragmentNetChanged(state);
    }

    protected void onNetworkConnected() {

    }

    protected void onNetworkDisconnect() {

    }

    /**
     * Mobile and Wi-Fi switches fall back to onNetworkConnected, so a subclass that overrides only
     * that hook hears every connected state.
     */
    protected void onMobileNetworkSwitch() {
        onNetworkConnected();
    }

    protected void onWifiNetworkswitch() {
        onNetworkConnected();
    }

    private void notifyNetFragmentNetChanged(int state) {
    }


    private ProgressHud mProgressDialog;
    /**
     * HUD with text, built anew by each showProgressDialog(String) call.
     */
    private ProgressHud mProgressHasStrDialog;

    public void showProgressDialog() {

        // mProgressDialog is null only before initBaseWidget has run.
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    public void showProgressDialog(String info) {
        // The previous text HUD is dismissed before a new one is made, so only one held by this
        // field stays shown.
        if (mProgressHasStrDialog != null) {
            mProgressHasStrDialog.dismiss();
        }
        mProgressHasStrDialog = new ProgressHud(this, info);
        mProgressHasStrDialog.show();
    }


    /**
     * Closes both kinds of HUD; onPause calls this too.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mProgressHasStrDialog != null) {
            mProgressHasStrDialog.dismiss();
        }
    }

    protected boolean isNetworkAvailable() {
        return helper.isNetworkAvailable(getApplicationContext());
    }

    @Override
    public void initData() {

    }

    @Override
    public void parserIntent(Intent intent) {

    }

    @Override
    public void initViews(View viewGroup) {
        // The default just sets the view as content. Nothing in this class calls initData or
        // parserIntent, so subclasses that fill them in must call them.
        setContentView(viewGroup);
    }

    @Override
    public void initViews(int layloutId) {
        // With a null parent, the root element's layout attributes have no parent to apply to when
        // the view is inflated.
        View view = getLayoutInflater().inflate(layloutId, null);
        initViews(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While any view has focus, a touch that reaches the activity hides the soft keyboard and
        // returns that call's result instead of passing the event to super.
        if (getCurrentFocus() != null) {
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    private void requestUpgradeVersion() {
        // Queries the getVersion endpoint; a reply that succeeds and has data goes to
        // updateManually, while errors get only VolleyErrorListener's own handling.
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/version/getVersion"))
                .type(new TypeToken<Response<UpgradeVersion>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<UpgradeVersion>>() {
                    @Override
                    public void onResponse(Response<UpgradeVersion> response) {
                        if (response.isSuccess() && response.hasData()) {
                            updateManually(response);
                        }
                    }
                })
                .errorListener(new VolleyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                })
                .build()
                .send(getRequestTag());

    }

    private void checkVersion() {
        // Sends the channel and version name; updateManually2 then acts on the isNeedUpdate and
        // isForciblyUpdate flags in the reply.
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/version/checkVersion"))
                .put("channel", (Object) AppInfoUtils.getUmengChannel(this))
                .put("version", (Object) AppInfoUtils.getVersionName(this))
                .type(new TypeToken<Response<CheckVersion>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<CheckVersion>>() {
                    @Override
                    public void onResponse(Response<CheckVersion> response) {
                        if (response.isSuccess() && response.hasData()) {
                            LogUtil.error("versionMsg-------->"+response.getData());
                            updateManually2(response);
                        }
                    }
                })
                .errorListener(new VolleyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                })
                .build()
                .send(getRequestTag());
    }

    /**
     * True only when minVersion is non-empty and AppInfoUtils.isVersionLessThan reports the
     * installed version as below it; an empty minVersion never forces an update.
     */
    private boolean updateForcibly(Response<UpgradeVersion> response) {
        String minVersion = response.getData().getMinVersion();
        return TextUtils.isEmpty(minVersion) ? false : AppInfoUtils.isVersionLessThan(this, minVersion);
    }

    /**
     * Same test against upVersion; an empty upVersion means no update is offered.
     */
    private boolean needUpdate(Response<UpgradeVersion> response) {
        String upVersion = response.getData().getUpVersion();
        return TextUtils.isEmpty(upVersion) ? false : AppInfoUtils.isVersionLessThan(this, upVersion);
    }

    /**
     * The forced dialog needs both tests to be true. For example, with upVersion 2.0, minVersion
     * 1.5 and isVersionLessThan ordering versions numerically, installed 1.2 gets the forced
     * dialog, installed 1.8 gets the optional one, and installed 2.0 gets neither.
     */
    private void updateManually(Response<UpgradeVersion> response) {
        if (response.getData() != null) {
            boolean forciblyUpdate = updateForcibly(response);
            if (needUpdate(response)) {
                if (forciblyUpdate) {
                    forciblyUpdateDialog(response.getData());
                } else {
                    automaticUpgradeDialog(response.getData());
                }
            }
        }
    }
    /**
     * Here the reply carries both decisions itself; isForciblyUpdate is read only when
     * isNeedUpdate is true.
     */
    private void updateManually2(Response<CheckVersion> response) {
        if (response.getData() != null) {
            CheckVersion versionMsg = response.getData();
            if (versionMsg.isNeedUpdate()){
                if (versionMsg.isForciblyUpdate()){
                    forciblyUpdateDialog2(response.getData());
                }else {
                    automaticUpgradeDialog2(response.getData());
                }
            }

        }
    }

    /**
     * Both reply paths share these flags, so when getVersion and checkVersion both ask for the
     * same kind of dialog in one activity instance, only the first one is shown.
     */
    private boolean hasShowUpdateDialog = false;
    private boolean hasShowForciblyUpdateDialog = false;

    /**
     * Optional update dialog that back cannot close. The positive slot is labelled NotNow and, if
     * the checkbox is ticked, stores app_update plus the version as true so this version is not
     * offered again. The negative slot, labelled update_immediately, opens the download URL.
     */
    private void automaticUpgradeDialog(final UpgradeVersion upgradeVersion) {
        if (!hasShowUpdateDialog) {
            if (!SharedPrefs.getBoolean(this, "app_update" + upgradeVersion.getUpVersion(), false)) {
                View downLoadDialog = LayoutInflater.from(this).inflate(R.layout.dialog_automatic_upgrade, null);
                TextView mUpdateLog = (TextView) downLoadDialog.findViewById(R.id.tv_update_log);
                mUpdateLog.setText(upgradeVersion.getUpdateInfo());
                // Web addresses and phone numbers in the update notes become tappable links.
                Linkify.addLinks(mUpdateLog, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                final CheckBox umengUpdateIdCheck = (CheckBox) downLoadDialog.findViewById(R.id.umeng_update_id_check);
                showAlertDialog(downLoadDialog, R.string.NotNow, R.string.update_immediately, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (umengUpdateIdCheck.isChecked()) {
                            SharedPrefs.putBoolean(BaseActivity.this, "app_update" + upgradeVersion.getUpVersion(), true);
                        }
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentLauncher.openUrl(BaseActivity.this, upgradeVersion.getUrl());
                    }
                }, false);
            }
            // Set even when the stored flag suppressed the dialog, so this instance makes no
            // second attempt.
            hasShowUpdateDialog = true;
        }

    }
    
    /**
     * Same flow as automaticUpgradeDialog, but keyed by CheckVersion.getVersion instead of
     * getUpVersion.
     */
    private void automaticUpgradeDialog2(final CheckVersion checkVersion){
        if (!hasShowUpdateDialog){
            if (!SharedPrefs.getBoolean(this,"app_update"+checkVersion.getVersion(),false)){
                View downLoadDialog = LayoutInflater.from(this).inflate(R.layout.dialog_automatic_upgrade, null);
                TextView mUpdateLog = (TextView) downLoadDialog.findViewById(R.id.tv_update_log);
                mUpdateLog.setText(checkVersion.getUpdateInfo());
                Linkify.addLinks(mUpdateLog, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                final CheckBox umengUpdateIdCheck = (CheckBox) downLoadDialog.findViewById(R.id.umeng_update_id_check);
                showAlertDialog(downLoadDialog, R.string.NotNow, R.string.update_immediately, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (umengUpdateIdCheck.isChecked()) {
                            SharedPrefs.putBoolean(BaseActivity.this, "app_update" + checkVersion.getVersion(), true);
                        }
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentLauncher.openUrl(BaseActivity.this, checkVersion.getUrl());
                    }
                }, false);
            }
            hasShowUpdateDialog = true;
        }

    }
    
    
    /**
     * Forced variant: one button that opens the download URL, no cancel, and no skip checkbox or
     * stored flag. It can therefore appear again in any later instance whose onResume sends the
     * request.
     */
    private void forciblyUpdateDialog(final UpgradeVersion upgradeVersion) {
        if (!hasShowForciblyUpdateDialog) {
            View downLoadDialog = LayoutInflater.from(this).inflate(R.layout.dialog_update_version, null);
            TextView mUpdateLog = (TextView) downLoadDialog.findViewById(R.id.tv_update_log);
            mUpdateLog.setText(upgradeVersion.getUpdateInfo());
            Linkify.addLinks(mUpdateLog, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            showAlertDialog(downLoadDialog, R.string.update_immediately, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IntentLauncher.openUrl(BaseActivity.this, upgradeVersion.getUrl());
                }
            }, false);
            hasShowForciblyUpdateDialog = true;
        }
    }
    
    /**
     * Same as forciblyUpdateDialog, taking the text and URL from CheckVersion.
     */
    private void forciblyUpdateDialog2(final CheckVersion checkVersion){
        if (!hasShowForciblyUpdateDialog){
            View downLoadDialog = LayoutInflater.from(this).inflate(R.layout.dialog_update_version, null);
            TextView mUpdateLog = (TextView) downLoadDialog.findViewById(R.id.tv_update_log);
            mUpdateLog.setText(checkVersion.getUpdateInfo());
            Linkify.addLinks(mUpdateLog, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            showAlertDialog(downLoadDialog, R.string.update_immediately, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IntentLauncher.openUrl(BaseActivity.this, checkVersion.getUrl());
                }
            }, false);
            hasShowForciblyUpdateDialog = true;
        }
    }

    /**
     * True while no relogin dialog is open; it blocks a second dialog when more relogin broadcasts
     * arrive before the first one is confirmed.
     */
    private boolean reLoginDialogIsDismiss = true;

    /**
     * Finishes this activity before starting LoginActivity.
     */
    private void reLogin() {
        finish();
        LoginActivity.startForAccount(this,false,true);
    }


    private void notifyOtherLaunch() {
        QuotaManager.getInstance().onOtherLaunch();
    }

    private void notifyLaunch() {
        QuotaManager.getInstance().onLaunch();
    }

    /**
     * Both receivers live only between onResume and onPause, so only the foreground activity
     * reacts to a relogin broadcast or the home key.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.magnifier.talrivex.action.relogin");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReLoginReceiver, intentFilter);

        HomeKeyReceiver.register(this, mHomeKeyReceiver);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReLoginReceiver);

        HomeKeyReceiver.unregister(this, mHomeKeyReceiver);
    }


    private HomeKeyReceiver mHomeKeyReceiver;
    /**
     * On the relogin action with a logged-in session, clears the session and shows the MESSAGE
     * extra in a dialog that back cannot close. Confirming it resets the flag, calls
     * QuotaManager.onOtherLaunch, returns to login and sends the logout broadcast through the
     * application. If the session is not logged in, nothing happens, since that check comes first.
     */
    private BroadcastReceiver mReLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.magnifier.talrivex.action.relogin")) {
                if (UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().clearSession();

                    if (reLoginDialogIsDismiss) {
                        BaseActivity.this.showAlertDialog(intent.getStringExtra("MESSAGE"), R.string.positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                reLoginDialogIsDismiss = true;
                                notifyOtherLaunch();
                                reLogin();
                                getApplication().sendBroadcast(new Intent("com.talrivex.magnifier.action.logout"));
                            }
                        }, false);
                    }
                    reLoginDialogIsDismiss = false;

                }
            }
        }
    };

    /**
     * Requests storage, camera and phone-state permissions together, but only when camera is
     * missing. EasyPermissions runs this method again once all three are granted, and by then the
     * camera check passes, so nothing is requested twice.
     */
    @AfterPermissionGranted(CODE_PERMISSION)
    public void loadPermission() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), CODE_PERMISSION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing the results to EasyPermissions is what drives onPermissionsGranted,
        // onPermissionsDenied and the annotated re-run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(final int requestCode, List<String> perms) {
        // Only a permanent denial opens the app-settings dialog; a plain denial does nothing until
        // loadPermission runs again in a later onCreate.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor(@ColorInt int color) {
        // Does nothing below API 21, where Window.setStatusBarColor does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(color);
        }
    }

}
