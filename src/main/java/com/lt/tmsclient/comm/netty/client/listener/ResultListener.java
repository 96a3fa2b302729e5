package com.lt.tmsclient.comm.netty.client.listener;

/**
 * @description：信息传送结果接口
 */
public interface ResultListener<T> {

    /**
     * 成功
     * @param message
     */
    void onSuccess(T message);

    /**
     * 失败
     * @param message
     */
    void onFailure(T message);
}
