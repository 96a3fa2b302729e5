package unnamed;

import java.util.List;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Bound to a host and the messages to send it: writes them once the channel is active, logs what
 * arrives, and reports the channel's end to onInactive.
 */
public class MessageHandler extends ChannelInboundHandlerAdapter {

    private final List<SocketMessage> messages;
    private final String host;

    public MessageHandler(List<SocketMessage> messages, String host) {
        this.messages = messages;
        this.host = host;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        if (messages != null) {
            for (SocketMessage message : messages) {
                ctx.writeAndFlush(message.getText());
            }
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        LogUtil.info("socket " + host + " <<-- " + msg);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        onInactive(ctx);
    }

    protected void onInactive(ChannelHandlerContext ctx) {
        LogUtil.info("socket " + host + " inactive");
    }
}
