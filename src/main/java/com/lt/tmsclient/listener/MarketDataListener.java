package com.lt.tmsclient.listener;

/**
 * OpenApi 行 情监听推送接口
 * 
 */
public interface MarketDataListener {
	/**
	 * TMS 系统环境信息推送
	 * @param environInfo
	 */
	public void onActive(String environInfo);

	/**
	 * TMS 系统环境信息推送
	 * @param environInfo
	 */
	public void onInactive(String environInfo);

	/**
	 * 错误信息推送
	 * @param errorInfo
	 */
	public void onError(String errorInfo);
	/**
	 * 推送其它指令
	 * @param cmd
	 */
	public void onCmd(String cmd);

	/**
	 * 行情推送
	 * @param quotaBean
	 */	
	public void onMarketData(String quotaBean);

}
