/*
 * Shows the buy (ask) and sell (bid) prices of a futures product in a quote screen header. It
 * colors the header by whether the last price rose or fell, and switches between a normal layout
 * and a quick-trade layout. The child views are inflated and bound only in onFinishInflate, so
 * every other method that touches them needs the view to have come from XML. updateQuota keeps the
 * previous quote and the rise/fall flag priceUp, which setQuickTradeEnable reads to pick its
 * background color. In turn, the quickTradeEnabled flag that setQuickTradeEnable sets decides
 * which extra styling updateQuota applies. Clicks on the buy, sell and lightning areas go to one
 * OnOperateListener together with the current quick-trade flag.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import unnamed.PriceFormatter;
import unnamed.TextHelper;

/**
 * 行情页面的操作视图
 */

public class QuotationOperateView extends FrameLayout implements View.OnClickListener {

    private TextView titleText;

    private TextView titleTipText;

    private TextView buyLabel;
    private TextView sellLabel;

    private TextView buyPrice;
    private TextView sellPrice;

    private View topLine;
    private View bottomLine;

    private TextView lightButton;
    private TextView quickDataText;
    private View quickDataLayout;

    private View buyLayout;
    private View sellLayout;

    private ImageView leftIcon;
    private ImageView rightIcon;

    private View fullLayout;

    private OnOperateListener viewClickListener;

    private Product product;

    private View dividerView;

    /**
     * Last quote whose last price differed from the one before it; updateQuota compares each new
     * quote against it to detect a rise or fall.
     */
    private FuturesQuotaData quotaData;

    /**
     * Null until a rise or fall has been seen, then true for a rise and false for a fall;
     * setQuickTradeEnable falls back to defaultColor while it is null.
     */
    private Boolean priceUp;

    /**
     * These are color resource ids, resolved with ContextCompat only when setQuickTradeEnable
     * paints the background.
     */
    private final int defaultColor = R.color.purple_main3;
    private final int upColor = R.color.red_main1;
    private final int downColor = R.color.green_main1;

    /**
     * When false, updateQuota still refreshes both prices and the stored quote but leaves all
     * colors and selection states unchanged.
     */
    private boolean marketOpen = true;

    /**
     * Changed only by setQuickTradeEnable, which returns early unless this flag actually flips.
     */
    private boolean quickTradeEnabled;

    public QuotationOperateView(Context context) {
        super(context);
    }

    public QuotationOperateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (viewClickListener == null)
            return;
        switch (v.getId()) {
            case R.id.lay_buy:
                viewClickListener.onBuyClick(quickTradeEnabled);
                break;
            case R.id.lay_sell:
                viewClickListener.onSellClick(quickTradeEnabled);
                break;
            // The lightning button and both parts of the quick-trade summary share one callback.
            case R.id.btn_light:
            case R.id.lay_quick_data:
            case R.id.tv_quick_data:
                viewClickListener.onLightningClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with attachToRoot true makes the layout's children children of this
        // FrameLayout, so the findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_quotation_operate, this, true);
        dividerView = findViewById(R.id.divider_hor);

        topLine = findViewById(R.id.line_top);
        bottomLine = findViewById(R.id.line_bottom);

        leftIcon = (ImageView) findViewById(R.id.btn_left);
        rightIcon = (ImageView) findViewById(R.id.btn_right);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleTipText = (TextView) findViewById(R.id.tv_title_tip);

        fullLayout = findViewById(R.id.layout_full);

        buyLabel = (TextView) findViewById(R.id.tv_label_buy);
        sellLabel = (TextView) findViewById(R.id.tv_label_sell);

        buyPrice = (TextView) findViewById(R.id.tv_price_buy);
        sellPrice = (TextView) findViewById(R.id.tv_price_sell);

        lightButton = (TextView) findViewById(R.id.btn_light);
        quickDataText = (TextView) findViewById(R.id.tv_quick_data);
        quickDataLayout = findViewById(R.id.lay_quick_data);
        // The quick-trade summary row stays hidden until setQuickTradeEnable receives non-null
        // order data.
        quickDataLayout.setVisibility(GONE);

        buyLayout = findViewById(R.id.lay_buy);
        sellLayout = findViewById(R.id.lay_sell);

        sellLayout.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        quickDataText.setOnClickListener(this);
        quickDataLayout.setOnClickListener(this);
    }

    /**
     * The product must be non-null because its market-open state is read at once; it is also used
     * later to format prices and the quick-trade summary.
     */
    public void setProduct(Product product) {
        this.product = product;
        setMarketOpen(this.product.isMarketOpen());
    }

    public void setOnViewClickListener(OnOperateListener listener) {
        this.viewClickListener = listener;
    }

    public void setMarketOpen(boolean marketOpen) {
        this.marketOpen = marketOpen;
    }

    public void updateQuota(@NonNull FuturesQuotaData data) {
        // Despite the @NonNull annotation, a null quote is ignored here.
        if (data == null) {
            return;
        }
        // A non-positive price counts as missing and is shown as a "- -" placeholder at the same
        // 1.25 relative size. The ask price fills the buy side and the bid price fills the sell
        // side.
        if (data.getAskPrice1() > 0) {
            String ask = PriceFormatter.formatByPriceScale(data.getAskPrice1(), product);
            buyPrice.setText(PriceFormatter.decimalSpan(ask, 1.25f));
        } else {
            buyPrice.setText(TextHelper.buildRelativeSizeSpan(" ", 1.25f, "- -"));
        }
        if (data.getBidPrice1() > 0) {
            String bid = PriceFormatter.formatByPriceScale(data.getBidPrice1(), product);
            sellPrice.setText(PriceFormatter.decimalSpan(bid, 1.25f));
        } else {
            sellPrice.setText(TextHelper.buildRelativeSizeSpan(" ", 1.25f, "- -"));
        }
        if (marketOpen) {
            // This local holds a resolved color for the divider lines and hides the field of the
            // same name, which holds a resource id.
            int defaultColor = ContextCompat.getColor(getContext(), R.color.purple_main2);
            // 根据最新价相对上一次的涨跌切换颜色
            if (quotaData != null && data.getLastPrice() > quotaData.getLastPrice()) {
                // For example, a previous last price of 3500 and a new one of 3502 land here: the
                // header turns red, the buy side is selected and, in quick-trade mode, the whole
                // view takes the red background.
                priceUp = true;
                topLine.setBackgroundColor(defaultColor);
                bottomLine.setBackgroundColor(defaultColor);
                fullLayout.setBackgroundResource(R.drawable.shape_red_corner_10);
                lightButton.setBackgroundResource(R.drawable.shape_stroke_gray_solid_red_corner3);
                buyLabel.setSelected(true);
                buyPrice.setSelected(true);
                sellLabel.setSelected(false);
                sellPrice.setSelected(false);
                // The divider and whole-view background are recolored only in quick-trade mode; in
                // normal mode the background stays as setQuickTradeEnable left it.
                if (quickTradeEnabled) {
                    dividerView.setBackgroundColor(defaultColor);
                    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red_main1));
                }
            } else if (quotaData != null && data.getLastPrice() < quotaData.getLastPrice()) {
                priceUp = false;
                topLine.setBackgroundColor(defaultColor);
                bottomLine.setBackgroundColor(defaultColor);
                fullLayout.setBackgroundResource(R.drawable.shape_green_corner_10);
                lightButton.setBackgroundResource(R.drawable.shape_stroke_gray_solid_green_corner3);
                buyLabel.setSelected(false);
                buyPrice.setSelected(false);
                sellLabel.setSelected(true);
                sellPrice.setSelected(true);
                if (quickTradeEnabled) {
                    dividerView.setBackgroundColor(defaultColor);
                    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.green_main1));
                }
            } else if (quotaData != null && data.getLastPrice() == quotaData.getLastPrice()) {
            } else {
                // Reached when no quote is stored yet, as on the first call: both sides are
                // deselected, and the lightning icons are set only in quick-trade mode. An
                // unchanged price matches the empty branch above and keeps the previous colors.
                dividerView.setBackgroundColor(Color.TRANSPARENT);
                buyLabel.setSelected(false);
                buyPrice.setSelected(false);
                sellLabel.setSelected(false);
                sellPrice.setSelected(false);
                Drawable drawable = quickTradeEnabled ? ContextCompat.getDrawable(getContext(), R.drawable.ic_lightning_white) : null;
                buyLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                sellLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        }
        // The stored quote is replaced only on a price change, so comparisons run against the last
        // differing price; an equal tick neither recolors the view nor updates the stored quote.
        if (quotaData == null || quotaData.getLastPrice() != data.getLastPrice()) {
            quotaData = data;
        }
    }

    public void setQuickTradeEnable(FuturesPayOrderData data) {
        // Nothing happens unless the mode flips, so while quick trade is already on, a new
        // non-null order does not rebuild the summary text.
        if (quickTradeEnabled == (data != null)) {
            return;
        }
        quickTradeEnabled = data != null;
        // Quick-trade mode hides the bottom line and switches the title to white text over a
        // colored background.
        bottomLine.setVisibility(quickTradeEnabled ? GONE : VISIBLE);
        int whiteColor = ContextCompat.getColor(getContext(), quickTradeEnabled ? R.color.white1 : R.color.text_color);
        titleText.setTextColor(whiteColor);
        titleTipText.setTextColor(whiteColor);
        lightButton.setSelected(quickTradeEnabled);
        titleTipText.setSelected(quickTradeEnabled);
        if (quickTradeEnabled) {
            dividerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_main2));
            // The background follows the last direction seen by updateQuota: red for up, green for
            // down, and the purple default before any change.
            if (priceUp == null) {
                setBackgroundColor(ContextCompat.getColor(getContext(), defaultColor));
            } else {
                setBackgroundColor(ContextCompat.getColor(getContext(), priceUp ? upColor : downColor));
            }
            setBackIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_back_white));
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_lightning_white);
            buyLabel.setText("快速点买");
            sellLabel.setText("快速点卖");
            buyLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            sellLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            lightButton.setText("点击\n修改设置");
            quickDataLayout.setVisibility(VISIBLE);
            StringBuilder builder = new StringBuilder();
            // Builds the lot count, stop loss and take profit, each money value prefixed with the
            // product's currency sign and truncated to its decimal places, as "2手 / 止损 -" + sign +
            // loss + "  / 止盈 " + sign + profit. The product must be set before enabling, because
            // both values are read from it here.
            builder.append(data.getCount()).append("手").append(" ").append("/ ")
                    .append("止损 -").append(product.getCurrencySign())
                    .append(PriceFormatter.truncateDecimals((Number) Double.valueOf(data.getStopLoss()), product.getDecimalPlaces().intValue()))
                    .append("  ")
                    .append("/ ").append("止盈 ").append(product.getCurrencySign())
                    .append(PriceFormatter.truncateDecimals((Number) Double.valueOf(data.getStopProfit()), product.getDecimalPlaces().intValue()));
            quickDataText.setText(builder);
        } else {
            // Turning quick trade off restores transparent backgrounds, the dark back icon and the
            // plain buy/sell labels, and hides the summary row.
            dividerView.setBackgroundColor(Color.TRANSPARENT);
            setBackgroundColor(Color.TRANSPARENT);
            setBackIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_back_dark));
            buyLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sellLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            lightButton.setText("开启\n闪电下单");
            buyLabel.setText("点买价");
            sellLabel.setText("点卖价");
            quickDataLayout.setVisibility(GONE);
        }
    }

    public void setBackIcon(Drawable icon) {
        leftIcon.setImageDrawable(icon);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
    }

    public void setRightIcon(Drawable icon) {
        rightIcon.setImageDrawable(icon);
    }

    public void setRightIconClickListener(OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }

    public void setRightIconVisible(boolean visible) {
        rightIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitleText(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleTipText(CharSequence title) {
        titleTipText.setText(title);
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        titleText.setOnClickListener(listener);
        titleTipText.setOnClickListener(listener);
    }

    /**
     * Receives the three trade actions; buy and sell also get whether quick-trade mode was on at
     * the moment of the click.
     */
    public interface OnOperateListener {

        void onLightningClick();

        void onBuyClick(boolean quickTradeEnabled);

        void onSellClick(boolean quickTradeEnabled);

    }

}
