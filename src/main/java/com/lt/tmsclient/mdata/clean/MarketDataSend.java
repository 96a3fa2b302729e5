/*
 * Hands market data from producers to a background thread through a queue. Producers enqueue with
 * setMarketDataQueue, and the single consumer started by init takes items one at a time and passes
 * them to CleanInstance, so quotes are cleaned in arrival order.
 */
package com.lt.tmsclient.mdata.clean;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description：MarketDataSend
 */
public class MarketDataSend {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * No capacity bound is given, so put only waits on the lock and never because the queue is
     * full.
     */
    private final BlockingQueue<String> marketDataQueue = new LinkedBlockingDeque<>();
    private final ExecutorService executorService = Executors.newCachedThreadPool();


    /**
     * Each call starts one more consumer thread. CleanInstance calls it once from its static
     * block.
     */
    public void init() {
        startupMarketDataThread();
        logger.info("启动行情下发线程成功");
    }

    /**
     * 启动对外发布行情的线程
     */
    private void startupMarketDataThread() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // An interrupt ends the loop; other exceptions are logged and the loop continues.
                    try {
                        // Blocks until an item arrives, which keeps the thread idle rather than
                        // spinning.
                        String data = marketDataQueue.take();
                        CleanInstance.getInstance().clean(data);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.error("行情数据发送出错, 异常信息: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * If the put throws, including on interrupt, the item is dropped after a stack trace and the
     * caller is not told.
     */
    public void setMarketDataQueue(String data) {
        try {
            marketDataQueue.put(data);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
