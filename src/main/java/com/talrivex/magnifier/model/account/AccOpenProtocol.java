/*
 * Pairs a title with a URL. getUrl calls replace on url, so a null url throws
 * NullPointerException.
 */
package com.talrivex.magnifier.model.account;

public class AccOpenProtocol {
    public String title;
    public String url;

    public String getUrl() {
        return url.replace("/m/", "/m/");
    }
}
