/*
 * Hosts a WebView screen for the app's own pages and for other URLs, together with static
 * launchers that build a page URL and pass it, a title and display flags as Intent extras.
 * onCreate builds the views and WebView in initViews, creates the file uploader in initData, and
 * then processIntent reads the extras, sets up the title bar and loads either inline HTML or the
 * URL with optional extra headers. Every navigation passes through shouldOverrideUrlLoading, which
 * sends app-scheme and payment links to external apps through openApp and reloads other links with
 * the same headers. A "reload" string posted on EventBus reloads the page, and UrlBuilder
 * assembles the query strings the launchers use.
 */
package com.talrivex.magnifier.activity.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.information.Article;
import com.talrivex.magnifier.model.newmodel.local.OnlineEnvironment;
import com.talrivex.magnifier.utils.ShareUtil;
import com.talrivex.magnifier.widget.TitleBar;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.AppInfoUtils;
import unnamed.LogUtil;
import unnamed.UrlResolver;
import unnamed.ToastHelper;
import unnamed.WebFileUploader;
import unnamed.JsBridge;

public class WebActivity extends BaseActivity {

    private static final String TAG = "WebView";

    /**
     * Intent extra keys shared by the static launchers and processIntent. When KEY_HAS_TITLE is
     * absent it defaults to true; the other boolean flags default to false.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";
    private static final String KEY_HAS_TITLE = "hasTitle";
    private static final String KEY_HAS_SERVICE = "has_service";
    private static final String KEY_HTML = "html";
    private static final String KEY_HAS_SHARE_ARTICLE = "has_share_article";
    private static final String KEY_HEADER = "map_header";
    /**
     * Serves both as an Intent extra key and as a query parameter name, so the page sees the same
     * flag in its URL.
     */
    private static final String KEY_ALI_PAY_INSTALL = "alipayinstall";
    private static final String KEY_BACKGROUND_COLOR = "background_color";
    private static final String KEY_HAS_CLOSE_BUTTON = "has_close_button";
    /**
     * Only openAbsPage sets this, to "adv"; onPageFinished checks it to widen images.
     */
    private static final String KEY_FROM = "from";

    private static final String KEY_ARTICLE = "article";
    /**
     * Sent as the version query parameter by the task-center, /m, promotion and fund launchers.
     * openAboutUs and openBnakCardManager send the app's version name instead.
     */
    public static final String TASK_CENTER_VERSION = "8";

    /**
     * Created in initViews from the application context and added to the container in code.
     * onDestroy destroys it.
     */
    protected WebView mWebView;

    /**
     * Starts as the title extra and is replaced by the page's own title in onPageFinished.
     */
    private String mTitle;
    /**
     * Holds the launch URL and is not updated on navigation, so shareArticle always builds its
     * link from the page the activity was opened with.
     */
    private String mUrl;

    private ProgressBar mProgressBar;

    private TitleBar mTitleBar;

    /**
     * Created in initData. Both the chrome client's file chooser callbacks and onActivityResult
     * use it, so it must exist before the first page load.
     */
    private WebFileUploader mWebFileUploader;
    /**
     * Extra request headers from KEY_HEADER, possibly null. They are sent on the first load and on
     * every link reloaded in shouldOverrideUrlLoading, so a Referer set at launch stays on later
     * navigations.
     */
    private HashMap<String,String> mHeader;
    /**
     * Supplies the extra payment-link substring that isAlipayUrl tests for.
     */
    OnlineEnvironment onlineEnvironment = OnlineEnvironment.getOnlineEnvironment();

    /**
     * Each launcher ends here, starting the activity with the Intent it prepared.
     */
    private static void openWeb(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Opens the beginner page with the title bar hidden. When nobody is logged in the token is an
     * empty string, not null, so UrlBuilder still writes "token=" into the query.
     */
    public static void openNoviceSchool(Context context) {
        if (context != null) {
            String token = "";
            if (UserSession.getInstance().isLoggedIn()) {
                token = UserSession.getInstance().getToken();
            }
            String title = context.getString(R.string.novice_school_title);
            String url = new UrlBuilder().setPath(ApiUrls.buildUrl("/m/beginner"))
                    .addParam("token", token)
                    .addParam("type", "original").build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_HAS_TITLE, false);
            intent.putExtra(KEY_URL, url);
            openWeb(context, intent);
        }
    }

    /**
     * Opens the task center with the title bar shown, using the same token rule as
     * openNoviceSchool plus the fixed version. onPageStarted skips URLs containing
     * /m/task_center/, so isHasTitle never overrides the visibility chosen here.
     */
    public static void openTaskCenter(Context context) {
        if (context != null) {
            String token = "";
            if (UserSession.getInstance().isLoggedIn()) {
                token = UserSession.getInstance().getToken();
            }
            String title = context.getString(R.string.task_center_title);
            String url = new UrlBuilder().setPath(ApiUrls.buildUrl("/m/task_center/"))
                    .addParam("version", TASK_CENTER_VERSION)
                    .addParam("token", token).build();

            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, true);

            openWeb(context, intent);
        }
    }

    /**
     * Loads /m with alipayinstall fixed to true, both in the query and as an extra.
     * openAccountHome instead checks whether the payment app's package is installed. This launcher
     * reuses the task-center title string.
     */
    public static void openMe(Context context) {
        if (context != null) {
            String token = "";
            if (UserSession.getInstance().isLoggedIn()) {
                token = UserSession.getInstance().getToken();
            }
            String title = context.getString(R.string.task_center_title);
            String url = new UrlBuilder().setPath(ApiUrls.buildUrl("/m"))
                    .addParam("version", TASK_CENTER_VERSION)
                    .addParam("token", token)
                    .addParam(KEY_ALI_PAY_INSTALL, true)
                    .build();

            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, false);
            intent.putExtra(KEY_ALI_PAY_INSTALL, true);

            openWeb(context, intent);
        }
    }

    /**
     * For ad links. The URL is used as given, the title bar is shown, and KEY_FROM "adv" makes
     * onPageFinished stretch the page's images.
     */
    public static void openAbsPage(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_HAS_TITLE, true);
        intent.putExtra(KEY_FROM, "adv");
        openWeb(context, intent);
    }

    /**
     * Promotion page with a fixed title and brand parameter. The token follows the
     * empty-when-logged-out rule.
     */
    public static void openPromote(Context context) {
        if (context != null) {
            String token = "";
            if (UserSession.getInstance().isLoggedIn()) {
                token = UserSession.getInstance().getToken();
            }
            String url = new UrlBuilder().setPath(ApiUrls.buildUrl("/m/promotion"))
                    .addParam("version", TASK_CENTER_VERSION)
                    .addParam("token", token)
                    .addParam("brand", "000015")
                    .addParam("type", "original").build();

            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, "分享赚钱");
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, false);
            openWeb(context, intent);
        }
    }
    /**
     * Same parameters as openPromote, sent to /m/fund_d with its own fixed title.
     */
    public static void openFundDetail(Context context) {
        if (context != null) {
            String token = "";
            if (UserSession.getInstance().isLoggedIn()) {
                token = UserSession.getInstance().getToken();
            }
            String url = new UrlBuilder().setPath(ApiUrls.buildUrl("/m/fund_d"))
                    .addParam("version", TASK_CENTER_VERSION)
                    .addParam("token", token)
                    .addParam("brand", "000015")
                    .addParam("type", "original").build();

            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, "资金明细");
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, false);
            openWeb(context, intent);
        }
    }
    /**
     * Same parameters as openPromote, sent to /m/fund_detail with its own fixed title.
     */
    public static void openFundD(Context context) {
        if (context != null) {
            String token = "";
            if (UserSession.getInstance().isLoggedIn()) {
                token = UserSession.getInstance().getToken();
            }
            String url = new UrlBuilder().setPath(ApiUrls.buildUrl("/m/fund_detail"))
                    .addParam("version", TASK_CENTER_VERSION)
                    .addParam("token", token)
                    .addParam("brand", "000015")
                    .addParam("type", "original").build();

            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, "交易明细");
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, false);
            openWeb(context, intent);
        }
    }

    /**
     * About page. It sends no token, and version is the installed app's version name from
     * AppInfoUtils.
     */
    public static void openAboutUs(Context context) {
        if (context != null) {
            String title = context.getString(R.string.know_about_product);
            String url = new UrlBuilder().setPath(ApiUrls
                    .buildUrl("/m/about"))
                    .addParam("version", AppInfoUtils.getVersionName(context))
                    .addParam("type", "original")
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);

            intent.putExtra(KEY_HAS_TITLE, false);
            openWeb(context, intent);
        }
    }

    /**
     * Bank card page. Unlike the launchers above, it reads the token without a login check; if
     * getToken returns null, UrlBuilder leaves the token out of the query.
     */
    public static void openBnakCardManager(Context context) {
        if (context != null) {
            String url = new UrlBuilder().setPath(ApiUrls.buildUrl("/m/bank_detail"))
                    .addParam("token", UserSession.getInstance().getToken())
                    .addParam("version", AppInfoUtils.getVersionName(context))
                    .addParam("type", "original")
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, "银行卡管理");
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, false);
            openWeb(context, intent);
        }
    }

    /**
     * No title extra is set, so the title bar starts hidden with an empty title. alipayinstall is
     * the installed check's boolean, written as true or false.
     */
    public static void openAccountHome(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_URL, new UrlBuilder().setPath(ApiUrls.buildUrl("/m"))
                    .addParam("token", UserSession.getInstance().getToken())
                    .addParam("type", "original")
                    .addParam(KEY_ALI_PAY_INSTALL, AppInfoUtils.isAppInstalled(context, "com.eg.android.AlipayGphone"))
                    .build());
            intent.putExtra(KEY_HAS_TITLE, false);
            openWeb(context, intent);
        }
    }

    /**
     * When absoluteUrl is false, url is treated as a path and ApiUrls.buildUrl makes it a full
     * URL. No title extra is passed.
     */
    public static void openNewWebActivity(Context context, String url, boolean hasTitle, boolean absoluteUrl) {
        if (context != null) {
            Intent intent = new Intent(context, WebActivity.class);
            String dest = url;
            if (!absoluteUrl) {
                dest = ApiUrls.buildUrl(url);
            }
            intent.putExtra(KEY_URL, dest);
            intent.putExtra(KEY_HAS_TITLE, hasTitle);
            openWeb(context, intent);
        }
    }

    /**
     * Works like openNewWebActivity and adds a one-entry header map with refer as the Referer
     * header. The HashMap travels as a Serializable extra and becomes mHeader.
     */
    public static void openNewWebActivityRefer(Context context, String url, boolean hasTitle, boolean absoluteUrl,String refer) {
        if (context != null) {
            Intent intent = new Intent(context, WebActivity.class);
            String dest = url;
            if (!absoluteUrl) {
                dest = ApiUrls.buildUrl(url);
            }
            intent.putExtra(KEY_URL, dest);
            intent.putExtra(KEY_HAS_TITLE, hasTitle);
            HashMap<String,String> map = new HashMap<>();
            map.put("Referer",refer);
            intent.putExtra(KEY_HEADER,map);
            openWeb(context, intent);
        }
    }


    /**
     * Normalises url through UrlResolver.resolve and always shows the title bar. A null title
     * leaves KEY_TITLE unset instead of storing null.
     */
    public static void openNewWebWithTitle(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        String dest = UrlResolver.resolve(url);
        intent.putExtra(KEY_URL, dest);
        intent.putExtra(KEY_HAS_TITLE, true);
        if (title != null) {
            intent.putExtra(KEY_TITLE, title);
        }
        openWeb(context, intent);
    }

    /**
     * Same URL resolution as openNewWebWithTitle, with the title bar hidden. The customer-service
     * button uses it to open that page in a new instance.
     */
    public static void openNewWebNoTitle(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        String dest = UrlResolver.resolve(url);
        intent.putExtra(KEY_URL, dest);
        intent.putExtra(KEY_HAS_TITLE, false);
        openWeb(context, intent);
    }

    /**
     * Product rule page keyed by the product's short code and currency fields; UrlBuilder leaves
     * any null field out of the query. It does nothing when either argument is null, and it passes
     * the platform black color resource as an extra.
     */
    public static void openPrdTradeRule(Context context, Product product) {
        if (context != null && product != null) {
            String url = new UrlBuilder().setPath(ApiUrls.buildUrl("/m/product_rule"))
                    .addParam("shortCode", product.getShortCode())
                    .addParam("currency", product.getCurrency())
                    .addParam("currencyUnit", product.getCurrencyUnit())
                    .addParam("type", "original")
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, false);
            intent.putExtra(KEY_BACKGROUND_COLOR, android.R.color.black);
            openWeb(context, intent);
        }
    }

    /**
     * Sets the close-button and customer-service flags but not KEY_HAS_TITLE, so processIntent
     * defaults the title bar to visible. The URL goes through ApiUrls.extractActivityUrl first.
     */
    public static void openProtocol(Context context, String title, String url) {
        if (context != null) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, ApiUrls.extractActivityUrl(url));
            intent.putExtra(KEY_HAS_CLOSE_BUTTON, true);
            intent.putExtra(KEY_HAS_SERVICE, true);
            openWeb(context, intent);
        }
    }

    /**
     * Like openProtocol, but with an empty title and url treated as a path for ApiUrls.buildUrl.
     */
    public static void openRiskEvaluate(Context context, String url) {
        if (context != null) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, "");
            intent.putExtra(KEY_URL, ApiUrls.buildUrl(url));
            intent.putExtra(KEY_HAS_CLOSE_BUTTON, true);
            intent.putExtra(KEY_HAS_SERVICE, true);
            openWeb(context, intent);
        }
    }

    /**
     * Deposit page. The alipayinstall parameter says whether the payment app's package is
     * installed on the device.
     */
    public static void openMoneyIn(Context context) {
        if (context != null) {
            String title = context.getResources().getString(R.string.commodity_deposit);
            String token = UserSession.getInstance().getToken();
            String url = new UrlBuilder().setPath(ApiUrls.buildUrl("/m/income"))
                    .addParam("token", token)
                    .addParam("type", "original")
                    .addParam(KEY_ALI_PAY_INSTALL, AppInfoUtils.isAppInstalled(context, "com.eg.android.AlipayGphone"))
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, false);
            openWeb(context, intent);
        }
    }

    /**
     * Identification page. The query carries only the token, with no type parameter.
     */
    public static void openIdentification(Context context) {
        if (context != null) {
            String title = context.getResources().getString(R.string.identification);
            String token = UserSession.getInstance().getToken();
            String url = new UrlBuilder().setPath(ApiUrls.buildUrl("/m/identification"))
                    .addParam("token", token)
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, false);
            openWeb(context, intent);
        }
    }


    /**
     * Pages under the app's base URL hide the native title bar, and every other URL shows it. For
     * example, a URL that begins with ApiUrls.getBaseUrl() returns false, and one on any other
     * host returns true.
     */
    private boolean isHasTitle(String url) {
        if (url.startsWith(ApiUrls.getBaseUrl())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Null-safe toggle for outside callers. The next page start may override it through
     * onPageStarted.
     */
    public void setTitleVisible(boolean visible) {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * History records page with no parameters; since params stays null, UrlBuilder returns the
     * path unchanged.
     */
    public static void gotoHistoryOrder(Context context) {
        if (context != null) {
            String url = new UrlBuilder().setPath(ApiUrls.buildUrl("/m/history_records")).build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, false);
            openWeb(context, intent);
        }
    }

    /**
     * Customer service page. The token is read without a login check.
     */
    public static void openService(Context context) {
        if (context != null) {
            String token = UserSession.getInstance().getToken();
            String url = new UrlBuilder().setPath(ApiUrls.buildUrl("/m/customer_service"))
                    .addParam("token", token)
                    .addParam("type", "original")
                    .build();

            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, false);
            openWeb(context, intent);
        }
    }

    /**
     * Treats path as relative to the app host and adds only type=original, then shows the title
     * bar with the given title.
     */
    public static void openWebNoHost(Context context, String path, String title) {
        if (context != null) {
            String url = new UrlBuilder().setPath(ApiUrls.buildUrl(path))
                    .addParam("type", "original")
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, true);
            openWeb(context, intent);
        }
    }


    /**
     * The order matters. initViews creates mTitleBar and mWebView, initData creates the uploader,
     * and only then does processIntent touch the title bar and start loading. EventBus
     * registration comes last and onDestroy undoes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initViews();
        initData();
        processIntent(getIntent());
        EventBus.getDefault().register(this);
    }

    /**
     * Ignores null URLs. Unlike processIntent and the link override, this load sends no extra
     * headers.
     */
    protected void load(String url) {
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Passes the activity's resume and pause on to the WebView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * Removes the AppJs bridge and destroys the WebView before the activity's own teardown.
     * Unregistering from the bus stops reload events from reaching a destroyed WebView.
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.removeJavascriptInterface("AppJs");
            mWebView.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Needs mWebView to exist, so call these only after onCreate has run.
     */
    public void goBack() {
        mWebView.goBack();
    }

    public void goForward() {
        mWebView.goForward();
    }

    /**
     * Keeps stepping back while the WebView reports a previous history entry, aiming for the first
     * page of the session.
     */
    public void goBottom() {
        while (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    /**
     * A non-empty KEY_HTML wins over the URL and is loaded with a null base URL; otherwise mUrl is
     * loaded with mHeader. The title bar's back arrow finishes the activity at once, while the
     * system back key first walks WebView history in onBackPressed.
     */
    private void processIntent(Intent intent) {
        if (intent != null) {
            mTitle = intent.getStringExtra(KEY_TITLE);
            mUrl = intent.getStringExtra(KEY_URL);
            // Any map under this key must be a HashMap of strings, as openNewWebActivityRefer
            // builds it. Another Serializable type fails this cast, and an absent extra gives
            // null.
            mHeader = (HashMap<String, String>) intent.getSerializableExtra(KEY_HEADER);
            Boolean hasService = intent.getBooleanExtra(KEY_HAS_SERVICE, false);
            String html = intent.getStringExtra(KEY_HTML);
            boolean hasShareArticle = intent.getBooleanExtra(KEY_HAS_SHARE_ARTICLE, false);

            // Launchers that omit KEY_HAS_TITLE start with the bar visible, and onPageStarted may
            // change it once loading begins.
            boolean hasTitle = intent.getBooleanExtra(KEY_HAS_TITLE, true);
            mTitleBar.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            mTitleBar.setTitle(mTitle);
            mTitleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
                @Override
                public void onBackPressed(View v) {
                    WebActivity.this.finish();
                }
            });

            if (hasService) {
                addCustomerService();
            }

            if (hasShareArticle) {
                addShareArticleFeature();
            }

            if (!TextUtils.isEmpty(html)) {
                mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else {
                mWebView.loadUrl(mUrl,mHeader);
            }
        }
    }

    /**
     * Adds a share icon. The article is read from the launching Intent when the icon is clicked,
     * and if there is no article the click does nothing.
     */
    private void addShareArticleFeature() {
        mTitleBar.setRightDrawable(ContextCompat.getDrawable(this, R.drawable.ic_share));
        mTitleBar.setOnButtonsClickListener(new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View v) {
                Article article = (Article) getIntent().getSerializableExtra(KEY_ARTICLE);
                if (article != null) {
                    shareArticle(article);
                }
            }
        });
    }

    /**
     * Appends share=news with an ampersand, so it joins mUrl's existing query. The summary is the
     * share text; when it is null, the link itself is used.
     */
    private void shareArticle(Article article) {
        String url = mUrl + "&share=news";
        shareContent(article.getSummary() != null ? article.getSummary() : url, url, article.getTitle());
    }

    /**
     * Hands title, text and link to ShareUtil, which shares from this activity.
     */
    private void shareContent(String content, String url, String title) {

        ShareUtil.getInstance()
                .setShareContent(title, content, url)
                .share(this);
    }

    /**
     * Right-hand text button that opens customer service in a new WebActivity with no title bar,
     * instead of navigating this one.
     */
    private void addCustomerService() {
        mTitleBar.setRightText(R.string.customer_service, new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View v) {
                WebActivity.openNewWebNoTitle(WebActivity.this, ApiUrls.buildUrl("/m/customer_service"));
            }
        });
    }


    /**
     * Builds the WebView with the application context, inserts it into the container, and wires
     * its settings, the AppJs bridge, the clients and the download listener. The layout listener
     * runs on every layout pass, so the container's top padding follows the title bar's latest
     * visibility.
     */
    private void initViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mWebView = new WebView(getApplicationContext());
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
        mTitleBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Without a title bar the web content is padded below the status bar
                if (mTitleBar.getVisibility() == View.GONE) {
                    frameLayout.setPadding(frameLayout.getPaddingLeft(), (int) getResources()
                                    .getDimension(R.dimen.status_bar_height),
                            frameLayout.getPaddingRight(), frameLayout.getPaddingBottom());
                } else if (mTitleBar.getVisibility() == View.VISIBLE) {
                    // A visible title bar sets the top padding back to zero. INVISIBLE matches
                    // neither branch and leaves the padding as it was.
                    frameLayout.setPadding(frameLayout.getPaddingLeft(), 0, frameLayout.getPaddingRight(), frameLayout.getPaddingBottom());
                }
            }
        });
        frameLayout.addView(mWebView);
        initWebViewSetting();
        mWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_main2));
        // Pages call into JsBridge under the name AppJs, and onDestroy removes that name again.
        mWebView.addJavascriptInterface(new JsBridge(this), "AppJs");

        mWebView.setWebViewClient(new WebViewClient() {

            // Any certificate error cancels the load and only logs the error, so the page is not
            // shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                LogUtil.info(TAG, "SslError ： " + error.toString());
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Masks token values before logging. For example, a?token=abc&x=1 is logged as
                // a?token=***&x=1.
                LogUtil.info(TAG, "web url start = " + url.replaceAll("token=[^&]*", "token=***"));
                super.onPageStarted(view, url, favicon);
                // Advertise and task-center URLs keep their current title bar state; every other
                // page start applies isHasTitle again.
                if (!url.contains("/advertise") &&
                        !url.contains("/m/task_center/"))
                    mTitleBar.setVisibility(isHasTitle(url) ? View.VISIBLE : View.GONE);
            }

            // Every branch returns true, so the WebView never follows a link on its own.
            // App-scheme links go to openApp, two cases load an app page instead, and all other
            // URLs are loaded here so mHeader is sent again. The checks run in order, so a URL
            // containing mqqwpa is handled first whatever its scheme.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.info(TAG, "web url override = " + url.replaceAll("token=[^&]*", "token=***"));
                if (url.contains("mqqwpa")) {
                    openApp(url, getString(R.string.please_install_qq_first));
                    return true;
                }
                // This host is replaced by the app's customer service page in the same WebView.
                if (url.startsWith("http://wpd.b.qq.com/")) {
                    mWebView.loadUrl(ApiUrls.buildUrl("/m/customer_service"));
                } else if (url.startsWith("intent://")) {
                    openApp(url, "未安装应用");
                } else if (isAlipayUrl(url)) {
                    mWebView.loadUrl(ApiUrls.buildUrl("/m/income?showConfirm=true"));
                    openApp(url);
                } else if (url.startsWith("weixin:")) {
                    openApp(url, "未安装应用");
                } else if (url.startsWith("mqqapi:")) {
                    openApp(url, "未安装应用");
                } else {
                    // Ordinary links are loaded explicitly with mHeader, so extra headers such as
                    // Referer carry over across navigation.
                    mWebView.loadUrl(url, mHeader);
                }
                return true;
            }

            // Copies the document title into the title bar unless it is empty or appears inside
            // the URL, which skips titles that are only the address.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title) && !url.contains(title)) {
                    mTitle = title;
                    mTitleBar.setTitle(mTitle);
                }

                // Ad pages get their images stretched to the full width
                String from = getIntent() != null ? getIntent().getStringExtra(KEY_FROM) : null;
                // The flag is read from the launching Intent, so every page finished in an
                // ad-launched instance gets the script, not just the first one.
                if ("adv".equals(from)) {
                    // Runs in the current page through a javascript: URL and sets width 100% on
                    // each img element present when loading finished.
                    String js = "javascript: Array.prototype.slice.call(document.getElementsByTagName('img')).forEach(function(item) { item.style.width = \"100%\"})";
                    mWebView.loadUrl(js);
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtil.debug(TAG, "onConsoleMessage: " + (consoleMessage == null ? "null" : consoleMessage.messageLevel() + "/" + consoleMessage.message()));
                return super.onConsoleMessage(consoleMessage);
            }

            // File picker for Lollipop and later. onActivityResult forwards the picker's result to
            // mWebFileUploader.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LogUtil.info(TAG, "onShowFileChooser 5.0 +");
                return mWebFileUploader.showChooser(filePathCallback, fileChooserParams);
            }

            // These two methods are not overrides; older WebView builds find them by name and
            // parameter list, so both must stay unchanged.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                LogUtil.info(TAG, "openFileChooser 4.1 +");
                mWebFileUploader.showChooser(uploadMsg, acceptType, capture);
            }

            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                LogUtil.info(TAG, "openFileChooser 3.0 +");
                mWebFileUploader.showChooser(uploadMsg, acceptType);
            }
        });

        // Downloads are not handled in the WebView. The URL goes to openApp with no message, so
        // nothing is shown when no app can take it.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                WebActivity.this.openApp(url);
            }
        });

        // Uses a hardware layer from KitKat on and a software layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Turns on JavaScript, DOM storage, the database, app cache in the cache directory, file
     * access and geolocation, and lays pages out in a single column in overview mode. From API 21,
     * mixed content uses compatibility mode, which lets some HTTP resources load on HTTPS pages.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initWebViewSetting() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(getCacheDir().getPath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled (true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }

    /**
     * Runs between initViews and processIntent, so the uploader exists before any page can open a
     * file chooser.
     */
    @Override
    public void initData() {
        super.initData();

        mWebFileUploader = new WebFileUploader(this);
    }

    /**
     * Matches substrings anywhere in the URL, including the value configured in onlineEnvironment,
     * so a link with the keyword only in its query also counts.
     */
    private boolean isAlipayUrl(String url) {
        LogUtil.error("------------>" + onlineEnvironment.getAliPayConfig());
        return url.contains("alipays") || url.contains("alipay")
                || url.contains(onlineEnvironment.getAliPayConfig());
    }

    /**
     * The system back key walks WebView history first and leaves the activity only when there is
     * nothing left to go back to.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Passes every result, with its request code, on to the uploader.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mWebFileUploader.onResult(requestCode, resultCode, intent);
    }

    /**
     * Any String posted on the default EventBus arrives here on the main thread, but only the
     * exact string "reload" reloads the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (mWebView != null) {
            if ("reload".equals(event)) {
                mWebView.reload();
            }
        }
    }

    /**
     * Opens the url with an external app; the optional second argument is shown
     * as a toast when no app can handle it.
     */
    private void openApp(String... url) {
        System.out.println("url======="+url[0]);
        try {
            Intent intent = Intent.parseUri(url[0], Intent.URI_INTENT_SCHEME);
            // Adding the browsable category and clearing the component and selector means only an
            // activity that accepts browsable links for this data can open it, never a component
            // named inside the URI.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            // When nothing resolves, the optional second argument is shown as a toast. A parse
            // failure is only printed, and nothing opens.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else if (url.length > 1 && url[1] != null) {
                ToastHelper.showGravityToast(url[1]);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a path plus a query string. Values are percent-encoded with Uri.encode, but keys are
     * appended as given. Parameters sit in a HashMap, so their order in the URL is not fixed, and
     * adding a key again replaces its value.
     */
    public static class UrlBuilder {
        private String path;
        private Map<String, Object> params;

        public UrlBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public UrlBuilder addParam(String key, Object value) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(key, value);
            return this;
        }

        /**
         * Skips null values and trims the trailing ampersand. For example, path /m with token "a
         * b" and type original gives /m?token=a%20b&type=original, with the two pairs in either
         * order. If every value is null the result is /m? because the question mark is written
         * before the loop.
         */
        public String build() {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(path)) {
                builder.append(path);
            }

            if (params != null && !params.isEmpty()) {
                builder.append("?");
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        builder.append(entry.getKey());
                        builder.append('=');
                        builder.append(Uri.encode(entry.getValue().toString()));
                        builder.append('&');
                    }
                }
                if (builder.toString().endsWith("&")) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            }
            return builder.toString();
        }
    }
}
