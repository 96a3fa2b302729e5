package com.lt.tmsclient.comm.netty.client.listener;

import io.netty.channel.ChannelHandlerContext;

/**
 * @description：消息监听接口
 */
public interface MessageListener {

    /**
     * 连接异常
     * @param ctx
     */
    void onException(ChannelHandlerContext ctx);

    /**
     * TCP连接成功接口
     *
     * @param ctx
     */
    void onActive(ChannelHandlerContext ctx);

    /**
     * TCP断开连接
     *
     * @param ctx
     */
    void onInactive(ChannelHandlerContext ctx);

    /**
     * 推送消息
     *
     * @param ctx
     * @param message
     */
    void onMessage (ChannelHandlerContext ctx, String message);

    /**
     * 发送消息回调
     *
     * @param message
     */
    void sendMessage(String message);
}
