/*
 * Inbound handler of the message socket that logs channel lifecycle events. It turns each decoded
 * text into a MSG_RECEIVED message and each exception into a MSG_DISCONNECTED message for
 * SocketStatusHandler, and closes the channel after an exception. Subclasses hook into activation
 * and deactivation through onActive and onInactive, which run after the base class's own
 * callbacks.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class SocketReadHandler extends SimpleChannelInboundHandler {


   /**
    * May be null, in which case reads and errors are only logged.
    */
   private SocketStatusHandler statusHandler;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        // The cast expects the decoder ahead of this handler to deliver Strings.
        onRead(ctx, (String) msg);
    }

    public SocketReadHandler(SocketStatusHandler statusHandler) {
        super();
        this.statusHandler = statusHandler;
    }

    protected void onActive(ChannelHandlerContext ctx) {

    }

    protected void onInactive(ChannelHandlerContext ctx) {

    }

    protected void onRead(ChannelHandlerContext ctx, String text) throws Exception {
        LogUtil.info("socket channelRead0 <<-- " + text);
        // skip empty frames and echoes of the last sent message
        if (!TextUtils.isEmpty(text) && !text.equals(SocketManager.getInstance().getPendingMessage())) {
            postMessage(text);

        }
    }

    /**
     * Message.obtain reuses a pooled Message; sending it hands the text over to the handler's
     * thread, where the listener is called.
     */
    private void postMessage(String text) {
        if (statusHandler != null) {
            Message msg = Message.obtain();
            msg.obj = text;
            msg.what = SocketStatusHandler.MSG_RECEIVED;
            statusHandler.sendMessage(msg);
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        onActive(ctx);
        LogUtil.info("socket channelActive");
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        onInactive(ctx);
        LogUtil.info("socket channelInactive");
    }

    private void postDisconnect(String reason) {
        if (statusHandler != null) {
            Message msg = Message.obtain();
            // A Throwable's message can be null, and the listener then receives null as the
            // reason.
            msg.obj = reason;
            msg.what = SocketStatusHandler.MSG_DISCONNECTED;
            statusHandler.sendMessage(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The base call passes the exception on down the pipeline before the disconnect is posted
        // and the channel is closed; closing leads to unregistration, which ReadHandlerInitializer
        // forwards to its listener.
        super.exceptionCaught(ctx, cause);
        postDisconnect(cause.getMessage());
        LogUtil.error("socket exceptionCaught", cause);
        ctx.close();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // SimpleChannelInboundHandler's channelRead calls channelRead0 and then releases the
        // message.
        super.channelRead(ctx, msg);
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        super.channelRegistered(ctx);
        LogUtil.info("socket channelRegistered");
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        super.channelReadComplete(ctx);
        LogUtil.info("socket channelReadComplete");
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        super.channelUnregistered(ctx);
        LogUtil.info("socket channelUnregistered");
    }

    @Override
    public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
        super.channelWritabilityChanged(ctx);
        LogUtil.info("socket channelWritabilityChanged");
    }
}
