/*
 * Converts pushed quote-server addresses into the socket client's QuotaServer list, keeping each
 * host and port in input order; id and url are not carried over.
 */
package com.talrivex.magnifier.model.socket;

import com.lt.tmsclient.tcp.client.bean.QuotaServer;

import java.util.ArrayList;
import java.util.List;

public class QuotaAddress {//行情地址推送

    private int id;

    private String host;

    private int port;

    private String url;


    public static List<QuotaServer> toQuotaList(List<QuotaAddress> quotaAddresss){
        List<QuotaServer> quotaServers = new ArrayList<>();
        for(QuotaAddress item:quotaAddresss){
            quotaServers.add(new QuotaServer(item.host,item.port));
        }
        return quotaServers;
    }
}
