/*
 * Shows the user's open position orders for one fund type, with fund figures above them, and lets
 * the user close one or all positions, edit them, see their details, or open a product's quotation
 * page. loadData runs from onResume and when the fragment becomes visible. It requests finances
 * and the position list. Each list response is given to the adapter, the total profit is
 * recomputed into both fund views, live quotes are subscribed, and a 15-second market status poll
 * is restarted. Quote ticks update prices only while canRefresh is set; touching, scrolling,
 * hiding and pausing clear it. A successful close starts a short burst of finance refreshes
 * through the handler, and onPause unsubscribes and drops pending messages.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.MsgCenterActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.order.OrderRecordActivity;
import com.talrivex.magnifier.activity.position.PositionEditActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;
import com.talrivex.magnifier.model.socket.SocketConfig;
import com.talrivex.magnifier.view.PositionFundNoView;
import com.talrivex.magnifier.view.PositionFundView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.CollectionUtil;
import unnamed.DateFormatter;
import unnamed.LogUtil;
import unnamed.MarketStatusFetcher;
import org.jetbrains.annotations.NotNull;
import unnamed.OrderRequest;
import unnamed.PositionListAdapter;
import unnamed.ProductLoader;
import unnamed.QuotaManager;
import unnamed.RequestBuilder;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class PositionHomeFragment extends BaseMainFragment
        implements View.OnClickListener, PositionListAdapter.PositionActionListener {
    /**
     * Bundle key that newInstance writes and handleArguments reads back.
     */
    private static String KEY_FUND_TYPE = "FUND_TYPE";
    private static final int MSG_START_FUND_REFRESH = 10001;
    private static final int MSG_REFRESH_FUNDS = 10002;
    private static final int MSG_MARKET_STATUS = 10003;
    /**
     * Delay in milliseconds between market status polls, so 15 seconds.
     */
    private static final int MARKET_STATUS_INTERVAL = 15 * 1000;
    View ordersButton;
    ListView listView;
    LinearLayout noPositionLayout;
    FrameLayout titleBar;
    View noLoginLayout;
    private PositionFundView headerFundView;
    private PositionFundView emptyFundView;
    private PositionFundNoView fundNoView;
    private PositionListAdapter adapter;
    private List<PositionOrder> positionOrders;
    // Subscribed from loadData, which the visibility delay runs off the main thread.
    private Set<String> quotedCodes = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Gates live price updates and market status requests. It is set in onResume and on becoming
     * visible, true after ACTION_UP or when scrolling goes idle, and false while touching,
     * scrolling, hidden or paused.
     */
    private boolean canRefresh = true;
    /**
     * Fund type 0 takes the MainActivity paths in goTrade and jumpToQuotation and needs tab 1 for
     * loading; any other value takes the NewSimulationPracticeActivity paths.
     */
    private int fundType = 0;
    /**
     * Finance refreshes left in the current burst; every start or finish of a burst resets it to
     * 3.
     */
    private int retryCount = 3;

    // Refreshes the funds a few times after an order change, and drives the market status polling
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_START_FUND_REFRESH) {
                // Resetting the count and dropping any queued refresh restarts the burst, so two
                // quick closes give one chain of refreshes instead of two interleaved ones.
                retryCount = 3;
                if (handler.hasMessages(MSG_REFRESH_FUNDS)) {
                    handler.removeMessages(MSG_REFRESH_FUNDS);
                }
                handler.sendEmptyMessageDelayed(MSG_REFRESH_FUNDS, 5 * 1000);
            } else if (msg.what == MSG_REFRESH_FUNDS) {
                // Trace from a start at t=0: refreshes run at 5, 10 and 15 s with the count going
                // 3→2→1→0, and the message at 20 s finds 0 and ends the chain.
                if (retryCount > 0) {
                    requestUserFinances();
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_FUNDS, 5 * 1000);
                    retryCount--;
                } else {
                    handler.removeMessages(MSG_START_FUND_REFRESH);
                    handler.removeMessages(MSG_REFRESH_FUNDS);
                    retryCount = 3;
                }
            } else if (msg.what == MSG_MARKET_STATUS) {
                // The request itself is skipped when there are no positions or canRefresh is
                // false, but the next poll is always rescheduled, so the loop runs until onPause
                // removes it.
                requestMarketStatus();
                scheduleMarketStatus();
            }
            // Returning false lets Handler go on to its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    private QuotaManager.QuotaListener quotaListener = new QuotaManager.QuotaListener() {
        // Starts at creation time, so ticks arriving within 200 ms of the listener's creation are
        // ignored.
        private long lastUpdateTime = System.currentTimeMillis();


        @Override
        public void onCommand(String message) {
            // A refresh command from the socket reloads the whole position list from the server.
            if (SocketConfig.isRefresh(message)) {
                requestPositionOrders();
            }
        }

        @Override
        public void onMarketData(String message) {
            // Updates at most once per 200 ms. Ticks at 100 ms and 250 ms after the last applied
            // update: only the second applies. Skipped ticks are dropped, not queued.
            if (canRefresh && CollectionUtil.isNotEmpty(positionOrders) && System.currentTimeMillis() - lastUpdateTime > 200L) {
                PositionOrder.updateMovePrice(positionOrders, SocketConfig.getQuotaData(message));
                notifyPositionsChanged();
                updateTotalProfit();
                lastUpdateTime = System.currentTimeMillis();//持仓列表刷新，成功更新时间戳
            }
        }

        @Override
        public void onReconnect() {
            // After a socket reconnect, resubscribes to the codes currently held.
            subscribeQuota();
        }
    };

    /**
     * The fund type travels in the arguments, so it survives the fragment being recreated.
     */
    public static PositionHomeFragment newInstance(int fundType) {
        PositionHomeFragment fragment = new PositionHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FUND_TYPE, fundType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onUserVisibilityChanged(int userVisible) {
        // Only the value 1 counts as visible. The value is written to tabIndex only after the
        // branch below has run.
        canRefresh = userVisible == 1;
        if (canRefresh) {
            // loadData runs 100 ms later through the delayed observable. The Disposable is not
            // stored, so the delayed load cannot be cancelled, and errors are ignored.
            observable.delay(100L, TimeUnit.MILLISECONDS)
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NotNull Object value) {
                            loadData();
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else if (isCurrentTab(1)) {
            // When hidden, quotes are dropped only if isCurrentTab(1) holds.
            unsubscribeQuota();
        }
        tabIndex = userVisible;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts on tab 1, the tab that the fund type 0 checks in loadData and startQuota look
        // for.
        switchTab(1);
        tabIndex = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_position, container, false);
        // bindViews must run first: setupList needs the fund views it creates, and
        // updateEmptyState needs listView and the layouts.
        bindViews(view);
        setupList();
        updateEmptyState();
        return view;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // getInt gives 0 when the key is absent, which is the fund type 0 behaviour.
        fundType = arguments.getInt(KEY_FUND_TYPE);
    }

    private void setupList() {
        // Starts with an empty list. Later responses replace positionOrders and pass it to the
        // adapter through setItems.
        positionOrders = new ArrayList<>();
        adapter = new PositionListAdapter(getActivity(), positionOrders);
        listView.setAdapter(adapter);
        adapter.setListener(this);
        headerFundView.setFundType(fundType);
        emptyFundView.setFundType(fundType);
        fundNoView.setFundType(fundType);
        // Until a finance response arrives, the no-position view shows the session's cached
        // finances with zero profit.
        fundNoView.updateFinances(UserSession.getInstance().getUserFinances(), 0.0);
    }

    private void bindViews(View view) {
        noLoginLayout = view.findViewById(R.id.layout_no_login);
        ordersButton = view.findViewById(R.id.btn_orders);
        titleBar = (FrameLayout) view.findViewById(R.id.title_bar);
        ordersButton.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.listView_position);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.findViewById(R.id.msg_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgCenterActivity.start(getContext());
            }
        });
        Button btnLogin = (Button) view.findViewById(R.id.btn_login);
        Button btn_register = (Button) view.findViewById(R.id.btn_register);

        noPositionLayout = (LinearLayout) view.findViewById(R.id.layout_no_position);
        // The no-position content has its own btn_orders and btn_go_trade; both btn_orders views
        // share the id and reach the same onClick case.
        View noPositionContent = getActivity().getLayoutInflater().inflate(R.layout.layout_gold_nobuy, noPositionLayout, false);
        fundNoView = (PositionFundNoView) noPositionContent.findViewById(R.id.layout_fund_no_position);
        emptyFundView = (PositionFundView) noPositionContent.findViewById(R.id.layout_fund_position);
        noPositionContent.findViewById(R.id.btn_orders).setOnClickListener(this);
        noPositionContent.findViewById(R.id.btn_go_trade).setOnClickListener(this);
        noPositionLayout.addView(noPositionContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        btnLogin.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        // Created in code and added as a list header, so it scrolls with the rows and is shown
        // only while the list itself is visible.
        headerFundView = new PositionFundView(getContext());
        listView.addHeaderView(headerFundView);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any action other than ACTION_UP pauses updates. Returning false leaves the
                // list's own touch handling unchanged.
                canRefresh = event.getAction() == MotionEvent.ACTION_UP;
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Updates pause during fling and touch scrolling and resume when scrolling stops.
                canRefresh = scrollState == SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Applies to fund types other than 0: shows the back button, sets the practice-area title,
        // hides the title bar and, inside the simulation activity, shows its history entry.
        if (!isBackEnabled()) {
            view.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_back).setOnClickListener(this);
            ((TextView) view.findViewById(R.id.tv_product)).setText(R.string.practice_area);
            titleBar.setVisibility(View.GONE);
            if (getActivity() instanceof NewSimulationPracticeActivity) {
                ((NewSimulationPracticeActivity) getActivity()).setHistoryEntryVisible(true);
            }
        }
    }

    @Override
    protected boolean isBackEnabled() {
        return fundType == 0;
    }

    @Override
    public void onClick(View v) {
        // The list header's and the empty layout's btn_orders both open the order record for this
        // fund type.
        switch (v.getId()) {
            case R.id.btn_login:
                goLogin();
                break;
            case R.id.btn_register:
                RegisterActivity.startRegister(getActivity(), null);
                break;
            case R.id.btn_orders:
                OrderRecordActivity.launch(getContext(), fundType);
                break;
            case R.id.btn_go_trade:
                goTrade();
                break;
            case R.id.btn_back:
                getActivity().finish();
                break;
            case R.id.msg_center:
                MsgCenterActivity.start(getActivity());
                break;
        }
    }

    private void closeAllPositions() {
        // The progress indicator stays until onResult or onFailure hides it.
        showProgress();
        OrderRequest request = new OrderRequest();
        request.setListener(new OrderRequest.Listener() {
            @Override
            public void onResult(Response response) {
                hideProgress();
                // On success the list reloads, finances are fetched now and then three more times
                // by the refresh burst. A failure shows the server message through the same toast.
                if (response.isSuccess()) {
                    requestPositionOrders();
                    ToastHelper.showSucceedOrderToast(response.getMsg());
                    requestUserFinances();
                    startFundRefresh();
                } else {
                    ToastHelper.showSucceedOrderToast(response.getMsg());
                }
            }

            @Override
            public void onFailure() {
                hideProgress();
            }
        });

        request.setFundType(fundType);
        request.setDate(DateFormatter.currentDate());
        request.submitCloseAll();
    }

    private void updateEmptyState() {
        // Logged in: the login prompt goes and refreshData chooses between list and empty layout.
        // Logged out: only the login prompt shows.
        if (isLoggedIn()) {
            noLoginLayout.setVisibility(View.GONE);
            refreshData();
        } else {
            listView.setVisibility(View.GONE);
            noPositionLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    private void goLogin() {
        LoginActivity.start(getActivity());
    }

    private void goTrade() {
        // Switches to the trading tab of the host: tab 0 in MainActivity, tab 2 in the simulation
        // activity, nothing in other hosts.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).selectTab(0, true);
        } else if (getActivity() instanceof NewSimulationPracticeActivity) {
            ((NewSimulationPracticeActivity) getActivity()).selectTab(2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables updates, since onPause left the flag false.
        canRefresh = true;
        loadData();
    }

    private void loadData() {
        // && binds tighter than ||: data loads when logged in and either the fund type is not 0,
        // or it is 0 and its own tab (index 1) is current.
        if (isLoggedIn() && (isBackEnabled() && isSecondTab() || !isBackEnabled())) {
            requestUserFinances();
            requestPositionOrders();
            startQuota();
        }
    }

    /**
     * Uses the same guards as loadData. Fund type 0 subscribes only on its own tab; other types
     * subscribe only while canRefresh is set.
     */
    private void startQuota() {
        if (isBackEnabled()) {
            if (isSecondTab()) {
                subscribeQuota();
            }
        } else {
            if (canRefresh) {
                subscribeQuota();
            }
        }
    }

    private void subscribeQuota() {
        // Codes are recorded before subscribing, so unsubscribeQuota covers every code subscribed
        // since the last clear. The set drops duplicates, but the array passed to subscribe may
        // repeat a code.
        String[] productCodes = heldProductCodes();
        quotedCodes.addAll(Arrays.asList(productCodes));
        QuotaManager.getInstance().subscribe(quotaListener, productCodes);
    }

    private void unsubscribeQuota() {
        // Also the products closed since they were subscribed.
        QuotaManager.getInstance().unsubscribe(quotedCodes.toArray(new String[0]));
        // Cleared after unsubscribing, so the next subscribe starts a fresh record.
        quotedCodes.clear();
    }

    /**
     * Uses the same guards as startQuota, and other fund types also unsubscribe whenever codes are
     * still subscribed.
     */
    private void stopQuota() {
        if (isLoggedIn()) {
            if (isBackEnabled()) {
                if (isSecondTab()) {
                    unsubscribeQuota();
                }
            } else {
                // canRefresh still holds its pre-pause value here. Leftover codes force an
                // unsubscribe even while updates are paused.
                if (canRefresh || !quotedCodes.isEmpty()) {
                    unsubscribeQuota();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopQuota must come before canRefresh is cleared, because its branch for fund types
        // other than 0 reads canRefresh.
        stopQuota();
        canRefresh = false;
        // Pending fund refresh and market status messages are dropped so no request fires after the pause.
        removeRefreshMessages();
    }

    private void removeRefreshMessages() {
        handler.removeMessages(MSG_START_FUND_REFRESH);
        handler.removeMessages(MSG_REFRESH_FUNDS);
        handler.removeMessages(MSG_MARKET_STATUS);
    }

    public void clearPositions() {
        // Only the visibility changes: refreshData shows the empty layout, and the adapter keeps
        // its old items because it is not given the null list.
        positionOrders = null;
        refreshData();
    }

    private void refreshData() {
        // null and empty lists both show the empty layout.
        if (CollectionUtil.isEmpty(positionOrders)) {
            listView.setVisibility(View.GONE);
            noPositionLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noPositionLayout.setVisibility(View.GONE);
        }
    }

    private void notifyPositionsChanged() {
        refreshData();
        // Visibility is set first, then the adapter receives the same list object that quote ticks
        // update in place.
        adapter.setItems(positionOrders);
    }

    /**
     * 获取资金
     */
    private void requestUserFinances() {
        // Nothing is requested while logged out.
        if (isLoggedIn()) {
            new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                    .put("token", (Object) UserSession.getInstance().getToken())
                    .type(new TypeToken<Response<UserFinances>>() {
                    }.getType())
                    .listener(new Callbacks.ResponseListener<Response<UserFinances>>() {
                        @Override
                        public void onResponse(Response<UserFinances> response) {
                            // The response can arrive after the fragment is detached; returning
                            // early avoids touching its views.
                            if (!isAdded()) {
                                return;
                            }

                            // Finances are stored in the session first, because setTotalProfit
                            // reads them back from the session.
                            if (response.isSuccess() && response.getData() != null) {
                                UserFinances userFinances = response.getData();
                                UserSession.getInstance().setUserFinances(userFinances);
                                updateTotalProfit();
                                // The no-position view always shows zero profit.
                                fundNoView.updateFinances(userFinances, 0.0);
                            }
                        }
                    })
                    .errorListener(new VolleyErrorListener())
                    .build()
                    .send(getSimpleName());
        }
    }

    @Override
    public void onCloseOut(int position) {
        showProgress();
        OrderRequest request = new OrderRequest();
        request.setListener(new OrderRequest.Listener() {
            @Override
            public void onResult(Response response) {
                hideProgress();
                LogUtil.info("onServerResponse = " + response.toString());
                if (response.isSuccess()) {
                    ToastHelper.showSucceedOrderToast(response.getMsg());
                    requestPositionOrders();
                    requestUserFinances();
                    startFundRefresh();
                } else {
                    ToastHelper.showSucceedOrderToast(response.getMsg());
                }
            }

            @Override
            public void onFailure() {
                hideProgress();
            }
        });

        // The order is read from the adapter's items, so the sale price and quotation time are
        // those held by the row, including any live price applied by quote ticks.
        PositionOrder order = adapter.getItems().get(position);
        request.setOrderId(order.getOrderId());
        request.setFundType(fundType);
        request.setSalePrice(order.getSalePrice());
        request.setDate(DateFormatter.currentDate());
        request.setQuotationTime(order.getQuotationTime());
        request.submitCloseOut();
    }

    @Override
    public void onEdit(PositionOrder order) {
        // editType 0 opens the editor; onDetail passes 1 for the detail view of the same screen.
        openPositionEditor(order, 0);
    }

    @Override
    public void onDetail(PositionOrder order) {
        openPositionEditor(order, 1);
    }

    @Override
    public void onQuotation(PositionOrder order) {
        // A null order is ignored and shows no progress.
        if (order != null) {
            new ProductLoader()
                    .setCallback(new ProductLoader.Callback() {
                        @Override
                        public void onStart() {
                            showProgress();
                        }

                        @Override
                        public void onSuccess(Product product) {
                            hideProgress();
                            // Products that cannot open a quotation page show a coming-soon dialog
                            // instead.
                            if (product.canGoQuotation()) {
                                jumpToQuotation(product);
                            } else {
                                showMessageDialog(R.string.hall_coming_soon);
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            hideProgress();
                            ToastHelper.showGravityToast(msg);
                        }
                    })
                    .load(order.getProductCode(), fundType, getSimpleName());
        }
    }

    @Override
    public void onCloseAll() {
        closeAllPositions();
    }

    private void openPositionEditor(final PositionOrder position, final int editType) {
        // A null order is ignored. Otherwise the product is looked up before the edit screen
        // opens.
        if (position != null) {
            showProgress();
            new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/queryProductLobby"))
                    .put("fundType", fundType)
                    .put("token", (Object) UserSession.getInstance().getToken())
                    .put("productCode", (Object) position.getProductCode())
                    .type(new TypeToken<ListResponse<List<Product>>>() {
                    }.getType())
                    .listener(new Callbacks.ResponseListener<ListResponse<List<Product>>>() {
                        @Override
                        public void onResponse(ListResponse<List<Product>> response) {
                            hideProgress();
                            // The data is a list of lists; only the outer list is checked before
                            // the first product of the first inner list is taken.
                            if (response.isSuccess() && CollectionUtil.isNotEmpty(response.getData())) {
                                Product product = response.getData().get(0).get(0);
                                // The product is stamped with this fragment's fund type before
                                // being handed to the edit screen.
                                product.setFundType(fundType);
                                PositionEditActivity.start(getActivity(), position, product, fundType, editType);
                            } else {
                                ToastHelper.showGravityToast(response.getMsg());
                            }
                        }
                    })
                    .errorListener(new Callbacks.ErrorListener() {
                        @Override
                        public void onError(VolleyError error) {
                            // Network errors only hide the progress indicator; no message is
                            // shown.
                            hideProgress();
                        }
                    })
                    .build()
                    .send(getSimpleName());
        }
    }

    private void jumpToQuotation(Product product) {
        // Fund type 0 expects MainActivity as host; nothing happens unless tab 0 holds a
        // QuotationHomeFragment. Any previous quotation page is removed before a new one is shown
        // over the hall.
        if (isBackEnabled()) {
            MainActivity activity = ((MainActivity) getActivity());
            Fragment fragment = activity.getTabFragment(0);
            if (fragment instanceof QuotationHomeFragment) {
                //与 addHallFragment 对应,操作大厅
                ((QuotationHomeFragment) fragment).removeQuotationFragment();
                NewHallFragment hallFragment = ((QuotationHomeFragment) fragment).getHallFragment();
                ((QuotationHomeFragment) fragment).showQuotation(hallFragment, product);
                activity.selectTab(0, false);
            }
        } else {
            // Other fund types expect NewSimulationPracticeActivity as host; the quotation page is
            // shown over the simulation page and tab 2 is selected.
            NewSimulationPracticeActivity activity = ((NewSimulationPracticeActivity) getActivity());

            //与 addSimulationFragment 对应,操作模拟界面
            QuotationHomeFragment fragment = activity.getQuotationFragment();
            fragment.removeQuotationFragment();
            fragment.showQuotation(fragment.getSimulationFragment(), product);
            activity.selectTab(2);
            if (getActivity() instanceof NewSimulationPracticeActivity) {
                NewSimulationPracticeActivity simulationPracticeActivity = (NewSimulationPracticeActivity) getActivity();
                // Hides the simulation activity's top layout while the quotation page is shown.
                simulationPracticeActivity.setTopLayoutVisibility(View.GONE);
            }
        }
    }

    private void startFundRefresh() {
        // Sent without delay, so the burst's reset and first 5-second wait start right away.
        handler.sendEmptyMessage(MSG_START_FUND_REFRESH);
    }

    private void requestPositionOrders() {
        if (isLoggedIn()) {
            new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/order/findPositionOrder"))
                    .put("token", (Object) UserSession.getInstance().getToken())
                    .put("fundType", fundType)
                    .type(new TypeToken<ListResponse<PositionOrder>>() {
                    }.getType())
                    .listener(new Callbacks.ResponseListener<ListResponse<PositionOrder>>() {
                        @Override
                        public void onResponse(ListResponse<PositionOrder> response) {
                            // Success without data gives an empty list and the main-currency
                            // header; a failure keeps the previous list and only resets the header
                            // currency.
                            if (response.isSuccess()) {
                                if (response.hasData()) {
                                    positionOrders = response.getData();
                                } else {
                                    positionOrders = new ArrayList<>();
                                    headerFundView.setMainCurrency();
                                }
                                notifyPositionsChanged();
                                updateTotalProfit();
                                // The held products' quotes and market status, now that they are known.
                                startQuota();
                                // Dropping the pending poll before scheduling keeps a single
                                // 15-second loop, however many list responses arrive.
                                handler.removeMessages(MSG_MARKET_STATUS);
                                scheduleMarketStatus();
                            } else {
                                headerFundView.setMainCurrency();
                            }
                        }
                    })
                    .errorListener(new VolleyErrorListener())
                    .build()
                    .send(getSimpleName());
        }
    }

    private void scheduleMarketStatus() {
        handler.sendEmptyMessageDelayed(MSG_MARKET_STATUS, MARKET_STATUS_INTERVAL);
    }

    private void requestMarketStatus() {
        // Skipped when there are no positions or updates are paused; the caller reschedules
        // anyway.
        if (!CollectionUtil.isEmpty(positionOrders) && canRefresh) {
            // The codes are taken when the request is sent, not when the response arrives.
            String[] productCodes = heldProductCodes();

            new MarketStatusFetcher()
                    .setListener(new MarketStatusFetcher.MarketStatusListener() {
                        @Override
                        public void onSuccess(ListResponse<MarketStatusFetcher.MarketStatus> response) {
                            if (!response.isSuccess()) {
                                return;
                            }
                            // Each status is applied to every order with the same product code, so
                            // two orders on one product both change. The adapter is not notified
                            // here; rows show the status at the next notifyPositionsChanged, for
                            // example on the next quote tick.
                            if (response.getData() != null && CollectionUtil.isNotEmpty(positionOrders)) {
                                List<MarketStatusFetcher.MarketStatus> marketStatus = response.getData();
                                for (MarketStatusFetcher.MarketStatus status : marketStatus) {
                                    for (int i = 0; i < positionOrders.size(); i++) {
                                        if (status.getProductCode().equals(positionOrders.get(i).getProductCode())) {
                                            positionOrders.get(i).setMarketStatus(status.getStatus());
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    })
                    .queryMarketStatus(productCodes);
        }
    }

    /** Product codes in list order; a product held in several orders appears once per order. */
    private String[] heldProductCodes() {
        // A null or empty list gives a zero-length array.
        String[] productCodes = new String[CollectionUtil.isEmpty(positionOrders) ? 0 : positionOrders.size()];
        for (int i = 0; i < productCodes.length; i++) {
            productCodes[i] = positionOrders.get(i).getProductCode();
        }
        return productCodes;
    }

    private void updateTotalProfit() {
        // Also called from network and socket callbacks, so the detached case is checked first.
        if (!isAdded()) {
            return;
        }

        // The total is computed by PositionOrder.totalProfit from the current list.
        setTotalProfit(PositionOrder.totalProfit(positionOrders));
    }

    private void setTotalProfit(double totalProfit) {
        // Both fund views get the same total with the session's finances: the header view in the
        // list and emptyFundView in the empty layout, so either display is current.
        headerFundView.updateProfit(totalProfit, UserSession.getInstance().getUserFinances());
        emptyFundView.updateProfit(totalProfit, UserSession.getInstance().getUserFinances());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the base behaviour runs; visibility is handled in onUserVisibilityChanged.
        super.onHiddenChanged(hidden);
    }
}
