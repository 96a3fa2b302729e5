/*
 * Shows three stacked lines of a fund header: floating profit, available balance and held margin,
 * each followed by the unit of the chosen fund type. Callers set the fund type first, then call
 * updateProfit, which writes the profit line and hands the finances to updateFinances for the
 * other two lines. setMainCurrency only resets the profit line to zero.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.model.newmodel.finance.UserFinances;

import unnamed.PriceFormatter;

/**
 * 持仓页资金头: the positions' floating profit and the fund type's balance and held margin.
 */
public class PositionFundView extends LinearLayout {

    /**
     * 1 selects the score account and its fields; every other value, the default 0 included,
     * selects cash. Texts are not redrawn when it changes, so an update must follow.
     */
    protected int fundType;
    protected final TextView profitText;
    protected final TextView balanceText;
    protected final TextView holdText;

    public PositionFundView(Context context) {
        this(context, null);
    }

    public PositionFundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        profitText = addText(context);
        balanceText = addText(context);
        holdText = addText(context);
    }

    private TextView addText(Context context) {
        TextView text = new TextView(context);
        addView(text);
        return text;
    }

    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    /** The score account shows points; the cash account the main currency. */
    protected String unit() {
        return fundType == 1 ? "积分" : "元";
    }

    public void setMainCurrency() {
        profitText.setText("浮动盈亏 0.00 " + unit());
    }

    public void updateProfit(double totalProfit, UserFinances finances) {
        profitText.setText("浮动盈亏 " + PriceFormatter.formatWanOrPlain(totalProfit) + " " + unit());
        updateFinances(finances);
    }

    protected void updateFinances(UserFinances finances) {
        // With no finances the balance and margin lines keep their previous text, while
        // updateProfit has already written the profit line.
        if (finances == null) {
            return;
        }
        Double balance = fundType == 1 ? finances.getScoreAmt() : finances.getCashAmt();
        Double hold = fundType == 1 ? finances.getHoldScoreFund() : finances.getHoldCashFund();
        // A missing amount shows as 0 instead of failing when unboxed.
        balanceText.setText("可用 " + PriceFormatter.formatWanOrPlain(balance == null ? 0.0 : balance) + " " + unit());
        holdText.setText("保证金 " + PriceFormatter.formatWanOrPlain(hold == null ? 0.0 : hold) + " " + unit());
    }
}
