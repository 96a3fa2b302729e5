/*
 * Runs a demo market-data client: main builds a set of two servers on one host (ports 20000 and
 * 20001), gives the Netty client a token and starts it with the shared StartApp instance as its
 * listener. Callbacks from the client arrive on the MarketDataListener methods: data, command
 * replies and errors are only logged. Each time a connection to a host becomes active, onActive
 * logs in on that host, subscribes two products, and schedules their unsubscription ten seconds
 * later.
 */
package com.lt.tmsclient;

import com.lt.tmsclient.cmd.factory.TmsCmdFactory;
import com.lt.tmsclient.listener.MarketDataListener;
import com.lt.tmsclient.mdata.bean.LoginRequest;
import com.lt.tmsclient.mdata.bean.MktSubscribeRequest;
import com.lt.tmsclient.mdata.bean.MktUnSubscribeRequest;
import com.lt.tmsclient.tcp.client.NettyTcpClientStartup;
import com.lt.tmsclient.tcp.client.bean.QuotaServer;
import com.lt.tmsclient.utils.TokenTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartApp implements MarketDataListener {

    /**
     * A static instance is kept because main is static and the client needs a listener object to
     * call back.
     */
    static StartApp startApp = new StartApp();

    private Logger logger = LoggerFactory.getLogger(getClass());

    public static void main(String[] args) {
        NettyTcpClientStartup nettyTcpClientStartup = new NettyTcpClientStartup(startApp);
        try {
            Set<QuotaServer> servers = new HashSet<>();
            // -Dtms.host points the demo at another machine, e.g. a local quote stand-in.
            String host = System.getProperty("tms.host", "203.0.113.10");
            servers.add(new QuotaServer(host, 20000));
            servers.add(new QuotaServer(host, 20001));
            nettyTcpClientStartup.setToken(TokenTools.createToken("123"));
            // Anything thrown while starting, such as a failure in token creation or connecting,
            // is caught here and only printed.
            nettyTcpClientStartup.start(servers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMarketData(String json) {
        logger.info("------------onMarketData-----------" + json);
    }

    @Override
    public void onActive(String host) {
        // The login is written to this host's connection before the subscription, and both go to
        // that host only, not to every client.
        TmsCmdFactory.newLoginCmd(host, new LoginRequest()).execute();
        List<MktSubscribeRequest> subscribeRequests = new ArrayList<>();
        subscribeRequests.add(new MktSubscribeRequest("CL1709"));
        subscribeRequests.add(new MktSubscribeRequest("NQ1709"));
        TmsCmdFactory.newSubMarketDataCmd(host, subscribeRequests).execute();
        // A fresh single-thread scheduler is made on every activation, so each reconnect gets its
        // own delayed unsubscribe.
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                List<MktUnSubscribeRequest> unSubscribeRequests = new ArrayList<>();
                unSubscribeRequests.add(new MktUnSubscribeRequest("CL1709"));
                unSubscribeRequests.add(new MktUnSubscribeRequest("NQ1709"));
                // UnSubMarketDataCmd also drops these product codes from
                // BaseCleanService.LAST_TIME_PRODUCT_MAP before sending.
                TmsCmdFactory.cancelSubMarketDataCmd(host, unSubscribeRequests).execute();
            }
        }, 10, TimeUnit.SECONDS);
        // shutdown right after schedule does not cancel the task: a ScheduledThreadPoolExecutor by
        // default still runs delayed tasks already queued, so the unsubscribe fires after ten
        // seconds and the thread then ends.
        executorService.shutdown();
    }

    @Override
    public void onInactive(String host) {

    }

    @Override
    public void onError(String errMsg) {
        logger.info("------------onError-----------" + errMsg);
    }

    @Override
    public void onCmd(String json) {
        logger.info("------------onCmd-----------" + json);
    }
}
