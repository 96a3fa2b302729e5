/*
 * The same envelope as Response but with a list payload. Success is judged by the shared
 * Response.SUCCESS_CODE.
 */
package com.talrivex.magnifier.model.newmodel;

import java.util.List;

/**
 * 接口返回的列表格式: data 是一个列表
 */
public class ListResponse<T> {

    private String code;
    private String msg;
    private List<T> data;
    private String errparam;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getData() {
        return data;
    }

    public String getErrparam() {
        return errparam;
    }

    public boolean isSuccess() {
        // Calling equals on the constant means a null code gives false instead of throwing.
        return Response.SUCCESS_CODE.equals(code);
    }

    /**
     * 列表非空才算有数据 (callers read getData().get(0) right after)
     */
    public boolean hasData() {
        // A null list and an empty list both give false.
        return data != null && !data.isEmpty();
    }
}
