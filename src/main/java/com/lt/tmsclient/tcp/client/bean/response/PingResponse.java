package com.lt.tmsclient.tcp.client.bean.response;

/**
 * DATA of the heartbeat (code 1000). It carries no fields, so it is sent as {}.
 */
public class PingResponse {

    public PingResponse() {
    }
}
