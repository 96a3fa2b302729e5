/*
 * Carries a fund type and a string of condition order ids, with plain getters and setters.
 */
package com.talrivex.magnifier.model.newmodel;

public class ConditionPayResponse {

    //类型
    private Integer fundType;

    //订单id
    private String conditionOrderIdsStr;


    public Integer getFundType() {
        return fundType;
    }

    public void setFundType(Integer fundType) {
        this.fundType = fundType;
    }

    public String getConditionOrderIdsStr() {
        return conditionOrderIdsStr;
    }

    public void setConditionOrderIdsStr(String conditionOrderIdsStr) {
        this.conditionOrderIdsStr = conditionOrderIdsStr;
    }

    /**
     * fundType is a boxed Integer, so an unset value prints as null; the id string is printed
     * inside quotes.
     */
    @Override
    public String toString() {
        return "ConditionPayResponse{" +
                "fundType=" + fundType +
                ", conditionOrderIdsStr='" + conditionOrderIdsStr + '\'' +
                '}';
    }
}
