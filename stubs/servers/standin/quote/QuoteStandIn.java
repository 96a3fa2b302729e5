/*
 * Stand-in for the live quote server of the market-data feed: the TMS servers that the quote
 * client (com.lt.tmsclient: StartApp, and the app's QuotaManager) logs in to on ports 20000/20001.
 * Netty on 127.0.0.1, one UTF-8 JSON object per line; {"CMD","TOKEN","DATA"} in, {"CMD","DATA"} out.
 * Answers 1000 heartbeat (1001), 1002 login (1003), 1006 unsubscribe (1007), 1008 logout (1009);
 * 1004 subscribe is answered by the 1005 pushes: every tick, one quote per subscribed product from a
 * seeded random walk (the products spread over the tick, as a real feed's arrive apart), written to
 * each logged-in connection on any port that subscribed it (so both feeds carry the same quote).
 * Sends 1010 (close that client) or 1011 (refresh) on request.
 * In one JVM with the backend stand-in (start runner, tests: quoting(backend::quote)) the quotes carry
 * the backend's own prices, at which its orders fill and close; run on its own it keeps its walk.
 *
 * Run: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.quote.QuoteStandIn
 * Settings: -Dstandin.ports=20000,20001 -Dstandin.seed=42 -Dstandin.intervalMs=500,
 * and -Dstandin.send=1011 -Dstandin.sendEvery=5 to send that command to all connections every 5 s.
 */
package standin.quote;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lt.tmsclient.comm.exception.ITmsErrCode;
import com.lt.tmsclient.comm.exception.TmsErrCode;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoop;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.LineEncoder;
import io.netty.handler.codec.string.LineSeparator;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.util.AttributeKey;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuoteStandIn {

    private static final Logger logger = LoggerFactory.getLogger(QuoteStandIn.class);

    private static final AttributeKey<Session> SESSION = AttributeKey.valueOf("quoteSession");

    private final EventLoopGroup group = new NioEventLoopGroup(2);

    /** Runs tick and push. */
    private final EventLoop ticker = group.next();

    private final ChannelGroup connections = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    private final List<Channel> servers = new ArrayList<>();

    private final List<String> received = new CopyOnWriteArrayList<>();

    /** Touched only by push, which always runs on the ticker. */
    private final Map<String, Walk> walks = new HashMap<>();

    private final Random random;

    private final long intervalMs;

    /** The backend's quote of a product (see quoting), or null. */
    private volatile Function<String, Map<String, Object>> market = code -> null;

    public QuoteStandIn(long seed, long intervalMs) {
        this.random = new Random(seed);
        this.intervalMs = intervalMs;
    }

    /**
     * Quotes the market's prices (lastPrice, bidPrice, askPrice, changeValue, percentage) for the
     * products it knows, the walk's for the others.
     */
    public QuoteStandIn quoting(Function<String, Map<String, Object>> market) {
        this.market = market;
        return this;
    }

    /** Binds 127.0.0.1 on each port (0: any free port, see port) and starts the ticks. */
    public void start(int... ports) {
        ServerBootstrap bootstrap = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.attr(SESSION).set(new Session());
                        connections.add(ch);
                        ch.pipeline().addLast(new LineBasedFrameDecoder(1024 * 1024),
                                new StringDecoder(CharsetUtil.UTF_8),
                                new LineEncoder(LineSeparator.UNIX, CharsetUtil.UTF_8), new Handler());
                    }
                });
        for (int port : ports) {
            servers.add(bootstrap.bind("127.0.0.1", port).syncUninterruptibly().channel());
        }
        ticker.scheduleAtFixedRate(this::tick, intervalMs, intervalMs, TimeUnit.MILLISECONDS);
    }

    /** The port bound for the index-th port passed to start. */
    public int port(int index) {
        return localPort(servers.get(index));
    }

    /** Commands received so far, as "port:CMD", in arrival order. */
    public List<String> received() {
        return received;
    }

    /** Sends the command (e.g. 1010, 1011) to every connection on that port; port 0 means all. */
    public void sendCommand(String cmd, int port) {
        String line = message(cmd, reply(ITmsErrCode.ERR_0000));
        connections.stream().filter(ch -> port == 0 || localPort(ch) == port).forEach(ch -> ch.writeAndFlush(line));
    }

    public void stop() {
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    private void tick() {
        Set<String> codes = new TreeSet<>();
        connections.forEach(ch -> codes.addAll(ch.attr(SESSION).get().pushed()));
        long delay = 0;
        for (String code : codes) {
            ticker.schedule(() -> push(code), delay, TimeUnit.MILLISECONDS);
            delay += intervalMs / codes.size();
        }
    }

    private void push(String code) {
        String line = message("1005", walks.computeIfAbsent(code, Walk::new).next());
        connections.stream().filter(ch -> ch.attr(SESSION).get().pushed().contains(code))
                .forEach(ch -> ch.writeAndFlush(line));
    }

    private static int localPort(Channel ch) {
        return ((InetSocketAddress) ch.localAddress()).getPort();
    }

    private static JSONObject reply(String code) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", TmsErrCode.getMsg(code));
    }

    private static String message(String cmd, JSONObject data) {
        return new JSONObject(true).fluentPut("CMD", cmd).fluentPut("DATA", data).toJSONString();
    }

    private static List<String> codes(JSONObject message) {
        List<String> codes = new ArrayList<>();
        JSONArray data = message.getJSONArray("DATA");
        for (int i = 0; data != null && i < data.size(); i++) {
            String code = data.getJSONObject(i).getString("productCode");
            if (code != null && !code.isEmpty()) {
                codes.add(code);
            }
        }
        return codes;
    }

    private static class Session {
        volatile boolean loggedIn;
        final Set<String> codes = ConcurrentHashMap.newKeySet();

        /** Quotes go only to a logged-in connection, for the codes it subscribed. */
        Set<String> pushed() {
            return loggedIn ? codes : Collections.emptySet();
        }
    }

    /** One product's price in cents: a random walk from a seeded start, which is also the previous settlement. */
    private class Walk {
        final String code;
        final long preSettle;
        long last;
        int totalQty;
        long timeStamp;

        Walk(String code) {
            this.code = code;
            this.preSettle = 2000 + random.nextInt(8000);
            this.last = preSettle;
        }

        JSONObject next() {
            last = Math.max(2, last + random.nextInt(7) - 3);
            totalQty += 1 + random.nextInt(20);
            // Strictly increasing, since the client drops a quote no newer than the last one.
            timeStamp = Math.max(System.currentTimeMillis(), timeStamp + 1);
            JSONObject quote = new JSONObject(true).fluentPut("productName", code).fluentPut("lastPrice", last / 100.0)
                    .fluentPut("changeValue", (last - preSettle) / 100.0)
                    .fluentPut("changeRate", Math.round(10000.0 * (last - preSettle) / preSettle) / 100.0)
                    .fluentPut("bidPrice1", (last - 1) / 100.0).fluentPut("askPrice1", (last + 1) / 100.0)
                    .fluentPut("bidQty1", 1 + random.nextInt(50)).fluentPut("askQty1", 1 + random.nextInt(50))
                    .fluentPut("totalQty", totalQty)
                    .fluentPut("timeStamp", timeStamp);
            Map<String, Object> shared = market.apply(code);
            if (shared != null) {
                quote.fluentPut("lastPrice", shared.get("lastPrice"))
                        .fluentPut("changeValue", Double.valueOf(String.valueOf(shared.get("changeValue"))))
                        .fluentPut("changeRate", shared.get("percentage"))
                        .fluentPut("bidPrice1", shared.get("bidPrice")).fluentPut("askPrice1", shared.get("askPrice"));
            }
            return quote;
        }
    }

    private class Handler extends SimpleChannelInboundHandler<String> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String line) {
            JSONObject message = JSON.parseObject(line);
            String cmd = message == null ? null : message.getString("CMD");
            if (cmd == null) {
                logger.warn("ignored: {}", line);
                return;
            }
            int port = localPort(ctx.channel());
            received.add(port + ":" + cmd);
            logger.info("{} <- {}", port, line);
            Session session = ctx.channel().attr(SESSION).get();
            switch (cmd) {
                case "1000":
                    ctx.writeAndFlush(message("1001", reply(ITmsErrCode.ERR_0000)));
                    break;
                case "1002":
                    // There is no secret to check a token against: any non-empty token logs in.
                    String token = message.getString("TOKEN");
                    session.loggedIn = token != null && !token.isEmpty();
                    ctx.writeAndFlush(message("1003", reply(session.loggedIn ? ITmsErrCode.ERR_0000 : ITmsErrCode.ERR_0002)));
                    break;
                case "1004":
                    session.codes.addAll(codes(message));
                    break;
                case "1006":
                    session.codes.removeAll(codes(message));
                    ctx.writeAndFlush(message("1007", reply(ITmsErrCode.ERR_0000)));
                    break;
                case "1008":
                    session.loggedIn = false;
                    session.codes.clear();
                    ctx.writeAndFlush(message("1009", reply(ITmsErrCode.ERR_0000)));
                    break;
                default:
                    break;
            }
        }
    }

    public static void main(String[] args) {
        QuoteStandIn standIn = new QuoteStandIn(Long.getLong("standin.seed", 42), Long.getLong("standin.intervalMs", 500));
        int[] ports = Arrays.stream(System.getProperty("standin.ports", "20000,20001").split(","))
                .mapToInt(port -> Integer.parseInt(port.trim())).toArray();
        standIn.start(ports);
        String send = System.getProperty("standin.send");
        long every = Long.getLong("standin.sendEvery", 5);
        if (send != null) {
            standIn.group.next().scheduleAtFixedRate(() -> standIn.sendCommand(send, 0), every, every, TimeUnit.SECONDS);
        }
        logger.info("quote stand-in listening on {}", standIn.servers.stream().map(Channel::localAddress).collect(Collectors.toList()));
    }
}
