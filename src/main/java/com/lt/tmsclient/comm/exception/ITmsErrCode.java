/*
 * Declares four-character string result codes: 0000 to 0006 and 9999 for system results, 1000 to
 * 1005 for market-data results, and 2000 for file storage. TmsErrCode implements this interface so
 * it can use the constants without qualification.
 */
package com.lt.tmsclient.comm.exception;

/**
 * Interface fields are implicitly public static final, so each code is a constant shared by every
 * implementing class.
 */
public interface ITmsErrCode {
    /**
     * 系统处理成功
     */
    String ERR_0000 = "0000";
    /**
     * rsa 加解密失败
     */
    String ERR_0001 = "0001";
    /**
     * 参数错误
     */
    String ERR_0002 = "0002";
    /**
     * 用户不存在
     */
    String ERR_0004 = "0004";
    /**
     * 用户已登录
     */
    String ERR_0005 = "0005";
    /**
     * ip未授权
     */
    String ERR_0006 = "0006";
    /**
     * 系统处理失败
     */
    String ERR_9999 = "9999";
    /**
     * 行情最后时间超时
     */
    String ERR_1000 = "1000";
    /**
     * 行情价小于等于0
     */
    String ERR_1001 = "1001";
    /**
     * 无法获取行情
     */
    String ERR_1002 = "1002";
    /**
     * 商品编号为空
     */
    String ERR_1003 = "1003";
    /**
     * 商品编号错误
     */
    String ERR_1004 = "1004";
    /**
     * 订阅失败
     */
    String ERR_1005 = "1005";
    /**
     * 文件存储失败
     */
    String ERR_2000 = "2000";
    String ERR_3000 = "3000";
}
