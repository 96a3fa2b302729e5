package com.lt.tmsclient.mdata.bean;

/**
 * One product of a subscribe message (code 1004), sent as {"productCode":...}.
 */
public class MktSubscribeRequest extends BaseRequest {

    private String productCode;

    public MktSubscribeRequest(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCode() {
        return productCode;
    }
}
