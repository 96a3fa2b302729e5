package unnamed;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes each outgoing String as UTF-8 and ends it with a line feed, the frame MessageDecoder reads.
 */
public class MessageEncoder extends MessageToByteEncoder<String> {

    @Override
    protected void encode(ChannelHandlerContext ctx, String message, ByteBuf out) throws Exception {
        out.writeCharSequence(message, StandardCharsets.UTF_8);
        out.writeByte('\n');
    }
}
