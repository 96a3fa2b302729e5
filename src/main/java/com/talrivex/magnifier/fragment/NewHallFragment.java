/*
 * Runs the app's home screen. It shows the user's accounts, a banner carousel, a floating ad,
 * platform notices, a live-stream entry, a footer message and a grid of followed futures products,
 * and routes taps to other screens. refreshAll fires the six content requests on every resume and
 * again after the delayed tab-switch emission. refreshHandler, driven by the base-class timer,
 * reloads quotations only while the fragment is visible and resumed. Responses write straight into
 * the bound views and into fields such as advertisements and futuresSections, which later click
 * handlers read back. EventBus is registered in onCreate and released in onDestroy; in between, a
 * posted "refresh" string reloads the followed products.
 */
package com.talrivex.magnifier.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.AccOpenActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.activity.optional.NewOptionalMarketActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.activity.trade.ScoreDetailActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.adapter.FuturesAdapter;
import com.talrivex.magnifier.model.account.Advertisement;
import com.talrivex.magnifier.model.account.BottomMsg;
import com.talrivex.magnifier.model.account.FuturesSection;
import com.talrivex.magnifier.model.account.Live;
import com.talrivex.magnifier.model.account.SysNotice;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.view.BannerPagerIndicator;
import com.talrivex.magnifier.view.CircleImageView;
import com.talrivex.magnifier.view.DxGridLayoutManager;
import com.talrivex.magnifier.view.DxLinearLayoutManager;
import com.talrivex.magnifier.widget.GridItemDecoration;
import com.talrivex.magnifier.widget.SysNoticeView;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.sobot.chat.SobotApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AccountListAdapter;
import unnamed.ApiUrls;
import unnamed.AppInfoUtils;
import com.bigkoo.convenientbanner.holder.Holder;
import unnamed.CollectionUtil;
import unnamed.Callbacks;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import unnamed.ClickGuard;
import unnamed.ConfigStore;
import org.greenrobot.eventbus.EventBus;
import unnamed.QuotationTextRequest;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import unnamed.HolidayPrefs;
import unnamed.InputViewUtil;
import unnamed.LogUtil;
import org.jetbrains.annotations.NotNull;
import unnamed.ProductLoader;
import unnamed.RequestBuilder;
import unnamed.RequestHelper;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * Serves as its own click listener for the fixed home buttons and as the item listener of the
 * account ListView. onClick chooses by view id, and onItemClick chooses by the row's account
 * model.
 */
public class NewHallFragment extends BaseMainFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Starts as an empty LinkedList bound to accountAdapter, then is replaced by each sorted
     * server list in applyAccountList.
     */
    private List<AccountInfoListModel> accountList;
    private AccountListAdapter accountAdapter;
    private List<Product> products;

    /**
     * Last list from the adverType 1 request; it is overwritten even when empty and read again
     * when the floating ad is tapped.
     */
    private List<Advertisement> advertisements;
    private MainActivity mainActivity;
    /**
     * Request code that onRequestPermissionsResult matches to resume opening customer chat after
     * the storage permission prompt.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 0x99;

    @BindView(R.id.sv_account)
    NestedScrollView mScrollView;
    @BindView(R.id.title_bar)
    TextView mTitleBar;
    @BindView(R.id.iv_head_picture)
    CircleImageView mHeadPicture;
    @BindView(R.id.bottomMsg)
    TextView bottomMsg;
    @BindView(R.id.pager_ads)
    ConvenientBanner mBannerPager;
    @BindView(R.id.pager_indicator)
    BannerPagerIndicator mIndicator;
    @BindView(R.id.tv_un_read)
    CircleImageView tvUnread;
    @BindView(R.id.tv_nickname)
    TextView mNickName;
    @BindView(R.id.tv_signature)
    TextView mUserSignature;
    @BindView(R.id.account_check)
    TextView accountCheck;
    @BindView(R.id.listView)
    ListView mListView;
    @BindView(R.id.more)
    TextView more;
    @BindView(R.id.live_line)
    View live_line;

    @BindView(R.id.rv_futures)
    RecyclerView mRecyclerView;
    @BindView(R.id.recycler_news)
    RecyclerView mRecyclerNews;
    @BindView(R.id.iv_ad)
    View ivAd;
    @BindView(R.id.layout_ads)
    View mViewAds;
    @BindView(R.id.platform_notice_parent)
    LinearLayout mLayNotices;
    @BindView(R.id.platform_notice)
    View mViewNotices;
    @BindView(R.id.live)
    LinearLayout ll_live;

    /**
     * Backing list handed to futuresAdapter when it is created; setFuturesData refills this same
     * instance instead of replacing it, so the adapter and the item click handler index into the
     * rows actually shown.
     */
    List<FuturesSection> futuresSections;
    private BroadcastReceiver unreadReceiver;
    FuturesAdapter futuresAdapter;

    private Handler handler = new Handler();
    private boolean initialized = true;

    /**
     * True after the last banner response carried at least one ad, false after an empty one.
     */
    private boolean hasBannerAds = false;

    /**
     * Listens for the customer-chat unread broadcast; each call must be matched by
     * unregisterUnreadReceiver with the same receiver, since Android throws when asked to
     * unregister a receiver it does not hold.
     */
    public static void registerUnreadReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sobot_unreadCountBrocast");
        context.registerReceiver(receiver, intentFilter);
    }

    public static void unregisterUnreadReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /**
     * Passed as both timer arguments in switchTab and onResume.
     */
    private static final int REFRESH_INTERVAL_MS = 500;

    /**
     * Position of this screen among the main tabs; switchTab compares the selected index with it
     * to start or stop quotation polling.
     */
    private static int homeTabIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectTab(homeTabIndex);
        // Stays paired with the unregister in onDestroy; without it EventBus would keep a
        // reference to, and deliver events to, a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void switchTab(int index) {
        // Runs on every tab change, whichever tab is chosen, so accounts are refetched even when
        // leaving home; the method itself skips the call for a logged-out user.
        requestUserHomePage();
        if (index == homeTabIndex) {
            // Each emission of the base-class observable, delayed by three seconds, triggers a
            // full refreshAll; the other subscription callbacks are empty and no Disposable is
            // kept.
            this.observable.delay(3000L, TimeUnit.MILLISECONDS).subscribe(new Observer() {
                @Override
                public void onSubscribe(@NotNull Disposable rxDisposable) {

                }

                @Override
                public void onNext(@NotNull Object o) {
                    NewHallFragment.this.refreshAll();
                }

                @Override
                public void onError(@NotNull Throwable throwable) {
                }

                @Override
                public void onComplete() {
                }
            });
            // Restarts quotation polling through refreshHandler when home becomes the current tab;
            // any other tab stops it below.
            startTimer(this.refreshHandler, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
        } else {
            stopTimer();//切换到其他fragment就停止定时器
        }

    }

    /**
     * Timer target: each message reloads quotations only when the fragment is both visible to the
     * user and resumed, so ticks that arrive while hidden or paused do nothing.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (getUserVisibleHint() && isResumed()) {
                refreshFutures();
            }
        }
    };


    /**
     * Does nothing until the first followed-products response has created futuresAdapter.
     */
    private void refreshFutures() {
        if (futuresAdapter != null) {
            futuresAdapter.loadQuotations();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the floating-ad calls, which hand ads to the host activity, so this fragment
        // has to be hosted by MainActivity.
        mainActivity = (MainActivity) getActivity();
        View root = inflater.inflate(R.layout.fragment_new_hall, container, false);
        ButterKnife.bind(this, root);
        // Created before any request can answer, because setFuturesData clears and refills it.
        futuresSections = new ArrayList<>();
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        // When the channel string equals "agent_main" the promotion entry is hidden; its click
        // listener is still attached below.
        String str=AppInfoUtils.getUmengChannel(getContext());
        if(str.equals("agent_main"))
        {
            root.findViewById(R.id.promotion_share_found_item).setVisibility(View.GONE);
        }
        root.findViewById(R.id.simulated_practice).setOnClickListener(this);
        root.findViewById(R.id.promotion_share_found_item).setOnClickListener(this);
        root.findViewById(R.id.trade_remind).setOnClickListener(this);
        root.findViewById(R.id.iv_customer_service).setOnClickListener(this);
        ivAd.setOnClickListener(this);
        accountCheck.setOnClickListener(this);
        mNickName.setOnClickListener(this);
        mHeadPicture.setOnClickListener(this);
        mUserSignature.setOnClickListener(this);
        more.setOnClickListener(this);
        // Floating ad, banner block and notices start hidden and are shown only once their
        // responses bring items.
        setAdsVisible(false);
        mViewAds.setVisibility(View.GONE);
        mViewNotices.setVisibility(View.GONE);
        // Four-column grid shared by section headers and product cells through FuturesAdapter.
        mRecyclerView.setLayoutManager(new DxGridLayoutManager(getActivity(), 4));
        mRecyclerView.addItemDecoration(new GridItemDecoration(getResources().getDrawable(R.drawable.shape_divider)));
        accountList = new LinkedList<>();
        mListView.setAdapter(accountAdapter = new AccountListAdapter(this, accountList));
        mListView.setOnItemClickListener(this);
        mRecyclerNews.setLayoutManager(new DxLinearLayoutManager(getContext()));

    }

    @Override
    public void onResume() {
        super.onResume();
        mBannerPager.setFocusable(true);
        mBannerPager.setFocusableInTouchMode(true);
        mBannerPager.requestFocus();
        mBannerPager.startTurning(3000L);//设置翻页的时间间隔
        // Every resume fires all six home requests again, each tagged with getSimpleName().
        refreshAll();
        // Polling started here is stopped again in onPause, so quotations are fetched only while
        // the screen is in the foreground.
        startTimer(refreshHandler, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
    }

    @Override
    public void onPause() {
        // Banner rotation and the quotation timer are halted before the base pause so neither
        // keeps ticking in the background.
        mBannerPager.stopTurning();
        stopTimer();
        super.onPause();
    }

    /**
     * Refreshes the head picture only for a logged-in user; when logged out the view keeps
     * whatever it showed.
     */
    public void onCloseAll() {
        if (isLoggedIn()) {
            if (!TextUtils.isEmpty(UserSession.getInstance().getHeadPicture())) {
                mHeadPicture.setBorderColor(getResources().getColor(R.color.app_main_white));
                mHeadPicture.setBorderWidth(5);
                // Disk and memory caches are both skipped so a new picture stored under the same
                // URL is loaded again instead of a stale copy.
                Glide.with(this).load(UserSession.getInstance().getHeadPicture())
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mHeadPicture);
            } else {
                mHeadPicture.setImageResource(R.drawable.ic_portrait_deafult);
                mHeadPicture.setBorderWidth(0);
            }
        }
    }

    /**
     * Shows nickname and signature from UserSession; an empty signature shows the edit-signature
     * prompt instead.
     */
    private void updateUserInfo() {
        UserSession user = UserSession.getInstance();
        mNickName.setText(user.getNickName());
        if (TextUtils.isEmpty(user.getPersonSign())) {
            mUserSignature.setText(R.string.edit_signature);
        } else {
            String info = user.getPersonSign();
            // Signatures of 15 characters or more are cut to their first 15 with "..." appended: a
            // 20-character text shows 15 characters plus "...", and one of exactly 15 is shown
            // whole with "..." added.
            String text = info.length() >= 15 ? info.substring(0, 15) + "..." : info;
            mUserSignature.setText(text);
        }
    }

    /**
     * Skipped for a logged-out user; an unsuccessful or empty response leaves the current account
     * list untouched.
     */
    private void requestUserHomePage() {
        if (isLoggedIn()) {
            new RequestBuilder()
                    .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/getUserHomePage"))
                    .addParam("token", (Object) UserSession.getInstance().getToken())
                    .setType(new TypeToken<ListResponse<AccountInfoListModel>>() {
                    }.getType())
                    .setResponseListener(new Callbacks.ResponseListener<ListResponse<AccountInfoListModel>>() {
                        @Override
                        public void onResponse(ListResponse<AccountInfoListModel> response) {
                            if (response.isSuccess() && response.hasData()) {
                                applyAccountList(response.getData());
                            }
                        }
                    })
                    .setErrorListener(new VolleyErrorListener())
                    .build()
                    .execute(this.getSimpleName());
        }
    }

    /**
     * Sorts in place by service code, ascending, and passes the sorted list through
     * AccountInfoListModel.addAccOpenItemNoCash before it becomes the account list held by this
     * fragment, UserSession and the adapter.
     */
    private void applyAccountList(List<AccountInfoListModel> accounts) {
        Collections.sort(accounts, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareAccounts((AccountInfoListModel) o1, (AccountInfoListModel) o2);
            }

            public int compareAccounts(AccountInfoListModel a1, AccountInfoListModel a2) {
                return a1.getServiceCode().compareTo(a2.getServiceCode());
            }
        });
        AccountInfoListModel.addAccOpenItemNoCash(accounts);
        this.accountList = accounts;
        UserSession.getInstance().setAccountList(this.accountList);
        accountAdapter.setAccounts(this.accountList);
        // Height is recalculated after every new list so a changed row count is reflected in the
        // layout.
        InputViewUtil.setListViewHeight(mListView);
    }

    private void setAdsVisible(boolean b) {
        ivAd.setVisibility(b ? View.VISIBLE : View.GONE);
    }


    /**
     * Has no login check, and the data is passed on without testing isSuccess, so showSysNotices
     * receives whatever list the response carries.
     */
    private void requestSysNotices() {
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/sys/getSysNotice"))
                .addParam("token", (Object) UserSession.getInstance().getToken())
                .setType(new TypeToken<ListResponse<SysNotice>>() {
                }.getType())
                .setResponseListener(new Callbacks.ResponseListener<ListResponse<SysNotice>>() {
                    @Override
                    public void onResponse(ListResponse<SysNotice> response) {
                        showSysNotices(response.getData());
                    }
                })
                .setErrorListener(new VolleyErrorListener())
                .build()
                .execute(getSimpleName());
    }

    /**
     * adverType 2 fills the rotating banner through showBannerAds.
     */
    private void requestTopAds() {
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/advertise/getAdvertistment"))
                .addParam("token", (Object) UserSession.getInstance().getToken())
                .addParam("adverType", 2)
                .setType(new TypeToken<ListResponse<Advertisement>>() {
                }.getType())
                .setResponseListener(new Callbacks.ResponseListener<ListResponse<Advertisement>>() {
                    @Override
                    public void onResponse(ListResponse<Advertisement> response) {
                        showBannerAds(response.getData());
                    }
                })
                .setErrorListener(new VolleyErrorListener())
                .build()
                .execute(getSimpleName());
    }

    /**
     * adverType 1 supplies the floating ad and popup handled by showFloatAd.
     */
    private void requestBannerAds() {
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/advertise/getAdvertistment"))
                .addParam("token", (Object) UserSession.getInstance().getToken())
                .addParam("adverType", 1)
                .setType(new TypeToken<ListResponse<Advertisement>>() {
                }.getType())
                .setResponseListener(new Callbacks.ResponseListener<ListResponse<Advertisement>>() {
                    @Override
                    public void onResponse(ListResponse<Advertisement> response) {
                        showFloatAd((response.getData()));
                    }
                })
                .setErrorListener(new VolleyErrorListener())
                .build()
                .execute(getSimpleName());
    }

    /**
     * Stores the list for later taps and hands a non-empty list to MainActivity; an empty one
     * hides the floating ad, and a later tap on it then finds nothing to show.
     */
    private void showFloatAd(List<Advertisement> list) {
        this.advertisements = list;
        if (CollectionUtil.isNotEmpty(this.advertisements)) {
            setAdsVisible(true);
            this.mainActivity.setAdvertisements(this.advertisements);
            // The popup opens on its own only for ads not shown before. Otherwise the ads are only
            // shown when the user taps the floating ad.
            if (HolidayPrefs.getInstance().shouldShowAds(Advertisement.getIds(this.advertisements))) {
                this.mainActivity.showAdvertisements(this.advertisements);
            }
        } else {
            setAdsVisible(false);
        }
    }

    /**
     * Builds one AdBannerHolder per page through the creator, loops the pages and restarts
     * rotation; the indicator is sized to the ad count and attached to the banner's inner
     * ViewPager so its dots follow paging.
     */
    private void showBannerAds(List<Advertisement> ads) {
        if (CollectionUtil.isNotEmpty(ads)) {
            hasBannerAds = true;
            mViewAds.setVisibility(View.VISIBLE);
            mBannerPager.setPages(new CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    return newHolder();
                }

                public Holder newHolder() {
                    return new AdBannerHolder();
                }
            }, ads).setCanLoop(true);
            mBannerPager.startTurning(3000L);//翻页的时间间隔
            mIndicator.setCount(ads.size());
            mIndicator.setViewPager(mBannerPager.getViewPager());


        } else {
            hasBannerAds = false;
            mViewAds.setVisibility(View.GONE);
        }
    }

    private void showSysNotices(List<SysNotice> notices) {
        // Old notice views are removed first so repeated refreshes replace the notices instead of
        // stacking them.
        mLayNotices.removeAllViews();
        if (CollectionUtil.isEmpty(notices)) {
            mViewNotices.setVisibility(View.GONE);
        } else {
            mViewNotices.setVisibility(View.VISIBLE);
            for (SysNotice n : notices) {
                // A notice whose view fails to build is skipped; the remaining notices are still
                // added.
                try {
                    SysNoticeView view = new SysNoticeView(getActivity());
                    view.setSysNoticeData(n);
                    mLayNotices.addView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Fixed buttons dispatch by view id; account_check has a case but no action.
        switch (v.getId()) {
            case R.id.account_check:
                break;
            case R.id.iv_ad:
                if (CollectionUtil.isNotEmpty(this.advertisements)) {
                    this.mainActivity.showAdvertisements(this.advertisements);
                }
                break;
            case R.id.trade_remind:
                // ensureLoggedIn tests for a cash account rather than just a session, and shows
                // the activation dialog when there is none.
                if (ensureLoggedIn()) {
                    WebActivity.openTaskCenter(getActivity());
                }
                break;
            case R.id.promotion_share_found_item:
                if (ensureLoggedIn()) {
                    WebActivity.openPromote(getActivity());
                }
                break;
            case R.id.simulated_practice:
                NewSimulationPracticeActivity.start(getActivity());
                break;
            case R.id.iv_customer_service:
                requestCustomerService();
                break;
            case R.id.iv_head_picture:
            case R.id.tv_nickname:
            case R.id.tv_signature:
                // Head picture, nickname and signature all open the profile page with the literal
                // "empty" as its URL argument.
                ProfileActivity.startWithUrl(getActivity(), "empty");
                break;
            case R.id.more:
                Intent intent=new Intent(getContext(), NewOptionalMarketActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Chat opens directly when storage write access is held; otherwise the system prompt is shown
     * and the flow continues in onRequestPermissionsResult.
     */
    private void requestCustomerService() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_STORAGE);
        } else {
            openCustomerChat();
        }
    }

    private void openCustomerChat() {
        MQConfig.f = true;
        HashMap<String, String> clientInfo = new HashMap<>();
        // The user's nickname is passed to the chat screen as client info under the key "name".
        clientInfo.put("name", UserSession.getInstance().getNickName());
        startActivity(new MQIntentBuilder(getActivity()).setParams(clientInfo).build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String permissions[], @NotNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE: {
                // Only the first result is checked because exactly one permission is requested. On
                // grant the permission check runs again and then opens chat; on denial a toast
                // reports the missing storage permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCustomerService();
                } else {
                    ToastHelper.showGravityToastRes(R.string.mq_sdcard_no_permission);
                }
                break;
            }
        }
    }

    /**
     * Opens the other chat SDK and hides the unread badge, since the messages are about to be
     * read; 24 × 60 is then passed to hideHistoryMsg.
     */
    private void openSobotChat() {
        SobotApi.startSobotChat(getActivity(), UserSession.getInstance().createSobotInfo(getActivity()));
        tvUnread.setVisibility(View.INVISIBLE);
        SobotApi.hideHistoryMsg(getActivity(), 24 * 60);
    }

    private void registerUnreadListener() {
        unreadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing noReadCount extra counts as zero; above zero shows the badge,
                // otherwise it turns INVISIBLE, which keeps its layout space.
                int unReadCount = intent.getIntExtra("noReadCount", 0);
                if (unReadCount > 0) {
                    tvUnread.setVisibility(View.VISIBLE);
                } else {
                    tvUnread.setVisibility(View.INVISIBLE);
                }
            }
        };
        registerUnreadReceiver(getActivity(), unreadReceiver);
    }

    /**
     * Returns true only when UserSession reports a cash account; otherwise it shows the activation
     * dialog and returns false, so callers just skip their action.
     */
    private boolean ensureLoggedIn() {
        if (UserSession.getInstance().hasCashAccount()) {
            return true;
        } else {
            showActivateAccountDialog();
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from accountAdapter: the account-opening item starts AccOpenActivity for a
        // result, a score account opens its detail page and any other row opens the account home
        // page.
        AccountInfoListModel account = (AccountInfoListModel) parent.getItemAtPosition(position);
        LogUtil.info("Account OnItemClick --->>> " + account.toString());
        if (account.isAccOpenAcc()) {
            AccOpenActivity.startForResult(getActivity(), ACC_OPEN_REQUEST_CODE);
        } else if (account.isScoreAcc()) {
            ScoreDetailActivity.start(getActivity());
        } else {
            WebActivity.openAccountHome(getActivity());

        }
    }

    /**
     * Request code used when AccOpenActivity is started from an account row.
     */
    public static final int ACC_OPEN_REQUEST_CODE = 0x385;

    /**
     * Fetches a flash-news text feed and only logs the body; it carries the same request tag as
     * the other home requests.
     */
    private void requestJin10Flash() {
        QuotationTextRequest request = new QuotationTextRequest("https://m.jin10.com/flash?maxId=0&count=10", new Callbacks.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.info("jin10 --->>> \n " + response);
            }
        }, new VolleyErrorListener());
        RequestHelper.addRequestWithTag(request, getSimpleName());
    }

    private void requestUserAmount() {
        // Logged-in only; a successful response with data replaces the finances held in
        // UserSession, while failures keep the old value.
        if (isLoggedIn()) {
            new RequestBuilder()
                    .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                    .addParam("token", (Object) UserSession.getInstance().getToken())
                    .setType(new TypeToken<Response<UserFinances>>() {
                    }.getType())
                    .setResponseListener(new Callbacks.ResponseListener<Response<UserFinances>>() {
                        @Override
                        public void onResponse(Response<UserFinances> response) {
                            if (response.isSuccess() && response.hasData()) {
                                UserSession.getInstance().setUserFinances(response.getData());
                            }
                        }
                    })
                    .setErrorListener(new VolleyErrorListener())
                    .build()
                    .execute(getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // Releases the registration made in onCreate before the base teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Six independent requests, each updating its own part of the screen when its response
     * arrives; none waits for another.
     */
    private void refreshAll() {
        requestLiveConfig();
        requestBottomMsg();
        requestAttentionProducts();
        requestTopAds();
        requestSysNotices();
        requestBannerAds();
    }

    /**
     * Page view for the banner: createView makes a bare ImageView per page and updateUI binds it,
     * replacing the click listener so taps refer to the ad currently shown.
     */
    public class AdBannerHolder implements Holder<Advertisement> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            return imageView;
        }

        @Override
        public void updateUI(final Context context, int position, final Advertisement data) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing unless the ad reports isShow; otherwise its H5 page opens
                    // with the ad title.
                    if (data.isShow()) {
                        WebActivity.openAbsPage(context, data.h5Url, data.title);
                    }
                }
            });
            Glide.with(context).load(data.bannerUrl).centerCrop().into(imageView);
        }
    }

    /**
     * Configures the live entry from the server flag: isOpen 0 hides the entry and its divider
     * line, any other value shows both.
     */
    public void requestLiveConfig() {
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/config/getLiveUrl"))
                .addParam("token", (Object) UserSession.getInstance().getToken())
                .setType(new TypeToken<Response<Live>>() {
                }.getType())
                .setResponseListener(new Callbacks.ResponseListener<Response<Live>>() {
                    @Override
                    public void onResponse(Response<Live> response) {
                        if (response.isSuccess()) {
                            final Live live = response.getData();
                            // The click handler captures this response. Only isOpen 1 opens the
                            // live page, with the session token appended as a query parameter, so
                            // a value such as 2 leaves the entry visible but shows the
                            // not-yet-open toast.
                            ll_live.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (live.getIsOpen() == 1) {
                                        WebActivity.openNewWebNoTitle(getActivity(),
                                                live.getLiveUrl() + "?token=" + UserSession.getInstance().getToken());
                                    } else {
                                        ToastHelper.showGravityToast("功能暂未开放");
                                    }
                                }
                            });
                            if (live.getIsOpen() == 0) {
                                ll_live.setVisibility(View.GONE);
                                live_line.setVisibility(View.GONE);
                            } else {
                                ll_live.setVisibility(View.VISIBLE);
                                live_line.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener(false) {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);

                    }
                })
                .build()
                .execute(getSimpleName());
    }

    /**
     * Sets the footer text on success; a failed response leaves the previous text in place.
     */
    public void requestBottomMsg() {
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/config/getBottomMsg"))
                .addParam("token", (Object) UserSession.getInstance().getToken())
                .setType(new TypeToken<Response<BottomMsg>>() {
                }.getType())
                .setResponseListener(new Callbacks.ResponseListener<Response<BottomMsg>>() {
                    @Override
                    public void onResponse(Response<BottomMsg> response) {
                        if (response.isSuccess()) {
                            bottomMsg.setText(response.getData().getBottomMsg());

                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener(false) {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);

                    }
                })
                .build()
                .execute(getSimpleName());
    }

    /**
     * Groups the followed products by plate into a sectioned list for the grid and caches the raw
     * list.
     */
    public void requestAttentionProducts() {
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/getAttentionProductList"))
                .addParam("token", (Object) UserSession.getInstance().getToken())
                .setType(new TypeToken<ListResponse<Product>>() {
                }.getType())
                .setResponseListener(new Callbacks.ResponseListener<ListResponse<Product>>() {
                    @Override
                    public void onResponse(ListResponse<Product> response) {
                        if (response.isSuccess()) {
                            List<Product> list = response.getData();
                            List<FuturesSection> all = new ArrayList<>();
                            List<FuturesSection> nationFuture = new ArrayList<>();
                            List<FuturesSection> internationalFuture = new ArrayList<>();
                            FuturesSection nationalFuturesHead = new FuturesSection(true, "国际期货");
                            FuturesSection internationalFuturesHead = new FuturesSection(true, "国内期货");
                            // Plate 1 products go to nationFuture and plate 0 to
                            // internationalFuture; any other plate is dropped. For plates [0, 1,
                            // 2, 1] the grid reads: first header, products two and four, second
                            // header, product one.
                            for (Product product : list) {
                                FuturesSection futuresSection = new FuturesSection(product);
                                if (product.getPlate() == 1) {
                                    nationFuture.add(futuresSection);
                                } else if (product.getPlate() == 0) {
                                    internationalFuture.add(futuresSection);
                                }
                            }
                            // Both headers are added even when a group is empty, so an empty
                            // response still yields a list of two headers.
                            all.add(nationalFuturesHead);
                            all.addAll(nationFuture);
                            all.add(internationalFuturesHead);
                            all.addAll(internationalFuture);
                            setFuturesData(all);
                            // The raw server list, not the sectioned one, is cached under this
                            // key.
                            ConfigStore.getInstance().put("product_cache_cash", list);
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener(false) {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                    }
                })
                .build()
                .execute(getSimpleName());
    }

    private void setFuturesData(List<FuturesSection> futures) {

        // Refilling in place keeps futuresSections the same object the adapter was built with.
        this.futuresSections.clear();
        this.futuresSections.addAll(futures);
        // The adapter and its click handler are created once, on the first response; later
        // responses only notify it.
        if (this.futuresAdapter == null) {
            this.futuresAdapter = new FuturesAdapter(R.layout.item_section_futures, R.layout.item_section_futures_header, this.futuresSections);
            this.futuresAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Position indexes futuresSections directly, which matches the adapter rows
                    // because both share one list.
                    FuturesSection futuresSection = NewHallFragment.this.futuresSections.get(position);
                    LogUtil.info(simpleName, "---------onItemClick----------");
                    if (futuresSection.isHeader) {
                        LogUtil.info(simpleName, "-----------------header--------------");
                    } else {
                        // Rapid repeat taps are dropped by ClickGuard before any loading starts.
                        if (ClickGuard.isFastClick()) {
                            return;
                        }
                        LogUtil.info("------------------------开始 -->" + System.currentTimeMillis());
                        // Start time is kept to log how long loading and opening a quotation took.
                        final Long startTime = System.currentTimeMillis();
                        Product product = NewHallFragment.this.futuresSections.get(position).t;
                        if (product != null) {
                            // ProductLoader loads the product by code and fund type under this
                            // fragment's request tag; progress shows on start and is hidden on
                            // both outcomes.
                            new ProductLoader().setCallback(new ProductLoader.Callback() {
                                @Override
                                public void onStart() {
                                    NewHallFragment.this.showProgress();
                                }

                                @Override
                                public void onSuccess(Product product) {
                                    NewHallFragment.this.hideProgress();
                                    // Products that cannot show quotations get the coming-soon
                                    // dialog instead.
                                    if (product.canGoQuotation()) {
                                        NewHallFragment.this.openQuotation(product);
                                        LogUtil.info("------------------------结束 -->" + System.currentTimeMillis() + "---------------------------" + (System.currentTimeMillis() - startTime));
                                        return;
                                    }
                                    NewHallFragment.this.showMessageDialog(R.string.hall_coming_soon);
                                }

                                @Override
                                public void onFailure(String msg) {
                                    NewHallFragment.this.hideProgress();
                                    ToastHelper.showGravityToast(msg);
                                }
                            }).load(product.getProductCode(), product.getFundType(), NewHallFragment.this.getSimpleName());
                        }
                    }
                }
            });
            mRecyclerView.setAdapter(this.futuresAdapter);
        } else {
            try {
                // Exceptions here are only printed; the grid keeps whatever it last drew. The
                // list may have grown or shrunk, so the whole grid is redrawn.
                this.futuresAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void openQuotation(Product product) {
        // The load callback can return after the fragment has left its activity; isAdded skips
        // forwarding then.
        if (isAdded()) {
            forwardToQuotationHome(product);
        }
    }

    private void forwardToQuotationHome(Product product) {
        // Forwards only when the parent fragment is a QuotationHomeFragment; under any other
        // parent the tap has no effect.
        Fragment fragment = getParentFragment();
        if (fragment instanceof QuotationHomeFragment) {
            ((QuotationHomeFragment) fragment).showQuotation(this, product);
        }
    }

    /**
     * Delivered on the main thread, so it may touch views; only the "refresh" string reloads
     * followed products, and other strings are logged and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msgType) {
        LogUtil.info("-------------------------->onMessageEvent");
        if ("refresh".equals(msgType)) {
            requestAttentionProducts();
        }

    }
}
