/*
 * Builds the panel for a price-condition order. Tapping the condition row opens a PayConfigDialog,
 * and its confirmed sign and price are written into conditionText and conditionValue.
 * submitCondition later reads them back through updateJumpText and updateStopPrices to build a
 * FuturesPayOrderCondition for OrderRequester. The dialog is kept in a field so price updates from
 * outside can reach it while it is open.
 */
package com.talrivex.magnifier.fragment.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderCondition;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import unnamed.LogUtil;
import unnamed.OrderRequester;
import unnamed.PayConfigDialog;
import unnamed.PriceFormatter;
import unnamed.UserSession;

public class PayConfigLimitFragment extends BasePayConfigFragment {

    /**
     * Holds the sign and price chosen in the dialog. updateJumpText parses this text, so it is the
     * source of the condition direction.
     */
    private TextView conditionText;
    /**
     * Null until the condition row is first tapped; the setDialog methods ignore calls made before
     * then.
     */
    private PayConfigDialog jumpDialog;
    /**
     * The trigger price, 0 until a dialog value is confirmed; submitCondition sends it unchanged.
     */
    private double conditionValue;

    public static PayConfigLimitFragment newInstance(int trade_type, int direction, String produstCode) {
        PayConfigLimitFragment fragment = new PayConfigLimitFragment();
        fragment.setTradeType(trade_type);
        fragment.setDirection(direction);
        fragment.setProductCode(produstCode);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_config_limit, container, false);
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        conditionText = (TextView) view.findViewById(R.id.tv_condition_set);
        view.findViewById(R.id.layout_condition_set).setOnClickListener(this);
        // Trailing stop is not offered for condition orders, so its row is hidden.
        view.findViewById(R.id.layout_trail_stop).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own controls first; only the condition row is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_condition_set:
                parseBuyAmount();
                break;
        }
    }

    /**
     * A null product sends nothing. The order's fund type comes from this fragment's tradeType,
     * and its trade type from the session's account type.
     */
    public void submitCondition(String orderTag, FuturesQuotaData product, OrderRequester.ConditionPayListener callback) {
        if (product == null) {
            return;
        }
        FuturesPayOrderCondition order = new FuturesPayOrderCondition();
        order.setExternalId(orderTag);
        order.setFundType(tradeType);
        // If no condition was confirmed, the price sent is 0 and the symbol code is 0.
        order.setConditionPrice(updateStopPrices());
        order.setSizeSymbol(updateJumpText());
        order.setTradeType(UserSession.getInstance().getAccountType());
        //下单数量
        order.setCount(getBuyAmount());
        order.setProductCode(product.getProductName());
        order.setDeferStatus(getDeferState());
        // The total is truncated after the multiply, so a profit of 12.5 over 3 lots sends 37.
        order.setStopProfit((int) (getStopProfitValue() * getBuyAmount()));
        order.setStopLoss((int) (getStopLossValue() * getBuyAmount()));
        String token = UserSession.getInstance().getToken();
        OrderRequester helper = new OrderRequester(token, order);
        helper.conditionPay(callback);
    }


    /**
     * Reads feeConfig without a null check, so the fee configuration must be loaded before the
     * condition row is tapped.
     */
    private void parseBuyAmount() {
        LogUtil.error("<>mDecimalPlaces---------->showPayConfigDialog" + feeConfig.getDecimalPlaces());
        jumpDialog = new PayConfigDialog(getActivity());
        jumpDialog.init(feeConfig.getJumpValue(), feeConfig.getMaxJumpNumProfit(), feeConfig.getMinJumpNumProfit(), feeConfig.getMaxJumpNumProfit(), feeConfig.getMinJumpNumLoss(), referencePrice, feeConfig.getDecimalPlaces());
        jumpDialog.setBasePrice(referencePrice);
        jumpDialog.setListener(new PayConfigDialog.ConfirmListener() {
            @Override
            public void onClick(String sign, double value) {
                // The !(value > 0) form rejects NaN as well as zero and negative values.
                if (TextUtils.isEmpty(sign) || !(value > 0)) {
                    return;
                }
                // The value is formatted to two decimals and parsed back, so the stored price
                // matches the digits shown.
                conditionValue = Double.valueOf(PriceFormatter.formatPatternDecimals(Double.valueOf(value), 2));
                String conditionStr = sign + PriceFormatter.formatPatternDecimals(Double.valueOf(conditionValue), 2);
                conditionText.setText(conditionStr);
            }
        });
        jumpDialog.show();
    }

    // 1 for a "≤" condition, 2 for a "≥" condition, 0 when none is set
    public int updateJumpText() {
        int jump = 0;
        // Only the text is inspected, so the dialog's sign must contain one of the two symbols for
        // a direction to be sent.
        String jumpText = conditionText.getText().toString();
        if (jumpText.contains("≤")) {
            jump = 1;
        } else if (jumpText.contains("≥")) {
            jump = 2;
        }
        return jump;
    }

    public double updateStopPrices() {
        return conditionValue;
    }

    /**
     * Forwards a new profit-side price to the open dialog as its short price; the loss method
     * below forwards its value as the long price.
     */
    public void setDialogProfitValue(double value) {
        if (jumpDialog != null) {
            jumpDialog.updateShortPrice(value);
        }
    }

    public void setDialogLossValue(double value) {
        if (jumpDialog != null) {
            jumpDialog.updateLongPrice(value);
        }
        LogUtil.error("PayConfigDialog" + value);
    }

}
