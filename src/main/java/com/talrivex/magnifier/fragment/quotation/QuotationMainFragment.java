/*
 * Shows one product's live quotation page and lets the user open long, short or quick-buy orders
 * from it. Trend and K-line charts are filled by chains of paged text requests that share pageNo,
 * loadGeneration, isFirstLoad and dataBuffer; resetLoadState bumps the generation so answers from
 * an older chain are dropped. A socket listener keeps quotaData current and pushes each tick into
 * the header prices, the volume bars, the floating chart price and the profit figure. onCreateView
 * must build the chart widgets before the first trend load, onResume subscribes to quotes and
 * starts the refresh timer, and onPause stops it. Buy taps go through a market-status request,
 * then either open the order screen or submit the stored quick-buy order.
 */
package com.talrivex.magnifier.fragment.quotation;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.AccOpenActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.order.OrderConfigureActivity;
import com.talrivex.magnifier.activity.order.QuickBuySettingActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.chart.ChartSwitchView;
import com.talrivex.magnifier.chart.KLineView;
import com.talrivex.magnifier.chart.TrendView;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.BaseMainFragment;
import com.talrivex.magnifier.model.chart.KLineModel;
import com.talrivex.magnifier.model.chart.TrendViewModel;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductMarketStatus;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Coupon;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;
import com.talrivex.magnifier.model.socket.SocketConfig;
import com.talrivex.magnifier.widget.QuotationHeaderView;
import com.talrivex.magnifier.widget.QuotationView;
import com.talrivex.magnifier.widget.TitleBar;
import com.talrivex.magnifier.widget.chart.ChartSelectWidget;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import unnamed.ApiUrls;
import unnamed.AvailableCouponRequest;
import unnamed.Callbacks;
import unnamed.ChartDataUtils;
import unnamed.ClickGuard;
import unnamed.OrderRequest;
import unnamed.CollectionUtil;
import unnamed.ConfigStore;
import unnamed.DateFormatter;
import unnamed.DisplayUtil;
import unnamed.LogUtil;
import unnamed.MarketStatusChecker;
import unnamed.OrderRequester;
import unnamed.HolidayPrefs;
import unnamed.PriceFormatter;
import unnamed.QuotaManager;
import unnamed.QuotationTextRequest;
import unnamed.RequestBuilder;
import unnamed.RequestHelper;
import unnamed.ResultCallback;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;
import org.greenrobot.eventbus.EventBus;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class QuotationMainFragment extends BaseMainFragment implements View.OnClickListener {
    /**
     * Read from the arguments under "product". Almost every request, label and chart setting reads
     * its code, fund type or price scale, so it must be set before onCreateView runs.
     */
    protected Product product;
    // 点买点卖
    protected boolean isBuyLong;
    // 行情
    protected FuturesQuotaData quotaData;
    private List<Product> productList;
    /**
     * A millisecond timestamp string, renewed in onResume and after every order response. It is
     * sent as the external id of quick-buy orders, so every order sent before the next response or
     * resume carries the same id.
     */
    private String orderRequestId;
    /**
     * Highest page index the initial load chains will request. Pages 0 to 10 are tried, so one
     * chain makes at most eleven requests before it gives up and shows the no-data text.
     */
    private static final int MAX_RETRY_COUNT = 10;
    /**
     * The day-unit K-line chain renders only after page index 2 has answered. Pages 0, 1 and 2 are
     * therefore joined in dataBuffer before the first K-line appears.
     */
    private static final int MIN_BATCH_COUNT = 2;
    /**
     * Replaced by renderKLine and prepended to by loadMoreKLine. List positions match the x
     * indices of kLineView, which updateTimeTip and the refresh handler rely on.
     */
    private List<KLineModel> kLineModels;
    private List<TrendViewModel> trendModels;
    /**
     * Defaults to 60000 ms, one minute, the same value setRefreshInterval picks for period index
     * 0.
     */
    private int refreshIntervalMs = 60000;
    private boolean needsFundRefresh = false;
    private ChartSelectWidget chartSelectWidget;
    private TrendView trendView;
    private KLineView kLineView;
    private QuotationView quotationView;
    /**
     * True while this page is the visible tab or resumed. For products that are not money funds,
     * subscribeQuota opens the socket only when this is true.
     */
    private boolean isForeground = true;
    /**
     * Page cursor shared by the trend and K-line initial chains. resetLoadState puts it back to 0
     * and the retry methods advance it, so only one chain can usefully run at a time.
     */
    private int pageNo = 0;
    /**
     * Bumped by resetLoadState, so answers from an earlier initial or retry chain are dropped.
     */
    private int loadGeneration = 0;
    /**
     * Load-more cursors. The retry methods copy pageNo into them, so a later load-more asks for
     * the page after the last one the initial chain fetched; resetLoadState sets both to 0.
     */
    private int trendPageNo = 0;
    private int kLinePageNo = 0;
    private ArrayList<PositionOrder> positionOrders;
    private ArrayList<PositionOrder> pendingPositionOrders;
    /**
     * While true, the loaders clear their chart and show the loading text, and the render methods
     * skip clearing. The refresh handler sets it false so a periodic reload keeps the old data on
     * screen until the new data is rendered.
     */
    private boolean isFirstLoad = true;
    /**
     * Day-unit K-line pages are joined here. Each later page is inserted at the front, and
     * resetLoadState replaces the builder.
     */
    private StringBuilder dataBuffer = new StringBuilder();
    private KLineModel selectedKLineModel;
    private TitleBar titleBar;
    private QuotationHeaderView headerView;
    private ScheduledExecutorService scheduler;
    /**
     * Timer-driven reload. It has the same body as the handler built by initRefreshHandler, which
     * replaces it after onDestroy has set this field to null.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Periodic reloads run only while isDayUnit is true, that is, while no K-line period
            // is selected on the switch view.
            if (!isDayUnit()) {
                return;
            }
            isFirstLoad = false;
            if (chartSelectWidget.isIndexTwoSelected()) {
                if (!CollectionUtil.isEmpty(kLineModels)) {
                    // The reload happens only when the highest visible x index has reached the end
                    // of the loaded list. A user looking at older entries keeps the current data.
                    if (kLineView.getHighestVisibleXIndex() >= kLineModels.size()) {
                        // Passing false keeps the current time tip text. The generation bump still
                        // drops answers from any chain that is already running.
                        resetLoadState(false);
                        loadKLineChunk(buildRequestUrl(pageNo,
                                chartSelectWidget.getCurrentChartIndex(),
                                chartSelectWidget.getCurrentTimeIndex()));
                        // The latest bar is requested beside the paged history, so the newest
                        // candle can be set even before the chunk chain finishes.
                        loadLatestKLine(ChartDataUtils.getPeriodCode(chartSelectWidget.getCurrentTimeIndex()));
                    }
                }
            } else if (chartSelectWidget.isIndexOneSelected()) {
                if (!CollectionUtil.isEmpty(trendModels)) {
                    if (trendView.getHighestVisibleXIndex() >= trendModels.size()) {
                        resetLoadState(false);
                        loadTrendData(buildRequestUrl(pageNo,
                                chartSelectWidget.getCurrentChartIndex(),
                                chartSelectWidget.getCurrentTimeIndex()));
                    }
                }
            }
        }
    };

    /**
     * The product goes into the arguments Bundle under "product", the same key handleArguments
     * reads back.
     */
    public static QuotationMainFragment newInstance(@NonNull Product product) {
        QuotationMainFragment fragment = new QuotationMainFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTabSelected(int pageIndex) {
        // Page index 100 is this page. Any other index counts as leaving it.
        isForeground = pageIndex == 100;
        if (isForeground) {
            loadPositionOrders();
            subscribeQuota();
            refreshAmountDisplay();
        } else {
            // Unsubscribes only while isCurrentTab(100) still reports true; tabIndex is updated
            // after this check.
            if (isCurrentTab(100))
                unsubscribeSocket();
        }
        this.tabIndex = pageIndex;
    }

    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);
        // Reads back the Serializable stored by newInstance.
        product = (Product) args.getSerializable("product");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks page 100 as the current tab as soon as the fragment is created, before any tab
        // callback arrives.
        switchTab(100);
        this.tabIndex = 100;
        // The cached product list is read through a Gson TypeToken. It may be null, and
        // isProductInList treats null as not found.
        productList = (List<Product>) ConfigStore.getInstance().get("product_cache_cash",
                new TypeToken<List<Product>>() {
                }.getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_quotation_main, container, false);
        // initHeaderView creates chartSelectWidget and the chart views. buildRequestUrl and
        // loadTrendData below read them, so this order must stay.
        initHeaderView(view);
        bindClickListeners(view);
        initTitleBar(view);
        // First trend load, with pageNo still 0 and isFirstLoad true, so the chart is cleared and
        // shows the loading text.
        loadTrendData(buildRequestUrl(pageNo, chartSelectWidget.getCurrentChartIndex(),
                chartSelectWidget.getCurrentTimeIndex()));

        return view;
    }

    private void initTitleBar(View view) {
        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                // The "refresh" event is posted before the fast-click check, so even a throttled
                // tap posts it.
                EventBus.getDefault().post("refresh");
                // Pops only when ClickGuard.isFastClick returns false.
                if (!ClickGuard.isFastClick()) {
                    getFragmentManager().popBackStack();
                    // The top layout of NewSimulationPracticeActivity is made visible again after
                    // this page is popped.
                    if (getActivity() instanceof NewSimulationPracticeActivity) {
                        ((NewSimulationPracticeActivity) getActivity())
                                .setTopLayoutVisibility(View.VISIBLE);
                    }
                }
            }
        });

        titleBar.setTitle(product.getProductName() + " " + product.getProductCode());
        titleBar.setOnButtonsClickListener(new TitleBar.OnButtonsClickListener() {

            @Override
            public void onButtonClick(View v) {

            }
        });
        titleBar.setRightTextColor(R.color.app_main_white);
        // The right-hand text opens the product's trade rules and records, by product code and
        // fund type, that they were read.
        titleBar.setRightText("玩法规则", new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View v) {
                WebActivity.openPrdTradeRule(getActivity(), product);
                HolidayPrefs.getInstance().markTradeRuleRead(product.getProductCode(),
                        product.getFundType());
            }
        });
    }

    private void setFavoriteIcon() {
        titleBar.setRightTextColor(R.color.app_main_white);
        // Called after a successful addToFavorite. It swaps the right drawable of the title bar.
        titleBar.setRightDrawable(getResources().getDrawable(R.drawable.ic_optional_focus));

    }

    private void refreshUserFinances() {
        // Logged-out users get no request and no header change from this method.
        if (isLoggedIn()) {
            // The header state and the cached amount are shown first, so the header has a value
            // before the network answers.
            showEmptyState();
            refreshAmountDisplay();
            new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                    .param("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<Response<UserFinances>>() {
                    }.getType()).listener(new Callbacks.ResponseListener<Response<UserFinances>>() {
                        @Override
                        public void onResponse(Response<UserFinances> response) {
                            // Only a successful response that carries data replaces the cached
                            // finances. Failures leave the old figure on screen.
                            if (response != null && response.isSuccess() && response.hasData()) {
                                UserSession.getInstance().setUserFinances(response.getData());
                                refreshAmountDisplay();
                            }
                        }
                    }).errorListener(new VolleyErrorListener()).build().sendWithTag(getSimpleName());
        }
    }

    private void refreshAmountDisplay() {
        if (UserSession.getInstance().getUserFinances() != null) {
            // Money-fund products show the cash amount; all others show the score amount.
            if (isBackEnabled()) {
                setHeaderNumber(UserSession.getInstance().getUserFinances().getCashAmt());
            } else {
                setHeaderNumber(UserSession.getInstance().getUserFinances().getScoreAmt());
            }
        }
    }

    private void updateTimeTip() {
        // Runs only when at least one chart list has data; otherwise the tip is left unchanged.
        if (CollectionUtil.isNotEmpty(kLineModels) || CollectionUtil.isNotEmpty(trendModels)) {
            String tip = "";
            // Each chart's tip reads its own list: a trend answer can land after the user switched
            // to a K-line that has not loaded yet, and the other way round.
            if (chartSelectWidget.isIndexTwoSelected() && kLineModels != null) {
                int xIndex = kLineView.getLowestVisibleXIndex();
                // Returns without touching the tip when the lowest visible index is past the end
                // of the list, for example right after a reload has replaced the list with a
                // shorter one.
                if (xIndex >= kLineModels.size()) {
                    return;
                }
                // When isDayUnit is false the tip uses getFormatTimeAsyyyy; in day units it uses
                // the yyyyMMdd form.
                if (!isDayUnit()) {
                    tip = kLineModels.get(xIndex).getFormatTimeAsyyyy();
                } else {
                    tip = kLineModels.get(xIndex).getFormatTimeAsyyyyMMdd();
                }
            } else if (chartSelectWidget.isIndexOneSelected() && trendModels != null) {
                int xindex = trendView.getLowestVisibleXIndex();
                if (xindex >= trendModels.size()) {
                    return;
                }
                tip = trendModels.get(xindex).getFormatTimeMinAsyyyyMMdd();
            }
            chartSelectWidget.setTimeTip(tip);
        }
    }

    private boolean isDayUnit() {
        // True when no K-line period is selected. Batching, periodic refresh, load-more and label
        // formats all branch on this value.
        return !chartSelectWidget.getChartSwitchView().isKLinePeriodSelected();
    }

    private void loadKLineChunk(String path) {
        // The generation is captured here; a later resetLoadState makes both callbacks below
        // return without effect.
        final int generation = loadGeneration;
        // Clearing happens only on a first load, so a timer reload does not blank the chart while
        // it waits.
        if (isFirstLoad) {
            kLineView.clear();
            kLineView.setNoDataText("行情获取中...");
        }
        RequestHelper.addRequestWithTag(new QuotationTextRequest(path, new Callbacks.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (generation != loadGeneration)
                    return;
                if (isDayUnit()) {
                    // In day units an empty or "null" answer advances to the next page rather than
                    // rendering.
                    if (TextUtils.isEmpty(response) || "null".equalsIgnoreCase(response)) {
                        retryLoadKLine();
                    } else {
                        // Example: page 0 answers "A" and the buffer is "A"; page 1 answers "B"
                        // and becomes "B," in front, giving "B,A"; page 2 gives "C,B,A", which is
                        // then rendered.
                        String data = response;
                        if (pageNo > 0)
                            data = data + ",";
                        dataBuffer.insert(0, data);
                        // Renders once page index 2 or later has answered; before that the chain
                        // asks for the next page.
                        if (pageNo >= MIN_BATCH_COUNT) {
                            renderKLine(dataBuffer.toString());
                        } else {
                            retryLoadKLine();
                        }
                    }
                } else {
                    // Outside day units a single request settles the chart, and an empty answer
                    // renders an empty chart.
                    if (TextUtils.isEmpty(response) || "null".equalsIgnoreCase(response)) {
                        renderKLine("");
                    } else {
                        renderKLine(response);
                    }
                }

            }
        }, new VolleyErrorListener(false) {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (generation != loadGeneration)
                    return;
                // After a failure, retryLoadKLine may have just requested page 10. In that case
                // the pages buffered so far are rendered at once rather than waiting.
                if (isDayUnit()) {
                    retryLoadKLine();
                    if (pageNo == MAX_RETRY_COUNT) {
                        renderKLine(dataBuffer.toString());
                    }
                } else {
                    renderKLine("");
                }
            }
        }), getSimpleName());
    }

    private void retryLoadKLine() {
        // Post-increment: with pageNo 9 the test 9 < 10 passes and page 10 is fetched; with pageNo
        // 10 the test fails, pageNo becomes 11 and is then reset to 0.
        if (pageNo++ < MAX_RETRY_COUNT) {
            kLinePageNo = pageNo;
            String path = buildRequestUrl(pageNo, chartSelectWidget.getCurrentChartIndex(),
                    chartSelectWidget.getCurrentTimeIndex());
            loadKLineChunk(path);
        } else {
            // The chain stops here: pageNo is reset and the no-data text is shown.
            pageNo = 0;
            kLineView.setNoDataText("抱歉，暂无数据!");
        }
    }

    private void renderKLine(String data) {
        // On a first load the chart was already cleared by loadKLineChunk, so clearing again is
        // skipped.
        if (!isFirstLoad) {
            kLineView.clear();
        }
        ArrayList<CandleEntry> dataSet = new ArrayList<CandleEntry>();
        ArrayList<String> xValues = new ArrayList<String>();
        // The parsed list replaces kLineModels, and the chart x indices follow its positions.
        kLineModels = ChartDataUtils.parseKLineModels(data);
        LogUtil.error("data size = " + kLineModels.size());
        // The last flag is true outside day units, so fillKLineData builds entries for the
        // selected period.
        ChartDataUtils.fillKLineData(xValues, dataSet, kLineModels, !isDayUnit());
        kLineView.setData(xValues, dataSet, getLatestTimeStamp());
        kLineView.zoomIn();
        // The floating price line is drawn only once a quote has arrived.
        if (quotaData != null)
            kLineView.setFloatingPrice(Double.valueOf(quotaData.getLastPrice()).floatValue());
        chartSelectWidget.hideFloatLayouts();
        // The tip is blanked first and then recomputed from the new list, so a tip that falls
        // outside the list stays blank.
        chartSelectWidget.setTimeTip("");
        updateTimeTip();
    }

    private void renderTrend(String data) {
        if (!isFirstLoad) {
            trendView.clear();
        }
        // The parsed trend list replaces trendModels; loadMoreTrend later prepends to this same
        // list.
        trendModels = ChartDataUtils.parseTrendModels(data);
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        ChartDataUtils.fillTrendData(xVals, yVals, trendModels);
        LogUtil.error("data size = " + trendModels.size());
        LineDataSet set1 = trendView.createLineDataSet(yVals);
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1);
        // A fresh LineData holds one data set. loadMoreTrend later edits this data in place.
        LineData lineData = new LineData(xVals, dataSets);
        trendView.setData(lineData);
        trendView.zoomIn();

        // The trend floating price also takes the quote timestamp.
        if (quotaData != null)
            trendView.setFloatingPrice(Double.valueOf(quotaData.getLastPrice()).floatValue(),
                    quotaData.getTimeStampValue());
        chartSelectWidget.setTimeTip("");
        updateTimeTip();
    }

    /**
     * Unlike the K-line chain, trend pages are not joined: the first non-null answer is rendered
     * on its own.
     */
    private void loadTrendData(String path) {
        final int generation = loadGeneration;
        if (isFirstLoad) {
            trendView.clear();
            trendView.setNoDataText("行情获取中...");
        }
        RequestHelper.addRequestWithTag(new QuotationTextRequest(path, new Callbacks.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (generation != loadGeneration)
                    return;
                // Only a null answer triggers a retry. An empty string is passed to renderTrend.
                if (response == null) {
                    retryLoadTrend();
                } else {
                    renderTrend(response);
                }
            }
        }, new VolleyErrorListener(false) {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (generation != loadGeneration)
                    return;
                retryLoadTrend();
            }

        }), getSimpleName());

    }

    private void retryLoadTrend() {
        // pageNo is incremented before the test, so pages 1 to 10 are retried; at 11 the chain
        // resets pageNo to 0 and shows the no-data text.
        pageNo += 1;
        if (pageNo <= MAX_RETRY_COUNT) {
            trendPageNo = pageNo;
            loadTrendData(buildRequestUrl(pageNo, chartSelectWidget.getCurrentChartIndex(),
                    chartSelectWidget.getCurrentTimeIndex()));
        } else {
            pageNo = 0;
            trendView.setNoDataText("抱歉，暂无数据!");
        }
    }

    private void refreshQuotationView() {
        if (quotaData != null) {
            // Does nothing until the first quote arrives.
            quotationView.showQuota(quotaData);
        }
    }

    private void initHeaderView(View view) {
        // The charts are built before the header view, so the chart widgets exist for the first
        // trend load in onCreateView.
        initCharts(view);

        headerView = (QuotationHeaderView) view.findViewById(R.id.quotation_headerView);
        headerView.setProduct(product);
        headerView.setOnCloseOutListener(new QuotationHeaderView.CloseOutListener() {
            @Override
            public void onCloseOut(View view) {
                closeOutPosition();
            }
        });
        headerView.setOnLoginClickListener(new QuotationHeaderView.LoginListener() {

            @Override
            public void onLogin(View view) {
                LoginActivity.start(getActivity());
            }
        });

        headerView.setOnRegisterListener(new QuotationHeaderView.RegisterListener() {
            @Override
            public void onRegister(View view) {
                RegisterActivity.startRegister(getActivity(), null);
            }
        });
        headerView.setOnUptopListener(new QuotationHeaderView.UptopListener() {
            @Override
            public void onUptop(View view) {
                // Users who cannot trade yet get the activation dialog instead of the money-in
                // page.
                if (canTrade()) {
                    WebActivity.openMoneyIn(getActivity());
                } else {
                    showActivationDialog();
                }
            }
        });
    }

    /**
     * Closes all positions of this product and fund type for the current date. A progress
     * indicator is shown until either callback fires.
     */
    private void closeOutPosition() {
        showProgress();
        OrderRequest requester = new OrderRequest();
        requester.setListener(new OrderRequest.Listener() {

            @Override
            public void onResult(Response response) {
                hideProgress();
                // The server message is shown whether or not the close succeeded. Only success
                // refreshes the finances.
                ToastHelper.showSucceedOrderToast(response.getMsg());
                if (response.isSuccess()) {
                    refreshUserFinances();
                }
            }

            @Override
            public void onFailure() {
                hideProgress();
            }
        });
        requester.setProductCode(product.getProductCode());
        requester.setFundType(product.getFundType());
        requester.setDate(DateFormatter.currentDate());
        requester.submitCloseAll();
    }

    public void setHeaderNumber(Number number) {
        headerView.showFund(number);
    }

    public void setHeaderDecimal(BigDecimal number) {
        headerView.showProfit(number);
    }

    private void initCharts(View view) {
        chartSelectWidget = (ChartSelectWidget) view.findViewById(R.id.widget_charts);
        initTrendView();
        initKLineView();
        initQuotationView();

        chartSelectWidget.getChartSwitchView()
                .setOnChartSelectListener(new ChartSwitchView.OnChartSelectListener() {
                    // Holds the last period index that started a K-line load. Resetting it to -1
                    // makes the next period tap reload even if it is the same period as before.
                    private int lastSelectedChart = -1;

                    @Override
                    public void onChartSelected(int chartIndex) {
                        // Chart index 2 is ignored here; K-line loads start from onPeriodSelected.
                        if (chartIndex != 2) {
                            lastSelectedChart = -1;
                            // Tapping the chart that is already shown does nothing.
                            if (chartIndex != chartSelectWidget.getCurrentChartIndex()) {
                                chartSelectWidget.setTimeTip("");
                                // Passing true clears the tip and bumps the generation before the
                                // new chart starts loading.
                                resetLoadState(true);
                                switchChart(chartIndex);
                            }
                        }
                    }

                    @Override
                    public void onPeriodSelected(int timeIndex) {
                        // Re-tapping the current period does nothing until another chart has been
                        // chosen.
                        if (timeIndex != lastSelectedChart) {
                            // Clears the previous period's latest bar before the new period's data
                            // arrives.
                            kLineView.setLatestModel(null);
                            chartSelectWidget.hideFloatLayouts();
                            chartSelectWidget.setChartView(kLineView);
                            chartSelectWidget.setTimeTip("");
                            resetLoadState(true);

                            // pageNo is 0 after the reset above; chart index 2 and the tapped
                            // period build the first page URL.
                            String path = buildRequestUrl(pageNo, 2, timeIndex);
                            loadKLineChunk(path);
                            loadLatestKLine(ChartDataUtils.getPeriodCode(timeIndex));
                            // Also sets isFirstLoad and restarts the refresh timer with this
                            // period's interval.
                            setRefreshInterval(timeIndex);
                            lastSelectedChart = timeIndex;
                        }
                    }

                    @Override
                    public void onDepthClicked() {
                        chartSelectWidget.setTimeTip("");
                        // The depth view has no time axis, so the tip is hidden and emptied.
                        chartSelectWidget.setTimeTipVisible(false);
                        chartSelectWidget.setChartView(quotationView);
                        refreshQuotationView();
                    }
                });

        // The trend chart is shown first, matching the first load in onCreateView.
        chartSelectWidget.setChartView(trendView);
    }

    private void switchChart(int chartIndex) {
        // Every switch is treated as a first load, so the loader clears the chart and shows the
        // loading text.
        isFirstLoad = true;
        switch (chartIndex) {
        case 1:
            // trend chart
            chartSelectWidget.setChartView(trendView);
            // The trend chart always uses time index 0.
            String path = buildRequestUrl(pageNo, chartIndex, 0);
            loadTrendData(path);
            break;

        case 2:
            // kline chart
            chartSelectWidget.setChartView(kLineView);
            // The K-line URL uses the period that the switch view reports for chart index 2.
            path = buildRequestUrl(pageNo, chartIndex,
                    chartSelectWidget.getChartSwitchView().getKLinePeriod(chartIndex));
            loadKLineChunk(path);
            break;
        default:
            break;
        }

    }

    /**
     * Example: index 2 gives 15 * 60 * 1000 = 900000 ms. Indexes outside 0 to 4 keep the previous
     * interval but still restart the timer.
     */
    private void setRefreshInterval(int timeIndex) {
        isFirstLoad = true;
        switch (timeIndex) {
        case 0:
            refreshIntervalMs = 1 * 60 * 1000;
            break;
        case 1:
            refreshIntervalMs = 5 * 60 * 1000;
            break;
        case 2:
            refreshIntervalMs = 15 * 60 * 1000;
            break;
        case 3:
            refreshIntervalMs = 30 * 60 * 1000;
            break;
        case 4:
            refreshIntervalMs = 60 * 60 * 1000;
            break;
        default:
            break;
        }
        // Here the interval is passed as both timer arguments, while onResume passes 0 as the
        // first.
        startTimer(refreshHandler, refreshIntervalMs, refreshIntervalMs);
    }

    private void resetLoadState(boolean cleanupText) {
        pageNo = 0;
        // Any request still in flight from the previous chain now fails its generation check and
        // is ignored.
        loadGeneration++;
        trendPageNo = 0;
        kLinePageNo = 0;
        // Pages buffered by the previous chain are discarded.
        dataBuffer = new StringBuilder();
        chartSelectWidget.setTimeTipVisible(true);
        if (cleanupText) {
            chartSelectWidget.setTimeTip("");
        }
    }

    /**
     * Every page URL combines the page index, product code, chart index and time index through
     * ChartDataUtils.
     */
    private String buildRequestUrl(int pageNo, int chartIndex, int timeIndex) {
        return ChartDataUtils.buildKLinePath(pageNo, product.getProductCode(), chartIndex, timeIndex);
    }

    private void initQuotationView() {
        quotationView = new QuotationView(getActivity());
        quotationView.setProduct(product);
    }

    private void initTrendView() {
        // Price decimals and day points come from the product, so the product must be known before
        // the views are built.
        trendView = new TrendView(getActivity());
        trendView.setupChart();
        trendView.setDecimals(product.getPriceScale());
        trendView.setDayPoints(product.getDayPoints());
        trendView.setOnChartGestureListener(new ChartDataUtils.EmptyChartTouchListener() {
            @Override
            public void onChartScale(MotionEvent me, float transX, float transY) {
                updateTimeTip();
            }

            @Override
            public void onChartTranslate(MotionEvent me, float transX, float transY) {
                updateTimeTip();
                // wait for the previous request to finish before loading more
                if (!isLoadingMore) {
                    // More history is requested once a drag has moved at least 200 and the lowest
                    // visible index is 20 or less.
                    if (transX >= 200 && trendView.getLowestVisibleXIndex() <= 20) {
                        loadMoreTrend();
                    }
                }

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // isLoadingMore is cleared only when the gesture ends, so one drag requests at
                // most one page.
                isLoadingMore = false;
            }
        });
    }

    private void loadMoreTrend() {
        isLoadingMore = true;
        // The cursor advances before the request is sent; a failed request still consumes the page
        // number.
        trendPageNo = trendPageNo + 1;
        RequestHelper.addRequestWithTag(
                new QuotationTextRequest(buildRequestUrl(trendPageNo, chartSelectWidget.getCurrentChartIndex(), 0),
                        new Callbacks.ResponseListener<String>() {

                            @Override
                            public void onResponse(String response) {
                                // Empty answers are ignored; the chart stays as it was.
                                if (!TextUtils.isEmpty(response)) {
                                    List<TrendViewModel> trendViewModels = ChartDataUtils
                                            .parseTrendModels(response);
                                    int newCount = trendViewModels.size();
                                    // Older entries go to the front, so existing entries move
                                    // right by newCount in x index.
                                    trendModels.addAll(0, trendViewModels);
                                    ArrayList<String> xVals = new ArrayList<String>();
                                    ArrayList<Entry> yVals = new ArrayList<Entry>();
                                    ChartDataUtils.fillTrendData(xVals, yVals, trendModels);
                                    LogUtil.error("data size = " + trendModels.size());

                                    // The current LineData and its first data set are reused:
                                    // their x and y values are replaced by the rebuilt lists.
                                    LineData data = trendView
                                            .getLineData();
                                    LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);
                                    data.setXVals(xVals);
                                    set.setYVals(yVals);
                                    // The value passed next is newCount over the total x count;
                                    // for example, 60 new entries in 240 gives 0.25.
                                    trendView.setData(data);
                                    // notify the trend chart new data is received
                                    trendView.b((float) newCount / xVals.size());
                                }

                            }
                        }, new VolleyErrorListener(false) {
                            @Override
                            public void onError(VolleyError error) {
                                super.onError(error);
                            }
                        }),
                getSimpleName());

    }

    /**
     * Same pattern as loadMoreTrend but for candles, using the current chart and time index and
     * its own cursor.
     */
    private void loadMoreKLine() {
        isLoadingMore = true;
        kLinePageNo = kLinePageNo + 1;
        String url = ChartDataUtils.buildKLinePath(kLinePageNo, product.getProductCode(),
                chartSelectWidget.getCurrentChartIndex(), chartSelectWidget.getCurrentTimeIndex());
        RequestHelper.addRequestWithTag(new QuotationTextRequest(url, new Callbacks.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a null answer is skipped; any other answer is parsed and prepended.
                if (response != null) {
                    ArrayList<CandleEntry> dataSet = new ArrayList<CandleEntry>();
                    ArrayList<String> xValues = new ArrayList<String>();
                    List<KLineModel> models = ChartDataUtils.parseKLineModels(response);
                    kLineModels.addAll(0, models);
                    int newCount = models.size();
                    LogUtil.error("data size = " + kLineModels.size());

                    ChartDataUtils.fillKLineData(xValues, dataSet, kLineModels, !isDayUnit());
                    kLineView.setData(xValues, dataSet, getLatestTimeStamp());
                    // The ratio passed is the new count over the enlarged list size, for example
                    // 50 of 200 gives 0.25.
                    kLineView.b((float) newCount / kLineModels.size());
                }
            }
        }, new VolleyErrorListener(false) {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }
        }), getSimpleName());
    }

    /**
     * Shared by both charts. It is set when a load-more request is sent and cleared only by the
     * gesture callback onChartGestureEnd, never by the response.
     */
    private boolean isLoadingMore = false;

    private void initKLineView() {
        kLineView = new KLineView(getActivity());
        kLineView.setupChart();
        kLineView.setDecimals(product.getPriceScale());
        kLineView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Entry e2, int dataSetIndex, Highlight h) {
                // The entries in the K-line set are KLineModel instances. e is passed as the
                // previous bar and e2 as the selected one.
                KLineModel prevModel = (KLineModel) e;
                KLineModel model = (KLineModel) e2;
                int xIndex = model.getXIndex();
                int firstIndex = kLineView.getLowestVisibleXIndex();
                // Example: lowest 10, highest 50, selected 20 gives 10 <= 20, so showInLeft is
                // true and the negated value places the labels on the right, away from the
                // selection.
                boolean showInLeft = (xIndex - firstIndex) <= (kLineView.getHighestVisibleXIndex()
                        - firstIndex) / 2;
                updateSelectionLabels(prevModel, model, !showInLeft);
                selectedKLineModel = model;
            }

            @Override
            public void onNothingSelected() {
                chartSelectWidget.hideFloatLayouts();
                selectedKLineModel = null;
            }
        });
        kLineView.setOnChartGestureListener(new ChartDataUtils.EmptyChartTouchListener() {
            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                super.onChartGestureEnd(me, lastPerformedGesture);
                // Re-arms load-more for the next drag.
                isLoadingMore = false;
            }

            @Override
            public void onChartScale(MotionEvent me, float transX, float transY) {
                updateTimeTip();
            }

            @Override
            public void onChartTranslate(MotionEvent me, float transX, float transY) {
                updateTimeTip();
                if (isDayUnit() && !isLoadingMore) {
                    // K-line history loads only in day units and only when the very first candle
                    // is visible.
                    if (transX >= 200 && kLineView.getLowestVisibleXIndex() == 0) {
                        loadMoreKLine();
                    }
                }
            }
        });
    }

    private void updateSelectionLabels(KLineModel prevModel, KLineModel model, boolean showInLeft) {
        if (model != null) {
            TextView fbTime;
            TextView fbPrice;
            // A true argument slides in the left labels; false uses the right ones.
            if (showInLeft) {
                chartSelectWidget.slideFloatLayout(ChartSelectWidget.Direction.LEFT);
                fbTime = chartSelectWidget.getFBTimeLeft();
                fbPrice = chartSelectWidget.getFBPriceLeft();
            } else {
                chartSelectWidget.slideFloatLayout(ChartSelectWidget.Direction.RIGHT);
                fbTime = chartSelectWidget.getFBTimeRight();
                fbPrice = chartSelectWidget.getFBPriceRight();
            }
            // The time label takes isDayUnit to pick its format, and the price label compares the
            // selected bar with the previous one at the product's scale.
            fbTime.setText(ChartDataUtils.buildVolumeText(getActivity(), model, isDayUnit()));
            fbPrice.setText(
                    ChartDataUtils.buildPriceInfo(getActivity(), prevModel, model, product.getPriceScale()));
        }
    }

    /**
     * Despite its name, this method only sets the header state; onResume calls it.
     */
    private void onBuyButtonClicked() {
        if (!isLoggedIn()) {
            setHeaderStatusNotLogin();
        } else if (!isAvailable()) {
            showDisabledStatus();
        } else {
            showEmptyState();
        }
    }

    public void showEmptyState() {
        if (isLoggedIn() && isAvailable()) {
            // Money funds and other products get different header state codes.
            if (product.isMoneyFund())
                headerView.showState(100400);
            else
                headerView.showState(100500);

        }

    }

    private void showDisabledStatus() {
        if (isLoggedIn()) {
            headerView.showState(100200);
        }
    }

    private void setHeaderStatusNotLogin() {
        headerView.showState(100100);
    }

    public void showHoldingState() {
        headerView.showState(100300);
    }

    public void openAccount() {
        AccOpenActivity.start(getActivity());
    }

    private void updateLightningButton() {
        // 闪电购买
        if (hasFlashPosition()) {
            showFlashInfo();

        } else {
            resetBuyButtons();
        }
    }

    /**
     * Reads the quick-buy flag stored under fund type, user secret and product code; false when
     * there is no product.
     */
    private boolean hasFlashPosition() {
        boolean hasSp1ePosition = false;
        String userSecret2 = null;
        if (product != null) {
            userSecret2 = UserSession.getInstance().getUserSecret();
            hasSp1ePosition = HolidayPrefs.getInstance().isQuickBuyOpen(product.getFundType(), userSecret2,
                    product.getProductCode());
        }
        return hasSp1ePosition;
    }

    private void showFlashInfo() {
        String userSecret2;
        if (getView() != null) {
            // 买涨部分
            // layout parent
            LinearLayout flashPosition = (LinearLayout) getView()
                    .findViewById(R.id.buy_long_position);
            // position txt
            TextView tvLightning = (TextView) getView().findViewById(R.id.buy_long_price_txt);
            // price
            TextView buyLightPriceTxt = (TextView) getView().findViewById(R.id.buy_long_price);
            tvLightning.setText(R.string.buy_flash_long_position);

            // 买跌部分
            // layout parent
            LinearLayout flashNegPosition = (LinearLayout) getView()
                    .findViewById(R.id.buy_short_position);
            // position txt
            TextView tvNegLightning = (TextView) getView().findViewById(R.id.buy_short_price_txt);
            // price
            TextView buyNegLightPriceTxt = (TextView) getView().findViewById(R.id.buy_short_price);
            tvNegLightning.setText(R.string.buy_flash_short_position);

            // 闪电购买
            TextView lightnigBtn = (TextView) getView().findViewById(R.id.btn_lightning);
            userSecret2 = UserSession.getInstance().getUserSecret();
            // The same stored order data is read twice; the second read decides the label and the
            // first supplies the count.
            FuturesPayOrderData data = HolidayPrefs.getInstance().getQuickBuyOrderData(product.getFundType(), userSecret2,
                    product.getProductCode());
            FuturesPayOrderData oneTenFuturesPayOrder = HolidayPrefs.getInstance().getQuickBuyOrderData(product.getFundType(),
                    userSecret2, product.getProductCode());
            // The button shows the stored count on the first line and the order kind on the
            // second.
            if (oneTenFuturesPayOrder.isOneTenth()) {
                lightnigBtn.setText(data.getCount() + "\n" + "闪电迷你");
            } else {
                lightnigBtn.setText(data.getCount() + "\n" + "闪电普通");
            }
        }
    }

    /**
     * Restores the normal buy buttons: backgrounds, white text, no compound drawables, and the
     * prompt text on the lightning button.
     */
    private void resetBuyButtons() {
        if (getView() != null) {
            // Buy Long Part
            // layout parent
            LinearLayout layout = (LinearLayout) getView().findViewById(R.id.buy_long_position);
            // position txt
            TextView tvLayout = (TextView) getView().findViewById(R.id.buy_long_price_txt);
            // price
            TextView longPrice = (TextView) getView().findViewById(R.id.buy_long_price);
            // 设置背景
            layout.setBackgroundResource(R.drawable.button_buy_long);
            tvLayout.setTextColor(Color.WHITE);
            tvLayout.setText(R.string.buy_long_position);
            tvLayout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            longPrice.setTextColor(Color.WHITE);

            // Buy Short Part
            // layout parent
            LinearLayout layout0 = (LinearLayout) getView().findViewById(R.id.buy_short_position);
            // position txt
            TextView tvLayout0 = (TextView) getView().findViewById(R.id.buy_short_price_txt);
            // price
            TextView shortPrice = (TextView) getView().findViewById(R.id.buy_short_price);
            tvLayout0.setText(R.string.buy_short_position);
            // 设置背景
            layout0.setBackgroundResource(R.drawable.button_buy_short);
            tvLayout0.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvLayout0.setTextColor(Color.WHITE);
            shortPrice.setTextColor(Color.WHITE);

            TextView osButn = (TextView) getView().findViewById(R.id.btn_lightning);
            osButn.setText("点击\n" + "开启闪电");
        }
    }

    /**
     * Money funds subscribe only while page 100 is current; other products subscribe whenever the
     * page is in the foreground.
     */
    private void subscribeQuota() {
        if (isBackEnabled()) {
            if (isQuotaSubscribable()) {
                subscribeSocket();
            }
        } else {
            if (isForeground) {
                subscribeSocket();
            }
        }
    }

    /**
     * Mirrors the money-fund condition of subscribeQuota; other products always unsubscribe.
     */
    private void unsubscribeQuota() {
        if (isBackEnabled()) {
            if (isQuotaSubscribable()) {
                unsubscribeSocket();
            }
        } else {
            unsubscribeSocket();
        }
    }

    /**
     * Receives socket messages for the subscribed product code. It is dropped in onDestroy and
     * rebuilt in onResume.
     */
    private QuotaManager.QuotaListener socketListener = new QuotaManager.QuotaListener() {
        // Starts at -1, so the first matching tick always moves the floating price.
        private double lastPrice = -1;

        @Override
        public void onMarketData(String data) {
            if (data != null) {
                FuturesQuotaData newQuotaData = SocketConfig.getQuotaData(data);
                if ((newQuotaData != null)
                        && newQuotaData.getProductName().equals(product.getProductCode())) {
                    quotaData = newQuotaData;
                    // Chart redraws happen only when the price changed since the last tick.
                    if (chartSelectWidget.isIndexOneSelected() && trendView != null) {
                        if (lastPrice != quotaData.getLastPrice()) {
                            trendView.setFloatingPrice((float) quotaData.getLastPrice(),
                                    quotaData.getTimeStampValue());
                        }
                    } else if (chartSelectWidget.isIndexTwoSelected() && kLineView != null) {
                        // refresh the k-line chart and the selected price on top of it
                        if (lastPrice != quotaData.getLastPrice()) {
                            kLineView.setFloatingPrice((float) quotaData.getLastPrice());
                            // The labels are refreshed only when the floating layout is showing
                            // and the selection is the last candle, the one a live tick changes.
                            if (chartSelectWidget.isFloatLayoutVisible() && selectedKLineModel != null
                                    && (selectedKLineModel
                                            .getXIndex() == kLineView.getYValCount() - 1)) {
                                // select latest kline
                                CharSequence priceInfoText = ChartDataUtils.buildPriceInfo(
                                        getActivity(), kLineView
                                                .getKLineModel(selectedKLineModel.getXIndex() - 1),
                                        selectedKLineModel, product.getPriceScale());
                                // The price label is rebuilt from the candle before the selection
                                // and set on both sides, since either side may be showing.
                                chartSelectWidget.getFBPriceLeft().setText(priceInfoText);
                                chartSelectWidget.getFBPriceRight().setText(priceInfoText);

                                // The selected candle takes the quote's timestamp before its time
                                // label is rebuilt.
                                selectedKLineModel.setTimeStamp(quotaData.getTimeStamp());
                                String date = ChartDataUtils.buildVolumeText(getActivity(),
                                        selectedKLineModel, isDayUnit());
                                chartSelectWidget.getFBTimeLeft().setText(date);
                                chartSelectWidget.getFBTimeRight().setText(date);
                            }

                        }
                    }
                    // Header prices, live profit and the depth view are updated on every matching
                    // tick, even when the price did not change.
                    lastPrice = quotaData.getLastPrice();
                    updateQuotaView();
                    updateProfitDisplay(true);
                    refreshQuotationView();
                }
            }
        }

        @Override
        public void onCommand(String orderData) {
            // Position orders are reloaded only when SocketConfig.isRefresh accepts the command.
            if (SocketConfig.isRefresh(orderData))
                loadPositionOrders();
        }

        @Override
        public void onReconnect() {
            // After a reconnect the subscription is made again with this same listener.
            subscribeSocket();
        }
    };

    private void subscribeSocket() {
        QuotaManager.getInstance().subscribe(socketListener, product.getProductCode());
    }

    private void unsubscribeSocket() {
        QuotaManager.getInstance().unsubscribe(product.getProductCode());
    }

    @Override
    protected boolean isBackEnabled() {
        // Money-fund products count as back-enabled. This flag also picks the cash or score amount
        // and the subscribe rule.
        return product.isMoneyFund();
    }

    /** This page is the one shown (page index 100). */
    private boolean isQuotaSubscribable() {
        return isCurrentTab(100);
    }

    /**
     * Positions are filtered by product code and fund type; logged-out users get no request.
     */
    private void loadPositionOrders() {
        if (isLoggedIn()) {
            new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/order/findAllPositionList"))
                    .param("token", UserSession.getInstance().getToken())
                    .param("fundType", product.getFundType()).param("productCode", product.getProductCode())
                    .type(new TypeToken<ListResponse<PositionOrder>>() {
                    }.getType())
                    .listener(new Callbacks.ResponseListener<ListResponse<PositionOrder>>() {
                        @Override
                        public void onResponse(ListResponse<PositionOrder> response) {
                            if (response.isSuccess()) {
                                // The list is cast to ArrayList; updateProfitDisplay reads it
                                // later.
                                positionOrders = (ArrayList<PositionOrder>) response.getData();
                                if (CollectionUtil.isNotEmpty(positionOrders)) {
                                    showHoldingState();
                                    // Live profit is used only when a quote exists, so totalProfit
                                    // is never handed a null quote here.
                                    updateProfitDisplay(quotaData != null);
                                } else
                                    showEmptyState();
                            } else {
                                // A failed response falls back to the empty header state.
                                showEmptyState();
                            }
                        }
                    }).errorListener(new VolleyErrorListener()).build().sendWithTag(getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // Each resume gives the next quick-buy order a new external id.
        orderRequestId = currentTimestampString();

        // onDestroy nulls both fields, so they are rebuilt here before subscribe and startTimer
        // use them.
        if (socketListener == null)
            initSocketListener();
        if (refreshHandler == null)
            initRefreshHandler();

        // Sets the header state for login and availability before the finances and positions
        // arrive.
        onBuyButtonClicked();
        updateLightningButton();

        if (needsFundRefresh) {
            resetRefreshFlag();
        }
        subscribeQuota();
        refreshUserFinances();
        loadPositionOrders();
        // A score-fund page is popped right away when nobody is logged in.
        popIfScoreFundUnavailable();
        // The first argument is 0 here, while setRefreshInterval passes the interval for both
        // arguments.
        startTimer(refreshHandler, 0, refreshIntervalMs);
    }

    private void initSocketListener() {
        // Rebuilds the same behaviour as the field initializer, with a fresh lastPrice of -1.
        socketListener = new QuotaManager.QuotaListener() {
            private double lastPrice = -1;

            @Override
            public void onMarketData(String data) {
                if (data != null) {
                    FuturesQuotaData newQuotaData = SocketConfig.getQuotaData(data);
                    if ((newQuotaData != null)
                            && newQuotaData.getProductName().equals(product.getProductCode())) {
                        quotaData = newQuotaData;
                        if (chartSelectWidget.isIndexOneSelected() && trendView != null) {
                            if (lastPrice != quotaData.getLastPrice()) {
                                trendView.setFloatingPrice((float) quotaData.getLastPrice(),
                                        quotaData.getTimeStampValue());
                            }
                        } else if (chartSelectWidget.isIndexTwoSelected() && kLineView != null) {
                            // refresh the k-line chart and the selected price on top of it
                            if (lastPrice != quotaData.getLastPrice()) {
                                kLineView.setFloatingPrice((float) quotaData.getLastPrice());
                                if (chartSelectWidget.isFloatLayoutVisible() && selectedKLineModel != null
                                        && (selectedKLineModel
                                                .getXIndex() == kLineView.getYValCount() - 1)) {
                                    // select latest kline
                                    CharSequence priceInfoText = ChartDataUtils.buildPriceInfo(
                                            getActivity(), kLineView
                                                    .getKLineModel(selectedKLineModel.getXIndex() - 1),
                                            selectedKLineModel, product.getPriceScale());
                                    chartSelectWidget.getFBPriceLeft().setText(priceInfoText);
                                    chartSelectWidget.getFBPriceRight().setText(priceInfoText);

                                    selectedKLineModel.setTimeStamp(quotaData.getTimeStamp());
                                    String date = ChartDataUtils.buildVolumeText(getActivity(),
                                            selectedKLineModel, isDayUnit());
                                    chartSelectWidget.getFBTimeLeft().setText(date);
                                    chartSelectWidget.getFBTimeRight().setText(date);
                                }

                            }
                        }
                        lastPrice = quotaData.getLastPrice();
                        updateQuotaView();
                        updateProfitDisplay(true);
                        refreshQuotationView();
                    }
                }
            }

            @Override
            public void onCommand(String orderData) {
                if (SocketConfig.isRefresh(orderData))
                    loadPositionOrders();
            }

            @Override
            public void onReconnect() {
                subscribeSocket();
            }
        };
    }

    private void initRefreshHandler() {
        // Same body as the field initializer of refreshHandler.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!isDayUnit()) {
                    return;
                }
                isFirstLoad = false;
                if (chartSelectWidget.isIndexTwoSelected()) {
                    if (!CollectionUtil.isEmpty(kLineModels)) {
                        if (kLineView.getHighestVisibleXIndex() >= kLineModels.size()) {
                            resetLoadState(false);
                            loadKLineChunk(buildRequestUrl(pageNo,
                                    chartSelectWidget.getCurrentChartIndex(),
                                    chartSelectWidget.getCurrentTimeIndex()));
                            loadLatestKLine(ChartDataUtils.getPeriodCode(chartSelectWidget.getCurrentTimeIndex()));
                        }
                    }
                } else if (chartSelectWidget.isIndexOneSelected()) {
                    if (!CollectionUtil.isEmpty(trendModels)) {
                        if (trendView.getHighestVisibleXIndex() >= trendModels.size()) {
                            resetLoadState(false);
                            loadTrendData(buildRequestUrl(pageNo,
                                    chartSelectWidget.getCurrentChartIndex(),
                                    chartSelectWidget.getCurrentTimeIndex()));
                        }
                    }
                }
            }
        };
    }

    private void popIfScoreFundUnavailable() {
        if (product.isScoreFund() && !isLoggedIn()) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        // Stops the refresh timer; the socket subscription is left to onTabSelected and onDestroy.
        stopTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These two fields are rebuilt by onResume if the instance is resumed again.
        socketListener = null;
        refreshHandler = null;
        selectTab(100);
        // Runs after selectTab(100), so the page-100 check used for money funds sees this page as
        // current.
        unsubscribeQuota();
    }

    private void bindClickListeners(View v) {
        // The buy long, buy short and lightning buttons all route to onClick.
        v.findViewById(R.id.buy_long_position).setOnClickListener(this);
        v.findViewById(R.id.buy_short_position).setOnClickListener(this);
        v.findViewById(R.id.btn_lightning).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            LoginActivity.start(getActivity());
            break;
        case R.id.btn_register:
            RegisterActivity.startRegister(getActivity(), null);
            break;
        case R.id.lr_holding_live:
        case R.id.rl_account_fund:
        case R.id.tv_income:
            if (!isLoggedIn()) {
                showLoginTip();
            }
            break;
        case R.id.trade_rule: {
            WebActivity.openPrdTradeRule(getActivity(), product);
            String SPPRDCODE = product.getProductCode();
            int SPFUNDTYPE = product.getFundType();
            HolidayPrefs.getInstance().markTradeRuleRead(SPPRDCODE, SPFUNDTYPE);

            break;
        }
        case R.id.tv_upto_type:
            WebActivity.openMoneyIn(getActivity());
            break;
        default:
            // Every other view needs a logged-in user who can trade and a product on sale before
            // any order path runs.
            if (isLoggedIn()) {
                if (canTrade()) {
                    if (!product.isProductOnSale()) {
                        showMessageDialog(R.string.product_not_sale);
                        break;
                    }
                    switch (v.getId()) {
                    case R.id.buy_long_position:
                        // buy to long
                        if (!ClickGuard.isFastClick()) {
                            // Skipped when ClickGuard.isFastClick returns true.
                            setBuyMode(true);
                        }
                        break;
                    case R.id.buy_short_position:
                        // buy to short
                        if (!ClickGuard.isFastClick()) {
                            setBuyMode(false);
                        }
                        break;
                    case R.id.btn_lightning:
                        // lightning
                        openQuickBuy();
                        break;
                    }
                } else {
                    showActivationDialog();
                }

            } else {
                showLoginTip();
            }
            break;
        }
    }

    /**
     * Clears needsFundRefresh and sets the header state, but only for a logged-in user.
     */
    private void resetRefreshFlag() {
        if (isLoggedIn()) {
            needsFundRefresh = false;
            headerView.showState(100500);
        }
    }

    private void showLoginTip() {
        if (getActivity() != null)
            showLoginDialog(getActivity());
    }

    private boolean canTrade() {
        // Trading is open when the user has a cash account, or for any product that is not a money
        // fund.
        return UserSession.getInstance().hasCashAccount() || !product.isMoneyFund();
    }

    protected boolean isAvailable() {
        return true;
    }

    protected void showActivationDialog() {
        if (getActivity() != null)
            showActivateDialog(getActivity());
    }

    public void showLoginDialog(Activity activity) {
        // The login dialog can be cancelled; the activation dialog below cannot.
        new SimpleAlertDialog.SimpleAlertDialogBuilder(activity).setMessageRes(R.string.not_login_tip)
                .setPositiveButtonRes(R.string.login, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gotoLogin(activity);
                    }
                }).setNegativeButtonRes(R.string.back, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).create().show();
    }

    public void showActivateDialog(Activity activity) {
        // The message differs for money-fund and score products.
        int messageRes = product.isMoneyFund() ? R.string.please_active_firm_offer_account
                : R.string.please_active_score_account;
        new SimpleAlertDialog.SimpleAlertDialogBuilder(activity).setMessageRes(messageRes)
                .setPositiveButtonRes(R.string.active, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openAccount();

                    }
                }).setNegativeButtonRes(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    protected void gotoLogin(Activity activity) {
        LoginActivity.start(activity);
    }

    /**
     * The market text shown on screen, or an empty string, is passed to the quick-buy settings
     * screen.
     */
    private void openQuickBuy() {
        String marketText = null;
        if (getView() != null) {
            TextView marketInfoTextView = (TextView) getView()
                    .findViewById(R.id.tv_market_information);
            if (marketInfoTextView != null && !TextUtils.isEmpty(marketInfoTextView.getText())) {
                marketText = marketInfoTextView.getText().toString();
            }
            if (marketText == null) {
                marketText = "";
            }
            QuickBuySettingActivity.start(getActivity(), product, marketText);
        }
    }

    /**
     * Set by loadMarketStatus; showSubmitSuccess does nothing while it is null.
     */
    private ProductMarketStatus marketStatus;

    /**
     * Stores the direction before the market status request, whose callback reads it.
     */
    public void setBuyMode(boolean buyLong) {
        this.isBuyLong = buyLong;
        loadMarketStatus();
    }

    private void loadMarketStatus() {
        showProgress();
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/queryStatusAndTimePeriod"))
                .param("productCode", product.getProductCode())
                .type(new TypeToken<Response<ProductMarketStatus>>() {
                }.getType()).listener(new Callbacks.ResponseListener<Response<ProductMarketStatus>>() {
                    @Override
                    public void onResponse(Response<ProductMarketStatus> response) {
                        hideProgress();
                        // Only a successful status moves on to ordering; otherwise the server
                        // message is shown as a toast.
                        if (response.isSuccess()) {
                            marketStatus = response.getData();
                            showSubmitSuccess();
                        } else {
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    }
                }).errorListener(new VolleyErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        // Hides progress on network failure as well, since showProgress was called
                        // before the request.
                        hideProgress();
                    }
                }).build().sendWithTag(getSimpleName());
    }

    protected void showSubmitSuccess() {
        if (marketStatus != null) {
            // With quick buy on, the order is sent directly; otherwise the order screen opens with
            // the status and current quote.
            if (hasFlashPosition()) {
                submitPayOrder();
            } else {
                if (isBuyLong)
                    OrderConfigureActivity.startLong(getActivity(), product, marketStatus, quotaData);
                else
                    OrderConfigureActivity.startShort(getActivity(), product, marketStatus, quotaData);
            }
        }
    }

    private void submitPayOrder() {
        // market status
        if (marketStatus != null) {
            new MarketStatusChecker(getActivity())
                    .show(marketStatus);
            // Stops once the market status checker has shown its dialog; no order is sent.
            if (marketStatus.shouldShowDialog()) {
                return;
            }
        }
        // local order data
        String userSecret2 = UserSession.getInstance().getUserSecret();
        FuturesPayOrderData data = HolidayPrefs.getInstance().getQuickBuyOrderData(product.getFundType(), userSecret2,
                product.getProductCode());

        if (data != null) {
            // Coupon orders fetch the available coupons first; others are sent at once.
            if (data.isUseCoupon()) {
                loadCouponsThenSubmit(data);
            } else {
                data.setStopProfit(data.getStopProfit());
                data.setStopLoss(data.getStopLoss());
                submitFuturesOrder(orderRequestId, data, null);
            }
        } else {
            // With no stored order data, the quick-buy settings screen opens instead.
            openQuickBuy();
        }
    }

    private void loadCouponsThenSubmit(final FuturesPayOrderData data) {
        if (product != null) {
            // Progress is shown in onRequest and hidden by the order request, so the coupon step
            // leaves it on.
            new AvailableCouponRequest(product.getId().intValue()).fetchCoupons(new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleCouponResponse((Response<List<Coupon>>) o);
                }

                @Override
                public void onRequest(Request request) {
                    showProgress();
                }

                public void handleCouponResponse(Response<List<Coupon>> response) {
                    // We do not need hide progress, it will hide in submit request when finished
                    submitFuturesOrder(orderRequestId, data, response.getData());
                }

                @Override
                public void onError(VolleyError error) {
                    // A coupon failure still sends the order, without coupons, after a toast.
                    ToastHelper.showGravityToast("本次下单未使用优惠券");
                    submitFuturesOrder(orderRequestId, data, null);
                }
            });
        }
    }

    private void submitFuturesOrder(String requestId, FuturesPayOrderData data,
            List<Coupon> coupons) {
        // Fills in price, time, fund type, external id and direction just before sending; a
        // missing quote leaves the price null and the order time unchanged.
        data.setUserBuyPrice(getUserBuyPrice());
        if (quotaData != null)
            data.setOrderTime(quotaData.getTimeStamp());
        data.setFundType(product.getFundType());
        data.setExternalId(requestId);
        // 1 is sent for long, 2 for short.
        data.setTradeType(isBuyLong ? 1 : 2);
        if (data.isUseCoupon()) {
            data.setCouponIds(coupons);
        }
        new OrderRequester(UserSession.getInstance().getToken(), data)
                .buyOrder(new OrderRequester.BuyOrderListener() {
                    @Override
                    public void onRequest(Request<Response<Object>> request) {
                        showProgress();
                    }

                    @Override
                    public void onResponse(Response<Object> response) {
                        hideProgress();
                        // A new external id is made after every response, so the next order is not
                        // sent with this one's id.
                        orderRequestId = currentTimestampString();
                        if (response.isSuccess()) {
                            showSubmitSuccessToast();
                        } else {
                            // Codes that OrderRequester.isSpecialFutures accepts lead to a
                            // recharge dialog for money funds or a score dialog otherwise; other
                            // failures show the server message.
                            if (OrderRequester.isSpecialFutures(response.getCode())) {
                                if (product.isMoneyFund()) {
                                    showRechargeDialog(response.getMsg());
                                } else {
                                    showScoreNotEnough();
                                }
                            } else {
                                showDialog(response.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        showSubmitFailed();
                    }
                }, 2);
    }

    private void showScoreNotEnough() {
        showMessageDialog(R.string.score_not_enough);
    }

    private void showRechargeDialog(String msg) {
        showDialog(msg, R.string.recharge, R.string.negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (getActivity() != null) {
                            WebActivity.openMoneyIn(getActivity());
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true);
    }

    private void showSubmitFailed() {
        showAlert(getResources().getString(R.string.submit_failed));
    }

    private void showAlert(String message) {
        new SimpleAlertDialog.SimpleAlertDialogBuilder(getActivity()).setMessage(message)
                .setPositiveButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonRes(R.string.back_to_hall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    private void showSubmitSuccessToast() {
        ToastHelper.showSucceedOrderToast("申报成功");
    }

    /**
     * Long orders use ask price 1, short orders bid price 1; null when there is no quote.
     */
    private Double getUserBuyPrice() {
        return quotaData != null ? isBuyLong ? Double.valueOf(quotaData.getAskPrice1())
                : Double.valueOf(quotaData.getBidPrice1()) : null;
    }

    private void updateQuotaView() {
        if (quotaData != null && getView() != null && product != null) {
            TextView tvGoldPriceChange = (TextView) getView()
                    .findViewById(R.id.tv_gold_price_change);
            TextView tvGoldPrice = (TextView) getView().findViewById(R.id.tv_gold_price);
            TextView tvGoldPriceChangeValue = (TextView) getView()
                    .findViewById(R.id.tv_gold_price_change_value);
            TextView tvBuyVolume = (TextView) getView().findViewById(R.id.tv_buy_volume);
            TextView tvSaleVolume = (TextView) getView().findViewById(R.id.tv_sale_volume);
            View vBuyVolume = getView().findViewById(R.id.v_buy_volume);
            View vSaleVolume = getView().findViewById(R.id.v_sale_volume);
            TextView tvBuyPrice = (TextView) getView().findViewById(R.id.buy_long_price);
            TextView tvSalePrice = (TextView) getView().findViewById(R.id.buy_short_price);

            String quota = PriceFormatter.formatByPriceScale(quotaData.getLastPrice(), product);
            String quotaChange = PriceFormatter.formatByPriceScale(quotaData.getPriceChange(), product) + "";
            String quotaChangePercent = PriceFormatter.formatPercent(quotaData.getPriceChangePercent()) + "";
            // A positive change is coloured orange and gets a plus sign; zero and negative changes
            // are green and unsigned.
            if (quotaData.getPriceChange() > 0) {
                tvGoldPriceChange.setTextColor(getResources().getColor(R.color.quotation_orange));
                tvGoldPrice.setTextColor(getResources().getColor(R.color.quotation_orange));
                tvGoldPriceChangeValue.setTextColor(getResources().getColor(R.color.quotation_orange));

                quotaChange = "+" + PriceFormatter.formatByPriceScale(quotaData.getPriceChange(), product);
                quotaChangePercent = "+" + PriceFormatter.formatPercent(quotaData.getPriceChangePercent());
            } else {
                tvGoldPriceChange
                        .setTextColor(getResources().getColor(R.color.quotation_green_new));
                tvGoldPrice.setTextColor(getResources().getColor(R.color.quotation_green_new));
                tvGoldPriceChangeValue
                        .setTextColor(getResources().getColor(R.color.quotation_green_new));
            }
            tvGoldPriceChange.setText(quotaChangePercent);
            tvGoldPrice.setText(quota);
            tvGoldPriceChangeValue.setText(quotaChange);
            tvBuyVolume.setText(String.valueOf(quotaData.getBidVolume1()));
            tvSaleVolume.setText(String.valueOf(quotaData.getAskVolume1()));

            // Example: bid 30 and ask 10 make a total of 40, so the bid bar is 30 / 40 * 50 =
            // 37.5, cut to 37 dp, and the ask bar is 12 dp, both then converted to pixels.
            int firstPartWidth = computeVolumeBarWidth(quotaData.getBidVolume1(),
                    quotaData.getBidVolume1() + quotaData.getAskVolume1());
            int secondPartWidth = computeVolumeBarWidth(quotaData.getAskVolume1(),
                    quotaData.getBidVolume1() + quotaData.getAskVolume1());

            ViewGroup.LayoutParams buyVolumeParams = vBuyVolume.getLayoutParams();
            buyVolumeParams.width = firstPartWidth;
            vBuyVolume.setLayoutParams(buyVolumeParams);

            ViewGroup.LayoutParams saleVolumeParams = vSaleVolume.getLayoutParams();
            saleVolumeParams.width = secondPartWidth;
            vSaleVolume.setLayoutParams(saleVolumeParams);

            // display latest ask and bid prices
            if (quotaData.getAskPrice1() > 0) {
                tvBuyPrice.setText(PriceFormatter.decimalSpan(
                        PriceFormatter.formatByPriceScale(quotaData.getAskPrice1(), product), 1.25f));
            } else {
                // When there is no positive ask price, a placeholder span is shown instead.
                tvBuyPrice.setText(TextHelper.buildRelativeSizeSpan(" ", 1.25f, "- -"));
            }

            if (quotaData.getBidPrice1() > 0) {
                tvSalePrice.setText(PriceFormatter.decimalSpan(
                        PriceFormatter.formatByPriceScale(quotaData.getBidPrice1(), product), 1.25f));
            } else {
                tvSalePrice.setText(TextHelper.buildRelativeSizeSpan(" ", 1.25f, "- -"));
            }
        }
    }

    /**
     * A zero total gives a zero width, which avoids dividing by zero; otherwise the share of 50 dp
     * is cut to an int before converting.
     */
    private int computeVolumeBarWidth(int firstPart, int totalPart) {
        if (totalPart == 0) {
            return 0;
        } else {
            return (int) DisplayUtil.dpToPx((int) (firstPart * 1.0 / totalPart * 50));
        }
    }

    /**
     * With force set, profit uses the live quote; otherwise totalProfit works from the positions
     * alone. Nothing changes when there are no positions.
     */
    private void updateProfitDisplay(boolean force) {
        if (!CollectionUtil.isEmpty(positionOrders)) {
            double floatProfit = 0;
            if (force) {
                floatProfit = PositionOrder.totalProfit(positionOrders, quotaData);
            } else {
                floatProfit = PositionOrder.totalProfit(positionOrders);
            }
            setHeaderDecimal(new BigDecimal(floatProfit));
        }
    }

    private void addToFavorite(String productCode) {
        // Sent with send() rather than sendWithTag, so it is not grouped under this fragment's
        // tag.
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/user/addAttention"))
                .param("productCode", productCode)
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response>() {
                }.getType()).listener(new Callbacks.ResponseListener<Response>() {

                    @Override
                    public void onResponse(Response response) {
                        if (response.isSuccess()) {
                            ToastHelper.showGravityToast("添加自选成功");
                            setFavoriteIcon();
                        }
                    }
                }).errorListener(new VolleyErrorListener(false)).build().send();
    }

    /**
     * Linear scan of the cached product list by code; false when the cache is null.
     */
    public boolean isProductInList(String productCode) {
        LogUtil.error("________________>" + productCode);
        if (productList != null) {
            for (int i = 0; i < productList.size(); i++) {
                if (productList.get(i).getProductCode().equals(productCode)) {
                    return true;
                }
            }
        }

        return false;
    }

    public String currentTimestampString() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Fetches the newest bar for the period code and hands it to kLineView with the latest quote
     * timestamp.
     */
    private void loadLatestKLine(String period) {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/getKLine"))
                .param("productCode", product.getProductCode())
                .param("type", period).type(new TypeToken<Response<KLineModel>>() {
                }.getType()).listener(new Callbacks.ResponseListener<Response<KLineModel>>() {
                    @Override
                    public void onResponse(Response<KLineModel> response) {
                        // Responses that arrive after the fragment is detached are ignored.
                        if (isAdded()) {
                            // Any other outcome, including a switch away from the K-line chart,
                            // clears the latest bar.
                            if (response.isSuccess() && response.hasData()
                                    && chartSelectWidget.isIndexTwoSelected() && kLineView != null) {
                                kLineView.setLatestModel(response.getData(), getLatestTimeStamp());
                            } else {
                                kLineView.setLatestModel(null);
                            }
                        }
                    }
                }).errorListener(new VolleyErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        kLineView.setLatestModel(null);
                    }
                }).build().sendWithTag(getSimpleName());
    }

    /**
     * Null until a quote has arrived; the K-line view receives it as its latest timestamp.
     */
    private Long getLatestTimeStamp() {
        return quotaData != null ? quotaData.getTimeStampValue() : null;
    }
}
