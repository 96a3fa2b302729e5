/*
 * Holds a pending entrust order with its counts and prices as strings. isBuy and isSell compare
 * tradeType to the DealRecord codes, so any other value makes both false.
 */
package com.talrivex.magnifier.model.order;

import unnamed.DateFormatter;

public class EntrustingOrder {

    public String productName;          // 合约名

    public String buyEntrustCount;     //委托数量

    public String entrustBuyPrice;     //委托价格

    public String buySuccessCount;     //数量

    public String userCommitBuyPrice;

    public long createDate;            //创建时间
    
    public int tradeType;
    
    public Integer tradeDirection;

    public boolean isBuy(){
    	return tradeType == DealRecord.TRADE_BUY;
    }
    
    public boolean isSell() {
    	return tradeType == DealRecord.TRADE_SELL;
    }
    
    /**
     * Passes no pattern, so DateFormatter's default format is used, unlike the explicit patterns
     * in DealRecord and OrderFlow.
     */
    public String getCreateDateTime() {
		return DateFormatter.formatDate(createDate);
	}
}
