package unnamed;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LineBasedFrameDecoder;

/**
 * Frames the quote socket's input by lines and hands each line on as a UTF-8 String.
 */
public class MessageDecoder extends LineBasedFrameDecoder {

    private static final int MAX_LINE = 64 * 1024;

    public MessageDecoder() {
        super(MAX_LINE);
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf buffer) throws Exception {
        ByteBuf frame = (ByteBuf) super.decode(ctx, buffer);
        if (frame == null) {
            return null;
        }
        try {
            return frame.toString(StandardCharsets.UTF_8);
        } finally {
            frame.release();
        }
    }
}
