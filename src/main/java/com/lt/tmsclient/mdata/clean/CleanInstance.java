/*
 * Lazily created singleton that runs each raw quote through DefaultCleanService. Loading the class
 * also starts the MarketDataSend consumer thread, which in turn calls back into this singleton for
 * every queued item.
 */
package com.lt.tmsclient.mdata.clean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description：行情清洗指令
 */
public class CleanInstance {

    public static MarketDataSend marketDataSend = new MarketDataSend();
    private Logger logger = LoggerFactory.getLogger(getClass());

    private ICleanService service;

    private CleanInstance() {
        service = new DefaultCleanService();
    }

    static {
        // Runs once at class load, so the consumer thread exists before any instance is handed
        // out.
        marketDataSend.init();
    }


    static class SingletonHolder {
        private static final CleanInstance INSTANCE = new CleanInstance();

        private SingletonHolder() {
        }
    }

    public static CleanInstance getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 行情数据清洗动作
     *
     * @param data 需要清洗之前的行情数据
     */
    public void clean(String data) {
        // Exceptions from cleaning are printed and swallowed here, so the consumer loop's own
        // error logging never sees them.
        try {
            service.clean(data);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
