/*
 * Builds one row per LABELS entry, with each row splitting its width equally between a label and a
 * value cell. The values are filled from a quote once a product has been set. Prices use the
 * product's price scale, and the best bid and ask show their price and volume together.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import unnamed.PriceFormatter;

/**
 * The quotation page's detail panel (one of the chart selector's views): open, high, low, the
 * previous settlement, best bid and ask with their volumes, volume and open interest of the
 * latest quote, priced at the product's scale.
 */
public class QuotationView extends LinearLayout {

    /**
     * The order fixes the indices that showQuota writes: 0 open, 1 high, 2 low, 3 previous
     * settlement, 4 bid, 5 ask, 6 volume, 7 open interest. Reordering one means reordering the
     * other.
     */
    private static final int[] LABELS = {R.string.quota_open, R.string.highPrice, R.string.lowPrice,
            R.string.quota_pre_settle, R.string.quota_bid, R.string.quota_ask, R.string.volume_string,
            R.string.quota_position};

    /**
     * values[i] is the value cell beside LABELS[i].
     */
    private final TextView[] values = new TextView[LABELS.length];
    private Product product;

    public QuotationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        for (int i = 0; i < LABELS.length; i++) {
            LinearLayout row = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            values[i] = new TextView(context);
            row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.addView(values[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(row);
        }
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void showQuota(FuturesQuotaData data) {
        // Without a quote or a product nothing changes. A quote arriving before setProduct is
        // therefore dropped, and the previous figures stay.
        if (data == null || product == null) {
            return;
        }
        // The product sets the digits after the point; for example, scale 2 shows every price with
        // two decimals.
        int scale = product.getPriceScale();
        values[0].setText(PriceFormatter.formatFixedDecimals(data.getOpenPrice(), scale));
        values[1].setText(PriceFormatter.formatFixedDecimals(data.getHighestPrice(), scale));
        values[2].setText(PriceFormatter.formatFixedDecimals(data.getLowestPrice(), scale));
        values[3].setText(PriceFormatter.formatFixedDecimals(data.getPreSettlementPrice(), scale));
        // Shown as the price, a slash, then the volume at that best level.
        values[4].setText(PriceFormatter.formatFixedDecimals(data.getBidPrice1(), scale) + " / " + data.getBidVolume1());
        values[5].setText(PriceFormatter.formatFixedDecimals(data.getAskPrice1(), scale) + " / " + data.getAskVolume1());
        values[6].setText(String.valueOf(data.getTotalQty()));
        values[7].setText(data.getPositionQty());
    }
}
