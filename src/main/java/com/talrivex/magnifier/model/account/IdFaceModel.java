/*
 * Read-only face check result with getters only, so reflection-based deserialization fills the
 * fields, and each one stays null when its key is absent.
 */
package com.talrivex.magnifier.model.account;

/**
 * Face check result of the identity SDK.
 */
public class IdFaceModel {
    private String ret_code;
    private String result_auth;
    private String url_photoliving;

    public String getRet_code() {
        return ret_code;
    }

    public String getResult_auth() {
        return result_auth;
    }

    public String getUrl_photoliving() {
        return url_photoliving;
    }
}
