/*
 * Sends a subscription for a list of products under command code "1004", serialized to JSON
 * through MapUtils.getMap. The target is the client for one host, or every client in
 * NettyTcpClientStartup.clientMap when host is empty.
 */
package com.lt.tmsclient.cmd;

import com.lt.tmsclient.mdata.bean.MktSubscribeRequest;
import com.lt.tmsclient.tcp.client.NettyTcpClient;
import com.lt.tmsclient.tcp.client.NettyTcpClientStartup;
import com.lt.tmsclient.utils.FastJsonUtils;
import com.lt.tmsclient.utils.MapUtils;
import com.lt.tmsclient.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SubMarketDataCmd extends TmsCmd {

    /**
     * The empty list set here is always replaced by the constructor's argument, so the command
     * sends exactly the caller's list.
     */
    private List<MktSubscribeRequest> mktSubscribeRequestList = new ArrayList<>();

    public SubMarketDataCmd(String host, List<MktSubscribeRequest> mktSubscribeRequestList) {
        super("1004", host);
        this.mktSubscribeRequestList = mktSubscribeRequestList;
    }

    @Override
    public void execute() {
        Map<String, Object> map = MapUtils.getMap("1004", mktSubscribeRequestList);
        // With a host, only that host's client in clientMap receives the request; with an empty
        // host each client gets its own serialized copy.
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
