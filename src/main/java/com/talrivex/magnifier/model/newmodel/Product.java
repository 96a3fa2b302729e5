/*
 * Describes a tradable product with its id, names, codes, currency, sale and market status and
 * price settings, plus an attached live quotation. It also defines the numeric codes for fund
 * type, sale status, market session and trade direction that callers compare against. Several
 * getters turn missing values into defaults: status 0, baseline 6, price interval 60, and fixed
 * currency unit and sign texts. FeeRangConfig.setBelongProduct reads the currency and price
 * fields, and ProductMarketStatus reuses the market codes.
 */
package com.talrivex.magnifier.model.newmodel;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.regex.Pattern;

/*
 * 商品实体
 */
public class Product implements Serializable{

    public static final String KEY_KINDS_ID = "kinds_id";
    public static final String KEY_ORDER_CACHE = "order_cache";


    public static final String KEY_PRODUCT = "product";
    public static final String CACHE_KEY_CASH = "product_cache_cash";
    public static final String CACHE_KEY_SCORE = "product_cache_score";


    public static final float DEFAULT_PRICE_RANGE = 60f;

    public static final int DEFAULT_DECIMAL_DIGITS = 2;

    public static final String KEY_FUND_TYPE = "fund_type";
    public static final int FUND_TYPE_MONEY = 0;//资金类型：0-现金，1-积分
    public static final int FUND_TYPE_SCORE = 1;//资金类型：0-现金，1-积分

    //上架状态
    public static final int STATUS_OFF_SALE = 0;
    /**
     * Sale status codes checked against getStatus; on-sale and pre-sale are the two that allow
     * canGoQuotation.
     */
    public static final int STATUS_ON_SALE = 1;
    public static final int STATUS_PRE_SALE = 2;
    public static final int STATUS_EXPIRE_SALE = 3;

    //交易时段
    public static final int MARKET_STATUS_CLOSE = 0;
    /**
     * Market session codes; isMarketOpen accepts only OPEN (3), while ProductMarketStatus.isOpen
     * also accepts OPEN_BUY (1).
     */
    public static final int MARKET_STATUS_OPEN_BUY = 1;
    public static final int MARKET_STATUS_OPEN_SALE = 2;
    public static final int MARKET_STATUS_OPEN = 3;
    public static final int MARKET_STATUS_REST = 4;

    //是否允许操盘
    public static final int BUY_OPEN = 1;
    public static final int BUY_CLOSE = 4;
    public static final int SELL_OPEN = 2;
    public static final int SELL_CLOSE = 3;

    /**
     * Starts as closed, so isMarketOpen is false until setMarketStatus is called.
     */
    private int marketStatus = MARKET_STATUS_CLOSE;


    public static final int TRADE_LONG      = 1; //买涨      X多单 日内
    public static final int TRADE_SHORT     = 2; //买跌      X空单 日内
    public static final int TRADE_LONG_SELL = 3; //卖涨平    X空平   日内
    public static final int TRADE_SHORT_SELL= 4; //卖跌平    X多平仓 日内


    private int id;
    private String iconUrl;

    private int exchangeId;
    private String exchangeCode;
    private String exchangeName;


    private String productName;
    private String productCode;
    private String slogan;
    private String shortCode;

    private int productTypeId;
    private String typeName;    //国际贵金属


    private String currency;
    private String currencyName;
    private String currencySign;
    private String currencyUnit;
    private String beginTime;
    private String endTime;
    private String shutReason;
    private int sortNum; //权重，越大越靠前
    private int decimalDigits;
    private int isOperate;
    private int plate;
    private int fundType; //资金类型：0-现金，1-积分
    private long modifyDate;
    private long createDate;
    private int currentRateId;
    private double rate;
    private double jumpPrice; //点差
    private double jumpValue; //最小报价单位

    /**
     * Boxed so a missing value stays null; the getters below map null to defaults.
     */
    private Integer dayPoints;
    private Integer status;
    private Integer baseline;
    private Float intervalFloat;
    private Integer isDouble;

    //出价信息
    public ProductQuotation quotation;


    public String getCategoryName() {
        return typeName;
    }

    public int getProductTypeId() {
        return productTypeId;
    }

    /**
     * id is a primitive int that is boxed on return, so it is never null.
     */
    public Integer getId() {
        return id;
    }

    public String getImgs() {
        return iconUrl;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSlogan() {
        return slogan;
    }

    /**
     * A null status reads as 0, the same value as STATUS_OFF_SALE.
     */
    public Integer getStatus() {
        return status == null ? 0 : status;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Boxes the primitive decimalDigits, which is 0 when unset.
     */
    public Integer getDecimalPlaces() {
        return decimalDigits;
    }

    public int getFundType() {
        return fundType;
    }

    public Integer getMarketStatus() {
        return marketStatus;
    }

    /**
     * 设置交易时间段的状态
     */
    public void setMarketStatus(int marketStatus) {
        this.marketStatus = marketStatus;
    }

    /**
     * A null baseline reads as 6.
     */
    public Integer getBaseline() {
        return baseline == null ? 6 : baseline;
    }

    /**
     * A null interval falls back to DEFAULT_PRICE_RANGE, which is 60.
     */
    private Float getInterval() {
        return intervalFloat == null ? DEFAULT_PRICE_RANGE : intervalFloat;
    }

    /**
     * True only when isDouble is present and equals 1; null gives false.
     */
    public Boolean isDoubleLines() {
        return isDouble != null && isDouble == 1;
    }

    public float getPriceInterval() {
        return getInterval();
    }

    public int getPriceScale() {

        return getDecimalPlaces() != null ? getDecimalPlaces() : DEFAULT_DECIMAL_DIGITS;

    }

    /***
     * 是否为现货商品（代码以 XH 结尾）
     */
    public boolean isCashCommodity() {
        // Suffix test on shortCode, which must be non-null here.
        return getShortCode().endsWith("XH");
    }


    public String getCurrencyUnit() {
        // A null or empty currencyUnit falls back to the fixed unit text.
        return !TextUtils.isEmpty(currencyUnit) ? currencyUnit : "美元";
    }

    /**
     * A null or empty currencySign falls back to "$".
     */
    public String getCurrencySign() {
        return !TextUtils.isEmpty(currencySign) ? currencySign :
                !TextUtils.isEmpty(currencySign) ? currencySign : "$";
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public double getRate() {
        return rate;
    }

    public double getJumpPrice() {
        return jumpPrice;
    }

    public double getJumpValue() {
        return jumpValue;
    }

    public Integer getDayPoints() {
        return dayPoints;
    }


    /**
     * Pattern.matches must match the whole typeName, so this is true only when the name ends with
     * 股; typeName must be non-null.
     */
    public boolean isStock() {
        return Pattern.matches(".*股", typeName);
    }

    public boolean isMoneyFund() {
        return fundType == FUND_TYPE_MONEY;
    }

    public boolean isScoreFund() {
        return fundType == FUND_TYPE_SCORE;
    }

    public boolean isMarketOpen() {
        return marketStatus == MARKET_STATUS_OPEN;
    }

    /**
     * True for on-sale (1) or pre-sale (2); off-sale, expired and a null status give false.
     */
    public boolean canGoQuotation() {
        return isProductOnSale() || isProductPreSale();
    }

    /***
     * 商品是否在售
     */
    public boolean isProductOnSale() {
        return getStatus() == STATUS_ON_SALE;
    }

    private boolean isProductPreSale() {
        return getStatus() == STATUS_PRE_SALE;
    }


    /**
     * 是否是内盘
     */
    public boolean isInnerPlate() {
        // Plate defaults to 0, so a product without a plate value counts as inner.
        return plate == 0;
    }

    public int getPlate() {
        return plate;
    }

    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    public ProductQuotation getQuotation() {
        return quotation;
    }

    public void setQuotation(ProductQuotation quotation) {
        this.quotation = quotation;
    }


    @Override
    public String toString() {
        // Renders the whole product as JSON, including the nested quotation.
        return new Gson().toJson(this);
    }
}
