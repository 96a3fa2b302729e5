package com.lt.tmsclient.tcp.client;

import com.lt.tmsclient.comm.netty.client.listener.MessageListener;
import com.lt.tmsclient.comm.netty.client.listener.StartupListener;
import com.lt.tmsclient.tcp.client.bean.QuotaServer;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.LineEncoder;
import io.netty.handler.codec.string.LineSeparator;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.util.CharsetUtil;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One connection to one quote server. Each message is one UTF-8 JSON object on its own line. The
 * client reconnects RECONNECT_DELAY seconds after a failed connect or a closed connection, until
 * shutdown is called.
 */
public class NettyTcpClient {

    private static final int RECONNECT_DELAY = 5;

    private static final int MAX_LINE_LENGTH = 1024 * 1024;

    private Logger logger = LoggerFactory.getLogger(getClass());

    private final QuotaServer server;

    private final MessageListener messageListener;

    private final StartupListener startupListener;

    /**
     * Each client has its own event loop, so shutting one client down leaves the others running.
     */
    private final EventLoopGroup group = new NioEventLoopGroup(1);

    private final Bootstrap bootstrap;

    private volatile boolean shutdown;

    public NettyTcpClient(QuotaServer server, MessageListener messageListener, StartupListener startupListener) {
        this.server = server;
        this.messageListener = messageListener;
        this.startupListener = startupListener;
        this.bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The encoder sits before the handler, so the listener's writes through
                        // its context are encoded.
                        ch.pipeline().addLast(new LineBasedFrameDecoder(MAX_LINE_LENGTH),
                                new StringDecoder(CharsetUtil.UTF_8),
                                new LineEncoder(LineSeparator.UNIX, CharsetUtil.UTF_8),
                                new ClientHandler());
                    }
                });
    }

    public void connect() {
        if (shutdown) {
            return;
        }
        bootstrap.connect(server.getHost(), server.getPort()).addListener((ChannelFutureListener) future -> {
            startupListener.onCompletion(server.toString(), future.isSuccess());
            if (future.isSuccess()) {
                future.channel().closeFuture().addListener(closed -> reconnect());
            } else {
                logger.error("连接 {} 失败: {}", server, future.cause().getMessage());
                reconnect();
            }
        });
    }

    private void reconnect() {
        if (!shutdown) {
            logger.info("{} 秒后重连 {}", RECONNECT_DELAY, server);
            group.schedule(this::connect, RECONNECT_DELAY, TimeUnit.SECONDS);
        }
    }

    public void sendMessage(String message) {
        messageListener.sendMessage(message);
    }

    /**
     * Closes the connection for good. It does not wait, so the event loop may call it itself.
     */
    public void shutdown() {
        shutdown = true;
        group.shutdownGracefully(0, 2, TimeUnit.SECONDS);
    }

    private class ClientHandler extends SimpleChannelInboundHandler<String> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            // Registered under the key the commands and code 1010 look up, before the listener
            // sends anything through it.
            NettyTcpClientStartup.clientMap.put(ctx.channel().remoteAddress().toString(), NettyTcpClient.this);
            messageListener.onActive(ctx);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            messageListener.onInactive(ctx);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String message) {
            messageListener.onMessage(ctx, message);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            logger.error("连接 {} 异常: {}", server, cause.toString());
            messageListener.onException(ctx);
        }
    }
}
