/*
 * Maps the result codes from ITmsErrCode to Chinese messages held in a static HashMap that is
 * filled when the class loads. getMsg looks a code up and throws IllegalArgumentException for any
 * code that was not put into the map.
 */
package com.lt.tmsclient.comm.exception;

import java.util.HashMap;
import java.util.Map;

public class TmsErrCode implements ITmsErrCode {

    private static Map<String, String> errMap = new HashMap<String, String>();

    static {
        // Runs once at class load, so the map is filled before any getMsg call.
        forInstance();
    }

    /**
     * Calling this again only re-puts the same keys; HashMap.put overwrites, so no duplicates
     * arise.
     */
    public static void forInstance() {
        // -----------------------------------------------------------------
        // 系统错误返回码
        errMap.put(ERR_0000, "系统处理成功");
        errMap.put(ERR_0001, "RSA加解密失败");
        errMap.put(ERR_0002, "参数错误");
        errMap.put(ERR_0004, "用户不存在");
        errMap.put(ERR_0005, "用户已登录");
        errMap.put(ERR_0006, "ip未授权");
        errMap.put(ERR_9999, "系统处理失败");
        // -----------------------------------------------------------------
        // 业务错误

        errMap.put(ERR_1000, "行情最后时间超时");
        errMap.put(ERR_1001, "行情价小于等于0");
        errMap.put(ERR_1002, "无法获取行情");
        errMap.put(ERR_1003, "商品编号为空");
        errMap.put(ERR_1004, "商品编号错误");
        errMap.put(ERR_1005, "订阅失败");
        // -----------------------------------------------------------------

        errMap.put(ERR_2000, "文件存储失败");
    }

    public static String getMsg(String code) {
        // containsKey is checked so an unknown code fails loudly with the code in the message
        // instead of returning null.
        if (!errMap.containsKey(code)) {
            throw new IllegalArgumentException("无效的错误码{" + code + "}");
        }

        return errMap.get(code);
    }

}
