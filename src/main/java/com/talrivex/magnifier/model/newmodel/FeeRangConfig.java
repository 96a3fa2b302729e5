/*
 * Holds a product's trade settings: allowed multiples, stop-loss and stop-profit ranges, fees,
 * defer support, and display data copied from a Product by setBelongProduct. Each range arrives as
 * a comma-separated string and is parsed on first use into an array cached in mMultiples, mLosses
 * or mProfits. The default stop getters and the isRight* checks all read through those caches. The
 * range checks look only at the first and last entries, so each list is expected in ascending
 * order.
 */
package com.talrivex.magnifier.model.newmodel;

import android.text.TextUtils;

public class FeeRangConfig {

    /**
     * platformBounsTarget : 0
     * multipleRange : string
     * stopLossRange : string
     * stopProfitRange : string
     * defaultStopLoss : 0
     * defaultStopProfit : 0
     * defaultCount : 0
     * minJumpNumLoss : 0
     * minJumpNumProfit : 0
     * maxJumpNumProfit : 0
     * deferFund:支持递延费显示美元
     * isSupportDefer：0：不支持递延费；1：支持递延费；-1：递延时间到了
     * productId产品ID
     */

    private int platformCounterFeeTarget;
    private int counterFeeType; //投资人递延费类型
    private String multipleRange;
    private String stopLossRange;
    private String stopProfitRange;
    private double defaultStopLoss;
    private double defaultStopProfit;
    private int defaultCount;
    private double deferFee;
    private int minJumpNumLoss;
    private int minJumpNumProfit;
    private int maxJumpNumProfit;
    private double deferFund;
    private int isSupportDefer;
    private String productId;
    private String modifyDate;
    private String modifyId;

    private double platformCounterfee;//平台手续费
    public double investorCounterfee;//投资人手续费

    private double jumpPrice; //点差
    private double jumpValue; //最小报价单位
    private int decimalPlaces;//商品小数点位数
    private String sign;
    private String unit;
    private double rate;
    private int userId;
    private double surcharge;
    private String securityCode;
    private float unit1;
    /**
     * Parse caches for the range strings; each stays null until its getter first sees a non-empty
     * string.
     */
    private double[] mProfits;
    private double[] mLosses;
    private int[] mMultiples;


    private int platformBounsTarget;
    private int platformBouns;
    private int investorBouns;

    private int bounsType;

    public float getUnit1() {
        return unit1;
    }

    public void setUnit1(float unit1) {
        this.unit1 = unit1;
    }

    public double getInvestorCounterfee() {
        return investorCounterfee;
    }

    public void setInvestorCounterfee(double investorCounterfee) {
        this.investorCounterfee = investorCounterfee;
    }

    /**
     * Copies currency sign and unit, rate, decimal places and jump price and value from product,
     * which must be non-null.
     */
    public void setBelongProduct(Product product) {
        setSign(product.getCurrencySign());
        setUnit(product.getCurrencyUnit());
        setRate(product.getRate());

        setDecimalPlaces(product.getDecimalPlaces());
        setJumpPrice(product.getJumpPrice());
        setJumpValue(product.getJumpValue());
    }

    /**
     * Codes for isSupportDefer as listed in the field notes: 1 supported, 0 not supported, -1
     * defer time reached.
     */
    private static final int SUPPORT_DEFER = 1;
    private static final int SUPPORT_DEFER_NOT = 0;
    private static final int SUPPORT_DEFER_TIME_UP = -1;

    public double getDeferFund() {
        return deferFund;
    }


    /**
     * A stored 0 counts as unset and falls back to the first stop-loss entry. For example,
     * "10,20,50" gives 10. If the range is empty, the result is 0.
     */
    public double getDefaultStopLoss() {
        if (defaultStopLoss != 0) return defaultStopLoss;
        double[] losses = getLosses();
        return losses != null && losses.length != 0 ? losses[0] : defaultStopLoss;
    }

    /**
     * Same fallback as getDefaultStopLoss, using the first stop-profit entry.
     */
    public double getDefaultStopProfit() {
        if (defaultStopProfit != 0) return defaultStopProfit;
        double[] profits = getProfits();
        return profits != null && profits.length != 0 ? profits[0] : defaultStopProfit;
    }

    public int getDefaultCount() {
        return defaultCount;
    }

    public double getDeferFee() {
        return deferFee;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public double getJumpPrice() {
        return jumpPrice;
    }

    public void setJumpPrice(double jumpPrice) {
        this.jumpPrice = jumpPrice;
    }

    /**
     * Splits on commas and trims each part; a part that fails to parse becomes 0 after its stack
     * trace is printed, so "1, 5,x" gives [1, 5, 0]. A null or empty string returns null without
     * caching, so the next call tries again.
     */
    public int[] getMultiples() {
        if (mMultiples != null) return mMultiples;
        if (!TextUtils.isEmpty(multipleRange)) {
            String s[] = multipleRange.split(",");
            mMultiples = new int[s.length];
            for (int i = 0; i < mMultiples.length; i++) {
                try {
                    mMultiples[i] = Integer.valueOf(s[i].trim());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    mMultiples[i] = 0;
                }
            }
            return mMultiples;
        }
        return null;
    }

    /**
     * Parses stopLossRange the same way as getMultiples but as doubles, so "5, 10.5" gives [5.0,
     * 10.5].
     */
    public double[] getLosses() {
        if (mLosses != null) return mLosses;
        if (!TextUtils.isEmpty(stopLossRange)) {
            String s[] = stopLossRange.split(",");
            mLosses = new double[s.length];
            for (int i = 0; i < mLosses.length; i++) {
                try {
                    mLosses[i] = Double.valueOf(s[i].trim());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    mLosses[i] = 0;
                }
            }
            return mLosses;
        }
        return null;
    }

    /**
     * Parses stopProfitRange the same way as getLosses.
     */
    public double[] getProfits() {
        if (mProfits != null) return mProfits;
        if (!TextUtils.isEmpty(stopProfitRange)) {
            String s[] = stopProfitRange.split(",");
            mProfits = new double[s.length];
            for (int i = 0; i < mProfits.length; i++) {
                try {
                    mProfits[i] = Double.valueOf(s[i].trim());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    mProfits[i] = 0;
                }
            }
            return mProfits;
        }
        return null;
    }

    /**
     * Bounds are inclusive and taken from the first and last entries only. With "1,5,10", a
     * multiple of 3 passes even though it is not listed. A null or empty list always fails.
     */
    public boolean isRightMultiple(int multiple) {
        int[] multiples = getMultiples();
        return multiples != null && multiples.length != 0 && multiple >= multiples[0] && multiple <= multiples[multiples.length - 1];
    }

    /**
     * Same inclusive first-to-last bound check as isRightMultiple, against the parsed stop-loss
     * list.
     */
    public boolean isRightStopLoss(double stopLoss) {
        double[] losses = getLosses();
        return losses != null && losses.length != 0 && stopLoss >= losses[0] && stopLoss <= losses[losses.length - 1];
    }

    /**
     * Same inclusive first-to-last bound check as isRightMultiple, against the parsed stop-profit
     * list.
     */
    public boolean isRightStopProfit(double stopProfit) {
        double[] profits = getProfits();
        return profits != null && profits.length != 0 && stopProfit >= profits[0] && stopProfit <= profits[profits.length - 1];
    }

    /**
     * 是否支持递延费功能
     */
    public boolean isSupportDefer() {
        return isSupportDefer == SUPPORT_DEFER;
    }

    public boolean isDeferTimeUp() {
        return isSupportDefer == SUPPORT_DEFER_TIME_UP;
    }
    public boolean isDeferNotSup() {
        return isSupportDefer == SUPPORT_DEFER_NOT;
    }

    public int getMaxJumpNumProfit() {
        return maxJumpNumProfit;
    }

    public int getMinJumpNumLoss() {
        return minJumpNumLoss;
    }

    public int getMinJumpNumProfit() {
        return minJumpNumProfit;
    }

    /**
     * Total fee is the platform fee plus the investor fee, e.g. 1.5 + 2.0 = 3.5.
     */
    public double getCounterfee() {
        return platformCounterfee + investorCounterfee;
    }

    public double getJumpValue() {
        return jumpValue;
    }

    public void setJumpValue(double jumpValue) {
        this.jumpValue = jumpValue;
    }

    public double getSurcharge() {
        return surcharge;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    /**
     * @return 汇率是否为 1（原始汇率）
     */
    public boolean isOriginRate() {
        // Exact double comparison, so only a rate of exactly 1.0 counts.
        return rate == 1;
    }
}
