package com.lt.tmsclient.mdata.clean;

/**
 * @description：行情清洗接口
 */
public interface ICleanService {

    /**
     * 行情数据清洗动作
     *
     * @param data 需要清洗之前的行情数据
     */
    public void clean(String data);

}
