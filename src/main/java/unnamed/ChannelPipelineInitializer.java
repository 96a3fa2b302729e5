/*
 * Fills each new Netty channel's pipeline with a decoder, an encoder and a message handler built
 * from the message list and host given at construction. Netty calls initChannel once per channel,
 * which casts to SocketChannel and delegates to addHandlers. The handler's channelActive is
 * extended so that onChannelReady runs after the handler's own activation logic.
 */
package unnamed;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

import java.util.List;

public class ChannelPipelineInitializer extends ChannelInitializer {

    private List<SocketMessage> messages;
    private String host;

    @Override
    protected void initChannel(Channel channel) throws Exception {
        addHandlers((SocketChannel) channel);
    }

    public ChannelPipelineInitializer(List<SocketMessage> msgs, String host) {
        messages = msgs;
        this.host = host;
    }

    // Hook for subclasses, called after the message handler's own callback
    protected void onChannelReady(ChannelHandlerContext ctx) {
    }

    protected void addHandlers(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();

        pipeline.addLast(new MessageDecoder());
        pipeline.addLast(new MessageEncoder());

        // A fresh handler is created for each channel; only the list reference and the host string
        // are shared between channels.
        pipeline.addLast(new MessageHandler(messages, host) {
            @Override
            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                super.channelActive(ctx);
                onChannelReady(ctx);
            }
        });

    }
}
