/*
 * Holds one entrusted futures order as a plain bean: setters fill the fields, and a few derived
 * accessors read them back. isBuy and isLong classify the same userTradeType code, and hasTrigger
 * reads status. The two date getters format createDate through DateFormatter. No method checks or
 * changes another field, so values stay exactly as set.
 */
package com.talrivex.magnifier.model.newmodel.futures;

import unnamed.DateFormatter;

public class EntrustedOrder {
	
	/**
	 * Shared page size for order lists, ten rows per page.
	 */
	public static final int ROWS = 10;//一页的数目

	public static final int FUND_TYPE_MONEY = 0;
	public static final int FUND_TYPE_SCORE = 1;
	
	//订单ID
	private String orderDisplayId;

	//商品代码
	private String productCode;

	//商品名称
	private String productName;

	//方向
	private int userTradeType;

	//手数
	private int entrustCount;

	//触发价（msg）
	private Double entrustPrice;

	//创建时间
	private long createDate;

	//处理状态
	private int status;

	//购买成功次数
	private int buySuccCount;

	//卖出成功次数
	private int sellSuccCount;
	
	/**
	 * True for codes 1 and 2. Read with isLong: code 1 makes both true, 2 only isBuy, 3 only
	 * isLong, and any other code, such as 0 or 4, makes both false.
	 */
	public boolean isBuy(){
		return userTradeType == 1 || userTradeType == 2;
	}
	
	public boolean isLong(){
		return userTradeType == 1 || userTradeType == 3;
	}
	
	/**
	 * Only status 0 counts; any other value, negatives included, gives false.
	 */
	public boolean hasTrigger() {
		return status == 0;
	}
	
	/**
	 * Formats createDate as year, month and day with the Chinese unit characters, so no time of
	 * day appears.
	 */
	public String getBuyDateDay(){
		return DateFormatter.formatDate(createDate,"yyyy年MM月dd日");
	}
	
	/**
	 * Uses DateFormatter's default pattern on the same createDate.
	 */
	public String getBuyDateShow(){
		return DateFormatter.formatDate(createDate);
	}


	public String getOrderDisplayId() {
		return orderDisplayId;
	}

	public void setOrderDisplayId(String orderDisplayId) {
		this.orderDisplayId = orderDisplayId;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getUserTradeType() {
		return userTradeType;
	}

	public void setUserTradeType(int userTradeType) {
		this.userTradeType = userTradeType;
	}

	public int getEntrustCount() {
		return entrustCount;
	}

	public void setEntrustCount(int entrustCount) {
		this.entrustCount = entrustCount;
	}

	/**
	 * Can return null if setEntrustPrice was never called, because the field is boxed. The setter
	 * takes a primitive, so once it has been called the value is never null.
	 */
	public Double getEntrustPrice() {
		return entrustPrice;
	}

	public void setEntrustPrice(double entrustPrice) {
		this.entrustPrice = entrustPrice;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getBuySuccCount() {
		return buySuccCount;
	}

	public void setBuySuccCount(int buySuccCount) {
		this.buySuccCount = buySuccCount;
	}

	public int getSellSuccCount() {
		return sellSuccCount;
	}

	public void setSellSuccCount(int sellSuccCount) {
		this.sellSuccCount = sellSuccCount;
	}
}
