/*
 * Sends a LoginRequest under command code "1008" as JSON from MapUtils.getMap, either to the
 * client for one host or, when host is empty, to every client in NettyTcpClientStartup.clientMap.
 */
package com.lt.tmsclient.cmd;

import com.lt.tmsclient.mdata.bean.LoginRequest;
import com.lt.tmsclient.tcp.client.NettyTcpClient;
import com.lt.tmsclient.tcp.client.NettyTcpClientStartup;
import com.lt.tmsclient.utils.FastJsonUtils;
import com.lt.tmsclient.utils.MapUtils;
import com.lt.tmsclient.utils.Utils;

import java.util.Iterator;
import java.util.Map;

public class LoginOutCmd extends TmsCmd {

    private LoginRequest loginRequest;

    public LoginOutCmd(String host, LoginRequest loginRequest) {
        // "1008" appears here and again in execute; both must change together.
        super("1008", host);
        this.loginRequest = loginRequest;
    }

    @Override
    public void execute() {
        Map<String, Object> map = MapUtils.getMap("1008", this.loginRequest);
        // Empty host means broadcast; the host-less factory overload loginOutCmd(LoginRequest)
        // passes "" to reach this branch.
        if (Utils.isNotEmpty(host)) {
            NettyTcpClientStartup.clientMap.get(host).sendMessage(FastJsonUtils.toJson(map));
        } else {
            Iterator<Map.Entry<String, NettyTcpClient>> iterator = NettyTcpClientStartup.clientMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, NettyTcpClient> next = iterator.next();
                next.getValue().sendMessage(FastJsonUtils.toJson(map));
            }
        }
    }
    
}
