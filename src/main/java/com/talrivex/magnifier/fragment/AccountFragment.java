package com.talrivex.magnifier.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.activity.trade.ScoreDetailActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.model.account.Advertisement;
import com.talrivex.magnifier.model.account.SysNotice;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.view.AccountScrollView;
import com.talrivex.magnifier.view.BannerPagerIndicator;
import com.talrivex.magnifier.view.CircleImageView;
import com.talrivex.magnifier.view.RoundCornerImageView;
import com.sobot.chat.SobotApi;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AccountListAdapter;
import unnamed.ApiUrls;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import unnamed.Callbacks;
import unnamed.CollectionUtil;
import com.talrivex.magnifier.activity.account.AccOpenActivity;
import unnamed.FlashRequest;
import unnamed.HolidayPrefs;
import unnamed.InputViewUtil;
import unnamed.LogUtil;
import org.jetbrains.annotations.NotNull;
import unnamed.RequestBuilder;
import unnamed.RequestHelper;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 账户界面
 */
public class AccountFragment extends BaseMainFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int ACCOUNT_REQUEST_CODE = 901;

    /**
     * 当前fragment刷新事件code
     */
    private static int refreshEventCode = 3;

    private Handler mHandler = new Handler();

    // 头像
    @BindView(R.id.iv_head_picture)
    CircleImageView mHeadPicture;
    //消息未读
    @BindView(R.id.tv_un_read)
    CircleImageView tvUnread;
    // 签名
    @BindView(R.id.tv_signature)
    TextView mUserSignature;
	// 昵称
	@BindView(R.id.tv_nickname)
	TextView mNickName;
    //账户信息列表
    @BindView(R.id.listView)
    ListView mListView;
	
	private MainActivity mMainActivity;
    private List<AccountInfoListModel> mAccountList;
    private AccountListAdapter mAccountAdapter;
	
	@BindView(R.id.fl_account) 
	View mLayoutAccount; //账户
    @BindView(R.id.iv_ad) 
	View ivAd; //广告
	
	private List<Advertisement> mAdvertisements;

    @BindView(R.id.sv_account)
    AccountScrollView mScrollView;

    @BindView(R.id.account_check)
    TextView accountCheck;

    private BroadcastReceiver mUnreadReceiver;


    @BindView(R.id.layout_ads)
    View mViewAds; //轮播图

    @BindView(R.id.platform_notice)
    View mViewNotices; //平台公告

    @BindView(R.id.pager_ads)
    ConvenientBanner mBannerPager;
    @BindView(R.id.pager_indicator)
    BannerPagerIndicator mIndicator;
	@BindView(R.id.recycler_news)
	RecyclerView mRecyclerNews;

    @BindView(R.id.platform_notice_parent)
    LinearLayout mLayNotices;

    @BindView(R.id.divider_notice)
    View mDividerNotice; //平台公告顶部分割线

    private boolean mFirstLoad = true;//账户动画

    private boolean mHasBannerAds = false; // 标记是否存在轮播图,true - 轮播图存在，false - 轮播图不存在

    // 广播是跟随该fragment的生命周期注册、卸载的
    public static void registerUnreadReceiver(Context context, BroadcastReceiver unreadBR) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sobot_unreadCountBrocast");
        context.registerReceiver(unreadBR, intentFilter);

    }

    /**
     * Android throws IllegalArgumentException if this receiver is not currently registered, so it
     * must not run twice for one registration.
     */
    public static void unregisterUnreadReceiver(Context context, BroadcastReceiver unreadBR) {
        context.unregisterReceiver(unreadBR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchTab(refreshEventCode);
        // Registered in onCreate rather than onCreateView, so the unread badge keeps listening
        // across view re-creation until onDestroy.
        initUnreadReceiver();
    }

    @Override
    public void onTabSelected(int arg) {
        // Any other event code is ignored. User info and the account list refresh at once; the
        // other four requests follow after a delay.
        if (arg == refreshEventCode) {
            updateUserInfo();
            requestAccountList();
            // requestAllData runs once for every value the observable emits, each 300 ms late.
            // Errors from the stream are dropped.
            observable.delay(300L, TimeUnit.MILLISECONDS).subscribe(new Observer() {
                @Override
                public void onSubscribe(@NotNull Disposable disposable) {
                }

                @Override
                public void onNext(@NotNull Object value) {
                    requestAllData();
                }

                @Override
                public void onError(@NotNull Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

	/**
	 * Touch is blocked on the scroll view right away, but the collapse only happens later: 800 ms
	 * the first time, then 100 ms. mFirstLoad is cleared inside the runnable, so a second call
	 * made before the first close fires also waits 800 ms.
	 */
	public void onCloseAll(){
        int time = 100;
        if (mFirstLoad) {
            time = 800;
        }
        mScrollView.setCloseTouch(true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.close();
                mFirstLoad = false;
            }
        }, time);

    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mMainActivity = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        // Binding must come before initViews, which dereferences the @BindView fields.
        ButterKnife.bind(this, rootView);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.simulated_practice).setOnClickListener(this);
        rootView.findViewById(R.id.promotion_share_found_item).setOnClickListener(this);
        rootView.findViewById(R.id.trade_remind).setOnClickListener(this);
        rootView.findViewById(R.id.iv_customer_service).setOnClickListener(this);
        mScrollView.setOnAccountScrollViewListener(mScrollListener);
        ivAd.setOnClickListener(this);
        accountCheck.setOnClickListener(this);
		mNickName.setOnClickListener(this);
        mHeadPicture.setOnClickListener(this);
        mUserSignature.setOnClickListener(this);


        // All three sections start hidden and are shown only by the matching response handlers.
        setAdVisible(false);//广告入口初始化不可见
        mViewAds.setVisibility(View.GONE);//轮播图不可见
        mViewNotices.setVisibility(View.GONE);//平台公告

        // Placeholder list. It is replaced, not filled, by showAccountList.
        mAccountList = new LinkedList<>();
        mAccountAdapter = new AccountListAdapter(this, mAccountList);
        mListView.setAdapter(mAccountAdapter);
        mListView.setOnItemClickListener(this);

		mRecyclerNews.setLayoutManager(new LinearLayoutManager(getContext()));
		loadHeadPicture();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-paging runs only while resumed and is stopped in onPause. showBannerAds restarts it
        // with the same 3000 ms interval after it replaces the pages.
        mBannerPager.startTurning(3000);
        // Every resume refetches everything. Each step checks the login state itself.
        updateAccountLayoutVisibility();
        updateUserInfo();
        requestAccountList();
        requestAllData();
    }


    @Override
    public void onPause() {
        mBannerPager.stopTurning();
        super.onPause();
    }

    public void loadHeadPicture() {
        // When logged out nothing is touched, so the previous avatar stays on screen.
        if(isLoggedIn()) {
            if (!TextUtils.isEmpty(UserSession.getInstance().getAvatarUrl())) {
                mHeadPicture.setBorderColor(getResources().getColor(R.color.app_main_white));
                mHeadPicture.setBorderWidth(5);

                // Both disk and memory caching are off, so a new picture uploaded under the same
                // URL is always downloaded again.
                Glide.with(this)
                        .load(UserSession.getInstance().getAvatarUrl())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(mHeadPicture);
            } else {
                mHeadPicture.setImageResource(R.drawable.ic_head);
                mHeadPicture.setBorderWidth(0);
            }
        }
    }
    private void updateUserInfo() {
		UserSession userSession = UserSession.getInstance();
		mNickName.setText(userSession.getNickName());
		if(TextUtils.isEmpty(userSession.getPersonSign())){
			mUserSignature.setText(R.string.edit_signature);
		}else{
			String sign = userSession.getPersonSign();
			// Signatures of 15 or more characters keep their first 15 and gain "...". A
			// 20-character one becomes 18 characters, and an exactly 15-character one also gets
			// the suffix.
			if(sign.length() >= 15) {
			    sign = sign.substring(0,15) + "...";
            }
			mUserSignature.setText(sign);
		}
	}		
    private void updateAccountLayoutVisibility() {
        if (isLoggedIn()) {
            mLayoutAccount.setVisibility(View.VISIBLE);
        } else {
            mLayoutAccount.setVisibility(View.GONE);
        }
    }
	
	private void requestAccountList() {
        if (isLoggedIn()) {
            RequestBuilder<ListResponse<AccountInfoListModel>> mRequestBuilder = new RequestBuilder<>();
            mRequestBuilder.url(ApiUrls.buildUrl("/lt-interface/api/user/getUserHomePage"))
                    .put("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<ListResponse<AccountInfoListModel>>() {
                    }.getType())
                    .listener(new Callbacks.ResponseListener<ListResponse<AccountInfoListModel>>() {
                        @Override
                        public void onResponse(ListResponse<AccountInfoListModel> response) {
                            // A failed or empty response leaves the previous list and does not
                            // collapse the scroll view.
                            if (response.isSuccess() && response.hasData()) {
                                showAccountList(response.getData());
                                onCloseAll();
                            }
                        }
                    })
                    .errorListener(new VolleyErrorListener())
                    .build()
                    .send(getSimpleName());
        }
    }

	private void showAccountList(List<AccountInfoListModel> data) {
        if (CollectionUtil.isNotEmpty(data)) {
            mLayoutAccount.setVisibility(View.VISIBLE);
        } else {
            mLayoutAccount.setVisibility(View.GONE);
        }
        //首先排序
        Collections.sort(data, new Comparator<AccountInfoListModel>() {
            @Override
            public int compare(AccountInfoListModel lhs, AccountInfoListModel rhs) {
                return lhs.getServiceCode().compareTo(rhs.getServiceCode());
            }
        });
        // Runs after sorting, so whatever this adds keeps the position it gives, not a sorted one.
        // Visibility above was decided before this.
        AccountInfoListModel.addAccOpenItemNoCash(data);
        //更新本地用户信息
        this.mAccountList = data;
        UserSession.getInstance().setAccountList(mAccountList);
		mAccountAdapter.setAccounts(this.mAccountList);
        // Must follow setData so the height is measured from the new rows.
        InputViewUtil.setListViewHeight(mListView);
	}
		
	private void setAdVisible(boolean isAdVisble){
        ivAd.setVisibility(isAdVisble ? View.VISIBLE : View.GONE);
    }

    /**
     * 请求平台公告
     */
    private void requestSysNotice() {
        // Unlike the account and amount requests, this one has no login check, and it forwards the
        // data without checking success.
        RequestBuilder<ListResponse<SysNotice>> builder = new RequestBuilder<>();
        builder.url(ApiUrls.buildUrl("/lt-interface/api/sys/getSysNotice"))
                .put("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<SysNotice>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<SysNotice>>() {
                    @Override
                    public void onResponse(ListResponse<SysNotice> response) {
                        showSysNotices(response.getData());
                    }
                })
                .errorListener(new VolleyErrorListener())
                .build()
                .send(getSimpleName());
    }

    /**
     * 请求广告轮播图
     */
    private void requestBannerAds() {
        RequestBuilder<ListResponse<Advertisement>> builder = new RequestBuilder<>();
        builder.url(ApiUrls.buildUrl("/lt-interface/api/advertise/getAdvertistment"))
                .put("token", UserSession.getInstance().getToken())
                .put("adverType", 2)//2为轮播图广告
                .type(new TypeToken<ListResponse<Advertisement>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<Advertisement>>() {
                    @Override
                    public void onResponse(ListResponse<Advertisement> response) {
                        showBannerAds(response.getData());
                    }
                })
                .errorListener(new VolleyErrorListener())
                .build()
                .send(getSimpleName());
    }

    /**
     * 请求广告弹窗
     */
    private void requestPopupAds() {
        RequestBuilder<ListResponse<Advertisement>> builder = new RequestBuilder<>();
        builder.url(ApiUrls.buildUrl("/lt-interface/api/advertise/getAdvertistment"))
                .put("token", UserSession.getInstance().getToken())
                .put("adverType", 1)
                .type(new TypeToken<ListResponse<Advertisement>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<Advertisement>>() {
                    @Override
                    public void onResponse(ListResponse<Advertisement> response) {
                        handlePopupAds(response.getData());
                    }
                })
                .errorListener(new VolleyErrorListener())
                .build()
                .send(getSimpleName());
    }

    /**
     * 请求顶部最新消息
     */
    private void requestFlashNews() {
        String url = "https://m.jin10.com/flash?maxId=0&count=10";
        RequestHelper.addRequestWithTag(new FlashRequest(url, new Callbacks.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.info("jin10 --->>> \n " + response);
            }
        }, new VolleyErrorListener()), getSimpleName());
    }

    /**
     * 请求用户资金
     */
    private void requestUserAmount() {
        if (isLoggedIn()) {
            RequestBuilder<Response<UserFinances>> builder = new RequestBuilder<>();
            builder.url(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                    .put("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<Response<UserFinances>>() {
                    }.getType())
                    .listener(new Callbacks.ResponseListener<Response<UserFinances>>() {
                        @Override
                        public void onResponse(Response<UserFinances> response) {
                            if (response.isSuccess() && response.hasData()) {
                                // Only the session is updated; no view here shows the amount.
                                UserSession.getInstance().setUserFinances(response.getData());
                            }
                        }
                    })
                    .errorListener(new VolleyErrorListener())
                    .build()
                    .send(getSimpleName());
        }
    }

    /**
     * 处理弹窗广告
     *
     * @param data
     */
    private void handlePopupAds(List<Advertisement> data) {
        // Stored even when empty, so the ad icon's click handler re-checks it.
        mAdvertisements = data;
        if (CollectionUtil.isNotEmpty(data)) {
            setAdVisible(true);
            mMainActivity.setAdvertisements(data);
            // 如果产站展示过 则不再展示
            if (HolidayPrefs.getInstance().shouldShowAds(Advertisement.getIds(data))) {
                mMainActivity.showAdvertisementDialog(data);
            }
        } else {
            setAdVisible(false);
        }
    }

    /**
     * 展示轮播图广告
     *
     * @param data
     */
    private void showBannerAds(List<Advertisement> data) {
        // The notice divider is set here and in showSysNotices, whichever response arrives last.
        // mHasBannerAds lets showSysNotices hide the divider while banners are shown.
        if (CollectionUtil.isNotEmpty(data)) {
            mHasBannerAds = true;
            mDividerNotice.setVisibility(View.GONE);
            mViewAds.setVisibility(View.VISIBLE);
            mBannerPager.setPages(new CBViewHolderCreator() {
                @Override
                public Holder createHolder() {
                    return new BannerHolder();
                }
            }, data).setCanLoop(true);
            mBannerPager.startTurning(3000);
            // The indicator count must match the page count, or the dots will not line up with the
            // pages.
            mIndicator.setCount(data.size());
            mIndicator.setViewPager(mBannerPager.getViewPager());
        } else {
            mHasBannerAds = false;
            mViewAds.setVisibility(View.GONE);
            mDividerNotice.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 展示平台公告
     *
     * @param data
     */
    private void showSysNotices(List<SysNotice> data) {
        // Cleared first so repeated refreshes do not stack old notice rows.
        mLayNotices.removeAllViews();
        // No notices hides the divider too, even when there are no banners.
        if (CollectionUtil.isEmpty(data)) {
            mDividerNotice.setVisibility(View.GONE);
            mViewNotices.setVisibility(View.GONE);
            return;
        } else {
            if (mHasBannerAds) {
                mDividerNotice.setVisibility(View.GONE);
            } else {
                mDividerNotice.setVisibility(View.VISIBLE);
            }
            mViewNotices.setVisibility(View.VISIBLE);
        }
        for (SysNotice model : data) {
        }
    }

    private AccountScrollView.OnScrollListener mScrollListener = new AccountScrollView.OnScrollListener() {
        @Override
        public void onOpen() {
            accountCheck.setVisibility(View.GONE);
        }

        @Override
        public void onClose() {
            accountCheck.setVisibility(View.VISIBLE);
        }
    };

	@Override
	public void onClick(View v) {
		switch(v.getId()){
            case R.id.tv_nickname:
            case R.id.tv_signature:
			case R.id.iv_head_picture:
				// All three header views open the same profile screen.
				ProfileActivity.startWithUrl(getActivity(), "empty");
				break;
            case R.id.account_check: //账户
                mScrollView.open();
                break;
            case R.id.iv_customer_service: //客服人员
                startCustomerService();
                break;
            case R.id.iv_ad: //广告弹窗
                // Null before the popup-ad response arrives, and possibly empty after it.
                if (CollectionUtil.isNotEmpty(mAdvertisements)) {
                    mMainActivity.showAdvertisementDialog(mAdvertisements);
                }
                break;
            case R.id.simulated_practice: //模拟交易
                NewSimulationPracticeActivity.start(getActivity());
                break;
            case R.id.promotion_share_found_item: //推广分享
                // This checks account activation, not login. If the account is not activated, it
                // shows the activation dialog and goes no further.
                if(checkLogin()) {
                    WebActivity.openPromote(getActivity());
                }
                break;
            case R.id.trade_remind: //交易提醒
                if(checkLogin()) {
                    WebActivity.openTaskCenter(getActivity());
                }
                break;
		}
	}

    private void startCustomerService() {
        SobotApi.startSobotChat(getActivity(), UserSession.getInstance().createSobotInfo(getActivity()));
        // Opening the chat hides the badge at once, without waiting for a new count broadcast.
        tvUnread.setVisibility(View.INVISIBLE);
        SobotApi.hideHistoryMsg(getActivity(), 1440);
    }

    /**
     * 接收索布特未读消息
     */
    private void initUnreadReceiver() {
        mUnreadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as 0. Any positive count only shows the dot and does not
                // display the number.
                int count = intent.getIntExtra("noReadCount", 0);
                if (count > 0) {
                    tvUnread.setVisibility(View.VISIBLE);
                } else {
                    tvUnread.setVisibility(View.INVISIBLE);
                }
            }
        };
        registerUnreadReceiver(getActivity(), mUnreadReceiver);
    }

    private boolean checkLogin() {
        if(!UserSession.getInstance().hasCashAccount()) {
            showActivateAccountDialog();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountInfoListModel model = (AccountInfoListModel) parent.getItemAtPosition(position);
        LogUtil.info("Account OnItemClick --->>> " + model.toString());
        // The open-account entry is checked first, then the score account. Everything else goes to
        // the web account home.
        if (model.isAccOpenAcc()) {
            AccOpenActivity.start(getActivity());
        } else if (model.isScoreAcc()) {
            ScoreDetailActivity.start(getActivity());
        } else {
            WebActivity.openAccountHome(getActivity());
        }
    }

    /**
     * Inner class, so it holds this fragment. createView makes one image view per holder, and
     * updateUI may run many times on it.
     */
    public class BannerHolder implements Holder<Advertisement> {

        private RoundCornerImageView mImageView;

        @Override
        public View createView(Context context) {
            mImageView = new RoundCornerImageView(context);
            return mImageView;
        }

        @Override
        public void updateUI(final Context context, int position, final Advertisement advertisement) {
            // The listener is replaced on every bind, so a tap always uses the ad currently bound.
            // Ads whose isShow() is false ignore taps.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (advertisement.isShow()) {
                        WebActivity.openAbsPage(context, advertisement.h5Url, advertisement.title);
                    }
                }
            });
            Glide.with(context).load(advertisement.bannerUrl).centerCrop().into(mImageView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterUnreadReceiver(getActivity(), mUnreadReceiver);
    }

    /**
     * 请求一系列数据包括账号数据，公告
     */
    private void requestAllData() {
        // Four independent requests with no ordering between their responses; only banners and
        // notices interact, through the divider.
        requestUserAmount();
        requestBannerAds();
        requestSysNotice();
        requestPopupAds();
    }
}
