/*
 * Builds and parses the JSON messages of the quote socket. Outgoing messages are an object with
 * CMDID and DATA. DATA carries the session token, a type code and an MD5 sign over the token, the
 * type and, for quotes, the product code. getOnlineInfoData supplies DATA for launch and exit, and
 * createQuotationJson for opening or refreshing a product's quote. Incoming quote text is parsed
 * by getQuotaData, and isRefresh recognises refresh commands.
 */
package com.talrivex.magnifier.model.socket;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppInfoUtils;
import unnamed.ClickGuard;
import unnamed.DeviceInfo;
import unnamed.PasswordHasher;
import unnamed.UserSession;

public class SocketConfig{

	public static final String CMDID = "CMDID";
	public static final String DATA = "DATA";
	public static final String TOKEN = "token";
	public static final String TYPE = "type";
	public static final String PRODUCT = "product";
	public static final String SIGN = "sign";

	/**
	 * Only the exact id "1011" counts; null gives false because the literal is the receiver.
	 */
	public static boolean isRefresh(String cmdId) {
		return "1011".equals(cmdId);
	}

	/**
	 * 获取行情实体类
	 * @param json  json
	 * @return		实体类
     */
	public static FuturesQuotaData getQuotaData(String json){
		Gson mGson = new Gson();
		FuturesQuotaData futuresQuotaData = mGson.fromJson(json , new TypeToken<FuturesQuotaData>(){}.getType());
		return futuresQuotaData;
	}

	/**
	 * 打开或刷新报价
	 * @param identifier  报价编码
	 * @param isOpen      true 打开 false刷新
     */
	public static JSONObject createQuotationJson(String identifier, boolean isOpen){
		JSONObject json = new JSONObject();
		JSONObject mData;
		try {
			// Opening shares command id QU001 with the launch message; the two differ in DATA,
			// where type is "1" here and "2" for launch.
			json.put(CMDID , isOpen ? Cmds.QU001 : "QU002");
			mData = new JSONObject();
			mData.put(PRODUCT , identifier);
			String token = UserSession.getInstance().getToken();
			mData.put(TOKEN , token);
			mData.put(TYPE , "1");
			StringBuilder sb  = new StringBuilder();
			// The sign input is token, "1", then identifier. For example, token "t9" and product
			// "CL" give "t91CL". A null token is appended as the text "null", while org.json's put
			// drops the token key for a null value.
			sb.append(token).append("1").append(identifier);
			String sign = "";
			try {
				sign = PasswordHasher.md5(sb.toString());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				// This fallback hash is used only when PasswordHasher cannot get an MD5 digest.
				sign = ClickGuard.md5(sb.toString());
			}
			mData.put(SIGN , sign);
			json.put(DATA , mData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取启动时发送信息：进入系统 返回 String
     */
	public static String genLaunchData(){
		JSONObject object = new JSONObject();
		try {
			object.put(CMDID, Cmds.QU001);
			object.put(DATA , getOnlineInfoData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * 退出 离开时发送信息   返回 String
     */
	public static String genExitData(){
		JSONObject object = new JSONObject();
		try {
			object.put(CMDID, Cmds.QU005);
			object.put(DATA , getOnlineInfoData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * 获取启动时发送信息：异地登陆 返回 String
	 */
	public static String genOtherLaunchData(){
		JSONObject object = new JSONObject();
		try {
			// Only CMDID is sent; unlike launch and exit there is no DATA.
			object.put(CMDID, Cmds.QU006);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * 获取 JSONObject 里的 DATA   返回 JSONObject
     */
	private static JSONObject getOnlineInfoData() throws JSONException {
		JSONObject data = new JSONObject();
		String token = UserSession.getInstance().getToken();
		String version = AppInfoUtils.getVersionName(App.getContext());
		String ip = DeviceInfo.getIpAddress();
		String imei = DeviceInfo.getImei();
		String device = DeviceInfo.getDeviceModel();
		String carrier = DeviceInfo.getCarrierOperator();
		String accessMode = DeviceInfo.getAccessMode(App.getContext());
		data.put(TYPE , "2");
		data.put(TOKEN , token);
		data.put("recordIP" , ip);
		data.put("recordVersion" , version);
		data.put("recordLoginMode" , "手机号登录");
		data.put("recordImei", imei);
		data.put("recordDevice" , device);
		data.put("recordCarrierOperator" , carrier);
		data.put("recordAccessMode" , accessMode);
		StringBuilder sb  = new StringBuilder();
		// The sign covers only the token and type "2", not the device and network fields added
		// above.
		sb.append(token).append("2");
		String sign ;
		try {
			sign = PasswordHasher.md5(sb.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			sign = ClickGuard.md5(sb.toString());
		}
		data.put(SIGN, sign);
		return data;
	}

	public static class Cmds{
		/**启动*/
		public static final String QU001 = "QU001";
		/**退出*/
		public static final String QU005 = "QU005";
		/**异地登陆*/
		public static final String QU006 = "QU006";
	}
}
