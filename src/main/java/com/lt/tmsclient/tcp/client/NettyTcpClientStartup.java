package com.lt.tmsclient.tcp.client;

import com.lt.tmsclient.listener.MarketDataListener;
import com.lt.tmsclient.tcp.client.bean.QuotaServer;
import com.lt.tmsclient.tcp.client.listener.NettyClientListener;
import com.lt.tmsclient.tcp.client.listener.NettyClientStartupListener;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts one client per quote server and holds what all of them share: the listener, the token
 * and the connected clients.
 */
public class NettyTcpClientStartup {

    /**
     * Connected clients, keyed by the remote address as the listener reports it, e.g.
     * "/127.0.0.1:20000".
     */
    public static Map<String, NettyTcpClient> clientMap = new ConcurrentHashMap<>();

    public static volatile MarketDataListener marketDataListener;

    /**
     * Every started client, connected or still trying, so shutdown reaches all of them.
     */
    private static final List<NettyTcpClient> clients = new CopyOnWriteArrayList<>();

    private static volatile String token;

    public NettyTcpClientStartup(MarketDataListener marketDataListener) {
        NettyTcpClientStartup.marketDataListener = marketDataListener;
    }

    public void setToken(String token) {
        NettyTcpClientStartup.token = token;
    }

    public static String getToken() {
        return token;
    }

    public void start(Set<QuotaServer> servers) {
        for (QuotaServer server : servers) {
            // A listener per client: NettyClientListener holds the state of one connection.
            NettyTcpClient client = new NettyTcpClient(server, new NettyClientListener(), new NettyClientStartupListener());
            clients.add(client);
            client.connect();
        }
    }

    public static void shutdown() {
        for (NettyTcpClient client : clients) {
            client.shutdown();
        }
        clients.clear();
        clientMap.clear();
    }

    public static void shutdown(String host) {
        NettyTcpClient client = clientMap.remove(host);
        if (client != null) {
            clients.remove(client);
            client.shutdown();
        }
    }
}
