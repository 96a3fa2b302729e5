/*
 * Holds one order-history entry: type says whether it is an entrust, deal or deal result, and
 * tradeType says buy or sell. The predicates and getFormatTime turn these codes and the timestamp
 * into display checks and text.
 */
package com.talrivex.magnifier.model.order;

import unnamed.DateFormatter;

public class DealRecord {


    public static final int TYPE_ENTRUST = 1;           //委托
    public static final int TYPE_DEAL = 2;              //成交
    public static final int TYPE_DEAL_RESULT = 3;       //成交结果

    /**
     * ---trade-type(交易类型 1:买，2：卖) 通用
     */
    public static final int TRADE_BUY = 1;              //买
    public static final int TRADE_SELL = 2;             //卖

    public int type;
    
    public String typeFmt;

    public int tradeType;

    public String tradeTypeFmt;

    public int count; //委托手数

    public Long date;

    public String other;

    public String productCode;

    public String productName;

    public boolean isTypeEntrust() {
        return (type == TYPE_ENTRUST);
    }


    /**
     * True for any type outside 1 to 3, including the default 0 of a record whose type was never
     * set.
     */
    public boolean isTypeEntrustFailed() {
        return type != TYPE_ENTRUST && type != TYPE_DEAL && type != TYPE_DEAL_RESULT;
    }

    public boolean isTypeDeal() {
        return (type == TYPE_DEAL);
    }

    public boolean isTypeDealResult() {
        return (type == TYPE_DEAL_RESULT);
    }

    public boolean isBuy() {
    	return tradeType == TRADE_BUY;
    }
    
    
    /**
     * date is a boxed Long, so a missing timestamp shows as "--" and is not formatted.
     */
    public String getFormatTime() {
		return date != null ? DateFormatter.formatDate(date, "yyyy-MM-dd HH:mm:ss") : "--";
	}

}
