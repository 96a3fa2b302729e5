/*
 * Generic envelope: isSuccess compares code with SUCCESS_CODE, hasData only checks data against
 * null, and toString prints all four fields.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 接口返回的统一格式: code, msg, data, errparam
 */
public class Response<T> {

    /**
     * 成功的返回码 (backend stand-in uses the same value)
     */
    public static final String SUCCESS_CODE = "000000";

    private String code;
    private String msg;
    private T data;
    private String errparam;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public String getErrparam() {
        return errparam;
    }

    public boolean isSuccess() {
        // Calling equals on the constant means a null code gives false instead of throwing.
        return SUCCESS_CODE.equals(code);
    }

    public boolean hasData() {
        // Unlike ListResponse.hasData, an empty list or string as data still counts as present.
        return data != null;
    }

    @Override
    public String toString() {
        // data is printed through its own toString; for example, a FuturesPayOrderCondition
        // payload appears as JSON.
        return "Response{code='" + code + "', msg='" + msg + "', data=" + data + ", errparam='" + errparam + "'}";
    }
}
