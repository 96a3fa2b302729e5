package com.talrivex.magnifier.model.newmodel.futures;

/**
 * 行情服务器地址 (/config/getTheAddress)
 */
public class QuotaServer {

    private String ip;
    private Integer port;

    public String getIp() {
        return ip;
    }

    public Integer getPort() {
        return port;
    }
}
