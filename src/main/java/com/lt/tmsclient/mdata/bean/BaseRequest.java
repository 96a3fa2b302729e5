/*
 * Empty request base type with only a no-argument constructor.
 */
package com.lt.tmsclient.mdata.bean;

public class BaseRequest {

    public BaseRequest() {
    }
}
