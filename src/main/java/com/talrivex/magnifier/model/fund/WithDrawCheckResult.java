package com.talrivex.magnifier.model.fund;

/**
 * 提现检查条件返回参数
 */
public class WithDrawCheckResult {
    //0：正常
    //1：账户未自动审核通过且距上次修改不足24小时
    //2：账户已被冻结
    //3：账户审核中
    //4：账户审核未通过
    //5：账户非个人客户
    public int useStatus;

    //0：未禁止
    //1：已禁止
    public int isTrade;
}
