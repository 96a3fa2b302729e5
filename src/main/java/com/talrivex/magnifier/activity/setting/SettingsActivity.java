/*
 * Settings screen for logout, update checks, sharing, help and about pages, and a password-gated
 * area switch for staff users. onCreate first sets row visibility from the session and user model
 * in updateStatusViews, then wires the listeners; most taps come back to the single onClick
 * switch. The area rows stay hidden until the status row is tapped and the password check passes.
 * Picking a button whose tag differs from the saved environment type saves the new environment,
 * clears the session and routes to login. Logout, whether from the dialog or from an area switch,
 * goes through logout, which also broadcasts a logout action.
 */
package com.talrivex.magnifier.activity.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.local.Environment;
import com.talrivex.magnifier.model.newmodel.local.OnlineEnvironment;
import com.talrivex.magnifier.utils.ShareUtil;

import java.security.NoSuchAlgorithmException;

import unnamed.ApiUrls;
import unnamed.AppInfoUtils;
import android.support.v4.content.ContextCompat;
import unnamed.PasswordHasher;
import unnamed.ToastHelper;
import unnamed.UpgradeChecker;
import unnamed.UserSession;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        updateStatusViews();
        bindClickListeners();
    }

    /**
     * Runs once from onCreate, so visibility reflects the session at creation time only.
     * Logged-out users lose the logout button, logged-in non-staff lose the status row, and staff
     * see the status row with the current area name.
     */
    private void updateStatusViews() {
        // The clear-data and feedback rows are hidden for every user, whatever the session state,
        // although listeners are still bound to them later.
        findViewById(R.id.clear_kline_data).setVisibility(View.GONE);
        final UserSession session = UserSession.getInstance();
        findViewById(R.id.layout_feedback).setVisibility(View.GONE);
        if (!session.isLoggedIn()) {
            findViewById(R.id.btn_logout).setVisibility(View.GONE);
        } else {
            final LoginModel user = LoginModel.getUser();
            // LoginModel.getUser() is used without a null check here, so a logged-in session is
            // expected to have a stored user with user info.
            if (!user.getUserInfo().isStaff()) {
                findViewById(R.id.current_status).setVisibility(View.GONE);
            } else {
                findViewById(R.id.current_status).setVisibility(View.VISIBLE);
                showAreaName();
                // For VIP staff, child index 1 of each area row is hidden; with the tags set in
                // bindAreaButtons, that is the type 2 button in the first row and the type 5
                // button in the second.
                if (user.getUserInfo().isStaffVip()) {
                    final LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.area_choice);
                    final LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.area_choice_other);
                    linearLayout1.getChildAt(1).setVisibility(View.GONE);
                    linearLayout2.getChildAt(1).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Maps environment types 1 to 6 to their label strings through equals; any other value leaves
     * whatever text the label already had.
     */
    private void showAreaName() {
        final Environment currentEnvironment = Environment.getEnvironment();
        final TextView status = (TextView) findViewById(R.id.tv_status_area);
        if (currentEnvironment.getType().equals(1))
            status.setText(R.string.first_area);
        else if (currentEnvironment.getType().equals(2))
            status.setText(R.string.second_area);
        else if (currentEnvironment.getType().equals(3))
            status.setText(R.string.third_area);
        else if (currentEnvironment.getType().equals(4))
            status.setText(R.string.four_area);
        else if (currentEnvironment.getType().equals(5))
            status.setText(R.string.five_area);
        else if (currentEnvironment.getType().equals(6))
            status.setText(R.string.six_area);
    }

    private void highlightAreaButton(Integer type) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.area_choice);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            Button childAt = (Button) linearLayout.getChildAt(i);
            childAt.setBackgroundResource(R.drawable.shape_gray_border_rounded_white);
            childAt.setTextColor(getResources().getColor(R.color.contract_renewal_gray));
            if (i == type - 1) {
                childAt.setBackgroundResource(R.drawable.shape_orange_border_rounded_white);
                childAt.setTextColor(getResources().getColor(R.color.sell_orange));
            }
        }
    }

    /**
     * bindClickListeners:(绑定控件点击事件). <br/>
     */
    private void bindClickListeners() {
        // Each of these rows routes to the shared onClick switch below.
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.version_detection).setOnClickListener(this);
        findViewById(R.id.share_with_friends).setOnClickListener(this);
        findViewById(R.id.current_status).setOnClickListener(this);
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_help).setOnClickListener(this);
        findViewById(R.id.layout_about_us).setOnClickListener(this);
        findViewById(R.id.clear_kline_data).setOnClickListener(this);
        // A long press on the About row shows the channel name and its channel number as a toast;
        // returning false leaves the long press unconsumed.
        findViewById(R.id.layout_about_us).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String umengChannel = AppInfoUtils.getUmengChannel(App.getContext());
                ToastHelper.showOrderToast(umengChannel + " / " + AppInfoUtils.getChannelNumber(umengChannel));
                return false;
            }
        });
        findViewById(R.id.btn_go_pay).setOnClickListener(this);
        bindAreaButtons();

    }

    /**
     * Tags each area button with its environment type. The first row counts from 1 (child 0 gets
     * 1, child 2 gets 3) and the second row from 4 (child 1 gets 5), so the tags match
     * showAreaName's types only while the rows hold the areas in that order.
     */
    private void bindAreaButtons() {
        LinearLayout areaChoiceLayout = (LinearLayout) findViewById(R.id.area_choice);
        LinearLayout otherAreaChoiceLayout = (LinearLayout) findViewById(R.id.area_choice_other);
        for (int i = 0; i < areaChoiceLayout.getChildCount(); i++) {
            Button childAt = (Button) areaChoiceLayout.getChildAt(i);
            childAt.setTag(i + 1);//环境type
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int area = (int) v.getTag();
                    // The int tag is compared with the saved type, so tapping the area already in
                    // use does nothing.
                    if (Environment.getEnvironment().getType() != area) {
                        switchEnvironment(area);
                    }
                }
            });
        }
        for (int i = 0; i < otherAreaChoiceLayout.getChildCount(); i++) {
            Button childAt = (Button) otherAreaChoiceLayout.getChildAt(i);
            childAt.setTag(i + 4);//环境type
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int area = (int) v.getTag();
                    if (Environment.getEnvironment().getType() != area) {
                        switchEnvironment(area);
                    }
                }
            });
        }
    }

    /**
     * 切换环境
     */
    private void switchEnvironment(int area) {
        // Nothing happens without a cached online environment, since the new environment is looked
        // up from it by type.
        OnlineEnvironment onlineEnvironment = OnlineEnvironment.getOnlineEnvironment();
        if (onlineEnvironment != null) {//不能为空 否则没法设置
            // The environment is saved first. Then the session is cleared and this activity is
            // finished (isResult true) before the login screen is opened.
            Environment.saveEnvironment(onlineEnvironment.getEnvironment(area));
            showAreaName();
            logout(SettingsActivity.this, true);
            LoginActivity.start(SettingsActivity.this);
        }
    }

    /**
     * The positive button logs out with isResult true, which also finishes this activity; the
     * negative button only closes the dialog.
     */
    private void showLogoutDialog() {
        showAlertDialog(R.string.quest_remove_login, R.string.positive, R.string.negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        logout(SettingsActivity.this, true);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, false);
    }

    /**
     * Clears the stored session, opens login from this activity and sends the logout action
     * through the application context so any receiver for that action hears it. The given context
     * is finished only when isResult is true.
     */
    public void logout(Activity context, boolean isResult) {
        UserSession.getInstance().clearSession();
        LoginActivity.start(SettingsActivity.this);
        getApplication().sendBroadcast(new Intent("com.talrivex.magnifier.action.logout"));
        if (isResult) {
            context.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the rows bound in bindClickListeners; ids with no case here fall through
        // without action.
        switch (v.getId()) {
            case R.id.btn_logout:// 退出登录
                showLogoutDialog();
                break;

            case R.id.version_detection:// 版本检测
                checkUpdate();
                break;
            case R.id.share_with_friends:// 分享给好友
                shareApp();
                break;
            case R.id.layout_feedback: { // 意见反馈
                final Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.layout_about_us: { // 关于
                WebActivity.openAboutUs(this);
                break;
            }
            case R.id.layout_help: {// 帮助中心
                // The help page URL is the API base URL plus the path, opened through
                // openNewWebNoTitle.
                WebActivity.openNewWebNoTitle(this, ApiUrls.buildUrl("/m/center"));
                break;
            }

            case R.id.current_status: {
                toggleAreaChoice();
                break;
            }
        }
    }

    /**
     * Acts as a toggle keyed on the first row. If that row is visible, both rows are hidden at
     * once; otherwise the password dialog must pass before they are shown.
     */
    private void toggleAreaChoice() {
        final LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.area_choice);
        final LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.area_choice_other);
        if (linearLayout1.getVisibility() == View.VISIBLE) {
            linearLayout1.setVisibility(View.GONE);
            linearLayout2.setVisibility(View.GONE);
        } else
            showPasswordDialog();
    }

    /**
     * The EditText is built in code with password masking. Its text is read only when the positive
     * button is tapped, after the dialog is dismissed, and empty input shows a toast and stops
     * there.
     */
    private void showPasswordDialog() {
        final EditText editText = new EditText(this);
        editText.setHint("验证密码");
        editText.setHintTextColor(ContextCompat.getColor(this, R.color.text_input_hint));
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTextColor(Color.WHITE);
        new SimpleAlertDialog.SimpleAlertDialogBuilder(this).
                setCustomView(editText).
                setPositiveButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final String pwd = editText.getText().toString();
                        if (TextUtils.isEmpty(pwd)) {
                            ToastHelper.showGravityToastRes(R.string.pass_null);
                        } else
                            verifyPassword(pwd);
                    }
                }).create().show();
    }

    private void verifyPassword(final String pwd) {
        try {
            PasswordHasher.md5(pwd);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Only an exact match of the typed text with the fixed literal reveals the area rows; any
        // other input leaves them hidden without a message.
        if ("1771".equals(pwd)) {
            showAreaChoice();
        }
    }

    private void showAreaChoice() {
        final LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.area_choice);
        final LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.area_choice_other);
        linearLayout1.setVisibility(View.VISIBLE);
        linearLayout2.setVisibility(View.VISIBLE);
    }

    private void checkUpdate() {
        UpgradeChecker checker = new UpgradeChecker(this);
        checker.checkUpdate();
    }

    private void shareApp() {
        ShareUtil.getInstance().setShareContent(getString(R.string.share_ads_1),
                "\n\n" + getString(R.string.share_ads_2), "http://"
                        + getString(R.string.official_web_site_url) + "/")
                .share(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
