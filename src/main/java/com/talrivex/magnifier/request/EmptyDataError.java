package com.talrivex.magnifier.request;

import com.talrivex.magnifier.model.newmodel.Response;

/**
 * 接口返回成功但没有数据
 */
public class EmptyDataError extends ResponseError {

    public EmptyDataError(Response response) {
        super(response);
    }
}
