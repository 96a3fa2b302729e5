/*
 * Public fields for a broker's id, names, intro, logo URL and header.
 */
package com.talrivex.magnifier.model.newmodel.account;

public class Broker {
    public String id;
    public String name;
    public String nameEn;
    public String intro;
    public String logoUrl;
    public String header;
}
