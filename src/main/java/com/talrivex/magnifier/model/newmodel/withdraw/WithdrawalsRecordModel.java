/*
 * Holds one row of withdrawal history: id, request time, amount, status code and display name.
 */
package com.talrivex.magnifier.model.newmodel.withdraw;

public class WithdrawalsRecordModel{

    private String id;
    private Long   withdrawDate;
    private Double amount;
    private String statusName;

    private Integer status;// 21撤销


    public String getId() {
        return id;
    }

        public Double getAmount() {
        return amount;
    }

    public Long getWithdrawDate() {
        return withdrawDate;
    }

    public String getStatusName() {
        return statusName;
    }

    public Integer getStatus() {
        return status;
    }
    /**
     * Changes the name and code together so they stay consistent; 21 is the code noted on the
     * status field.
     */
    public void setWithdraw(){//本地标记为已撤回
        this.statusName = "已撤回";
        this.status = 21 ;
    }
}
