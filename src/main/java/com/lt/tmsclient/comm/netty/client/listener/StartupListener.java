/*
 * Callback reporting whether a connection attempt to a host succeeded.
 */
package com.lt.tmsclient.comm.netty.client.listener;

public interface StartupListener {

    /**
     * 连接结果监听
     */
    void onCompletion(String host,boolean result);
}
