/*
 * Screen where the user sets up and submits an order on one product, in a long or short direction,
 * with a second pager page for a conditional entrust order. The launching intent supplies the
 * product, direction, market status and a first quote. onCreate then builds the two pay-config
 * fragments in a pager that cannot be swiped, requests the product lobby, market status and fee
 * config, and listens for the soft keyboard. Between onResume and onPause, live quotes from
 * QuotaManager replace quotaData and are pushed into the visible fragment and the price labels.
 * Submissions go through payCallback or conditionPayCallback, which turn the outcome into a toast,
 * an activity result or one of the OrderDialogs prompts.
 */
package com.talrivex.magnifier.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.adapter.GoldPayConfigAdapter;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.order.BasePayConfigFragment;
import com.talrivex.magnifier.fragment.order.PayConfigFragment;
import com.talrivex.magnifier.fragment.order.PayConfigLimitFragment;
import com.talrivex.magnifier.model.newmodel.ConditionPayResponse;
import com.talrivex.magnifier.model.newmodel.FeeRangConfig;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductMarketStatus;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.socket.SocketConfig;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.view.GolduySelectButton;
import com.talrivex.magnifier.view.ScrollableViewPager;
import com.talrivex.magnifier.volley.JsonParseError;
import com.talrivex.magnifier.widget.TabSwitcher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.Callbacks;
import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.MarketStatusChecker;
import unnamed.SoftKeyboardListener;
import unnamed.RequestBuilder;
import unnamed.VolleyErrorListener;
import unnamed.FeeRangeConfigRequest;
import unnamed.OrderRequester;
import unnamed.OrderNotifier;
import unnamed.QuotaManager;
import unnamed.DisplayUtil;
import unnamed.PriceFormatter;
import unnamed.LogUtil;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.ParamsRequest;

/**
 * 下单基本配置（止盈止损）
 *
 */
public class OrderConfigureActivity extends BaseRequestActivity implements View.OnClickListener, SoftKeyboardListener {

    private static final String TAG = "OrderConfigureActivity";

    //页面方向
    public static final int ORIENTATION_NONE = 0;// 无
    /**
     * Direction values carried by the ORIENTATION extra. getCurrentPrice uses the ask price for 1
     * and the bid price for 2, and returns -1 for any other value, including the -1 that
     * parserIntent uses when the extra is missing.
     */
    public static final int ORIENTATION_LONG = 1;// 买涨
    public static final int ORIENTATION_SHORT = 2;// 买跌

    /**
     * 下单页的显示模式 分两种情况，商品详情页过来和列表页过来
     */
    public static final int ENTRY_TYPE_MARKET = 1;
    /**
     * Entry mode values kept in entryFlag. With 1 the screen shows the product select button, and
     * while the market is open it shows the market-price layout instead of the confirm button.
     * With 0 it shows the product name and keeps the confirm button. ENTRY_TYPE_MARKET holds the
     * same value as ENTRY_TYPE_LIST.
     */
    public static final int ENTRY_TYPE_PRODUCT = 0;
    public static final int ENTRY_TYPE_LIST = 1;

    /**
     * Extra key for the entry mode. parserIntent reads the same literal and falls back to
     * ENTRY_TYPE_PRODUCT when the extra is absent.
     */
    public static final String ENTRY_FLAG_KEY = "FLAG_ENTRY";

    /**
     * Fields from here down are filled by parserIntent from the intent extras. They must be set
     * before initViews runs, because initViews reads entryFlag, orientation, fundType and
     * primaryProduct.
     */
    private int entryFlag = ENTRY_TYPE_PRODUCT;
    private int orientation;
    /**
     * Product being traded. It comes from the intent and may be replaced by the first entry of the
     * lobby response. Most methods dereference it without a null check.
     */
    private Product primaryProduct;
    /**
     * Second product of a two-product lobby response. It stays null when the lobby returns one
     * product or fails, which the unit toggle and the submit paths check before using it.
     */
    private Product secondaryProduct;

    /**
     * Fund type of primaryProduct, copied once in parserIntent. In the error handlers 0 leads to
     * the balance dialog and 1 to the points dialog. onOrderSuccess returns to MainActivity only
     * for 0.
     */
    private int fundType;

    /**
     * Builds the launch intent under the keys that parserIntent reads back. The entry flag is
     * always ENTRY_TYPE_PRODUCT, so screens opened this way take the product-name layout.
     */
    public static Intent createIntent(Context context, int orientation, Product product, ProductMarketStatus status, FuturesQuotaData quotaData) {
        Intent intent = new Intent(context, OrderConfigureActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("ORIENTATION", orientation);
        intent.putExtra("STATUS", status);
        intent.putExtra("QUOTA_DATA", quotaData);
        intent.putExtra(ENTRY_FLAG_KEY, ENTRY_TYPE_PRODUCT);
        return intent;
    }

    /**
     * Started for a result with request code 1652. The caller gets RESULT_OK from onOrderSuccess
     * when fundType is not 0, or RESULT_CANCELED with a PAY_GIVE_UP intent from onPayGiveUp.
     */
    public static void startShort(Activity activity, Product product, ProductMarketStatus status, FuturesQuotaData quotaData) {
        activity.startActivityForResult(createIntent(activity, ORIENTATION_SHORT, product, status, quotaData), 1652);
    }

    public static void startLong(Activity activity, Product product, ProductMarketStatus status, FuturesQuotaData quotaData) {
        activity.startActivityForResult(createIntent(activity, ORIENTATION_LONG, product, status, quotaData), 1652);
    }

    /**
     * Inner helper that owns every prompt shown after a submit. It is created in initViews, so any
     * dialog call before that point would hit null.
     */
    private OrderDialogs dialogs;
    private View topLayout;
    private TextView protocolText;
    private TextView productCodeText;
    private TextView sellUnitText;
    private TextView buyUnitText;
    private GolduySelectButton productSelectButton;
    private View footerView;
    /**
     * “下单”确认按钮
     */
    private LinearLayout confirmButtonLayout;
    private TextView buyText;

    private TextView marketPriceText;
    private CheckBox checkBox;
    /**
     * Value passed with every submit. It is set in onResume and reset each time the user dismisses
     * a failure dialog, so a retry after a dismissed failure sends a different value from the
     * failed attempt.
     */
    private String requestTimestamp;

    private LinearLayout longPositionLayout;
    private TextView longPriceText;
    private LinearLayout shortPositionLayout;
    private TextView shortPriceText;

    private GoldPayConfigAdapter payConfigAdapter;
    private ScrollableViewPager viewPager;
    private TabSwitcher tabSwitcher;
    /**
     * Latest quote. It starts from the intent extra and is overwritten by each matching socket
     * message. All of the ask, bid, current price and quote timestamp getters fall back to -1 or
     * "" while it is null.
     */
    private FuturesQuotaData quotaData;

    private PayConfigFragment payConfigFragment;
    private PayConfigLimitFragment payConfigLimitFragment;
    private LinearLayout marketPriceLayout;

    /**
     * Market status from the intent, later replaced by loadMarketStatus. A null value counts as
     * closed in isMarketOpen and stops refreshTradeButtons and refreshQuota early.
     */
    private ProductMarketStatus marketStatus;
    /**
     * Listener kept so the same object can re-subscribe on reconnect. onResume creates a new one
     * each time.
     */
    private QuotaManager.QuotaListener quoteListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. parserIntent fills the fields that initViews dereferences, and
        // initViews creates the fragments that applyEntryFlag later configures. The lobby listener
        // touches topLayout, which exists only after initViews.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_order_configure);
        loadProductLobby();
        // Starts the market-status and fee-config requests. Their callbacks update the buttons and
        // the fragments whenever they return.
        loadInitialData();
        applyEntryFlag();
        registerSoftKeyboardListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);

        // The dialogs object is built before any listener can trigger a submit, since payCallback
        // reaches it on every outcome.
        dialogs = new OrderDialogs(this);

        footerView = findViewById(R.id.footer);
        marketPriceLayout = (LinearLayout) findViewById(R.id.market_price_order);
        tabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher_order);
        confirmButtonLayout = (LinearLayout) findViewById(R.id.lr_confirm_bt);
        buyText = (TextView) findViewById(R.id.order_buy_txt);
        marketPriceText = (TextView) findViewById(R.id.tv_price_market);
        protocolText = (TextView) findViewById(R.id.textview_protocol);
        TextView productNameText = (TextView) findViewById(R.id.tv_product);
        productSelectButton = (GolduySelectButton) findViewById(R.id.bt_product);
        productCodeText = (TextView) findViewById(R.id.tv_product_code);
        longPositionLayout = (LinearLayout) findViewById(R.id.order_buy_long_position);
        longPriceText = (TextView) findViewById(R.id.order_buy_long_price);
        // Both direction buttons get white text and no compound drawables. Their enabled state is
        // set at the end of this method from the market status.
        longPositionLayout.setBackgroundResource(R.drawable.button_buy_long_order_configure);
        longPriceText.setTextColor(Color.WHITE);
        TextView longText = (TextView) findViewById(R.id.order_buy_long_price_txt);
        longText.setTextColor(Color.WHITE);
        longText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        shortPositionLayout = (LinearLayout) findViewById(R.id.order_buy_short_position);
        shortPriceText = (TextView) findViewById(R.id.order_buy_short_price);
        shortPositionLayout.setBackgroundResource(R.drawable.button_buy_short_order_configure);

        shortPriceText.setTextColor(Color.WHITE);
        // At this point marketStatus and quotaData come only from the intent. The label therefore
        // shows the intent quote for the chosen direction, or the dash placeholder when either is
        // missing.
        marketPriceText.setText(buildBuyPriceDisplay());
        TextView shortText = (TextView) findViewById(R.id.order_buy_short_price_txt);
        shortText.setTextColor(Color.WHITE);
        shortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        sellUnitText = (TextView) findViewById(R.id.unit_s);
        buyUnitText = (TextView) findViewById(R.id.unit_b);
        topLayout = findViewById(R.id.layout_top);

        sellUnitText.setOnClickListener(this);
        buyUnitText.setOnClickListener(this);

        TextView backButton = (TextView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A list entry shows the select button labelled with the short code, plus a protocol title
        // built from the product code. Otherwise the product name is shown and the title uses the
        // name. The protocol row is hidden further down in either case.
        if (entryFlag == ENTRY_TYPE_LIST) {
            productSelectButton.setVisibility(View.VISIBLE);
            productNameText.setVisibility(View.GONE);
            productSelectButton.setText(primaryProduct.getShortCode());
            protocolText.setText(buildProtocolTitleByCode());
        } else {
            productSelectButton.setVisibility(View.GONE);
            productNameText.setVisibility(View.VISIBLE);
            productNameText.setText(primaryProduct.getProductName());
            protocolText.setText(buildProtocolTitle());
        }

        productCodeText.setText(primaryProduct.getProductCode());

        productSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Handles taps on the tab bar. Going Left resets the limit fragment, moves the pager to
        // page 0 and chooses between the confirm button and the market-price layout in the same
        // way as refreshTradeButtons.
        tabSwitcher.setOnTabSwitchListener(new TabSwitcher.OnTabSwitchListener() {
            @Override
            public void onTabSwitch(TabSwitcher switcher, TabSwitcher.Part destPart) {

                if (destPart == TabSwitcher.Part.Left) {
                    payConfigLimitFragment.resetItems();
                    viewPager.setCurrentItem(0);
                    if (entryFlag == ENTRY_TYPE_LIST) {
                        if (marketStatus != null && marketStatus.isOpen()) {
                            confirmButtonLayout.setVisibility(View.GONE);
                            marketPriceLayout.setVisibility(View.VISIBLE);
                        } else {
                            confirmButtonLayout.setVisibility(View.VISIBLE);
                            marketPriceLayout.setVisibility(View.GONE);
                        }
                    } else {
                        confirmButtonLayout.setVisibility(View.VISIBLE);
                        marketPriceLayout.setVisibility(View.GONE);
                    }
                } else if (destPart == TabSwitcher.Part.Right) {
                    // The Right tab does not open page 1. It snaps the tab back to Left and shows
                    // a coming-soon toast.
                    tabSwitcher.switchTo(TabSwitcher.Part.Left);
                    ToastHelper.showGravityToastRes(R.string.features_coming_soon);
                }
            }
        });


        shortPositionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        longPositionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        viewPager = (ScrollableViewPager) findViewById(R.id.viewPager);
        // Swiping is disabled, so pages change only through setCurrentItem calls.
        viewPager.setScrollable(false);

        // Fragment order from createPayFragments sets the page indexes: PayConfigFragment is page
        // 0 and PayConfigLimitFragment is page 1. onPageSelected and the quote handler rely on
        // this order.
        payConfigAdapter = new GoldPayConfigAdapter(getSupportFragmentManager(),
                createPayFragments());

        viewPager.setAdapter(payConfigAdapter);
        // Reconfigures the shared confirm button for each page. Page 1 replaces its text,
        // background and click listener, so page 0 has to put all three back.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Page 0 clears the limit fragment's inputs, refreshes the buttons and puts the
                // tab back to Left.
                if (position == 0) {
                    payConfigLimitFragment.resetItems();
                    refreshTradeButtons();

                    tabSwitcher.switchTo(TabSwitcher.Part.Left);
                    if (entryFlag == ENTRY_TYPE_LIST) {
                        if (marketStatus != null && marketStatus.isOpen()) {
                            confirmButtonLayout.setVisibility(View.GONE);
                            marketPriceLayout.setVisibility(View.VISIBLE);
                        } else {
                            confirmButtonLayout.setVisibility(View.VISIBLE);
                            marketPriceLayout.setVisibility(View.GONE);
                        }
                    } else {
                        confirmButtonLayout.setVisibility(View.VISIBLE);
                        marketPriceLayout.setVisibility(View.GONE);
                        // For a product entry with the market open, the button gets a small
                        // direction title above the live price. For long the price is the ask, for
                        // short the bid, and for any other orientation the title stays long with
                        // an empty price. confirmClickListener is reattached because page 1 may
                        // have replaced it.
                        if (marketStatus != null && marketStatus.isOpen()) {
                            String buyTitle = getString(R.string.buy_long_position);
                            String sellPrice = "";
                            if (orientation == ORIENTATION_LONG) {
                                buyTitle = getString(R.string.buy_long_position);
                                sellPrice = String.valueOf(getAskPrice());
                            } else if (orientation == ORIENTATION_SHORT) {
                                buyTitle = getString(R.string.buy_short_position);
                                sellPrice = String.valueOf(getBidPrice());
                            }
                            buyText.setTextSize(8);
                            buyText.setText(buyTitle);
                            buyText.setVisibility(View.VISIBLE);
                            marketPriceText.setVisibility(View.VISIBLE);
                            marketPriceText.setTextSize(18);
                            marketPriceText.setText(PriceFormatter.decimalSpan(sellPrice, 1.25f));
                            marketPriceText.setTextColor(getResources().getColor(R.color.pure_white));
                            confirmButtonLayout.setOnClickListener(confirmClickListener);
                            buyText.setTextColor(getResources().getColor(R.color.pure_white));
                        }
                    }

                } else if (position == 1) {

                    // Page 1 clears the market-order fragment's inputs and shows the confirm
                    // button. The label text, style and limitClickListener change only while the
                    // market is open. When closed, the button keeps whatever listener it already
                    // had.
                    payConfigFragment.resetItems();
                    tabSwitcher.switchTo(TabSwitcher.Part.Right);
                    confirmButtonLayout.setVisibility(View.VISIBLE);
                    marketPriceLayout.setVisibility(View.GONE);
                    if (marketStatus != null && marketStatus.isOpen()) {
                        confirmButtonLayout.setBackgroundResource(R.drawable.button_buy_pay_config);
                        marketPriceText.setText("确认委托");// 止盈止损确认按钮
                        marketPriceText.setGravity(Gravity.CENTER_VERTICAL);
                        marketPriceText.setTextColor(getResources().getColor(R.color.black_main));
                        marketPriceText.setTextSize(14.f);
                        buyText.setVisibility(View.INVISIBLE);
                        confirmButtonLayout.setEnabled(isMarketOpen());
                        confirmButtonLayout.setOnClickListener(limitClickListener);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Initial state: the button texts come from the intent status. Every trade button is
        // enabled only while the market is open, and the confirm button starts on the market-order
        // listener.
        refreshTradeButtons();
        findViewById(R.id.layout_protocol).setVisibility(View.GONE);

        longPositionLayout.setEnabled(isMarketOpen());
        shortPositionLayout.setEnabled(isMarketOpen());
        confirmButtonLayout.setEnabled(isMarketOpen());
        confirmButtonLayout.setOnClickListener(confirmClickListener);
    }

    /**
     * 根据当前的资金帐户类型，创建对应的fragment
     */
    private List<BasePayConfigFragment> createPayFragments() {
        // When fundType is -1 the list stays empty and both fragment fields stay null. The
        // refresh, bind and entry-flag helpers check for that. Otherwise the market-order fragment
        // is added first, at index 0, and the limit fragment second.
        List<BasePayConfigFragment> payConfigFragments = new ArrayList<>();
        if (fundType != -1) {
            payConfigFragment = PayConfigFragment.newInstance(fundType, orientation, primaryProduct);
            payConfigFragments.add(payConfigFragment);
            payConfigLimitFragment = PayConfigLimitFragment.newInstance(fundType, orientation, primaryProduct.getProductCode());
            payConfigFragments.add(payConfigLimitFragment);
        }
        return payConfigFragments;
    }

    /**
     * 初始化页面数据。
     */
    private void loadInitialData() {
        // Both requests run in parallel, and neither waits for the lobby response.
        loadMarketStatus();
        requestFeeConfig(primaryProduct);
    }

    /**
     * Asks each existing fragment to recompute its fees. A null fragment is skipped.
     */
    private void refreshFragments() {
        if (payConfigFragment != null) {
            payConfigFragment.refreshFees();
        }
        if (payConfigLimitFragment != null) {
            payConfigLimitFragment.refreshFees();
        }
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        // Every extra other than the entry flag is read only for a product entry. For any other
        // flag, primaryProduct and the rest keep their defaults.
        entryFlag = intent.getIntExtra("FLAG_ENTRY", ENTRY_TYPE_PRODUCT);
        if (entryFlag == ENTRY_TYPE_PRODUCT) {
            orientation = intent.getIntExtra("ORIENTATION",
                    -1);
            primaryProduct = (Product) intent.getSerializableExtra("product");
            // fundType is copied here and never updated, even if the lobby later replaces
            // primaryProduct.
            fundType = primaryProduct.getFundType();
            marketStatus = (ProductMarketStatus) intent.getSerializableExtra("STATUS");
            quotaData = (FuturesQuotaData) intent.getSerializableExtra("QUOTA_DATA");
        }
    }

    public void loadProductLobby() {
        // The progress dialog shown here is dismissed in both the response listener and the error
        // listener.
        showProgressDialog();
        Callbacks.ResponseListener<ListResponse<List<Product>>> listener
                = new Callbacks.ResponseListener<ListResponse<List<Product>>>() {
            @Override
            public void onResponse(ListResponse<List<Product>> response) {
                dismissProgressDialog();
                if (response.isSuccess()) {
                    if (response.hasData()) {
                        // The first element of the data list is the product list. With two
                        // products both are stored and the unit toggle row is shown. With one,
                        // only primaryProduct is replaced and the row is hidden. Any other size
                        // leaves the products and the row visibility unchanged.
                        if (response.getData().get(0).size() == 2) {
                            primaryProduct = response.getData().get(0).get(0);
                            secondaryProduct = response.getData().get(0).get(1);
                            topLayout.setVisibility(View.VISIBLE);
                        } else if (response.getData().get(0).size() == 1) {
                            primaryProduct = response.getData().get(0).get(0);
                            topLayout.setVisibility(View.GONE);
                        }
                    } else {
                        topLayout.setVisibility(View.GONE);
                    }
                } else {
                    topLayout.setVisibility(View.GONE);
                }
            }
        };

        Type dataType = new TypeToken<ListResponse<List<Product>>>() {
        }.getType();
        Type responseType = new TypeToken<ListResponse<List<Product>>>() {
        }.getType();

        // The request is keyed on fundType, product code and the session token of the current
        // product. The error listener dismisses the progress dialog after the default handling.
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/queryProductLobby")).param("fundType", primaryProduct.getFundType()).param("productCode", (Object) primaryProduct.getProductCode()).param("token", (Object) UserSession.getInstance().getToken()).type(responseType).type(dataType).listener(listener).errorListener(new VolleyErrorListener(false) {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                dismissProgressDialog();
            }
        }).build().send();
    }

    public int getDecimalPlaces() {
        return primaryProduct.getDecimalPlaces();
    }


    /**
     * 刷新各种选择方式 的文本数据
     */
    public void refreshTradeButtons() {

        // Enabled state is set before the null check, so with no status all three buttons end up
        // disabled.
        longPositionLayout.setEnabled(isMarketOpen());
        shortPositionLayout.setEnabled(isMarketOpen());
        confirmButtonLayout.setEnabled(isMarketOpen());

        if (marketStatus == null) {
            return;
        }
        // While the market is open, the chosen direction sets the button title, background and
        // price. The ask is used for long and the bid for short. A -1 price from a missing quote
        // is shown as "- -".
        if (marketStatus.isOpen()) {
            if (entryFlag == ENTRY_TYPE_LIST) {
                confirmButtonLayout.setVisibility(View.GONE);
                marketPriceLayout.setVisibility(View.VISIBLE);
            } else {
                confirmButtonLayout.setVisibility(View.VISIBLE);
                marketPriceLayout.setVisibility(View.GONE);
            }
            if (orientation == ORIENTATION_LONG) {
                buyText.setText(R.string.buy_long);
                String sellPrice;
                if (getAskPrice() != -1) {
                    sellPrice = String.valueOf(getAskPrice());
                } else {
                    sellPrice = "- -";
                }
                marketPriceText.setText(PriceFormatter.decimalSpan(sellPrice, 1.25f));
                confirmButtonLayout.setBackgroundResource(R.drawable.button_buy_long);
            } else if (orientation == ORIENTATION_SHORT) {
                buyText.setText(R.string.buy_short);
                String sellPrice;
                if (getBidPrice() != -1) {
                    sellPrice = String.valueOf(getBidPrice());
                } else {
                    sellPrice = "- -";
                }
                marketPriceText.setText(PriceFormatter.decimalSpan(sellPrice, 1.25f));
                confirmButtonLayout.setBackgroundResource(R.drawable.button_buy_short);
            }

        } else {
            // When not open, the title is hidden, the closed background is used and the label
            // tells closed from resting. isClose picks which of the two strings appears.
            buyText.setVisibility(View.INVISIBLE);
            confirmButtonLayout.setBackgroundResource(R.drawable.button_buy_pay_config_close);
            if (marketStatus.isClose()) {
                marketPriceText.setText(R.string.market_already_close);
            } else {
                marketPriceText.setText(R.string.market_already_rest);
            }
            marketPriceText.setTextColor(getResources().getColor(R.color.black_main));
        }
    }

    /**
     * 刷新quota数据
     */
    private void refreshQuota() {
        // Does nothing unless the market is open. Prices are formatted with the product's decimal
        // places. For example, an ask of 3.5 with 2 places is passed as the formatted string
        // before the decimal span is applied.
        if (marketStatus != null && marketStatus.isOpen()) {
            String longPrice = PriceFormatter.formatPatternDecimals(getAskPrice(), getDecimalPlaces());
            longPriceText.setText(PriceFormatter.decimalSpan(longPrice, 1.25f));
            String shortPrice = PriceFormatter.formatPatternDecimals(getBidPrice(), getDecimalPlaces());
            shortPriceText.setText(PriceFormatter.decimalSpan(shortPrice, 1.25f));
            // Only page 0 gets the live price. On page 1 the same TextView carries the entrust
            // confirm label, and writing a price would overwrite it.
            if (viewPager.getCurrentItem() == 0) {
                String marketPrice = PriceFormatter.formatPatternDecimals(getCurrentPrice(), getDecimalPlaces());
                marketPriceText.setText(PriceFormatter.decimalSpan(marketPrice, 1.25f));
            }
        }
    }


    public boolean isMarketOpen() {
        return marketStatus != null && marketStatus.isOpen();
    }

    /**
     * 获取当前看到的报价（买或卖）
     */
    private double getCurrentPrice() {
        // Returns the ask for long and the bid for short. It returns -1 when there is no quote or
        // the orientation is neither, so a long order with ask 3.5 yields 3.5 and a missing quote
        // yields -1.
        if (quotaData != null) {
            if (orientation == ORIENTATION_LONG) {
                return quotaData.getAskPrice1();
            } else if (orientation == ORIENTATION_SHORT) {
                return quotaData.getBidPrice1();
            }
        }
        return -1;
    }

    /**
     * Quote timestamp sent with market orders, or an empty string before any quote exists.
     */
    private String getQuoteTimeStamp() {
        if (quotaData != null) {
            return quotaData.getTimeStamp();
        }
        return "";
    }

    /**
     * 获取卖出价
     */
    private double getAskPrice() {
        // The -1 fallback lets callers tell a missing quote from a real price. refreshTradeButtons
        // checks for exactly -1.
        if (quotaData != null) {
            return quotaData.getAskPrice1();
        }
        return -1;
    }

    /**
     * 获取买入价
     */
    private double getBidPrice() {
        if (quotaData != null) {
            return quotaData.getBidPrice1();
        }
        return -1;
    }

    /**
     * The formatted price needs a status and a price of at least zero. A -1 from a missing quote
     * falls through to the dash placeholder.
     */
    private String buildBuyPriceDisplay() {
        if (marketStatus != null) {
            double price = getCurrentPrice();
            LogUtil.error("getCurrentBuyPriceDisplay=" + price);
            if (price >= 0) {
                return PriceFormatter.formatByPriceScale(price, primaryProduct);
            }
        }
        return "— —";
    }

    private void subscribeQuota() {
        // Market data messages are parsed through SocketConfig. Command messages are ignored.
        quoteListener = new QuotaManager.QuotaListener() {
            @Override
            public void onCommand(String cmd) {
            }

            @Override
            public void onMarketData(String data) {
                if (data != null) {
                    FuturesQuotaData dataModel = SocketConfig.getQuotaData(data);
                    if (dataModel != null) {
                        // Quotes for other products are dropped. The message's product name is
                        // compared with this product's code.
                        if (dataModel.getProductName().equals(primaryProduct.getProductCode())) {
                            quotaData = dataModel;
                            // The fragment at the pager's current index receives the new reference
                            // price. The limit fragment also gets the ask as its loss value and
                            // the bid as its profit value.
                            if (payConfigAdapter != null || viewPager != null) {
                                BasePayConfigFragment fragment = payConfigAdapter.getConfigFragment(viewPager.getCurrentItem());

                                fragment.setReferencePrice(getCurrentPrice());
                                if (fragment instanceof PayConfigLimitFragment) {
                                    ((PayConfigLimitFragment) fragment).setDialogLossValue(getAskPrice());
                                    ((PayConfigLimitFragment) fragment).setDialogProfitValue(getBidPrice());
                                }
                            }
                            // The labels are refreshed after quotaData has been replaced, so they
                            // show the new quote.
                            refreshQuota();
                        }
                    }
                }
            }

            @Override
            public void onReconnect() {
                // After a reconnect the same listener subscribes again for the current product
                // code.
                QuotaManager.getInstance().subscribe(this, primaryProduct.getProductCode());
            }
        };
        // Subscribes under primaryProduct's code. unsubscribeQuota uses the same code, so the
        // product should not change between onResume and onPause.
        QuotaManager.getInstance().subscribe(quoteListener, primaryProduct.getProductCode());
    }

    private void unsubscribeQuota() {
        QuotaManager.getInstance().unsubscribe(primaryProduct.getProductCode());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh value is set each time the screen returns to the foreground, before quotes start
        // flowing again.
        requestTimestamp = currentTimestamp();
        subscribeQuota();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Quote updates stop while paused and resume through subscribeQuota in onResume.
        unsubscribeQuota();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取商品的合作协议标题
     */
    private String buildProtocolTitle() {
        // Wraps the product name in fixed escaped literal text. With no product it returns null,
        // which setText accepts.
        if (primaryProduct != null) {
            return "\u300a" + primaryProduct.getProductName() + "\u5408\u4f5c\u534f\u8bae\u300b";
        }
        return null;
    }

    /**
     * 获取商品的合作协议标题
     */
    private String buildProtocolTitleByCode() {
        if (primaryProduct != null) {
            return "\u300a" + primaryProduct.getProductCode() + "\u5408\u4f5c\u534f\u8bae\u300b";
        }
        return null;
    }

    /**
     * Fee rules from the last successful fee-config response. Both submit listeners check it
     * before sending a market order.
     */
    private FeeRangConfig feeRangConfig; // 当前规则

    /**
     * Reads the config held by the market-order fragment, not the feeRangConfig field. The 44007
     * error branches show a dialog only when this is non-null.
     */
    private FeeRangConfig fetchFeeConfig() {
        return payConfigFragment.getFeeConfig();
    }

    /**
     * 拉取数据
     */
    private void requestFeeConfig(Product product) {
        // The product id is turned into a string by concatenation. The request passes this
        // activity as both arguments, and its onRequest overrides below handle start, success and
        // error.
        FeeRangeConfigRequest requester = new FeeRangeConfigRequest("" + product.getId(), product.getFundType(), product.getProductCode());
        addRequest(requester.buildRequest(this, this));
    }

    /**
     * 请求开始回调
     *
     * @param request 请求
     */
    @Override
    public void onRequestStart(Request request) {
        // Paired with the dismiss in onFeeConfigLoaded and onRequestError.
        showProgressDialog();
    }

    @Override
    public void onRequestSuccess(Object response) {
        // Every response arriving here is treated as a fee-config response and cast without a
        // check.
        onFeeConfigLoaded((Response) response);
    }

    /**
     * 配置拉取成功
     *
     * @param response 响应
     */
    public void onFeeConfigLoaded(Response<FeeRangConfig> response) {
        dismissProgressDialog();
        feeRangConfig = response.getData();
        if (feeRangConfig != null) {
            LogUtil.info(TAG, "stopLoss:" + feeRangConfig.getDefaultStopLoss() + ",stopProfit:" + feeRangConfig.getDefaultStopProfit());
            // The flag is read when the response arrives, so the config is tagged with whichever
            // product is selected at that moment.
            if (secondaryProductSelected) {
                feeRangConfig.setBelongProduct(secondaryProduct);
            } else {
                feeRangConfig.setBelongProduct(primaryProduct);
            }
            applyConfigToFragments();
        }
    }

    @Override
    public void onRequestError(VolleyError error) {
        // A failed fee request only logs. feeRangConfig keeps its previous value, and if there is
        // none the market-order confirm does nothing.
        dismissProgressDialog();
        LogUtil.error("onPullConfigDataFailure", error.getMessage());
    }

    /**
     * Hands the current config to both fragments. The limit fragment also gets the current price,
     * which is -1 until a quote exists.
     */
    private void applyConfigToFragments() {
        if (payConfigFragment != null) {
            payConfigFragment.bindFeeConfig(feeRangConfig);
        }
        if (payConfigLimitFragment != null) {
            payConfigLimitFragment.bindFeeConfig(feeRangConfig);
            payConfigLimitFragment.setReferencePrice(getCurrentPrice());
        }
    }

    private void loadMarketStatus() {
        // Looks up the status by product code, tagged with this activity's request tag. Only a
        // successful response that carries data updates the screen.
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/queryStatusAndTimePeriod")).param("productCode", (Object) primaryProduct.getProductCode()).type(new TypeToken<Response<ProductMarketStatus>>() {
        }.getType()).listener(new Callbacks.ResponseListener<Response<ProductMarketStatus>>() {
            @Override
            public void onResponse(Response<ProductMarketStatus> response) {
                if (response.isSuccess()) {
                    if (response.hasData()) {
                        showMarketStatus(response.getData());
                    }
                }
            }
        }).errorListener(new VolleyErrorListener(false)).build().sendWithTag(getRequestTag());
    }

    /**
     * The new status is stored first, so the button and quote refreshes that follow read it.
     * MarketStatusChecker then shows it to the user.
     */
    private void showMarketStatus(ProductMarketStatus status) {
        marketStatus = status;
        refreshTradeButtons();
        refreshQuota();
        MarketStatusChecker marketStatusPresenter = new MarketStatusChecker(this);
        marketStatusPresenter.show(status);
    }

    /**
     * Shows the deadline text only for a non-holiday status that is open or resting. A null status
     * or a holiday leaves the view unchanged.
     */
    private void showTradeEndTime(ProductMarketStatus status) {
        if (status != null && !status.isHoliday()) {
            TextView tradeEndTimeText = (TextView) findViewById(R.id.tv_trade_end_time);
            if (status.isOpen() || status.isRest()) {
                tradeEndTimeText.setText(TextHelper.getFormattedString(this, R.string.the_deadline_to, status.getTime()));
            }
        }
    }

    /**
     * For fundType 0 the user is sent to MainActivity with argument 1. Otherwise the caller gets
     * RESULT_OK. The screen closes in both cases.
     */
    public void onOrderSuccess() {
        if (fundType == 0) {
            MainActivity.launch(this, 1);
            finish();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * The PAY_GIVE_UP action tells this cancel apart from a plain back press, which leaves the
     * result unset.
     */
    public void onPayGiveUp() {
        setResult(Activity.RESULT_CANCELED, new Intent("PAY_GIVE_UP"));
        finish();
    }

    public void viewProtocol(View v) {
        openProtocol(getString(R.string.help_protocol),
                "/m/transaction");
    }

    /**
     * The title argument is not passed on. The page opens at the base URL plus the given path.
     */
    private void openProtocol(String title, String url) {
        WebActivity.openNewWebNoTitle(this, ApiUrls.getBaseUrl() + url);
    }

    /**
     * Must run after initViews has created the fragments. A null fragment is skipped.
     */
    public void applyEntryFlag() {
        if (payConfigFragment != null) {
            payConfigFragment.setPricingMode(entryFlag);
        }
        if (payConfigLimitFragment != null) {
            payConfigLimitFragment.setPricingMode(entryFlag);
        }
    }

    /**
     * The product id is narrowed to int for the intro screen, and the product's plate is passed
     * along.
     */
    public void openOrderIntro() {
        OrderConfigIntroActivity.startDeferRule(this, primaryProduct.getId().intValue(), primaryProduct.getPlate());
    }

    /**
     * The footer is hidden while the keyboard is open and brought back in onKeyboardHidden.
     */
    @Override
    public void onKeyboardShown() {
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardHidden() {
        // Resets and refreshes the market-order fragment before the footer reappears.
        if (payConfigFragment != null) {
            payConfigFragment.resetAndRefresh();
        }
        footerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                footerView.setVisibility(View.VISIBLE);
            }
        }, 150);// 等软键盘收起后，再显示 footer
    }

    /**
     * Non-static inner class, so its handlers can reach the activity's fields and methods:
     * requestTimestamp, tabSwitcher, finish and onPayGiveUp.
     */
    public class OrderDialogs {
        private OrderConfigureActivity activity;

        public OrderDialogs(OrderConfigureActivity context) {
            activity = context;
        }

        public void showComingSoonDialog() {
            new SimpleAlertDialog.SimpleAlertDialogBuilder(activity)
                    .setMessageRes(R.string.hall_coming_soon)
                    .setPositiveButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }


        /**
         * The text is added before the icon, so it sits above it. Tapping anywhere on the layout
         * opens the order records for fundType and closes this screen.
         */
        public void showEntrustSuccessDialog() {
            LinearLayout dialogLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogLayout.setGravity(Gravity.CENTER);
            dialogLayout.setLayoutParams(layoutParams);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);

            ImageView iconView = new ImageView(activity);
            iconView.setImageResource(R.drawable.entrust_order);
            dialogLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderRecordActivity.launch(OrderDialogs.this.activity, fundType);
                    finish();
                }
            });
            TextView textView = new TextView(activity);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding((int) DisplayUtil.dpToPx(10), (int) DisplayUtil.dpToPx(10), (int) DisplayUtil.dpToPx(10), (int) DisplayUtil.dpToPx(10));
            textView.setText(R.string.entrust_success);
            dialogLayout.addView(textView);
            dialogLayout.addView(iconView);
            AlertDialog dialog = new AlertDialog.AlertDialogBuilder(activity)
                    .setCustomView(dialogLayout)
                    .setNegativeButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onPayGiveUp();
                        }
                    })
                    .setCanceledOnTouchOutside(false).create();
            dialog.show();
        }

        public void showFluctuationDialog(String message) {
            // Splits on a literal pipe. For "A|B|C" the message shows A, the first line shows B,
            // and C is dropped. A message without a pipe fills only the message view.
            String[] messages = message.split("\\|");
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_view_qutation_fluctuation, null);
            TextView tv_message = (TextView) dialogView.findViewById(R.id.message);
            TextView tv_first_line = (TextView) dialogView.findViewById(R.id.first_line);
            if (messages.length > 1) {
                tv_message.setText(messages[0]);
                tv_first_line.setText(messages[1]);
            } else {
                if (messages.length == 1) {
                    tv_message.setText(messages[0]);
                }
            }
            SimpleAlertDialog dialog = new SimpleAlertDialog.SimpleAlertDialogBuilder(activity)
                    .setCustomView(dialogView)
                    .setPositiveButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        }

        /**
         * Recharge opens the money-in page. Cancel refreshes requestTimestamp so the next attempt
         * sends a new value.
         */
        public void showBalanceNotEnoughDialog() {
            new SimpleAlertDialog.SimpleAlertDialogBuilder(activity).setMessageRes(R.string.balance_is_not_enough).setPositiveButtonRes(R.string.recharge, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    WebActivity.openMoneyIn(activity);
                }
            }).setNegativeButtonRes(R.string.negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestTimestamp = currentTimestamp();
                    dialog.dismiss();
                }
            }).create().show();
        }

        /**
         * Shown for error code 44026. Dismissing it refreshes requestTimestamp.
         */
        public void showPriceLimitDialog() {
            AlertDialog dialog = new AlertDialog.AlertDialogBuilder(activity).setMessage("申报失败，超过涨跌幅限制").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestTimestamp = currentTimestamp();
                    dialog.dismiss();
                }
            }).create();
            dialog.show();
        }

        /**
         * Shown for codes 49999 and 49997. The positive button refreshes the timestamp. The
         * negative button switches the tab to Right, which the tab listener turns back to Left
         * with a coming-soon toast.
         */
        public void showCashUnavailableDialog() {
            AlertDialog dialog = new AlertDialog.AlertDialogBuilder(activity).setMessage("抱歉，目前暂不支持现金交易！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestTimestamp = currentTimestamp();
                    dialog.dismiss();
                }
            }).setNegativeButton("积分模拟", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    tabSwitcher.switchTo(TabSwitcher.Part.Right);
                }
            }).create();
            dialog.show();
        }

        /**
         * Points version of the balance prompt. It has no recharge option, only a dismiss that
         * refreshes the timestamp.
         */
        public void showPointsInsufficientDialog() {
            AlertDialog dialog = new AlertDialog.AlertDialogBuilder(activity).setMessage("您当前积分余额不足，无法买入").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestTimestamp = currentTimestamp();
                    dialog.dismiss();
                }
            }).create();
            dialog.show();
        }

        /**
         * onOrderSuccess calls finish, but the order notification after it still runs because
         * finish does not return early from this method.
         */
        public void onOrderSubmitted() {
            ToastHelper.showSucceedOrderToast("申报成功");
            onOrderSuccess();
            OrderNotifier.notifyOrderPlaced();
        }

        /**
         * An empty or null message shows nothing at all. One button dismisses and refreshes the
         * timestamp. The other goes back through onPayGiveUp, which closes the screen.
         */
        public void showErrorDialog(String msg) {
            if (!TextUtils.isEmpty(msg)) {
                AlertDialog dialog = new AlertDialog.AlertDialogBuilder(activity).setMessage(msg)
                        .setNegativeButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestTimestamp = currentTimestamp();
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButtonRes(R.string.back_to_hall, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onPayGiveUp();
                            }
                        }).setCanceledOnTouchOutside(false).create();
                dialog.show();
            }
        }

        /**
         * Fixed failure text, routed through showErrorDialog so it offers the same two buttons.
         */
        public void showSubmitFailed() {
            showErrorDialog("申报失败");
        }
    }

    /**
     * Current epoch milliseconds as a decimal string.
     */
    public String currentTimestamp() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Submits a market order for whichever product the unit toggle selects, using the current
     * price, the quote timestamp and payCallback. Nothing is sent until a fee config has loaded.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.error("mNormalClickListener" + payConfigFragment.getStopProfitValue());
            if (secondaryProductSelected) {
                if (feeRangConfig != null && secondaryProduct != null) {
                    payConfigFragment.submitOrder(requestTimestamp, orientation, fundType, secondaryProduct.getProductCode(), getCurrentPrice(), getQuoteTimeStamp(), secondaryProduct.getProductTypeId(), payCallback);
                }
            } else {
                if (feeRangConfig != null && primaryProduct != null) {
                    payConfigFragment.submitOrder(requestTimestamp, orientation, fundType, primaryProduct.getProductCode(), getCurrentPrice(), getQuoteTimeStamp(), primaryProduct.getProductTypeId(), payCallback);
                }
            }
        }
    };
    /**
     * Set by the unit toggles. The fee-config handler and both submit paths read it to pick
     * secondaryProduct or primaryProduct.
     */
    boolean secondaryProductSelected = false;

    /**
     * The two unit buttons swap highlight colors, request the fee config for their product and set
     * the selection flag. The flag changes even when secondaryProduct is null and no request is
     * sent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unit_b:
                buyUnitText.setTextColor(getResources().getColor(R.color.white1));
                buyUnitText.setBackgroundColor(getResources().getColor(R.color.purple_main2));
                sellUnitText.setBackgroundColor(getResources().getColor(R.color.transparent));
                sellUnitText.setTextColor(getResources().getColor(R.color.color6));
                if (secondaryProduct != null) {
                    requestFeeConfig(secondaryProduct);
                }
                this.secondaryProductSelected = true;
                break;
            case R.id.unit_s:
                sellUnitText.setTextColor(getResources().getColor(R.color.white1));
                sellUnitText.setBackgroundColor(getResources().getColor(R.color.purple_main2));
                buyUnitText.setBackgroundColor(getResources().getColor(R.color.transparent));
                buyUnitText.setTextColor(getResources().getColor(R.color.color6));
                if (primaryProduct != null) {
                    requestFeeConfig(primaryProduct);
                }
                this.secondaryProductSelected = false;
                break;
        }
    }

    /**
     * Handles a market order's outcome for the selected product. Success prepares the quick-buy
     * state and runs onOrderSubmitted.
     */
    private OrderRequester.BuyOrderListener payCallback = new OrderRequester.BuyOrderListener() {
        @Override
        public void onResponse(Response<Object> response) {
            LogUtil.debug("onPaySuccess:", response.getData());
            dismissProgressDialog();
            if (secondaryProductSelected) {
                if (response.isSuccess()) {
                    payConfigFragment.prepareQuickBuy(secondaryProduct.getProductCode(), fundType);
                    dialogs.onOrderSubmitted();
                } else if (OrderRequester.isSpecialFutures(response.getCode())) {
                    if (secondaryProduct.isMoneyFund()) {
                        dialogs.showBalanceNotEnoughDialog();
                    } else {
                        dialogs.showPointsInsufficientDialog();
                    }
                } else {
                    dialogs.showErrorDialog(response.getMsg());
                }
            } else {
                if (response.isSuccess()) {
                    payConfigFragment.prepareQuickBuy(primaryProduct.getProductCode(), fundType);
                    dialogs.onOrderSubmitted();
                } else if (OrderRequester.isSpecialFutures(response.getCode())) {
                    if (primaryProduct.isMoneyFund()) {
                        dialogs.showBalanceNotEnoughDialog();
                    } else {
                        dialogs.showPointsInsufficientDialog();
                    }
                } else {
                    dialogs.showErrorDialog(response.getMsg());
                }
            }
        }

        // Transport errors are mapped by type. A parse error or an unknown error type gives the
        // generic failure dialog, and a ResponseError is mapped by its code.
        @Override
        public void onError(VolleyError error) {
            dismissProgressDialog();
            if (error instanceof JsonParseError) {
                dialogs.showSubmitFailed();
            } else if (error instanceof ResponseError) {
                ResponseError responseError = (ResponseError) error;
                // For 44007 the dialog depends on fundType (0 balance, 1 points, anything else
                // none), and appears only when the market-order fragment holds a fee config.
                if (responseError.getCode().equals("44007")) {
                    if (fetchFeeConfig() != null) {
                        LogUtil.error("onPayFailure=" + fundType);
                        if (fundType == 0) {
                            dialogs.showBalanceNotEnoughDialog();
                        } else if (fundType == 1) {
                            dialogs.showPointsInsufficientDialog();
                        }
                    }
                } else if (responseError.getCode().equals("49999")
                        || responseError.getCode().equals("49997")) {
                    // Each remaining code picks a dedicated dialog. 44031 and 44032 pass the
                    // server message to the fluctuation dialog so its pipe-separated parts can be
                    // split. Unlisted codes show the message in the generic error dialog.
                    dialogs.showCashUnavailableDialog();
                } else if (responseError.getCode().equals("44026")) {
                    dialogs.showPriceLimitDialog();
                } else if (responseError.getCode().equals("44031") || responseError.getCode().equals("44032")) {
                    dialogs.showFluctuationDialog(responseError.getMessage());
                } else {
                    dialogs.showErrorDialog(responseError.getMessage());
                }
            } else {
                dialogs.showSubmitFailed();
            }
        }

        // Shows progress as the order request starts. It is dismissed in both onResponse and
        // onError.
        @Override
        public void onRequest(Request<Response<Object>> request) {
            showProgressDialog();
            LogUtil.error("onPayStart:", ((ParamsRequest) request).buildUrlWithParams());
        }
    };

    /**
     * 限价止盈止损
     */
    View.OnClickListener limitClickListener = new View.OnClickListener() {
        // Sends the limit fragment's conditions with the current quote and timestamp. This
        // listener is attached only on page 1 while the market is open.
        @Override
        public void onClick(View v) {
            payConfigLimitFragment.submitCondition(requestTimestamp, quotaData, conditionPayCallback);
        }
    };

    /**
     * Outcome handler for conditional entrust orders. A successful entrust ends through the
     * success dialog, whose button closes the screen with the give-up result.
     */
    private OrderRequester.ConditionPayListener conditionPayCallback = new OrderRequester.ConditionPayListener() {
        @Override
        public void onResponse(Response<ConditionPayResponse> response) {
            dismissProgressDialog();
            // Only a non-null payload counts as success. A response without data shows the failure dialog.
            if (response.getData() != null) {
                dialogs.showEntrustSuccessDialog();
            } else {
                dialogs.showSubmitFailed();
            }
        }

        // The mapping matches payCallback's error branch code for code, and adds logging of the
        // raw JSON, the error and the response code.
        @Override
        public void onError(VolleyError error) {
            dismissProgressDialog();
            if (error instanceof JsonParseError) {
                dialogs.showSubmitFailed();
                JsonParseError jsonParseError = (JsonParseError) error;
                LogUtil.error("onPayFailure-JsonParseError:", jsonParseError.getOriginJson());
            } else if (error instanceof ResponseError) {
                ResponseError responseError = (ResponseError) error;
                LogUtil.error("onPayFailure -->> " + responseError.toString());
                if (responseError.getCode().equals("44007")) {
                    LogUtil.error("onPayFailure-ResponseError:", responseError.getMessage());
                    if (fetchFeeConfig() != null) {
                        if (fundType == 0) {
                            dialogs.showBalanceNotEnoughDialog();
                        } else if (fundType == 1) {
                            dialogs.showPointsInsufficientDialog();
                        }
                    }
                } else if (responseError.getCode().equals("49999")
                        || responseError.getCode().equals("49997")) {
                    LogUtil.error("onPayFailure:", responseError.getResponse().getCode());
                    dialogs.showCashUnavailableDialog();
                } else if (responseError.getCode().equals("44026")) {
                    LogUtil.error("onPayFailure:", responseError.getResponse().getCode());
                    dialogs.showPriceLimitDialog();
                } else if (responseError.getCode().equals("44031") || responseError.getCode().equals("44032")) {
                    dialogs.showFluctuationDialog(responseError.getMessage());
                } else {
                    LogUtil.error("onPayFailure:", responseError.getResponse().getCode());
                    dialogs.showErrorDialog(responseError.getMessage());
                }
            } else {
                dialogs.showSubmitFailed();
                LogUtil.error("onPayFailure:", error.getMessage());
            }
        }

        // Same progress handling as the market-order listener. The request is cast to
        // ParamsRequest to log its full URL.
        @Override
        public void onRequest(Request<Response<ConditionPayResponse>> request) {
            showProgressDialog();
            LogUtil.error("onPayStart:", ((ParamsRequest) request).buildUrlWithParams());
        }
    };
}
