/*
 * Sends an unsubscription for a list of products under command code "1006", first dropping each
 * product code from BaseCleanService.LAST_TIME_PRODUCT_MAP. The JSON from MapUtils.getMap then
 * goes to one host's client or, when host is empty, to every client in
 * NettyTcpClientStartup.clientMap.
 */
package com.lt.tmsclient.cmd;

import com.lt.tmsclient.mdata.bean.MktUnSubscribeRequest;
import com.lt.tmsclient.mdata.clean.BaseCleanService;
import com.lt.tmsclient.tcp.client.NettyTcpClient;
import com.lt.tmsclient.tcp.client.NettyTcpClientStartup;
import com.lt.tmsclient.utils.FastJsonUtils;
import com.lt.tmsclient.utils.MapUtils;
import com.lt.tmsclient.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UnSubMarketDataCmd extends TmsCmd {

    private List<MktUnSubscribeRequest> mktUnSubscribeRequests = new ArrayList<>();

    public UnSubMarketDataCmd(String host, List<MktUnSubscribeRequest> mktUnSubscribeRequests) {
        super("1006", host);
        this.mktUnSubscribeRequests = mktUnSubscribeRequests;
    }

    @Override
    public void execute() {
        // The map entries are removed for every listed product whatever the target host is, so
        // unsubscribing on one host also clears them for data arriving from other hosts.
        for (MktUnSubscribeRequest request : mktUnSubscribeRequests) {
            BaseCleanService.LAST_TIME_PRODUCT_MAP.remove(request.getProductCode());
        }
        Map<String, Object> map = MapUtils.getMap("1006", mktUnSubscribeRequests);
        // Removal happens before the send, so the map entries are gone even if sending fails.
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
