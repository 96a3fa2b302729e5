package com.talrivex.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;

import com.talrivex.magnifier.model.newmodel.finance.UserFinances;

/**
 * 无持仓时的资金: the same figures as the positions' header, shown over the empty state.
 */
public class PositionFundNoView extends PositionFundView {

    public PositionFundNoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateFinances(UserFinances finances, double totalProfit) {
        updateProfit(totalProfit, finances);
    }
}
