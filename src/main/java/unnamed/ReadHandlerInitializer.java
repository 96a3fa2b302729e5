/*
 * Builds the pipeline for the message socket: a decoder, an encoder, then a SocketReadHandler
 * whose activation, unregistration and exception callbacks also notify an optional EventListener.
 * obtain hands out one process-wide instance, and Netty calls initChannel for each new channel, so
 * every channel shares the same status handler and the current listener.
 */
package unnamed;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

public class ReadHandlerInitializer extends ChannelInitializer {

    private static ReadHandlerInitializer instance;
    private SocketStatusHandler statusHandler;
    private EventListener listener;

    @Override
    protected void initChannel(Channel ch) throws Exception {
        initPipeline((SocketChannel) ch);
    }

    /**
     * The status handler is taken only on the first call; later calls return the existing instance
     * and ignore their argument.
     */
    public static ReadHandlerInitializer obtain(SocketStatusHandler statusHandler) {
        if (instance == null) {
            instance = new ReadHandlerInitializer(statusHandler);
        }
        return instance;
    }

    private ReadHandlerInitializer(SocketStatusHandler statusHandler) {
        this.statusHandler = statusHandler;
    }

    /**
     * Replaces the listener for all future events, including those of channels already built,
     * because the handlers read this field at the moment each event fires. Returns this for
     * chaining.
     */
    public ReadHandlerInitializer setListener(EventListener listener) {
        this.listener = listener;
        return this;
    }

    protected void initPipeline(SocketChannel ch) throws Exception {
        ChannelPipeline channelPipeline = ch.pipeline();
        channelPipeline.addLast(new MessageDecoder());
        channelPipeline.addLast(new MessageEncoder());
        channelPipeline.addLast(new SocketReadHandler(statusHandler) {
            @Override
            protected void onActive(ChannelHandlerContext ctx) {
                // Each callback runs the base handler first, then the listener if one is set.
                super.onActive(ctx);
                if (listener != null) {
                    listener.onChannelActive(ctx);
                }
            }

            @Override
            public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
                super.channelUnregistered(ctx);
                if (listener != null) {
                    listener.onChannelUnregistered(ctx);
                }
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                super.exceptionCaught(ctx, cause);
                if (listener != null) {
                    listener.onExceptionCaught(ctx, cause);
                }
            }
        });
    }

    public interface EventListener {

        void onChannelActive(ChannelHandlerContext ctx);

        void onExceptionCaught(ChannelHandlerContext ctx, Throwable cause);

        void onChannelUnregistered(ChannelHandlerContext ctx);
    }
}
