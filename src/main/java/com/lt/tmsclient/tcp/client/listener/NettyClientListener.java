/*
 * Handles one server connection. Each incoming JSON message is routed by its "CMD" field, and a
 * heartbeat runs for as long as the connection is open. onActive stores the context and marks the
 * connection as connected. It then schedules HeartBeatRunnable on the channel's event loop with no
 * initial delay, repeating every 30 seconds, and tells the shared market-data listener. onInactive
 * cancels that schedule, closes the context and sends the matching notification. The three fields
 * are volatile so that values set in these callbacks are visible to whichever thread calls
 * sendMessage.
 */
package com.lt.tmsclient.tcp.client.listener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lt.tmsclient.comm.netty.client.listener.MessageListener;
import com.lt.tmsclient.mdata.clean.CleanInstance;
import com.lt.tmsclient.tcp.client.NettyTcpClientStartup;

import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyClientListener implements MessageListener {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private static final int HEART_BEAT_PERIOD = 30;
    private volatile ChannelHandlerContext handlerContext;
    private volatile boolean connected;
    private volatile ScheduledFuture<?> heartBeatScheduler;

    @Override
    public void onMessage(ChannelHandlerContext channelHandlerContext, String message) {
        JSONObject jsonObject = JSON.parseObject(message);
        String cmd = jsonObject.getString("CMD");
        // Command codes other than the three cases fall through to default and are ignored.
        switch (cmd) {
            case "1005":// 行情数据转发
                // Only the "DATA" field is queued for market-data sending, passed as a raw string.
                CleanInstance.marketDataSend.setMarketDataQueue(jsonObject.getString("DATA"));
                break;
            case "1010": // 关闭对应的客户端
                // Finds the client registered under this channel's remote-address string and shuts
                // it down.
                NettyTcpClientStartup.clientMap.get(channelHandlerContext.channel().remoteAddress().toString()).shutdown();
                break;
            case "1011":
                // The command code itself is passed on to the market-data listener.
                NettyTcpClientStartup.marketDataListener.onCmd(cmd);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActive(ChannelHandlerContext ctx) {
        connected = true;
        this.handlerContext = ctx;
        String remoteAddress = this.handlerContext.channel().remoteAddress().toString();
        // 初始化心跳
        heartBeatScheduler = ctx.channel().eventLoop()
                .scheduleAtFixedRate(new HeartBeatRunnable(ctx), 0, HEART_BEAT_PERIOD, TimeUnit.SECONDS);
        // The listener is notified only after the heartbeat has been scheduled.
        NettyTcpClientStartup.marketDataListener.onActive(remoteAddress);
    }

    @Override
    public void onInactive(ChannelHandlerContext ctx) {
        connected = false;
        // The heartbeat is cancelled before the context is closed, so it stops writing pings on
        // this connection.
        cancelHeartBeatScheduler();
        // The address is read before close() so it can still be reported afterwards.
        String remoteAddress = ctx.channel().remoteAddress().toString();
        ctx.close();
        NettyTcpClientStartup.marketDataListener.onInactive(remoteAddress);
    }

    @Override
    public void onException(ChannelHandlerContext ctx) {
        // Clearing the flag first makes sendMessage drop new messages before the context closes.
        connected = false;
        ctx.close();
    }

    /**
     * 取消定时发送心跳信息
     */
    private void cancelHeartBeatScheduler() {
        // The null check and the reset make repeated cancellation harmless, for example on a
        // second inactive event.
        if (heartBeatScheduler != null) {
            heartBeatScheduler.cancel(true);
            heartBeatScheduler = null;
        }
    }

    @Override
    public void sendMessage(final String msg) {
        // While disconnected, the message is dropped and only an info line is logged.
        if (!connected) {
            logger.info("未连接到服务器");
        } else {
            // The listener runs once the write finishes and logs success, or failure along with
            // the cause message when one exists.
            handlerContext.writeAndFlush(msg).addListener((GenericFutureListener<Future<? super Void>>) future -> {
                if (future.isSuccess()) {
                    logger.info("向服务器 {} 发送信息 {} 成功...", handlerContext.channel().remoteAddress(), msg);
                } else {
                    logger.error("向服务器 {} 发送信息 {} 失败...", handlerContext.channel().remoteAddress(), msg);
                    if (future.cause() != null) {
                        logger.error("异常信息: " + future.cause().getMessage());
                    }
                }
            });
        }
    }
}
