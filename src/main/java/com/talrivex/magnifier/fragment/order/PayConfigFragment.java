/*
 * Builds the market-order settings panel for one product, adding a trailing-stop checkbox to the
 * stop-loss, stop-profit, amount and overnight controls held by the base fragment. submitOrder
 * reads those controls, checks them against the fee configuration's loss and profit bounds through
 * isLossInRange and isProfitInRange, and sends a FuturesPayOrderData through OrderRequester.
 * showOrderData goes the other way, filling the controls and fee texts from a stored order.
 * prepareQuickBuy saves the current values to HolidayPrefs. submitOrder, the range checks and
 * prepareQuickBuy each fall back to doing or storing little when feeConfig is null.
 */
package com.talrivex.magnifier.fragment.order;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.order.OrderConfigIntroActivity;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.OrderDataCache;
import com.talrivex.magnifier.model.newmodel.Product;

import java.util.Date;

import unnamed.OrderRequester;
import unnamed.HolidayPrefs;
import unnamed.PriceFormatter;
import unnamed.LogUtil;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UserSession;

public class PayConfigFragment extends BasePayConfigFragment implements View.OnClickListener {

    /**
     * Its checked state becomes the order's trail-stop flag and the result of updateJumpText, and
     * showOrderData restores it from a stored order.
     */
    private CheckBox trailStopCheckBox;

    public static PayConfigFragment newInstance(int tradeType, int direction, Product product) {
        PayConfigFragment fragment = new PayConfigFragment();
        fragment.setTradeType(tradeType);
        fragment.setDirection(direction);
        fragment.setProduct(product);
        return fragment;
    }

    /**
     * The flag works inverted: true disables the controls and false enables them. Each of the
     * stop-loss, stop-profit and amount items is changed only when its empty check returns false,
     * while the night switch and trailing-stop box always follow the flag. Nothing happens before
     * the view exists, since the fields would not be bound yet.
     */
    public void setControlsEnabled(boolean enable) {
        if (getView() == null) {
            return;
        }
        if (!isStopLossEmpty()) {
            stopLossItem.setEnabled(!enable);
        }
        if (!isStopProfitEmpty()) {
            stopProfitItem.setEnabled(!enable);
        }
        if (!isBuyAmountEmpty()) {
            buyAmountItem.setEnabled(!enable);
        }
        nightSwitchIcon.setEnabled(!enable);
        trailStopCheckBox.setEnabled(!enable);
        // Enabling also clears the overnight choice: the switch image returns to unchecked and
        // deferState becomes 0.
        if (!enable) {
            nightSwitchIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_switch_unchecked));
            deferState = 0;
        }
        // Fees are recomputed after the state change so the shown amounts match the reset
        // overnight choice.
        refreshFees();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gold_pay_config, container, false);
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        trailStopCheckBox = (CheckBox) view.findViewById(R.id.chbox_trail_stop);
        trailStopCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trailing stop introduction is shown only once
                if (HolidayPrefs.getInstance().shouldShowTrailStopIntro()) {
                    OrderConfigIntroActivity.startTrailLossRule(PayConfigFragment.this.getActivity());
                    // The flag is set right after starting the introduction, so later clicks only
                    // toggle the box.
                    HolidayPrefs.getInstance().markTrailStopIntroShown();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Checks run in a fixed order and stop at the first failure. A missing fee configuration
     * returns silently. A zero amount, stop loss or stop profit shows a toast. An out-of-range
     * loss or profit shows a dialog. Only when every check passes is the order built and sent,
     * with the listener receiving the outcome.
     */
    public void submitOrder(String orderTag, int trade_type, int fund_type, String product_code, double price, String market_time, int trade_product_type, OrderRequester.BuyOrderListener listener) {
        if (feeConfig == null) {
            return;
        }
        int buyAmount = getBuyAmount();
        float stopLoss = getStopLossValue();
        float stopProfit = getStopProfitValue();

        if (buyAmount == 0) {
            ToastHelper.showGravityToastRes(R.string.multiple_no_zero);
            return;
        }
        if (stopLoss == 0) {
            ToastHelper.showGravityToastRes(R.string.loss_no_zero);
            return;
        }
        if (stopProfit == 0) {
            ToastHelper.showGravityToastRes(R.string.profit_no_zero);
            return;
        }
        // The range checks come after the zero checks, so a zero value gets its specific toast
        // rather than the range dialog.
        if (!isLossInRange(stopLoss, buyAmount)) {
            showMessageDialog(R.string.loss_error);
            return;
        }
        if (!isProfitInRange(stopProfit, buyAmount)) {
            showMessageDialog(R.string.profit_error);
            return;
        }
        FuturesPayOrderData data = new FuturesPayOrderData();
        data.setExternalId(orderTag);
        data.setTradeType(trade_type);
        data.setCount(buyAmount);
        data.setProductCode(product_code);
        data.setStopProfit(stopProfit);
        data.setUserBuyPrice(price);
        data.setStopLoss(stopLoss);
        data.setDeferStatus(getDeferState());
        data.setFundType(fund_type);
        // The checkbox state is sent as 1 when checked and 0 otherwise.
        data.setTrailStopLoss(trailStopCheckBox.isChecked() ? 1 : 0);
        data.setProductTypeId(trade_product_type);
        // The buy date is the device's current time, while the market time comes from the caller.
        data.setUserBuyDate(new Date());
        data.setOrderTime(market_time);
        String token = UserSession.getInstance().getToken();
        OrderRequester helper = new OrderRequester(token, data);
        helper.buyOrder(listener, 0);
    }

    /**
     * Fills the controls from a stored order without validating it. The currency sign is put
     * before amounts, and the stop loss is shown with a leading minus.
     */
    public void showOrderData(FuturesPayOrderData data) {
        exchangeRateBlock.setVisibility(View.VISIBLE);
        if (data.getRate() == 1) {
        }
        buyAmountItem.setAcountValue(data.getCount() + "");
        stopProfitItem.setAcountValue(data.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(data.getStopProfit() + ""));
        stopLossItem.setAcountValue("-" + data.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(data.getStopLoss() + ""));

        LogUtil.error("setQuickBuyData" + data.getDeferStatus());
        // A defer status of 0 shows the switch off and hides the overnight fee and deposit block;
        // any other value shows them.
        if (data.getDeferStatus() == 0) {
            nightSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_unchecked));
            nightFeeText.setVisibility(View.INVISIBLE);
            nightEarnestBlock.setVisibility(View.GONE);
        } else {
            nightSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_checked));
            nightFeeText.setVisibility(View.VISIBLE);
            nightEarnestBlock.setVisibility(View.VISIBLE);
        }

        trailStopCheckBox.setChecked(data.isTrailStopEnable());

        // The first amount is the total after applying the rate. For example, counter fee 2, count
        // 3, stop loss 30 and rate 7 give (2*3+30)*7 = 252, shown as 252.00. The bracketed amount
        // re-reads the stop-loss item's text with non-numeric characters stripped, so it relies on
        // that item having been filled above.
        String fundsText = "  $" + PriceFormatter.formatTwoDecimalsHalfUp(Double.valueOf((data.getCounter_fee() * data.getCount() + data.getStopLoss()) * data.getRate())) + " ( " + data.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(Double.valueOf(data.getCounter_fee() * data.getCount() + Double.parseDouble(TextHelper.stripNonNumeric(stopLossItem.getValue())))) + " )";
        earnestFundsText.setText(fundsText);
        // With no positive counter fee, the service charge text keeps whatever it held before.
        if (data.getCounter_fee() > 0) {
            String serviceChargeStr = "  $" + PriceFormatter.formatTwoDecimalsHalfUp(Double.valueOf(data.getCounter_fee() * data.getCount() * data.getRate())) + " ( " + data.getSign() + data.getCounter_fee() * data.getCount() + " )";
            serviceChargeText.setText(serviceChargeStr);
        }

        exchangeRateBlock.setVisibility(View.VISIBLE);
        exchangeRateTipText.setVisibility(View.VISIBLE);
        exchangeRateText.setVisibility(View.VISIBLE);
        exchangeRateTipText.setText(TextHelper.getFormattedString(getActivity(), R.string.exchange_rate_rmb, data.getUnit()));
        exchangeRateText.setText(TextHelper.getFormattedString(getActivity(), R.string.foreign_currency_to_rmb, data.getUnit(), String.valueOf(data.getRate())));
    }

    /**
     * Saves the current amount and stop values under the order type and the user's secret. When
     * feeConfig is null, an empty OrderDataCache is still saved.
     */
    public void prepareQuickBuy(String productCode, int type) {
        String ft = UserSession.getInstance().getUserSecret();
        OrderDataCache cache = new OrderDataCache();
        if (feeConfig != null) {
            cache.setFuturesCode(productCode);
            cache.setCount(getBuyAmount());
            cache.setStopProfit(getStopProfitValue());
            cache.setStopLoss(getStopLossValue());
        }
        HolidayPrefs.getInstance().saveOrderCache(type, ft, cache);
    }

    /**
     * Reports whether trailing stop is checked. The condition-order fragment's method of the same
     * name returns an int code instead.
     */
    public boolean updateJumpText() {
        boolean jump = false;
        if (trailStopCheckBox.isChecked()) {
            jump = true;
        }
        return jump;
    }

    /**
     * The configured loss steps are scaled by the lot count. The first array element times count
     * is the lower bound and the last element times count is the upper bound, both inclusive. For
     * example, steps {10, 20, 50} with count 3 accept 30 to 150. The array needs at least one
     * element, and a null feeConfig yields false.
     */
    public boolean isLossInRange(float loss, int count) {
        boolean inRange = false;
        if (feeConfig != null) {
            double[] filters = feeConfig.getLosses();
            double min = filters[0];
            double max = filters[filters.length - 1];
            if (loss >= min * count && loss <= max * count) {
                inRange = true;
            }
        }
        return inRange;
    }

    /**
     * Same rule as isLossInRange, applied to the profit steps.
     */
    public boolean isProfitInRange(float profit, int count) {
        boolean inRange = false;
        if (feeConfig != null) {
            double[] filters = feeConfig.getProfits();
            double min = filters[0];
            double max = filters[filters.length - 1];
            if (profit >= min * count && profit <= max * count) {
                inRange = true;
            }
        }
        return inRange;
    }

}
