/*
 * Keeps one Netty TCP connection to a message server through a lazily created singleton.
 * requestServerAddress asks an HTTP endpoint for the address and switches to it when it differs
 * from the defaults. After a response with data, or after an HTTP error, it calls resetConnection,
 * which marks the manager ready, connects and queues the launch data. Outgoing text waits in
 * pendingMessage until the connect future succeeds. When a channel unregisters while running, a
 * reconnect is scheduled that stops, rebuilds and reconnects.
 */
package unnamed;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.QuotaServer;
import com.talrivex.magnifier.model.socket.SocketConfig;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.TimeUnit;

public class SocketManager {

    /**
     * Read from the tms.host system property when it is set; this value is used when no address
     * has been set and to decide whether a returned address is new.
     */
    private static final String DEFAULT_HOST = System.getProperty("tms.host", "203.0.113.10");
    private static final Integer DEFAULT_PORT = 10000;
    public static final int RECONNECT_DELAY = 5;
    private static volatile SocketManager instance;

    private Bootstrap bootstrap;
    /**
     * Created once with the manager and reused by every bootstrap that initBootstrap builds.
     */
    private EventLoopGroup eventLoopGroup = new NioEventLoopGroup();

    private String host;
    private Integer port;
    /**
     * Last text handed to sendMessage; connectListener writes it after a connect succeeds, and
     * SocketReadHandler drops incoming text equal to it.
     */
    private String pendingMessage;
    /**
     * From the latest connect; it stays null until doConnect first runs, and until then
     * sendMessage only stores the text.
     */
    private ChannelFuture connectFuture;

    /**
     * Only ever set to true, by resetConnection; the launch and exit senders do nothing until
     * then.
     */
    private boolean ready;
    /**
     * True between initBootstrap and stop; it blocks a second bootstrap and suppresses reconnects
     * on channels closed by stop.
     */
    private boolean running;
    /**
     * Last non-null listener given, kept so it can be put back into the status handler after stop
     * clears it there.
     */
    private SocketStatusHandler.Listener statusListener;
    private SocketStatusHandler statusHandler;

    /**
     * Registered on each connect future; on success it writes a non-empty pendingMessage, on
     * failure it only logs. sync returns at once here because the future is already complete.
     */
    private ChannelFutureListener connectListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            onFutureComplete(future);
        }

        public void onFutureComplete(ChannelFuture future) throws Exception {

            if (future.isSuccess()) {
                Channel channel = future.sync().channel();
                if (!TextUtils.isEmpty(pendingMessage)) {
                    LogUtil.info("socket send -->> " + pendingMessage);
                    channel.writeAndFlush(pendingMessage);
                }
            } else {
                LogUtil.error("socket error from listener = " + future.cause());
            }
        }
    };

    private SocketManager() {
        statusHandler = SocketStatusHandler.create();
    }

    public static void requestServerAddress() {
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/config/getTheAddress"))
                .responseType(new TypeToken<Response<QuotaServer>>() {
                }.getType())
                .onResponse(new Callbacks.ResponseListener<Response<QuotaServer>>() {
                    @Override
                    public void onResponse(Response<QuotaServer> result) {
                        if (result.isSuccess() && result.hasData()) {
                            QuotaServer server = result.getData();
                            // Switches only when the returned address differs from the defaults,
                            // e.g. the default host with another port; stop sets running false, so
                            // the following initBootstrap builds a bootstrap for the new address.
                            if (!(DEFAULT_HOST.equals(server.getIp()) && DEFAULT_PORT.equals(server.getPort()))) {
                                // set server url
                                SocketManager.getInstance().stop();
                                SocketManager.getInstance().setAddress(server.getIp(), server.getPort());
                            }
                            // Runs whether or not the address changed, as the error branch below
                            // also does, so the socket still starts with the current or default
                            // address.
                            resetConnection();
                        }
                    }
                })
                .onError(new VolleyErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        resetConnection();
                    }
                })
                .build()
                .execute();
    }

    public static void sendLaunchData() {
        if (getInstance().isReady()) {
            getInstance().sendMessage(SocketConfig.genLaunchData());
        }
    }

    public static void sendExitData() {
        if (getInstance().isReady()) {
            getInstance().sendMessage(SocketConfig.genExitData());
        }
    }

    public static void sendOtherLaunchData() {
        if (getInstance().isReady()) {
            getInstance().sendMessage(SocketConfig.genOtherLaunchData());
        }
    }

    private static void resetConnection() {
        getInstance().setStatusListener(getInstance().statusListener);
        getInstance().markReady();
        // Cleared before connecting, so the launch data sent next becomes the pending text; while
        // the connect is still pending, connectListener writes it once the connect succeeds.
        getInstance().setPendingMessage("");
        getInstance().initBootstrap();
        sendLaunchData();
    }

    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null clears only the status handler's listener; the saved statusListener is kept, and that
     * saved copy is what reconnect and resetConnection restore.
     */
    public void setStatusListener(SocketStatusHandler.Listener listener) {
        statusHandler.setListener(listener);
        if (listener != null) {
            statusListener = listener;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void markReady() {
        ready = true;
    }

    private void setAddress(String ip, Integer port) {
        this.host = ip;
        this.port = port;
    }

    public void setPendingMessage(String message) {
        pendingMessage = message;
    }

    public String getPendingMessage() {
        return pendingMessage;
    }

    public void initBootstrap() {
        // Does nothing while running, so a repeated call neither builds a second bootstrap nor
        // opens a second connection.
        if (!running) {
            running = true;

            bootstrap = new Bootstrap().group(eventLoopGroup);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.channel(NioSocketChannel.class);
            // The initializer is one shared instance, so this replaces any listener set by an
            // earlier initBootstrap.
            bootstrap.handler(ReadHandlerInitializer.obtain(statusHandler)
                    .setListener(new ReadHandlerInitializer.EventListener() {
                        @Override
                        public void onChannelActive(ChannelHandlerContext ctx) {

                        }

                        @Override
                        public void onChannelUnregistered(ChannelHandlerContext ctx) {
                            // stop() clears running before closing the channel, so an
                            // unregistration it causes schedules no reconnect.
                            if (running) {
                                scheduleReconnect(ctx);
                            }
                        }

                        @Override
                        public void onExceptionCaught(ChannelHandlerContext ctx, Throwable cause) {

                        }

                        private void scheduleReconnect(final ChannelHandlerContext ctx) {
                            // Scheduled on the channel's own event loop, RECONNECT_DELAY seconds
                            // later, i.e. about 5 s after the drop.
                            ctx.channel().eventLoop().schedule(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.info("socket disconnect / reconnect");
                                    reconnect();
                                }
                            }, RECONNECT_DELAY, TimeUnit.SECONDS);
                        }
                    }));
            doConnect();
        }
    }

    private void doConnect() {
        if (!running) {
            return;
        }

        if (bootstrap != null) {
            if (host == null || port == null) {
                host = DEFAULT_HOST;
                port = DEFAULT_PORT;
            }

            LogUtil.info("socket connect : ip = " + host + ", port = " + port);

            connectFuture = bootstrap.connect(host, port);
            connectFuture.addListener(connectListener);
        }
    }

    public void sendMessage(final String message) {
        // Stored before any check, so connectListener can still write it when a pending connect
        // succeeds.
        pendingMessage = message;
        if (connectFuture == null) {
            return;
        }
        LogUtil.info("socket send -->> " + pendingMessage);

        if (connectFuture != null) {
            // A connect still in progress is not yet successful, so it lands in the branch that
            // only logs; the stored text is sent later by connectListener.
            if (connectFuture.isSuccess()) {
                try {
                    if (!TextUtils.isEmpty(pendingMessage)) {
                        Channel nc = connectFuture.sync().channel();
                        nc.writeAndFlush(pendingMessage);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.error("socket error from send = " + connectFuture.cause());
            }
        }
    }

    private void onConnectFailure(ChannelFuture future) {
        future.channel().eventLoop().schedule(new Runnable() {
            @Override
            public void run() {
                reconnect();
            }
        }, RECONNECT_DELAY, TimeUnit.SECONDS);

        statusHandler.notifyDisconnected("服务连接失败");
    }

    /**
     * stop() nulls the listener, so it is restored after the new bootstrap is built. onConnected
     * fires only once the new connect has succeeded.
     */
    public void reconnect() {
        stop();
        initBootstrap();
        setStatusListener(statusListener);
        // Netty runs a listener added to an already completed future right away, so onConnected
        // still fires when the connect finished quickly.
        if (connectFuture != null) {
            connectFuture.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        notifyListenerConnected();
                    }
                }
            });
        }
        sendLaunchData();
    }

    private void notifyListenerConnected() {
        if (statusHandler.getListener() != null) {
            statusHandler.getListener().onConnected();
        }
    }

    /**
     * Acts once per running period; it clears the handler's listener and the pending text but
     * keeps statusListener.
     */
    public void stop() {
        if (running) {
            running = false;

            LogUtil.info("socket stop");
            setStatusListener(null);
            setPendingMessage(null);
            closeChannel();
        }
    }

    private void closeChannel() {
        if (connectFuture == null) {
            return;
        }

        // Detached first, so a connect that completes late does not write pendingMessage to the
        // closing channel.
        connectFuture.removeListener(connectListener);
        try {
            io.netty.channel.Channel ch = connectFuture.channel();
            ch.flush();
            // Each step waits for completion; deregistering fires channelUnregistered, which
            // schedules nothing because running is already false.
            ch.deregister().sync();
            ch.disconnect().sync();
            ch.close().sync();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
