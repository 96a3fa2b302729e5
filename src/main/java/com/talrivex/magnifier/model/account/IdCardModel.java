/*
 * Holds the ID card recognition result as private fields with snake_case names matching the result
 * keys. With getters only and no constructor arguments, nothing but reflection, such as a JSON
 * mapper, can fill them. Being Serializable, it can be put into a Bundle or an Intent extra.
 */
package com.talrivex.magnifier.model.account;

import java.io.Serializable;

/**
 * ID card recognition result of the identity SDK (ret_code "000000" is success).
 */
public class IdCardModel implements Serializable {
    private String ret_code;
    private String ret_msg;
    private String id_name;
    private String id_no;
    private String start_card;
    /**
     * The card images arrive as URL strings, not image data.
     */
    private String url_frontcard;
    private String url_backcard;

    public String getRet_code() {
        return ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public String getId_name() {
        return id_name;
    }

    public String getId_no() {
        return id_no;
    }

    public String getStart_card() {
        return start_card;
    }

    public String getUrl_frontcard() {
        return url_frontcard;
    }

    public String getUrl_backcard() {
        return url_backcard;
    }
}
