/*
 * Static factory for the four client commands plus shutdown hooks. Each command has one overload
 * taking a host and one without, which passes an empty host; the commands read that as "send to
 * every client in NettyTcpClientStartup.clientMap". Creating a command sends nothing: callers must
 * call execute on the returned TmsCmd, as StartApp does. The shutdown methods go straight to
 * NettyTcpClientStartup.
 */
package com.lt.tmsclient.cmd.factory;

import com.lt.tmsclient.cmd.LoginCmd;
import com.lt.tmsclient.cmd.LoginOutCmd;
import com.lt.tmsclient.cmd.SubMarketDataCmd;
import com.lt.tmsclient.cmd.TmsCmd;
import com.lt.tmsclient.cmd.UnSubMarketDataCmd;
import com.lt.tmsclient.mdata.bean.LoginRequest;
import com.lt.tmsclient.mdata.bean.MktSubscribeRequest;
import com.lt.tmsclient.mdata.bean.MktUnSubscribeRequest;
import com.lt.tmsclient.tcp.client.NettyTcpClientStartup;
import com.lt.tmsclient.utils.Utils;

import java.util.List;

public class TmsCmdFactory {

    public static TmsCmd newSubMarketDataCmd(String host, List<MktSubscribeRequest> mktSubscribeRequestList) {
        return new SubMarketDataCmd(host, mktSubscribeRequestList);
    }

    public static TmsCmd cancelSubMarketDataCmd(String host, List<MktUnSubscribeRequest> mktUnSubscribeRequests) {
        return new UnSubMarketDataCmd(host, mktUnSubscribeRequests);
    }

    public static TmsCmd newLoginCmd(String host, LoginRequest loginRequest) {
        return new LoginCmd(host, loginRequest);
    }

    public static TmsCmd loginOutCmd(String host, LoginRequest loginOutRequest) {
        return new LoginOutCmd(host, loginOutRequest);
    }

    /**
     * Same as the host overload but with "", so execute broadcasts the subscription to all
     * clients.
     */
    public static TmsCmd newSubMarketDataCmd(List<MktSubscribeRequest> mktSubscribeRequestList) {
        return new SubMarketDataCmd("", mktSubscribeRequestList);
    }

    public static TmsCmd cancelSubMarketDataCmd(List<MktUnSubscribeRequest> mktUnSubscribeRequests) {
        return new UnSubMarketDataCmd("", mktUnSubscribeRequests);
    }

    public static TmsCmd newLoginCmd(LoginRequest loginRequest) {
        return new LoginCmd("", loginRequest);
    }

    public static TmsCmd loginOutCmd(LoginRequest loginOutRequest) {
        return new LoginOutCmd("", loginOutRequest);
    }

    /**
     * Closes all clients through NettyTcpClientStartup.
     */
    public static void shutdown() {
        NettyTcpClientStartup.shutdown();
    }

    public static void shutdown(String host) {
        // An empty host does nothing here; use shutdown() to close all clients instead.
        if (Utils.isNotEmpty(host)) {
            NettyTcpClientStartup.shutdown(host);
        }
    }
}
