/*
 * Parses a raw JSON quote into a QuotaBean and forwards it, re-serialized, to the registered
 * market data listener only when its timestamp is newer than the last one seen for that product.
 * The shared map in BaseCleanService holds those last timestamps.
 */
package com.lt.tmsclient.mdata.clean;

import com.lt.tmsclient.mdata.model.NewQuotaBean;
import com.lt.tmsclient.mdata.model.QuotaBean;
import com.lt.tmsclient.tcp.client.NettyTcpClientStartup;
import com.lt.tmsclient.utils.FastJsonUtils;
import com.lt.tmsclient.utils.Utils;

/**
 * @description：默认清洗行情实现类
 */
public class DefaultCleanService extends BaseCleanService {
    @Override
    public void clean(String data) {
        NewQuotaBean json = FastJsonUtils.getJson(data, NewQuotaBean.class);
        QuotaBean quotaBean = new QuotaBean(json);
        String productName = quotaBean.getProductName();
        if (!Utils.isEmpty(productName)) {
            // An unseen product starts at 0, so its first quote passes whenever its timestamp is
            // positive.
            long lastTime = 0;
            if (LAST_TIME_PRODUCT_MAP.containsKey(productName)) {
                lastTime = LAST_TIME_PRODUCT_MAP.get(productName);
            }
            long timeStamp = quotaBean.getTimeStamp();
            // Strictly newer only. With a stored 1000, a quote stamped 1000 is dropped and 1001 is
            // stored and forwarded.
            if (lastTime < timeStamp) {
                //如果推送时间大于上次推送时间，则放进去
                LAST_TIME_PRODUCT_MAP.put(productName, timeStamp);
                // With no listener registered, the timestamp is still recorded, so that quote is
                // never delivered later.
                if (NettyTcpClientStartup.marketDataListener != null) {
                    NettyTcpClientStartup.marketDataListener.onMarketData(FastJsonUtils.toJson(quotaBean));
                }
            }
        }
    }

}
