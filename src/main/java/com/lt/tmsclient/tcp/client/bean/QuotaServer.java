package com.lt.tmsclient.tcp.client.bean;

import java.util.Objects;

/**
 * Address of one quote server. Equal host and port make equal servers, so a set holds each once.
 */
public class QuotaServer {

    private String host;

    private int port;

    public QuotaServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QuotaServer)) {
            return false;
        }
        QuotaServer other = (QuotaServer) o;
        return port == other.port && Objects.equals(host, other.host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port);
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
