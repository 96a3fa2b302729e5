/*
 * Wraps the latest price for the lightning chart. The price is taken either as given or as a
 * quote's last price rounded through PriceFormatter.roundToFloat.
 */
package com.talrivex.magnifier.model.chart;

import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import unnamed.PriceFormatter;

/**
 * @描述: 闪电图的最新价包装类
 */

public class LightningViewModel {

    /**
     * Boxed, so a null passed to the Float constructor is kept as null.
     */
    private Float mLastPrice;

    public LightningViewModel(Float price) {
        mLastPrice = price;
    }

    public LightningViewModel(FuturesQuotaData futuresQuotaData) {
        mLastPrice = PriceFormatter.roundToFloat(futuresQuotaData.getLastPrice());
    }

    public Float getLastPrice() {
        return mLastPrice;
    }
}
