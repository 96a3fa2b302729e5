/*
 * A startup-completion callback that does nothing with the address or the flag.
 */
package com.lt.tmsclient.tcp.client.listener;

import com.lt.tmsclient.comm.netty.client.listener.StartupListener;

public class NettyClientStartupListener implements StartupListener {

    @Override
    public void onCompletion(String ipPort, boolean info) {
    }
}
