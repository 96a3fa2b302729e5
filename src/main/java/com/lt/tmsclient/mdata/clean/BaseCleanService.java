/*
 * Base cleaning service with a no-op clean, holding the per-product latest-timestamp map that
 * subclasses use to filter stale quotes.
 */
package com.lt.tmsclient.mdata.clean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseCleanService implements ICleanService {

    /**
     * Static and concurrent, so every instance and thread shares one product-to-last-timestamp
     * table for the life of the JVM.
     */
    public static Map<String, Long>                                   LAST_TIME_PRODUCT_MAP      = new ConcurrentHashMap<>();  // 最后时间
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void clean(String data) {

    }
}
