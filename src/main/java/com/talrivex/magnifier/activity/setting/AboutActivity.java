/*
 * Shows the about screen: a version label and a list of contact rows, all handled by one click
 * method that opens a web page, launches another app, dials a number or opens the store listing.
 * onCreate inflates the layout, looks up the views, wires the listeners and then starts a silent
 * update check whose result is written into the version row. Tapping the version row runs a second
 * check with the checker's default behaviour. Launching another app is gated on
 * isPackageInstalled, and the row's text is copied to the clipboard so it can be pasted there.
 */
package com.talrivex.magnifier.activity.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.view.AboutItem;

import unnamed.ApiUrls;
import unnamed.AppInfoUtils;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UpgradeChecker;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows of the layout, assigned in findViews; each is wired to onClick, which tells them apart
     * by view id.
     */
    private AboutItem knowAboutUsItem, versionItem, officialWebsiteItem,
            sinaItem, qqItem, wechatItem, phoneItem, scoreItem,
            businessQqItem;
    private TextView versionView;
    /**
     * Package names passed to isPackageInstalled and getLaunchIntentForPackage to test for and
     * start the matching app.
     */
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Views must be looked up before listeners are bound, otherwise bindClickListeners would
        // dereference null fields.
        findViews();
        bindClickListeners();
        // true makes this check silent: only the version row's text changes, and no dialog is
        // requested.
        checkVersion(true);
    }

    private void bindClickListeners() {
        knowAboutUsItem.setOnClickListener(this);
        versionView.setOnClickListener(this);
        versionItem.setOnClickListener(this);
        officialWebsiteItem.setOnClickListener(this);
        sinaItem.setOnClickListener(this);
        qqItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        scoreItem.setOnClickListener(this);
        businessQqItem.setOnClickListener(this);
        setupHeadClick();
    }

    /**
     * Counts header taps for the lifetime of this activity instance and is never reset.
     */
    int clickCount = 0;
    // Repeated taps on the header show the channel (every 5th) or the channel number (every 7th)
    private void setupHeadClick() {
        findViewById(R.id.layout_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                String channel = AppInfoUtils.getUmengChannel(App.getContext());
                // 5 is tested first, so a count divisible by both, such as 35, shows the channel
                // and not the number; taps 7, 14, 21 and 28 show the number.
                if (clickCount % 5 == 0) {
                    ToastHelper.showOrderToast(channel);
                } else if (clickCount % 7 == 0) {
                    ToastHelper.showOrderToast(AppInfoUtils.getChannelNumber(channel));
                }
            }
        });
    }

    private void findViews() {
        knowAboutUsItem = (AboutItem) findViewById(R.id.know_about_us);
        versionItem = (AboutItem) findViewById(R.id.about_item_version);
        officialWebsiteItem = (AboutItem) findViewById(R.id.about_item_official_website);
        sinaItem = (AboutItem) findViewById(R.id.about_item_sina);
        qqItem = (AboutItem) findViewById(R.id.about_item_qq);
        wechatItem = (AboutItem) findViewById(R.id.about_item_wechat);
        phoneItem = (AboutItem) findViewById(R.id.about_item_phone);
        scoreItem = (AboutItem) findViewById(R.id.about_item_score);
        businessQqItem = (AboutItem) findViewById(R.id.about_item_business_qq);

        versionView = (TextView) findViewById(R.id.tv_version);
        // Prefixes the version name with V, so a version name of 2.1.0 is shown as V2.1.0.
        versionView.setText("V" + AppInfoUtils.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.know_about_us:
                WebActivity.openAboutUs(this);
                break;
            case R.id.about_item_version:
                checkVersion(false);
                break;
            case R.id.about_item_official_website:
                // The address from resources is appended to the scheme constant, so the string
                // resource holds the address without its scheme.
                WebActivity.openNewWebNoTitle(this,
                        ApiUrls.URL_SCHEME + getResources().getString(R.string.official_web_site_url));
                break;
            case R.id.about_item_sina:
                // The app is launched only when it is installed, and the row's text is copied
                // after the launch with a toast saying so; otherwise a toast asks the user to
                // install it.
                if (isPackageInstalled(WEIBO_PACKAGE)){
                    Intent intent = getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE);
                    startActivity(intent);
                    TextHelper.copyToClipboard(this, sinaItem.getContentText());
                    ToastHelper.showGravityToast(getString(R.string.weibo_copy));
                }else {
                    ToastHelper.showGravityToast("请先安装新浪微博");
                }

                break;
            case R.id.about_item_qq:
                WebActivity.openService(this);
                break;
            case R.id.about_item_wechat:
                // Same flow as the row above, for the package in WECHAT_PACKAGE.
                if (isPackageInstalled(WECHAT_PACKAGE)){
                    Intent intent = getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
                    startActivity(intent);
                    TextHelper.copyToClipboard(this, wechatItem.getContentText());
                    ToastHelper.showGravityToast(getString(R.string.wechat_copy));
                }else {
                    ToastHelper.showGravityToast("请先安装微信");
                }

                break;
            case R.id.about_item_phone:
                // ACTION_DIAL only fills in the dialer with the number; resolveActivity skips the
                // launch on devices with no dialer, where startActivity would throw
                // ActivityNotFoundException, and nothing is shown in that case.
                Uri uri = Uri.parse("tel:" + getString(R.string.customer_service_number));
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            case R.id.about_item_score:
                openMarket();
                break;
            case R.id.about_item_business_qq:
                if (isPackageInstalled(QQ_PACKAGE)) {
                    // The row's content text goes into the uin parameter of a URI in the scheme
                    // handled by the app in QQ_PACKAGE.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + businessQqItem.getContentText();
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } else {
                    ToastHelper.showGravityToast("请先安装QQ");
                }
                break;
        }
    }

    /**
     * true is the silent check from onCreate: no dialog, and the listener turns the outcome into
     * text on the version row. false is the tap on that row, which runs a checker with its
     * defaults and no listener, so the row's text is left unchanged.
     */
    private void checkVersion(boolean isAutoCheck) {
        if (isAutoCheck) {
            UpgradeChecker upgradeChecker = new UpgradeChecker(this);
            upgradeChecker.setShowDialog(false);
            upgradeChecker.checkUpdate();
            upgradeChecker.setListener(new UpgradeChecker.UpdateListener() {
                @Override
                public void onNewVersion() {
                    versionItem.setContentText(getString(R.string.version_old));
                }

                @Override
                public void onLatestVersion() {
                    versionItem.setContentText("已是最新版本");
                }
            });
        } else {
            UpgradeChecker upgradeChecker = new UpgradeChecker(this);
            upgradeChecker.checkUpdate();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which leaves info null
     * and yields false; any returned info means true.
     */
    private boolean isPackageInstalled(String packageName){
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Opens this app's own store page through a market: URI. When no installed app handles that
     * scheme, a toast is shown instead of letting startActivity throw.
     */
    private void openMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        if(intent.resolveActivity(getPackageManager()) != null){
            startActivity(intent);
        }else{
            ToastHelper.showGravityToastRes(R.string.not_find_market_app);
        }
    }
}
