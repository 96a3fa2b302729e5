package com.talrivex.magnifier.model.newmodel;

/**
 * /order/buy 的结果: the fund type and the new order ids, comma-joined, for the status query.
 */
public class FuturesPayResponse {

    private Integer fundType;
    private String futuredOrderIdsStr;

    public Integer getFundType() {
        return fundType;
    }

    public String getFuturedOrderIdsStr() {
        return futuredOrderIdsStr;
    }
}
