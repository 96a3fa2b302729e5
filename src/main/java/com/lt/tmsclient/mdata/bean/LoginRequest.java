/*
 * Holds seven optional String fields on top of BaseRequest, each with a plain getter and setter.
 * fastjson writes a bean through its getters, so each JSON key comes from a getter's name rather
 * than the field behind it. No method here reads one field from another, so the setters can be
 * called in any order.
 */
package com.lt.tmsclient.mdata.bean;

/**
 * DATA of login (1002) and logout (1008): the device record of the session. Unset fields are left
 * out, so an empty request is sent as {}.
 */
public class LoginRequest extends BaseRequest {

    /**
     * All seven fields start as null and no setter checks, trims or rejects a value. Whatever the
     * caller passes, an empty string included, is what gets sent.
     */
    private String recordAccessMode;

    private String recordVersion;

    private String recordIP;

    private String recordCarrierOperator;

    private String recordLoginMode;

    private String recordImei;

    private String recordDevice;

    public String getRecordAccessMode() {
        return recordAccessMode;
    }

    public void setRecordAccessMode(String recordAccessMode) {
        this.recordAccessMode = recordAccessMode;
    }

    public String getRecordVersion() {
        return recordVersion;
    }

    public void setRecordVersion(String recordVersion) {
        this.recordVersion = recordVersion;
    }

    public String getRecordIP() {
        return recordIP;
    }

    public void setRecordIP(String recordIP) {
        this.recordIP = recordIP;
    }

    public String getRecordCarrierOperator() {
        return recordCarrierOperator;
    }

    public void setRecordCarrierOperator(String recordCarrierOperator) {
        this.recordCarrierOperator = recordCarrierOperator;
    }

    public String getRecordLoginMode() {
        return recordLoginMode;
    }

    public void setRecordLoginMode(String recordLoginMode) {
        this.recordLoginMode = recordLoginMode;
    }

    public String getRecordImei() {
        return recordImei;
    }

    public void setRecordImei(String recordImei) {
        this.recordImei = recordImei;
    }

    public String getRecordDevice() {
        return recordDevice;
    }

    public void setRecordDevice(String recordDevice) {
        this.recordDevice = recordDevice;
    }
}
