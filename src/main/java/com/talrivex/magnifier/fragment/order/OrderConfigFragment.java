/*
 * Builds the order settings panel, where the user picks a number of hands, stop-loss and
 * stop-profit amounts, and toggles defer and trailing stop-loss. onCreateView binds the views,
 * wires listeners in initViews, then requests the fee range config. On success bindConfigData
 * fills the three selectors and the fee texts. On success, failure and error alike, loadOrderCache
 * then reads a saved order on an io thread and applies it on the main thread. Changing the hands
 * count rescales the loss and profit options, the fee, margin and defer-margin texts, and, once a
 * quote has been passed to updateReferencePrices, the reference prices. applyCacheMode can fill
 * the inputs from a saved quick-buy order and disables editing while cache mode is on.
 */
package com.talrivex.magnifier.fragment.order;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.order.OrderConfigIntroActivity;
import com.talrivex.magnifier.activity.order.OrderLightSettingActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.cache.OrderPlaceCache;
import com.talrivex.magnifier.model.newmodel.FeeRangConfig;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.widget.OrderConfigItemView;

import java.util.HashMap;

import unnamed.Callbacks;
import unnamed.DecimalMath;
import unnamed.DisplayUtil;
import unnamed.HolidayPrefs;
import unnamed.KeyboardListener;
import unnamed.KeyboardRegistration;
import unnamed.KeyboardWatcher;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.jetbrains.annotations.NotNull;
import unnamed.PriceFormatter;
import unnamed.RequestBuilder;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.ApiUrls;
import unnamed.VolleyErrorListener;

/**
 * Registers itself as the selector listener of all three item views, so onExpand can keep at most
 * one selector open and onInputChanged can react to stop-loss edits.
 */
public class OrderConfigFragment extends BaseFragment implements OrderConfigItemView.SelectorShowListener {

    @BindView(R.id.item_stop_loss)
    OrderConfigItemView mItemLoss;
    @BindView(R.id.item_multiple)
    OrderConfigItemView mItemMultiple;
    @BindView(R.id.item_stop_profit)
    OrderConfigItemView mItemProfit;

    /**
     * Fee, margin and defer-margin figures are written only by updateFeeTexts. mTvRate is written
     * only in initViews.
     */
    @BindView(R.id.tv_margin)
    TextView mTvMargin;
    @BindView(R.id.tv_defer_margin)
    TextView mTvDeferMargin;
    @BindView(R.id.tv_trade_fee)
    TextView mTvTradeFee;
    @BindView(R.id.tv_rate)
    TextView mTvRate;

    @BindView(R.id.layout_defer_margin)
    View mLayDeferMargin;
    @BindView(R.id.layout_rate)
    View mLayRate;

    @BindView(R.id.box_trail)
    CheckBox mBoxTrail;
    @BindView(R.id.box_defer)
    CheckBox mBoxDefer;


    @BindView(R.id.layout_main)
    View mLayoutMain;

    /** 配置数据 */
    protected FeeRangConfig feeRangeConfig;
    /** 产品 */
    protected Product product;

    /** 报价数据（参考价用） */
    private FuturesQuotaData quotaData;
    /** 软键盘显隐监听 */
    private KeyboardRegistration subscription;

    /** 下单类型 1：买涨 */
    private int tradeType = 1;
    /** 是否显示缓存数据 */
    private boolean useCache = false;
    /** 是否显示参考价 */
    private boolean infoVisible = true;

    /**
     * Stores the product as a Serializable and the trade type under the keys that handleArguments
     * reads back. The product must not be null, because initViews and loadFeeConfig dereference it
     * without a check.
     */
    public static OrderConfigFragment newInstance(Product product, int tradeType) {
        OrderConfigFragment fragment = new OrderConfigFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        args.putInt("trade_type", tradeType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bundle.getInt returns 0 when "trade_type" is missing, and updateReferencePrices treats any
     * value other than 1 as the opposite direction.
     */
    @Override protected void handleArguments(Bundle bundle) {
        product = (Product) bundle.getSerializable("product");
        tradeType = bundle.getInt("trade_type");
    }

    /**
     * Binding has to come before initViews, which dereferences the bound views. loadFeeConfig runs
     * last, so its callbacks find the listeners and labels already set up.
     */
    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_config, container, false);
        ButterKnife.bind(this, view);

        initViews();
        loadFeeConfig();

        return view;
    }

    private void initViews() {
        mItemMultiple.setContentView(R.layout.layout_order_config_item2);
        mItemMultiple.setInputRightDrawable(null);

        // Checking defer shows the defer-margin row and unchecking hides it. This also fires when
        // the box is unchecked in code by onDeferBoxClick or applyCacheMode.
        mBoxDefer.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        mLayDeferMargin.setVisibility(b ? View.VISIBLE : View.GONE);
                    }
                });

        /** 买多手改变，更新止盈、止损选项数据 */
        mItemMultiple.addInputWatcher(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int
                    i2) {}

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            // Empty text is ignored, so clearing the hands field keeps the previous options, fee
            // texts and reference prices until a number is typed again.
            @Override public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable)) {
                    updateMultipleInfo();
                    updateFeeTexts();
                    // quotaData stays null until a caller supplies a quote, so reference prices
                    // are skipped before that.
                    if (quotaData != null)
                        updateReferencePrices(quotaData);
                }
            }
        });

        mItemLoss.setInputColor(ContextCompat.getColor(getContext(), R.color.green_main1));
        mItemProfit.setInputColor(ContextCompat.getColor(getContext(), R.color.red_main1));
        mItemLoss.setInfoVisible(infoVisible);
        mItemProfit.setInfoVisible(infoVisible);
        // The loss field is prefixed with a minus sign before the currency sign, and the profit
        // field with the currency sign only.
        mItemLoss.setInputBeforeSign("-" + product.getCurrencySign());
        mItemProfit.setInputBeforeSign(product.getCurrencySign());

        mItemLoss.setSelectorShowListener(this);
        mItemProfit.setSelectorShowListener(this);
        mItemMultiple.setSelectorShowListener(this);

        /** 监听软键盘弹出，隐藏、显示，以及调整配置view的位置 */
        subscription = KeyboardWatcher.observe(getActivity(), new KeyboardListener() {
            // Hiding the keyboard collapses the selectors and resets the top margin. Showing it
            // while the profit input has focus shifts the main layout up by 50dp through a
            // negative top margin. The params are changed in place and then passed back to
            // setLayoutParams, which is what requests a new layout.
            @Override public void onKeyboardChanged(boolean isShow) {
                if (!isShow) {
                    collapseSelectors();
                    ((FrameLayout.LayoutParams) mLayoutMain.getLayoutParams()).topMargin = 0;
                    mLayoutMain.setLayoutParams(mLayoutMain.getLayoutParams());
                } else {
                    if (mItemProfit.isFocused()) {
                        ((FrameLayout.LayoutParams) mLayoutMain.getLayoutParams()).topMargin = 0
                                - (int) DisplayUtil.dpToPx(50);
                        mLayoutMain.setLayoutParams(mLayoutMain.getLayoutParams());
                    }
                }
            }
        });

        // Any touch on the main layout collapses the open selectors. Returning false leaves the
        // event unconsumed, so the view's normal touch handling still runs.
        mLayoutMain.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                collapseSelectors();
                return false;
            }
        });

        // The rate row appears only when the rate is not exactly 1.0. For example, a rate of 7.0
        // with currency name X shows "1X=7.0" followed by the US dollar label.
        if (1.0 != product.getRate()) {
            mLayRate.setVisibility(View.VISIBLE);
            mTvRate.setText("1" + product.getCurrencyName() + "=" + product.getRate() + "美元");
        }
    }

    /**
     * Shows progress, then posts the token, product id, product code and an empty investorId to
     * the fee-range endpoint. Only a successful response that carries data sets feeRangeConfig and
     * binds it; every other path just hides progress and loads the cache. On success,
     * bindConfigData runs before loadOrderCache so that applyCache sees a non-null config and
     * validates the cached values against it.
     */
    private void loadFeeConfig() {

        showProgress();

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("productId", product.getId());
        params.put("productCode", product.getProductCode());
        params.put("investorId", "");

        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/getFeeRangeConfig"))
                .params(params)
                .type(new TypeToken<Response<FeeRangConfig>>() {}.getType())
                .errorListener(new VolleyErrorListener() {
                    @Override public void onError(VolleyError error) {
                        super.onError(error);
                        hideProgress();
                        loadOrderCache();
                    }
                })
                .responseListener(new Callbacks.ResponseListener<Response<FeeRangConfig>>() {
                    @Override public void onResponse(Response<FeeRangConfig> response) {
                        if (response.isSuccess() && response.hasData()) {
                            feeRangeConfig = response.getData();
                            bindConfigData();
                            loadOrderCache();
                            hideProgress();
                        } else {
                            hideProgress();
                            loadOrderCache();
                        }
                    }
                })
                .build()
                .execute(getSimpleName());
    }

    /** 用配置的数据填充view */
    private void bindConfigData() {
        // The selector names are set here, so before a config arrives the three items have no
        // names.
        feeRangeConfig.setBelongProduct(product);

        mItemMultiple.setName(getString(R.string.buy_amount));
        mItemLoss.setName("止损");
        mItemProfit.setName("止盈");

        mItemMultiple.setInfo("（每次跳动=" + product.getCurrencySign() + product.getJumpPrice() + "）");
        // The initial loss and profit step interval is the config's jump price. updateMultipleInfo
        // later replaces it with hands times the product's jump price.
        mItemMultiple.setData(buildMultipleOptions(), getString(R.string.hands));

        mItemLoss.setInterval(feeRangeConfig.getJumpPrice());
        mItemProfit.setInterval(feeRangeConfig.getJumpPrice());

        // refreshInputs reads the current hands value to scale the option lists, so it has to run
        // after the hands data is set.
        refreshInputs();

        updateFeeTexts();

        if (null != quotaData)
            updateReferencePrices(quotaData);

        // Reapplies the stored flag, so a setUseCache call made before the config arrived takes
        // effect now.
        applyCacheMode(useCache);
    }

    /** 获取买多手的数据 */
    private String[] buildMultipleOptions() {
        int size = feeRangeConfig.getLosses().length;
        String[] options = new String[size];
        for (int i = 0; i < size; i++) {
            options[i] = String.valueOf(feeRangeConfig.getMultiples()[i]);
        }
        return options;
    }

    /** 获取止盈数据 */
    private String[] buildProfitOptions(int multiple) {
        int size = feeRangeConfig.getLosses().length;
        String[] options = new String[size];
        for (int i = 0; i < size; i++) {
            options[i] = PriceFormatter
                    .formatTwoDecimals(Double.valueOf(feeRangeConfig.getProfits()[i] * multiple));
        }
        return options;
    }

    /** 获取止损数据 */
    private String[] buildLossOptions(int multiple) {
        int size = feeRangeConfig.getLosses().length;
        String[] options = new String[size];
        for (int i = 0; i < size; i++) {
            options[i] = PriceFormatter.formatTwoDecimals(Double.valueOf(feeRangeConfig.getLosses()[i] * multiple));
        }
        return options;
    }

    /** 根据买多手的改变，更新止盈、止损数据以及显示的数值 */
    private void refreshInputs() {
        if (null != feeRangeConfig) {
            int multiple = getMultiple();
            mItemLoss.setData(buildLossOptions(multiple), "");
            mItemProfit.setData(buildProfitOptions(multiple), "");
            if (!useCache) {
                mItemLoss.setInputValue("-" + product.getCurrencySign() + " " + feeRangeConfig
                        .getDefaultStopLoss() * multiple);
                mItemProfit.setInputValue(product.getCurrencySign() + " " + feeRangeConfig
                        .getDefaultStopProfit() * multiple);
            }
        }
    }

    /** 买多手改变，更新止盈、止损选项对应的提示信息 */
    private void updateMultipleInfo() {
        if (null != feeRangeConfig) {
            int multiple = getMultiple();
            double singleOffset = multiple * product.getJumpPrice();
            mItemMultiple.setInfo(
                    "（每次跳动=" + product.getCurrencySign() + singleOffset + "）");
            mItemLoss.setInterval(singleOffset);
            mItemProfit.setInterval(singleOffset);
            mItemLoss.setData(buildLossOptions(multiple), "");
            mItemProfit.setData(buildProfitOptions(multiple), "");

            mItemLoss.clampInput();
            mItemProfit.clampInput();
        }
    }

    /** 更新总投入金额等提示信息 */
    private void updateFeeTexts() {
        if (null != feeRangeConfig) {

            int multiple = getMultiple();
            if (0 == multiple) return;

            double drop = getLossValue() / multiple;
            boolean isOriginRate = feeRangeConfig.isOriginRate();

            String fee = "$" + PriceFormatter.formatTwoDecimalsHalfUp((Number) Double.valueOf(
                    PriceFormatter.roundTwoDecimalsValue((Number) Double.valueOf(feeRangeConfig.getCounterfee()
                            * feeRangeConfig.getRate())).doubleValue() * multiple));
            String margin = "$" + PriceFormatter.formatTwoDecimalsHalfUp((Number) Double.valueOf(
                    multiple * PriceFormatter.roundTwoDecimalsValue((Number) DecimalMath.multiply(
                            Double.valueOf(feeRangeConfig.getSurcharge() + drop),
                            Double.valueOf(feeRangeConfig.getRate()))).doubleValue()));
            String deferMargin =
                    "$" + PriceFormatter.formatTwoDecimalsHalfUp((Number) Double.valueOf(
                            PriceFormatter.roundTwoDecimalsValue((Number) Double.valueOf(feeRangeConfig.getDeferFund()
                                    * feeRangeConfig.getRate())).doubleValue() * multiple));

            // When the config is not in its origin rate, each text also shows the unconverted
            // amount after the config's sign, in parentheses, computed without rounding per hand.
            if (!isOriginRate) {
                fee += " ( " + feeRangeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(
                        (Number) Double.valueOf(feeRangeConfig.getCounterfee() * multiple)) + " )";

                margin += " ( " + feeRangeConfig.getSign() + PriceFormatter
                        .formatTwoDecimalsHalfUp(
                                (Number) Double.valueOf((drop + feeRangeConfig.getSurcharge()) * multiple)) + " )";

                deferMargin += " ( " + feeRangeConfig.getSign() + PriceFormatter
                        .formatTwoDecimalsHalfUp((Number) Double.valueOf(feeRangeConfig.getDeferFund() * multiple)) + " )";
            }

            mTvTradeFee.setText(fee);
            mTvMargin.setText(margin);
            mTvDeferMargin.setText(deferMargin);
        }
    }

    /** 隐藏所有的选项 */
    private void collapseSelectors() {
        mItemMultiple.collapse();
        mItemLoss.collapse();
        mItemProfit.collapse();
    }

    /**
     * Opens the trailing stop-loss rules screen; the intro logic in onTrailBoxClick reuses it.
     */
    @OnClick(R.id.tv_name_trail)
    void onTrailClick() {
        OrderConfigIntroActivity.startTrailLossRule(getActivity());
    }

    /**
     * Opens the defer rules for this product, passing its id and plate.
     */
    @OnClick(R.id.tv_name_defer)
    void onDeferClick() {
        OrderConfigIntroActivity.startDeferRule(
                getActivity(),
                product.getId(),
                product.getPlate());
    }

    /**
     * The checkbox has already toggled itself when this runs. The rules screen opens only while
     * the preference says the intro is still pending, and then it is marked as shown.
     */
    @OnClick(R.id.box_trail)
    void onTrailBoxClick() {
        if (HolidayPrefs.getInstance().shouldShowTrailIntro()) {
            onTrailClick();
            HolidayPrefs.getInstance().markTrailIntroShown();
        }
    }

    /**
     * Undoes the toggle when no config has loaded yet, and also when the config does not allow
     * defer. In the second case, not-supported is checked before time-up for the toast; if neither
     * flag is set, the box is unchecked silently. When defer is allowed, the box stays checked and
     * the intro opens only the first time.
     */
    @OnClick(R.id.box_defer)
    void onDeferBoxClick() {
        if (null == feeRangeConfig) {
            mBoxDefer.setChecked(false);
            return;
        }
        if (feeRangeConfig.isSupportDefer()) {
            if (HolidayPrefs.getInstance().shouldShowDeferIntro()) {
                onDeferClick();
                HolidayPrefs.getInstance().markDeferIntroShown();
            }
        } else {
            mBoxDefer.setChecked(false);
            if (feeRangeConfig.isDeferNotSup()) {
                ToastHelper.showGravityToastRes(R.string.defer_not_support);
            } else if (feeRangeConfig.isDeferTimeUp()) {
                ToastHelper.showGravityToastRes(R.string.defer_tip_time_up);
            }
        }
    }

    public boolean isDeferChecked() {
        return mBoxDefer.isChecked();
    }

    public boolean isTrailChecked() {
        return mBoxTrail.isChecked();
    }

    /**
     * Truncates the hands field's numeric value toward zero, so 2.9 becomes 2.
     */
    public int getMultiple() {
        return (int) mItemMultiple.getNumberValue();
    }

    public double getLossValue() {
        return mItemLoss.getNumberValue();
    }

    public double getProfitValue() {
        return mItemProfit.getNumberValue();
    }

    /**
     * Unregisters the keyboard listener, which was registered on the activity and refers to this
     * fragment's views, before the base class finishes teardown.
     */
    @Override public void onDestroy() {
        if (subscription != null) {
            subscription.unregister();
        }
        super.onDestroy();
    }

    /**
     * 更新参考价格
     *
     * @param quotaData 报价
     */
    public void updateReferencePrices(FuturesQuotaData quotaData) {
        this.quotaData = quotaData;
        if (infoVisible) {
            String lossRefPrice, profitRefPrice;
            int multiple = getMultiple();
            double loss = getLossValue();
            double profit = getProfitValue();
            if (tradeType == 1) {
                lossRefPrice = "参考价格" + PriceFormatter
                        .formatPatternDecimals(
                                Double.valueOf(quotaData.getAskPrice1() - loss / multiple / product
                                        .getJumpPrice() * product.getJumpValue()),
                                product.getDecimalPlaces().intValue());
                profitRefPrice = "参考价格" + PriceFormatter
                        .formatPatternDecimals(
                                Double.valueOf(quotaData.getAskPrice1() + profit / multiple / product
                                        .getJumpPrice() * product.getJumpValue()),
                                product.getDecimalPlaces().intValue());
                mItemLoss.setInfo(lossRefPrice);
                mItemProfit.setInfo(profitRefPrice);
            } else {
                lossRefPrice = "参考价格" + PriceFormatter
                        .formatPatternDecimals(
                                Double.valueOf(quotaData.getBidPrice1() + loss / multiple / product
                                        .getJumpPrice() * product.getJumpValue()),
                                product.getDecimalPlaces().intValue());
                profitRefPrice = "参考价格" + PriceFormatter
                        .formatPatternDecimals(
                                Double.valueOf(quotaData.getBidPrice1() - profit / multiple / product
                                        .getJumpPrice() * product.getJumpValue()),
                                product.getDecimalPlaces().intValue());
                mItemLoss.setInfo(lossRefPrice);
                mItemProfit.setInfo(profitRefPrice);
            }
        }
    }

    /**
     * Only stores the flag. It takes effect on the next bindConfigData, refreshInputs or
     * applyCache.
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * 控制是否显示参考价
     *
     * @param visible 参考价的显隐
     */
    public void setInfoVisible(boolean visible) {
        infoVisible = visible;
    }

    /**
     * 从缓存中设置买多手和止盈止损数值，同时修改输入框的状态
     *
     * @param useCache 是否使用缓存值
     */
    public void applyCacheMode(boolean useCache) {
        this.useCache = useCache;
        if (useCache) {
            // 获取下单缓存
            FuturesPayOrderData cache = HolidayPrefs.getInstance().getQuickBuyOrderData(
                    product.getFundType(), UserSession.getInstance().getUserSecret(),
                    product.getProductCode());
            if (null != cache) {
                // 检测是否能与当前的feeRangeConfig一致
                if (!feeRangeConfig.isRightStopLoss(cache.getStopLoss() / cache.getCount())
                        || !feeRangeConfig.isRightStopProfit(
                        cache.getStopProfit() / cache.getCount())
                        || !feeRangeConfig.isRightMultiple(cache.getCount())) {
                    showDialog(getString(R.string.order_light_loss_profit_error),
                            R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The quick-buy setting is turned off and the confirm button
                                    // refreshed only when the host is the light-setting activity.
                                    if (getActivity() instanceof OrderLightSettingActivity) {
                                        HolidayPrefs.getInstance()
                                                .closeQuickBuy(
                                                        product.getFundType(),
                                                        UserSession.getInstance()
                                                                .getUserSecret(),
                                                        product.getProductCode());
                                        ((OrderLightSettingActivity) getActivity())
                                                .updateConfirmButton();
                                    }
                                    refreshInputs();
                                    dialog.dismiss();
                                }
                            }, false);
                }
                mItemMultiple.setInputValue(String.valueOf(cache.getCount()));
                mItemLoss.setInputValue("- " + product.getCurrencySign() + " " + cache
                        .getStopLoss());
                mItemProfit.setInputValue(product.getCurrencySign() + " " + cache.getStopProfit());
                mBoxDefer.setChecked(cache.getDeferStatus() == 1);
                mBoxTrail.setChecked(cache.getTrailStopLoss() == 1);
            }
        }

        boolean cacheMode = useCache;

        // Cache mode locks every input and checkbox, and leaving it unlocks them again.
        mItemMultiple.collapse();
        mItemLoss.setEnabled(!cacheMode);
        mItemMultiple.setEnabled(!cacheMode);
        mItemProfit.setEnabled(!cacheMode);
        mBoxDefer.setEnabled(!cacheMode);
        mBoxTrail.setEnabled(!cacheMode);
    }

    /**
     * 获取下单缓存
     */
    public void loadOrderCache() {
        Observable
                .create(new ObservableOnSubscribe<OrderPlaceCache>() {
                    @Override
                    public void subscribe(@NotNull ObservableEmitter<OrderPlaceCache> e)
                            throws Exception {
                        e.onNext(HolidayPrefs.getInstance().getOrderPlaceCache(
                                UserSession.getInstance().getUserSecret(), product.getFundType(),
                                product.getProductCode()));
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderPlaceCache>() {
                    @Override public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NotNull OrderPlaceCache orderPlaceCache) {
                        applyCache(orderPlaceCache);
                    }

                    /**
                     * 应用缓存信息
                     */
                    private void applyCache(@NotNull OrderPlaceCache orderPlaceCache) {
                        if (null == orderPlaceCache) return;
                        if (null != feeRangeConfig) {
                            if (!useCache) {
                                if (feeRangeConfig.isRightMultiple(orderPlaceCache.getMultiple()))
                                    mItemMultiple.setInputValue("" + orderPlaceCache.getMultiple());
                                if (feeRangeConfig.isRightStopLoss(orderPlaceCache
                                        .getStopLoss() / orderPlaceCache.getMultiple())) {
                                    mItemLoss.setInputValue("-" + product.getCurrencySign() + " "
                                            + orderPlaceCache.getStopLoss());
                                }
                                if (feeRangeConfig.isRightStopProfit(
                                        orderPlaceCache.getStopProfit() / orderPlaceCache
                                                .getMultiple()))
                                    mItemProfit.setInputValue(
                                            product.getCurrencySign() + " " + orderPlaceCache
                                                    .getStopProfit());
                                updateFeeTexts();
                            }
                        } else {
                            mItemLoss.setInputValue(
                                    "-" + product.getCurrencySign() + " " + orderPlaceCache
                                            .getStopLoss());
                            mItemProfit
                                    .setInputValue(product.getCurrencySign() + " " + orderPlaceCache
                                            .getStopProfit());
                        }
                    }

                    @Override public void onError(@NotNull Throwable e) {

                    }

                    @Override public void onComplete() {

                    }
                });
    }

    /**
     * Collapses the other two selectors, so at most one stays expanded.
     */
    @Override public void onExpand(OrderConfigItemView view) {
        if (view == mItemMultiple) {
            mItemLoss.collapse();
            mItemProfit.collapse();
        } else if (view == mItemLoss) {
            mItemMultiple.collapse();
            mItemProfit.collapse();
        } else if (view == mItemProfit) {
            mItemLoss.collapse();
            mItemMultiple.collapse();
        }
    }

    @Override public void onCollapse(OrderConfigItemView view) {

    }

    /**
     * Only stop-loss edits refresh the fee texts, because the margin depends on the loss through
     * drop. Hands changes go through the text watcher, and profit does not enter the fee figures.
     */
    @Override public void onInputChanged(OrderConfigItemView view, CharSequence newValue) {
        if (view == mItemLoss)
            updateFeeTexts();
    }
}
