/*
 * Builds the market hall screen: a list of followed products, with a header holding an ad banner,
 * a rotating notice line and shortcut buttons, and a footer that opens the market screen. Each
 * resume reloads the followed products, per-product position counts, banners, notices and pop-up
 * ads, and each reply updates only its own views or fields. While this tab is shown, a Handler
 * tick moves the notice line forward and asks the adapter for quotes on the rows that are on
 * screen. The timer that drives it starts in onResume and on selection of tab 0, and stops in
 * onPause or when another tab is chosen. The product list is cached in ConfigStore, so the list is
 * filled from the cache before the network answers, and tapping a row loads that product and hands
 * it to the parent QuotationHomeFragment.
 */
package com.talrivex.magnifier.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.MsgCenterActivity;
import com.talrivex.magnifier.activity.optional.OptionalEditActivity;
import com.talrivex.magnifier.activity.optional.OptionalMarketActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.model.account.Advertisement;
import com.talrivex.magnifier.model.account.SysNotice;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.view.BannerPagerIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.Callbacks;
import unnamed.ConfigStore;
import unnamed.AdvertisementBannerView;
import unnamed.ApiUrls;
import unnamed.ClickGuard;
import unnamed.CollectionUtil;
import org.greenrobot.eventbus.EventBus;
import com.bigkoo.convenientbanner.holder.Holder;
import unnamed.HolidayPrefs;
import unnamed.LogUtil;
import org.jetbrains.annotations.NotNull;
import unnamed.ProductQuotaAdapter;
import unnamed.ProductLoader;
import unnamed.RequestBuilder;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ToastHelper;
import unnamed.UserSession;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import unnamed.VolleyErrorListener;

/**
 * 行情界面
 */
public class HallFragment extends BaseMainFragment{
    /**
     * Refresh period in milliseconds, passed as both timing arguments to startTimer. Each tick
     * moves the notice line forward and refreshes quotes for the rows on screen.
     */
    private static final int REFRESH_INTERVAL = 5000;
    private ListView       listView;
    private ProductQuotaAdapter productAdapter;
    private List<Product>       products;
    /**
     * Position in notices of the notice picked by the last showNextNotice. It wraps back to 0 past
     * the end.
     */
    private int    noticeIndex;
    private View titleBar;
    private View adsLayout;
    private ConvenientBanner banner;
    private BannerPagerIndicator bannerIndicator;
    private TextSwitcher noticeSwitcher;
    private View noticeLayout;
    /**
     * Notices from the last loadSysNotice reply that had data. It stays null until then, and
     * showNextNotice checks for that.
     */
    private List<SysNotice> notices;
    private View adImage;
    /**
     * Pop-up ads from the last loadPopupAds reply, which may be null or empty. The ad image's
     * click reads it to reopen the ad dialog.
     */
    private List<Advertisement> advertisements;

    /**
     * A message does work only while the fragment is both visible to the user and resumed. Ticks
     * that arrive for a hidden tab or after pause are dropped.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getUserVisibleHint() && isResumed()) {
                showNextNotice();
                refreshVisibleItems();
            }
        }
    };

    /**
     * Moves to the next notice and wraps around. With 3 notices, index 2 becomes 3 and is reset to
     * 0. Nothing happens before notices is loaded, and on an empty list the index is reset but
     * nothing is shown.
     */
    private void showNextNotice() {
        if (notices != null) {
            noticeIndex++;
            if (noticeIndex >= notices.size()) {
                noticeIndex = 0;
            }
            if (CollectionUtil.isNotEmpty(notices)) {
                noticeSwitcher.setText(notices.get(noticeIndex).title);
            }
        }
    }

    /**
     * Collects the products of the rows now on screen and passes them, with their adapter indexes,
     * to the adapter's quote fetch. Rows scrolled off screen are not requested.
     */
    private void refreshVisibleItems() {
        if (listView == null || productAdapter == null || productAdapter.getCount() <= 0) {
            return;
        }
        final int firstVisiblePosition = listView.getFirstVisiblePosition();
        final int lastVisiblePosition = listView.getLastVisiblePosition();
        final int count = productAdapter.getCount();
        // ListView positions count the header row, so the header count is subtracted to get
        // adapter indexes.
        final int headerCount = listView.getHeaderViewsCount();
        ArrayList<Product> productList = new ArrayList<>();
        ArrayList<Integer> positionList = new ArrayList<>();
        for (int position = firstVisiblePosition; position <= lastVisiblePosition; position++) {
            // With one header and positions 0 to 5 visible, the indexes are -1 to 4, and -1 (the
            // header) fails the check below. The footer's index equals count, so the upper check
            // drops it too.
            int index = position - headerCount;
            if (index >= 0 && index < count) {
                productList.add(productAdapter.getProductAt(index));
                positionList.add(index);
            }
        }
        // productList and positionList are filled in step, so the same slot in each refers to the
        // same row.
        productAdapter.fetchQuotations(productList, listView, positionList);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab index 0 is this fragment's tab; onTabSelected compares against the same value.
        switchTab(0);
        // Registered here and unregistered in onDestroy, so onMessageEvent gets events for the
        // fragment's whole lifetime, not only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onTabSelected(int position) {
        // Once this tab is selected, the product list and position counts reload 300 ms later.
        // Only onNext does work; the other Observer callbacks are empty.
        if (position == 0 ) {
            observable.delay(300L, TimeUnit.MILLISECONDS).subscribe(new Observer() {
                @Override
                public void onSubscribe(@NotNull Disposable disposable) {

                }

                @Override
                public void onNext(@NotNull Object o) {
                    onCloseAll();
                    loadPositionOrderCount();
                }

                @Override
                public void onError(@NotNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
            // Restarts quote polling for this tab. Choosing any other tab stops it, so quotes are
            // not fetched off screen.
            startTimer(refreshHandler, REFRESH_INTERVAL, REFRESH_INTERVAL);
        } else {
            stopTimer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hall, container, false);
        initViews(view);
        // Shows the products saved by the last successful onCloseAll, so rows appear before the
        // network reply arrives.
        loadCachedProducts();
        return view;
    }

    private void loadCachedProducts() {
        // The key must match the one written in onCloseAll. The TypeToken keeps the element type
        // so the stored JSON turns back into Product objects.
        List<Product> cachedProducts = (List<Product>) ConfigStore.getInstance().get("product_cache_cash",
                new TypeToken<List<Product>>(){}.getType());
        updateProducts(cachedProducts);
    }

    private void initViews(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        adImage = view.findViewById(R.id.iv_ad);

        listView = (ListView) view.findViewById(android.R.id.list);
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_header, null);
        // The header is added before setAdapter further down. ListView requires that order on
        // platform versions before KitKat. The header is added with no data object.
        listView.addHeaderView(headerView);
        adsLayout = headerView.findViewById(R.id.layout_ads);
        bannerIndicator = (BannerPagerIndicator) headerView.findViewById(R.id.pager_indicator);
        banner = (ConvenientBanner) headerView.findViewById(R.id.pager_ads);
        noticeSwitcher = (TextSwitcher) headerView.findViewById(R.id.ts_notice);
        noticeLayout = headerView.findViewById(R.id.layout_notice);

        headerView.findViewById(R.id.btn_go_practice).setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                NewSimulationPracticeActivity.start(getContext());
            }
        });
        headerView.findViewById(R.id.btn_go_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task center opens only for a user with a cash account. Otherwise
                // isAccountOpened shows the activation dialog instead.
                if (isAccountOpened()) {
                    WebActivity.openTaskCenter(getContext());
                }
            }
        });
        headerView.findViewById(R.id.btn_go_promote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.openPromote(getContext());
            }
        });
        headerView.findViewById(R.id.btn_go_teach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity on tab index 2.
                MainActivity.startWithTab(getContext(),2);
            }
        });
        noticeSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgCenterActivity.start(getContext());
            }
        });

        noticeSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setSingleLine(true);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                textView.setTextSize(12);
                return textView;
            }
        });

        View footView = LayoutInflater.from(getContext()).inflate(R.layout.layout_hall_footview, null);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), OptionalMarketActivity.class));
            }
        });
        // The footer row also opens the market screen, the same target as btn_add.
        listView.addFooterView(footView);
        productAdapter = new ProductQuotaAdapter(getContext());
        products = new ArrayList<>();
        listView.setAdapter(productAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops rapid repeat taps so one product is not loaded twice.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                LogUtil.info("------------------------开始 -->" + System.currentTimeMillis());
                // Start time used by the elapsed-time log written when the load succeeds.
                final Long startTime = System.currentTimeMillis();
                // Header and footer were added without data, so tapping them yields null here and
                // is ignored.
                Product product = (Product) parent.getItemAtPosition(position);
                if (product == null) {
                    return;
                }
                // ProductLoader fetches the product by code and fund type, with the request tagged
                // by getSimpleName(). Progress shows while loading and is hidden on both success
                // and error.
                new ProductLoader().setCallback(new ProductLoader.Callback() {
                    @Override
                    public void onLoading() {
                        showProgress();
                    }

                    @Override
                    public void onSuccess(Product product) {
                        hideProgress();
                        // A product that cannot show quotations gets a coming-soon dialog instead
                        // of opening.
                        if (!product.canGoQuotation()) {
                            showMessageDialog(R.string.hall_coming_soon);
                        } else {
                            openQuotation(product);
                            LogUtil.info("------------------------结束 -->" + System.currentTimeMillis() + "---------------------------" + (System.currentTimeMillis() - startTime));
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        hideProgress();
                        ToastHelper.showGravityToast(errorMessage);
                    }
                }).load(product.getProductCode(), product.getFundType(), getSimpleName());
            }
        });

        view.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), OptionalEditActivity.class));
            }
        });
        view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), OptionalMarketActivity.class));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skips the fade until the banner has been measured and the header exists. This
                // also prevents dividing by a zero height.
                if (banner.getMeasuredHeight() <= 0 || listView.getHeaderViewsCount() <= 0) {
                    return;
                }
                // The title bar fades in as the header scrolls up: alpha = scroll offset / half
                // the banner height, capped at 1. For a 400 px banner, a header top of -100 gives
                // 100/200 = 0.5, and -200 or beyond gives 1.
                float offset = Math.abs(headerView.getTop());
                float alpha = 0;
                if (offset != 0) {
                    alpha = offset / (banner.getMeasuredHeight()/2);
                }
                titleBar.setAlpha(alpha > 1 ? 1 : alpha);
            }
        });
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the pop-up ad dialog only when ads were loaded and the host is
                // MainActivity.
                if (CollectionUtil.isNotEmpty(advertisements) && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showAdDialog(advertisements);
                }
            }
        });
    }

    /**
     * 处理事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        LogUtil.info("-------------------------->onMessageEvent");
        // Only the string "refresh" reloads the product list; any other string is just logged.
        if ("refresh".equals(event)) {
            onCloseAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads products, position counts, banners, notices and pop-up ads, then
        // restarts the timer that onPause stopped.
        onCloseAll();
        loadPositionOrderCount();
        loadBanners();
        loadSysNotice();
        loadPopupAds();
        startTimer(refreshHandler, REFRESH_INTERVAL, REFRESH_INTERVAL);
    }

    /**
     * Returns true when the session has a cash account. Otherwise it shows the activation dialog
     * and returns false, so callers only need to skip their action.
     */
    private boolean isAccountOpened() {
        boolean accountOpened = false;
        if (UserSession.getInstance().hasCashAccount()) {
            accountOpened = true;
        } else {
            showActivateAccountDialog();
        }
        return accountOpened;
    }

    /**
     * 获取持仓单数量
     */
    private void loadPositionOrderCount() {
        // Requests position-order counts with fundType 0 and gives them to the adapter. An
        // unsuccessful reply leaves the adapter's current counts as they are.
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/order/findPosiOrderCount"))
                .addParam("token", (Object) UserSession.getInstance().getToken())
                .addParam("fundType", 0)
                .setType(new TypeToken<ListResponse<PositionOrderCount>>() {}.getType())
                .setResponseListener(new Callbacks.ResponseListener<ListResponse<PositionOrderCount>>() {
                    @Override
                    public void onResponse(ListResponse<PositionOrderCount> response) {
                        if (response.isSuccess()) {
                            List<PositionOrderCount> data = response.getData();
                            if (productAdapter != null) {
                                productAdapter.setOrders(data);
                            }
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener())
                .build()
                .execute(getSimpleName());
    }

    /*
     *
     * 服务器获取 产品列表
     */
    public void onCloseAll() {
        // Fetches the followed product list. A successful reply replaces the adapter's products
        // and overwrites the cache that loadCachedProducts reads. A failure leaves both the list
        // and the cache unchanged.
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/getAttentionProductList"))
                .addParam("token", (Object) UserSession.getInstance().getToken())
                .setType(new TypeToken<ListResponse<Product>>() {}.getType())
                .setResponseListener(new Callbacks.ResponseListener<ListResponse<Product>>() {
                    @Override
                    public void onResponse(ListResponse<Product> response) {
                        if (response.isSuccess()) {
                            if (CollectionUtil.isNotEmpty(products)) {
                                products.clear();
                            }
                            List<Product> productList = response.getData();
                            updateProducts(productList);
                            ConfigStore.getInstance().put("product_cache_cash", productList);
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener(false){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                })
                .build()
                .execute(getSimpleName());
    }

    /**
     * Reuses the adapter built in initViews when there is one. Otherwise it builds an adapter with
     * the list and attaches it to the ListView.
     */
    private void updateProducts(List<Product> productList) {
        if (productAdapter != null) {
            productAdapter.setProducts(productList);
        } else {
            productAdapter = new ProductQuotaAdapter(productList, getContext());
            listView.setAdapter(productAdapter);
        }
    }

    /**
     * 跳往行情页面
     */
    public void openQuotation(Product product) {
        // The loader callback can arrive after the fragment is detached, so nothing happens unless
        // it is still added.
        if (this.isAdded()){
            notifyParentQuotation(product);
        }
    }

    /**
     * 通知主页面展现行情详情页面
     */
    private void notifyParentQuotation(Product product) {
        // Only a QuotationHomeFragment parent can show the quotation; with any other parent the
        // tap has no effect.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof QuotationHomeFragment) {
            ((QuotationHomeFragment) parentFragment).showQuotation(this, product);
        }
    }

    /**
     * 页面切换时，停刷新行情
     */
    @Override
    public void onPause() {
        // Stops polling while paused. The handler's isResumed check also drops a tick that is
        // already queued.
        stopTimer();
        super.onPause();
    }

    /**
     * 销毁，注销事件订阅
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 加载banner广告
     */
    private void loadBanners() {
        // adverType 2 requests the banner ads, and loadPopupAds uses 1 for pop-ups. The reply's
        // data goes to updateBanner without a success check.
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/advertise/getAdvertistment"))
                .addParam("token", (Object) UserSession.getInstance().getToken())
                .addParam("adverType", 2)
                .setType(new TypeToken<ListResponse<Advertisement>>(){}.getType())
                .setResponseListener(new Callbacks.ResponseListener<ListResponse<Advertisement>>() {
                    @Override
                    public void onResponse(ListResponse<Advertisement> response) {
                        updateBanner(response.getData());
                    }
                })
                .setErrorListener(new VolleyErrorListener())
                .build()
                .execute(getSimpleName());
    }

    /**
     * Shows the ad section only when there are ads, and hides the whole section on null or empty.
     */
    private void updateBanner(List<Advertisement> advertisements) {
        if (CollectionUtil.isNotEmpty(advertisements)) {
            adsLayout.setVisibility(View.VISIBLE);
            int adsCount = advertisements.size();
            banner.setPages(new CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    return createViewHolder();
                }

                public Holder createViewHolder() {
                    return new AdvertisementBannerView();
                }
            }, advertisements).setCanLoop(adsCount > 1);
            banner.startTurning(3000);
            bannerIndicator.setCount(advertisements.size());
            bannerIndicator.setViewPager(banner.getViewPager());
        } else {
            adsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载平台消息
     */
    private void loadSysNotice() {
        // A successful reply with data shows the notice row with the first title and stores the
        // list for rotation. Otherwise the row is hidden, while notices keeps any earlier list.
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/sys/getSysNotice"))
                .addParam("token", (Object) UserSession.getInstance().getToken())
                .setType(new TypeToken<ListResponse<SysNotice>>(){}.getType())
                .setResponseListener(new Callbacks.ResponseListener<ListResponse<SysNotice>>() {
                    @Override
                    public void onResponse(ListResponse<SysNotice> response) {
                        if (response.isSuccess() && response.hasData()) {
                            noticeLayout.setVisibility(View.VISIBLE);
                            notices = response.getData();
                            noticeSwitcher.setText(notices.get(0).title);
                        } else {
                            noticeLayout.setVisibility(View.GONE);
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener())
                .build()
                .execute(getSimpleName());
    }

    /**
     * 加载弹出广告
     */
    private void loadPopupAds() {
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/advertise/getAdvertistment"))
                .addParam("token", (Object) UserSession.getInstance().getToken())
                .addParam("adverType", 1)
                .setType(new TypeToken<ListResponse<Advertisement>>(){}.getType())
                .setResponseListener(new Callbacks.ResponseListener<ListResponse<Advertisement>>() {
                    @Override
                    public void onResponse(ListResponse<Advertisement> response) {
                        updateFloatingAds(response.getData());
                    }
                })
                .setErrorListener(new VolleyErrorListener())
                .build()
                .execute(getSimpleName());
    }

    /**
     * The list is stored even when empty, so the ad image's click sees the latest state. Non-empty
     * ads show the image and are handed to MainActivity. The dialog opens only when HolidayPrefs
     * approves these ad ids.
     */
    private void updateFloatingAds(List<Advertisement> advertisements) {
        this.advertisements = advertisements;
        if (CollectionUtil.isNotEmpty(advertisements)) {
            adImage.setVisibility(View.VISIBLE);
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setPopupAds(advertisements);
                if (HolidayPrefs.getInstance().shouldShowAds(Advertisement.getIds(advertisements))) {
                    ((MainActivity) getActivity()).showAdDialog(advertisements);
                }
            }
        } else {
            adImage.setVisibility(View.GONE);
        }
    }
}
