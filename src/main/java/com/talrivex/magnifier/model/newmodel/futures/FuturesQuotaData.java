/*
 * Carries one quote snapshot for a futures product: prices, limit prices, best bid and ask, volume
 * and a timestamp. setLastPrice is the only setter, so the other fields are filled without
 * setters. Several getters expose a field under another name, such as getPriceChange for
 * changeValue or getUpperLimitPrice for limitUpPrice. getSettlementPrice parses its string field
 * on each call, and toString renders the object as JSON with Gson.
 */
package com.talrivex.magnifier.model.newmodel.futures;

import com.google.gson.Gson;

import java.io.Serializable;

import unnamed.DateFormatter;
import unnamed.TextHelper;

public class FuturesQuotaData implements Serializable{

	private static final long serialVersionUID = 2230317175662700198L;
	/**
	 * The 13-, 26- and 52-week highs and lows and marketCap are kept as strings and returned
	 * unparsed.
	 */
	private String low13Week;
	private String high13Week;
	private String low26Week;
	private String high26Week;
	private String low52Week;
	private String high52Week;
	private String marketCap;


	//商品名称
	private String productName;
	
	//最新价
	private double lastPrice;
	
	//涨跌额
	private double changeValue;
	
	//涨跌幅
	private double changeRate;
	
	//昨收盘(msg)
	private Double preClosePrice;
	
	//开盘价
	private double openPrice;
	
	//最低价
	private double lowPrice;

	//最高价
	private double highPrice;
	
	//均价
	private double averagePrice;
	
	//持仓数量(万手)
	private String positionQty;

	//昨持仓
	private double prePositionQty;
	
	//涨停价（msg）
	private double limitUpPrice;

	//跌停价（msg）
	private double limitDownPrice;
	
	
	private double bidPrice1;
	
	private double askPrice1;
	
	/**
	 * Boxed, so these can be null; getBidVolume1 and getAskVolume1 return them without unboxing.
	 */
	private Integer bidQty1;
	
	private Integer askQty1;

	//结算价 (有时候传过来是空字符串，所以用字符串，在解析成double )
	private String settlePrice;

	//昨结算价（msg）
	private double preSettlePrice;

	//总成交量(手)
	private Integer totalQty;
	
	//总成交金额
	private long turnover;

	//时间
	private long timeStamp;
	
	
	
	public String getLow13Week() {
		return low13Week;
	}

	public String getHigh13Week() {
		return high13Week;
	}

	public String getLow26Week() {
		return low26Week;
	}

	public String getHigh26Week() {
		return high26Week;
	}

	public String getLow52Week() {
		return low52Week;
	}

	public String getHigh52Week() {
		return high52Week;
	}

	public String getMarketCap() {
		return marketCap;
	}

	public String getProductName() {
		return productName;
	}

	public double getLastPrice() {
		return lastPrice;
	}
	

	public double getPriceChange() {
		return changeValue;
	}

	public double getPriceChangePercent() {
		return changeRate;
	}

	/**
	 * Returns null when no value was supplied, since the field is a boxed Double.
	 */
	public Double getPreClosePrice() {
		return preClosePrice;
	}

	public double getHighestPrice() {
		return highPrice;
	}

	public double getLowestPrice() {
		return lowPrice;
	}

	public String getPositionQty() {
		return positionQty;
	}

	public double getUpperLimitPrice() {
		return limitUpPrice;
	}
	
	public double getLowerLimitPrice(){
		return limitDownPrice;
	}
	
	public double getBidPrice1() {
		return bidPrice1;
	}

	public Integer getBidVolume1() {
		return bidQty1;
	}
	
	public double getAskPrice1() {
		return askPrice1;
	}

	public Integer getAskVolume1() {
		return askQty1;
	}

	/**
	 * Unboxes the argument into the primitive field, so a null argument throws
	 * NullPointerException.
	 */
	public void setLastPrice(Double last) {
		lastPrice = last;
	}

	public double getOpenPrice() {
		return openPrice;
	}


	public double getPrePositionQty() {
		return prePositionQty;
	}

	/**
	 * Parses the string only when it is non-null, shorter than 10 characters and accepted by
	 * TextHelper.isNumeric; otherwise it returns 0. An 11-character string gives 0 without being
	 * parsed, and "3520", if accepted, gives 3520.0.
	 */
	public double getSettlementPrice() {
		return (settlePrice != null&&  settlePrice.length() < 10) && settlePrice != null && TextHelper.isNumeric(settlePrice)
				? Double.valueOf(settlePrice) : 0;
	}
	
	public double getPreSettlementPrice(){
		return preSettlePrice;
	}

	/**
	 * Widens the boxed totalQty to long; if totalQty is null, unboxing throws
	 * NullPointerException.
	 */
	public long getTotalQty() {
		return totalQty;
	}
	
	public long getTurnover() {
		return turnover;
	}

	
	/**
	 * Formats timeStamp down to milliseconds; getTimeStampValue returns the raw number instead.
	 */
	public String getTimeStamp() {
		return DateFormatter.formatDate(timeStamp,"yyyy-MM-dd HH:mm:ss.SSS");
	}
	
	public long getTimeStampValue(){
		return timeStamp;
	}
	
	@Override
	public String toString() {
		// Builds a new Gson on every call and serializes the instance fields, so the output uses
		// field names such as changeValue, not getter names.
		return new Gson().toJson(this);
	}
}
