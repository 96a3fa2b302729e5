package com.lt.tmsclient.mdata.bean;

/**
 * One product of an unsubscribe message (code 1006), sent as {"productCode":...}.
 */
public class MktUnSubscribeRequest extends BaseRequest {

    private String productCode;

    public MktUnSubscribeRequest(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCode() {
        return productCode;
    }
}
