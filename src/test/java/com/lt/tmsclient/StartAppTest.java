/*
 * Runs the quote client against a local QuoteStandIn server and checks it from the outside. The
 * first test starts StartApp on two feeds and asserts the commands the server received, the
 * commands it sent back, each quote delivered once in time order, and silence after the
 * unsubscribe. The second test drives NettyTcpClientStartup directly and checks that command 1010
 * closes a client for good. tearDown stops the clients before the server and clears tms.host.
 */
package com.lt.tmsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lt.tmsclient.listener.MarketDataListener;
import com.lt.tmsclient.tcp.client.NettyTcpClientStartup;
import com.lt.tmsclient.tcp.client.bean.QuotaServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import standin.quote.QuoteStandIn;

/**
 * The quote client against the quote stand-in on 127.0.0.1. StartApp dials ports 20000 and 20001,
 * so those must be free.
 */
public class StartAppTest {

    private QuoteStandIn standIn;

    @After
    public void tearDown() {
        NettyTcpClientStartup.shutdown();
        if (standIn != null) {
            standIn.stop();
        }
        System.clearProperty("tms.host");
    }

    @Test
    public void startAppTakesEachQuoteOnceFromBothServersUntilItUnsubscribes() throws Exception {
        standIn = new QuoteStandIn(42, 100);
        standIn.start(20000, 20001);
        List<JSONObject> quotes = new CopyOnWriteArrayList<>();
        List<String> cmds = new CopyOnWriteArrayList<>();
        // The subclass records each callback after the normal handling, so the assertions see
        // exactly what StartApp's listener got.
        StartApp.startApp = new StartApp() {
            @Override
            public void onMarketData(String json) {
                super.onMarketData(json);
                quotes.add(JSON.parseObject(json));
            }

            @Override
            public void onCmd(String cmd) {
                super.onCmd(cmd);
                cmds.add(cmd);
            }
        };
        // This must be set before main; tearDown clears it so it does not carry over into other
        // tests.
        System.setProperty("tms.host", "127.0.0.1");
        StartApp.main(new String[0]);

        // The server records each command it gets as "port:code"; this waits until both
        // connections have sent 1002 and 1004.
        await(() -> standIn.received().containsAll(Arrays.asList("20000:1002", "20001:1002", "20000:1004", "20001:1004")), 5000);
        standIn.sendCommand("1011", 0);
        await(() -> cmds.size() == 2, 5000);
        // A single sendCommand call is expected to reach onCmd twice.
        assertEquals(Arrays.asList("1011", "1011"), cmds);

        // StartApp unsubscribes 10 s after each login.
        await(() -> standIn.received().containsAll(Arrays.asList("20000:1006", "20001:1006")), 15000);
        // 300 ms lets quotes already in flight arrive before the count is taken; the following
        // second must add none.
        Thread.sleep(300);
        int delivered = quotes.size();
        Thread.sleep(1000);
        assertEquals("quotes after the unsubscribe", delivered, quotes.size());

        // Both feeds carry every quote; each one reaches the listener once, newer than the last.
        Map<String, Long> last = new HashMap<>();
        // Timestamps rising strictly per product show that the copy from the second feed was not
        // delivered, because an equal timestamp fails the check.
        for (JSONObject quote : quotes) {
            String code = quote.getString("productName");
            long timeStamp = quote.getLongValue("timeStamp");
            assertTrue(quote.toJSONString(), timeStamp > last.getOrDefault(code, 0L));
            assertTrue(quote.toJSONString(), quote.getDoubleValue("bidPrice1") < quote.getDoubleValue("askPrice1"));
            last.put(code, timeStamp);
        }
        // Exactly two products, and more than 100 quotes before the unsubscribe.
        assertEquals(new HashSet<>(Arrays.asList("CL1709", "NQ1709")), last.keySet());
        assertTrue("quotes: " + delivered, delivered > 100);
    }

    @Test
    public void command1010ClosesThatClientWithoutReconnecting() throws Exception {
        standIn = new QuoteStandIn(7, 100);
        standIn.start(0);
        // The host string in the form the listener's callbacks report it.
        String server = "/127.0.0.1:" + standIn.port(0);
        AtomicInteger actives = new AtomicInteger();
        AtomicInteger inactives = new AtomicInteger();
        new NettyTcpClientStartup(new MarketDataListener() {
            @Override
            public void onActive(String host) {
                // Events for other addresses are not counted.
                if (host.equals(server)) {
                    actives.incrementAndGet();
                }
            }

            @Override
            public void onInactive(String host) {
                if (host.equals(server)) {
                    inactives.incrementAndGet();
                }
            }

            @Override
            public void onError(String errorInfo) {
            }

            @Override
            public void onCmd(String cmd) {
            }

            @Override
            public void onMarketData(String quotaBean) {
            }
        }).start(Collections.singleton(new QuotaServer("127.0.0.1", standIn.port(0))));
        await(() -> actives.get() == 1, 5000);

        standIn.sendCommand("1010", 0);
        await(() -> inactives.get() == 1, 5000);
        // Longer than the client's 5 s reconnect delay.
        Thread.sleep(6500);
        // Still one connect after the reconnect delay, so the closed client stayed closed.
        assertEquals(1, actives.get());
    }

    private static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Polls every 20 ms. The condition is tested before the deadline, so one that turns true
        // at the last poll still passes.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
