/*
 * Builds a JSON ping packet for command "1000" from a new, empty PingResponse. It logs the packet
 * with the channel's local address and writes it to the stored channel context.
 * NettyClientListener runs it on the channel's event loop at a fixed rate.
 */
package com.lt.tmsclient.tcp.client.listener;

import com.alibaba.fastjson.JSON;
import com.lt.tmsclient.tcp.client.bean.response.PingResponse;
import com.lt.tmsclient.utils.MapUtils;

import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeartBeatRunnable implements Runnable {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private ChannelHandlerContext ctx;

    public HeartBeatRunnable(ChannelHandlerContext handlerContext) {
        this.ctx = handlerContext;
    }

    @Override
    public void run() {
        String msg = makeHeartBeatPacket();
        logger.info("心跳发送{}{}", ctx.channel().localAddress().toString(), msg);
        ctx.writeAndFlush(msg);

    }

    private String makeHeartBeatPacket() {
        PingResponse pingReqVO = new PingResponse();
        // MapUtils wraps the ping object under the command code, and the result is sent as a JSON
        // string rather than as an object.
        return JSON.toJSONString(MapUtils.getPingReq("1000", pingReqVO));
    }
}
